/*
 * Hosts a camera preview SurfaceView cropped to a centred square whose side is the view's smaller
 * dimension, with four filler views covering the rest and swallowing touches. Surface callbacks
 * drive the camera: creation attaches the display, any change restarts the preview through
 * resetCamera, and destruction stops the preview and sets a flag so setupPreview knows to restart
 * it. onMeasure asks the camera for a preview size matched to that square, and onLayout scales the
 * SurfaceView to the preview's aspect ratio around the square. Layout only runs when the bounds
 * change or after a camera reset. Touches on the view itself request autofocus when the camera
 * supports it.
 */
package com.taldenix.android.nativeapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.camera.JPCamera;
import com.taldenix.android.nativeapp.commons.Logger;

import java.io.IOException;

@SuppressLint("NewApi")
public class Preview extends ViewGroup implements SurfaceHolder.Callback {
    private static Logger logger = Logger.getInstance(Preview.class);
    
    private View leftBlack, rightBlack, topBlack, bottomBlack;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private Camera.Size mPreviewSize;
    private JPCamera mCamera;
    /**
     * Forces the next onLayout to run even when the bounds are unchanged; onLayout clears it.
     */
    private boolean resetCamera=false;
    private float scale;
    /**
     * Measured size stored by onMeasure and read by resetPreviewSize.
     */
    private int width,height;
    /**
     * Set by destroyPreview and cleared in surfaceCreated; while set, setupPreview restarts the
     * camera even without a forced reset.
     */
    private boolean surfaceDestroyed=false;
    
    public float getScale() {
        return scale;
    }

    public Preview(Context context) {
        super(context);
        init(context);
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mSurfaceView = new SurfaceView(context);
        // Index 0 matters: onLayout treats child 0 as the preview surface.
        addView(mSurfaceView, 0);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        // Push-buffer type was needed for camera preview surfaces on early Android versions and is
        // ignored on newer ones.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        leftBlack = new View(context);
        rightBlack = new View(context);
        topBlack = new View(context);
        bottomBlack = new View(context);

        leftBlack.setBackgroundResource(R.drawable.camera_blur_repeat);
        rightBlack.setBackgroundResource(R.drawable.camera_blur_repeat);
        topBlack.setBackgroundResource(R.drawable.camera_blur_repeat);
        bottomBlack.setBackgroundResource(R.drawable.camera_blur_repeat);
        
        // Returning true consumes every touch on the fillers, so taps on the borders never reach
        // this view's onTouchEvent and do not trigger autofocus.
        View.OnTouchListener voidOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        leftBlack.setOnTouchListener(voidOnTouchListener);
        rightBlack.setOnTouchListener(voidOnTouchListener);
        topBlack.setOnTouchListener(voidOnTouchListener);
        bottomBlack.setOnTouchListener(voidOnTouchListener);
        
        // Added after the SurfaceView so index 0 stays the preview.
        addView(leftBlack);
        addView(rightBlack);
        addView(topBlack);
        addView(bottomBlack);
    }

    public void setCamera(JPCamera camera) {
        mCamera = camera;
        if (mCamera != null) {
            // Triggers onMeasure, which computes a preview size from the newly set camera.
            requestLayout();
        }
    }
    
