package com.taldenix.android.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Common surface over ad SDKs so callers can treat a real ad provider and the no-op fallback
 * alike.
 */
public interface AdFunctions {

    public interface AdDelegate {
        /**
         * @param adView
         * @param uri 广告的点击uri, 如果为空，则播放默认动作
         */
        public void onAdClicked(View adView, String uri);

        public void onAddAd(View adView);

        public void onRemoveAd(View adView);

        public ViewGroup.LayoutParams onResetLayoutParams();
        
        /**
         * 有的广告SDK无法接入 只要返回null
         * 
         * @return
         */
        public String onSetAdUnitId();
    }

    /**
     * for ad debugging
     * 
     * @return
     */
    boolean isReal();

    /**
     * May be null, as the no-op implementation returns.
     */
    View getAdView();

    /**
     * init or re-init
     */
    void init(Activity con);

    void onActivityDestroy();
	
    void onActivityConfigChanged();

    /**
     * return null if it can not be removed
     * 
     * @return
     */
    String getCurrentAdId();

}
