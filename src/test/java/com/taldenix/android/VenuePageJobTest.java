/*
 * Drives a venue's pages as the app chains them. The venue summary opens details for a result, the
 * details open the rating screen for a result, and the summary's events button opens the venue's
 * events. Results are not delivered between activities built by hand, so the test replays the
 * rating result onto the details with receiveResult and checks that the score updates. Before
 * opening, ann schedules a visit so the details have a planned count to show. The second test
 * edits the venue through the API to give it two phone numbers, then checks that the details
 * screen shows each number in its own field.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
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

/** A venue's page, its details, rating it, and the events held there. */
@RunWith(RobolectricTestRunner.class)
public class VenuePageJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void openAVenueRateItAndSeeItsEvents() throws Exception {
        // ann plans a visit, which the details count
        ActivityUtil.getAgent(app).doLbsSchedule(PrefUtil.getAuthorization(app), "v5", "the lanterns", null);
        // as the place search opens a venue
        VenueSummaryActivity summary = Robolectric.buildActivity(VenueSummaryActivity.class,
                new Intent(app, VenueSummaryActivity.class).putExtra("guid", "v5")
                        .putExtra("venue_name", "Shanghai Museum")).setup().get();
        settle();
        assertEquals("Shanghai Museum", ((TextView) summary.findViewById(R.id.text_venue_name)).getText().toString());

        summary.findViewById(R.id.venue_info).performClick();
        // The details screen is started for a result; the recorded intent launches it, and later
        // the rating result is replayed against the details.
        ShadowActivity.IntentForResult info = shadowOf(summary).getNextStartedActivityForResult();
        VenueOtherInfoActivity details = Robolectric.buildActivity(VenueOtherInfoActivity.class, info.intent)
                .setup().get();
        settle();
        assertEquals("201 Renmin Ave", ((TextView) details.findViewById(R.id.text_venue_addr)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.text_total_rating).getVisibility());
        assertEquals("1", ((TextView) details.findViewById(R.id.text_num_plan_come_here)).getText().toString());

        details.findViewById(R.id.layout_rating).performClick();
        ShadowActivity.IntentForResult rate = shadowOf(details).getNextStartedActivityForResult();
        VenueRatingActivity rating = Robolectric.buildActivity(VenueRatingActivity.class, rate.intent).setup().get();
        settle();
        // a museum is rated on its environment and service, not on taste
        assertEquals(View.GONE, rating.findViewById(R.id.rating_taste).getVisibility());
        // Each of the three shown bars must be visible, and each is set to four stars.
        for (int id : new int[] {R.id.rating_avg, R.id.rating_env, R.id.rating_service}) {
            assertEquals(View.VISIBLE, rating.findViewById(id).getVisibility());
            ((RatingBar) rating.findViewById(id)).setRating(4);
        }
        // Committing gives the success toast, finishes the screen and sets RESULT_OK.
        rating.findViewById(R.id.button_commit).performClick();
        settle();
        assertEquals(app.getString(R.string.message_rating_success), ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());

        // back on the details, the venue's rating now shows the four stars given
        shadowOf(details).receiveResult(rate.intent, Activity.RESULT_OK, null);
        settle();
        RatingBar total = details.findViewById(R.id.rating_score);
        assertEquals(View.VISIBLE, total.getVisibility());
        // The tolerance of 0.01 allows for float rounding in the rating.
        assertEquals(4f, total.getRating(), 0.01f);

        // the museum holds an event: its button opens the venue's events
        View events = summary.findViewById(R.id.venue_bottom);
        // The events button is visible because the museum holds an event; the events screen then
        // lists one row.
        assertEquals(View.VISIBLE, events.getVisibility());
        events.performClick();
        VenueAffairsActivity affairs = Robolectric.buildActivity(VenueAffairsActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        settle();
        ListView list = affairs.findViewById(R.id.list_view_affairs);
        assertEquals(1, SignJobSupport.rows(list));
    }

    @Test
    public void aVenueWithTwoPhoneNumbersShowsBothOnItsDetails() throws Exception {
        // The edit is sent through the multi-API call with both numbers in one space-separated
        // phone field.
        ActivityUtil.getAgent(app).doMultiapi(PrefUtil.getAuthorization(app), JsonUtil.venueModifyJsonString("v5",
                "Shanghai Museum", "201 Renmin Ave", "021-5550155 021-5550156", "shanghai", false, "museum"));
        VenueSummaryActivity summary = Robolectric.buildActivity(VenueSummaryActivity.class,
                new Intent(app, VenueSummaryActivity.class).putExtra("guid", "v5")).setup().get();
        settle();
        summary.findViewById(R.id.venue_info).performClick();
        VenueOtherInfoActivity details = Robolectric.buildActivity(VenueOtherInfoActivity.class,
                shadowOf(summary).getNextStartedActivityForResult().intent).setup().get();
        // The details screen splits the phone field so that each number lands in its own field.
        assertEquals("021-5550155", ((TextView) details.findViewById(R.id.text_venue_tel_a)).getText().toString());
        assertEquals("021-5550156", ((TextView) details.findViewById(R.id.text_venue_tel_b)).getText().toString());
    }
}
