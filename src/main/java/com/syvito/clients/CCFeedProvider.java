/*
 * Polls one article feed and keeps a sorted item list plus a derived category list for the rest of
 * the app. The single instance starts polling only once an Activity is passed in. From then on,
 * startFeed and _schedule form a loop: each check either runs a FeedItem.FeedTask or re-arms a 15
 * second Handler timer. feedTaskFeedUpdated receives the parsed items, replaces the shared lists
 * only when the content differs, and posts "CCFeedUpdated".
 */
package com.syvito.clients;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.FeedItem;
import com.syvito.android.Session;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

public class CCFeedProvider implements FeedItem.FeedTaskInterface 
{
	private ArrayList<CCFeedItem> items=new ArrayList<CCFeedItem>();
	private ArrayList<String> categories=new ArrayList<String>();
	private long lastCheck=0;
	private String feed_url;
	private Session session;
	private Timer timer;
	
	private CCFeedProvider()
	{
		super();
		session=new Session(DAB.context,"CCFeedProvider");
		timer=new Timer();
		feed_url=App.instanceApp.articleFeedURL();
	}

	private static CCFeedProvider instance=null;
	private static boolean started=false;
	
	public static CCFeedProvider instance()
	{
		return instance(null);
	}
	/**
	 * Lazily creates the instance, but only a call with a non-null Activity starts polling, and
	 * only the first such call does. instance() with no argument never starts it.
	 */
	public static CCFeedProvider instance(Activity _activity)
	{
		if(instance==null){instance=new CCFeedProvider();}
		if(!started)
		{
			if(_activity!=null)
			{
				started=true;
				// The first check runs on the UI thread, so the Handler that _schedule builds
				// there is bound to the main Looper.
				_activity.runOnUiThread(new Runnable(){public void run(){instance.startFeed();}});
			}
		}
		return instance;
	}
	
	public ArrayList<CCFeedItem> getItems(){return items;}

	public ArrayList<String> getCategories(){return categories;}

	private void startFeed()
	{
		// Without a feed URL the loop ends here and is never rescheduled.
		if(StringHelper.isEmpty(feed_url)){LogHelper.error(true,this,"CCFeedProvider.FeedTask._startFeed","feed_url is NULL - finished"); return;}
		if(!ActivityTopList.isScreenOn())
		{
			// screen is off - check again later
			_schedule();
			return;
		}
		long now=System.currentTimeMillis();
		// A check within 55000 ms ((60-5)*1000) of the last completed update only re-arms the 15
		// second timer, so fetches are at least 55 s apart.
		if(now-lastCheck<(60-5)*1000){_schedule(); return;}
		try
		{
			FeedItem.FeedTask task=new FeedItem.FeedTask(this);
			task.execute(feed_url);
		}
		catch(Error x){LogHelper.error(true,this,"unexpected exception - VERY SERIOUS","x=",x);}
	}
	
	// interface FeedItem.FeedTaskInterface
	public FeedItem feedTaskNewFeedItem(Item _item)
	{
		return new CCFeedItem(_item);
	}
	// interface FeedItem.FeedTaskInterface
	public void feedTaskFeedUpdated(ArrayList<FeedItem> _items)
	{
		// Sorting first lets isSame compare the new list against the stored one, which was saved
		// in the same sorted order.
		Collections.sort(_items,new FeedItem.ItemComparitor());
		if(FeedItem.isSame(_items,items))
		{
			LogHelper.debug(true,this,"feed is unchanged");
		}
		else
		{
			LogHelper.debug(true,this,"feed is CHANGED");
			items.clear();
			// The cast relies on every item having been built through feedTaskNewFeedItem.
			for(FeedItem item:_items){items.add((CCFeedItem)item);}
			ArrayList<String> ncategories=new ArrayList<String>();
			ArrayList<Integer> cxs=new ArrayList<Integer>();
			for(CCFeedItem item:items)
			{
				String category=item.getCategory();
				int cx=item.getCategoryIndex();
				if(!ncategories.contains(category))
				{
					// Each key packs category index times 1000 plus first-seen position, so
					// sorting orders by index and breaks ties by first appearance. For example,
					// News(2), Sports(1), Opinion(2) give 2000, 1001, 2002, which sort to Sports,
					// News, Opinion. Decoding with %1000 assumes fewer than 1000 distinct
					// categories.
					cxs.add(new Integer((cx*1000)+ncategories.size()));
					ncategories.add(category);
				}
			}
			Collections.sort(cxs);
			categories=new ArrayList<String>(ncategories.size());
			for(Integer cx:cxs){categories.add(ncategories.get(cx%1000));}
			PostHelper.post(null,"CCFeedUpdated");
			AbstractDAB.instance.notifyDataChangedListeners();
		}
		// lastCheck is stamped whether or not the feed changed, so the next fetch waits the full
		// 55 s.
		lastCheck=System.currentTimeMillis();
		_schedule();
	}
	
	private void _schedule()
	{
		new Handler()
		{
			@Override
			public void handleMessage(Message msg){startFeed();}
		}.sendEmptyMessageDelayed(0,15*1000);
	}
}
