/*
 * Shows the contest page from the data bundle in a WebView, loading it as a local file once the
 * bundle is ready.
 */
package com.syvito.clients;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.ui.UIHelper;

/**
 * The contest screen: the contest page shipped in the bundle (l/welcome/contest.html).
 */
public class ActivityPSContest extends Activity {

	public WebView uiWebView;

	@Override
	public void onCreate(Bundle _bundle) {
		DAB.createIfNeeded(this);
		super.onCreate(_bundle);
		setContentView(R.layout.custom_ps_contest);
		UIHelper.bindViews(this);
		String path = DAB.instance.getPath("welcome", "contest.html");
		// When the bundle has no such page, the WebView is left empty.
		if (path != null)
			uiWebView.loadUrl("file://" + path);
	}
}
