/*
 * Builds the users/mayors request: the constructor puts id, page size and page number into the
 * base request's parameters, and parseJson turns the reply text into a UserMayors through
 * JsonUtil.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.UserMayors;

import org.json.JSONException;

public class UsersMayersApiRequest extends BaseApiRequest<UserMayors> {

	public UsersMayersApiRequest(String id, int count, int page){
		putParam("id", id);
		// apiver is always the integer 2 here, while the venue-list requests send date-like
		// strings.
		putParam("apiver", String.valueOf(2));
		putParam("page", String.valueOf(page));
		putParam("count", String.valueOf(count));
	}
	
	@Override
	public String getPath() {
		return "users/mayors";
	}

	@Override
	public UserMayors parseJson(String jsonString) throws JSONException {
		return JsonUtil.toUserMayors(jsonString);
	}

}
