/*
 * Launches ActivityPSAirport with no extras and reports that it needs no database.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabPSAirport extends AbstractTab {
	// ========================================================================
	// Constructor
	public TabPSAirport(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}

	static final public String TAB_ID = "PSAirportTab";
	
	@Override public boolean needsDB() {
		return false;
	}
	@Override public boolean isOK() {
		return true;
	}
	@Override public void startActivity(Activity _currentActivity) {
        // Here the tab is made current before the launch, the reverse of the order in the other
        // tabs, so it is already current when the platform's startActivity runs.
        makeCurrentTab();
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityPSAirport.class);
		_currentActivity.startActivity(next);
	}
}
