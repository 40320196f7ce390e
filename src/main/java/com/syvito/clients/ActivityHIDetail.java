/*
 * Shows the detail screen for one location, named by a GUID in the launching intent, as an HTML
 * page in a WebView, with a map beside it on wide landscape screens. onCreate picks the layout,
 * binds the views, looks up the location and sets up the web view. Each onResume rebuilds the page
 * through makeContent and, in map mode, redraws the marker. makeContent gathers upcoming What's On
 * rows and the next days' opening hours from schedule data. It then writes inline CSS, scripts and
 * body sections chosen by the location's fields, filling {{ key }} placeholders from one JSON
 * object through translate, expandVariable and get. Temporary keys ditem, link and witem are put
 * into that object before a template and removed after it.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.LocationsOverlay;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * A drawer-and-map screen; it overrides isOK from the base and calls the base's drawer setup on
 * each resume.
 */
public class ActivityHIDetail extends AbstractActivityHIDrawerMap
{
	/**
	 * Read from the IKEY_LOCATION_GUID intent extra. It is also compared with each schedule
	 * location's client_1 field to find this location's events and opening hours.
	 */
	public String guid;
	/**
	 * Looked up from guid in _configureData. It stays null when nothing matches, which makes isOK
	 * fail and turns the page and map steps into no-ops.
	 */
	Location location;
	private String url;
	/**
	 * The current tab from AbstractTab. A null tab stops onCreate before any layout is set.
	 */
	AbstractTab tab;
	
	/**
	 * The ui fields are filled by UIHelper.bindViews after setContentView. The map code checks
	 * uiMapView for null before using it, and the resume code checks uiWebView.
	 */
	public MapView uiMapView;
	public WebView uiWebView;
	public View uiView;
	public ImageButton uiOpenCloseButton;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public View uiNavView;
	/**
	 * Set once in onCreate when the wide landscape map layout is chosen. It gates the map setup on
	 * resume and leaves the page's own map link out, since the map is already on screen.
	 */
	private boolean isMapMode = false;
	
