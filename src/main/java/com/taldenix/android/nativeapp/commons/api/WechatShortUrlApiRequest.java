/*
 * Requests an invitation link from users/get_invite_weixin_url without adding any parameters of
 * its own, and turns the JSON reply into a WechatInvitation through JsonUtil.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.WechatInvitation;

import org.json.JSONException;

public class WechatShortUrlApiRequest extends BaseApiRequest<WechatInvitation>{

	@Override
	public String getPath() {
		return "users/get_invite_weixin_url";
	}

	@Override
	public WechatInvitation parseJson(String jsonString) throws JSONException {
		return JsonUtil.toWechatInvitation(jsonString);
	}

}
