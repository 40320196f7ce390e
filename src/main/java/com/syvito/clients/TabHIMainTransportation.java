/*
 * Supplies the getting-around submenu, which the main options list reaches through this class's
 * TAB_ID. startActivity opens ActivityHIMain with a fixed title and this tab's image path, then
 * marks the tab current. getItems builds nine entries in a fresh list on each call. The entries
 * mix timetable tabs, detail pages keyed by "locationTitle", a web page with a "url" and a
 * listings entry keyed by "theme".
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

public class TabHIMainTransportation extends TabHIMain {
	// ========================================================================
	// Constructor
	static final public String TAB_ID = "HIMainTransportationTab";
	public TabHIMainTransportation(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}
	protected TabHIMainTransportation(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}
	
	@Override public boolean needsDB() { return true;}
	@Override public boolean isOK() { return true;}
	/**
	 * The title extra is a fixed English string. It does not follow the translated "Getting
	 * Around" label on the entry that leads here.
	 */
	@Override public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIMain.class);
		next.putExtra("IKEY_TITLE", "Getting Around");
		next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}
	
	// ========================================================================
	// getItems() override
	@Override List<AbstractItem> getItems() {
		// The order of the blocks is the display order: each timetable entry is followed by its
		// information page, first for the shuttle and then for the ferry.
		List<AbstractItem> items = new ArrayList<AbstractItem>();
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIBusTab");
			item.setString("title",					Translations.translate("Today’s Shuttle Bus Timetable", "lHIFreeIslandShuttleInfo"));
			item.setString("imagePath", 			"l/media/black_category_shuttlebus.png");			
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			// Five "HIDetailTab" entries share this id, and only "locationTitle" differs between
			// them. That value is untranslated English and can differ from the title, as here,
			// where "Free Island Shuttle Bus Information" pairs with "Free Shuttle Bus
			// Information".
			item.setString("id",					"HIDetailTab");
			item.setString("title",					Translations.translate("Free Shuttle Bus Information", "lHIFreeShuttleBusInfo"));
			item.setString("locationTitle",			"Free Island Shuttle Bus Information");
			item.setString("imagePath", 			"l/media/black_category_shuttlebus.png");			
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIFerryTab");
			item.setString("title",					Translations.translate("Today’s Ferry Timetable", "lHIFerrySchedule"));
			item.setString("imagePath", 			"l/media/black_category_ferry.png");			
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIDetailTab");
			item.setString("title",					Translations.translate("Ferry Information", "lHIFerryInformation"));
			item.setString("locationTitle",			"Ferry Information");
			item.setString("imagePath", 			"l/media/black_category_ferry.png");			
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIDetailTab");
			item.setString("title",					Translations.translate("Golf Buggy Rental", "lHIGolfBuggyRental"));
			item.setString("locationTitle",			"Golf Buggy Rental");
			item.setString("imagePath", 			"l/media/black_category_buggy.png");			
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			// Goes through TabHIWeb, which opens nothing unless "url" is non-empty.
			item.setString("id",					TabHIWeb.TAB_ID);
			item.setString("title",					Translations.translate("Airport Arrival and Departures", "lHIAirportArrivalsAndDepartures"));
			item.setString("url",					"http://airport.example/");
			item.setString("imagePath",				"l/media/black_category_plane.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			// Same keys and values as the "Audio Tours" entry in the main options list, including
			// the theme string.
			item.setString("id",					"HIListingsTab");
			item.setString("title",					Translations.translate("Audio Tours", "lHIAudioTours"));
			item.setString("theme",					"Audio Tours");
			item.setString("imagePath",				"l/media/black_audiotours.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIDetailTab");
			item.setString("title",					Translations.translate("Resort Link", "lHIResortLink"));
			item.setString("locationTitle",			"Resort Link");
			item.setString("imagePath", 			"l/media/black_compass.png");			
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIDetailTab");
			item.setString("title",					Translations.translate("Night Link", "lHINightLink"));
			item.setString("locationTitle",			"Night Link");
			item.setString("imagePath", 			"l/media/black_compass.png");			
		}

		
		
		return items;
	}

	
}
