/*
 * Runs a two-slot photo screen: the user fills a top slot and then a bottom slot, each from
 * whichever device camera is active, and then merges the pair. A shutter press goes through
 * doTakePicture, which hands an FBSaveImageTask to FBCamera. When the saved image comes back
 * through refresh, snapedNumber advances and the preview moves to the next slot; after two images
 * the shutter becomes a next button that runs FBImgCombineTask on the two temp files. Tapping a
 * filled slot offers a retake, which lowers the count and reopens that slot with the camera last
 * chosen for it. The camera is obtained or resumed in onResume and paused in onPause.
 */
package com.taldenix.android.nativeapp.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldenix.android.TaldeNixApplication;
import com.taldenix.android.R;
import com.taldenix.android.SignNewActivity;
import com.taldenix.android.nativeapp.action.FBCameraRefreshable;
import com.taldenix.android.nativeapp.action.task.FBImgCombineTask;
import com.taldenix.android.nativeapp.action.task.FBSaveImageTask;
import com.taldenix.android.nativeapp.action.task.PreloadTask;
import com.taldenix.android.nativeapp.caching.RemoteIconManager;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.view.FBPreview;

import java.io.File;

/**
 * Activity that owns the capture sequence; it receives camera failures through onCameraError and
 * finished images through refresh, and keeps all per-slot state in the fields below.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FrontBackActivity extends Activity implements FBCamera.CameraErrorListener, FBCameraRefreshable
{
    private Logger logger = Logger.getInstance(getClass());

    /**
     * Custom preview layout holding the live camera view and the two slot images; its rate value
     * is handed to every save task.
     */
    private FBPreview mPreview;

    /**
     * Stays null until onResume obtains a camera, which is why the click handlers set up in
     * onCreate check it before use.
     */
    private FBCamera mCamera;

    /**
     * Marker next to the slot about to be filled; setDotPredictor moves it between the top and
     * bottom positions or hides it.
     */
    private ImageView dotPredictor;

    private ImageView btn_take_photo;
    
    private View btn_back;

    private View btn_switch;

    /**
     * Last task started by doPreLoad, kept so a later call can check it before starting another.
     */
    private AsyncTask<Void, Void, Void> preLoadTask;

    /**
     * Makes onResume select the top slot only once, so returning from the background does not
     * reset a half-finished sequence.
     */
    private boolean hasSetPosInPreview;

    private int currentCamPos = -1;// 0:TopView 1:Bottom Camera View

    private View view_focus;

    private ImageView iv_flashlight;

    private RemoteIconManager remoteIconManager;

    /**
     * Number of filled slots, kept between 0 and 2 by refresh; a retake lowers it by one.
     */
    private int snapedNumber;

    /**
     * Time of the last capture request, cleared to 0 once refresh delivers the image;
     * ActivityUtil.checkFrontBackSnapExpired decides from it whether a new capture may start.
     */
    private long snapBtnTimestamp;

    /**
     * File the next capture is written to, chosen by doTakePicture from the current slot.
     */
    private File tempFile;

    private TDFunctions tdFunctions;

    /**
     * Either 0 or 1 and passed to FBSaveImageTask; it is 1 when a slot is shot with the camera
     * other than that slot's default (top with camera 1, bottom with camera 0) or when the bottom
     * slot is shot on a single-camera device.
     */
    private int resizeStyle;

    /**
     * Allows the retake menu on a filled slot; it is cleared once a retake is chosen and set again
     * by the next refresh.
     */
    private boolean showDialog = true;

    /**
     * Camera the top slot last switched to, or -1 if no switch has been made for it; a top retake
     * reopens this camera.
     */
    private int topPreviousCamPos = -1;

    /**
     * Same as topPreviousCamPos, but for the bottom slot.
     */
    private int bottomPreviousCamPos = -1;
    
    /**
     * Intent extra "from"; any non-empty value marks a launch from the desktop shortcut.
     */
    private String from_shortcut;

    /**
     * Builds the screen and wires every control; the camera itself is not opened here but in
     * onResume.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Window features must be requested before setContentView, so this and the fullscreen flag
        // come first.
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

        // Icons are fetched only for an authorized user, so remoteIconManager stays null
        // otherwise.
        if ( PrefUtil.getAuthorization( this ) != null )
        {
            remoteIconManager = ( (TaldeNixApplication) getApplication() ).getRemoteIconManager();

            remoteIconManager.getOrFetchIcons( this );
        }
        
        from_shortcut = getIntent().getStringExtra( "from" );
        if ( !TextUtils.isEmpty( from_shortcut ) )
        {
            // Runs before the layout is set; for a signed-out user it starts sign-in and calls
            // finish, but the rest of onCreate still runs.
            doFromDesk();
        }

        setContentView( R.layout.fb_camera );

        tdFunctions = ActivityUtil.getTDFunctions( FrontBackActivity.this );

        iv_flashlight = (ImageView) findViewById( R.id.iv_flashlight );
        iv_flashlight.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // The flash button cycles the flash mode and shows the icon of the mode now in
                // effect.
                if ( mCamera != null && mCamera.getSupportFlashLight() )
                {
                    mCamera.switchFlashLight();
                    iv_flashlight.setImageResource( mCamera.getcurrentFlashMode().resourceId );
                }
            }

        } );

        dotPredictor = (ImageView) findViewById( R.id.img_fb_dot );

        btn_switch = findViewById( R.id.btn_switch );
        btn_back = findViewById( R.id.btn_back );
        btn_take_photo = (ImageView) findViewById( R.id.btn_take_photo );

        btn_switch.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // With no camera there is nothing to switch, so the button closes the screen.
                if ( mCamera == null )
                {
                    finish();
                }
                else
                {
                    switchCam();
                }
            }
        } );

        btn_take_photo.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                if ( !ActivityUtil.isSDCARDMounted() )
                {
                    Toast.makeText( FrontBackActivity.this, getString( R.string.message_no_sdcard ), Toast.LENGTH_SHORT )
                            .show();
                }
                else
                {
                    // While fewer than two slots are filled the button takes a picture; after that
                    // it merges the pair.
                    if ( snapedNumber < 2 )
                    {
                        tdFunctions.onEvent( FrontBackActivity.this,
                                R.string.td_event_id_fb_camera,
                                R.string.td_envet_label_take_photo );

                        if ( ActivityUtil.checkFrontBackSnapExpired( snapBtnTimestamp ) )
                        {
                            doTakePicture();
                        }
                    }
                    else
                    {
                        tdFunctions.onEvent( FrontBackActivity.this,
                                R.string.td_event_id_fb_camera,
                                R.string.td_envet_label_next );

                        // The front file holds the bottom slot and the back file holds the top
                        // slot, as set in doTakePicture.
                        new FBImgCombineTask( FrontBackActivity.this, ActivityUtil.getTempFile( "FB_FRONT_IMG" )
                                .getAbsolutePath(), ActivityUtil.getTempFile( "FB_BACK_IMG" ).getAbsolutePath() )
                                .execute();
                    }
                }

            }

        } );

        btn_take_photo.setOnLongClickListener( new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick( View v )
            {
                logger.d( "onLongClick" );
                if ( mCamera != null && mCamera.getSupportAutoFocus() )
                {
                    mCamera.requestAutoFocus();
                }

                // Returning false leaves the long press unconsumed, so when the finger lifts the
                // normal click also fires and reaches the shutter handler.
                return false;
            }
        } );

        btn_back.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                doFinish();

            }
        } );

        mPreview = (FBPreview) findViewById( R.id.rl_preview );

        view_focus = mPreview.getView_focus();

        // The sequence always starts at the top slot.
        currentCamPos = 0;

        mPreview.getTopBlack().setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // The retake menu opens only when the slot already shows an image and no retake is
                // pending.
                if ( mPreview.getTopBlack().getDrawable() != null && showDialog )
                {
                    String reSnap = getString( R.string.fb_camera_retake );
                    String cancel = getString( R.string.fb_camera_cancel );

                    AlertDialog dialog = new AlertDialog.Builder( FrontBackActivity.this ).setItems(
                            new String[] {
                                    reSnap,
                                    cancel
                            },
                            new android.content.DialogInterface.OnClickListener()
                            {

                                public void onClick( DialogInterface dialog, int which )
                                {
                                    switch ( which )
                                    {
                                        case 0:
                                            // Top retake, for example after both shots:
                                            // snapedNumber goes 2 to 1, the top slot becomes
                                            // current, and the next refresh with position 0 raises
                                            // it back to 2 and restores the next button.
                                            currentCamPos = 0;

                                            snapedNumber--;
                                            mPreview.setSnapedNumber( snapedNumber );
                                            mPreview.setCurrentCamPos( 0 );

                                            // Reopens the camera last chosen for the top slot
                                            // while keeping slot 0 current; resizeStyle is 1 only
                                            // if that camera was camera 1.
                                            if ( topPreviousCamPos != -1 )
                                            {
                                                setPreviewCam2( topPreviousCamPos, 0 );
                                                if ( topPreviousCamPos == 1 )
                                                {
                                                    resizeStyle = 1;
                                                }
                                                else
                                                {
                                                    resizeStyle = 0;
                                                }
                                            }
                                            else
                                            {
                                                setPreviewCam( 0 );
                                                resizeStyle = 0;
                                            }

                                            setDotPredictor( 0, true );
                                            // The switch button is hidden once both slots are
                                            // filled, so it is shown again when the camera can
                                            // switch.
                                            if ( mCamera.getCanSwitchCamera() )
                                            {
                                                btn_switch.setVisibility( View.VISIBLE );
                                            }
                                            btn_take_photo.setImageResource( R.drawable.fb_camera_take_picture );
                                            // Blocks another retake menu until the new image
                                            // arrives.
                                            showDialog = false;

                                            break;
                                        case 1:
                                            // Cancel closes the menu and changes nothing.
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            } ).create();
                    dialog.show();
                }

            }
        } );

        mPreview.getBottomBlack().setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                if ( mPreview.getBottomBlack().getDrawable() != null && showDialog )
                {
                    String reSnap = getString( R.string.fb_camera_retake );
                    String cancel = getString( R.string.fb_camera_cancel );

                    AlertDialog dialog = new AlertDialog.Builder( FrontBackActivity.this ).setItems(
                            new String[] {
                                    reSnap,
                                    cancel
                            },
                            new android.content.DialogInterface.OnClickListener()
                            {

                                public void onClick( DialogInterface dialog, int which )
                                {
                                    switch ( which )
                                    {
                                        case 0:
                                            // Bottom retake, the mirror of the top case: slot 1
                                            // becomes current and the count drops by one.
                                            currentCamPos = 1;

                                            snapedNumber--;
                                            mPreview.setSnapedNumber( snapedNumber );
                                            mPreview.setCurrentCamPos( 1 );

                                            setDotPredictor( 1, true );
                                            if ( mCamera.getCanSwitchCamera() )
                                            {
                                                btn_switch.setVisibility( View.VISIBLE );
                                            }

                                            // Reopens the camera last chosen for the bottom slot;
                                            // resizeStyle is 1 only if that camera was camera 0.
                                            if ( bottomPreviousCamPos != -1 )
                                            {
                                                setPreviewCam2( bottomPreviousCamPos, 1 );
                                                if ( bottomPreviousCamPos == 0 )
                                                {
                                                    resizeStyle = 1;
                                                }
                                                else
                                                {
                                                    resizeStyle = 0;
                                                }
                                            }
                                            else
                                            {
                                                setPreviewCam( 1 );
                                                // On a single-camera device the bottom slot uses the
                                                // same camera as the top, so resizeStyle is 1.
                                                if ( mPreview.isSingleCam() )
                                                {
                                                    resizeStyle = 1;
                                                }
                                            }

                                            btn_take_photo.setImageResource( R.drawable.fb_camera_take_picture );
                                            showDialog = false;

                                            break;
                                        case 1:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            } ).create();
                    dialog.show();
                }

            }
        } );

        // The take guide is shown only while its preference is still set, and showing it clears
        // the preference.
        if ( PrefUtil.getShowFBTakeGuide( this ) )
        {
            setupTakeGuideDialog();
        }

        setDotPredictor( 0, true );
    }
    
    /**
     * Starts a PreloadTask only when ActivityUtil.checkTask rejects the stored task, and stores
     * the new one so repeated calls see it.
     */
    private void doPreLoad() 
    {
        if ( !ActivityUtil.checkTask( preLoadTask ) )
        {
            preLoadTask = new PreloadTask( this ).execute();
        }
    }
    
    /**
     * Handles a launch from the desktop shortcut: records the click, sets the photo source
     * preferences, and sends a signed-out user to SignNewActivity with sign_from set to shortcut.
     */
    private void doFromDesk() 
    {
        ActivityUtil.getTDFunctions( this ).onEvent( this, R.string.td_event_id_button_click,
                R.string.td_event_label_desktop_frontback_click );
        
        MixPanelEvent mixpanelEvent = new MixPanelEvent( "Click-Desktop-Frontback" );
        mixpanelEvent.track( this );
        
        // The check-in source is cleared and the photo source is set to the desktop shortcut
        // label.
        PrefUtil.setTDcheckinSource( getBaseContext(), "" );
        PrefUtil.setTDphotoSource( FrontBackActivity.this, getString( R.string.td_frontback_via_desktop ) );
        
        if(PrefUtil.getAuthorization( this ) == null)
        {
            Intent intent = new Intent();
            intent.setClass( getBaseContext(), SignNewActivity.class );
            intent.putExtra( "sign_from", "shortcut" );
            startActivity( intent );
            
            finish();
        }
    }

    /**
     * Obtains the camera on the first resume and resumes the existing one afterwards; either
     * failure closes the screen before any preview work.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if ( mCamera == null )
        {
            mCamera = FBCamera.getDefaultCamera( this, this, view_focus );
            if ( mCamera == null )
            {
                finish();
                return;
            }
        }
        else
        {
            if ( !mCamera.onActivityResume( this ) )
            {
                finish();
                return;
            }
        }

        // A device that cannot switch cameras is marked single-camera in the preview, which
        // refresh and the bottom retake then read.
        if ( mCamera.getCanSwitchCamera() )
        {
            btn_switch.setVisibility( View.VISIBLE );
        }
        else
        {
            mPreview.setSingleCam( true );
            btn_switch.setVisibility( View.GONE );
        }

        if ( !hasSetPosInPreview )
        {
            mPreview.setCurrentCamPos( 0 );
            hasSetPosInPreview = true;
        }

        // Flash, camera binding and preview setup follow the null checks above, since each needs
        // mCamera.
        setFlashLight();

        mPreview.setCamera( mCamera );
        mPreview.setVisibility( View.VISIBLE );
        mPreview.setupPreview( false );
        mPreview.invalidate();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The preview is torn down before the camera is paused.
        mPreview.destroyPreview();
        // the camera is still null when onResume finished without opening one
        if ( mCamera != null )
        {
            mCamera.onActivityPause();
        }
    }

    /**
     * Supplies the loading dialog for DialogId.LOADING and defers every other id to the default.
     */
    @Override
    protected Dialog onCreateDialog( int id )
    {
        Dialog dialog;
        switch ( id )
        {
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog( this );
                break;
            default:
                dialog = super.onCreateDialog( id );
                break;
        }

        return dialog;
    }

    @Override
    public void onCameraError()
    {
        // Any camera error ends the activity.
        finish();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Back and camera keys are reported as handled; other keys are left to the default
        // handling.
        boolean handled = true;

        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // Back closes the screen the same way as the on-screen back button.
            doFinish();
        }
        else if ( keyCode == KeyEvent.KEYCODE_CAMERA )
        {
            // The hardware camera key applies the same two-image limit and delay check as the
            // on-screen button.
            if ( snapedNumber < 2 && ActivityUtil.checkFrontBackSnapExpired( snapBtnTimestamp ) )
            {
                doTakePicture();
            }
        }
        else
        {
            handled = super.onKeyDown( keyCode, event );
        }

        return handled;
    }

    /**
     * Receives a finished image for slot camPosition and advances the sequence. Example: the first
     * shot arrives with position 0, snapedNumber goes 0 to 1, and the top image is set while the
     * preview moves to the bottom slot; the second arrives with position 1, the count goes 1 to 2,
     * and the dot and switch button are hidden.
     */
    @Override
    public void refresh( Bitmap bitmap, int camPosition )
    {
        // Each delivery re-enables capture and the retake menu and resets resizeStyle before a
        // slot is chosen below.
        snapBtnTimestamp = 0;
        resizeStyle = 0;
        showDialog = true;

        if ( camPosition == 0 )
        {
            // The count never passes 2, even if an image arrives when both slots are full.
            if ( snapedNumber < 2 )
            {
                snapedNumber++;
            }

            // A count of 1 after a top image means the bottom slot is still empty, so it becomes
            // current.
            if ( snapedNumber == 1 )
            {
                mPreview.setCurrentCamPos( 1 );

                mPreview.setTopBlackImage( bitmap, snapedNumber );
                setPreviewCam( 1 );

                setDotPredictor( 1, true );
                if ( mPreview.isSingleCam() )
                {
                    resizeStyle = 1;
                }

                // The retake guide appears after the first top image while its preference is still
                // set.
                if ( PrefUtil.getShowFBRetakeGuide( this ) )
                {
                    setupRetakeGuideDialog();
                }
            }
            else if ( snapedNumber == 2 )
            {
                // A count of 2 after a top image happens after a top retake, so the pair is
                // complete and the shutter becomes next.
                mPreview.setTopBlackImage( bitmap, snapedNumber );

                btn_take_photo.setImageResource( R.drawable.fb_camera_next );
                setDotPredictor( -1, false );
                btn_switch.setVisibility( View.GONE );
            }
        }
        else if ( camPosition == 1 )
        {
            if ( snapedNumber < 2 )
            {
                snapedNumber++;
            }

            if ( snapedNumber == 2 )
            {
                setDotPredictor( -1, false );
                btn_switch.setVisibility( View.GONE );
            }

            // The bottom image is always placed, and the shutter shows next because both slots are
            // then filled.
            mPreview.setBottomBlackImage( bitmap, snapedNumber );
            btn_take_photo.setImageResource( R.drawable.fb_camera_next );
        }
    }

    /**
     * Picks the temp file for the current slot and starts a capture whose FBSaveImageTask carries
     * mirroring, orientation, resizeStyle, preview rate and slot, so refresh knows where the image
     * belongs.
     */
    private void doTakePicture()
    {
        if ( currentCamPos == 0 )
        {
            tempFile = ActivityUtil.getTempFile( "FB_BACK_IMG" );
        }
        else if ( currentCamPos == 1 )
        {
            tempFile = ActivityUtil.getTempFile( "FB_FRONT_IMG" );
        }

        if ( mCamera != null )
        {
            mCamera.takePicture( new FBSaveImageTask( this, this, mCamera.isMirrored(),
                    mCamera.getOrientationForResize(), tempFile, resizeStyle, mPreview.rate, currentCamPos ) );

            // The timestamp is set only when a capture actually starts.
            snapBtnTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Closes the screen with result code 1 and the extra closed set to true.
     */
    private void doFinish()
    {
        Intent intent = new Intent();
        intent.putExtra( "closed", true );
        setResult( 1, intent );
        finish();
    }

    /**
     * Flips the active camera; when FBCamera reports success the preview is rebuilt and the chosen
     * camera is recorded for the current slot.
     */
    private void switchCam()
    {
        if ( mCamera != null && mCamera.switchCamera() )
        {
            // The preview is hidden while the camera is reset and shown again afterwards.
            mPreview.setVisibility( View.GONE );

            if ( mCamera.getCanSwitchCamera() )
            {
                btn_switch.setVisibility( View.VISIBLE );
            }
            else
            {
                btn_switch.setVisibility( View.GONE );
            }

            setFlashLight();

            mPreview.resetCamera();
            mPreview.setVisibility( View.VISIBLE );
            mPreview.requestLayout();

            // The recorded camera is what a later retake of this slot reopens.
            if ( currentCamPos == 0 )
            {
                if ( mCamera.getCurrentCamera() == 1 )
                {
                    resizeStyle = 1;
                }
                else
                {
                    resizeStyle = 0;
                }

                topPreviousCamPos = mCamera.getCurrentCamera();
            }
            else if ( currentCamPos == 1 )
            {
                if ( mCamera.getCurrentCamera() == 0 )
                {
                    resizeStyle = 1;
                }
                else
                {
                    resizeStyle = 0;
                }

                bottomPreviousCamPos = mCamera.getCurrentCamera();
            }
        }
    }

    /**
     * Makes position both the opened camera and the current slot; on a single-camera device only
     * the preview is reset and the slot changed.
     */
    private void setPreviewCam( int position )
    {
        if ( mCamera != null )
        {
            if ( mCamera.getCanSwitchCamera() )
            {
                mCamera.openCamera( position );
                mPreview.resetCamera();
                mPreview.requestLayout();
                currentCamPos = position;

                setFlashLight();
            }
            else
            {
                mPreview.resetCamera();
                mPreview.requestLayout();
                currentCamPos = position;

                setFlashLight();
            }
        }
    }

    /**
     * Opens camera pos1 but makes pos2 the current slot, so a retake can restore a switched camera
     * in either slot.
     */
    private void setPreviewCam2( int pos1, int pos2 )
    {
        if ( mCamera != null )
        {
            if ( mCamera.getCanSwitchCamera() )
            {
                mCamera.openCamera( pos1 );
                mPreview.resetCamera();
                mPreview.requestLayout();
                currentCamPos = pos2;

                setFlashLight();
            }
            else
            {
                mPreview.resetCamera();
                mPreview.requestLayout();
                currentCamPos = pos2;

                setFlashLight();
            }
        }
    }

    /**
     * Expects mCamera to be non-null; it shows the flash button only when flash is supported and
     * shows the current mode's icon.
     */
    private void setFlashLight()
    {
        if ( mCamera.getSupportFlashLight() )
        {
            iv_flashlight.setVisibility( View.VISIBLE );
        }
        else
        {
            iv_flashlight.setVisibility( View.GONE );
        }

        iv_flashlight.setImageResource( mCamera.getcurrentFlashMode().resourceId );
    }

    /**
     * Positions the dot at 9 dip for slot 0 or 59 dip for slot 1 by changing its layout params top
     * margin; any other position keeps the margin and only changes visibility.
     */
    private void setDotPredictor( int pos, boolean visible )
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dotPredictor.getLayoutParams();
        switch ( pos )
        {
            case 0:
                params.topMargin = ViewUtil.dipToPx( this, 9 );
                break;
            case 1:
                params.topMargin = ViewUtil.dipToPx( this, 59 );
                break;
            default:
                break;
        }

        if ( visible )
        {
            dotPredictor.setVisibility( View.VISIBLE );
        }
        else
        {
            dotPredictor.setVisibility( View.GONE );
        }
    }

    /**
     * Shows the take guide full screen; a tap anywhere on it closes it.
     */
    private void setupTakeGuideDialog()
    {
        View guideView = LayoutInflater.from( this ).inflate( R.layout.guide_fb_take, null );

        final Dialog mDialog = new FullScreenDialog( this, android.R.style.Theme_Translucent_NoTitleBar );
        mDialog.setContentView( guideView );

        mDialog.show();

        // The preference is cleared as soon as the guide is shown, so it appears only once however
        // it is closed.
        PrefUtil.setShowFBTakeGuide( this, false );

        guideView.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                mDialog.dismiss();
            }
        } );
    }

    /**
     * Same as setupTakeGuideDialog, but for the retake guide and its own preference.
     */
    private void setupRetakeGuideDialog()
    {
        View guideView = LayoutInflater.from( this ).inflate( R.layout.guide_fb_retake, null );

        final Dialog mDialog = new FullScreenDialog( this, android.R.style.Theme_Translucent_NoTitleBar );
        mDialog.setContentView( guideView );

        mDialog.show();

        PrefUtil.setShowFBRetakeGuide( this, false );

        guideView.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                mDialog.dismiss();
            }
        } );
    }

    /**
     * Dialog that sets the fullscreen flag on its own window, so the guide dialogs cover the whole
     * screen like the activity.
     */
    private class FullScreenDialog extends Dialog
    {

        public FullScreenDialog( Context context, int theme )
        {
            super( context, theme );
        }

        @Override
        protected void onCreate( Bundle savedInstanceState )
        {
            super.onCreate( savedInstanceState );

            getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }

    }
}
