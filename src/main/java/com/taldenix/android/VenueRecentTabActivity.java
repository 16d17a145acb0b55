/*
 * Shows who recently visited a venue, in up to two tabs: friends, and everyone else (SNS-linked
 * friends plus non-friends). onCreate adds a placeholder tab, hides the tab bar and calls
 * doUpdateSummary, which starts UpdateSummaryTask. The task hides the content, shows a loading
 * view and fills the three status lists from one multi-API reply. showExploreInfoAndTab then swaps
 * the placeholder for real tabs. Tabs are built only while the placeholder is the current tab, so
 * later loads show the existing tabs again with the lists they were given when built.
 */
package com.taldenix.android;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TabsUtil;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.StatusesList;
import com.taldenix.android.nativeapp.model.Venue;

import org.json.JSONArray;

@SuppressWarnings("deprecation")
public class VenueRecentTabActivity extends TabActivity {

	private final Logger logger = Logger.getInstance(getClass());
	/**
	 * Tag of the placeholder tab; showExploreInfoAndTab checks the current tab for it to tell that
	 * the real tabs have not been built yet.
	 */
	private final String TAB_TAG_DUMMY = "dummy";

	private ExitReceiver signOutReceiver;

	/**
	 * Becomes true once the real tabs are built, which ends the automatic reload in onResume and
	 * lets a failed refresh show the old tabs again.
	 */
	private boolean isShown = false;

	/**
	 * Makes the initial tab selection happen at most once, even if tabs are built again.
	 */
	private boolean setTabIndex;

	private TabHost tabHost;
	private View loadingView;

	private String venueId;
	private Venue venue;
	/**
	 * Comes from the "user_friends" extra and defaults to false; true opens the friends tab first,
	 * false opens the other-visitors tab first.
	 */
	private boolean friendTab;

	/**
	 * All three lists start empty and are replaced by the background load; a list with no items
	 * produces no tab.
	 */
	private StatusesList friendsList = new StatusesList();
	private StatusesList snsFriendsList = new StatusesList();
	private StatusesList notFriendsList = new StatusesList();

	private TextView titleTextView;

