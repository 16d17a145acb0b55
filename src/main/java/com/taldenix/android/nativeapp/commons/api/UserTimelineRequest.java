/*
 * Builds a statuses/user_timeline request for one user, optionally filtered by activity icon and
 * by max_id and since_id, with a fixed apiver, and parses the reply into EventsList.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.EventsList;

import org.json.JSONException;

/**
 * 获取用户发生的动态消息
 *
 */
public class UserTimelineRequest extends BaseApiRequest<EventsList> {

  public UserTimelineRequest(String userId, String activity_icon_id, String max_id, String since_id, String count) {
    putValidParam("user_id", userId);
    putValidParam("activity_icon_id", activity_icon_id);
    // All values are strings passed on as given; only apiver is fixed here.
    putValidParam("max_id", max_id);
    putValidParam("since_id", since_id);
    putValidParam("count", count);
    putValidParam("apiver", "20131008");
  }

  @Override
  public String getPath() {
    return "statuses/user_timeline";
  }

  @Override
  public EventsList parseJson(String jsonString) throws JSONException {
    return JsonUtil.toEventsList(jsonString, true);
  }

}
