/*
 * Requests one user's profile from users/show, adding only the arguments that were supplied, and
 * parses the reply with JsonUtil's v4 user parser.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.User;

import org.json.JSONException;

public class UsersShowApiRequest extends BaseApiRequest<User> {

	public UsersShowApiRequest(String user_id, int extra_info, String apiver) {
		if (!TextUtils.isEmpty(user_id)) {
			putParam("id", user_id);
		}
		// Zero leaves extra_info out entirely; any other value, including a negative one, is sent
		// as its decimal string.
		if (extra_info != 0) {
			putParam("extra_info", String.valueOf(extra_info));
		}
		if (!TextUtils.isEmpty(apiver)) {
			putParam("apiver", apiver);
		}
	}
	
	@Override
	public String getPath() {
		return "users/show";
	}

	@Override
	public User parseJson(String jsonString) throws JSONException {
		return JsonUtil.toUserApiverV4(jsonString);
	}

}
