/*
 * Makes a tab that groups child tabs and opens ActivitySubtabs for them, and it becomes the
 * current tab before that activity starts.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import org.jsonx.JSONObject;

public class TabSubtabs extends AbstractTab {
	
	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabSubtabs(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
		// items has no initializer, so the constructor creates an empty list here when no list is
		// present yet.
		if ( items == null ) {
			items = new ArrayList<AbstractTab>();
		}
	}


	/* ===========================================================================================================
	 * Methods
	 */

	protected ArrayList<AbstractTab> items;

	@Override
	public boolean needsDB() {
		return false;
	}
	
	public boolean isOK() {
		// The constructor adds no tabs, so isOK stays false until something else puts child tabs
		// into items.
		return items.size() > 0;
	}

	@Override
	public void startActivity(Activity _currentActivity ) {
		// Unlike most tabs, this one becomes current before the activity is launched.
		makeCurrentTab();
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivitySubtabs.class);
		next.putExtra("AbstractTab.title", this.getTitle());
		_currentActivity.startActivity(next);
	}

}
