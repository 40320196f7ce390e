/*
 * Opens the camera when the surface exists, starts the preview on each surface change, and stops
 * and releases it when the surface goes; camera stays null after a failed open, so the later
 * callbacks do nothing.
 */
package com.syvito.android;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvito.helper.LogHelper;

/**
 * The camera's preview, behind the augmented-reality markers.
 */
public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;

	public CustomCameraView(Context _context) {
		super(_context);
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder _holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(_holder);
		} catch (Exception x) {
			LogHelper.error(true, this, "surfaceCreated", "no camera", x);
			camera = null;
		}
	}

	public void surfaceChanged(SurfaceHolder _holder, int _format, int _width, int _height) {
		if (camera != null)
			camera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder _holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Cleared so a repeated destroy does not release the camera twice.
			camera = null;
		}
	}
}
