/*
 * Shows the photos page of the current tab's location in an embedded web view with JavaScript on,
 * and keeps each link the user follows inside that same view instead of passing it to another app.
 */
package com.syvito.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

public class ActivityLocationPhotos extends AbstractProviderActivity {
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		// A provider helper is made only while the field is still null, so one already in place is
		// kept, and it is set before the superclass onCreate runs.
		if (providerHelper == null) {
			providerHelper = new ProviderHelper(3);
			providerHelper.onCreate();
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location_photos);

		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new PhotosWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setBackgroundColor(App.instanceApp.getBackgroundColor());

		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
		else {
			String url = tab.getLocation().getPhotosURL();
			// A location with no photos URL leaves the web view blank.
			if (url != null) {
				LogHelper.debug(true, this, "onCreate", "url=", url);
				webview.loadUrl(url);
			}
		} // if tab != null
	} // onCreate	
	
	private class PhotosWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=", url);
			// Loading the link here and returning true tells the web view that the host has
			// handled the URL.
			view.loadUrl(url);
			return true;
		}
	}

} // class ActivityLocationPhotos
