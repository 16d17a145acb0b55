/*
 * Resolves a jump target on a background thread and opens it in the in-app web view. onPreExecute
 * shows the loading dialog. doInBackground asks the API agent for the URL, using the stored
 * authorization and the first parameter. onPostExecute removes the dialog and either starts
 * JPWebViewActivity or hands the error to ActivityUtil. The message field carries the outcome from
 * the worker thread to the UI thread.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.taldenix.android.JPWebViewActivity;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.RedirectedUrl;

public class UrlJumpingTask extends AsyncTask<String, Void, RedirectedUrl> {
    private ResponseMessage message;
    private Activity activity;
    private Logger logger = Logger.getInstance(getClass());

    public UrlJumpingTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(DialogId.LOADING);
    }

    @Override
    protected RedirectedUrl doInBackground(String... params) {
        RedirectedUrl result = null;
        // Any exception, whether from the request or from JSON parsing, becomes an error message,
        // so onPostExecute always finds message set; result stays null in that case.
        try {
            APIAgent agent = ActivityUtil.getAgent(activity);
            String json = agent.doRequestJumpingUrl(PrefUtil.getAuthorization(activity), params[0]);
            logger.d(json);
            result = JsonUtil.getRedirectedUrl(json);
            message = ResponseMessage.getSuccessResponseMessage();
        } catch (Exception e) {
            message = ResponseMessage.getErrorResponseMessage(e);
            logger.e("error", e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(RedirectedUrl result) {
        activity.removeDialog(DialogId.LOADING);
        // result is read only on the success path, because on failure it is null.
        if (message.isSuccess()) {
            Intent intent = new Intent(activity, JPWebViewActivity.class);
            intent.putExtra("need_download", true);
            intent.putExtra("support_zoom", true);
            intent.putExtra("geo_enabled", true);
            intent.putExtra("key_ac_url", result.getUrl());
            activity.startActivity(intent);
        } else {
            ActivityUtil.handleResponse(activity, message);
        }
    }
}
