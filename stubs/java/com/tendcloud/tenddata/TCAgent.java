/*
 * Stand-in for the TalkingData analytics SDK: records nothing, sends nothing.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class TCAgent {

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, Object> map) {
	}

	/**
	 * Ignores the flag, so no crash reporting is installed, unlike TalkingData's.
	 */
	public static void setReportUncaughtExceptions(boolean report) {
	}
}
