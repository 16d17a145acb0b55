/*
 * Drives the photo posting flow under Robolectric with native graphics, so bitmaps are really
 * decoded, filtered and drawn. The launcher requests the in-app camera or the gallery, results are
 * fed back by hand with receiveResult, and each next screen is built with start() from the intent
 * the previous one started. Pictures are real JPEG files written to the cache directory. The
 * posted photo is fetched back from the URL in the feed and checked by its pixels. signIn
 * registers a mounted SD card and one back camera, and stopServer clears that camera along with
 * stopping the server.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.camera.CameraPreview;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.view.HorizontalListView;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A photo from the floating bubble's photo launcher: the in-app camera, or the gallery
 * through cropping and a filter, posted with text; a picture changed on the post screen comes
 * back to it by the image-uploader broadcast; the camera setting turns the in-app camera off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        server = SignJobSupport.startServer();
        // AsyncTask work runs inline, so uploads and image tasks finish before idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("snapper", "secret");
        // the device: a mounted SD card and one back camera
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void stopServer() {
        // Clears the camera registered in signIn, so the next test's addCameraInfo(0, ...) starts
        // from an empty list.
        ShadowCamera.clearCameraInfo();
        SignJobSupport.stopServer(server);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including work posted by tasks that ran
        // inline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected class before building it, so a wrong next
        // screen fails here and not in a later assertion.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void galleryPictureIsCroppedFilteredAndPosted() throws Exception {
        ToShoutBlackActivity launcher = Robolectric.buildActivity(ToShoutBlackActivity.class).setup().get();
        // The launcher starts the camera for a result as soon as it is set up. 2003 is the request
        // code the test expects for it.
        ShadowActivity.IntentForResult cameraRequest = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(2003, cameraRequest.requestCode);
        CameraPreview camera = start(CameraPreview.class, cameraRequest.intent);

        // on the camera screen the user goes to the gallery instead
        camera.findViewById(R.id.btn_goto_gallary).performClick();
        assertTrue(camera.isFinishing());
        // The camera's result code and intent become the launcher's activity result, which must
        // lead on to the gallery request.
        shadowOf(launcher).receiveResult(cameraRequest.intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
        ShadowActivity.IntentForResult galleryRequest = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, galleryRequest.intent.getAction());

        // the gallery hands back a red picture
        shadowOf(launcher).receiveResult(galleryRequest.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("picked.jpg", Color.rgb(220, 30, 30)))));
        idle();
        assertTrue(launcher.isFinishing());

        CropImageActivity crop = start(CropImageActivity.class, shadowOf(launcher).getNextStartedActivity());
        // Saving the crop starts the effect screen. The stored photo later measures 600x600.
        crop.findViewById(R.id.crop_save).performClick();
        ImageEffectActivity effect = start(ImageEffectActivity.class, shadowOf(crop).getNextStartedActivity());

        HorizontalListView effects = effect.findViewById(R.id.effect_bar_horizontal);
        // the filters change the red picture: yellowing lifts its dark channels, lo-fi sharpens its contrast
        int warm = filtered(effect, effects, ImageEffectActivity.Effect.YELLOWING);
        // The pixel's hex is the failure message. The start colour is 220,30,30: yellowing must
        // lift red above 225 and green above 50.
        assertTrue(String.format("%08x", warm), Color.red(warm) > 225 && Color.green(warm) > 50);
        int lofi = filtered(effect, effects, ImageEffectActivity.Effect.LOFI);
        // From the same 220,30,30, lo-fi must lift red above 240 and push green below 15.
        assertTrue(String.format("%08x", lofi), Color.red(lofi) > 240 && Color.green(lofi) < 15);
        // BLACK_WHITE is picked last, so it is the effect named in the intent to the post screen.
        filtered(effect, effects, ImageEffectActivity.Effect.BLACK_WHITE);
        effect.findViewById(R.id.imageprocess_confirm).performClick();
        idle();

        Intent toPost = shadowOf(effect).getNextStartedActivity();
        assertEquals("BLACK_WHITE", toPost.getStringExtra("image_process_effect"));
        PhotoActivity photo = start(PhotoActivity.class, toPost);
        ((EditText) photo.findViewById(R.id.check_in_edit)).setText("red, now grey");
        photo.findViewById(R.id.check_in_post_button_quick).performClick();
        idle();

        assertEquals(photo.getString(R.string.text_write_tip_post_success), ShadowToast.getTextOfLatestToast());
        assertEquals(FeedActivityNew.class.getName(),
                shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
        // The feed is read straight from the server through the agent, so the checks see what was
        // stored, not what a screen shows.
        List<EventsList.Event> feed = JsonUtil.toEventsList(ActivityUtil.getAgent(app).doV1EventLists(
                PrefUtil.getAuthorization(app), 0, 20, null, null, 1, 1, 0), true).getItems();
        assertEquals(1, feed.size());
        assertEquals("photo", feed.get(0).getType());
        assertEquals("red, now grey", feed.get(0).getBody());

        // the server holds the square crop, in grey
        Bitmap stored;
        // Opens the photo URL from the feed and decodes the bytes into a bitmap.
        try (InputStream in = new URL(feed.get(0).getPhoto().getUrl()).openStream()) {
            stored = BitmapFactory.decodeStream(in);
        }
        assertEquals(600, stored.getWidth());
        assertEquals(600, stored.getHeight());
        int px = stored.getPixel(300, 300);
        // Grey means the channels nearly match: at the centre pixel (300,300), red must be within
        // 8 of both green and blue.
        assertTrue(Math.abs(Color.red(px) - Color.green(px)) < 8 && Math.abs(Color.red(px) - Color.blue(px)) < 8);
    }

    /** Picks a filter on the effect screen; returns the preview's middle pixel. */
    private static int filtered(ImageEffectActivity screen, HorizontalListView effects, ImageEffectActivity.Effect filter) {
        // Clicks each adapter position whose item is this enum constant. Only identical references
        // match.
        for (int i = 0; i < effects.getAdapter().getCount(); i++) {
            if (effects.getAdapter().getItem(i) == filter) {
                effects.performItemClick(null, i, i);
            }
        }
        idle();
        // Reading (300,300) needs a preview bitmap larger than 300 pixels on both sides.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_preview)).getDrawable()).getBitmap()
                .getPixel(300, 300);
    }

    /** A plain 800x500 picture in the gallery. */
    private File picture(String name, int colour) throws Exception {
        // Compressed as JPEG at quality 95, so the decoded colours are close to the given one but
        // not exact.
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void pictureChangedOnThePostScreenIsTheOnePosted() throws Exception {
        // the post screen as the effect screen opens it from the bubble's launcher
        PhotoActivity photo = start(PhotoActivity.class, new Intent(app, PhotoActivity.class)
                .putExtra("image_process", picture("first.jpg", Color.RED).getAbsolutePath())
                .putExtra("image_process_effect", "NORMAL")
                .putExtra("from_activity", ToShoutBlackActivity.class.getName()));

        // Tapping the picture opens a dialog. Its first item changes the picture, which starts a
        // camera request.
        photo.findViewById(R.id.image_venue_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // change the picture
        ShadowActivity.IntentForResult cameraRequest = shadowOf(photo).getNextStartedActivityForResult();
        CameraPreview camera = start(CameraPreview.class, cameraRequest.intent);
        // The camera hands over to the gallery again, and the gallery returns a blue picture in
        // place of the red one.
        camera.findViewById(R.id.btn_goto_gallary).performClick();
        shadowOf(photo).receiveResult(cameraRequest.intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
        ShadowActivity.IntentForResult galleryRequest = shadowOf(photo).getNextStartedActivityForResult();
        shadowOf(photo).receiveResult(galleryRequest.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("second.jpg", Color.BLUE))));
        idle();

        CropImageActivity crop = start(CropImageActivity.class, shadowOf(photo).getNextStartedActivity());
        crop.findViewById(R.id.crop_save).performClick();
        ImageEffectActivity effect = start(ImageEffectActivity.class, shadowOf(crop).getNextStartedActivity());
        // Confirms without picking a filter.
        effect.findViewById(R.id.imageprocess_confirm).performClick();
        idle(); // the new picture goes back to the post screen by broadcast

        ((EditText) photo.findViewById(R.id.check_in_edit)).setText("second thoughts");
        photo.findViewById(R.id.check_in_post_button_quick).performClick();
        idle();

        EventsList.Event posted = JsonUtil.toEventsList(ActivityUtil.getAgent(app).doV1EventLists(
                PrefUtil.getAuthorization(app), 0, 20, null, null, 1, 1, 0), true).getItems().get(0);
        assertEquals("second thoughts", posted.getBody());
        Bitmap stored;
        try (InputStream in = new URL(posted.getPhoto().getUrl()).openStream()) {
            stored = BitmapFactory.decodeStream(in);
        }
        int px = stored.getPixel(300, 300);
        // Blue above 200 and red below 40 shows the blue second picture was posted, not the red
        // first one.
        assertTrue(String.format("%08x", px), Color.blue(px) > 200 && Color.red(px) < 40);
    }

    @Test
    public void shotFromTheInAppCameraGoesToTheEffectScreen() {
        ToShoutBlackActivity launcher = Robolectric.buildActivity(ToShoutBlackActivity.class).setup().get();
        ShadowActivity.IntentForResult cameraRequest = shadowOf(launcher).getNextStartedActivityForResult();
        CameraPreview camera = start(CameraPreview.class, cameraRequest.intent);
        // The request carries a File under EXTRA_OUTPUT, and the camera writes its shot there.
        File output = (File) cameraRequest.intent.getSerializableExtra(MediaStore.EXTRA_OUTPUT);

        // a long press focuses, then the shot is taken
        camera.findViewById(R.id.btn_take_photo).performLongClick();
        camera.findViewById(R.id.btn_take_photo).performClick();
        idle();
        assertTrue(camera.isFinishing());
        // A shot taken in the in-app camera finishes it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(output.exists());

        shadowOf(launcher).receiveResult(cameraRequest.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent toEffect = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ImageEffectActivity.class.getName(), toEffect.getComponent().getClassName());
        // The effect screen gets the shot's path under KEY_IMAGE_PROCESS and IS_FROM_MAIN set to
        // true.
        assertEquals(output.getAbsolutePath(), toEffect.getStringExtra(ActivityUtil.KEY_IMAGE_PROCESS));
        assertTrue(toEffect.getBooleanExtra("IS_FROM_MAIN", false));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void squareShotFromTheInAppCameraStaysForTheFilters() throws Exception {
        File shot = new File(app.getCacheDir(), "square.jpg");
        // A 1000x1000 green shot. The effect screen is expected to show it at 600x600.
        Bitmap square = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            square.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get(); // the in-app camera's caller
        // Here EXTRA_OUTPUT holds the path as a String, unlike the camera request, which holds a
        // File.
        ActivityUtil.toImageEffectFromJPcamera(launcher, new Intent().putExtra(MediaStore.EXTRA_OUTPUT,
                shot.getAbsolutePath()), ToShoutBlackActivity.class.getName(), true);
        ImageEffectActivity effect = start(ImageEffectActivity.class, shadowOf(launcher).getNextStartedActivity());

        // A square shot must not close the effect screen.
        assertTrue(!effect.isFinishing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) effect.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(600, shown.getHeight());
    }

    @Test
    public void withTheInAppCameraTurnedOffThePictureComesFromTheGallery() {
        CameraSettingActivity setting = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        CheckBox inApp = setting.findViewById(R.id.cb_jpcamera);
        assertTrue(inApp.isChecked());
        // Unticking the box must write false to the JPCamera preference at once.
        inApp.performClick();
        assertTrue(!PrefUtil.getJPCameraEnabled(app));

        // a gallery app is installed, no camera app
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "org.example.gallery";
        info.activityInfo.name = "org.example.gallery.Pick";
        // Registers a handler for exactly this intent, so the launcher finds a gallery to open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(gallery, info);

        ToShoutBlackActivity launcher = Robolectric.buildActivity(ToShoutBlackActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        // With the in-app camera off, the launcher's first request must be the gallery, with
        // request code 2001.
        assertEquals(2001, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
    }

    @Test
    public void cameraPictureThatCannotBeReadIsToldOf() throws Exception {
        ToShoutBlackActivity launcher = Robolectric.buildActivity(ToShoutBlackActivity.class).setup().get();
        ExecutorService worker = Executors.newSingleThreadExecutor(); // the task's work off the main thread
        // Replaces the inline executor from signIn for this test only, so the task's background
        // part runs on the worker thread.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        ActivityUtil.getTempFile("VENUE_IMAGE").delete(); // the camera app saved nothing
        new PickImageResultTask(2002, null, launcher, CropImageActivity.class).execute();
        // shutdown then awaitTermination waits up to 10 seconds for the background part. idle()
        // then runs its result on the main looper, which must raise the img_too_big toast.
        worker.shutdown();
        worker.awaitTermination(10, TimeUnit.SECONDS);
        idle();
        assertEquals(app.getString(R.string.img_too_big), ShadowToast.getTextOfLatestToast());
    }
}
