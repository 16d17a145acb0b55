package com.taldenix.android;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;

import java.util.Calendar;

/**
 * 捷品关于我们
 */
public class AboutUsActivity extends Activity {
	private TextView aboutUsTv, aboutus_title;
	private final Logger logger = Logger.getInstance(getClass());
	private ExitReceiver signOutReceiver;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The receiver is registered once per instance and onDestroy unregisters it
		// unconditionally, so this pair must stay balanced.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		
		this.setContentView(R.layout.aboutus);
		aboutUsTv = (TextView) findViewById(R.id.aboutUs_TextView);
		
		//titlebar 相关
		aboutus_title = (TextView) findViewById(R.id.aboutus_title);
		aboutus_title.setText(getString(R.string.text_aboutus_title));
		
		
		//set version name
		String versionName = null;
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			versionName = packageInfo.versionName;	
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, versionName stays null and is still passed to
			// String.format below, so the version line is built anyway.
			logger.e(e.toString());
		}
		
		String allDetails = String.format(getResources().getString(R.string.text_taldenix_android_version), versionName);
		
		allDetails += getResources().getString(R.string.text_aboutus_detail);
		
		//copyright
		String copyRight = String.format(getResources().getString(R.string.copyright), String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
		allDetails += copyRight;
		aboutUsTv.setText(allDetails);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(signOutReceiver);
	}
	
	/* 
	 * 监听Back键按下事件:
	 * 按下Back键时关闭该Activity,return true 表示屏蔽系统对Back的默认处理。
	 * 其他按键交给 super.onKeyDown(keyCode, event) 进行默认处理。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
