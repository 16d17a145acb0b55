/*
 * Fetches suggestions from statuses/recommend rather than friends/suggest, sending only an
 * optional guid and parsing the reply into SuggestedFriendsV2; a null or empty guid sends no
 * parameters.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.SuggestedFriendsV2;

import org.json.JSONException;

public class SuggestedFriendsApiRequestV2 extends
		BaseApiRequest<SuggestedFriendsV2> {

	public SuggestedFriendsApiRequestV2(String guid) {
		if (!TextUtils.isEmpty(guid))
			putParam("guid", guid);
	}

	@Override
	public String getPath() {
		return "statuses/recommend";
	}

	@Override
	public SuggestedFriendsV2 parseJson(String jsonString)
			throws JSONException {
		return JsonUtil.toSuggestedFriendsV2(jsonString);
	}

}
