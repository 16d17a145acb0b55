/*
 * Drives sign-up end to end under Robolectric against an ApiServer that is started before each
 * test and stopped after it. The signUp helper opens the new sign-up screen from the sign page,
 * types a name and password, and clicks send. The tests then check what follows. A new name must
 * leave the device signed in as the stored account and raise the bind-phone dialog. Accepting that
 * dialog starts the guide and a SendMessageService whose run sends a "BIND " text. A taken name
 * must leave the screen open with a toast and no stored authorization.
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
import android.telephony.SmsManager;
import android.text.InputType;
import android.widget.EditText;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.contacts.SendMessageService;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Signing up from the sign page, with the phone-binding message, and a refused name. */
@RunWith(RobolectricTestRunner.class)
public class SignUpNewActivityJobTest {

    /**
     * Set in startServer before each test and handed to SignJobSupport.stopServer after it.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = SignJobSupport.startServer();
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /** Opens the sign-up screen from the sign page's register button, fills it in and sends it. */
    private static SignUpNewActivity signUp(String name, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The sign page gets an explicit Intent naming its own class and goes through setup(), so
        // it is created, started and resumed before its register button is clicked.
        SignNewActivity sign = Robolectric.buildActivity(SignNewActivity.class,
                new Intent(app, SignNewActivity.class)).setup().get();
        sign.findViewById(R.id.register).performClick();
        // The click only records the started intent on the sign page's shadow. The sign-up screen
        // exists once SignJobSupport.start turns that intent into an activity, and the cast
        // requires that activity to be SignUpNewActivity.
        SignUpNewActivity signUp = (SignUpNewActivity) SignJobSupport.start(
                shadowOf(sign).getNextStartedActivity());
        ((EditText) signUp.findViewById(R.id.edit_screen_name)).setText(name);
        ((EditText) signUp.findViewById(R.id.edit_password)).setText(password);
        // The helper returns right after the click, so callers must wait for the server's answer
        // themselves, as the tests do with awaitDialog and runUntil.
        signUp.findViewById(R.id.button_sign_up).performClick();
        return signUp;
    }

    @Test
    public void signingUpCreatesTheAccountBindsThePhoneAndOpensTheGuide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SignUpNewActivity signUp = signUp("newcomer", "secret1");

        // The server and preference checks below come only after this dialog is found, so the
        // sign-up request has been answered by then.
        AlertDialog bindPhone = SignJobSupport.awaitDialog(
                app.getString(R.string.text_confirm_bind_phone_message));
        assertNotNull(bindPhone);
        // the server holds the account, and the device is signed in with it
        String stored = JsonUtil.toMultiapiResultJsonArray(ActivityUtil.getAgent(app).doMultiapi(
                "newcomer", "secret1", JsonUtil.signInJsonString(7))).getString(0);
        // The expected id comes from the first element of a multi-API sign-in result for the same
        // name and password. It is compared with the user id the app stored in preferences.
        assertEquals(JsonUtil.toUser(stored).getId(), PrefUtil.getUserId(app));
        assertEquals("newcomer", PrefUtil.getAuthorization(app).getAccount());

        bindPhone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click queued there, so the activity and service
        // starts it leads to are recorded before the shadows are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(ShowGuideV2Activity.class.getName(), next.getComponent().getClassName());
        // Accepting the binding must also finish the sign-up screen, not just start the guide on
        // top of it.
        assertTrue(signUp.isFinishing());

        // The service start is looked up on the application's shadow rather than the activity's.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendMessageService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself. The recorded intent is therefore
        // handed to an IntentService built here and handled synchronously, and only then can the
        // shadow SmsManager hold a sent message.
        Robolectric.buildIntentService(SendMessageService.class, service).create().handleIntent();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        // Only the "BIND " prefix is checked, and the rest of the text is left open.
        assertTrue(sms.getText().startsWith("BIND "));
    }

    @Test
    public void aTakenNameIsRefusedWithTheServersMessage() throws Exception {
        // The name is created first with a different password, so the sign-up below collides on
        // the name alone.
        SignJobSupport.createAccount("taken", "secret1");
        SignUpNewActivity signUp = signUp("taken", "secret2");

        // The refusal shows as a toast once the server has answered, so the test loops until any
        // toast exists before reading its text.
        SignJobSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("this name or email is taken", ShadowToast.getTextOfLatestToast());
        // A refusal must start nothing, keep the screen open and store no authorization.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertFalse(signUp.isFinishing());
        assertNull(PrefUtil.getAuthorization(signUp));
        // the password shows, hides and shows again, always as text the keyboard can type
        EditText password = signUp.findViewById(R.id.edit_password);
        // The expected value ORs the text class with the visible-password variation. A toggle that
        // replaced the whole input type with a bare variation would lose the class bit and fail
        // these equality checks.
        int shown = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        assertEquals(shown, password.getInputType());
        signUp.findViewById(R.id.btn_hide_show_pwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        signUp.findViewById(R.id.btn_hide_show_pwd).performClick();
        assertEquals(shown, password.getInputType());
    }

    @Test
    public void theOldSignUpScreenFromTheOldSignInScreenCreatesTheAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The old sign-in screen is built without an explicit intent, so Robolectric supplies a
        // default one.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.button_sign_up).performClick();
        // The cast requires the old path to open SignUpActivity, not SignUpNewActivity.
        SignUpActivity signUp = (SignUpActivity) SignJobSupport.start(shadowOf(signIn).getNextStartedActivity());
        ((EditText) signUp.findViewById(R.id.edit_screen_name)).setText("oldtimer");
        ((EditText) signUp.findViewById(R.id.edit_password)).setText("secret1");
        signUp.findViewById(R.id.button_sign_up).performClick();

        // The older path raises the same bind-phone dialog, and the account is already stored
        // before the dialog is answered.
        AlertDialog bindPhone = SignJobSupport.awaitDialog(
                app.getString(R.string.text_confirm_bind_phone_message));
        assertNotNull(bindPhone);
        assertEquals("oldtimer", PrefUtil.getAuthorization(app).getAccount());
        // Declining the binding leads to the friend-from-mail screen with sync_target set to
        // "main", unlike the accept in the first test, which leads to the guide.
        bindPhone.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(AddFriendFromMailNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("sync_target"));
    }
}
