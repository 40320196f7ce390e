/*
 * Shows the current tab's locations either as an AR camera view, when AR is available and the
 * screen is in a valid landscape, or as a map with pins. onCreate builds one of the two, and
 * onResume and onConfigurationChanged both call configureForConfiguration, which builds whichever
 * view is missing and switches visibility. Switching to the map removes and cleans up the AR
 * views, so a null arLayout or arFrameLayout means AR is not built, and a null mapView means the
 * map is not set up yet. Tapping a map pin opens a dialog whose Go button, like a click on an AR
 * view, stores the location on the current tab and opens ActivityLocationTab.
 */
package com.syvito.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvito.ar.ARLayout;
import com.syvito.ar.ARSphericalView;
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

import java.util.ArrayList;
import java.util.List;

public class ActivityLocationsMapVF extends AbstractProviderActivityMap implements LocationsOverlay.TapHandler, ARLayout.ARSphericalViewEventListener, ProviderHelper.Listener {
	static int			last_rotation = -123783;
	private ARLayout		arLayout;
	private CustomCameraView	ccView;
	private FrameLayout		mainFrameLayout;
	private RelativeLayout		mapRelativeLayout;
	private FrameLayout		arFrameLayout;
	private MapView			mapView;
	private MapController		mapController;
	/**
	 * Set by createPortrait when the pin scan stops early at MAP_LIMIT; it decides whether the
	 * toast is shown.
	 */
	private boolean                 hasReachedMapLimit = false;
	/**
	 * Counts usable locations only, featured and normal together. With exactly 50 usable entries
	 * and nothing after them, the flag stays false; any further entry, even an unusable one, sets
	 * it.
	 */
	private static int              MAP_LIMIT          = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		// The providerHelper is created and its onCreate called before the superclass's onCreate,
		// and only when no instance exists yet.
		if (providerHelper == null) {
		        providerHelper = new ProviderHelper(7);
		        providerHelper.onCreate();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map_vf);
		// Lets rotation change the configuration, which configureForConfiguration maps to AR
		// (landscape) or map (portrait).
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		AbstractTab tab = AbstractTab.getCurrentTab();
		// Without a current tab the activity stops here and neither view is built.
		if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}
		this.mainFrameLayout = (FrameLayout) super.findViewById(R.id.view_flipper);
		this.mapRelativeLayout = (RelativeLayout) super.findViewById(R.id.map);
		// A null arFrameLayout tells visibleAR and visibleMap that no AR views exist.
		this.arFrameLayout = null;
		if (ARHelper.isARAvailable() && ARHelper.isValidLandscape()) {
			this.createLandscape();
		}
		else {
			this.createPortrait();
			if (ARHelper.isARAvailable()) {
				// Only in portrait, when rotating to landscape would show AR.
				this.arRotateWarningOnce();
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		this.mapView = null;
		this.mapController = null;
		if (this.arLayout != null) {
			// arLayout gets cleanup() before the reference is dropped; the other views are just
			// released.
			this.arLayout.cleanup();
			this.arLayout = null;
		}
		this.ccView = null;
		this.mainFrameLayout = null;
		this.mapRelativeLayout = null;
		this.arFrameLayout = null;
		System.gc();
		super.onDestroy();
	}

	private void createPortrait() {
		AbstractTab.getCurrentTab();
		this.mapView = (MapView) super.findViewById(R.id.mapview_vf);
		this.mapView.setBuiltInZoomControls(true);
		// The box spans every usable location plus the user's position, with no MAP_LIMIT cap, so
		// the map frames all of them even if fewer are pinned.
		LLBox box = new LLBox();
		for (Location location : AbstractTab.getCurrentTab().getLocations()) {
			if (! LocationsOverlay.isUsable(location)) {
				continue;
			}
			box.addLL(location.getLL());
		}
		if (LL.hasUserLL()) {
			box.addLL(LL.getUserLocation());
		}
		// With no usable location and no user position the box is not valid, and the map is
		// neither moved nor zoomed.
		if (box.isValid()) {
			this.mapController = this.mapView.getController();
			LL center = box.getCenter();
			this.mapController.animateTo(new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6()));
			// The 1.1 factor pads the span by 10%, e.g. a latitude span of 1,000,000 E6 units (one
			// degree) becomes 1,100,000, so edge pins are not on the border.
			this.mapController.zoomToSpan(box.getLatitudeSpanE6(1.1), box.getLongitudeSpanE6(1.1));
			this.mapView.invalidate();
		}
                // Second pass picks the pins: usable locations in list order, split by isFeatured,
                // stopping once MAP_LIMIT have been taken.
                hasReachedMapLimit = false;
                ArrayList<Location> featured = new ArrayList<Location>();
                ArrayList<Location> normal   = new ArrayList<Location>();
		for (Location l : AbstractTab.getCurrentTab().getLocations()) {
		        if (featured.size()+normal.size() >= MAP_LIMIT) {
		                hasReachedMapLimit = true;
		                break;
		        }
			if (LocationsOverlay.isUsable(l)) {
			        if (l.isFeatured()) {
			                featured.add(l);
			        } else {
			                normal.add(l);
			        }
			}
		}
		this.mapView.getOverlays().add(new LocationsOverlay.Pin(normal, this));
		// Featured pins go in their own overlay, added after the normal one, so they are drawn
		// above the normal pins.
		this.mapView.getOverlays().add(new LocationsOverlay.PinFeatured(featured, this));
		if (LL.hasUserLL()) {
			// The user overlay is added only when a user position exists, matching the box above.
			this.mapView.getOverlays().add(new LocationsOverlay.User(this));
		}
                if (hasReachedMapLimit) {
                        Toast.makeText(DAB.context, "Only nearest "+MAP_LIMIT+" locations shown", Toast.LENGTH_SHORT).show();
                }
	}

	private void arRotateWarningOnce() {
		// Any non-null value under "arMessageDisplayed" in the session suppresses the dialog, and
		// "yes" is stored right after it is shown.
		String string = Session.session.getString("arMessageDisplayed", null);
		if (string != null) {
			return;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setIcon(this.getResources().getDrawable(R.drawable.tab_ar));
		alertDialog.setMessage(T.instance.lARAvailableCC);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alertDialog.show();
		Session.session.set("arMessageDisplayed", "yes");
	}

	private void createLandscape() {
		AbstractTab.getCurrentTab();
		Window window = this.getWindow();
		// AR runs full screen.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager w = this.getWindowManager();
		Display d = w.getDefaultDisplay();
		d.getWidth();
		d.getHeight();
		// The app's AR settings are copied onto the new layout before any location views are
		// added.
		this.arLayout = new ARLayout(this.getApplicationContext(), this);
		this.arLayout.showCompass = App.instanceApp.showCompass();
		this.arLayout.showInclination = App.instanceApp.showInclination();
		this.arLayout.fixViewInclination = App.instanceApp.getArFixViewInclination();
		this.arLayout.fixViewInclinationValue = App.instanceApp.getArFixViewInclinationValue();
		this.arLayout.slewFactor = (float) App.instanceApp.getArSlewFactor();
		this.arLayout.declination = (float) App.instanceApp.getArDeclination();
		this.arLayout.rangeMax = (float) App.instanceApp.getArRangeMax();
		this.arLayout.debug = true;
		this.ccView = new CustomCameraView(this.getApplicationContext());
		this.arFrameLayout = new FrameLayout(this.getApplicationContext());
		// FrameLayout draws children in order, so the camera view is at the back and arLayout's
		// markers are drawn over it.
		this.arFrameLayout.addView(this.ccView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.arFrameLayout.addView(this.arLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.mainFrameLayout.addView(this.arFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.visibleAR();
		LogHelper.debug(true, this, "AR is shown; Map is INVISIBLE");
		// The boolean result is not used here.
		this.addLocationsToAR();
		this.runSensorSimulator();
	}

	private boolean addLocationsToAR() {
		AbstractTab current_tab = AbstractTab.getCurrentTab();
		List<Location> locations = current_tab.getLocations();
		for (Location dam_location : locations) {
			// Locations farther than the app's AR range maximum get no AR view.
			if (DABLL.getDistanceToLocation(dam_location) > App.instanceApp.getArRangeMax()) {
				continue;
			}
			this.arLayout.addARView(ARLocationView.create(dam_location));
		}
		// True when at least one view was added, as reported by isEmptyARView.
		return ! this.arLayout.isEmptyARView();
	}

	public void runSensorSimulator() {
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onTap(LocationsOverlay _overlay, final AbstractItem _item) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The dialog shows the item's icon, title and summary, and a null summary becomes an empty
		// message.
		alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap) _item.getIconBitmap()));
		alertDialog.setTitle((CharSequence) _item.getTitle());
		alertDialog.setMessage(StringHelper.unnulled(_item.getSummary()));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		// Only Location items get a second "Go" button, which sets that location on the current
		// tab and opens its detail screen.
		if (_item instanceof Location) {
			final Location location = (Location) _item;
			alertDialog.setButton2("Go", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AbstractTab.getCurrentTab().setLocation(location);
					Intent next = new Intent();
					next.setClass(ActivityLocationsMapVF.this, ActivityLocationTab.class);
					ActivityLocationsMapVF.this.startActivity(next);
				}
			});
		}
		alertDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		this.configureForConfiguration();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.configureForConfiguration();
	}

	private void configureForConfiguration() {
		LogHelper.marker(true);
		// Without AR the map is always shown, whatever the orientation.
		if (! ARHelper.isARAvailable()) {
			this.visibleMap();
			LogHelper.debug(true, this, "in PORTRAIT [1]");
			return;
		}
		if (ARHelper.isValidLandscape()) {
			// A screen first built in portrait creates its AR views on its first switch to
			// landscape.
			if (this.arLayout == null) {
				this.createLandscape();
			}
			this.visibleAR();
			LogHelper.debug(true, this, "in LANDSCAPE");
			return;
		}
		// a screen that was built in landscape sets its map up the first time it shows it
		if (this.mapView == null && this.mainFrameLayout != null) {
			this.createPortrait();
		}
		this.visibleMap();
		LogHelper.debug(true, this, "in PORTRAIT [2]");
	}

	private void visibleAR() {
		if (this.arFrameLayout != null) {
			this.arFrameLayout.setVisibility(View.VISIBLE);
		}
		if (this.mapRelativeLayout != null) {
			this.mapRelativeLayout.setVisibility(View.GONE);
		}
	}

	private void visibleMap() {
		// The AR views are not only hidden but removed and cleaned up, so the next landscape
		// switch rebuilds them through createLandscape.
		if (this.arFrameLayout != null) {
			this.arFrameLayout.setVisibility(View.GONE);
			if (this.arFrameLayout != null) {
				this.mainFrameLayout.removeView(this.arFrameLayout);
			}
			if (this.arLayout != null) {
				this.arLayout.cleanup();
				this.arLayout = null;
			}
			this.arFrameLayout = null;
			this.ccView = null;
		}
		if (this.mapRelativeLayout != null) {
			this.mapRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(ARSphericalView _view) {
		// Clicks on other ARSphericalView types are ignored.
		if (_view instanceof ARLocationView) {
			ARLocationView view = (ARLocationView) _view;
			AbstractTab tab = AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(true, this, "onClick", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
			tab.setLocation(view.dam_location);
			Intent next = new Intent();
			next.setClass(this, ActivityLocationTab.class);
			this.startActivity(next);
		}
	}

        public void onProviderUpdated(ProviderHelper.Provider _provider) {
        }
}
