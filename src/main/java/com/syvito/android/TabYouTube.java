/*
 * Builds a tab whose content is a video feed. Each construction starts a background download of
 * the feed URL, turns each parsed message into an ItemYouTube, and merges the results into a list
 * shared by all instances. The merge, sort and notifications run in onPostExecute, on the main
 * thread. isOK reports the tab as ready only once that list has items. startActivity opens
 * ActivityYouTubeList with just the title.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.syvito.common.AbstractDAB;
import com.syvito.common.ImageManager;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.developerworks.android.AndroidSaxFeedParser;
import org.developerworks.android.RSSMessage;
import org.jsonx.JSONObject;

public class TabYouTube extends AbstractTab
{
	public static final String TAB_ID = "YouTubeTab";

	/**
	 * Static, so every tab instance and the list activity see one list; the first constructor
	 * creates it.
	 */
	protected static ArrayList<ItemYouTube> items;

	public TabYouTube(JSONObject _tabd)
	{
		super(_tabd, R.drawable.top_youtube);

    	if (items == null)
    		items = new ArrayList<ItemYouTube>();

    	Downloader downloader = new Downloader();
		downloader.execute(getFeedURL());
	}

	private static class Downloader extends AsyncTask<String, ItemYouTube, ArrayList<ItemYouTube>>
	{
		@Override
		protected ArrayList<ItemYouTube> doInBackground(String... urls)
		{
			LogHelper.debug(true, ImageManager.class, "TabYouTube.Downloader.run", "start");
	    	ArrayList<ItemYouTube> titems = new ArrayList<ItemYouTube>();
			try
			{
				AndroidSaxFeedParser parser = new AndroidSaxFeedParser(urls[0]);
		        // Any Throwable is logged, and the items added before it are still returned.
		        for (RSSMessage msg : parser.parse())
		        	titems.add(new ItemYouTube(msg));
			}
			catch(Throwable x)
			{
				LogHelper.error(this, "downloadYouTubeItems: caught exception", x);
			}
			LogHelper.debug(true, ImageManager.class, "TabYouTube.Downloader.run", "finished");
	    	return titems;
		}

		@Override
		protected void onProgressUpdate(ItemYouTube... progress)
		{
		}

		@Override
		protected void onPostExecute(ArrayList<ItemYouTube> _items)
		{
	    	boolean wasEmpty = items.size() == 0;

			items.addAll(_items);
			Collections.sort(items, new ItemYouTube.ItemYouTubeComparitor());

			PostHelper.postItemsUpdated(null, items);
			// Listeners hear of the change only on the transition from empty to non-empty.
			if (wasEmpty && items.size() > 0)
			{
				AbstractDAB.instance.notifyDataChangedListeners();
			}
		}
	}

	public String getFeedURL()
	{
		String feed = getString("feed", null);
		if (StringHelper.isEmpty(feed))
			return null;
		// Switches an atom-format query to rss, e.g. "...?alt=atom&v=2" becomes "...?alt=rss&v=2";
		// a feed without that text passes unchanged.
		feed = feed.replaceAll("alt=atom", "alt=rss");
		return feed;
	}
	@Override
	public boolean needsDB()
	{
		return false;
	}

	@Override
	public boolean isOK()
	{
		return !StringHelper.isEmpty(getFeedURL()) && items.size() > 0;
	}

	@Override
	public void startActivity(Activity _currentActivity)
	{
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityYouTubeList.class);

		next.putExtra("AbstractTab.title", getTitle());

        _currentActivity.startActivity(next);
	}
}
