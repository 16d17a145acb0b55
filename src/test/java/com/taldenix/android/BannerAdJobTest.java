/*
 * Checks that the notifications screen puts exactly one ad view into its ad wrapper, and no view
 * once the saved preference says the ad was closed. Each test starts a local API server, signs in
 * and runs AsyncTask work inline. adWrapper builds a fresh screen on every call, so a preference
 * changed between calls shows up in the next screen.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/** The notifications tab's banner ad; the ad service stand-in brings no ad. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        // Running AsyncTask bodies on the calling thread lets setup() return with the screen's
        // background loads already finished.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    private ViewGroup adWrapper() {
        NotificationViewActivity tab = Robolectric.buildActivity(NotificationViewActivity.class,
                new Intent(app, NotificationViewActivity.class)).setup().get();
        // Runs the main looper's queued tasks so that views posted during setup are in the wrapper
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return tab.findViewById(R.id.ll_ad_wrapper);
    }

    @Test
    public void theBannerSlotHoldsTheAdViewWhichIsGoneOnceClosed() {
        ViewGroup wrapper = adWrapper();
        assertEquals(1, wrapper.getChildCount());
        // The one child is matched by its full class name, so the check holds only for that exact
        // ad layout class, not a subclass.
        assertEquals("com.adsmogo.adview.AdsMogoLayout", wrapper.getChildAt(0).getClass().getName());

        // the user closed the ad earlier: the next screen makes no ad view
        PrefUtil.setShowMOGOAD(app, false);
        assertEquals(0, adWrapper().getChildCount());
    }
}
