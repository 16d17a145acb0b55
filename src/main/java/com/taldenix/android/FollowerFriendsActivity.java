/*
 * Shows a paged list of the users who follow a given user. Each page is fetched with
 * FollowersListRequest on a background AsyncTask, appended to a UserListAdapter, and more are
 * offered through a show-more footer. onCreate reads the user id, the optional User and an
 * optional preloaded UserFriends from the launching intent, and starts the first load only when no
 * preloaded data came with it. The fields page, hasMore and updateTimestamp are shared by the UI
 * callbacks and the tasks: doUpdateUser restarts at page 1, doMoreUser advances the page, and a
 * failed load rolls it back. A refresh broadcast handled through ReceiverExecuter clears
 * updateTimestamp, which onResume then checks.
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
import com.taldenix.android.nativeapp.commons.api.FollowersListRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.tendcloud.tenddata.TCAgent;

public class FollowerFriendsActivity extends Activity implements
		UserFriendRefresher {

	private final Logger logger = Logger.getInstance(getClass());

	private ListView userListView;
	private UserListAdapter userListAdapter;
	private TextView headerTitle;

	private View loadingView;
	private Button showMoreButton;
	private View noResultView;

	private String userId;
	private User user;
	private UserFriends userFriends;

	/**
	 * True when userId matches the signed-in account, as decided by
	 * ActivityUtil.checkAccountUserId; it selects the empty-list text and whether a long-click
	 * listener is installed.
	 */
	private boolean selfId;
	/**
	 * One-based number of the page last requested; it is changed only when a load actually starts,
	 * and it is decremented again when loading a later page fails.
	 */
	private int page;
	/**
	 * Recomputed after each successful load by comparing the adapter count with the total reported
	 * by the server.
	 */
	private boolean hasMore;

	/**
	 * Kept so that doUpdateUser and doMoreUser can ask ActivityUtil.checkTask about it before
	 * starting another load.
	 */
	private AsyncTask<Void, Void, UserFriends> updateFriendsListTask;
	private User longCilckUser;
	private ExitReceiver signOutReceiver;

	private ReceiverExecuter refreshFriendExecuter;

	/**
	 * Time of the last load, checked in onResume by ActivityUtil.checkDataExpired;
	 * refreshFriendList sets it to zero.
	 */
	private long updateTimestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for the exit broadcast described by ActivityUtil.getExitIntentFilter; onDestroy
		// unregisters it.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}
		// The executer is given this activity twice and the refresh action string; the action
		// matches the handleAction of onRefreshFriendList, and onDestroy releases it.
		refreshFriendExecuter = new ReceiverExecuter(this, this);
		refreshFriendExecuter
				.checkIntegrentacny("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST");
		setContentView(R.layout.user_friend);

		// A parent activity means this screen is embedded in another one, so its own title bar is
		// hidden; the same check decides the refresh menu and the back-key handling below.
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
			((TextView) findViewById(R.id.title_text)).setText(DataUtil
					.getAlternativeString(user.getNick(), user.getName()));
		}

		userListView = (ListView) findViewById(R.id.list_view_user);

		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.list_item_title, null);
		headerTitle = (TextView) headerView.findViewById(R.id.title);
		// The header count starts from the "user_num" extra, defaulting to 0, until a load
		// replaces it with the server's total.
		headerTitle.setText(getString(R.string.text_user_friend_num,
				getIntent().getIntExtra("user_num", 0)));

		noResultView = findViewById(R.id.layout_no_result);
		View footerView = inflater.inflate(R.layout.loading, null);
		loadingView = footerView.findViewById(R.id.view_loading);
		showMoreButton = (Button) footerView
				.findViewById(R.id.button_show_more);
		// Passing false as isSelectable keeps the loading/show-more footer from producing item
		// clicks.
		userListView.addFooterView(footerView, null, false);

		selfId = ActivityUtil.checkAccountUserId(this, userId);

		String noResult = selfId ? getString(R.string.content_no_self_friend)
				: getString(R.string.content_no_user_friend);
		if (selfId) {
			noResult = getString(R.string.no_follower_friends);
		} else {
			noResult = getString(R.string.no_follower_friends_other);
		}
		((TextView) findViewById(R.id.text_no_result)).setText(noResult);

		userListAdapter = new UserListAdapter(this);
		userListView.setAdapter(userListAdapter);
		userListView.setSmoothScrollbarEnabled(true);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row view carries its User as the view tag, and rows without one are
				// ignored.
				User user = (User) view.getTag();
				if (user != null) {
					String userId = user.getId();
					// Other users open UserSummaryOthersActivity in a new task; the signed-in
					// user's own row opens UserSummaryNewbieActivity instead.
					if (!PrefUtil.getUserId(FollowerFriendsActivity.this)
							.equals(userId)) {
						Intent intent = new Intent(FollowerFriendsActivity.this,
								UserSummaryOthersActivity.class);
						intent.putExtra("id", userId);
						intent.putExtra("user", user);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						Intent intent = new Intent(FollowerFriendsActivity.this,
								UserSummaryNewbieActivity.class);
						intent.putExtra("id", userId);
						intent.putExtra("user", user);
						startActivity(intent);
					}
				}
			}
		});

		if (selfId) {
			 userListView.setOnItemLongClickListener(new
					 AdapterView.OnItemLongClickListener() {
			
					 @Override
					 public boolean onItemLongClick(AdapterView<?> parent, View view,
							 int position, long id) {
						 // Returning false leaves the long press unconsumed, so the list does no
						 // long-click handling of its own.
						 return false;
					 }
				 });
		}
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doMoreUser();
			}
		});
		noResultView.setVisibility(View.GONE);
		updateTimestamp = System.currentTimeMillis();
		// With no preloaded UserFriends the first page is fetched now; otherwise the preloaded
		// users are shown as page 1 without a network call.
		if (userFriends == null) {
			doUpdateUser();
		} else {
			page = 1;
			noResultView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			headerTitle.setText(getString(R.string.text_user_friend_num,
					userFriends.getItemsNum()));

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
		// A refresh broadcast zeroes updateTimestamp, and this check is where that value takes
		// effect.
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
		// Cleanup is paired with onCreate: the adapter observer is removed, the exit receiver
		// registered there is unregistered, and the refresh executer is released.
		userListAdapter.removeObserver();
		unregisterReceiver(signOutReceiver);
		refreshFriendExecuter.release();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdateUser();
			break;
		case MenuItemId.PREF:
			// PREF and NOTIFICATION are forwarded to the parent activity to handle.
			getParent().onMenuItemSelected(featureId, item);
			break;
		case MenuItemId.NOTIFICATION:
			getParent().onMenuItemSelected(featureId, item);
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh item is added only when the activity stands alone; embedded, it gets no
		// refresh entry of its own.
		if (getParent() == null) {
			menu.add(0, MenuItemId.REFRESH, 0,
					R.string.text_refresh).setIcon(
					R.drawable.ic_menu_refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	private void doUpdateUser() {
		// A new load starts only when checkTask returns false for the current task, so page is
		// reset only when a load actually begins.
		if (!ActivityUtil.checkTask(updateFriendsListTask)) {
			page = 1;
			updateFriendsListTask = new UpdateFriendsListTask().execute();
		}
	}

	private void doMoreUser() {
		if (!ActivityUtil.checkTask(updateFriendsListTask)) {
			// Example: after page 1 is shown, pressing show-more requests page 2; if that load
			// fails, onPostExecute sets page back to 1, so the next press asks for page 2 again.
			page++;
			updateFriendsListTask = new UpdateFriendsListTask().execute();
		}
	}

	private class UpdateFriendsListTask extends
			AsyncTask<Void, Void, UserFriends> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// A page-1 load is a full reload, so the rows already shown are cleared before the new
			// ones arrive.
			if (page == 1) {
				userListAdapter.clear();
				userListAdapter.notifyDataSetChanged();
			}
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected UserFriends doInBackground(Void... params) {
			UserFriends userFriends = null;
			try {
				ApiAgentHelper agentHelper = ActivityUtil
						.getAgentHelper(FollowerFriendsActivity.this);
				// The request carries userId, the current page and the fixed value "20131111"; the
				// helper's call() runs only when getSize() is above zero, and the response is read
				// after that.
				ApiResponse<UserFriends> userFriendsResponse = agentHelper
						.requestApi(new FollowersListRequest(userId, page,
								"20131111"));
				if (agentHelper.getSize() > 0) {
					agentHelper.call();
				}

				userFriends = userFriendsResponse.getResponse();

				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return userFriends;
		}

		@Override
		protected void onPostExecute(UserFriends userFriends) {
			if (response.isSuccess()) {
				headerTitle.setText(getString(R.string.text_user_friend_num,
						userFriends.getItemsNum()));

				// The empty view is used only for page 1; an empty later page just adds nothing.
				if (userFriends.getItemsNum() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					userListAdapter.addAll(userFriends.getUsers());
					userListAdapter.notifyDataSetChanged();

					// Example: with 45 users in total, holding 20 after page 1 sets hasMore to
					// true; once all 45 are held it becomes false and the button hides.
					if (userListAdapter.getCount() >= userFriends
							.getItemsNum()) {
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
				ActivityUtil.handleResponse(FollowerFriendsActivity.this,
						response);
				// The failed page is given back and the button shown again so it can be retried; a
				// failed page 1 leaves the list cleared, with the error passed to handleResponse.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}
			loadingView.setVisibility(View.GONE);
		}
	}

	public User getLongCilckUser() {
		return longCilckUser;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Embedded, the event is returned unconsumed with false; standalone, back finishes
			// this activity.
			if (getParent() != null) {
				result = false;
			} else {
				finish();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.QUIT:
			dialog = DialogFactory.createQuitDialog(this);
			break;
		case DialogId.USER_FRIEND_EDIT:
			// The title uses the nick, with the name as alternative through
			// DataUtil.getAlternativeString; the user comes from getLongCilckUser.
			final User longCilckUser = getLongCilckUser();
			dialog = new AlertDialog.Builder(this).setTitle(
					DataUtil.getAlternativeString(longCilckUser.getNick(),
							longCilckUser.getName()))
					.setItems(
							new String[] {
									getString(R.string.text_friends_review),
									getString(R.string.text_friends_delete) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 opens the summary of another user in a new task and
									// does nothing for the signed-in user's own id; item 1 moves
									// on to the delete dialog.
									if (which == 0) {
										if (!PrefUtil.getUserId(
												FollowerFriendsActivity.this)
												.equals(longCilckUser.getId())) {
											Intent intent = new Intent(
													FollowerFriendsActivity.this,
													UserSummaryOthersActivity.class);
											intent.putExtra("id",
													longCilckUser.getId());
											intent.putExtra("user",
													longCilckUser);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}
									} else if (which == 1) {
										showDialog(DialogId.USER_FRIEND_DELETE);
										removeDialog(DialogId.USER_FRIEND_EDIT);
									}
									// Removing rather than dismissing throws away the cached
									// dialog, so the next showDialog builds it again for whichever
									// user is current.
									removeDialog(DialogId.USER_FRIEND_EDIT);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							removeDialog(DialogId.USER_FRIEND_EDIT);

						}
					}).create();
			break;
		case DialogId.USER_FRIEND_DELETE:
			// no dialog is built for the delete request
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Managed dialogs are saved with the instance state, so the loading dialog is removed
		// first to keep it from being restored.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void refreshFriendList() {
		// Zero is passed to ActivityUtil.checkDataExpired at the next onResume; no reload starts
		// here.
		updateTimestamp = 0;
	}

	/**
	 * Called by refreshFriendExecuter for the refresh action registered through checkIntegrentacny
	 * in onCreate.
	 */
	@RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST")
	public void onRefreshFriendList(Context context, Intent intent) {
		logger.d("### receive update friend list cmd ###");
		refreshFriendList();
	}

	private class RemoveFriendshipTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// The loading dialog stays up for the whole request and is removed in onPostExecute
			// whether it succeeds or fails.
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil
						.getAgent(FollowerFriendsActivity.this);
				// Deletes the friendship with longCilckUser using the stored authorization; the
				// returned text is only logged.
				String delResult = agent.doFriendsDelete(
						PrefUtil.getAuthorization(FollowerFriendsActivity.this),
						longCilckUser.getId());
				logger.d(delResult);
				result = delResult;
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
				Toast.makeText(FollowerFriendsActivity.this,
						getString(R.string.text_delete_successfully),
						Toast.LENGTH_SHORT).show();
				// On success the timestamp is renewed and the list is reloaded from page 1, so the
				// removed user no longer appears.
				updateTimestamp = System.currentTimeMillis();
				doUpdateUser();
			} else {
				ActivityUtil.handleResponse(FollowerFriendsActivity.this,
						response);
			}
			removeDialog(DialogId.LOADING);
		}

	}

	private class ShowFriendinFeedTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil
						.getAgent(FollowerFriendsActivity.this);
				// Sends longCilckUser's current isIsSubscribe flag together with its id and the
				// stored authorization.
				String showFriend = agent.doShowFriendsinFeed(PrefUtil
						.getAuthorization(FollowerFriendsActivity.this),
						longCilckUser.getId(), longCilckUser.isIsSubscribe());
				logger.d(showFriend);
				result = showFriend;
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
				// On success the friend list is reloaded from page 1, and
				// ActivityUtil.doRefreshVenueRecent is also called.
				doUpdateUser();
				ActivityUtil.doRefreshVenueRecent(FollowerFriendsActivity.this);
			} else {
				ActivityUtil.handleResponse(FollowerFriendsActivity.this,
						response);
			}
			removeDialog(DialogId.LOADING);
		}

	}

}
