/*
 * Defines the SQLite database shared by the DB util classes: its file name, its schema version,
 * and the table and column names those classes build queries from. SQLiteOpenHelper calls onCreate
 * the first time the database is opened, and onCreate runs createTable to build all six tables.
 * SQLiteOpenHelper calls onUpgrade when a stored database carries a lower version than
 * DATABASE_VERSION. That path keeps no data: it drops every table and rebuilds the current schema.
 */
package com.taldenix.android.nativeapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TaldenixDBHelper extends SQLiteOpenHelper {
	private static String DATABASE_NAME = "taldenix_db";
	/**
	 * Raising this number sends the next open of an existing database through onUpgrade, which
	 * wipes every table. For example, a device at 6 opening with 7 loses all rows. A stored
	 * version higher than this number goes to SQLiteOpenHelper's default onDowngrade, which
	 * throws.
	 */
	public static int DATABASE_VERSION = 6;
	
	public static String VENUES_CHECKIN_TABLE_NAME = "venues_checkin_table";
	public static String RECENT_TAG_FRIEND_TABLE_NAME = "recent_tag_friend_table";
	public static String COUNTS_TABLE_NAME = "counts_update_table";
	public static String FEEDS_TABLE_NAME = "feeds_update_table"; 
	public static String FRIENDS_TABLE_NAME = "friends_update_table"; 
	public static String RECENT_WITH_FRIEND_TABLE_NAME = "recent_with_friend_table";

	public static String GUID = "guid";
	public static String CHECKIN_TIME = "checkin_time";
	public static String FRIEND_TALDENIX_ID = "friend_taldenix_id";
	public static String FRIEND_TALDENIX_AVATAR = "friend_taldenix_avatar";
	public static String FRIEND_TALDENIX_NAME = "friend_taldenix_name";
	public static String FRIEND_SNS_ID = "friend_sns_id";
	public static String FRIEND_SNS_NAME = "friend_sns_name";
	public static String FRIEND_SNS_TYPE = "friend_sns_type";
	public static String TAG_TIME = "tag_time";

	// recent_with_friend_table fields
	public static String WITH_NUM = "with_num";
	public static String WITH_TALDENIX_ID = "with_friend_taldenix_id";
	public static String WITH_TALDENIX_AVATAR = "with_taldenix_avatar";
	public static String WITH_TALDENIX_NAME = "with_taldenix_nick";
	public static String WITH_SNS_ID = "with_sns_id";
	public static String WITH_SNS_NAME = "with_sns_nick";
	public static String WITH_SNS_SOURCE = "with_sns_source";
	public static String WITH_TARGET = "with_target";
	public static String WITH_ADD_TIME = "with_add_time";	
	
	//counts_update_table
	public static String ID = "id";
	public static String MESSAGE_COUNT = "message_count";
	public static String LETTER_COUNT = "letter_count";
	public static String REQUEST_COUNT = "request_count";
	public static String UPDATE_TIME = "update_time";
	
	//feeds_update_table 
	public static String STATUS_ID = "status_id";
	public static String STATUS_TIME = "status_time";
	public static String STATUS_CONTENT = "status_content";
	public static String STATUS_COMMENT_COUNT = "status_comment_count";
	public static String STATUS_LIKE_COUNT = "status_like_count";
	public static String STATUS_PICTURE_URL = "status_picture_url";
	public static String STATUS_TYPE = "status_type";
	public static String STATUS_LONGITUDE = "status_longitude";
	public static String STATUS_LATITUDE = "status_latitude";
	public static String STATUS_PLACE_NAME = "status_place_name";
	/**
	 * USER_ID, USER_NAME and USER_PHOTO_URL sit with the feeds columns, but createTable also uses
	 * them for the friends table. Renaming one changes both schemas.
	 */
	public static String USER_ID = "user_id";
	public static String USER_NAME = "user_name";
	public static String USER_PHOTO_URL = "user_photo_url";
	
	//friends_update_table
    public static String USER_TEL = "user_tel";
    public static String USER_BIRTHDAY = "user_birthday";
    public static String USER_LAST_STATUS = "user_last_status";
    public static String USER_LAST_STATUS_TIME = "user_last_status_time";
	
	public TaldenixDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);		
	}

	/**
	 * No statement uses IF NOT EXISTS, so this works only when none of these tables exist yet, as
	 * in onCreate or after onUpgrade has dropped them all. Each SQL string is logged before it
	 * runs.
	 */
	private void createTable(SQLiteDatabase db){
		String createVenuesCheckinDB = "CREATE TABLE " + VENUES_CHECKIN_TABLE_NAME + " (" 
		+ GUID + " NVARCHAR(50) primary key,"
		+ CHECKIN_TIME + " INTEGER);";
		Log.i("createVenuesCheckinDB=", createVenuesCheckinDB);
		db.execSQL(createVenuesCheckinDB);

		// With autoincrement, SQLite hands out ever-increasing keys that are not reused after
		// deletes. RecentWithFriendDBUtil relies on this when it sorts by this key to rebuild
		// insert order.
		String createRecentWithFriendDB = "CREATE TABLE " + RECENT_WITH_FRIEND_TABLE_NAME + " (" 
		+ WITH_NUM + " INTEGER primary key autoincrement,"
		+ WITH_TALDENIX_ID + " TEXT,"
		+ WITH_TALDENIX_AVATAR + " TEXT,"
		+ WITH_TALDENIX_NAME + " TEXT,"
		+ WITH_SNS_ID + " TEXT,"
		+ WITH_SNS_NAME + " TEXT,"
		+ WITH_SNS_SOURCE + " TEXT,"
		+ WITH_TARGET + " TEXT,"
		+ WITH_ADD_TIME + " INTEGER);";
		Log.i("createRecentWithFriendDB=", createRecentWithFriendDB);
		db.execSQL(createRecentWithFriendDB);

		// With the friend id as the primary key, a second insert for the same friend is refused.
		// This is why RecentTagFriendDBUtil deletes the old row before inserting.
		String createRecentTagFriendDB = "CREATE TABLE " + RECENT_TAG_FRIEND_TABLE_NAME + " (" 
		+ FRIEND_TALDENIX_ID + " TEXT primary key,"
		+ FRIEND_TALDENIX_AVATAR + " TEXT,"
		+ FRIEND_TALDENIX_NAME + " TEXT,"
		+ FRIEND_SNS_ID + " TEXT,"
		+ FRIEND_SNS_NAME + " TEXT,"
		+ FRIEND_SNS_TYPE + " TEXT,"
		+ TAG_TIME + " INTEGER);";
		Log.i("createRecentTagFriendDB=", createRecentTagFriendDB);
		db.execSQL(createRecentTagFriendDB);
		
		String createCountsDB = "CREATE TABLE " + COUNTS_TABLE_NAME + " ("
		+ ID  + " INTEGER primary key ," 
		+ MESSAGE_COUNT + " INTEGER, "
		+ LETTER_COUNT + " INTEGER,"
		+ REQUEST_COUNT + " INTEGER, " + UPDATE_TIME + " INTEGER);";
		Log.i("SQL to create table " + COUNTS_TABLE_NAME + " : ", createCountsDB);
		db.execSQL(createCountsDB);
		
		String createFeedsDB = "CREATE TABLE " + FEEDS_TABLE_NAME + " ("
		+ STATUS_ID  + " TEXT primary key," 
		+ STATUS_TIME + " TEXT,"
		+ STATUS_CONTENT + " TEXT,"
		+ STATUS_COMMENT_COUNT + " INTEGER,"
		+ STATUS_LIKE_COUNT + " INTEGER,"
		+ STATUS_PICTURE_URL + " TEXT,"
		+ STATUS_TYPE + " TEXT,"
		+ STATUS_LONGITUDE + " TEXT,"
		+ STATUS_LATITUDE + " TEXT,"
		+ STATUS_PLACE_NAME + " TEXT,"
		+ USER_ID + " TEXT,"
		+ USER_NAME + " TEXT,"
		+ USER_PHOTO_URL + " TEXT);";
		Log.i("SQL to create table " + FEEDS_TABLE_NAME + " : ", createFeedsDB);
		db.execSQL(createFeedsDB);
		
		
		String createFriendsDB = "CREATE TABLE " + FRIENDS_TABLE_NAME + " (" 
        + USER_ID  + " TEXT primary key," 
        + USER_NAME + " TEXT,"
        + USER_PHOTO_URL + " TEXT,"
        + USER_TEL + " TEXT,"
        + USER_BIRTHDAY + " INTEGER,"
        + USER_LAST_STATUS + " TEXT,"
        + USER_LAST_STATUS_TIME + " INTEGER);";
        Log.i("SQL to create table " + FRIENDS_TABLE_NAME + " : ", createFriendsDB);
        db.execSQL(createFriendsDB);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the upgrade run even when the older database lacks one of these tables.
		// No table references another, so the order of the drops does not matter.
		String upgradeVenuesCheckinDB = "DROP TABLE IF EXISTS " + VENUES_CHECKIN_TABLE_NAME;
		db.execSQL(upgradeVenuesCheckinDB);
		
		String upgradeRecentTagFriendDB = "DROP TABLE IF EXISTS " + RECENT_TAG_FRIEND_TABLE_NAME;
		db.execSQL(upgradeRecentTagFriendDB);
		
		String upgradeCountsDB = "DROP TABLE IF EXISTS " + COUNTS_TABLE_NAME;
		db.execSQL(upgradeCountsDB);
		
		String upgradeFeedsDB = "DROP TABLE IF EXISTS " + FEEDS_TABLE_NAME;
        db.execSQL(upgradeFeedsDB);
        
		String upgradeFriendsDB = "DROP TABLE IF EXISTS " + FRIENDS_TABLE_NAME;
        db.execSQL(upgradeFriendsDB);
		
		String upgradeRecentWithFriendDB = "DROP TABLE IF EXISTS " + RECENT_WITH_FRIEND_TABLE_NAME;
        db.execSQL(upgradeRecentWithFriendDB);	
        
		// Rebuilding happens only after every drop, because createTable's plain CREATE TABLE
		// statements would fail on any table still present. oldVersion and newVersion are ignored,
		// so every upgrade wipes the same way.
		createTable(db);
	}

}
