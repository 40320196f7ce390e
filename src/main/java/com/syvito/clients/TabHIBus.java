/*
 * Tab that needs the database and launches ActivityHIBus, passing the tab's "imagePath" setting as
 * the IKEY_IMAGE_PATH extra, and then marks itself current. It also holds a selected bus-location
 * GUID in a mutable field that other code sets and reads back, so the tab object is where that
 * choice is kept between calls.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIBus extends AbstractTab {

	public static final String THEME_NAME = "Bus Schedule";

	public static final String TAB_ID = "HIBusTab";

	/**
	 * Null until setSelectedBusLocationGUID is called. It is never read from the tab's JSON
	 * settings.
	 */
	String guid;

	public TabHIBus(JSONObject _tabd) {
		super(_tabd, R.drawable.top_youtube);
	}

	protected TabHIBus(JSONObject _tabd, int _iconID) { // for potential inheritance
		super(_tabd, _iconID);
	}

	@Override
	public boolean needsDB() {
		return true;
	}

	@Override
	public boolean isOK() {
		return true;
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIBus.class);
		next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		this.makeCurrentTab();
	}

	public void setSelectedBusLocationGUID(String _guid) {
		guid = _guid;
	}

	public String getSelectedBusLocationGUID() {
		return guid;
	}
}
