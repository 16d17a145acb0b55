/*
 * Loads a web settings page, whose address comes from the "data" extra, in a WebView once a
 * session id has been obtained. onCreate configures the WebView, then UpdateAccountSidTask logs in
 * with the stored authorization; on success the page loads with the sid appended, and on failure
 * the error is handled and the loading dialog removed. WebClient shows the loading dialog when
 * each page starts and removes it when the page finishes, answers HTTP auth only for the host of
 * the starting address, and cancels pages with SSL errors. The back key, or a page that closes its
 * own window, finishes the activity.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Authorization;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

/*
 * Setting Activity to show the privacy settings page 
 */
public class PrivacySettingActivity extends Activity {
	/**
	 * The starting address; also gives the only host that receives stored credentials in
	 * onReceivedHttpAuthRequest.
	 */
	private String url;
	private WebView webView;
	// sign out var
	private ExitReceiver signOutReceiver;
	private final Logger logger = Logger.getInstance(getClass());
	/**
	 * Kept only in this screen; unlike the settings screen, it is not written to the application
	 * object.
	 */
	private String sid;
	private AsyncTask<Void, Void, Void> updateAccountSidTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			this.registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.sync_setting);
		webView = (WebView) findViewById(R.id.browser);
		ChromeClient chromeClient = new ChromeClient();
		webView.setWebChromeClient(chromeClient);
		WebClient client = new WebClient();
		webView.setWebViewClient(client);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		url = getIntent().getStringExtra("data");
		doUpdateSid();
	}

	private void doUpdateSid() {
		if (!ActivityUtil.checkTask(updateAccountSidTask)) {
			updateAccountSidTask = new UpdateAccountSidTask().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the screen rather than stepping back through the WebView's history.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			// Cancelable, so the user can dismiss the dialog while a page is still loading.
			dialog.setCancelable(true);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	final class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logger.d("load url==>" + url);
			super.shouldOverrideUrlLoading(view, url);
			// Returning false lets the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			String pageUrl = PrivacySettingActivity.this.url;
			// Hosts are compared ignoring case. A request from any other host, or one made while
			// no starting address exists, is cancelled, so the stored account and password are
			// sent only to the host of the starting page.
			String expectedHost = pageUrl != null ? Uri.parse(pageUrl).getHost() : null;
			if (expectedHost == null || !expectedHost.equalsIgnoreCase(host)) {
				handler.cancel();
				return;
			}
			Authorization auth = PrefUtil.getAuthorization(PrivacySettingActivity.this);
			handler.proceed(auth.getAccount(),
					auth.getPassword());
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The isFinishing check keeps dialog calls off an activity that is already closing.
			if (PrivacySettingActivity.this != null
					&& !PrivacySettingActivity.this.isFinishing()) {
				PrivacySettingActivity.this.removeDialog(DialogId.LOADING);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (PrivacySettingActivity.this != null
					&& !PrivacySettingActivity.this.isFinishing()) {
				PrivacySettingActivity.this.showDialog(DialogId.LOADING);
			}
		}
	}

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			finish();
		}
	}

	private class UpdateAccountSidTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... objects) {
			try {
				APIAgent api = ActivityUtil.getAgent(PrivacySettingActivity.this);
				String sidStr = api.doAccountLogin(PrefUtil
						.getAuthorization(PrivacySettingActivity.this));
				JSONObject json = new JSONObject(sidStr);
				// Written on the background thread and read in onPostExecute on the UI thread.
				sid = json.getString("session_id");
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (response.isSuccess()) {
				// Appends "?sid=" directly, so the passed address is expected to carry no query of
				// its own: an address X with sid abc becomes X?sid=abc. The loading dialog stays
				// up until onPageFinished removes it.
				webView.loadUrl(url + "?sid=" + sid);
			} else {
				ActivityUtil.handleResponse(PrivacySettingActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}
	}

}
