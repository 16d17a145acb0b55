/*
 * Walks through the venue-list features as the app opens them. In the first test the chooser for
 * venue v1 creates a list through its dialog, passes the add intent on to the add screen, where a
 * reason is given, and the list page then shows the venue with that reason. The venue page counts
 * only lists that hold the venue, and a removal survives reopening the page. The second test
 * checks that, after the chooser reloads on resume, show-more adds just the one remaining list.
 * The third signs in as a fresh user and follows the profile's want-to-go entry to the planned
 * venue. Row counts come from rows(), and state is created through the API agent where screens are
 * not under test.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.server.ApiServer;
import com.taldenix.android.usersummary.UserVenueListNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** From a venue, make a new list, add the venue to it with a reason, and see it on the list's page. */
@RunWith(RobolectricTestRunner.class)
public class VenueListJobTest {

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

    @Test
    public void newListGetsTheVenueWithItsReason() throws Exception {
        // as the venue page opens the chooser
        VenueListChooserActivity chooser = Robolectric.buildActivity(VenueListChooserActivity.class,
                new Intent(app, VenueListChooserActivity.class).putExtra("guid", "v1").putExtra("caller", "venue"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lists = chooser.findViewById(R.id.personal_collection_lv);
        // A new user has no lists, so the chooser starts empty and its count label reads "0
        // places".
        assertEquals(0, rows(lists));
        assertEquals("0 places", ((TextView) chooser.findViewById(R.id.collection_count_tv)).getText().toString());

        // the "new list" row asks for a name
        lists.getAdapter().getView(lists.getAdapter().getCount() - 1, null, lists).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_nick_name)).setText("Coffee spots");
        // Confirming creates "Coffee spots"; after idle() the chooser shows it as its only list
        // row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(lists));

        // picking it opens the add screen for it
        lists.performItemClick(lists.getAdapter().getView(0, null, lists), 0, 0);
        Intent add = shadowOf(chooser).getNextStartedActivity();
        assertEquals(AddtoVenueListActivity.class.getName(), add.getComponent().getClassName());
        // Back closes the chooser, as it would once the user has moved on to the add screen.
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(true, chooser.isFinishing());
        // The add screen is built from the recorded intent, so it receives the list the chooser
        // passed.
        AddtoVenueListActivity adding = Robolectric.buildActivity(AddtoVenueListActivity.class, add).setup().get();
        assertEquals("Coffee spots", ((TextView) adding.findViewById(R.id.target_venuelist_name)).getText().toString());
        ((EditText) adding.findViewById(R.id.reason_edit)).setText("best flat white");
        adding.findViewById(R.id.add_to_venuelist_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, adding.isFinishing());

        // the list's own page shows the venue
        VenueListShowActivity show = Robolectric.buildActivity(VenueListShowActivity.class,
                new Intent(app, VenueListShowActivity.class).putExtra("venuelist_id", add.getStringExtra("venuelist_id"))
                        .putExtra("venuelist_name", "Coffee spots").putExtra("caller", "user_venue_list"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView venues = show.findViewById(R.id.lv_venuelist);
        assertEquals(1, rows(venues));
        // The position is offset by the header count so that the first venue row is read, not a
        // header.
        View row = venues.getAdapter().getView(venues.getHeaderViewsCount(), null, venues);
        assertEquals("Bund Beans Coffee", ((TextView) row.findViewById(R.id.venue_name)).getText().toString());
        assertEquals("best flat white", ((TextView) row.findViewById(R.id.body_text)).getText().toString());

        // the venue's page counts the lists that hold it, not an empty one
        ActivityUtil.getAgent(app).createVenueList(PrefUtil.getAuthorization(app), "Noodles", "");
        VenueSummaryActivity venue = Robolectric.buildActivity(VenueSummaryActivity.class,
                new Intent(app, VenueSummaryActivity.class).putExtra("guid", "v1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.text_included_in_venuelist_num, 1),
                ((TextView) venue.findViewById(R.id.text_venue_venuelist_piecenum)).getText().toString());

        // its owner takes the venue off the list again, and it stays off when the page reopens
        row.findViewById(R.id.remove_location_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rebuilding from the same intent loads the page fresh from the server, so an empty list
        // shows the removal was stored.
        show = Robolectric.buildActivity(VenueListShowActivity.class, show.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(show.findViewById(R.id.lv_venuelist)));
    }

    @Test
    public void showMoreAfterComingBackAddsTheNextListsOnce() throws Exception {
        for (int i = 1; i <= 16; i++) {
            // Sixteen lists make the first page, which holds 15, leave exactly one for show-more.
            ActivityUtil.getAgent(app).createVenueList(PrefUtil.getAuthorization(app), "List " + i, "");
        }
        ActivityController<VenueListChooserActivity> controller = Robolectric.buildActivity(
                VenueListChooserActivity.class,
                new Intent(app, VenueListChooserActivity.class).putExtra("guid", "v1").putExtra("caller", "venue"))
                .setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lists = controller.get().findViewById(R.id.personal_collection_lv);
        assertEquals(15, rows(lists));

        // back from another screen the lists reload, then show-more brings the 16th
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.button_show_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sixteen rows, not the sixteenth twice or a second copy of the first page, shows the
        // reload replaced the rows and show-more appended once.
        assertEquals(16, rows(lists));
    }

    @Test
    public void profileListsLeadToTheWantToGoListOfPlannedVenues() throws Exception {
        APIAgent agent = ActivityUtil.getAgent(app);
        User bob = JsonUtil.toUser(agent.doAccountCreate("bob@example.org", "bob", "pw", "", "", ""));
        // Saving bob's account makes him the signed-in user in place of ann.
        PrefUtil.saveAccount(app, "bob", "pw", bob.getId(), "");
        Authorization auth = PrefUtil.getAuthorization(app);
        agent.createVenueList(auth, "Noodles", "");
        // Bob gets one empty list and one planned visit to v3, so the profile shows one list and
        // the want-to-go page one venue.
        agent.doLbsSchedule(auth, "v3", "hand-pulled", null);

        // as the profile opens it
        UserVenueListNewActivity mine = Robolectric.buildActivity(UserVenueListNewActivity.class,
                new Intent(app, UserVenueListNewActivity.class).putExtra("user", bob)
                        .putExtra("MODE_TYPE", UserVenueListNewActivity.TYPE.USER).putExtra("caller", "profile"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(mine.findViewById(R.id.personal_collection_lv)));

        mine.findViewById(R.id.ll_want_go_collection).performClick();
        // The want-to-go entry starts the planned-venues screen; its recorded intent is then
        // launched by hand.
        Intent wantToGo = shadowOf(mine).getNextStartedActivity();
        VenueListScheduleShowActivity planned = Robolectric.buildActivity(VenueListScheduleShowActivity.class,
                wantToGo).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView venues = planned.findViewById(R.id.lv_venuelist);
        assertEquals(1, rows(venues));
        View row = venues.getAdapter().getView(venues.getHeaderViewsCount(), null, venues);
        // The planned row shows v3's name as served by the API.
        assertEquals("Lanzhou Noodle House", ((TextView) row.findViewById(R.id.venue_name)).getText().toString());
    }
}
