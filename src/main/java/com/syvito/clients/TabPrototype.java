/*
 * Launches ActivityPrototype with no extras, then marks this tab current. needsDB and isOK always
 * return true, and the protected constructor lets a subclass pick its own icon.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabPrototype extends AbstractTab {
	// ========================================================================
	// Constructor
	static final public String TAB_ID = "PrototypeTab";
	public TabPrototype(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}
	protected TabPrototype(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}

	
	@Override public boolean needsDB() { return true;}
	@Override public boolean isOK() { return true;}
	@Override public void startActivity(Activity _currentActivity) {
		// launch activity....
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityPrototype.class);
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}
}
