/*
 * Hosts two tabs, each of which launches its own activity: the nearby feed and the city feed. Each
 * tab gets an inflated custom indicator showing its title. An ExitReceiver is registered in
 * onCreate and unregistered in onDestroy, so a sign-out broadcast can reach this activity.
 */
package com.taldenix.android;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.TabsUtil;

public class NewsActivity extends TabActivity {
	private TabHost tabHost;
	private ExitReceiver signOutReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		
		// The field is always null at this point in a fresh instance, so the receiver is
		// registered exactly once per instance, matching the single unregister in onDestroy.
		if(signOutReceiver == null){
			signOutReceiver =new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		Intent intent = getIntent();
		tabHost = getTabHost();
		tabHost.getTabWidget().setVisibility(View.VISIBLE);
		Resources res = getResources();
		// The string that becomes the tab's title is also used as its tag.
		Intent intent1 = new Intent().setClass(this, NearByInterestingActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec(
				res.getString(R.string.text_discover_nearbyinteresting))
				.setContent(intent1);
		setCustomizedTabIndicator(spec, tabHost.getTabWidget(),
				res.getString(R.string.text_discover_nearbyinteresting));
		tabHost.addTab(spec);

		intent1 = new Intent().setClass(this, CityInterestingActivity.class);
		spec = tabHost.newTabSpec(res
				.getString(R.string.text_discover_cityinteresting)).setContent(
				intent1);
		setCustomizedTabIndicator(spec, tabHost.getTabWidget(),
				res.getString(R.string.text_discover_cityinteresting));
		tabHost.addTab(spec);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}
	
	/**
	 * The indicator is inflated against the tab widget without being attached, so that TabsUtil
	 * can install it as the tab's indicator view.
	 */
	private void setCustomizedTabIndicator(TabHost.TabSpec spec,
			ViewGroup container, String title) {
		View indicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator_view, container, false);
		indicator.findViewById(R.id.tab_cust).setBackgroundResource(R.drawable.tab_venue);
		TextView titleTextView = (TextView) indicator.findViewById(R.id.title);
		titleTextView.setText(title);
		TabsUtil.setTabIndicator(spec, title, null, indicator);
	}
}
