/*
 * Lets the user pick a friend to tag, either from recently tagged friends stored in a local
 * database or from a friends search, and returns the choice to the caller. onCreate shows the
 * recent list when the database opens and holds entries. After that, typing drives the screen
 * through onTextChanged, which starts a search for non-blank text and falls back to the recent
 * list when the text turns blank. doUpdateUserList starts an UpdateUserListTask unless
 * ActivityUtil.checkTask rejects the current one or the text is empty. The task groups results
 * into Taldenix users and SNS friends under title rows, and tapping an entry returns it as the
 * friend_search extra with RESULT_OK.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.FriendsSearchListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.database.RecentTagFriendDBUtil;
import com.taldenix.android.nativeapp.model.FriendSearch;

import java.util.ArrayList;
import java.util.List;

public class AddTagFriendActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * Latest search task; it is checked before a new one starts and cancelled when the search text
	 * is cleared.
	 */
	private AsyncTask<Void, Void, List<FriendSearch>> updateUserListTask;

	private FriendsSearchListAdapter userListAdapter;
	private ListView userListView;

	private ExitReceiver signOutReceiver;

	private View loadingView;
	private View noResultView;
	private EditText searchEdit;
	private Button searchButton;
	private View searchResultView;
	private TextView searchResultTextView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		// Keeps the keyboard open on entry, since the screen is driven by typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setContentView(R.layout.add_tag_friend);

		userListView = (ListView) findViewById(R.id.list_view_user);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		noResultView = findViewById(R.id.layout_no_result);
		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		searchEdit = (EditText) findViewById(R.id.edit_search);
		searchButton = (Button) findViewById(R.id.button_search);
		searchResultView = findViewById(R.id.line_search_result);
		searchResultTextView = (TextView) findViewById(R.id.line_search_text);

		// Added before setAdapter and not selectable, so the loading row never reaches the item
		// click listener.
		userListView.addFooterView(loadingLayout, null, false);
		((TextView) findViewById(R.id.text_no_result)).setText(getString(R.string.content_no_search_user_result));
		userListAdapter = new FriendsSearchListAdapter(this);
		userListView.setAdapter(userListAdapter);
		userListView.setSmoothScrollbarEnabled(true);

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter by position; the caller must read the chosen
				// FriendSearch from the friend_search extra of the result.
				FriendSearch fs = (FriendSearch) userListAdapter.getItem(position);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("friend_search", fs);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		// The button and the Enter key below both hide the keyboard and search; Enter down and up
		// are both consumed, but only ACTION_UP searches.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
				doUpdateUserList();
			}
		});

		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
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

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every non-blank edit starts a search, replacing any search still running.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					noResultView.setVisibility(View.VISIBLE);
					userListView.setVisibility(View.VISIBLE);
					doUpdateUserList();
				} else {
					// cancel(false) lets the background call finish, but AsyncTask then calls
					// onCancelled instead of onPostExecute, so stale results are not added. That
					// is also why the loading view is hidden by hand below.
					if (updateUserListTask != null) {
						updateUserListTask.cancel(false);
					}
					noResultView.setVisibility(View.GONE);
					userListView.setVisibility(View.GONE);
					searchResultView.setVisibility(View.GONE);

					List<FriendSearch> userList = new ArrayList<FriendSearch>();
					// Same recent-friends fallback as at the end of onCreate; if open() fails or
					// the table is empty, the list stays hidden and nothing is shown.
					RecentTagFriendDBUtil rtfDB = new RecentTagFriendDBUtil(getApplicationContext());
					if (rtfDB.open()) {
						userList = rtfDB.getRecentTagFriends();
						rtfDB.close();
					}

					if (userList.size() > 0) {
						userListView.setVisibility(View.VISIBLE);
						userListAdapter.clear();
						userListAdapter.addAll(userList);
						userListAdapter.notifyDataSetChanged();
						searchResultView.setVisibility(View.VISIBLE);
						searchResultTextView.setText(R.string.text_recent_tag_friends);
					}

					loadingView.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Start with everything hidden; the recent-friends block below may then show the list with
		// its heading.
		loadingView.setVisibility(View.GONE);
		searchResultView.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);
		userListView.setVisibility(View.GONE);

		List<FriendSearch> userList = new ArrayList<FriendSearch>();
		RecentTagFriendDBUtil rtfDB = new RecentTagFriendDBUtil(getApplicationContext());
		if (rtfDB.open()) {
			userList = rtfDB.getRecentTagFriends();
			rtfDB.close();
		}

		if (userList.size() > 0) {
			userListView.setVisibility(View.VISIBLE);
			userListAdapter.clear();
			userListAdapter.addAll(userList);
			userListAdapter.notifyDataSetChanged();
			searchResultView.setVisibility(View.VISIBLE);
			searchResultTextView.setText(R.string.text_recent_tag_friends);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		userListAdapter.removeObserver();
		unregisterReceiver(signOutReceiver);
	}

	private void doUpdateUserList() {
		final AsyncTask<Void, Void, List<FriendSearch>> task = updateUserListTask;

		// Unlike onTextChanged, this check does not trim, so text of only spaces passes from the
		// button or Enter key, and doInBackground sends it as an empty string rather than null.
		if (ActivityUtil.checkTask(task) || TextUtils.isEmpty(searchEdit.getText().toString())) {
			return;
		}

		updateUserListTask = new UpdateUserListTask().execute();
	}

	private class UpdateUserListTask extends AsyncTask<Void, Void, List<FriendSearch>> {
		private ResponseMessage response;

		/**
		 * Clears the list, including any recent friends shown earlier, before new results arrive.
		 */
		protected void onPreExecute() {
			userListAdapter.clear();
			userListAdapter.notifyDataSetChanged();
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			searchResultView.setVisibility(View.GONE);
		}

		protected List<FriendSearch> doInBackground(Void... v) {
			List<FriendSearch> userList = null;
			String q = null;
			if (TextUtils.isEmpty(searchEdit.getText().toString())) {
				q = null;
			} else {
				q = searchEdit.getText().toString().trim();
			}

			try {
				String name = searchEdit.getText().toString().trim();
				APIAgent agent = ActivityUtil.getAgent(AddTagFriendActivity.this);
				String respData = null;
				respData = agent.doFriendsSearch(PrefUtil.getAuthorization(AddTagFriendActivity.this), PrefUtil.getUserId(AddTagFriendActivity.this), q);
				logger.d(respData);
				userList = JsonUtil.toFriendSearchList(respData);
				// response is set on both paths; on failure userList stays null, and onPostExecute
				// only reads it after checking success.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return userList;
		}

		protected void onPostExecute(List<FriendSearch> userList) {
			if (response.isSuccess()) {
				if (userList.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					List<FriendSearch> taldenixUserList = new ArrayList<FriendSearch>();
					List<FriendSearch> snsUserList = new ArrayList<FriendSearch>();
					for (FriendSearch fs : userList) {
						// Entries with a Taldenix friend object go in the first group and all
						// others in the SNS group; each non-empty group gets its own title row.
						if (fs.getTaldenixFriend() != null) {
							taldenixUserList.add(fs);
						} else {
							snsUserList.add(fs);
						}
					}

					// Example: three results with one Taldenix friend give a title, one entry, a
					// second title and two entries. searchResultView stays hidden in both
					// branches, as onPreExecute left it.
					if (taldenixUserList.size() > 0) {
						searchResultView.setVisibility(View.GONE);
						userListAdapter.addTitle(getString(R.string.taldenix_users));
						userListAdapter.addAll(taldenixUserList);
					}
					if (snsUserList.size() > 0) {
						searchResultView.setVisibility(View.GONE);
						userListAdapter.addTitle(getString(R.string.sns_friends));
						userListAdapter.addAll(snsUserList);
					}

					userListAdapter.notifyDataSetChanged();
				}
			} else {
				ActivityUtil.handleResponse(AddTagFriendActivity.this, response);
			}
			// Hidden after either outcome; a cancelled task never reaches here, which is why the
			// blank-text branch hides it itself.
			loadingView.setVisibility(View.GONE);
		}
	}

}
