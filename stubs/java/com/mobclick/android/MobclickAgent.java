/*
 * Stand-in for the Umeng analytics SDK: records nothing, sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onError(Context context) {
	}

	public static void setReportPolicy(int policy) {
	}
}
