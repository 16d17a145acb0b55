package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** An NFC tag at a venue opens the venue and checks in there; taldenix:// links open the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class NfcDeepLinkJobTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = SignJobSupport.startServer();
        // Background work runs on the calling thread, but its results are still queued on the main
        // looper and need idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /** The intent Android delivers for a tag held to the phone: its id, and its NDEF message. */
    private static Intent tagDiscovered(byte[] id) {
        // setClassName makes the intent explicit, so buildActivity delivers it to NfcTagActivity
        // without any intent-filter matching.
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.setClassName(RuntimeEnvironment.getApplication(), NfcTagActivity.class.getName());
        // The id bytes go in EXTRA_ID, as Android delivers them for a discovered tag.
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        // A single-record NDEF message with a URI record; the test checks only that the tag leads
        // to venue v1.
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {
                new NdefMessage(NdefRecord.createUri("http://example.org/t")) });
        return intent;
    }

    /**
     * The seven-byte tag id every test here sends.
     */
    private static final byte[] VENUE_TAG = { 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4,
            (byte) 0xE5, (byte) 0xF6 };

    @Test
    public void scanningTheVenuesTagOpensItAndChecksInThereWithNfc() throws Exception {
        // Only this test signs in; scanningSignedOutAsksToSignIn runs with no account so the tag
        // leads to sign-in.
        SignJobSupport.signedIn("reader", "secret");
        // Reports the NFC system feature, so the venue page can offer NFC check-in as asserted
        // below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);

        Activity nfc = Robolectric.buildActivity(NfcTagActivity.class, tagDiscovered(VENUE_TAG)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The tag screen only forwards: it starts the venue page with the venue id in guid and
        // finishes.
        Intent next = shadowOf(nfc).getNextStartedActivity();
        assertEquals(VenueSummaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v1", next.getStringExtra("guid"));
        assertTrue(nfc.isFinishing());

        // the venue page offers NFC check-in and, with the tag's key, checks in at once
        Activity venue = Robolectric.buildActivity(VenueSummaryActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(venue.getString(R.string.text_check_in_nfc_supported), ((TextView) venue.findViewById(R.id.nfc_bar)).getText().toString());
        assertEquals(View.VISIBLE, venue.findViewById(R.id.nfc_bar).getVisibility());
        // No click happens on the venue page; the check-in screen was started during its setup.
        Intent toCheckIn = shadowOf(venue).getNextStartedActivity();
        assertEquals(CheckInActivity.class.getName(), toCheckIn.getComponent().getClassName());
        // on a fresh install no screen on the way fetched the activity icons
        Activity checkIn = Robolectric.buildActivity(CheckInActivity.class, toCheckIn).setup().get();
        // The quick post button sends the check-in without further input.
        checkIn.findViewById(R.id.check_in_post_button_quick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // RESULT_OK is set only once the post request has returned, which is why the looper was
        // idled first.
        assertEquals(Activity.RESULT_OK, shadowOf(checkIn).getResultCode());

        // its post, opened by its taldenix:// comment link, says it was an NFC check-in
        String postId = ((FeedBack) shadowOf(checkIn).getResultIntent().getSerializableExtra("feed_back")).getPostId();
        // PluginActivity handles the link and forwards it to CommentActivity with the post as a
        // CommonEvent.
        Intent post = shadowOf(Robolectric.buildActivity(PluginActivity.class, commentLink(postId)).setup().get())
                .getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(postId, ((CommonEvent) post.getSerializableExtra("common_event")).getPostId());
        Activity detail = Robolectric.buildActivity(CommentActivity.class, post).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView comments = detail.findViewById(R.id.list_view_comment);
        // getView(0, null, ...) builds the first row directly without a layout pass; its nfc_bar
        // being visible marks the post as an NFC check-in.
        assertEquals(View.VISIBLE, comments.getAdapter().getView(0, null, comments).findViewById(R.id.nfc_bar).getVisibility());
    }

    private static Intent commentLink(String postId) {
        // ACTION_VIEW with CATEGORY_BROWSABLE is how a clicked link is dispatched. resolveActivity
        // finds the activity whose filter accepts the taldenix scheme, and setComponent makes the
        // intent explicit for buildActivity. If no filter matches, resolveActivity returns null
        // and the chain throws, failing the test.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("taldenix://plugin/comment/" + postId))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        return link.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).getComponentInfo().getComponentName());
    }

    @Test
    public void scanningSignedOutAsksToSignIn() throws Exception {
        // No looper idling is needed: the sign-in screen is started during setup, before any
        // request could return.
        Activity nfc = Robolectric.buildActivity(NfcTagActivity.class, tagDiscovered(VENUE_TAG)).setup().get();

        assertEquals(SignNewActivity.class.getName(),
                shadowOf(nfc).getNextStartedActivity().getComponent().getClassName());
    }
}
