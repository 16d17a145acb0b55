/*
 * Tests the planned-visit flow against a local API server. A venue chooser starts the schedule
 * screen, and posting from it creates a plan. The plans list then shows that plan, and picking the
 * first option in the row's dialog removes it. Setup stores a coordinate through PrefUtil's
 * saveCoordinate, reached by reflection, before any screen is built. The second test starts the
 * schedule screen from a tip and checks that the server's timeline holds the edited text.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Plan a visit from a venue's "want to go" row, find it among the plans nearby, mark it visited. */
@RunWith(RobolectricTestRunner.class)
public class PlanVisitJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        // AsyncTask work runs inline, so each idle() sees the requests already answered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("ann", "secret");
        // the position the app's location updater stores: a block from the cafe
        ReflectionHelpers.callStaticMethod(com.taldenix.android.nativeapp.commons.PrefUtil.class, "saveCoordinate",
                ClassParameter.from(Context.class, app), ClassParameter.from(String.class, "31.2412"),
                ClassParameter.from(String.class, "121.4896"));
    }

    @After
    public void stop() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void plannedVisitIsListedNearbyUntilMarkedVisited() {
        VenueListChooserActivity chooser = Robolectric.buildActivity(VenueListChooserActivity.class,
                new Intent(app, VenueListChooserActivity.class).putExtra("guid", "v1").putExtra("caller", "venue"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The "want to go" row is expected to start ScheduleActivity for venue v1.
        chooser.findViewById(R.id.want_go_collection).performClick();
        Intent plan = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), plan.getComponent().getClassName());

        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, plan).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) schedule.findViewById(R.id.schedule_edit)).setText("try the cold brew");
        schedule.findViewById(R.id.schedult_post_button).performClick();
        // The post runs inline, and the screen must finish once it succeeds.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(schedule.isFinishing());

        PlanVisitListActivity plans = Robolectric.buildActivity(PlanVisitListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = plans.findViewById(R.id.list_view);
        // rows(list) counts the plan rows, and there is one after posting.
        assertEquals(1, rows(list));
        // getView with a null convertView inflates a fresh row to read the venue name.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bund Beans Coffee", ((TextView) row.findViewById(R.id.text_venue_name)).getText().toString());

        // the row's options: mark as visited
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 marks the plan visited. Afterwards the list is empty and the no-result layout is
        // visible.
        shadowOf(options).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.layout_no_result).getVisibility());
    }

    @Test
    public void plannedVisitFromATipKeepsTheEditedText() throws Exception {
        APIAgent agent = ActivityUtil.getAgent(app);
        // The tip's id is read here from the id field, while DiscoverJobTest reads post_id from
        // the same call.
        String tip = new JSONObject(agent.doLbsTip(PrefUtil.getAuthorization(app), "v1",
                "Ask for the window seats", null, null)).getString("id");
        // The intent carries a prefilled body that the test then replaces, so the posted text
        // shows which one wins.
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(app, ScheduleActivity.class).putExtra("guid", "v1").putExtra("tip_post_id", tip)
                        .putExtra("tip_post_body", "Try it: Ask for the window seats")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) schedule.findViewById(R.id.schedule_edit)).setText("window seats at sunset");
        schedule.findViewById(R.id.schedult_post_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(schedule.isFinishing());
        // Reads the user's timeline with "schedule" as the last argument and expects the edited
        // text in the reply.
        assertTrue(agent.doEventsUserTimeline(PrefUtil.getAuthorization(app), PrefUtil.getUserId(app), 1,
                "schedule").contains("window seats at sunset"));
    }
}
