/*
 * Tab that opens the system chooser to compose an email to the address in its "email" setting,
 * using a fixed subject. It needs no database and always reports itself usable.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.syvito.ui.UIHelper;

import org.jsonx.JSONObject;

public class TabEMail extends AbstractTab {
	public final static String TAB_ID = "EMailTab";

	public TabEMail(JSONObject tabd) {
		super(tabd, R.drawable.top_share);
	}

	public boolean needsDB() {
		return false;
	}

	public boolean isOK() {
		return true;
	}

	public void startActivity(Activity _activity) {
		String subject = "Email from Android App";
		String email = getString("email", "");

		Intent email_intent = new Intent(android.content.Intent.ACTION_SEND);
		// The "message/rfc822" type narrows the chooser to apps that handle email.
		email_intent.setType("message/rfc822");
		email_intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
		email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		try {
			_activity.startActivity(Intent.createChooser(email_intent, "Send mail..."));
		} catch (ActivityNotFoundException e) {
			UIHelper.showInternalIssueToast(_activity, "Could not send email, sorry");
		}
	}

}
