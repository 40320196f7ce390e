/*
 * Forwards WebView page events to optional public callback methods on an activity, found by
 * reflection from a name prefix, so a prefix of "webView" looks for "webView_onPageFinished" and
 * similar. The constructor looks up each callback once, and a missing one leaves its field null so
 * that event is skipped. Each page event calls the _onChange callback first and then its own.
 * Links with a tel: or mailto: scheme are handed to UIWebViewHelper instead of being loaded.
 */
package com.syvito.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UIWebViewClient extends WebViewClient {
	
	Activity activity;

	/**
	 * Each field stays null unless the activity has a public method with that exact name and those
	 * parameter types, because getMethod matches only public methods, inherited ones included.
	 */
	Method onPageFinishedMethod;
	Method onPageStartedMethod;
	Method onReceivedErrorMethod;
	Method onChangeMethod;
	
	public UIWebViewClient(Activity _activity, String _prefix) {
		this.activity = _activity;

		try {
			this.onPageFinishedMethod = _activity.getClass().getMethod(_prefix+"_onPageFinished",WebView.class, String.class );
		} catch (NoSuchMethodException x) {
			// then don't do that...
		}
	
		try {
			this.onPageStartedMethod = _activity.getClass().getMethod(_prefix+"_onPageStarted",WebView.class, String.class, Bitmap.class );
		} catch (NoSuchMethodException x) {
			// then don't do that...
		}
		
		try {
			// The error code must be declared as Integer in the callback; a callback that takes an
			// int does not match, and the field stays null.
			this.onReceivedErrorMethod = _activity.getClass().getMethod(_prefix+"_onReceivedError", WebView.class, Integer.class, String.class, String.class );
		} catch (NoSuchMethodException x) {
			// then don't do that...
		}
		
		try {
			this.onChangeMethod = _activity.getClass().getMethod(_prefix+"_onChange", WebView.class );
		} catch (NoSuchMethodException x) {
			// Only a missing _onChange callback is logged; the other callbacks are optional and
			// are left out without a message.
			LogHelper.debug(true, _activity, "no callback", "method=",_prefix+"_onChange");
		}

	}
	
	public boolean shouldOverrideUrlLoading(WebView _view, String _url) {
		LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=",_url);
		
		// first, we need to handle telephone numbers and mail links directly

		if ( (UIWebViewHelper.handleTel(activity, _view, _url) || UIWebViewHelper.handleMailto(activity, _view, _url)) ) {
			// Returning true stops the WebView from loading the link, because a dial or mail
			// intent has already handled it; tel: is checked first, and mailto: is checked only if
			// tel: does not match.
			return true;
		}
		
		// otherwise let the WebView load it itself
		return false;
	}

	public void onPageFinished(WebView view, String url) {
		// onChange runs before the event's own callback, so the activity is told of a change on
		// every start, finish and error.
		this.onChange(view);

		if ( this.onPageFinishedMethod != null ) {
			try {
				this.onPageFinishedMethod.invoke(this.activity, view, url);
			} catch (IllegalAccessException x) {
				// An exception thrown inside the callback arrives wrapped in an
				// InvocationTargetException and is only logged, so the WebView carries on.
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=",onPageFinishedMethod, x);
			} catch (InvocationTargetException x) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=",onPageFinishedMethod, x);
			}										
		}
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.onChange(view);
		
		if ( this.onPageStartedMethod != null ) {
			try {
				this.onPageStartedMethod.invoke(this.activity, view, url, favicon);
			} catch (IllegalAccessException x) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=",onPageStartedMethod, x);
			} catch (InvocationTargetException x) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=",onPageStartedMethod, x);
			}										
		}
	}
	  
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		this.onChange(view);

		if (this.onReceivedErrorMethod != null) {
			try {
				this.onReceivedErrorMethod.invoke(this.activity, view, errorCode, description, failingUrl);
			} catch (IllegalAccessException x) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=",onReceivedErrorMethod, x);
			} catch (InvocationTargetException x) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=",onReceivedErrorMethod, x);
			}										
		}
	}

	protected void onChange(WebView _webView) {
		if (this.onChangeMethod != null) {
			try {
				this.onChangeMethod.invoke(this.activity, _webView);
			} catch (IllegalAccessException x) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=",onChangeMethod, x);
			} catch (InvocationTargetException x) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=",onChangeMethod, x);
			}										
		}
		
	}
	
}
