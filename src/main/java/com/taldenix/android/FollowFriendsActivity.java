/*
 * Shows a paged list of the users an account follows. It loads each page in the background and
 * offers actions on a chosen entry. onCreate reads the target id, user and an optional preloaded
 * friends list from the launching Intent. Without a preloaded list it starts
 * UpdateFriendsListTask, which fetches page number "page" and appends the users to
 * UserListAdapter; the footer button then asks for the next page. The fields page, hasMore,
 * updateTimestamp and longCilckUser are shared by the UI callbacks and the three AsyncTask
 * subclasses, and the background methods read userId, page and longCilckUser off the main thread.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.UserListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.RExecuterAttr;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.action.UserFriendRefresher;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.FollowingsListRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.tendcloud.tenddata.TCAgent;

/**
 * Implements UserFriendRefresher so that a refresh request only marks the list as stale through
 * refreshFriendList, leaving the reload to onResume.
 */
public class FollowFriendsActivity extends Activity implements UserFriendRefresher {
	private final Logger logger = Logger.getInstance(getClass());

	private ListView userListView;

	private TextView headerTitle;

	private View loadingView;

	private Button showMoreButton;

	private UserListAdapter userListAdapter;

	/**
	 * Copied from the last loaded page's isHasMore and used only to decide whether the show-more
	 * button is visible.
	 */
	private boolean hasMore;

	/**
	 * Page number sent with FollowingsListRequest, starting at 1. doUpdateUser resets it to 1,
	 * doMoreUser increments it, and a failed later page decrements it again.
	 */
	private int page;

	private View noResultView;

	private User user;

	private UserFriends userFriends;

	private String userId;

	/**
	 * Kept so that doUpdateUser and doMoreUser can ask ActivityUtil.checkTask about the running
	 * load before starting another one.
	 */
	private AsyncTask<Void, Void, UserFriends> updateFriendsListTask;

	/**
	 * Time of the last load, in milliseconds. onResume compares it through
	 * ActivityUtil.checkDataExpired; refreshFriendList sets it to 0.
	 */
	private long updateTimestamp;

	private ExitReceiver signOutReceiver;

	/**
	 * Result of ActivityUtil.checkAccountUserId for the shown id. It chooses the empty-list text
	 * and whether a long-click listener is installed.
	 */
	private boolean selfId;

	/**
	 * The entry that the edit dialog and the remove and show-in-feed tasks act on; the tasks read
	 * it on their background thread.
	 */
	private User longCilckUser;

	private AsyncTask<Void, Void, String> removeFriendshipTask;

	private AsyncTask<Void, Void, String> showFriendinFeedTask;
	
	private ReceiverExecuter refreshFriendExecuter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered once per creation and unregistered in onDestroy, so each registration is
		// paired with exactly one unregister.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		
		refreshFriendExecuter = new ReceiverExecuter(this, this);
		// This action string must match the handleAction of the @RExecuterAttr annotation on
		// onRefreshFriendList for the broadcast to reach that method.
		refreshFriendExecuter.checkIntegrentacny("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST");
		
		setContentView(R.layout.user_friend);

		// When the activity is embedded in a parent activity, its own title bar is hidden.
		if (getParent() != null) {
			findViewById(R.id.layout_title).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
		}

		Intent intent = getIntent();
		userId = intent.getStringExtra("id");
		user = (User) intent.getSerializableExtra("user");
		userFriends = (UserFriends) intent.getSerializableExtra("user_friends");
		if (user != null) {
			((TextView) findViewById(R.id.title_text)).setText(DataUtil.getAlternativeString(user.getNick(), user
					.getName()));
		}

