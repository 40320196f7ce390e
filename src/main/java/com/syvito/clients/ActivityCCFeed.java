/*
 * Lists the CCFeedProvider items whose category matches the current TabCCFeed, in the order set by
 * FeedItem.ItemComparitor. A date header appears above the first item of each day. The rows are
 * drawn by an ITTAdapter, which reads item values through the CCFeedItemAdapter that
 * getItemAdapter returns. A tap stores the item on the tab with setFeedItem and opens
 * ActivityCCArticle, which reads it back from the same tab. Update notices rebuild the list in
 * place, and resuming while a tab navigation is pending closes the screen.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractITAdapter;
import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.FeedItem;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemGeneric;
import com.syvito.common.PostHelper;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ActivityCCFeed extends AbstractProviderActivity implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate {
  
  private TabCCFeed tab;
  /**
   * The filtered and sorted items. Row positions from the list view index straight into this list.
   */
  private ArrayList<CCFeedItem> items;
  private ITTAdapter itemListAdapter;
  private AbstractItemAdapter itemAdapter;  
  private ListView itemList;

  public View   uiNavView;
  public TextView uiNavTitle;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cc_activity_list);

    // Runs before the tab check, so PostHelper is set up even when onCreate returns early.
    PostHelper.onCreate(this);
    UIHelper.bindViews(this);

    Intent   intent;
    intent = getIntent();
    AbstractTab.commonActivityIntentSetup(this, intent);

    // A missing tab, or a tab of the wrong type, returns before items and adapter exist, which
    // leaves an empty list screen.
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

    this.items = new ArrayList<CCFeedItem>();
    for (CCFeedItem item:CCFeedProvider.instance().getItems()) {
      if (StringHelper.isSame(item.getCategory(), this.tab.getCategory())) {
        this.items.add(item);
      }
    }
    Collections.sort(this.items, new FeedItem.ItemComparitor());

    // Marks each item whose ISO date differs from the item before it. Example: items dated A, A, B
    // get new_date true, false, true. Because cdate starts null, a first item with a formatted
    // date counts as new.
    String cdate = null;
    for (CCFeedItem item:this.items) {
      String idate = DateHelper.isoFormatDate(item.getPublished());
      item.new_date = !StringHelper.isSame(idate, cdate);
      cdate = idate;
    }

    this.itemAdapter = new CCFeedItemAdapter();
    this.itemListAdapter = new ITTAdapter(R.layout.cc_item, this, this.items, this);
    StandardGraphics graphics = new StandardGraphics();
    graphics.setIconHidden(false);
    graphics.setSummaryHidden(true);
    graphics.setDistanceHidden(true);
    graphics.setStyled(true);
    graphics.setArrowHidden(false);
    this.itemListAdapter.setStandardGraphics(graphics);
    CCHolder holder = new CCHolder();
    // The holder carries the locked image as its arrow bitmap, loaded from l/media in the DAB
    // store.
    holder.arrowBitmap = (Bitmap)DAB.instance.loadImage("l/media/locked.png");
    this.itemListAdapter.setStandardHolder(holder);

    itemList = (ListView) findViewById(R.id.list);
    itemList.setAdapter(this.itemListAdapter);
    itemList.setOnItemClickListener(this);

    App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
    App.instanceApp.setupListView(itemList);
    
    if (this.uiNavTitle != null) {
      this.uiNavTitle.setText(tab.getTitle());
    }
  }
  
	@Override
	protected void onDestroy() {
    LogHelper.debug(true, this, "onDestroy", "called");
    
    PostHelper.onDestroy(this);

		// The list and adapter references are dropped before garbage collection is requested.
		this.itemList = null;
	  this.itemListAdapter = null;
		System.gc();
    
	  super.onDestroy();
	}

  /**
   * Wraps each item as an ItemGeneric and answers two extra keys for CCFeedItems. _sectionHeader
   * gives the formatted publish date only on items marked new_date, and null otherwise.
   * isLoginRequired gives 1 or an empty string. All other keys, and items of other types, fall
   * back to ItemGeneric.getString.
   */
  protected static class CCFeedItemAdapter implements AbstractItemAdapter {
    @Override
    public AbstractItem adaptItem(final AbstractItem _item) {
      return new ItemGeneric(_item) {
        public String getString(final String key, final String otherwise) {
          String    value;
          value = null;
          if (_item instanceof CCFeedItem == false) {
            value = super.getString(key, otherwise);
            
          }
          else {
            CCFeedItem item = (CCFeedItem)_item;

            if (StringHelper.isSame(key, "_sectionHeader")) {
              if (item.new_date) {
                Date date = item.getPublished();
                // A null publish date gives no header, even on the first item of a day.
                value = (date != null) ? DateHelper.formatDateAustralia(date) : null;
              }
            }
            else if (StringHelper.isSame(key, "isLoginRequired")) {
              value = item.isLoginRequired() ? "1" : "";
            }
            else {
              value = super.getString(key, otherwise);
            }
          }
          return value;
        }
      };
    }
  }

  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Positions past the end are logged and ignored, so a tap that arrives after the list shrank
    // opens nothing.
    if (position >= this.items.size()) {
      LogHelper.error(true, this, "ActivityCCFeed.Adapter.onItemClick", "position=", position, "items.size=", items.size());
    }
    else {
      CCFeedItem item = this.items.get(position);
      // The tab carries the selection to ActivityCCArticle, which reads it with getFeedItem in its
      // onCreate.
      this.tab.setFeedItem(item);

      Intent intent = new Intent();
      intent.putExtra("AbstractTab.title", getTitle());
      intent.setClass(this, ActivityCCArticle.class);
      startActivity(intent);
    }
  }
  
  public void onResume() {
    super.onResume();
    // When a tab switch is pending, this screen closes itself on resume instead of staying open.
    if (AbstractTab.hasNavigateToTab())
      finish();
  }

  /**
   * Delegate method through which the ITTAdapter, given this activity as its delegate in onCreate,
   * reaches CCFeedItemAdapter.
   */
  public AbstractItemAdapter getItemAdapter() {
    return itemAdapter;
  }

  /**
   * No row changes are made here beyond those set by the shared CCHolder.
   */
  public void customizeHolder(StandardHolder holder) {
  }

public void onPostItemsUpdated(Intent _intent) {
  // The adapter is null if onCreate returned early or after onDestroy, so updates are skipped
  // then. Otherwise the tab's items are filtered, sorted and dated again as in onCreate.
  if (this.itemListAdapter != null) {
    this.items.clear();
    for (CCFeedItem item:CCFeedProvider.instance().getItems()) {
      if (StringHelper.isSame(item.getCategory(), this.tab.getCategory())) {
        this.items.add(item);
      }
    }
    Collections.sort(this.items, new FeedItem.ItemComparitor());
    String cdate = null;
    for (CCFeedItem item:this.items) {
      String idate = DateHelper.isoFormatDate(item.getPublished());
      item.new_date = !StringHelper.isSame(idate, cdate);
      cdate = idate;
    }
    // The rebuild clears and refills the existing items list rather than replacing it, then tells
    // the adapter to redraw.
    this.itemListAdapter.notifyDataSetChanged();
  }
}

// the provider reports a changed feed under its own name
public void onPostCCFeedUpdated(Intent _intent) {
  onPostItemsUpdated(_intent);
}

/**
 * Handles the breaking-news update notice by asking CCBreakingProvider to show breaking news over
 * the list.
 */
public void onPostCCBreakingUpdated(Intent _intent) {
  CCBreakingProvider.instance().showBreakingNews(this);
}

}
