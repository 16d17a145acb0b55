package com.taldenix.android.plugin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taldenix.android.nativeapp.database.TaldenixDBHelper;

/**
 * Stores snapshots of message, letter and request counts; unlike the feed and friend helpers it is
 * not a singleton, and open creates a fresh helper each time.
 */
public class CountsDBUtil {

	private static final String TAG = CountsDBUtil.class.getSimpleName();
	private SQLiteDatabase mDb;
	private TaldenixDBHelper mDbHelper;
	private Context mCtx;

	public CountsDBUtil(Context ctx) {
		this.mCtx = ctx;
	}

	public void close() {
		// Must follow open, since the helper is created there; calling it first throws.
		mDbHelper.close();
	}

	public boolean open() throws SQLException {
		boolean ret = true;
		mDbHelper = new TaldenixDBHelper(mCtx);
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

	/**
	 * The counts are cast to int before storing, so values above the int range wrap around;
	 * the update time is stored as a long.
	 */
	public long saveCountsUpdate(long message_count, long letter_count, long request_count, long update_time) {
		ContentValues ValuesForInsert = new ContentValues();
		ValuesForInsert.put(TaldenixDBHelper.MESSAGE_COUNT, (int)message_count);
		ValuesForInsert.put(TaldenixDBHelper.LETTER_COUNT, (int)letter_count);
		ValuesForInsert.put(TaldenixDBHelper.REQUEST_COUNT, (int)request_count);
		ValuesForInsert.put(TaldenixDBHelper.UPDATE_TIME, update_time);

		// Always inserts a new row; older snapshots stay until cleanAll.
		long result = mDb.insert(TaldenixDBHelper.COUNTS_TABLE_NAME, null, ValuesForInsert);
		Log.i(TAG, "(" + message_count + ", " + letter_count + ", " + request_count + ", " + update_time + ") inserted, return " + String.valueOf(result));
		return result;
	}
	
	public int cleanAll() {
		// clean up entire counts table
		return mDb.delete(TaldenixDBHelper.COUNTS_TABLE_NAME, null, null);
	}

	// Latest counts record as comma-separated values
	public String getCountsUpdate() {
		String rec="";
		// Rows are ordered by update time, newest first, and the limit of 1 returns the latest.
		Cursor cs = mDb.query(TaldenixDBHelper.COUNTS_TABLE_NAME, new String[] { TaldenixDBHelper.MESSAGE_COUNT, TaldenixDBHelper.LETTER_COUNT, TaldenixDBHelper.REQUEST_COUNT, TaldenixDBHelper.UPDATE_TIME }, null, null, null, null, TaldenixDBHelper.UPDATE_TIME + " DESC", " 1");

		if (cs.moveToFirst()) {
			rec = cs.getInt(cs.getColumnIndex(TaldenixDBHelper.MESSAGE_COUNT)) + ", " + 
				  cs.getInt(cs.getColumnIndex(TaldenixDBHelper.LETTER_COUNT)) + ", " +
				  cs.getInt(cs.getColumnIndex(TaldenixDBHelper.REQUEST_COUNT)) + ", " +
				  cs.getLong(cs.getColumnIndex(TaldenixDBHelper.UPDATE_TIME));
	      }
		// Empty string when the table has no rows.
		return rec;
	}
}
