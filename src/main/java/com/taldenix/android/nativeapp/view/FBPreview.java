/*
 * Shows a camera preview inside a square window of this view and can cover half of it with
 * captured images. A SurfaceView at child index 0 carries the preview, with two cover image views
 * and a focus marker above it. The camera given to setCamera supplies the preview size and runs
 * the preview; surface callbacks, resetCamera and the cover setters set state that onLayout then
 * reads to place the surface, the covers and the marker.
 */
package com.taldenix.android.nativeapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.camera.FBCamera;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ViewUtil;

import java.io.IOException;


@SuppressLint("NewApi")
public class FBPreview extends ViewGroup implements SurfaceHolder.Callback {
	private static Logger logger = Logger.getInstance(FBPreview.class);
	private int width, height;

	/**
	 * Chooses the cover layout in onLayout: 0 covers the bottom half, 1 covers the half given by
	 * currentCamPos, 2 covers both, and other values leave the covers where they were.
	 */
	private int snapedNumber;

	private FBCamera mCamera;
	private SurfaceHolder mHolder;
	private SurfaceView mSurfaceView;
	/**
	 * Forces onLayout to place the children again even when the view's size did not change.
	 */
	private boolean resetCamera = false;
	private Camera.Size mPreviewSize;

	private float scale;
	/**
	 * Set only in the tall-preview branch of onLayout, as half the view height divided by the
	 * surface height.
	 */
	public float rate;
	private boolean surfaceDestroyed = false;

	/**
	 * -1 until set; in the tall-preview branch of onLayout the surface is placed only for 0
	 * (top-aligned) or 1 (bottom-aligned).
	 */
	private int currentCamPos = -1;
	private ImageView topBlack;
	private ImageView bottomBlack;
	private View view_focus;
	private boolean isSingleCam;

	public float getScale() {
		return this.scale;
	}

	public FBPreview(Context context) {
		super(context);
		init(context);
	}

	public FBPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FBPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mSurfaceView = new SurfaceView(context);
		// Index 0 matters: onLayout treats child 0 as the preview surface.
		addView(mSurfaceView, 0);

		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		topBlack = new ImageView(context);
		bottomBlack = new ImageView(context);
		view_focus = new View(context);
		view_focus.setBackgroundResource(R.drawable.ic_focus_focused);
		view_focus.setVisibility(View.GONE);
		topBlack.setBackgroundColor(this.getContext().getResources().getColor(R.color.fb_camera_bg_color));
		bottomBlack.setBackgroundColor(this.getContext().getResources().getColor(R.color.fb_camera_bg_color));

