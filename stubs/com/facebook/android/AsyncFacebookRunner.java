/*
 * Stand-in for the old Facebook Android SDK, a sign-in service that is not rebuilt: it signs the
 * user in without a network, keeps the token and expiry it is given, and answers the Graph calls
 * the app makes ("me", posts, albums, photos) from what it keeps.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String _response);

		void onIOException(IOException _e);

		void onFileNotFoundException(FileNotFoundException _e);

		void onMalformedURLException(MalformedURLException _e);

		void onFacebookError(FacebookError _e);
	}

	/** the user that signs in */
	static final String ME_ID = "100001";
	static final String ME_NAME = "Sample User";

	/** what was posted, each as its path and parameters */
	public static final List<Bundle> posted = new ArrayList<Bundle>();

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook _facebook) {
		facebook = _facebook;
	}

	/**
	 * Unlike the SDK, which queries the Graph API, this answers from memory: only "me" and POSTs,
	 * and other paths report FileNotFoundException.
	 */
	public void request(final String _path, final RequestListener _listener) {
		new Thread() {
			@Override
			public void run() {
				requestSynchronous(_path, new Bundle(), "GET", _listener);
			}
		}.start();
	}

	/** answers "me", or keeps a POST and answers its new id */
	public void requestSynchronous(String _path, Bundle _params, String _method, RequestListener _listener) {
		try {
			if (!facebook.isSessionValid()) {
				_listener.onComplete("{\"error\":{\"type\":\"OAuthException\",\"message\":\"not signed in\"}}");
				return;
			}
			JSONObject response = new JSONObject();
			if ("POST".equals(_method)) {
				synchronized (posted) {
					Bundle post = new Bundle(_params);
					post.putString("path", _path);
					posted.add(post);
					response.put("id", (_path.startsWith("me/feed") ? ME_ID + "_" : "") + (1000 + posted.size()));
				}
			} else if ("me".equals(_path)) {
				response.put("id", ME_ID);
				response.put("name", ME_NAME);
			} else {
				_listener.onFileNotFoundException(new FileNotFoundException(_path));
				return;
			}
			_listener.onComplete(response.toString());
		} catch (Exception x) {
			_listener.onIOException(new IOException(x));
		}
	}
}
