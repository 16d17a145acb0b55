/*
 * Follows the badge screens from a signed-in user's profile in Robolectric. A check-in is made
 * first; then the profile's badge counter opens the summary, a category row opens the badge grid,
 * and the First step cell opens the badge page. Each hop checks the class of the intent the screen
 * started and builds that activity from it by hand, calling settle before its views are read.
 * Helpers in UserAlbumJobTest and PointsJobTest open the profile, find header views and read text.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** My badges, from my profile's badge counter down to the badge a first check-in earned. */
@RunWith(RobolectricTestRunner.class)
public class BadgesJobTest {

    private ApiServer server;
    private Context app;
    private String myId;

    @Before
    public void signIn() throws Exception {
        // Every AsyncTask runs inline on the calling thread, so the screens' loads finish within
        // the calls that start them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        myId = SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void aFirstCheckInsBadgeShowsInMyBadges() throws Exception {
        // Made through the saved authorization before any screen opens, so the badges it earns are
        // already on the server.
        SignJobSupport.checkIn(PrefUtil.getAuthorization(app), "v1", "hello");

        Activity profile = UserAlbumJobTest.openMyProfile(app, myId);
        UserAlbumJobTest.header(profile, R.id.huizhang_count_rel).performClick();
        Intent summaryIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(BadgesSummaryActivity.class.getName(), summaryIntent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and shown.
        BadgesSummaryActivity summary = Robolectric.buildActivity(BadgesSummaryActivity.class, summaryIntent).setup().get();
        settle();

        // a group title with the total got (the first check-in also made her mayor), then its categories
        ListView list = summary.findViewById(R.id.list_view_badges_summary);
        assertEquals("2", PointsJobTest.text(list.getAdapter().getView(0, null, list), R.id.header_sum_text));
        // Row 1 is the first category; its count of 1 is the badge a first check-in earns there.
        View started = list.getAdapter().getView(1, null, list);
        assertEquals("Getting started", PointsJobTest.text(started, R.id.badge_sub_category_taldenix));
        assertEquals("1", PointsJobTest.text(started, R.id.badge_sub_num_category_taldenix));
        list.performItemClick(started, 1, 1);
        Intent badgesIntent = shadowOf(summary).getNextStartedActivity();
        assertEquals(BadgesActivity.class.getName(), badgesIntent.getComponent().getClassName());

        BadgesActivity badges = Robolectric.buildActivity(BadgesActivity.class, badgesIntent).setup().get();
        settle();
        GridView grid = badges.findViewById(R.id.grid_view_badges);
        int first = -1;
        // The loop does not stop at a match, so with duplicate names the last one is used; with
        // none, first stays -1.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("First step".equals(PointsJobTest.text(grid.getAdapter().getView(i, null, grid), R.id.text_badge_name))) {
                first = i;
            }
        }
        View cell = grid.getAdapter().getView(first, null, grid);
        // The click passes the cell's index as both position and id.
        grid.performItemClick(cell, first, first);
        Intent showIntent = shadowOf(badges).getNextStartedActivity();
        assertEquals(BadgeShowActivity.class.getName(), showIntent.getComponent().getClassName());

        BadgeShowActivity show = Robolectric.buildActivity(BadgeShowActivity.class, showIntent).setup().get();
        settle();
        // The badge page shows the name and description of the badge the grid cell handed on.
        assertEquals("First step", ((TextView) show.findViewById(R.id.text_badge)).getText().toString());
        assertEquals("Check in for the first time",
                ((TextView) show.findViewById(R.id.text_description)).getText().toString());
    }
}
