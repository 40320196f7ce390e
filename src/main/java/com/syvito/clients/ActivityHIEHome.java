/*
 * A home screen that lists seven fixed menu entries, with a banner image above them, and opens the
 * tab each entry describes when tapped. onCreate binds views and builds the entries in
 * _configureData. _configureUI then wraps them in an adapter and takes the nav title from the
 * IKEY_TITLE intent extra. The banner is loaded from DAB in _configureUI and again when
 * onPostDatabaseReady is called, so it can appear once the image becomes loadable.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIEHome extends AbstractActivityHIDrawerBasic
{
	/**
	 * Public identifier for this screen's tab; this class does not read it.
	 */
	static public String TAB_ID = "HIEMainTab";
	
	@Override
	public void onCreate(Bundle _bundle)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_bundle);

		this.setContentView(R.layout.hie_wrapper_home);
		
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
		_configureData();
		_configureUI();
		
		_configureDrawerData();
		_configureDrawerUI();
		
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		PostHelper.onCreate(this);
	}
	

	@SuppressWarnings("unused")
	@Override
	protected void onPause()
	{
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	@SuppressWarnings("unused")
	@Override
	protected void onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");
		super.onResume();
	}

	@SuppressWarnings("unused")
	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		
		System.gc();
		
		super.onDestroy();
		
		PostHelper.onDestroy(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle _bundle)
	{
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}
	
	private TabHIMain		tab;
	/**
	 * Menu entries; built once, then kept as the adapter's backing list.
	 */
	protected List<AbstractItem>	items;
	
	// views bound by UIHelper.bindViews
	public ListView			uiListView;
	public ImageView		uiNavIcon;
	public TextView			uiNavTitle;
	public View				uiNavView;
	public View				uiView;
	
	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		// Only ItemJSON entries can open a tab; anything else is logged and ignored.
		if (!(_item instanceof ItemJSON))
		{
			LogHelper.error(true, this, "unexpected item type", "_item=", _item);
			return;
		}
		
		ItemJSON item = (ItemJSON)_item;
		
		// createTab receives the entry's getD() value; a null tab shows a toast instead of
		// navigating.
		AbstractTab tab = AbstractTab.createTab(item.getD());
		if (tab == null)
		{
			UIHelper.showMinorIssueToast(this, "sorry - could not show this");
		}
		else
		{
			tab.startActivity(this);
		}
	}
	
	protected void _configureData()
	{
		// The list is built only while items is null, so a repeat call keeps the same list rather
		// than adding seven more entries.
		if (items == null)
		{
			items = new ArrayList<AbstractItem>();
			
			// Each entry's id names the tab to open and its title is the row text; every title but
			// "Map" goes through Translations with a key.
			ItemJSON item1 = new ItemJSON();
			items.add(item1);
			item1.setString("id", "HIEWhatsOnTab");
			item1.setString("title", Translations.translate("What's On", "lHIEWhatsOn"));
			
			ItemJSON item2 = new ItemJSON();
			items.add(item2);
			item2.setString("id", "HIBusTab");
			item2.setString("title", Translations.translate("Today\u2019s Shuttle Bus Timetable", "lHIFreeIslandShuttleInfo"));
    		
			ItemJSON item3 = new ItemJSON();
			items.add(item3);
			item3.setString("id", "HIFerryTab");
			item3.setString("title", Translations.translate("Today\u2019s Ferry Timetable", "lHIFerrySchedule"));
    		
			ItemJSON item4 = new ItemJSON();
			items.add(item4);
			item4.setString("id", "HIMapTab");
			item4.setString("title", "Map");

			// Three entries share the HIWebTab id and differ only by title and url.
			ItemJSON item5 = new ItemJSON();
			items.add(item5);
			item5.setString("id", "HIWebTab");
			item5.setString("title", Translations.translate("Airport Arrival and Departures", "lHIAirportArrivalsAndDepartures"));
			item5.setString("url", "http://flights.example/");
    		
			ItemJSON item6 = new ItemJSON();
			items.add(item6);
			item6.setString("id", "HIWebTab");
			item6.setString("title", Translations.translate("Social Media", "lHISocialMedia"));
			item6.setString("url", "http://resort-app.example/social_media");
    		
			ItemJSON item7 = new ItemJSON();
			items.add(item7);
			item7.setString("id", "HIWebTab");
			item7.setString("title", Translations.translate("Weather", "lHIWeather"));
			item7.setString("url", "http://resort-app.example/en/weather/");
		}
	}
	
	private ITTAdapter listViewAdapter;
	
	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);
		
		if (uiListView == null) { LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); }
		else if (items == null) { LogHelper.error(true, this, "_configureUI", "unexpected items=null"); }
		else
		{
			// Uses the plain hi_item layout with icons visible, unlike the bus stop list.
			listViewAdapter = new ITTAdapter(R.layout.hi_item, this, items, null);
			
			StandardGraphics standardGraphics = new StandardGraphics();
			standardGraphics.setIconHidden(false);
			standardGraphics.setSummaryHidden(true);
			standardGraphics.setDistanceHidden(true);
			standardGraphics.setStyled(false);
			listViewAdapter.setStandardGraphics(standardGraphics);
			
			// No default icon is set on this holder.
			HIHolder standardHolder = new HIHolder();
			listViewAdapter.setStandardHolder(standardHolder);
			
			uiListView.setAdapter(listViewAdapter);
			
			HIHelper.setNavTitle(this, uiNavTitle, getIntent().getStringExtra("IKEY_TITLE"));
			HIHelper.setNavIcon(this, uiNavIcon, "");
			
			// Tries the banner now; if the load returns null the banner view is left unchanged
			// until a later retry.
			_configureBannerImageView();
		}
	}
	
	public ImageView		uiBannerImageView;
	
	protected void _configureBannerImageView()
	{
		// Layouts without a banner view skip the load.
		if (uiBannerImageView == null) { return; }
		
		// Loads the logo from the "media" group; a null bitmap leaves the view unchanged.
		Bitmap bm = (Bitmap)DAB.instance.loadImage("media", "front-page-logo@2x.jpg");
		if (bm != null)
		{
			uiBannerImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bm));
		}
	}
	
	@Override
	public void onPostDatabaseReady(Intent _intent)
	{
		// Super runs first, then the banner load is retried, covering the case where the image
		// could not be loaded during _configureUI.
		super.onPostDatabaseReady(_intent);
		LogHelper.debug(true, this, "onPostDatabaseReady", "called");
		_configureBannerImageView();
	}
}
