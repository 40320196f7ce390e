/*
 * Makes a tab that lists listing themes from the theme database, sorted by theme order, in
 * ActivityThemesList. It supports navigation only for locations whose type matches the tab's
 * "ltype".
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import java.util.Collections;
import java.util.List;

import org.jsonx.JSONObject;

public class TabThemes extends AbstractTab {
	
	public static final  String TAB_ID = "ThemesListingTab";

	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabThemes(JSONObject tabd) {
		super(tabd, R.drawable.top_themes);
	}


	/* ===========================================================================================================
	 * Methods
	 */

	public List<Theme> _getRootThemes() {
		List<Theme> themes = ThemeManagerDB.instance().themes_for_listings(false);
		// Sorts the list that ThemeManagerDB returned in place before handing it back.
		Collections.sort(themes, new Theme.ThemeOrderComparator());
		return themes;
	}
	
	public void startActivity(Activity _currentActivity ) {
		Intent next = new Intent();
	    next.putExtra("AbstractTab.title", this.getTitle());
		next.setClass(_currentActivity, ActivityThemesList.class);
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}
	
	public boolean isNavigationSupportedForLocation(Location _l) {
		// When the tab JSON has no "ltype" the value is "listing", so only locations whose ltype
		// is "listing" are supported.
		String ltype = this.getString("ltype", "listing");
		return StringHelper.isSame(_l.ltype(), ltype);
	}
}
