/*
 * Request for a user's badge list, whose reply is parsed into a list of BadgeOrigin objects.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.BadgeOrigin;

import java.util.List;

import org.json.JSONException;

/**
 * 用户获得的印章列表
 */
public class BadgesListApiRequest extends BaseApiRequest<List<BadgeOrigin>> {

	/**
	 * String.valueOf makes every numeric argument non-empty, so type_id, page and apiver are
	 * always sent. A null guid or userId becomes the text "null", which is also sent. types is
	 * sent only when non-empty, and show_code is always "0".
	 */
	public BadgesListApiRequest(String guid, int typeId, String userId, int page, int apiver, String types) {

		putValidParam("guid", String.valueOf(guid));
		putValidParam("user_id", String.valueOf(userId));
		putValidParam("type_id", String.valueOf(typeId));
		putValidParam("page", String.valueOf(page));
		putValidParam("apiver", String.valueOf(apiver));
		putValidParam("types", types);
		putParam("show_code", String.valueOf(0));
	}

	@Override
	public String getPath() {
		return "badges/list";
	}

	@Override
	public List<BadgeOrigin> parseJson(String jsonString) throws JSONException {
		return JsonUtil.toBadgeList(jsonString);
	}
}
