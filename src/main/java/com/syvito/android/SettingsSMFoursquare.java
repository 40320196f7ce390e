/*
 * The Foursquare entry of the settings list, with only a title.
 */
package com.syvito.android;

/** Foursquare */
public class SettingsSMFoursquare extends Settings {

	@Override
	public String getTitle() { return "Foursquare"; }

	/**
	 * Shown when the app has Foursquare on.
	 */
	@Override
	public boolean isValid() { return App.instanceApp.hasSMFoursquare(); }
}
