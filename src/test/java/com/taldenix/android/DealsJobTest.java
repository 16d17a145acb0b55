/*
 * Covers a deal earned by a check-in, the noodle house's loyalty card, and coupon venues near the
 * device, against a local API server with ann signed in. signIn checks in at v4 before each test,
 * so my deals hold one deal. openMyDeal walks from my profile through the deal list to that deal.
 * useIt confirms its use in the dialog. stateOnServer reads the deal's type_of back through the
 * agent, to compare what the server recorded with what the screen shows.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A deal a check-in earned, found in my deals and used at the till, online or offline; coupons and loyalty cards. */
@RunWith(RobolectricTestRunner.class)
public class DealsJobTest {

    private ApiServer server;
    private Context app;
    /**
     * The signed-in user's id, which openMyProfile needs to open that user's own profile.
     */
    private String myId;

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        myId = SignJobSupport.signedIn("ann", "secret");
        // the bookshop's deal is earned on a first visit
        SignJobSupport.checkIn(PrefUtil.getAuthorization(app), "v4", "browsing");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /** Opens my deals from my profile and the first deal from there. */
    private DealActivity openMyDeal() throws Exception {
        Activity profile = UserAlbumJobTest.openMyProfile(app, myId);
        // The header row with the deal count is what leads to the deal list.
        UserAlbumJobTest.header(profile, R.id.jingxi_count_rel).performClick();
        Intent listIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(DealListActivity.class.getName(), listIntent.getComponent().getClassName());
        DealListActivity deals = Robolectric.buildActivity(DealListActivity.class, listIntent).setup().get();
        settle();
        ListView list = deals.findViewById(R.id.deals_list_view);
        // Subtracting footer rows leaves exactly one row: the deal from the check-in made in
        // signIn.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("10% off", ((TextView) row.findViewById(R.id.deal_text_name)).getText().toString());
        // getView with a null convertView builds the first row so the click has a view to pass;
        // the id 0 is given as is.
        list.performItemClick(row, 0, 0);
        Intent dealIntent = shadowOf(deals).getNextStartedActivity();
        assertEquals(DealActivity.class.getName(), dealIntent.getComponent().getClassName());
        DealActivity deal = Robolectric.buildActivity(DealActivity.class, dealIntent).setup().get();
        settle();
        assertEquals("10% off", ((TextView) deal.findViewById(R.id.deal_name_text)).getText().toString());
        return deal;
    }

    private void useIt(DealActivity deal) {
        deal.findViewById(R.id.deal_confirm_button).performClick();
        // The confirm dialog is the latest alert dialog shown, and its positive button confirms
        // the use.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The hidden button and success text are checked the same way online and offline, so the
        // screen reports success whether or not the use has reached the server yet.
        assertEquals(View.GONE, deal.findViewById(R.id.deal_confirm_button).getVisibility());
        assertEquals(deal.getString(R.string.deal_warn_success),
                ((TextView) deal.findViewById(R.id.deal_use_success_text)).getText().toString());
    }

    private String stateOnServer(String dealId) throws Exception {
        // The type_of field of the deal detail JSON is the state the tests compare.
        return new JSONObject(ActivityUtil.getAgent(app).doUpdateDealDetail(PrefUtil.getAuthorization(app), dealId))
                .getString("type_of");
    }

    @Test
    public void aDealEarnedByACheckInIsUsedAtTheTill() throws Exception {
        DealActivity deal = openMyDeal();

        // the places it can be used at
        deal.findViewById(R.id.deal_chainstore_layout).performClick();
        Intent placesIntent = shadowOf(deal).getNextStartedActivity();
        assertEquals(DealVenueListActivity.class.getName(), placesIntent.getComponent().getClassName());
        DealVenueListActivity places = Robolectric.buildActivity(DealVenueListActivity.class, placesIntent).setup().get();
        settle();
        ListView venues = places.findViewById(R.id.dealvenues_list_view);
        assertEquals(1, venues.getAdapter().getCount() - venues.getFooterViewsCount());
        assertEquals("Lantern Books", ((TextView) venues.getAdapter().getView(0, null, venues)
                .findViewById(R.id.text_venue_name)).getText().toString());

        useIt(deal);
        // After a use made online, the server reports "U" for the deal.
        assertEquals("U", stateOnServer(deal.getIntent().getStringExtra("deal_id")));
    }

    @Test
    public void aDealUsedOfflineIsSentWhenTheNetworkComesBack() throws Exception {
        DealActivity deal = openMyDeal();
        String dealId = deal.getIntent().getStringExtra("deal_id");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the app sees the device as offline when the deal is used.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        useIt(deal);
        // Offline, the server still reports "A", so the use has not been sent yet.
        assertEquals("A", stateOnServer(dealId));

        // The network info is restored before the broadcast, so a receiver that checks
        // connectivity finds the device online.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The broadcast carries a connected Wi-Fi NetworkInfo in the extra, like a platform
        // connectivity change; after settle() the kept use has reached the server, which then
        // reports "U".
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        settle();
        assertEquals("U", stateOnServer(dealId));
    }

