/*
 * Serves a friends database table through a content provider built on the shared FriendsDBUtil
 * instance opened in onCreate. Insert and query use the helper's mDb against the friends table,
 * delete wipes it with cleanAll, and update is a no-op. Both registered paths are matched only for
 * logging, so every URI ends up on the same table.
 */
package com.taldenix.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.database.TaldenixDBHelper;
import com.taldenix.android.plugin.ActionConstant;
import com.taldenix.android.plugin.database.FriendsDBUtil;

public class TaldenixFriendProvider extends ContentProvider {
    private final Logger logger = Logger.getInstance(getClass());

    private final static int CODE_GET_FRIENDS = 1;

    private final static int CODE_SET_FRIENDS = 2;

    /**
     * Anything other than get_friends or set_friends yields NO_MATCH, which is only logged.
     */
    private final static UriMatcher URI_MATCHER =
                                    new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("com.taldenix.android.TaldenixFriendProvider",
                           "get_friends",
                           CODE_GET_FRIENDS);
        URI_MATCHER.addURI("com.taldenix.android.TaldenixFriendProvider",
                           "set_friends",
                           CODE_SET_FRIENDS);
    }

    /**
     * Assigned and opened in onCreate; the other methods use it without a null check.
     */
    private FriendsDBUtil friendUtil = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Selection and arguments are ignored, so every delete empties the whole table and returns
        // the count from cleanAll.
        return friendUtil.cleanAll();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A failed insert throws from insertOrThrow; the id check only covers a non-positive id
        // returned without an exception.
        long id = friendUtil.mDb.insertOrThrow(TaldenixDBHelper.FRIENDS_TABLE_NAME,
                                             null, values);
        Uri result = null;
        if (id > 0) {
            // The returned URI and the change notification use ActionConstant.J_FRIEND_CONTENT_URI
            // with the new row id appended.
            result = ContentUris
                     .withAppendedId(ActionConstant.J_FRIEND_CONTENT_URI, id);
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        friendUtil = FriendsDBUtil.getInstance(getContext());
        // The open result of the shared helper becomes this provider's create result.
        return friendUtil.open();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        logger.d("URI_MATCHER: " + URI_MATCHER.toString());
        logger.d("URI: " + uri.toString());
        int match = URI_MATCHER.match(uri);
        logger.d("Match: " + match);

        // The requested projection is replaced by ActionConstant.FRIEND_COLUMN_NAMES, while
        // selection, arguments and sort order go to the database unchanged.
        Cursor result = friendUtil.mDb.query(TaldenixDBHelper.FRIENDS_TABLE_NAME,
                                           ActionConstant.FRIEND_COLUMN_NAMES,
                                           selection, selectionArgs,
                                           null, null, sortOrder);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // No rows are ever changed, and the count is always 0.
        return 0;
    }
}
