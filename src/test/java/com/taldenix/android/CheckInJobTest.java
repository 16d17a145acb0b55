/*
 * Runs the check-in flow end to end against a local API server, with a user created, saved as
 * signed in, and location turned on. Each screen is built from the intent the previous one
 * started: next picks that intent out of the started queue, and idle runs the main looper's tasks.
 * The feed is held in one ActivityController so it can be paused, handed new intents and resumed
 * the way a running home screen is. Other tests cover the deal popup after badges, a reward that
 * is not a deal, venue search with its recent-query store, and a like on a check-in that was
 * deleted.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.api.StatusAddRequest;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.Reward;
import com.taldenix.android.nativeapp.model.Venue;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * From the feed's check-in button to the venue list near the device's position, the
 * check-in composer, and the screen showing what the server gave for the check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        server = SignJobSupport.startServer();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // The account is created through the app's own agent; its returned JSON id is saved with
        // the password so later screens read the signed-in user from preferences.
        String created = ActivityUtil.getAgent(app).doAccountCreate("walker@example.org", "walker", "secret", "", "", "");
        PrefUtil.saveAccount(app, "walker", "secret", new JSONObject(created).getString("id"), "shanghai");
        SignJobSupport.locationOn();
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void checkInAtTheNearestVenueShowsWhatTheServerGave() throws Exception {
        // a friend of the user checked in at the coffee house before
        String annId = SignJobSupport.createAccount("ann", "pw");
        SignJobSupport.befriend("ann", annId);
        // Ann's earlier check-in at v1 gives the summary its count of one friend who was here, and
        // the friends list its only row.
        SignJobSupport.checkIn(new Authorization("ann", "pw"), "v1", "morning espresso");

        ActivityController<FeedActivityNew> home = Robolectric.buildActivity(FeedActivityNew.class).setup();
        FeedActivityNew feed = home.get();
        idle();
        // Clears every intent the feed started at launch, so the later lookup finds only what the
        // check-in button opens.
        drain(feed);
        feed.findViewById(R.id.toolbar_checkin_button).performClick();
        Intent toPlace = next(feed, PlaceActivity.class);
        // restart() later needs a stopped activity, so the feed is paused and stopped here as the
        // list covers it.
        home.pause().stop(); // the list covers the feed

        PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class, toPlace).setup().get();
        idle();
        SignJobSupport.gpsFix();
        // The venue list loads for the position fix, so it is read only after the fix and a second
        // idle.
        idle();

        ListView venues = place.findViewById(R.id.list_view_venue);
        // populateItems lays out the adapter rows as child views so that getChildAt can reach
        // them.
        shadowOf(venues).populateItems();
        int row = -1;
        // The loop stops at the first child tagged with a Venue; children without that tag are
        // passed over, and row stays -1 if none has one.
        for (int i = 0; i < venues.getChildCount() && row < 0; i++) {
            if (venues.getChildAt(i).getTag() instanceof Venue) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        TextView name = venues.getChildAt(row).findViewById(R.id.text_venue_name);
        assertEquals("Bund Beans Coffee", name.getText().toString());
        shadowOf(venues).performItemClick(row);
        idle();
        Intent toCheckIn = next(place, CheckInActivity.class);
        // The chosen venue's id travels to the composer in the guid extra.
        assertEquals("v1", toCheckIn.getStringExtra("guid"));

        // the activity icons the feed and the list asked for have arrived
        ((TaldeNixApplication) app).getRemoteIconManager().getOrFetchIcons(place).get();
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, toCheckIn).setup().get();
        idle();
        EditText text = checkIn.findViewById(R.id.check_in_edit);
        text.requestFocus();
        text.setText("first coffee here");
        // the box keeps the typed text when it takes the focus again
        checkIn.findViewById(R.id.edit_layout).requestFocus();
        text.requestFocus();
        assertEquals("first coffee here", text.getText().toString());
        checkIn.findViewById(R.id.check_in_post_button_quick).performClick();
        idle();

        ShadowActivity composer = shadowOf(checkIn);
        // Posting finishes the composer with RESULT_OK; receiveResult then hands its result to the
        // place list, as the platform does on return.
        assertTrue(checkIn.isFinishing());
        assertEquals(Activity.RESULT_OK, composer.getResultCode());
        shadowOf(place).receiveResult(toCheckIn, composer.getResultCode(), composer.getResultIntent());
        idle();
        // The place list answers that result by starting the feed with the server's answer in the
        // feed_back extra.
        Intent toFeed = next(place, FeedActivityNew.class);
        assertNotNull(toFeed.getSerializableExtra("feed_back"));

        // the feed, the app's home, comes back to the top with the answer
        home.restart().newIntent(toFeed).resume();
        idle();
        ListView timeline = feed.findViewById(R.id.list_view_timeline);
        shadowOf(timeline).populateItems();
        assertTrue(FeedJobTest.showsText(timeline, "first coffee here"));
        // The feed opens the badge screen for the badge the first check-in earned.
        Intent toBadge = next(feed, GotTaldenixBadgeActivity.class);
        GotTaldenixBadgeActivity badge = Robolectric.buildActivity(GotTaldenixBadgeActivity.class, toBadge).setup().get();
        idle();
        assertEquals("First step", ((TextView) badge.findViewById(R.id.text_badge)).getText().toString());
        assertEquals("Your first check-in!", ((TextView) badge.findViewById(R.id.text_description)).getText().toString());

        // closing the badge brings the feed's popup with the points earned
        badge.findViewById(R.id.x_back).performClick();
        // Closing the badge starts the feed again; that intent is handed to the same feed as a new
        // intent.
        home.pause().newIntent(next(badge, FeedActivityNew.class)).resume();
        idle();
        FeedBack feedBack = (FeedBack) toFeed.getSerializableExtra("feed_back");
        // The expected number is the sum over every point entry; for example, entries of 5 and 10
        // give 15. The check for more than zero keeps the popup test from passing on an empty
        // answer.
        int points = 0;
        for (FeedBack.Point point : feedBack.getPoints()) {
            points += point.getPoints();
        }
        assertTrue(points > 0);
        // The popup is taken as the latest popup window the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(app.getString(R.string.checkin_points_list_new, String.valueOf(points)),
                ((TextView) popup.getContentView().findViewById(R.id.tv_points)).getText().toString());

        popup.getContentView().performClick();
        CheckInSummaryNewbieActivity summary = Robolectric.buildActivity(CheckInSummaryNewbieActivity.class,
                next(feed, CheckInSummaryNewbieActivity.class)).setup().get();
        idle();
        assertEquals(app.getString(R.string.text_check_in_at_now, "Bund Beans Coffee"),
                ((TextView) summary.findViewById(R.id.tv_now_at)).getText().toString());
        // The user has been here once, with the check-in just made, and one friend, ann, came
        // before.
        assertEquals(app.getString(R.string.text_check_in_feed_back_checkin_num, "1"),
                ((TextView) summary.findViewById(R.id.tv_been_here_time)).getText().toString());
        assertEquals(app.getString(R.string.howmany_friends_come, 1),
                ((TextView) summary.findViewById(R.id.friends_hascome_text)).getText().toString());

        // the friends who were here
        ((ViewGroup) summary.findViewById(R.id.image_avatar_row)).getChildAt(0).performClick();
        FriendsCheckinVenueActivity friends = Robolectric.buildActivity(FriendsCheckinVenueActivity.class,
                next(summary, FriendsCheckinVenueActivity.class)).setup().get();
        idle();
        ListView here = friends.findViewById(R.id.list_view_timeline);
        shadowOf(here).populateItems();
        assertEquals("ann", ((TextView) here.getChildAt(0).findViewById(R.id.text_user_name)).getText().toString());
    }

    @Test
    public void aDealEarnedWithTheCheckInPopsAfterTheBadgeAndBackFromItGoesOnWithTheResults() throws Exception {
        // the bookshop gives a deal on the first visit; the feed gets the answer as PlaceActivity passes it on
        ApiAgentHelper helper = ActivityUtil.getAgentHelper(app);
        // The check-in at v4 goes through the agent helper instead of the screens; the answer's
        // response is read only after call() has run the request.
        ApiResponse<FeedBack> answer = helper.requestApi(new StatusAddRequest("checkin", "", "v4", null, null,
                "31.2150", "121.4698", "", null, APIAgent.PRIVACY_SETTING.PUBLIC, "", null));
        helper.call();
        // The intent is built the way PlaceActivity passes the answer on, with the FeedBack and
        // the venue guid.
        Intent toFeed = new Intent(app, FeedActivityNew.class).putExtra("feed_back", answer.getResponse()).putExtra("guid", "v4");
        ActivityController<FeedActivityNew> feed = Robolectric.buildActivity(FeedActivityNew.class, toFeed).setup();
        idle();

        GotTaldenixBadgeActivity badge = Robolectric.buildActivity(GotTaldenixBadgeActivity.class,
                next(feed.get(), GotTaldenixBadgeActivity.class)).setup().get();
        // x_back is clicked once for each badge in the answer, so every badge after the first is
        // closed as well.
        for (int i = 0; i < answer.getResponse().getBadges().size(); i++) {
            badge.findViewById(R.id.x_back).performClick();
        }
        feed.pause().newIntent(next(badge, FeedActivityNew.class)).resume();
        idle();

        RewardPopupActivity deal = Robolectric.buildActivity(RewardPopupActivity.class,
                next(feed.get(), RewardPopupActivity.class)).setup().get();
        assertEquals("10% off", ((TextView) deal.findViewById(R.id.deal_name)).getText().toString());
        // Back goes straight to onKeyDown; the deal screen responds by starting the feed again,
        // which then shows the points popup.
        deal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        feed.pause().newIntent(next(deal, FeedActivityNew.class)).resume();
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aRewardOfAnotherKindThanADealPopsWithItsTitle() {
        Reward reward = new Reward();
        // A type other than a deal's still fills the deal name view, here with the reward's title.
        reward.setType("surprise");
        reward.setTitle("A free refill");
        RewardPopupActivity popup = Robolectric.buildActivity(RewardPopupActivity.class,
                new Intent(app, RewardPopupActivity.class).putExtra("reward", reward)).setup().get();
        assertEquals("A free refill", ((TextView) popup.findViewById(R.id.deal_name)).getText().toString());
    }

    @Test
    public void searchShowsTheMatchingVenuesAndKeepsTheQueryForSuggestions() throws Exception {
        PrefUtil.setIsCheckIn(app, true);
        ActivityController<PlaceActivity> list = Robolectric.buildActivity(PlaceActivity.class,
                new Intent(app, PlaceActivity.class).putExtra("is_from_home", true)).setup();
        idle();
        // the system search box hands the typed query back to the list on top
        list.pause().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "books")).resume();
        idle();

        ListView venues = list.get().findViewById(R.id.list_view_venue);
        shadowOf(venues).populateItems();
        assertEquals("Lantern Books", ((TextView) venues.getChildAt(0).findViewById(R.id.text_venue_name)).getText().toString());
        // Subtracting footer rows leaves only venue rows: exactly one match for "books".
        assertEquals(1, venues.getAdapter().getCount() - venues.getFooterViewsCount());

        Uri recent = Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/suggestions");
        boolean kept = false;
        // Polls up to 100 times, 50 ms apart, about five seconds, because the write happens off
        // the test thread; exactly one row with the query means it was stored once.
        for (int i = 0; i < 100 && !kept; i++) {
            Thread.sleep(50); // the platform saves recent queries on a thread of its own
            try (Cursor c = app.getContentResolver().query(recent, null, "query = ?", new String[] {"books"}, null)) {
                kept = c != null && c.getCount() == 1;
            }
        }
        assertTrue(kept);
    }

    @Test
    public void aLikeOnAFriendsCheckInThatIsGoneMeanwhileIsTakenBack() throws Exception {
        String annId = SignJobSupport.createAccount("ann", "pw");
        SignJobSupport.befriend("ann", annId);
        Authorization ann = new Authorization("ann", "pw");
        String post = new JSONObject(SignJobSupport.checkIn(ann, "v1", "morning espresso")).getString("post_id");
        Venue venue = JsonUtil.toVenue(ActivityUtil.getAgent(app).doVenueShow(PrefUtil.getAuthorization(app), "v1"));
        FriendsCheckinVenueActivity friends = Robolectric.buildActivity(FriendsCheckinVenueActivity.class,
                new Intent(app, FriendsCheckinVenueActivity.class).putExtra("venue", venue)).setup().get();
        idle();
        ListView here = friends.findViewById(R.id.list_view_timeline);
        shadowOf(here).populateItems();

        // ann takes her check-in down before the like reaches the server
        ActivityUtil.getAgent(app).doStatusesDelete(ann, post);
        here.getChildAt(0).findViewById(R.id.like_text).performClick();
        // The like text opens a popup, and its zan button sends the like.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.zan_imagebutton).performClick();
        idle();
        shadowOf(here).populateItems();
        // The row is laid out again and shows "+" once more, so the like on the deleted post was
        // not kept.
        assertEquals("+", ((TextView) here.getChildAt(0).findViewById(R.id.like_text)).getText().toString());
    }

    private static void idle() {
        // Runs the tasks due on the main looper, so that results posted back by inline AsyncTasks
        // reach the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drain(Activity activity) {
        // Each call pops one intent; the loop ends when the queue is empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens the activity opened by itself
        }
    }

    private static Intent next(Activity from, Class<? extends Activity> screen) {
        Intent intent;
        // Intents for other screens are popped and dropped. The first match is returned, and any
        // intents after it stay queued for later calls.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // Reaching the end of the queue without a match fails the test with the screen's name.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }
}
