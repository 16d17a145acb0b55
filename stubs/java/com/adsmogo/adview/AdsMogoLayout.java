/*
 * Stand-in for the AdsMogo ad SDK's banner view (ad service): it requests and shows no ad, so
 * its listener never hears anything.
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
	}

	/** Stops the ad requests; none run here. */
	public void clearThread() {
	}
}
