/*
 * Builds the tabbed detail screen for the current tab's location and offers an options menu of
 * actions on it. onCreate takes the location from AbstractTab.getCurrentTab(), adds About,
 * Details, Photos and Map tabs as that location allows, then any destination-specific tabs, and
 * then styles the tab host. The menu handlers read the same location field, so they depend on
 * onCreate having found a tab. Several actions change which tab the app navigates to and finish
 * this screen. Web links go through openURL, which picks an external app or the in-app web
 * activity from a stored setting.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.syvito.common.LL;
import com.syvito.clients.NSLocationTab;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

import java.util.regex.Pattern;

public class ActivityLocationTab extends AbstractProviderActivityTab {
	private Location location;

	/**
	 * These IDs are also the switch keys in onOptionsItemSelected, so each must be unique: the
	 * first group runs from 0 to 7, and the URL group starts at 10 (menu 10, booking 11, PDF 12).
	 */
	static final int MENU_URL = 0;
	static final int MENU_EMAIL = MENU_URL + 1;
	static final int MENU_MAP_ROUTE = MENU_EMAIL + 1;
	static final int MENU_NEARBY = MENU_MAP_ROUTE + 1;
	static final int MENU_ADD_FAVORITES = MENU_NEARBY + 1;
	static final int MENU_REMOVE_FAVORITES = MENU_ADD_FAVORITES + 1;
	static final int MENU_PHONE = MENU_REMOVE_FAVORITES + 1;
	static final int MENU_MAKE_THIS_MY_LOCATION = MENU_PHONE + 1;
	static final int MENU_MENU_URL = 10;
	static final int MENU_BOOKING_URL = MENU_MENU_URL + 1;
	static final int MENU_PDF_URL = MENU_BOOKING_URL + 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		// A provider helper is built only while the field is null, so an existing one is reused;
		// onPause and onResume forward to it.
		if (providerHelper == null) {
			providerHelper = new ProviderHelper(3);
			providerHelper.onCreate();
		}
		super.onCreate(savedInstanceState);

		final TabHost tabHost = getTabHost();
		if (tabHost == null)
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tabHost=", tabHost);
		else {
			AbstractTab tab = AbstractTab.getCurrentTab();
			if (tab == null)
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			else {
				location = tab.getLocation();
				// The location is late-unpacked by its GUID before any tab is added.
				DAB.instance.lateUnpack(location.getGUID(), true);
				
				{
					// The About tab is always added and comes first, because tabs appear in the
					// order they are added.
					Intent inIntent = new Intent();
					inIntent.setClass(this, ActivityLocationDetail.class);
					tabHost.addTab(tabHost.newTabSpec("tab_about").setIndicator("About", DAB.context.getResources().getDrawable(R.drawable.tab_about)).setContent(inIntent));
				}
				
				{
					boolean hasAttributes = true;
					// A location whose ltype is "page" gets neither a Details tab nor, below, a
					// Map tab. For example, a page with photos shows only About and Photos, plus
					// any destination tabs.
					if (StringHelper.isSame(location.ltype(), "page")) {
						hasAttributes = false;
					}
					if (hasAttributes) {
						Intent inIntent = new Intent();
						inIntent.setClass(this, ActivityLocationAttributes.class);
						tabHost.addTab(tabHost.newTabSpec("tab_attr").setIndicator("Details", DAB.context.getResources().getDrawable(R.drawable.tab_attr)).setContent(inIntent));
					}
				}
				
				{
					boolean hasPhotos = true;
					AbstractTab current_tab = AbstractTab.getCurrentTab();
					Location loc = current_tab.getLocation();
					// The Photos tab is added only when hasPhotos() is true, so this screen never
					// opens ActivityLocationPhotos for a location without photos.
					if (!loc.hasPhotos())
						hasPhotos = false;
					if (hasPhotos) {
						Intent inIntent = new Intent();
						inIntent.setClass(this, ActivityLocationPhotos.class);
						tabHost.addTab(tabHost.newTabSpec("tab_photos").setIndicator("Photos", DAB.context.getResources().getDrawable(R.drawable.tab_photos)).setContent(inIntent));
					}
				}
				
				{
					boolean hasMap = true;
					if (StringHelper.isSame(location.ltype(), "page"))
						hasMap = false;
					// An inaccurate position also drops the Map tab, in line with the menu, which
					// hides Set Location, Map Route and What's Nearby for such locations.
					if (location.isInaccurate())
						hasMap = false;
					if (hasMap) {
						Intent inIntent = new Intent();
						inIntent.setClass(this, ActivityLocationMap.class);
						tabHost.addTab(tabHost.newTabSpec("tab_map").setIndicator("Map", DAB.context.getResources().getDrawable(R.drawable.tab_map)).setContent(inIntent));
					}
				}
				
				String destinationID = App.instanceApp.getDestinationID();
				// Destination-specific tabs come after the standard ones, and only then is the
				// whole host configured.
				addTabsFactory(destinationID, this, location, tabHost);
				
				ActivityTopList.configureTabActivity(tabHost);			
				
				DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
			}
		} // if tabHost != null
	} // onCreate	
	
	/**
	 * The destination's own tabs: NeverLost's Quick Code tab.
	 */
	static public void addTabsFactory(String destinationID, Activity locationTab, Location location, TabHost tabHost) {
		// Only the nshawaii destination adds tabs here; for any other destination the call adds
		// nothing.
		if (App.isDestination_nshawaii()) NSLocationTab.createTabs(locationTab, location, tabHost);
	}
	
	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		// Clearing the location and helper lets them be collected after the activity is destroyed.
		location = null;
		providerHelper = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		providerHelper.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		providerHelper.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Set Location and Map Route exclude each other. Both need an accurate location and
		// LL.hasUserLL(), and isGPSSupported() then picks Map Route when true and Set Location
		// when false.
		if (!location.isInaccurate())
			if (LL.hasUserLL() && !DABLL.isGPSSupported())
				menu.add(0, MENU_MAKE_THIS_MY_LOCATION, Menu.NONE, "Set Location");
		
		// Each link item appears only when its URL is non-empty, and each one is opened through
		// openURL when selected.
		if (!StringHelper.isEmpty(location.getURL()))
			menu.add(0, MENU_URL, Menu.NONE, "Go to Web Page").setIcon(R.drawable.menu_web_page);

		if (!StringHelper.isEmpty(location.getMenuURL()))
			menu.add(0, MENU_MENU_URL, Menu.NONE, "Go to Menu Page").setIcon(R.drawable.menu_web_page);

		if (!StringHelper.isEmpty(location.getBookingURL()))
			menu.add(0, MENU_BOOKING_URL, Menu.NONE, "Go to Booking Page").setIcon(R.drawable.menu_web_page);

		if (!StringHelper.isEmpty(location.getPDFURL()))
			menu.add(0, MENU_PDF_URL, Menu.NONE, "Go to PDF").setIcon(R.drawable.menu_web_page);

		if (!StringHelper.isEmpty(location.getEMail()))
			menu.add(0, MENU_EMAIL, Menu.NONE, "E-Mail").setIcon(R.drawable.menu_email);
		
		if (!location.isInaccurate()) {
			if (LL.hasUserLL() && DABLL.isGPSSupported())
				menu.add(0, MENU_MAP_ROUTE, Menu.NONE, "Map Route").setIcon(R.drawable.menu_map_route);
		}

		// What's Nearby also needs a valid value from getLL().
		if (!location.isInaccurate() && location.getLL().isValid())
			menu.add(0, MENU_NEARBY, Menu.NONE, "What's Nearby").setIcon(R.drawable.menu_nearby);
		// Exactly one favorites item is shown, chosen from the current tab's location: Remove when
		// it is already a favorite, Add otherwise.
		if (AbstractTab.getCurrentTab().getLocation().isFavorite())
			menu.add(0, MENU_REMOVE_FAVORITES, Menu.NONE, "Remove from Favorites").setIcon(R.drawable.menu_remove_favorite);
		else
			menu.add(0, MENU_ADD_FAVORITES, Menu.NONE, "Add to Favorites").setIcon(R.drawable.menu_add_favorite);
		if (!StringHelper.isEmpty(location.getPhone()))
			menu.add(0, MENU_PHONE, Menu.NONE, "Phone").setIcon(R.drawable.menu_phone);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_URL: {
				openURL(location.getURL());
				return true;
			}
			case MENU_MENU_URL: {
				openURL(location.getMenuURL());
				return true;
			}
			case MENU_BOOKING_URL: {
				openURL(location.getBookingURL());
				return true;
			}
			case MENU_PDF_URL: {
				openURL(location.getPDFURL());
				return true;
			}
			
			case MENU_EMAIL: {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + location.getEMail()));
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, location.getTitle());
					startActivity(emailIntent);
					return true;
				}
			case MENU_MAP_ROUTE: {
				ActivityLocationMap.mapRoute(this, AbstractTab.getCurrentTab().getLocation().getLL());
				return true;
			}
			case MENU_NEARBY: {
				// The nearby tab gets this location as its reference and becomes the next tab.
				// This screen finishes only when that tab exists; otherwise the item does nothing
				// visible.
				if (AbstractTab.tabNearbyLocation != null) {
					AbstractTab.tabNearbyLocation.setReferenceLocation(location);
					AbstractTab.setNavigateToTab(AbstractTab.tabNearbyLocation);
					finish();
				}
				return true;
			}
			case MENU_ADD_FAVORITES: {
				// The favorite flag changes even when there is no favorites tab; only the jump to
				// that tab and the finish depend on it.
				location.setFavorite(true);
				if (AbstractTab.tabFavorites != null) {
					AbstractTab.setNavigateToTab(AbstractTab.tabFavorites);
					finish();
				}
				return true;
			}
			case MENU_REMOVE_FAVORITES: {
				location.setFavorite(false);
				if (AbstractTab.tabFavorites != null) {
					AbstractTab.setNavigateToTab(AbstractTab.tabFavorites);
					finish();
				}
				return true;
			}
			case MENU_MAKE_THIS_MY_LOCATION: {
				LL.setUserLocation(new LL(location.getLL()));
				return true;
			}
			case MENU_PHONE: {
				String tel = location.getPhone();
				// Every character but the digits and the plus sign is removed, so "+1 (555)
				// 010-2000" becomes "+15550102000".
				Pattern nn_rex = Pattern.compile("[^0-9+]");
				tel = nn_rex.matcher(tel).replaceAll("");
				LogHelper.debug(true, this, "onOptionsItemSelected", "tel=", tel);
				// If starting the dialer throws, for example when no app handles tel: links, a
				// dialog shows the stripped number so the user can still read it.
				try {
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
					callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callIntent);
				} catch (Exception e) {
					AlertDialog alertDialog = new AlertDialog.Builder(this).create(); 
					alertDialog.setTitle("Phone"); 
					alertDialog.setMessage(tel);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener(){ 
					   public void onClick(DialogInterface dialog, int which) { 
					      	// Don't need to do anything here
					      	return; 
					   } 
					});
					alertDialog.show();
				}
				return true;
			}
		}
		return false;
	}
	
	private void openURL(String _url) {
		// When the stored flag droid.openLinksInBrowser is true, the URL opens in whichever app
		// handles ACTION_VIEW. By default (false) it opens in ActivityExternalWeb.
		if (App.instanceApp.getBoolean("droid.openLinksInBrowser", false)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
		} else {
			ActivityExternalWeb.startActivityExternalWeb(this, _url);
		}
	}

} // class ActivityLocationTab
