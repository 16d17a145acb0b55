/*
 * Hosts a social-network sign-in web page and hands what the page reports to a native screen.
 * onCreate reads the link and sync target from the launching intent. It sets up a WebView with
 * JavaScript and cookies on and caching off, and exposes JsInterface to the page as "taldenix".
 * Page script calls one of the interface methods, which checks that the current page's host
 * matches the link's host, packs the user data into an intent and finishes this activity.
 * WebClient stores each started URL in pageUrl for those host checks, and it shows a loading
 * dialog from page start to page finish.
 */
package com.taldenix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Authorization;

import java.util.Date;

public class SnsSignInActivity extends Activity {
	private final Logger logger = Logger.getInstance(getClass());
	private String syncTarget;
	private String snsLink;
	/**
	 * Written on the UI thread in onPageStarted and read by the JavaScript bridge methods, which
	 * run on another thread, so volatile makes the latest write visible to them.
	 */
	private volatile String pageUrl;
	/**
	 * Static so RemoveWebViewCookie can work without an instance. It stays null until an
	 * instance's onCreate runs.
	 */
	public static CookieManager cookieManager;
	protected Activity activity;
	/**
	 * Page script calls these methods through the "taldenix" name. The calls arrive on the
	 * WebView's bridge thread rather than the UI thread.
	 */
	public class JsInterface {
		@JavascriptInterface
		public void getSnsUserInfo(String sns_name, String sns_email, String sns_location, String sns_avatar, String sns_uid, String sns_access_token) {
			// The call is ignored unless the latest page's host equals snsLink's host, compared
			// without case. For example, after a redirect to another host, onPageStarted has
			// already changed pageUrl, so this returns without starting anything.
			if (!isSignInHost(Uri.parse(pageUrl).getHost())) return;
			logger.d("Not Taldenix user or not sync account with Taldenix yet");
			Intent intent = new Intent(SnsSignInActivity.this, SignInUpActivity.class);
	        intent.putExtra("caller", SnsSignInActivity.class.getSimpleName());
	        intent.putExtra("sync_target", syncTarget);
	        intent.putExtra("is_known_user", false);
	        // Extra keys get a prefix for each network. Renren drops email and location, and any
	        // other target gets only the three common extras.
	        if (syncTarget.equalsIgnoreCase("facebook")) {
	        	intent.putExtra("fb_name", sns_name);
	        	intent.putExtra("fb_email", sns_email);
	        	intent.putExtra("fb_location", sns_location);
	        	intent.putExtra("fb_avatar", sns_avatar);
	        	intent.putExtra("fb_uid", sns_uid);
	        	intent.putExtra("fb_access_token", sns_access_token);
	        }
	        else if (syncTarget.equalsIgnoreCase("weibo")) {
	        	intent.putExtra("wb_name", sns_name);
	        	intent.putExtra("wb_email", sns_email);
	        	intent.putExtra("wb_location", sns_location);
	        	intent.putExtra("wb_avatar", sns_avatar);
	        	intent.putExtra("wb_uid", sns_uid);
	        	intent.putExtra("wb_access_token", sns_access_token);
	        }
	        else if (syncTarget.equalsIgnoreCase("renren")) {
				intent.putExtra("renren_name", sns_name);
				intent.putExtra("renren_avatar", sns_avatar);
				intent.putExtra("renren_uid", sns_uid);
				intent.putExtra("renren_access_token", sns_access_token);
			}
	        // Finishing after the start keeps this web page out of the back stack behind
	        // SignInUpActivity.
	        startActivity(intent);
	        finish();	        
		}
		
		
		@JavascriptInterface
		public void getRenRenSnsUserInfo(String sns_name, String sns_avatar, String sns_access_token, String sns_city) {
			if (!isSignInHost(Uri.parse(pageUrl).getHost())) return;
			logger.d("Renren Not Taldenix user or not sync account with Taldenix yet");
			Intent intent = new Intent(SnsSignInActivity.this, SignInUpActivity.class);
	        intent.putExtra("caller", SnsSignInActivity.class.getSimpleName());
	        intent.putExtra("sync_target", syncTarget);
	        intent.putExtra("is_known_user", false);

	        if (syncTarget.equalsIgnoreCase("renren")) {
				intent.putExtra("renren_name", sns_name);
				intent.putExtra("renren_avatar", sns_avatar);
				intent.putExtra("renren_access_token", sns_access_token);
				intent.putExtra("renren_location", sns_city);
			}
	        startActivity(intent);
	        finish();	        
		}
		
