/*
 * Shows a paged list of users who plan to visit a venue, loaded page by page from the schedule
 * API. doUpdateScheduleUsers resets page to 1 and doMoreScheduleUsers advances it. Both start
 * UpdateScheduleUsersTask, which clears the adapter for page 1, fetches one page in the background
 * and appends it. page and updateTimestamp are shared by the show-more button, the resume check
 * and the task. A full page of 10 rows shows the show-more button.
 */
package com.taldenix.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.UserListVenueScheduleAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueSchedule;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.List;

@Deprecated
public class VenueScheduleActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());

	private ExitReceiver signOutReceiver;

	private String venueId;
	private Venue venue;

	private ListView userListView;
	private Button showMoreButton;
	private UserListVenueScheduleAdapter userListAdapter;

	private TextView titleTextView;

	private AsyncTask<Void, User, List<VenueSchedule>> updateScheduleUsersTask;

	private View noResultView;

	private View loadingView;

	/**
	 * One-based number of the page being loaded or last loaded.
	 */
	private int page;

	/**
	 * Set when the activity is created and after each successful load; onResume reloads from page
	 * 1 when ActivityUtil.checkDataExpired reports it expired.
	 */
	private long updateTimestamp;

	private TextView headerTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		setContentView(R.layout.venue_schedule);

		userListView = (ListView) findViewById(R.id.list_view_user);

		LayoutInflater inflater = LayoutInflater.from(this);
		noResultView = findViewById(R.id.layout_no_result);
		// The footer holds both the loading indicator and the show-more button; it is added as not
		// selectable, so taps on it do not reach the item click listener.
		View footer = inflater.inflate(R.layout.loading, null);
		loadingView = footer.findViewById(R.id.view_loading);
		showMoreButton = (Button) footer.findViewById(R.id.button_show_more);

		headerTitle = (TextView) findViewById(R.id.header_title);

		titleTextView = (TextView) findViewById(R.id.title_text);

		userListView.addFooterView(footer, null, false);

		venueId = getIntent().getStringExtra("guid");
		venue = (Venue) getIntent().getSerializableExtra("venue");
		// The header count comes from the "venue_schedule_num" extra (0 if absent), not from the
		// rows loaded.
		headerTitle.setText(getString(R.string.text_venue_plan_summary_num, getIntent()
				.getIntExtra("venue_schedule_num", 0)));

		titleTextView.setText(venue.getName());

		TextView textNoResult = (TextView) findViewById(R.id.text_no_result);
		textNoResult.setText(getString(R.string.content_no_plan_to_visit));

		userListAdapter = new UserListVenueScheduleAdapter(this);
		userListView.setAdapter(userListAdapter);
		userListView.setSmoothScrollbarEnabled(true);

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on each row view carrying its VenueSchedule as its tag.
				VenueSchedule vs = (VenueSchedule) view.getTag();
				String _userId = vs.getUid();
				User _user = vs.getUser();

				UserSummaryUtil.jumpToUserSummaryPage(VenueScheduleActivity.this, _userId, _user, null,
						false, 0, null);

			}

		});

		showMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doMoreScheduleUsers();
			}
		});

		noResultView.setVisibility(View.GONE);
		// Stamping before the first load keeps the onResume that follows onCreate from starting a
		// second fetch when the data is not yet expired.
		updateTimestamp = System.currentTimeMillis();
		doUpdateScheduleUsers();
	}

	protected void onResume() {
		super.onResume();
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateScheduleUsers();
		}
	}

	public void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
		// Removes the adapter's observer so it does not outlive the activity.
		userListAdapter.removeObserver();
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case MenuItemId.REFRESH:
				doUpdateScheduleUsers();
				handled = true;
				break;
			default:
				handled = super.onMenuItemSelected(featureId, item);
				break;
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(
				R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	private void doUpdateScheduleUsers() {
		// A refresh while a load is running is dropped, and page keeps its current value.
		if (!ActivityUtil.checkTask(updateScheduleUsersTask)) {
			page = 1;
			updateScheduleUsersTask = new UpdateScheduleUsersTask().execute();
		}
	}

	private void doMoreScheduleUsers() {
		if (!ActivityUtil.checkTask(updateScheduleUsersTask)) {
			// Advances before the request; a failed load steps it back.
			page++;
			updateScheduleUsersTask = new UpdateScheduleUsersTask().execute();
		}
	}

	private class UpdateScheduleUsersTask extends AsyncTask<Void, User, List<VenueSchedule>> {

		private ResponseMessage response;

		protected void onPreExecute() {
			// A page-1 load starts from an empty list, so a refresh does not append to stale rows;
			// later pages keep the rows already shown.
			if (page == 1) {
				userListAdapter.clear();
				userListAdapter.notifyDataSetChanged();
			}
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected List<VenueSchedule> doInBackground(Void... params) {
			List<VenueSchedule> result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(VenueScheduleActivity.this);

				String json = agent.doLbsScheduleSortedUsers(PrefUtil.getAuthorization(VenueScheduleActivity.this), venueId,
						page);
				logger.d(json);

				result = JsonUtil.toVeuneScheduleList(json);

				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			// Null on failure; onPostExecute reads the list only when the response is a success.
			return result;
		}

		@Override
		protected void onPostExecute(List<VenueSchedule> result) {
			if (response.isSuccess()) {
				updateTimestamp = System.currentTimeMillis();
				// An empty first page shows the no-result view. An empty later page adds nothing
				// and hides the button, because 0 is below 10.
				if (result.size() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);

					userListAdapter.clear();
					userListAdapter.notifyDataSetChanged();
				} else {
					userListAdapter.addAll(result);
					userListAdapter.notifyDataSetChanged();

					// A short page is taken as the last one. For example, page 1 returns 10 rows
					// and the button shows; page 2 returns 4 rows and the button is hidden.
					if (result.size() < 10) {
						showMoreButton.setVisibility(View.GONE);
					} else {
						showMoreButton.setVisibility(View.VISIBLE);
					}
				}
			} else {
				ActivityUtil.handleResponse(VenueScheduleActivity.this, response);
				// The button comes back so the same page can be requested again. A failed first
				// page leaves the cleared list with no button.
				if (page > 1) {
					page--;
					showMoreButton.setVisibility(View.VISIBLE);
				}
			}
			loadingView.setVisibility(View.GONE);
		}
	}
}
