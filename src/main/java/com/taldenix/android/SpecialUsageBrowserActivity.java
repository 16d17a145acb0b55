/*
 * Loads the URL from the intent extra "specal_usage_link_url" into a WebView with JavaScript
 * enabled. WebClient shows the loading dialog when each page starts and removes it when the page
 * finishes. ChromeClient finishes the activity when the page closes its window. The back key walks
 * the web history before leaving the activity.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.constant.DialogId;

public class SpecialUsageBrowserActivity extends Activity {

	private ExitReceiver signOutReceiver;
	private WebView webView;
	private final Logger logger = Logger.getInstance(getClass());
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		// The venue_map layout is reused here; it must contain the R.id.browser WebView.
		setContentView(R.layout.venue_map);
		webView = (WebView) findViewById(R.id.browser);

		ChromeClient chromeClient = new ChromeClient();
		webView.setWebChromeClient(chromeClient);
		WebClient webClient = new WebClient();
		webView.setWebViewClient(webClient);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// Script-opened windows are allowed, and a script close is routed to
		// ChromeClient.onCloseWindow.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		String url = getIntent().getStringExtra("specal_usage_link_url");
		logger.d("url="+url);
		webView.loadUrl(url);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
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

	final class ChromeClient extends WebChromeClient{

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			// A window close from the page ends the whole activity.
			finish();
		}
	}
	final class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// removeDialog discards the dialog instance, so the next page start creates a fresh
			// one.
			removeDialog(DialogId.LOADING);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showDialog(DialogId.LOADING);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first steps through the page history; only when there is no history left does
		// default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
