/*
 * Routes an incoming view URI by its first path segment: signin, comment, user or checkin. The
 * last three need a stored authorization and fall back to the sign-in screen without one. The
 * comment branch stores the second segment in COMMENT_ID and starts GetCommonEventTask, which
 * fetches the status and opens CommentActivity with it. The user branch opens
 * UserSummaryNewbieActivity through an explicit component name, passing the second segment as the
 * id.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.StatusesShow;

/**
 * Entry point for taldenix URIs. The first path segment picks the target screen. Every branch
 * except comment finishes this activity right after it starts the next screen.
 */
public class PluginActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * Holds the status fetch task; onCreate starts a new one only when ActivityUtil.checkTask
	 * returns false for it.
	 */
	private AsyncTask<Void, Void, StatusesShow> getCommonEventTask;

	/**
	 * Comment id from the URI's second path segment; it is set before the task starts and is read
	 * by the task both in the background request and when building the CommentActivity intent.
	 */
	private String COMMENT_ID = "";

	/**
	 * Package used to build explicit ComponentNames for targets launched with ACTION_VIEW intents.
	 */
	private static final String TALDENIX_PACKAGE = "com.taldenix.android";
	private static final String URL_SIGNIN = "signin";
	private static final String URL_CHECK_IN = "checkin";
	private static final String URL_COMMENT_DETAIL = "comment";
	private static final String URL_FRIEND_DETAIL = "user";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_layout);
		Uri uri = getIntent().getData();

		// Path segments come from the path alone, so for a path of /comment/42 this logs comment
		// and the comment branch reads 42 as the id.
		logger.d(uri.getPathSegments().get(0));

		/*
		 * 启动登录界面
		 */
		if (URL_SIGNIN.equals(uri.getPathSegments().get(0))) {

			Intent go_to_signin_intent = new Intent(getBaseContext(), SignNewActivity.class);
            logger.i("Go to SignNewActivity!");

            startActivity(go_to_signin_intent);
            finish();

		}else if(URL_COMMENT_DETAIL.equals(uri.getPathSegments().get(0))){

            // A null authorization is treated as signed out.
            if(PrefUtil.getAuthorization(PluginActivity.this) == null) {
                logger.i("Client NOT SignIn!");
                Intent go_signin_intent = new Intent(PluginActivity.this,SignNewActivity.class);
                startActivity(go_signin_intent);
                finish();
            }else{
                COMMENT_ID = uri.getPathSegments().get(1);
                logger.i("COMMENT_ID: "+COMMENT_ID);
                if (!ActivityUtil.checkTask(getCommonEventTask)) {
                    getCommonEventTask = new GetCommonEventTask().execute();
                    finish();
                }
            }
		} else if(URL_FRIEND_DETAIL.equals(uri.getPathSegments().get(0))){

            if(PrefUtil.getAuthorization(PluginActivity.this) == null) {
                logger.i("Client NOT SignIn!");
                Intent go_signin_intent = new Intent(PluginActivity.this,SignNewActivity.class);
                startActivity(go_signin_intent);
                finish();
            }else{
                Intent go_to_friend_intent = new Intent(Intent.ACTION_VIEW);
                // The target class is given as a name string under the app package, and the second
                // path segment is passed unchanged as the id extra.
                ComponentName cn = new ComponentName(TALDENIX_PACKAGE, TALDENIX_PACKAGE+".UserSummaryNewbieActivity");
                go_to_friend_intent.setComponent(cn);
                go_to_friend_intent.putExtra("id", uri.getPathSegments().get(1));
                go_to_friend_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logger.i("Go to UserSummaryNewbieActivity with USER_ID: "+uri.getPathSegments().get(1));

                startActivity(go_to_friend_intent);
                finish();
            }

		} else if (URL_CHECK_IN.equals(uri.getPathSegments().get(0))) {
			/*
			 * 已登录时启动FeedActivityNew
			 */
            if(PrefUtil.getAuthorization(PluginActivity.this) == null) {
                logger.i("Client NOT SignIn!");
                Intent go_signin_intent = new Intent(PluginActivity.this, SignNewActivity.class);
                startActivity(go_signin_intent);
                finish();
            }else{
                Intent intent = new Intent(this, FeedActivityNew.class);
                startActivity(intent);
                finish();
            }


		}
	}

	/**
	 * Shows the loading dialog, calls doStatusesShow with the stored authorization and COMMENT_ID,
	 * and parses the JSON into a StatusesShow; on success it opens CommentActivity with the
	 * result.
	 */
	public class GetCommonEventTask extends AsyncTask<Void, Void, StatusesShow> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			logger.i("GetCommonEventTask.onPreExecute()");
			showDialog(DialogId.LOADING);
		}

		protected StatusesShow doInBackground(Void... params) {
			StatusesShow result = null;
			try {
				logger.i("GetCommonEventTask.doInBackground()");
				// 获取CommonEvent
				APIAgent agent = ActivityUtil.getAgent(PluginActivity.this);

				String jsonString = agent.doStatusesShow(PrefUtil.getAuthorization(PluginActivity.this), null, COMMENT_ID, 1);
				logger.d("doStatusesShow(): " + jsonString);
				result = JsonUtil.toStatusesShow(jsonString);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		protected void onPostExecute(StatusesShow result) {
			if (response.isSuccess()) {

				logger.i("GetCommonEventTask.onPostExecute().Success");
                Intent go_to_comment_intent = new Intent(Intent.ACTION_VIEW);
                ComponentName cn = new ComponentName(TALDENIX_PACKAGE, TALDENIX_PACKAGE+".CommentActivity");
                go_to_comment_intent.setComponent(cn);
                go_to_comment_intent.putExtra("id", COMMENT_ID);
                // The fetched status is wrapped in a CommonEvent and sent as the common_event
                // extra next to the id, so CommentActivity receives both.
                go_to_comment_intent.putExtra("common_event", new CommonEvent(result));
                go_to_comment_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logger.i("Go to CommentActivity with COMMENT_ID: "+COMMENT_ID);

                startActivity(go_to_comment_intent);
			} else {
				logger.i("GetCommonEventTask.onPostExecute().Fail");
				// On failure, the ResponseMessage built from the caught exception goes to
				// ActivityUtil.handleResponse, and no screen is opened.
				ActivityUtil.handleResponse(PluginActivity.this, response);
			}
			// The loading dialog is removed after both success and failure.
			removeDialog(DialogId.LOADING);
		}
	}
}
