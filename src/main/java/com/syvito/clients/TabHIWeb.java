/*
 * Opens the web page named by this tab's "url" value in ActivityHIWeb, passing along the tab's
 * title and image path. The social-media entries, the weather entry and the airport entry in the
 * menu tabs all point here by TAB_ID.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIWeb extends AbstractTab {
	// ========================================================================
	// Constructor
	static final public String TAB_ID = "HIWebTab";
	public TabHIWeb(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}
	protected TabHIWeb(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}

	@Override public boolean needsDB() { return true;}
	@Override public boolean isOK() { return true;}
	@Override public void startActivity(Activity _currentActivity) {
		String url = getString("url", null);
		// A missing or empty url is logged as an error and nothing is launched. makeCurrentTab is
		// skipped as well, so the tab is not made current.
		if (StringHelper.isEmpty(url)) {
			LogHelper.error(true, this, "startActivity", "HIWebTab requires 'url' -- missing or empty");
		} else {
			// launch activity....
			Intent next = new Intent();
			next.setClass(_currentActivity, ActivityHIWeb.class);
			next.putExtra("IKEY_URL", url);
			next.putExtra("IKEY_TITLE", getTitle());
			next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
			_currentActivity.startActivity(next);
			makeCurrentTab();
		}
	}
}
