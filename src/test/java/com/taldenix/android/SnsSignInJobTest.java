/*
 * Exercises social sign-in under Robolectric against an ApiServer started per test. Weibo single
 * sign-on is primed through SsoHandler.authorizeNextForTest. The WebView login page of
 * SnsSignInActivity is driven by calling its JavaScript bridge directly through pageCalls. A
 * social user new to the server is sent to SignInUpActivity to pick a password, after which the
 * server must record the social binding. A user with a bound id, or one whose page hands back
 * known credentials, goes to the guide. The last two tests limit stored-account HTTP auth and
 * credential hand-back to the sign-in page.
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
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.server.ApiServer;
import com.weibo.sdk.android.sso.SsoHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Signing in through Weibo single sign-on and through an SNS web login page. */
@RunWith(RobolectricTestRunner.class)
public class SnsSignInJobTest {

    /** The Weibo token that the server's Weibo side knows as user 2600001, "Lin Yue". */
    private static final String WEIBO_TOKEN = "weibo-token-2600001";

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

    /**
     * Each call builds a new sign page with an explicit intent naming its class and takes it
     * through setup(), so each test gets its own.
     */
    private static SignNewActivity signPage() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(SignNewActivity.class, new Intent(app, SignNewActivity.class))
                .setup().get();
    }

    /** Calls the page's JavaScript bridge as a WebView does: only @JavascriptInterface methods. */
    private static void pageCalls(WebView web, String method, String... args) throws Exception {
        // The bridge is the object the web screen registered under the name "taldenix", fetched
        // from the WebView's shadow.
        Object bridge = shadowOf(web).getJavascriptInterface("taldenix");
        for (Method m : bridge.getClass().getMethods()) {
            // Matching by name and argument count, rather than by exact parameter types, is enough
            // because every argument the tests pass is a String. getMethods lists only public
            // methods, inherited ones included.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // A matching method without the annotation fails the test instead of being called,
                // because a real WebView would hide it from the page's script.
                assertTrue(method + " is not exposed to the page",
                        m.isAnnotationPresent(JavascriptInterface.class));
                // The cast to Object[] spreads the strings as separate arguments instead of
                // passing the array as one argument.
                m.invoke(bridge, (Object[]) args);
                // Idling runs whatever the bridge call queued on the main looper, such as an
                // activity start, before the caller inspects the result.
                shadowOf(Looper.getMainLooper()).idle();
                // Returning after the first match means at most one method is invoked per call.
                return;
            }
        }
        // Reached when no public method has that name and argument count.
        throw new AssertionError("no " + method + " on the bridge");
    }

    @Test
    public void aNewWeiboUserCompletesTheAccountWhichIsThenBoundToWeibo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SignNewActivity sign = signPage();
        // Called before the Weibo button is clicked, with the token the server knows and "3600" as
        // the expiry. The later doSina_login checks use the same token and 3600L.
        SsoHandler.authorizeNextForTest(WEIBO_TOKEN, "3600");
        sign.findViewById(R.id.sina_sso_login).performClick();

        // The Weibo user has no account on the server, so the next screen must be
        // SignInUpActivity, where the account is completed rather than signed in.
        Intent complete = SignJobSupport.nextStarted(sign);
        assertEquals(SignInUpActivity.class.getName(), complete.getComponent().getClassName());
        SignInUpActivity signInUp = (SignInUpActivity) SignJobSupport.start(complete);
        // The account field arrives prefilled with the profile's two-word name with its space
        // removed. Only a password is typed below, so that prefilled account is the one created.
        assertEquals("LinYue", ((TextView) signInUp.findViewById(R.id.edit_user_account)).getText().toString());
        ((EditText) signInUp.findViewById(R.id.edit_user_password)).setText("secret1");
        signInUp.findViewById(R.id.button_add_taldenix).performClick();

        AlertDialog bindPhone = SignJobSupport.awaitDialog(
                app.getString(R.string.text_confirm_bind_phone_message));
        assertNotNull(bindPhone);
        // Declining the phone binding still leads to the guide, and the stored authorization is
        // the prefilled account.
        bindPhone.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShowGuideV2Activity.class.getName(),
                shadowOf(signInUp).getNextStartedActivity().getComponent().getClassName());
        assertEquals("LinYue", PrefUtil.getAuthorization(app).getAccount());
        // the account now holds the Weibo binding
        SignJobSupport.runUntil(() -> {
            try {
                return ActivityUtil.getAgent(app).doSina_login(WEIBO_TOKEN, "1", 3600L).contains("LinYue");
            } catch (Exception e) {
                return false;
            }
        });
        // After polling succeeds, the same call's answer is parsed as an Authorization, so the
        // token must resolve to exactly this account, not merely mention it.
        assertEquals("LinYue", JsonUtil.toAuthorization(
                ActivityUtil.getAgent(app).doSina_login(WEIBO_TOKEN, "1", 3600L)).getAccount());
    }

    @Test
    public void aWeiboUserWithABoundAccountIsSignedStraightIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The account is created and bound to the Weibo user before the sign page exists, so the
        // SSO click below meets an existing binding.
        String id = SignJobSupport.createAccount("linyue", "secret1");
        ActivityUtil.getAgent(app).doSyncBind(new Authorization("linyue", "secret1"), "sina", "2600001", WEIBO_TOKEN);
        SignNewActivity sign = signPage();

        SsoHandler.authorizeNextForTest(WEIBO_TOKEN, "3600");
        sign.findViewById(R.id.sina_sso_login).performClick();
        // With a bound account no completion screen appears. The sign page itself starts the guide
        // and stores the bound account's credentials and the id createAccount returned.
        Intent next = SignJobSupport.nextStarted(sign);

        assertEquals(ShowGuideV2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("linyue", PrefUtil.getAuthorization(app).getAccount());
        assertEquals(id, PrefUtil.getUserId(app));
    }

    @Test
    public void theWebLoginPageHandsBackAKnownAccountWhichIsSignedIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SignJobSupport.createAccount("webber", "secret1");
        SignNewActivity sign = signPage();
        // The Facebook button starts SnsSignInActivity. The intent's sns_link extra is the URL its
        // WebView must have loaded.
        sign.findViewById(R.id.facebook_sso_login).performClick();
        Intent webIntent = shadowOf(sign).getNextStartedActivity();
        SnsSignInActivity web = (SnsSignInActivity) SignJobSupport.start(webIntent);
        WebView page = web.findViewById(R.id.SnSWebView);
        assertEquals(webIntent.getStringExtra("sns_link"), shadowOf(page).getLastLoadedUrl());

        // The page hands back credentials of an existing account. The web screen must answer by
        // starting SignNewActivity and finishing itself.
        pageCalls(page, "getSnsUserCredential", "webber", "secret1");
        Intent back = shadowOf(web).getNextStartedActivity();
        assertEquals(SignNewActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(web.isFinishing());

        // The sign page started from the web screen's intent is the one that signs in and opens
        // the guide.
        SignNewActivity again = (SignNewActivity) SignJobSupport.start(back);
        Intent next = SignJobSupport.nextStarted(again);
        assertEquals(ShowGuideV2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("webber", PrefUtil.getAuthorization(app).getAccount());
    }

    @Test
    public void theWebLoginPageHandsBackANewFacebookProfileWhichIsLinkedOnceTheAccountIsCompleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SignNewActivity sign = signPage();
        sign.findViewById(R.id.facebook_sso_login).performClick();
        SnsSignInActivity web = (SnsSignInActivity) SignJobSupport.start(shadowOf(sign).getNextStartedActivity());
        // the seed's Facebook account: uid and access token as the login page hands them back
        pageCalls(web.findViewById(R.id.SnSWebView), "getSnsUserInfo", "Ava Stone", "ava@facebook.example",
                "shanghai", "", "100004210", "fb-token-100004210");
        // A profile, unlike known credentials, sends the user straight from the web screen to
        // SignInUpActivity to pick a password.
        SignInUpActivity signInUp = (SignInUpActivity) SignJobSupport.start(shadowOf(web).getNextStartedActivity());
        ((EditText) signInUp.findViewById(R.id.edit_user_password)).setText("secret1");
        signInUp.findViewById(R.id.button_add_taldenix).performClick();

        // Only the presence of the bind-phone dialog is checked here. It marks that the account
        // exists, after which the Facebook link is polled for.
        assertNotNull(SignJobSupport.awaitDialog(app.getString(R.string.text_confirm_bind_phone_message)));
        // The signed-in user's social links are fetched with the stored authorization and user id
        // until one mentions facebook. Exceptions count as not yet linked.
        SignJobSupport.runUntil(() -> {
            try {
                return ActivityUtil.getAgent(app).doSyncsGetUserSns(PrefUtil.getAuthorization(app),
                        PrefUtil.getUserId(app)).contains("facebook");
            } catch (Exception e) {
                return false;
            }
        });
        // The final check wants the exact JSON pair "target":"facebook", which is stricter than
        // the bare word the poll waits for.
        assertTrue(ActivityUtil.getAgent(app).doSyncsGetUserSns(PrefUtil.getAuthorization(app),
                PrefUtil.getUserId(app)).contains("\"target\":\"facebook\""));
    }

    @Test
    public void theSignUpScreensQqLoginPageHandsBackANewProfileToCompleteTheAccount() throws Exception {
        // The sign-up screen is built without an explicit intent. Its QQ button opens the same web
        // screen, whose URL is checked only for containing login_qzone_request.
        SignUpNewActivity signUp = Robolectric.buildActivity(SignUpNewActivity.class).setup().get();
        signUp.findViewById(R.id.cn_qqBtn).performClick();
        SnsSignInActivity web = (SnsSignInActivity) SignJobSupport.start(shadowOf(signUp).getNextStartedActivity());
        WebView page = web.findViewById(R.id.SnSWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("login_qzone_request"));

        // With three strings, pageCalls picks the three-argument bridge method. The empty second
        // argument is passed as it is.
        pageCalls(page, "getQQSnsUserInfo", "Mei Chen", "", "qq-77");
        SignInUpActivity signInUp = (SignInUpActivity) SignJobSupport.start(
                shadowOf(web).getNextStartedActivity());

        // The account arrives as the two-word name with its space removed. The title is the
        // welcome string formatted with that same account.
        assertEquals("MeiChen", ((TextView) signInUp.findViewById(R.id.edit_user_account)).getText().toString());
        assertEquals(signInUp.getString(R.string.text_sns_welcome_title, "MeiChen"),
                ((TextView) signInUp.findViewById(R.id.main_top_title)).getText().toString());
        // the password shows, hides and shows again, always as text the keyboard can type
        EditText password = signInUp.findViewById(R.id.edit_user_password);
        // The comparison is on the whole input type, so the text class bit must survive each
        // toggle, as on the sign-up screen.
        int shown = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        assertEquals(shown, password.getInputType());
        signInUp.findViewById(R.id.btn_hide_show_pwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        signInUp.findViewById(R.id.btn_hide_show_pwd).performClick();
        assertEquals(shown, password.getInputType());
    }

    @Test
    public void theStoredAccountAnswersOnlyTheSignInPagesOwnHost() throws Exception {
        // An authorization is stored first. It is what the web screen may hand to an HTTP auth
        // request.
        SignJobSupport.signedIn("ann", "secret");
        SignNewActivity sign = signPage();
        sign.findViewById(R.id.facebook_sso_login).performClick();
        Intent webIntent = shadowOf(sign).getNextStartedActivity();
        WebView page = SignJobSupport.start(webIntent).findViewById(R.id.SnSWebView);
        // A one-element array lets the anonymous handler record what it got, since an inner class
        // can only capture effectively final locals.
        String[] sent = new String[1];
        // Only proceed records anything. While nothing reaches it, sent[0] stays null.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String account, String password) {
                sent[0] = account + ":" + password;
            }
        };
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The realm is empty in both calls, so the host is all that differs. A host other than the
        // sign-in page's must get no credentials.
        client.onReceivedHttpAuthRequest(page, handler, "news.example", "");
        assertNull(sent[0]);
        // The host parsed from the sns_link extra is the sign-in page's own. There the stored
        // account and password must reach proceed, joined here as account:password.
        client.onReceivedHttpAuthRequest(page, handler, Uri.parse(webIntent.getStringExtra("sns_link")).getHost(), "");
        assertEquals("ann:secret", sent[0]);
    }

    @Test
    public void onlyTheSignInPagesCanHandBackAnAccount() throws Exception {
        SignNewActivity sign = signPage();
        sign.findViewById(R.id.facebook_sso_login).performClick();
        Intent webIntent = shadowOf(sign).getNextStartedActivity();
        SnsSignInActivity web = (SnsSignInActivity) SignJobSupport.start(webIntent);
        WebView page = web.findViewById(R.id.SnSWebView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // After the page moves off the sign-in link, a credential call must be ignored: nothing is
        // started and the screen stays open.
        client.onPageStarted(page, "http://news.example/", null); // a link the user follows
        pageCalls(page, "getSnsUserCredential", "webber", "secret1");
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());

        // A URL made of the sign-in link plus a query counts as being back on the sign-in page.
        // The same call then starts SignNewActivity.
        client.onPageStarted(page, webIntent.getStringExtra("sns_link") + "?done=1", null); // back from the SNS
        pageCalls(page, "getSnsUserCredential", "webber", "secret1");
        assertEquals(SignNewActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
