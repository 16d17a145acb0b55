package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.NotificationCheckService;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 30: the notification centre lists what happened to the user; a poll posts a system notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FriendsJobTest.EmbeddingActivityManager.class)
public class NotificationsJobTest {

    private ApiServer server;
    private Context app;
    private String bobId;
    private final Authorization bob = new Authorization("bob", "pw");

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        bobId = SignJobSupport.createAccount("bob", "pw");
        SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theNotificationCentreListsANewFriendAndOpensTheirProfile() throws Exception {
        // ann asks bob, bob accepts: ann is told bob is now her friend
        ActivityUtil.getAgent(app).doFriendsInvite(PrefUtil.getAuthorization(app), bobId, null);
        ActivityUtil.getAgent(app).doFriendsInvite(bob, PrefUtil.getUserId(app), null);

        NotiTabRadioButtonActivity centre = Robolectric.buildActivity(NotiTabRadioButtonActivity.class,
                new Intent(app, NotiTabRadioButtonActivity.class)).setup().get();
        settle();
        NotificationViewActivity tab = (NotificationViewActivity) centre.getLocalActivityManager().getCurrentActivity();
        ListView list = tab.findViewById(R.id.notification_list_view_timeline);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("bob is now your friend",
                ((TextView) row.findViewById(R.id.text_notification_post)).getText().toString());

        list.performItemClick(row, 0, 0);
        settle();
        Intent profile = shadowOf(tab).getNextStartedActivity();
        assertNotNull(profile);
        assertEquals(UserSummaryOthersActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bobId, profile.getStringExtra("id"));
        JSONObject unread = new JSONObject(ActivityUtil.getAgent(app).doNotificationGetNew20121026(
                PrefUtil.getAuthorization(app), null, 15, null));
        assertEquals(0, unread.getInt("num_unread"));
    }

    @Test
    public void aNotificationCheckPostsTheUnreadMessage() throws Exception {
        ActivityUtil.getAgent(app).doMessageSend(bob, PrefUtil.getUserId(app), "Lunch tomorrow?");

        app.sendBroadcast(new Intent("com.taldenix.android.intent.action.NOTIFICATION_CHECK"));
        settle();
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationCheckService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildIntentService(NotificationCheckService.class, check).create().handleIntent();

        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification posted = manager.getNotification(1004);
        assertNotNull(posted);
        assertEquals(app.getString(R.string.text_notification_someone_send_pm_to_you, "bob"),
                posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lunch tomorrow?", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
    }
}
