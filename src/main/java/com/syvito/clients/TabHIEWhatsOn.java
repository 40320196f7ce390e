/*
 * Extends TabHIWhatsOn so that selecting it launches ActivityHIEWhatsOn without extras and then
 * marks the tab current. It needs the database and always reports itself usable. It also keeps a
 * Theme chosen by other code, in a field separate from the tab's JSON settings.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;

import org.jsonx.JSONObject;

public class TabHIEWhatsOn extends TabHIWhatsOn {
	public static final String TAB_ID = "HIEWhatsOnTab";

	/**
	 * Null until setCurrentTheme is called.
	 */
	private Theme currentTheme;

	public TabHIEWhatsOn(JSONObject _tabd) {
		super(_tabd, R.drawable.top_youtube);
	}

	protected TabHIEWhatsOn(JSONObject _tabd, int _iconID) { // for potential inheritance
		super(_tabd, _iconID);
	}

	public void setCurrentTheme(Theme _theme) {
		currentTheme = _theme;
	}

	public Theme getCurrentTheme() {
		return currentTheme;
	}

	@Override
	public boolean needsDB() {
		return true;
	}

	@Override
	public boolean isOK() {
		return true;
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIEWhatsOn.class);
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}
}
