/*
 * Paged request listing friends' check-ins for one activity icon; each argument becomes a
 * parameter only when it is non-empty, and the reply is parsed as an EventsList.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.EventsList;

import org.json.JSONException;

/**
 * 活动中全部好友签到接口
 */
public class AIconFriendsRequest extends BaseApiRequest<EventsList> {

	/**
	 * Passing null or "" for any argument, the icon id included, leaves that key out of the
	 * request instead of sending an empty value.
	 */
	public AIconFriendsRequest(String aicon_id, String since_id, String max_id, String page, String count) {
		putValidParam("activity_icon_id", aicon_id);
		putValidParam("since_id", since_id);
		putValidParam("max_id", max_id);
		putValidParam("page", page);
		putValidParam("count", count);
	}

	@Override
	public String getPath() {
		return "activityicon/list_friends";
	}

	@Override
	public EventsList parseJson(String jsonString) throws JSONException {
		return JsonUtil.toEventsList(jsonString);
	}

}
