/*
 * Lists two fixed entries, Departures and Arrivals, each with a web address and an icon from the
 * "media" images. Tapping an entry opens ActivityWelcome with that entry's title and address and a
 * white flag. onPostItemsUpdated refreshes the list, and onDestroy drops the references so that a
 * later update finds no adapter and does nothing.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityWelcome;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemGeneric;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the airport departures and arrivals pages and opens the chosen one.
 */
public class ActivityPSAirport extends Activity implements AdapterView.OnItemClickListener {
	
	private ITTAdapter topListAdapter;
	private ListView topList;
	private List<ItemGeneric> items;
	
	public void onCreate(Bundle savedInstanceState) {
		
		// The shared data instance is made first: the entries below load their icons through it.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		// A new activity instance starts with items null, so the two entries are built on each
		// onCreate.
		if (items == null) {
			
			items = new ArrayList<ItemGeneric>();
			ItemGeneric item = new ItemGeneric();
			item.title = "Departures";
			item.url = "http://m.tourism-site.example/airport/?way=departures&from=android";
			// Loads the icon through AbstractDAB.instance, which the createIfNeeded calls above
			// make sure exists.
			item.iconBitmap = AbstractDAB.instance.loadImage("media", "departures.png");
			items.add(item);
			
			item = new ItemGeneric();
			item.title = "Arrivals";
			item.url = "http://m.tourism-site.example/airport/?way=arrivals&from=android";
			item.iconBitmap = AbstractDAB.instance.loadImage("media", "arrivals.png");
			items.add(item);
		}
		super.onCreate(savedInstanceState);
		PostHelper.onCreate(this);
		
		AbstractTab.commonActivityIntentSetup(this,null);
		
		setContentView(R.layout.theme_list);
		
		// The adapter keeps the items list, and onPostItemsUpdated refreshes it through
		// notifyDataSetChanged.
		topListAdapter = new ITTAdapter(this, items, null);

		topList = (ListView)findViewById(R.id.list);
        topList.setAdapter(topListAdapter);
        topList.setOnItemClickListener(this);
		
		App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
		App.instanceApp.setupListView(topList);
	}
	
	@Override
	protected void onDestroy() {
		LogHelper.debug(true,this,"onDestroy","called");
		PostHelper.onDestroy(this);
		// onPostItemsUpdated checks topListAdapter for null, so an update that arrives after this
		// point is ignored.
		topList = null;
		topListAdapter = null;
		items = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// With two entries, only positions 0 and 1 are valid; any position at or past the list
		// size is logged and ignored.
		if (position >= items.size()) {
			LogHelper.error(
					true,
					this,
					"ActivityPSAirport.Adapter.onItemClick",
					"position=",
					position,
					"themes.size=",
					items.size());
			return;
		}
		ItemGeneric tab = items.get(position);
		
		Intent next = new Intent();
		next.setClass(this, ActivityWelcome.class);
		// ActivityWelcome receives the entry through these extra keys, and is_white is always true
		// here.
		next.putExtra("AbstractTab.title", tab.title);
		next.putExtra("AbstractTab.url", tab.url);
		next.putExtra("AbstractTab.is_white",true);
		
		startActivity(next);

	}
	
	/**
	 * Event letting us know we need to update some items
	 * @param _intent
	 */
	public void onPostItemsUpdated(Intent _intent) {
    	// Refreshes the existing adapter only; the entries themselves are fixed and are not
    	// rebuilt here.
    	if (topListAdapter != null) topListAdapter.notifyDataSetChanged();
    }
}
