/*
 * Shows a list of schedules discovered near the stored location and lets the user mark one as
 * finished, delete it, or open its venue. Three AsyncTasks talk to the server through APIAgent.
 * Each write task reloads the list on success, and the load task refreshes updateTimestamp, which
 * onResume checks before deciding to reload. The schedule field is set by a row tap and read by
 * the option dialog and by both write tasks, so a row must be tapped before either write task
 * runs.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class PlanVisitListActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());

	private ListView planVisitListView;
	private ScheduleAdapter planVisitListAdapter;

	private TextView headerText;

	private View loadingView;
	private View noResultView;

	/**
	 * Each field holds the last task started of its kind; the matching do* method starts a new
	 * task only when ActivityUtil.checkTask returns false for the stored one.
	 */
	private AsyncTask<Void, Void, List<Schedule>> updateScheduleDiscoverTask;
	private AsyncTask<Void, Void, String> deleteScheduleTask;
	private AsyncTask<Void, Void, String> finishScheduleTask;

	/**
	 * Schedule behind the row tapped last, taken from the row view's tag; the option dialog and
	 * the delete and finish tasks all read it.
	 */
	private Schedule schedule;

	/**
	 * Filled from preferences inside the background load and sent with the discover request
	 * together with the stored distance.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Time of the last successful load, first set in onCreate; onResume passes it to
	 * ActivityUtil.checkDataExpired to decide whether to reload.
	 */
	private long updateTimestamp;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_list_template);

		// TextView初始化
		headerText = (TextView) findViewById(R.id.text_header);

		// ListView初始化
		planVisitListView = (ListView) findViewById(R.id.list_view);

		headerText.setText(R.string.text_discover_plantovisit);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// 构造layout
		noResultView = findViewById(R.id.layout_no_result);
		((TextView) findViewById(R.id.text_no_result)).setText(getString(R.string.content_no_schedules));

		// The loading spinner is a non-selectable list footer, so it sits below whatever rows the
		// adapter holds and is toggled through loadingView.
		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		planVisitListView.addFooterView(loadingLayout, null, false);

		planVisitListAdapter = new ScheduleAdapter(this);
		planVisitListView.setAdapter(planVisitListAdapter);

		planVisitListView.setSmoothScrollbarEnabled(true);
		planVisitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The Schedule comes from the row view's tag; the position and id arguments are
				// not used.
				schedule = (Schedule) view.getTag();
				showDialog(DialogId.SCHEDULE_OPTION);
			}
		});

		noResultView.setVisibility(View.GONE);

		// Stamping the time before the first load means the onResume that follows onCreate checks
		// a fresh time rather than zero.
		updateTimestamp = System.currentTimeMillis();
		// 第一次加载
		doUpdateSchedules();
	}

	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);

		// 数据过期时刷新
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateSchedules();
		}
	}

	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		planVisitListAdapter.removeObserver();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh item is added only when this activity has no parent activity.
		if (getParent() == null) {
			menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdateSchedules();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 刷新列表
		if (resultCode == RESULT_OK) {
			doUpdateSchedules();
		}
	}

	void doUpdateSchedules() {
		if (!ActivityUtil.checkTask(updateScheduleDiscoverTask)) {
			updateScheduleDiscoverTask = new UpdateSchedulesTask().execute();
		}
	}

	void doDeleteSchedule() {
		if (!ActivityUtil.checkTask(deleteScheduleTask)) {
			deleteScheduleTask = new DeleteScheduleTask().execute();
		}
	}

	void doFinishSchedule() {
		if (!ActivityUtil.checkTask(finishScheduleTask)) {
			finishScheduleTask = new FinishScheduleTask().execute();
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.SCHEDULE_OPTION: {
			// The order of these labels fixes the which values below: 0 finishes, 1 deletes and 2
			// opens the venue.
			String[] optionItems = new String[] { getString(R.string.content_finish_schedule),
					getString(R.string.content_delete_schedule), getString(R.string.content_view_venue) };
			dialog = new AlertDialog.Builder(this).setTitle(R.string.text_option)
					.setItems(optionItems, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								doFinishSchedule();
							} else if (which == 1) {
								doDeleteSchedule();
							} else if (which == 2) {
								// The venue screen gets the guid, name and address of the tapped
								// schedule's location as extras.
								Intent intent = new Intent(PlanVisitListActivity.this, VenueSummaryActivity.class);
								intent.putExtra("guid", schedule.getLocation().getGuid());
								intent.putExtra("venue_name", schedule.getLocation().getName());
								intent.putExtra("venue_address", schedule.getLocation().getAddr());
								startActivity(intent);
							}
							removeDialog(DialogId.OPTION);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					removeDialog(DialogId.OPTION);
				}
			}).create();
			break;
		}
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed loading dialog before state is saved keeps it from being recreated
		// when the activity is restored.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	private class UpdateSchedulesTask extends AsyncTask<Void, Void, List<Schedule>> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Every reload starts from an empty list with the footer spinner shown and the
			// no-result view hidden.
			planVisitListAdapter.clear();
			planVisitListAdapter.notifyDataSetChanged();
			planVisitListView.setVisibility(View.VISIBLE);

			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
		}

		protected List<Schedule> doInBackground(Void... args) {
			List<Schedule> result = null;
			try {
				// The stored coordinates are strings; a missing or non-numeric value makes
				// parseDouble throw, which the catch turns into an error response.
				latitude = Double.parseDouble(PrefUtil.getLatitude(PlanVisitListActivity.this));
				longitude = Double.parseDouble(PrefUtil.getLongitude(PlanVisitListActivity.this));
				APIAgent agent = ActivityUtil.getAgent(PlanVisitListActivity.this);
				String jsonString = agent.doDiscoverSchedules(PrefUtil.getAuthorization(PlanVisitListActivity.this),
						latitude, longitude, PrefUtil.getDistance(PlanVisitListActivity.this));
				logger.d(jsonString);
				result = JsonUtil.toScheduleList(jsonString);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			// result stays null when anything threw; onPostExecute reads it only on success.
			return result;
		}

		protected void onPostExecute(List<Schedule> result) {
			if (response.isSuccess()) {
				// Only a successful load moves the timestamp, so after a failed load the old time
				// is still what onResume checks.
				updateTimestamp = System.currentTimeMillis();

				// An empty result shows the no-result view and leaves the list empty.
				if (result.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					planVisitListAdapter.addAll(result);
					planVisitListAdapter.notifyDataSetChanged();
				}
			} else {
				ActivityUtil.handleResponse(PlanVisitListActivity.this, response);
			}

			// The footer spinner is hidden after both success and failure.
			loadingView.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends the tapped schedule's location guid to doLbsDeleteSchedule behind a loading dialog; on
	 * success it shows a toast and reloads the list. The returned JSON is logged but not parsed.
	 */
	private class DeleteScheduleTask extends AsyncTask<Void, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		protected String doInBackground(Void... args) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(PlanVisitListActivity.this);
				String jsonString = agent.doLbsDeleteSchedule(PrefUtil.getAuthorization(PlanVisitListActivity.this),
						schedule.getLocation().getGuid());
				logger.d(jsonString);
				result = jsonString;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				Toast.makeText(PlanVisitListActivity.this, PlanVisitListActivity.this.getString(R.string.text_mark_as_notgo),
						Toast.LENGTH_LONG).show();
				doUpdateSchedules();
			} else {
				ActivityUtil.handleResponse(PlanVisitListActivity.this, response);
			}
			// The loading dialog is removed after either outcome.
			removeDialog(DialogId.LOADING);
		}

	}

	/**
	 * Follows the same flow as DeleteScheduleTask but calls doLbsFinishSchedule and shows a
	 * different toast on success.
	 */
	private class FinishScheduleTask extends AsyncTask<Void, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		protected String doInBackground(Void... args) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(PlanVisitListActivity.this);
				String jsonString = agent.doLbsFinishSchedule(PrefUtil.getAuthorization(PlanVisitListActivity.this),
						schedule.getLocation().getGuid());
				logger.d(jsonString);
				result = jsonString;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				Toast.makeText(PlanVisitListActivity.this, PlanVisitListActivity.this.getString(R.string.text_mark_as_hasbeen),
						Toast.LENGTH_LONG).show();
				doUpdateSchedules();
			} else {
				ActivityUtil.handleResponse(PlanVisitListActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

}
