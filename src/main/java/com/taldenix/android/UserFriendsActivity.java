/*
 * Shows a paged list of a user's friends, either seeded from a UserFriends object passed in the
 * intent or fetched through APIAgent by UpdateFriendsListTask. doUpdateUser resets to page 1 and
 * doMoreUser advances the page; both run the same task, which clears the adapter only for page 1
 * and otherwise appends, and rolls the page back if a later page fails. When the list belongs to
 * the signed-in account, a long press opens an edit dialog whose delete choice leads to a
 * confirmation dialog and then RemoveFriendshipTask, which reloads the list on success.
 * updateTimestamp is shared state: loads stamp it, refresh broadcasts set it to zero, and onResume
 * reloads when ActivityUtil.checkDataExpired reports it stale.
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
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.taldenix.android.nativeapp.view.SearchEditText;
import com.tendcloud.tenddata.TCAgent;

/**
 * Show User's Friend
 * 
 */
public class UserFriendsActivity extends Activity implements UserFriendRefresher {

	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * First page of friends handed over in the "user_friends" extra; when it is null, onCreate
	 * fetches from the server instead.
	 */
	private UserFriends userFriends;
	private UserListAdapter userListAdapter;
	private ListView userListView;
	private Button showMoreButton;
	private TextView headerTitle;
	private SearchEditText searchEdit;
	private View noResultView;
	private View loadingView;
	private String userId;
	/**
	 * One-based page sent to doFriendsList: set to 1 by doUpdateUser and by the seeded path in
	 * onCreate, incremented by doMoreUser, and decremented again when a later page fails to load.
	 */
	private int page;
	private User user;
	/**
	 * Friend chosen by the last long press; the edit dialog, ShowFriendinFeedTask and
	 * RemoveFriendshipTask all read it, so it must be set before any of them runs.
	 */
	private User longCilckUser;

