/*
 * Shows a paged list of follower requests for the signed-in user and returns the notification id
 * it was opened with to the caller as its result. onResume, the refresh menu item and the
 * show-more footer button all start UpdateFriendsListTask. That task fetches one page of followers
 * in the background, then either appends the page to the adapter or shows an empty-state header.
 * The shared page field decides which page is fetched and whether the list is cleared first, so
 * doUpdate and doMoreUpdate set it before the task starts. When hosted inside a parent activity,
 * the title bar, back key, dialogs and two menu items defer to that parent.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.FriendsRequestAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.FollowersListRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.tendcloud.tenddata.TCAgent;

public class FriendRequestActivity extends Activity {
	private final Logger logger = Logger.getInstance(getClass());

	private ListView mListView;
	private FriendsRequestAdapter mListAdapter;
	private View loadingView;
	private Button showMoreButton;
	private TextView mHeaderText;

	/**
	 * Registered in onCreate against ActivityUtil's exit filter and unregistered in onDestroy; the
	 * null check keeps registration to one receiver per instance.
	 */
	private ExitReceiver signOutReceiver;
	/**
	 * Most recently started fetch; doUpdate and doMoreUpdate start a new one only when
	 * ActivityUtil.checkTask returns false for this one.
	 */
	private AsyncTask<Void, Void, UserFriends> updateFriendsListTask;

	/**
	 * 1-based page of the latest request; 1 means the list is rebuilt from scratch, larger values
	 * append to it.
	 */
	private int page = 1;
	private boolean hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}
		this.setContentView(R.layout.friend_request);
		// A non-null parent means this screen is embedded in a host activity, so the local title
		// bar is hidden.
		if (getParent() != null) {
			this.findViewById(R.id.layout_title).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
		}
		mHeaderText = (TextView) this
				.findViewById(R.id.text_friend_request_header);

		mListView = (ListView) this.findViewById(R.id.friend_request_list_view);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mLoadingLayoutView = mInflater
				.inflate(R.layout.loading, null);
		loadingView = mLoadingLayoutView.findViewById(R.id.view_loading);
		showMoreButton = (Button) mLoadingLayoutView
				.findViewById(R.id.button_show_more);

		// When launched with an id_notifications extra, the same value is put in the result
		// intent; otherwise the result is a bare RESULT_OK. Setting it here, up front, means it
		// holds however the screen is later closed.
		String nid = this.getIntent().getStringExtra("id_notifications");
		if (TextUtils.isEmpty(nid)) {
			logger.d("result without intent");
			this.setResult(Activity.RESULT_OK);
		} else {
			logger.d("result with intent");
			Intent mIntent = new Intent();
			mIntent.putExtra("id_notifications", nid);
			this.setResult(Activity.RESULT_OK, mIntent);
		}

		mListAdapter = new FriendsRequestAdapter(this);
		// The footer is added before setAdapter, which older Android versions require; passing
		// false keeps the spinner/show-more row from being selectable.
		mListView.addFooterView(mLoadingLayoutView, null, false);
		mListView.setAdapter(mListAdapter);
		mListView.setSmoothScrollbarEnabled(true);
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreUpdate();

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Reloads from page 1 on every resume, so coming back to this screen discards any appended
		// pages.
		doUpdate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When embedded, returning false without calling super leaves the back key unhandled here,
		// so this child does not finish itself.
		if (KeyEvent.KEYCODE_BACK == keyCode && getParent() != null) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(signOutReceiver);
		mListAdapter.removeObserver();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// loading dialog
		case DialogId.LOADING:
			if (getParent() != null) {
				// When embedded, the loading dialog is built with the parent as its context rather
				// than this activity.
				dialog = DialogFactory.createLoadingDialog(getParent());
			} else {
				dialog = DialogFactory.createLoadingDialog(this);
			}

			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// refresh
		case MenuItemId.REFRESH:
			doUpdate();
			break;
		// handled by the parent activity
		case MenuItemId.PREF:
			// Forwarded to the host activity; this activity itself adds only the refresh item, and
			// only when it has no parent.
			getParent().onMenuItemSelected(featureId, item);
			break;
		case MenuItemId.NOTIFICATION:
			getParent().onMenuItemSelected(featureId, item);
			break;
		default:
			ret = super.onMenuItemSelected(featureId, item);
			break;
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getParent() == null) {
			menu.add(Menu.NONE, 2001, Menu.NONE,
					R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void doUpdate() {

		// Starts again from page 1 only when no fetch is reported as running; otherwise the
		// request is dropped, not queued.
		if (!ActivityUtil.checkTask(updateFriendsListTask)) {
			page = 1;
			updateFriendsListTask = new UpdateFriendsListTask().execute();
		}
	}

	private void doMoreUpdate() {

		if (!ActivityUtil.checkTask(updateFriendsListTask)) {
			// page is advanced before the task starts because doInBackground reads it;
			// onPostExecute rolls it back if the fetch fails.
			page += 1;
			updateFriendsListTask = new UpdateFriendsListTask().execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The managed loading dialog is removed before state is saved so it is not restored with
		// the activity.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	private class UpdateFriendsListTask extends
			AsyncTask<Void, Void, UserFriends> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Only a page-1 fetch empties the list; later pages keep existing rows while the
			// footer spinner replaces the show-more button.
			if (page == 1) {
				mListAdapter.clear();
				mListAdapter.notifyDataSetChanged();
			}
			loadingView.setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected UserFriends doInBackground(Void... objects) {
			UserFriends userFriends = null;
			try {
				ApiAgentHelper agentHelper = ActivityUtil
						.getAgentHelper(FriendRequestActivity.this);
				FollowersListRequest userFriendsRequest = new FollowersListRequest(
						PrefUtil.getUserId(FriendRequestActivity.this), page,
						"20131111");
				ApiResponse<UserFriends> response = agentHelper
						.requestApi(userFriendsRequest);

				// call() is invoked only when the helper reports a nonzero size, and getResponse
				// is read only after that step.
				if (agentHelper.getSize() > 0) {
					agentHelper.call();
				}
				userFriends = response.getResponse();
				// Success is recorded only when every step above completes; any exception becomes
				// an error message that onPostExecute passes to ActivityUtil.handleResponse.
				this.response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				this.response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return userFriends;
		}

		@Override
		protected void onPostExecute(UserFriends result) {
			if (response.isSuccess()) {
				// An empty first page shows the no-new-follower header; an empty later page takes
				// the else branch and only refreshes the show-more button from isHasMore.
				if (result.getItemsNum() == 0 && page == 1) {
					findViewById(R.id.text_friend_request_header_parent)
							.setVisibility(View.VISIBLE);
					mHeaderText.setText(getResources().getString(
							R.string.no_new_follower));
				} else {
					findViewById(R.id.text_friend_request_header_parent)
							.setVisibility(View.GONE);
					mListAdapter.addAll(result.getUsers());
					mListAdapter.notifyDataSetChanged();
					if (!result.isHasMore()) {
						hasMore = false;
					} else {
						hasMore = true;
					}

					if (hasMore) {
						showMoreButton.setVisibility(View.VISIBLE);
					} else {
						showMoreButton.setVisibility(View.GONE);
					}
				}
			} else {
				ActivityUtil.handleResponse(FriendRequestActivity.this,
						response);
				// A failed later page rolls page back and restores the button: if page 3 fails,
				// page returns to 2 and the next tap asks for page 3 again.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}
			loadingView.setVisibility(View.GONE);

		}
	}

}
