/*
 * Loads the signed-in user's profile in the background and stores it in preferences. The raw JSON
 * and friend count are saved on the worker thread; nick, gender and analytics super properties are
 * then set on the UI thread from the shared user field. With no stored user id, nothing is queued
 * and the task ends as a success with nothing saved.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.UsersShowApiRequest;
import com.taldenix.android.nativeapp.model.User;

// don't show dialog while preload doing.
public class PreloadTask extends AsyncTask<Void, Void, Void> {
	ResponseMessage message;
	/**
	 * Written by doInBackground and read by onPostExecute. It stays null when no id is stored or
	 * the reply has no user.
	 */
	User user = null;
	private Activity con;

	public PreloadTask(Activity con) {
		this.con = con;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			ApiAgentHelper apiAgent = ActivityUtil.getAgentHelper(con);
			ApiResponse<User> userResponse = null;
			//get account info

			String userId = PrefUtil.getUserId(con);
			if(!TextUtils.isEmpty(userId)) {
				// Only queued here; userResponse gets its data when the batched call below runs.
				userResponse = apiAgent.requestApi(new UsersShowApiRequest(PrefUtil.getUserId(con), 0, "20131108"));
			}
			if (apiAgent.getSize() > 0)
				apiAgent.call();

			if (userResponse!=null) {
				user = userResponse.getResponse();
				if (user!=null) {
					PrefUtil.saveAccountUserJson(con, userResponse.getOriginalJsonString());
					PrefUtil.saveUserFriendsNum(con, user.getFriendsNum());
				}
			}
			message = ResponseMessage.getSuccessResponseMessage();
		}
		catch (Exception e){
			message = ResponseMessage.getErrorResponseMessage(e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (message.isSuccess()) {
			if (user!=null) {
				PrefUtil.saveUserNick(con, user.getNick());
				PrefUtil.saveUserGender(con, user.getSex());
				ActivityUtil.registerMixpanelSuperProperties(con, "Username", user.getNick());
				// Gender is held as an int, so it is converted to a string for the analytics
				// property.
				ActivityUtil.registerMixpanelSuperProperties(con, "Gender", Integer.toString(user.getSex()));
				ActivityUtil.registerMixpanelSuperProperties(con, "City", user.getCity());
			}
		}
		else {
			ActivityUtil.handleResponse(con, message);
		}
	}
}
