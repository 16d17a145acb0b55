/*
 * Wraps the legacy android.hardware.Camera API for one screen. It records the first back- and
 * front-facing cameras, opens a camera, applies white balance, a per-facing saved flash mode, auto
 * focus and a central focus area, then chooses preview and picture sizes of the same aspect ratio.
 * The fields camera, params, currentCamera, previewState, processing and focused are shared by
 * every method and carry the flow: setPreviewDisplay, then setPreviewSizeAndStartPreview, must run
 * before focusing or capturing, since both need previewState. takePicture may focus first and
 * re-enter itself from the focus callback. onActivityPause releases the camera and
 * onActivityResume reopens currentCamera, and the FLASHLIGHT constants cycle flash modes through
 * setFlashLight.
 */
package com.taldenix.android.nativeapp.camera;

import static android.hardware.Camera.getCameraInfo;
import static android.hardware.Camera.getNumberOfCameras;
import static android.hardware.Camera.open;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;

import com.taldenix.android.TaldeNixApplication;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class JPCamera {

	/**
	 * Notified only when the error callback set in initParameters reports
	 * CAMERA_ERROR_SERVER_DIED.
	 */
	private CameraErrorListener listener;
	/**
	 * Bound to the activity's main looper and used only to post the delayed hiding of the focus
	 * view; it is nulled on pause and release and rebuilt on resume.
	 */
	private Handler mHandler;
	private Logger logger = Logger.getInstance(getClass());
	/** Camera instance */
	Camera camera;
	/** whether the camera is taking pic or processing */
	private boolean processing = false;
	/** number of cameras */
	private int numberOfCameras = 1;
	/** current camera */
	int currentCamera = -1;
	/** id of the front camera */
	int frontCameraId = -1;
	/** id of the back camera */
	int backCameraId = -1;
	/** number of available(support back/front) cameras of this device */
	private int numberOfAvailableCameras = -1;
	/** camera parameters */
	Parameters params;
	/** a array of CameraInfo */
	private CameraInfo[] infos;
	/** canvas where a focus rect displays */
	private View focusView;
	/** sound played when focusing succeeds */
	private Ringtone ringtone_focus;
	/** is camera previewing */
	private boolean previewState = false;
	/** is camera auto focused */
	private boolean focused = false;
	/** The camera context */
	private Context context;
	/** The current flash mode */
	private FLASHLIGHT currentFlashMode = FLASHLIGHT.OFF;

	/**
	 * Pending runnable that hides the focus view 500 ms after a focus result; it is removed before
	 * a new focus starts so an old timer cannot hide the new "focusing" indicator.
	 */
	private Runnable autoFocusChange = null;

	public static interface CameraErrorListener {
		void onCameraError();
	}

	/**
	 * Finds the back and front cameras, opens camera 0 and then calls initParameters() and initRingtone().
	 * 
	 * @param activity
	 *            the activity that call this module
	 * @param listener
	 *            a listener when error occurs
	 * @param focusView
	 *            view showing the focus state
	 */
	JPCamera(Activity activity, CameraErrorListener listener, View focusView) {
		this.mHandler = new Handler(activity.getMainLooper());
		this.listener = listener;
		this.focusView = focusView;
		context = activity.getApplicationContext();
		// With no camera the constructor returns early, leaving camera null, so getDefaultCamera
		// returns null.
		numberOfCameras = getNumberOfCameras();
		if (numberOfCameras < 1)
			return;
		infos = new CameraInfo[numberOfCameras];
		numberOfAvailableCameras = 0;
		for (int i = 0; i < numberOfCameras; i++) {
			infos[i] = new CameraInfo();
			getCameraInfo(i, infos[i]);
			// Only the first camera of each facing is kept, so numberOfAvailableCameras is at most
			// 2; for ids 0 back, 1 front, 2 back the result is back 0, front 1, count 2.
			if (backCameraId < 0 && infos[i].facing == CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
				numberOfAvailableCameras++;
			} else if (frontCameraId < 0 && infos[i].facing == CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraId = i;
				numberOfAvailableCameras++;
			}
		}
		try {
			// Camera.open throws RuntimeException when the camera cannot be connected; that is
			// logged and camera stays null.
			camera = open(0);
		} catch (RuntimeException e) {
			logger.e("error opening camera", e);
			camera = null;
		}
		if (camera != null) {
			params = camera.getParameters();
			// currentCamera is set before initParameters because isMirrored, which picks the saved
			// flash preference, compares it with frontCameraId.
			currentCamera = 0;
			initParameters();
			initRingtone(activity);
		}
	}

	public void resetFocusView(View focusView) {
		// The old view is hidden before it is replaced, so a focus indicator shown on it does not
		// stay on screen.
		if (this.focusView != null) {
			this.focusView.setVisibility(View.GONE);
		}
		this.focusView = focusView;
	}

	public FLASHLIGHT getcurrentFlashMode() {
		return this.currentFlashMode;
	}

	/**
	 * Gets a default JPCamera instance and registers it with the application's uncaught exception handler.
	 * 
	 * @param activity
	 *            the activity that call this module
	 * @param listener
	 *            a listener when error occurs
	 * @param focusView
	 *            view showing the focus state
	 * @return JPCamera instance, or null if no camera could be opened
	 */
	public static JPCamera getDefaultCamera(Activity activity, CameraErrorListener listener, View focusView) {
		JPCamera cameraModule = new JPCamera(activity, listener, focusView);
		// A module whose camera failed to open is dropped, so callers get either null or a module
		// holding an open camera.
		if (cameraModule.camera == null)
			cameraModule = null;
		else {
			TaldeNixApplication application = (TaldeNixApplication) activity.getApplication();
			application.resetUncaughtExceptionHandler(cameraModule);
		}
		return cameraModule;
	}

	/**
	 * Stops the preview, releases the camera and sets {@link #camera camera}, {@link #ringtone_focus ringtone_focus} and
	 * {@link #mHandler mHandler} to null.
	 */
	public void onActivityPause() {
		// Guarded by camera, so a second pause does nothing; currentCamera is kept so
		// onActivityResume reopens the same camera.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			ringtone_focus = null;
			// The focus callbacks test mHandler for null, so after this they no longer post the
			// hide runnable.
			mHandler = null;
			// A released camera delivers no pending focus or picture callback.
			processing = false;
		}
	}

	public boolean isMirrored() {
		return camera != null && currentCamera == frontCameraId;
	}

	/**
	 * Reopens the current camera and sets camera, params, initParameters, ringtone_focus.
	 * 
	 * @param activity
	 *            the activity that call this module
	 * @return true if the camera is opened successfully
	 */
	public boolean onActivityResume(Activity activity) {
		// currentCamera is above -1 only once a camera has been opened by the constructor or
		// switchCamera.
		if (currentCamera > -1) {
			this.mHandler = new Handler(activity.getMainLooper());
			try {
				// If open throws, camera stays null after a pause and the method returns false.
				camera = open(currentCamera);
			} catch (RuntimeException e) {
				logger.e("error opening camera", e);
			}
			if (camera != null) {
				params = camera.getParameters();
				initParameters();
				initRingtone(activity);
				return true;
			}
		}
		return false;
	}

	public int getCurrentCamera() {
		return currentCamera;
	}

	/**
	 * Returns the display orientation of the current camera, mirrored for the front camera.
	 */
	public int getOrientation() {
		int cameraRotationOffset = 0;
		if (camera != null) {
			// infos is indexed by currentCamera, so this relies on the constructor having filled
			// infos for an open camera.
			CameraInfo info = infos[currentCamera];
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				cameraRotationOffset = (info.orientation % 360);
				// The front camera's sensor angle is mirrored: 270 gives 90, 90 gives 270, and 0
				// gives 0 because the outer modulo turns 360 back into 0.
				cameraRotationOffset = (360 - cameraRotationOffset) % 360;
			} else { // back-facing
				cameraRotationOffset = info.orientation % 360;
			}
		}
		return cameraRotationOffset;
	}

	public int getOrientationForResize() {
		int cameraRotationOffset = 0;
		if (camera != null) {
			CameraInfo info = infos[currentCamera];
			// Unlike getOrientation, the raw sensor angle is returned with no mirroring, so a
			// front sensor at 270 stays 270.
			cameraRotationOffset = (info.orientation % 360);
		}
		return cameraRotationOffset;
	}

	/**
	 * Sets the preview size and a picture size of the same ratio, then restarts the preview and turns
	 * {@link #previewState previewState} into true.
	 * 
	 * @param previewSize
	 */
	public void setPreviewSizeAndStartPreview(Size previewSize) {
		// previewSize is read here before any check, so it must not be null.
		logger.d("previewSize:" + previewSize.width + " " + previewSize.height);
		if (camera != null) {
			params.setPreviewSize(previewSize.width, previewSize.height);

			// 600 is the minimum edge that getOptimalPictureSize tries to reach; when no picture
			// size has exactly this ratio, the picture size is left as it was.
			Size pictureSize = getOptimalPictureSize(previewSize, 600);
			if (pictureSize != null) {
				params.setPictureSize(pictureSize.width, pictureSize.height);
			}
			// The preview is stopped first so that the new preview size and orientation are
			// applied while no preview is running.
			camera.stopPreview();
			camera.setDisplayOrientation(getOrientation());
			try {
				// If the driver rejects the parameters, the error is logged and the preview
				// restarts with whatever parameters it already had.
				camera.setParameters(params);
			} catch (Exception e) {
				logger.e("error in setParameters", e);
			}
			camera.startPreview();
			previewState = true;
		}
	}

	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
			previewState = false;
		}
	}

	public boolean getSwitchPreviewWidthHeight() {
		logger.d("orientation=" + infos[currentCamera].orientation);
		// True when the sensor angle is 90 or 270, i.e. the preview's width and height are swapped
		// relative to the screen.
		return camera != null && infos[currentCamera].orientation % 180 != 0;
	}

	/**
	 * Empty shared callback passed for the shutter moment; it does nothing itself.
	 */
	static final ShutterCallback mShutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {

		}
	};

	/**
	 * Take a picture, auto focusing first if it is supported and not done yet.
	 * 
	 * @param resizeTask
	 *            task receiving the jpeg data
	 */
	public void takePicture(final AsyncTask<byte[], Void, Void> resizeTask) {
		// processing blocks a second capture while a focus or capture is still pending; it is
		// cleared in the picture or focus callback.
		if (processing) {
			return;
		}
		processing = true;
		if (camera != null) {
			// focused is false only after initParameters, so normally just the first shot after
			// opening focuses first; requestAutoFocusAndTakePic sets focused and its callback
			// calls this method again, which then captures directly.
			if (getSupportAutoFocus() && !focused) {
				requestAutoFocusAndTakePic(resizeTask);
				// Without a running preview no focus starts, so no callback would clear the flag.
				if (!previewState)
					processing = false;
			} else {
				// Only the JPEG callback (third argument) is set; raw data is not requested.
				camera.takePicture(mShutterCallback, null, new PictureCallback() {
					@Override
					public void onPictureTaken(byte[] imageByte, Camera camera) {
						logger.d("onPictureTaken");
						// The task is executed with the JPEG bytes, so each call needs a fresh
						// AsyncTask instance, because one instance can be executed only once.
						resizeTask.execute(imageByte);
						processing = false;
					}
				});
				// The camera stops its preview after taking a picture, so previewState is cleared
				// and a new preview must be started before the next focus.
				previewState = false;
			}
		}
	}

	/**
	 * Set the preview's imput stream. Calls camera function setPreviewDisplay.
	 * 
	 * @param sv
	 * @return true if the function is called successfully.
	 * @throws IOException
	 */
	public boolean setPreviewDisplay(SurfaceView sv) throws IOException {
		if (camera != null) {
			// Must be called with a ready surface before the preview is started; an IOException
			// from the camera propagates to the caller.
			camera.setPreviewDisplay(sv.getHolder());
			return true;
		} else
			return false;
	}

	/**
	 * Return whether the device can switch cameras. return whether numberOfAvailableCameras is greater than 1 or not.
	 * 
	 * @return true if numberOfAvailableCameras is greater than 1
	 */
	public boolean getCanSwitchCamera() {
		// True only when both a back and a front camera were found.
		return numberOfAvailableCameras > 1;
	}

	/**
	 * Switches to the next flash mode the device supports.
	 */
	public void switchFlashLight() {
		// The current constant picks the next supported mode, applies it through setFlashLight and
		// returns it; with AUTO unsupported the cycle is OFF, ON, OFF.
		this.currentFlashMode = currentFlashMode.switchMode(this);
	}

	private void setFlashLight(FLASHLIGHT mode) {
		if (camera != null) {
			// paramsStr is the flash mode string the camera expects, e.g. "auto".
			params.setFlashMode(mode.paramsStr);
			try {
				camera.setParameters(params);
			} catch (Exception e) {
				logger.e("error in setParameters", e);
			}
			if (isMirrored()) {
				// The enum ordinal is stored per facing and read back by initParameters, so
				// reordering the FLASHLIGHT constants changes what saved values mean.
				PrefUtil.saveFrontCameraFlashLightState(context, mode.ordinal());
			} else {
				PrefUtil.saveBackCameraFlashLightState(context, mode.ordinal());
			}
		}
	}

	public boolean getSupportFlashLight() {
		// A missing flash-mode list counts as no flash, so cameras without a flash report false.
		return params == null || params.getSupportedFlashModes() == null ? false
				: params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON);
	}

	public boolean getSupportAutoFlashMode() {

		return params == null || params.getSupportedFlashModes() == null ? false
				: params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO);
	}

	public boolean getSupportAutoFocus() {
		return params == null || params.getSupportedFocusModes() == null ? false
				: params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}

	/**
	 * @return whether the camera is previewing
	 */
	public boolean getPreviewState() {
		return previewState;
	}

	public void requestAutoFocus() {
		// Ignored while a capture or another focus is pending.
		if (processing) {
			return;
		}
		// focused is set even when no focus runs, so the next takePicture captures without
		// focusing.
		this.focused = true;
		if (focusView != null) {
			if (autoFocusChange != null)
				this.mHandler.removeCallbacks(autoFocusChange);
			focusView.setBackgroundResource(R.drawable.ic_focus_focusing);
			focusView.setVisibility(View.VISIBLE);
		}
		// Auto focus is started only while the preview runs; processing stays true until the
		// callback clears it.
		if (camera != null && previewState) {
			processing = true;
			camera.autoFocus(new AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					logger.d("focus success?" + success);
					if (success) {
						playFocusRingtone();
					}
					// After a pause or release mHandler is null, and the indicator is then left
					// unchanged.
					if (focusView != null && mHandler != null) {
						if (success)
							focusView.setBackgroundResource(R.drawable.ic_focus_focused);
						else
							focusView.setBackgroundResource(R.drawable.ic_focus_failed);
						autoFocusChange = new Runnable() {
							@Override
							public void run() {
								focusView.setVisibility(View.GONE);
								autoFocusChange = null;
							}
						};
						mHandler.postDelayed(autoFocusChange, 500);
					}
					processing = false;
				}
			});
		}
	}

	public void requestAutoFocusAndTakePic(final AsyncTask<byte[], Void, Void> resizeTask) {
		// Called from takePicture with processing already true, so it does not check processing
		// itself.
		this.focused = true;
		if (camera != null && previewState) {
			// The indicator is shown only when a focus will actually start, unlike
			// requestAutoFocus.
			if (focusView != null) {
				if (autoFocusChange != null)
					this.mHandler.removeCallbacks(autoFocusChange);
				focusView.setBackgroundResource(R.drawable.ic_focus_focusing);
				focusView.setVisibility(View.VISIBLE);
			}
			camera.autoFocus(new AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					logger.d("focus success?" + success);
					if (success) {
						playFocusRingtone();
					}
					if (focusView != null && mHandler != null) {
						if (success)
							focusView.setBackgroundResource(R.drawable.ic_focus_focused);
						else
							focusView.setBackgroundResource(R.drawable.ic_focus_failed);
						autoFocusChange = new Runnable() {
							@Override
							public void run() {
								focusView.setVisibility(View.GONE);
								autoFocusChange = null;
							}
						};
						mHandler.postDelayed(autoFocusChange, 500);
					}
					// processing is cleared before re-entering takePicture so its guard passes;
					// focused is true, so that call captures even if focus failed.
					processing = false;
					takePicture(resizeTask);
				}
			});
		}
	}

	/**
	 * Switch between the front and the back camera. Use {@link #frontCameraId frontCameraId} and {@link #backCameraId backCameraId}
	 * to set {@link #currentCamera currentCamera}, release the current camera, open the new camera, get parameters and init parameters.
	 * 
	 * @return true if the device can switch.
	 */
	public boolean switchCamera() {
		boolean result = false;
		if (numberOfAvailableCameras > 1) {
			// Toggles between the two recorded ids; starting on the back camera it moves to the
			// front one and back again.
			currentCamera = (currentCamera == frontCameraId) ? backCameraId : frontCameraId;
			if (camera != null) {
				camera.stopPreview();
				camera.release();
			}
			// This open is not wrapped in a try, so a RuntimeException from the camera service
			// reaches the caller.
			camera = open(currentCamera);
			if (camera != null) {
				params = camera.getParameters();
				// initParameters resets focused and restores the saved flash mode for the new
				// facing; the new camera has no preview display or running preview until
				// setPreviewDisplay and setPreviewSizeAndStartPreview are called again.
				initParameters();
			}
			result = true;
		}
		return result;

	}

	/**
	 * Release the camera and drop the focus view and the handler.
	 */
	public void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		// Clearing these makes pending focus callbacks skip updating the indicator.
		focusView = null;
		mHandler = null;
	}

	/**
	 * Init the sound played when focusing succeeds.
	 */
	private void initRingtone(Activity activity) {
		// Builds an android.resource URI from the package name and the raw resource id.
		String noti_uri = "android.resource://" + activity.getPackageName() + "/" + R.raw.focus_success;
		Uri uri = Uri.parse(noti_uri);
		ringtone_focus = RingtoneManager.getRingtone(activity, uri);
		// The sound plays on the ring stream, so its volume follows the ringer volume.
		if (ringtone_focus != null)
			ringtone_focus.setStreamType(AudioManager.STREAM_RING);
	}

	/**
	 * Takes height before width. It pairs each picture size with the widest preview of exactly
	 * equal ratio and prefers pairs whose edges all reach expectedSize; failing that, it falls
	 * back to the preview nearest the surface's ratio and height.
	 */
	public Size getOptimalPreviewSize(int surfaceHeight, int surfaceWidth, int expectedSize) {
		if (camera != null) {
			final double ASPECT_TOLERANCE = 0.1;
			// For a 1280-wide, 720-high surface the target ratio is about 1.778.
			double targetRatio = (double) surfaceWidth / surfaceHeight;

			Collection<Size> previewSizes = params.getSupportedPreviewSizes();
			List<Size> pictureSizes = params.getSupportedPictureSizes();

			if (previewSizes == null)
				return null;
			Size optimalPreSize = null;
			double minDiff = Double.MAX_VALUE;
			int targetHeight = surfaceHeight;

			// Camera.Size compares by width and height, so these maps are keyed by dimensions.
			Map<Size, Size> picPreMap = new HashMap<Size, Size>();
			Map<Size, Size> prefectPicPreMap = new HashMap<Size, Size>();
			for (Size previewSize : previewSizes) {
				logger.d("previewSize.width:" + previewSize.width + " previewSize.height:" + previewSize.height);
				boolean isPrevewPerfect = checkSize(previewSize, expectedSize);
				for (Size pictureSize : pictureSizes) {
					// Ratios are compared by cross-multiplying, which avoids floating-point error:
					// picture 1920x1080 and preview 1280x720 give 1920*720 = 1080*1280 = 1382400.
					if (pictureSize.width * previewSize.height == pictureSize.height * previewSize.width) {
						// For each picture size only the widest matching preview is kept.
						if (picPreMap.get(pictureSize) == null || picPreMap.get(pictureSize).width < previewSize.width) {
							picPreMap.put(pictureSize, previewSize);
						}
						if (isPrevewPerfect && checkSize(pictureSize, expectedSize)) {
							if (prefectPicPreMap.get(pictureSize) == null || prefectPicPreMap.get(pictureSize).width < previewSize.width) {
								prefectPicPreMap.put(pictureSize, previewSize);
							}
						}
					}
				}
			}
			// 用于将较大的size去较小的size。但是拍出来的图片还是会被编码成真实的大小。//酌情决定要不要用
			if (prefectPicPreMap.size() > 0) {
				picPreMap = prefectPicPreMap;
				logger.d("found prefectPicPreMap");
				// getBestSize picks among the picture sizes, and the preview paired with that size
				// is returned.
				Size tPicSize = getBestSize(picPreMap.keySet(), expectedSize);
				if (tPicSize != null) {
					Size tPrevSize = picPreMap.get(tPicSize);
					if (tPrevSize != null)
						return tPrevSize;
				}
			} else {
				logger.d("not found prefectPicPreMap");
			}
			// 寻找最佳的图片大小和屏幕高度对应的预览大小
			if (picPreMap.size() > 0) {
				// The returned array holds the picture size first and its preview second.
				Size[] tBestPicPreSize = optimizeBestPicPreSize(picPreMap, expectedSize);
				if (tBestPicPreSize != null && tBestPicPreSize[1] != null) {
					return tBestPicPreSize[1];
				}
				previewSizes = picPreMap.values();
			}
			// Reached when no supported picture size shares a preview's exact ratio; previews
			// within 0.1 of the surface ratio are compared by height distance to the surface
			// height.
			for (Size size : previewSizes) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
					continue;
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalPreSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}

			// Cannot find the one match the aspect ratio, ignore the
			// requirement
			if (optimalPreSize == null) {
				// If no preview is within the ratio tolerance, the nearest height wins regardless
				// of ratio.
				minDiff = Double.MAX_VALUE;
				for (Size size : previewSizes) {
					if (Math.abs(size.height - targetHeight) < minDiff) {
						optimalPreSize = size;
						minDiff = Math.abs(size.height - targetHeight);
					}
				}
			}
			return optimalPreSize;
		} else {
			return null;
		}
	}

	/**
	 * Among picture sizes of exactly the preview's ratio, the choice grows while either edge is
	 * below expectedSize and shrinks while both edges exceed it. With expected 600 and the order
	 * 640x480, 1280x960, 800x600 the result is 1280x960, because 600 is not strictly above 600.
	 * The order 800x600, 1280x960 gives 800x600, so the list order matters.
	 */
	private Size getOptimalPictureSize(Size previewSize, int expectedSize) {
		logger.d("previewSize.width:" + previewSize.width + " previewSize.height:" + previewSize.height);
		if (params != null) {
			Size result = null;
			List<Size> supportedPictureSizes = params.getSupportedPictureSizes();
			if (supportedPictureSizes != null) {
				for (Size size : supportedPictureSizes) {
					logger.d("size.width:" + size.width + " size.height:" + size.height);
					if (size.width * previewSize.height == size.height * previewSize.width) {// 确定图片和预览比例相同
						if (result == null 
								//当前选中的拍照大小不足抠图需要的大小，且size如果能比result的大，那么应当选现在的size
								|| ((result.width < expectedSize || result.height < expectedSize) && size.width > result.width)
								//当前选中的拍照大小超过了抠图需要的大小，但是size比result的小，也不额外占用硬件资源，那么应当选size不选result
								|| (size.width > expectedSize && size.height > expectedSize && size.width < result.width)) {
							result = size;
						}
					}
				}
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * If the best picture size reaches expectedSize, it returns the first pair in HashMap order
	 * (which is unspecified) whose picture and preview both reach it, otherwise the qualifying
	 * picture with the widest preview. Callers pass a non-empty map, so the result always has both
	 * entries.
	 */
	private Size[] optimizeBestPicPreSize(Map<Size, Size> picPreMap, int expectedSize) {
		Size tPictureSize = getBestSize(picPreMap.keySet(), expectedSize);
		if (checkSize(tPictureSize, expectedSize)) {
			Size tPreview = null;
			for (java.util.Map.Entry<Size, Size> entry : picPreMap.entrySet()) {
				Size tpTictureSize = entry.getKey();
				Size tpPreview = entry.getValue();
				if (checkSize(tpTictureSize, expectedSize)) {
					if (checkSize(tpPreview, expectedSize)) {// 找到图片和预览都满足要求的
						return new Size[] { tpTictureSize, tpPreview };
					} else if (tPreview == null) {// 将一个预览先赋值，此时预览小于expectedSize
						tPictureSize = tpTictureSize;
						tPreview = tpPreview;
						continue;
					} else if (tpPreview.width > tPreview.width) {// 尽量将预览取大
						tPictureSize = tpTictureSize;
						tPreview = tpPreview;
					}
				}
			}
		}
		//如果没有符合要求的，尽量取大的
		return new Size[] { tPictureSize, picPreMap.get(tPictureSize) };
	}

	/**
	 * Returns null for an empty collection; otherwise it applies the same grow-then-shrink rule as
	 * getOptimalPictureSize, so the outcome also depends on iteration order.
	 */
	private Size getBestSize(Collection<Size> sizes, int expectedSize) {
		Size bestSize = null;
		for (Size size : sizes) {
			// 选取一个大于expectedSize并且为图片大小不要过大的
			if (bestSize == null
					|| ((bestSize.width < expectedSize || bestSize.height < expectedSize) && size.width > bestSize.width)
					|| (size.width > expectedSize && size.height > expectedSize && size.width < bestSize.width)) {
				bestSize = size;
			}
		}
		return bestSize;
	}

	private boolean checkSize(Size size, int expectedSize) {
		// Both edges must reach the bound, inclusively; 800x600 passes for 600.
		return size.width >= expectedSize && size.height >= expectedSize;
	}

	/**
	 * Calls Parameters.setRecordingHint(false) through reflection so the class does not link
	 * against a method missing on older platforms; any failure is only logged.
	 */
	private void setRecordingHint() {
		Class<Parameters> cls = Camera.Parameters.class;
		try {
			Method method = cls.getDeclaredMethod("setRecordingHint", boolean.class);
			method.invoke(params, false);
		} catch (Exception e) {
			logger.w("exception", e);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void trySetupFocusArea() {
		try {
			// Camera.Area is also reached through reflection for the same reason.
			Class<?> cameraFrontArea = Class.forName("android.hardware.Camera$Area");
			Constructor<?> ctor = cameraFrontArea.getDeclaredConstructor(Rect.class, Integer.TYPE);
			// Focus-area coordinates span -1000 to 1000 on each axis, so this rectangle covers the
			// central tenth of the frame on each axis, with the maximum weight 1000.
			Object area = ctor.newInstance(new Rect(-100, -100, 100, 100), 1000);
			Method setFocusArea = Camera.Parameters.class.getDeclaredMethod("setFocusAreas", List.class);
			Method getMaxNumFocusAreas = Camera.Parameters.class.getDeclaredMethod("getMaxNumFocusAreas");
			int max = Integer.class.cast(getMaxNumFocusAreas.invoke(params));
			// Devices reporting zero focus areas do not accept areas, so none are set.
			if (max > 0) {
				setFocusArea.invoke(params, Collections.singletonList(area));
			}
		} catch (Exception e) {
			logger.w("trySetupFocusArea", e);
		}
	}

	/**
	 * Init the parameters of the camera.<br>
	 * It's called in {@link #JPCamera JPCamera},{@link #onActivityResume JPCamera.onActivityResume} and
	 * {@link #switchCamera JPCamera.switchCamera}
	 */
	void initParameters() {
		// Every change here is written into params and applied by one setParameters call at the
		// end, so the support checks below read the same params object they modify.
		List<String> whiteBalance = params.getSupportedWhiteBalance();
		if (whiteBalance != null && whiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
			params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		}
		if (isMirrored()) {
			// The stored ordinal indexes FLASHLIGHT.values(), so it must lie between 0 and 2.
			this.currentFlashMode = FLASHLIGHT.values()[PrefUtil.getFrontCameraFlashLightState(context)];
		} else {
			this.currentFlashMode = FLASHLIGHT.values()[PrefUtil.getBackCameraFlashLightState(context)];
		}
		// A saved mode this camera cannot use, e.g. AUTO on a front camera without flash, falls
		// back to OFF.
		if (!currentFlashMode.support(this)) {
			this.currentFlashMode = FLASHLIGHT.OFF;
		}
		if (getSupportFlashLight()) {
			params.setFlashMode(currentFlashMode.paramsStr);
		}
		if (getSupportAutoFocus()) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			setRecordingHint();
			trySetupFocusArea();
		}

		// Uses raw parameter keys to turn video stabilization off when the driver reports it
		// supported.
		if ("true".equals(params.get("video-stabilization-supported"))) {
			params.set("video-stabilization", "false");
		}
		camera.setErrorCallback(new ErrorCallback() {

			@Override
			public void onError(int error, Camera camera) {
				logger.e("camera error:" + error);
				// Only a dead camera service is forwarded to the listener; other error codes are
				// only logged.
				if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
					if (listener != null) {
						listener.onCameraError();
					}
				}
			}
		});

		// Cleared so that the next takePicture focuses first on this camera.
		focused = false;
		try {
			// If the driver rejects the combined parameters, the failure is logged and the camera
			// keeps its earlier settings.
			camera.setParameters(params);
		} catch (Exception e) {
			logger.e("error in setParameters", e);
		}

	}

	public void playFocusRingtone() {
		// ringtone_focus is null between onActivityPause and onActivityResume, so no sound plays
		// then.
		if (ringtone_focus != null) {
			ringtone_focus.play();
		}
	}

	/**
	 * Flash modes, each holding the Camera.Parameters flash string and the icon to show.
	 * switchMode cycles OFF, AUTO, ON, skipping unsupported modes, and applies the choice through
	 * setFlashLight; OFF is always supported, so AUTO and ON can always fall back to it.
	 */
	public enum FLASHLIGHT {
		OFF("off", R.drawable.camera_light_off) {
			@Override
			public boolean support(JPCamera module) {
				// Turning the flash off is accepted by every camera, so OFF is always reported as
				// supported.
				return true;
			}

			@Override
			public FLASHLIGHT switchMode(JPCamera module) {
				FLASHLIGHT retMode = null;
				if (AUTO.support(module)) {
					retMode = AUTO;
				} else if (ON.support(module)) {
					retMode = ON;
				} else {
					retMode = OFF;
				}
				module.setFlashLight(retMode);
				return retMode;
			}
		},
		AUTO("auto", R.drawable.camera_light_auto) {
			@Override
			public boolean support(JPCamera module) {
				return module.getSupportAutoFlashMode();
			}

			@Override
			public FLASHLIGHT switchMode(JPCamera module) {
				FLASHLIGHT retMode = null;
				if (ON.support(module)) {
					retMode = ON;
				} else if (OFF.support(module)) {
					retMode = OFF;
				} else {
					retMode = AUTO;
				}
				module.setFlashLight(retMode);
				return retMode;
			}
		},
		ON("on", R.drawable.camera_light_on) {
			@Override
			public boolean support(JPCamera module) {
				return module.getSupportFlashLight();
			}

			@Override
			public FLASHLIGHT switchMode(JPCamera module) {
				FLASHLIGHT retMode = null;
				if (OFF.support(module)) {
					retMode = OFF;
				} else if (AUTO.support(module)) {
					retMode = AUTO;
				} else {
					retMode = ON;
				}
				module.setFlashLight(retMode);
				return retMode;
			}
		};

		final String paramsStr;
		public final int resourceId;

		private FLASHLIGHT(String paramsStr, int resourceId) {
			this.paramsStr = paramsStr;
			this.resourceId = resourceId;
		}

		public abstract boolean support(JPCamera module);

		public abstract FLASHLIGHT switchMode(JPCamera module);
	}
}
