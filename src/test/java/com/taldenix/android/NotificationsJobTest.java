/*
 * Covers the notification centre, its activity-campaign tab, and two ways a system notification
 * gets posted: a broadcast that starts a check service, and a push connection service. Before each
 * test a second account, `bob`, is created and its id kept, and the test user is signed in. Tests
 * then act as `bob` through the API agent, so the server holds something for the signed-in user to
 * be notified about. Each screen is built, settle() runs, and the hosted tab activity or the
 * recorded service start is read. The class config installs
 * FriendsJobTest.EmbeddingActivityManager as a shadow for every test here.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.NotificationCheckService;
import com.taldenix.android.nativeapp.action.NotificationKeepService;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The notification centre and its activity tab; a poll or a push posts a system notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FriendsJobTest.EmbeddingActivityManager.class)
public class NotificationsJobTest {

    private ApiServer server;
    private Context app;
    private String bobId;
    /**
     * Built from the same credentials passed to createAccount, so API calls made with it act as
     * that account.
     */
    private final Authorization bob = new Authorization("bob", "pw");

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // The account is created before sign-in, so the signed-in account stays the one PrefUtil
        // reports.
        bobId = SignJobSupport.createAccount("bob", "pw");
        SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void theNotificationCentreListsANewFriendAndOpensTheirProfile() throws Exception {
        // with no notices yet the centre says so
        NotiTabRadioButtonActivity empty = Robolectric.buildActivity(NotiTabRadioButtonActivity.class,
                new Intent(app, NotiTabRadioButtonActivity.class)).setup().get();
        settle();
        // The centre hosts each tab as an embedded activity; right after setup the current one is
        // the notifications tab.
        TextView none = empty.getLocalActivityManager().getCurrentActivity().findViewById(R.id.no_notif_result);
        // isShown is true only when the view and all its ancestors are visible, so this also
        // checks the message is not hidden by its parent.
        assertEquals(true, none.isShown());
        assertEquals("No new notifications", none.getText().toString());

        // ann asks bob, bob accepts: ann is told bob is now her friend
        SignJobSupport.befriend("bob", bobId);
        // bob takes part in the photo walk: a photo at the riverside coffee house
        ActivityUtil.getAgent(app).doLbsCheckIn(bob, "v1", null, "the river at dusk", APIAgent.PRIVACY_SETTING.PUBLIC,
                "31.2401", "121.4905", null, SignJobSupport.jpeg(8), null, null);

        // A fresh centre is built so its list loads with the friend notice present; the first
        // instance kept its empty state.
        NotiTabRadioButtonActivity centre = Robolectric.buildActivity(NotiTabRadioButtonActivity.class,
                new Intent(app, NotiTabRadioButtonActivity.class)).setup().get();
        settle();
        NotificationViewActivity tab = (NotificationViewActivity) centre.getLocalActivityManager().getCurrentActivity();
        ListView list = tab.findViewById(R.id.notification_list_view_timeline);
        // Footer views are subtracted so only data rows count; one notice is expected here.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("bob is now your friend",
                ((TextView) row.findViewById(R.id.text_notification_post)).getText().toString());

        // performItemClick on position 0 runs the list's item-click listener just as a tap on that
        // row would.
        list.performItemClick(row, 0, 0);
        settle();
        Intent profile = shadowOf(tab).getNextStartedActivity();
        assertNotNull(profile);
        assertEquals(UserSummaryOthersActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bobId, profile.getStringExtra("id"));
        // Asks the server for the unread count after the notice was opened; zero shows that
        // viewing or opening it marked it read.
        JSONObject unread = new JSONObject(ActivityUtil.getAgent(app).doNotificationGetNew20121026(
                PrefUtil.getAuthorization(app), null, 15, null));
        assertEquals(0, unread.getInt("num_unread"));

        // the second tab is the activity centre, listing the current campaigns and the friends in them
        ((RadioGroup) centre.findViewById(R.id.rg_tab_bar)).getChildAt(1).performClick();
        settle();
        ACListActivity campaigns = (ACListActivity) centre.getLocalActivityManager().getCurrentActivity();
        ListView acList = campaigns.findViewById(R.id.ac_list_view);
        assertEquals(1, acList.getAdapter().getCount() - acList.getFooterViewsCount());
        View campaign = acList.getAdapter().getView(0, null, acList);
        assertEquals("Winter photo walk", ((TextView) campaign.findViewById(R.id.ac_name_text)).getText().toString());
        // The one-friend string is formatted with 1, matching `bob`'s single public check-in from
        // earlier in the test.
        assertEquals(app.getString(R.string.ac_friends_num_single, 1),
                ((TextView) campaign.findViewById(R.id.ac_friends_num_text)).getText().toString());
    }

    @Test
    public void aNotificationCheckPostsTheUnreadMessage() throws Exception {
        // A message from `bob` to the signed-in user's id gives the check service something unread
        // to report.
        ActivityUtil.getAgent(app).doMessageSend(bob, PrefUtil.getUserId(app), "Lunch tomorrow?");

        // The receiver for this action starts the check service; the test reads the recorded start
        // instead of waiting for it to run.
        app.sendBroadcast(new Intent("com.taldenix.android.intent.action.NOTIFICATION_CHECK"));
        settle();
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationCheckService.class.getName(), check.getComponent().getClassName());
        // handleIntent runs the service's work synchronously on the test thread, so the
        // notification exists once this returns.
        Robolectric.buildIntentService(NotificationCheckService.class, check).create().handleIntent();

        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is fetched by the id the service posts under; null means nothing was
        // posted with that id.
        Notification posted = manager.getNotification(1004);
        assertNotNull(posted);
        assertEquals(app.getString(R.string.text_notification_someone_send_pm_to_you, "bob"),
                posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lunch tomorrow?", posted.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the intent wrapped in the PendingIntent, that is, what a tap on the
        // notification would open.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aLikeIsPushedAndItsNotificationOpensThePost() throws Exception {
        String postId = new JSONObject(SignJobSupport.checkIn(PrefUtil.getAuthorization(app), "v1",
                "morning espresso")).getString("post_id");
        // Both a message and a like now exist; after message pushes are turned off, only the
        // like's notification is expected.
        ActivityUtil.getAgent(app).doMessageSend(bob, PrefUtil.getUserId(app), "Lunch tomorrow?");
        ActivityUtil.getAgent(app).doStatusesLike(bob, postId, 1);

        // ann turns message pushes off; leaving the notification settings asks for the push connection
        NotificationSettingsActivity switches = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        // Clicking toggles the message-push setting; the single notification and the null service
        // check below show it ended up off.
        switches.findViewById(R.id.check_box_unreadpm).performClick();
        // Back from the settings screen is what starts the push service; without this key press
        // there would be no started service to read.
        switches.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        Intent keep = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationKeepService.class.getName(), keep.getComponent().getClassName());
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, which opens the
        // push connection.
        ServiceController<NotificationKeepService> push = Robolectric.buildService(NotificationKeepService.class, keep)
                .create().startCommand(0, 1);
        try {
            ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // The notification arrives asynchronously, so the test polls up to 500 times at 20 ms,
            // about ten seconds, stopping as soon as one is posted.
            for (int i = 0; i < 500 && manager.getAllNotifications().isEmpty(); i++) {
                Thread.sleep(20);
            }
            // Exactly one notification: the like. A second one would mean the message push was
            // still on.
            assertEquals(1, manager.getAllNotifications().size());
            Notification posted = manager.getAllNotifications().get(0);
            Intent open = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(postId, ((CommonEvent) open.getSerializableExtra("common_event")).getPostId());
            settle();
            // No further service start follows, so the message did not trigger a push of its own.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()); // no push for the message
        } finally {
            // Destroying the service in finally closes it even when an assertion fails, before
            // @After stops the server.
            push.destroy();
        }
    }
}
