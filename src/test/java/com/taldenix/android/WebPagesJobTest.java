/*
 * Checks that two links start the app's in-app browser activities on the right page. An item in
 * ACListActivity opens JPWebViewActivity on its campaign address, and a venue's NFC bar opens
 * TaldenixTodayBrowserActivity on the NFC help page. Each test reads the intent the first screen
 * started, starts it through pageLoadedBy and compares the URL its WebView last loaded.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Links in the app open their page in the in-app browsers. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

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

    /**
     * Starts the browser from the intent and returns the last URL loaded into its jp_w3_webview,
     * as recorded by Robolectric's WebView shadow. Both browser activities must therefore hold a
     * WebView with that id.
     */
    private static String pageLoadedBy(Intent intent) throws Exception {
        Activity browser = SignJobSupport.start(intent);
        return shadowOf((WebView) browser.findViewById(R.id.jp_w3_webview)).getLastLoadedUrl();
    }

    @Test
    public void anActivityCentreItemOpensItsCampaignPage() throws Exception {
        ACListActivity centre = Robolectric.buildActivity(ACListActivity.class,
                new Intent(app, ACListActivity.class)).setup().get();
        settle();
        ListView list = centre.findViewById(R.id.ac_list_view);
        // The first item's row is built straight from the adapter so that its text area can be
        // clicked.
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.ac_item_text_layout).performClick();
        settle();

        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(JPWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://campaign.citybeacon.example/a1", pageLoadedBy(page));
    }

    @Test
    public void theNfcBarOfATaggedVenueOpensTheNfcHelpPage() throws Exception {
        // The NFC feature is declared before the venue screen is built, since the bar's visibility
        // is asserted straight after setup.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        VenueSummaryActivity venue = Robolectric.buildActivity(VenueSummaryActivity.class,
                new Intent(app, VenueSummaryActivity.class).putExtra("guid", "v1")).setup().get();
        settle();

        View nfcBar = venue.findViewById(R.id.nfc_bar);
        assertEquals(View.VISIBLE, nfcBar.getVisibility());
        nfcBar.performClick();

        Intent page = shadowOf(venue).getNextStartedActivity();
        assertEquals(TaldenixTodayBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The help address ends with the app's locale string, so the expected URL follows
        // whichever locale resources the test runs with.
        assertEquals("http://checkin.example/mobileapps/whatsnfc.php?lang=" + app.getString(R.string.locale),
                pageLoadedBy(page));
    }
}
