/*
 * Keeps feed events in a table of the database opened through TaldenixDBHelper. A single static
 * instance is created lazily by getInstance, using the first context passed. open must succeed
 * before saving, clearing or reading, because those calls use the mDb handle it sets. Saves are
 * upserts keyed on STATUS_ID, and reads return the newest 50 rows flattened into comma-separated
 * strings.
 */
package com.taldenix.android.plugin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taldenix.android.nativeapp.database.TaldenixDBHelper;

import java.util.ArrayList;
import java.util.List;

public class FeedsDBUtil {

	private static final String TAG = FeedsDBUtil.class.getSimpleName();
	public SQLiteDatabase mDb;
	public TaldenixDBHelper mDbHelper;
	private static FeedsDBUtil instance;

	/**
	 * Later calls reuse the first instance and ignore their context argument.
	 */
	public static FeedsDBUtil getInstance(Context context){
		if (null == instance ) {
			instance = new FeedsDBUtil(context);
		}
		return instance;
	}
	private FeedsDBUtil(Context ctx) {
		this.mDbHelper = new TaldenixDBHelper(ctx);
	}
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Returns false and logs when the writable database cannot be obtained; in that case mDb is
	 * not refreshed and should not be used.
	 */
	public boolean open() throws SQLException {
		boolean ret = false;
		try {
			mDb = mDbHelper.getWritableDatabase();
			ret = true;
		} catch (Exception ex) {
			Log.e(null, ex.toString());
		}
		return ret;

	}

	/**
	 * Looks for a row with the same STATUS_ID and inserts when none exists; otherwise it updates
	 * that row in place. Returns the new row id from insert, which is -1 on failure, or the number
	 * of rows changed by update.
	 */
	public long saveFeedsUpdate(ContentValues values) {

		int result = -1;
		String sql = TaldenixDBHelper.STATUS_ID + "=(?)";
		String[] val = new String[] { values.getAsString(TaldenixDBHelper.STATUS_ID) };
		Cursor cs = mDb.query(TaldenixDBHelper.FEEDS_TABLE_NAME, null, sql, val, null, null, null);

		if (!cs.moveToFirst()) {
			// insert new record if there is no value
			result = (int) mDb.insert(TaldenixDBHelper.FEEDS_TABLE_NAME, null, values);
			Log.i(TAG, "Inserting, return " + String.valueOf(result));
		} else {

			result = mDb.update(TaldenixDBHelper.FEEDS_TABLE_NAME, values, sql, val);
			Log.i(TAG, "Updating:  , return " + String.valueOf(result));
		}
		cs.close();

		return result;

	}

	public int cleanAll() {
		return mDb.delete(TaldenixDBHelper.FEEDS_TABLE_NAME, null, null);
	}

	// Latest 50 feeds, newest first, each as a comma-separated record
	public List<String> getFeedsUpdate() {

		Cursor cs = mDb.query(TaldenixDBHelper.FEEDS_TABLE_NAME, null, null, null, null, null, TaldenixDBHelper.STATUS_TIME + " DESC", "50");

		String rec = "";
		List<String> records = null;
		
		// An empty table yields null rather than an empty list, so callers must check for null.
		if (cs.moveToFirst()) {
			records = new ArrayList<String>();
			do {
				// Field order is id, time, content, comment count, like count, picture URL, type,
				// longitude, latitude, place name, user id, user name, user photo URL.
				rec = cs.getInt(cs.getColumnIndex(TaldenixDBHelper.STATUS_ID)) + "," + cs.getInt(cs.getColumnIndex(TaldenixDBHelper.STATUS_TIME)) + "," + cs.getString(cs.getColumnIndex(TaldenixDBHelper.STATUS_CONTENT))
						+ "," + cs.getInt(cs.getColumnIndex(TaldenixDBHelper.STATUS_COMMENT_COUNT)) + "," + cs.getInt(cs.getColumnIndex(TaldenixDBHelper.STATUS_LIKE_COUNT)) + ","
						+ cs.getString(cs.getColumnIndex(TaldenixDBHelper.STATUS_PICTURE_URL)) + "," + cs.getInt(cs.getColumnIndex(TaldenixDBHelper.STATUS_TYPE)) + ","
						+ cs.getString(cs.getColumnIndex(TaldenixDBHelper.STATUS_LONGITUDE)) + "," + cs.getString(cs.getColumnIndex(TaldenixDBHelper.STATUS_LATITUDE)) + ","
						+ cs.getString(cs.getColumnIndex(TaldenixDBHelper.STATUS_PLACE_NAME)) + "," + cs.getInt(cs.getColumnIndex(TaldenixDBHelper.USER_ID)) + ","
						+ cs.getString(cs.getColumnIndex(TaldenixDBHelper.USER_NAME)) + "," + cs.getString(cs.getColumnIndex(TaldenixDBHelper.USER_PHOTO_URL));
				records.add(rec);

			} while (cs.moveToNext());
		}
		if (cs != null && !cs.isClosed()) {
			cs.close();
		}
		return records;

	}
}
