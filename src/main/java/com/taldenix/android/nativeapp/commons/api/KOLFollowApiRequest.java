/*
 * Follows a user through the same friends/follow path as FollowApiRequest, but skips the
 * to_user_id parameter when the id is null or empty; the reply is not parsed.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import org.json.JSONException;

public class KOLFollowApiRequest extends BaseApiRequest<Void> {
    public KOLFollowApiRequest(String to_user_id) {
        if (!TextUtils.isEmpty(to_user_id))
            putParam("to_user_id", to_user_id);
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
