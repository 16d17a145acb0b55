/*
 * Drives the find-friends-from-contacts flow in Robolectric against a local API server. Before
 * each test, AsyncTasks are made to run inline, the server is started, accounts for bob and carl
 * are created, ann is signed in and AddressBook is installed as the contacts provider. The test
 * taps the address-book source and confirms, starts the contact-reading service by hand and checks
 * the matches. It then follows bob, checks on the server that ann now follows him, and invites
 * all.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.contacts.ReadContactService;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.server.ApiServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Find friends among the phone's contacts, follow one and invite them all. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendJobTest {

    /** The host's address book: bob's and carl's e-mail addresses and a phone number. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row carries one value, so only a one-column projection fits;
            // MatrixCursor.addRow rejects an array of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                cursor.addRow(new Object[] {"bob@example.org"});
                cursor.addRow(new Object[] {"carl@example.org"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[] {"13800000000"});
            }
            // Any other URI gives an empty cursor with the asked columns.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ApiServer server;
    private Context app;
    private String bobId;

    @Before
    public void signIn() throws Exception {
        // Runs every AsyncTask on the calling thread, so the screens' background work has finished
        // when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        bobId = SignJobSupport.createAccount("bob", "pw");
        SignJobSupport.createAccount("carl", "pw");
        SignJobSupport.signedIn("ann", "secret");
        // Queries under the contacts authority, the e-mail and phone tables included, now reach
        // AddressBook.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                Robolectric.setupContentProvider(AddressBook.class));
    }

    @After
    public void stopServer() {
        // Runs after a failing test too, so the server never outlives its test.
        SignJobSupport.stopServer(server);
    }

    @Test
    public void aContactOnTheAppIsFoundAndFollowed() throws Exception {
        Activity finder = SignJobSupport.start(new Intent(app, AddFriendFromMailNewActivity.class));
        SignJobSupport.runUntil(() -> ((TableLayout) finder.findViewById(
                R.id.gv_sns_list)).getChildCount() > 0);

        // the address-book cell is the last of the sources; the app asks before it uploads
        TableLayout sources = finder.findViewById(R.id.gv_sns_list);
        ViewGroup lastRow = (ViewGroup) sources.getChildAt(sources.getChildCount() - 1);
        lastRow.getChildAt(lastRow.getChildCount() - 1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The label is checked before the press, so a changed dialog fails here.
        assertEquals("Add friends", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started service is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        // the phone reads its contacts in a service, as the host runs a started service
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(read);
        // Robolectric only records started services, so the service is built from the captured
        // intent and its onStartCommand is called with flags 0 and start id 1.
        Robolectric.buildService(ReadContactService.class, read).create().startCommand(0, 1);
        ListView found = finder.findViewById(R.id.sns_contact_list);
        // The list has header views, so found rows are counted past getHeaderViewsCount.
        SignJobSupport.runUntil(() -> found.getAdapter().getCount() > found.getHeaderViewsCount());

        // The expected 2 matches the two e-mail addresses, bob's and carl's, both made into
        // accounts in signIn.
        assertEquals(2, found.getAdapter().getCount() - found.getHeaderViewsCount());
        View row = found.getAdapter().getView(found.getHeaderViewsCount(), null, found);
        assertEquals("bob", ((TextView) row.findViewById(R.id.text_user_name)).getText().toString());

        row.findViewById(R.id.btn_add_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Read back with bob's own credentials: the first entry of page 1 of his followers must be
        // ann.
        JSONArray followers = new JSONArray(ActivityUtil.getAgent(app).doFollowersList(
                new Authorization("bob", "pw"), bobId, 1));
        assertEquals("ann", followers.getJSONObject(0).getString("nick"));
        // A new getView shows the adapter's state after the follow, so the button label is checked
        // on a fresh row.
        View shown = found.getAdapter().getView(found.getHeaderViewsCount(), null, found);
        assertEquals(finder.getString(R.string.following),
                ((TextView) shown.findViewById(R.id.btn_add_friend)).getText().toString());

        // "Invite all" invites every contact found
        finder.findViewById(R.id.btn_sns_add_all).performClick();
        // Idling first lets the invite's posted work show its toast before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(finder.getString(R.string.text_sent_invite), ShadowToast.getTextOfLatestToast());
    }
}
