/*
 * Exposes the stored account through a content provider that keeps no state of its own: every call
 * reads or writes preferences through PrefUtil. A query on get_account turns the saved
 * authorization and user details into a one-row cursor. A query on set_account saves the values
 * passed in the projection array, echoes them back as a row and broadcasts a finish intent. Delete
 * clears the saved account and broadcasts a logged-out intent.
 */
package com.taldenix.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.taldenix.android.nativeapp.commons.AccountProviderUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;

public class TaldenixAccountProvider extends ContentProvider {
    private final Logger logger = Logger.getInstance(getClass());

    private final static int CODE_GET_ACCOUNT = 1;
    private final static int CODE_SET_ACCOUNT = 2;

    private final static UriMatcher URI_MATCHER;

    static {
        // UriMatcher.NO_MATCH is -1, so any URI other than the two registered paths matches -1,
        // falls through the switch in query and gets a null cursor.
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI("com.taldenix.android.TaldenixAccountProvider", "get_account", CODE_GET_ACCOUNT);
        URI_MATCHER.addURI("com.taldenix.android.TaldenixAccountProvider", "set_account", CODE_SET_ACCOUNT);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri, selection and arguments are ignored, so any delete call clears the account; the
        // return value is 0 even though preferences change.
        PrefUtil.clearAccount(getContext());
        Intent intent = new Intent("com.taldenix.android.intent.action.LOGGED_OUT");
        intent.setFlags(100);
        getContext().sendBroadcast(intent);
        return 0;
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
    public boolean onCreate() {
        // No setup is needed here because every method fetches its Context through getContext()
        // when it is called.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null for unmatched URIs and for get_account with no saved authorization, so
        // callers must handle a null cursor rather than an empty one.
        Cursor cursor = null;
        logger.d(URI_MATCHER.toString());
        logger.d("URI " + uri.toString());
        int match = URI_MATCHER.match(uri);
        logger.d("match: " + match);

        switch (match) {
            case CODE_GET_ACCOUNT: {
                MatrixCursor matrixCursor = new MatrixCursor(AccountProviderUtil.COLUMN_NAMES);
                Authorization authorization = PrefUtil.getAuthorization(getContext());
                if (authorization != null) {
                    logger.d(authorization.getAccount());
                    // The row values must stay in the order of AccountProviderUtil.COLUMN_NAMES:
                    // account, password, user id, city.
                    matrixCursor.addRow(new Object[] {
                        authorization.getAccount(), authorization.getPassword(),
                        PrefUtil.getUserId(getContext()), PrefUtil.getUserCity(getContext())
                    });
                    cursor = matrixCursor;
                } else {
                    logger.d("NO USER");
                }
            }
                break;
            case CODE_SET_ACCOUNT: {
                // The projection array is used as input rather than as a column list; its first
                // four entries go positionally to saveAccount and are echoed in the same order, so
                // a null or shorter array throws before anything is saved.
                PrefUtil.saveAccount(getContext(), projection[0], projection[1], projection[2], projection[3]);
                MatrixCursor matrixCursor = new MatrixCursor(AccountProviderUtil.COLUMN_NAMES);
                matrixCursor.addRow(new Object[] {
                    projection[0], projection[1], projection[2], projection[3]
                });
                cursor = matrixCursor;
                // Sent only after the values are saved and the result row is built.
                Intent intent = new Intent("com.taldenix.android.intent.action.FINISH");
                getContext().sendBroadcast(intent);
            }
                break;
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
