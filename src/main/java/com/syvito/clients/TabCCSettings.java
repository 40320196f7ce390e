/*
 * Tab built from a JSON object that needs no database and always reports itself usable. When
 * selected, it launches ActivityCCSettings without any extras and then marks itself as the current
 * tab. getURL returns the tab's "content_url" setting, or null when that key is absent.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabCCSettings extends AbstractTab {
	public static final String TAB_ID = "CCSettings";

	public TabCCSettings(JSONObject _tabd) {
		super(_tabd, R.drawable.top_html);
	}

	protected TabCCSettings(JSONObject _tabd, int _iconID) { // for potential inheritance
		super(_tabd, _iconID);
	}

	public String getURL() {
		return getString("content_url", null);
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
	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityCCSettings.class);
		_currentActivity.startActivity(next);
		this.makeCurrentTab();
	}
}
