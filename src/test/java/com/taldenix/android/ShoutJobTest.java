/*
 * Tests posting a shout from the feed's toolbar, first alone and then with a friend chosen on the
 * "with" screen, against a local ApiServer with "shouter" signed in. ShoutActivity is built from
 * the same intent the feed's shout button starts. Each post is followed by idling the main looper.
 * The result is checked on the screens the activity starts and toasts it shows, and then in the
 * feed read back from the server through the app's own agent.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A shout from the feed's toolbar, alone and with a friend picked on the "with" screen. */
@RunWith(RobolectricTestRunner.class)
public class ShoutJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        server = SignJobSupport.startServer();
        // Inline AsyncTask execution makes the server calls made while posting finish within the
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("shouter", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /**
     * Runs everything queued on the main looper, so posted UI work and callbacks take effect
     * before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the signed-in user's feed straight from the server with the stored authorization and
     * parses it with JsonUtil, independently of the UI.
     */
    private List<EventsList.Event> feed() throws Exception {
        return JsonUtil.toEventsList(ActivityUtil.getAgent(app).doV1EventLists(PrefUtil.getAuthorization(app),
                0, 20, null, null, 1, 1, 0), true).getItems();
    }

    private ShoutActivity openShoutFromTheFeed() {
        // the intent the feed's toolbar shout button (FeedView) starts
        Intent intent = new Intent(app, ShoutActivity.class)
                .putExtra("from_with_directly", true)
                .putExtra("source_name_new_v1", "Post-FeedButton-Shout")
                .putExtra("source_with_next_button", "shout-via-feed")
                .putExtra("td_key_source", app.getString(R.string.td_shout_via_feed));
        ShoutActivity shout = Robolectric.buildActivity(ShoutActivity.class, intent).setup().get();
        idle();
        return shout;
    }

    private static void post(ShoutActivity shout, String text) {
        ((EditText) shout.findViewById(R.id.check_in_edit)).setText(text);
        // Posting uses the quick post button, after the text has been set in the edit box.
        shout.findViewById(R.id.check_in_post_button_quick).performClick();
        idle();
    }

    @Test
    public void shoutFromTheFeedIsPostedAndOpensTheFeed() throws Exception {
        ShoutActivity shout = openShoutFromTheFeed();
        // a blank shout is refused
        post(shout, "   ");
        assertEquals(shout.getString(R.string.no_text_chosen), ShadowToast.getTextOfLatestToast());
        // A blank shout only shows a toast, and the screen stays open.
        assertFalse(shout.isFinishing());

        post(shout, "hello world");

        assertEquals(shout.getString(R.string.message_shout_finish), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(shout).getNextStartedActivity();
        assertEquals(FeedActivityNew.class.getName(), next.getComponent().getClassName());
        // The feed is opened with the posted item's FeedBack as the "feed_back" extra, and its
        // post id must match the only event on the server.
        FeedBack feedBack = (FeedBack) next.getSerializableExtra("feed_back");
        assertTrue(shout.isFinishing());

        List<EventsList.Event> events = feed();
        // The feed holding exactly one event proves that the refused blank shout was never posted.
        assertEquals(1, events.size());
        assertEquals(feedBack.getPostId(), events.get(0).getId());
        assertEquals("shout", events.get(0).getType());
        assertEquals("hello world", events.get(0).getBody());
    }

    @Test
    public void friendPickedOnTheWithScreenIsPostedWithTheShout() throws Exception {
        String palId = SignJobSupport.createAccount("pal", "pw");
        SignJobSupport.befriend("pal", palId);

        ShoutActivity shout = openShoutFromTheFeed();
        shout.findViewById(R.id.right_txt).performClick();
        // The "with" text in the title bar starts WithSomeonePickActivity for a result.
        ShadowActivity.IntentForResult pickIntent = shadowOf(shout).getNextStartedActivityForResult();
        assertEquals(WithSomeonePickActivity.class.getName(), pickIntent.intent.getComponent().getClassName());

        WithSomeonePickActivity pick = Robolectric.buildActivity(WithSomeonePickActivity.class, pickIntent.intent)
                .setup().get();
        idle();
        ListView friends = pick.findViewById(R.id.list_view_taldenix_user);
        // populateItems lays the list's rows out as children, so getChildAt can find pal's row by
        // its name text, with the last match winning.
        shadowOf(friends).populateItems();
        int row = -1;
        for (int i = 0; i < friends.getChildCount(); i++) {
            TextView name = friends.getChildAt(i).findViewById(R.id.text_user_name);
            if (name != null && "pal".equals(name.getText().toString())) {
                row = i;
            }
        }
        assertTrue("pal is listed among the friends", row >= 0);
        shadowOf(friends).performItemClick(row);
        // The top right button confirms the pick, finishing the screen with RESULT_OK.
        pick.findViewById(R.id.main_top_btn_right).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());

        // The pick result is handed back to the shout screen by hand, after which its with-tip
        // text must change.
        shadowOf(shout).receiveResult(pickIntent.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals(shout.getString(R.string.what_are_you_doing),
                ((TextView) shout.findViewById(R.id.with_tip)).getText().toString());
        post(shout, "lunch together");

        EventsList.Event event = feed().get(0);
        assertEquals("lunch together", event.getBody());
        // The posted event must carry exactly one with-user, and that user must be pal.
        assertEquals(1, event.getWithUsers().size());
        assertEquals(palId, event.getWithUsers().get(0).getId());
    }
}
