/*
 * Requests one page of a user's followers and parses the reply with the same JsonUtil converter
 * the followings request uses, so both lists share the UserFriends shape.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.UserFriends;

import org.json.JSONException;

public class FollowersListRequest extends BaseApiRequest<UserFriends> {

    public FollowersListRequest(String userId, int page, String apiver) {
        putValidParam("id", userId);
        putValidParam("page", String.valueOf(page));
        putValidParam("apiver", apiver);
    }

    /**
     * Takes the same parameters as the three-argument form plus a page size; the count is turned
     * into text by string concatenation, so 0 is sent as "0".
     */
    public FollowersListRequest(String userId, int page, String apiver,int count) {
        putValidParam("id", userId);
        putValidParam("page", String.valueOf(page));
        putValidParam("apiver", apiver);
        putValidParam("count", ""+count);
    }

    @Override
    public String getPath() {
        return "friends/list_followers";
    }

    @Override
    public UserFriends parseJson(String jsonString) throws JSONException {
        return JsonUtil.toFollowingFriendsV2(jsonString);
    }
}
