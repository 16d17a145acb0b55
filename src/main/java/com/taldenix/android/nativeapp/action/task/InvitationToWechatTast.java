/*
 * Shares an invitation to WeChat behind a loading dialog: a thumbnail and a short invitation URL
 * are fetched off the main thread, then title, description, URL and thumbnail go to the WeChat
 * helper and an analytics event is tracked. The thumbnail stream is opened in onPreExecute from
 * the application's remote resource cache and consumed in doInBackground, so both steps share the
 * is field. Failures in the background step become an error message, which onPostExecute passes to
 * the shared response handler instead of sharing.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taldenix.android.TaldeNixApplication;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.commons.api.WechatShortUrlApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.WechatInvitation;

import java.io.IOException;
import java.io.InputStream;

public class InvitationToWechatTast extends AsyncTask<Void, Void, Void> {
	private Logger logger = Logger.getInstance(getClass());	
	
	private Activity activity;
	private WechatFunctions wechat;
	private String url;
	private String title;
    private String description;
    private ResponseMessage message;
    private Bitmap thumbnail;
    /**
     * Opened in onPreExecute from the cache and read in doInBackground. When it is null, the
     * background step downloads the image directly over the network.
     */
    private InputStream is;
    private String uriString;
    private WechatFunctions.WX_SCENE_TYPE type;

	public InvitationToWechatTast(String _title, String _description, String _uriString, Activity _activity,  WechatFunctions _wechat, WechatFunctions.WX_SCENE_TYPE _type) {
		title = _title;
		description = _description;
		uriString = _uriString;
		activity = _activity;
		wechat = _wechat;
		type = _type;
	}
	
	@Override
	protected void onPreExecute() {
		activity.showDialog(DialogId.LOADING);
        if (!TextUtils.isEmpty(uriString)){
        	try {
        		RemoteResourceManager manager = ((TaldeNixApplication)activity.getApplication()).getRemoteResourceManager();
				is = manager.getInputStream(Uri.parse(uriString));
			} catch (IOException e) {
				is = null;
			}
        }
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			//download bitmap
			if (!TextUtils.isEmpty(uriString)) {
				if (is == null) {
					thumbnail = NetworkUtil.downloadBitmap(activity, uriString);
				}
				else {
					thumbnail = BitmapFactory.decodeStream(is);
					is.close();
				}
			}
			
			ApiAgentHelper apiAgent = ActivityUtil.getAgentHelper(activity);
			// Only queues the request; the response object is filled when the batched call below
			// runs.
			ApiResponse<WechatInvitation> responseObject = apiAgent.requestApi(new WechatShortUrlApiRequest());
			if (apiAgent.getSize() > 0)
				apiAgent.call();
			if (responseObject!=null)
				url = responseObject.getResponse().getInvitationUrl();
			// Reached even when responseObject is null, in which case url keeps its null value.
			message = ResponseMessage.getSuccessResponseMessage();	
		}
		catch (Exception e) {
			// Any exception from the download, decode or API call ends here and is shown by
			// onPostExecute on the UI thread.
			message = ResponseMessage.getErrorResponseMessage(e);
			logger.e("error", e);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		activity.removeDialog(DialogId.LOADING);
		if (message.isSuccess()) {
			wechat.share(type, title, description, url, thumbnail);
			MixPanelEvent event = new MixPanelEvent("Invite-Friend-via-Wechat");			
			event.track(activity);
		}
		else {
			ActivityUtil.handleResponse(activity, message);
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// The dialog shown in onPreExecute is removed here, because onPostExecute does not run
		// after cancellation.
		activity.removeDialog(DialogId.LOADING);
	}
}
