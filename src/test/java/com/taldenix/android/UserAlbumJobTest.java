/*
 * Checks a user's photo album screens under Robolectric against an ApiServer. Before each test,
 * AsyncTasks are set to run inline, the server starts, and a test account is signed in with its id
 * kept in myId. Photos are posted through doLbsPhoto, and the own profile is opened through
 * UserSummaryUtil. The header counters, read from the profile list's first row, lead to the album
 * and tagged grids. The tests count the rows of long-press option dialogs and check that opening a
 * photo starts CmmentNewActivity with the post's id.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.server.ApiServer;
import com.taldenix.android.usersummary.UserSummaryUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** My photos, opened from my profile's photo counter, and a photo opened from the grid. */
@RunWith(RobolectricTestRunner.class)
public class UserAlbumJobTest {

    private ApiServer server;
    private Context app;
    /**
     * Set in signIn: the signed-in account's id, used as the tag source and as the profile to
     * open.
     */
    private String myId;

    @Before
    public void signIn() throws Exception {
        // Runnable::run as the executor makes AsyncTask work run at once on the calling thread. It
        // is set before the server starts and the sign-in happens, so every screen opened later
        // uses it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        myId = SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /** My own profile, opened the way every list opens a profile, through UserSummaryUtil. */
    static Activity openMyProfile(Context app, String myId) throws Exception {
        // A bare Activity serves only as the caller of jumpToUserSummaryPage. What matters is the
        // intent recorded on its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Apart from the caller and the id, the arguments are null, "feed", false, 0 and null. The
        // test needs only that they lead to UserSummaryNewbieActivity.
        UserSummaryUtil.jumpToUserSummaryPage(from, myId, null, "feed", false, 0, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(UserSummaryNewbieActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = SignJobSupport.start(intent);
        // The page is returned only after settle, so callers read counters from a page that has
        // been given the chance to load.
        settle();
        return page;
    }

    /** A counter of the profile header (the side menu holds views of the same ids). */
    static View header(Activity page, int id) {
        ListView list = page.findViewById(R.id.lv_user_summary);
        // The header is row 0 of the profile list. Asking the adapter for a new view of that row
        // and searching inside it avoids a search over the whole activity, which could hit the
        // side menu's views with the same ids.
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    @Test
    public void myPhotoIsInMyAlbumAndOpensItsPost() throws Exception {
        // The tag JSON names myId as its source with two x,y corner points. The returned JSON is
        // kept so its "id" can be compared with the post the grid opens.
        String posted = ActivityUtil.getAgent(app).doLbsPhoto(PrefUtil.getAuthorization(app), "v1", "latte art",
                APIAgent.PRIVACY_SETTING.PUBLIC, "31.2401", "121.4905", null, SignJobSupport.jpeg(8),
                "[{\"p1\":\"1,1\",\"p2\":\"5,5\",\"source_id\":\"" + myId + "\",\"target\":\"taldenix\"}]", null);
        Activity profile = openMyProfile(app, myId);

        TextView count = (TextView) header(profile, R.id.who_zhaopian_count);
        // After the single upload, the header's photo counter must read "1".
        assertEquals("1", count.getText().toString());
        // The click goes to the view around the counter, not to the counter's text.
        header(profile, R.id.who_zhaopian_count_rel).performClick();
        Intent albumIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserAlbumThumbActivity.class.getName(), albumIntent.getComponent().getClassName());

        Activity album = SignJobSupport.start(albumIntent);
        settle();
        // The album title is the signed-in account's name, and the grid holds exactly the one
        // uploaded photo.
        assertEquals("ann", ((TextView) album.findViewById(R.id.title_text)).getText().toString());
        GridView grid = album.findViewById(R.id.grid_view_badges);
        assertEquals(1, grid.getAdapter().getCount());
        // opened on its own, a long press offers my photo's options: comments, venue, delete
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

        // A normal click on row 0, with a new view made for that row, must open the comment screen
        // carrying the upload's id.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent post = shadowOf(album).getNextStartedActivity();
        assertEquals(CmmentNewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(new JSONObject(posted).getString("id"), post.getStringExtra("post_id"));

        // the photos I am tagged in, also opened on their own: comments, venue
        header(profile, R.id.chuxian_count_rel).performClick();
        // The profile is still the activity whose shadow records this start. The tagged grid's
        // long press lists one row fewer than the own album's.
        Activity tagged = SignJobSupport.start(shadowOf(profile).getNextStartedActivity());
        settle();
        grid = tagged.findViewById(R.id.grid_view_badges);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void feedModeLongPressOffersThePhotosOptions() throws Exception {
        // Posted without tags; only the id from the returned JSON is used later.
        String posted = ActivityUtil.getAgent(app).doLbsPhoto(PrefUtil.getAuthorization(app), "v1", "latte art",
                APIAgent.PRIVACY_SETTING.PUBLIC, "31.2401", "121.4905", null, SignJobSupport.jpeg(8), null, null);
        // The tab host gets the user both as an "id" extra and as a User with its id and nick set.
        User me = new User();
        me.setId(myId);
        me.setNick("ann");
        UserAlbumTabActivity tabs = Robolectric.buildActivity(UserAlbumTabActivity.class,
                new Intent(app, UserAlbumTabActivity.class).putExtra("id", myId).putExtra("user", me)).setup().get();
        // Robolectric launches no tab content: the feed tab's screen is made the host's current child
        Activity feedTab = Robolectric.buildActivity(UserAlbumActivity.class,
                VenueAlbumJobTest.tabIntent(tabs, R.string.text_feed_mode)).setup().get();
        settle();
        // Both links are set before the long press, so the feed screen sees the host as its parent
        // and the host sees the feed screen as its current child.
        shadowOf(feedTab).setParent(tabs);
        shadowOf(tabs).setCurrentActivity(feedTab);
        ListView feed = feedTab.findViewById(R.id.list_view_album);
        // The feed's long-press listener is called directly for row 0 with a null view.
        feed.getOnItemLongClickListener().onItemLongClick(feed, null, 0, 0);
        // my photo in feed mode: comments, venue, save image, delete
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, options.getListView().getCount());
        // Choosing the first row must start the post screen from the feed screen with the upload's
        // id.
        shadowOf(options).clickOnItem(0);
        Intent post = shadowOf(feedTab).getNextStartedActivity();
        assertEquals(new JSONObject(posted).getString("id"), post.getStringExtra("post_id"));
    }
}
