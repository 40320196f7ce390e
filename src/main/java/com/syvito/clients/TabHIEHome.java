/*
 * Placeholder tab that needs no database and always reports itself usable. Selecting it does
 * nothing: it launches no activity and never calls makeCurrentTab, so the current tab stays as it
 * was.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIEHome extends AbstractTab {
	public static final String TAB_ID = "HIEHomeTab";

	public TabHIEHome(JSONObject _tabd) {
		super(_tabd, R.drawable.top_youtube);
	}

	protected TabHIEHome(JSONObject _tabd, int _iconID) { // for potential inheritance
		super(_tabd, _iconID);
	}

	@Override
	public boolean needsDB() {
		return false;
	}

	@Override
	public boolean isOK() {
		return true;
	}

	@Override
	public void startActivity(Activity _activity) {
		// do nothing
	}
}
