/*
 * Serves a feeds database table through a content provider backed by the shared FeedsDBUtil
 * instance opened in onCreate. Query and insert go straight to that helper's mDb on the feeds
 * table, delete empties it through cleanAll, and update does nothing. The two registered paths are
 * matched only for logging, so every URI reaches the same table.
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
import com.taldenix.android.plugin.database.FeedsDBUtil;

public class TaldenixFeedProvider extends ContentProvider {
    private final Logger logger = Logger.getInstance(getClass());

    private final static int CODE_GET_FEEDS = 1;

    private final static int CODE_SET_FEEDS = 2;

    /**
     * Unregistered URIs match NO_MATCH; query logs the match but does not act on it.
     */
    private final static UriMatcher URI_MATCHER =
                                    new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("com.taldenix.android.TaldenixFeedProvider",
                           "get_feeds",
                           CODE_GET_FEEDS);
        URI_MATCHER.addURI("com.taldenix.android.TaldenixFeedProvider",
                           "set_feeds",
                           CODE_SET_FEEDS);
    }

    /**
     * Null until onCreate runs; each other method relies on it being set and opened there.
     */
    private FeedsDBUtil feedUtil = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri and selection are ignored, so any delete clears every row; the count comes from
        // cleanAll.
        return feedUtil.cleanAll();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws on a failed insert, so a row id of 0 or less is the only case that
        // returns null without notifying.
        long id = feedUtil.mDb.insertOrThrow(TaldenixDBHelper.FEEDS_TABLE_NAME,
                                             null, values);
        Uri result = null;
        if (id > 0) {
            // The new row's URI is built on ActionConstant.J_FEED_CONTENT_URI rather than the
            // request URI, and observers of that URI are notified.
            result = ContentUris
                     .withAppendedId(ActionConstant.J_FEED_CONTENT_URI, id);
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        feedUtil = FeedsDBUtil.getInstance(getContext());
        // The provider reports whether the shared helper opened its database.
        return feedUtil.open();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        logger.d("URI_MATCHER: " + URI_MATCHER.toString());
        logger.d("URI: " + uri.toString());
        int match = URI_MATCHER.match(uri);
        logger.d("Match: " + match);

        // The caller's projection is ignored and ActionConstant.FEED_COLUMN_NAMES is always
        // returned; selection, arguments and sort order are passed through unchanged.
        Cursor result = feedUtil.mDb.query(TaldenixDBHelper.FEEDS_TABLE_NAME,
                                           ActionConstant.FEED_COLUMN_NAMES,
                                           selection, selectionArgs,
                                           null, null, sortOrder);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Updates are not applied and always report 0 rows.
        return 0;
    }
}
