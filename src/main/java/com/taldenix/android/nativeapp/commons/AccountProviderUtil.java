/*
 * Reads, writes and clears an account record kept by a content provider under a fixed authority.
 * get and set each query their own sub-path of CONTENT_URI and unpack the first returned row into
 * a four-element array, in the order of COLUMN_NAMES. set passes its values as the query's
 * projection argument rather than through insert or update. clean deletes through the bare
 * CONTENT_URI.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class AccountProviderUtil {
    public final static String PROVIDER_NAME = "com.taldenix.android.TaldenixAccountProvider";

    public final static Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);

    public final static String PATH_GET_ACCOUNT = "get_account";
    public final static String PATH_SET_ACCOUNT = "set_account";

    /**
     * This order fixes the array layout returned by get and set: index 0 user, 1 pass, 2 _id, 3
     * city.
     */
    public final static String[] COLUMN_NAMES = new String[] {
            "user", "pass", "_id", "city"
    };

    public static String[] get(Context ctx) {
        String[] re = null;
        Uri uri = Uri.withAppendedPath(CONTENT_URI, PATH_GET_ACCOUNT);
        Cursor provider = ctx.getContentResolver().query(uri, null, null, null, null);
        // Yields null when the provider returns no cursor or an empty one; getColumnIndexOrThrow
        // throws IllegalArgumentException if any named column is absent.
        if (provider != null && provider.moveToFirst()) {
            String ac = provider.getString(provider.getColumnIndexOrThrow(COLUMN_NAMES[0]));
            String passwd = provider.getString(provider.getColumnIndexOrThrow(COLUMN_NAMES[1]));
            String user_id = provider.getString(provider.getColumnIndexOrThrow(COLUMN_NAMES[2]));
            String city = provider.getString(provider.getColumnIndexOrThrow(COLUMN_NAMES[3]));
            re = new String[] {
                    ac, passwd, user_id, city
            };
        }
        return re;
    }

    public static String[] set(Context ctx, String[] vals) {
        String[] re = null;
        Uri uri = Uri.withAppendedPath(CONTENT_URI, PATH_SET_ACCOUNT);
        // vals is handed over as the projection, so the provider alone decides how these values
        // are stored and what row comes back.
        Cursor provider = ctx.getContentResolver().query(uri, vals, null, null, null);
        if (provider != null && provider.moveToFirst()) {
            String ac = provider.getString(provider.getColumnIndexOrThrow(COLUMN_NAMES[0]));
            String passwd = provider.getString(provider.getColumnIndexOrThrow(COLUMN_NAMES[1]));
            String user_id = provider.getString(provider.getColumnIndexOrThrow(COLUMN_NAMES[2]));
            String city = provider.getString(provider.getColumnIndexOrThrow(COLUMN_NAMES[3]));
            re = new String[] {
                    ac, passwd, user_id, city
            };
        }
        return re;
    }

    public static void clean(Context ctx) {
        ctx.getContentResolver().delete(CONTENT_URI, null, null);
    }
}
