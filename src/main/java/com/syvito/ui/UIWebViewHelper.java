package com.syvito.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIWebViewHelper {

	public static boolean IS_DEBUG = false;

	public static boolean handleTel(Activity _activity, WebView _view, String _url) {
		boolean exit = false;
		
		// The prefix match is case-sensitive, so "TEL:" links are loaded by the WebView instead.
		Pattern tel_rex = Pattern.compile("^tel:(.*)");
		Matcher tel_match = tel_rex.matcher(_url);
		if (tel_match.find()) {
			exit = true;
			
			String tel = tel_match.group( 1 );
			
			// rip out everything which is not a number or the + of an international one - we don't
			// care for any skype direction
			Pattern nn_rex = Pattern.compile("[^0-9+]");
			Matcher nn_match = nn_rex.matcher(tel);
			// Strips everything except digits and "+". For example, "tel:+44 (20) 1234" gives
			// "+44201234".
			tel = nn_match.replaceAll("");
	
			LogHelper.debug(IS_DEBUG, UIWebViewHelper.class, "shouldOverrideUrlLoading", "tel=",tel);
			
			// Request code 1 is reused for every dial. ACTION_DIAL only opens the dialer and does
			// not place the call.
			_activity.startActivityForResult( new Intent( Intent.ACTION_DIAL, Uri.parse("tel:"+tel) ), 1 );
		}
		
		return exit;
	}
	
	public static boolean handleMailto(Activity _activity, WebView _view, String _url) {
		boolean exit = false;
		
		// hand mail links to the mail app instead of the browser
		Pattern email_rex = Pattern.compile("^mailto:(.*)");
		Matcher email_match = email_rex.matcher(_url);
		if (email_match.find()) {
			exit = true;

			// The address part is passed through unchanged, so query parameters such as subject
			// stay in the URI.
			String email = email_match.group( 1 );
			
			Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse("mailto:"+email) );
			// NEW_TASK makes the mail app open in its own task, separate from this activity.
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			_activity.startActivity(intent);
		}
		
		return exit;
	}
	
	
	
	public static boolean isFile(Activity _activity, WebView _view, String _url) {
		return StringHelper.startsWith(_url, "file://");
	}
	
}
