/*
 * Stand-in for the Mixpanel analytics SDK: records nothing, sends nothing.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

public class MixpanelAPI {

	public static MixpanelAPI getInstance(Context context, String token) {
		// Each call gives a new object in this stub; the Mixpanel SDK gives back the same instance
		// for the same token.
		return new MixpanelAPI();
	}

	public void registerSuperProperties(JSONObject properties) {
	}

	public void track(String eventName, JSONObject properties) {
	}

	public void flush() {
	}
}
