/*
 * Login screen that collects a user ID and password and hands them to the shared CCLoginProvider.
 * onCreate requires a current tab and builds the layout, and _updateUI then fills the fields and
 * shows either the login or the logout button from the provider's state. Pressing login validates
 * the fields, shows a blocking progress dialog, stores the credentials in the provider and
 * requests a login. onPostCCLoginChanged later closes that dialog, reports success or the
 * provider's error, and refreshes the screen.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityCCLogin extends AbstractProviderActivity
{
	AbstractTab tab;

	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public EditText uiUserIDEditText;
	public EditText uiPasswordEditText;
	public Button uiLoginButton;
	public Button uiLogoutButton;

	private ProgressDialog loginProgressDialog;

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
			// Without a current tab, onCreate returns before any layout is set, so no views are
			// bound and PostHelper.onCreate is never called for this screen.
			if(this.tab == null)
			{
				LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",this.tab);
				return;
			}
		}
		catch(ClassCastException x)
		{
			// A ClassCastException is only logged; creation carries on with tab still null.
			LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",x);
		}

		setContentView(R.layout.cc_activity_login);

		UIHelper.bindViews(this);

		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		_configureData();
		_configureUI();
		_updateUI();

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

		// A login still in progress when the screen closes has its dialog dismissed here, so the
		// dialog does not outlive the screen.
		if(this.loginProgressDialog != null)
		{
			this.loginProgressDialog.dismiss();
			this.loginProgressDialog = null;
		}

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
		App.instanceApp.setupBackgroundView(this.uiView);

		if(this.uiNavTitle != null)
		{
			this.uiNavTitle.setText("Login");
		}
	}

	protected void _updateUI()
	{
		// Both fields must be bound; if either is missing, neither the fields nor the login and
		// logout buttons are updated.
		CCLoginProvider cclp = CCLoginProvider.instance();

		if(this.uiUserIDEditText == null)
		{
			LogHelper.error(true,this,"this.uiUserIDEditText == null");
		}
		else if(this.uiPasswordEditText == null)
		{
			LogHelper.error(true,this,"this.uiPasswordEditText == null");
		}
		else
		{
			// Exactly one of the two buttons is visible, chosen by the provider's login state.
			if(cclp.isLoggedIn())
			{
				UIHelper.makeVisible(this.uiLoginButton,false);
				UIHelper.makeVisible(this.uiLogoutButton,true);
			}
			else
			{
				UIHelper.makeVisible(this.uiLoginButton,true);
				UIHelper.makeVisible(this.uiLogoutButton,false);
			}

			// The fields show the provider's stored credentials. After a login attempt they
			// therefore keep what the user typed, because uiLoginButton_onClick stored it in the
			// provider first.
			this.uiUserIDEditText.setText(cclp.getUserID());
			this.uiPasswordEditText.setText(cclp.getPassword());
		}
	}

	public void uiLoginButton_onClick(Button _button)
	{
		LogHelper.debug(true,this,"uiLoginButton_onClick");

		if(this.uiUserIDEditText == null)
		{
			LogHelper.error(true,this,"this.uiUserIDEditText == null");
		}
		else if(this.uiPasswordEditText == null)
		{
			LogHelper.error(true,this,"this.uiPasswordEditText == null");
		}
		else if(this.uiUserIDEditText.length() == 0)
		{
			this._showMessage("Error","User ID required");
		}
		else if(this.uiPasswordEditText.length() == 0)
		{
			this._showMessage("Error","Password required");
		}
		else
		{
			// The dialog cannot be cancelled. Only onPostCCLoginChanged or the screen's end
			// dismisses it, so a login that never reports back leaves it on screen until then.
			this.loginProgressDialog = ProgressDialog.show(this,"Logging In...","Please wait a few seconds",true,false);
			CCLoginProvider cclp = CCLoginProvider.instance();
			// Concatenating with "" turns the Editable into a String.
			cclp.setUserID(""+this.uiUserIDEditText.getText());
			cclp.setPassword(""+this.uiPasswordEditText.getText());
			// The credentials are stored before requestLogin, so the provider already holds them
			// when the request is made.
			cclp.requestLogin();
		}
	}

	public void uiLogoutButton_onClick(Button _button)
	{
		LogHelper.debug(true,this,"uiLogoutButton_onClick");
		CCLoginProvider cclp = CCLoginProvider.instance();
		// The buttons are not refreshed here; _updateUI runs only from onCreate and
		// onPostCCLoginChanged.
		cclp.logout();
	}

	private void _showMessage(String _title,String _message)
	{
		// The OK button only closes the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(_title);
		alertDialog.setMessage(_message);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which)
			{
				return;
			}
		});
		alertDialog.show();
	}

	public void onPostCCLoginChanged(Intent _intent)
	{
		// The progress dialog from uiLoginButton_onClick is closed first, whatever the outcome.
		if(this.loginProgressDialog != null)
		{
			this.loginProgressDialog.dismiss();
			this.loginProgressDialog = null;
		}

		CCLoginProvider cclp = CCLoginProvider.instance();
		if(cclp.isLoggedIn())
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Success");
			alertDialog.setMessage("Logged In");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int which)
				{
					// Closing the success dialog also finishes the login screen.
					ActivityCCLogin.this.finish();
				}
			});
			alertDialog.show();
		}
		else
		{
			String error = cclp.getError();
			// A failed state with no error text shows no message; only the screen refresh below
			// happens.
			if(StringHelper.isNotEmpty(error))
			{
				this._showMessage("Error",error);
			}
		}

		this._updateUI();
	}

	public void onPostCCBreakingUpdated(Intent _intent)
	{
		CCBreakingProvider.instance().showBreakingNews(this);
	}
}
