/*
 * Follows or unfollows one user behind a loading dialog. The isFollow flag picks which API request
 * is queued, and the batched call runs in the background. On success an optional
 * FollowStatusUpdater is notified on the UI thread; any exception becomes an error message for the
 * shared response handler.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.KOLFollowApiRequest;
import com.taldenix.android.nativeapp.commons.api.KOLUnFollowApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;

public class KOLFollowTask extends AsyncTask<Void, Void, Void> {
	private Logger logger = Logger.getInstance(getClass());
	
	private Activity activity;
	private String userId;
	private boolean isFollow;
    private ResponseMessage message;
    
    private FollowStatusUpdater followStatusUpdater;

	public KOLFollowTask(Activity activity, boolean isFollow, String userId, FollowStatusUpdater followStatusUpdater) {
		this.activity = activity;
		this.isFollow = isFollow;
		this.userId = userId;
		this.followStatusUpdater = followStatusUpdater;
	}
	
	@Override
	protected void onPreExecute() {
		activity.showDialog(DialogId.LOADING);
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			ApiAgentHelper apiAgent = ActivityUtil.getAgentHelper(activity);
			// True queues a follow request and false an unfollow request, both for the same
			// userId.
			if (isFollow)
				apiAgent.requestApi(new KOLFollowApiRequest(userId));
			else
				apiAgent.requestApi(new KOLUnFollowApiRequest(userId));
			if (apiAgent.getSize() > 0)
				apiAgent.call();
			
			// Reached only when the batched call did not throw; the response body is not
			// inspected.
			message = ResponseMessage.getSuccessResponseMessage();
		}
		catch (Exception e) {
			message = ResponseMessage.getErrorResponseMessage(e);
			logger.e("error", e);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		activity.removeDialog(DialogId.LOADING);
		if (message.isSuccess()) {
			// The updater is optional; a null one just skips the notification.
			if (followStatusUpdater!=null)
				followStatusUpdater.onFollowStatusUpdate();
		}
		else {
			ActivityUtil.handleResponse(activity, message);
		}
	}

	/**
	 * Implemented by the caller to refresh its follow state after a successful request.
	 */
	public interface FollowStatusUpdater {
		public void onFollowStatusUpdate();
	}
}
