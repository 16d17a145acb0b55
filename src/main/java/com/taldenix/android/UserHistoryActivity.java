/*
 * Shows one user's check-in history as a paged list loaded in the background through an API agent,
 * and lets the viewer open a row's comments, open its venue, or delete their own entries. onCreate
 * reads the "id" and "user" extras, adds a footer that holds the loading view and show-more
 * button, and loads page 1 only when the viewer is that account, a friend, or invited; otherwise
 * it shows the not-friend view. The page field is shared: doUpdateTimeline resets it to 1,
 * doMoreTimeline raises it, and a failed later page lowers it again. Results from the comment
 * screen patch the matching row in place, and a successful delete reloads the list.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.taldenix.android.adapter.EventsTimelineCheckInAdapter;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserStatuse;
import com.taldenix.android.nativeapp.model.UserStatuseSet;
import com.tendcloud.tenddata.TCAgent;

/**
 * Implements EventTimeDeleter so the activity can be passed as the callback to
 * DialogFactory.createDeleteDialog from the option dialog.
 */
public class UserHistoryActivity extends Activity implements
		EventTimeDeleter {
	private final Logger logger = Logger.getInstance(getClass());

	private TextView headerTitle;
	private TextView titleTextView;

	private ListView timelineListView;
	private EventsTimelineCheckInAdapter timelineListAdapter;

	private View noResultView;
	private View notFriendHistoryView;
	
	private View loadingView;
	private Button showMoreButton;
	
	private String userId;
	private User user;
	/**
	 * Result of ActivityUtil.checkAccountUserId for userId. It picks the no-result text and,
	 * together with the user's friend and invited flags, decides whether history loads in
	 * onCreate.
	 */
	private boolean selfId;

	/**
	 * Row last long-pressed. The option dialog's actions read it, and it is saved and restored
	 * with instance state so a restored dialog still has its row.
	 */
	private UserStatuse longclickTimeline;
	
	/**
	 * One-based page number sent to the API. If page 2 fails, it drops back to 1 and show-more
	 * reappears, so the next tap asks for page 2 again.
	 */
	private int page;

	/**
	 * Time of creation or of the last successful load. onResume passes it to
	 * ActivityUtil.checkDataExpired to decide whether to reload.
	 */
	private long updateTimestamp;

	/**
	 * A new load starts only when ActivityUtil.checkTask returns false for this field, and the
	 * same check guards both refresh and show-more.
	 */
	private AsyncTask<Void, Void, UserStatuseSet> updateTimelineTask;
	private AsyncTask<String, Void, String> deleteTimelineTask;

	private ExitReceiver signOutReceiver;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same key that onSaveInstanceState writes.
		if (savedInstanceState != null) {
			longclickTimeline = (UserStatuse) savedInstanceState.getSerializable("longclick_timeline");
		}
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			// Unregistered in onDestroy, which pairs with this registration.
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.user_history);

		headerTitle = (TextView) findViewById(R.id.header_title);
		titleTextView = (TextView) findViewById(R.id.title_text);

		userId = getIntent().getStringExtra("id");

		timelineListView = (ListView) findViewById(R.id.list_view_timeline);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		noResultView = findViewById(R.id.layout_no_result);
		notFriendHistoryView = findViewById(R.id.layout_not_friend_history);
		
		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout
				.findViewById(R.id.button_show_more);

		// Added before setAdapter, which older ListView versions require for footers. The false
		// flag makes the footer row itself unselectable.
		timelineListView.addFooterView(loadingLayout, null, false);

		selfId = ActivityUtil.checkAccountUserId(this, userId);
		// The caller must supply this extra, because the nick, name and friendship flags are read
		// from it below without a null check.
		user = (User) getIntent().getSerializableExtra("user");

		headerTitle.setText(getString(R.string.places));
		titleTextView.setText(DataUtil.getAlternativeString(user.getNick(),
				user.getName()));

		TextView noResultText = (TextView) findViewById(R.id.text_no_result);
		noResultText.setText(selfId ? R.string.content_no_self_history
				: R.string.content_no_user_history);

		((TextView) findViewById(R.id.text_not_friend_history)).setText(R.string.content_not_friend_history_checkin);

		// 添加数据适配器
		timelineListAdapter = new EventsTimelineCheckInAdapter(this);
		timelineListView.setAdapter(timelineListAdapter);
		timelineListView.setSmoothScrollbarEnabled(true);
		timelineListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						UserStatuse timeline = timelineListAdapter
								.getItem(position);
						Intent intent = new Intent(UserHistoryActivity.this,
								CmmentNewActivity.class);
						intent.putExtra("post_id",
								timeline.getId());
						// The result comes back through onActivityResult with COMMENT_NOREFRESH
						// and is patched into the row by doRefreshOnResult.
						startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
					}
				});
		timelineListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						longclickTimeline = timelineListAdapter
								.getItem(position);
						showDialog(DialogId.OPTION);
						// Returning true consumes the long press, so the normal click does not
						// also fire.
						return true;
					}
				});

		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreTimeline();
			}
		});

		noResultView.setVisibility(View.GONE);

		// Stamped at creation, so onResume's expiry check counts from here even when no load was
		// started.
		updateTimestamp = System.currentTimeMillis();

		if (selfId || user.isIsFriend() || user.isHeInvited()) {
			notFriendHistoryView.setVisibility(View.GONE);
			doUpdateTimeline();
		} else {
			// For a stranger the list is emptied and both footer controls are hidden, so only the
			// not-friend view shows.
			notFriendHistoryView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			timelineListAdapter.clear();
			timelineListAdapter.notifyDataSetChanged();
			showMoreButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Also runs for a stranger's history once the data expires, which starts a load from
		// onResume.
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateTimeline();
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
		timelineListAdapter.removeObserver();
		unregisterReceiver(signOutReceiver);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {

		// 刷新
		case MenuItemId.REFRESH:
			// A manual refresh always restarts at page 1, unless a load is already running.
			doUpdateTimeline();
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh)
				.setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	public void doRefreshOnResult(int requestCode, int resultCode,
			Intent data) {
		// Extras missing from the result fall back to 0, false or the LikeType of 0, and those
		// values overwrite the row's own values.
		String pid = data.getStringExtra("pid");
		int commentcount = data.getIntExtra(
				"commentcount", 0);
		boolean isFavorite = data.getBooleanExtra(
				"isfavorite", false);
		int likecount = data.getIntExtra("like_count", 0);
		boolean isLike = data.getBooleanExtra("islike", false);
		LikeType mLikeType = LikeType.changeToLikeType(data.getIntExtra("like_type", 0));
		
		// Only the first row whose id matches is updated, and the method returns without a network
		// call. For example, pid "p7" with commentcount 3 sets that row's count to 3. An empty pid
		// or no matching row falls through to a full reload.
		if (!TextUtils.isEmpty(pid)) {
			for (int i = 0; i < timelineListAdapter.getCount(); i++) {
				UserStatuse e = timelineListAdapter.getItem(i);
				if (e.getId().equals(pid)) {
					e.setNumComments(commentcount);
					e.setFavorite(isFavorite);
					e.setNumLikes(likecount);
					e.setLike(isLike);
					e.setLike_type(mLikeType);

					// 刷新数据
					timelineListAdapter.notifyDataSetChanged();

					return;
				}
			}
		}
		doUpdateTimeline();
	}

	private void doUpdateTimeline() {
		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			// Reset only when no load is running, so a refresh cannot change the page under an
			// in-flight show-more.
			page = 1;
			updateTimelineTask = new UpdateTimelineTask().execute();
		}
	}

	private class UpdateTimelineTask extends
			AsyncTask<Void, Void, UserStatuseSet> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Page 1 replaces the list, while later pages are appended in onPostExecute.
			if (page == 1) {
				timelineListAdapter.clear();
				timelineListAdapter.notifyDataSetChanged();
			}
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			notFriendHistoryView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected UserStatuseSet doInBackground(Void... objects) {
			UserStatuseSet result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(UserHistoryActivity.this);
				String res = agent.doEventsUserTimeline(
						PrefUtil.getAuthorization(UserHistoryActivity.this), 
						userId, page, "checkin");
				logger.d(res);
				result = JsonUtil.toUserStatusesList(res);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(UserStatuseSet result) {
			if (response.isSuccess()) {
				updateTimestamp = System.currentTimeMillis();
				// An empty later page is not treated as no result. It appends nothing, and the
				// show-more button follows isHasMore.
				if (result.getNumItems() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					timelineListAdapter.addAll(result.getItems());
					timelineListAdapter.notifyDataSetChanged();
					
					if (!result.isHasMore()) {
						showMoreButton.setVisibility(View.GONE);
					} else  {
						showMoreButton.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A bad-request answer is shown as the not-friend view instead of a generic error.
				if (Response.HTTP_BAD_REQUEST.equals(response.getResponse())) {
					notFriendHistoryView.setVisibility(View.VISIBLE);
				} else {
					ActivityUtil.handleResponse(UserHistoryActivity.this, response);
					// Rolls back the page increment from doMoreTimeline and brings back the button
					// so the same page can be retried.
					if (page > 1) {
						showMoreButton.setVisibility(View.VISIBLE);
						page--;
					}
				}
			}
			// Hidden on every outcome, which ends the loading state set in onPreExecute.
			loadingView.setVisibility(View.GONE);
		}
	}
	
	private void doMoreTimeline() {
		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			// Incremented only when no load is running, so repeated taps during a load do not skip
			// pages.
			page++;
			updateTimelineTask = new UpdateTimelineTask().execute();
		}
	}

	@Override
	public void doDeleteTimeline(String id) {
		// Only one delete can run at a time, and requests made during a delete are dropped.
		if (!ActivityUtil.checkTask(deleteTimelineTask)) {
			deleteTimelineTask = new DeleteTimelineTask().execute(id);
		}
	}

	private class DeleteTimelineTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Removed in onPostExecute whether the delete succeeds or fails.
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... ids) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(UserHistoryActivity.this);
				String res = agent.doStatusesDelete(
						PrefUtil.getAuthorization(UserHistoryActivity.this),
						ids[0]);
				logger.d(res);
				result = res;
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
				Toast.makeText(UserHistoryActivity.this,
						getString(R.string.text_delete_successfully), Toast.LENGTH_SHORT)
						.show();
				// 操作成功，再次抓取数据
				doUpdateTimeline();
				// 刷新位置信息
				ActivityUtil.doRefreshVenueRecent(UserHistoryActivity.this);
			} else {
				ActivityUtil.handleResponse(UserHistoryActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity directly and consumes the key.
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(UserHistoryActivity.this);
			break;
		case DialogId.OPTION:
			String[] optionItems;
			// The delete item is added only for the account's own history, so choice 2 can only
			// occur there.
			if (ActivityUtil.checkAccountUserId(this, userId)) {
				optionItems = new String[] {
						getString(R.string.content_view_all_comments_count),
						getString(R.string.content_view_venue),
						getString(R.string.text_delete) };
			} else {
				optionItems = new String[] {
						getString(R.string.content_view_all_comments_count),
						getString(R.string.content_view_venue) };
			}
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.text_option)
					.setItems(optionItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The which index follows the order of optionItems, so 0 opens
							// comments, 1 opens the venue, and 2 asks to confirm the delete.
							if (which == 0) {
								Intent intent = new Intent(
										UserHistoryActivity.this,
										CmmentNewActivity.class);
								intent.putExtra(
										"post_id",
										longclickTimeline.getId());
								startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
							} else if (which == 1) {
								Intent intent = new Intent(
										UserHistoryActivity.this,
										VenueSummaryActivity.class);
								intent.putExtra(
										"guid",
										longclickTimeline.getLocation().getGuid());
								intent.putExtra(
										"venue_name",
										longclickTimeline.getLocation().getName());
								intent.putExtra(
										"venue_address",
										longclickTimeline.getLocation().getAddr());
								startActivity(intent);
							} else if (which == 2) {
								DialogFactory.createDeleteDialog(UserHistoryActivity.this,
										longclickTimeline.getId(), UserHistoryActivity.this).show();
							}
							// Removing the dialog after each choice or cancel makes onCreateDialog
							// build it again on the next long press, with the option list rebuilt.
							removeDialog(DialogId.OPTION);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							removeDialog(DialogId.OPTION);
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with COMMENT_NOREFRESH is patched in place. An OK result with any
		// other request code does nothing, and any non-OK result reloads from page 1.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCodeId.COMMENT_NOREFRESH) {
				doRefreshOnResult(requestCode, resultCode, data);
			}
		} else {
			doUpdateTimeline();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is removed before state is saved so it is not restored on its own
		// after recreation. The long-pressed row is kept for a restored option dialog.
		removeDialog(DialogId.LOADING);
		outState.putSerializable("longclick_timeline", longclickTimeline);
		super.onSaveInstanceState(outState);
	}
	
}
