/*
 * Shows a single web page in a WebView whose address comes from one of several intent extras, and
 * finishes at once if none is given. Intent flags decide whether .apk downloads go to an
 * ACTION_VIEW intent, whether zoom and wide viewport are on, and whether geolocation prompts are
 * granted. WebClient keeps every navigation inside the view, shows the LOADING dialog from page
 * start to page finish and logs how long each load took. Pressing back returns the notification id
 * to the caller with RESULT_OK.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldenix.android.nativeapp.commons.Logger;

import java.util.Date;

public class JPWebViewActivity extends Activity {

    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Dialog id used by WebClient's showDialog and removeDialog and handled in onCreateDialog.
     */
    public static final int LOADING = 1001;

    private String targetUrl;
    /**
     * Notification id copied from the intent and sent back unchanged in the back-key result.
     */
    private String n_id;
    private Activity activity;

    private boolean geoEnabled = false;

    /**
     * Static, so the last created activity's CookieManager is reachable from anywhere in the
     * class.
     */
    public static CookieManager cookieManager;

    /**
     * Matches URLs ending in ".apk", with or without a query string. "…/app.apk?v=2" matches,
     * while "…/app.apk.zip" does not, because ".apk" must be followed by the end of the string or
     * by "?".
     */
    private final String apkPattern = "(.)*\\.apk(\\?(.)*)?";

    /**
     * Desktop browser user agent string, applied only when isTablet(Context) reports a large
     * screen.
     */
    private static final String ua = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) "
            + "Gecko/20100101 Firefox/4.0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_w_title);
        activity = this;
        WebView jpWebView = (WebView) findViewById(R.id.jp_w3_webview);

        ChromeClient chromeClient = new ChromeClient();
        jpWebView.setWebChromeClient(chromeClient);

        WebClient webClient = new WebClient();
        jpWebView.setWebViewClient(webClient);

        Intent intent = getIntent();
        geoEnabled = intent.getBooleanExtra("geo_enabled", false);
        boolean needDownload = false;
        boolean supportZoom = false;

        if (intent != null) {
            needDownload = intent.getBooleanExtra("need_download",
                    false);
            supportZoom = intent.getBooleanExtra("support_zoom", false);
        }

        if (needDownload) {
            jpWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                        String mimetype, long contentLength) {
                    // Only URLs that match apkPattern are handed to the system as ACTION_VIEW.
                    // Other downloads start nothing.
                    if (!TextUtils.isEmpty(url) && url.matches(apkPattern)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            });
        }

        // supportZoom is true : implement most of features
        // supportZoom is false : disable most of features
        WebSettings webSettings = jpWebView.getSettings();
        if (isTablet(this.getBaseContext())) {
            webSettings.setUserAgentString(ua);
        }
        // Passwords and form data are not stored, and JavaScript is on for every page.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        // All three zoom-related settings follow the single support_zoom flag.
        webSettings.setSupportZoom(supportZoom);
        webSettings.setBuiltInZoomControls(supportZoom);
        webSettings.setUseWideViewPort(supportZoom);

        // Reads geo_enabled again with the same default, so it gets the same value as geoEnabled.
        webSettings.setGeolocationEnabled(getIntent().getBooleanExtra(
                "geo_enabled", geoEnabled));
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // LOAD_NO_CACHE makes every load go to the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (getIntent().getStringExtra("id_notifications") != null) {
            n_id = getIntent().getStringExtra("id_notifications");
        }

        // Address precedence runs venue link, then campaign, then contribution, then the AC URL.
        // The first three need a non-null value. The last needs only the key, so a key whose value
        // is null still leaves targetUrl null.
        if (getIntent().getStringExtra("venue_ad_link_val") != null) {
            logger.d("intent from VenueSummaryActivity");
            targetUrl = getIntent().getStringExtra("venue_ad_link_val");
        } else if (getIntent().getStringExtra("campaign_url") != null) {
            logger.d("intent from SquareActivity");
            targetUrl = getIntent().getStringExtra("campaign_url");
        } else if (getIntent().getStringExtra("contribution_url") != null) {
            logger.d("intent from PrefActivity");
            targetUrl = getIntent().getStringExtra("contribution_url");
        } else if (getIntent().hasExtra("key_ac_url")) {
            logger.d("intent from AC");
            targetUrl = getIntent().getStringExtra("key_ac_url");
        }

        // With no usable address the activity finishes without loading anything.
        if (targetUrl != null) {
            jpWebView.loadUrl(targetUrl);
            logger.d("targetUrl : " + targetUrl);
            jpWebView.invalidate();
        } else {
            logger.d("targetUrl is null");
            finish();
        }
    }

    /**
     * Back always finishes the activity rather than going back in WebView history, and returns
     * id_notifications (null if it was never set) with RESULT_OK. Other keys return false, so they
     * are not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ifFinished = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent = new Intent();
            intent.putExtra("id_notifications", n_id);
            setResult(RESULT_OK, intent);
            finish();
            ifFinished = true;
            logger.d("JPWebView" + this.toString() + "finished!!");

        }
        return ifFinished;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The loading dialog is made cancelable here, although the factory builds it as not
            // cancelable.
            case LOADING:
                dialog = createLoadingDialog(this);
                dialog.setCancelable(true);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Builds an indeterminate progress dialog; the onSearchRequested override returning false
     * keeps the search key from acting while it shows.
     */
    private static Dialog createLoadingDialog(Context contextwrapper) {
        ProgressDialog progressdialog = new ProgressDialog(contextwrapper) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };

        progressdialog.setMessage(contextwrapper.getString(R.string.message_loading));
        progressdialog.setIndeterminate(true);
        progressdialog.setCancelable(false);
        return progressdialog;
    }

    final class ChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            activity.finish();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Permission is granted only when geo_enabled was set, and the third argument is
            // false, so the grant is not remembered. Otherwise the callback is never invoked.
            if (geoEnabled) {
                callback.invoke(origin, true, false);
            }
        }
    }

    final class WebClient extends WebViewClient {
        /**
         * Start and end times of the current page load, in milliseconds, used only for the timing
         * log.
         */
        long startTime;
        long endTime = 0;
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logger.d("url goes to: " + url);
            // Loading the URL in the same view and returning true keeps links inside this WebView
            // instead of opening another app.
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                String realm) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (JPWebViewActivity.this != null && !JPWebViewActivity.this.isFinishing()) {
                endTime = new Date().getTime();                
                logger.d("loading took: "+String.valueOf(endTime - startTime));
                // removeDialog throws the dialog away, so the next onPageStarted builds a fresh
                // one through onCreateDialog; the isFinishing check skips dialog calls once the
                // activity is closing.
                removeDialog(LOADING);                
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (JPWebViewActivity.this != null && !JPWebViewActivity.this.isFinishing()) {
                startTime = new Date().getTime();
                showDialog(LOADING);
            }
        }
    }

    private boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        int widthDensity = metrics.densityDpi;
        int heightDensity = metrics.densityDpi;
        int displayWidth = metrics.widthPixels / widthDensity;
        int displayHeight = metrics.heightPixels / heightDensity;

        double diagonal = Math.sqrt(displayWidth * displayWidth + displayHeight * displayHeight);
        logger.d("screenDiagonal:"+diagonal);
        // a diagonal of at least 9 inches counts as a tablet
        return diagonal >= 9;
    }
    
    /**
     * Counts as a tablet when the screen size bucket is LARGE or XLARGE, the latter given here as
     * the raw value 4.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        logger.d("isTablet? "+(xlarge || large )) ;
        return (xlarge || large ); 
    }

}
