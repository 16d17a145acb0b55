/*
 * Stand-in for the TalkingData analytics SDK: records events in memory, sends nothing.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TCAgent {

	/** Every event passed to onEvent, as "id", "id/label" or "id/label/map", oldest first. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private TCAgent() {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		events.add(eventId + "/" + label);
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, Object> map) {
		events.add(eventId + "/" + label + "/" + map);
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}
}
