/*
 * Shows one feed article in a WebView, starting from the item that the list screen stored on the
 * current TabCCFeed. onCreate reads that item, binds the views and starts a FeedItem.FeedTask on
 * the item's content URL. The task builds CCFeedItems through feedTaskNewFeedItem and hands them
 * back to feedTaskFeedUpdated, which keeps the first one as contentFeedItem. _updateUI renders the
 * newest item through the content.html.djolt template. It shows a loading placeholder until the
 * fetched item arrives, and it cuts the text short for readers who are not logged in when the item
 * requires login. The screen also offers a login button and a plain-text share.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.FeedItem;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityCCArticle extends AbstractProviderActivity implements FeedItem.FeedTaskInterface {
  TabCCFeed tab;
  /**
   * The item picked in the list. It supplies the content URL, and it is shown with a placeholder
   * until contentFeedItem is set.
   */
  private CCFeedItem originalFeedItem;
  /**
   * The item fetched from the content URL. It stays null until feedTaskFeedUpdated runs, and the
   * fetch is only started while it is null.
   */
  private CCFeedItem contentFeedItem;

	public WebView uiWebView;

  public View    uiNavView;
  public View    uiActionBarView;
  public View    uiView;
  public Button  uiActionLoginButton;
  public Button  uiActionShareButton;
  public TextView uiNavTitle;

  @Override
  public void onCreate(Bundle _bundle) {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(_bundle);
   
    Intent   intent;
    intent = getIntent();
    AbstractTab.commonActivityIntentSetup(this, intent);

    // The article comes from the tab, where ActivityCCFeed stores it with setFeedItem before
    // starting this activity. Any failure here returns before setContentView, so the later
    // onResume call to _updateUI finds no item and only logs.
    try {
      this.tab = (TabCCFeed) AbstractTab.getCurrentTab();
      if (this.tab == null) {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
        return;
      }
    }
    catch (ClassCastException x) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
      return;
    }
    
    this.originalFeedItem = this.tab.getFeedItem();
    if (this.originalFeedItem == null) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "this.originalFeedItem=", this.originalFeedItem);
      return;
    }

    setContentView(R.layout.cc_activity_article);    
    
    // The binding calls have to come before _configureUI and _updateUI, because both of them read
    // the ui fields.
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    _configureUI();
    // Only starts the background fetch. The page itself is rendered by onResume, and again when
    // the fetch result arrives.
    _loadFullArticleFromContentURL();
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
    // onResume also runs right after onCreate, so the first render shows the placeholder unless
    // contentFeedItem is already set. Later resumes, such as coming back from ActivityCCLogin,
    // refresh the login button and the content.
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

  protected void _generalShare() {
    String   message;
    Intent   intent;
    CCFeedItem     item;

    item = (this.contentFeedItem != null) ? this.contentFeedItem : this.originalFeedItem; 
    if (item == null) {
      UIHelper.showMinorIssueToast(this, "neither this.contentFeedItem nor this.originalFeedItem");
      return;
    }
    
    message = StringHelper.unnulled(item.getTitle());
    String url = item.getURL();
    if (StringHelper.isNotEmpty(url)) {
      message = "I read '" + message + "': " + url;
    }
    else {
      message = "I read '" + message + "'";
    }

    intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, StringHelper.unnulled(item.getTitle()));
    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
    startActivity(Intent.createChooser(intent, "Share this story"));
  }

  protected void _configureUI() {
    if (this.uiWebView == null) {
      LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
      return;
    }

    App.instanceApp.setupBackgroundView(this.uiView);
    // Setting any WebViewClient, even this empty one, keeps link navigation inside the WebView
    // instead of handing it to another app.
    this.uiWebView.setWebViewClient(new DetailWebViewClient());
    this.uiWebView.setBackgroundColor(0xFFFFFFFF);
  }

  private class DetailWebViewClient extends WebViewClient {
  }


  /**
   * Does nothing once contentFeedItem is set. It also stops when the list item has no content URL,
   * and in that case the page keeps showing the loading placeholder.
   */
  private void _loadFullArticleFromContentURL() {
    String    contentURL;
    FeedItem.FeedTask feedTask;

    if (this.contentFeedItem == null) {
      contentURL = this.originalFeedItem.getContentURL();
      if (StringHelper.isEmpty(contentURL)) {
        LogHelper.error(true, this, "ActivityCCArticle.startFeed", "contentURL is NULL - finished");
        return;
      }

      // The task reports back through this activity's FeedTaskInterface methods further down.
      feedTask = new FeedItem.FeedTask(this);
      feedTask.execute(contentURL);
    }
  }
  
  private void _updateUI() {
    CCFeedItem item;

    item = (this.contentFeedItem != null) ? this.contentFeedItem : this.originalFeedItem; 
    if (item == null) {
      LogHelper.error(true, this, "updateHTML", "neither this.contentFeedItem nor this.originalFeedItem");
      return;
    }
 
    if (this.uiWebView == null) {
      LogHelper.error(true, this, "updateHTML", "this.uiWebView == null");
      return;
    }

    if (this.uiNavTitle != null) {
      this.uiNavTitle.setText(item.getTitle());
    }
    
    // The login button stays hidden while CCLoginProvider reports a session, so a successful login
    // followed by a resume removes it.
    if (CCLoginProvider.instance().isLoggedIn()) {
      this.uiActionLoginButton.setVisibility(View.GONE);
    }
    else {
      this.uiActionLoginButton.setVisibility(View.VISIBLE);
    }

    final String html;

    String template_path = AbstractDAB.instance.getPath("data", "content.html.djolt");
    if (template_path == null) {
      LogHelper.error(true, this, "renderLocationContent", "no data/content.html.djolt");
      LogHelper.error(true, this, "updateHTML", "not expecting to get here!");
      return;
    }

    Map<String,Object> td = new HashMap<String,Object>();
    Map<String,Object> id = new HashMap<String,Object>();

    // The branch order matters. The list item alone gives the placeholder. A fetched item is shown
    // whole when the user is logged in or when it needs no login; otherwise it is cut down. In the
    // later branches item is contentFeedItem, so reading isLoginRequired on that field is well
    // defined.
    if (item == this.originalFeedItem) {
      id.put("content", "<p>Loading....</p>");
    }
    else if (CCLoginProvider.instance().isLoggedIn()) {
      id.put("content", item.getContent());
    }
    else if (this.contentFeedItem.isLoginRequired() == false) {
      id.put("content", item.getContent());
    }
    else {
      String message = "";
      // An unknown destination leaves the message empty, so the reader sees the cut text followed
      // by an empty red paragraph.
      switch (App.instanceApp.ccDestination()) {
      case CCReflector:
        message = "For the complete article, please pick up a copy of Northfield Courier. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
        break;
      case CCTelegram:
        message = "For the complete article, please pick up a copy of Ridgeview Gazette. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
        break;
      case CCAdvance:
        message = "For the complete article, please pick up a copy of Lakeside Herald. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
        break;
      case CCKeyNews:
        message = "For the complete article, please pick up a copy of Harbor Chronicle. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
        break;
      default:
        LogHelper.error(true, this, "unknown CCDestination?");
      }
      // Keep only the first four paragraphs for readers who are not logged in
      String reduced = StringHelper.unnulled(item.getContent()).replaceAll("(?s)^(.*?</p>.*?</p>.*?</p>.*?</p>).*$", "$1");
      // The lazy, dot-all pattern keeps everything up to the fourth </p>. For example,
      // <p>a</p><p>b</p><p>c</p><p>d</p><p>e</p> keeps a through d. With fewer than four </p> the
      // pattern does not match, so the whole content is kept and the red message is still
      // appended.
      id.put("content", reduced + "<p><b style='color: red'>" + message + "</b></p>");
    }
    id.put("title", item.getTitle());
    id.put("authors", item.getAuthors());
    td.put("item", id);
    
    String val;
    // The template's font settings come from this map, and on this screen they are fixed to black
    // text at scale 100.
    Map<String,Object> preferences = new HashMap<String,Object>();
    val = "black";
    preferences.put("fontColor", val);

    val = "100";
    preferences.put("fontScale", val);      

    td.put("preferences", preferences);

    // FakeDjolt fills the template from td. If it returns null, the WebView keeps whatever page it
    // showed before.
    String body = new FakeDjolt().renderFile(template_path, td);
    if (body == null)
      LogHelper.error(true, this, "updateHTML", "not expecting to get here!");
    else {
      System.err.println("--- BODY ---");
      System.err.println(body);
      System.err.println("--- END ---");
      html = body;
	    // Loading goes through runOnUiThread, so the WebView is only touched on the UI thread
	    // whichever thread reached _updateUI. The base URL makes relative references in the page
	    // resolve against l/media under DAB.ORIGINAL_PATH.
	    runOnUiThread(new Runnable() {
	      public void run() {
	    	  final String baseURL = "file://" + DAB.ORIGINAL_PATH + "/l/media/";
	        ActivityCCArticle.this.uiWebView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
	      }
	    });
    }
  }

  /**
   * Opens ActivityCCLogin. On return, onResume renders again, so the full article appears if the
   * login succeeded.
   */
  public void uiActionLoginButton_onClick(Button _button) {
    LogHelper.debug(true, this, "uiActionLoginButton_onClick");

    Intent intent = new Intent();
    intent.setClass(this, ActivityCCLogin.class);
    startActivity(intent);
  }

  public void uiActionShareButton_onClick(Button _button) {
    LogHelper.debug(true, this, "uiActionShareButton_onClick");
    _generalShare();
  }

/**
 * Handles the breaking-news update notice by asking CCBreakingProvider to show breaking news over
 * this activity.
 */
public void onPostCCBreakingUpdated(Intent _intent) {
  CCBreakingProvider.instance().showBreakingNews(this);
}

// ---- FeedItem.FeedTaskInterface ---- 

  @Override
  public FeedItem feedTaskNewFeedItem(Item _item) {
    // Makes the task build CCFeedItem objects, which is why the cast in feedTaskFeedUpdated holds.
    return new CCFeedItem(_item);
  }

  @Override
  public void feedTaskFeedUpdated(ArrayList<FeedItem> _items) {
    // Only the first item is used: it becomes contentFeedItem, the page is rendered again, and the
    // loop returns. An empty list changes nothing, so the placeholder stays.
    for (FeedItem feedItem:_items) {
      this.contentFeedItem = (CCFeedItem) feedItem;
      _updateUI();
      return;
    }
  }
}
