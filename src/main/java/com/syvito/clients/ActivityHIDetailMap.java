/*
 * Shows one location on a map, centred at zoom 16, chosen by the GUID in the launching intent's
 * IKEY_LOCATION_GUID extra. onCreate only checks the tab and GUID and binds views. Lookup, map and
 * drawer setup run in onResume, so the location is fetched again and the overlay rebuilt each time
 * the screen returns. _updateMap places the marker and centres the map, falling back to HIHelper's
 * default box when the overlay cannot use the location.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.LocationsOverlay;
import com.syvito.android.R;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;

public class ActivityHIDetailMap extends AbstractActivityHIDrawerMap
{
	@Override
	public void onCreate(Bundle _bundle)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(_bundle);
		
		Intent intent = getIntent();
		
		AbstractTab.commonActivityIntentSetup(this, intent);
		
		try
		{
			tab = AbstractTab.getCurrentTab();
			// Without a current tab, onCreate returns before setting any content view; a
			// ClassCastException from the lookup does the same.
			if (tab == null) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); return; }
		}
		catch(ClassCastException x) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x); return; }
		
		guid = intent.getStringExtra("IKEY_LOCATION_GUID");
		
		// A missing GUID also ends onCreate early, and isOK then reports false.
		if (guid == null) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "guid=", guid); return; }
		
		this.setContentView(R.layout.hi_wrapper_map);
			
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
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
		
		// This setup runs before super.onResume and on every resume, so the location is looked up
		// again by GUID each time.
		_configureData();
		_configureUI();
		
		_configureDrawerData();
		_configureDrawerUI();
		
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
	
	AbstractTab				tab;
	/**
	 * Key passed to HIHelper.getLocationByGUID.
	 */
	public String			guid;
	Location				location;
	private String			url;
	
	// views bound by UIHelper.bindViews
	public View				uiFilterView;
	public MapView			uiMapView;
	public ImageView		uiNavIcon;
	public TextView			uiNavTitle;
	public View				uiNavView;
	public ImageButton		uiOpenCloseButton;
	public View				uiView;
	
	@Override
	protected boolean isOK()
	{
		boolean result = false;
		
		// Ready only when the GUID and its resolved location are both present; the tab is not
		// checked.
		if (guid == null) { LogHelper.error(true, this, "isOK", "guid == null"); }
		else if (location == null) { LogHelper.error(true, this, "isOK", "location == null"); }
		else
		{
			result = true;
		}
		
		return(result);
	}

	protected void _configureData()
	{
		// The lookup may yield null for an unknown GUID; _configureUI then logs instead of drawing
		// the map.
		location = HIHelper.getLocationByGUID(guid);
		LogHelper.debug(true, this, "_configureData", "lineLocation=", location, "guid=", guid);
	}
	
	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);
		// The filter bar from the map layout is hidden here.
		UIHelper.makeVisible(uiFilterView, false);
		
		if (location == null) { LogHelper.error(true, this, "_configureUI", "unexpected lineLocation=null"); }
		else
		{
			_configureMap();
			_updateMap();
		}
	}
	
	protected void _configureMap()
	{
		// Only guards; it sets up nothing on the map.
		if (uiMapView == null) { return; }
		if (location == null) { return; }
	}
	
	protected void _updateMap()
	{
		if (uiMapView == null) { return; }
		if (location == null) { return; }
		
		LLBox llbox = new LLBox();
		ArrayList<Location> locations = new ArrayList<Location>();	
		
		// An unusable location adds no marker; the box then comes from HIHelper.addDefaultToMapBox
		// so the map still has somewhere to centre.
		if (LocationsOverlay.isUsable(location))
		{
			locations.add(location);
			llbox.addLL(location.getLL());
		}
		else
		{
			HIHelper.addDefaultToMapBox(llbox);
		}
		
		// Clearing first keeps repeated resumes from stacking marker overlays; the new overlay may
		// hold an empty list.
		uiMapView.getOverlays().clear();
		uiMapView.getOverlays().add(new LocationsOverlay.HIMarker(locations, null));
		
		// GeoPoint takes microdegrees, so a centre at latitude 21.3 is passed as getLatitudeE6() =
		// 21300000; the zoom is always 16.
		if (llbox.isValid())
		{
			LL center = llbox.getCenter();
			MapController mapController = uiMapView.getController();
			mapController.setCenter(new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6()));
			mapController.setZoom(16);
		}
	}
	
	public void onPostLocationUpdated(Intent _intent)
	{
		if (uiMapView != null)
		{
			// postInvalidate queues a redraw so the overlay is drawn again, and it may be called
			// off the UI thread.
			uiMapView.postInvalidate();
		}
	}
}
