/*
 * Fetches the users who liked one status, with page, count and apiver already given as strings by
 * the caller, and parses the reply into UserFriends through JsonUtil.toStatusUserList.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.UserFriends;

import org.json.JSONException;

public class GetLikeUsersRequest extends BaseApiRequest<UserFriends>{

    public GetLikeUsersRequest(String id, String page, String count,
            String apiver) {
        // No number checks happen here; each string goes to putValidParam as given.
        putValidParam("id", id);
        putValidParam("page", page);
        putValidParam("count", count);
        putValidParam("apiver", apiver);
    }

    @Override
    public String getPath() {
        return "statuses/get_likes_final";
    }

    @Override
    public UserFriends parseJson(String jsonString) throws JSONException {
        return JsonUtil.toStatusUserList(jsonString);
    }

}
