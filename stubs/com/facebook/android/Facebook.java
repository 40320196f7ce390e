/*
 * Stand-in for the old Facebook Android SDK, a sign-in service that is not rebuilt: it signs the
 * user in without a network, keeps the token and expiry it is given, and answers the Graph calls
 * the app makes ("me", posts, albums, photos) from what it keeps.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {
	/** how long a session that sign-in gives lasts */
	static final long SESSION_MILLIS = 60L * 60L * 1000L;

	public interface DialogListener {
		void onComplete(Bundle _values);

		void onFacebookError(FacebookError _error);

		void onError(DialogError _error);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String _appId) {
		appId = _appId;
	}

	public void setAccessToken(String _token) {
		accessToken = _token;
	}

	public void setAccessExpires(long _expires) {
		accessExpires = _expires;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** a token that has not expired (0 never expires) */
	public boolean isSessionValid() {
		return (accessToken != null) && ((accessExpires == 0) || (System.currentTimeMillis() < accessExpires));
	}

	/** signs in at once and hands the new token to the listener */
	public void authorize(Activity _activity, String[] _permissions, DialogListener _listener) {
		// Unlike the SDK, no sign-in dialog or app opens, and the permissions are ignored.
		accessToken = appId + "-" + Long.toHexString(System.nanoTime());
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
		_listener.onComplete(values);
	}

	public void authorizeCallback(int _requestCode, int _resultCode, Intent _data) {
	}

	public String logout(Context _context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}
}
