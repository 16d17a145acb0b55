/*
 * Requests friend suggestions, optionally for a guid, from friends/suggest and parses them into
 * SuggestedFriends.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.SuggestedFriends;

import org.json.JSONException;

/**
 * 返回用户的好友推荐
 *
 */
public class SuggestedFriendsApiRequest extends BaseApiRequest<SuggestedFriends> {

	public SuggestedFriendsApiRequest(String guid,int count) {
		if (!TextUtils.isEmpty(guid))
			putParam("guid", guid);
		// Unlike the paged requests here, only 0 is skipped; a negative count is still sent.
		if(count!=0)
			putParam("count", String.valueOf(count));
	}

	@Override
	public String getPath() {
		return "friends/suggest";
	}

	@Override
	public SuggestedFriends parseJson(String jsonString)
			throws JSONException {
		return JsonUtil.toSuggestedFriends(jsonString);
	}
}
