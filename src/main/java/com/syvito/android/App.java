/*
 * Holds the app's JSON configuration, read from a raw resource at construction, and turns its keys
 * into typed settings: colors, text styles, URIs, string arrays, tab lookups and feature flags.
 * The constructor stores the parsed object with setD and publishes the first instance in the
 * static instanceApp. Static helpers and other classes read that field, so an App must be built
 * before they are called. Colors are cached in static fields after their first lookup and shared
 * by every instance. The destination ID selects per-destination behaviour, such as alternating
 * list row colors and the fixed feed and ad URLs of the CC destinations.
 */
package com.syvito.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvito.common.AbstractApp;
import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.InputStream;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class App extends AbstractApp {
	public static final String DESTINATION_NSHAWAII = "nshawaii";
	public static final String DESTINATION_NTHAWAII = "nthawaii";
	public static final String DESTINATION_EMERALDCOAST = "emeraldcoast";
	public static final String DESTINATION_CAPEBRETONARTISAN = "capebretonartisan";
	public static final String DESTINATION_SASKATCHEWAN = "saskatchewan";
	
	public static App instanceApp; // do not remove
	/**
	 * Sentinel for a color that has not been looked up yet in the static caches. It is also the
	 * fallback passed to getColorWithKey when a caller must tell an absent key from a configured
	 * one.
	 */
	private static final int UNKNOWN_COLOR = 0x789FFFFF;
	private static int backgroundColor = UNKNOWN_COLOR;
	private static boolean lbdComputed = false;
	private static Drawable lbdDrawable = null;
	private static int textColor = UNKNOWN_COLOR;
	private static int titleColor = UNKNOWN_COLOR;
	private static int summaryColor = UNKNOWN_COLOR;
	private static int distanceColor = UNKNOWN_COLOR;
	
	/**
	 * Row backgrounds that customizeListView alternates between, chosen by row position modulo the
	 * array length.
	 */
	private int[] colors = new int[] {
						Color.argb(0xff, 0x0a, 0xa7, 0xf8),
						Color.argb(0xff, 0x10, 0x72, 0xc5)};

	/**
	 * Matches either DESTINATION_NSHAWAII or DESTINATION_NTHAWAII. It reads the static
	 * instanceApp, so it throws a NullPointerException if no App has been constructed yet.
	 */
	public static boolean isDestination_nshawaii() {
		return StringHelper.isSame(instanceApp.getDestinationID(), DESTINATION_NSHAWAII) ||
				StringHelper.isSame(instanceApp.getDestinationID(), DESTINATION_NTHAWAII); }
	
	public static boolean isDestination_emeraldcoast() {
		return StringHelper.isSame(instanceApp.getDestinationID(), DESTINATION_EMERALDCOAST); }

	public static boolean isDestination_capebretonartisan() {
		return StringHelper.isSame(instanceApp.getDestinationID(), DESTINATION_CAPEBRETONARTISAN); }
	
	/**
	 * If the raw JSON resource does not parse, the instance keeps no configuration and is not
	 * published. Only the first successfully loaded instance becomes instanceApp; a later one
	 * keeps its own data, but the static reference still points to the first.
	 */
	public App(Context _context) {
		InputStream isAppJS = _context.getResources().openRawResource(R.raw.app);
		JSONObject appd = DABIO.loadJSONObjectFromInputStream(isAppJS);
		if(appd == null) System.err.println("App.App: appd is null -- THINGS IS WRONG");
		else {
			setD(appd);
			if(instanceApp != null) {
				System.err.println("AbstractApp: serious error - bundle has already been created");
			} else instanceApp = this; } }

		
	/**
	 * Prefers droid.backgroundColor, then chromed.backgroundBottomColor, then black. The result is
	 * cached statically for the rest of the process.
	 */
	public int getBackgroundColor() {
		if(backgroundColor == UNKNOWN_COLOR) {
			backgroundColor = getColorWithKey("droid.backgroundColor", UNKNOWN_COLOR);
			if(backgroundColor == UNKNOWN_COLOR) backgroundColor = getColorWithKey("chromed.backgroundBottomColor", Color.BLACK); }
		return backgroundColor; }

	public Drawable getListBackgroundDrawable() {
		if(!lbdComputed && DAB.instance.isUnpacked()) {
			lbdComputed = true;
		} // !lbdComputed
		return lbdDrawable; }

	public void customizeListView(int position, View convertView, ViewGroup parent) {
		if(isBF()) {
			// With two colors, position 0 gets colors[0] and position 3 gets 3 % 2 = 1, so rows
			// alternate. Other destinations keep the view's own background.
			int colorPos = position % colors.length;
		    convertView.setBackgroundColor(colors[colorPos]); }}

	public int getTextColor() {
		if(textColor == UNKNOWN_COLOR) textColor = getColorWithKey("droid.textColor", Color.WHITE);
		return textColor; }
	
	public int getTitleColor() {
		// Title, summary and distance colors each fall back to the text color, which itself falls
		// back to white.
		if(titleColor == UNKNOWN_COLOR) titleColor = getColorWithKey("droid.titleColor", getTextColor());
		return titleColor; }
	
	public int getSummaryColor() {
		if(summaryColor == UNKNOWN_COLOR) summaryColor = getColorWithKey("droid.summaryColor", getTextColor());
		return summaryColor; }
	
	public int getDistanceColor() {
		if(distanceColor == UNKNOWN_COLOR) distanceColor = getColorWithKey("droid.distanceColor", getTextColor());
		return distanceColor; }
	
	/**
	 * Reads a color stored as an array of fractions from 0.0 to 1.0, in red, green, blue and
	 * optional alpha order, and scales each by 255, truncating. For example, [1.0, 0.5, 0.0] gives
	 * alpha 255, red 255, green 127 and blue 0. A missing key, or an array with fewer than three
	 * elements, returns otherwise unchanged. Elements past the fourth are ignored, and an
	 * unreadable element takes the getDouble default (1.0 for alpha, 0.0 for a color).
	 */
	public int getColorWithKey(String key, int otherwise) {
		JSONArray items = navigateToArray(key);
		if(items != null) {
			if(items.length() >= 4) otherwise = Color.argb((int)(255.0f * ItemJSON.getDouble(items, 3, 1.0)), (int)(255.0f * ItemJSON.getDouble(items, 0, 0.0)), (int)(255.0f * ItemJSON.getDouble(items, 1, 0.0)), (int)(255.0f * ItemJSON.getDouble(items, 2, 0.0)));
			else if(items.length() == 3) otherwise = Color.argb(255, (int)(255.0f * ItemJSON.getDouble(items, 0, 0.0)), (int)(255.0f * ItemJSON.getDouble(items, 1, 0.0)), (int)(255.0f * ItemJSON.getDouble(items, 2, 0.0)));
		} // if color is valid
		return otherwise; }

	/**
	 * Only the exact lower-case words bold, italic and normal are recognised. Any other value,
	 * including a missing key read as the empty string, returns otherwise.
	 */
	public int getTextStyleWithKey(String key, int otherwise) {
		String item = getString(key, "");
		if(item.equals("bold")) otherwise = android.graphics.Typeface.BOLD;
		else if(item.equals("italic")) otherwise = android.graphics.Typeface.ITALIC;
		else if(item.equals("normal")) otherwise = android.graphics.Typeface.NORMAL;
		return otherwise; }
	
	public Uri getUriWithKey(String key) {
		Uri uri = null;
		// A missing key passes null to Uri.parse, which throws NullPointerException. Catching it
		// makes the method return null instead.
		try{ uri = Uri.parse(getString(key, null)); }catch(NullPointerException npe){};
		return uri;
	}

	public JSONArray getAppTabs() { return getJSONArray("app_tabs"); }
		
	public boolean detailActivityAllowRotate() {
		// Logs the flag before returning it; both reads use the same default of true.
		LogHelper.debug(true, this, "droid.DetailActivity.allowRotate=", getBoolean("droid.DetailActivity.allowRotate", true));
		return getBoolean("droid.DetailActivity.allowRotate", true); }
	
	public boolean detailActivityShowHeader() { return getBoolean("droid.DetailActivity.showHeader", true); }
	
	public boolean hasSMFacebook() { return getBoolean("smFacebookEnabled", false); }
	public boolean hasSMFoursquare() { return getBoolean("smFoursquareEnabled", false); }
	public boolean hasSMFlickr() { return getBoolean("smFlickrEnabled", false); }
	public boolean hasSMTwitter() { return getBoolean("smTwitterEnabled", false); }
	public boolean hasSMComment() { return getBoolean("smCommentEnabled", false); }
	
	/**
	 * Builds an array the same length as the JSON array. An element that cannot be read as a
	 * string becomes null in place rather than being dropped, and a missing key returns otherwise.
	 */
	public String[] getAsStringArray(String key, String[] otherwise) {
		JSONArray items = navigateToArray(key);
		String[] rtn = null;
		if(items != null) {
			rtn = new String[items.length()];
			for(int i = 0; i < items.length(); i++) {
				try { rtn[i] = items.getString(i); } catch(JSONException x) { rtn[i] = null; }}
			otherwise = rtn; }
		return otherwise; }
	
	public boolean useMapRoutes() { return getBoolean("useMapRoutes", false); }
	
	public boolean showIconColumn() { return getBoolean("droid.showIconColumn", true); }
	
	public void setupListView(ListView _listView) {
		if(_listView != null) {
			// A transparent cache hint stops Android from filling rows with the default solid hint
			// color while scrolling, which would hide the custom background.
			_listView.setCacheColorHint(Color.TRANSPARENT);
			
			// The divider is replaced only when droid.dividerColor is configured, and is then one
			// pixel high; otherwise the platform divider stays.
			int dividerColor = getColorWithKey("droid.dividerColor", UNKNOWN_COLOR);
			if(dividerColor != UNKNOWN_COLOR) {
				_listView.setDivider(new ColorDrawable(dividerColor));
				_listView.setDividerHeight(1); }
						
			setupBackgroundView(_listView); }}
		
	public void setupBackgroundView(View _view) {
		if(_view != null) {
			// droid.listBackgroundColor takes priority over the general background color from
			// getBackgroundColor.
			int listBackgroundColor = getColorWithKey("droid.listBackgroundColor", UNKNOWN_COLOR);
			if(listBackgroundColor == UNKNOWN_COLOR) listBackgroundColor = instanceApp.getBackgroundColor();
			if(listBackgroundColor != UNKNOWN_COLOR) _view.setBackgroundColor(listBackgroundColor); }}
	
	public boolean isMetric() { return getBoolean("useMetric", false); }

	/**
	 * Counts the device as an emulator when no secure Android ID is available, or when the ID
	 * matches the value named in the comment, compared case-insensitively.
	 */
	public static boolean isEmulator(Context context) {
		
	    String android_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	    // if android_id == "9774d56d682e549c" then this is the android emulator
	    if(android_id == null || android_id.compareToIgnoreCase("9774D56D682E549C") == 0) return true;
		return false;
	}

	/**
	 * AR needs both the configuration flag and a device that passes isARSupported.
	 */
	public boolean augmentedRealityEnabled() { return ItemJSON.getBoolean(getD(), "augmentedRealityEnabled", false) && isARSupported(); }
	public boolean sensorSimulatorEnabled() { return getBoolean("sensorSimulatorEnabled", false); }
	public double getArRangeMax() { return ItemJSON.getDouble(getD(), "arRangeMax", 6400.0); }
	public boolean isArFixInclincation() { return ItemJSON.getBoolean(getD(), "arFixInclination", false); }
	public double getArFixInclinationAngle() { return ItemJSON.getDouble(getD(), "arFixInclinationAngle", -90.0); }
	public boolean showCompass() { return ItemJSON.getBoolean(getD(), "arShowCompass", false); }
	public boolean showInclination() { return ItemJSON.getBoolean(getD(), "arShowInclination", false); }
	public double getArSlewFactor() { return ItemJSON.getDouble(getD(), "arSlewFactor", 11.0); }
	public boolean getArFixViewInclination() { return ItemJSON.getBoolean(getD(), "arFixViewInclination", false); }
	public double getArFixViewInclinationValue() { return ItemJSON.getDouble(getD(), "arFixViewInclinationValue", 3.0); }
	public double getArDeclination() { return ItemJSON.getDouble(getD(),  "arDeclination",  70); }
	/**
	 * Reports support only once a location is known. An emulator then passes without hardware
	 * checks, while a real device needs the camera, location and compass features. Any exception
	 * is logged and leaves the result false.
	 */
	public static boolean isARSupported() {
		boolean supported = false;
		try {
		if(!DABLL.instance.isLocationKnown()) supported = false;
		else if(isEmulator(DAB.context)) supported = true;
		else {
			PackageManager pm = DAB.context.getPackageManager(); // listing features available on device
			supported = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) == true &&
			pm.hasSystemFeature(PackageManager.FEATURE_LOCATION) == true &&
			pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) == true; }}
		catch(Exception x) { LogHelper.error(true, App.class, "highly unexpected exception", "x=", x); }
		return supported; }

	/**
	 * Any orientation other than landscape, including square or undefined, is reported as
	 * PORTRAIT.
	 */
	public static String orientation() { 
		Context cx = DAB.context;
		if(cx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return "LANDSCAPE";
		else return "PORTRAIT";
	}

	
	public JSONObject getTabByTitle(String _title) { return getTabByTitleId(_title, null); }
	
	/**
	 * Scans app_tabs in order and returns the first enabled tab that matches; enabled defaults to
	 * true. A null title matches every tab, and a null id accepts the first tab that passes the
	 * title test; when both are given, a tab must match both. For example, getTabByTitleId(null,
	 * "map") returns the first enabled tab whose id is map. Returns null when nothing matches or
	 * app_tabs is absent.
	 */
	public JSONObject getTabByTitleId(String _title, String _id) {
		try {
			JSONArray app_tabs = getAppTabs();
			if(app_tabs == null) {
				LogHelper.error(true, this, "NO APP TABS?");
				return null; }
			for(int ati = 0; ati < app_tabs.length(); ati++) {
				JSONObject jsonObject = app_tabs.getJSONObject(ati);
				if(!ItemJSON.getBoolean(jsonObject, "enabled", true)) continue;
				if(_title != null) {
					String tabTitle = ItemJSON.getString(jsonObject, "title", null);
					if(!StringHelper.isSame(tabTitle, _title)) continue; }
				if(_id == null) return jsonObject;
				else {
					String tabId = ItemJSON.getString(jsonObject, "id", null);
					if(StringHelper.isSame(tabId, _id)) return jsonObject; }}}
		catch(JSONException x) { // not likely here
		}
		return null; }
	
	public boolean isBF() {	return StringHelper.isSame(instanceApp.getDestinationID(), "battlefords2015"); }
	
	public boolean isRT() { return StringHelper.isSame(instanceApp.getDestinationID(), "altano"); }

	public boolean isHIE() {	return StringHelper.isSame(instanceApp.getDestinationID(), "hie"); }

	public enum CCDestination {
		Unknown,
		CCReflector,
		CCTelegram,
		CCAdvance,
		CCKeyNews};

	/**
	 * Maps the destination ID to a CC variant, and any other ID yields Unknown. The code and URL
	 * methods below then return null, because their switches have no default branch.
	 */
	public CCDestination ccDestination() {
		String destination_id = instanceApp.getDestinationID();
		if(StringHelper.isSame(destination_id, "ccreflector")) return CCDestination.CCReflector;
		else if(StringHelper.isSame(destination_id, "ccadvance")) return CCDestination.CCAdvance;
		else if(StringHelper.isSame(destination_id, "cctelegram")) return CCDestination.CCTelegram;
		else if(StringHelper.isSame(destination_id, "cckeynews")) return CCDestination.CCKeyNews;
		else return CCDestination.Unknown; }

	public String ccCode() {
		String code = null;
		switch(ccDestination()) {
		case CCReflector:
			code = "gdr";
			break;
		case CCTelegram:
			code = "rmt";
			break;
		case CCAdvance:
			code = "eda";
			break;
		case CCKeyNews:
			code = "keys";
			break; }
		return code; }
	
	public boolean isCC() {	return ccDestination() != CCDestination.Unknown; }
	
	public boolean isKeys() { return ccDestination() == CCDestination.CCKeyNews; }

	/**
	 * Each CC variant has a fixed article feed; breakingFeedURL, submitNewsURL and ccAdURL follow
	 * the same variant-to-value mapping.
	 */
	public String articleFeedURL() {
		String url = null;
		switch(ccDestination()) {
		case CCReflector:
			url = "http://www.gazette-a.example/appfeed";
			break;
		case CCTelegram:
			url = "http://www.gazette-b.example/appfeed";
			break;
		case CCAdvance:
			url = "http://www.gazette-c.example/appfeed";
			break;
		case CCKeyNews:
			url = "http://gazette-d.example/app/kn.atom";
			break; }
		return url; }

	
	public String breakingFeedURL() {
		String url = null;
		switch(ccDestination()) {
		case CCReflector:
			url = "http://www.gazette-a.example/appfeed?sect=bn";
			break;
		case CCTelegram:
			url = "http://www.gazette-b.example/appfeed?sect=bn";
			break;
		case CCAdvance:
			url = "http://www.gazette-c.example/appfeed?sect=bn";
			break;
		case CCKeyNews:
			url = "http://gazette-d.example/app/knbn.atom";
			break; }
		return url; }

	public String submitNewsURL() {
		String url = null;
		switch(ccDestination()) {
		case CCReflector:
			url = "http://dev.gazette-a.example/app/newstip.php?pub=gdr";
			break;
		case CCTelegram:
			url = "http://dev.gazette-a.example/app/newstip.php?pub=rmt";
			break;
		case CCAdvance:
			url = "http://dev.gazette-a.example/app/newstip.php?pub=eda";
			break;
		case CCKeyNews:
			url = "http://dev.gazette-a.example/app/newstip.php?pub=kwc";
			break;
		}
		return url; }

	public String ccAdURL() {
		String url = null;
		switch(ccDestination()) {
		case CCReflector:
			url = "http://static.mediagroup.example/gdr/specs/gdr-app-splash.png";
			break;
		case CCTelegram:
			url = "http://static.mediagroup.example/gdr/specs/rmt-app-splash.png";
			break;
		case CCAdvance:
			url = "http://static.mediagroup.example/gdr/specs/eda-app-splash.png";
			break;
		case CCKeyNews:
			url = "http://static.mediagroup.example/gdr/specs/kn-app-splash.png";
			break; }
		return url; }
	} // App
