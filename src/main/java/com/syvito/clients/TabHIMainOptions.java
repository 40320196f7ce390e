/*
 * Supplies the home menu for the resort screen. startActivity opens ActivityHIMain with a fixed
 * title and this tab's image path, and getItems builds the entries for that menu. getItems fills
 * one fresh list through three section helpers called in order, so entries run quick links, then
 * categories, then the "More" group. Each entry is an ItemJSON whose "id" names the tab to open,
 * usually through another class's TAB_ID constant, plus a translated title and an image path.
 * Extra keys such as "theme", "url" or "locationTitle" carry what the target tab reads.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Translations;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class TabHIMainOptions extends TabHIMain {
	// ========================================================================
	// Constructor
	static final public String TAB_ID = "HIMainOptionsTab";
	/**
	 * Uses the shared top_youtube drawable as the icon; the protected constructor lets a subclass
	 * pass its own icon id instead.
	 */
	public TabHIMainOptions(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
	}
	protected TabHIMainOptions(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}
	
	/**
	 * Always reports that it needs the database and is ready; neither answer depends on the tab
	 * data.
	 */
	@Override public boolean needsDB() { return true;}
	@Override public boolean isOK() { return true;}
	/**
	 * Starts the menu activity, then marks this tab current. The title extra is a fixed string,
	 * not translated. The image path is this tab's own "imagePath" value, with null as the
	 * default, passed through StringHelper.unnulled.
	 */
	@Override public void startActivity(Activity _currentActivity) {
		// launch activity....
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIMain.class);
		next.putExtra("IKEY_TITLE", "Example Resort");
		next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}
	
	// ========================================================================
	// getItems() override
	@Override List<AbstractItem> getItems() {
		List<AbstractItem> items = new ArrayList<AbstractItem>();
		_section1(items);
		_section2(items);
		_section3(items);
		return items;
	}
	/**
	 * Quick-link group. Only its first entry carries a "_sectionHeader" value, and each later
	 * group opens the same way, so reordering entries within a group means moving that key too.
	 */
	void _section1(List<AbstractItem> items) {
		{
			ItemJSON item = new ItemJSON();
			// Adding before filling works because the list holds the same object, so the later
			// setString calls still reach the listed entry.
			items.add(item);		
			// The home entry names its target by a literal id rather than a TAB_ID constant, so
			// the compiler would not catch a rename of that id.
			item.setString("id",					"HIMainTab");
			item.setString("title",					Translations.translate("Home", "lHIHome"));
			item.setString("_sectionHeader",		Translations.translate("Quicklinks", "lHIQuickLinks"));
			item.setString("imagePath",				"l/media/black_compass.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					TabHISearch.TAB_ID);
			item.setString("title",					Translations.translate("Search", "lHISearch"));
			item.setString("imagePath",				"l/media/black_category_default.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);	
			item.setString("id", 					TabHIMap.TAB_ID);
			item.setString("title",					Translations.translate("Map", "lHIMap"));
			item.setString("imagePath",				"l/media/black_category_eye.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);	
			item.setString("id", 					TabHIWhatsOn.TAB_ID);
			item.setString("title",					Translations.translate("What's On", "lHIWhatsOn"));
			item.setString("imagePath",				"l/media/black_icon_calendar.png");		
		}
	}
	/**
	 * Category group. Five entries point at the same "HIListingsTab" id and are told apart only by
	 * "theme". That value is the untranslated English category name while the title is translated:
	 * the "Play" entry shows a localized title but always sends theme "Play".
	 */
	void _section2(List<AbstractItem> items) {
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIListingsTab");
			item.setString("title",					Translations.translate("Sleep", "lHISleep"));
			item.setString("theme",					"Sleep");
			item.setString("_sectionHeader",		Translations.translate("Categories", "lHICategories"));
			item.setString("imagePath",				"l/media/black_stay.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIListingsTab");
			item.setString("title",					Translations.translate("Play", "lHIPlay"));
			item.setString("theme",					"Play");
			item.setString("imagePath",				"l/media/black_kayak.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIListingsTab");
			item.setString("title",					Translations.translate("Food and Wine", "lHIFoodAndWine"));
			item.setString("theme",					"Food and Wine");
			item.setString("imagePath",				"l/media/black_summercocktail.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			// Points at TabHIMainTransportation by its TAB_ID, a second menu level with its own
			// getItems list.
			item.setString("id",					TabHIMainTransportation.TAB_ID);
			item.setString("title",					Translations.translate("Getting Around", "lHIGettingAround"));
			item.setString("imagePath",				"l/media/black_golfbuggy.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIBusTab");
			item.setString("title",					Translations.translate("Shuttle Bus Timetable", "lHIBusSchedule"));
			item.setString("imagePath",				"l/media/black_category_shuttlebus.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIListingsTab");
			item.setString("title",					Translations.translate("Points of Interest", "lHIPointsOfInterest"));
			item.setString("theme",					"Points of Interest");
			item.setString("imagePath",				"l/media/black_palmtree.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIListingsTab");
			item.setString("title",					Translations.translate("Audio Tours", "lHIAudioTours"));
			item.setString("theme",					"Audio Tours");
			item.setString("imagePath",				"l/media/black_audiotours.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			// TabHIWeb.startActivity reads a "url" value and opens nothing if it is empty, so
			// every entry aimed at it carries one.
			item.setString("id",					TabHIWeb.TAB_ID);
			item.setString("title",					Translations.translate("Weather", "lHIWeather"));
			item.setString("url",					"http://resort-weather.example/weather/");
			item.setString("imagePath",				"l/media/black_category_weather.png");		
		}
	}
	/**
	 * Last group. The two "HIDetailTab" entries differ only in "locationTitle", a fixed English
	 * string, while the visible title is translated.
	 */
	void _section3(List<AbstractItem> items) {
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					TabHISpecialOffers.TAB_ID);
			item.setString("title",					Translations.translate("Special Offers", "lHISpecialOffers"));
			item.setString("imagePath",				"l/media/black_specials.png");		
			item.setString("_sectionHeader",		Translations.translate("More…", "lHIMoreChoices"));
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIAnnouncementsTab");
			item.setString("title",					Translations.translate("Announcements", "lHIAnnouncements"));
			item.setString("imagePath",				"l/media/black_section_star.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIDetailTab");
			item.setString("title",					Translations.translate("About this App", "lHIAboutThisApp"));
			item.setString("locationTitle",			"About Hamilton Island");
			item.setString("imagePath",				"l/media/black_section_info.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIDetailTab");
			item.setString("title",					Translations.translate("Emergency Information", "lHIEmergencyInformation"));
			item.setString("locationTitle",			"Emergency Information");
			item.setString("imagePath",				"l/media/black_category_medical.png");		
		}
		{
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					"HIFeedbackTab");
			item.setString("title",					Translations.translate("Report a Problem with this App", "lHIReportProblem"));
			item.setString("imagePath",				"l/media/black_feedback.png");		
		}
		// The rate entry is added only when StringHelper.isSame finds DAB.localeLanguage() equal
		// to "en". In any other language this group ends with the feedback entry.
		if (StringHelper.isSame(DAB.localeLanguage(), "en")) {
			ItemJSON item = new ItemJSON();
			items.add(item);		
			item.setString("id",					TabHIRate.TAB_ID);
			item.setString("title",					Translations.translate("Rate this app on the App Store", "lHIRateThisApp"));
			item.setString("imagePath",				"l/media/glyphicons_thumbs_up.png");		
		}
	}

}
