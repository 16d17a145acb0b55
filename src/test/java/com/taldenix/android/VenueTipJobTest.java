/*
 * Drives the venue-tip flow under Robolectric against a local ApiServer. A signed-in user opens a
 * venue summary and taps its tips row, which leads to WriteTipActivity. After a refused short tip
 * and an accepted long one, the same row leads to VenueTipActivity listing the tip. The framework
 * launches no activities here: each started intent is read back from the shadow and built by hand,
 * and the writer's result is handed back with receiveResult. The server started in signIn is
 * stopped in stopServer after each test.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Write a tip on a venue's page, then find it in the venue's tips. */
@RunWith(RobolectricTestRunner.class)
public class VenueTipJobTest {

    /**
     * Longer than the twenty-character minimum that "Great coffee" (12 characters) fails, and also
     * the body expected back in the tips list.
     */
    private static final String TIP = "Ask for the window seats, the river view is lovely";

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        // Robolectric then runs each AsyncTask's background work at once on the calling thread, so
        // the app's tasks finish inside the step that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void writeATipAndFindItAmongTheVenuesTips() throws Exception {
        VenueSummaryActivity summary = Robolectric.buildActivity(VenueSummaryActivity.class,
                new Intent(app, VenueSummaryActivity.class).putExtra("guid", "v1")
                        .putExtra("venue_name", "Bund Beans Coffee")).setup().get();
        settle();

        // no tips yet: the tips row opens the tip writer
        summary.findViewById(R.id.tip_layout).performClick();
        // A click only records the start; this takes the recorded for-result intent, and its
        // request code is pinned to the value the summary used.
        ShadowActivity.IntentForResult write = shadowOf(summary).getNextStartedActivityForResult();
        assertEquals(3002, write.requestCode);
        WriteTipActivity writer = Robolectric.buildActivity(WriteTipActivity.class, write.intent).setup().get();
        settle();
        // posting opens once the share targets have loaded
        assertTrue(writer.findViewById(R.id.check_in_post_button_quick).isEnabled());
        EditText text = writer.findViewById(R.id.check_in_edit);

        // under twenty characters is refused
        text.setText("Great coffee");
        writer.findViewById(R.id.check_in_post_button_quick).performClick();
        settle();
        // The expected toast comes from the same format resource, filled with the tip label and
        // 20, so a change to that limit must change here too.
        assertEquals(app.getString(R.string.message_field_minimum_length, app.getString(R.string.text_tip), 20),
                ShadowToast.getTextOfLatestToast());
        // A refused post must leave the writer open.
        assertFalse(writer.isFinishing());

        text.setText(TIP);
        writer.findViewById(R.id.check_in_post_button_quick).performClick();
        settle();
        assertEquals(app.getString(R.string.text_write_tip_post_success), ShadowToast.getTextOfLatestToast());
        assertTrue(writer.isFinishing());
        // Robolectric passes no results between activities, so the writer's result code, with no
        // data, goes to the summary by hand. receiveResult matches it to the request through the
        // intent that started the writer.
        shadowOf(summary).receiveResult(write.intent, shadowOf(writer).getResultCode(), null);
        settle();

        // now the tips row opens the venue's tips, which hold it
        summary.findViewById(R.id.tip_layout).performClick();
        // This is the second recorded start, because the writer's start was already taken from the
        // queue above.
        Intent tipsIntent = shadowOf(summary).getNextStartedActivityForResult().intent;
        assertEquals(VenueTipActivity.class.getName(), tipsIntent.getComponent().getClassName());
        VenueTipActivity tips = Robolectric.buildActivity(VenueTipActivity.class, tipsIntent).setup().get();
        settle();
        ListView list = tips.findViewById(R.id.list_view_tip);
        assertEquals(1, SignJobSupport.rows(list));
        // With header views the list's adapter wraps them first, so the first tip sits after
        // getHeaderViewsCount() positions.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(TIP, ((TextView) row.findViewById(R.id.text_post_body)).getText().toString());
    }
}
