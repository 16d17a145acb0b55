/*
 * Sends one user id to users/counts and parses the reply into a UserSummary with
 * JsonUtil.toUserSummary; the id goes through putParam with no empty check.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.UserSummary;

import org.json.JSONException;

/**
 * 获取用户统计信息
 * 
 */

public class UserSummaryRequest extends BaseApiRequest<UserSummary> {

    public UserSummaryRequest(String id) {
        putParam("id", id);
    }

    @Override
    public String getPath() {
        return "users/counts";
    }

    @Override
    public UserSummary parseJson(String jsonString) throws JSONException {
        return JsonUtil.toUserSummary(jsonString);
    }

}
