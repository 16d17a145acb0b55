/*
 * Hosts three tabs about one user's friends: common friends, all friends through
 * UserFriendsActivity, and followed friends through FollowFriendsActivity. Each tab activity gets
 * the same "id" and "user" extras this activity received, and every tab gets its indicator from
 * setCustomizedTabIndicator. An ExitReceiver registered in onCreate is unregistered in onDestroy.
 */
package com.taldenix.android;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.TabsUtil;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.User;

public class UserFriendsTabActivity extends TabActivity{
	
	private ExitReceiver signOutReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(R.layout.discover);

			// The first title bar is hidden and the second shown; its title_text gets the user's
			// nick and name.
			findViewById(R.id.layout_title).setVisibility(View.GONE);
			findViewById(R.id.layout_title_2).setVisibility(View.VISIBLE);

			TextView titleAlbumTitle = (TextView) findViewById(R.id.title_text);

		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(UserFriendsTabActivity.this);
			registerReceiver(signOutReceiver, ActivityUtil
					.getExitIntentFilter());
		}
		String userId = getIntent().getStringExtra("id");
		
		User user = (User) getIntent().getSerializableExtra("user");
		// The "user" extra must be present, since its nick and name are read here.
		titleAlbumTitle.setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));

		final TabHost tabHost = getTabHost();

		Resources res = getResources();

		// Common friends
		Intent venueIntent = new Intent().setClass(UserFriendsTabActivity.this,
				UserCommonFriendsActivity.class);
		venueIntent.putExtra("id", userId);
		venueIntent.putExtra("user", user);
		TabHost.TabSpec tabspec = tabHost.newTabSpec(
				res.getString(R.string.text_user_friend_common)).setContent(
				venueIntent);
		setCustomizedTabIndicator(tabspec, tabHost.getTabWidget(),
				res.getString(R.string.text_user_friend_common));
		tabHost.addTab(tabspec);

		// All friends
		Intent localFriendIntent = new Intent().setClass(
				UserFriendsTabActivity.this, UserFriendsActivity.class);
		localFriendIntent.putExtra("id", userId);
		localFriendIntent.putExtra("user", user);
		TabHost.TabSpec tabspecLocalFriend = tabHost.newTabSpec(
				res.getString(R.string.text_user_friend_all)).setContent(
						localFriendIntent);
		setCustomizedTabIndicator(tabspecLocalFriend, tabHost.getTabWidget(),
				res.getString(R.string.text_user_friend_all));
		tabHost.addTab(tabspecLocalFriend);

		// KOL friends
		Intent kolIntent = new Intent().setClass(UserFriendsTabActivity.this,
				FollowFriendsActivity.class);
		kolIntent.putExtra("id", userId);
		kolIntent.putExtra("user", user);
		// The third tab's title depends on whether userId belongs to the signed-in account.
		String friendTitle = ActivityUtil.checkAccountUserId(UserFriendsTabActivity.this, userId)?
				getString(R.string.kol_friends_tab) : getString(R.string.kol_friends_tab_other);
						TabHost.TabSpec tabspecKol = tabHost.newTabSpec(friendTitle).setContent(
								kolIntent);
		setCustomizedTabIndicator(tabspecKol, tabHost.getTabWidget(), friendTitle);
		tabHost.addTab(tabspecKol);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh item is added here every time, while the hosted UserFriendsActivity adds its
		// own only when running standalone.
		MenuItem refreshMenuItem = menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh);
		refreshMenuItem.setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	private void setCustomizedTabIndicator(TabHost.TabSpec tabspec,
			ViewGroup tabWidget, String indicatorTitle) {
		// Inflated with tabWidget as parent for layout parameters but not attached (false), so
		// TabsUtil.setTabIndicator can attach it to the tab spec.
		View indicatorView = LayoutInflater.from(this).inflate(R.layout.tab_indicator_view, tabWidget, false);
		View tabCust = indicatorView.findViewById(R.id.tab_cust);
		tabCust.setBackgroundResource(R.drawable.tab_venue);


		TextView title = (TextView) indicatorView.findViewById(R.id.title);
		title.setText(indicatorTitle);
		
		TabsUtil.setTabIndicator(tabspec, indicatorTitle, null, indicatorView);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(signOutReceiver);

	}
}
