/*
 * Follows the device's rotation with an OrientationEventListener and stores the latest angle in a
 * static field. getRotation turns that angle into a quarter-turn count for the portrait and
 * landscape checks. enable builds the listener once and starts it if the sensor can detect
 * orientation; disable stops it. Each change notifies the weakly held listeners shared by all
 * instances.
 */
package com.syvito.provider;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.syvito.android.DAB;
import com.syvito.helper.LogHelper;
import com.syvito.provider.ProviderHelper.Listener;
import com.syvito.provider.ProviderHelper.Provider;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class OrientationProvider implements Provider {

	private static int orientationDegrees = 0;

	private OrientationEventListener orientationListener = null;
	
	public static int getOrientation(){
		return orientationDegrees;
	}
	
	/**
	 * maps the orientation in degrees to a quarter turn count (0..3)
	 */
	public static int getRotation(){
		// Angles up to 45 and above 315 stay 0. For example, 100 gives 1, 200 gives 2, 300 gives 3
		// and 330 gives 0.
		int rotation = 0;
		if (orientationDegrees > 45){
			if (orientationDegrees <= 135){
				rotation = 1;
			} else if (orientationDegrees <= 215){
				rotation = 2;
			} else if (orientationDegrees <= 315){
				rotation = 3;
			}
		}
		return rotation;
	}
	
	public static boolean isPortrait(){
		int rotation = getRotation();
		return (rotation == 0) || (rotation == 2);
	}
	
	public static boolean isLandscape(){
		int rotation = getRotation();
		return (rotation == 1) || (rotation == 3);
	}
	
	@Override
	public String toString(){
		return (isLandscape() ? "OrientationProvider(landscape;orientation=" : "OrientationProvider(portrait;orientation=") + orientationDegrees + ")";
	}
	
	@Override
	public void enable(){
		if (null == DAB.context) {
			return;
		}
		
		if (null == orientationListener) {
			orientationListener = new OrientationEventListener(DAB.context, SensorManager.SENSOR_DELAY_NORMAL) {
				@Override
				public void onOrientationChanged(int _orientation) {
					// The listener reports -1 when the device lies nearly flat; this becomes 359
					// here and so maps to rotation 0.
					if (_orientation < 0) {
						_orientation += 360;
					}
					
					orientationDegrees = _orientation;
					
					if (ProviderHelper.IS_DEBUG) System.err.println(OrientationProvider.this);
					
					notifyListeners();
				}
			};
		}
		
		// If the device cannot detect orientation, the listener stays off and the stored angle
		// keeps its last value, starting at 0.
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		} else {
			LogHelper.error(true, this, "cannot detect orientation changes");
		}
	}
	
	@Override
	public void disable() {
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}
	
	private static HashSet<WeakReference<Listener>> listeners = new HashSet<WeakReference<Listener>>();
	
	public static void registerListener(final Listener _listener) {
		synchronized (listeners) {
			// Each call wraps the listener in a new WeakReference, which compares by identity.
			// Registering one listener twice therefore gives two entries and two notifications.
			listeners.add(new WeakReference<Listener>(_listener));
	    }
	}

	public static void unregisterListener(final Listener _listener) {
		synchronized (listeners) {
			listeners.removeIf(_ref -> _ref.get() == _listener);
	    }
	}
	
	@Override
	public void notifyListeners(){
		synchronized (listeners) {
			ProviderHelper.notifyListeners(this, listeners);
		}
	}
}
