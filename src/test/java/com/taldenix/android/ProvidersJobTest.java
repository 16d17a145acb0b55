/*
 * Checks that other apps can read the signed-in account, the feed and the friend list through the
 * app's content providers. The tests run under Robolectric against a local ApiServer that is
 * started before each test and stopped after it, and each test first signs in as "reader". Queries
 * go through the application's ContentResolver, which is the path another app's queries take into
 * the providers. Broadcast intents start the plugin jobs that fill the feed and friend tables, and
 * the shout broadcast is answered with a result broadcast. The tables can also be queried before
 * any job has run.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.database.TaldenixDBHelper;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.plugin.ActionConstant;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** Other apps read the signed-in account, the feed and the friends through the providers. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersJobTest {

    private ApiServer server;
    private Context app;
    private ContentResolver otherApp;
    private String readerId;

    @Before
    public void signIn() throws Exception {
        // Running AsyncTasks inline with Runnable::run makes background work finish before the
        // call that started it returns. This has to be set before the sign-in below starts any
        // task.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        otherApp = app.getContentResolver();
        // The returned id is kept so the account row's "_id" column can be compared with it.
        readerId = SignJobSupport.signedIn("reader", "secret");
    }

    @After
    public void stopServer() {
        // Stopping the server after each test lets the next @Before start a fresh one.
        SignJobSupport.stopServer(server);
    }

    @Test
    public void anotherAppReadsTheAccountAndCanSignItOut() {
        Uri account = Uri.parse("content://com.taldenix.android.TaldenixAccountProvider");
        // the account provider hands out the password: only apps holding its signature permission may ask
        assertEquals(Manifest.permission.TaldenixAccountProvider, app.getPackageManager()
                .resolveContentProvider(account.getAuthority(), 0).readPermission);
        // Appending "get_account" selects the account row. Deletion below uses the bare provider
        // URI.
        Cursor row = otherApp.query(Uri.withAppendedPath(account, "get_account"), null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("reader", row.getString(row.getColumnIndexOrThrow("user")));
        assertEquals("secret", row.getString(row.getColumnIndexOrThrow("pass")));
        assertEquals(readerId, row.getString(row.getColumnIndexOrThrow("_id")));
        row.close();

        // Deleting with no selection signs the account out. After that the stored authorization is
        // null and the same query returns null rather than an empty cursor.
        otherApp.delete(account, null, null);
        assertNull(PrefUtil.getAuthorization(app));
        assertNull(otherApp.query(Uri.withAppendedPath(account, "get_account"), null, null, null, null));
    }

    @Test
    public void pluginJobsFillTheFeedAndFriendTablesOtherAppsQuery() throws Exception {
        // The place name checked below is never passed here. It is whatever the server returns for
        // "v1".
        String annId = SignJobSupport.createAccount("ann", "pw");
        SignJobSupport.befriend("ann", annId);
        SignJobSupport.checkIn(new Authorization("ann", "pw"), "v1", "coffee by the river");

        // Both broadcasts only start work. settle() runs before the queries so the tables are
        // filled when they are read.
        app.sendBroadcast(new Intent("com.taldenix.android.intent.action.UPDATE_FEED"));
        app.sendBroadcast(new Intent("com.taldenix.android.intent.action.UPDATE_FRIEND_LIST"));
        SignJobSupport.settle();

        Cursor feed = otherApp.query(ActionConstant.J_FEED_CONTENT_URI, null, null, null, null);
        assertTrue(feed.moveToFirst());
        assertEquals("coffee by the river", feed.getString(feed.getColumnIndexOrThrow(TaldenixDBHelper.STATUS_CONTENT)));
        assertEquals("Bund Beans Coffee", feed.getString(feed.getColumnIndexOrThrow(TaldenixDBHelper.STATUS_PLACE_NAME)));
        assertEquals("ann", feed.getString(feed.getColumnIndexOrThrow(TaldenixDBHelper.USER_NAME)));
        feed.close();
        Cursor friends = otherApp.query(ActionConstant.J_FRIEND_CONTENT_URI, null, null, null, null);
        assertTrue(friends.moveToFirst());
        assertEquals(annId, friends.getString(friends.getColumnIndexOrThrow(TaldenixDBHelper.USER_ID)));
        assertEquals("ann", friends.getString(friends.getColumnIndexOrThrow(TaldenixDBHelper.USER_NAME)));
        friends.close();

        // The extra carrying the shout text uses the same key as the action name.
        app.sendBroadcast(new Intent("com.taldenix.android.intent.action.SHOUT_STATUS")
                .putExtra("com.taldenix.android.intent.action.SHOUT_STATUS", "hello from another app"));
        SignJobSupport.settle();
        // The shadow records every broadcast sent, the test's own included. The last one must be
        // the reply carrying the result flag, and a missing flag reads as false and fails.
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("com.taldenix.android.intent.action.SHOUT_STATUS_RESULT", false));
    }

    @Test
    public void anotherAppCanQueryTheTablesBeforeAnyPluginJobRan() {
        // No broadcast has been sent in this test, yet both queries still return cursors. Their
        // column counts must match the published column-name arrays even with no rows.
        Cursor feed = otherApp.query(ActionConstant.J_FEED_CONTENT_URI, null, null, null, null);
        Cursor friends = otherApp.query(ActionConstant.J_FRIEND_CONTENT_URI, null, null, null, null);
        assertEquals(ActionConstant.FEED_COLUMN_NAMES.length, feed.getColumnCount());
        assertEquals(ActionConstant.FRIEND_COLUMN_NAMES.length, friends.getColumnCount());
        feed.close();
        friends.close();
    }
}
