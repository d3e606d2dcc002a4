/*
 * Displays a camera's live preview: the view registers itself as its own surface holder's
 * callback, so the camera passed in is pointed at the surface and started once the surface exists,
 * then stopped and started again whenever the surface changes size or format.
 */
package com.solrolor.quotes;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's live preview on its surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// the preview stays off
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		camera.stopPreview();
		camera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
