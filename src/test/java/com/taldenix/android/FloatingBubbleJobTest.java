/*
 * Checks the floating-bubble service against a local ApiServer while the signed-in account is
 * "ann". The test first makes a launcher both the HOME handler and the top running task, then
 * starts the service with its keep-alive action and watches the views it adds through
 * WindowManager. Clicking the bubble adds a panel, the panel's name loads from the server, and its
 * check-in button starts PlaceActivity and removes the panel again.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.FloatingWindowService;
import com.taldenix.android.nativeapp.view.FloatWindowView;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** On the home screen the floating bubble shows; its panel greets the user and starts a check-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBubbleJobTest {

    private ApiServer server;
    private Context app;
    /**
     * Null until a test starts the service; stop() destroys it only then, so its windows do not
     * outlive the test.
     */
    private ServiceController<FloatingWindowService> service;

    @Before
    public void signIn() throws Exception {
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        SignJobSupport.stopServer(server);
    }

    /** A launcher is installed, and it is what the user sees. */
    private void homeScreenOnTop() {
        // Makes a launcher the default resolver for the HOME intent and also the top running task,
        // so the home screen counts as both installed and in front.
        ResolveInfo launcher = new ResolveInfo();
        launcher.isDefault = true;
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.example.launcher";
        launcher.activityInfo.name = "org.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("org.example.launcher", "org.example.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
    }

    private List<View> windows() {
        // Lists every view the app has added through WindowManager, in the order it added them.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
    }

    @Test
    public void onTheHomeScreenTheBubbleShowsAndItsPanelStartsACheckIn() throws Exception {
        homeScreenOnTop();
        Intent start = new Intent(app, FloatingWindowService.class)
                .setAction("com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_START");
        // startCommand(0, 1) delivers the start intent with no flags and start id 1.
        service = Robolectric.buildService(FloatingWindowService.class, start).create().startCommand(0, 1);

        // Exactly one window at this point: the bubble alone.
        assertEquals(1, windows().size());
        View bubble = windows().get(0);
        assertTrue(bubble instanceof FloatWindowView);

        // A click on the bubble adds the panel as a second window on top of it.
        bubble.performClick();
        assertEquals(2, windows().size());
        View panel = windows().get(1);
        TextView nick = panel.findViewById(R.id.float_window_username);
        // The name arrives from the server after the panel opens, so the test waits for it before
        // asserting.
        SignJobSupport.runUntil(() -> "ann".equals(nick.getText().toString()));
        assertEquals("ann", nick.getText().toString());

        panel.findViewById(R.id.float_window_checkin).performClick();
        // The start is read from the application because the panel belongs to the service, not to
        // any activity.
        Intent checkIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), checkIn.getComponent().getClassName());
        assertTrue(checkIn.getBooleanExtra("key_is_from_bubble_check_in", false));
        // Only the bubble, the same view instance, is left once the check-in has started.
        assertEquals(List.of(bubble), windows());
    }
}
