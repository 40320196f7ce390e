/*
 * Makes a search tab that opens the locations activity in search mode, with a new ThemeSearch
 * assigned as the tab's theme.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ThemeSearch;
import com.syvito.helper.LogHelper;

import org.jsonx.JSONObject;

public class TabSearch extends AbstractTab {
	
	public static final  String TAB_ID = "SearchTab";

	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabSearch(JSONObject tabd) {
		super(tabd, R.drawable.top_search);
	}


	/* ===========================================================================================================
	 * Methods
	 */

	public boolean isSearch() {
		return false;
	}
	
	public void startActivity(Activity _currentActivity) {
		LogHelper.debug(true, this, "AbstractTab.IKEY_IS_SEARCH=", true);
	    Intent next = new Intent();
	    next.setClass(_currentActivity, ActivityLocationsTab.class);
		next.putExtra("AbstractTab.title", this.getTitle());
		// This extra tells ActivityLocationsTab to act as a search, which is separate from what
		// isSearch returns here.
		next.putExtra("AbstractTab.is_search", true);
	    _currentActivity.startActivity(next);
	    // A fresh ThemeSearch instance is assigned on every start, after the activity has been
	    // asked to launch and before makeCurrentTab.
	    theme = new ThemeSearch();
	    makeCurrentTab();
	}

	@Override
	public String getNoResultsMessage() {
		return "No Matches";
	}

}
