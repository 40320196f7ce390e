package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.syvito.common.AbstractDAB;
import com.syvito.clients.NSItemAdapterForTab;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * One entry of the settings' app_tabs: its title, icon and the screen it opens. The tab being
 * shown is the current tab; the screens read their theme, themes and locations from it.
 */
public abstract class AbstractTab extends ItemJSON {

	/**
	 * Off, so createTab does not log the debug line for classes missing from the build.
	 */
	private static final boolean IS_DEBUG = false;

	/** the Tab classes that createTab knows, each with a TAB_ID and a (JSONObject) constructor */
	private static final String[] TAB_CLASSES = {
		"com.syvito.android.TabCoupons", "com.syvito.android.TabEMail", "com.syvito.android.TabEvents",
		"com.syvito.android.TabFavorites", "com.syvito.android.TabFeed", "com.syvito.android.TabHTML",
		"com.syvito.android.TabMobile", "com.syvito.android.TabNamed", "com.syvito.android.TabNearby",
		"com.syvito.android.TabPhone", "com.syvito.android.TabPlaylist", "com.syvito.android.TabRegions",
		"com.syvito.android.TabSearch", "com.syvito.android.TabSettings", "com.syvito.android.TabShare",
		"com.syvito.android.TabThemes", "com.syvito.android.TabTours", "com.syvito.android.TabVideos",
		"com.syvito.android.TabWelcome", "com.syvito.android.TabYouTube",
		"com.syvito.clients.TabCBARegions", "com.syvito.clients.TabCCFeed", "com.syvito.clients.TabCCHTML",
		"com.syvito.clients.TabCCLogin", "com.syvito.clients.TabCCSettings", "com.syvito.clients.TabCCSubmit",
		"com.syvito.clients.TabHIAnnouncements", "com.syvito.clients.TabHIBus", "com.syvito.clients.TabHIDetail",
		"com.syvito.clients.TabHIEHome", "com.syvito.clients.TabHIEOptions", "com.syvito.clients.TabHIEWhatsOn",
		"com.syvito.clients.TabHIFeedback", "com.syvito.clients.TabHIFerry", "com.syvito.clients.TabHIHome",
		"com.syvito.clients.TabHIListings", "com.syvito.clients.TabHIMainOptions", "com.syvito.clients.TabHIMainSocialMedia",
		"com.syvito.clients.TabHIMainTransportation", "com.syvito.clients.TabHIMap", "com.syvito.clients.TabHIRate",
		"com.syvito.clients.TabHISearch", "com.syvito.clients.TabHISpecialOffers", "com.syvito.clients.TabHIWeb",
		"com.syvito.clients.TabHIWhatsOn", "com.syvito.clients.TabPSAirport", "com.syvito.clients.TabPSContest",
		"com.syvito.clients.TabPrototype" };

	/** the header shown above a list; the tabs only ever reset it */
	public static JSONObject headerd;
	/**
	 * Set by createTab when it makes the favorites tab; null until then.
	 */
	public static TabFavorites tabFavorites;
	/**
	 * Made by createTab from the same settings as the nearby tab; null until a nearby tab is
	 * created.
	 */
	public static TabNearbyLocation tabNearbyLocation;

	/**
	 * One current tab for the whole process; null until some tab calls makeCurrentTab.
	 */
	private static AbstractTab currentTab;
	/** the tabs made by createTab, in order: setNavigateToLocation picks among them */
	private static final List<AbstractTab> createdTabs = new ArrayList<AbstractTab>();
	/**
	 * A pending navigation: a tab, and optionally a location in it, kept until clearNavigateToTab.
	 */
	private static AbstractTab navigateToTab;
	private static Location navigateToTabLocation;

	protected int iconID;
	protected Theme theme;
	private List<Theme> themeStack;
	private List<Theme> subthemes;
	private Location location;
	private Location cbaRegion;
	private AbstractItemAdapter locationsListItemAdapter;

	/**
	 * _iconID is the drawable resource shown when the settings give no usable iconImage.
	 */
	public AbstractTab(JSONObject _tabd, int _iconID) {
		super(_tabd);
		iconID = _iconID;
	}

