/*
 * Sends analytics events through TCAgent, gated by a flag read once from the td_enabled string
 * resource. Each overload either forwards to a variant with ignoreSetting=false or tests
 * ignoreSetting || enabled before calling TCAgent.onEvent. The int overloads turn resource ids
 * into strings with context.getString.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;

import com.taldenix.android.R;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class TDFunctions {

	private boolean enabled;

	public static TDFunctions newInstance(Context context) {
		return new TDFunctions(context);
	}

	private TDFunctions(Context context) {
		// Boolean.valueOf is true only for "true" in any letter case; any other resource text
		// disables sending.
		enabled = Boolean.valueOf(context.getString(R.string.td_enabled));
	}

	public void onEvent(Context context, String s) {
		onEvent(context, s, false);
	}

	/**
	 * The resource string is looked up even when sending is disabled.
	 */
	public void onEvent(Context context, int strId) {
		onEvent(context, context.getString(strId), false);
	}

	public void onEvent(Context context, String s, boolean ignoreSetting) {
		// ignoreSetting=true sends even when td_enabled is not "true".
		if (ignoreSetting || enabled) {
			TCAgent.onEvent(context, s);
		}
	}

	/**
	 * Here the lookup happens only after the gate passes.
	 */
	public void onEvent(Context context, int strId, boolean ignoreSetting) {
		if (ignoreSetting || enabled) {
			TCAgent.onEvent(context, context.getString(strId));
		}
	}

	public void onEvent(Context context, String s, String s1) {
		onEvent(context, s, s1, false);
	}

	public void onEvent(Context context, int strId, int strId1) {
		onEvent(context, context.getString(strId), context.getString(strId1), false);
	}

	public void onEvent(Context context, int strId, String s) {
		onEvent(context, context.getString(strId), s, false);
	}

	public void onEvent(Context context, String s, String s1, boolean ignoreSetting) {
		if (ignoreSetting || enabled) {
			TCAgent.onEvent(context, s, s1);
		}
	}

	public void onEvent(Context context, int strId, String s, boolean ignoreSetting) {
		if (ignoreSetting || enabled) {
			TCAgent.onEvent(context, context.getString(strId), s);
		}
	}

	public void onEvent(Context context, String s, String s1, Map<String, Object> map) {
		onEvent(context, s, s1, map, false);
	}

	public void onEvent(Context context, int strId, String s, Map<String, Object> map) {
		onEvent(context, context.getString(strId), s, map, false);
	}

	/**
	 * The map goes to TCAgent as given.
	 */
	public void onEvent(Context context, String s, String s1, Map<String, Object> map, boolean ignoreSetting) {
		if (ignoreSetting || enabled) {
			TCAgent.onEvent(context, s, s1, map);
		}
	}

	public void onEvent(Context context, int strId, String s, Map<String, Object> map, boolean ignoreSetting) {
		if (ignoreSetting || enabled) {
			TCAgent.onEvent(context, context.getString(strId), s, map);
		}
	}

	public void onEvent(Context context, int strId, int strId1, Map<String, Object> map, boolean ignoreSetting) {
		if (ignoreSetting || enabled) {
			TCAgent.onEvent(context, context.getString(strId), context.getString(strId1), map);
		}
	}

	public void onEvent(Context context, int strId, int strId2, Map<String, Object> map) {
		onEvent(context, context.getString(strId), context.getString(strId2), map, false);
	}
}
