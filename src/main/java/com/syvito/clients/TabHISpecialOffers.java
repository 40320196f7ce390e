/*
 * Launches the special offers screen. startActivity opens ActivityHISpecialOffers and passes only
 * this tab's "imagePath", run through StringHelper.unnulled, then marks the tab current. Unlike
 * the menu tabs, it sends no title extra.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHISpecialOffers extends AbstractTab {
	// ========================================================================
	// Constructor
	static final public String TAB_ID = "HISpecialOffersTab";
	public TabHISpecialOffers(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}
	protected TabHISpecialOffers(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}
	
	@Override public boolean needsDB() { return true;}
	@Override public boolean isOK() { return true;}
	@Override public void startActivity(Activity _currentActivity) {
		// launch activity....
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHISpecialOffers.class);
		next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}
}
