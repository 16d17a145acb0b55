/*
 * Values 0 to 2 record where a new-feed intent came from, and 100 is kept apart for the account
 * provider.
 */
package com.taldenix.android.nativeapp.constant;

/**
 * Intent中flag数据
 */
public final class IntentFlag {
	public static final int NEW_FEED_WIDGET = 0;
	public static final int NEW_FEED_APP = 1;
	public static final int NEW_FEED_NOTIFICATION = 2;
	public static final int ACCOUNT_PROVIDER = 100;
}
