/*
 * Builds the friends/list request with optional id, sort, search text, page, count and apiver, and
 * parses the reply into TaldenixFriends, whereas FriendsListApiRequest hits the same path with a
 * string apiver and another parser.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.TaldenixFriends;

import org.json.JSONException;

/**
 * 返回特定用户的好友列表，如果没有指定id，则不传id参数
 * 
 */
public class TaldenixFriendApiRequest extends BaseApiRequest<TaldenixFriends> {

    public TaldenixFriendApiRequest(String id, int page, int count, String sort, int apiver, String keywords) {

        if (!TextUtils.isEmpty(id))
            putParam("id", id);
        if (!TextUtils.isEmpty(sort))
            putParam("sort", sort);
        // Keywords go out under the name q.
        if (!TextUtils.isEmpty(keywords))
            putParam("q", keywords);
        if (page > 0)
            putParam("page", String.valueOf(page));
        if (count >= 0)
            putParam("count", String.valueOf(count));
        // Apiver is sent only when positive; for example page 1, count 0 and apiver 0 send page=1
        // and count=0 but no apiver.
        if (apiver > 0)
            putParam("apiver", String.valueOf(apiver));

    }

    @Override
    public String getPath() {
        return "friends/list";
    }

    @Override
    public TaldenixFriends parseJson(String jsonString) throws JSONException {
        return JsonUtil.toTaldenixFriends(jsonString);
    }
}
