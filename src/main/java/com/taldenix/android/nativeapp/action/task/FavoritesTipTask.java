/*
 * Toggles the favorite state of a Tip on the server and then in memory. doInBackground calls the
 * delete or add favorite API, depending on the tip's current state, with the stored authorization,
 * and records the outcome in a ResponseMessage. onPostExecute flips the tip's flag and refreshes
 * the optional adapter, or hands the error to ActivityUtil.handleResponse. A loading dialog covers
 * the request.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Response;

/**
 * 收藏一个贴士
 */
@Deprecated
public class FavoritesTipTask extends AsyncTask<Void, Void, String> {

  private final Logger logger = Logger.getInstance(getClass());
  private Activity activity;
  private Tip tip;
  private ResponseMessage response;
  private BaseAdapter adapter;
  
  public FavoritesTipTask(Activity activity, BaseAdapter adapter, Tip tip) {
    this.activity = activity;
    this.adapter = adapter;
    this.tip = tip;
  }
  
  @Override
  protected void onPreExecute() {
    // show dialog
    this.activity.showDialog(DialogId.LOADING);
  }
  
  @Override
  protected String doInBackground(Void... params) {
    String respStr = null;
    try {
      APIAgent agent = ActivityUtil.getAgent(activity);
      if (tip.isFavorite()) {
        respStr = agent.doFavoritesDelete(PrefUtil.getAuthorization(activity), tip.getId());
      } else {
        respStr = agent.doFavoritesAdd(PrefUtil.getAuthorization(activity), tip.getId());
      }
      logger.d(respStr);
      
      response = ResponseMessage.getSuccessResponseMessage();
    } catch (Exception e) {
      response = ResponseMessage.getErrorResponseMessage(e);
      logger.e(e.getMessage(), e);
    }
    return respStr;
  }
  
  @Override
  protected void onPostExecute(String result) {
    // An HTTP_FORBIDDEN response is treated like success and still flips the flag.
    if (Response.SUCCESS.equals(response.getResponse()) || Response.HTTP_FORBIDDEN.equals(response.getResponse())) {
      tip.setFavorite(!tip.isFavorite());
      // update the status of the tip in adapter
      if (this.adapter != null) {
        this.adapter.notifyDataSetChanged();
      }
    } else {
      ActivityUtil.handleResponse(activity, response);
    }
    
    // dismiss dialog
    this.activity.removeDialog(DialogId.LOADING);
  }
  
  /**
   * Minimal view of a tip that the task needs: its id for the API call, and a favorite flag that
   * is read before the request and flipped after it.
   */
  public interface Tip {
    
    public boolean isFavorite();
    
    public void setFavorite(boolean favorite);
    
    public String getId();
  }
  
}
