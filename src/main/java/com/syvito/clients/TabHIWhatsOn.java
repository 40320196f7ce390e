/*
 * Launches ActivityHIWhatsOn with no extras and then marks this tab current. needsDB and isOK
 * always return true, and the protected constructor lets a subclass supply another icon.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIWhatsOn extends AbstractTab {
	// ========================================================================
	// Constructor
	static final public String TAB_ID = "HIWhatsOnTab";

	
	public TabHIWhatsOn(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}

	protected TabHIWhatsOn(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}

	@Override public boolean needsDB() { return true;}
	@Override public boolean isOK() { return true;}
	@Override public void startActivity(Activity _currentActivity) {
		// launch activity....
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIWhatsOn.class);
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}
}
