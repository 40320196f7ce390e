/*
 * Makes a tab that shows region themes from the theme database in the themes list activity, then
 * calls makeCurrentTab once that activity has been started.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;

import java.util.List;

import org.jsonx.JSONObject;

public class TabRegions extends AbstractTab {
	
	public static final  String TAB_ID = "ThemesRegionTab";

	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabRegions(JSONObject tabd) {
		super(tabd, R.drawable.top_themes);
	}


	/* ===========================================================================================================
	 * Methods
	 */

	public List<Theme> _getRootThemes() {
		// The list comes directly from ThemeManagerDB, with no sorting or filtering in this class.
		return ThemeManagerDB.instance().themes_for_regions();
	}
	
	public void startActivity(Activity _currentActivity ) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityThemesList.class);
		next.putExtra("AbstractTab.title", this.getTitle());
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}

}
