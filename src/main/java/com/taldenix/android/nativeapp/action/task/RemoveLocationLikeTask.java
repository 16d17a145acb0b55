/*
 * Removes the like on a location identified by guid through the API agent in the background. If
 * that did not throw, the callback is told which guid was removed. Failures are dropped without a
 * dialog or error report.
 */
package com.taldenix.android.nativeapp.action.task;

import android.content.Context;
import android.os.AsyncTask;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;

public class RemoveLocationLikeTask extends AsyncTask<Void, Void, Void> {
	private final Logger logger = Logger.getInstance(getClass());
	
	private ResponseMessage response;
	private Context context;
	private String guid;
	private ExploreVenueCallback exploreVenueCallback;
	
	public RemoveLocationLikeTask(Context context, String guid, ExploreVenueCallback exploreVenueCallback) {
		this.context = context;
		this.guid = guid;
		this.exploreVenueCallback = exploreVenueCallback;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			APIAgent api = ActivityUtil.getAgent(context);
			
			// The reply is only logged; any returned string counts as success.
			String r = api.doLocationsLikeRemove(PrefUtil.getAuthorization(context), guid, "explore");

			logger.d(r);
			response = ResponseMessage.getSuccessResponseMessage();
		}
		catch (Exception e) {
			response = ResponseMessage.getErrorResponseMessage(e);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (response.isSuccess()) {
			// The callback is called without a null check, so callers must pass one.
			exploreVenueCallback.onRemoveLocationLike(guid);
		}
	}
	
	public interface ExploreVenueCallback {
		public void onRemoveLocationLike(String guid);
	}
}
