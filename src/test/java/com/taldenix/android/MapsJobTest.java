/*
 * Checks which page each map screen asks its WebView to load, because the map host cannot be
 * reached from the tests. Setup signs in and reads venue "v1" from a local ApiServer, so the
 * screens get a real Venue. storePosition writes a coordinate the way the location updater does,
 * and mapUrl builds a screen, runs the main looper and returns the last URL loaded. The route
 * tests show the route mode switching from walking to driving with distance, and that page-bridge
 * calls made from another thread end up on the screen.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.taldenix.android.map.web.WebMapAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The map screens load the web map page built around the venue or the stored position
 * (the map host cannot be had: what the WebView is asked to load is the visible result).
 */
@RunWith(RobolectricTestRunner.class)
public class MapsJobTest {

    private ApiServer server;
    private Context app;
    private Venue venue;

    @Before
    public void signIn() throws Exception {
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("ann", "secret");
        // The venue's coordinates reappear unchanged in the venue map and route URLs.
        venue = JsonUtil.toVenue(ActivityUtil.getAgent(app).doVenueShow(PrefUtil.getAuthorization(app), "v1"));
    }

    @After
    public void stop() {
        SignJobSupport.stopServer(server);
    }

    /** The position the app's location updater stores. */
    private void storePosition(String lat, String lon) {
        // Parameter types are given explicitly so the lookup matches the (Context, String, String)
        // method; the strings reach the URLs as written.
        ReflectionHelpers.callStaticMethod(PrefUtil.class, "saveCoordinate",
                ClassParameter.from(Context.class, app), ClassParameter.from(String.class, lat),
                ClassParameter.from(String.class, lon));
    }

    private String mapUrl(Class<? extends Activity> screen, Intent intent) {
        // Each call builds a new screen, so a position stored between calls is picked up.
        Activity map = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs posted main-thread work, such as a deferred loadUrl, before the last loaded URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) map.findViewById(R.id.browser)).getLastLoadedUrl();
    }

    @Test
    public void mapScreensLoadTheMapOfTheVenueAndOfTheStoredPosition() {
        // as the venue page opens it
        assertEquals("http://mapapi.example/venue_map.php?lat=31.2401&lon=121.4905&lang=en_US",
                mapUrl(VenueMapActivity.class, new Intent(app, VenueMapActivity.class).putExtra("guid", "v1")
                        .putExtra("venue", venue).putExtra("in_cn", true)));

        // The check-in and nearby-coupon maps centre on this stored position instead of any venue;
        // the nearby map also sends a 2000 distance.
        storePosition("31.2358", "121.4823");
        assertEquals("http://mapapi.example/check_in_map.php?lat=31.2358&lon=121.4823",
                mapUrl(CheckInMapActivity.class, new Intent(app, CheckInMapActivity.class)));
        assertEquals("http://mapapi.example/nearby_coupon_venues_map.php?lat=31.2358&lon=121.4823&dist=2000&lang=en_US",
                mapUrl(TaldenixCouponVenueNearbyMapActivity.class,
                        new Intent(app, TaldenixCouponVenueNearbyMapActivity.class)));
    }

    @Test
    public void routeIsWalkedWithinTwoKilometresAndDrivenBeyond() {
        // The same intent is reused for both positions, so only the stored position differs
        // between the two URLs.
        Intent route = new Intent(app, VenueRouteMapActivity.class).putExtra("venue", venue)
                .putExtra("in_cn", venue.getGeo().isPrc());
        // From (31.2358, 121.4823) to the venue at (31.2401, 121.4905): about 0.48 km north and
        // 0.78 km east, roughly 0.9 km, under two kilometres.
        storePosition("31.2358", "121.4823"); // about 1 km away
        String near = mapUrl(VenueRouteMapActivity.class, route);
        assertTrue(near, near.startsWith("http://mapapi.example/direction.php?origin=31.2358,121.4823"
                + "&destination=31.2401,121.4905"));
        assertTrue(near, near.endsWith("&type=walking"));

        // About 1.07 km north and 3.3 km west of the venue, roughly 3.5 km, beyond two kilometres.
        storePosition("31.2497", "121.4555"); // the railway station, about 3 km away
        assertTrue(mapUrl(VenueRouteMapActivity.class, route).endsWith("&type=driving"));
    }

    @Test
    public void routePageCallsFromItsOwnThreadReachTheScreen() throws Exception {
        storePosition("31.2358", "121.4823");
        Activity map = Robolectric.buildActivity(VenueRouteMapActivity.class, new Intent(app, VenueRouteMapActivity.class)
                .putExtra("venue", venue).putExtra("in_cn", venue.getGeo().isPrc())).setup().get();
        // The bridge object registered on the WebView under the name the page calls it by.
        WebMapAgent.JavascriptInterface page = (WebMapAgent.JavascriptInterface)
                shadowOf((WebView) map.findViewById(R.id.browser)).getJavascriptInterface("taldenix");
        // the WebView calls the page's bridge on a thread of its own
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                page.loaded();
                page.loading(); // the page plans the route again
                page.no_routing();
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        bridge.start();
        // join waits for all three calls, then idling runs whatever they posted to the main thread
        // before the assertions.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failed[0]);
        // no_routing ends as the route-not-available toast, so calls made off the main thread
        // still reach the UI.
        assertEquals(map.getString(R.string.message_route_planning_not_available), ShadowToast.getTextOfLatestToast());
    }
}