	/**
	 * Kept so doUpdateSummary can pass it to ActivityUtil.checkTask; a new load starts only when
	 * that returns false.
	 */
	private AsyncTask<Void, Void, String> updateCheckInUsersTask;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover);

		// Registered once here and unregistered in onDestroy.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		tabHost = getTabHost();

		loadingView = findViewById(R.id.view_loading);

		findViewById(R.id.layout_title).setVisibility(View.GONE);
		findViewById(R.id.layout_title_2).setVisibility(View.VISIBLE);
		titleTextView = (TextView) findViewById(R.id.title_text);

		tabHost.getTabWidget().setVisibility(View.VISIBLE);

		// The placeholder gives the host a current tab whose tag marks the unbuilt state; the tab
		// bar is hidden again right after it is added.
		TabHost.TabSpec spec = tabHost.newTabSpec(TAB_TAG_DUMMY).setIndicator("")
				.setContent(R.id.layout_dummy);
		tabHost.addTab(spec);

		tabHost.getTabWidget().setVisibility(View.GONE);

		// The venue object and the friendTab flag travel with the intent and are passed on to each
		// tab's activity later.
		venueId = getIntent().getStringExtra("guid");
		venue = (Venue) getIntent().getSerializableExtra("venue");
		friendTab = getIntent().getBooleanExtra("user_friends", false);
		titleTextView.setText(venue.getName());

		doUpdateSummary();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(
				R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case MenuItemId.REFRESH:
				doUpdateSummary();
				handled = true;
				break;

			default:
				handled = super.onMenuItemSelected(featureId, item);
				break;
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume until a load has built the tabs; onResume also runs right after
		// onCreate, and checkTask decides whether that second call starts a new task.
		if (!isShown) {
			doUpdateSummary();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}

	private void doUpdateSummary() {
		if (!ActivityUtil.checkTask(updateCheckInUsersTask)) {
			updateCheckInUsersTask = new UpdateSummaryTask().execute();
		}
	}

	private class UpdateSummaryTask extends AsyncTask<Void, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			tabHost.getTabWidget().setVisibility(View.GONE);
			if (tabHost.getCurrentView() != null) {
				tabHost.getCurrentView().setVisibility(View.GONE);
			}
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				APIAgent agent = ActivityUtil.getAgent(VenueRecentTabActivity.this);

				String jsonString = JsonUtil.venueRecentJsonString(venueId, 0);

				JSONArray results = JsonUtil.toMultiapiResultJsonArray(agent.doMultiapi(
						PrefUtil.getAuthorization(VenueRecentTabActivity.this), jsonString));
				friendsList = JsonUtil.toStatusesListInParams(results.getString(0));
				snsFriendsList = JsonUtil.toStatusesListInParams(results.getString(1));
				notFriendsList = JsonUtil.toStatusesListInParams(results.getString(2));

				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			// The result is unused; the outcome is carried by the response field.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				showExploreInfoAndTab();
			} else {
				ActivityUtil.handleResponse(VenueRecentTabActivity.this, response);
				// Tabs built by an earlier load show again with their earlier lists.
				if (isShown) {
					showExploreInfoAndTab();
				}
			}
			// The loading view is hidden on both success and failure.
			loadingView.setVisibility(View.GONE);
		}
	}

	private void showExploreInfoAndTab() {
		tabHost.getTabWidget().setVisibility(View.VISIBLE);
		if (tabHost.getCurrentView() != null) {
			tabHost.getCurrentView().setVisibility(View.VISIBLE);
		}

		if (TAB_TAG_DUMMY.equals(tabHost.getCurrentTabTag())) {
			tabHost.clearAllTabs();

			TabHost tabHost = getTabHost();

			Resources res = getResources();
			// tabIdx starts at -1 and goes up by one per added tab, so it always holds the index
			// of the tab just added. With only the second list present, that tab gets index 0;
			// with both present, it gets index 1.
			int tabIdx = -1;

			if (friendsList.getNumItems() > 0) {
				Intent intent = new Intent().setClass(this, VenueRecentFriendsActivity.class);
				intent.putExtra("guid", venueId);
				intent.putExtra("venue", venue);
				intent.putExtra("venue_recent_friend", friendsList);

				TabHost.TabSpec spec = tabHost.newTabSpec(res.getString(R.string.text_friends_was_here))
						.setContent(intent);

				setCustomizedTabIndicator(spec, tabHost.getTabWidget(),
						res.getString(R.string.text_friends_was_here));
				tabHost.addTab(spec);

				tabIdx++;

				// If the preferred tab's lists are empty, that tab is not added and no
				// setCurrentTab call is made for it.
				if (!setTabIndex && friendTab) {
					setTabIndex = true;
					tabHost.setCurrentTab(tabIdx);
				}
			}

			// One tab covers both remaining lists. Only non-empty lists are added as extras, so
			// the receiving activity finds an empty list's key missing.
			if (snsFriendsList.getNumItems() > 0 || notFriendsList.getNumItems() > 0) {
				// has snsFriends or notFriends
				Intent intent = new Intent().setClass(this, VenueRecentStrangersActivity.class);
				intent.putExtra("guid", venueId);
				intent.putExtra("venue", venue);
				if (snsFriendsList.getNumItems() > 0) {
					intent.putExtra("venue_recent_sns_friend", snsFriendsList);
				}
				if (notFriendsList.getNumItems() > 0) {
					intent.putExtra("venue_recent_not_friend", notFriendsList);
				}

				TabHost.TabSpec spec = tabHost.newTabSpec(res.getString(R.string.text_venue_strangers))
						.setContent(intent);

				setCustomizedTabIndicator(spec, tabHost.getTabWidget(),
						res.getString(R.string.text_venue_strangers));
				tabHost.addTab(spec);

				tabIdx++;

				if (!setTabIndex && !friendTab) {
					setTabIndex = true;
					tabHost.setCurrentTab(tabIdx);
				}
			}

			// Set even when all three lists are empty and no tab was added.
			isShown = true;
		}
	}

	private void setCustomizedTabIndicator(TabHost.TabSpec tabSpec, ViewGroup strategy,
			String indicator) {
		// Inflating with the tab widget as parent but attach set to false gives the view the
		// widget's layout params without adding it; TabsUtil then installs it as the indicator.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator_view, strategy,
				false);
		tabIndicator.findViewById(R.id.tab_cust).setBackgroundResource(R.drawable.tab_venue);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(indicator);
		TabsUtil.setTabIndicator(tabSpec, indicator, null, tabIndicator);
	}
}
