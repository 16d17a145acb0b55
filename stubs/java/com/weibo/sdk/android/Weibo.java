/*
 * Stand-in for the Sina Weibo SDK (sign-in service): the client an SsoHandler signs in with. No
 * sign-in happens here; see sso.SsoHandler.
 */
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}
}
