/*
 * Shows two tabs, each running RankBoardActivity: one with the weekly ranking value and one with
 * the total value. Both receive the same category type and user id taken from the launching
 * intent. The tab shown first is read from SET_DEFAULT_TAB_KEY. An exit receiver is registered in
 * onCreate and removed in onDestroy.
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

public class LeaderboardActivity extends TabActivity {
	/**
	 * An int extra giving the starting tab. 0 (the default) is the weekly tab and 1 the total tab,
	 * following the order in which they are added.
	 */
	public static final String SET_DEFAULT_TAB_KEY = "set_default_tab_key";
	private ExitReceiver signOutReceiver;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 监听登出事件
		if (signOutReceiver == null) {
			// Registered before the layout is set and paired with unregisterReceiver in onDestroy.
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		// 设置信息
		setContentView(R.layout.leaderboard);

		// 根据传过来的uid设置userid
		userId = getIntent().getStringExtra("uid");

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		int index = getIntent().getIntExtra(SET_DEFAULT_TAB_KEY, 0);
		String type = getIntent().getStringExtra(
		        "rank_category_type_key");

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, RankBoardActivity.class)
		        .putExtra("rank_time_type_key",
		                "rank_week_value")
		        .putExtra("rank_category_type_key", type)
		        .putExtra("uid", userId);


		// Initialize a TabSpec for each tab and add it to the TabHost
		String tab_tab1 = res.getString(R.string.text_rank_of_week);
		// The localized title is also the tab's tag.
		spec = tabHost.newTabSpec(tab_tab1).setContent(intent);

		setCustomizedTabIndicator(spec, tabHost.getTabWidget(), tab_tab1);

		tabHost.addTab(spec);


		// Do the same for the other tabs
		intent = new Intent().setClass(this, RankBoardActivity.class)
		        .putExtra("rank_time_type_key",
		                "rank_total_value")
		        .putExtra("rank_category_type_key", type)
		        .putExtra("uid", userId);

		String tab_tab2 = res.getString(R.string.text_rank_of_total);

		spec = tabHost.newTabSpec(tab_tab2).setContent(intent);

		setCustomizedTabIndicator(spec, tabHost.getTabWidget(), tab_tab2);

		tabHost.addTab(spec);

		// Called after both tabs exist, so index 1 is valid.
		tabHost.setCurrentTab(index);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}

	private void setCustomizedTabIndicator(TabHost.TabSpec spec,
	        ViewGroup root, String title) {
		// Passing false with root uses the tab widget for layout parameters without attaching the
		// view, which TabsUtil then sets as the indicator.
		View tab = LayoutInflater.from(this).inflate(R.layout.tab_indicator_view,
		        root, false);

		tab.findViewById(R.id.tab_cust)
		        .setBackgroundResource(R.drawable.tab_venue);

		TextView text = (TextView) tab.findViewById(R.id.title);
		text.setText(title);

		TabsUtil.setTabIndicator(spec, title, null, tab);

	}

}
