/*
 * Full-screen camera screen that a caller starts with a File under MediaStore.EXTRA_OUTPUT;
 * without that extra it closes at once. onCreate wires the buttons, onResume obtains or resumes a
 * JPCamera and hands it to the Preview view, and onPause tears the preview down and pauses the
 * camera, so one camera object lives across pause and resume. Taking a picture, by button or by
 * the camera key, passes the camera's mirroring, its orientation and the target file to a
 * SaveImageTask. Leaving through back or the gallery button returns RESULT_FIRST_USER with an
 * extra that tells the cases apart, while camera errors just finish.
 */
package com.taldenix.android.nativeapp.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.action.task.SaveImageTask;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.view.Preview;

import java.io.File;

/**
 * Camera screen that hosts the preview and manages the floating
 * buttons on top of the camera.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraPreview extends Activity implements JPCamera.CameraErrorListener {

    /**
     * Created in the first onResume and reused afterwards; the button handlers that use it check
     * it for null first.
     */
    private JPCamera mCamera;

    private Preview mPreview;

    private ImageView iv_flashlight;
    private View rl_guide;
    private View view_focus;

    private View btn_switch;
    
    private View btn_flashlight;

    private View btn_goto_gallary;

    private View btn_take_photo;

    private View btn_back;

    /**
     * Destination supplied by the caller; SaveImageTask receives it, and a null value ends the
     * activity in onCreate.
     */
    private File tempFile;
    
    private Logger logger = Logger.getInstance(getClass());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Full screen for all camera.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature must be requested before setContentView, so this step comes before
        // the layout is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.tempFile = (File) getIntent().getSerializableExtra(MediaStore.EXTRA_OUTPUT);
        
        // With no destination file there is nowhere to save, so the activity finishes without
        // inflating the layout or wiring any view.
        if (this.tempFile == null) {
            finish();
        } else {
            setContentView(R.layout.camera);

            this.rl_guide = findViewById(R.id.rl_guide);

            this.view_focus = findViewById(R.id.img_focus);

            // Flashlight setup.
            iv_flashlight = (ImageView) findViewById(R.id.iv_flashlight);
            btn_flashlight = findViewById(R.id.btn_flashlight);
            btn_flashlight.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // After each switch the icon is refreshed from the camera's current flash
                    // mode, so it shows the mode actually chosen.
                    if (mCamera != null && mCamera.getSupportFlashLight() ) {
                        mCamera.switchFlashLight();
                        iv_flashlight.setImageResource(mCamera.getcurrentFlashMode().resourceId);
                    }
                }
            });

            // Find the buttons.
            btn_switch = findViewById(R.id.btn_switch);
            btn_back = findViewById(R.id.btn_back);
            btn_goto_gallary = findViewById(R.id.btn_goto_gallary);
            btn_take_photo = findViewById(R.id.btn_take_photo);
            
            btn_switch.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mCamera == null) {
                        finish();
                    } else {
                        // mCamera is non-null here, so this branch is taken only when
                        // switchCamera() returns false, and the UI is then left unchanged.
                        if (!(mCamera == null || mCamera.switchCamera())) {
                            // switching failed, keep the current state
                        } else {
                            // refresh buttons
                            mPreview.setVisibility(View.GONE);

                            if (mCamera.getCanSwitchCamera()) {
                                btn_switch.setVisibility(View.VISIBLE);
                            } else {
                                btn_switch.setVisibility(View.GONE);
                            }
                            
                            if (mCamera.getSupportFlashLight()) {
                                btn_flashlight.setVisibility(View.VISIBLE);
                            } else {
                                btn_flashlight.setVisibility(View.GONE);
                            }
                            
                            iv_flashlight.setImageResource(mCamera.getcurrentFlashMode().resourceId);

                            // change camera and refresh camera
                            mPreview.resetCamera();
                            mPreview.setVisibility(View.VISIBLE);
                            mPreview.requestLayout();
                        }
                    }
                }
            });

            btn_take_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.d("onClick");
                    // camera can be null if activity is failed to build
                    doTakePicture();
                }
            });
            
            btn_take_photo.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    logger.d("onLongClick");
                    // A long press only requests autofocus; returning false leaves the press
                    // unconsumed, so releasing the button still delivers the click that takes the
                    // picture.
                    if (mCamera != null && mCamera.getSupportAutoFocus()) {
                        mCamera.requestAutoFocus();
                    }
                    return false;
                }
            });

            btn_goto_gallary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NOTE here we use RESULT_FIRST_USER to distinguish other
                    // cases.
                    Intent i = new Intent();
                    i.putExtra("other", "gallary");
                    // Uses the same result code as doFinish; the caller tells the two apart by the
                    // other=gallary extra instead of closed=true.
                    CameraPreview.this.setResult(RESULT_FIRST_USER, i);
                    CameraPreview.this.finish();
                }
            });

            btn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doFinish();
                }
            });

            mPreview = (Preview) findViewById(R.id.rl_preview);

            setupGuide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mCamera == null) {
            // The activity serves as the CameraErrorListener, and a null result means no camera
            // could be opened, so the screen closes.
            mCamera = JPCamera.getDefaultCamera(this, this, view_focus);
            if (mCamera == null) {
                finish();
                return;
            }
        } else {
            // A camera kept from an earlier pause must resume here; if that fails, the screen
            // closes instead of showing an empty preview.
            if (!mCamera.onActivityResume(this)) {
                finish();
                return;
            }
        }

        // Button visibility is recomputed on every resume, because capabilities are read from
        // whichever camera is current.
        if (mCamera.getCanSwitchCamera()) {
            btn_switch.setVisibility(View.VISIBLE);
        } else {
            btn_switch.setVisibility(View.GONE);
        }

        if (mCamera.getSupportFlashLight()) {
            btn_flashlight.setVisibility(View.VISIBLE);
        } else {
            btn_flashlight.setVisibility(View.GONE);
        }

        iv_flashlight.setImageResource(mCamera.getcurrentFlashMode().resourceId);

        // The preview gets the camera before setupPreview runs, and invalidate then forces the
        // surface to redraw.
        mPreview.setCamera(mCamera);
        mPreview.setVisibility(View.VISIBLE);
        
        // Set up the preview.
        mPreview.setupPreview(false);
        
        // Make sure to redraw the surface.
        mPreview.invalidate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is torn down before the camera is paused, the reverse of onResume, where the
        // camera is ready before the preview is set up.
        mPreview.destroyPreview();
        if (mCamera != null) {
            mCamera.onActivityPause();
        }
    }

    @Override
    public void onCameraError() {
        // Any failure that JPCamera reports closes the screen without setting a result here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back goes through doFinish, so the caller receives closed=true rather than a plain
        // cancel; the hardware camera key shoots like the on-screen button, and other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            doTakePicture();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

    /**
     * Does nothing while no camera is available; saving, including mirroring and orientation
     * handling, is left to SaveImageTask.
     */
    private void doTakePicture() {
        if (mCamera != null) {
            mCamera.takePicture(new SaveImageTask(
                    CameraPreview.this,
                    mCamera.isMirrored(),
                    mCamera.getOrientationForResize(),
                    tempFile));
        }

    }

    public void doFinish() {
        Intent i = new Intent();
        i.putExtra("closed", true);
        CameraPreview.this.setResult(RESULT_FIRST_USER, i);
        CameraPreview.this.finish();
    }

    /**
     * setup guide for first time running camera activity
     */
    public void setupGuide() {
        // The guide keeps showing on each launch until the user first touches it, which stores
        // false in this preference.
        if (PrefUtil.getShowCameraGuide(CameraPreview.this)) {
            View iv_guide_gallary = rl_guide.findViewById(R.id.iv_guide_gallary);
            View iv_guide_shot = rl_guide.findViewById(R.id.iv_guide_shot);

            // The guide images are looked up by resource name; if that throws, they are hidden but
            // the overlay still appears.
            try {
                iv_guide_gallary.setBackgroundDrawable(ResourcesUtil
                        .getDrawable(CameraPreview.this, "camera_open_gallary"));
                iv_guide_shot.setBackgroundDrawable(ResourcesUtil.getDrawable(
                        CameraPreview.this, "camera_take_shot"));
            } catch (Exception e) {
                logger.d("exception in setupGuide, set iv to gone");
                iv_guide_gallary.setVisibility(View.GONE);
                iv_guide_shot.setVisibility(View.GONE);
            }

            rl_guide.setVisibility(View.VISIBLE);
            // The first touch on the overlay turns the preference off and hides the overlay;
            // returning false leaves the event unconsumed.
            rl_guide.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    PrefUtil.saveShowCameraGuide(getBaseContext(), false);
                    rl_guide.setVisibility(View.GONE);

                    return false;
                }
            });
        } else {
            rl_guide.setVisibility(View.GONE);
        }
    }

}
