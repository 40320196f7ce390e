/*
 * Shows a web page in a WebView, taking its address and a white-background flag from the launching
 * intent's extras. JavaScript is enabled, and each link the page follows first goes through
 * WelcomeWebViewClient, which offers tel and mailto links to DABWebViewHelper and lets the WebView
 * load everything else itself.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;

public class ActivityWelcome extends AbstractProviderActivity 
{
	/* -------------------------------------------------------------------------- */
	
	boolean IS_DEBUG = true;
	
	/* -------------------------------------------------------------------------- */
	
	private WebView webview;
	private String url;
	private String path;
	private String index;
	private boolean is_white;
	
	/* -------------------------------------------------------------------------- */
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		Intent intent = getIntent();
		this.url = intent.getStringExtra("AbstractTab.url");
		this.path = intent.getStringExtra("AbstractTab.path");
		this.index = intent.getStringExtra("AbstractTab.index");
		this.is_white = intent.getBooleanExtra("AbstractTab.is_white", false);
		AbstractTab.commonActivityIntentSetup(this, intent);
		LogHelper.debug(IS_DEBUG, this, "onCreate", "url=", this.url, "path=", this.path);
		this.webview = (WebView)findViewById(R.id.webview);
		this.webview.setWebViewClient(new WelcomeWebViewClient());
		this.webview.getSettings().setJavaScriptEnabled(true);
		// is_white defaults to false when the extra is absent, so the app-wide background colour
		// is used in that case.
		if (this.is_white)
			this.webview.setBackgroundColor(0xFFFFFFFF);
		else
			this.webview.setBackgroundColor(App.instanceApp.getBackgroundColor());
		this.webview.loadUrl(this.url);
	}
	
	/* -------------------------------------------------------------------------- */
	
	private class WelcomeWebViewClient extends WebViewClient 
	{
		/**
		 * Returning true tells the WebView the URL was dealt with and must not be loaded; tel is
		 * tried before mailto, and the first helper that accepts the URL ends the check.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "url=", url);
			
			if (DABWebViewHelper.handleTel(ActivityWelcome.this, view, url))
			{
				LogHelper.debug(IS_DEBUG, this, "AAA");
				return true;
			}
			
			if (DABWebViewHelper.handleMailto(ActivityWelcome.this, view, url))
			{
				LogHelper.debug(IS_DEBUG, this, "BBB");
				return true;
			}
			
			LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "RETURN 'false' -- page should load", "url=", url);
			
			return false;
		}
	}
}
