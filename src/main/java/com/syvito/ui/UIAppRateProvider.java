/*
 * Shows a dialog asking the user to rate the app and, when they agree, starts a view intent for
 * the app's store details page. One instance is shared through a static field and rebuilt only
 * when a different package name is asked for.
 */
package com.syvito.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app, and opens its store page when they agree.
 */
public class UIAppRateProvider {

	private static UIAppRateProvider instance;

	private final String appName;
	private final String packageName;

	private UIAppRateProvider(String _appName, String _packageName) {
		appName = _appName;
		packageName = _packageName;
	}

	public static UIAppRateProvider instance(String _appName, String _packageName) {
		// The instance is rebuilt only when there is none or the package differs, so instance("A",
		// "x") followed by instance("B", "x") returns the first instance, still titled "A".
		if ((instance == null) || !instance.packageName.equals(_packageName))
			instance = new UIAppRateProvider(_appName, _packageName);
		return instance;
	}

	public void show(final Activity _activity) {
		new AlertDialog.Builder(_activity)
			.setTitle("Rate " + appName)
			.setMessage("If you enjoy " + appName + ", please take a moment to rate it.")
			.setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int _which) {
					try {
						_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					} catch (Exception x) {
						// Any exception from starting the store page ends in this toast instead of
						// leaving the click handler.
						UIHelper.showMinorIssueToast(_activity, "Could not open the store");
					}
				}
			})
			.setNegativeButton("No, thanks", null)
			.show();
	}
}
