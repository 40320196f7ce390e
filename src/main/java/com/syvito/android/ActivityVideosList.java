/*
 * Shows the shared TabVideos.items list in a ListView and opens a tapped row's "url" value with an
 * ACTION_VIEW intent, so whichever installed app handles that URL displays it. The adapter reads
 * the same static list the tab fills, so onPostItemsUpdated only has to ask the adapter to redraw.
 * A banner holder and PostHelper are started in onCreate and stopped in onDestroy, and onResume
 * closes the screen whenever a tab navigation is pending.
 */
package com.syvito.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

public class ActivityVideosList extends AbstractProviderActivity implements AdapterView.OnItemClickListener
{
	private ITTAdapter topListAdapter;
	private ListView topList;
	private BannerAdHolder bannerAdHolder = new BannerAdHolder();
	
	/* -------------------------------------------------------------------------- */
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_list);
		PostHelper.onCreate(this);
		bannerAdHolder.onCreate(this);
		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		// Built over TabVideos.items, the same list onItemClick indexes, so a row position maps
		// straight to the item at that index.
		topListAdapter = new ITTAdapter(this, TabVideos.items, null);
		topList = (ListView)findViewById(R.id.list); 
		topList.setAdapter(topListAdapter);
		topList.setOnItemClickListener(this);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
		App.instanceApp.setupListView(topList);
	}
	
	/* -------------------------------------------------------------------------- */
	
	@Override
    protected void onDestroy()
    {
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		bannerAdHolder.onDestroy(this);
		// The fields are cleared after the helpers stop, so a late onPostItemsUpdated call finds a
		// null adapter and skips the redraw.
		topList = null;
		topListAdapter = null;
		System.gc();
    	super.onDestroy();
    }

	/* -------------------------------------------------------------------------- */
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A position at or past the end of the shared list, for example 5 when it holds 5 items,
		// is only logged and never indexed.
		if (position >= TabVideos.items.size())
			LogHelper.error(true, this, "ActivityVideosList.Adapter.onItemClick", "position=", position, "themes.size=", TabVideos.items.size());
		else
		{
			String url = TabVideos.items.get(position).getString("url", null);
			// A row whose url is missing or empty does nothing; when no installed app handles the
			// intent, a toast is shown instead of letting ActivityNotFoundException escape.
			if (StringHelper.isNotEmpty(url))
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException x) {
					UIHelper.showInternalIssueToast(this, "Could not open " + url + ", sorry");
				}
		}
	}
	
	/* -------------------------------------------------------------------------- */
	
	@Override
	public void onResume()
	{
		super.onResume();
		bannerAdHolder.onResume(this);
		if (AbstractTab.hasNavigateToTab())
			finish();
	}
	
	/* -------------------------------------------------------------------------- */

	public void onPostItemsUpdated(Intent _intent) 
	{
		if (topListAdapter != null)
			topListAdapter.notifyDataSetChanged();
	}
}
