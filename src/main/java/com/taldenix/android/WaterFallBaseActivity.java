/*
 * Abstract base for a two-column waterfall of FriendCheckin items fetched around the stored
 * longitude and latitude; subclasses supply the layout, the API call and the JSON parsing.
 * Collected checkins live in friendCheckInList and are mirrored into a NewsAroundAdapter, whose
 * views are handed to the WaterFallScrollView in ranges tracked by nowPosition and count. setup
 * sizes both columns to half the screen width and replays every collected checkin, and it runs
 * again after a configuration change clears the views. doUpdateData asks for the batch after the
 * last checkin's id until an empty batch sets over.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taldenix.android.adapter.NewsAroundAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.FriendCheckin;
import com.taldenix.android.nativeapp.view.WaterFallElf;
import com.taldenix.android.nativeapp.view.WaterFallScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class WaterFallBaseActivity extends Activity {
	private Logger logger = Logger.getInstance(getClass());

	/**
	 * Batch size for each show-more step and the count sent to doAPI.
	 */
	private static int NEXT_SHOW_NUM = 20;

	/**
	 * Index in friendCheckInList up to which views have been handed to sv; showMore advances it
	 * and onConfigurationChanged resets it to 0.
	 */
	private int nowPosition = 0;

	// data
	private double lon;
	private double lat;
	/**
	 * End index of the last range add accepted; UpdateDataTask adds views from here so earlier
	 * items are not added twice.
	 */
	private int count;
	
	/**
	 * Set once a fetch returns no checkins; doUpdateData then starts no more tasks until setup or
	 * setOver clears it.
	 */
	private boolean over = false;

	/**
	 * lastid is the id of the last collected checkin, or "" when none has been collected yet.
	 */
	protected abstract String doAPI(Authorization authorization, double lon, double lat,String lastid, int count) throws Exception;

	protected abstract List<FriendCheckin> toFriendCheckinList(String json) throws JSONException;

	private ExitReceiver exitReceiver;

	private List<FriendCheckin> friendCheckInList;
	private NewsAroundAdapter adapter;

	private int width;

	// UI
	private WaterFallScrollView sv;// 最外层的scrollView
	private LinearLayout left, right;// 计算最外层高度的
	private Button btn_showmore;

	protected abstract int getContextView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.d("-->onCreate Start");
		super.onCreate(savedInstanceState);
		// Location preferences are stored as strings and parsed once here; every later request
		// reuses these values.
		lon = Double.parseDouble((PrefUtil.getLongitude(this)));
		lat = Double.parseDouble((PrefUtil.getLatitude(this)));
		friendCheckInList = new ArrayList<FriendCheckin>();
		if (exitReceiver == null) {
			exitReceiver = new ExitReceiver(this);
			registerReceiver(exitReceiver, ActivityUtil.getExitIntentFilter());
		}

		// The subclass layout must contain the scroller, both column and show-more ids looked up
		// below.
		setContentView(getContextView());

		sv = (WaterFallScrollView) findViewById(R.id.sv_outer_scroller);
		left = (LinearLayout) findViewById(R.id.ll_left);
		right = (LinearLayout) findViewById(R.id.ll_right);
		btn_showmore = (Button) findViewById(R.id.btn_showmore);

		setup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {

		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
		}

		if (adapter != null) {
			adapter.clear();
			adapter.removeObserver();
		}

		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DialogId.LOADING:
				dialog = DialogFactory.createLoadingDialog(this);
				break;
		}
		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The views are cleared and nowPosition reset so setup can rebuild both columns for the
		// new screen width from the retained friendCheckInList.
		clear();
		nowPosition = 0;
		setup();
	}

	private void clear() {
		if (sv != null) {
			sv.clear();
		}
		if (left != null) {
			left.removeAllViews();
		}
		if (right != null) {
			right.removeAllViews();
		}
	}

	private void setup() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		// Each column gets half the screen width, e.g. 1080 px wide gives 540 px per column.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.FILL_PARENT);
		left.setLayoutParams(params);
		right.setLayoutParams(params);
		over = false;
		// The old adapter is detached before a new one is built with the current width and height.
		if (adapter != null) {
			adapter.removeObserver();
			adapter.clear();
		}
		adapter = new NewsAroundAdapter(this, width, dm.heightPixels, mOnClickListener);
		sv.setup(this, adapter, left, right);
		adapter.addAll(friendCheckInList);
		showAll();
	}

	private void showAll() {
		// Shows every item not yet displayed, e.g. nowPosition 0 with 35 items requests 35.
		showMore(friendCheckInList.size() - nowPosition);
	}

	private void showMore(int num) {
		// The end is clamped to the list size and the button hidden once reached, e.g. nowPosition
		// 20, num 20 and 30 items gives end 30 with the button gone.
		int endPosition = nowPosition + num;
		if (endPosition >= friendCheckInList.size()) {
			btn_showmore.setVisibility(View.GONE);
			endPosition = friendCheckInList.size();
		} else {
			btn_showmore.setVisibility(View.VISIBLE);
		}
		add(nowPosition, endPosition);
		notifyDataSetChanged();
		nowPosition = endPosition;
	}
	/********************************************************************
	 * 把传递过来的数据源中的部分数据加载进来 弹出底部加载按钮
	 * 
	 * @param view
	 ********************************************************************/
	public void showMore(View view) {
		showMore(NEXT_SHOW_NUM);
		sv.popAndAdd();
	}

	private void add(int start, int end) {
		// A range reaching past the adapter's items adds nothing and leaves count unchanged.
		if (end <= adapter.getCount()) {
			for (int i = start; i < end; i++) {
				WaterFallElf e = (WaterFallElf) adapter.getView(i);
				sv.addNewView(e);
			}
			logger.d("added " + (end - start) + " elements to newList");
			count = end;
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only views tagged with a FriendCheckin open comments; other clicks are ignored.
			if (v != null && v.getTag() != null && v.getTag() instanceof FriendCheckin) {
				FriendCheckin friendCheckin = (FriendCheckin) v.getTag();
				friendCheckin.setPostId(friendCheckin.getId());

				Intent intent = new Intent(WaterFallBaseActivity.this, CommentActivity.class);
				intent.putExtra("common_event", new CommonEvent(friendCheckin));
				startActivity(intent);

			}

		}

	};
	public void notifyDataSetChanged() {
		sv.checkAll2();
	}



	public boolean isOver() {
		return over;
	}

	public void setOver(boolean over) {
		this.over = over;
	}

	/**
	 * Static, so it is shared by every instance; it only numbers the log lines of each fetch.
	 */
	private static int counter = 0;

	private class UpdateDataTask extends AsyncTask<Void, Void, Void> {

		private ResponseMessage response;
		private List<FriendCheckin> newCheckinList;

		@Override
		protected Void doInBackground(Void... params) {
			String lastId;
			// Paging is keyed on the last collected checkin's id; an empty list sends "" to fetch
			// from the start.
			if (friendCheckInList != null && friendCheckInList.size() >= 1) {
				lastId = friendCheckInList.get(friendCheckInList.size() - 1).getId();
			} else {
				lastId = "";
			}
			try {
				String result = doAPI(PrefUtil.getAuthorization(WaterFallBaseActivity.this), lon, lat, lastId, NEXT_SHOW_NUM);
				logger.d("counter:" + counter + " response:::-->>>" + result);
				newCheckinList = toFriendCheckinList(result);
				// A null or empty batch marks the feed as over.
				if (newCheckinList == null || newCheckinList.size() < 1) {
					over = true;
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e("counter:" + counter + " " + e.toString());
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			counter++;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			logger.d("onPostExecute");
			if (response.isSuccess()) {
				logger.d("success");
				// The batch goes into both the adapter and friendCheckInList, then views from
				// count to the adapter's new size are added.
				adapter.addAll(newCheckinList);
				friendCheckInList.addAll(newCheckinList);
				add(count, adapter.getCount());
				sv.notifyFooter();
			} else {

				logger.d("error");
				ActivityUtil.handleResponse(WaterFallBaseActivity.this, response);
			}
		}
	}

	private AsyncTask<Void, Void, Void> updateDataTask;



	public void doUpdateData() {
		// A new fetch starts only while not over and while ActivityUtil.checkTaskWithoutCancel
		// rejects the stored task.
		if (!isOver() && !ActivityUtil.checkTaskWithoutCancel(updateDataTask)) {
			updateDataTask = new UpdateDataTask().execute();
		}
	}

}
