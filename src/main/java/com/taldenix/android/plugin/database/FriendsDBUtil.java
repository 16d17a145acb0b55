/*
 * Stores friend profiles in a table of the database opened through TaldenixDBHelper, following the
 * same pattern as the feed store. It has a lazily created static instance and an open call that
 * must succeed before use. Saves are upserts keyed on USER_ID, and a reader flattens the rows into
 * comma-separated strings.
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

public class FriendsDBUtil {

	
	private static final String TAG = FriendsDBUtil.class.getSimpleName();
	public SQLiteDatabase mDb;
	public TaldenixDBHelper mDbHelper;
	private static FriendsDBUtil instance;


	private FriendsDBUtil(Context ctx) {
		this.mDbHelper = new TaldenixDBHelper(ctx);
	}
	/**
	 * The context of the first call builds the helper, and later contexts are ignored.
	 */
	public static FriendsDBUtil getInstance(Context context){
		if (null == instance ) {
			instance = new FriendsDBUtil(context);
		}
		return instance;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Any failure to get a writable database is swallowed and shows up only as a false result.
	 */
	public boolean open() throws SQLException {
		boolean ret = false;
		try {
			mDb = mDbHelper.getWritableDatabase();
			ret = true;
		} catch (Exception ex) {
		}
		return ret;

	}

	/**
	 * Inserts when no row has this USER_ID; otherwise it overwrites that row. The insert or update
	 * result is logged but not returned, so callers cannot tell whether the write happened.
	 */
	public void saveFriendsUpdate(ContentValues values) {

		int result = -1;
		String sql = TaldenixDBHelper.USER_ID + "=(?)";
		String[] val = new String[] { String.valueOf(values.getAsString(TaldenixDBHelper.USER_ID)) };
		Cursor cs = mDb.query(TaldenixDBHelper.FRIENDS_TABLE_NAME, null, sql, val, null, null, null);

		if (!cs.moveToFirst()) {
			// insert new record if there is no value
			result = (int)mDb.insert(TaldenixDBHelper.FRIENDS_TABLE_NAME, null, values);
			Log.i(TAG, "Inserting , return: " + String.valueOf(result));
		} else {
			result = mDb.update(TaldenixDBHelper.FRIENDS_TABLE_NAME, values, sql, val);
			Log.i(TAG, "Updating , return: " + String.valueOf(result));
		}
		cs.close();

	}

	public int cleanAll() {
		return mDb.delete(TaldenixDBHelper.FRIENDS_TABLE_NAME, null, null);		
	}

	// All friends, each as a comma-separated record
	public List<String> getFriendsUpdate() {
		// No selection, order or limit is given, so every friend row comes back in whatever order
		// SQLite yields.
		Cursor cs = mDb.query(TaldenixDBHelper.FRIENDS_TABLE_NAME, null, null, null, null, null, null);

		String rec = "";
		List<String> records = null;
		
		// An empty table returns null rather than an empty list.
		if (cs.moveToFirst()) {
			records = new ArrayList<String>();
			do {
				rec = cs.getInt(cs.getColumnIndex(TaldenixDBHelper.USER_ID)) + "," + // 0
						cs.getString(cs.getColumnIndex(TaldenixDBHelper.USER_NAME)) + "," + // 1
						cs.getString(cs.getColumnIndex(TaldenixDBHelper.USER_PHOTO_URL)) + "," + // 2
						cs.getString(cs.getColumnIndex(TaldenixDBHelper.USER_TEL)) + "," + // 3
						cs.getInt(cs.getColumnIndex(TaldenixDBHelper.USER_BIRTHDAY)) + "," + // 4
						cs.getString(cs.getColumnIndex(TaldenixDBHelper.USER_LAST_STATUS_TIME)); // 5

				records.add(rec);

			} while (cs.moveToNext());
		}
		if (cs != null && !cs.isClosed()) {
			cs.close();
		}
		return records;

	}
}
