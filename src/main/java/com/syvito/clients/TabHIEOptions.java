/*
 * A TabHIMain variant that opens ActivityHIMain with the fixed title "HIE Staff App" and supplies
 * a fixed list of five menu entries. Each entry is an ItemJSON whose "id" is a tab identifier
 * string, such as HIBusTab or HIEWhatsOnTab. Its title is translated through Translations, and its
 * "imagePath" points to a bundled icon.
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

public class TabHIEOptions extends TabHIMain {
	public static final String TAB_ID = "HIEMainOptionsTab";

	public TabHIEOptions(JSONObject _tabd) {
		super(_tabd, R.drawable.top_youtube);
	}

	protected TabHIEOptions(JSONObject _tabd, int _iconID) { // for potential inheritance
		super(_tabd, _iconID);
	}

	@Override
	public boolean needsDB() {
		return true;
	}

	@Override
	public boolean isOK() {
		return true;
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIMain.class);
		next.putExtra("IKEY_TITLE", "HIE Staff App");
		// As in the other HI tabs, a missing "imagePath" setting goes through
		// StringHelper.unnulled before it is stored as the extra.
		next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		this.makeCurrentTab();
	}

	@Override
	List<AbstractItem> getItems() {
		// The order of the blocks below is the order of the returned list, so Home comes first and
		// Weather last. Each item is added to the list before its fields are set, which works
		// because the list holds the same object.
		ArrayList<AbstractItem> items = new ArrayList<>();
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIEMainTab");
			// Translations.translate receives the display text and a lookup key; the trailing
			// comment repeats that key.
			item.setString("title", Translations.translate("Home", "lHIHome")); //TC_lHIHome
			// Only this first entry carries "_sectionHeader".
			item.setString("_sectionHeader", Translations.translate("Quicklinks", "lHIQuickLinks")); //TC_lHIQuickLinks
			item.setString("imagePath", "l/media/black_compass.png");
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HISearchTab");
			item.setString("title", Translations.translate("Search", "lHISearch")); //TC_lHISearch
			item.setString("imagePath", "l/media/black_category_default.png");
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIEWhatsOnTab");
			item.setString("title", Translations.translate("What's On", "lHIWhatsOn")); //TC_lHIWhatsOn
			item.setString("imagePath", "l/media/black_icon_calendar.png");
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIBusTab");
			item.setString("title", Translations.translate("Shuttle Bus Timetable", "lHIBusSchedule")); //TC_lHIBusSchedule
			item.setString("imagePath", "l/media/black_category_shuttlebus.png");
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIWebTab");
			item.setString("title", Translations.translate("Weather", "lHIWeather")); //TC_lHIWeather
			// This weather entry is the only one that carries a "url" field.
			item.setString("url", "http://resort-weather.example/weather/");
			item.setString("imagePath", "l/media/black_category_weather.png");
		}
		return items;
	}
}
