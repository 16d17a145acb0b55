/*
 * Paged request for an activity icon's public page. It is built the same way as the friends list
 * but sent to a path ending in .json, and its reply is parsed into an Album.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.Album;

import org.json.JSONException;

/**
 * 活动公共页接口
 */
public class AIconPublicRequest extends BaseApiRequest<Album> {

	/**
	 * Every argument goes through putValidParam, so null or empty strings leave their keys out
	 * entirely.
	 */
	public AIconPublicRequest(String aicon_id, String since_id, String max_id, String page, String count) {
		putValidParam("activity_icon_id", aicon_id);
		putValidParam("since_id", since_id);
		putValidParam("max_id", max_id);
		putValidParam("page", page);
		putValidParam("count", count);
	}

	@Override
	public String getPath() {
		return "activityicon/list_public.json";
	}

	@Override
	public Album parseJson(String jsonString) throws JSONException {
		return JsonUtil.toAlbumList(jsonString);
	}

}
