/*
 * Tab that shows a web page, either in ActivityWelcome or in an external browser. The page comes
 * from the "url" setting or, failing that, from a file named by "content_path" in DAB's current
 * content. The resolved URL is cached once it is found.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHTML extends AbstractTab {
	public final static String TAB_ID = "HTMLTab";

	public TabHTML(JSONObject tabd) {
		super(tabd, R.drawable.top_html);
	}

	/**
	 * Lets subclasses reuse this behavior with their own icon.
	 */
	protected TabHTML(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}

	String url = null;

	/**
	 * Resolves lazily: "url" first, then the file for "content_path". A result is kept only when
	 * non-empty, so a lookup that finds nothing is retried on the next call.
	 */
	public String getURL() {
		if (StringHelper.isEmpty(url)) {
			url = getString("url", null);
			if (StringHelper.isEmpty(url)) {
				// see if there is a content_path
				String content_path = getString("content_path", null);
				// until the bundle is unpacked there is no file, and no url to keep
				File file = StringHelper.isEmpty(content_path) ? null : DAB.instance.getCurrentFile(content_path);
				if (file != null) {
					url = "file://" + file;
				}
			}
		}
		LogHelper.debug(true, this, "url=", url);
		return url;
	}

	/**
	 * A database is needed only when the page comes from a content_path file.
	 */
	public boolean needsDB() {
		String content_path = getString("content_path", null);
		if (!StringHelper.isEmpty(content_path)) {
			return true;
		}
		return false;
	}

	public boolean isOK() {
		// Calling getURL here also resolves and caches the URL.
		return !StringHelper.isEmpty(getURL());
	}

	public void startActivity(Activity _currentActivity) {
		// The "_open_with_browser" setting picks an ACTION_VIEW intent for the URL over the in-app
		// screen.
		boolean open_with_browser = getBoolean("_open_with_browser", false);

		if (open_with_browser) {
			_currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL())));
		}

		else {
			Intent next = new Intent();
			next.setClass(_currentActivity, ActivityWelcome.class);
			next.putExtra("AbstractTab.title", getTitle());
			next.putExtra("AbstractTab.url", getURL());
			// The title, the URL and a white-background flag are passed to ActivityWelcome as
			// extras.
			next.putExtra("AbstractTab.is_white", true);
			_currentActivity.startActivity(next);
		}
	}

}
