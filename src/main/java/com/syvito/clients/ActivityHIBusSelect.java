/*
 * Lets the user pick a bus stop: it loads the locations of the "Bus Schedule" theme, sorts them
 * with LocationHelper.sortByDistanceTitle and shows them as a list. On a click it records the
 * chosen location's GUID on the current TabHIBus and closes. onCreate keeps a fixed order: create
 * DAB and DABLL, read the current tab, inflate and bind views, load data, build the UI from it,
 * then set up the drawer and restore saved state. The tab, theme and locations fields are shared
 * between these steps, and isOK checks all three.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;

public class ActivityHIBusSelect extends AbstractActivityHIDrawerBasic
{
	@Override
	public void onCreate(Bundle _bundle)
	{
		// DAB and DABLL are created ahead of super.onCreate, so they are in place before any
		// base-class setup runs.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(_bundle);
		
		Intent intent = getIntent();
		
		AbstractTab.commonActivityIntentSetup(this, intent);
		
		try
		{
			// The current tab must be a TabHIBus; when it is null the method returns before any
			// view is set, leaving the screen empty and isOK false.
			tab = (TabHIBus)AbstractTab.getCurrentTab();
			if (tab == null) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); return; }
		}
		catch(ClassCastException x) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x); }
		
		this.setContentView(R.layout.hi_wrapper_list);
		
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
			
		// Data is loaded first because _configureUI reads theme and locations to build the
		// adapter.
		_configureData();
		_configureUI();
		
		_configureDrawerData();
		_configureDrawerUI();
		
		// State is restored only after views and adapter exist, so there is something to apply it
		// to.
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
		
		// Only asks the VM for a collection; the VM may ignore the request.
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
	
	/**
	 * Receives the chosen stop's GUID; set in onCreate.
	 */
	TabHIBus				tab;
	Theme					theme;
	/**
	 * Sorted list backing the adapter; null when the theme is not found.
	 */
	ArrayList<Location>		locations;
	
	// views bound by UIHelper.bindViews
	public ListView			uiListView;
	public ImageView		uiNavIcon;
	public TextView			uiNavTitle;
	public View				uiNavView;
	public ImageButton		uiOpenCloseButton;
	public View				uiView;
	
	@Override
	protected boolean isOK()
	{
		// Reports ready only when tab, theme and locations are all non-null, and logs the first
		// one that is missing.
		boolean result = false;
		
		if (tab == null) { LogHelper.error(true, this, "isOK", "tab == null"); }
		else if (theme == null) { LogHelper.error(true, this, "isOK", "theme == null"); }
		else if (locations == null) { LogHelper.error(true, this, "isOK", "locations == null"); }
		else
		{
			result = true;
		}
		
		return(result);
	}

	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
		
		// A Location click hands its GUID back through the shared tab rather than through an
		// activity result, then closes this screen.
		if (_item instanceof Location)
		{
			tab.setSelectedBusLocationGUID(((Location)_item).getGUID());
			this.finish();
		}
		else
		{
			// Any other item is only logged; a null _item would throw here from getClass().
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
		}
	}
	
	protected void _configureData()
	{
		String title = "Bus Schedule";
		// The theme is found by its fixed title; if none matches, theme and locations stay null
		// and _configureUI logs instead of building the list.
		theme = HIHelper.getThemeByTitle(title);
		if (theme != null)
		{
			DAB.analyticsTrackGeneral("Bus Select");
			DAB.analyticsTrackTheme(theme);
			
			// A new list is built so the sort does not reorder the list HIHelper returned, but the
			// Location objects are shared, so header changes show through both.
			locations = new ArrayList<Location>();
			locations.addAll(HIHelper.getLocationsForTheme(theme));
			
			LocationHelper.sortByDistanceTitle(locations);
			// Headers are cleared after sorting so only the first LocationDB in sorted order is
			// labelled; with order [A, dbB, dbC], only dbB gets the header.
			LocationDB.clearSectionHeaders(locations);
			// only the first database location gets the section header
			for(Location location : locations)
			{
				if (location instanceof LocationDB)
				{
					((LocationDB)location).setSectionHeader(Translations.translate("Select your stop:", "lHISelectYourStop"));
					break;
				}
			}
		}
		else
		{
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", title);
		}
	}
	
	private ITTAdapter listViewAdapter;
	
	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);
		
		// Prerequisites are checked in turn; the first missing one is logged and the list is left
		// without an adapter.
		if (uiListView == null) { LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); }
		else if (theme == null) { LogHelper.error(true, this, "_configureUI", "unexpected theme=null"); }
		else if (locations == null) { LogHelper.error(true, this, "_configureUI", "unexpected locations=null"); }
		else
		{
			// The adapter shows locations directly, so it renders the order and header set in
			// _configureData.
			listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, locations, null);	
			
			StandardGraphics standardGraphics = new StandardGraphics();
			standardGraphics.setIconHidden(true);
			standardGraphics.setSummaryHidden(true);
			standardGraphics.setDistanceHidden(true);
			standardGraphics.setStyled(false);
			listViewAdapter.setStandardGraphics(standardGraphics);
			
			HIHolder standardHolder = new HIHolder();
			// Rows fall back to the theme's icon.
			standardHolder.setDefaultIcon(HIHelper.iconForItem(theme));
			listViewAdapter.setStandardHolder(standardHolder);
			listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
						
			uiListView.setAdapter(listViewAdapter);
			
			HIHelper.setNavTitle(this, uiNavTitle, theme);
			HIHelper.setNavIcon(this, uiNavIcon, theme);
		}
	}
}
