/*
 * Stand-in for the Umeng analytics SDK: records events in memory, sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

	/** Every event passed to onEvent, as "id" or "id/label", oldest first. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private MobclickAgent() {
	}

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		events.add(eventId + "/" + label);
	}

	/** Error reports would be sent on the next start; here there is nothing to send. */
	public static void onError(Context context) {
	}

	public static void setReportPolicy(int policy) {
	}
}
