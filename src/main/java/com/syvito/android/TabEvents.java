/*
 * Tab that shows the events theme in the location list, using its own event adapter. It caches the
 * event locations once per activation and clears that cache, together with the shared header, each
 * time it starts. It is usable only when DAB is ready and an events theme exists.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.Location;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabEvents extends AbstractTab {
	public final static String TAB_ID = "EventsTab";

	public TabEvents(JSONObject tabd) {
		super(tabd, R.drawable.top_events);
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityLocationsTab.class);
		next.putExtra("AbstractTab.title", getTitle());
		_currentActivity.startActivity(next);

		// The theme is switched to the events theme, and both the cached locations and the shared
		// header are cleared, so the next list load is rebuilt for this tab.
		theme = ThemeManagerDB.instance().theme_for_events();
		locations = null;
		AbstractTab.headerd = null;
		makeCurrentTab();
	}

	public boolean isOK() {
		// DAB.instance is checked for null before isReady is called on it.
		return DAB.instance != null && DAB.instance.isReady() && ThemeManagerDB.instance().theme_for_events() != null;
	}

	private List<Location> locations;

	/**
	 * Fetched once from the events theme and then reused until startActivity sets the cache back
	 * to null.
	 */
	protected List<Location> _getLocations() {
		if (locations == null) {
			locations = super.getLocationsForEventTheme(theme);
		}
		return locations;

	}

	public boolean isNavigationSupportedForLocation(Location _l) {
		return StringHelper.isSame(_l.ltype(), "event");
	}

	private ItemAdapterForEventsTab itemAdapterForEventsTabInstance = null;

	/**
	 * One adapter per tab, created on the first request and returned on every later one.
	 */
	public AbstractItemAdapter getLocationsListItemAdapter() {

		if (itemAdapterForEventsTabInstance == null) {
			itemAdapterForEventsTabInstance = new ItemAdapterForEventsTab();
		}
		return itemAdapterForEventsTabInstance;
	}

}
