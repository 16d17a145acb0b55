/*
 * Shows a paged list of tips for one venue, which is passed in the launching Intent as a Venue
 * plus its id under "guid". Every load runs through UpdateTimelineTask, which fetches one page
 * with the API agent and appends it to VenueTipsAdapter. doUpdateTimeline resets to page 1 and
 * clears the list, while the footer's show-more button calls doMoreTimeline for the next page. The
 * page field is shared by these callers and the task, so a new load starts only when
 * ActivityUtil.checkTask rejects the current one. Results from CommentActivity patch the matching
 * tip in place, and fall back to a full reload when no tip can be patched.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.VenueTipsAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.RefreshVenueTipReceiver;
import com.taldenix.android.nativeapp.action.VenueTipRefresher;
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
import com.taldenix.android.nativeapp.model.CommonList;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueTip;
import com.taldenix.android.usersummary.UserSummaryUtil;
import com.tendcloud.tenddata.TCAgent;

/**
 * Implements VenueTipRefresher, whose refreshVenueTip reloads page 1; the RefreshVenueTipReceiver
 * registered in onCreate is given this activity.
 */
public class VenueTipActivity extends Activity implements VenueTipRefresher{

	private final Logger logger = Logger.getInstance(getClass());

	private ListView timelineListView;
	private TextView titleTextView;
	private Button showMoreButton;
	private View loadingView;
	private View noResultView;

	private String venueId;
	private Venue venue;
	/**
	 * 1-based page of the last requested load; doMoreTimeline raises it before the request and a
	 * failed later page lowers it again.
	 */
	private int page;

	private ExitReceiver signOutReceiver;
	private VenueTipsAdapter timelineListAdapter;
	/**
	 * Kept so doUpdateTimeline and doMoreTimeline can pass it to ActivityUtil.checkTask before
	 * starting another load.
	 */
	private AsyncTask<Void, Void, CommonList<VenueTip>> updateTimelineTask;
	/**
	 * Set at creation and after each successful load; onResume passes it to
	 * ActivityUtil.checkDataExpired to decide whether to reload.
	 */
	private long updateTimestamp;

	/**
	 * Tip under the last long-press, read by the OPTION dialog builder and its click handler.
	 */
	private VenueTip longclickTip;

	private TextView headerTitle;

