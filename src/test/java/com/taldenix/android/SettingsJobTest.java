/*
 * Drives the settings hub, PrefNewActivity, and the screens its rows open, against a local
 * ApiServer, with "ann" signed in before each test. Each screen is opened by clicking its row and
 * starting the recorded intent, since Robolectric does not launch activities by itself. Results
 * are handed back with receiveResult. After each step that talks to the server, settle() runs so
 * its answers are in place. The tests cover the city, feedback, push notifications, the privacy
 * page, the language, the about page, and linking accounts for sync either through a dialog or
 * through a web page.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.NotificationKeepService;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.HttpUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The settings hub and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private ApiServer server;
    private Context app;
    private String annId;
    /**
     * The settings activity is built once per test, and every test opens its screens from it.
     */
    private PrefNewActivity settings;

    @Before
    public void signIn() throws Exception {
        // Background tasks run inline, so server calls finish inside the click that started them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        annId = SignJobSupport.signedIn("ann", "secret");
        // settle() after setup lets the hub finish loading before any row is clicked.
        settings = Robolectric.buildActivity(PrefNewActivity.class).setup().get();
        settle();
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /**
     * Clicks a settings row and starts the activity it asked for, returning that screen.
     */
    private Activity open(int row) throws Exception {
        settings.findViewById(row).performClick();
        return SignJobSupport.start(shadowOf(settings).peekNextStartedActivity());
    }

    @Test
    public void changingTheCityStoresItOnTheAccountAndShowsItInTheSettings() throws Exception {
        settings.findViewById(R.id.setting_change_city).performClick();
        // The city screen is started for a result, so the request is kept for handing the answer
        // back later.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        ChangeCityActivity city = Robolectric.buildActivity(ChangeCityActivity.class, pick.intent).setup().get();
        settle();
        Spinner region = city.findViewById(R.id.change_city_spinner_province);
        // Position 2 of the province spinner must be Zhejiang, and once it is chosen, position 1
        // of the city spinner must be Ningbo. settle() after each selection lets the city list
        // reload.
        assertEquals("Zhejiang", region.getItemAtPosition(2));
        region.setSelection(2);
        settle();
        Spinner cities = city.findViewById(R.id.change_city_spinner_city);
        assertEquals("Ningbo", cities.getItemAtPosition(1));
        cities.setSelection(1);
        settle();

        city.findViewById(R.id.button_change_city).performClick();
        settle();

        assertTrue(city.isFinishing());
        // The city is read back from the server's user record, where it is stored in lower case
        // ("ningbo") while the spinner shows "Ningbo".
        assertEquals("ningbo", new JSONObject(ActivityUtil.getAgent(app).doUsersShow(
                PrefUtil.getAuthorization(app), annId, 3, 0)).getString("city"));
        // The city screen's result is handed to the hub by hand, and the hub's city text must then
        // show the stored value.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("ningbo", ((TextView) settings.findViewById(R.id.city_text)).getText().toString());
        // A second city screen built from the same intent must start with Ningbo already selected.
        Activity again = Robolectric.buildActivity(ChangeCityActivity.class, pick.intent).setup().get();
        settle();
        assertEquals("Ningbo", ((Spinner) again.findViewById(R.id.change_city_spinner_city)).getSelectedItem());
    }

    @Test
    public void feedbackIsSentButBlankFeedbackIsRefused() throws Exception {
        Activity feedback = open(R.id.setting_userfeedback);
        EditText text = feedback.findViewById(R.id.edit_userfeedback);

        // Whitespace-only text is refused with a toast before anything is sent.
        text.setText("   ");
        feedback.findViewById(R.id.button_userfeedback).performClick();
        assertEquals(app.getString(R.string.text_check_in_edit_empty), ShadowToast.getTextOfLatestToast());

        text.setText("The map page is slow");
        feedback.findViewById(R.id.button_userfeedback).performClick();
        settle();
        // Real text is sent, confirmed with a toast, and the feedback screen closes.
        assertEquals(app.getString(R.string.message_sendfeedback_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void turningPushOffStopsThePushServiceWhenLeaving() throws Exception {
        Activity notifications = open(R.id.setting_notification);
        CheckBox push = notifications.findViewById(R.id.check_box_notification);
        // Push starts switched on. One click turns the preference off at once.
        assertTrue(push.isChecked());
        push.performClick();
        assertTrue(!PrefUtil.isNotificationIsOn(app));

        // The push service is only told to stop when the screen is left with the back key. The
        // started-service intent carries the stop action.
        notifications.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationKeepService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_STOP", service.getAction());
    }

    @Test
    public void thePrivacyPageOpensWithAFreshSession() throws Exception {
        Activity privacy = open(R.id.setting_privacy);
        settle();
        String page = shadowOf((WebView) privacy.findViewById(R.id.browser)).getLastLoadedUrl();
        // The second check asserts that a non-empty session id follows "sid=", not just the
        // parameter name.
        assertTrue(page, page.startsWith("http://embeddedpage.app.example/settings/privacy?sid="));
        assertTrue(page, page.length() > "http://embeddedpage.app.example/settings/privacy?sid=".length());
    }

    @Test
    public void choosingEnglishRestartsTheAppAndTheSettingsShowIt() throws Exception {
        settings.findViewById(R.id.setting_language).performClick();
        // The language screen is started for a result, but only its own started activity is
        // checked here.
        Activity language = SignJobSupport.start(shadowOf(settings).getNextStartedActivityForResult().intent);
        ((Spinner) language.findViewById(R.id.change_language_spinner)).setSelection(3);
        language.findViewById(R.id.button_change_language).performClick();

        // Choosing a language restarts the app at the splash screen. A newly built hub must then
        // show the chosen language, which position 3 of the spinner gives as English.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(language).getNextStartedActivity().getComponent().getClassName());
        PrefNewActivity again = Robolectric.buildActivity(PrefNewActivity.class).setup().get();
        assertEquals("English", ((TextView) again.findViewById(R.id.language_text)).getText().toString());
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        Activity about = open(R.id.setting_aboutus);
        assertTrue(((TextView) about.findViewById(R.id.aboutUs_TextView)).getText().toString()
                .contains("Taldenix for Android 1.0"));
    }

    /** Taps a target in the sync settings' list; returns its row, as drawn before the tap. */
    private static View tapTarget(ListView targets, String target) {
        // All rows are scanned, so with duplicate targets the last match wins. at stays -1 when no
        // row matches.
        int at = -1;
        for (int i = 0; i < targets.getCount(); i++) {
            if (target.equals(((SyncSetting) targets.getItemAtPosition(i)).getTarget())) {
                at = i;
            }
        }
        // Drawing the row with no recycled view builds it from the adapter's state before the
        // click. Checks on the returned row therefore see the pre-tap state.
        View row = targets.getAdapter().getView(at, null, targets);
        targets.performItemClick(row, at, at);
        return row;
    }

    /**
     * The target must sit at position 0, and a freshly drawn copy of that row must show its sync
     * box ticked.
     */
    private static boolean linkedFirst(ListView targets, String target) {
        return target.equals(((SyncSetting) targets.getItemAtPosition(0)).getTarget())
                && ((CheckBox) targets.getAdapter().getView(0, null, targets).findViewById(R.id.checkbox_sync_sns)).isChecked();
    }

    @Test
    public void linkingAnAccountForSyncShowsItLinked() throws Exception {
        Activity sync = open(R.id.setting_sync);
        settle();
        ListView targets = sync.findViewById(R.id.list_view_sync_setting);
        View row = tapTarget(targets, "qzone");
        // The qzone row starts unlinked, and tapping it opens a dialog asking for the account.
        assertTrue(!((CheckBox) row.findViewById(R.id.checkbox_sync_sns)).isChecked());

        // an account the SNS does not know is refused; the one it knows links
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_sync_account)).setText("ann.q");
        ((EditText) ask.findViewById(R.id.edit_sync_password)).setText("pw");
        ask.findViewById(R.id.button_sync).performClick();
        settle();
        // The first credentials are refused with a toast, and the dialog stays open, so the same
        // dialog is filled again for the second try.
        assertEquals("This qzone account could not be linked: check the account and password", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.edit_sync_account)).setText("linyue@qzone.example");
        ((EditText) ask.findViewById(R.id.edit_sync_password)).setText("lotus");
        ask.findViewById(R.id.button_sync).performClick();
        settle();

        // Once linked, qzone is expected first in the list, with its box ticked.
        assertTrue(linkedFirst(targets, "qzone"));
    }

    @Test
    public void linkingOnTheTargetsWebPageShowsItLinked() throws Exception {
        Activity sync = open(R.id.setting_sync);
        settle();
        ListView targets = sync.findViewById(R.id.list_view_sync_setting);
        tapTarget(targets, "renren");
        // Tapping renren opens SyncSettingActivity for a result instead of the dialog, loading the
        // link page in its WebView.
        Intent page = shadowOf(sync).getNextStartedActivityForResult().intent;
        SyncSettingActivity web = Robolectric.buildActivity(SyncSettingActivity.class, page).setup().get();
        WebView browser = web.findViewById(R.id.browser);

        // the page's form, sent as the browser sends it, links the account and calls the page's bridge
        String answer = HttpUtil.doPost(shadowOf(browser).getLastLoadedUrl(), null, "ann", "secret",
                Map.of("s_id", "linyue@renren.example", "s_pass", "lantern"));
        // The server's answer to the form must contain the call to the page's "taldenix" bridge.
        // The bridge is then called directly, since Robolectric's WebView runs no page script.
        assertTrue(answer.contains("taldenix.finishActivity('renren')"));
        ((SyncSettingActivity.JavascriptInterface) shadowOf(browser).getJavascriptInterface("taldenix")).finishActivity("renren");
        assertEquals(app.getString(R.string.text_sync_set_successfully, "renren"), ShadowToast.getTextOfLatestToast());
        // The web screen's result code is handed back with no data. After settle(), renren must be
        // listed first and ticked.
        shadowOf(sync).receiveResult(page, shadowOf(web).getResultCode(), null);
        settle();
        assertTrue(linkedFirst(targets, "renren"));
    }
}
