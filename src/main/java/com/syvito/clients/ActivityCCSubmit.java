/*
 * News-tip form that takes a name, an e-mail address and the tip text and sends them through the
 * shared CCSubmitProvider. Pressing submit validates the three fields and then asks the user to
 * agree to the terms. Agreeing shows a blocking progress dialog and requests the submission, while
 * the Review choice opens ActivityCCTerms. onPostCCSubmitNotification later closes the progress
 * dialog and shows either the provider's error text or a thank-you that finishes the screen. It
 * extends plain Activity rather than AbstractProviderActivity.
 */
package com.syvito.clients;

import android.app.Activity;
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
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityCCSubmit extends Activity
{
	AbstractTab tab;

	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public EditText uiNameEditText;
	public EditText uiEmailEditText;
	public EditText uiNewsEditText;
	public Button uiSubmitButton;

	/**
	 * Set while a submission is pending; null otherwise.
	 */
	private ProgressDialog submitProgressDialog;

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
			// With no current tab, onCreate returns before the layout is set, so none of the
			// fields get bound.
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

		setContentView(R.layout.cc_activity_submit);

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
			this.uiNavTitle.setText("Submit News Tip");
		}
	}

	protected void _updateUI()
	{
		// Only the name and e-mail are refilled from the provider; the tip text is left as typed.
		CCSubmitProvider ccsp = CCSubmitProvider.instance();

		if(this.uiNameEditText == null)
		{
			LogHelper.error(true,this,"this.uiNameEditText == null");
		}
		else if(this.uiEmailEditText == null)
		{
			LogHelper.error(true,this,"this.uiEmailEditText == null");
		}
		else if(this.uiNewsEditText == null)
		{
			LogHelper.error(true,this,"this.uiNewsEditText == null");
		}
		else
		{
			this.uiNameEditText.setText(ccsp.getName());
			this.uiEmailEditText.setText(ccsp.getEmail());
		}
	}

	/**
	 * Checks run in order and stop at the first failure. Missing views are only logged, while
	 * empty fields and a malformed address each show their own error dialog.
	 */
	public void uiSubmitButton_onClick(Button _button)
	{
		LogHelper.debug(true,this,"uiSubmitButton_onClick");

		if(this.uiNameEditText == null)
		{
			LogHelper.error(true,this,"this.uiNameEditText == null");
		}
		else if(this.uiEmailEditText == null)
		{
			LogHelper.error(true,this,"this.uiEmailEditText == null");
		}
		else if(this.uiNewsEditText == null)
		{
			LogHelper.error(true,this,"this.uiNewsEditText == null");
		}
		else if(this.uiNameEditText.length() == 0)
		{
			this._showMessage("Error","Your Name required");
		}
		else if(this.uiEmailEditText.length() == 0)
		{
			this._showMessage("Error","Your E-Mail required");
		}
		else if(this.uiNewsEditText.length() == 0)
		{
			this._showMessage("Error","News Tip required");
		}
		else if(StringHelper.isValidEmail(this.uiEmailEditText.getText().toString()) == false)
		{
			this._showMessage("Error","Invalid e-mail");
		}
		else
		{
			// Nothing is sent until the user picks I Agree. Review opens the terms screen, and
			// sending then waits for another press of submit.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Terms & Conditions");
			alertDialog.setMessage("I agree to the terms & conditions");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"I Agree",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int which)
				{
					ActivityCCSubmit.this._submit();
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"Review",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int which)
				{
					ActivityCCSubmit.this._terms();
				}
			});
			alertDialog.show();
		}
	}

	private void _submit()
	{
		// The dialog cannot be cancelled, so it stays up until onPostCCSubmitNotification
		// dismisses it.
		this.submitProgressDialog = ProgressDialog.show(this,"Submitting News Tip...","Please wait a few seconds",true,false);
		// Reads the fields without null checks; it is reached only after uiSubmitButton_onClick
		// has confirmed they are bound.
		CCSubmitProvider.instance().requestSubmit(""+this.uiNameEditText.getText(),""+this.uiEmailEditText.getText(),""+this.uiNewsEditText.getText());
	}

	private void _terms()
	{
		Intent next = new Intent();
		// Opens the terms screen as a separate activity on top of this form, which stays
		// underneath for the user's return.
		next.setClass(this,ActivityCCTerms.class);
		startActivity(next);
	}

	private void _showMessage(String _title,String _message)
	{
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

	public void onPostCCSubmitNotification(Intent _intent)
	{
		// Closed before the result is read, so it is gone whichever dialog follows.
		if(this.submitProgressDialog != null)
		{
			this.submitProgressDialog.dismiss();
			this.submitProgressDialog = null;
		}

		CCSubmitProvider ccsp = CCSubmitProvider.instance();
		// An empty result counts as success.
		if(StringHelper.isNotEmpty(ccsp.getResult()))
		{
			this._showMessage("Error",ccsp.getResult());
		}
		else
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Thank You");
			alertDialog.setMessage("News tip submitted. Thank you.");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int which)
				{
					// Confirming the thank-you closes the form.
					ActivityCCSubmit.this.finish();
				}
			});
			alertDialog.show();
		}

		// Runs after either outcome, putting the provider's name and e-mail back in their fields.
		_updateUI();
	}

	public void onPostCCBreakingUpdated(Intent _intent)
	{
		CCBreakingProvider.instance().showBreakingNews(this);
	}
}
