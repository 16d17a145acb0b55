/*
 * Requests one page of the users a given user follows, either filtered by scope and query text or
 * limited by count, and parses the reply into UserFriends with the converter the followers request
 * also uses.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.UserFriends;

import org.json.JSONException;

public class FollowingsListRequest extends BaseApiRequest<UserFriends> {

    /**
     * Search form: scope and q narrow the list, and no count is added here.
     */
    public FollowingsListRequest(String userId, int page, String apiver, String scope,
            String q) {
        putValidParam("page", String.valueOf(page));
        putValidParam("id", userId);
        putValidParam("scope", scope);
        putValidParam("q", q);
        putValidParam("apiver", apiver);
    }
    
    /**
     * Size-limited form without scope or q; count goes in as its decimal text.
     */
    public FollowingsListRequest(String userId, int page, String apiver, int count) {
        putValidParam("id", userId);
        putValidParam("page", String.valueOf(page));
        putValidParam("count", ""+count);
        putValidParam("apiver", apiver);
    }

    @Override
    public String getPath() {
        return "friends/list_following";
    }

    @Override
    public UserFriends parseJson(String jsonString) throws JSONException {
        return JsonUtil.toFollowingFriendsV2(jsonString);
    }
}
