/*
 * Tracks the device location through Android's LocationManager and publishes each fix as static
 * state: the last Location, a flag set once any fix arrives, and the user LL. enable picks the
 * best enabled provider, replays its last known location, then subscribes for updates; disable
 * unsubscribes. Each fix passes through onLocationChanged, which notifies the weakly held
 * listeners shared by all instances.
 */
package com.syvito.provider;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.syvito.android.DAB;
import com.syvito.common.LL;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.ProviderHelper.Listener;
import com.syvito.provider.ProviderHelper.Provider;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class LLProvider implements Provider, LocationListener {

	private static Location android_location = null;
	private static boolean gpsSupported = false;
	
	private LocationManager locationManager;
	
	private boolean is_enabled = false;
	
	private String locationProvider = null;
	
	public static boolean hasGPS() {
		return gpsSupported;
	}
	
	public static Location getLocation(){
		return android_location;
	}
	
	@Override
	public String toString(){
		return "LLProvider(ll=" + android_location + ")";
	}
	
	@Override
	@SuppressWarnings("MethodWithMoreThanThreeNegations")
	public void enable(){
		// Returning early while already enabled keeps requestLocationUpdates from being called
		// twice. Without a context the flag stays false, so a later enable retries.
		if ((null == DAB.context) || is_enabled) {
			return;
		}
		is_enabled = true;
		// The manager is looked up once, the provider again on each enable until one is found;
		// later enables reuse them after a disable.
		if (locationManager == null){
			locationManager = (LocationManager) DAB.context.getSystemService(Context.LOCATION_SERVICE);
			LogHelper.debug(true, this, "LLProvider", "locationManager=", locationManager);
			if (locationManager == null){
				// Cleared again so that a later enable can retry the lookup.
				is_enabled = false;
				return;
			}
		}
		if (locationProvider == null){
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.NO_REQUIREMENT);
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
			criteria.setAltitudeRequired(false);
	        criteria.setSpeedRequired(false);
	        criteria.setBearingRequired(false);
			// The true flag limits the choice to providers that are currently enabled. With every
			// criterion left open, any such provider can be chosen.
			locationProvider = locationManager.getBestProvider(criteria, true);
			
			LogHelper.debug(true, this, "LLProvider.enable", "locationProvider=", locationProvider);
		}
		// Replaying the cached fix gives listeners a position at once instead of waiting for the
		// first update. Failures are only logged, so the subscription below still runs.
		try {
			Location location = locationManager.getLastKnownLocation(locationProvider);
			if (location != null){
				onLocationChanged(location);
			}
			LogHelper.marker(true);
			LogHelper.debug(true, this, "LLProvider.enable", "last location=", location);
		} catch (Exception x){
			LogHelper.error(true, this, "LLProvider.enable", "unexpected exception=", x);
		}
		try {
			// Asks for updates no more often than every 60000 ms (one minute), and only after a
			// move of at least 10 metres.
			locationManager.requestLocationUpdates(locationProvider, 60000, 10, this);
		} catch (Exception x){
			LogHelper.error(this, "LLProvider.enable: unexpected exception could not requestLocationUpdates: ", x);
		}
	}
	
	@Override
	public void disable(){
		if (is_enabled) {
			is_enabled = false;
			if (locationManager != null){
				locationManager.removeUpdates(this);
			}
		}
	}
	
	private static HashSet<WeakReference<Listener>> listeners = new HashSet<WeakReference<Listener>>();
	
	public static void registerListener(final Listener _listener) {
		synchronized (listeners) {
			listeners.add(new WeakReference<Listener>(_listener));
	    }
	}

	public static void unregisterListener(final Listener _listener) {
		synchronized (listeners) {
			// Removes the entries that refer to the listener.
			listeners.removeIf(_ref -> _ref.get() == _listener);
	    }
	}
	
	@Override
	public void notifyListeners(){
		synchronized (listeners) {
			ProviderHelper.notifyListeners(this, listeners);
		}
	}

	@Override
	public void onLocationChanged(final Location _alocation) {
		// Posted before the null check, so an update is announced even for a null location.
		PostHelper.postLocationUpdated(null);
		
		if (null == _alocation) {
			return;
		}
		
		// Set on the first fix and never cleared, so hasGPS reports whether any location was ever
		// received.
		gpsSupported = true;
		android_location = _alocation;
  		LL.setUserLocation(new LL(_alocation.getLatitude(), _alocation.getLongitude()));
		// The places' distances follow the fix once the data is loaded (the load computes them itself).
		if ((DAB.instance != null) && DAB.instance.isReady()) DAB.instance.updateLocationAndEventDistance();
		LogHelper.debug(true, this, "LLProvider.onLocationChanged", "android_location=", android_location);

		if (ProviderHelper.IS_DEBUG) System.err.println(this);
		
		notifyListeners();
	}

	@Override
	public void onProviderDisabled(final String provider) {
		LogHelper.error(this, "LLProvider.onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(final String provider) {
		LogHelper.error(this, "LLProvider.onProviderEnabled");
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		LogHelper.error(this, "LLProvider.onStatusChanged");
	}
}
