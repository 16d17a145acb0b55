/*
 * Requests the full activity icon list and parses it into ActivityIcons; a full fetch also caches
 * the raw JSON through setAIconJsonV2, while an only_time fetch adds only_time=1 and skips the
 * cache.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.content.Context;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.ActivityIcons;

import org.json.JSONException;

public class ActivityIconListApiRequest extends BaseApiRequest<ActivityIcons> {

	private boolean only_time;
	private Context context;

	public ActivityIconListApiRequest(Context context, boolean only_time) {
		// The empty apiver is dropped by putValidParam, so this form sends no apiver key.
		this(context, only_time, "");
	}

	public ActivityIconListApiRequest(Context context, boolean only_time, String apiver) {
		this.only_time = only_time;
		this.context = context;
		putValidParam("apiver", apiver);
		if (only_time) {
			putValidParam("only_time", "1");
		}
	}

	@Override
	public String getPath() {
		return "activityicon/list_android";
	}

	@Override
	public ActivityIcons parseJson(String jsonString) throws JSONException {
		// Only full responses overwrite this cache, so an only_time reply never replaces the
		// stored list.
		if (!only_time) {
			PrefUtil.setAIconJsonV2(context, jsonString);
		}
		return JsonUtil.toActivityIcons(jsonString);
	}

}
