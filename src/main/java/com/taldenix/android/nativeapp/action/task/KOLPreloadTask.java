/*
 * Fetches the recommended user list in the background without a dialog and caches its raw JSON in
 * preferences when the list is non-empty. onPostExecute turns the guide flag off whenever the
 * fetch failed or returned no users. The flag is left unchanged only when a non-empty list was
 * loaded.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.KOLRecommendedApiRequest;
import com.taldenix.android.nativeapp.model.RecommendedKOL;

public class KOLPreloadTask extends AsyncTask<Void, Void, RecommendedKOL> {
	private final Logger logger = Logger.getInstance(getClass());
	
	private Activity activity;
    private ResponseMessage message;
    
	public KOLPreloadTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected RecommendedKOL doInBackground(Void... arg0) {
		RecommendedKOL result = null;
		try {
			ApiAgentHelper apiAgent = ActivityUtil.getAgentHelper(activity);
			ApiResponse<RecommendedKOL> responseObject = apiAgent.requestApi(new KOLRecommendedApiRequest(1, 250));
			if (apiAgent.getSize() > 0)
				apiAgent.call();
			if (responseObject!=null) {
				result = responseObject.getResponse();
				// Only a non-empty list is cached, so a previously saved list survives an empty
				// reply.
				if (result.getKolList().size()>0) {
					PrefUtil.saveKOLJson(activity, responseObject.getOriginalJsonString());
				}				
			}
			message = ResponseMessage.getSuccessResponseMessage();
		}
		catch (Exception e) {
			logger.e(e.getMessage(), e);
			message = ResponseMessage.getErrorResponseMessage(e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(RecommendedKOL result) {
		// On success, a missing or empty list still disables the guide; on failure, the guide is
		// disabled and the error is reported.
		if (message.isSuccess()) {
			if (result==null || result.getKolList()==null || result.getKolList().size()<=0)
				PrefUtil.setShouldShownKOLGuide(activity, false);
		}
		else {
			PrefUtil.setShouldShownKOLGuide(activity, false);
			ActivityUtil.handleResponse(activity, message);
		}
	}
}
