/*
 * Stand-in for the Sina Weibo SDK's single sign-on (sign-in service). There is no Weibo app or
 * server here, so by default authorisation does not happen and the listener hears onCancel. Only
 * a test may hand the next authorisation a token, through authorizeNextForTest.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	private static Bundle nextValues;

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	/** For tests only: the next authorize completes with this token and lifetime in seconds. */
	public static synchronized void authorizeNextForTest(String accessToken, String expiresIn) {
		nextValues = new Bundle();
		nextValues.putString("access_token", accessToken);
		nextValues.putString("expires_in", expiresIn);
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values;
		synchronized (SsoHandler.class) {
			values = nextValues;
			nextValues = null;
		}
		if (values != null) {
			listener.onComplete(values);
		} else {
			listener.onCancel();
		}
	}

	/** No sign-in screen is ever started, so no result comes back to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
