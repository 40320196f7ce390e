/*
 * Tab that opens the location list over a nearby theme.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ThemeNearby;

import org.jsonx.JSONObject;

public class TabNearby extends AbstractTab {
	public final static String TAB_ID = "NearbyLocationTab";

	public TabNearby(JSONObject tabd) {
		super(tabd, R.drawable.top_nearby);
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityLocationsTab.class);
		next.putExtra("AbstractTab.title", getTitle());
		_currentActivity.startActivity(next);
		// A fresh ThemeNearby is assigned on every start.
		theme = new ThemeNearby();
		makeCurrentTab();
	}
}
