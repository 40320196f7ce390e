/*
 * Polls a breaking-news feed and shows each new item once. A single instance is created lazily,
 * and the first call of instance with a non-null activity starts the poll loop on that activity's
 * UI thread. startFeed fetches through FeedItem.FeedTask only when the URL is set, the screen is
 * on and at least 55 seconds have passed since the last result; otherwise it reschedules itself in
 * 15 seconds. feedTaskFeedUpdated stores a changed list, posts "CCBreakingUpdated", notifies data
 * listeners and schedules the next round. showBreakingNews shows unseen items as dialogs and
 * toasts, then records their GUIDs in a Session so they are not shown again, also after a restart.
 */
package com.syvito.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.FeedItem;
import com.syvito.android.Session;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CCBreakingProvider implements FeedItem.FeedTaskInterface
{
    /**
     * Created on first use by either instance method and kept in this static field from then on.
     */
    private static CCBreakingProvider instance;
    /**
     * Set once the poll loop has been posted, so later calls with an activity do not start a
     * second loop.
     */
    private static boolean started=false;
    /**
     * The same list object is cleared and refilled on each change, so a list obtained from
     * getItems sees later updates.
     */
    private ArrayList<CCFeedItem> items=new ArrayList<CCFeedItem>();
    private Set<String> seens=new HashSet<String>();
    /**
     * Zero means no result yet, so the first startFeed passes the 55-second check and fetches at
     * once.
     */
    private long lastCheck=0;
	private Session session=new Session(DAB.context, "CCBreakingProvider");
    /**
     * Read once, when the instance is built.
     */
    private String feed_url=App.instanceApp.breakingFeedURL();

    // SINGLETON  SINGLETON  SINGLETON  SINGLETON  SINGLETON  SINGLETON
    // SINGLETON  SINGLETON  SINGLETON  SINGLETON  SINGLETON  SINGLETON
    // SINGLETON  SINGLETON  SINGLETON  SINGLETON  SINGLETON  SINGLETON

    private CCBreakingProvider()
    {
        // Seen GUIDs are stored as one string joined with "@@" by showBreakingNews; splitting it
        // here restores the set on start.
        for (String seen : StringHelper.unnulled(session.getString("seens", "")).split("@@"))
            seens.add(seen);
    }

    public static CCBreakingProvider instance()
    {
        return CCBreakingProvider.instance(null);
    }

    public static CCBreakingProvider instance(Activity _activity)
    {
        if (instance==null) instance=new CCBreakingProvider();
        // The flag is set before the runnable is posted, so a second call in the meantime does not
        // post another start.
        if (!started && _activity!=null) {
            started=true;
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    instance.startFeed();
                }
            });
        }
        return instance;
    }

    public ArrayList<CCFeedItem> getItems()
    {
        return items;
    }

    private void startFeed()
    {
        if (StringHelper.isEmpty(feed_url)) {
            LogHelper.error(true, this, "CCBreakingProvider.FeedTask._startFeed", "feed_url is NULL - finished");
            return;
        }
        // With the screen off no fetch is made, but polling continues every 15 seconds.
        if (!ActivityTopList.isScreenOn()) {
            _schedule();
            return;
        }
        long now=System.currentTimeMillis();
        long diff=now-lastCheck;
        // Polling runs every 15 seconds, but a fetch happens at most once per 55 seconds. After a
        // result at 0 s, the checks at 15, 30 and 45 s only reschedule, and the check at 60 s
        // fetches.
        if (diff<(55*1000)) {
            _schedule();
            return;
        }

		// On success the next round is scheduled from feedTaskFeedUpdated, not here. An Error from
		// starting the task is logged and the method returns without rescheduling, so polling
		// stops.
		try {
			FeedItem.FeedTask task=new FeedItem.FeedTask(this);
			task.execute(feed_url);
		} catch (Error x) {
			LogHelper.error(true, this, "unexpected exception - VERY SERIOUS", "x=", x);
			return;
		}
    }

    // FEED TASK INTERFACE   FEED TASK INTERFACE   FEED TASK INTERFACE
    // FEED TASK INTERFACE   FEED TASK INTERFACE   FEED TASK INTERFACE
    // FEED TASK INTERFACE   FEED TASK INTERFACE   FEED TASK INTERFACE

    @Override
    public FeedItem feedTaskNewFeedItem(Item _item)
    {
        return new CCFeedItem(_item);
    }

    @Override
    public void feedTaskFeedUpdated(ArrayList<FeedItem> _items)
    {
        // Sorting first lets the comparison with items, which holds an earlier sorted list, ignore
        // the order in which the feed delivered entries.
        Collections.sort(_items, new FeedItem.ItemComparitor());
        if (FeedItem.isSame(_items, items)) {
            LogHelper.debug(true, this, "feed is unchanged");
        } else {
			LogHelper.debug(true, this, "feed is CHANGED");
            items.clear();
            // The cast holds for items built by feedTaskNewFeedItem, which creates CCFeedItem.
            for (FeedItem item : _items) items.add((CCFeedItem) item);
            LogHelper.debug(true, this, "BREAKING ITEMS", items);
            PostHelper.post(null, "CCBreakingUpdated");
            AbstractDAB.instance.notifyDataChangedListeners();
        }
        // Set after every result, changed or not, before the next round is scheduled.
        lastCheck=System.currentTimeMillis();
        _schedule();
    }

    private void _schedule()
    {
        // 15 SECONDS
        new Handler() {
            @Override
            public void handleMessage(Message _message)
            {
                startFeed();
            }
        }.sendEmptyMessageDelayed(0, 15*1000);
    }

    /**
     * Acts only for an AbstractProviderActivity that is running. Each item whose GUID is not in
     * seens gets a dialog when notifications are on and a toast when alerts are on; afterwards all
     * such GUIDs are added and saved. For example, with three items of which one was already seen,
     * two dialogs and two toasts appear and seens grows by two.
     */
    public void showBreakingNews(final Activity _activity)
    {
        if (!(_activity instanceof AbstractProviderActivity)) return;
        if (!((AbstractProviderActivity)_activity).isRunning()) return;

        if (getNotifications()) {
            for (final CCFeedItem item : items) {
                String guid=StringHelper.unnulled(item.getGUID());
                if (seens.contains(guid)) continue;
                AlertDialog alertDialog=new AlertDialog.Builder(_activity).create();
                alertDialog.setTitle("News Alert");
                alertDialog.setMessage(item.getTitle());
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which)
                    {
                    }
                });
                final CCFeedItem fitem=item;
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "View", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which)
                    {
                        // The item is handed over through a static setter before the activity is
                        // started.
                        ActivityCCBreaking.setItem(fitem);
                        Intent next=new Intent();
                        next.setClass(_activity, ActivityCCBreaking.class);
						_activity.startActivity(next);
                    }
                });
                alertDialog.show();
            }
        }

        if (getAlerts()) {
            for (CCFeedItem item : items) {
                String guid=StringHelper.unnulled(item.getGUID());
                if (seens.contains(guid)) continue;
                Toast.makeText(DAB.context, StringHelper.unnulled(item.getTitle()+"/"+item.getGUID()), Toast.LENGTH_LONG).show();
            }
        }

        boolean changed=false;
        for (CCFeedItem item : items) {
            String guid=StringHelper.unnulled(item.getGUID());
            if (seens.contains(guid)) continue;
            changed=true;
            seens.add(guid);
        }

        // The session is written only when a new GUID was added.
        if (changed) {
            ArrayList<String> guids=new ArrayList<String>();
            guids.addAll(seens);
			session.set("seens", StringHelper.join(guids, "@@"));
        }
    }

    /**
     * Both settings default to true when they have never been set.
     */
    public boolean getNotifications()
    {
        return session.getBoolean("notifications", true);
    }

    public void setNotifications(boolean _value)
    {
		session.set("notifications", _value);
    }

    public boolean getAlerts()
    {
        return session.getBoolean("alerts", true);
    }

    public void setAlerts(boolean _value)
    {
		session.set("alerts", _value);
    }
}
