/*
 * Searches for users by the typed query, lists the results, and opens a profile page for a tapped
 * entry. onCreate wires the list, the loading footer and the search box, then calls
 * doUpdateUserList. That method starts an UpdateUserListTask unless ActivityUtil.checkTask rejects
 * the current task or the trimmed query is blank. The task clears the list and shows the loading
 * footer, then calls one of two search endpoints on a background thread. Back on the UI thread it
 * either fills the adapter, shows the no-result view, or passes the error to
 * ActivityUtil.handleResponse.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.UserSearchListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.model.UserSearch;
import com.taldenix.android.usersummary.UserSummaryUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class AddFriendFromSearchActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * Most recent search task; doUpdateUserList passes it to ActivityUtil.checkTask before
	 * starting another, and only then replaces it.
	 */
	private AsyncTask<Void, Void, List<UserSearch>> updateUserListTask;

	private UserSearchListAdapter userListAdapter;
	private ListView userListView;

	private ExitReceiver signOutReceiver;

	private View loadingView;
	private View noResultView;
	private EditText searchEdit;
	private View searchResultView;

	/**
	 * Set from the friend_search_taldenix intent extra, false when absent; it picks the
	 * friends-search endpoint and its parser instead of the general user search.
	 */
	private boolean onlyTaldenixFriends;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The exit receiver is registered here and unregistered in onDestroy, so the two must stay
		// paired.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.add_friend_from_search);

		userListView = (ListView) findViewById(R.id.list_view_user);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		noResultView = findViewById(R.id.layout_no_result);
		// Inflated without a parent so it can be added as a list footer below; loadingView is the
		// part that is shown and hidden.
		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		searchEdit = (EditText) findViewById(R.id.edit_search);
		searchResultView = findViewById(R.id.line_search_result);

		// Added before setAdapter and marked not selectable, so the loading row never fires the
		// item click listener.
		userListView.addFooterView(loadingLayout, null, false);
		((TextView) findViewById(R.id.text_no_result)).setText(getString(R.string.content_no_search_user_result));
		userListAdapter = new UserSearchListAdapter(this);
		userListView.setAdapter(userListAdapter);
		userListView.setSmoothScrollbarEnabled(true);

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag holds the UserSearch. A null type counts as 0, and tapping
				// one's own user id does nothing. Type 10 opens BrandMinisiteActivity with the id
				// as the id extra; any other type goes to the user summary page.
				UserSearch _user = (UserSearch) view.getTag();
				String _userId = _user.getId();
				int type = 0;
				if (_user.getType() != null) {
					type = Integer.parseInt(_user.getType());
				}

				if (!PrefUtil.getUserId(AddFriendFromSearchActivity.this).equals(_userId)) {
					if (type != 10) {
						UserSummaryUtil.jumpToUserSummaryPage(AddFriendFromSearchActivity.this, _userId, _user.getUser(), null, false, 0, null);
					} else {
						Intent intent = new Intent(AddFriendFromSearchActivity.this, BrandMinisiteActivity.class);
						intent.putExtra("id", _userId);
						startActivity(intent);
					}
				}

			}
		});

		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Both the down and up events of Enter or D-pad center return true, so the edit
				// box never receives them; the search runs only on ACTION_UP, so one press starts
				// one search.
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
						doUpdateUserList();
					}
					ret = true;
				}
				return ret;
			}
		});

		// All result views start hidden; the first doUpdateUserList call returns at once when the
		// box is empty, so the screen stays blank until the user searches.
		loadingView.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);
		searchResultView.setVisibility(View.GONE);

		onlyTaldenixFriends = this.getIntent().getBooleanExtra("friend_search_taldenix", false);
		doUpdateUserList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		userListAdapter.removeObserver();
		unregisterReceiver(signOutReceiver);
	}

	private void doUpdateUserList() {
		final AsyncTask<Void, Void, List<UserSearch>> task = updateUserListTask;

		if (ActivityUtil.checkTask(task) || TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
			return;
		}

		updateUserListTask = new UpdateUserListTask().execute();
	}

	public void onTopBarClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		default:
			break;
		}
	}

	private class UpdateUserListTask extends AsyncTask<Void, Void, List<UserSearch>> {
		private ResponseMessage response;

		protected void onPreExecute() {
			userListAdapter.clear();
			userListAdapter.notifyDataSetChanged();
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			searchResultView.setVisibility(View.GONE);
		}

		protected List<UserSearch> doInBackground(Void... v) {
			List<UserSearch> userList = null;
			String q = null;
			// q is the trimmed query, or null when blank; doUpdateUserList already refuses blank
			// text, so null arises only if the box is cleared after the task starts.
			if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
				q = null;
			} else {
				q = searchEdit.getText().toString().trim();
			}

			try {
				String name = searchEdit.getText().toString().trim();
				APIAgent agent = ActivityUtil.getAgent(AddFriendFromSearchActivity.this);
				String respData = null;
				if (onlyTaldenixFriends) {
					respData = agent.doFriendsSearch(PrefUtil.getAuthorization(AddFriendFromSearchActivity.this), PrefUtil.getUserId(AddFriendFromSearchActivity.this), q, onlyTaldenixFriends);
					userList = JsonUtil.toUserSearchListForFriendsSearch(respData);
				} else {
					respData = agent.doUsersSearch(PrefUtil.getAuthorization(AddFriendFromSearchActivity.this), q);
					userList = JsonUtil.toUserSearchList(respData, 2);
				}

				logger.d(respData);
				// response is set on both paths so onPostExecute can read it; on failure userList
				// stays null, which is why onPostExecute checks success before touching the list.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return userList;
		}

		protected void onPostExecute(List<UserSearch> userList) {
			if (response.isSuccess()) {
				if (userList.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					searchResultView.setVisibility(View.VISIBLE);
					userListAdapter.addAll(userList);
					userListAdapter.notifyDataSetChanged();
				}
			} else {
				ActivityUtil.handleResponse(AddFriendFromSearchActivity.this, response);
			}
			// The loading footer is hidden whatever the outcome.
			loadingView.setVisibility(View.GONE);
		}
	}

}
