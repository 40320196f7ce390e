/*
 * Stand-in for the old Urban Airship push SDK, which no registry serves: push is an outside
 * service, so this keeps the settings it is given and registers nothing.
 */
package com.urbanairship.push;

public class PushPreferences {
	private boolean soundEnabled;
	private boolean vibrateEnabled;

	public void setSoundEnabled(boolean _enabled) {
		soundEnabled = _enabled;
	}

	public void setVibrateEnabled(boolean _enabled) {
		vibrateEnabled = _enabled;
	}

	/** no push service registers this device */
	public String getPushId() {
		return null;
	}
}
