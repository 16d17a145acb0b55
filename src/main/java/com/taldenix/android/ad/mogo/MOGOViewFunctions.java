/*
 * Wraps an AdsMogoLayout banner behind the AdFunctions interface. init reads the key from
 * resources, builds the layout with the delegate's layout params and wires a listener. It then
 * hands the view to the delegate through onAddAd, and onActivityDestroy later stops the view and
 * drops the reference. Real clicks are forwarded to the delegate, and closing the ad writes a
 * preference that isReal reads back.
 */
package com.taldenix.android.ad.mogo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.taldenix.android.R;
import com.taldenix.android.ad.AdFunctions;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;

public class MOGOViewFunctions implements AdFunctions {

    private final AdDelegate delegate;
    private Logger logger = Logger.getInstance(getClass());

    private String mogoID = "";
    private AdsMogoLayout adView;
    /**
     * Used only for the show-ad preference; init works on the activity passed to it instead.
     */
    private Activity con;

    public MOGOViewFunctions(AdDelegate delegate, Activity con) {
        // When this is built through AdFunctionsFactory, reflection wraps this error in an
        // exception the factory catches, so a null delegate yields a DummyAdFunctions there.
        if (delegate == null) {
            throw new ExceptionInInitializerError("delegate could not be null");
        }
        this.delegate = delegate;
        this.con = con;
    }

    @Override
    public View getAdView() {
        return this.adView;
    }

    @Override
    public void init(Activity activity) {
        mogoID = activity.getResources().getString(R.string.mogo_key);
        adView = new AdsMogoLayout(activity, mogoID, true);
        adView.setLayoutParams(delegate.onResetLayoutParams());
        adView.setAdsMogoListener(new AdsMogoListener() {

            @Override
            public void onRequestAd(String arg0) {
                MOGOViewFunctions.this.logger.d("MoGo onRequestAd at platform " + arg0);
            }

            @Override
            public void onReceiveAd(ViewGroup arg0, String arg1) {
                MOGOViewFunctions.this.logger.d("MoGo onReceiveAd from platform " + arg1);
            }

            @Override
            public void onRealClickAd() {
                // Only real clicks reach the delegate; onClickAd below just logs.
                delegate.onAdClicked(MOGOViewFunctions.this.adView, null);
            }

            @Override
            public void onFailedReceiveAd() {
                MOGOViewFunctions.this.logger.d("MoGo onFailedReceiveAd ");
            }

            @Override
            public void onCloseMogoDialog() {
            }

            @Override
            public boolean onCloseAd() {
                MOGOViewFunctions.this.logger.d("MoGo onCloseAd ");
                // Stores false for the preference that isReal returns, using the constructor's
                // activity rather than the one given to init.
                PrefUtil.setShowMOGOAD(MOGOViewFunctions.this.con, false);
                return false;
            }

            @Override
            public void onClickAd(String arg0) {
                MOGOViewFunctions.this.logger.d("MoGo onClickAd ");
            }

            @Override
            public Class<?> getCustomEvemtPlatformAdapterClass(
                    AdsMogoCustomEventPlatformEnum arg0) {
                return null;
            }

        });
        
        delegate.onAddAd(adView);
    }

    @Override
    public void onActivityDestroy() {
        // After this, getAdView returns null and a second call does nothing. A
        // NullPointerException from clearThread is swallowed so the field is still cleared.
        if (adView != null) {
        	try {
                adView.clearThread();
            } catch (NullPointerException e) {

            }
            adView = null;
        }
    }
    
    @Override
	public void onActivityConfigChanged() {
	}

    @Override
    public String getCurrentAdId() {
        return mogoID;
    }

    @Override
    public boolean isReal() {
        return PrefUtil.getShowMOGOAD(con);
    }

}
