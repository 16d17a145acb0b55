/*
 * Edits the signed-in user's profile through the settings screen and checks both the text shown
 * and what the server returns for that user. AsyncTasks run inline, so each dialog click followed
 * by settle() completes the save before the asserts run. A third test opens another user's
 * profile, follows its bio section to the details screen and reads the lines listed there.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Edit my profile from the settings screen, field by field; see another user's details. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditJobTest {

    private ApiServer server;
    private Context app;
    /**
     * Server id of the signed-in account, used to read the profile back from the server.
     */
    private String myId;

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        myId = SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /** Settings' profile row opens the edit screen. */
    private Activity openEditor() throws Exception {
        // Starts settings from an explicit intent and follows the row's click into the editor, so
        // the editor gets the intent that settings builds.
        Activity prefs = SignJobSupport.start(new Intent(app, PrefNewActivity.class));
        prefs.findViewById(R.id.setting_edit_info).performClick();
        Activity editor = SignJobSupport.start(shadowOf(prefs).getNextStartedActivity());
        settle();
        return editor;
    }

    /**
     * Each row opens a dialog holding one EditText. The field is looked up in the latest dialog
     * with no idle in between, so the click must show the dialog at once; the positive button
     * submits it.
     */
    private static void edit(Activity editor, int row, int field, String text) {
        editor.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the save, and any toast or refreshed text, come through before the caller asserts.
        settle();
    }

    /**
     * Reads the profile back from the server, so assertions see what was stored rather than what
     * the screen shows.
     */
    private JSONObject me() throws Exception {
        return new JSONObject(ActivityUtil.getAgent(app).doUsersShow(PrefUtil.getAuthorization(app), myId, 0, 0));
    }

    @Test
    public void aNewBioIsSavedAndShown() throws Exception {
        Activity editor = openEditor();
        // Only the label at the start of the completeness line is checked, not the value after it.
        assertTrue(((TextView) editor.findViewById(R.id.text_completeness)).getText().toString()
                .startsWith(editor.getString(R.string.text_user_completeness)));

        edit(editor, R.id.bio_tablerow, R.id.edit_user_bio, "I like noodles");

        assertEquals("I like noodles", ((TextView) editor.findViewById(R.id.user_bio_text)).getText().toString());
        assertEquals("I like noodles", me().getString("bio"));
    }

    @Test
    public void anInvalidEmailIsRefused() throws Exception {
        Activity editor = openEditor();

        // The text is not an address, and the editor refuses it with a toast.
        edit(editor, R.id.email_tablerow, R.id.edit_user_email, "not an address");

        assertEquals(editor.getString(R.string.message_invalid_email_address), ShadowToast.getTextOfLatestToast());
        // The server still holds the address createAccount gave (the nick plus @example.org),
        // which shows the refused value was not saved.
        assertEquals("ann@example.org", me().getString("email"));
    }

    @Test
    public void anotherUsersDetailsOpenFromTheirProfile() throws Exception {
        String bobId = SignJobSupport.createAccount("bob", "pw");
        // Sets bob's hometown through the API as bob himself, before his profile is opened, so the
        // details screen loads it.
        ActivityUtil.getAgent(app).doAccountSingleInfoEdit(new Authorization("bob", "pw"), "hometown", "Hangzhou");
        // The other user's profile is opened directly, with the id passed as an extra.
        Activity profile = SignJobSupport.start(new Intent(app, UserSummaryOthersActivity.class).putExtra("id", bobId));
        settle();

        UserAlbumJobTest.header(profile, R.id.bio_layout).performClick();
        Intent details = shadowOf(profile).getNextStartedActivity();
        assertEquals(AvatarShowActivity.class.getName(), details.getComponent().getClassName());
        Activity shown = SignJobSupport.start(details);
        settle();

        ViewGroup info = shown.findViewById(R.id.user_info_layout);
        StringBuilder text = new StringBuilder();
        // Joins the text of every child row that holds a text_info view, one per line; rows
        // without one are skipped.
        for (int i = 0; i < info.getChildCount(); i++) {
            TextView line = info.getChildAt(i).findViewById(R.id.text_info);
            if (line != null) {
                text.append(line.getText()).append('\n');
            }
        }
        // bob has no city: its line shows none
        assertTrue(text.toString(), text.toString().contains("Hangzhou") && !text.toString().contains("null"));
    }
}
