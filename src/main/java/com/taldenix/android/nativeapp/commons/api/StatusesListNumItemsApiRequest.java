/*
 * Uses the statuses/list endpoint only to count items: count is fixed at "0" and apiver at "3",
 * and the reply is reduced to an Integer by JsonUtil.toScheduleNumFromStatusesList.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;

import org.json.JSONException;

/**
 * 获取用户动态消息的数量
 * 
 */
public class StatusesListNumItemsApiRequest extends BaseApiRequest<Integer> {
    public StatusesListNumItemsApiRequest(String user_id, String add_id, String type) {
        putValidParam("user_id", user_id);
        // The add_id argument is sent under the name guid.
        putValidParam("guid", add_id);
        putParam("apiver", "3");
        putValidParam("type", type);
        putParam("count", "0");
    }

    @Override
    public String getPath() {
        return "statuses/list";
    }

    @Override
    public Integer parseJson(String jsonString) throws JSONException {
        return JsonUtil.toScheduleNumFromStatusesList(jsonString);
    }
}
