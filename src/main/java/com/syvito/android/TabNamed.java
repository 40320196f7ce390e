/*
 * Tab bound to one theme, named by its "theme" setting or, if that is absent, by its "title". The
 * theme is looked up by title on every use. On start it opens a themes list for a region or a
 * theme with subthemes, and the location list otherwise. Event themes get cached event locations
 * and an event adapter, while other themes use the superclass behavior.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabNamed extends AbstractTab {
	public final static String TAB_ID = "ThemesNamedTab";

	public String theme_name;

	public TabNamed(JSONObject tabd) {
		super(tabd, R.drawable.top_themes);

		// The "title" value is read only as the fallback when "theme" is absent.
		theme_name = ItemJSON.getString(tabd, "theme", ItemJSON.getString(tabd, "title", null));

		locations = null;
		AbstractTab.headerd = null;
	}

	/**
	 * Looks the title up in the theme manager on each call and returns null, after logging an
	 * error, when no theme matches.
	 */
	private Theme getNamedTheme() {
		Theme theme = ThemeManagerDB.instance().getThemeByTitle(theme_name);
		if (null == theme) {
			LogHelper.error(true, this, "getNamedTheme: theme not found", "theme_name=", theme_name);
			theme = null;
		}

		return theme;
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityLocationsTab.class);
		next.putExtra("AbstractTab.title", getTitle());

		Theme theme = getNamedTheme();

		// Region themes take precedence over subthemes; both hand their children to
		// ActivityThemesList.
		if (theme != null) {

			// is this a regions list?
			if (theme.isRegion()) {
				List<Theme> regions = theme.getThemesInThisRegion();

				setThemeDetails(theme, null, regions);
				next.setClass(_currentActivity, ActivityThemesList.class);
			} else if (theme.hasSubthemes() == true) {
				// Passes null to getSubthemesUsingSuperthemes.
				List<Theme> subthemes = theme.getSubthemesUsingSuperthemes(null);

				setThemeDetails(theme, null, subthemes);
				next.setClass(_currentActivity, ActivityThemesList.class);
			} else { // this is a standard theme
				setThemeDetails(theme, null, null);
			}
		} else
			LogHelper.error(this, "this.getNamedTheme is NULL -- very very bad");

		// The activity is started even when the theme lookup failed, in which case the intent
		// still targets the location list.
		_currentActivity.startActivity(next);
		// Clearing the cached event locations forces _getLocationsForEvents to fetch them again
		// after each start.
		locations = null;
		AbstractTab.headerd = null;
		makeCurrentTab();
	}

	public boolean isOK() {
		// Requires a ready DAB and a theme that resolves by name at this moment.
		return DAB.instance != null && DAB.instance.isReady() && getNamedTheme() != null;
	}

	public boolean isNavigationSupportedForLocation(Location _l) {
		boolean nav_ok = false;
		// the location must have this tab's ltype (default: listing)
		String ltype = getString("ltype", "listing");
		if (StringHelper.isSame(_l.ltype(), ltype)) {
			// and if the location is in the named theme
			Theme theme = getNamedTheme();
			if (theme != null) {
				nav_ok = _l.hasTheme(theme);
			}
		}
		return nav_ok;
	}

	private List<Location> locations;

	/**
	 * Only event themes use the tab's cached event list; every other case defers to the superclass
	 * on each call.
	 */
	protected List<Location> _getLocations() {
		Theme theme = this.getNamedTheme();

		List<Location> lis;
		if (theme != null && theme.isEvent()) {
			lis = _getLocationsForEvents(theme);
		} else {
			lis = super._getLocations();
		}

		return lis;
	}

	/**
	 * Caches the first result until startActivity sets the cache back to null, even if the theme
	 * passed in changes.
	 */
	private List<Location> _getLocationsForEvents(Theme _theme) {

		if (locations == null) {
			locations = super.getLocationsForEventTheme(_theme);
		}

		return locations;

	}

	/**
	 * The event adapter is created once and reused; non-event themes get whatever the superclass
	 * supplies.
	 */
	public AbstractItemAdapter getLocationsListItemAdapter() {

		AbstractItemAdapter aia;

		Theme theme = this.getNamedTheme();
		if (theme != null && theme.isEvent()) {
			if (itemAdapterForEventsTabInstance == null) {
				itemAdapterForEventsTabInstance = new ItemAdapterForEventsTab();
			}
			aia = itemAdapterForEventsTabInstance;
		} else {
			aia = super.getLocationsListItemAdapter();
		}

		return aia;

	}

	private ItemAdapterForEventsTab itemAdapterForEventsTabInstance = null;

}
