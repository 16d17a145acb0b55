/*
 * Settings screen with two checkboxes backed by PrefUtil: one for the bubble start/close setting
 * and one for all-show. Each toggle saves its preference and refreshes the label colours. A
 * start/close toggle also reloads both boxes from preferences. The all-show box stays enabled only
 * while start/close is checked. Tapping a label clicks its checkbox. An ExitReceiver registered in
 * onCreate with ActivityUtil's exit filter is unregistered in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;

public class FloatWindowSettingsActivity extends Activity {
	private CheckBox check_box_start_close;
	private CheckBox check_box_all_show;
	private TextView textview_start_close;
	private TextView textview_all_show;
	/**
	 * 注销广播接收器对象
	 */
	private ExitReceiver signOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps one receiver per instance, which is the one onDestroy unregisters.
		if (signOutReceiver == null) {
			// 创建广播接收器对象
			signOutReceiver = new ExitReceiver(FloatWindowSettingsActivity.this);

			// 注册广播接收器
			this.registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		setContentView(R.layout.float_windows_settings);
		// initView must run first, since the listeners and refreshes use the fields it fills. The
		// listeners are attached before refreshCheckBok, so any state change it makes goes through
		// them.
		initView();
		initListener();
		refreshTextView();
		refreshCheckBok();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		this.unregisterReceiver(signOutReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		// Back always finishes this screen and reports the key as handled.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	private void initView() {
		check_box_start_close = (CheckBox) findViewById(R.id.check_box_start_close);
		check_box_all_show = (CheckBox) findViewById(R.id.check_box_all_show);
		textview_start_close = (TextView) findViewById(R.id.textview_start_close);
		textview_all_show = (TextView) findViewById(R.id.textview_all_show);

	}

	private void initListener() {
		check_box_start_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefUtil.saveQiPaoStartClose(FloatWindowSettingsActivity.this, isChecked);
				// Changing start/close can disable all-show and clear it, so both the colours and
				// the boxes are refreshed.
				refreshTextView();
				refreshCheckBok();

			}
		});
		check_box_all_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefUtil.saveAllShow(FloatWindowSettingsActivity.this, isChecked);

				// All-show does not affect the other box, so only the colours need refreshing.
				refreshTextView();

			}
		});

		textview_start_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// performClick toggles the box and fires its listener, so a label tap saves the
				// setting the same way as tapping the box.
				check_box_start_close.performClick();
			}
		});

		textview_all_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check_box_all_show.performClick();
			}
		});

	}

	/**
	 * 更新checkbo状态
	 */
	private void refreshCheckBok() {
		check_box_start_close.setChecked(PrefUtil.isQiPaoStartClose(this));
		check_box_all_show.setChecked(PrefUtil.isAllShow(this));
		// All-show only applies while start/close is on.
		if (check_box_start_close.isChecked()) {
			check_box_all_show.setEnabled(true);
			textview_all_show.setClickable(true);
		} else {
			check_box_all_show.setEnabled(false);
			// When all-show was checked, this setChecked(false) fires its listener, which saves
			// false and recolours the labels.
			check_box_all_show.setChecked(false);
			textview_all_show.setClickable(false);
		}
	}

	/**
	 * 根据是否被选中更新字体颜色
	 */
	private void refreshTextView() {
		// Each label's colour follows its checkbox: float_window_name when checked,
		// float_window_text when not.
		if (check_box_start_close.isChecked()) {
			textview_start_close.setTextColor(getApplicationContext().getResources().getColor(R.color.float_window_name));
		} else {
			textview_start_close.setTextColor(getApplicationContext().getResources().getColor(
					R.color.float_window_text));
		}
		if (check_box_all_show.isChecked()) {
			textview_all_show.setTextColor(getApplicationContext().getResources().getColor(R.color.float_window_name));
		} else {
			textview_all_show.setTextColor(getApplicationContext().getResources().getColor(R.color.float_window_text));
		}
	}

}
