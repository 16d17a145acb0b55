/*
 * Map screen, built on BaiduMapActivity, that hands its map work to a MapAgent that
 * MapAgentFactory chooses from PrefUtil.isInCN. onCreate creates the agent, passes on the create
 * event and asks it to show friends' check-ins around the stored latitude and longitude. Resume,
 * pause and destroy are passed to the agent after the superclass call. The activity also registers
 * the exit receiver, logs an analytics event, and builds the loading, warning and map-warning
 * dialogs on request.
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

public class CheckInMapActivity extends BaiduMapActivity {

	private ExitReceiver signOutReceiver;

	private MapAgent mapAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null == signOutReceiver) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		// The agent must exist before any lifecycle method below forwards to it.
		mapAgent = MapAgentFactory.getMapAgent(this, PrefUtil.isInCN(this));

		mapAgent.onActivityCreate();
		final String userLatitude = PrefUtil.getLatitude(this);
		final String userLongitude = PrefUtil.getLongitude(this);
		// Coordinates are passed as the strings stored in preferences, without conversion.
		mapAgent.showFriendsCheckinOnMap(userLatitude, userLongitude);

		ActivityUtil.getTDFunctions(this).onEvent(this, getString(R.string.td_event_id_mapview_click));
	}

	@Override
	public void onResume() {
		super.onResume();
		mapAgent.onActivityOnResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapAgent.onActivityOnPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapAgent.onActivityOnDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(CheckInMapActivity.this);
			// The loading dialog here can be dismissed with back.
			dialog.setCancelable(true);
			break;
		case DialogId.WARNING:
			dialog = DialogFactory.createWarningAlertDialog(this);
			break;
		case DialogId.MAP_WARNING:
			dialog = DialogFactory.createMapWarningAlertDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back closes the screen directly instead of using the default key handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
