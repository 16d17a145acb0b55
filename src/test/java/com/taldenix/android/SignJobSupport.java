package com.taldenix.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.server.ApiServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Shared steps of the job tests: the API stand-in, accounts, the launcher, the device's position, photos. */
public final class SignJobSupport {

    /**
     * Static helpers only; never instantiated.
     */
    private SignJobSupport() {
    }

    public static ApiServer startServer() throws Exception {
        ApiServer server = ApiServer.start();
        // The app takes its API address from this property. It must be set before any agent call
        // or screen start in the test.
        System.setProperty("taldenix.api.host", server.baseUrl());
        return server;
    }

    /**
     * Stops the server once the app's AsyncTasks still running in the shared pool are done (a few
     * seconds at most), so that none of them answers into the next test (a toast, a started screen)
     * or calls a stopped server.
     */
    public static void stopServer(ApiServer server) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Caps the wait at 5000 ms. A task that never ends delays teardown by at most five
        // seconds, and the server is then stopped anyway.
        long end = System.currentTimeMillis() + 5000;
        try {
            // Counts queued tasks as well as running ones, since a queued task would start only
            // after the server is gone.
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the runner; the property is still cleared and the
            // server still stopped below.
            Thread.currentThread().interrupt();
        }
        System.clearProperty("taldenix.api.host");
        server.stop();
    }

    /** Creates an account on the server; returns its id. */
    static String createAccount(String nick, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return new JSONObject(ActivityUtil.getAgent(app).doAccountCreate(nick + "@example.org", nick,
                password, "", "", "")).getString("id");
    }

    /** Creates an account on the server and signs it in on the device. */
    public static String signedIn(String nick, String password) throws Exception {
        String id = createAccount(nick, password);
        // Stores the credentials on the device only; no sign-in request is sent.
        PrefUtil.saveAccount(RuntimeEnvironment.getApplication(), nick, password, id, "");
        return id;
    }

    /** The signed-in user asks nick (password "pw") to be friends, and nick accepts. */
    static void befriend(String nick, String id) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityUtil.getAgent(app).doFriendsInvite(PrefUtil.getAuthorization(app), id, null);
        // The second invite goes the other way, from nick to the signed-in user. It assumes nick's
        // password is "pw".
        ActivityUtil.getAgent(app).doFriendsInvite(new Authorization(nick, "pw"), PrefUtil.getUserId(app), null);
    }

    /** A check-in at a venue through the API, from by the riverside coffee house; returns the server's answer. */
    static String checkIn(Authorization who, String guid, String body) throws Exception {
        // Uses the same coordinates as gpsFix, so a check-in and the device's fix put the user at
        // one place.
        return ActivityUtil.getAgent(RuntimeEnvironment.getApplication()).doLbsCheckIn(who, guid, null, body,
                APIAgent.PRIVACY_SETTING.PUBLIC, "31.2401", "121.4905", null, (String) null, null, null);
    }

    /** The launcher intent, resolved through the package manager from the manifest. */
    static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity returns null when no activity of this package declares MAIN with
        // LAUNCHER.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        // Makes the intent explicit, so start can load the activity class by name.
        return launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
    }

    static Activity start(Intent intent) throws Exception {
        // setup() runs create, start and resume. asSubclass throws ClassCastException if the
        // component is not an Activity.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /** Runs the main looper (and lets the app's background tasks finish) until done holds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds. That is about 10 s of real sleep plus 50 s of looper time, after
        // which it returns without failing. Callers check the outcome themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The real sleep lets background threads progress, and idleFor then delivers what they
            // posted and runs delayed main-thread messages.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper a few rounds (for tests whose AsyncTasks run at once). */
    static void settle() {
        // Five rounds cover work that posts further work a few times. Nothing here waits on
        // background threads.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The rows of a list that are items, not headers or footers. */
    static int rows(ListView list) {
        // Example: an adapter count of 12 with one header and one footer gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Runs until an alert with this message shows; returns it (null if none). */
    static AlertDialog awaitDialog(String message) throws InterruptedException {
        // The alert must still be showing, so a dismissed dialog with the same message is not
        // matched again.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks again after the loop, because runUntil also returns on timeout.
        return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
    }

    /** Runs until the activity starts another screen; returns that intent (null if none). */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first hit is kept in the
        // array for after the loop.
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The app may locate the device, by GPS. */
    static void locationOn() {
        // Grants both fine and coarse location and turns on the GPS provider, so the app can
        // request updates without being refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The device gets a GPS fix by the riverside coffee house. */
    static void gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2401);
        fix.setLongitude(121.4905);
        fix.setAccuracy(10);
        // Accuracy is 10 metres, and the fix is stamped with the current time like a fresh one.
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** A plain square JPEG picture, to post as a photo. */
    static File jpeg(int size) throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        // size is both width and height. A new TYPE_INT_RGB image is all black.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
