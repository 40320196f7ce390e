/*
 * Builds the social-media submenu. startActivity opens ActivityHIMain with a fixed English title
 * and this tab's image path, then marks the tab current. getItems returns three entries in a fresh
 * list. Every entry targets TabHIWeb by its TAB_ID and carries its own "url", so opening one goes
 * through the web tab's check that the url is not empty.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Translations;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class TabHIMainSocialMedia extends TabHIMain {
	// ========================================================================
	// Constructor
	static final public String TAB_ID = "HIMainSocialMediaTab";
	public TabHIMainSocialMedia(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}
	protected TabHIMainSocialMedia(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}
	
	@Override public boolean needsDB() { return true;}
	@Override public boolean isOK() { return true;}
	/**
	 * Same launch steps as the main options tab; only the title extra differs, and it is not
	 * translated.
	 */
	@Override public void startActivity(Activity _currentActivity) {
		// launch activity....
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIMain.class);
		next.putExtra("IKEY_TITLE", "Social Media");
		next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		makeCurrentTab();
		
	}
	
	// ========================================================================
	// getItems() override
	@Override List<AbstractItem> getItems() {
		// Each entry is added first and filled afterwards. The list holds the same object, so the
		// later setString calls still reach it, and the block order is the display order.
		List<AbstractItem> items = new ArrayList<AbstractItem>();
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					TabHIWeb.TAB_ID);
			item.setString("title",					Translations.translate("Facebook", "lFacbook"));
			item.setString("imagePath", 			"l/media/black_facebook.png");
			item.setString("url",					"http://www.facebook.com/exampleresort");
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					TabHIWeb.TAB_ID);
			item.setString("title",					Translations.translate("Twitter", "lTwitter"));
			item.setString("imagePath", 			"l/media/black_twitter.png");
			item.setString("url",					"http://twitter.com/exampleresort");
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					TabHIWeb.TAB_ID);
			item.setString("title",					Translations.translate("Instagram", "lInstagram"));
			item.setString("imagePath", 			"l/media/black_instagram.png");
			item.setString("url",					"http://instagram.com/exampleresort");
		}
		
		return items;
	}

	
}
