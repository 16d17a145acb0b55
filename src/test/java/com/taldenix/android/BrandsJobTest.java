/*
 * Drives the brand screens against a local API server with a signed-in user and location turned
 * on. It covers the grid of brands near the device, a brand's page and its follow button, the
 * followers list, and the campaign page's web view. The server and context are set in signIn and
 * stopped in stopServer. Each test follows the intent a screen started by building the next
 * activity from it. It calls settle() after each step so that background loads have landed before
 * views are read.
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
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The brands around the device, a brand's page and following it; the campaign page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VenueRecentJobTest.LayoutTabHost.class)
public class BrandsJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("ann", "secret");
        SignJobSupport.locationOn();
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void followABrandFoundNearby() throws Exception {
        MinisiteGridActivity brands = Robolectric.buildActivity(MinisiteGridActivity.class).setup().get();
        settle();
        // The grid is checked only after a position fix and a further settle(), so its two brands
        // are the ones loaded for that fix.
        SignJobSupport.gpsFix();
        settle();

        GridView grid = brands.findViewById(R.id.minisite_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // performItemClick needs a row view; getView with a null convertView builds a fresh one
        // for position 0, and the id 0 is passed as given.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // getNextStartedActivity pops the oldest queued intent, which here is the brand page the
        // click opened.
        Intent pageIntent = shadowOf(brands).getNextStartedActivity();
        assertEquals(BrandMinisiteActivity.class.getName(), pageIntent.getComponent().getClassName());

        BrandMinisiteActivity page = Robolectric.buildActivity(BrandMinisiteActivity.class, pageIntent).setup().get();
        settle();
        assertEquals(app.getString(R.string.text_brand_tip_site, "Bund Beans"),
                ((TextView) page.findViewById(R.id.text_header)).getText().toString());
        View follow = page.findViewById(R.id.button_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        settle();
        assertEquals(app.getString(R.string.text_friends_follow_successfully), ShadowToast.getTextOfLatestToast());
        // A successful follow shows the success toast and hides the button, so the page offers no
        // second follow.
        assertEquals(View.GONE, follow.getVisibility());

        // the brand's more-info tab lists its followers: ann now
        Activity more = Robolectric.buildActivity(BrandFollowersActivity.class,
                VenueAlbumJobTest.tabIntent(page, R.string.text_more_info)).setup().get();
        settle();
        ListView followers = more.findViewById(R.id.list_view_user);
        // Adapter positions count header views first, so the first follower row sits at the header
        // count, not at 0.
        int first = followers.getHeaderViewsCount();
        assertEquals(1, SignJobSupport.rows(followers));
        assertEquals("ann", ((TextView) followers.getAdapter().getView(first, null, followers)
                .findViewById(R.id.text_user_name)).getText().toString());
    }

    @Test
    public void theBrandsNearbyShowAfterTheScreenTurns() throws Exception {
        ActivityController<MinisiteGridActivity> brands = Robolectric.buildActivity(MinisiteGridActivity.class).setup();
        settle();
        // recreate() tears the screen down and builds it again, as a rotation does, before the fix
        // arrives; the count then shows the rebuilt screen still loads the brands for that fix.
        brands.recreate();
        SignJobSupport.gpsFix();
        settle();
        GridView grid = brands.get().findViewById(R.id.minisite_gridview);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void aLinkOnTheCampaignPageOpensInTheAppBrowser() throws Exception {
        CampaignActivity campaigns = Robolectric.buildActivity(CampaignActivity.class).setup().get();
        settle();
        WebView page = campaigns.findViewById(R.id.browser);
        // Setup alone loads the campaign's own page URL into the web view.
        assertEquals("http://embeddedpage.example/ad", shadowOf(page).getLastLoadedUrl());

        // the page's own link reloads it in place; any other link goes to the app's browser
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://shop.example/winter"));
        Intent browser = shadowOf(campaigns).getNextStartedActivity();
        assertEquals(JPWebViewActivity.class.getName(), browser.getComponent().getClassName());
        // The link reaches the in-app browser in the venue_ad_link_val extra.
        assertEquals("http://shop.example/winter", browser.getStringExtra("venue_ad_link_val"));
    }
}
