/*
 * Sends a request whose path is the caller's URL itself rather than a fixed endpoint, and turns
 * the reply into a RedirectedUrl via JsonUtil.getRedirectedUrl.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.RedirectedUrl;

import org.json.JSONException;

public class UrlRedirectApiRequest extends BaseApiRequest<RedirectedUrl> {

	private String originUrl;

	public UrlRedirectApiRequest(String originUrl) {
		this.originUrl = originUrl;
	}

	@Override
	public String getPath() {
		// No parameters are added; a null originUrl is returned as the path.
		return originUrl;
	}

	@Override
	public RedirectedUrl parseJson(String jsonString) throws JSONException {
		return JsonUtil.getRedirectedUrl(jsonString);
	}
}
