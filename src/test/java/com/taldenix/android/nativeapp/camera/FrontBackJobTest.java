/*
 * Runs the FrontBack camera flow with a shadowed Camera that paints each shot one colour: blue for
 * camera id 0, the back one, and green otherwise. The first test shoots twice, reporting the
 * preview surface ready before each shot, and presses the take button a third time to go on to
 * PhotoActivity. It then posts the photo and reads the feed and stored image back from the local
 * ApiServer. The second test starts the screen from a desktop shortcut without signing in and
 * expects a hand-over to SignNewActivity.
 */
package com.taldenix.android.nativeapp.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldenix.android.PhotoActivity;
import com.taldenix.android.R;
import com.taldenix.android.SignJobSupport;
import com.taldenix.android.SignNewActivity;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** A FrontBack photo, the top half with the back camera and the bottom half with the front one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FrontBackJobTest.PictureCamera.class)
public class FrontBackJobTest {

    /**
     * The two colours differ by 160 in green and 180 in blue, far beyond assertClose's tolerance
     * of 11 per channel, so swapped halves cannot pass.
     */
    static final int BACK_COLOUR = Color.rgb(20, 40, 220);
    static final int FRONT_COLOUR = Color.rgb(30, 200, 40);

    /** The host's camera: focuses at once and takes a plain picture, blue from the back camera, green from the front. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Focus succeeds at once with a null camera, so code waiting for focus carries on
            // within the same click.
            callback.onAutoFocus(true, null);
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            // ShadowCamera tracks the id last passed to Camera.open; id 0 is registered as the
            // back camera in setUp, and any other id gets the front colour.
            picture.eraseColor(getLastOpenedCameraId() == 0 ? BACK_COLOUR : FRONT_COLOUR);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // JPEG at quality 95 is lossy, which is why the colour checks allow a tolerance rather
            // than exact values.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
            // The shutter callback may be null and the raw one is ignored; only the jpeg callback
            // gets data, so the app must pass one.
            if (shutter != null) {
                shutter.onShutter();
            }
            jpeg.onPictureTaken(bytes.toByteArray(), null);
        }
    }

    private ApiServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = SignJobSupport.startServer();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted before any screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90; // a phone held upright
        // Id 0 faces back and id 1 faces front, with orientations 90 and 270, so choosing cameras
        // by CameraInfo.facing finds both, and id 0 matches PictureCamera's colour choice.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void tearDown() {
        // Removes the camera ids registered in setUp before the server is stopped.
        ShadowCamera.clearCameraInfo();
        SignJobSupport.stopServer(server);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host creates the preview surface, as a device does once the screen is shown. */
    private static void surfaceReady(FrontBackActivity activity) {
        // Only direct children of rl_preview are scanned. Each callback on a SurfaceView's fake
        // holder gets surfaceCreated and then surfaceChanged with RGBA_8888 and the preview's
        // current size.
        ViewGroup preview = activity.findViewById(R.id.rl_preview);
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof SurfaceView) {
                SurfaceView surface = (SurfaceView) preview.getChildAt(i);
                SurfaceHolder holder = surface.getHolder();
                for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
                }
            }
        }
        // Runs any main-thread work the callbacks posted before the next shot.
        idle();
    }

    private static void shoot(FrontBackActivity activity) {
        activity.findViewById(R.id.btn_take_photo).performClick();
        idle();
    }

    @Test
    public void twoShotsAreCombinedAndPosted() throws Exception {
        SignJobSupport.signedIn("twoface", "secret");

        // as the feed's FrontBack toolbar button starts it
        FrontBackActivity fb = Robolectric.buildActivity(FrontBackActivity.class,
                new Intent(app, FrontBackActivity.class)).setup().get();
        idle();
        // Each shot is preceded by a surfaceReady call, so the preview callbacks run for each
        // camera in turn.
        surfaceReady(fb);
        shoot(fb); // top half, back camera
        surfaceReady(fb);
        shoot(fb); // bottom half, front camera
        shoot(fb); // next

        Intent toPost = shadowOf(fb).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), toPost.getComponent().getClassName());
        // PhotoActivity built from this intent must then title itself txt_front_back.
        assertEquals("FRONT_BACK", toPost.getStringExtra("image_process_effect"));
        assertTrue(fb.isFinishing());

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, toPost).setup().get();
        idle();
        assertEquals(photo.getString(R.string.txt_front_back),
                ((TextView) photo.findViewById(R.id.title)).getText().toString());
        ((EditText) photo.findViewById(R.id.check_in_edit)).setText("both sides");
        photo.findViewById(R.id.check_in_post_button_quick).performClick();
        idle();

        // The feed is read from the server through the app's agent and JsonUtil rather than the
        // UI. Exactly one event with body "both sides" shows the post arrived once.
        List<EventsList.Event> feed = JsonUtil.toEventsList(ActivityUtil.getAgent(app).doV1EventLists(
                PrefUtil.getAuthorization(app), 0, 20, null, null, 1, 1, 0), true).getItems();
        assertEquals(1, feed.size());
        assertEquals("both sides", feed.get(0).getBody());
        Bitmap stored;
        // The stored photo is fetched from the event's URL and sampled at mid-width, a quarter and
        // three quarters down: the centres of the two halves. For a 600 by 800 image these are
        // (300, 200) and (300, 600).
        try (InputStream in = new URL(feed.get(0).getPhoto().getUrl()).openStream()) {
            stored = BitmapFactory.decodeStream(in);
        }
        assertClose(BACK_COLOUR, stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 4));
        assertClose(FRONT_COLOUR, stored.getPixel(stored.getWidth() / 2, stored.getHeight() * 3 / 4));
    }

    @Test
    public void desktopShortcutSendsASignedOutUserToSignIn() {
        // This test never calls signedIn; the "from" extra of "desktop" marks a home-screen
        // shortcut start.
        Intent shortcut = new Intent(app, FrontBackActivity.class).putExtra("from", "desktop");
        FrontBackActivity fb = Robolectric.buildActivity(FrontBackActivity.class, shortcut).setup().get();

        // Nothing is idled, so the hand-over must happen during setup itself.
        Intent next = shadowOf(fb).getNextStartedActivity();
        assertEquals(SignNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shortcut", next.getStringExtra("sign_from"));
        assertTrue(fb.isFinishing());
    }

    /**
     * Alpha is ignored. For example, expected (20,40,220) against (25,38,230) differs by 5, 2 and
     * 10 and passes; a difference of 12 in any channel fails.
     */
    private static void assertClose(int expected, int actual) {
        assertTrue(String.format("expected %08x, was %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}
