/*
 * The Flickr entry of the settings list, showing who is logged in.
 */
package com.syvito.android;

import com.syvito.android.helper.FlickrHelper;
import com.syvito.helper.StringHelper;

/** Flickr: who is logged in */
public class SettingsSMFlickr extends Settings {

	@Override
	public String getTitle() { return "Flickr"; }

	/**
	 * With no summary from the helper, NOT_LOGGED_IN is shown.
	 */
	@Override
	public String getSummary() { return StringHelper.unnulled(FlickrHelper.getSummary(), FlickrHelper.NOT_LOGGED_IN); }

	@Override
	public boolean isValid() { return App.instanceApp.hasSMFlickr(); }
}
