/*
 * Background check for new notifications. doInBackground sends an ACCheckNewApiRequest through the
 * activity's ApiAgentHelper and records either success or the caught exception in a
 * ResponseMessage. On the UI thread, onPostExecute then either passes the hasNew flag to the
 * optional ACNotiUpdater or lets ActivityUtil.handleResponse deal with the error. The message
 * field is the only state shared between the two phases.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.ACCheckNewApiRequest;
import com.taldenix.android.nativeapp.model.ACHasNew;

public class ACCheckNewAsyncTask extends AsyncTask<Void, Void, ACHasNew> {
  
  private Logger logger = Logger.getInstance(getClass());
  /**
   * Set in both branches of doInBackground, so it is never null when onPostExecute reads it.
   */
  private ResponseMessage message;
  
  private Activity activity;
  private ACNotiUpdater updater;
  
  public ACCheckNewAsyncTask(Activity activity, ACNotiUpdater updater) {
    this.activity = activity;
    this.updater = updater;
  }
  
  @Override
  protected void onPreExecute() {
  }
  
  @Override
  protected ACHasNew doInBackground(Void... params) {
    ACHasNew result = null;
    
    try {
      ApiAgentHelper agentHelper = ActivityUtil.getAgentHelper(activity);
      ACCheckNewApiRequest request = new ACCheckNewApiRequest();
      ApiResponse<ACHasNew> apiResponse = agentHelper.requestApi(request);
      
      // The response object is read only after this point; call() runs only when the helper
      // reports a nonzero size.
      if(agentHelper.getSize() > 0) {
        agentHelper.call();
      }
      result = apiResponse.getResponse();
      
      message = ResponseMessage.getSuccessResponseMessage();
    } catch (Exception e) {
      message = ResponseMessage.getErrorResponseMessage(e);
      logger.e("error", e);
    }
    
    return result;
  }
  
  @Override
  protected void onPostExecute(ACHasNew result) {
    if(message.isSuccess()) {
      if(this.updater != null) {
        this.updater.onACHasNew(result.isHasNew());
      }
    } else {
      ActivityUtil.handleResponse(activity, message);
    }
  }
  
  public interface ACNotiUpdater {
    /**
     * if has new noti update it.
     * @param hasNew whether has new noti
     */
    public void onACHasNew(boolean hasNew);
  }

}
