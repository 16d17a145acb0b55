/*
 * Hosts a sync target's web setup page in a WebView and reports the outcome to the calling
 * activity through the activity result. The URL comes from the "data" extra, and its host is kept
 * so HTTP auth challenges from that host are answered with the stored account. The page closes the
 * screen either with window.close, which reaches ChromeClient, or by calling finishActivity on the
 * object exposed to scripts.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Authorization;

public class SyncSettingActivity extends Activity
{

    private WebView         webView;
    private final Logger    logger         = Logger.getInstance(getClass());
    private ExitReceiver    signOutReceiver;
    /**
     * Host of the starting URL, or null when no URL was passed; onReceivedHttpAuthRequest compares
     * it case-insensitively.
     */
    private String          authHost;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (signOutReceiver == null)
        {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        setContentView(R.layout.sync_setting);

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
        // Lets page scripts open windows; a window.close from the page reaches
        // ChromeClient.onCloseWindow, which finishes this activity.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        String url = getIntent().getStringExtra("data");
        logger.d("load url==>" + url);
        // Taken before loading so that the first auth challenge can already be matched.
        authHost = (url != null) ? Uri.parse(url).getHost() : null;
        webView.loadUrl(url);
        // Page scripts reach JavascriptInterface through the global name taldenix.
        webView.addJavascriptInterface(new JavascriptInterface(), "taldenix");
    }   

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(signOutReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Back always closes the screen instead of moving through WebView history. The result
        // stays whatever the page last set, or RESULT_CANCELED if it set none.
        if(KeyEvent.KEYCODE_BACK == keyCode)
        {
            finish();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                // Cancelable so the user can dismiss the spinner while a slow page loads.
                dialog.setCancelable(true);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }    
    
    

    final class ChromeClient extends WebChromeClient
    {

        @Override
        public void onCloseWindow(WebView window)
        {
            super.onCloseWindow(window);

            finish();
        }

    }
    
    final class WebClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            logger.d("load url==>" + url);
            // Returning false lets the WebView load every link itself, after it is logged.
            super.shouldOverrideUrlLoading(view, url);
            return false;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
        {
            // The stored account and password go only to a challenge whose host equals authHost,
            // ignoring case. A null host or a null authHost falls through to the default handling.
            if (host != null && host.equalsIgnoreCase(authHost))
            {
                Authorization auth = PrefUtil.getAuthorization(SyncSettingActivity.this);
                handler.proceed(auth.getAccount(), auth.getPassword());
            }
            else
            {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Any certificate error cancels the load, so a page with a certificate error does not
            // load.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // LOADING follows each page load, removed here and shown in onPageStarted, and both
            // steps are skipped once the activity is finishing.
            if (SyncSettingActivity.this != null && !SyncSettingActivity.this.isFinishing())
            {
            	removeDialog(DialogId.LOADING);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (SyncSettingActivity.this != null && !SyncSettingActivity.this.isFinishing())
            {
                showDialog(DialogId.LOADING);
            }
        }
    }

    /**
     * TaldeNix Javascript interface, exposed to the page as "taldenix".
     */
    public class JavascriptInterface
    {

        /**
         * Closes the page; the result is cancelled when snsName is null or ""
         * 
         * @param snsName for sns sync
         */
        @android.webkit.JavascriptInterface
        public void finishActivity(final String snsName)
        {
            // Page scripts call this off the UI thread, so the toast is posted with runOnUiThread
            // while setResult and finish are called directly. A null or empty name gives
            // RESULT_CANCELED with no toast.
            if (TextUtils.isEmpty(snsName))
            {
                setResult(RESULT_CANCELED);
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(SyncSettingActivity.this,  getString(R.string.text_sync_set_successfully, snsName), Toast.LENGTH_SHORT).show();
                    }
                });
                setResult(RESULT_OK);
            }

            finish();
        }
    }
}
