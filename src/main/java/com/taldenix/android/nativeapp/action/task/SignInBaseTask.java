/*
 * Signs a user in off the UI thread, with params[0] and params[1] as account and password. One
 * multi-api request, built from the app's version code, returns the user at index 0 and the
 * friends list at index 1. The account, user id, city and nick are then saved to preferences.
 * Subclasses read response and userFriends; the returned user is null when anything fails.
 */
package com.taldenix.android.nativeapp.action.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;

import org.json.JSONArray;

public class SignInBaseTask extends AsyncTask<String, Void, User> {

	private final Logger logger = Logger.getInstance(this.getClass());
	protected ResponseMessage response;
	protected UserFriends userFriends;
	private Context context;

	public SignInBaseTask(Context context) {
		this.context = context;
	}

	@Override
	protected User doInBackground(String... params) {
		User user = null;
		try {
			// The save-account flag is set before the request, so it stays set even when sign-in
			// fails.
			PrefUtil.setSaveAccount(context, true);
			APIAgent agent = ActivityUtil.getAgent(context);
			PackageManager manager = context.getPackageManager();
			int versionCode = 0;

			// A failed version lookup is only logged, and the request is then sent with
			// versionCode 0.
			try {
				versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			}

			String request = JsonUtil.signInJsonString(versionCode);
			String result = agent.doMultiapi(params[0], params[1], request);

			logger.d("login result: " + result);

			JSONArray array = JsonUtil.toMultiapiResultJsonArray(result);
			user = JsonUtil.toUser(array.getString(0));
			userFriends = JsonUtil.toUserFriendsNew(array.getString(1));

			PrefUtil.saveAccount(context, params[0], params[1], user.getId(), user.getCity());

			PrefUtil.saveUserNick(context, user.getNick());

			// Success is recorded only after parsing and every preference write have completed.
			response = ResponseMessage.getSuccessResponseMessage();

		} catch (Exception e) {

			response = ResponseMessage.getErrorResponseMessage(e);
			logger.e(e.getMessage(), e);

		}

		return user;
	}

}
