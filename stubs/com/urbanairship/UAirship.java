/*
 * Stand-in for the old Urban Airship push SDK, which no registry serves: push is an outside
 * service, so this keeps the settings it is given and registers nothing.
 */
package com.urbanairship;

import android.app.Application;

public class UAirship {
	private static AirshipConfigOptions options;

	public static void takeOff(Application _application, AirshipConfigOptions _options) {
		options = _options;
	}

	public static boolean isFlying() {
		return options != null;
	}
}
