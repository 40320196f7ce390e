/*
 * Tab that opens a theme's listings. getTheme finds the Theme whose title matches the tab's
 * "theme" setting, and startActivity passes that Theme to HIHelper.goTheme and then marks the tab
 * current.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;

import org.jsonx.JSONObject;

public class TabHIListings extends AbstractTab {
	public static final String TAB_ID = "HIListingsTab";

	public TabHIListings(JSONObject _tabd) {
		super(_tabd, R.drawable.top_youtube);
	}

	protected TabHIListings(JSONObject _tabd, int _iconID) { // for potential inheritance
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
		Theme theme = getTheme();
		// When the lookup fails, the tab does nothing, not even becoming current; the only trace
		// is the error that getTheme logs.
		if (theme != null) {
			HIHelper.goTheme(_currentActivity, theme);
			makeCurrentTab();
		}
	}

	@Override
	public Theme getTheme() {
		String theme_title = getString("theme", null);
		Theme theme = HIHelper.getThemeByTitle(theme_title);
		if (theme == null) {
			// The failure is logged rather than thrown, so any caller of getTheme must handle a
			// null result.
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", theme_title);
			theme = null;
		}
		return theme;
	}
}
