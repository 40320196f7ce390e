/*
 * Stand-in for the old Facebook Android SDK, a sign-in service that is not rebuilt: it signs the
 * user in without a network, keeps the token and expiry it is given, and answers the Graph calls
 * the app makes ("me", posts, albums, photos) from what it keeps.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String _message) {
		super(_message);
	}
}
