/*
 * Shows a fixed campaign page in a WebView and shows a loading view in its place while each page
 * loads. Links other than the campaign URL are handed to JPWebViewActivity instead of loading in
 * place. onResume records a timestamp, and onPause uses it to report a visit event to
 * MobclickAgent when the fragment stayed on screen for more than a second.
 */
package com.taldenix.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldenix.android.JPWebViewActivity;
import com.taldenix.android.R;
import com.mobclick.android.MobclickAgent;

public class CampaignFragment extends Fragment {

    private static final String CAMPAIGN_URL = "http://embeddedpage.example/ad";
    private WebView webView;
    private View loadView;
    private long timeStamp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_campaign, container, false);
        loadView = rootView.findViewById(R.id.view_loading);
        webView = (WebView) rootView.findViewById(R.id.browser);
        WebChromeClient webChromeClient = new ChromeClient();
        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new WebClient();
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes every load, including reload, fetch the page again instead of using
        // cached content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(CAMPAIGN_URL);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        timeStamp = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Example: resumed at 10,000 ms and paused at 10,800 ms gives 800, which is not reported;
        // a pause at 11,500 ms would be reported.
        long time = System.currentTimeMillis() - timeStamp;
        // only report views that lasted longer than one second
        if(time > 1L * 1000) {
            MobclickAgent.onEvent(getActivity(), getString(R.string.umeng_listener_campaignfragment));
        }
    }

    public void reload() {
        // Skipped while the fragment is not attached to an activity.
        if (isAdded()) {
            webView.loadUrl(CAMPAIGN_URL);
        }
    }

    final class ChromeClient extends WebChromeClient {


    }

    final class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only an exact match of the campaign URL loads in this WebView. Returning true in
            // both branches tells the WebView not to load the URL on its own.
            if (CAMPAIGN_URL.equals(url)) {
                view.loadUrl(url);
            } else {
                // other links open in a separate browser activity
                Intent intent = new Intent(getActivity(), JPWebViewActivity.class);
                intent.putExtra("venue_ad_link_val", url);
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The loader and the WebView are shown in turn: starting a load hides the page, and
            // finishing reveals it.
            loadView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

}
