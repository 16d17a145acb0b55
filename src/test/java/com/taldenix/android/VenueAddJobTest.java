/*
 * Covers two venue forms as the app opens them: adding a new venue, and sending a suggested edit
 * for an existing one. Setup creates an account through the API agent and saves it to preferences
 * with city "shanghai", so the app is signed in and has a home city. openVenueAdd starts the add
 * screen with a Position extra, waits for the main looper, and fills the name and address fields.
 * A test then sets the spinners, clicks the button, and reads the venue back through the agent to
 * confirm what the server stored. The refusal case shows that a venue without a category leaves
 * the screen open.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.Position;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Add a venue from the place screen; suggest an edit from the venue page. */
@RunWith(RobolectricTestRunner.class)
public class VenueAddJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        server = SignJobSupport.startServer();
        // Background work of AsyncTasks runs inline from here on, so each submit has finished by
        // the following idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        String created = ActivityUtil.getAgent(app).doAccountCreate("mapper@example.org", "mapper", "secret",
                "shanghai", "", "");
        // The city saved here is what usersCity() later reads back through PrefUtil.getUserCity.
        PrefUtil.saveAccount(app, "mapper", "secret", new JSONObject(created).getString("id"), "shanghai");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted spinner callbacks and UI
        // updates from finished requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VenueAddActivity openVenueAdd(Position position) {
        // The Position extra decides which province and city the spinners start on.
        Intent intent = new Intent(app, VenueAddActivity.class).putExtra("position", position);
        VenueAddActivity add = Robolectric.buildActivity(VenueAddActivity.class, intent).setup().get();
        idle();
        // Checking the hint first confirms the layout is inflated before the fields are typed
        // into.
        assertEquals(add.getString(R.string.content_venue_name), ((EditText) add.findViewById(R.id.edit_venue_name)).getHint().toString());
        ((EditText) add.findViewById(R.id.edit_venue_name)).setText("Corner Dumplings");
        ((EditText) add.findViewById(R.id.edit_venue_addr)).setText("8 Fuzhou Rd");
        return add;
    }

    /** As PlaceActivity starts it when the position has no province: the user's city stands in. */
    private Position usersCity() {
        Position position = new Position();
        // Only the province slot is set; the city slot stays empty.
        position.setAdmin1(PrefUtil.getUserCity(app));
        return position;
    }

    @Test
    public void newVenueIsAddedInTheLocatedCityAndCategory() throws Exception {
        // PlaceActivity's position, looked up for where the user stands (West Lake, Hangzhou)
        Position located = JsonUtil.toPositionByCoordinate(
                ActivityUtil.getAgent(app).doLbsPositionByCoordinate(30.2590, 120.1480));
        // The server resolves the coordinates to a Position, and the screen preselects Zhejiang
        // and Hangzhou from it.
        VenueAddActivity add = openVenueAdd(located);
        assertEquals("Zhejiang", ((Spinner) add.findViewById(R.id.venue_add_spinner_province)).getSelectedItem());
        assertEquals("Hangzhou", ((Spinner) add.findViewById(R.id.venue_add_spinner_city)).getSelectedItem());

        ((Spinner) add.findViewById(R.id.category_name)).setSelection(1); // Food
        // Android posts spinner selection callbacks to the main looper, so idling after each
        // selection lets the category's callback run before the child category is chosen.
        idle();
        ((Spinner) add.findViewById(R.id.category_child_name)).setSelection(2); // Restaurant
        idle();
        add.findViewById(R.id.button_add_venue).performClick();
        idle();

        assertEquals(add.getString(R.string.message_add_venue_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The finished screen returns a FeedBack under "feed_back"; its location guid is the new
        // venue's id, used to fetch what the server stored.
        FeedBack feedBack = (FeedBack) shadowOf(add).getResultIntent().getSerializableExtra("feed_back");
        String guid = feedBack.getLocation().getGuid();

        Venue stored = JsonUtil.toVenue(ActivityUtil.getAgent(app).doVenueShow(PrefUtil.getAuthorization(app), guid));
        assertEquals("Corner Dumplings", stored.getName());
        assertEquals("8 Fuzhou Rd", stored.getAddr());
        assertEquals("hangzhou", stored.getType()); // the city, as the parser reads it
        assertEquals("Restaurant", stored.getCategories().get(0).getName());
    }

    @Test
    public void venueWithoutCategoryIsRefused() throws Exception {
        // With only the province set, the saved city "shanghai" ends up as the selected province
        // "Shanghai".
        VenueAddActivity add = openVenueAdd(usersCity());
        assertEquals("Shanghai", ((Spinner) add.findViewById(R.id.venue_add_spinner_province)).getSelectedItem());
        // No category is chosen, so the click gives the category-required toast and the screen
        // stays open.
        add.findViewById(R.id.button_add_venue).performClick();
        idle();

        assertEquals(add.getString(R.string.message_category_required), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void suggestedEditIsSentForTheVenue() throws Exception {
        Authorization me = PrefUtil.getAuthorization(app);
        // the venue page hands over the venue it shows
        Venue venue = JsonUtil.toVenue(ActivityUtil.getAgent(app).doVenueShow(me, "v1"));
        // The edit screen gets both the guid and the full Venue, and it prefills its fields from
        // that Venue.
        Intent intent = new Intent(app, VenueModifyActivity.class).putExtra("guid", "v1").putExtra("venue", venue);
        VenueModifyActivity modify = Robolectric.buildActivity(VenueModifyActivity.class, intent).setup().get();
        idle();
        EditText name = modify.findViewById(R.id.edit_venue_name);
        assertEquals("Bund Beans Coffee", name.getText().toString());

        name.setText("Bund Beans Coffee & Tea");
        ((EditText) modify.findViewById(R.id.edit_venue_tel)).setText("021-5550199");
        ((CheckBox) modify.findViewById(R.id.check_box_incorrect_map)).setChecked(true);
        modify.findViewById(R.id.button_venuemodify).performClick();
        idle();

        assertEquals(modify.getString(R.string.message_modify_venue_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());
        // Reading v1 again shows the new name and phone were stored and the type is still
        // "shanghai".
        Venue stored = JsonUtil.toVenue(ActivityUtil.getAgent(app).doVenueShow(me, "v1"));
        assertEquals("Bund Beans Coffee & Tea", stored.getName());
        assertEquals("021-5550199", stored.getTel());
        assertEquals("shanghai", stored.getType());
    }
}
