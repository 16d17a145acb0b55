/*
 * Shows a summary after a check-in, built from a FeedBack, venue id and optional Venue read from
 * the launching Intent. onCreate fills the location and visit-count text, builds the points list
 * with a total row, then starts UpdateFriendHavecomeTask. That task fetches friends' check-ins at
 * the venue, and also the venue when the Intent carried none. On the UI thread it fills the avatar
 * row or hides the friends bar. Taps on the avatar row open FriendsCheckinVenueActivity with the
 * venue and the friend count, read from userSet, which only the task sets.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldenix.android.adapter.UserAvatarAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.UserSet;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.view.AdaptableTableRow;
import com.tendcloud.tenddata.TCAgent;

public class CheckInSummaryNewbieActivity extends Activity {

	private UserAvatarAdapter userImageAdapter;
	private FeedBack feedback;
	private String venueId;

	private TextView atText;
	private TextView friendsHascomeText;
	private TextView tv_been_here_time;
	private View friendsHascomeBar;
	private AdaptableTableRow imageGridview;
	private LinearLayout pointsView;
	private Venue venue;
	private View checkinPointsTitle;

	private final Logger logger = Logger.getInstance(getClass());
	private ExitReceiver signOutReceiver;
	/**
	 * Kept so doUpdateFriendHavecomeTask can pass the running task to ActivityUtil.checkTask
	 * before starting another.
	 */
	private AsyncTask<Void, Void, UserSet> updateFriendHavecomeTask;
	/**
	 * Stays null until onPostExecute sees a successful response; both listeners on the avatar row
	 * read its count.
	 */
	private UserSet userSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered against ActivityUtil's exit filter here and unregistered in
		// onDestroy, so each registration has a matching unregister.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		MixPanelEvent eventFactory = new MixPanelEvent("Post-Summary"); // MixPanel埋点
		eventFactory.track(getBaseContext()); // Fire the event
		
		setContentView(R.layout.checkin_summary_newbie);
		Intent intent = getIntent();
		// feedback is dereferenced below without a null check, so the caller must supply the
		// "feed_back" extra.
		feedback = (FeedBack) intent.getSerializableExtra("feed_back");
		venueId = intent.getStringExtra("guid");
		// May be null; the background task then loads the venue by venueId.
		venue = (Venue) intent.getSerializableExtra("venue");

		friendsHascomeBar = this.findViewById(R.id.friends_hascome_bar);
		friendsHascomeText = (TextView) this.findViewById(R.id.friends_hascome_text);

		imageGridview = (AdaptableTableRow) findViewById(R.id.image_avatar_row);

		userImageAdapter = new UserAvatarAdapter(this);
		imageGridview.setAdapter(userImageAdapter);
		atText = (TextView) this.findViewById(R.id.tv_now_at);
		tv_been_here_time = (TextView) this.findViewById(R.id.tv_been_here_time);
		// Setup listeners
		imageGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(CheckInSummaryNewbieActivity.this,
						FriendsCheckinVenueActivity.class);
				intent.putExtra("venue", venue);

				// userSet is assigned only in onPostExecute on success, so this count is available
				// only after the task has finished.
				intent.putExtra("user_set_num", userSet.getNumItems());
				startActivity(intent);
			}
		});
		
		// Returning true consumes every touch event on the row, and the friends screen is opened
		// on each ACTION_DOWN.
		imageGridview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(CheckInSummaryNewbieActivity.this,
							FriendsCheckinVenueActivity.class);
					intent.putExtra("venue", venue);

					intent.putExtra("user_set_num", userSet.getNumItems());
					startActivity(intent);
				}
				return true;
			}
		});

		atText.setText(getString(R.string.text_check_in_at_now, feedback.getLocation()
				.getName()));
		// 当前用户到过这个店几次与上次签到时间
		if (TextUtils.isEmpty(feedback.getLastCheckinTime())) {
			tv_been_here_time.setText(getString(
					R.string.text_check_in_feed_back_checkin_num,
					String.valueOf(feedback.getUserCheckinNum())));
		} else {
			tv_been_here_time
					.setText(getString(
							R.string.text_check_in_feed_back_checkin_num_and_lasttime,
							String.valueOf(feedback.getUserCheckinNum()),
							ActivityUtil.toRelativeDateString(getBaseContext(),
									feedback.getLastCheckinTime())));
		}

		// 总分加每个点的 UI方式
		pointsView = (LinearLayout) findViewById(R.id.list_view_points_list);
		checkinPointsTitle = findViewById(R.id.checkin_points_title);
		setPointsView(pointsView,feedback);
		// Start looking for userSet
		doUpdateFriendHavecomeTask();
		
		MixPanelEvent eventFactory2 = new MixPanelEvent("Post-Summary"); // MixPanel埋点
		eventFactory2.track(this); // Fire the event
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.userImageAdapter.removeObserver();
		unregisterReceiver(signOutReceiver);
	}

	/* 敲击返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK with an empty Intent before finishing, so the caller always gets
		// a result; other keys keep the default handling.
		boolean returnValue = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			finish();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	// 总分加每个点的 UI方式
	private void setPointsView(LinearLayout view, FeedBack feedback) {
		view.setOrientation(LinearLayout.VERTICAL);//设置垂直布局
		// Each row is 46.7dp high, converted to pixels for this device.
		int extMble = ViewUtil.dipToPx(getBaseContext(), 46.7f);
		LinearLayout.LayoutParams recordItemParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, extMble);
		LayoutInflater lInflater = LayoutInflater.from(this);

		int totalPoints = 0;
		// One row is inflated per point and the values are summed; points of 5 and 10 give rows "+
		// 5" and "+ 10", then a total row "+ 15".
		for (FeedBack.Point pt : feedback.getPoints()) {
			View itemView = lInflater.inflate(R.layout.check_in_feedback_point_newbie,
					null);
			ImageView imgPoint = (ImageView) itemView.findViewById(R.id.img_point);
			TextView titlePoint = (TextView) itemView.findViewById(R.id.title_point);
			TextView numPoint = (TextView) itemView.findViewById(R.id.text_point);
			imgPoint.setImageResource(ActivityUtil.getFeedBackIcon(this, pt.getIcon()));
			titlePoint.setText(pt.getMessage());
			numPoint.setText("+ " + pt.getPoints());
			view.addView(itemView, recordItemParam);
			totalPoints += pt.getPoints();
		}
		// A zero total hides both the title and the list and skips the total row, even though
		// per-point rows were already added.
		if (totalPoints == 0) {
			checkinPointsTitle.setVisibility(View.GONE);
			pointsView.setVisibility(View.GONE);
			return;
		} else {
			checkinPointsTitle.setVisibility(View.VISIBLE);
			pointsView.setVisibility(View.VISIBLE);
		}
		// The total row reuses the point layout. Its icon is set but left INVISIBLE, so it still
		// takes space and the text lines up with the rows above.
		View itemView = lInflater.inflate(R.layout.check_in_feedback_point_newbie, null);
		ImageView imgPoint = (ImageView) itemView.findViewById(R.id.img_point);
		TextView titlePoint = (TextView) itemView.findViewById(R.id.title_point);
		TextView numPoint = (TextView) itemView.findViewById(R.id.text_point);
		imgPoint.setImageResource(R.drawable.pointicon_1);// 写死
		imgPoint.setVisibility(View.INVISIBLE);
		// Show total points
		titlePoint.setText(getString(R.string.text_check_in_feed_back_today_total));
		numPoint.setText("+ " + totalPoints);
		numPoint.setBackgroundResource(R.drawable.bg_tv_points_summary);
		// Shadow radius 1 and a y-offset of -1 in black at alpha 0x1A, with white text on the
		// summary background.
		numPoint.setShadowLayer(1, 0, -1, 0x1A000000);
		numPoint.setTextColor(0xFFFFFFFF);
		// The cast requires the item layout to give numPoint margin-capable params; only a 10dp
		// right margin is applied.
		ViewGroup.MarginLayoutParams paramPoint = (ViewGroup.MarginLayoutParams) numPoint.getLayoutParams();
		paramPoint.setMargins(0, 0, ViewUtil.dipToPx(getBaseContext(), 10), 0);//设置按钮与右边边距 设置为10DP
		numPoint.setLayoutParams(paramPoint);
		view.addView(itemView, recordItemParam);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DialogId.LOADING:
			dlg = DialogFactory.createLoadingDialog(this);
			dlg.setCancelable(true);
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}
	private void doUpdateFriendHavecomeTask() {
		// A new task is created only when ActivityUtil.checkTask returns false for the stored one.
		if (!ActivityUtil.checkTask(updateFriendHavecomeTask)) {
			updateFriendHavecomeTask = new UpdateFriendHavecomeTask().execute();
		}
	}

	private class UpdateFriendHavecomeTask extends AsyncTask<Void, Void, UserSet> {
		/**
		 * Written in doInBackground and read in onPostExecute; it decides between showing the
		 * result and handing an error to ActivityUtil.handleResponse.
		 */
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// The loading dialog shown here is removed at the end of onPostExecute on both the
			// success and error paths.
			showDialog(DialogId.LOADING);
		}

		@Override
		protected UserSet doInBackground(Void... objects) {
			UserSet result = null;
			try {
				APIAgent api = ActivityUtil.getAgent(CheckInSummaryNewbieActivity.this);

				// Requests the friends' check-in statuses for venueId, authorised through
				// PrefUtil; the reply is parsed into the UserSet returned to the UI thread.
				String json = api.doStatusesList(
						PrefUtil.getAuthorization(CheckInSummaryNewbieActivity.this),
						venueId, "checkin", "friend", 1, 6, 0);

				result = JsonUtil.toUserSetFromStatuesList(json);
				// venue is assigned here on the worker thread and later read by the row listeners
				// on the UI thread.
				if (venue == null) {// 如果Intent中的拿不到venue就去拿
					json = api.doVenueShow(
							PrefUtil.getAuthorization(getBaseContext()), venueId);
					logger.d(json);
					venue = JsonUtil.toVenue(json);
				}
				logger.d(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserSet result) {
			if (response.isSuccess()) {
				userSet = result;
				// A non-empty list shows the bar with getNumItems as the count and replaces the
				// adapter's contents; an empty list hides the bar.
				if (result.getListUsers().size() > 0) {
					friendsHascomeBar.setVisibility(View.VISIBLE);
					friendsHascomeText.setText(getString(R.string.howmany_friends_come,
							result.getNumItems()));
					imageGridview.setVisibility(View.VISIBLE);
					userImageAdapter.clear();
					userImageAdapter.addAll(result.getListUsers());
					userImageAdapter.notifyDataSetChanged();
				} else {
					friendsHascomeBar.setVisibility(View.GONE);
				}
			} else {
				ActivityUtil.handleResponse(CheckInSummaryNewbieActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}
}
