/*
 * Lists a user's friends in one SNS via friends/list_sns, with optional target, page and count,
 * and parses them into SNSFriends.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.SNSFriends;

import org.json.JSONException;

/**
 * 返回指定SNS的好友列表
 *
 */
public class SnsFriendApiRequest extends BaseApiRequest<SNSFriends> {

  /**
   * 返回指定SNS中的好友
   * 
   * @param target
   *          - SNS类型，为空时不传
   * @param page
   *          - 页码，大于0时才传
   * @param count
   *          - 每页条数，不小于0时才传
   */
  public SnsFriendApiRequest(String target, int page, int count) {
    if (!TextUtils.isEmpty(target))
      putParam("target", target);

    // For example page 0 and count 0 send only count=0, while page 2 and count -1 send only
    // page=2.
    if (page > 0)
      putParam("page", String.valueOf(page));
    if (count >= 0)
      putParam("count", String.valueOf(count));
  }

  @Override
  public String getPath() {
    return "friends/list_sns";
  }

  @Override
  public SNSFriends parseJson(String jsonString) throws JSONException {
    return JsonUtil.toSnsFriends(jsonString);
  }

}
