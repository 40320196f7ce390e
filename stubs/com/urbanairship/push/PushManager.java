/*
 * Stand-in for the old Urban Airship push SDK, which no registry serves: push is an outside
 * service, so this keeps the settings it is given and registers nothing.
 */
package com.urbanairship.push;

import com.urbanairship.UAirship;

public class PushManager {
	private static PushManager shared;
	private final PushPreferences preferences = new PushPreferences();
	private Class<?> intentReceiver;

	public static void enablePush() {
		if (UAirship.isFlying() && (shared == null))
			shared = new PushManager();
	}

	/** null until push is enabled after takeOff */
	public static PushManager shared() {
		return shared;
	}

	public void setIntentReceiver(Class<?> _receiver) {
		intentReceiver = _receiver;
	}

	public PushPreferences getPreferences() {
		return preferences;
	}

	/** no push service registers this device */
	public String getAPID() {
		return null;
	}
}
