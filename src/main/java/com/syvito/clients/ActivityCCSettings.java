/*
 * Settings screen with two toggle buttons that mirror the notifications and alerts flags held by
 * CCBreakingProvider. _configureUI sets each toggle from the provider when the screen is built.
 * Each toggle's change handler then writes its new state straight back to the provider. The screen
 * stops building itself when no current tab exists.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityCCSettings extends AbstractProviderActivity
{
	AbstractTab tab;

	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public ToggleButton uiNotificationsToggleButton;
	public ToggleButton uiAlertsToggleButton;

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
			// Returning here skips setContentView and the later setup, leaving an empty screen
			// that never calls PostHelper.onCreate.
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

		setContentView(R.layout.cc_activity_settings);

		UIHelper.bindViews(this);

		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		// Toggle buttons are hooked up here in addition to the helpers the other screens use.
		UIHelper.hookupToggleButtons(this);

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
		CCBreakingProvider ccbp = CCBreakingProvider.instance();

		App.instanceApp.setupBackgroundView(this.uiView);

		if(this.uiNavTitle != null)
		{
			this.uiNavTitle.setText("Settings");
		}

		// A missing toggle is skipped silently, unlike the logged null checks in the other
		// screens.
		if(this.uiNotificationsToggleButton != null)
		{
			this.uiNotificationsToggleButton.setChecked(ccbp.getNotifications());
		}

		if(this.uiAlertsToggleButton != null)
		{
			this.uiAlertsToggleButton.setChecked(ccbp.getAlerts());
		}
	}

	/**
	 * Takes the toggle's state after the change and stores it in the provider; it has no caller in
	 * this class.
	 */
	public void uiNotificationsToggleButton_onCheckedChanged(ToggleButton button)
	{
		LogHelper.debug(true,this,"uiNotificationsToggleButton_onClick");
		CCBreakingProvider.instance().setNotifications(button.isChecked());
	}

	public void uiAlertsToggleButton_onCheckedChanged(ToggleButton button)
	{
		LogHelper.debug(true,this,"uiAlertsToggleButton_onClick");
		CCBreakingProvider.instance().setAlerts(button.isChecked());
	}

	/**
	 * Has no caller in this class; it hands this screen to CCBreakingProvider.showBreakingNews.
	 */
	public void onPostCCBreakingUpdated(Intent _intent)
	{
		CCBreakingProvider.instance().showBreakingNews(this);
	}
}
