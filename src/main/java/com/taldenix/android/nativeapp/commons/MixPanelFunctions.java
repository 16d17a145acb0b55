/*
 * Wraps one Mixpanel client whose project token and on/off switch come from string resources.
 * Tracked events get the device's mobile network type added before sending. Queued events are
 * flushed on request, or when this wrapper is garbage collected. All public methods synchronize on
 * the instance.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;

import com.taldenix.android.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelFunctions {

	private final MixpanelAPI api;
	private final MixPanelFinalizer finalizer;
	private boolean enabled;

	public static MixPanelFunctions newInstance(Context context) {
		return new MixPanelFunctions(context);
	}

	private MixPanelFunctions(Context context) {
		api = MixpanelAPI.getInstance(context,
				context.getString(R.string.mixpanel_token));
		finalizer = new MixPanelFinalizer();
		// Boolean.valueOf gives true only for the text "true" in any letter case, so any other
		// resource value turns off tracking unless a call forces it.
		enabled = Boolean.valueOf(context.getString(R.string.mix_panel_enabled));
	}

	public synchronized void registerSuperPropeties(String key, String value) {
		if (api != null) {
			try {
				api.registerSuperProperties(new JSONObject().put(key, value));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public synchronized void track(MixPanelEvent event, Context context) {
		track(event, context, false);
	}
	
	public synchronized void track(MixPanelEvent event, Context context,
			boolean force) {
		if (api != null && (force || enabled)) {
			// 加入网络类型
			event.put("Internet Type\0",
					NetworkUtil.getMobileTypeNetwork(context));
			api.track(event.eventName, event.json);
		}
	}

	public synchronized void flush() {
		if (api != null) {
			api.flush();
		}
	}

	/**
	 * Only the finalizer field holds this object, so it becomes unreachable together with its
	 * owner, and its finalize then flushes any events still queued.
	 */
	private class MixPanelFinalizer {

		@Override
		protected void finalize() throws Throwable {
			if (api != null) {
				api.flush();
			}
			super.finalize();
		}
	}

}
