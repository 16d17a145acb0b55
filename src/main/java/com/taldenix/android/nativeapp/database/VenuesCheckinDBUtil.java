/*
 * Records the last check-in time for each venue guid in the venues check-in table.
 * saveVenueCheckinTime writes or overwrites that time, and getVenueCheckinTime reads it back, with
 * 0 meaning nothing is stored. cleanExpiredTime deletes entries older than one hour before a given
 * time. open must succeed first, since every other method uses the database it opens.
 */
package com.taldenix.android.nativeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

public class VenuesCheckinDBUtil {

    private TaldenixDBHelper mDbHelper;
    private SQLiteDatabase  mDb;
    private Context         mCtx;

    public VenuesCheckinDBUtil(Context ctx) {
        this.mCtx = ctx;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Returns false instead of rethrowing when the database cannot be opened.
     */
    public boolean open() throws SQLException {
        boolean openSucc = false;
        mDbHelper = new TaldenixDBHelper(mCtx);
        try {
            mDb = mDbHelper.getWritableDatabase();
            openSucc = true;
        } catch (Exception ex) {
        }
        return openSucc;
    }

    public void saveVenueCheckinTime(String guid, long checkinTime) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(TaldenixDBHelper.CHECKIN_TIME, checkinTime);
        // The update is tried first. A count of 0 means no row exists for this guid yet, so the
        // code falls through to the insert. For example, the first save of a guid inserts a row,
        // and a later save only updates its time.
        int num = mDb.update(TaldenixDBHelper.VENUES_CHECKIN_TABLE_NAME,
                initialValues, "guid=?", new String[] { guid });
        Log.i("updated_num", String.valueOf(num));
        if (num < 1) {
            ContentValues initialValuesForInsert = new ContentValues();
            initialValuesForInsert.put(TaldenixDBHelper.GUID, guid);
            initialValuesForInsert.put(TaldenixDBHelper.CHECKIN_TIME,
                    checkinTime);
            mDb.insert(TaldenixDBHelper.VENUES_CHECKIN_TABLE_NAME, null,
                    initialValuesForInsert);
            Log.i("insert", guid + " " + checkinTime);
        }
    }

    public void cleanAll() {
        mDb.delete(TaldenixDBHelper.VENUES_CHECKIN_TABLE_NAME, null, null);
    }

    public long getVenueCheckinTime(String guid) {

        // 0 is returned for a null or empty guid, for an unknown guid, and for a stored time of 0,
        // so callers cannot tell these cases apart.
        long checkin_time = 0;
        if (!TextUtils.isEmpty(guid)) {
            Cursor cs = mDb.query(TaldenixDBHelper.VENUES_CHECKIN_TABLE_NAME,
                    null, "guid=?", new String[] { guid }, null, null, null);
            Log.i("count", String.valueOf(cs.getCount()));
            // Each branch closes the cursor before returning.
            if (cs.getCount() <= 0) {
                cs.close();
            } else {
                if (!cs.moveToFirst()) {
                    cs.close();
                } else {
                    if (!cs.isAfterLast()) {
                        checkin_time = cs.getLong(cs
                                .getColumnIndex(TaldenixDBHelper.CHECKIN_TIME));
                    }
                    cs.close();
                }
            }
        }
        return checkin_time;
    }

    public void cleanExpiredTime(long timeStampNow) {
        // The cutoff is timeStampNow minus 3,600,000, which is one hour if times are in
        // milliseconds. For example, with timeStampNow at 10,000,000, rows with checkin_time below
        // 6,400,000 are deleted. timeStampNow must use the same unit as the saved check-in times.
        long standTime = timeStampNow - 1 * 60 * 60 * 1000;
        mDb.delete(TaldenixDBHelper.VENUES_CHECKIN_TABLE_NAME,
                "checkin_time<?", new String[] {String.valueOf(standTime)});       
      
    }

}
