/*
 * Checks the venue's recent-visitors screen: a friend's check-in is listed under the friends tab
 * and a stranger's under the strangers tab. A custom shadow registered through @Config makes
 * getTabHost return the layout's tab host. The test makes ann and bob friends through invite and
 * reply, has bob and carl each check in at v1, then opens the tab host with the Venue and the
 * friends flag. Each tab's child screen is built from the intent VenueAlbumJobTest.tabIntent pulls
 * from the host. Row counts subtract list footers.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Who was at a venue, split into a friends tab and a strangers tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VenueRecentJobTest.LayoutTabHost.class)
public class VenueRecentJobTest {

    /**
     * Robolectric's TabActivity hands out a detached TabHost that cannot clear its tabs; as on a
     * device, the activity's tab host here is the one of its layout (set up by onContentChanged).
     */
    @Implements(TabActivity.class)
    public static class LayoutTabHost extends ShadowActivityGroup {
        /**
         * The TabActivity this shadow is attached to, through which its real layout is searched.
         */
        @RealObject
        private TabActivity real;

        @Implementation
        protected TabHost getTabHost() {
            // Returns the TabHost in the activity's content view, found under the platform id
            // android.R.id.tabhost.
            return real.findViewById(android.R.id.tabhost);
        }
    }

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void friendsAndStrangersWhoCheckedInAreListedInTheirTabs() throws Exception {
        String bob = SignJobSupport.createAccount("bob", "pw");
        SignJobSupport.createAccount("carl", "pw");
        // Ann is signed in last; her id is needed for bob's reply to the invite.
        String ann = SignJobSupport.signedIn("ann", "pw");
        Authorization auth = PrefUtil.getAuthorization(app);
        ActivityUtil.getAgent(app).doFriendsInvite(auth, bob, null);
        // Bob answers ann's invite with his own credentials, which makes them friends before the
        // check-ins.
        ActivityUtil.getAgent(app).doFriendsReply(new Authorization("bob", "pw"), ann, 1);
        SignJobSupport.checkIn(new Authorization("bob", "pw"), "v1", "with the team");
        // Both check-ins are at v1; carl has no tie to ann, so his check-in belongs in the
        // strangers tab.
        SignJobSupport.checkIn(new Authorization("carl", "pw"), "v1", "alone again");
        Venue venue = JsonUtil.toVenue(ActivityUtil.getAgent(app).doVenueShow(auth, "v1"));

        // The screen gets the guid, the Venue and the user_friends flag set to true.
        VenueRecentTabActivity recent = Robolectric.buildActivity(VenueRecentTabActivity.class,
                new Intent(app, VenueRecentTabActivity.class).putExtra("guid", "v1").putExtra("venue", venue)
                        .putExtra("user_friends", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Activity friends = Robolectric.buildActivity(VenueRecentFriendsActivity.class,
                VenueAlbumJobTest.tabIntent(recent, R.string.text_friends_was_here)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView friendList = friends.findViewById(R.id.list_view_schedules);
        // Only bob's check-in is in the friends tab, shown with its body text.
        assertEquals(1, friendList.getAdapter().getCount() - friendList.getFooterViewsCount());
        assertEquals("with the team", ((TextView) friendList.getAdapter().getView(0, null, friendList)
                .findViewById(R.id.text_post_body)).getText().toString());

        Activity strangers = Robolectric.buildActivity(VenueRecentStrangersActivity.class,
                VenueAlbumJobTest.tabIntent(recent, R.string.text_venue_strangers)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView strangerList = strangers.findViewById(R.id.list_view_tips_discover);
        // Only carl's check-in is in the strangers tab, shown with his name.
        assertEquals(1, strangerList.getAdapter().getCount() - strangerList.getFooterViewsCount());
        assertEquals("carl", ((TextView) strangerList.getAdapter().getView(0, null, strangerList)
                .findViewById(R.id.text_user_name_venue)).getText().toString());
    }
}
