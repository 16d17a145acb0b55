/*
 * Stand-in for the Mixpanel analytics SDK: one client per token, which keeps tracked events in
 * memory until flush and sends nothing.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {

	private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

	private final JSONObject superProperties = new JSONObject();
	/** Events tracked since the last flush, each with the super properties merged in. */
	private final List<JSONObject> pending = new ArrayList<JSONObject>();

	private MixpanelAPI() {
	}

	public static synchronized MixpanelAPI getInstance(Context context, String token) {
		MixpanelAPI api = instances.get(token);
		if (api == null) {
			api = new MixpanelAPI();
			instances.put(token, api);
		}
		return api;
	}

	public synchronized void registerSuperProperties(JSONObject properties) {
		try {
			for (Iterator<?> keys = properties.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				superProperties.put(key, properties.get(key));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void track(String eventName, JSONObject properties) {
		try {
			JSONObject event = new JSONObject(superProperties.toString());
			if (properties != null) {
				for (Iterator<?> keys = properties.keys(); keys.hasNext();) {
					String key = (String) keys.next();
					event.put(key, properties.get(key));
				}
			}
			event.put("event", eventName);
			pending.add(event);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Sending is where the events would leave; here they are dropped. */
	public synchronized void flush() {
		pending.clear();
	}
}
