/*
 * Builds a two-tab screen for the current AbstractTab: a list tab that runs ActivityLocationsList
 * and, unless the tab's "ltype" is "page", a map tab that runs ActivityLocationsMapVF. The list
 * tab's label comes from "ltype", and the map tab's label adds " / AR" when AR is available. On
 * resume the activity finishes itself whenever AbstractTab reports a pending navigate-to-tab.
 */
package com.syvito.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;

public class ActivityLocationsTab extends AbstractProviderActivityTab {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		TabHost tabHost = this.getTabHost();
		// With no tab host or no current tab, no tabs are added.
		if (tabHost == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tabHost=", tabHost);
			return;
		}
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}
		Intent intent = this.getIntent();
		// The search flag and title from the incoming intent are passed on only to the list tab;
		// the map tab gets a bare intent.
		boolean is_search = intent.getBooleanExtra("AbstractTab.is_search", false);
		Intent listViewTabIntent = new Intent();
		listViewTabIntent.putExtra("AbstractTab.is_search", is_search);
		listViewTabIntent.putExtra("AbstractTab.title", intent.getStringExtra("AbstractTab.title"));
		listViewTabIntent.setClass(this, ActivityLocationsList.class);
                String itemsName = "Listings";
                String ltype     = tab.getString("ltype","");
                // The tab label depends on the "ltype" value, and any other value keeps
                // "Listings".
                if (StringHelper.isSame(ltype,"event"))  { itemsName = "Events";  }
                else
                if (StringHelper.isSame(ltype,"coupon"))  { itemsName = "Coupons"; }
		// The list tab's icon is the current tab's icon bitmap.
		tabHost.addTab(tabHost.newTabSpec("tab_list").setIndicator( itemsName,
                                                                                            new BitmapDrawable(DAB.context.getResources(), (Bitmap)tab.getIconBitmap())
                                                                                           ).setContent(listViewTabIntent));
		boolean hasMap = true;

                // "page" tabs have only the list; every other ltype, including the default empty
                // string, also gets a map.
                if (StringHelper.isSame(ltype,"page")) { hasMap = false; }

		if (hasMap) {
			Intent mapViewTabIntent = new Intent();
			mapViewTabIntent.setClass(this, ActivityLocationsMapVF.class);
                        StringBuilder mapTabString = new StringBuilder("Map");
                        // The label says AR is reachable from the map tab, which
                        // ActivityLocationsMapVF shows in landscape when AR is available.
                        if (ARHelper.isARAvailable()) {
                                mapTabString.append(" / AR");
                        }
			tabHost.addTab(tabHost.newTabSpec("tab_map").setIndicator( mapTabString,
                                                                                           DAB.context.getResources().getDrawable(R.drawable.tab_map)
                                                                                           ).setContent(mapViewTabIntent));
		}
		// Runs after all tabs are added, so it sees one or two tabs.
		ActivityTopList.configureTabActivity(tabHost);
		this.updateTabs();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Leaves this screen whenever AbstractTab reports a pending navigate-to-tab.
		if (AbstractTab.hasNavigateToTab()) {
			this.finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		this.updateTabs();
	}

	private void updateTabs() {
	}
}