    @Override
    public void onCreate(Bundle bundle)
    {
		// Created before super.onCreate and before any lookup, because the location lookup's
		// analytics, the media base URL and the locale all go through DAB.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
    	super.onCreate(bundle);
	    Intent intent = getIntent();
	    // Applies the shared tab setup to this activity from the launching intent before the
	    // current tab is read.
	    AbstractTab.commonActivityIntentSetup(this, intent);
	    
    	try
    	{
    		// getCurrentTab may throw ClassCastException. Both that and a null result end onCreate
    		// early with no layout, so every ui field stays null.
    		tab = AbstractTab.getCurrentTab();

 			if (tab == null) // should never happen
			{
 				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
    	}
    	catch(ClassCastException x)
    	{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
			return;
    	}
 		
		guid = intent.getStringExtra("IKEY_LOCATION_GUID");
    
		// Without a guid nothing is bound or looked up. location stays null, so isOK fails.
		if (guid == null) // should never happen
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "guid=", guid);
		}
		else 
		{
			// Wide landscape gets the layout with a map view and switches on map mode. Any other
			// shape gets the page-only layout.
			if (HIHelper.isWideLandscape(this))
			{
			    setContentView(R.layout.hi_wrapper_detail_map);
			    isMapMode = true;
			}
			else
			    setContentView(R.layout.hi_wrapper_detail);
			
		    // Views must be bound before _configureData and _configureUI, which read the ui
		    // fields. The hookup calls then wire the layout's buttons, image buttons and list
		    // views.
		    UIHelper.bindViews(this);
		    UIHelper.hookupButtons(this);
		    UIHelper.hookupImageButtons(this);
		    UIHelper.hookupListViews(this);
	
		    _configureData();
		    _configureUI();
		    
		    // Restored only after the views are bound and configured, so the helper works on the
		    // final screen.
		    UIBundleHelper.restoreActivityStateFromBundle(this, bundle);

			// Pairs with PostHelper.onDestroy in onDestroy.
			PostHelper.onCreate(this);
		}
    }
    
    @Override
    protected void onPause() 
    {
    	LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
    	// Each resume rebuilds the page, so the What's On and opening-hours filters are checked
    	// again against the time the user comes back.
    	LogHelper.debug(true, this, "onResume", "called");
    	
    	// Without a current tab onCreate set no layout; isOK then closes the screen.
    	if (uiWebView != null)
    		_updateUI();
    	
        // The drawer is set up on every resume, including when onCreate stopped early.
        _configureDrawerData();
        _configureDrawerUI();
    	
	    // Map setup runs only in map mode. Both methods also return at once when the map view or
	    // the location is missing.
	    if (isMapMode)
	    {
				_configureMap();
				_updateMap();
		    }
        
	    super.onResume();
	}
    
    @Override
    protected void onDestroy() 
    {
    	LogHelper.debug(true, this, "onDestroy", "called");
    	// Asks the VM for a garbage collection before the base class tears the activity down.
    	System.gc();
        super.onDestroy();
        // Counterpart of PostHelper.onCreate in onCreate.
        PostHelper.onDestroy(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
		super.onSaveInstanceState(bundle);
		// Written after the base state, into the same bundle that onCreate later passes to
		// restoreActivityStateFromBundle.
		UIBundleHelper.saveActivityStateToBundle(this, bundle);
    }
    
    @Override
    protected boolean isOK()
    {
    	// True only when both guid and location are set. location can be set only after guid
    	// passed the onCreate check, so a missing guid is reported first.
    	boolean result = false;
    	
    	if (guid == null)
    	{
    		LogHelper.error(true, this, "isOK", "guid == null");
    	}
    	else if (location == null)
    	{
    		LogHelper.error(true, this, "isOK", "location == null");
    	}
    	else
    	{
    		result = true;
    	}
    	
    	return result;
    }
    
	protected void _configureData() 
	{
		// HIHelper.getLocationByGUID may give null for an unknown guid. Later steps check location
		// rather than failing here.
		location = HIHelper.getLocationByGUID(guid);
		
		LogHelper.debug(true, this, "_configureData", "lineLocation=", location, "guid=", guid);

		// Analytics is recorded with whatever the lookup returned, including null.
		DAB.analyticsTrackLocation(location);
	}
	
    protected void _configureUI() 
	{
		// The background view is set up even when the web view or the location is missing.
		HIHelper.setupBackgroundView(this, uiView);
		
		if (uiWebView == null)
			LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
		else if (location == null)
			LogHelper.error(true, this, "_configureUI", "unexpected lineLocation=null");
		else
		{
			// Links followed inside the page go through HIWebViewClient, which is built with the
			// location's title.
			uiWebView.setWebViewClient(new HIWebViewClient(this, location.getTitle()));
			// Color 0 is fully transparent ARGB. It matches the page's transparent body, so the
			// background view shows through the page.
			uiWebView.setBackgroundColor(0);
			// JavaScript is needed for the page's audio_js player and for the over_js script
			// behind Show More.
			uiWebView.getSettings().setJavaScriptEnabled(true);
			HIHelper.setNavTitle(this, uiNavTitle, location);
			HIHelper.setNavIcon(this, uiNavIcon, location);
		}
	}
    	
	

    protected void _updateUI() 
	{
		// makeContent gives an empty string, not null, when location is null.
		final String body = makeContent();
		
		if (body == null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected body=null");
		}
		else 
		{
	        // The full HTML is written to standard error between marker lines each time the page
	        // is built.
	        System.err.println("--- BODY ---");
	        System.err.println(body);
	        System.err.println("--- END ---");
	        // Copied into a final local so the anonymous Runnable can capture it.
	        final String html = body;

				// WebView calls must run on the UI thread, so the load is posted there.
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
			    	String url = "file://" + DAB.instance.ORIGINAL_PATH + "/l/media/";
					// loadDataWithBaseURL is used so that this file base applies. No history URL
					// is given.
					uiWebView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
				}
			});

		}
	}
	
	protected void _configureMap()
	{
		// Same guard as _updateMap: with no map view, no location or no map mode there is nothing
		// to do.
		if (uiMapView == null || location == null || isMapMode == false)
		{
			return;
		}
		
	}
	
	protected void _updateMap()
	{
		if (uiMapView == null || location == null || isMapMode == false)
		{
			return;
		}
		
    	// make the map marker
		
		LLBox box = new LLBox();
		
		// The marker list holds at most this one location. It stays empty when
		// LocationsOverlay.isUsable rejects the location, and the box then falls back to
		// HIHelper's default area.
		ArrayList<Location> lineLocations = new ArrayList<Location>();
		
		if (LocationsOverlay.isUsable(location))
		{
			lineLocations.add(location);
			box.addLL(location.getLL());
		}
		else
		{
			HIHelper.addDefaultToMapBox(box);
		}
		
		// Overlays are cleared first because this runs on every resume. Without the clear, a new
		// marker overlay would be added on top of the old one each time.
		uiMapView.getOverlays().clear();
		uiMapView.getOverlays().add(new LocationsOverlay.HIMarker(lineLocations, null));

		// The map moves only for a valid box. GeoPoint takes degrees times a million, which is why
		// the E6 getters are used: 51.5 degrees becomes 51500000.
		if (box.isValid())
		{
			LL center = box.getCenter();
			MapController mapController = uiMapView.getController();
			GeoPoint origin = new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6());
			mapController.setCenter(origin);
			mapController.setZoom(16); // TODO: calculate somehow
		}
	}
	
    /**
     * Builds the page as one HTML string in three stages: What's On rows into whatsonds, the
     * coming days' opening hours into hourds, then head and body. Placeholders are filled from d.
     * Returns an empty string when location is null.
     */
    private String makeContent()
    {
    	String result = "";
    	
    	if (location == null)
    	{
    		// nothing
    	}
    	else
    	{
    		// The locale only picks the wording of the coupon association link further down.
    		Locale localeLocale = DAB.localeLocale();
    		
	    	// d is the single lookup root for every template. item holds the location's data, and
	    	// ditem, link and witem are added and removed around each loop body.
	    	JSONObject d = new JSONObject();
	    	{
	        	put(d, "item", location.getD());
	    	}
        	
    		List<JSONObject> hourds = new ArrayList<JSONObject>();
    		List<JSONObject> whatsonds = new ArrayList<JSONObject>();

    		// Entries on or after this cutoff are hidden (What's On) or left out (opening hours).
    		// It lies four days on from the base DateHelper.addDays uses for a null date.
    		Date cutoff = DateHelper.addDays(null, 4);
    		
    		// Set when any What's On row gets hidden, so that the Show More link is written.
    		boolean has_over = false;
    		
			// do/while(false) lets break skip the rest of the gathering when there is no theme or
			// no event, leaving whatsonds empty.
			do // ease of break
			{
				List<Location>events;
				List<JSONObject> events_d;
				
				// A location that has its own schedule is its own only event. Otherwise the events
				// are the What's On theme locations whose client_1 equals this guid.
				if (HIScheduleItem.getEventSchedule(location, true).size() > 0)
				{
					events = new ArrayList<Location>();
					events.add(location);
				}
				else
				{
			 		Theme wo_theme = HIHelper.getThemeByTitle("What's On");
			 		
			 		if (wo_theme == null)
			 		{
			 			LogHelper.error(true, this, "'What's On' theme not found");
			 			break;
			 		}
	
			 		events = new ArrayList<Location>();
	
			 		for (Location l : wo_theme.getLocations())
			 		{
			 			String client_1 = l.getString("client_1", null);
			 			
			 			if (StringHelper.isSame(guid, client_1))
			 			{
			 				events.add(l);
			 			}
			 		}
				}
				
	 			if (events == null || events.isEmpty())
	 			{
	 				break; // no events
	 			}
	 			
				// now_hm is the current time as a number from DateHelper.intizeHM, compared with
				// each entry's event_time below.
				Date now = new Date();
				long now_hm = DateHelper.intizeHM(now);
				
	 			for (Location l : events)
	 			{
	 				events_d = HIScheduleItem.getEventSchedule(l, true);
					
					for (JSONObject eventd : events_d)
					{
						// Entries with no event_start cannot be dated and are skipped.
						String event_starts = ItemJSON.getString(eventd, "event_start", "");
						
						if (StringHelper.isEmpty(event_starts))
							continue;
						
						Date event_start = DateHelper.parseIsoDate(event_starts);
						
						// Entries starting before now are dropped. An entry starting today is kept
						// unless it has a nonzero event_time below now_hm, so an event_time of 0
						// always keeps a today entry.
						if (DateHelper.isDateBeforeDate(event_start, now))
							continue;
						
						if (DateHelper.isToday(event_start))
						{
							int event_time = ItemJSON.getInt(eventd, "event_time", 0);
							if (event_time != 0)
							{
								if (event_time < now_hm)
									continue; // is today, but in the past
							}
						}
						
						JSONObject whatsond = new JSONObject();
						
						// Each row starts from the event location's fields, so {{ witem.title }}
						// in the body prints that location's title.
						whatsond.putAll(l.getD());
						
						// The sort key is day value times 10000 plus event_time. With a day value
						// of 5 and an event_time of 1930 the key is 51930, which orders by day
						// first and then by time while event_time stays below 10000.
						ItemJSON.setLong(whatsond, "sort", 
								(((DateHelper.intizeYMD(event_start)) * 100L) * 100L) + ItemJSON.getInt(eventd, "event_time", 0));
						// The summary is weekday, day of month and month, then the event_times
						// text after a <br>. That markup is why the body prints it with |safe.
						ItemJSON.setString(whatsond, "summary", String.format("%s %d %s<br>%s", 
								DateHelper.formatWeekday3(event_start), 
								DateHelper.getDayOfMonth(event_start), 
								DateHelper.formatMonth3(event_start), 
								ItemJSON.getString(eventd, "event_times", "")));
						
						// Rows starting on or after the cutoff are marked over. The div.item.over
						// rule hides them until Show More is used.
						if (!(DateHelper.isDateBeforeDate(event_start, cutoff)))
						{
							ItemJSON.setString(whatsond, "over", "over");
							has_over = true;
						}
						
						whatsonds.add(whatsond);				
					}
	 			}
	 			
				// Collections.sort is stable, so rows with equal keys keep the order they were
				// gathered in.
				Collections.sort(whatsonds, new Comparator<JSONObject>(){
					@Override
					public int compare(JSONObject mi1, JSONObject mi2) {
						return ItemJSON.getInt(mi1, "sort", 0) - ItemJSON.getInt(mi2, "sort", 0);
					}
				});
	
				// After sorting, only the first six rows stay visible. With nine rows, the seventh
				// to ninth are marked over, and any rows past the cutoff among the first six are
				// already marked.
				int max = 6;
				int count = 0;
				
				for (JSONObject whatsond : whatsonds)
				{
					count++;
					if (count > max)
					{
						ItemJSON.setString(whatsond, "over", "over");
						has_over = true;
					}
				}
			}
			while (false);
			
		    // Same break-out pattern: a missing Opening Hours theme leaves hourds empty.
		    do // ease of break
		    {
		 		Theme hours_theme = HIHelper.getThemeByTitle("Opening Hours");
		 		
		 		if (hours_theme == null)
		 		{
		 			LogHelper.error(true, this, "'Opening Hours' theme not found");
		 			break;
		 		}

		 		// Only hours locations whose client_1 equals this guid contribute entries.
		 		for (Location l : HIHelper.getLocationsForTheme(hours_theme))
		 		{
		 			String client_1 = l.getString("client_1", null);
		 			
		 			if (StringHelper.isSame(guid, client_1))
		 			{
		 				for (JSONObject eventd : HIScheduleItem.getEventSchedule(l, true))
						{
							String event_starts = ItemJSON.getString(eventd, "event_start", "");
							
							if (StringHelper.isEmpty(event_starts))
							{
								continue;
							}
							
							Date event_start = DateHelper.parseIsoDate(event_starts);
							
							// With a null second argument the comparison uses DateHelper's default
							// date, and entries before it are skipped as past. Only entries before
							// the four-day cutoff are kept.
							if (DateHelper.isDateBeforeDate(event_start, null)) // past
								continue;

							if (DateHelper.isDateBeforeDate(event_start, cutoff)) // within the cutoff
							{
								JSONObject hourd = new JSONObject();
								
								// Each hours row holds the event_times text (or "-"), the source
								// GUID, a day-only sort key, and "Today" or the
								// DateHelper.formatWeekday3 text as its summary.
								ItemJSON.setString(hourd, "title", ItemJSON.getString(eventd, "event_times", "-"));
								ItemJSON.setString(hourd, "guid", l.getGUID());
								ItemJSON.setLong(hourd, "sort", DateHelper.intizeYMD(event_start));
	
								if (DateHelper.isToday(event_start))
								{
									ItemJSON.setString(hourd, "summary", "Today");
								}
								else 
								{
									ItemJSON.setString(hourd, "summary", DateHelper.formatWeekday3(event_start));
								}
								
								hourds.add(hourd);
							}
						}
		 			}
		 		}
		    	
				// Ordered by day. Entries on the same day keep their gathering order because the
				// sort is stable.
				Collections.sort(hourds, new Comparator<JSONObject>(){
					@Override
					public int compare(JSONObject mi1, JSONObject mi2) {
						return ItemJSON.getInt(mi1, "sort", 0) - ItemJSON.getInt(mi2, "sort", 0);
					}
				});
		    }
		    while (false);
	  	
	  	// The head holds fixed CSS and the audio script. The body sections depend on which of the
	  	// location's fields pass isTrue.
	  	StringBuffer buf = new StringBuffer();
	  	
	  	buf.append("<html>\n");
	  	buf.append("<head>\n");
	  	buf.append("    <meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>\n");
	  	buf.append("    <title></title>\n");
	  	buf.append("    <style type='text/css'>\n");
	  	buf.append("	@font-face {\n");
	  	buf.append("		font-family: 'Mayfield';\n");
	  	// Relative media paths like this resolve against the file base URL set in _updateUI.
	  	buf.append("		src: url('../media/mayfield.ttf') format('truetype');\n");
	  	buf.append("	}\n");
	  	buf.append("    html {\n");
	  	buf.append("	    height: 101%;\n");
	  	buf.append("    }\n");
	  	buf.append("    body {\n");
	  	buf.append("	    margin: auto;\n");
	  	buf.append("	    width: 100%;\n");
	  	buf.append("	    background: transparent;\n");
	  	buf.append("    }\n");
	  	buf.append("    * {\n");
	  	buf.append("	    font-family: Arial, Helvetica, sans-serif;\n");
	  	buf.append("	    color: rgb(58,88,107);\n");
	  	buf.append("    }\n");
	  	buf.append("    #id_core {\n");
	  	buf.append("	    background: #e2f4f7;\n");
	  	buf.append("	    max-width: 100%;\n");
	  	buf.append("	    overflow: hidden;\n");
	  	buf.append("    }\n");
	  	buf.append("    #id_branding img {\n");
	  	buf.append("    	width: 320px;\n");
	  	buf.append("    	margin: 0 auto 0 auto;\n");
	  	buf.append("    	display: block;\n");
	  	buf.append("    }\n");
	  	buf.append("    div.content {\n");
	  	buf.append("	    padding: 16px;\n");
	  	buf.append("    }\n");
	  	buf.append("\th1, h2, h3, p, ul {\n");
	  	buf.append("		margin: 0px;\n");
	  	buf.append("	}\n");
	  	buf.append("    h1 {\n");
	  	buf.append("		margin-top: 5px;\n");
	  	buf.append("		font-family: Mayfield;\n");
	  	buf.append("		font-size: 24px;\n");
	  	buf.append("    }\n");
	  	buf.append("	div.ltype_page h1 {\n");
	  	buf.append("	    font-family: Arial, Helvetica, sans-serif;\n");
	  	buf.append("		font-size: 22px;\n");
	  	buf.append("	}\n");
	  	buf.append("h2 { padding: 10px 0 5px 0; }\n");
	  	buf.append("ul { margin-top: 20px; margin-bottom: 20px; }\n");
	  	buf.append("	h2, h3 { margin: 15px 0; }\n");
	  	buf.append("	p + p {\n");
	  	buf.append("		margin-top: 10px;\n");
	  	buf.append("	}\n");
	  	// Hides What's On rows whose class includes over. over_js.unhide rewrites their class to
	  	// bring them back.
	  	buf.append("div.item.over { display: none; }\n");
	  	buf.append("	audio {\n");
	  	buf.append("		position: relative;\n");
	  	buf.append("		width: 10px;\n");
	  	buf.append("		height: 1px;\n");
	  	buf.append("		left: -400px;\n");
	  	buf.append("	}\n");
	  	
	  	buf.append("\n");
	  	buf.append("	/*\n");
	  	buf.append("	 *	Action Items \n");
	  	buf.append("	 */\n");
	  	buf.append("    div.action.title {\n");
	  	buf.append("	    background: rgb(58,88,107);\n");
	  	buf.append("	}\n");
	  	buf.append("    div.action.title div {\n");
	  	buf.append("		color: white;\n");
	  	buf.append("	}\n");
	  	buf.append("    div.action {\n");
	  	buf.append("	    width: 100%;\n");
	  	buf.append("	    padding: 12px;\n");
	  	buf.append("	    background: white;\n");
	  	
	  	// Resting action buttons fade from the first colour to the second. The :active rule below
	  	// reverses them to give a pressed look.
	  	final String hexColorFrom = "#e2f4f7";
	  	final String hexColorTo = "#d1dfe1";
	  	
	  	buf.append("background-image: -webkit-gradient(linear, left top, left bottom, from( " + hexColorFrom + "), to( " + hexColorTo + ")); /* Saf4+, Chrome */");
	  	buf.append("background-image: -webkit-linear-gradient(" + hexColorFrom + ", " + hexColorTo + "); /* Chrome 10+, Saf5.1+ */");
	  	buf.append("background-image: -moz-linear-gradient(" + hexColorFrom + ", " + hexColorTo + "); /* FF3.6 */");
	  	buf.append("background-image: -ms-linear-gradient(" + hexColorFrom + ", " + hexColorTo + "); /* IE10 */");
	  	buf.append("background-image: -o-linear-gradient(" + hexColorFrom + ", " + hexColorTo + "); /* Opera 11.10+ */");
	  	buf.append("background-image: linear-gradient(" + hexColorFrom + ", " + hexColorTo + ");");
	  	
	  	buf.append("		clear: both;\n");
	  	buf.append("		position: relative;\n");
	  	buf.append("    }\n");
	  	buf.append("	div.action:active {\n");
	    buf.append("background-image: -webkit-gradient(linear, left top, left bottom, from( " + hexColorTo + "), to( " + hexColorFrom + ")) !important; /* Saf4+, Chrome */");
	  	buf.append("background-image: -webkit-linear-gradient(" + hexColorTo + ", " + hexColorFrom + "); /* Chrome 10+, Saf5.1+ */");
	  	buf.append("background-image: -moz-linear-gradient(" + hexColorTo + ", " + hexColorFrom + "); /* FF3.6 */");
	  	buf.append("background-image: -ms-linear-gradient(" + hexColorTo + ", " + hexColorFrom + "); /* IE10 */");
	  	buf.append("background-image: -o-linear-gradient(" + hexColorFrom + ", " + hexColorTo + "); /* Opera 11.10+ */");
	  	buf.append("background-image: linear-gradient(" + hexColorTo + ", " + hexColorFrom + ");");
	  	buf.append("	}\n");
	  	buf.append("    div.action, div.action * {\n");
	  	buf.append("	    font-weight: bold;\n");
	  	buf.append("    }\n");
	  	buf.append("	a *,  \n");
	  	buf.append("	a:hover *, \n");
	  	buf.append("	a:visited *,\n");
	  	buf.append("	a, \n");
	  	buf.append("	a:hover, \n");
	  	buf.append("	a:visited {\n");
	  	buf.append("		-webkit-touch-callout: none;\n");
	  	buf.append("		text-decoration: none;\n");
	  	buf.append("	}\n");
	  	buf.append("	div.content a *,  \n");
	  	buf.append("	div.content a:hover *, \n");
	  	buf.append("	div.content a:visited *,\n");
	  	buf.append("	div.content a, \n");
	  	buf.append("	div.content a:hover, \n");
	  	buf.append("	div.content a:visited {\n");
	  	buf.append("		text-decoration: none;\n");
	  	buf.append("	}\n");
	  	buf.append("	div.content a strong { text-decoration: underline; }  \n");
	  	buf.append("	div.action .inner {\n");
	  	buf.append("	    padding-left: 25px;\n");
	  	buf.append("	}\n");
	
	  	buf.append("    div.action div.share {\n");
	  	buf.append("		background: url(../media/glyphicons_share_small@2x.png) no-repeat 0px 3px;\n");
	  	buf.append("		background-size: 16px 12px;\n");
	  	buf.append("    }\n");
	  	
	  	buf.append("    div.action div.menu {\n");
	  	buf.append("	    background: url(../media/pdf@2x.png) no-repeat 0px 2px;\n");
	  	buf.append("	    background-size: 17px 17px;\n");
	  	buf.append("    }\n");
	  	buf.append("    div.action div.phone {\n");
	  	buf.append("	    background: url(../media/icon_phone@2x.png) no-repeat 3px 0;\n");
	  	buf.append("	    background-size: 12px 19px;\n");
	  	buf.append("    }\n");
	  	buf.append("    div.action div.map {\n");
	  	buf.append("	    background: url(../media/icon_location@2x.png) no-repeat 3px 1px;\n");
	  	buf.append("	    background-size: 10px 17px;\n");
	  	buf.append("    }\n");
	  	buf.append("    div.action div.booknow {\n");
	  	buf.append("	    background: url(../media/dpj_book_online@2x.png) no-repeat;\n");
	  	buf.append("	    background-size: 16px 16px;\n");
	  	buf.append("    }\n");
	  	buf.append("    div.action div.audio {\n");
	  	buf.append("	    background: url(../media/icon_audio@2x.png) no-repeat 0 2px;\n");
	  	buf.append("	    background-size: 17px 17px;\n");
	  	buf.append("    }\n");
	  	buf.append("    div.action.playing div.audio {\n");
	  	buf.append("	    background: url(../media/icon_audio_play@2x.png) no-repeat 0 2px;\n");
	  	buf.append("	    background-size: 17px 17px;\n");
	  	buf.append("    }\n");
	  	buf.append("	div.action .arrow {\n");
	  	buf.append("		width: 9px;\n");
	  	buf.append("		height: 13px;\n");
	  	buf.append("	    background: url(../media/arrow_fwd@2x.png) no-repeat right center;\n");
	  	buf.append("	    background-size: 9px 13px;\n");
	  	buf.append("		float: right;\n");
	  	buf.append("		position: absolute;\n");
	  	buf.append("		top: 15px;\n");
	  	buf.append("		right: 34px;\n");
	  	buf.append("	}\n");
	  	buf.append("\n");
	  	buf.append("	/*\n");
	  	buf.append("	 *	Common to What's On + Hours\n");
	  	buf.append("	 */\n");
	  	buf.append("    div.header {\n");
	  	buf.append("	    width: 100%;\n");
	  	buf.append("	    padding: 12px;\n");
	  	buf.append("	    background: rgb(58,88,107);\n");
	  	buf.append("		clear: both;\n");
	  	buf.append("    }\n");
	  	buf.append("    div.header * {\n");
	  	buf.append("		color: white;\n");
	  	buf.append("	}\n");
	  	buf.append("	div.item {\n");
	  	buf.append("	    width: 100%;\n");
	  	buf.append("	    padding: 12px 12px 0 12px;\n");
	  	buf.append("	    background: -webkit-linear-gradient(#e2f4f7 0%, #d1dfe1 100%);\n");
	  	buf.append("		clear: both;\n");
	  	buf.append("		min-height: 30px;\n");
	  	buf.append("	}\n");
	  	buf.append("	div.item * {\n");
	  	buf.append("		font-weight: normal;\n");
	  	buf.append("		font-size: 12px;\n");
	  	buf.append("	}\n");
	  	buf.append("\n");
	  	buf.append("	/*\n");
	  	buf.append("	 *	What's On\n");
	  	buf.append("	 */\n");
	  	buf.append("    div.whatson.header div.inner {\n");
	  	buf.append("	    background: url(../media/footer_whatson@2x.png) no-repeat 0px -3px;\n");
	  	buf.append("	    padding-left: 40px;\n");
	  	buf.append("	    background-size: 25px 25px;\n");
	  	buf.append("	}\n");
	  	buf.append("	div.whatson.item div.when {\n");
	  	buf.append("		padding-top: 3px;\n");
	  	buf.append("		padding-bottom: 10px;\n");
	  	buf.append("		min-width: 110px;\n");
	  	buf.append("		xmax-width: 110px;\n");
	  	buf.append("		float: left;\n");
	  	buf.append("	}\n");
	  	buf.append("	div.whatson.item div.title {\n");
	  	buf.append("		padding-top: 2px;\n");
	  	buf.append("		padding-bottom: 10px;\n");
	  	buf.append("		float: left;\n");
	  	buf.append("		max-width: 185px;\n");
	  	buf.append("	}\n");
	  	buf.append("	body.whatson201209 div.whatson.item div.when {\n");
	  	buf.append("		min-width: 85px;\n");
	  	buf.append("		max-width: 85px;\n");
	  	buf.append("	}\n");
	  	buf.append("	body.whatson201209 div.whatson.item div.title {\n");
	  	buf.append("		xmax-width: 210px;\n");
		buf.append("	}\n");
	  	
	  	buf.append("\n");
	  	buf.append("	/*\n");
	  	buf.append("	 *	Opening hours\n");
	  	buf.append("	 */\n");
	  	buf.append("    div.hours.header div.inner {\n");
	  	buf.append("	    background: url(../media/icon_openinghours@2x.png) no-repeat 0px -3px;\n");
	  	buf.append("	    padding-left: 40px;\n");
	  	buf.append("	    background-size: 25px 25px;\n");
	  	buf.append("	}\n");
	  
	  
	  	buf.append("	div.hours.item div.when {\n");
	  	buf.append("		padding-top: 3px;\n");
	  	buf.append("		min-width: 65px;\n");
	  	buf.append("		max-width: 65px;\n");
	  	buf.append("		float: left;\n");
	  	buf.append("	}\n");
	  	buf.append("	div.hours.item div.title {\n");
	  	buf.append("		padding-top: 2px;\n");
	  	buf.append("		padding-bottom: 10px;\n");
	  	buf.append("		float: left;\n");
	  	buf.append("		xmax-width: 200px;\n");
	  	buf.append("	}\n");
	  	buf.append("	iframe { border: 0 }\n");

		// Coupons get extra header, ridged background and expiry styles, which the coupon body
		// below uses.
		if (location.isLType("coupon"))
	  	{
	  	buf.append(" #header {");
	  	buf.append("     padding: 12px;");
	  	buf.append("     background-color: #2d4757;");
	  	buf.append(" }");
	  	buf.append(" #header h1 {");
	  	buf.append("     font-family: Arial, Helvetica, sans-serif;");
	  	buf.append("     color: white;");
	  	buf.append(" }");
	  	buf.append(" div.content {");
	  	buf.append("     background: url(../media/repeating_coupon_ridge.png) repeat-x 0px 0px;");
	  	buf.append(" }");
	  	buf.append(" .expires {");
	  	buf.append("     font-size: 24px;");
	  	buf.append(" }");
	  	}
	  	
	  	buf.append("    </style>\n");
	  	
	  	// audio_js binds id_audio and id_play on first use, and is_setup keeps the listeners from
	  	// being added twice. playState sets the button class to 'action playing' while sound
	  	// plays, which swaps in the play icon through CSS.
	  	buf.append("<script type='text/javascript'>\n");
	  	buf.append("audio_js = {\n");
	    buf.append("	is_setup : false,\n");
	    buf.append("	e_audio : null,\n");
	    buf.append("	e_play : null,\n");
	    buf.append("\n");
	    buf.append("	setup : function() {\n");
	    buf.append("		if (audio_js.is_setup) {\n");
	    buf.append("			return;\n");
	    buf.append("		} else {\n");
	    buf.append("			audio_js.is_setup = 1;\n");
	    buf.append("		}\n");
	    buf.append("\n");
	    buf.append("		audio_js.e_audio = document.getElementById('id_audio');\n");
	    buf.append("		audio_js.e_play = document.getElementById('id_play');\n");
	    buf.append("\n");
	    buf.append("		audio_js.e_audio.addEventListener('error', audio_js.on_error, false);\n");
	    buf.append("		audio_js.e_audio.addEventListener('play', audio_js.on_play, false);\n");
	    buf.append("		audio_js.e_audio.addEventListener('pause', audio_js.on_pause, false);\n");
	    buf.append("		audio_js.e_audio.addEventListener('ended', audio_js.on_ended, false);\n");
	    buf.append("	},\n");
	    buf.append("\n");
		buf.append("	playState : function(is_on) {\n");
	    buf.append("		if (audio_js.e_audio.paused || audio_js.e_audio.ended) {\n");
	    buf.append("			audio_js.e_play.className = 'action';\n");
	    buf.append("		} else {\n");
	    buf.append("			audio_js.e_play.className = 'action playing';\n");
	    buf.append("		}\n");
	    buf.append("	},\n");
	    buf.append("\n");
	    buf.append("	playPause : function() {\n");
	    buf.append("		audio_js.setup();\n");
	    buf.append("\n");
	    buf.append("		if (audio_js.e_audio.paused) {\n");
	    buf.append("			audio_js.e_audio.play();\n");
	    buf.append("		} else {\n");
	    buf.append("			audio_js.e_audio.pause();\n");
	    buf.append("		}\n");
	    buf.append("\n");
	    buf.append("		audio_js.playState();\n");
	    buf.append("	},\n");
	    buf.append("\n");
	    buf.append("	on_play : function() {\n");
	    buf.append("		audio_js.playState();\n");
	    buf.append("	},\n");
	    buf.append("\n");
	    buf.append("	on_pause : function() {\n");
	    buf.append("		audio_js.playState();\n");
	    buf.append("	},\n");
	    buf.append("\n");
	    buf.append("	on_ended : function() {\n");
	    buf.append("		audio_js.playState();\n");
	    buf.append("	},\n");
	    buf.append("\n");
	    buf.append("	on_error : function() {\n");
	    buf.append("		alert('Audio could not be played');\n");
	    buf.append("		audio_js.playState();\n");
	    buf.append("	},\n");
	    buf.append("\n");
	    buf.append("	end : 0\n");
	    buf.append("};\n");
	    buf.append("</script>\n");
	  	
	  	buf.append("</head>\n");
	  	
	  	// d holds no body_class key, so the body class comes out empty. The core div gets ltype_
	  	// plus the location's ltype, which the div.ltype_page h1 rule targets.
	  	buf.append(translate(d, "<body class='{{ body_class }}'>\n"));
	  	buf.append(translate(d, "<div id='id_core' ontouchstart='' class='ltype_{{ item.ltype }}'>\n"));
	  	
		// Coupons get their own layout: a title header, raw content, optional Where and Expires
		// sections and a link to the associated location. None of the action rows below are
		// written for them.
		if (location.isLType("coupon"))
		{
		  	buf.append("<div id='header'>");
		  	buf.append(translate(d, "    <h1>{{ item.title }}</h1>"));
		  	buf.append("</div>");
		  	buf.append("<div class='content'>");
		  	// |safe keeps the content's HTML as it is. Placeholders without a filter go through
		  	// StringHelper.u2h.
		  	buf.append(translate(d, "    {{ item.content|safe }}"));
		  	
		  	// Where and Expires are written only when their structured fields pass isTrue, so an
		  	// empty string leaves the section out.
		  	if (isTrue(d, "item.structured.association"))
		  	{
		  		final String lHICouponWhere = Translations.translate("Where", "lHICouponWhere");
		  		buf.append(" <h3>" + lHICouponWhere + "</h3>");
			  	buf.append(" <p>");
			  	buf.append(translate(d, "    {{ item.structured.association }}"));
			  	buf.append(" </p>");
		  	}
		  	
		  	if (isTrue(d, "item.structured.end_readable"))
		  	{
		  		final String lHICouponExpires = Translations.translate("Expires", "lHICouponExpires");
		  		buf.append(" <h3>" + lHICouponExpires + "</h3>");
			  	buf.append(" <p class='expires'>");
			  	buf.append(translate(d, "    {{ item.structured.end_readable }}"));
			  	buf.append(" </p>");
		  	}
		  	
		  	buf.append("</div>");
		  	
		  	if (isTrue(d, "item.structured.association"))
		  	{
			  	// Points, through the app's own go/location scheme, at the location whose GUID is
			  	// in item.client_1.
			  	buf.append(translate(d, "<a href='damhamiltonisland2014://go/location/{{ item.client_1 }}/'>"));
			  	buf.append(translate(d, "<div class='action'>"));
			  	
			  	// The Chinese wording is used only when DAB.localeLocale returns Locale.CHINA
			  	// itself. Every other locale gets the English sentence.
			  	if (localeLocale == Locale.CHINA)
			  		buf.append(translate(d, "    <div class='association'>更多{{ item.structured.association }}活动资讯</div>"));
			  	else
			  		buf.append(translate(d, "    <div class='association'>Find out more about {{ item.structured.association }}</div>"));
			  	
			  	buf.append(" <div class='arrow'></div>");
			  	buf.append("</div>");
		  	}
		}
		else
		{
	    	// The branding image is drawn at the structured width and height and centred by the
	    	// #id_branding img rule.
	    	if (isTrue(d, "item.structured.image_url"))
	    	{
	    	  	buf.append("	<div id='id_branding'>\n");
	    	  	buf.append(translate(d, "		<img src='{{ item.structured.image_url }}'\n"));
	    	  	buf.append(translate(d, "		     width='{{ item.structured.image_swidth }}'\n"));
	    	  	buf.append(translate(d, "			 height='{{ item.structured.image_sheight }}' />\n"));
	    	  	buf.append("	</div>\n");
	    	}

	    	// The row carries id_play, the element audio_js looks up to switch the play icon.
	    	if (isTrue(d, "item.audio"))
	    	{
	    		final String lHIPlayStopAudio = Translations.translate("Play / Stop Audio", "lHIPlayStopAudio");
	    		
	    	  	buf.append(translate(d, "	<a href='{{ item.audio }}'>"));
	    	  	
	    	  	buf.append("<div class='action' id='id_play'>\n");
	    	  	buf.append("		<div class='audio inner'>\n");
	    	  	buf.append("		" + lHIPlayStopAudio + "\n");
	    	  	buf.append("		</div>\n");
	    	  	buf.append("		<div class='arrow'></div>\n");
	    	  	buf.append("	</div></a>\n");
	    	}

	    	if (isTrue(d, "item.phone"))
	    	{
	    		final String lHICallPhoneNumber = Translations.translate("Call", "lHICallPhoneNumber");
	    		
	    	  	// The tel: link hands the number to the device's dialer when tapped.
	    	  	buf.append(translate(d, "	<a href='tel:{{ item.phone }}'>\n"));
	    	  	buf.append("	<div class='action'>\n");
	    	  	buf.append(translate(d, "		<div class='phone inner'>" + lHICallPhoneNumber + " {{ item.phone }}</div>\n"));
	    	  	buf.append("		<div class='arrow'></div>\n");
	    	  	buf.append("	</div>\n");
	    	  	buf.append("	</a>\n");
	    	}

	    	// The map link is left out for locations flagged inaccurate, and in map mode, where
	    	// the map is already beside the page.
	    	if (isTrue(d, "item.inaccurate") || isMapMode)
	    	{
	    		// nothing
	    	}
	    	else
	    	{	
	    		final String lHIViewLocationOnMap = Translations.translate("View location on map", "lHIViewLocationOnMap");
	    		
	    	  	buf.append(translate(d, "	<a href='damhamiltonisland2014://go/map/{{ item.guid }}/'>\n"));
	    	  	buf.append("	<div class='action'>\n");
	    	  	buf.append("		<div class='map inner'>" + lHIViewLocationOnMap + "</div>\n");
	    	  	buf.append("		<div class='arrow'></div>\n");
	    	  	buf.append("	</div>\n");
	    	  	buf.append("	</a>\n");
	    	}
	    	
	    	JSONArray documents = ItemJSON.getJSONArray(d, "item.documents");
	    	
	    	LogHelper.debug(true, this, "d=", d);
	    	LogHelper.debug(true, this, "documents=", documents);
	    	
    		// A documents array replaces the single menu, timetable and treatment links. Each
    		// document becomes its own row.
    		if (documents != null)
    		{
    			for (JSONObject ditem : ItemJSON.iterateJSONObject(documents))
    			{
    	    		// ditem is added to d so that {{ ditem.* }} resolves, then removed so it does
    	    		// not outlive this row.
    	    		put(d, "ditem", ditem);
    	    		
    	    		buf.append(translate(d, "<a href='{{ ditem.pdf_url }}'>"));
    	    		buf.append("<div class='action'>");
    	    		buf.append(translate(d, "<div class='menu inner'>{{ ditem.title }}</div>"));
    	    		buf.append("<div class='arrow'></div>");
    	    		buf.append("</div>");
    	    		buf.append("</a>");
    	    		
    	    		remove(d, "ditem");
    			}
    		}
    		else
    		{
	    		if (isTrue(d, "item.menu_url"))
	    		{
	    			final String lHIViewMenu = Translations.translate("View menu", "lHIViewMenu");
	    			
	    	  		buf.append(translate(d, "	<a href='{{ item.menu_url }}'>\n"));
	    	  		buf.append("	<div class='action'>\n");
	    	  		buf.append("		<div class='menu inner'>" + lHIViewMenu + "</div>\n");
	    	  		buf.append("		<div class='arrow'></div>\n");
	    	  		buf.append("	</div>\n");
	    	  		buf.append("	</a>\n");
	    	  	}
	    		
	    		if (isTrue(d, "item.pdf_url"))
	    		{
	    			final String lHIViewSchedule = Translations.translate("View timetable", "lHIViewSchdule");
	    			
			    	buf.append(translate(d, "<a href='{{ item.pdf_url }}'>"));
			    	buf.append("<div class='action'>");
			    	buf.append("    <div class='menu inner'>" + lHIViewSchedule + "</div>");
			    	buf.append("    <div class='arrow'></div>");
			    	buf.append("</div>");
			    	buf.append("</a>");
	    		}

	    		if (isTrue(d, "item.treatment_url"))
	    		{
	    			final String lHIViewTreatmentMenu = Translations.translate("View treatment menu", "lHIViewTreatmentMenu");
	    			
			    	buf.append(translate(d, "<a href='{{ item.treatment_url }}'>"));
			    	buf.append("<div class='action'>");
			    	buf.append("    <div class='menu inner'>" + lHIViewTreatmentMenu + "</div>");
			    	buf.append("    <div class='arrow'></div>");
			    	buf.append("</div>");
			    	buf.append("</a>");
	    		}	    	
    		}
	    	
	    	if (isTrue(d, "item.booking_url"))
	    	{
	    		final String lHICheckAvailability = Translations.translate("Check availability", "lHICheckAvailability");
	    		
	    	  	buf.append(translate(d, "	<a href='{{ item.booking_url }}'>\n"));
	    	  	buf.append("	<div class='action'>\n");
	    	  	buf.append("		<div class='booknow inner'>" + lHICheckAvailability + "</div>\n");
	    	  	buf.append("		<div class='arrow'></div>\n");
	    	  	buf.append("	</div>\n");
	    	  	buf.append("	</a>\n");
	    	}
	    	
	    	// This row jumps within the page to the #book-online heading, which is written after
	    	// the content when the same iframe field is present.
	    	if (isTrue(d, "item.booking_iframe"))
	    	{
	    		final String lActionBookOnline = Translations.translate("Book online", "lActionBookOnline");
	    		
	    	  	buf.append("	<a href='#book-online'>\n");
	    	  	buf.append("	<div class='action'>\n");
	    	  	buf.append("		<div class='booknow inner'>" + lActionBookOnline + "</div>\n");
	    	  	buf.append("		<div class='arrow'></div>\n");
	    	  	buf.append("	</div>\n");
	    	  	buf.append("	</a>\n");
	    	}
	    	
	    	// With a structured title the page shows a title bar, and the content div opens only
	    	// when item.content is not empty. Otherwise a content div opens with the title as h1.
	    	if (isTrue(d, "item.structured.title"))
	    	{
	    	  	buf.append("		<div class='action title'>\n");
	    	  	buf.append(translate(d, "			<div>{{ item.structured.title }}</div>\n"));
	    	  	buf.append("		</div>\n");
	    	  	
	    	  	if (StringHelper.isNotEmpty(ItemJSON.getString(d, "item.content", null)))
	    	  	{
		    	  	buf.append("			<div class='content'>\n");
		  	  		buf.append(translate(d, "				{{ item.content|safe }}\n"));
	    	  	}
	    	}
	    	else
	    	{
	    	  	buf.append("	<div class='content'>\n");
		    	buf.append(translate(d, "		<h1>{{ item.title }}</h1>\n"));
		    	buf.append(translate(d, "		{{ item.content|safe }}\n"));
	    	}
	    	
	    	if (isTrue(d, "item.booking_iframe"))
	    	{
	    		final String lActionBookOnline = Translations.translate("Book online", "lActionBookOnline");
	    		
	    		buf.append("<h3 id='book-online'>" + lActionBookOnline + "</h3>");
	    		buf.append("<div style='margin-left: 10px'>");
	    		// The booking iframe markup is inserted raw, so it renders as HTML rather than
	    		// escaped text.
	    		buf.append(translate(d, "{{ item.booking_iframe|safe }}"));
	    		buf.append("</div>");
	    	}
	    	
	    	buf.append("			</div>\n");
	    	
	    	// A link with a GUID becomes a tappable row to that location. One without a GUID
	    	// becomes a plain title bar. Non-object array entries are skipped by arrayOfObject.
	    	for (JSONObject linkd : arrayOfObject(d, "item.structured.links"))
	    	{
	    		put(d, "link", linkd);
	    		
	    		if (isTrue(d, "link.guid"))
	    		{
		    	  	buf.append(translate(d, "<a href='damhamiltonisland2014://go/location/{{ link.guid }}/'>"));
		    	  	buf.append(translate(d, "		<div class='action'>\n"));
		    	  	buf.append(translate(d, "			<div>{{ link.title }}</div>\n"));
		        	buf.append("			<div class='arrow'></div>\n");
		    	  	buf.append("		</div>\n");
		    	  	buf.append(translate(d, "</a>"));
	    		}
	    		else
	    		{
			    	  	buf.append("		<div class='action title'>\n");
			    	  	buf.append(translate(d, "			<div>{{ link.title }}</div>\n"));
			    	  	buf.append("		</div>\n");
	    		}
	    		
	    		remove(d, "link");
	    	}
	    	
		    // The Opening Hours block is written only when at least one hours row survived the
		    // filters.
		    if (!(hourds.isEmpty()))
		    {
		    	final String hourd_class = "hours";
		    	
				final String lHIOpeningHours = Translations.translate("Opening Hours", "lHIOpeningHours");
				
		    	buf.append("		<div class='" + hourd_class + " header'>\n");
		    	buf.append("			<div class='inner'>\n");
		    	buf.append("				" + lHIOpeningHours + "\n");
		    	buf.append("			</div>\n");
		    	buf.append("		</div>\n");
	    		
		    	for (JSONObject hourd : hourds)
		    	{
		    		// witem is set to each row in turn and removed after it, so the next row
		    		// starts clean.
		    		put(d, "witem", hourd); 
		    		
					buf.append("		<div class='" + hourd_class + " item'>\n");
					buf.append("			<div class='when'>\n");
					buf.append(translate(d, "				{{ witem.summary }}\n"));
					buf.append("			</div>\n");
					buf.append("			<div class='title'>\n");
					// The hours title is printed raw, so HTML in event_times renders as markup.
					buf.append(translate(d, "				{{ witem.title|safe }}\n"));
					buf.append("			</div>\n");
					buf.append("			<div style='clear: both'></div>\n");
					buf.append("		</div>\n");
		    		
					remove(d, "witem");			    		
		    	}
		    }

		    // The What's On block, with its over_js script, is written only when at least one row
		    // survived the filters.
		    if (!(whatsonds.isEmpty()))
		    {
		    	final String whatsond_class = "whatson";
				final String lHIWhatsOn = Translations.translate("What's On", "lHIWhatsOn");

			    buf.append("<script type='text/javascript'>console.log('HI');</script>\n");

				// over_js.unhide gives elements with class over the plain 'whatson item' class and
				// hides the Show More button (id show-over). It is reached through the javascript:
				// link written below.
				buf.append("<script type='text/javascript'>\n");
				buf.append("over_js = {\n");
				buf.append("    unhide: function() {\n");
				buf.append("    alert('start');\n");
				buf.append("        var elements = document.getElementsByClassName('over');\n");
				buf.append("    alert('elements:' + elements.length);\n");
				buf.append("        for (var ei = 0; ei < elements.length; ei++) {\n");
				buf.append("            var element = elements[ei];\n");
				buf.append("            element.className = 'whatson item';\n");
				buf.append("        }\n");
				buf.append("    alert('middle');\n");
				buf.append("\n");
				buf.append("        document.getElementById('show-over').style.display = 'none';\n");
				buf.append("    alert('bd');\n");
				buf.append("    }\n");
				buf.append("};\n");
				buf.append("</script>\n");

		    	buf.append("		<div class='" + whatsond_class + " header'>\n");
		    	buf.append("			<div class='inner'>\n");
		    	buf.append("				" + lHIWhatsOn + "\n");
		    	buf.append("			</div>\n");
		    	buf.append("		</div>\n");
	    		
		    	for (JSONObject whatsond : whatsonds)
		    	{
		    		put(d, "witem", whatsond); 
		    		
		    		// witem.over is "over" or absent, so the class becomes 'whatson item over'
		    		// (hidden) or 'whatson item ' (shown).
		    		buf.append(translate(d, "		<div class='" + whatsond_class + " item {{ witem.over }}'>\n"));	
					buf.append("			<div class='when'>\n");
					buf.append(translate(d, "				{{ witem.summary|safe }}\n"));
					buf.append("			</div>\n");
					buf.append("			<div class='title'>\n");
					buf.append(translate(d, "				{{ witem.title }}\n"));
					buf.append("			</div>\n");
					buf.append("			<div style='clear: both'></div>\n");
					buf.append("		</div>\n");
		    		
					remove(d, "witem");			    		
		    	}

		    	// The Show More link appears only when at least one row was marked over.
		    	if (has_over)
		    	{
		    		final String lHIShowMore = Translations.translate("Show More", "lHIShowMore");

		    		buf.append("<a href='javascript:over_js.unhide()'>\n");
		    		buf.append("    <div class='action' id='show-over'>\n");
		    		buf.append("        <div style='text-align: center'>" + lHIShowMore + "</div>\n");
		    		buf.append("    </div>\n");
		    		buf.append("</a>\n");
		    	}
		    }
		}

    	buf.append("</div>\n");

    	{
	    	// The <audio> element sits after the core div and carries id_audio, the element
	    	// audio_js.setup binds to.
	    	if (isTrue(d, "item.audio"))
	    	{
	    		String audio_url = expandVariable(d, "item.audio");
	    		// Passes the audio address to HIDownloadProvider. The <audio> element itself still
	    		// uses item.audio directly.
	    		HIDownloadProvider.instance().fileURLForAudioURL(audio_url);

		    		buf.append(translate(d, "<audio src='{{ item.audio }}' controls='controls' id='id_audio'></audio>\n"));
	    		
    		}
    	}

    	buf.append("</body>\n");
    	buf.append("</html>\n");
    	
    	
    	result = buf.toString();
    	}
    	
    	return result;
    }
    
    /**
     * Matches {{ key }} with exactly one space inside each brace pair. The match is non-greedy, so
     * two placeholders on one line stay separate, and DOTALL lets one span line breaks.
     */
    static private Pattern pattern = Pattern.compile("\\{\\{ (.*?) \\}\\}", Pattern.MULTILINE | Pattern.DOTALL);
    
	/**
	 * Fills each {{ expression }} in contents with expandVariable's result. For d
	 * {"item":{"title":"Pool"}}, "<h1>{{ item.title }}</h1>" becomes "<h1>Pool</h1>".
	 */
	String translate(final JSONObject d, final String contents)
	{
		StringBuffer result = new StringBuffer();
		Matcher matcher = pattern.matcher(contents);
		
		int current = 0;
		
		while (matcher.find())
		{
			// Copies the literal text before each match, then its expansion. Empty expansions add
			// nothing, so a placeholder with a missing key simply disappears.
			result.append(contents.substring(current, matcher.start()));
			current = matcher.end();
			
			String key = StringHelper.strip(matcher.group(/* $1 */ 1));
			
			String value = expandVariable(d, key);
			
			if (StringHelper.isNotEmpty(value))
			{
				result.append(value);	
			}
		}
		
		// Appends whatever follows the last placeholder, or the whole text when there was none.
		if (current < contents.length())
		{
			result.append(contents.substring(/* $' */ current));
		}
		
		return result.toString();	
	}
    
	/**
	 * Resolves a dotted key such as item.structured.title. It reads the tail key that
	 * ItemJSON.tailKey gives from the object that ItemJSON.navigateTo gives. A null d or a null
	 * holding object returns null.
	 */
	Object get(JSONObject d, String key)
	{
		Object found = null;
		
		if (d != null)
		{
			JSONObject object = ItemJSON.navigateTo(d, key);
			String tail = ItemJSON.tailKey(key);
			if (object != null)
			{
				try {
					// A JSONException from the lookup is treated as not found.
					found = object.get(tail);
				}
				catch (JSONException x)
				{
					found = null;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Turns an expression into text for the page. "item.content|safe" reads item.content
	 * unescaped, while "item.title" goes through StringHelper.u2h.
	 */
	String expandVariable(final JSONObject d, final String expression)
	{
		Object value;
		String text;
		String key = expression;
		boolean safe = false;
		
		// Any '|' after the first character marks the value raw. The filter name is not checked,
		// and everything from the '|' on is removed from the key.
		if (key.indexOf('|') > 0)
		{
			safe = true;
			key = key.replaceAll("\\|.*$", "");
		}
		
		value = get(d, key);
		
		// Only strings and numbers print. null, booleans, objects and arrays all become empty
		// text.
		if (value == null)
		{
			text = "";
		}
		else if (value instanceof String)
		{
			text = value.toString();
		}
		else if (value instanceof Number)
		{
			text = value.toString();
		}
		else
		{
			text = "";
		}
		
		if (!safe)
		{
			text = StringHelper.u2h(text);
		}
		
		return text;
	}
	
	/**
	 * Template truth test. Missing values, empty strings, false, zero, and empty objects or arrays
	 * are false, and any other type is false as well.
	 */
	boolean isTrue(JSONObject d, String expression)
	{
		boolean result = true;
		
		String key = expression;
		Object value;
		
		value = get(d, key);
		
		if (value == null)
		{
			result = false;
		}
		else if (value instanceof String)
		{
			result = StringHelper.isNotEmpty(value.toString());
		}
		else if (value instanceof Boolean)
		{
			result = (Boolean) value;
		}
		else if (value instanceof Integer)
		{
			// Integer is tested before Number so whole numbers compare exactly. Other numbers
			// compare as floats against 0.
			if (((Integer) value) == 0)
				result = false;
		}
		else if (value instanceof Number)
		{
			if (((Number) value).floatValue() == 0F)
				result = false;
		}
		else if (value instanceof JSONObject)
		{
			if (((JSONObject) value).length() == 0)
				result = false;
		}
		else if (value instanceof JSONArray)
		{
			if (((JSONArray) value).length() == 0)
				result = false;
		}
		else
			result = false;
		
		return result;
	}
	
	/**
	 * Returns the JSON objects in the array at key, in order. Non-object entries are skipped, and
	 * a missing or non-array value gives an empty list, so callers can loop without null checks.
	 */
	ArrayList<JSONObject> arrayOfObject(JSONObject d, String key)
	{
		Object obj = get(d, key);
		
		ArrayList<JSONObject> results = new ArrayList<JSONObject>();
		
		if (obj instanceof JSONArray)
		{
			JSONArray values = (JSONArray) obj;
			JSONObject o;
			for (int vi = 0; vi < values.length(); vi++)
			{
				try {
					o = values.getJSONObject(vi);
					results.add(o);
				} catch (JSONException e) {
				}
			}
		}
		
		return results;
	}
	
	/**
	 * Adds a child object under key. A null d, key or child is logged at debug level and ignored,
	 * and a JSONException is logged and swallowed.
	 */
	void put(JSONObject d, String key, JSONObject child)
	{
		if (d == null)
		{
			LogHelper.debug(true, this, "put", "unexpected null", "d=", d);
		}
		else if (key == null)
		{
			LogHelper.debug(true, this, "put", "unexpected null", "key=", key);
		}
		else if (child == null)
		{
			LogHelper.debug(true, this, "put", "unexpected null", "child=", child);
		}
		else
			try {
				d.put(key, child);
			} catch (JSONException x) {
				// should not happen
				LogHelper.error(true, this, "unexpected exception (ignoring)", x);
			}

	}
	
	/**
	 * Same as the JSONObject overload, for an array child.
	 */
	void put(JSONObject d, String key, JSONArray child)
	{
		if (d == null)
		{
			LogHelper.debug(true, this, "put", "unexpected null", "d=", d);
		}
		else if (key == null)
		{
			LogHelper.debug(true, this, "put", "unexpected null", "key=", key);
		}
		else if (child == null)
		{
			LogHelper.debug(true, this, "put", "unexpected null", "child=", child);
		}
		else
			try {
				d.put(key, child);
			} catch (JSONException x) {
				// should not happen
				LogHelper.error(true, this, "unexpected exception (ignoring)", x);
			}

	}
	
	/**
	 * Removes key from d, logging and ignoring null arguments and any exception. It is used to
	 * drop the temporary ditem, link and witem keys.
	 */
	void remove(JSONObject d, String key)
	{
		if (d == null)
		{
			LogHelper.debug(true, this, "put", "unexpected null", "d=", d);
		}
		else if (key == null)
		{
			LogHelper.debug(true, this, "put", "unexpected null", "key=", key);
		}
		else
			try {
				d.remove(key);
			} catch (Exception x) {
				// should not happen
				LogHelper.error(true, this, "unexpected exception (ignoring)", x);
			}

	}

	/**
	 * postInvalidate may be called off the UI thread and only schedules a redraw of the map. The
	 * overlays built in _updateMap are not rebuilt here.
	 */
	public void onPostLocationUpdated(Intent intent) 
	{
		if (uiMapView != null)
			uiMapView.postInvalidate();
	}
	
}
