/*
 * Shows the current tab's location on a map, zoomed to fit it and, when known, the user's
 * position. onCreate builds an LLBox from the usable points, centres and zooms the map, and adds
 * overlays: a pin for the location, a user marker, and pins for the tab's other tour locations. It
 * may also start a MapRouteProvider, whose onMapRoute callback puts a route overlay beneath the
 * others. Tapping a pin calls onTap, which shows a dialog offering a route for the current
 * location or, in a tour, a jump to another location's tab screen. mapRoute opens a directions URL
 * in the external web activity.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.syvito.common.AbstractItem;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityMap;
import com.syvito.provider.ProviderHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

/** Displays map around the specified location.
 */
public class ActivityLocationMap extends AbstractProviderActivityMap implements LocationsOverlay.TapHandler, MapRouteProvider.Callback {

    private MapView mapView;
    private MapController mapController;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // Created before super.onCreate, ahead of the tab and location lookups.
        DAB.createIfNeeded(this);   
        DABLL.createIfNeeded(this);
        
        // Built and started only when providerHelper is still unset.
        if (providerHelper == null) {
       	 providerHelper =  new ProviderHelper(3);
       	 providerHelper.onCreate();
        }
        
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.location_map);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// The location comes from the current tab; without a tab or location the screen returns
		// early, leaving an empty layout.
		AbstractTab tab = AbstractTab.getCurrentTab();
        if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
        }
        Location location = tab.getLocation();
        if (location == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location);
        	return;
        }

        mapView = (MapView)findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		
		// The box gathers every point the view must show, so the zoom below covers them all.
		LLBox box = new LLBox();
		// need one to zoom to...
		if (LocationsOverlay.isUsable(location)) {
			box.addLL(location.getLL());
		}
        // and possibly user location too...
        if (LL.hasUserLL()) {
            box.addLL(LL.getUserLocation());
            // a route needs the place's own position
            if (App.instanceApp.useMapRoutes() && LocationsOverlay.isUsable(location)) {
            	LogHelper.debug(true, this, "Calling MapRouteProvider");
            	// A route is requested only with a user position, routes enabled and a usable
            	// location; the result arrives later in onMapRoute.
            	MapRouteProvider mrp = new MapRouteProvider(LL.getUserLocation(), location.getLL(), this);
            	mrp.Run();
            }
        }
        
        // An invalid box, for example no usable location and no user position, leaves the map at
        // its default view.
        if (box.isValid()) {
        	mapController = mapView.getController();
        	LL center = box.getCenter();
    		mapController.animateTo(new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6()));
            if (box.isPoint()) {
            	// A single point has no span, so a fixed 100000 E6 units are used, which is 0.1
            	// degrees each way.
            	mapController.zoomToSpan(100000, 100000);
            } else {
		        // Otherwise the span is widened by 1.1 to leave a margin; for example, a 2-degree
		        // latitude span becomes 2.2 degrees.
		        mapController.zoomToSpan(box.getLatitudeSpanE6(1.1), box.getLongitudeSpanE6(1.1));
            }
    		mapView.invalidate();
        }

        // the selected location first, then the other tour locations...
        ArrayList<Location> locations = new ArrayList<Location>();
        if (LocationsOverlay.isUsable(location)) {
	        locations.add(location);
        }
        // Added even when the list is empty, as happens when the location has no usable position.
        mapView.getOverlays().add(new LocationsOverlay.Pin(locations, this));
        if (LL.hasUserLL()) {
        	if (LocationsOverlay.isUsable(location)) {
        		// The user marker appears only within 50000 of the location, in the units that
        		// computeDistanceBetween returns, or always when the location has no usable
        		// position.
        		if (LL.computeDistanceBetween(location.getLL(), LL.getUserLocation()) < 50000) {
        			mapView.getOverlays().add(new LocationsOverlay.User(this));
        		}
        	} else {
    			mapView.getOverlays().add(new LocationsOverlay.User(this));
        	}
        }
        
        // Tour pins leave out the current location by reference identity and skip any location
        // without a usable position.
        ArrayList<Location> tlocations = new ArrayList<Location>();
        if (tab.isTour()) {
        	List<Location> tourLocations = tab.getLocations();
            for (Location tourLocation : tourLocations) {
            	if (tourLocation != location) {
    	        	if (LocationsOverlay.isUsable(tourLocation)) {
    	        		tlocations.add(tourLocation);
    	        	}
            	}
            }
        }
        mapView.getOverlays().add(new LocationsOverlay.PinTour(tlocations, this));
    }
	
    /** Standard handling when the Activity Destroys. @see android.app.Activity#onDestroy() */
    @Override
    protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
    	mapView = null;
    	mapController = null;
    	System.gc();
		super.onDestroy();
	}	
        
    /** We never display a route. @see AbstractProviderActivityMap.isRouteDisplayed() */
    protected boolean isRouteDisplayed() {
        return false;
    }
    
	/** Called when we have the route steps so we can add a map overlay. @see com.syvito.android.MapRouteProvider.Callback.onMapRoute() */
	@Override
	public void onMapRoute(List<MapRouteProvider.StepItem> steps) {
		LogHelper.debug(true, this, "Creating Overlay: _steps");
		try {
    		// Removes the first existing route overlay and inserts the new one at index 0, so it
    		// draws beneath the pins added in onCreate.
    		List<Overlay> overlays = mapView.getOverlays();
			Overlay toremove = null;
			for (Overlay overlay : overlays) {
				if (overlay instanceof MapRouteOverlay) {
					toremove = overlay;
					break;
				}
			}
			if (toremove != null) {
				overlays.remove(toremove);
			}
			overlays.add(0, new MapRouteOverlay(steps, mapView));
			mapView.invalidate();
		} catch (NullPointerException e) {
		}		
	}
	
	/** What to do when something on the map is pressed. @see com.syvito.android.LocationsOverlay.TapHandler.onTap() */
	@Override
	public void onTap(LocationsOverlay overlay, final AbstractItem item) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap)item.getIconBitmap()));
		alertDialog.setTitle(item.getTitle());
		alertDialog.setMessage(StringHelper.unnulled(item.getSummary()));
		// The OK button only dismisses the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			} });
		
		final AbstractTab tab = AbstractTab.getCurrentTab();
        if (tab != null) {
    		if (item instanceof Location) {
                final Location ilocation = (Location)item;
                // in tour it leads to details, unless it's the current location...
                final Location tlocation = tab.getLocation();
                // Compared by reference: the tab's own location gets a Map Route button. Another
                // location in a tour gets Go, which finishes this map, sets that location on the
                // tab and opens ActivityLocationTab.
                if (ilocation == tlocation) {
            		alertDialog.setButton2("Map Route", new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int which) {
            				mapRoute(ActivityLocationMap.this, ilocation.getLL());
            				return;
            			} });
                } else if (tab.isTour()) {
            		alertDialog.setButton2("Go", new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int which) {
            				ActivityLocationMap.this.finish();
            				tab.setLocation(ilocation);
            				Intent next = new Intent();
            				next.setClass(ActivityLocationMap.this, ActivityLocationTab.class);
            				ActivityLocationMap.this.startActivity(next);
            				return;
            			} });
                }
            }
			// The dialog is shown only when a current tab exists.
			alertDialog.show();
        }
	}
	
	/** Display route on a map between here and that location. @param destination */
	public static void mapRoute(Activity activity, LL destination) {

		try {
			if (LL.hasUserLL()) {
				// The LL values are formatted with %s, so the URL uses their toString form; the
				// start address is added only when the user position is known.
				ActivityExternalWeb.startActivityExternalWeb(activity, String.format("http://maps.google.com/maps?f=d&saddr=%s&daddr=%s", LL.getUserLocation(), destination));
			} else {
				ActivityExternalWeb.startActivityExternalWeb(activity, String.format("http://maps.google.com/maps?f=d&daddr=%s", destination));
			}
		} catch(Exception ex) {
			// Any failure while building or starting the directions screen is logged, and no
			// screen opens.
			LogHelper.error(ActivityLocationMap.class, " Could not find currentTab, probably a programmer error, or something else ", ex);
		}

	}
}
