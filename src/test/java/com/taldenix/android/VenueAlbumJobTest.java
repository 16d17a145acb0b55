/*
 * Checks a venue's photo album as the venue page opens it: two photos posted at venue v1 appear in
 * both the thumbnail and feed views, newest first, and the sort menu reorders them. Setup starts
 * the server and signs ann in; postPhoto uploads through the API agent before the album opens. The
 * album is a tab host, and Robolectric does not launch its child screens, so tabIntent pulls each
 * tab's content intent out of the TabHost shadow and the test builds that child itself. The sort
 * check reuses the grid from the first thumbnail child, so it shows that the host's menu reaches
 * an already running child.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenuePhoto;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/** A venue's photo album, opened as the venue page opens it, shows the photos posted there, sorted as chosen. */
@RunWith(RobolectricTestRunner.class)
public class VenueAlbumJobTest {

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
    public void stop() {
        SignJobSupport.stopServer(server);
    }

    /** The intent a tab host's tab was given for its content, found by the tab's tag. */
    static Intent tabIntent(TabActivity host, int tagId) {
        // Shadow.extract exposes Robolectric's TabHost shadow; the tab is found by the string
        // behind tagId, and its spec's content intent is the one the host gave that tab.
        ShadowTabHost tabHost = Shadow.extract(host.getTabHost());
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabHost.getSpecByTag(host.getString(tagId))))
                .getContentAsIntent();
    }

    private void postPhoto(String body) throws Exception {
        // Posts to venue v1 as public at fixed coordinates with a generated jpeg, so each call
        // adds one photo with the given body.
        ActivityUtil.getAgent(app).doLbsPhoto(PrefUtil.getAuthorization(app), "v1", body,
                APIAgent.PRIVACY_SETTING.PUBLIC, "31.2401", "121.4905", null, SignJobSupport.jpeg(8), null, null);
    }

    /** The album as the venue page opens it. */
    private VenueAlbumTabActivity openAlbum() throws Exception {
        // The Venue is fetched first because the album, like the venue page, receives both the
        // guid and the Venue object.
        Venue venue = JsonUtil.toVenue(ActivityUtil.getAgent(app).doVenueShow(PrefUtil.getAuthorization(app), "v1"));
        VenueAlbumTabActivity album = Robolectric.buildActivity(VenueAlbumTabActivity.class,
                new Intent(app, VenueAlbumTabActivity.class).putExtra("guid", "v1").putExtra("venue", venue))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    @Test
    public void albumTabsShowThePhotoPostedAtTheVenue() throws Exception {
        postPhoto("first light");
        // Posted second, "latte art" is expected first under the initial newest-first order.
        postPhoto("latte art");
        VenueAlbumTabActivity album = openAlbum();

        assertEquals("Bund Beans Coffee", ((TextView) album.findViewById(R.id.title_text)).getText().toString());
        // the host's tabs hold the intents of its two child screens, which Robolectric does not launch
        Activity thumbs = Robolectric.buildActivity(VenueAlbumThumbActivity.class, tabIntent(album, R.string.text_thumb_mode)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = thumbs.findViewById(R.id.grid_view_badges);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("latte art", ((VenuePhoto.Item) grid.getAdapter().getItem(0)).getBody()); // newest first
        // the venue page opens the thumbnails on their own; a long press there offers the photo's options
        Activity alone = Robolectric.buildActivity(VenueAlbumThumbActivity.class, new Intent(tabIntent(album,
                R.string.text_thumb_mode)).putExtra("from_activity", "venue_summary")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView own = alone.findViewById(R.id.grid_view_badges);
        // The long-press listener is called directly, with no row view and position 0, which is
        // enough to raise the options dialog.
        own.getOnItemLongClickListener().onItemLongClick(own, null, 0, 0);
        // In this standalone mode the dialog lists four options for the photo.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

        Activity feedTab = Robolectric.buildActivity(VenueAlbumActivity.class, tabIntent(album, R.string.text_feed_mode)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView feed = feedTab.findViewById(R.id.list_view_album);
        // Footer rows are subtracted so that only photo rows are counted.
        assertEquals(2, feed.getAdapter().getCount() - feed.getFooterViewsCount());
        View row = feed.getAdapter().getView(0, null, feed);
        assertEquals("latte art", ((TextView) row.findViewById(R.id.text_post_body)).getText().toString());

        // the sort menu reorders the thumbnails
        album.findViewById(R.id.button_sort).performClick();
        ListView menu = album.findViewById(R.id.lv_pull_down_menu);
        // Clicks menu row 1 by passing the row's view, its position and id 1 to the list's
        // item-click handling.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1); // "Default order"
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing an entry hides the pull-down menu again.
        assertEquals(View.GONE, album.findViewById(R.id.rl_pull_down_menu).getVisibility());
        // The grid here is still the one from the first thumbnail child, so the new order shows
        // the sort reached a child that was already running.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("first light", ((VenuePhoto.Item) grid.getAdapter().getItem(0)).getBody());
    }
}