    /**
     * Reattaches the surface, sets the flag that forces layout, recomputes the preview size from
     * the last measured width and height, starts the preview at that size and requests layout; on
     * IOException only a log entry is written and the flag stays unset.
     */
    public void resetCamera(){
        try {
            if(mCamera !=null){ 
                mCamera.setPreviewDisplay(mSurfaceView);
                resetCamera=true;
                this.resetPreviewSize();
                mCamera.setPreviewSizeAndStartPreview(mPreviewSize);
                requestLayout();
            }
        } catch (IOException exception) {
            logger.e("IOException caused by setPreviewDisplay()", exception);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize takes the spec's size for EXACTLY, the smaller of it and the minimum for
        // AT_MOST, and the minimum for UNSPECIFIED.
        width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        resetPreviewSize();
    }
    
    private void resetPreviewSize(){

        if (mCamera != null) {
            // Passes the smaller measured side as both target sides, e.g. a 720×1280 view asks for
            // a 720×720 preview.
            int optimumPreviewSize = width<height ? width:height;
            mPreviewSize = mCamera.getOptimalPreviewSize(optimumPreviewSize,optimumPreviewSize,600);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Skips relayout when the bounds are unchanged and no reset is pending.
        if (changed == false && resetCamera==false) {
            return;
        }
        
        resetCamera=false;

        final int HeightThreshold = 100;
        if (getChildCount() > 0) {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            int previewWidth = width;
            int previewHeight = height;

            if (mPreviewSize != null && mCamera != null) {
                // When the camera reports switched axes, the preview's width and height are
                // swapped before the aspect ratio is used.
                if (mCamera.getSwitchPreviewWidthHeight()) {
                    previewWidth = mPreviewSize.height;
                    previewHeight = mPreviewSize.width;
                } else {
                    previewWidth = mPreviewSize.width;
                    previewHeight = mPreviewSize.height;
                }
                // The square sits centred in the view, e.g. in 720×1280 the smaller side is 720,
                // giving left 0, right 720, top 280 and bottom 1000.
                int smaller = width>height?height:width;
                
                //height设置向摄像头靠齐
                int cameraLeft = (width-smaller)/2;
                int cameraRight = (width+smaller)/2;
                int cameraTop = (height-smaller)/2;
                int cameraBottom = (height+smaller)/2;
                
                int cameraHeadTop=0;
                
                // Center the child SurfaceView within the parent.
                if (previewHeight > previewWidth) {
                    // The child keeps the square's width and grows taller, e.g. a 720×960 preview
                    // in that square gives scaledChildHeight 960 and child top 160, bottom 1120;
                    // the overflow lies under the top and bottom fillers.
                    final int scaledChildHeight = previewHeight * smaller / previewWidth;
                    logger.d("width:"+width + " height" +scaledChildHeight);
                    child.layout(cameraLeft, (smaller - scaledChildHeight)/2+cameraTop,
                    		cameraRight, cameraBottom - (smaller - scaledChildHeight)/2);
                    // The result is never above 0: it is 0 unless the child's top comes within 100
                    // px of the view's top, and then the top and bottom fillers stretch past the
                    // view's edges by that amount.
                    cameraHeadTop =Math.min((smaller - scaledChildHeight)/2+cameraTop-HeightThreshold, 0);
                } else {
                    // The child keeps the square's height and grows wider, e.g. a 1280×720 preview
                    // in a 720 square gives width 1280, left −280 and right 1000; cameraHeadTop
                    // stays 0.
                    final int scaledChildWidth = previewWidth * smaller / previewHeight;
                    logger.d("width:"+scaledChildWidth + " height" +height);
                    child.layout((smaller- scaledChildWidth) / 2+cameraLeft, cameraTop,
                    		cameraRight - (smaller - scaledChildWidth) / 2, cameraBottom);
                }
                
                logger.d("smaller="+smaller+" width="+width+" height="+height);
                // The left and right strips span the full height and the top and bottom strips the
                // full width, together covering everything outside the square; a strip has zero
                // size when the square touches that edge.
                leftBlack.layout(0, 0, cameraLeft, height);
                rightBlack.layout(cameraRight, 0, width, height);
                topBlack.layout(0, cameraHeadTop, width, cameraTop);
                bottomBlack.layout(0, cameraBottom, width, height-cameraHeadTop);
            } else {
                // Without a preview size or camera, no child is laid out in this pass.
                logger.e("mPreviewSize==0!");
            }

        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps the surface below the window, so the filler views can draw over it.
        mSurfaceView.setZOrderOnTop(false);
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(mSurfaceView);
            } catch (IOException exception) {
                logger.e("IOException caused by setPreviewDisplay()", exception);
            }
        }
        surfaceDestroyed=false;
    }
    
    public void setupPreview(boolean reset){
        // Restarts the preview when asked to or when the surface was destroyed since the last
        // start.
        if(reset || surfaceDestroyed){
            resetCamera();
        }
    }
    
    public void destroyPreview(){
        logger.d("surfaceDestroyed");
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        surfaceDestroyed=true;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        destroyPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Every format or size change restarts the preview at a freshly computed size.
        setupPreview(true);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requests focus on any touch that reaches this view, then falls through to the default
        // handling.
        if(mCamera!=null && mCamera.getSupportAutoFocus()){
            mCamera.requestAutoFocus();
        }
        return super.onTouchEvent(event);
    }
}