	/*--------------------------------------------------------------------------------------*/
	/* Creation and the current tab                                                         */
	/*--------------------------------------------------------------------------------------*/

	/**
	 * The tab whose TAB_ID is the settings' "id"; null for null or an unknown id. A
	 * "NearbyLocationTab" gives the nearby tab and also the tab that lists the places near a place.
	 */
	public static AbstractTab createTab(JSONObject _tabd) {
		String id = ItemJSON.getString(_tabd, "id", null);
		if (id == null)
			return null;

		// The first class whose TAB_ID equals the id wins, so the order of TAB_CLASSES decides
		// between duplicates.
		for (String name : TAB_CLASSES) {
			try {
				Class<?> clazz = Class.forName(name);
				// TAB_ID must be a public static field; get(null) reads it without an instance.
				if (!id.equals(clazz.getField("TAB_ID").get(null)))
					continue;
				// getConstructor finds only a public constructor that takes exactly a JSONObject.
				AbstractTab tab = (AbstractTab) clazz.getConstructor(JSONObject.class).newInstance(_tabd);
				if (tab instanceof TabNearby)
					tabNearbyLocation = new TabNearbyLocation(_tabd);
				if (tab instanceof TabFavorites)
					tabFavorites = (TabFavorites) tab;
				// Creation order is kept: setNavigateToLocation picks the earliest created tab
				// that accepts a location.
				createdTabs.add(tab);
				return tab;
			} catch (ClassNotFoundException x) {
				// A class not in this build is skipped, and the search goes on.
				LogHelper.debug(IS_DEBUG, AbstractTab.class, "createTab", "not built=", name);
			} catch (Exception x) {
				// Any other failure (no TAB_ID, no such constructor, a throwing constructor, a
				// failed cast) ends the search with null; later classes are not tried.
				LogHelper.error(true, AbstractTab.class, "createTab", "id=", id, "class=", name, "x=", x);
				return null;
			}
		}
		LogHelper.error(true, AbstractTab.class, "createTab", "unknown id=", id);
		return null;
	}

	public static AbstractTab getCurrentTab() {
		return currentTab;
	}

	public void makeCurrentTab() {
		currentTab = this;
	}

	/** the title of a screen comes from the intent's "AbstractTab.title"; the intent may be null */
	public static void commonActivityIntentSetup(Activity _activity, Intent _intent) {
		String title = (_intent == null) ? null : _intent.getStringExtra("AbstractTab.title");
		// A null or empty title leaves the activity's own title.
		if (StringHelper.isNotEmpty(title))
			_activity.setTitle(title);
	}

	/*--------------------------------------------------------------------------------------*/
	/* Navigation to a tab (and a location in it)                                           */
	/*--------------------------------------------------------------------------------------*/

	public static boolean hasNavigateToTab() {
		return navigateToTab != null;
	}

	public static AbstractTab getNavigateToTab() {
		return navigateToTab;
	}

	public static Location getNavigateToTabLocation() {
		return navigateToTabLocation;
	}

	public static void clearNavigateToTab() {
		navigateToTab = null;
		navigateToTabLocation = null;
	}

	public static void setNavigateToTab(AbstractTab _tab) {
		navigateToTab = _tab;
		// The old location is dropped so that it is not opened on the new tab.
		navigateToTabLocation = null;
	}

	/** navigates to the first tab that can show the location */
	public static void setNavigateToLocation(Location _location) {
		for (AbstractTab tab : createdTabs) {
			// A null location, or no created tab accepting it, only logs; any earlier navigation
			// target is left as it was.
			if ((_location != null) && tab.isNavigationSupportedForLocation(_location)) {
				navigateToTab = tab;
				navigateToTabLocation = _location;
				return;
			}
		}
		LogHelper.error(true, AbstractTab.class, "setNavigateToLocation", "no tab for location=", _location);
	}

	public static void setNavigateToLocation(String _guid) {
		setNavigateToLocation(LocationManager.instance().findLocationWithGUID(_guid));
	}

	/** keeps the location for the tab's screens to open once the tab is shown */
	public void handleGoToTab(Location _location) {
		// Only the location changes; the pending tab stays as it was set.
		navigateToTabLocation = _location;
	}