	// Receiver
	private ExitReceiver signOutReceiver;
	/**
	 * Built with this activity as target and checked against the same action string that annotates
	 * onRefreshFriendList; it is released in onDestroy.
	 */
	private ReceiverExecuter refreshFriendExecuter;
	/**
	 * True when userId is the signed-in account per ActivityUtil.checkAccountUserId; it picks the
	 * empty-list text and whether long-press editing is enabled.
	 */
	private boolean selfId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The null check keeps this activity from registering a second ExitReceiver; onDestroy
		// unregisters the one registered here.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil
					.getExitIntentFilter());
		}
		refreshFriendExecuter = new ReceiverExecuter(this, this);
		refreshFriendExecuter
				.checkIntegrentacny("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST");

		setContentView(R.layout.user_friend);

		// Inside a parent activity such as UserFriendsTabActivity the parent supplies the title
		// bar, so this screen hides its own; standalone it shows it.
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
		// The count starts from the "user_num" extra, defaulting to 0, and each successful load
		// overwrites it with the server's item count.
		headerTitle.setText(getString(R.string.text_user_friend_num, getIntent()
				.getIntExtra("user_num", 0)));
		noResultView = findViewById(R.id.layout_no_result);
		View footerView = inflater.inflate(R.layout.loading, null);
		loadingView = footerView.findViewById(R.id.view_loading);
		showMoreButton = (Button) footerView.findViewById(R.id.button_show_more);

		View searchHeader = inflater.inflate(R.layout.list_item_searchblock,
				null);
		searchEdit = (SearchEditText) searchHeader.findViewById(R.id.edit_search);
		searchEdit.setHint(R.string.text_search_user_own_friend_hint);

		// Tapping the search box does not filter this list; it opens AddFriendFromSearchActivity
		// with the "friend_search_taldenix" flag set.
		searchEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(UserFriendsActivity.this,
						AddFriendFromSearchActivity.class);
				intent.putExtra("friend_search_taldenix", true);
				startActivity(intent);
			}
		});
		searchEdit
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_search, 0,
						0, 0);

		// With a user extra, the own list (userId null or the account's) gets only the search
		// header and someone else's list gets no header at all; without a user extra, both headers
		// are added, search first.
		if (user != null) {

			if (userId == null
					|| ActivityUtil.checkAccountUserId(UserFriendsActivity.this,
							userId)) {
				searchHeader.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.GONE);
				userListView.addHeaderView(searchHeader);
			} else {
				searchHeader.setVisibility(View.GONE);
				headerView.setVisibility(View.GONE);
			}

		} else {
			headerView.setVisibility(View.VISIBLE);
			searchHeader.setVisibility(View.VISIBLE);
			userListView.addHeaderView(searchHeader);
			userListView.addHeaderView(headerView);
		}

		// The footer holds the loading view and the show-more button; passing false makes it
		// non-selectable, so taps on it are not item clicks.
		userListView.addFooterView(footerView, null, false);

		selfId = ActivityUtil.checkAccountUserId(
				UserFriendsActivity.this, userId);
		String noResult = getString((selfId ? R.string.content_no_self_friend
				: R.string.content_no_user_friend));
		TextView textNoResult = (TextView) findViewById(R.id.text_no_result);
		textNoResult.setText(noResult);

		userListAdapter = new UserListAdapter(this);

		userListView.setAdapter(userListAdapter);
		userListView.setSmoothScrollbarEnabled(true);
		userListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parentView,
							View childView, int childItemIndex, long id) {
						// The row's User comes from the child view's tag; a null tag leaves the
						// click without effect.
						User _user = (User) childView.getTag();
						if (_user != null) {
							String _userId = _user.getId();
							// Another user's row opens UserSummaryOthersActivity in a new task,
							// while the signed-in user's own row opens UserSummaryNewbieActivity.
							if (!PrefUtil.getUserId(
									UserFriendsActivity.this).equals(_userId)) {
								Intent intent = new Intent(
										UserFriendsActivity.this,
										UserSummaryOthersActivity.class);
								intent.putExtra("id", _userId);
								intent.putExtra("user", _user);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										UserFriendsActivity.this,
										UserSummaryNewbieActivity.class);
								intent.putExtra("id", _userId);
								intent.putExtra("user", _user);
								startActivity(intent);
							}
						}
					}
				});
		// Long-press editing is offered only when viewing the account's own friends.
		if (selfId) {
			userListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						public boolean onItemLongClick(AdapterView<?> parentView,
								View childView, int childItemIndex, long id) {
							longCilckUser = (User) childView.getTag();
							if (longCilckUser != null) {
								showDialog(DialogId.USER_FRIEND_EDIT);
							}
							// Consumed when the dialog is shown, so the normal click does not also
							// fire after a long press.
							return longCilckUser != null;
						}
					});
		}
		showMoreButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doMoreUser();
			}
		});
		noResultView.setVisibility(View.GONE);
		// Update time stamp
		updateTimestamp = System.currentTimeMillis();
		// Seeded data skips the network; page is set to 1 so that a later show-more request asks
		// for page 2.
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
				if (userFriends.isHasMore()) {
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

		// onCreate stamped updateTimestamp just before this first resume; later resumes reload
		// only when checkDataExpired reports the stamp stale, and refreshFriendList sets it to 0
		// for that check.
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
		// Releases in onDestroy what onCreate set up: the adapter's observer, the exit receiver
		// and the refresh executer.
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
		// Preference and notification items are forwarded to the hosting parent activity.
		case MenuItemId.PREF:
			getParent().onMenuItemSelected(featureId, item);
			break;
		case MenuItemId.NOTIFICATION:
			getParent().onMenuItemSelected(featureId, item);
			break;
		default:

			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The refresh item is added only when the screen runs standalone.
		if (getParent() == null) {
			MenuItem refreshMenuItem = menu.add(0,
					MenuItemId.REFRESH, 0, R.string.text_refresh);
			refreshMenuItem.setIcon(R.drawable.ic_menu_refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles are kept so each do* method can ask ActivityUtil.checkTask before starting another
	 * instance.
	 */
	private AsyncTask<Void, Void, UserFriends> updateFriendsListTask;
	private AsyncTask<Void, Void, String> showFriendinFeedTask;
	private AsyncTask<Void, Void, String> removeFriendshipTask;

	private void doUpdateUser() {

		// When checkTask reports the previous load, the request is dropped rather than queued.
		if (ActivityUtil.checkTask(updateFriendsListTask)) {
			// I'm busy
		} else {
			page = 1;
			updateFriendsListTask = new UpdateFriendsListTask()
					.execute(new Void[] {});
		}

	}

	private long updateTimestamp;

	private class UpdateFriendsListTask extends
			AsyncTask<Void, Void, UserFriends> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Page 1 replaces the list while later pages append; the show-more button stays hidden
			// until the load finishes, so it cannot start a second request meanwhile.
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
			UserFriends result = null;
			try {
				APIAgent client = ActivityUtil
						.getAgent(UserFriendsActivity.this);
				// Reads page and userId from the activity's fields on the background thread, so
				// page must not change while the request runs; doMoreUser changes it only when no
				// load is running.
				String jsonContent = client.doFriendsList(
						PrefUtil.getAuthorization(UserFriendsActivity.this),
						userId, page, 10, 5, "intimacy");

				logger.d(jsonContent);
				result = JsonUtil.toUserFriendsNew(jsonContent);

				// Any exception, including a JSON parse failure, becomes an error response with
				// result left null, and onPostExecute reads result only on success.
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
				headerTitle.setText(getString(R.string.text_user_friend_num,
						result.getItemsNum()));

				// An empty result shows the no-result view only for page 1; an empty later page
				// appends nothing and the button follows isHasMore.
				if (result.getItemsNum() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					userListAdapter.addAll(result.getUsers());
					userListAdapter.notifyDataSetChanged();
					if (result.isHasMore()) {
						showMoreButton.setVisibility(View.VISIBLE);
					} else {
						showMoreButton.setVisibility(View.GONE);
					}
				}

			} else {
				ActivityUtil.handleResponse(UserFriendsActivity.this, response);
				// A failed later page restores the button and rolls the page back, for example
				// page 3 failing returns page to 2, so the next tap asks for page 3 again.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);

					page--;
				}
			}
			// The loading view is hidden after both success and failure.
			loadingView.setVisibility(View.GONE);

		}
	}


	private void doMoreUser() {

		if (ActivityUtil.checkTask(updateFriendsListTask)) {
			// I'm busy
		} else {
			// For example, after page 1 a tap sets page 2, and onPreExecute keeps the existing
			// rows because page is no longer 1.
			page++;
			updateFriendsListTask = new UpdateFriendsListTask()
					.execute(new Void[] {});
		}
	}

	void doShowFriendinFeed() {
		if (ActivityUtil.checkTask(showFriendinFeedTask)) {
		} else {
			showFriendinFeedTask = new ShowFriendinFeedTask()
					.execute(new Void[] {});
		}
	}

	void doRemoveFriendship() {
		if (ActivityUtil.checkTask(removeFriendshipTask)) {
		} else {
			removeFriendshipTask = new RemoveFriendshipTask()
					.execute(new Void[] {});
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
				APIAgent client = ActivityUtil
						.getAgent(UserFriendsActivity.this);
				// Sends the long-pressed friend's id with its current isIsSubscribe flag; on
				// success the list reloads from page 1 and ActivityUtil.doRefreshVenueRecent is
				// called.
				String jsonContent = client.doShowFriendsinFeed(
						PrefUtil.getAuthorization(UserFriendsActivity.this),
						longCilckUser.getId(), longCilckUser.isIsSubscribe());

				logger.d(jsonContent);
				result = jsonContent;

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
				doUpdateUser();
				ActivityUtil.doRefreshVenueRecent(UserFriendsActivity.this);
			} else {
				ActivityUtil.handleResponse(UserFriendsActivity.this, response);
			}
			// The loading dialog is removed in both branches so it never outlives the task.
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Used by onCreateDialog to build the edit dialog for the friend picked by the last long
	 * press.
	 */
	public User getLongCilckUser() {
		return longCilckUser;
	}

	private class RemoveFriendshipTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent client = ActivityUtil
						.getAgent(UserFriendsActivity.this);
				String jsonContent = client.doFriendsDelete(
						PrefUtil.getAuthorization(UserFriendsActivity.this),
						longCilckUser.getId());
				logger.d(jsonContent);
				result = jsonContent;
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
				Toast.makeText(
						UserFriendsActivity.this,
						getString(R.string.text_delete_successfully),
						Toast.LENGTH_SHORT).show();
				// Restamping after the reload keeps the next onResume from fetching the same list
				// again unless checkDataExpired reports it stale.
				updateTimestamp = System.currentTimeMillis();
				doUpdateUser();
			} else {
				ActivityUtil.handleResponse(UserFriendsActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/** Override callback when click keyback */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean finished = false;
		// When hosted, false is returned so this activity does not consume the back key;
		// standalone, it finishes itself and consumes the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (getParent() != null) {
				finished = false;
			} else {
				finished = true;
				finish();
			}

		} else {
			finished = super.onKeyDown(keyCode, event);
		}
		return finished;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.USER_FRIEND_EDIT:
			// The final local copy pins the friend for the click listener; item 0 opens that
			// friend's profile unless it is the signed-in user, item 1 asks for delete
			// confirmation.
			final User longCilckUser = getLongCilckUser();
			AlertDialog.Builder friendsBuilder = new AlertDialog.Builder(this)
					.setTitle(DataUtil.getAlternativeString(
							longCilckUser.getNick(), longCilckUser.getName()))
					.setItems(new String[] {
							getString(R.string.text_friends_review),
							getString(R.string.text_friends_delete), },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										if (!PrefUtil.getUserId(
												UserFriendsActivity.this)
												.equals(longCilckUser.getId())) {
											Intent intent = new Intent(
													UserFriendsActivity.this,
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
										// showDialog reuses an already created dialog, so the edit
										// dialog is removed after each use and the next long press
										// builds it again with the new friend's name.
										removeDialog(DialogId.USER_FRIEND_EDIT);
									}
									// Regardless of button, remove this dialog
									removeDialog(DialogId.USER_FRIEND_EDIT);
								}
							});

			// Cancelling also removes the dialog, for the same reason as the item clicks.
			dialog = friendsBuilder.setOnCancelListener(
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							removeDialog(DialogId.USER_FRIEND_EDIT);
						}
					}).create();
			break;
		case DialogId.USER_FRIEND_DELETE:
			AlertDialog.Builder friendsDeleteBuilder = new AlertDialog.Builder(
					this);

			friendsDeleteBuilder.setMessage(R.string.text_confirm_delete);
			friendsDeleteBuilder.setTitle(R.string.text_delete);
			friendsDeleteBuilder.setPositiveButton(R.string.text_delete,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// RemoveFriendshipTask reads longCilckUser, which still holds the
							// friend chosen in the edit dialog.
							doRemoveFriendship();
							removeDialog(DialogId.USER_FRIEND_DELETE);
						}
					});

			friendsDeleteBuilder.setNegativeButton(
					R.string.message_quit_cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DialogId.USER_FRIEND_DELETE);
						}
					});

			// Remove the dialog when it is cancelled
			friendsDeleteBuilder
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							removeDialog(DialogId.USER_FRIEND_DELETE);
						}
					});

			dialog = friendsDeleteBuilder.create();
			break;
		case DialogId.QUIT:
			dialog = DialogFactory.createQuitDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the loading dialog first keeps it from being saved with the state and reshown
		// after recreation with no task to dismiss it.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	// *************** For refresh resource *********************************/
	@Override
	public void refreshFriendList() {
		// Only marks the data stale; the reload happens in the next onResume through
		// checkDataExpired.
		updateTimestamp = 0;

	}

	/**
	 * Runs when the refresh-friend-list action arrives and defers the actual fetch to
	 * refreshFriendList's next-resume path.
	 */
	@RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST")
	public void onRefreshFriendList(Context context, Intent intent) {
		logger.d("### receive update friend list cmd ###");
		refreshFriendList();
	}
}
