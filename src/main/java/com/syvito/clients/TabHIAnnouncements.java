/*
 * Tab that needs the database and always reports itself usable. When selected, it starts
 * ActivityHIAnnouncements and then marks itself as the current tab.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIAnnouncements extends AbstractTab {
	public static final String TAB_ID = "HIAnnouncementsTab";

	public TabHIAnnouncements(JSONObject _tabd) {
		super(_tabd, R.drawable.top_youtube);
	}

	protected TabHIAnnouncements(JSONObject _tabd, int _iconID) { // for potential inheritance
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
		next.setClass(_currentActivity, ActivityHIAnnouncements.class);
		// The tab's "imagePath" setting is null when the key is absent. It is passed through
		// StringHelper.unnulled before being stored as the IKEY_IMAGE_PATH extra.
		next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		this.makeCurrentTab();
	}
}
