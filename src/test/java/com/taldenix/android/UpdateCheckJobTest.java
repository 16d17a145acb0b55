/*
 * Checks the manual update check on the settings screen. A click asks the server for its version,
 * settings starts UpdateDialog with the offer, and the dialog's upgrade button queues one download
 * and then finishes. AsyncTasks are overridden to run inline on the calling thread, so a single
 * looper idle is enough to see each result and no polling is needed.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.taldenix.android.autoupdate.UpdateDialog;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** "Check for update" in the settings offers the server's newer version (the check at start: SplashActivityJobTest). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        // Makes every AsyncTask run synchronously, which is why this test uses a plain idle()
        // where other tests poll; it has to come before anything starts a task.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void checkingInSettingsOffersTheNewerVersionAndDownloadsIt() {
        PrefNewActivity settings = Robolectric.buildActivity(PrefNewActivity.class).setup().get();
        settings.findViewById(R.id.setting_checkupdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The offer is an activity start; the dialog is then built from that same intent, so it
        // sees the extras the settings screen put in it.
        Intent offer = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpdateDialog.class.getName(), offer.getComponent().getClassName());
        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, offer).setup().get();
        // This text comes from the version answer of this test's server.
        assertEquals("Faster feed and a new camera",
                ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());

        dialog.findViewById(R.id.upgrade_now).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request: a second enqueue from the same click would raise the count.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        // The download address is built on the server's base URL, so it follows the address
        // startServer gave the app.
        assertEquals(server.baseUrl() + "/download/taldenix-2.apk", shadowOf(request).getUri().toString());
        assertEquals(app.getString(R.string.download_start), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
    }
}
