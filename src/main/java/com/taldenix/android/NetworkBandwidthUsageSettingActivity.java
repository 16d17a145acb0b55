/*
 * Sets both checkboxes from the stored flags once, then writes a flag back the moment its box
 * changes and broadcasts the tab refresh action so the feed reloads with it. A checked box stores
 * 0 and an unchecked one 1. The exit receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;

/**
 * Network bandwidth usage: whether the feed shows big pictures on Wi-Fi and on 2G/3G. Each choice
 * is stored as the feed's view flag for that network (0 big pictures, 1 small), and the feed is
 * asked to reload with it.
 */
public class NetworkBandwidthUsageSettingActivity extends Activity {

	private ExitReceiver signOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_bandwidth_usage_setting);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		CheckBox wifiCheckbox = (CheckBox) findViewById(R.id.check_box_wifi_big_image);
		CheckBox mobileCheckbox = (CheckBox) findViewById(R.id.check_box_2g3g_big_image);
		wifiCheckbox.setText(R.string.text_wifi_big_image);
		mobileCheckbox.setText(R.string.text_2g3g_big_image);
		// The boxes are set before their listeners are attached, so showing the stored values
		// neither saves them again nor sends a refresh.
		wifiCheckbox.setChecked(PrefUtil.getWifiNetworkSetting(this) == 0);
		mobileCheckbox.setChecked(PrefUtil.get2g3gNetworkSetting(this) == 0);
		wifiCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved on every change, so leaving the screen needs no extra step; unchecking
				// Wi-Fi stores 1.
				PrefUtil.saveWifiNetworkSetting(NetworkBandwidthUsageSettingActivity.this, isChecked ? 0 : 1);
				sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_TAB"));
			}
		});
		mobileCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefUtil.save2g3gNetworkSetting(NetworkBandwidthUsageSettingActivity.this, isChecked ? 0 : 1);
				sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_TAB"));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}
}