    @Test
    public void aLoyaltyCardFillsWithCheckInsAndItsRewardIsUsed() throws Exception {
        // the noodle house's card is full after three check-ins there
        for (int i = 0; i < 3; i++) {
            // Each check-in goes straight to the server through the agent, with the noodle house's
            // coordinates.
            ActivityUtil.getAgent(app).doLbsCheckIn(PrefUtil.getAuthorization(app), "v3", null, "noodles",
                    APIAgent.PRIVACY_SETTING.PUBLIC, "31.2358", "121.4823", null, (String) null, null, null);
        }
        Activity venue = Robolectric.buildActivity(VenueSummaryActivity.class,
                new Intent(app, VenueSummaryActivity.class).putExtra("guid", "v3")).setup().get();
        settle();
        assertEquals("Noodle card: a stamp for each check-in", ((TextView) venue.findViewById(R.id.loyalty_description)).getText().toString());
        // The title bar opens the card screen for a result, so its intent is taken from the
        // for-result queue, not from getNextStartedActivity.
        venue.findViewById(R.id.need_verify_title_bar).performClick();
        Activity card = Robolectric.buildActivity(LoyaltyCardActivity.class,
                shadowOf(venue).getNextStartedActivityForResult().intent).setup().get();
        TextView coupons = card.findViewById(R.id.layalty_coupon_num);
        // A full card gives one coupon, shown through taldenix_loyalty_card_have with the count 1.
        assertEquals(card.getString(R.string.taldenix_loyalty_card_have, 1), coupons.getText().toString());

        card.findViewById(R.id.badge_use).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Using the coupon and confirming it leaves none, shown by the none text in the same view.
        assertEquals(card.getString(R.string.taldenix_loyalty_card_none), coupons.getText().toString());
    }

    @Test
    public void placesWithCouponsNearbyAreOfferedFromTheCheckInList() throws Exception {
        // The extras mark the list as opened from home through the feed's check-in button.
        Intent toPlace = new Intent(app, PlaceActivity.class).putExtra("is_from_home", true)
                .putExtra("source_name_new_v1", "Post-FeedButton-CheckIn")
                .putExtra("source_with_next_button", "Checkin-via-feed");
        SignJobSupport.locationOn();
        PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class, toPlace).setup().get();
        settle();
        SignJobSupport.gpsFix();
        settle();

        // The offer bar is checked after the fix, when the coupon venue near the device is known.
        View offer = place.findViewById(R.id.place_bottom);
        assertEquals(View.VISIBLE, offer.getVisibility());
        offer.performClick();
        Intent nearbyIntent = null;
        // The loop keeps only the last intent started, which is the nearby-coupon screen opened by
        // the tap; any intents started before it are skipped.
        for (Intent i; (i = shadowOf(place).getNextStartedActivity()) != null; ) {
            nearbyIntent = i;
        }
        assertEquals(TaldenixCouponVenueNearbyActivity.class.getName(), nearbyIntent.getComponent().getClassName());
        TaldenixCouponVenueNearbyActivity nearby = Robolectric.buildActivity(TaldenixCouponVenueNearbyActivity.class,
                nearbyIntent).setup().get();
        settle();
        ListView list = nearby.findViewById(R.id.list_view_coupon_discover);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bund Beans Coffee", ((TextView) row.findViewById(R.id.text_venue_name)).getText().toString());

        // its coupon badge opens the venue's offers: the badge, how it is used, a fault to report; the check-in coupon
        row.findViewById(R.id.click_layout).performClick();
        Intent galleryIntent = shadowOf(nearby).getNextStartedActivity();
        assertEquals(SpecialOfferGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        SpecialOfferGalleryActivity gallery = Robolectric.buildActivity(SpecialOfferGalleryActivity.class,
                galleryIntent).setup().get();
        settle();
        ListView offers = gallery.findViewById(R.id.coupon_gallery);
        View badge = offers.getAdapter().getView(0, null, offers);
        assertEquals("Bean counter", ((TextView) badge.findViewById(R.id.got_brand_badge)).getText().toString());
        badge.findViewById(R.id.usage_text).performClick();
        assertEquals(SpecialUsageBrowserActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        badge.findViewById(R.id.error_text).performClick();
        // Item 1 is picked in the first list dialog and item 0 in the dialog that follows, which
        // opens the fault report screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(SpecialErrorActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // The second gallery row is the check-in coupon.
        assertEquals("Free refill", ((TextView) offers.getAdapter().getView(1, null, offers)
                .findViewById(R.id.badge_detail)).getText().toString());

        // A click on the row itself opens the venue summary for v1.
        list.performItemClick(row, 0, 0);
        Intent venue = shadowOf(nearby).getNextStartedActivity();
        assertEquals(VenueSummaryActivity.class.getName(), venue.getComponent().getClassName());
        assertEquals("v1", venue.getStringExtra("guid"));
    }
}
