/*
 * Paged request for the activity center list, parsed into Activities.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.Activities;

import org.json.JSONException;

/**
 * 活动发现页接口
 */
public class ActivitiesApiRequest extends BaseApiRequest<Activities> {

	/**
	 * page is sent only when it is positive and count when it is zero or more, so page 0 sends no
	 * page key while count 0 is still sent as "0".
	 */
	public ActivitiesApiRequest(int page, int count) {
		if (page > 0) {
			putParam("page", String.valueOf(page));
		}

		if (count >= 0) {
			putParam("count", String.valueOf(count));
		}
	}

	@Override
	public String getPath() {
		return "activity_center/list";
	}

	@Override
	public Activities parseJson(String jsonString) throws JSONException {
		return JsonUtil.toActivities(jsonString);
	}

}
