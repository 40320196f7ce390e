/*
 * Derives a compass heading from the magnetometer and accelerometer and keeps it in a static field
 * shared by all instances. enable registers this object for three sensors, and disable unregisters
 * it from all of them. Readings are cached per sensor. Each accelerometer event, once an
 * orientation reading and a magnetic reading both exist, recomputes the heading and notifies the
 * weakly held listeners.
 */
package com.syvito.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.syvito.android.DAB;
import com.syvito.helper.NumberHelper;
import com.syvito.provider.ProviderHelper.Listener;
import com.syvito.provider.ProviderHelper.Provider;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class SpacialProvider implements Provider, SensorEventListener {

	private static float direction = 0f;

	float[] v_accelerometer = null;
	float[] v_magnetic = null;
	float[] v_orientation = null;
	
	private SensorManager sensorManager;

	private boolean is_enabled = false;

	public static float getCompassDegrees() {
		return direction;
	}

	@Override
	public String toString() {
		return "SpacialProvider(direction=" + direction + ")";
	}

	@Override
	public void enable() {
		// The flag stops repeated enables from registering the sensors again. With no context
		// nothing happens, and a later enable can retry.
		if ((!is_enabled) && (null != DAB.context)) {
			is_enabled = true;
			if (null == sensorManager) {
				sensorManager = (SensorManager) DAB.context.getSystemService(Context.SENSOR_SERVICE);
			}
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
			// The accelerometer uses the faster game rate because its events are the ones that
			// trigger each heading update.
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void disable() {
		if (is_enabled) {
			is_enabled = false;
			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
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
			listeners.removeIf(_ref -> _ref.get() == _listener);
		}
	}

	@Override
	public void notifyListeners() {
		synchronized (listeners) {
			ProviderHelper.notifyListeners(this, listeners);
		}
	}

	@Override
	public void onAccuracyChanged(final Sensor arg0, final int arg1) {
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			// Copied because the framework may reuse the event's values array for later events.
			v_orientation = event.values.clone();
			break;
		case Sensor.TYPE_ACCELEROMETER:
			v_accelerometer = event.values.clone();
			// The orientation reading only gates the computation; its values are not used.
			if ((v_orientation != null) && (v_magnetic != null) && (v_accelerometer != null)) {
				float[] rotationMatrix = new float[16];
				float[] inclinationMatrix = new float[16];
				android.hardware.SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, v_accelerometer, v_magnetic);
				// Remapping Y to Z makes the heading follow the direction the back of the device
				// faces when it is held upright.
				android.hardware.SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);

				float[] v_device = new float[3];
				android.hardware.SensorManager.getOrientation(rotationMatrix, v_device);
				// The azimuth comes in radians and becomes degrees before normalize360; for
				// example, -π/2 gives -90.
				direction = (float) Math.toDegrees(v_device[0]);
				direction = NumberHelper.normalize360(direction);
				
				if (ProviderHelper.IS_DEBUG) System.err.println(this);
				
				notifyListeners();
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			v_magnetic = event.values.clone();
			break;
		}
	}
}
