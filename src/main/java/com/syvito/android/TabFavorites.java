/*
 * Tab that opens the location list over a favorites theme. It supplies its own message for when no
 * favorites exist.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ThemeFavorites;

import org.jsonx.JSONObject;

public class TabFavorites extends AbstractTab {
	public final static String TAB_ID = "FavoritesLocationTab";

	public TabFavorites(JSONObject tabd) {
		super(tabd, R.drawable.top_favorites);
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityLocationsTab.class);
		next.putExtra("AbstractTab.title", getTitle());
		_currentActivity.startActivity(next);

		// A fresh ThemeFavorites is made on every start.
		theme = new ThemeFavorites();
		makeCurrentTab();
	}

	/**
	 * Text the list shows when it has no entries.
	 */
	public String getNoResultsMessage() {
		return "No Favorites Added";
	}

}
