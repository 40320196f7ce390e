/*
 * Shows a single breaking-news item in the article layout, taken from a static field that callers
 * fill with setItem before starting the activity. onCreate binds the views and sets up the
 * WebView. Each onResume then renders the item through the content.html.djolt template, using the
 * app's text color for the font. Unlike the article screen there is no fetch, no login gate and no
 * share, and the action bar is hidden.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class ActivityCCBreaking extends AbstractProviderActivity {
  /**
   * The field is static, so every instance shares it and it keeps its value between launches.
   * Whatever it holds at onResume is what gets rendered.
   */
  private static CCFeedItem item;

	public WebView uiWebView;

  public View    uiNavView;
  public View    uiActionBarView;
  public View    uiView;
  public TextView uiNavTitle;

  @Override
  public void onCreate(Bundle _bundle) {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(_bundle);
   
    Intent   intent;
    intent = getIntent();
    AbstractTab.commonActivityIntentSetup(this, intent);

    setContentView(R.layout.cc_activity_article);    

    
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    _configureUI();
    UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

    PostHelper.onCreate(this);
  }

  @Override
  protected void onPause() {
    LogHelper.debug(true, this, "onPause", "called");
    super.onPause();
  }

  @Override
  protected void onResume() {
    LogHelper.debug(true, this, "onResume", "called");
    // Renders again on every resume, so a setItem call made while the activity was in the
    // background shows up when it returns.
    _updateUI();
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    LogHelper.debug(true, this, "onDestroy", "called");
    System.gc();
    super.onDestroy();
    PostHelper.onDestroy(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle _bundle) {
    super.onSaveInstanceState(_bundle);
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);
  }

  protected void _configureUI() {
    if (this.uiWebView == null) {
      LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
      return;
    }

    App.instanceApp.setupBackgroundView(this.uiView);
    // The empty client keeps link navigation inside the WebView.
    this.uiWebView.setWebViewClient(new DetailWebViewClient());
    this.uiWebView.setBackgroundColor(0xFFFFFFFF);
  }

  private class DetailWebViewClient extends WebViewClient {
  }


  private void _updateUI() {
    
    // If setItem was never called, the page stays blank and only an error is logged.
    if (ActivityCCBreaking.item == null) {
      LogHelper.error(true, this, "updateHTML", "ActvitityCCBreaking.item == null");
      return;
    }
 
    if (this.uiWebView == null) {
      LogHelper.error(true, this, "updateHTML", "this.uiWebView == null");
      return;
    }

    if (this.uiNavTitle != null) {
      this.uiNavTitle.setText(ActivityCCBreaking.item.getTitle());
    }
    
    // A breaking news item is shown without the action bar.
    this.uiActionBarView.setVisibility(View.GONE);
    
    final String html;

    String template_path = AbstractDAB.instance.getPath("data", "content.html.djolt");
    if (template_path == null) {
      LogHelper.error(true, this, "renderLocationContent", "no data/content.html.djolt");
      LogHelper.error(true, this, "updateHTML", "not expecting to get here!");
      return;
    }

    Map<String,Object> td = new HashMap<String,Object>();
    Map<String,Object> id = new HashMap<String,Object>();

    // Breaking items are always shown in full, with no login check and no truncation.
    id.put("content", ActivityCCBreaking.item.getContent());
    
    id.put("title", ActivityCCBreaking.item.getTitle());
    id.put("authors", ActivityCCBreaking.item.getAuthors());
    td.put("item", id);
    
    String val;
    Map<String,Object> preferences = new HashMap<String,Object>();
    // Font color comes from the app's text color, written as rgb(r,g,b).
    int color = App.instanceApp.getTextColor();
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    // Example: a text color with red 51, green 102 and blue 153 becomes rgb(51,102,153). The alpha
    // channel is dropped.
    val = "rgb(" + red + "," + green + "," + blue + ")";
    preferences.put("fontColor", val);

    val = "100";
    preferences.put("fontScale", val);      

    td.put("preferences", preferences);

    String body = new FakeDjolt().renderFile(template_path, td);
    if (body == null)
      LogHelper.error(true, this, "updateHTML", "not expecting to get here!");
    else {
      System.err.println("--- BODY ---");
      System.err.println(body);
      System.err.println("--- END ---");
      html = body;
	    // Loads on the UI thread with the same media base URL as the article screen, so relative
	    // images resolve from l/media under DAB.ORIGINAL_PATH.
	    runOnUiThread(new Runnable() {
	      public void run() {
	    	  final String baseURL = "file://" + DAB.ORIGINAL_PATH + "/l/media/";
	        ActivityCCBreaking.this.uiWebView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
	      }
	    });
    }
  }

  /**
   * This method sets the item needed for this activity.
   * 
   * @param _item CCFeedItem to display the content
   */
  public static void setItem(CCFeedItem _item) {
    // A call made while this activity is already showing takes effect only on its next onResume.
    item = _item;
  }
}