		OnTouchListener listener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		addView(topBlack);
		addView(bottomBlack);
		addView(view_focus);
	}

	public void setCamera(FBCamera camera) {
		mCamera = camera;
		if (mCamera != null) {
			requestLayout();
			// On devices flagged by ActivityUtil.isSurfaceViewAbnormal, the camera gets a way to
			// show and hide the preview surface itself.
			if (ActivityUtil.isSurfaceViewAbnormal()) {
				mCamera.setSerfaceListener(new FBCamera.FBSurfaceVisibilityListener() {
					@Override
					public void setSurfaceVisible() {
						mSurfaceView.setVisibility(View.VISIBLE);
					}

					@Override
					public void setSurfaceInvisible() {
						mSurfaceView.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
	}

	public void resetCamera() {
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(mSurfaceView);
				// Set before requestLayout so the next onLayout repositions the children even if
				// the size is unchanged.
				resetCamera = true;
				resetPreviewSize(mCamera.getCurrentCamera() == 1);
				mCamera.setPreviewSizeAndStartPreview(mPreviewSize);
				requestLayout();
			}
		} catch (IOException e) {
			logger.e("IOException caused by setPreviewDisplay()", e);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		logger.d("onMeasure-width:" + width + ";height:" + height);

		// mCamera is read without a null check here, so setCamera must supply a camera before the
		// first measure.
		resetPreviewSize(mCamera.getCurrentCamera() == 1);

	}

	private void resetPreviewSize(boolean isFront) {
		if (mCamera != null) {
			// Asks for a square preview whose side is the shorter measured dimension, 1080 for a
			// 1080 by 1920 view; a measure pass must have set width and height first.
			int _wantHeight = this.width < this.height ? this.width : this.height;
			mPreviewSize = mCamera.getOptimalPreviewSize(_wantHeight, _wantHeight, 600);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if ((changed || resetCamera) && getChildCount() > 0) {
			resetCamera = false;
			final View child = getChildAt(0);

			int width, height;
			width = r - l;
			height = b - t;

			if (mPreviewSize != null && mCamera != null) {
				int previewWidth, previewHeight;
				// When the camera asks for a swap, the preview's width and height trade places
				// before the surface is sized.
				if (mCamera.getSwitchPreviewWidthHeight()) {
					previewWidth = mPreviewSize.height;
					previewHeight = mPreviewSize.width;
				} else {
					previewWidth = mPreviewSize.width;
					previewHeight = mPreviewSize.height;
				}

				logger.d("mPreviewSize_width:" + mPreviewSize.width + ";mPreviewSize_height:" + mPreviewSize.height);

				final int smaller = (width > height) ? height : width;

				// These bound a square of side smaller centred in the view; on a 1080 by 1920 view
				// they are 0 to 1080 across and 420 to 1500 down.
				int w1 = (width - smaller) / 2;
				int w2 = (width + smaller) / 2;
				int h1 = (height - smaller) / 2;
				int h2 = (height + smaller) / 2;

				if (previewHeight > previewWidth) {
					// The surface keeps the preview's aspect ratio at a width of smaller: a 720 by
					// 1280 preview in a 1080 by 1920 view gives 1920, so rate becomes 960 / 1920 =
					// 0.5.
					int tempHeight = previewHeight * smaller / previewWidth;
					logger.d("width:" + width + " height" + tempHeight);
					if (currentCamPos == 0) {
						child.layout(w1, 0, w2, tempHeight);
					} else if (currentCamPos == 1) {
						child.layout(w1, height - tempHeight, w2, height);
					}
					rate = (height / 2.0f) / tempHeight;
					logger.d("previewHeight > previewWidth;this.cutSize:" + this.rate);
				} else {
					logger.d("previewHeight < previewWidth");
					// Wide preview: the surface takes the square's height and a proportional
					// width, right-aligned for camera 1 and left-aligned for camera 0.
					int tempWidth = previewWidth * smaller / previewHeight;
					logger.d("width:" + tempWidth + " height" + height);
					if (mCamera.getCurrentCamera() == 1) {
						child.layout(width - tempWidth, h1, width, h2);
					} else if (mCamera.getCurrentCamera() == 0) {

						child.layout(0, h1, tempWidth, h2);
					}
				}

				logger.d("smaller=" + smaller + " width=" + width + " height=" + height);

				// When one half is covered, the focus marker is a 100 by 80 dp box centred in the
				// uncovered half, at a quarter or three quarters of the height.
				switch (snapedNumber) {
				case 0:
					bottomBlack.layout(0, height/2, width, height);
					bottomBlack.setVisibility(View.VISIBLE);
					topBlack.setVisibility(View.GONE);
					view_focus.layout(width / 2 - ViewUtil.dipToPx(getContext(), 100) / 2, height / 4
							- ViewUtil.dipToPx(getContext(), 80) / 2, width / 2 + ViewUtil.dipToPx(getContext(), 100)
							/ 2, height / 4 + ViewUtil.dipToPx(getContext(), 80) / 2);
					break;
				case 1:
					if (currentCamPos == 0) {
						bottomBlack.layout(0, height/2, width, height);
						bottomBlack.setVisibility(View.VISIBLE);
						topBlack.setVisibility(View.GONE);
						view_focus.layout(width / 2 - ViewUtil.dipToPx(getContext(), 100) / 2,
								height / 4 - ViewUtil.dipToPx(getContext(), 80) / 2, width / 2
										+ ViewUtil.dipToPx(getContext(), 100) / 2, height / 4
										+ ViewUtil.dipToPx(getContext(), 80) / 2);
					} else if (currentCamPos == 1) {
						topBlack.layout(0, 0, width, height/2);
						topBlack.setVisibility(View.VISIBLE);
						bottomBlack.setVisibility(View.GONE);
						view_focus.layout(width / 2 - ViewUtil.dipToPx(getContext(), 100) / 2,
								(height * 3) / 4 - ViewUtil.dipToPx(getContext(), 80) / 2, width / 2
								+ ViewUtil.dipToPx(getContext(), 100) / 2, (height * 3) / 4
								+ ViewUtil.dipToPx(getContext(), 80) / 2);
					}
					break;
				case 2:
					topBlack.layout(0, 0, width, height/2);
					topBlack.setVisibility(View.VISIBLE);
					bottomBlack.layout(0, height/2, width, height);
					bottomBlack.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			} else {
				// Without a preview size or a camera, no child is positioned in this pass.
				logger.e("mPreviewSize==0!");
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps the preview surface below the window, so the cover images and focus marker draw
		// over it.
		mSurfaceView.setZOrderOnTop(false);
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(mSurfaceView);
			} catch (IOException e) {
				logger.e("IOException caused by setPreviewDisplay()", e);
			}
		}
		// Cleared here and set by destroyPreview; setupPreview(false) restarts the preview only
		// when the surface was lost since it was last created.
		surfaceDestroyed = false;
	}

	public void setupPreview(boolean force) {
		if (force || surfaceDestroyed) {
			resetCamera();
		}
	}

	public void destroyPreview() {
		logger.d("surfaceDestroyed");
		if (mCamera != null) {
			mCamera.stopPreview();
		}
		surfaceDestroyed = true;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		destroyPreview();
	}

	@Override
	public void surfaceChanged(android.view.SurfaceHolder holder, int format, int w, int h) {
		// Any format or size change restarts the preview whatever surfaceDestroyed holds.
		setupPreview(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event, moves and lifts included, asks for autofocus when the camera supports
		// it; the event still goes on to the default handling.
		if (mCamera != null && mCamera.getSupportAutoFocus()) {
			mCamera.requestAutoFocus();
		}
		return super.onTouchEvent(event);
	}

	public void setTopBlackImage(Bitmap bitmap, int index) {
		// Clearing the background resource removes the solid colour set in init so the bitmap
		// shows; index becomes snapedNumber, and the flag makes onLayout rearrange the covers.
		topBlack.setBackgroundResource(0);
		topBlack.setImageBitmap(bitmap);
		this.snapedNumber = index;
		resetCamera = true;
		requestLayout();
	}
	public void setBottomBlackImage(Bitmap bitmap, int index) {
		bottomBlack.setBackgroundResource(0);
		bottomBlack.setImageBitmap(bitmap);
		this.snapedNumber = index;
		resetCamera = true;
		requestLayout();
	}

	public int getCurrentCamPos() {
		return currentCamPos;
	}

	public void setCurrentCamPos(int currentCamPos) {
		this.currentCamPos = currentCamPos;
	}

	public ImageView getTopBlack() {
		return topBlack;
	}

	public ImageView getBottomBlack() {
		return bottomBlack;
	}

	public void setSnapedNumber(int snapedNumber) {
		this.snapedNumber = snapedNumber;
	}

	public void setSingleCam(boolean isSingleCam) {
		this.isSingleCam = isSingleCam;
	}

	public boolean isSingleCam() {
		return isSingleCam;
	}

	public View getView_focus() {
		return view_focus;
	}

}
