/*
 * Lists the items of the current feed tab and opens an item's URL in another app when it is
 * tapped. onCreate needs AbstractTab's current tab to be a TabFeed; otherwise it logs and returns
 * with no adapter or list set up. The adapter is built from tab.getItems(), and the PostHelper
 * callback only asks it to redraw. onResume closes the activity whenever
 * AbstractTab.hasNavigateToTab() is true. The banner holder and PostHelper follow the create,
 * resume and destroy calls.
 */
package com.syvito.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;

public class ActivityFeedList extends AbstractProviderActivity implements AdapterView.OnItemClickListener {

  private ListView      topList;
  private ITTAdapter    topListAdapter;
  
  private TabFeed tab = null;
  
  private BannerAdHolder bannerAdHolder = new BannerAdHolder();
  
  @Override
  public void onCreate(Bundle _savedInstanceState) {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(_savedInstanceState);
        
    setContentView(R.layout.theme_list);

    PostHelper.onCreate(this);
    
    bannerAdHolder.onCreate(this);
    
    Intent intent = getIntent();
    AbstractTab.commonActivityIntentSetup(this, intent);
        
    // A null tab and a tab of another type are handled alike: logged, and onCreate stops early.
    try {
      tab = (TabFeed)AbstractTab.getCurrentTab();
      if (tab == null) {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);  
        return;
      }
    } catch (ClassCastException x) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);  
      return;
    }
    
    this.topListAdapter = new ITTAdapter(this, tab.getItems(), null);
    StandardGraphics graphics = new StandardGraphics();
    // Icons are hidden exactly when the tab says not to show them.
    graphics.setIconHidden(!tab.isShowIcon());
    topListAdapter.setStandardGraphics(graphics);
    this.topList = (ListView)findViewById(R.id.list);
    this.topList.setAdapter(this.topListAdapter);
    this.topList.setOnItemClickListener(this);
    
    App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
    App.instanceApp.setupListView(topList);    
  }
  
  @Override
  protected void onDestroy() {
    LogHelper.debug(true, this, "onDestroy", "called");
    PostHelper.onDestroy(this);
    
    bannerAdHolder.onDestroy(this);
    
    // These fields are cleared here, which is why onPostItemsUpdated checks the adapter for null.
    this.topList = null;
    this.topListAdapter = null;
    System.gc();
    super.onDestroy();
  }
  
  @Override
  public void onItemClick(AdapterView<?> _adapterView, View _view, int _position, long _id) {
    ArrayList<FeedItem> items = tab.getItems();
    // A position at or past the end of the item list is logged and ignored instead of indexing out
    // of range.
    if (_position >= items.size()) {
      LogHelper.error(true, this, "ActivityFeedList.onItemClick", "position=", _position, "themes.size=", items.size());
      return;
    }
    FeedItem feed_item = items.get(_position); 
    // Only click-to-URL tabs act on a tap; any other tab just logs.
    if (tab.isClickToURL()) {
      String url = feed_item.getURL();
      if (StringHelper.isEmpty(url)) {
        LogHelper.error(true, this, "ActivityFeedList.onItemClick", "unexpected empty URL");
        return;
      }
      // ACTION_VIEW lets the system choose an app for the URL. If none exists, the
      // ActivityNotFoundException is caught and a toast names the URL.
      Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      try {
        startActivity(myIntent);
      } catch (ActivityNotFoundException x) {
        UIHelper.showInternalIssueToast(this, "Could not open " + url + ", sorry");
      }
    } else {
      LogHelper.error(true, this, "ActivityFeedList.onItemClick", "not implemented yet");
    }
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
    bannerAdHolder.onResume(this);
    
    if (AbstractTab.hasNavigateToTab()) {
      finish();
    }
  }
  
  // PostHelper callback
  public void onPostItemsUpdated(Intent _intent) {
    // The adapter is null after onDestroy, or if onCreate stopped early, so the update is skipped
    // then.
    if (topListAdapter != null) {
      topListAdapter.notifyDataSetChanged();
    }
  }
  
}
