/*
 * Shows the schedules returned by the server for the location and distance saved in preferences,
 * and lets the user finish or delete one, or open its venue. Each server call runs in its own
 * AsyncTask, and the matching do method starts it only when ActivityUtil.checkTask returns false
 * for the previous task of that kind. Tapping a row stores its Schedule in a shared field, which
 * the option dialog and the delete and finish tasks read later. A successful finish or delete
 * reloads the list. A reload also follows the refresh menu item and an OK activity result, and
 * onResume reloads when ActivityUtil.checkDataExpired accepts updateTimestamp.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.ScheduleAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.Schedule;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * Display schedules, user can delete or finish his unfinished schedule.
 */
public class SchedulesActivity extends Activity {
	private final Logger logger = Logger.getInstance(this.getClass());
	private ListView scheduleListView;
	private ScheduleAdapter scheduleListAdapter;

	private View loadingView;
	private View noResultView;
	private BroadcastReceiver updateReceiver;
	/**
	 * Milliseconds of the last load. Set in onCreate and after each successful load, and reset to
	 * 0 by the distance-setting broadcast.
	 */
	private long updateTimestamp;

	/**
	 * Row last tapped. It must be set before the venue option or the delete and finish tasks run,
	 * since each reads its location.
	 */
	private Schedule schedule;

	/**
	 * Written on the background thread in UpdateSchedulesTask.doInBackground, parsed from
	 * preference strings.
	 */
	private double latitude;
	private double longitude;

