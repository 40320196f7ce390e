/*
 * Tab built from a JSON object that opens ActivityCCHTML, passing the tab's title and its
 * "content_url" setting as intent extras. It needs no database, and it counts as usable only when
 * that URL is non-empty.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabCCHTML extends AbstractTab {
	public static final String TAB_ID = "CCHTML";

	public TabCCHTML(JSONObject _tabd) {
		super(_tabd, R.drawable.top_html);
	}

	protected TabCCHTML(JSONObject _tabd, int _iconID) { // for potential inheritance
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
		// getURL falls back to null when the "content_url" key is absent, and only a non-empty URL
		// makes the tab usable.
		return !StringHelper.isEmpty(getURL());
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		// The tab is marked current before the activity is launched.
		makeCurrentTab();
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityCCHTML.class);
		next.putExtra("AbstractTab.title", getTitle());
		next.putExtra("AbstractTab.url", getURL());
		_currentActivity.startActivity(next);
	}
}
