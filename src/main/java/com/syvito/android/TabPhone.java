/*
 * Adds a tab that opens the phone dialer with the "phone" number from the tab's JSON. If the dial
 * intent cannot be started, the number is shown in a dialog instead.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.jsonx.JSONObject;

public class TabPhone extends AbstractTab {
	
	public static final String TAB_ID = "PhoneTab";

	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabPhone(JSONObject tabd) {
		super(tabd, R.drawable.top_share);
	}


	/* ===========================================================================================================
	 * Methods
	 */

	@Override
	public boolean needsDB() {
		return false;
	}
	
	public boolean isOK() {
		return true;
	}
	
	public void startActivity(Activity _activity ) {
		// With no "phone" key the default is an empty string, so the dialer receives the bare URI
		// "tel:".
		String tel = getString("phone", "");
		try {
		    Intent intent = new Intent(Intent.ACTION_DIAL,
		                Uri.parse("tel:" + tel));
		    // The new-task flag lets the dialer start in its own task rather than inside this
		    // app's task.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    _activity.startActivity(intent);
		} catch (Exception e) {
			// Any exception from building or sending the intent, for example when no app handles
			// ACTION_DIAL, ends here. The user then sees the number as text with an OK button that
			// only closes the dialog.
			AlertDialog alertDialog = new AlertDialog.Builder(_activity).create();
			alertDialog.setTitle("Phone");
			alertDialog.setMessage(tel);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}); 
			alertDialog.show();
		}
	}
}
