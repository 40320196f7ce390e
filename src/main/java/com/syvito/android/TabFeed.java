/*
 * Tab that lists items from the feed URL in its "feed" setting. The constructor starts a FeedTask
 * when a URL is set. The task calls back feedTaskNewFeedItem for each entry and
 * feedTaskFeedUpdated with the whole list. Every update schedules another fetch five minutes
 * later, so polling continues for as long as fetches deliver updates. The tab reports itself
 * usable once at least one item has arrived.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.AbstractDAB;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.jsonx.JSONObject;

public class TabFeed extends AbstractTab implements FeedItem.FeedTaskInterface {
	public final static String TAB_ID = "FeedTab";
	private String url = null;

	public TabFeed(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
		// Without a "feed" setting no fetch is ever started and isOK stays false.
		url = getString("feed", null);
		if (!StringHelper.isEmpty(url)) {
			FeedItem.FeedTask f = new FeedItem.FeedTask(this);
			f.execute(url);
		}
	}

	public boolean needsDB() {
		return false;
	}

	public boolean isOK() {
		// Usable only with a URL and a non-empty item list, so the tab is unavailable until the
		// first fetch delivers items.
		if (!StringHelper.isEmpty(url)) {
			if (items == null)
				items = new ArrayList<FeedItem>();
			return (items.size() > 0);
		} else
			return false;
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityFeedList.class);
		next.putExtra("AbstractTab.title", getTitle());
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}

	private ArrayList<FeedItem> items = new ArrayList<FeedItem>();

	/**
	 * Returns the live list, which feedTaskFeedUpdated later clears and refills in place.
	 */
	public ArrayList<FeedItem> getItems() {
		return items;
	}

	public boolean isShowIcon() {
		return false;
	}

	public boolean isClickToURL() {
		return true;
	}

	public FeedItem feedTaskNewFeedItem(Item _i) {
		return new FeedItem(_i);
	}

	// process updates from the FeedTask
	public void feedTaskFeedUpdated(ArrayList<FeedItem> _new_items) {
		// The stored list is always filled from a sorted list, so sorting here lets isSame compare
		// both lists in the same order.
		Collections.sort(_new_items, new FeedItem.ItemComparitor());

		if (FeedItem.isSame(_new_items, items)) {
			LogHelper.debug(true, this, "feed is unchanged");
		} else {
			LogHelper.debug(true, this, "feed is CHANGED");
			items.clear();
			items.addAll(_new_items);
			// Listeners hear about the feed only when its contents actually changed.
			AbstractDAB.instance.notifyDataChangedListeners();
		}

		// check again in 5 minutes
		final Timer t = new Timer(true);
		// The delay is 300 × 1000 = 300000 ms, which is five minutes; the timer runs on a daemon
		// thread.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// the timer's thread ends with its one task
				t.cancel();
				// re-do the fetch
				FeedItem.FeedTask f = new FeedItem.FeedTask(TabFeed.this);
				f.execute(url);
			}
		}, 300 * 1000);
	}

}
