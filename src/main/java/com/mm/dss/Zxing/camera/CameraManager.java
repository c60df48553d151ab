/*
 * Single shared camera holder whose methods check camera and previewing, so calls out of order do
 * nothing rather than reach a null camera. The expected order is init, openDriver, startPreview,
 * any number of requestPreviewFrame and turnLight calls, then stopPreview and closeDriver.
 */
package com.mm.dss.Zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the device camera for scanning: opens it onto the preview surface, starts and stops the
 * preview, hands single preview frames to a callback and switches the torch.
 */
public final class CameraManager {

	/**
	 * Created once by init and never replaced; get returns null until init has run.
	 */
	private static CameraManager cameraManager;

	private Camera camera;
	private boolean previewing;
	private boolean lightOn;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager() {
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() opens the first back-facing camera and returns null on a device
			// without one, which is reported here as an IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// The flags are reset along with the release, so the next openDriver starts with the
			// preview stopped and the torch off.
			previewing = false;
			lightOn = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The next preview frame goes to the callback, in the camera's preview format (NV21). */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null && previewing) {
			// The callback receives one frame and is then removed, so every further frame needs
			// another call.
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/** Switches the torch on when it is off, off when it is on. */
	public void turnLight() {
		if (camera == null) {
			return;
		}
		// The flag flips first and the mode follows it: off becomes FLASH_MODE_TORCH, and on
		// becomes FLASH_MODE_OFF.
		lightOn = !lightOn;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}
}
