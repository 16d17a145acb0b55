/*
 * Stand-in for the Sina Weibo SDK (sign-in service): the client an SsoHandler signs in with. No
 * sign-in happens here; see sso.SsoHandler.
 */
package com.weibo.sdk.android;

public class Weibo {

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}
}
