/*
 * Drives the sign-in flow under Robolectric against a local ApiServer that is started before each
 * test and stopped after it. Each test first creates an account through SignJobSupport, reaches a
 * sign-in screen, fills the account and password fields and clicks the button. The outcome is read
 * from the next started intent, from toasts and dialogs, and from what PrefUtil has stored. The
 * app answers from the server in the background, so the tests wait with
 * SignJobSupport.nextStarted, runUntil or awaitDialog rather than with a single looper idle.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in from the sign page, a wrong password, a forgotten password, signing out. */
@RunWith(RobolectricTestRunner.class)
public class SignInNewActivityJobTest {

    /**
     * Started fresh for each test; startServer also points the app at it through the
     * taldenix.api.host system property, which stopServer clears again.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = SignJobSupport.startServer();
    }

    @After
    public void stopServer() {
        // Waits for the app's running background tasks before stopping, so a late answer from this
        // test cannot land in the next one.
        SignJobSupport.stopServer(server);
    }

    /** Opens the sign-in screen from the sign page's log-in button. */
    private static SignInNewActivity openSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Goes through the sign page rather than building SignInNewActivity directly, so the
        // sign-in screen is started with the intent the sign page itself builds.
        SignNewActivity sign = Robolectric.buildActivity(SignNewActivity.class,
                new Intent(app, SignNewActivity.class)).setup().get();
        sign.findViewById(R.id.login).performClick();
        // The click only records the start request in the shadow; SignJobSupport.start builds and
        // sets up the activity named by that intent, and the cast fails if the log-in button
        // opened some other screen.
        return (SignInNewActivity) SignJobSupport.start(shadowOf(sign).getNextStartedActivity());
    }

    /**
     * The request goes to the server after the click, so callers must wait afterwards for its
     * outcome.
     */
    private static void signIn(SignInNewActivity signIn, String account, String password) {
        ((EditText) signIn.findViewById(R.id.edit_account)).setText(account);
        ((EditText) signIn.findViewById(R.id.edit_password)).setText(password);
        signIn.findViewById(R.id.button_sign_in).performClick();
    }

    @Test
    public void signingInStoresTheAccountAndOpensTheGuideThenSigningOutInTheSettingsClearsIt() throws Exception {
        // The returned id is the server's, and it is checked below against the user id the app
        // stored on sign-in.
        String id = SignJobSupport.createAccount("walker", "secret1");
        SignInNewActivity signIn = openSignIn();

        signIn(signIn, "walker", "secret1");
        // Polls until the sign-in screen starts another activity: up to 500 rounds of a 20 ms
        // sleep and 100 ms of looper time. A null here means nothing started in that window, and
        // the next line would throw.
        Intent next = SignJobSupport.nextStarted(signIn);

        assertEquals(ShowGuideV2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("guide_source_sign_in", next.getStringExtra("show_add_friends_guide"));
        assertEquals("walker", PrefUtil.getAuthorization(signIn).getAccount());
        assertEquals(id, PrefUtil.getUserId(signIn));
        assertEquals("walker", PrefUtil.getUserNick(signIn));
        assertTrue(signIn.isFinishing());

        // Settings is built directly and relies on the account stored by the sign-in above still
        // being in preferences.
        PrefNewActivity settings = Robolectric.buildActivity(PrefNewActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        // Idling once runs the click's posted work so the confirm dialog can appear; awaitDialog
        // then matches it by its message text and returns null if a different dialog is the latest
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = SignJobSupport.awaitDialog(settings.getString(R.string.message_user_confirm_logout));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent signPage = SignJobSupport.nextStarted(settings);

        assertEquals(SignNewActivity.class.getName(), signPage.getComponent().getClassName());
        // The sign page learns it was reached by signing out through the is_sign_out extra, which
        // reads as false when absent.
        assertTrue(signPage.getBooleanExtra("is_sign_out", false));
        assertNull(PrefUtil.getAuthorization(settings));
    }

    @Test
    public void aWrongPasswordIsRefusedAndNobodyIsSignedIn() throws Exception {
        SignJobSupport.createAccount("walker", "secret1");
        SignInNewActivity signIn = openSignIn();

        signIn(signIn, "walker", "wrong");
        // A refused sign-in starts nothing, so there is no intent to wait for; the test waits for
        // the first toast instead, polling for about ten seconds of sleep at most.
        SignJobSupport.runUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // Consumes the shadow's recorded start requests; null means the screen did not move on.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertNull(PrefUtil.getAuthorization(signIn));
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void forgottenPasswordMailIsSentOnlyForAKnownEmail() throws Exception {
        SignJobSupport.createAccount("walker", "secret1");
        SignInNewActivity signIn = openSignIn();

        // Runs the same dialog sequence twice on one screen. The first address matches the account
        // createAccount made (the nick plus @example.org); the second matches none.
        for (String email : new String[] {"walker@example.org", "nobody@example.org"}) {
            signIn.findViewById(R.id.txt_forgot_password).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The cast below treats the dialog's custom view as the EditText itself.
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText(email);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Both expected messages are formatted with the typed address, so they differ only by
            // which string resource the server's answer selects.
            String expected = "walker@example.org".equals(email)
                    ? signIn.getString(R.string.check_email_from_taldenix, email)
                    : signIn.getString(R.string.no_taldenix_account_email, email);
            // The email is the assertion message, so a failure names the address whose reply never
            // showed.
            assertNotNull(email, SignJobSupport.awaitDialog(expected));
            // Calling awaitDialog again returns at once, because runUntil checks its condition
            // before sleeping. The negative button closes the reply so that the next round's
            // latest dialog is the new forgot-password dialog.
            SignJobSupport.awaitDialog(expected).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theOldSignInScreenSignsInAndOffersToAddFriends() throws Exception {
        SignJobSupport.createAccount("walker", "secret1");
        // The older SignInActivity is built directly rather than through the sign page. After
        // signing in it leads to the add-friends screen instead of the guide.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.edit_account)).setText("walker");
        ((EditText) signIn.findViewById(R.id.edit_password)).setText("secret1");
        signIn.findViewById(R.id.button_sign_in).performClick();

        Intent next = SignJobSupport.nextStarted(signIn);
        assertEquals(AddFriendFromMailNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("walker", PrefUtil.getAuthorization(signIn).getAccount());
    }
}
