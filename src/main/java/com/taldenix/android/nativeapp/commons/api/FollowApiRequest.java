/*
 * Sends a follow action for one target user to the friends/follow endpoint; no result is parsed,
 * so parseJson always returns null.
 */
package com.taldenix.android.nativeapp.commons.api;

import org.json.JSONException;

public class FollowApiRequest extends BaseApiRequest<Void> {

    public FollowApiRequest(String to_user_id) {
        putValidParam("to_user_id", to_user_id);
    }

    @Override
    public String getPath() {
        return "friends/follow";
    }

    @Override
    public Void parseJson(String jsonString) throws JSONException {
        return null;
    }
}
