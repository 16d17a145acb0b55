/*
 * Lets the user turn the JP camera option on or off, saving each change through PrefUtil at once;
 * where ActivityUtil.capableWithJPCamera returns false, the box is disabled and a not-supported
 * note is shown.
 */
package com.taldenix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;

public class CameraSettingActivity extends Activity {

	private CheckBox cb_jpcamera;
	private TextView tv_jpcamera_not_support;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_setting);

		cb_jpcamera = (CheckBox) findViewById(R.id.cb_jpcamera);
		tv_jpcamera_not_support = (TextView) findViewById(R.id.tv_jpcamera_not_support);

		if (ActivityUtil.capableWithJPCamera()) {
			tv_jpcamera_not_support.setVisibility(View.GONE);
			cb_jpcamera.setEnabled(true);
			// The box starts from the stored value, and the listener is attached afterwards so
			// this initial setChecked saves nothing.
			cb_jpcamera.setChecked(PrefUtil.getJPCameraEnabled(getBaseContext()));
			cb_jpcamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					PrefUtil.saveJPCameraEnabled(getBaseContext(), isChecked);
				}
			});
		} else {
			tv_jpcamera_not_support.setVisibility(View.VISIBLE);
			cb_jpcamera.setEnabled(false);
		}
	}

	/**
	 * Only left_layout is handled, closing the screen; other ids do nothing.
	 */
	public void onTopBarClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		}
	}
}
