package com.syvito.android;

import android.app.Activity;

import com.syvito.common.ItemJSON;
import com.syvito.helper.StringHelper;

import java.util.Comparator;

/**
 * One entry of the settings list: a service with its title and a summary of its state.
 */
public abstract class Settings extends ItemJSON {

	/** shown only when the app's settings turn the service on */
	public abstract boolean isValid();

	/** opens the service's own screen; a service without one does nothing */
	public void startActivity(Activity _activity) {
	}

	public static class SettingsComparitor implements Comparator<Settings> {
		public int compare(Settings _l, Settings _r) {
			// Sorts by title ignoring case, so the list follows the names whatever the subclass.
			return StringHelper.compareToIgnoreCase(_l.getTitle(), _r.getTitle());
		}
	}
}