	/**
	 * The last task started of each kind, kept so the do methods can skip starting a second copy.
	 */
	private AsyncTask<Void, Void, List<Schedule>> updateScheduleDiscoverTask;
	private AsyncTask<Void, Void, String> deleteScheduleTask;
	private AsyncTask<Void, Void, String> finishScheduleTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver is registered once per instance and unregistered in onDestroy.
		if (updateReceiver == null) {
			updateReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if ("com.taldenix.android.intent.action.DISTANCE_SETTING"
							.equals(intent.getAction())) {
						// Zeroing the timestamp makes the next onResume hand 0 to
						// ActivityUtil.checkDataExpired after the distance setting changes.
						updateTimestamp = 0;
					}
				}
			};
			registerReceiver(updateReceiver,
					ActivityUtil.getDistanceSettingFilter());
		}

		setContentView(R.layout.schedules);
		scheduleListView = (ListView) findViewById(R.id.list_view_schedules);
		LayoutInflater inflater = LayoutInflater.from(this);

		noResultView = findViewById(R.id.layout_no_result);
		TextView emptyTextView = (TextView) findViewById(R.id.text_no_result);
		emptyTextView.setText(getString(R.string.content_no_schedules));

		View footer = inflater.inflate(R.layout.loading, null);
		loadingView = footer.findViewById(R.id.view_loading);
		// The footer holds the loading indicator and is added as not selectable, so it does not
		// take item clicks.
		scheduleListView.addFooterView(footer, null, false);

		scheduleListAdapter = new ScheduleAdapter(this);
		scheduleListView.setAdapter(scheduleListAdapter);
		scheduleListView.setSmoothScrollbarEnabled(true);

		scheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on each row view carrying its Schedule as its tag, so the cast fails for
				// any other tag.
				schedule = (Schedule) view.getTag();
				showDialog(DialogId.SCHEDULE_OPTION);
			}
		});

		noResultView.setVisibility(View.GONE);

		// Marks the data as fresh before the first load, so the onResume check that follows
		// onCreate sees a current time.
		updateTimestamp = System.currentTimeMillis();
		doUpdateSchedules();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateSchedules();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdateSchedules();
			break;
		case MenuItemId.SET_DISTANCE:
			// Distance settings are handled by the hosting parent activity, not here.
			getParent().onMenuItemSelected(featureId, item);
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads the list, whatever the requestCode.
		if (resultCode == RESULT_OK) {
			doUpdateSchedules();
		}
	}

	void doUpdateSchedules() {
		// An AsyncTask instance can execute only once, so each run creates a new task object.
		if (!ActivityUtil.checkTask(updateScheduleDiscoverTask)) {
			updateScheduleDiscoverTask = new UpdateSchedulesTask()
					.execute(new Void[0]);
		}
	}

	void doDeleteSchedule() {
		if (!ActivityUtil.checkTask(deleteScheduleTask)) {
			deleteScheduleTask = new DeleteScheduleTask().execute(new Void[0]);
		}
	}

	void doFinishSchedule() {
		if (!ActivityUtil.checkTask(finishScheduleTask)) {
			finishScheduleTask = new FinishScheduleTask().execute(new Void[0]);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
		// The adapter's observer is detached when the activity goes away.
		scheduleListAdapter.removeObserver();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.SCHEDULE_OPTION:
			// The order of these items fixes the which indices 0, 1 and 2 handled in the click
			// listener.
			String[] optionItems = {
					getString(R.string.content_finish_schedule),
					getString(R.string.content_delete_schedule),
					getString(R.string.content_view_venue), };
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.text_option)
					.setItems(optionItems, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								doFinishSchedule();
							} else if (which == 1) {
								doDeleteSchedule();
							} else if (which == 2) {
								Intent intent = new Intent(
										SchedulesActivity.this,
										VenueSummaryActivity.class);
								// The venue screen gets the guid, name and address of the selected
								// schedule's location.
								intent.putExtra("guid",
										schedule.getLocation().getGuid());
								intent.putExtra("venue_name",
										schedule.getLocation().getName());
								intent.putExtra("venue_address", schedule
												.getLocation().getAddr());
								startActivity(intent);
							}
							removeDialog(DialogId.OPTION);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed loading dialog before state is saved keeps it from being recreated
		// after a configuration change.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	private class UpdateSchedulesTask extends
			AsyncTask<Void, Void, List<Schedule>> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch. It clears old rows and shows the loading
			// footer, so stale results are not seen during a reload.
			scheduleListAdapter.clear();
			scheduleListAdapter.notifyDataSetChanged();
			scheduleListView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
		}

		@Override
		protected List<Schedule> doInBackground(Void... l) {
			List<Schedule> result = null;
			try {
				// If a coordinate string fails to parse, the exception lands in the catch below
				// and produces an error response.
				latitude = Double.parseDouble(PrefUtil
						.getLatitude(SchedulesActivity.this));
				longitude = Double.parseDouble(PrefUtil
						.getLongitude(SchedulesActivity.this));
				APIAgent agent = ActivityUtil.getAgent(SchedulesActivity.this);
				String json = agent.doDiscoverSchedules(
						PrefUtil.getAuthorization(SchedulesActivity.this),
						latitude, longitude,
						PrefUtil.getDistance(SchedulesActivity.this));
				logger.d(json);
				result = JsonUtil.toScheduleList(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				// Any failure, from the network or from parsing, becomes an error response and
				// leaves result null.
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Schedule> result) {
			// doInBackground sets response on both paths, so it is never null here.
			if (response.isSuccess()) {
				// Only a successful load moves the timestamp forward, so after a failure onResume
				// still sees the older value.
				updateTimestamp = System.currentTimeMillis();
				// Zero schedules shows the no-result view. Otherwise the rows go into the adapter,
				// which onPreExecute already emptied.
				if (result.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					scheduleListAdapter.addAll(result);
					scheduleListAdapter.notifyDataSetChanged();
				}
			} else {
				ActivityUtil.handleResponse(SchedulesActivity.this, response);
			}
			// The loading footer is hidden after either outcome.
			loadingView.setVisibility(View.GONE);
		}
	}

	private class DeleteScheduleTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// A loading dialog covers the screen during the request and is removed in
			// onPostExecute whatever the outcome.
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... l) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(SchedulesActivity.this);
				// Deletes by the guid of the tapped schedule's location. The returned JSON is only
				// logged and returned, not parsed.
				String json = agent.doLbsDeleteSchedule(
						PrefUtil.getAuthorization(SchedulesActivity.this),
						schedule.getLocation().getGuid());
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
				// On success a toast confirms the change, and the reload starts before the loading
				// dialog is removed.
				Toast.makeText(
						SchedulesActivity.this,
						getString(R.string.text_mark_as_notgo),
						Toast.LENGTH_LONG).show();
				// SUCCESS,update
				SchedulesActivity.this.doUpdateSchedules();
			} else {
				ActivityUtil.handleResponse(SchedulesActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	private class FinishScheduleTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... l) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(SchedulesActivity.this);
				// Same flow as DeleteScheduleTask, but it calls the finish endpoint with the same
				// location guid.
				String json = agent.doLbsFinishSchedule(
						PrefUtil.getAuthorization(SchedulesActivity.this),
						schedule.getLocation().getGuid());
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
				// The confirmation text differs from the delete task, and the reload and dialog
				// handling match it.
				Toast.makeText(
						SchedulesActivity.this,
						getString(R.string.text_mark_as_hasbeen),
						Toast.LENGTH_LONG).show();
				// SUCCESS,update
				SchedulesActivity.this.doUpdateSchedules();
			} else {
				ActivityUtil.handleResponse(SchedulesActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}
}
