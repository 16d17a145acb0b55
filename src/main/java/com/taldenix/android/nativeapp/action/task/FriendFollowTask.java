/*
 * Follows a user through a KOLFollowApiRequest while a loading dialog is shown. doInBackground
 * sends the request through the activity's ApiAgentHelper and stores success or the caught
 * exception in message. onPostExecute removes the dialog. On success it notifies the optional
 * FollowStatusUpdater and shows a followed toast; on failure it passes the error to
 * ActivityUtil.handleResponse.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.KOLFollowApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;

public class FriendFollowTask extends AsyncTask<Void, Void, Void> {

  private Logger logger = Logger.getInstance(getClass());

  private ResponseMessage message;

  private Activity activity;
  private String userId;
  /**
   * Never sent to the server; it is only handed back unchanged to FollowStatusUpdater.
   */
  private String target;
  private FollowStatusUpdater followStatusUpdater;

  public FriendFollowTask(Activity activity, String userId, String target,
      FollowStatusUpdater followStatusUpdater) {
    this.activity = activity;
    this.userId = userId;
    this.target = target;
    this.followStatusUpdater = followStatusUpdater;
  }

  @Override
  protected void onPreExecute() {
    activity.showDialog(DialogId.LOADING);
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      ApiAgentHelper agentHelper = ActivityUtil.getAgentHelper(activity);
      KOLFollowApiRequest followApiRequest = new KOLFollowApiRequest(this.userId);
      agentHelper.requestApi(followApiRequest);

      // call() runs only when getSize() is above zero; the request's reply is not read here.
      if (agentHelper.getSize() > 0) {
        agentHelper.call();
      }

      message = ResponseMessage.getSuccessResponseMessage();
    } catch (Exception e) {
      message = ResponseMessage.getErrorResponseMessage(e);
      logger.e("error", e);
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    // Removed before branching so that the dialog closes on both success and failure.
    activity.removeDialog(DialogId.LOADING);
    if (message.isSuccess()) {
      if (followStatusUpdater != null) {
        followStatusUpdater.onFollowStatusUpdate(this.userId, this.target);
      }
      Toast.makeText(activity, R.string.followed, Toast.LENGTH_SHORT).show();
    } else {
      ActivityUtil.handleResponse(activity, message);
    }
  }

  public interface FollowStatusUpdater {
    /**
     * update the follow status
     * @param userId of user
     * @param target type of target
     */
    public void onFollowStatusUpdate(String userId, String target);
  }
}
