/*
 * Tab that needs the database and launches ActivityHIFerry, passing the tab's "imagePath" setting
 * as the IKEY_IMAGE_PATH extra, and then marks itself current. It also keeps a selected
 * ferry-location GUID in a mutable field that other code sets and reads back, so the choice lives
 * on the tab object between calls.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIFerry extends AbstractTab {

	public static final String THEME_NAME = "Ferry Schedule";

	public static final String TAB_ID = "HIFerryTab";

	public static String IKEY_EVENT_DAYS = "event_days";

	public static String IKEY_SORT = "sort";
	/**
	 * Null until setSelectedFerryLocationGUID is called. Because the field is package-private,
	 * code in com.syvito.clients can also read or write it directly.
	 */
	String guid;

	public TabHIFerry(JSONObject _tabd) {
		super(_tabd, R.drawable.top_youtube);
	}

	protected TabHIFerry(JSONObject _tabd, int _iconID) { // for potential inheritance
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
		next.setClass(_currentActivity, ActivityHIFerry.class);
		// A missing "imagePath" key yields null, and that null is passed through
		// StringHelper.unnulled before it is stored.
		next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		this.makeCurrentTab();
	}

	public void setSelectedFerryLocationGUID(String _guid) {
		guid = _guid;
	}

	public String getSelectedFerryLocationGUID() {
		return guid;
	}
}
