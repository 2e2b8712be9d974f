/*
 * Shows the live camera preview on this surface and owns the Camera object, which shares its life
 * with the surface. surfaceCreated opens the camera, registers it with the FeatureManager
 * singleton and binds it to the holder. surfaceChanged then applies picture size, JPEG quality,
 * orientation, focus and flash before starting the preview. surfaceDestroyed unregisters and
 * releases the camera. If opening fails, the camera field stays null, and every later step skips
 * its camera work.
 */
package com.baidu.liteduapp.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.util.AppSettings;
import com.baidu.liteduapp.feature.FeatureManager;

import java.util.Collections;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String tag = CameraPreview.class.getSimpleName();
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Orders sizes by width alone, so sizes with equal widths keep no defined order relative to
	 * each other.
	 */
	private SizeComparator sizeComparator = new SizeComparator(this);

	public CameraPreview(Context context) {
		super(context);
		init();
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// Smallest size at least targetWidth wide; the smallest size if none is wide enough.
	private Camera.Size findPictureSize(List<Camera.Size> supportedSize, int targetWidth) {
		// Sorts the caller's list in place into ascending width before it is scanned.
		Collections.sort(supportedSize, sizeComparator);
		int index = 0;
		// For example, with sorted widths 640, 1280 and 1920: a target of 1000 stops at index 1
		// (1280), while a target of 4000 runs index up to 3, which then resets to 0 (640).
		for (Camera.Size size : supportedSize) {
			if (size.width >= targetWidth) {
				break;
			}
			index++;
		}
		if (index == supportedSize.size()) {
			index = 0;
		}
		return supportedSize.get(index);
	}

	/**
	 * Registering this view as the holder's callback is what makes the surface lifecycle methods
	 * below run at all.
	 */
	private void init() {
		this.surfaceHolder = this.getHolder();
		this.surfaceHolder.addCallback(this);
	}

	/**
	 * Writes the size, quality and focus parameters before setFlashLight runs, because that method
	 * reads a fresh copy of the parameters and writes it back.
	 */
	private void applyCameraSettings() {
		if (this.camera != null) {
			Camera.Parameters parameters = this.camera.getParameters();
			Camera.Size pictureSize = findPictureSize(parameters.getSupportedPictureSizes(),
					DuEyeApplication.pictureWidth);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			parameters.setJpegQuality(DuEyeApplication.sJpegQuality);
			Log.i(tag, "set : " + pictureSize.width + "/" + pictureSize.height);
			// Rotates only the on-screen preview by 90 degrees; the picture size chosen above is
			// not swapped.
			this.camera.setDisplayOrientation(90);
			List<String> focusModes = parameters.getSupportedFocusModes();
			Log.d(tag, "focusModes : " + focusModes);
			// Continuous-picture focus is set only when the camera lists it; otherwise the
			// camera's current focus mode is kept.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			this.camera.setParameters(parameters);
		}
		// Runs even with no camera, in which case setFlashLight does nothing.
		int currentMode = AppSettings.getFlashLightMode(getContext());
		setFlashLight(currentMode);
	}

	/**
	 * Mode 1 means on, 2 means off, and any other value means auto, which matches
	 * FlashLightImageView's numbering. A null flash list, or an unsupported mode, leaves the flash
	 * setting unchanged, but the parameters are still written back.
	 */
	public void setFlashLight(int currentMode) {
		if (this.camera != null) {
			Camera.Parameters parameters = this.camera.getParameters();
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (currentMode == 1) {
				if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}
			} else if (currentMode == 2) {
				if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
			} else {
				if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}
			}
			this.camera.setParameters(parameters);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(tag, "CameraPreview surfaceChanged");
		// Settings are reapplied on every surface change, before the preview starts.
		applyCameraSettings();
		if (this.camera != null) {
			try {
				this.camera.startPreview();
			} catch (Exception e) {
				Log.e(tag, "CameraPreview surfaceChanged exception : " + e.getMessage());
				Toast.makeText(
						getContext(),
						getContext().getString(R.string.desc_camera_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(tag, "CameraPreview surfaceCreated");
		try {
			// Camera.open() gives the first back-facing camera, or null if there is none, in which
			// case setPreviewDisplay throws and the catch below runs.
			this.camera = Camera.open();
			FeatureManager.getInstance().setLocalCamera(this.camera);
			this.camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e(tag, "CameraPreview surfaceCreated exception : " + e.getMessage());
			Toast.makeText(
					getContext(),
					getContext().getString(R.string.desc_camera_error),
					Toast.LENGTH_LONG).show();
			// Releases the camera and clears FeatureManager's reference, so no caller keeps a
			// camera that is already released.
			if (this.camera != null) {
				this.camera.release();
				FeatureManager.getInstance().setLocalCamera(null);
			}
			this.camera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(tag, "CameraPreview surfaceDestroyed");
		// Unregisters the camera before it is released, so FeatureManager never holds a released
		// camera.
		FeatureManager.getInstance().setLocalCamera(null);
		if (this.camera != null) {
			// The preview must stop before release; the field is then cleared, so a later
			// surfaceChanged skips the camera.
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}

}
