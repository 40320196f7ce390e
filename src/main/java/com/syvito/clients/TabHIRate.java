/*
 * Instead of opening an activity, startActivity hands the current activity to
 * HIHelper.rateOnAppStore. It never calls makeCurrentTab, so this tab is not made current.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIRate extends AbstractTab {
	// ========================================================================
	// Constructor
	static final public String TAB_ID = "HIRateTab";
	public TabHIRate(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}
	protected TabHIRate(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}

	@Override public boolean needsDB() { return true;}
	@Override public boolean isOK() { return true;}
	@Override public void startActivity(Activity _activity) {
		HIHelper.rateOnAppStore(_activity);
	}
}
