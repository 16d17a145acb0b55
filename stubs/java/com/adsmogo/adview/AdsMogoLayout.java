/*
 * Stand-in for the AdsMogo ad SDK's banner view (ad service): it shows no ad, and tells its
 * listener at once that no ad was received.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.FrameLayout;

import com.adsmogo.controller.listener.AdsMogoListener;

public class AdsMogoLayout extends FrameLayout {

	public AdsMogoLayout(Activity activity, String mogoId, boolean expressMode) {
		super(activity);
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
		listener.onFailedReceiveAd();
	}

	/** Stops the ad requests; none run here. */
	public void clearThread() {
	}
}
