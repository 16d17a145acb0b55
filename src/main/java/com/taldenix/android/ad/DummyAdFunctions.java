/*
 * No-op AdFunctions returned by AdFunctionsFactory when loading a network fails: it ignores the
 * delegate, reports isReal as false and returns null for both the view and the ad id.
 */
package com.taldenix.android.ad;

import android.app.Activity;
import android.view.View;

class DummyAdFunctions implements AdFunctions {

    public DummyAdFunctions(AdDelegate delegate) {

    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public void init(Activity con) {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityConfigChanged() {
        
    }

    @Override
    public String getCurrentAdId() {
        return null;
    }

    @Override
    public boolean isReal() {
        return false;
    }

}
