/*
 * Turns a tab definition into a launch of the map screen. startActivity opens ActivityHIMap with
 * no extras and then marks this tab current; needsDB and isOK always return true.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIMap extends AbstractTab {
	// ========================================================================
	// Constructor
	static final public String TAB_ID = "HIMapTab";
	public TabHIMap(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}
	protected TabHIMap(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}

	@Override public boolean needsDB() { return true;}
	@Override public boolean isOK() { return true;}
	@Override public void startActivity(Activity _currentActivity) {
		// launch activity....
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIMap.class);
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}
}
