/*
 * Drives the discover screens end to end against a local API server. Posts are created straight
 * through the app's API agent as bob, a second account, and then the square, the nearby and city
 * photo waterfalls, the latest-photo screen and the great-tips list are built with Robolectric and
 * checked for those posts. Every test relies on the setup steps in signIn running first, and on
 * the server being stopped after it. The waterfall helpers draw the window several times and then
 * walk its two column layouts, collecting the views tagged with a FriendCheckin, so assertions see
 * only cells that were actually placed.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.ListView;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.FriendCheckin;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The discover square around where the device is, the photos posted nearby, the latest photo. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        // Makes every AsyncTask run its background work synchronously on the calling thread, so
        // the app's network tasks finish before the test's next line. It is set before anything
        // builds an activity.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // bob is the poster whose photos the tests look for, and ann is the signed-in viewer, so
        // the posts come from a different account than the one browsing.
        SignJobSupport.createAccount("bob", "pw");
        SignJobSupport.signedIn("ann", "secret");
        SignJobSupport.locationOn();
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, also after a failed one, so the server started in
        // signIn is always stopped.
        SignJobSupport.stopServer(server);
    }

    @Test
    public void thePhotoPostedNearbyShowsOnTheSquareAndInNearbyPhotos() throws Exception {
        File jpeg = SignJobSupport.jpeg(8);
        // Posted in this order so "latte art" is the newer post. The waterfall and the
        // latest-photo screen are expected to put it first.
        for (String body : new String[] {"flat white", "latte art"}) {
            ActivityUtil.getAgent(app).doLbsPhoto(new Authorization("bob", "pw"), "v1", body,
                    APIAgent.PRIVACY_SETTING.PUBLIC, "31.2401", "121.4905", null, jpeg, null, null);
        }

        // The square opens only after both posts exist. Both share the same coordinates and PUBLIC
        // privacy, and the nearby grid is expected to count both.
        SquareActivity square = openSquare();
        GridView nearby = square.findViewById(R.id.nearby_interest_gridview);
        assertEquals(2, nearby.getAdapter().getCount());

        square.findViewById(R.id.nearby_interest_layout).performClick();
        // performClick only records the started intent in the shadow. The test builds the next
        // activity itself from that intent.
        Intent newsIntent = shadowOf(square).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), newsIntent.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, newsIntent).setup().get();
        Activity photos = Robolectric.buildActivity(NearByInterestingActivity.class,
                VenueAlbumJobTest.tabIntent(news, R.string.text_discover_nearbyinteresting)).setup().get();
        List<View> shown = shownPhotos(photos);
        assertEquals(2, shown.size());
        // Index 0 is the first cell of the left column, because shownPhotos collects the left
        // column before the right one.
        assertEquals("latte art", ((FriendCheckin) shown.get(0).getTag()).getBody());

        // a photo opens its post
        shown.get(0).performClick();
        // Clicking a cell is expected to start CommentActivity for that post.
        Intent post = shadowOf(photos).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), post.getComponent().getClassName());
        // the city tab shows it too
        assertEquals(2, shownPhotos(Robolectric.buildActivity(CityInterestingActivity.class,
                VenueAlbumJobTest.tabIntent(news, R.string.text_discover_cityinteresting)).setup().get()).size());

        // the latest photo is shown; asking again says there is no newer one
        LatestPhotosActivity latest = Robolectric.buildActivity(LatestPhotosActivity.class,
                new Intent(app, LatestPhotosActivity.class)).setup().get();
        // settle() follows each step that starts loading, before any view on the screen is read.
        settle();
        assertEquals("bob", ((TextView) latest.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("latte art", ((TextView) latest.findViewById(R.id.tv_body)).getText().toString());
        assertEquals("Bund Beans Coffee", ((TextView) latest.findViewById(R.id.tv_venue)).getText().toString());
        // With no newer post, a refresh must leave the shown post unchanged and only raise the
        // latest_photos_none toast. The next two assertions check both.
        latest.findViewById(R.id.iv_refresh).performClick();
        settle();
        assertEquals(app.getString(R.string.latest_photos_none), ShadowToast.getTextOfLatestToast());
        assertEquals("latte art", ((TextView) latest.findViewById(R.id.tv_body)).getText().toString());
    }

    @Test
    public void thePhotoPostedNearbyStillShowsAfterTheScreenTurns() throws Exception {
        ActivityUtil.getAgent(app).doLbsPhoto(new Authorization("bob", "pw"), "v1", "flat white",
                APIAgent.PRIVACY_SETTING.PUBLIC, "31.2401", "121.4905", null, SignJobSupport.jpeg(8), null, null);
        // The ActivityController is kept so recreate() can be called on it, which simulates the
        // screen turning. After that, get() returns the new instance.
        ActivityController<SquareActivity> square = Robolectric.buildActivity(SquareActivity.class).setup();
        settle();
        SignJobSupport.gpsFix();
        settle();
        // Drawing before and after recreate makes the grid lay out and bind its adapter in both
        // instances. The count is then read from the recreated one.
        draw(square.get());
        square.recreate();
        settle();
        draw(square.get());
        GridView nearby = square.get().findViewById(R.id.nearby_interest_gridview);
        assertEquals(1, nearby.getAdapter().getCount());
    }

    @Test
    public void thePhotosAtTheTopComeBackAfterScrollingDownAndUpAgain() throws Exception {
        // Sixteen posts fill the waterfall beyond one screen. "cup 15" is the last one posted and
        // is expected back at the top.
        for (int i = 0; i < 16; i++) {
            ActivityUtil.getAgent(app).doLbsPhoto(new Authorization("bob", "pw"), "v1", "cup " + i,
                    APIAgent.PRIVACY_SETTING.PUBLIC, "31.2401", "121.4905", null, SignJobSupport.jpeg(8), null, null);
        }
        openSquare();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        Activity photos = Robolectric.buildActivity(NearByInterestingActivity.class,
                VenueAlbumJobTest.tabIntent(news, R.string.text_discover_nearbyinteresting)).setup().get();
        // Scrolls down in 600-pixel steps to 1800 and back to 0. At each position it draws and
        // settles through shownPhotos, so cells that scrolled out are laid out again when they
        // come back.
        for (int y : new int[] {0, 600, 1200, 1800, 1200, 600, 0}) {
            photos.findViewById(R.id.sv_outer_scroller).scrollTo(0, y);
            shownPhotos(photos);
        }
        List<View> top = shownPhotos(photos);
        // Uses "none" instead of throwing when no cell is shown, so the failure message shows the
        // empty case.
        assertEquals("cup 15", top.isEmpty() ? "none" : ((FriendCheckin) top.get(0).getTag()).getBody());
    }

    /** The square, once the device has a GPS fix by the riverside coffee house. */
    private SquareActivity openSquare() {
        // The fix comes only after the square is built and settled, the same order the rotation
        // test uses.
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        settle();
        SignJobSupport.gpsFix();
        settle();
        return square;
    }

    @Test
    public void aMuchLikedTipNearbyIsAmongTheGreatTips() throws Exception {
        // The tip's id is read from the post_id field of the agent's JSON reply.
        String tip = new JSONObject(ActivityUtil.getAgent(app).doLbsTip(new Authorization("bob", "pw"), "v1",
                "Ask for the window seats, the river view is lovely", null, null)).getString("post_id");
        // carl and dan like the tip, and then the signed-in ann does too, three likes in all. The
        // square then shows a great-tips count of "1".
        for (String nick : new String[] {"carl", "dan"}) {
            SignJobSupport.createAccount(nick, "pw");
            ActivityUtil.getAgent(app).doStatusesLike(new Authorization(nick, "pw"), tip, 1);
        }
        ActivityUtil.getAgent(app).doStatusesLike(PrefUtil.getAuthorization(app), tip, 1);

        SquareActivity square = openSquare();
        assertEquals("1", ((TextView) square.findViewById(R.id.great_tips_count)).getText().toString());
        square.findViewById(R.id.great_tips_count_layout).performClick();
        Intent greatIntent = shadowOf(square).getNextStartedActivity();
        assertEquals(SquareGreatTipActivity.class.getName(), greatIntent.getComponent().getClassName());
        SquareGreatTipActivity great = Robolectric.buildActivity(SquareGreatTipActivity.class, greatIntent).setup().get();
        settle();
        ListView tips = great.findViewById(R.id.list_view);
        // The adapter's count includes footer views, so they are subtracted to leave only the tip
        // rows.
        assertEquals(1, tips.getAdapter().getCount() - tips.getFooterViewsCount());
        // getView with a null convertView inflates a fresh row for position 0 so its body text can
        // be read.
        assertEquals("Ask for the window seats, the river view is lovely", ((TextView) tips.getAdapter()
                .getView(0, null, tips).findViewById(R.id.text_post_body)).getText().toString());
    }

    /** Draws the screen's window once, as the device does each frame. */
    private static void draw(Activity activity) {
        // Measures the decor view at exactly 480 by 800, lays it out at that size and draws it
        // into a bitmap of the same size. This gives the views real, non-zero bounds as on a
        // device.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    /** The waterfall's photos, loaded and placed as its column footers come into view. */
    private static List<View> shownPhotos(Activity waterfall) {
        // Four rounds, each a draw followed by settle. Cells that load after one draw get a chance
        // to be placed by the next.
        for (int frame = 0; frame < 4; frame++) {
            draw(waterfall);
            settle();
        }
        List<View> shown = new ArrayList<>();
        // Left column first, then right, so the list is ordered column by column.
        photosIn(waterfall.findViewById(R.id.ll_left), shown);
        photosIn(waterfall.findViewById(R.id.ll_right), shown);
        return shown;
    }

    /** The waterfall's photo cells: the views tagged with the check-in they show. */
    private static void photosIn(View view, List<View> found) {
        // A tagged cell is taken whole and its children are not searched, so each cell is counted
        // once.
        if (view.getTag() instanceof FriendCheckin) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                photosIn(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
