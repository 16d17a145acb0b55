/*
 * Intent action strings used across the app, all sharing the com.taldenix.android.intent.action
 * prefix. Every string is currently distinct. Keep it so, because action matching is exact string
 * equality and receivers tell actions apart only by this string.
 */
package com.taldenix.android.nativeapp.constant;

public final class IntentAction {
	public static final String REFRESH_TAB = "com.taldenix.android.intent.action.REFRESH_TAB";
	public static final String REFRESH_AC_BUBBLE = "com.taldenix.android.intent.action.REFRESH_AC_BUBBLE";
	/**
	 * The string suffix here is IMAGEUPLOADER, not REFRESH_IMAGEUPLOADER, so anything matching on
	 * the raw string must use this exact value.
	 */
	public static final String REFRESH_IMAGEUPLOADER = "com.taldenix.android.intent.action.IMAGEUPLOADER";
	public static final String NOTIFICATION_CHECK = "com.taldenix.android.intent.action.NOTIFICATION_CHECK";
	public static final String NOTIFICATION_KEEP = "com.taldenix.android.intent.action.NOTIFICATION_KEEP";
	public static final String CHANGE_TAB = "com.taldenix.android.intent.action.CHANGE_TAB";

	/**
	 * The string ends in FOCUS_COMPLETE although the constant is FOCUS_STATE_CHANGED; match on the
	 * constant.
	 */
	public static final String FOCUS_STATE_CHANGED = "com.taldenix.android.intent.action.FOCUS_COMPLETE";
	public static final String LOGGED_IN = "com.taldenix.android.intent.action.LOGGED_IN";
	public static final String LOGGED_OUT = "com.taldenix.android.intent.action.LOGGED_OUT";
	public static final String NEW_FEED = "com.taldenix.android.intent.action.NEW_FEED";
	
	public static final String NOTIFICATION_SETTING = "com.taldenix.android.intent.action.NOTIFICATION_SETTING";
	public static final String FLOATINGWINDOW_SETTING = "com.taldenix.android.intent.action.FLOATINGWINDOW_SETTING";

	/**
	 * START and STOP form a pair for the notification keep-alive, and NOTIFICATION_KEEP above is a
	 * separate action.
	 */
	public static final String NOTIFICATION_KEEPALIVE_START = "com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_START";
	public static final String NOTIFICATION_KEEPALIVE_STOP = "com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_STOP";
	
	public static final String SYNC_SNS = "com.taldenix.android.intent.action.SYNC_SNS";
	public static final String UPDATE = "com.taldenix.android.intent.action.UPDATE";
	
	public static final String REFRESH_LOCATION = "com.taldenix.android.intent.action.REFRESH_LOCATION";
	
	/**
	 * REFRESH_NOTIFICATIONS, REFRESH_NOTIFICATIONS_NUM and REFRESH_NOTI_TAB are three separate
	 * actions, and because matching is exact, sending one does not trigger the others.
	 */
	public static final String REFRESH_NOTIFICATIONS = "com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS";
	
	public static final String REFRESH_NOTIFICATIONS_NUM = "com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS_NUM";
	
	public static final String REFRESH_NOTI_TAB = "com.taldenix.android.intent.action.REFRESH_NOTI_TAB";
	
	public static final String EXIT_SIGNIN = "com.taldenix.android.intent.action.EXIT_SIGNIN";
	
	public static final String FINISH = "com.taldenix.android.intent.action.FINISH";
	
	/**
	 * Venue refreshes are split per section (tips, photos, summary, recent), so each section can
	 * be signalled on its own.
	 */
	public static final String REFRESH_VENUE_TIP = "com.taldenix.android.intent.action.REFRESH_VENUE_TIP";
	public static final String REFRESH_VENUE_PHOTOS = "com.taldenix.android.intent.action.REFRESH_VENUE_PHOTOS";
	public static final String REFRESH_VENUE_SUMMARY = "com.taldenix.android.intent.action.REFRESH_VENUE_SUMMARY";
	public static final String REFRESH_VENUE_RECENT = "com.taldenix.android.intent.action.REFRESH_VENUE_RECENT";
	
	public static final String REFRESH_USER = "com.taldenix.android.intent.action.REFRESH_USER";
	public static final String REFRESH_USER_FRIEND_LIST = "com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST";
	/**
	 * The string ends in TAG_USERS, without the REFRESH_ prefix that the constant name has.
	 */
	public static final String REFRESH_TAG_USERS = "com.taldenix.android.intent.action.TAG_USERS";
	
	public static final String CONTACTS_FINISH_READING = "com.taldenix.android.intent.action.CONTACTS_FINISH_READING";
	
	public static final String DISTANCE_SETTING = "com.taldenix.android.intent.action.DISTANCE_SETTING";
}
