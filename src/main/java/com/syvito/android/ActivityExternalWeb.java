/*
 * Shows a web page inside the app in a WebView. The static launcher takes a URL and rewrites it to
 * an embedded document-viewer address when the URL's path ends in ".pdf", in any case. It sends
 * the result and a background flag as intent extras. onCreate reads those extras back, enables
 * JavaScript, applies a white or app-styled background and loads the URL. The inner client keeps
 * later link navigation in this WebView unless DABWebViewHelper's handleTel or handleMailto
 * returns true.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class ActivityExternalWeb extends AbstractProviderActivity {
  
  private String url = "http://www.google.com/";
  private boolean is_white;
  
  private WebView webview;
  
  /**
   * Defaults to a white background.
   */
  public static void startActivityExternalWeb(Activity _currentActivity, String _url) {
    startActivityExternalWeb(_currentActivity, _url, true);
  }
  public static void startActivityExternalWeb(Activity _currentActivity, String _url, boolean _is_white) {
    String url = _url;
    // heuristic - if the url looks like a link to a PDF file then use the Google Docs viewer to show it
    try {
      URL localUrl = new URL(url);
      String path = localUrl.getPath();
      // Only the path is checked, so a query string does not matter: "/files/Menu.PDF?x=1" has the
      // path "/files/Menu.PDF", giving "pdf" and a rewrite. A path with no dot (index -1) leaves
      // the URL unchanged.
      int dotx = path.lastIndexOf('.');
      if (dotx > -1) {
        String type = path.substring(dotx+1).toLowerCase();
        if (StringHelper.isSame(type, "pdf")) {
          // The whole original URL is appended as is, without encoding.
          url = "http://docs.google.com/gview?embedded=true&url=" + localUrl;
        }
      }
    } catch (MalformedURLException x) {
      // malformed url: pass it on unchanged
    }
    Intent next = new Intent();
    next.setClass(_currentActivity, ActivityExternalWeb.class);
    // These extra keys must match the ones read in onCreate.
    next.putExtra("AbstractTab.url", url);
    next.putExtra("AbstractTab.is_white", _is_white);
    _currentActivity.startActivity(next);    
  }
  
  @Override
  public void onCreate(Bundle _savedInstanceState) {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(_savedInstanceState);
                
    setContentView(R.layout.external_web);
                
    Intent intent = getIntent();
    this.url = intent.getStringExtra("AbstractTab.url");
    // A missing flag means a white background, matching the two-argument launcher.
    this.is_white = intent.getBooleanExtra("AbstractTab.is_white", true);
    AbstractTab.commonActivityIntentSetup(this, intent);
  
    webview = (WebView) findViewById(R.id.webview);
    
    webview.setWebViewClient(new DetailWebViewClient());
                    
    webview.getSettings().setJavaScriptEnabled(true);
    
    if (this.is_white) {
      webview.setBackgroundColor(0xFFFFFFFF);
    } else {
      App.instanceApp.setupBackgroundView(webview);
    }
    
    webview.loadUrl(url);
    LogHelper.debug(true, this, "onCreate", "url=", url);
  }

  private class DetailWebViewClient extends WebViewClient {
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView _view, String _url) {
      LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=", _url);
      if (!DABWebViewHelper.handleTel(ActivityExternalWeb.this, _view, _url)) {
        if (!DABWebViewHelper.handleMailto(ActivityExternalWeb.this, _view, _url)) {
          _view.loadUrl(_url);
        }
      }
      // Returning true stops the WebView loading the link itself. The ordinary case is loaded
      // explicitly above, after both helpers decline it.
      return true;
    }
    
  }

}