		@JavascriptInterface
		public void getQQSnsUserInfo(String sns_name, String sns_avatar,  String sns_sync_id) {
			if (!isSignInHost(Uri.parse(pageUrl).getHost())) return;
			logger.d("QQ user sync request..");
			Intent intent = new Intent(SnsSignInActivity.this, SignInUpActivity.class);
	        intent.putExtra("caller", SnsSignInActivity.class.getSimpleName());
	        intent.putExtra("sync_target", syncTarget);
	        intent.putExtra("is_known_user", false);

				// Unlike the other methods, the QQ extras are added whatever syncTarget holds.
				intent.putExtra("qq_name", sns_name);
				intent.putExtra("qq_avatar", sns_avatar);
				intent.putExtra("qq_sync_id", sns_sync_id);
			
	        startActivity(intent);
	        finish();	        
		}
		
		@JavascriptInterface
		public void getSnsUserCredential(String jp_account, String jp_password) {
			if (!isSignInHost(Uri.parse(pageUrl).getHost())) return;
			// showDialog touches views, so it is posted to the UI thread from the bridge thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(DialogId.LOADING);
				}
			});
			logger.d("Already a KNOWN Taldenix account");
			// Known accounts go to SignNewActivity with is_known_user true instead of to
			// SignInUpActivity.
			Intent intentOfKnownUser = new Intent(SnsSignInActivity.this, SignNewActivity.class);
			intentOfKnownUser.putExtra("sync_target", syncTarget);
			intentOfKnownUser.putExtra("jp_account", jp_account);
			intentOfKnownUser.putExtra("jp_password", jp_password);
			intentOfKnownUser.putExtra("caller", SnsSignInActivity.class.getSimpleName());
			intentOfKnownUser.putExtra("is_known_user", true);
	        startActivity(intentOfKnownUser);
	        finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		setContentView(R.layout.sns_webview);
		activity = this;
		
		snsLink = getIntent().getStringExtra("sns_link");
		syncTarget = getIntent().getStringExtra("sync_target");
		final JsInterface jsInterface = new JsInterface();
		
		final WebView snsWebView = (WebView)findViewById(R.id.SnSWebView);
		final ChromeClient chromeClient = new ChromeClient();
		snsWebView.setWebChromeClient(chromeClient);
				
		final WebClient webClient = new WebClient();
		snsWebView.setWebViewClient(webClient);
		
		WebSettings webSettings = snsWebView.getSettings(); 
		// Passwords and form data are not saved, and LOAD_NO_CACHE makes every load go to the
		// network.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setSupportZoom(false); 
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// The sync manager is created first, then cookie acceptance is turned on so the WebView
		// keeps cookies set by the sign-in pages.
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		// The interface is registered before the first load. pageUrl is seeded with snsLink so
		// host checks pass even before onPageStarted fires.
		snsWebView.addJavascriptInterface(jsInterface,"taldenix");		
		pageUrl = snsLink;
		snsWebView.loadUrl(snsLink);
		snsWebView.invalidate();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		startActivity(new Intent(SnsSignInActivity.this, SignNewActivity.class));
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case DialogId.LOADING:
	        // loading dialog
	        dialog = DialogFactory.createLoadingDialog(this);
	        dialog.setCancelable(true);
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
	}
	
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			
			activity.finish();
		}
	}
	
	final class WebClient extends WebViewClient {
		long startTime;
		long endTime = 0;
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logger.d("url goes to: " + url);
			view.loadUrl(url);
			return false;
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Stored account credentials go only to the sign-in host. Other hosts get the default
			// handling, which cancels the request.
			if (!isSignInHost(host)) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				return;
			}
			Authorization auth = PrefUtil.getAuthorization(activity);
			handler.proceed(auth.getAccount(), auth.getPassword());
			
		}
		
		@Override
		@SuppressLint("NewApi")
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so such pages never display.
			handler.cancel();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (SnsSignInActivity.this == null || SnsSignInActivity.this.isFinishing()) return;
			
			endTime = new Date().getTime();
			logger.d("loading took: " + String.valueOf(endTime - startTime));
			removeDialog(DialogId.LOADING);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// pageUrl is updated before the finishing check, so the bridge host checks see the
			// newest page even while finishing.
			pageUrl = url;
			if (SnsSignInActivity.this == null || SnsSignInActivity.this.isFinishing()) return;
			
			startTime = new Date().getTime();
			showDialog(DialogId.LOADING);
		}
	} 
	
	/**
	 * A null host, or a snsLink with no host, gives false, because equalsIgnoreCase(null) is
	 * false.
	 */
	private boolean isSignInHost(String host) {
		return host != null && host.equalsIgnoreCase(Uri.parse(snsLink).getHost());
	}
	
	/**
	 * Returns true once removal is requested on an existing manager, and false when no instance
	 * has created one yet.
	 */
	public static boolean RemoveWebViewCookie(){
		boolean r = false;
		if (cookieManager != null) {
			cookieManager.removeAllCookie();
			r = true;
		}
		return r;
	}
	
}
