/*
 * Builds a friends/list request where every parameter is optional and parses the reply with
 * JsonUtil.toUserFriendsNew; TaldenixFriendApiRequest uses the same path with a different parser.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.UserFriends;

import org.json.JSONException;

/**
 * 返回特定用户的好友列表，如果没有指定id，则不传id参数
 * 
 */

public class FriendsListApiRequest extends BaseApiRequest<UserFriends> {

    public FriendsListApiRequest(String uid, int page, int count, String apiver, String sort) {
        // TextUtils.isEmpty treats null and "" alike, so either leaves id, sort or apiver unsent.
        if (!TextUtils.isEmpty(uid))
            putParam("id", uid);
        if (!TextUtils.isEmpty(sort))
            putParam("sort", sort);
        // Only positive pages are sent, while count is sent from 0 upward; for example page 0 and
        // count 0 send just count=0.
        if (page > 0)
            putParam("page", Integer.toString(page));
        if (count >= 0)
            putParam("count", Integer.toString(count));
        if (!TextUtils.isEmpty(apiver))
            putParam("apiver", apiver);
    }

    @Override
    public String getPath() {
        return "friends/list";
    }

    @Override
    public UserFriends parseJson(String jsonString) throws JSONException {
        return JsonUtil.toUserFriendsNew(jsonString);
    }

}
