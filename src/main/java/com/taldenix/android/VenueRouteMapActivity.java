/*
 * Shows a map route between the device's stored location and a venue passed in the intent.
 * MapAgentFactory picks the map agent from the "in_cn" flag, and the activity forwards its resume,
 * pause and destroy steps to that agent and to TCAgent. The distance shown is computed from the
 * parsed coordinates before the route is drawn. The back key finishes the activity directly.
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
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Venue;
import com.tendcloud.tenddata.TCAgent;

public class VenueRouteMapActivity extends BaiduMapActivity {

	private MapAgent mapAgent;
	private ExitReceiver signOutReceiver;
	private Venue venue;

	private boolean inCN;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		venue = (Venue) getIntent().getSerializableExtra("venue");
		// Defaults to true when the intent carries no "in_cn" extra.
		inCN = getIntent().getBooleanExtra("in_cn", true);

		mapAgent = MapAgentFactory.getMapAgent(this, inCN);
		mapAgent.onActivityCreate();

		// Coordinates are stored as strings; a value Double.valueOf cannot parse throws
		// NumberFormatException and stops onCreate before the map agent is asked to draw anything.
		double venueLatitude = Double.valueOf(venue.getGeo().getLat());
		double venueLongitude = Double.valueOf(venue.getGeo().getLon());
		double myLatitude = Double.valueOf(PrefUtil.getLatitude(this));
		double myLongitude = Double.valueOf(PrefUtil.getLongitude(this));
		int distance = DataUtil.getDistance(myLatitude, myLongitude, venueLatitude, venueLongitude);

		// The agent gets the original coordinate strings, while the distance comes from their
		// parsed values.
		mapAgent.showVenueRoute(venue.getGeo().getLat(), venue.getGeo().getLon(),
				PrefUtil.getLatitude(this), PrefUtil.getLongitude(this), distance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		mapAgent.onActivityOnResume();
	}

	@Override
	protected void onPause() {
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
		Dialog dialog = null;
		switch (id) {
			case DialogId.LOADING:
				dialog = DialogFactory.createLoadingDialog(this);
				// Only the loading dialog can be dismissed with back; unknown ids go to the
				// superclass.
				dialog.setCancelable(true);
				break;
			case DialogId.MAP_WARNING:
				dialog = DialogFactory.createMapWarningAlertDialog(this);
				break;
			case DialogId.WARNING:
				dialog = DialogFactory.createWarningAlertDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
