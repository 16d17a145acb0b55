/*
 * Asks the server, off the UI thread, to unbind this device's push token from an account. Account
 * and password are copied out of the Authorization at construction. The device key is the MD5 of
 * the account followed by the device's unique id, so the same account on the same device always
 * gives the same key. Any exception is swallowed and the result is then null; no callback here
 * consumes it.
 */
package com.taldenix.android.nativeapp.action.task;

import android.content.Context;
import android.os.AsyncTask;

import com.taldenix.android.nativeapp.commons.AESUtils;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.model.Authorization;

public class UnbindPushTokenTask extends AsyncTask<Void, Void, String> {

	private String account;
	private String password;
	private Context context;

	public UnbindPushTokenTask(Context context, Authorization authorization) {
		account = authorization.getAccount();
		password = authorization.getPassword();
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {

		String result = null;
		try {
			APIAgent agent = ActivityUtil.getAgent(context);
			// A fresh Authorization is built from the copied strings rather than reusing the
			// constructor argument.
			result = agent.doUnbindPushToken(new Authorization(account, password), AESUtils.getMD5(account + AESUtils.getUniqueUdidDevice(context)));
		} catch (Exception e) {
		}

		return result;
	}

}
