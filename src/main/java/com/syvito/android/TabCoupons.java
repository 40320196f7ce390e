/*
 * Tab that opens the location list for the coupons theme held by the theme manager. It is usable
 * only while such a theme exists, and it offers navigation only to coupon locations.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabCoupons extends AbstractTab {
	public final static String TAB_ID = "ThemesCouponTab";
	public final static String TAB_ID2 = "ThemesCouponsTab";

	public TabCoupons(JSONObject tabd) {
		super(tabd, R.drawable.top_coupons);
	}

	public boolean isOK() {
		return ThemeManagerDB.instance().theme_for_coupons() != null;
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityLocationsTab.class);
		// The tab title travels to the list screen as the "AbstractTab.title" extra.
		next.putExtra("AbstractTab.title", getTitle());
		_currentActivity.startActivity(next);

		theme = ThemeManagerDB.instance().theme_for_coupons();
		makeCurrentTab();
	}

	/**
	 * Reads the tab's "show_url" setting, false when absent.
	 */
	public boolean showUrlAsContent() {
		return (getBoolean("show_url", false));
	}

	public boolean isNavigationSupportedForLocation(Location _l) {
		// Only locations whose ltype is exactly "coupon" qualify.
		return StringHelper.isSame(_l.ltype(), "coupon");
	}
}
