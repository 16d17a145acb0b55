/*
 * Asks the tag_related photos endpoint about a user id with an optional count and parses the reply
 * into UserPhoto.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.UserPhoto;

import org.json.JSONException;

public class PhotoRelatedRequest extends BaseApiRequest<UserPhoto> {

	public PhotoRelatedRequest(String userID, int count) {
		putParam("id", userID);
		// A negative count is left out; 0 is sent.
		if (count >= 0)
			putParam("count", String.valueOf(count));
	}

	@Override
	public String getPath() {
		return "/photos/tag_related";
	}

	@Override
	public UserPhoto parseJson(String jsonString) throws JSONException {
		return JsonUtil.toUserPhoto(jsonString);
	}
}
