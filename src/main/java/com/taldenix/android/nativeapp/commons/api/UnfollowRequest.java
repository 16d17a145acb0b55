/*
 * Sends an unfollow for one user to friends/unfollow under to_user_id; parseJson ignores the reply
 * and returns null.
 */
package com.taldenix.android.nativeapp.commons.api;

import org.json.JSONException;

public class UnfollowRequest extends BaseApiRequest<Void> {

	public UnfollowRequest(String userId) {
		putValidParam("to_user_id",userId);
	}
	@Override
	public String getPath() {
		return "friends/unfollow";
	}

	@Override
	public Void parseJson(String jsonString) throws JSONException {
		return null;
	}

}
