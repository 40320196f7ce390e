/*
 * Tab that groups the themes named in its "includes" array. On start it looks each title up, drops
 * the ones not found and picks a screen by how many remain. None opens nothing, one opens the
 * location list for that theme, and several open the themes list. It is usable only when DAB is
 * ready and at least one title was configured.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

public class TabMobile extends AbstractTab {
	public final static String TAB_ID = "MobileTab";

	String ltype = "listing";
	public ArrayList<String> include_titles = new ArrayList<String>();

	public TabMobile(JSONObject tabd) {
		super(tabd, R.drawable.top_themes);

		// Non-string or empty entries are skipped, so includes ["Parks", "", "Museums"] keeps two
		// titles.
		JSONArray raw_includes = ItemJSON.getJSONArray(tabd, "includes");

		if (raw_includes != null) {
			for (int rri = 0; rri < raw_includes.length(); rri++) {
				String theme = ItemJSON.getString(raw_includes, rri, null);
				if (StringHelper.isNotEmpty(theme))
					include_titles.add(theme);
			}
		}

		// The shared header is cleared both when the tab is built and after each start.
		AbstractTab.headerd = null;
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityLocationsTab.class);
		next.putExtra("AbstractTab.title", getTitle());

		ArrayList<Theme> themes = new ArrayList<Theme>();
		for (String include_title : include_titles) {
			Theme theme = ThemeManagerDB.instance().getThemeByTitle(include_title);
			if (null != theme) {
				themes.add(theme);
			}
		}

		// Returning here starts no activity and leaves the current tab unchanged.
		if (themes.size() == 0) // none found -- show nothing
			return;

		if (themes.size() == 1) {
			// A single theme goes straight to the location list.
			setThemeDetails(themes.get(0), null, null);
		}

		else { // more than one -- need to show the 'children'
			// For example, with both "Parks" and "Museums" found, the two themes are passed as
			// children and the intent is retargeted to ActivityThemesList.
			setThemeDetails(theme, null, themes);
			next.setClass(_currentActivity, ActivityThemesList.class);
		}

		_currentActivity.startActivity(next);
		AbstractTab.headerd = null;
		makeCurrentTab();
	}

	public boolean isOK() {
		// Counts configured titles, not resolved themes, so the tab can be usable while every
		// title fails to resolve.
		return DAB.instance != null && DAB.instance.isReady() && include_titles != null && include_titles.size() > 0;
	}

	public boolean isNavigationSupportedForLocation(Location _l) {
		return false;
	}
}
