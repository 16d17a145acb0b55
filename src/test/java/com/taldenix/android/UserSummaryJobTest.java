/*
 * Opens another user's profile the way the app's lists do, then checks two things from it:
 * following that user, and the friend-only controls. The setup makes AsyncTask work run inline,
 * starts the local API server, creates bob's account, and signs ann in, so every screen acts as
 * ann looking at bob. openBob drives the real routing helper, checks which screen it chose,
 * launches that screen from the recorded intent and settles it before handing it to a test. Each
 * result is checked on screen and, for the follow, again through the server as bob sees it.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.server.ApiServer;
import com.taldenix.android.usersummary.UserSummaryUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile, opened as the app opens it; follow them, message a friend. */
@RunWith(RobolectricTestRunner.class)
public class UserSummaryJobTest {

    private ApiServer server;
    private Context app;
    private String bobId;

    @Before
    public void signIn() throws Exception {
        // AsyncTask background work now runs on the calling thread, so a request started by a
        // setup or click has reached the local server before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Bob is created before ann signs in, so his id is ready to route to and to read followers
        // for.
        bobId = SignJobSupport.createAccount("bob", "pw");
        SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /** Opens bob's profile the way every list does, through UserSummaryUtil. */
    private Activity openBob() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper starts an intent from the host activity instead of showing the page; the
        // shadow records that intent and the next line reads it back.
        UserSummaryUtil.jumpToUserSummaryPage(from, bobId, null, "feed", false, 0, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Opening someone else's id must route to the others' profile screen and not the user's
        // own.
        assertEquals(UserSummaryOthersActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = SignJobSupport.start(intent);
        settle();
        return page;
    }

    @Test
    public void followAnotherUserFromTheirProfile() throws Exception {
        Activity page = openBob();
        assertEquals("bob", ((TextView) UserAlbumJobTest.header(page, R.id.text_screeen_name)).getText().toString());
        TextView relation = (TextView) UserAlbumJobTest.header(page, R.id.relation);
        assertEquals(page.getString(R.string.follow), relation.getText().toString());

        // The label reads "follow" before the click; after settle it must read "following".
        relation.performClick();
        settle();

        assertEquals(page.getString(R.string.following), relation.getText().toString());
        // Reading bob's followers with bob's credentials shows the follow reached the server, not
        // just the label: ann is the first entry.
        JSONArray followers = new JSONArray(ActivityUtil.getAgent(app).doFollowersList(
                new Authorization("bob", "pw"), bobId, 1));
        assertEquals("ann", followers.getJSONObject(0).getString("nick"));
    }

    @Test
    public void aFriendsProfileOpensTheirMessages() throws Exception {
        // The friendship exists before the page opens, which is the state in which the message
        // button below is expected to show.
        SignJobSupport.befriend("bob", bobId);
        Activity page = openBob();
        // Bob has no history, so this header item gives only the no-history toast and opens
        // nothing.
        UserAlbumJobTest.header(page, R.id.didian_count_rel).performClick();
        assertEquals(page.getString(R.string.content_no_user_history), ShadowToast.getTextOfLatestToast());

        View msg = UserAlbumJobTest.header(page, R.id.button_msg);
        assertEquals(View.VISIBLE, msg.getVisibility());
        msg.performClick();

        // The message button starts the messages screen and passes bob's id under "uid".
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MessagesViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bobId, next.getStringExtra("uid"));
    }
}
