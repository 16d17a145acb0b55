/*
 * Prepares a WeChat share off the UI thread and then hands it to WechatFunctions.share.
 * onPreExecute shows the loading dialog and, when an image address was given, tries to open it
 * from the RemoteResourceManager. doInBackground either decodes or downloads that thumbnail, or,
 * for a guid, fetches a venue and downloads a static map image. Along the way it swaps url for an
 * encoded post id whenever the API returns a non-empty one. onPostExecute removes the dialog and
 * either shares or passes the error to ActivityUtil.handleResponse. The fields carry state across
 * these callbacks, which AsyncTask always runs in that order.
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
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Venue;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

public class ShareToWechatTask extends AsyncTask<Void, Void, Void> {

	Activity activity;
	Logger logger = Logger.getInstance(this.getClass());

	ResponseMessage message;
	Bitmap thumbnail;
	String url;
	String guid;
	String title;
	String description;
	String uriString;
	/**
	 * Opened on the UI thread in onPreExecute. Null means there was no image address, or opening
	 * it threw IOException, and doInBackground then downloads the image instead.
	 */
	InputStream is;

	WechatFunctions wechat;
	WechatFunctions.WX_SCENE_TYPE type;

	/**
	 * The postId_encode argument goes into url, which is later shared as the link. The url
	 * argument goes into uriString, the thumbnail image address.
	 */
	public ShareToWechatTask(Activity activity, WechatFunctions wechat, WechatFunctions.WX_SCENE_TYPE type, String postId_encode, String url, String title, String description) {

		this.activity = activity;
		this.url = postId_encode;
		this.uriString = url;
		this.title = title;
		this.description = description;

		this.wechat = wechat;
		this.type = type;

	}

	/**
	 * A non-empty uriString still takes precedence over guid in doInBackground, so the venue
	 * lookup only runs when no image address is given.
	 */
	public ShareToWechatTask(Activity activity, WechatFunctions wechat, WechatFunctions.WX_SCENE_TYPE type, String postId_encode, String url, String guid, String title, String description) {

		this.activity = activity;
		this.url = postId_encode;
		this.uriString = url;
		this.title = title;
		this.description = description;

		this.wechat = wechat;
		this.type = type;
		this.guid = guid;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		activity.showDialog(DialogId.LOADING);
		// The cache lookup only happens here on the UI thread; doInBackground decides between
		// decoding and downloading by whether is was left null.
		if (!TextUtils.isEmpty(uriString)) {
			try {
				RemoteResourceManager manager = ((TaldeNixApplication) activity.getApplication()).getRemoteResourceManager();
				is = manager.getInputStream(Uri.parse(uriString));
			} catch (IOException e) {
				is = null;
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {

			if (!TextUtils.isEmpty(uriString)) {
				if (is == null) {
					thumbnail = NetworkUtil.downloadBitmap(activity, uriString);
				} else {
					thumbnail = BitmapFactory.decodeStream(is);
					// The stream is closed right after decoding, and only on this path.
					is.close();
				}

				APIAgent agent = ActivityUtil.getAgent(activity);
				// The post id is encrypted with the stored authorization. url is replaced only
				// when the parsed value is non-empty; otherwise the original postId_encode is
				// shared.
				String temp = agent.doEncry(PrefUtil.getAuthorization(activity), url);
				String tmp_str = JsonUtil.toencodedPostid(temp);
				if (!TextUtils.isEmpty(tmp_str)) {
					url = tmp_str;
				}

			} else if (!TextUtils.isEmpty(guid)) {
				logger.d("api call start");
				APIAgent agent = ActivityUtil.getAgent(activity);
				// A single multi-api call carries both requests: result index 0 holds the venue
				// and index 1 holds the encrypted post id.
				String json = JsonUtil.WechatMultiString(guid, url);
				JSONArray jsonArray = JsonUtil.toMultiapiResultJsonArray(agent.doMultiapi(PrefUtil.getAuthorization(activity), json));

				Venue venue = JsonUtil.toVenue(jsonArray.getString(0));
				if (!TextUtils.isEmpty(jsonArray.getString(1))) {
					String tmp_str = JsonUtil.toencodedPostid(jsonArray.getString(1));
					if (!TextUtils.isEmpty(tmp_str)) {
						url = tmp_str;
					}
				}
				logger.d("api call end   " + url);
				// Direct latitude and longitude win over the geo object. If neither is complete,
				// uriString stays empty, no download happens and the share goes out with a null
				// thumbnail. Non-numeric coordinates make Float.parseFloat throw, which ends in
				// the error message.
				if ((!TextUtils.isEmpty(venue.getLatitude())) && (!TextUtils.isEmpty(venue.getLongitude()))) {
					uriString = ActivityUtil.generateWeixinShareStaticMap(Float.parseFloat(venue.getLatitude()), Float.parseFloat(venue.getLongitude()));
				} else if (venue.getGeo() != null && (!TextUtils.isEmpty(venue.getGeo().getLat())) && (!TextUtils.isEmpty(venue.getGeo().getLon()))) {
					uriString = ActivityUtil.generateWeixinShareStaticMap(Float.parseFloat(venue.getGeo().getLat()), Float.parseFloat(venue.getGeo().getLon()));
				}

				logger.d("URL:" + uriString);
				if (!TextUtils.isEmpty(uriString)) {
					thumbnail = NetworkUtil.downloadBitmap(activity, uriString);
				}
				logger.d("bitmap download end");

			} else {
				APIAgent agent = ActivityUtil.getAgent(activity);
				String temp = agent.doEncry(PrefUtil.getAuthorization(activity), url);
				String tmp_str = JsonUtil.toencodedPostid(temp);
				if (!TextUtils.isEmpty(tmp_str)) {
					url = tmp_str;
				}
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
		super.onPostExecute(result);

		activity.removeDialog(DialogId.LOADING);

		if (message.isSuccess()) {
			wechat.share(type, title, description, url, thumbnail);
		} else {
			ActivityUtil.handleResponse(activity, message);
		}

	}

	@Override
	protected void onCancelled() {
		// AsyncTask skips onPostExecute after cancellation, so the dialog must be removed here.
		super.onCancelled();
		activity.removeDialog(DialogId.LOADING);
	}

}
