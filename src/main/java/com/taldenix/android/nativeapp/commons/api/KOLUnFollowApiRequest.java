/*
 * Sends a friends/delete request for one user id, leaving id out when it is null or empty; the
 * reply body is ignored and null returned.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import org.json.JSONException;

public class KOLUnFollowApiRequest extends BaseApiRequest<Void> {
    public KOLUnFollowApiRequest(String id) {
        
        if (!TextUtils.isEmpty(id))
            putParam("id", id);
    }

    @Override
    public String getPath() {
        return "friends/delete";
    }

    @Override
    public Void parseJson(String jsonString) throws JSONException {
        return null;
    }

}
