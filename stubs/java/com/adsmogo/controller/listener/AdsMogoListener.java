/*
 * Stand-in for the AdsMogo ad SDK's listener.
 */
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;

public interface AdsMogoListener {

	void onRequestAd(String platform);

	void onReceiveAd(ViewGroup adView, String platform);

	void onRealClickAd();

	void onFailedReceiveAd();

	void onCloseMogoDialog();

	boolean onCloseAd();

	void onClickAd(String platform);

	Class<?> getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum platform);
}