		userListView = (ListView) findViewById(R.id.list_view_user); 
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		headerTitle = (TextView) layoutInflater.inflate(R.layout.list_item_title, null)
				.findViewById(R.id.title);
		// The header first shows the count from the "user_num" extra, or 0 if it is absent; a
		// successful load overwrites it with the server's count.
		headerTitle.setText(getString(R.string.text_user_friend_num, getIntent().getIntExtra("user_num", 0)));
		noResultView = findViewById(R.id.layout_no_result);

		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);

		// The footer holds both the loading spinner and the show-more button, and it is added
		// before setAdapter because older platform versions require that order. The false argument
		// makes the footer unselectable.
		userListView.addFooterView(loadingLayout, null, false);

		selfId = ActivityUtil.checkAccountUserId(this, userId);

		getString(selfId ? R.string.content_no_self_friend : R.string.content_no_user_friend);

		String noResult;
		if (selfId) {
			noResult = getString(R.string.kol_no_unfollow_friends);
		} else {
			noResult = getString(R.string.kol_no_unfollow_friends_other);
		}

		((TextView)findViewById(R.id.text_no_result)).setText(noResult);

		userListAdapter = new UserListAdapter(this);
		userListView.setAdapter(userListAdapter);
		userListView.setSmoothScrollbarEnabled(true);

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row view carries its User as its tag, so rows without a tag are ignored.
				User _user = (User) view.getTag();
				if (_user != null) {
					String _userId = _user.getId();
					// Own account opens the own summary, anyone else the other-user summary
					if (!PrefUtil.getUserId(FollowFriendsActivity.this).equals(_userId)) {
						Intent intent = new Intent(FollowFriendsActivity.this, UserSummaryOthersActivity.class);
						intent.putExtra("id", _userId);
						intent.putExtra("user", _user);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						Intent intent = new Intent(FollowFriendsActivity.this, UserSummaryNewbieActivity.class);
						intent.putExtra("id", _userId);
						intent.putExtra("user", _user);
						startActivity(intent);
					}
				}
			}
		});
		
		if(selfId){
			userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Long clicks are not consumed
					return false;
				}
			});
		}

		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreUser();
			}
		});

		noResultView.setVisibility(View.GONE);

		// Stamped at creation so that the onResume which follows right away does not reload the
		// list again.
		updateTimestamp = System.currentTimeMillis();

		// A preloaded list is shown directly as page 1, with no network request.
		if (userFriends == null) {
			doUpdateUser();
		} else {
			page = 1;
			noResultView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			headerTitle.setText(getString(R.string.text_user_friend_num, userFriends.getItemsNum()));
			if (userFriends.getItemsNum() == 0) {
				noResultView.setVisibility(View.VISIBLE);
			} else {
				userListAdapter.addAll(userFriends.getUsers());
				userListAdapter.notifyDataSetChanged();
				if (hasMore) {
					showMoreButton.setVisibility(View.VISIBLE);
				} else {
					showMoreButton.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// A reload and a new stamp happen only when the last load counts as expired, which
		// includes after refreshFriendList has set the stamp to 0.
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			updateTimestamp = System.currentTimeMillis();
			doUpdateUser();
		}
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
		refreshFriendExecuter.release();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// These ids are forwarded to the parent activity, so getParent() must not be null when
			// they arrive.
			case MenuItemId.PREF:
			case MenuItemId.NOTIFICATION: {
				getParent().onMenuItemSelected(featureId, item);
				break;
			}
			case MenuItemId.REFRESH: {
				doUpdateUser();
				break;
			}
			default: {
				result = super.onMenuItemSelected(featureId, item);
				break;
			}
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh item is added only when the activity runs on its own, without a parent.
		if (getParent() == null) {
			menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Restarts from page 1; the task's onPreExecute then clears the adapter, so the reload
	 * replaces the list instead of adding to it. The call is ignored while checkTask reports the
	 * previous load as running.
	 */
	private void doUpdateUser() {
		if (!ActivityUtil.checkTask(updateFriendsListTask)) {
			page = 1;
			updateFriendsListTask = new UpdateFriendsListTask().execute();
		}
	}

	/**
	 * The page is incremented before the task runs. For example, if the list is at page 2 and the
	 * request for page 3 fails, onPostExecute sets the page back to 2.
	 */
	private void doMoreUser() {
		if (!ActivityUtil.checkTask(updateFriendsListTask)) {
			page++;
			updateFriendsListTask = new UpdateFriendsListTask().execute();
		}
	}
	
	void doShowFriendinFeed(){
		if (!ActivityUtil.checkTask(showFriendinFeedTask)) {
			showFriendinFeedTask = new ShowFriendinFeedTask().execute();
		}
	}

	void doRemoveFriendship() {
		if (!ActivityUtil.checkTask(removeFriendshipTask)) {
			removeFriendshipTask = new RemoveFriendshipTask().execute();
		}
	}

	public User getLongCilckUser() {
		return longCilckUser;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// When embedded, back returns false so the key is left to the parent; on its own, the
		// activity finishes and consumes the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (getParent() != null) {
				return result;
			} else {
				finish();
				return true;
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DialogId.LOADING: {
				dialog = DialogFactory.createLoadingDialog(this);
				break;
			}
			case DialogId.USER_FRIEND_EDIT: {
				// showDialog caches a managed dialog until removeDialog is called. Every exit path
				// below therefore removes it, so that the next long-click builds a new dialog with
				// the current user's name.
				final User longCilckUser = getLongCilckUser();
				dialog = new AlertDialog.Builder(this).setTitle(
						DataUtil.getAlternativeString(longCilckUser.getNick(), longCilckUser.getName()))
						.setItems(
								new String[] { getString(R.string.text_friends_review),
										getString(R.string.text_friends_delete) },
								new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The first item opens the other-user summary only for
										// someone other than the signed-in account; for the own
										// account it just closes the dialog.
										if (which == 0) {
											if (!PrefUtil.getUserId(FollowFriendsActivity.this).equals(longCilckUser.getId())) {
												Intent intent = new Intent(FollowFriendsActivity.this, UserSummaryOthersActivity.class);
												intent.putExtra("id", longCilckUser.getId());
												intent.putExtra("user", longCilckUser);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
											}
										} else if (which == 1) {
											// Moves on to the delete confirmation and drops the
											// edit dialog.
											showDialog(DialogId.USER_FRIEND_DELETE);
											removeDialog(DialogId.USER_FRIEND_EDIT);
										}
										FollowFriendsActivity.this.removeDialog(DialogId.USER_FRIEND_EDIT);
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										FollowFriendsActivity.this.removeDialog(DialogId.USER_FRIEND_EDIT);
									}
								}).create();
				break;
			}
			case DialogId.USER_FRIEND_DELETE: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.text_confirm_delete);
				builder.setTitle(R.string.text_delete);
				builder.setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts the removal for longCilckUser and then discards this confirmation
						// dialog so that it is rebuilt on its next use.
						doRemoveFriendship();
						FollowFriendsActivity.this.removeDialog(DialogId.USER_FRIEND_DELETE);
					}
				});
				builder.setNegativeButton(R.string.message_quit_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FollowFriendsActivity.this.removeDialog(DialogId.USER_FRIEND_DELETE);
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						FollowFriendsActivity.this.removeDialog(DialogId.USER_FRIEND_DELETE);
					}
				});
				dialog = builder.create();
				break;
			}
			case DialogId.QUIT: {
				dialog = DialogFactory.createQuitDialog(this);
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed loading dialog before the state is saved stops the platform from
		// restoring a spinner after recreation without the task that would dismiss it.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	private class UpdateFriendsListTask extends AsyncTask<Void, Void, UserFriends> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Only a reload from page 1 clears the list; later pages are added to what is already
			// shown.
			if (page == 1) {
				userListAdapter.clear();
				userListAdapter.notifyDataSetChanged();
			}
			// The spinner is shown and the empty view and show-more button are hidden until
			// onPostExecute decides what to show.
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected UserFriends doInBackground(Void... objects) {
			UserFriends result = null;
			try {
				final ApiAgentHelper helper = ActivityUtil.getAgentHelper(FollowFriendsActivity.this);
				// The request is registered on the helper, and call() runs only when getSize() is
				// positive; the result is then read from followersResponse.
				ApiResponse<UserFriends> followersResponse = helper.requestApi(new FollowingsListRequest(userId, page, "20131111", null, null));
				if(helper.getSize() > 0) {
					helper.call();
				}
				result = followersResponse.getResponse();
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserFriends result) {
			if (response.isSuccess()) {
				headerTitle.setText(getString(R.string.text_user_friend_num, result.getItemsNum()));
				// The empty view is shown only for an empty first page. An empty later page takes
				// the else branch: nothing is added, and the button follows isHasMore.
				if (result.getItemsNum() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					userListAdapter.addAll(result.getUsers());
					userListAdapter.notifyDataSetChanged();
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
				ActivityUtil.handleResponse(FollowFriendsActivity.this, response);
				// If a later page fails, the button is shown again and the page is rolled back so
				// that the next tap asks for the same page. If page 1 fails, the list stays
				// cleared and the button stays hidden.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}
			// The spinner is hidden after both success and failure.
			loadingView.setVisibility(View.GONE);
		}
	}

	private class RemoveFriendshipTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... objects) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(FollowFriendsActivity.this);
				// The removal targets longCilckUser as it stands when the background work runs,
				// and it uses the stored authorization.
				String json = agent.doFriendsDelete(PrefUtil.getAuthorization(FollowFriendsActivity.this), longCilckUser.getId());
				logger.d(json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				Toast.makeText(FollowFriendsActivity.this, getString(R.string.text_delete_successfully), Toast.LENGTH_SHORT).show();
				// After a successful removal the list is reloaded from page 1, and the new stamp
				// keeps onResume from reloading it a second time right away.
				updateTimestamp = System.currentTimeMillis();
				doUpdateUser();
			} else {
				ActivityUtil.handleResponse(FollowFriendsActivity.this, response);
			}
			// Removes the loading dialog after both outcomes, matching the showDialog call in
			// onPreExecute.
			FollowFriendsActivity.this.removeDialog(DialogId.LOADING);
		}
	}

	private class ShowFriendinFeedTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... objects) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(FollowFriendsActivity.this);
				// Sends the user's current isIsSubscribe value along with the user's id.
				String json = agent.doShowFriendsinFeed(PrefUtil.getAuthorization(FollowFriendsActivity.this), longCilckUser.getId(), longCilckUser.isIsSubscribe());
				logger.d(json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				// On success the list is reloaded from page 1 and
				// ActivityUtil.doRefreshVenueRecent is called; on failure
				// ActivityUtil.handleResponse handles the error.
				doUpdateUser();
				ActivityUtil.doRefreshVenueRecent(FollowFriendsActivity.this);
			} else {
				ActivityUtil.handleResponse(FollowFriendsActivity.this, response);
			}
			FollowFriendsActivity.this.removeDialog(DialogId.LOADING);
		}
	}

	@Override
	public void refreshFriendList() {
		// Sets the stamp to the oldest possible value so that the next onResume check can trigger
		// a reload; no request starts here.
		updateTimestamp = 0;
	}
	
	/**
	 * Receives the REFRESH_USER_FRIEND_LIST broadcast registered through refreshFriendExecuter. It
	 * only flags the list as stale and does not reload it.
	 */
	@RExecuterAttr(handleAction="com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST")
	public void onRefreshFriendList(Context c, Intent i){
		logger.d("### receive update friend list cmd ###");
		refreshFriendList();
	}
}
