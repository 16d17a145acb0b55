/*
 * Shows the nearby coupon venues on a map around the stored location, using the same search
 * distance the list screen passes in. A MapAgent chosen by region does the map work, and each
 * lifecycle callback is forwarded to it after the Activity's own callback. A sign-out receiver is
 * registered on create and removed on destroy. Back finishes the screen directly.
 */
package com.taldenix.android;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.taldenix.android.map.MapAgent;
import com.taldenix.android.map.MapAgentFactory;
import com.taldenix.android.map.baidu.BaiduMapActivity;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.tendcloud.tenddata.TCAgent;

public class TaldenixCouponVenueNearbyMapActivity extends BaiduMapActivity {
	private MapAgent mapAgent;
	private int couponVenueSetDist;

	private ExitReceiver signOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil
					.getExitIntentFilter());
		}

		couponVenueSetDist = getIntent().getIntExtra(
				"coupon_venue_set_distance", 2000);

		// The agent implementation depends on PrefUtil.isInCN, and it must be created before the
		// lifecycle forwarding below uses it.
		mapAgent = MapAgentFactory.getMapAgent(this, PrefUtil.isInCN(this));
		mapAgent.onActivityCreate();
		// The coordinates are passed as the strings stored in preferences, together with the
		// distance read above.
		mapAgent.showCouponVenuesOnMap(PrefUtil.getLatitude(this), PrefUtil
				.getLongitude(this), couponVenueSetDist);
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		mapAgent.onActivityOnResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		mapAgent.onActivityOnPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapAgent.onActivityOnDestroy();
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING: {
			dialog = DialogFactory.createLoadingDialog(this);
			// Of the dialogs built here, only the loading dialog is made cancelable explicitly;
			// the others keep whatever DialogFactory sets.
			dialog.setCancelable(true);
		}
			break;
		case DialogId.WARNING: {
			dialog = DialogFactory.createWarningAlertDialog(this);
			break;
		}

		case DialogId.MAP_WARNING: {
			dialog = DialogFactory.createMapWarningAlertDialog(this);
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back closes this screen right away and reports the key as handled; every other key goes
		// to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
