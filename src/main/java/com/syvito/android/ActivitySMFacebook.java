/*
 * Facebook login and logout screen that shows who is logged in and one button whose text and
 * action flip between login and logout. Login calls FacebookHelper.authorize, whose result comes
 * back through onActivityResult into authorizeCallback and then onComplete. onComplete asks for
 * the user's profile through ListenerMe when the name is still unknown, and ListenerMe stores the
 * name and refreshes the label. The string "Not logged in" in userName marks the logged-out state
 * and is checked by getUserName and onComplete.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvito.android.helper.FacebookHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySMFacebook extends AbstractProviderActivity implements Facebook.DialogListener {
	/**
	 * "Not logged in" is both the starting value and the logged-out marker; any other value is
	 * treated as a logged-in name.
	 */
	public String userName = "Not logged in";
	public TextView identity;
	public Button loginout;
	private FacebookHelper facebookHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_facebook);
		AbstractTab.commonActivityIntentSetup(this, null);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page));
		identity = (TextView) super.findViewById(R.id.identity);
		identity.setTextColor(App.instanceApp.getTitleColor());

		TextView titleText = (TextView) super.findViewById(R.id.title);
		titleText.setTextColor(App.instanceApp.getTitleColor());
		facebookHelper = new FacebookHelper();
		loginout = (Button) findViewById(R.id.loginout);
		// A session that is still valid starts in the logged-out-button state with the name the
		// helper has stored.
		if (facebookHelper.isSessionValid()) {
		    setLogout();
		    userName = facebookHelper.getUserName();
		} else {
		    setLogin();
		}
		identity.setText(getUserName());
	}

	protected void setLogout() {
		LogHelper.debug(true, this, "setLogout");
		loginout.setText("Logout from Facebook");
		loginout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout();
			}
		});
	}

	protected void setLogin() {
		LogHelper.debug(true, this, "setLogin");
		loginout.setText("Login to Facebook");
		loginout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	public String getUserName() {
		// E.g. userName "abc" gives "Logged in as abc", and the marker value is shown unchanged.
		return (StringHelper.isSame(userName, "Not logged in") ? "Not logged in" : "Logged in as "+userName);
	}

	public void updateIdentity(final String value) {
	LogHelper.debug(true, this, "updateIdentity");
		// Both the label and the button change on the UI thread, so this can be called from
		// callbacks such as ListenerMe that may run on another thread.
		runOnUiThread(new Runnable() {
			public void run() {
				identity.setText(value);
				if (facebookHelper.isSessionValid()) {
				   setLogout();
				} else {
				   setLogin();
				}
			}
		});
	}

	public void logout() {
		LogHelper.debug(true, this, "logout");
		facebookHelper.logout(this);
		// After logout, the button logs in again.
		setLogin();
		userName = "Not logged in";
		identity.setText(getUserName());
	}

	public void login() {
		LogHelper.debug(true, this, "login");
		facebookHelper.authorize(this, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// facebookHelper is null after onDestroy, and then the result is ignored.
		if (facebookHelper != null) {
			facebookHelper.authorizeCallback(requestCode, resultCode, data);
		}
	}

	public void onComplete(Bundle values) {
	    LogHelper.debug(true, this, "onComplete");
		facebookHelper.doLogin();
		// The profile is requested only when no name is known yet; until ListenerMe answers, the
		// label still shows the old value.
		if (StringHelper.isEmpty(userName) || StringHelper.isSame(userName,"Not logged in")) {
			facebookHelper.getMe(new ListenerMe());
		}
		updateIdentity(getUserName());
		// The button is hidden when the session is still not valid after login.
		loginout.setVisibility(facebookHelper.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
	}

	public void onFacebookError(FacebookError error) {
		LogHelper.debug(true, this, "onFacebookError", "called", "message=", error.getMessage());
		// The error text replaces the identity label, and the button is reset to match the session
		// state.
		updateIdentity("Error: "+error.getMessage());
	}

	public void onError(DialogError error) {
		LogHelper.debug(true, this, "onError", "called", "message=", error.getMessage());
		updateIdentity("Error: "+error.getMessage());
	}

	public void onCancel() {
		LogHelper.debug(true, this, "onCancel", "called");
		facebookHelper.clearSession();
	}

	@Override
	protected void onDestroy() {
	    LogHelper.debug(true, this, "onDestroy", "called");
	    // Views and the helper are released, so later callbacks find facebookHelper null.
	    facebookHelper = null;
	    identity = null;
	    loginout = null;
	    System.gc();
		super.onDestroy();
	}

	@Override
	public void onResume() {
	    LogHelper.debug(true, this, "onResume", "called");
		super.onResume();
		if (AbstractTab.hasNavigateToTab()) {
			this.finish();
		}
	}

	public class ListenerMe extends FacebookRequestListenerBase {
		public void onComplete(final String response) {
		        LogHelper.debug(true, this, "ListenerMe.onComplete");
			try {
				LogHelper.debug(true, this, "response=", response);
				JSONObject json = Util.parseJson(response);
				// A response without "name" leaves userName and the label unchanged; a null name
				// becomes an empty string.
				if (json.has("name")) {
					userName = StringHelper.unnulled(json.getString("name"));
					facebookHelper.setUserName(userName);
					updateIdentity(getUserName());
				}
			} catch (final JSONException e) {
				// Parse and request failures are only logged, so the label keeps its previous
				// text.
				LogHelper.error(true, this, "x=", e);
			} catch (final FacebookError e) {
				LogHelper.error(true, this, "x=", e);
			} catch (final Exception e) {
				LogHelper.error(true, this, "x=", e);
			}
		}
	}
}