	/*--------------------------------------------------------------------------------------*/
	/* What a tab is                                                                        */
	/*--------------------------------------------------------------------------------------*/

	public abstract void startActivity(Activity _activity);

	public boolean needsDB() {
		return true;
	}

	public boolean isOK() {
		return true;
	}

	public boolean isSearch() {
		return false;
	}

	public String getNoResultsMessage() {
		return "No Results";
	}

	public boolean showUrlAsContent() {
		return false;
	}

	public boolean isNavigationSupportedForLocation(Location _l) {
		return false;
	}

	public boolean isTour() {
		return (theme != null) && StringHelper.isSame(theme.ltype(), AbstractDAB.TTYPE_TOUR);
	}

	/** the settings' "iconImage" from the bundle, else the tab's icon resource */
	@Override
	public Object getIconBitmap() {
		// Loads only while no bitmap has been set.
		if (super.getIconBitmap() == null) {
			String iconImage = getString("iconImage", null);
			// A missing or empty iconImage, or one that the bundle cannot load, falls back to the
			// resource iconID.
			Object bitmap = StringHelper.isNotEmpty(iconImage) ? DAB.instance.loadImage(iconImage) : null;
			if (bitmap == null)
				bitmap = BitmapFactory.decodeResource(DAB.context.getResources(), iconID);
			setIconBitmap(bitmap);
		}
		return super.getIconBitmap();
	}

	/*--------------------------------------------------------------------------------------*/
	/* Themes and locations                                                                 */
	/*--------------------------------------------------------------------------------------*/

	public Theme getTheme() {
		return theme;
	}

	public void setTheme(Theme _theme) {
		theme = _theme;
	}

	/** the root themes of a tab that starts with a list of themes */
	public List<Theme> _getRootThemes() {
		return new ArrayList<Theme>();
	}

	/**
	 * The theme to show and the path of themes above it; with subthemes, the next screen lists
	 * them under the path extended by the theme.
	 */
	public void setThemeDetails(Theme _theme, List<Theme> _stack, List<Theme> _subthemes) {
		theme = _theme;
		subthemes = _subthemes;
		// A new list each time, so later changes to the caller's _stack do not reach the path.
		themeStack = new ArrayList<Theme>();
		if (_stack != null)
			themeStack.addAll(_stack);
		// The theme joins the path only when it has subthemes; a theme shown without subthemes
		// leaves the path as given.
		if (_subthemes != null)
			themeStack.add(_theme);
	}

	/** a copy: the subthemes set last, else the root themes */
	public List<Theme> getThemes() {
		// An empty but non-null subthemes list still wins over the root themes.
		return new ArrayList<Theme>((subthemes != null) ? subthemes : _getRootThemes());
	}

	/** a copy of the path of themes, null at the root */
	public List<Theme> getThemeStack() {
		// Null until setThemeDetails has been called.
		return (themeStack == null) ? null : new ArrayList<Theme>(themeStack);
	}

	/** the theme's live list, empty without a theme */
	protected List<Location> _getLocations() {
		return (theme == null) ? new ArrayList<Location>() : theme.getLocations();
	}

	public List<Location> getLocations() {
		return _getLocations();
	}

	/** the theme's events that have not ended, by start */
	public List<Location> getLocationsForEventTheme(Theme _theme) {
		List<Location> events = new ArrayList<Location>();
		if (_theme != null)
			for (Location l : _theme.getLocations())
				if (!l.isExpired())
					events.add(l);
		// A null theme gives an empty list.
		Collections.sort(events, new LocationHelper.StartComparator());
		return events;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location _location) {
		location = _location;
	}

	public Location getCBARegion() {
		return cbaRegion;
	}

	public void setCBARegion(Location _cbaRegion) {
		cbaRegion = _cbaRegion;
	}

	public AbstractItemAdapter getLocationsListItemAdapter() {
		if (locationsListItemAdapter == null)
			locationsListItemAdapter = App.isDestination_nshawaii() ? new NSItemAdapterForTab() : new ItemAdapterForTab();
		return locationsListItemAdapter;
	}

	public void setLocationsListItemAdapter(AbstractItemAdapter _adapter) {
		locationsListItemAdapter = _adapter;
	}
}
