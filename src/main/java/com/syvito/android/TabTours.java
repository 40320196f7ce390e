/*
 * Makes a tab built around one theme chosen by title, which defaults to "Tours". When started, it
 * looks up that theme in the database each time. A theme with subthemes opens in the themes list,
 * and any other theme opens in the locations activity. The tab is usable only when the database is
 * ready and the theme exists. Navigation is supported for a location only when its type matches
 * "ltype" and it belongs to that theme.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabTours extends AbstractTab {
	
	public static final  String TAB_ID = "ThemesTourTab";
	
	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabTours(JSONObject tabd) {
		super(tabd, R.drawable.top_themes);
		// Theme name comes from "theme", else the tab "title", else the "Tours" default.
		theme_name = ItemJSON.getString(tabd, "theme", ItemJSON.getString(tabd, "title", theme_name));
		// Clears the header data that the superclass constructor may have set from the tab JSON.
		headerd = null;
	}


	/* ===========================================================================================================
	 * Methods
	 */

	public String theme_name = "Tours";
	/**
	 * Looks the theme up by title on every call, with nothing cached, and logs an error when no
	 * theme has that title.
	 */
	private Theme getNamedTheme() {
		Theme theme = ThemeManagerDB.instance().getThemeByTitle(theme_name);
		if ( theme == null ) {
			LogHelper.error(true, this, "getNamedTheme: theme not found", "theme_name=",  theme_name);
			return null;
		} else {
			return theme;
		}
	}
	
	public void startActivity(Activity _currentActivity ) {
		Intent next = new Intent();
	    next.setClass(_currentActivity, ActivityLocationsTab.class);
		next.putExtra("AbstractTab.title", this.getTitle());
		Theme theme = getNamedTheme();
		// When the theme is missing the intent still opens ActivityLocationsTab, with no theme
		// details set.
		if ( theme == null ) {
			LogHelper.error(this, "this.getNamedTheme is NULL -- very very bad");
		} else if (theme .hasSubthemes() ) {
			// Passes the subthemes, so the themes list activity receives them in place of
			// locations.
			this.setThemeDetails(theme, null, theme.getSubthemesUsingSuperthemes(null));
			next.setClass(_currentActivity, ActivityThemesList.class);
		} else {
			this.setThemeDetails(theme, null , null);
		}
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}


	public boolean isOK() {
		// The checks run left to right and stop at the first false one, so the theme lookup
		// happens only when DAB exists and is ready.
		return DAB.instance != null && DAB.instance.isReady() && getNamedTheme() != null;
	}



	public boolean isNavigationSupportedForLocation(Location _l) {
		boolean supported = false;
		String ltype = this.getString("ltype", "listing");
		// Both conditions must hold. A location of the right type that lacks the named theme is
		// not supported, and neither is any location when the theme is missing.
		if ( StringHelper.isSame(_l.ltype(), ltype) ) {
			Theme theme = getNamedTheme();
			if ( theme != null && _l.hasTheme(theme) ) {
				supported = true;
			}
		}
		return supported;
	}
	
	protected List<Location> _getLocations() {
		// The result is not used here. The only visible effect of this call is the error log when
		// the theme is missing.
		getNamedTheme();
		return super._getLocations();
	}
}
