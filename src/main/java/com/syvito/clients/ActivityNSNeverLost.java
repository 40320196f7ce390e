/*
 * Shows three HTML-formatted texts taken from app string keys, plus a button that places a phone
 * call. The header text is formatted with the current location's "client_1" value. If the current
 * tab or its location is missing, onCreate logs it and returns after the layout is set, so the
 * texts keep their layout values and the button has no listener.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;

/**
 * Shows the NeverLost information and lets the user call its phone number.
 */
public class ActivityNSNeverLost extends Activity implements View.OnClickListener {
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_ns_neverlost);
		
		AbstractTab.commonActivityIntentSetup(this,null);
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error(
					true,
					this,
					"onCreate",
					"this should never happen - almost certainly a programming error",
					"tab=",
					tab);
			return;
		}
		Location location = tab.getLocation();
		if (location == null) {
			LogHelper.error(
					true,
					this,
					"onCreate",
					"this should never happen - almost certainly a programming error",
					"lineLocation=",
					location);
			return;
		}
		
		TextView header = (TextView)findViewById(R.id.header);
		// String.format inserts the location's "client_1" value, or an empty string, into the
		// header template; Html.fromHtml then renders the template's markup.
		header.setText(Html.fromHtml(String.format(App.instanceApp.getString("chromed.NeverLost.header", "oops"), location.getString("client_1", ""))));
		
		TextView description = (TextView)findViewById(R.id.button_description);
		description.setText(Html.fromHtml(App.instanceApp.getString("chromed.NeverLost.buttonDescription", "oops")));
		
		TextView footer = (TextView)findViewById(R.id.footer);
		footer.setText(Html.fromHtml(App.instanceApp.getString("chromed.NeverLost.footer", "oops")));
		
		Button call = (Button) findViewById(R.id.call);
		call.setOnClickListener(this);
		
		findViewById(R.id.custom_ns_neverlost).setBackgroundColor(App.instanceApp.getBackgroundColor());
	}

	@Override
	public void onClick(View view) {
		// ACTION_CALL dials immediately rather than opening the dialer, and starting it requires
		// the CALL_PHONE permission.
		startActivity(new Intent(Intent.ACTION_CALL, App.instanceApp.getUriWithKey("chromed.NeverLost.phone")));
	}
}
