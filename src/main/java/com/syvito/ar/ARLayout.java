/*
 * Shows markers over the view by the direction to their targets. The constructor registers for
 * orientation readings, each reading moves the smoothed azimuth and redraws, and onDraw turns the
 * bearing from the user to each target into a screen position within a 60-degree field of view. A
 * touch goes to the first marker that takes it. cleanup must be called to stop the readings, since
 * the constructor starts them.
 */
package com.syvito.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.syvito.common.LL;
import com.syvito.helper.NumberHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The augmented-reality view: follows the device's orientation and draws each marker at its
 * target's bearing from the user, within the field of view; a touched marker goes to the listener.
 */
public class ARLayout extends View implements SensorEventListener {

	public static boolean IS_DEBUG = false;

	/** degrees of bearing across the screen's width */
	static final float FIELD_OF_VIEW = 60f;

	public interface ARSphericalViewEventListener {
		void onClick(ARSphericalView _view);
	}

	public boolean showCompass;
	public boolean showInclination;
	public boolean fixViewInclination;
	public boolean debug;
	public double fixViewInclinationValue;
	/**
	 * Larger values steady the azimuth more but make it follow turns more slowly.
	 */
	public float slewFactor = 11f;
	/**
	 * Added to the azimuth to give the heading that bearings are measured against.
	 */
	public float declination;
	public float rangeMax;

	private final ARSphericalViewEventListener listener;
	private final List<ARSphericalView> arViews = new ArrayList<ARSphericalView>();
	private final SensorManager sensorManager;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float azimuth;
	/**
	 * Taken from the sensor as is, without smoothing.
	 */
	private float inclination;

	public ARLayout(Context _context, ARSphericalViewEventListener _listener) {
		super(_context);
		listener = _listener;
		sensorManager = (SensorManager) _context.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Without an orientation sensor no readings arrive, so the azimuth stays at 0.
		if (orientation != null)
			sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_UI);
		paint.setColor(Color.WHITE);
	}

	public void addARView(ARSphericalView _view) {
		arViews.add(_view);
		invalidate();
	}

	public boolean isEmptyARView() {
		return arViews.isEmpty();
	}

	/**
	 * The only place the listener is unregistered.
	 */
	public void cleanup() {
		sensorManager.unregisterListener(this);
		arViews.clear();
	}

	/** the azimuth moves towards the sensor's by 1/slewFactor of the way, to steady the view */
	public void onSensorChanged(SensorEvent _event) {
		float target = _event.values[0];
		// The +180 and -180 around normalize360 give a signed difference for the turn.
		float delta = NumberHelper.normalize360(target - azimuth + 180) - 180;
		// Math.max(1f, slewFactor) keeps a factor below 1 from overshooting and a zero factor from
		// dividing by zero; at 1 the azimuth takes the reading at once.
		azimuth = NumberHelper.normalize360(azimuth + delta / Math.max(1f, slewFactor));
		inclination = _event.values[1];
		invalidate();
	}

	public void onAccuracyChanged(Sensor _sensor, int _accuracy) {
	}

	@Override
	protected void onDraw(Canvas _canvas) {
		LL user = LL.getUserLocation();
		// With no user position nothing is drawn, not even the compass.
		if (user == null)
			return;
		android.location.Location from = new android.location.Location("user");
		from.setLatitude(user.latitude);
		from.setLongitude(user.longitude);

		float heading = NumberHelper.normalize360(azimuth + declination);
		// A fixed inclination, when set, takes the place of the sensor's.
		float pitch = fixViewInclination ? (float) fixViewInclinationValue : inclination;
		for (ARSphericalView view : arViews) {
			// The offset runs from -180 to 180 degrees, with negative to the left of the heading.
			float offset = NumberHelper.normalize360(from.bearingTo(view.getTargetLocation()) - heading + 180) - 180;
			// Markers more than 30 degrees to either side are skipped.
			if (Math.abs(offset) > FIELD_OF_VIEW / 2)
				continue;
			// Width 600 and offset 15 give x = 300 + 15 * 600 / 60 = 450.
			int x = (int) (getWidth() / 2 + offset * getWidth() / FIELD_OF_VIEW);
			// Height 800 and pitch 45 give y = 400 + 45 * 800 / 180 = 600.
			int y = (int) (getHeight() / 2 + pitch * getHeight() / 180);
			// A zero-size layout at the point tells the marker where to draw itself.
			view.layout(x, y, x, y);
			view.draw(_canvas);
		}
		if (showCompass)
			_canvas.drawText(Math.round(heading) + "\u00b0", 10, 20, paint);
		if (showInclination)
			_canvas.drawText(Math.round(pitch) + "\u00b0", 10, 40, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		// Only the first marker whose onDown takes a press gets it.
		if (_event.getAction() == MotionEvent.ACTION_DOWN)
			for (ARSphericalView view : arViews)
				if (view.onDown(_event)) {
					listener.onClick(view);
					return true;
				}
		// Every touch is consumed, hit or not.
		return true;
	}
}
