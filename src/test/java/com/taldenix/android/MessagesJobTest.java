/*
 * Checks private messaging against a local ApiServer: "bob" is created and befriended while "ann"
 * stays signed in. openConversationWithBob walks from bob's profile page to the conversation
 * screen, building each recorded start into a real activity. The tests send a message and read it
 * in bob's inbox, delete a conversation bob started, and follow a site link in a message.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.rows;
import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.server.ApiServer;
import com.taldenix.android.usersummary.UserSummaryUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Send a friend a private message from their profile; it shows in their inbox. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    private ApiServer server;
    private Context app;
    private String bobId;

    @Before
    public void signIn() throws Exception {
        // Runs AsyncTasks inline, so sends and list loads finish before settle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Created before signing in, so the session that follows is ann's.
        bobId = SignJobSupport.createAccount("bob", "pw");
        SignJobSupport.signedIn("ann", "secret");
        SignJobSupport.befriend("bob", bobId);
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /** Opens the conversation with bob from his profile's message button. */
    private MessagesViewActivity openConversationWithBob() throws Exception {
        // A bare activity serves only as the starting point whose shadow records the profile
        // start.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserSummaryUtil.jumpToUserSummaryPage(from, bobId, null, "feed", false, 0, null);
        Activity page = SignJobSupport.start(shadowOf(from).getNextStartedActivity());
        settle();
        ListView summary = page.findViewById(R.id.lv_user_summary);
        // Row 0 of the profile list carries the message button.
        summary.getAdapter().getView(0, null, summary).findViewById(R.id.button_msg).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MessagesViewActivity.class.getName(), intent.getComponent().getClassName());
        MessagesViewActivity view = Robolectric.buildActivity(MessagesViewActivity.class, intent).setup().get();
        settle();
        return view;
    }

    @Test
    public void aMessageSentFromAProfileReachesThePeersInbox() throws Exception {
        MessagesViewActivity view = openConversationWithBob();
        assertEquals("bob", ((TextView) view.findViewById(R.id.message_view_title)).getText().toString());
        // The empty-conversation view shows before anything is sent.
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_message).getVisibility());

        // a blank message is not sent
        ((EditText) view.findViewById(R.id.edit_privatemessage)).setText("   ");
        view.findViewById(R.id.button_send).performClick();
        settle();
        assertEquals(app.getString(R.string.text_check_in_edit_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.edit_privatemessage)).setText("  See you at 8  ");
        view.findViewById(R.id.button_send).performClick();
        settle();

        assertEquals(app.getString(R.string.message_message_finish), ShadowToast.getTextOfLatestToast());
        ListView thread = view.findViewById(R.id.messages_list);
        assertEquals(1, rows(thread));
        View row = thread.getAdapter().getView(thread.getHeaderViewsCount(), null, thread);
        assertEquals("See you at 8", ((TextView) row.findViewById(R.id.text_post_body)).getText().toString());

        // bob's inbox lists the conversation with ann, and opens it
        PrefUtil.saveAccount(app, "bob", "pw", bobId, "");
        MessagesActivity inbox = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        settle();
        ListView list = inbox.findViewById(R.id.messages_list);
        assertEquals(1, rows(list));
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("ann", ((TextView) item.findViewById(R.id.text_user_name)).getText().toString());
        assertEquals("See you at 8", ((TextView) item.findViewById(R.id.text_post_body)).getText().toString());
        // Opening the inbox row starts the conversation screen.
        list.performItemClick(item, 0, 0);
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(MessagesViewActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aDeletedConversationLeavesTheInbox() throws Exception {
        // Sent as bob with his own credentials, while the stored account stays ann's, so the
        // message lands in her inbox.
        ActivityUtil.getAgent(app).doMessageSend(new Authorization("bob", "pw"), PrefUtil.getUserId(app), "Hi ann");
        MessagesActivity inbox = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        settle();
        ListView list = inbox.findViewById(R.id.messages_list);
        assertEquals(1, rows(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Started for a result, so the conversation screen's result can later be handed back to
        // the inbox.
        ShadowActivity.IntentForResult open = shadowOf(inbox).getNextStartedActivityForResult();
        MessagesViewActivity view = Robolectric.buildActivity(MessagesViewActivity.class, open.intent).setup().get();
        settle();

        // The menu click raises the dialog whose positive button is pressed on the next line, and
        // the conversation screen then finishes.
        shadowOf(view).clickMenuItem(7003);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(view.isFinishing());
        // Passing the conversation screen's result back to the inbox is what removes the row from
        // its list.
        shadowOf(inbox).receiveResult(open.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        assertEquals(0, rows(list));
        String left = ActivityUtil.getAgent(app).doMessagesList(PrefUtil.getAuthorization(app), 1, 10);
        // The server also lists no messages, so the delete reached it.
        assertEquals(0, new JSONObject(left).getJSONArray("messages").length());
    }

    @Test
    public void aLinkToTheSiteInAMessageOpensThatPage() throws Exception {
        ActivityUtil.getAgent(app).doMessageSend(new Authorization("bob", "pw"), PrefUtil.getUserId(app),
                "See http://www.taldenix.com/help#faq");
        MessagesViewActivity view = openConversationWithBob();
        ListView thread = view.findViewById(R.id.messages_list);
        TextView body = thread.getAdapter().getView(thread.getHeaderViewsCount(), null, thread)
                .findViewById(R.id.text_post_body);
        ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)[0].onClick(body);
        String opened = shadowOf(view).getNextStartedActivity().getDataString();
        // The opened address gains a sid query parameter before the fragment while keeping the
        // path and the "#faq" fragment.
        assertTrue(opened, opened.startsWith("http://www.taldenix.com/help?sid="));
        assertTrue(opened, opened.endsWith("#faq"));
    }
}
