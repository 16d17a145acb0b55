/*
 * Shows a paged list of recent check-in statuses at one venue, with the first page taken from the
 * launching intent and later pages loaded in the background. doUpdateCheckInUsers and
 * doMoreCheckInUsers set the shared page counter and start UpdateCheckInUsersTask, whose result
 * goes through setupList into the adapter. A reload happens on resume once updateTimestamp is
 * judged expired, or when the refresh menu item is chosen. Results from the comment screen patch
 * the matching row in place, or trigger a full reload when no row matches.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taldenix.android.adapter.UserListVenueAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.NewestTimeline;
import com.taldenix.android.nativeapp.model.StatusesList;
import com.taldenix.android.nativeapp.model.Venue;

@Deprecated
public class VenueRecentHereActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());

	private ListView userListView;
	private View loadingView, noResultView;
	private Button showMoreButton;

	private UserListVenueAdapter userListAdapter;
	/**
	 * Holds the one running load; both loaders start a new task only when ActivityUtil.checkTask
	 * returns false for this reference.
	 */
	private AsyncTask<Void, Void, StatusesList> updateCheckInUsersTask;

	private Venue venue;
	private String venueId;
	/**
	 * One-based page number: reset to 1 on refresh, raised by show-more, and lowered again when a
	 * show-more load fails.
	 */
	private int page;

	/**
	 * Set by every setupList call, and onResume passes it to ActivityUtil.checkDataExpired to
	 * decide whether to reload.
	 */
	private long updateTimestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.schedules);

		userListView = (ListView) findViewById(R.id.list_view_schedules);

		LayoutInflater inflater = LayoutInflater.from(this);
		noResultView = findViewById(R.id.layout_no_result);
		View loadingLayout = inflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);
		// The footer is added as not selectable, so taps on the spinner or show-more row never
		// reach the item click listener.
		userListView.addFooterView(loadingLayout, null, false);

		venueId = getIntent().getStringExtra("guid");
		venue = (Venue) getIntent().getSerializableExtra("venue");

		userListAdapter = new UserListVenueAdapter(VenueRecentHereActivity.this);
		userListAdapter.setVenue(venue);
		userListView.setAdapter(userListAdapter);

		userListView.setSmoothScrollbarEnabled(true);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows whose view tag is a NewestTimeline open the comment screen; the item
				// itself is read from the adapter by position.
				if (view.getTag() instanceof NewestTimeline) {
					NewestTimeline e = (NewestTimeline) userListAdapter.getItem(position);
					Intent data = new Intent(VenueRecentHereActivity.this, CommentActivity.class);
					data.putExtra("common_event", new CommonEvent(e, venue));
					startActivityForResult(data, RequestCodeId.COMMENT_NOREFRESH);
				}
			}
		});
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreCheckInUsers();
			}
		});
		noResultView.setVisibility(View.GONE);

		this.page = 1;
		// The first page is drawn from the intent extra without a request, and setupList stamps
		// updateTimestamp, so onResume reloads only once that stamp counts as expired.
		StatusesList ss = (StatusesList) getIntent().getSerializableExtra("venue_recent_here");
		setupList(ss);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateCheckInUsers();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		userListAdapter.removeObserver();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdateCheckInUsers();
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	private void doUpdateCheckInUsers() {
		if (!ActivityUtil.checkTask(updateCheckInUsersTask)) {
			// The page must be set before execute, because onPreExecute reads it to decide whether
			// to clear the list.
			page = 1;
			updateCheckInUsersTask = new UpdateCheckInUsersTask().execute();
		}
	}

	private void doMoreCheckInUsers() {
		if (!ActivityUtil.checkTask(updateCheckInUsersTask)) {
			page++;
			updateCheckInUsersTask = new UpdateCheckInUsersTask().execute();
		}
	}

	private void setupList(StatusesList result) {
		loadingView.setVisibility(View.GONE);
		updateTimestamp = System.currentTimeMillis();
		// An empty first page shows the no-result view; an empty later page adds nothing, and the
		// show-more button then follows isHasMore.
		if (page == 1 && result.getNumItems() == 0) {
			noResultView.setVisibility(View.VISIBLE);
		} else {
			userListAdapter.addAll(result.getItems());
			userListAdapter.notifyDataSetChanged();
			if (result.isHasMore()) {
				showMoreButton.setVisibility(View.VISIBLE);
			} else {
				showMoreButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCodeId.COMMENT_NOREFRESH) {
				String pid = data.getStringExtra("pid");
				int commentcount = data.getIntExtra("commentcount", 0);
				int likecount = data.getIntExtra("like_count", 0);
				boolean isLike = data.getBooleanExtra("islike", false);
				// The row with the returned id gets the new comment and like values and the method
				// returns, so no request is made; an empty id, or an id not in the list, falls
				// through to a full reload.
				if (!TextUtils.isEmpty(pid)) {
					for (int i = 0; i < userListAdapter.getCount(); i++) {
						if (userListAdapter.getItem(i) instanceof NewestTimeline) {
							NewestTimeline e = (NewestTimeline) userListAdapter.getItem(i);
							if (e.getId().equals(pid)) {
								e.setNumComments(commentcount);
								e.setNumLikes(likecount);
								e.setLike(isLike);
								userListAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}
				doUpdateCheckInUsers();// 没有找到需要更新的timeline，那么执行更新
			}
		} else {
			// Any result other than RESULT_OK still redraws the rows.
			userListAdapter.notifyDataSetChanged();
		}
	}

	private class UpdateCheckInUsersTask extends AsyncTask<Void, Void, StatusesList> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			if (page == 1) {
				userListAdapter.clear();
				userListAdapter.notifyDataSetChanged();
			}
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected StatusesList doInBackground(Void... objects) {
			StatusesList statusesList = null;
			try {
				APIAgent api = ActivityUtil.getAgent(VenueRecentHereActivity.this);
				// Asks for the current page with ten items per page for this venue id.
				String content = api.doStatusesList(PrefUtil.getAuthorization(VenueRecentHereActivity.this),
						venueId, "checkin", "all", page, 10, 7200);
				statusesList = JsonUtil.toStatusesListInParams(content);
				// The outcome is stored in the field for onPostExecute; on an exception the result
				// stays null and an error response is stored.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return statusesList;
		}

		@Override
		protected void onPostExecute(StatusesList result) {
			if (response.isSuccess()) {
				setupList(result);
			} else {
				ActivityUtil.handleResponse(VenueRecentHereActivity.this, response);
				// A failed show-more puts the page back, so with page 3 failing, page returns to 2
				// and the next tap asks for 3 again; a failed first page stays empty because
				// onPreExecute cleared it.
				if (page > 1) {
					page--;
					showMoreButton.setVisibility(View.VISIBLE);
				}
			}
			// The spinner is hidden whether the load succeeded or failed.
			loadingView.setVisibility(View.GONE);
		}
	}

}
