/*
 * Loads one page into a WebView and keeps navigation inside it: the WebViewClient loads each
 * followed link in the same view and shows a loading dialog from page start to page finish, while
 * the WebChromeClient answers location prompts with the geo_enabled flag. An empty or missing URL
 * closes the screen at once.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.constant.DialogId;

/**
 * Shows the page given in "taldenix_today_link_url" (help pages, ad links) inside the app. Links
 * open in the same view, and Back goes back through its pages before leaving. With "geo_enabled"
 * the page may ask for the device location.
 */
public class TaldenixTodayBrowserActivity extends Activity {
	private Logger logger = Logger.getInstance(getClass());

	private WebView webView;
	private boolean geoEnabled;
	private ExitReceiver signOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_w_title);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		geoEnabled = getIntent().getBooleanExtra("geo_enabled", false);

		webView = (WebView) findViewById(R.id.jp_w3_webview);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Answers with geo_enabled for this origin and does not retain the choice, so each
				// prompt gets the same answer.
				callback.invoke(origin, geoEnabled, false);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps it in this WebView instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// No dialog is shown or removed once the screen is finishing.
				if (!isFinishing()) {
					showDialog(DialogId.LOADING);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isFinishing()) {
					// removeDialog drops the dialog as well as hiding it, so the next page start
					// gets a new one from onCreateDialog.
					removeDialog(DialogId.LOADING);
				}
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(geoEnabled);

		String url = getIntent().getStringExtra("taldenix_today_link_url");
		logger.d("url : " + url);
		if (TextUtils.isEmpty(url)) {
			finish();
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first; only with no earlier page does the default handling
		// leave the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			// Cancelable, so Back can dismiss it while a page is slow.
			dialog.setCancelable(true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
