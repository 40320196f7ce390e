/*
 * Keeps small string, boolean and long values across app starts in one private SharedPreferences
 * file per name. Reads take a default for a missing key, and each set or remove writes at once.
 */
package com.syvito.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across starts, in the SharedPreferences of the given name
 */
public class Session {

	/** the app-wide session, made by DAB.createIfNeeded */
	public static Session session;

	private final SharedPreferences preferences;

	public Session(Context _context, String _name) {
		// MODE_PRIVATE keeps the file to this app.
		preferences = _context.getSharedPreferences(_name, Context.MODE_PRIVATE);
	}

	public String getString(String _key, String _default) {
		return preferences.getString(_key, _default);
	}

	public boolean getBoolean(String _key, boolean _default) {
		return preferences.getBoolean(_key, _default);
	}

	public long getLong(String _key, long _default) {
		return preferences.getLong(_key, _default);
	}

	public void set(String _key, String _value) {
		// Each set makes its own edit and commit, which writes synchronously, so several values
		// cost several writes.
		preferences.edit().putString(_key, _value).commit();
	}

	public void set(String _key, boolean _value) {
		preferences.edit().putBoolean(_key, _value).commit();
	}

	public void set(String _key, long _value) {
		preferences.edit().putLong(_key, _value).commit();
	}

	public void remove(String _key) {
		preferences.edit().remove(_key).commit();
	}
}
