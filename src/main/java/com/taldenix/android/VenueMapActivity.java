/*
 * Shows one venue, passed in the serializable venue extra, as a pin on a map. MapAgentFactory
 * picks the MapAgent from the in_cn extra, and onResume, onPause and onDestroy each forward to the
 * agent after the superclass call. The exit receiver registered in onCreate is unregistered in
 * onDestroy.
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
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Venue;
import com.tendcloud.tenddata.TCAgent;

public class VenueMapActivity extends BaiduMapActivity {
	private Venue venue;
	private MapAgent mapAgent;
	
	private boolean inCN;
	
	private ExitReceiver signOutReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(signOutReceiver == null){
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		
		venue = (Venue)getIntent().getSerializableExtra("venue");
		// A missing in_cn extra counts as true.
		inCN = getIntent().getBooleanExtra("in_cn", true);
		
		mapAgent = MapAgentFactory.getMapAgent(this, inCN);
		// The agent gets its create callback before the pin is placed.
		mapAgent.onActivityCreate();
		mapAgent.showPinOnMap(venue.getGeo().getLat(), venue.getGeo().getLon(), venue.getName());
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
		Dialog dialog;
		switch (id) {
		case DialogId.WARNING:
			dialog = DialogFactory.createWarningAlertDialog(this);
			break;
		case DialogId.MAP_WARNING:
			dialog = DialogFactory.createMapWarningAlertDialog(this);
			break;
		case DialogId.LOADING:
            dialog = DialogFactory.createLoadingDialog(this);
            // The loading dialog is made cancelable here.
            dialog.setCancelable(true);
            break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back closes the map at once and consumes the event.
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
