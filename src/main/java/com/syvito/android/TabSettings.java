/*
 * Makes a settings tab that lists the social-media settings entries that are valid and opens them
 * in ActivitySettingsList. The list is static and is built by the first instance to be
 * constructed.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;

import org.jsonx.JSONObject;

public class TabSettings extends AbstractTab {
	
	public static final  String TAB_ID = "SettingsTab";

	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabSettings(JSONObject tabd) {
		super(tabd, R.drawable.top_settings);
			// Only the first constructor call fills the shared list, so later instances reuse it
			// and do not check validity again. Any entry whose isValid is false is left out, and
			// the entries that remain are sorted with SettingsComparitor.
			if (items == null) {
				items = new ArrayList<Settings>();
				Settings item = new SettingsSMFoursquare();
				if ( item.isValid() ) 
					items.add(item);
				item = new SettingsSMFlickr();
				if ( item.isValid() ) 
					items.add(item);
				item = new SettingsSMFacebook();
				if ( item.isValid() ) 
					items.add(item);
				Collections.sort(items, new Settings.SettingsComparitor());
			}
	}


	/* ===========================================================================================================
	 * Methods
	 */

	protected static ArrayList<Settings> items;

	@Override
	public boolean needsDB() {
		return false;
	}
	
	public boolean isOK() {
		// When all three entries are invalid the list is empty and the tab is reported as not
		// usable.
		return items.size() > 0;
	}

	public void startActivity(Activity _currentActivity ) {
	    Intent next = new Intent();
	    next.setClass(_currentActivity, ActivitySettingsList.class);
		next.putExtra("AbstractTab.title", this.getTitle());
	    _currentActivity.startActivity(next);
	}

}