	private RefreshVenueTipReceiver refreshVenueTipReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored first because onCreateDialog dereferences longclickTip.getUser() when a
		// recreated OPTION dialog is rebuilt.
		if (savedInstanceState != null) {
			longclickTip = (VenueTip) savedInstanceState.getSerializable("longclick_tip");
		}
		// Both receivers are unregistered in onDestroy, so these registrations must stay paired
		// with those calls.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		if (refreshVenueTipReceiver == null) {
			refreshVenueTipReceiver = new RefreshVenueTipReceiver(this);
			registerReceiver(refreshVenueTipReceiver, ActivityUtil.getRefreshVenueTipIntentFilter());
		}
		setContentView(R.layout.venue_tip);
		titleTextView = (TextView) findViewById(R.id.title_text);
		timelineListView = (ListView) findViewById(R.id.list_view_tip);

		LayoutInflater inflater = LayoutInflater.from(this);
		noResultView = findViewById(R.id.layout_no_result);
		View loadingLayout = inflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);
		headerTitle = (TextView) findViewById(R.id.header_title);

		// The footer holds the spinner and show-more button; isSelectable false keeps item clicks
		// limited to tip rows, and since it sits after the rows, list positions match adapter
		// indices.
		timelineListView.addFooterView(loadingLayout, null, false);

		Intent intent = getIntent();
		// The Venue extra is required here: its name and tip count are read at once, and the name
		// is reused for every comment launch and adapter load.
		venueId = intent.getStringExtra("guid");
		venue = (Venue) intent.getSerializableExtra("venue");
		titleTextView.setText(venue.getName());
		headerTitle.setText(getString(R.string.text_venue_tip_summary_num, venue.getNum_tips()));
		((TextView) findViewById(R.id.text_no_result)).setText(getString(R.string.content_no_venue_tip));

		timelineListAdapter = new VenueTipsAdapter(this);
		timelineListView.setAdapter(timelineListAdapter);
		timelineListView.setSmoothScrollbarEnabled(true);
		timelineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VenueTip venueTip = (VenueTip) timelineListAdapter.getItem(position);
				Intent intent = new Intent(VenueTipActivity.this, CommentActivity.class);
				intent.putExtra("common_event", new CommonEvent(venueTip, venueId, venue.getName()));
				intent.putExtra("source_name", "Venue Tips");
				// COMMENT_NOREFRESH routes the result to onActivityResult, which tries an in-place
				// patch before reloading.
				startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});
		timelineListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longclickTip = (VenueTip) timelineListAdapter.getItem(position);
				// showDialog reuses a cached dialog unless it was removed, which is why the OPTION
				// handlers call removeDialog.
				showDialog(DialogId.OPTION);
				// Returning true consumes the event, so a normal click does not also fire after
				// the long-click.
				return true;
			}
		});

		showMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doMoreTimeline();
			}
		});
		// Both status views start hidden; the first load's onPreExecute then shows the spinner.
		loadingView.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);
		// Set before the first load so onResume, which runs right after onCreate, does not judge
		// the data expired and start a second load.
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
		timelineListAdapter.removeObserver();
		unregisterReceiver(refreshVenueTipReceiver);
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DialogId.LOADING:
				dialog = DialogFactory.createLoadingDialog(this);
				break;
			case DialogId.OPTION:
				// Item 0 opens comments and item 1 the author's profile, labelled with the nick
				// or, via DataUtil.getAlternativeString, the name; the which checks below rely on
				// this order.
				String[] optionItems = new String[] { getString(R.string.content_view_all_comments_count),
						getString(R.string.content_view_someone_profile, DataUtil.getAlternativeString(longclickTip.getUser().getNick(), longclickTip.getUser().getName())) };
				dialog = new AlertDialog.Builder(this).setTitle(R.string.text_option)
						.setItems(optionItems, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									Intent intent = new Intent(VenueTipActivity.this, CommentActivity.class);
									intent.putExtra("common_event", new CommonEvent(longclickTip, venueId, venue.getName()));
									intent.putExtra("source_name", "Venue Tips");
									startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
								} else if (which == 1) {
									String _userId = longclickTip.getUser().getId();
									UserSummaryUtil.jumpToUserSummaryPage(VenueTipActivity.this, _userId, longclickTip.getUser(), null, false, 0, null);
								}
								// Removing rather than dismissing forces onCreateDialog to run
								// again next time, so the profile label follows the newly
								// long-pressed tip.
								removeDialog(DialogId.OPTION);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancel must remove the dialog too, or the stale user label would
								// be shown on the next long-press.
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
	public void refreshVenueTip() {
		doUpdateTimeline();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case MenuItemId.REFRESH:
				doUpdateTimeline();
				return true;
			default:
				return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK only redraws the current rows without fetching.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCodeId.COMMENT_NOREFRESH) {
				// Missing extras default to 0 or false, and a missing pid skips straight to a
				// reload.
				String pid = data.getStringExtra("pid");
				int commentcount = data.getIntExtra("commentcount", 0);
				boolean isFavorite = data.getBooleanExtra("isfavorite", false);
				int likecount = data.getIntExtra("like_count", 0);
				boolean isLike = data.getBooleanExtra("islike", false);
				LikeType mLikeType = LikeType.changeToLikeType(data.getIntExtra("like_type", 0));
				// Copies counts and flags into the first tip whose id equals pid and returns
				// without a network call; for example, pid of the third tip with commentcount 5
				// sets only that tip's comment count to 5 and redraws.
				if (!TextUtils.isEmpty(pid)) {
					for (int i = 0; i < timelineListAdapter.getCount(); i++) {
						VenueTip e = (VenueTip) timelineListAdapter.getItem(i);
						if (e.getId().equals(pid)) {
							e.setCommentCount(commentcount);
							e.setIsFavorite(isFavorite);
							e.setLike(isLike);
							e.setLikeCount(likecount);
							e.setLike_type(mLikeType);
							timelineListAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
				// Reached when pid is empty or matches no loaded tip, so the list is refetched
				// from page 1.
				doUpdateTimeline();
			} else {
				doUpdateTimeline();
			}
		} else {
			timelineListAdapter.notifyDataSetChanged();
		}
	}

	private void doUpdateTimeline() {
		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			// Resetting page before execute matters because onPreExecute clears the adapter only
			// when page is 1.
			page = 1;
			updateTimelineTask = new UpdateTimelineTask().execute();
		}
	}

	private void doMoreTimeline() {
		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			// Raised before the task reads it in doInBackground; for example, from page 2 this
			// requests page 3, and a failure brings it back to 2.
			page++;
			updateTimelineTask = new UpdateTimelineTask().execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is removed so the framework does not save and recreate it with the
		// activity.
		removeDialog(DialogId.LOADING);
		// The long-pressed tip is kept for a restored option dialog.
		outState.putSerializable("longclick_tip", longclickTip);
		super.onSaveInstanceState(outState);
	}

	private class UpdateTimelineTask extends AsyncTask<Void, Void, CommonList<VenueTip>> {

		/**
		 * Set in doInBackground and read in onPostExecute to choose between the success and error
		 * branches.
		 */
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			if (page == 1) {
				timelineListAdapter.clear();
				timelineListAdapter.notifyDataSetChanged();
			}
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			// Hidden while loading so the user cannot request another page mid-load; onPostExecute
			// decides whether it returns.
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected CommonList<VenueTip> doInBackground(Void... objects) {
			CommonList<VenueTip> result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(VenueTipActivity.this);
				// Requests one page for this venue with the stored authorization; the raw JSON is
				// logged before parsing.
				String json = agent.doTipsNewestTimeline(PrefUtil.getAuthorization(VenueTipActivity.this), venueId, page);
				logger.d(json);
				result = JsonUtil.toVenueTipList(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonList<VenueTip> result) {
			if (response.isSuccess()) {
				// The expiry clock restarts only on success, so a failed load leaves onResume free
				// to retry.
				updateTimestamp = System.currentTimeMillis();
				// The no-result view appears only for an empty first page; an empty later page
				// goes to the else branch, adds nothing, and lets isHasMore decide the button.
				if (result.getNumItems() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					timelineListAdapter.setVenueId(venueId);
					timelineListAdapter.setVenueName(venue.getName());
					timelineListAdapter.addAll(result.getItems());
					timelineListAdapter.notifyDataSetChanged();
					if (result.isHasMore()) {
						showMoreButton.setVisibility(View.VISIBLE);
					} else {
						showMoreButton.setVisibility(View.GONE);
					}
				}
			} else {
				// On failure a later page restores the show-more button and steps page back, so
				// the next tap requests the same page again.
				ActivityUtil.handleResponse(VenueTipActivity.this, response);
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}
			// The spinner is hidden after either outcome.
			loadingView.setVisibility(View.GONE);
		}

	}
}
