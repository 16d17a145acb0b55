package com.taldenix.android.nativeapp.camera;

import static android.hardware.Camera.open;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.View;

import com.taldenix.android.TaldeNixApplication;

/**
 * The camera of the front/back photo: a JPCamera that starts on the back camera and names the
 * cameras by position, 0 the back and 1 the front one. A surface listener, where one is set, hides
 * the preview surface while the camera changes and shows it again once the preview starts.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FBCamera extends JPCamera {

	private FBSurfaceVisibilityListener surfaceListener;

	public static interface FBSurfaceVisibilityListener {
		void setSurfaceVisible();

		void setSurfaceInvisible();
	}

	private FBCamera(Activity activity, CameraErrorListener listener, View focusView) {
		super(activity, listener, focusView);
		// The first picture is the top one, taken with the back camera.
		if (camera != null && backCameraId > -1 && currentCamera != backCameraId) {
			// The base constructor may open another camera first; position 0 selects the back
			// camera, and this only runs when a back camera exists.
			openCamera(0);
		}
	}

	/**
	 * @return FBCamera instance, or null if no camera could be opened
	 */
	public static FBCamera getDefaultCamera(Activity activity, CameraErrorListener listener, View focusView) {
		FBCamera cameraModule = new FBCamera(activity, listener, focusView);
		// When no camera could be opened, the caller gets null and the exception handler is left
		// as it was.
		if (cameraModule.camera == null)
			cameraModule = null;
		else {
			TaldeNixApplication application = (TaldeNixApplication) activity.getApplication();
			application.resetUncaughtExceptionHandler(cameraModule);
		}
		return cameraModule;
	}

	/**
	 * @return 1 when the front camera is open, else 0
	 */
	@Override
	public int getCurrentCamera() {
		return (currentCamera > -1 && currentCamera == frontCameraId) ? 1 : 0;
	}

	public void setSerfaceListener(FBSurfaceVisibilityListener surfaceListener) {
		this.surfaceListener = surfaceListener;
	}

	@Override
	public void setPreviewSizeAndStartPreview(Size previewSize) {
		super.setPreviewSizeAndStartPreview(previewSize);
		// The surface is shown only when a camera is open, so a failed open keeps it hidden.
		if (camera != null && surfaceListener != null) {
			surfaceListener.setSurfaceVisible();
		}
	}

	@Override
	public boolean switchCamera() {
		// The surface is hidden only when a switch can happen, because only a new preview start
		// shows it again.
		if (getCanSwitchCamera() && surfaceListener != null) {
			surfaceListener.setSurfaceInvisible();
		}
		return super.switchCamera();
	}

	/**
	 * Opens the camera of the position in place of the open one, like {@link #switchCamera()}; the
	 * caller starts the preview again.
	 */
	public void openCamera(int position) {
		// Any position other than 1 selects the back camera.
		currentCamera = (position == 1) ? frontCameraId : backCameraId;
		if (surfaceListener != null) {
			surfaceListener.setSurfaceInvisible();
		}
		// The open camera is stopped and released before the next one is opened, because
		// Camera.open fails while the device is still held.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
		camera = open(currentCamera);
		if (camera != null) {
			// The parameters are read again because they belong to the camera just opened.
			params = camera.getParameters();
			initParameters();
		}
	}
}
