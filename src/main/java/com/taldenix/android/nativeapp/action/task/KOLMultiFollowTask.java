/*
 * Follows a list of users in one batch behind a loading dialog. Each non-empty user id queues a
 * follow request, and the agent sends them together in the background. On success the optional
 * updater is notified and an analytics event records the list size; errors go to the shared
 * response handler.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.KOLFollowApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.RecommendedKOL;

import java.util.List;

public class KOLMultiFollowTask extends AsyncTask<Void, Void, Void> {
	private Logger logger = Logger.getInstance(getClass());
	
	private Activity activity;
    private List<RecommendedKOL.Kol> kolList;
    private ResponseMessage message;
    
    private FollowStatusUpdater followStatusUpdater;

	public KOLMultiFollowTask(Activity activity, List<RecommendedKOL.Kol> kolList, FollowStatusUpdater followStatusUpdater) {
		this.activity = activity;
		this.followStatusUpdater = followStatusUpdater;
		this.kolList = kolList;
	}
	
	@Override
	protected void onPreExecute() {
		activity.showDialog(DialogId.LOADING);
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			ApiAgentHelper apiAgent = ActivityUtil.getAgentHelper(activity);
			
			String userId;
			for (int i=0;i<kolList.size();i++) {
				userId = kolList.get(i).getId();
				// Entries with a null or empty id are skipped, so fewer requests than list entries
				// may be queued.
				if (!TextUtils.isEmpty(userId))
					apiAgent.requestApi(new KOLFollowApiRequest(userId));
			}
			// With an empty list or only blank ids, nothing is queued and no call is made, yet the
			// task still reports success.
			if (apiAgent.getSize() > 0)
				apiAgent.call();
			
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
			if (followStatusUpdater!=null)
				followStatusUpdater.onFollowStatusUpdate();
			MixPanelEvent event = new MixPanelEvent("KOL-SuccessFollowed");
			// This counts the whole list, including skipped entries: three entries with one blank
			// id report 3 while two requests were sent.
			event.put("number", kolList.size());
			event.track(activity);
		}
		else {
			ActivityUtil.handleResponse(activity, message);
		}
	}

	public interface FollowStatusUpdater {
		public void onFollowStatusUpdate();
	}
}
