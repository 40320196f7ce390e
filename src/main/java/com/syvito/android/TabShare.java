/*
 * Makes a share tab that opens ActivityShare. It is offered only when the app reports that it has
 * a social-media comment feature.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import org.jsonx.JSONObject;

public class TabShare extends AbstractTab {
	
	public static final  String TAB_ID = "SMCommentTab";

	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabShare(JSONObject tabd) {
		super(tabd, R.drawable.top_share);
	}


	/* ===========================================================================================================
	 * Methods
	 */

	@Override
	public boolean needsDB() {
		return false;
	}
	
	public boolean isOK() {
		// Availability depends only on the app instance's flag, not on this tab's JSON.
		return App.instanceApp.hasSMComment();
	}

	public void startActivity(Activity _currentActivity ) {
	    Intent next = new Intent();
	    next.setClass(_currentActivity, ActivityShare.class);
		next.putExtra("AbstractTab.title", this.getTitle());
	    _currentActivity.startActivity(next);
	}

}
