/*
 * Exchanges a Sina Weibo OAuth2 token for this app's own login off the UI thread. The token string
 * and its expiry go to doSina_login. A reply containing "sync_id" is parsed into mSinaLoginBack,
 * and any other reply into mAuthorization, so at most one of the two gets set. response records
 * the outcome, and subclasses read these protected fields afterwards.
 */
package com.taldenix.android.nativeapp.action.task;

import android.content.Context;
import android.os.AsyncTask;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.SinaLoginBack;
import com.taldenix.android.nativeapp.model.User;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.json.JSONException;

public class SinaSSOBaseTask extends AsyncTask<Oauth2AccessToken, Void, User> {

	private Logger logger = Logger.getInstance(this.getClass());
	protected SinaLoginBack mSinaLoginBack;
	protected Authorization mAuthorization;
	protected Oauth2AccessToken accessToken;
	protected ResponseMessage response;
	private Context context;
	public SinaSSOBaseTask(Context context) {
		this.context = context;
	}

	@Override
	protected User doInBackground(Oauth2AccessToken... params) {

		User user = null;
		// The token is kept in a field so subclasses can use it after the background work. An
		// empty params array throws here, outside any try block.
		accessToken = params[0];
		try {
			APIAgent agent = ActivityUtil.getAgent(context);

			try {
				// The expiry is integer-divided by 1000, so 3,600,000 becomes 3,600.
				String temp = agent.doSina_login(accessToken.getToken(), "1", accessToken.getExpiresTime() / 1000);
				logger.d("@======temp= " + temp);
				// This is a plain substring test on the raw reply, not a JSON field check.
				if (temp.contains("sync_id")) {
					mSinaLoginBack = JsonUtil.toSinaLoginBack(temp);
				} else {
					mAuthorization = JsonUtil.toAuthorization(temp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response = ResponseMessage.getErrorResponseMessage(e);
				return user;
			} catch (Exception e) {
				e.printStackTrace();
				response = ResponseMessage.getErrorResponseMessage(e);
				return user;
			}
		} catch (Exception e) {
			// Only failures outside the inner try, such as getting the agent, arrive here.
			try {
				e.printStackTrace();
				response = ResponseMessage.getErrorResponseMessage(e);
				return user;
			} catch (Exception e1) {
				response = ResponseMessage.getErrorResponseMessage(e1);
				logger.e(e1.getMessage(), e1);
				return user;
			}
		}
		// Only a completed exchange reaches here, so response is success; user is
		// always null.
		response = ResponseMessage.getSuccessResponseMessage();
		return user;
	}
}
