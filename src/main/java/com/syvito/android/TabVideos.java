/*
 * Makes a video tab whose entries come from data/videos.json and opens them in ActivityVideosList.
 * isOK loads the file into a static list, turns each JSON object into an item and loads its
 * thumbnail. The tab is reported as usable only when at least one entry was read.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class TabVideos extends AbstractTab {
	
	public static final String TAB_ID = "VideosTab";

	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabVideos(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}


	/* ===========================================================================================================
	 * Methods
	 */

	protected static ArrayList<ItemJSON>  items;

	@Override
	public boolean needsDB() {
		return false;
	}
	
	public boolean isOK() {
		// items is static and filled on the first check only, so later changes to videos.json are
		// not read again.
		// read again while empty: on the first start the bundle may not be unpacked yet
		if ( items == null || items.isEmpty() ) {
			items =  new ArrayList<ItemJSON>();
			String videosPath = DAB.instance.getPath("data", "videos.json");
			// This returns null when the file cannot be loaded, and the list then stays empty, so
			// isOK returns false.
			JSONArray videos = DABIO.loadJSONArrayFromFile(videosPath);
			if ( videos != null ) {
				for (int vi = 0; vi < videos.length(); vi++ ) {
					try {
						// An entry that is not a JSON object throws here and is logged and
						// skipped, while the other entries are still added.
						ItemJSON item = new ItemJSON(videos.getJSONObject(vi));
						String thumb = item.getString("thumb", null);
						if ( StringHelper.isNotEmpty(thumb) ) {
							// Thumbnails are loaded right away during isOK, only for entries that
							// have a non-empty "thumb".
							item.setIconBitmap(DAB.instance.loadImage(thumb));
						}
						items.add(item);
					} catch (JSONException x) {
						LogHelper.error(true, this, "vi=", vi, x);
					}
				}
			}
		}
		// For example, a file with three entries where one is not an object yields two items, and
		// the result is true.
		return items.size() > 0;
	}

	public void startActivity(Activity _currentActivity ) {
	    Intent next = new Intent();
	    next.setClass(_currentActivity, ActivityVideosList.class);
		next.putExtra("AbstractTab.title", this.getTitle());
	    _currentActivity.startActivity(next);
	}

}
