/*
 * Stand-in for the old Urban Airship push SDK, which no registry serves: push is an outside
 * service, so this keeps the settings it is given and registers nothing.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
	public boolean inProduction;
	public String productionAppKey;
	public String developmentAppKey;

	/** no airship config file ships with the app, so no keys are set */
	public static AirshipConfigOptions loadDefaultOptions(Context _context) {
		return new AirshipConfigOptions();
	}
}
