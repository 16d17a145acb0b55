/*
 * Follows the profile header into the mayorships list and the points page, and from points into
 * the friends' weekly leaderboard, with an ApiServer per test. Setup creates `bob`, signs in,
 * records the signed-in id and befriends `bob`, so every test starts with two friends. Profiles
 * are opened through UserAlbumJobTest.openMyProfile and header, and the leaderboard's weekly tab
 * intent comes from VenueAlbumJobTest.tabIntent. Each hop reads the next started intent and builds
 * that activity from it, then calls settle() before reading lists.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.PrefUtil;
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

/** My mayorships, my points, and the friends' leaderboard they open. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobTest {

    private ApiServer server;
    private Context app;
    private String myId;
    private String bobId;
    /**
     * Same credentials as createAccount in setup, so check-ins made with it count for that
     * account.
     */
    private final Authorization bob = new Authorization("bob", "pw");

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        bobId = SignJobSupport.createAccount("bob", "pw");
        // signedIn returns the signed-in user's id, which the profile screen is opened with.
        myId = SignJobSupport.signedIn("ann", "secret");
        SignJobSupport.befriend("bob", bobId);
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /**
     * Casts whatever view has that id to TextView; a missing id ends in a NullPointerException
     * that fails the test.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void myMayorshipOpensItsVenue() throws Exception {
        // This single check-in at v1 is what the mayorships list is expected to show as its only
        // row.
        SignJobSupport.checkIn(PrefUtil.getAuthorization(app), "v1", "here");

        Activity profile = UserAlbumJobTest.openMyProfile(app, myId);
        // Clicking this header item opens MayorsActivity for the signed-in user.
        UserAlbumJobTest.header(profile, R.id.dizhu_count_rel).performClick();
        Intent mayorsIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(MayorsActivity.class.getName(), mayorsIntent.getComponent().getClassName());
        MayorsActivity mayors = Robolectric.buildActivity(MayorsActivity.class, mayorsIntent).setup().get();
        settle();

        ListView list = mayors.findViewById(R.id.list_view_mayors);
        // Footer views are subtracted so only data rows are counted.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bund Beans Coffee", text(row, R.id.text_mayor_name));
        list.performItemClick(row, 0, 0);
        Intent venue = shadowOf(mayors).getNextStartedActivity();
        assertEquals(VenueSummaryActivity.class.getName(), venue.getComponent().getClassName());
        // The venue page receives the venue id in guid, the same extra the NFC and tip tests use.
        assertEquals("v1", venue.getStringExtra("guid"));
    }

    @Test
    public void myPointsLeadToTheFriendsLeaderboard() throws Exception {
        // One check-in for the signed-in user and two for `bob`, so `bob` ranks first and the
        // signed-in user second among friends.
        SignJobSupport.checkIn(PrefUtil.getAuthorization(app), "v1", "here");
        SignJobSupport.checkIn(bob, "v1", "here");
        SignJobSupport.checkIn(bob, "v2", "here");

        Activity profile = UserAlbumJobTest.openMyProfile(app, myId);
        // header returns the header view holding the points count; its text is reused below to
        // compare with the points page.
        String myPoints = text(UserAlbumJobTest.header(profile, R.id.jifen_count), R.id.jifen_count);
        assertTrue(Integer.parseInt(myPoints) > 0);
        UserAlbumJobTest.header(profile, R.id.jifen_count_rel).performClick();
        Intent pointsIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(PointsActivity.class.getName(), pointsIntent.getComponent().getClassName());
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class, pointsIntent).setup().get();
        settle();
        // The points page must show the same weekly figure as the profile header.
        assertEquals(myPoints, text(points.getWindow().getDecorView(), R.id.text_points_of_week));
        // Rank 2 among friends follows from `bob`'s two check-ins against one.
        assertEquals("2", text(points.getWindow().getDecorView(), R.id.text_ranking_week_friends));

        points.findViewById(R.id.layout_ranking_week_friend).performClick();
        Intent boardIntent = shadowOf(points).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), boardIntent.getComponent().getClassName());
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class, boardIntent).setup().get();
        // The week tab is built as a standalone activity from the intent the leaderboard would use
        // for that tab label.
        RankBoardActivity week = Robolectric.buildActivity(RankBoardActivity.class,
                VenueAlbumJobTest.tabIntent(board, R.string.text_rank_of_week)).setup().get();
        settle();

        assertEquals("City", text(week.getWindow().getDecorView(), R.id.rankboard_rank_city));
        ListView ranks = week.findViewById(R.id.rankboard_list_view_timeline);
        // Both friends are ranked: `bob`, then the signed-in user.
        assertEquals(2, ranks.getAdapter().getCount() - ranks.getFooterViewsCount());
        View first = ranks.getAdapter().getView(0, null, ranks);
        assertEquals("bob", text(first, R.id.rank_item_name));
        assertEquals("ann", text(ranks.getAdapter().getView(1, null, ranks), R.id.rank_item_name));
        // Clicking a ranked row opens that user's profile, with their id in the id extra.
        ranks.performItemClick(first, 0, 0);
        Intent bobsPage = shadowOf(week).getNextStartedActivity();
        assertEquals(UserSummaryOthersActivity.class.getName(), bobsPage.getComponent().getClassName());
        assertEquals(bobId, bobsPage.getStringExtra("id"));
    }
}
