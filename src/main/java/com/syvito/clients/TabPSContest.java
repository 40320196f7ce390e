/*
 * Launches ActivityPSContest with no extras, uses the top_welcome icon rather than top_youtube,
 * and reports that it needs no database.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabPSContest extends AbstractTab {
	// ========================================================================
	// Constructor
	public TabPSContest(JSONObject tabd) {
		super(tabd, R.drawable.top_welcome);
	}

	static final public String TAB_ID = "PSContestTab";
	
	@Override public boolean needsDB() {
		return false;
	}
	/**
	 * Unlike most tabs in these files, this method does not call makeCurrentTab after the launch.
	 */
	@Override public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityPSContest.class);
		_currentActivity.startActivity(next);
	}
}
