/*
 * Stand-in for the old Facebook Android SDK, a sign-in service that is not rebuilt: it signs the
 * user in without a network, keeps the token and expiry it is given, and answers the Graph calls
 * the app makes ("me", posts, albums, photos) from what it keeps.
 */
package com.facebook.android;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	/** the response as JSON; an "error" answer throws */
	public static JSONObject parseJson(String _response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(_response);
		if (json.has("error"))
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		return json;
	}

	/** the pairs of a query such as a=1&b=2, decoded */
	public static Bundle decodeUrl(String _query) {
		Bundle params = new Bundle();
		if (_query != null)
			for (String pair : _query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].length() > 0)
					params.putString(Uri.decode(kv[0]), (kv.length > 1) ? Uri.decode(kv[1]) : "");
			}
		return params;
	}
}
