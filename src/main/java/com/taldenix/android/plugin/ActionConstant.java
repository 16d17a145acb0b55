package com.taldenix.android.plugin;

import android.net.Uri;

import com.taldenix.android.nativeapp.database.TaldenixDBHelper;

/**
 * The content URIs and the columns of the feed and friend providers that other apps read. The
 * authorities are the ones the providers match and the manifest declares.
 */
public class ActionConstant {

	/**
	 * Other apps query these URIs, so changing the string breaks them. It must stay equal to the
	 * feed provider's authority.
	 */
	public static final Uri J_FEED_CONTENT_URI = Uri.parse("content://com.taldenix.android.TaldenixFeedProvider");
	/**
	 * Likewise fixed for the friend provider. Both tables are read with the column arrays below.
	 */
	public static final Uri J_FRIEND_CONTENT_URI = Uri.parse("content://com.taldenix.android.TaldenixFriendProvider");

	/** the columns of the feeds table, in the order of its schema */
	public static final String[] FEED_COLUMN_NAMES = new String[] { TaldenixDBHelper.STATUS_ID,
			TaldenixDBHelper.STATUS_TIME, TaldenixDBHelper.STATUS_CONTENT, TaldenixDBHelper.STATUS_COMMENT_COUNT,
			TaldenixDBHelper.STATUS_LIKE_COUNT, TaldenixDBHelper.STATUS_PICTURE_URL, TaldenixDBHelper.STATUS_TYPE,
			TaldenixDBHelper.STATUS_LONGITUDE, TaldenixDBHelper.STATUS_LATITUDE, TaldenixDBHelper.STATUS_PLACE_NAME,
			TaldenixDBHelper.USER_ID, TaldenixDBHelper.USER_NAME, TaldenixDBHelper.USER_PHOTO_URL };

	/** the columns of the friends table, in the order of its schema */
	public static final String[] FRIEND_COLUMN_NAMES = new String[] { TaldenixDBHelper.USER_ID,
			TaldenixDBHelper.USER_NAME, TaldenixDBHelper.USER_PHOTO_URL, TaldenixDBHelper.USER_TEL,
			TaldenixDBHelper.USER_BIRTHDAY, TaldenixDBHelper.USER_LAST_STATUS,
			TaldenixDBHelper.USER_LAST_STATUS_TIME };
}
