/*
 * Builds the friends/common request from id, page and count and parses the reply into UserFriends
 * through JsonUtil.toUserFriends.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.UserFriends;

import org.json.JSONException;

/**
 * 返回指定用户有共同好友的列表。
 *
 */
public class FriendsCommonApiRequest extends BaseApiRequest<UserFriends> {

  public FriendsCommonApiRequest(String id, int count, int page) {
    putParam("id", id);
    // 需要添加page参数(从0开始)
    if (page != 0)
      putParam("page", String.valueOf(page));
    // Count is always sent, even when 0 or negative.
    putParam("count", String.valueOf(count));

  }

  @Override
  public String getPath() {
    return "friends/common";
  }

  @Override
  public UserFriends parseJson(String jsonString) throws JSONException {
    return JsonUtil.toUserFriends(jsonString);
  }

}
