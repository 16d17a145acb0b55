/*
 * Exercises the friends hub, an ActivityGroup whose tabs embed other screens, against a local
 * ApiServer. Before each test "ann" signs in, befriends "bob" and follows "carl", so each account
 * lands in a different tab. The EmbeddingActivityManager shadow builds and resumes each tab's
 * screen, makes the hub its parent, and remembers it by id, so tab() can click a radio button and
 * read the list of whichever screen is current. One test opens the hub from the profile's friend
 * counter and reads the friend and following tabs. The other adds a friend to the watch list and
 * then removes him, checking the server afterwards.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.api.FollowApiRequest;
import com.taldenix.android.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** My friends hub, opened from my profile's friend counter: my friend, whom I follow, my watch list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FriendsJobTest.EmbeddingActivityManager.class)
public class FriendsJobTest {

    /**
     * The hub embeds its tabs' screens through LocalActivityManager, which launches them through
     * the host's ActivityThread, and Robolectric's cannot launch one. As on a device, the manager
     * here creates and resumes the embedded screen as the hub's child and hands out its window.
     */
    @Implements(LocalActivityManager.class)
    public static class EmbeddingActivityManager {
        /**
         * The manager being shadowed; only its private host field is read from it.
         */
        @RealObject
        private LocalActivityManager real;
        /**
         * Screens started so far, by the id the hub gave them; destroyActivity is the only place
         * entries leave.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        /**
         * Id of the last started screen, or null once it has been destroyed.
         */
        private String current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            // The intent must name an explicit component; the class is loaded by name and taken
            // through create, start, postCreate and resume, the steps a visible screen passes.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .create().start().postCreate(null).resume();
            // LocalActivityManager keeps its host in the private field mParent, so the host is
            // read through reflection.
            Field host = LocalActivityManager.class.getDeclaredField("mParent");
            host.setAccessible(true);
            ActivityGroup group = (ActivityGroup) host.get(real);
            // Links both ways: the child's getParent returns the hub, and the hub reports the
            // child as its current activity.
            shadowOf(screen.get()).setParent(group);
            shadowOf(group).setCurrentActivity(screen.get());
            started.put(id, screen);
            current = id;
            // The child's window is returned, as the real method does, for the tab host to show.
            return screen.get().getWindow();
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Null before any start and after the current screen has been destroyed.
            return current == null ? null : started.get(current).get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.containsKey(id) ? started.get(id).get() : null;
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            // An unknown id is a no-op; a known screen is paused, stopped and destroyed in that
            // order. The finish flag is not used, and no window is returned.
            ActivityController<? extends Activity> screen = started.remove(id);
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            if (id.equals(current)) {
                current = null;
            }
            return null;
        }
    }

    private ApiServer server;
    private Context app;
    private String myId;

    @Before
    public void signIn() throws Exception {
        // Runs AsyncTasks inline, so the tab lists have loaded when settle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        String bobId = SignJobSupport.createAccount("bob", "pw");
        String carlId = SignJobSupport.createAccount("carl", "pw");
        // Both other accounts are created before signing in, so the stored session ends as this
        // account, whose id the profile test opens.
        myId = SignJobSupport.signedIn("ann", "secret");
        SignJobSupport.befriend("bob", bobId);
        ApiAgentHelper helper = ActivityUtil.getAgentHelper(app);
        // Follows carl only, so he appears in the following tab but not among friends.
        helper.requestApi(new FollowApiRequest(carlId));
        helper.call();
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /** Checks the hub's tab at index; returns the list of the screen it hosts. */
    private static ListView tab(ActivityGroup hub, int index) {
        ((RadioButton) ((RadioGroup) hub.findViewById(R.id.rg_tab_bar)).getChildAt(index)).performClick();
        // settle() gives the newly shown tab's screen time to load its list before it is read.
        settle();
        Activity shown = hub.getLocalActivityManager().getCurrentActivity();
        // Uses the shadow above: the current activity is the screen the clicked tab last started.
        return shown.findViewById(R.id.list_view_user);
    }

    private static String firstName(ListView list) {
        // Header views come first in the adapter, so the first real row sits at the header count.
        int row = list.getHeaderViewsCount();
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text_user_name))
                .getText().toString();
    }

    @Test
    public void myFriendAndWhomIFollowAreListed() throws Exception {
        Activity profile = UserAlbumJobTest.openMyProfile(app, myId);
        // The friend counter in the profile header is what opens the hub.
        UserAlbumJobTest.header(profile, R.id.friend_count_rel).performClick();
        Intent hubIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(FriendsTabRadioButtonActivity.class.getName(), hubIntent.getComponent().getClassName());
        ActivityGroup hub = (ActivityGroup) SignJobSupport.start(hubIntent);
        settle();

        ListView friends = tab(hub, 0);
        // Only bob is a friend; the merely followed carl is not counted.
        assertEquals(1, SignJobSupport.rows(friends));
        assertEquals("bob", firstName(friends));

        ListView following = tab(hub, 2);
        assertEquals("carl", firstName(following));
    }

    @Test
    public void aFriendIsWatchedAndThenRemovedFromTheWatchList() throws Exception {
        ActivityGroup hub = (ActivityGroup) SignJobSupport.start(new Intent(app, FriendsTabRadioButtonActivity.class));
        settle();
        // The watch list's adapter row 0 holds the control that opens the add-watch screen.
        ListView watched = tab(hub, 4);
        watched.getAdapter().getView(0, null, watched).findViewById(R.id.edit_search).performClick();
        // The add screen is started by the embedded tab screen, not the hub, so its intent is read
        // from that child's shadow.
        Activity add = SignJobSupport.start(shadowOf(hub.getLocalActivityManager().getCurrentActivity())
                .getNextStartedActivity());
        settle();
        ((EditText) add.findViewById(R.id.edit_search)).setText("bo");
        settle();
        ListView found = add.findViewById(R.id.list_view_user);
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1); // 0 is the group's title
        settle();
        assertEquals(add.getString(R.string.watch_friend_success), ShadowToast.getTextOfLatestToast());

        // the open watch list reloads on the add screen's refresh broadcast
        int first = watched.getHeaderViewsCount();
        assertEquals(1, SignJobSupport.rows(watched));
        View row = watched.getAdapter().getView(first, null, watched);
        assertEquals("bob", ((TextView) row.findViewById(R.id.text_user_name)).getText().toString());
        row.findViewById(R.id.remove_watch_btn).performClick();
        // The positive button confirms the removal dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Asking the server directly proves the removal was saved, not only dropped from the list
        // on screen.
        JSONObject watches = new JSONObject(ActivityUtil.getAgent(app).updateFriendWatchList(
                PrefUtil.getAuthorization(app)));
        assertEquals(0, watches.getJSONArray("items").length());
    }
}
