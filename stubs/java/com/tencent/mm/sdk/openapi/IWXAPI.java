/*
 * Stand-in for the WeChat SDK's API: see WXAPIFactory. No WeChat app is installed here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** The API level of the installed WeChat; 0 when none is installed. */
	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	/** Hands a request or response that WeChat sent in the intent to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
