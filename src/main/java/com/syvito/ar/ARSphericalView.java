package com.syvito.ar;

import android.view.MotionEvent;
import android.view.View;

import com.syvito.android.DAB;

/**
 * A marker shown in the augmented-reality view at the bearing of its target; ARLayout places it
 * and draws it.
 */
public class ARSphericalView extends View {

	protected android.location.Location location;

	public ARSphericalView(android.location.Location _location) {
		// Uses the app-wide DAB.context, so no Context needs to be passed in.
		super(DAB.context);
		location = _location;
	}

	public android.location.Location getTargetLocation() {
		// ARLayout takes the bearing to this location on every draw.
		return location;
	}

	/** true when the touch hits the marker */
	public boolean onDown(MotionEvent _event) {
		return false;
	}
}
