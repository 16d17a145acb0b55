/*
 * Checks the home feed against a local API server. One test creates a befriended account with a
 * check-in and two photos through the API agent, and expects all of them rendered in the timeline
 * list. The other starts with no friends and drives the stored check-in times, the add-friend
 * button and the side menu. The server is started, AsyncTasks are made synchronous and the reader
 * is signed in before each test, and the server is stopped after it. showsText is the shared
 * lookup: a recursive search for a visible TextView containing a string.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.database.VenuesCheckinDBUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** The home feed loads the signed-in user's friends' posts from the server; its side menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobTest {

    private ApiServer server;
    private Context app;
    private APIAgent agent;

    @Before
    public void signIn() throws Exception {
        server = SignJobSupport.startServer();
        // AsyncTask work runs inline on the calling thread, so the feed's requests finish within
        // setup() and idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        agent = ActivityUtil.getAgent(app);
        SignJobSupport.signedIn("reader", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void feedShowsAFriendsCheckIn() throws Exception {
        String annId = SignJobSupport.createAccount("ann", "pw");
        Authorization ann = new Authorization("ann", "pw");
        // befriend takes the id that createAccount returned for ann.
        SignJobSupport.befriend("ann", annId);
        SignJobSupport.checkIn(ann, "v1", "coffee by the river");
        // two photos of hers at the park come as one post with a "2 photos" footer
        File jpeg = SignJobSupport.jpeg(8);
        for (String body : new String[] {"swans", "more swans"}) {
            agent.doLbsPhoto(ann, "v2", body, APIAgent.PRIVACY_SETTING.PUBLIC, "31.2325", "121.4721", null,
                    jpeg, null, null);
        }

        FeedActivityNew feed = Robolectric.buildActivity(FeedActivityNew.class).setup().get();
        // Runs the main looper's queued work so the feed's load results reach the list before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = feed.findViewById(R.id.list_view_timeline);
        // populateItems makes the ListView create its rows, so their text views exist for
        // showsText.
        shadowOf(list).populateItems();
        assertTrue(showsText(list, "coffee by the river"));
        assertTrue(showsText(list, "Bund Beans Coffee"));
        // Both photos at v2 are expected as one post whose footer is text_total_photo_num
        // formatted with 2.
        assertTrue(showsText(list, app.getString(R.string.text_total_photo_num, 2)));
        assertEquals(View.GONE, feed.findViewById(R.id.no_feed_layout).getVisibility());
    }

    @Test
    public void feedWithoutFriendsOffersToAddThemAndTheSideMenuOpensMessages() {
        // a check-in two hours old is no longer recent once the feed opens; one a minute old stays
        VenuesCheckinDBUtil checkins = new VenuesCheckinDBUtil(app);
        checkins.open();
        // v1's time is 7,200,000 ms (two hours) before now, v2's is 60,000 ms (one minute). After
        // the feed opens, v1 must read 0 and v2 must stay positive.
        checkins.saveVenueCheckinTime("v1", System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        checkins.saveVenueCheckinTime("v2", System.currentTimeMillis() - 60 * 1000);
        checkins.close();
        FeedActivityNew feed = Robolectric.buildActivity(FeedActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopened because the helper was closed before the activity was built.
        checkins.open();
        assertEquals(0, checkins.getVenueCheckinTime("v1"));
        assertTrue(checkins.getVenueCheckinTime("v2") > 0);
        checkins.close();

        assertEquals(View.VISIBLE, feed.findViewById(R.id.no_feed_layout).getVisibility());
        // Drains the intents the feed started on its own, so the next getNextStartedActivity
        // returns the one from the button.
        while (shadowOf(feed).getNextStartedActivity() != null) {
            // screens the feed opens by itself on start
        }
        feed.findViewById(R.id.button_feed_add_friend).performClick();
        assertEquals(AddFriendFromMailNewActivity.class.getName(),
                shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        View messages = feed.findViewById(R.id.msg_nav_layout);
        // isShown is false while the side menu is closed. Clicking left_layout must open it.
        assertFalse(messages.isShown());
        feed.findViewById(R.id.left_layout).performClick();
        assertTrue(messages.isShown());
        assertTrue(showsText(feed.findViewById(R.id.setting_nav_layout), feed.getString(R.string.text_setting)));
        messages.performClick();
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), started.getComponent().getClassName());
        // The messages screen is told through this extra that it was opened from the left menu.
        assertTrue(started.getBooleanExtra("from_left_nav", false));
    }

    /**
     * Depth-first search. A TextView whose text contains the string answers with its own
     * visibility, and a group returns true at the first child that matches. A hidden match returns
     * false for that view, but the parent's loop goes on to the siblings.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
