/*
 * Checks where the launcher activity sends the user, starting it from the intent the package
 * manager resolves from the manifest and reading the screen it starts next. A signed-out launch
 * goes to the pre-sign guide, and once that guide has been started, to the sign page. A signed-in
 * launch first goes to the guide in its old-user mode, and a later launch goes to the feed along
 * with the update offer. Without an active network, the launcher shows a settings dialog and
 * starts nothing.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.taldenix.android.autoupdate.UpdateDialog;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The launcher's SplashActivity routes to the guide, the sign page or the feed. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityJobTest {

    /**
     * A fresh server for each test, which the app reaches through the host property that
     * startServer sets.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = SignJobSupport.startServer();
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    private static Intent launchAndRoute() throws Exception {
        // Builds the launcher activity and waits until it starts another screen; returns null if
        // nothing starts within the polling window.
        return SignJobSupport.nextStarted(SignJobSupport.start(SignJobSupport.launcherIntent()));
    }

    @Test
    public void signedOutLaunchShowsTheGuideOnceThenTheSignPage() throws Exception {
        Intent guide = launchAndRoute();
        assertEquals(ShowGuideBeforeSignActivity.class.getName(), guide.getComponent().getClassName());
        // The second launch reaches the sign page only after the guide screen itself has been
        // started here.
        SignJobSupport.start(guide);

        assertEquals(SignNewActivity.class.getName(), launchAndRoute().getComponent().getClassName());
    }

    @Test
    public void signedInLaunchRefreshesTheProfileShowsTheLeadingGuideOnceThenTheFeedAndTheUpdateOffer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Signs in by writing the account into preferences without going through any screen.
        SignJobSupport.signedIn("ann", "pw1");

        Activity splash = SignJobSupport.start(SignJobSupport.launcherIntent());
        Intent next = SignJobSupport.nextStarted(splash);
        assertEquals(ShowGuideV2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("guide_mode_old_user", false));
        // The launch refreshes the profile from the server in the background, so the stored nick
        // is polled until it reads ann.
        SignJobSupport.runUntil(() -> "ann".equals(PrefUtil.getUserNick(app)));
        assertEquals("ann", PrefUtil.getUserNick(app));

        // the start into the feed also offers the server's newer version by itself; that
        // offer can come in the same looper step, and the last started screen is handed out first
        Activity toFeed = SignJobSupport.start(SignJobSupport.launcherIntent());
        // A set makes the check independent of which of the two screens the shadow returns first;
        // runUntil stops once both distinct names are in it.
        Set<String> started = new HashSet<String>();
        SignJobSupport.runUntil(() -> {
            // Each call consumes one recorded start request, so none is lost between polls.
            Intent screen = shadowOf(toFeed).getNextStartedActivity();
            if (screen != null) {
                started.add(screen.getComponent().getClassName());
            }
            return started.size() == 2;
        });
        assertEquals(Set.of(FeedActivityNew.class.getName(), UpdateDialog.class.getName()), started);
    }

    @Test
    public void withoutANetworkItOffersTheSettingsAndStaysPut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, the app sees no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        Activity splash = SignJobSupport.start(SignJobSupport.launcherIntent());
        // A fixed two seconds of looper time, because no started screen is expected to wait for;
        // the dialog must be showing by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.message_setting_wifi),
                shadowOf(dialog).getMessage().toString());
        // Null means the splash screen stayed put instead of routing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
