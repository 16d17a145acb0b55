/*
 * Lists a user's tips as a paged timeline, fetched through doEventsUserTimeline with the type
 * "tip", with a footer that shows a spinner or a show-more button. onCreate reads id, user and
 * user_num from the Intent, hides the title bars when hosted inside a parent activity, and starts
 * the first load. Long-pressing a row stores it in longclickTimeline and opens the option dialog,
 * whose delete entry appears only for the account owner and leads through DialogFactory back to
 * doDeleteTimeline. Results from CommentActivity patch the matching row in place through
 * doRefreshOnResult, falling back to a full reload. page, updateTimestamp and both task fields are
 * shared between UI handlers and the tasks' callbacks.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.EventsTimelineTipAdapter;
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
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserStatuse;
import com.taldenix.android.nativeapp.model.UserStatuseSet;
import com.tendcloud.tenddata.TCAgent;

public class UserTipActivity extends Activity implements EventTimeDeleter {

	private final Logger logger = Logger.getInstance(getClass());

	private TextView headerTitle;
	private TextView titleTextView;
	private ListView timelineListView;
	private View noResultView;
	private View loadingView;
	private Button showMoreButton;
	/**
	 * One-based page number of the current request; doUpdateTimeline resets it, doMoreTimeline
	 * raises it and a failed later page lowers it again.
	 */
	private int page;
	/**
	 * Row chosen by the last long press; read by the option dialog's listener and saved across
	 * state restores.
	 */
	private UserStatuse longclickTimeline;
	/**
	 * True when userId is the signed-in account; picks the empty-list text and the adapter flag.
	 */
	private boolean selfId;
	private RelativeLayout titleLayout;
	private String userId;
	private long updateTimestamp;
	private User user;
	private EventsTimelineTipAdapter timelineListAdapter;
	private AsyncTask<String, Void, String> deleteTimelineTask;
	private AsyncTask<Void, Void, UserStatuseSet> updateTimelineTask;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so each instance pairs one
	 * registration with one removal.
	 */
	private ExitReceiver signOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the long-pressed tip so an option dialog rebuilt after recreation still has a
		// row to act on.
		if (savedInstanceState != null) {
			longclickTimeline = (UserStatuse) savedInstanceState.getSerializable("longclick_tip");
		}

		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(UserTipActivity.this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		setContentView(R.layout.user_tip);
		headerTitle = (TextView) findViewById(R.id.header_title);
		titleTextView = (TextView) findViewById(R.id.title_text);

		userId = getIntent().getStringExtra("id");
		user = (User) getIntent().getSerializableExtra("user");
		// user_num falls back to 0 when the caller did not supply a count.
		headerTitle.setText(getString(R.string.text_user_tip_num, getIntent().getIntExtra("user_num", 0)));
		titleTextView.setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));
		timelineListView = (ListView) findViewById(R.id.list_view_timeline);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		// When embedded in a parent activity that parent provides the header, so both title areas
		// are hidden here.
		if (UserTipActivity.this.getParent() != null) {
			findViewById(R.id.layout_title).setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
		}
		noResultView = findViewById(R.id.layout_no_result);
		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);

		// The footer is added as not selectable, so taps on it never reach the item listeners, and
		// it is added before setAdapter as older ListView versions require.
		timelineListView.addFooterView(loadingLayout, null, false);

		selfId = ActivityUtil.checkAccountUserId(UserTipActivity.this, userId);
		String noResult = getString(selfId ? R.string.content_no_self_tip : R.string.content_no_user_tip);
		((TextView) findViewById(R.id.text_no_result)).setText(noResult);

		// The adapter receives !selfId, telling it whether the tips belong to someone other than
		// the account owner.
		timelineListAdapter = new EventsTimelineTipAdapter(UserTipActivity.this, !selfId);
		timelineListView.setAdapter(timelineListAdapter);
		timelineListView.setSmoothScrollbarEnabled(true);

		timelineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				UserStatuse timeline = (UserStatuse) timelineListAdapter.getItem(position);
				Intent intent = new Intent(UserTipActivity.this, CommentActivity.class);
				intent.putExtra("common_event", new CommonEvent(timeline));
				intent.putExtra("source_name", "User Tips");//这是一个用户点到了另外一个界面的来源
				startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});

		timelineListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Only the row is stored here; the dialog itself is built in onCreateDialog under
				// DialogId.OPTION.
				longclickTimeline = (UserStatuse) timelineListAdapter.getItem(position);
				showDialog(DialogId.OPTION);
				return true;
			}
		});

		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreTimeline();
			}
		});

		// Hidden until a successful, empty first page turns it on in onPostExecute.
		noResultView.setVisibility(View.GONE);

		updateTimestamp = System.currentTimeMillis();
		doUpdateTimeline();

	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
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
		unregisterReceiver(signOutReceiver);
		timelineListAdapter.removeObserver();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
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
		// The refresh item is handled in onMenuItemSelected, which reloads from page 1.
		menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Applies counts returned from CommentActivity to the matching row without a network call. For
	 * example, if pid matches the third row, only that row's comments, favorite, like flag, like
	 * count and like type are replaced and the list redrawn; an empty pid or no matching id falls
	 * through to doUpdateTimeline, which reloads from page 1.
	 */
	public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {
		String pid = data.getStringExtra("pid");
		int commentcount = data.getIntExtra("commentcount", 0);
		boolean isFavorite = data.getBooleanExtra("isfavorite", false);
		int likecount = data.getIntExtra("like_count", 0);
		boolean isLike = data.getBooleanExtra("islike", false);
		// A missing like_type extra is read as 0 and converted by LikeType.changeToLikeType.
		LikeType mLikeType =LikeType.changeToLikeType(data.getIntExtra("like_type", 0));
		if (!TextUtils.isEmpty(pid)) {
			UserStatuse e;
			for (int i = 0; i < timelineListAdapter.getCount(); i++) {
				e = timelineListAdapter.getItem(i);
				if (e.getId().equals(pid)) {
					e.setNumComments(commentcount);
					e.setFavorite(isFavorite);
					e.setLike(isLike);
					e.setNumLikes(likecount);
					e.setLike_type(mLikeType);
					timelineListAdapter.notifyDataSetChanged();
					// Stops after the first match so the fallback reload below runs only when
					// nothing was patched.
					return; 
				}
			}
		}
		//找不到相应数据刷新
		doUpdateTimeline();
	}

	private void doUpdateTimeline() {
		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			page = 1;
			updateTimelineTask = new UpdateTimelineTask().execute();
		}
	}

	private void doMoreTimeline() {
		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			page++;
			updateTimelineTask = new UpdateTimelineTask().execute();
		}
	}

	@Override
	public void doDeleteTimeline(String id) {
		// Called from the delete confirmation that DialogFactory.createDeleteDialog builds with
		// this activity as the deleter; a second request is ignored while ActivityUtil.checkTask
		// reports the current one.
		if (!ActivityUtil.checkTask(deleteTimelineTask)) {
			deleteTimelineTask = new DeleteTimelineTask().execute(id);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back finishes this activity directly instead of passing the key to the default handling.
		case KeyEvent.KEYCODE_BACK:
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
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		// Both the choice and cancel paths call removeDialog, so each showDialog rebuilds this
		// case and rechecks whether the viewer owns the tips.
		case DialogId.OPTION:
			String[] optionItems;
			// The owner gets a third entry, delete, at index 2; other viewers only see indices 0
			// and 1.
			if (ActivityUtil.checkAccountUserId(UserTipActivity.this, userId)) {
				optionItems = new String[] { getString(R.string.content_view_all_comments_count),
						getString(R.string.content_view_venue), getString(R.string.text_delete) };
			} else {
				optionItems = new String[] { getString(R.string.content_view_all_comments_count),
						getString(R.string.content_view_venue) };
			}

			dialog = new AlertDialog.Builder(this).setTitle(R.string.text_option)
					.setItems(optionItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent intent = new Intent(UserTipActivity.this, CommentActivity.class);
								intent.putExtra("common_event", new CommonEvent(longclickTimeline));
								intent.putExtra("source_name", "User Tips");//这是一个用户点到了另外一个界面的来源
								startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
							} else if (which == 1) {
								Intent intent = new Intent(UserTipActivity.this, VenueSummaryActivity.class);
								// The venue extras all come from the stored row's location.
								intent.putExtra("guid", longclickTimeline.getLocation().getGuid());
								intent.putExtra("venue_name", longclickTimeline.getLocation().getName());
								intent.putExtra("venue_address", longclickTimeline.getLocation().getAddr());
								startActivity(intent);
							} else if (which == 2) {
								DialogFactory.createDeleteDialog(UserTipActivity.this, longclickTimeline.getId(), UserTipActivity.this).show();
							}
							removeDialog(DialogId.OPTION);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							removeDialog(DialogId.OPTION);
						}
					}).create();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the comment screen patches rows; any other result just redraws
		// the list.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RequestCodeId.COMMENT_NOREFRESH:
				doRefreshOnResult(requestCode, resultCode, data);
				break;
			default:
				break;
			}
		} else {
			timelineListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is dropped before saving so it is not recreated on restore, since the
		// task that would close it does not outlive the activity.
		removeDialog(DialogId.LOADING);
		// The long-pressed tip is kept for a restored option dialog.
		outState.putSerializable("longclick_tip", longclickTimeline);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Deletes one tip by the id passed to execute, showing the loading dialog for the duration;
	 * success reloads the list from page 1 and asks ActivityUtil to refresh venue tips, failure
	 * goes to ActivityUtil.handleResponse.
	 */
	private class DeleteTimelineTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... ids) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(UserTipActivity.this);
				String json = agent.doStatusesDelete(PrefUtil.getAuthorization(UserTipActivity.this), ids[0]);
				logger.d(json);
				result = json;
				// response is set on both paths and chooses the branch in onPostExecute.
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
				Toast.makeText(UserTipActivity.this, getString(R.string.text_delete_successfully), Toast.LENGTH_SHORT).show();
				doUpdateTimeline();
				ActivityUtil.doRefreshVenueTip(UserTipActivity.this);
			} else {
				ActivityUtil.handleResponse(UserTipActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	private class UpdateTimelineTask extends AsyncTask<Void, Void, UserStatuseSet> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// A fresh load empties the list first; later pages append, and the spinner hides the
			// show-more button while the request runs.
			if (page == 1) {
				timelineListAdapter.clear();
				timelineListAdapter.notifyDataSetChanged();
			}
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected UserStatuseSet doInBackground(Void... objects) {
			UserStatuseSet result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(UserTipActivity.this);
				String json;
				// Requests only entries of type "tip" for this user and page.
				json = agent.doEventsUserTimeline(PrefUtil.getAuthorization(UserTipActivity.this), userId, page, "tip");				
				logger.d(json);
				result = JsonUtil.toUserStatusesList(json);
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
				// An empty first page shows the no-result view; an empty later page falls to the
				// append branch, adding nothing and setting the button from isHasMore.
				if (result.getNumItems() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					timelineListAdapter.addAll(result.getItems());
					timelineListAdapter.notifyDataSetChanged();
					if (!result.isHasMore()) {
						showMoreButton.setVisibility(View.GONE);
					} else {
						showMoreButton.setVisibility(View.VISIBLE);
					}
				}
			} else {
				ActivityUtil.handleResponse(UserTipActivity.this, response);
				// A failed later page restores the show-more button and steps page back so the
				// next tap retries the same page; a failed first load leaves it hidden.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}
			loadingView.setVisibility(View.GONE);
		}

	}

}
