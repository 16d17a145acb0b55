/*
 * Shows a two-column grid of hot activity icons and keeps it in step with the server. On create,
 * if preferences hold no cached hot-icon JSON, it starts the full list request. Otherwise it shows
 * the cached icons at once and starts a lighter request that only checks the update time. When
 * that returned time differs from the stored one, the time task starts the full request. The full
 * request stores the new time, updates the shared icon map and replaces the grid contents. Tapping
 * a cell opens AIconPolyActivity for that icon and logs an event.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.adapter.ExploreGridviewAdapter;
import com.taldenix.android.nativeapp.commons.ActivityIconUtil;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.api.ActivityIconHotListRequest;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.ActivityIcons;

import org.json.JSONException;

public class ExploreAIconsActivity extends BaseTaldenixActivity {

	private TDFunctions tdFunctions;
	private GridView gridView;
	private ExploreGridviewAdapter adapter;
	/**
	 * Each task field is passed to ActivityUtil.checkTask before a new task is built, and a new
	 * task is started only when that check returns false.
	 */
	private AsyncTask<Void, Void, ActivityIcons> updateHotAIconTask;
	private AsyncTask<Void, Void, ActivityIcons> getUpdateTimeTask;
	private ImageView topLeftImage;
	/**
	 * Read from the "from_left_nav" extra; it picks the top-left icon, and whether back also opens
	 * FeedActivityNew.
	 */
	private boolean isFromLeftNav;

	private float width;
	private float height;
	private float screenWidth;
	private float margin_top;
	private float margin_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tdFunctions = ActivityUtil.getTDFunctions(this);
		setContentView(R.layout.explore_aicons);

		gridView = (GridView) findViewById(R.id.hot_icons_gridview);
		adapter = new ExploreGridviewAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Intent intent = new Intent(ExploreAIconsActivity.this, AIconPolyActivity.class);
				// The adapter's items are ActivityIcon objects; their id travels as "activity_id",
				// and the same id is sent with the click event.
				intent.putExtra("activity_id", ((ActivityIcon) adapter.getItem(position)).getId());
				intent.putExtra("source", "discovery");
				intent.putExtra("show_type", AIconPolyActivity.TYPE.PUBLIC.toString());
				startActivity(intent);
				tdFunctions.onEvent(ExploreAIconsActivity.this, R.string.td_event_id_discover_hot_click,
						((ActivityIcon) adapter.getItem(position)).getId());

			}
		});
		// Must run before the two setters below, because they read the width and height it
		// computes.
		intitParams();
		gridView.setColumnWidth((int) width);
		gridView.setMinimumHeight((int) height);

		// With no cache, the full list is fetched. With a cache, the cached list is shown now and
		// only the update time is checked.
		if (TextUtils.isEmpty(PrefUtil.getHotAIconJson(this))) {
			doUpdateHotAIconTask(false);
		} else {
			try {
				adapter.addAll(JsonUtil.toActivityIcons(PrefUtil.getHotAIconJson(this)).getIcons());
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doUpdateHotAIconTask(true);
		}

		TextView topTitle = (TextView) findViewById(R.id.explore_tittle).findViewById(R.id.main_top_title);
		topTitle.setText(R.string.discovery);
		isFromLeftNav = getIntent().getBooleanExtra("from_left_nav", false);
		topLeftImage = (ImageView) findViewById(R.id.explore_tittle).findViewById(R.id.main_top_btn_left);
		if (isFromLeftNav) {
			topLeftImage.setImageResource(R.drawable.img_top_left_nav);
		}
		initSlidingMenu(this.getClass().getName());
	}

	/**
	 * True starts the time-only task and false starts the full list task; each kind is guarded by
	 * its own field.
	 */
	private void doUpdateHotAIconTask(boolean onlyTime) {
		if (onlyTime) {
			if (!ActivityUtil.checkTask(getUpdateTimeTask)) {
				getUpdateTimeTask = new GetUpdateTimeTask(this).execute();
			}
		} else {
			if (!ActivityUtil.checkTask(updateHotAIconTask)) {
				updateHotAIconTask = new UpdateHotAIconTask(this).execute();
			}
		}
	}

	private void intitParams() {
		screenWidth = ViewUtil.getDisplayMetrics(this).widthPixels;
		// Two columns share the screen minus 30dp of spacing. For example, with a 1080px screen
		// and dipToPx(30) returning 90, width is (1080-90)/2 = 495 and height is 495*0.422 ≈
		// 208.9, which becomes 208 after the int cast.
		width = (screenWidth - ViewUtil.dipToPx(this, 30)) / 2;
		height = width * 0.422f;
		margin_top = ViewUtil.dipToPx(this, 9);
		margin_left = ViewUtil.dipToPx(this, 10);

	}

	public static class ViewHolder {

		public static ImageView iconImg;
		public static TextView icontxt;

	}

	public void onTopBarClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			// When opened from the left nav, the left button toggles the sliding menu instead of
			// closing the screen.
			if (isFromLeftNav) {
				toggleMenu();
			} else {
				// The screen finishes only when toggleShowingMenu(true) returns false.
				if (!toggleShowingMenu(true)) {

					if (isFromLeftNav) {
						Intent intent = new Intent(ExploreAIconsActivity.this, FeedActivityNew.class);
						startActivity(intent);
					}
					this.finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes only when toggleShowingMenu(true) returns false; coming from the left
			// nav, it first opens FeedActivityNew.
			if (!toggleShowingMenu(true)) {
				if (isFromLeftNav) {
					Intent intent = new Intent(ExploreAIconsActivity.this, FeedActivityNew.class);
					startActivity(intent);
				}
				this.finish();
			}
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		adapter.removeObserver();
		super.onDestroy();
	}

	/**
	 * Fetches the full hot list on a background thread and, on success, replaces the grid contents
	 * on the UI thread.
	 */
	public class UpdateHotAIconTask extends AsyncTask<Void, Void, ActivityIcons> {

		private Activity con;
		private ResponseMessage response;

		public UpdateHotAIconTask(Activity con) {
			this.con = con;
		}

		@Override
		protected ActivityIcons doInBackground(Void... params) {
			ActivityIcons response = null;
			try {

				ApiAgentHelper helper = ActivityUtil.getAgentHelper(con);
				// 网络请求
				ApiResponse<ActivityIcons> apiRes = helper.requestApi(new ActivityIconHotListRequest(con, false));
				helper.call();
				response = apiRes.getResponse();
				if (response != null) {
					// The stored time is what GetUpdateTimeTask compares against later, so it is
					// saved before the icon map is updated.
					PrefUtil.setHotAIconUpdateTime(con, response.getUpdate_time());
					// 更新缓存
					ActivityIconUtil.getInstance(ExploreAIconsActivity.this).updateAIconMap(response);

				}
				// This sets the field, not the local ActivityIcons variable that shares its name.
				this.response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				this.response = ResponseMessage.getSuccessResponseMessage();
				// Any failure returns null, so onPostExecute keeps whatever the grid already
				// shows.
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(ActivityIcons result) {

			if (result != null) {
				// Clearing first stops the fresh list being appended after the cached icons added
				// in onCreate.
				adapter.clear();
				adapter.addAll(result.getIcons());
				adapter.notifyDataSetChanged();
			}

		}

	}

	public class GetUpdateTimeTask extends AsyncTask<Void, Void, ActivityIcons> {

		private Activity con;
		private ResponseMessage response;

		public GetUpdateTimeTask(Activity con) {
			this.con = con;
		}

		@Override
		protected ActivityIcons doInBackground(Void... params) {
			ActivityIcons response = null;
			try {

				ApiAgentHelper helper = ActivityUtil.getAgentHelper(con);
				// 网络请求
				ApiResponse<ActivityIcons> apiResOnlyTime = helper.requestApi(new ActivityIconHotListRequest(con, true));
				helper.call();
				response = apiResOnlyTime.getResponse();

				this.response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				this.response = ResponseMessage.getSuccessResponseMessage();
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(ActivityIcons result) {

			if (response.isSuccess() && result != null) {
				// Only a differing update time triggers the full fetch, so an unchanged list costs
				// just this one request.
				if (PrefUtil.getHotAIconUpdateTime(con) != result.getUpdate_time()) {
					doUpdateHotAIconTask(false);
				}
			}

		}

	}
}
