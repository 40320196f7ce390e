/*
 * Shows a web page in an embedded WebView and lets the user reopen it in an outside app. onCreate
 * reads the page address and title from the launching Intent extras "AbstractTab.url" and
 * "AbstractTab.title", sets the layout, and then _configureUI loads that address. The browser
 * button later opens whatever page the view currently shows, falling back to the starting address.
 * Unlike the other screens here, it never looks up the current tab.
 */
package com.syvito.clients;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityCCHTML extends AbstractProviderActivity
{
	AbstractTab tab;

	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public WebView uiWebView;
	public Button uiActionBrowserButton;

	private String url;
	private String title;

	@Override
	public void onCreate(Bundle _bundle)
	{
		// The DAB and DABLL instances are set up before super.onCreate runs, so they already exist
		// during the base class's creation.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_bundle);

		// Common
		Intent intent = this.getIntent();
		AbstractTab.commonActivityIntentSetup(this,intent);
		// Either extra may be absent, leaving url or title null; _configureUI passes both on
		// unchecked.
		url = intent.getStringExtra("AbstractTab.url");
		title = intent.getStringExtra("AbstractTab.title");

		setContentView(R.layout.cc_activity_web);

		UIHelper.bindViews(this);
		LogHelper.marker(true);

		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		_configureData();
		_configureUI();

		UIBundleHelper.restoreActivityStateFromBundle(this,_bundle);

		PostHelper.onCreate(this);
	}

	@Override
	protected void onPause()
	{
		LogHelper.debug(true,this,"onPause","called");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		LogHelper.debug(true,this,"onResume","called");
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true,this,"onDestroy","called");

		System.gc();

		super.onDestroy();

		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle _bundle)
	{
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this,_bundle);
	}

	protected void _configureData()
	{
	}

	protected void _configureUI()
	{
		if(uiNavTitle != null)
		{
			uiNavTitle.setText(this.title);
		}

		if(uiWebView == null)
		{
			LogHelper.error(true,this,"no uiWebView?");
		}
		else
		{
			// Giving the view its own client keeps followed links inside the WebView instead of
			// handing them to another app. That is what lets getUrl in the browser button report
			// the page the user navigated to.
			uiWebView.setWebViewClient(new DetailWebViewClient());
			uiWebView.getSettings().setJavaScriptEnabled(true);
			uiWebView.setBackgroundColor(0xFFFFFFFF);
			uiWebView.loadUrl(this.url);
		}
	}

	public void onPostCCBreakingUpdated(Intent _intent)
	{
		// show popup
		CCBreakingProvider.instance().showBreakingNews(this);
	}

	public void uiActionBrowserButton_onClick(Button button)
	{
		if(uiWebView == null)
		{
			LogHelper.error(true,this,"uiActionBrowserButton_onClick","this.uiWebView=null");
		}
		else
		{
			// The view's current address wins over the starting one; the stored url is used only
			// when the view reports none.
			String currentURL = this.uiWebView.getUrl();
			if(StringHelper.isEmpty(currentURL))
			{
				currentURL = this.url;
			}

			// With neither address available, the error is only logged and no outside app is
			// started.
			if(StringHelper.isEmpty(currentURL))
			{
				LogHelper.error(true,this,"uiActionBrowserButton_onClick","currentURL=null");
			}
			else
			{
				LogHelper.debug(true,this,"uiActionBrowserButton_onClick","opening url=",currentURL);
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(currentURL));
				startActivity(intent);
			}
		}
	}

	/**
	 * Empty subclass; it brings only the stock WebViewClient behaviour.
	 */
	private class DetailWebViewClient extends WebViewClient
	{

	}
}
