/*
 * The Facebook entry of the settings list: it shows who is logged in and opens the Facebook login
 * screen.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.helper.FacebookHelper;
import com.syvito.helper.StringHelper;

/** Facebook: who is logged in; opens the Facebook login screen */
public class SettingsSMFacebook extends Settings {

	@Override
	public String getTitle() { return "Facebook"; }

	@Override
	public String getSummary() { return StringHelper.unnulled(FacebookHelper.getSummary(), FacebookHelper.NOT_LOGGED_IN); }

	@Override
	public boolean isValid() { return App.instanceApp.hasSMFacebook(); }

	@Override
	public void startActivity(Activity _activity) {
		_activity.startActivity(new Intent(_activity, ActivitySMFacebook.class));
	}
}
