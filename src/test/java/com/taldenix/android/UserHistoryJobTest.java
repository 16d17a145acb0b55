/*
 * Checks the lists behind a profile's counters. For the signed-in user, the check-in history and
 * the tips each list one item posted through the API before the profile opened; a stranger's
 * history counter opens nothing and shows a toast instead. AsyncTasks run inline, so settle(), a
 * few looper idles, is enough for each screen to load its data.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.server.ApiServer;
import com.taldenix.android.usersummary.UserSummaryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** My check-in history and my tips, opened from my profile's counters; a stranger's stays closed. */
@RunWith(RobolectricTestRunner.class)
public class UserHistoryJobTest {

    private ApiServer server;
    private Context app;
    /**
     * Server id of the signed-in account, used to open the user's own profile.
     */
    private String myId;

    @Before
    public void signIn() throws Exception {
        // Runs background tasks inline; this must happen before the server and the account are set
        // up, which also go through the app's agent.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        myId = SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /**
     * Clicks the given counter, starts the screen it requested and lets it load. It throws if the
     * click started nothing, because getNextStartedActivity then returns null.
     */
    private static ListView openList(Activity profile, int counter) throws Exception {
        UserAlbumJobTest.header(profile, counter).performClick();
        Activity screen = SignJobSupport.start(shadowOf(profile).getNextStartedActivity());
        settle();
        return screen.findViewById(R.id.list_view_timeline);
    }

    @Test
    public void myCheckInsAndTipsAreListed() throws Exception {
        // Both posts go to the same venue v1, and each list must hold exactly one row, so the
        // check-in must not show among the tips or the tip among the check-ins.
        SignJobSupport.checkIn(PrefUtil.getAuthorization(app), "v1", "coffee time");
        ActivityUtil.getAgent(app).doLbsTip(PrefUtil.getAuthorization(app), "v1", "try the latte", null, null);
        Activity profile = UserAlbumJobTest.openMyProfile(app, myId);

        ListView history = openList(profile, R.id.didian_count_rel);
        // One item, plus whatever footer rows the list adds.
        assertEquals(1, history.getAdapter().getCount() - history.getFooterViewsCount());
        // Inflates the first row straight from the adapter, without any layout or scrolling, to
        // read its body text.
        TextView checkIn = history.getAdapter().getView(0, null, history).findViewById(R.id.text_post_body);
        assertTrue(checkIn.getText().toString(), checkIn.getText().toString().contains("coffee time"));

        ListView tips = openList(profile, R.id.gonglue_count_rel);
        assertEquals(1, tips.getAdapter().getCount() - tips.getFooterViewsCount());
        TextView tip = tips.getAdapter().getView(0, null, tips).findViewById(R.id.text_post_body);
        assertEquals("try the latte", tip.getText().toString());
    }

    @Test
    public void aStrangersHistoryStaysClosed() throws Exception {
        String bobId = SignJobSupport.createAccount("bob", "pw");
        // A bare Activity serves only as the context the jump starts from, so its next started
        // intent is the stranger's profile.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserSummaryUtil.jumpToUserSummaryPage(from, bobId, null, "feed", false, 0, null);
        Activity profile = SignJobSupport.start(shadowOf(from).getNextStartedActivity());
        settle();

        UserAlbumJobTest.header(profile, R.id.didian_count_rel).performClick();

        // Null means the counter opened no screen.
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertEquals(profile.getString(R.string.content_not_friend_history_checkin), ShadowToast.getTextOfLatestToast());
    }
}
