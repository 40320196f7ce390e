/*
 * Shows the terms and conditions from a local HTML file in a WebView. _configureUI asks
 * DAB.instance for the current copy of "l/welcome/agreement.html" and loads it by its file URI;
 * when no file comes back, the view stays empty. It reuses the web layout of ActivityCCHTML but
 * sets no WebViewClient and leaves JavaScript at the WebView default.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.io.File;

public class ActivityCCTerms extends AbstractProviderActivity
{
	AbstractTab tab;

	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public WebView uiWebView;

	@Override
	public void onCreate(Bundle _bundle)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_bundle);

		// Common
		Intent intent = this.getIntent();
		AbstractTab.commonActivityIntentSetup(this,intent);

		// Tab
		try
		{
			this.tab = AbstractTab.getCurrentTab();
			// A missing tab ends onCreate before the layout is set, leaving no views bound.
			if(this.tab == null)
			{
				LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",this.tab);
				return;
			}
		}
		catch(ClassCastException x)
		{
			LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",x);
		}

		setContentView(R.layout.cc_activity_web);

		UIHelper.bindViews(this);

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
		if(this.uiNavTitle != null)
		{
			this.uiNavTitle.setText("Terms & Conditions");
		}

		if(this.uiWebView == null)
		{
			LogHelper.error(true,this,"no uiWebView?");
		}
		else
		{
			// DAB.createIfNeeded ran at the start of onCreate, before this lookup uses
			// DAB.instance.
			File file = DAB.instance.getCurrentFile("l/welcome/agreement.html");
			if(file != null)
			{
				// file.toURI gives a file: URI, which loadUrl accepts for local pages.
				this.uiWebView.loadUrl(file.toURI().toString());
			}
		}
	}

	/**
	 * Has no caller in this class; it hands this screen to CCBreakingProvider.showBreakingNews.
	 */
	public void onPostCCBreakingUpdated(Intent _intent)
	{
		CCBreakingProvider.instance().showBreakingNews(this);
	}
}
