/*
 * Shows a points leaderboard for one user, with three tabs (friends, city, all) choosing the
 * RankingType and an intent extra choosing weekly or all-time data. onCreate reads the extras,
 * wires the list and tabs, then calls doUpdate. Each tab tap that changes the category restyles
 * the tabs through setButtonFocus and calls doUpdate again. doUpdate runs an UpdateRankTask, which
 * clears the list and shows a loading dialog, fetches JSON off the UI thread, and then fills the
 * adapter or hands the error to ActivityUtil.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taldenix.android.adapter.RankListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RankingType;
import com.taldenix.android.nativeapp.model.PointsRanking;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * {@link RankBoardActivity}负责积分排行榜的展示相关带页面显示。
 * 
 */
public class RankBoardActivity extends Activity {

	/**
	 * Intent extra keys: RANK_TIME_TYPE_KEY carries RANK_WEEK_VALUE or RANK_TOTAL_VALUE, and
	 * RANK_CATEGORY_TYPE_KEY carries the friend, city or all value.
	 */
	public static final String RANK_TIME_TYPE_KEY = "rank_time_type_key";
	public static final String RANK_CATEGORY_TYPE_KEY = "rank_category_type_key";
	public static final String RANK_WEEK_VALUE = "rank_week_value";
	public static final String RANK_FRIEND_VALUE = "rank_friend_value";
	public static final String RANK_CITY_VALUE = "rank_city_value";
	public static final String RANK_TOTAL_VALUE = "rank_total_value";
	public static final String RANK_ALL_VALUE = "rank_all_value";

	private final Logger logger = Logger.getInstance(getClass());

	private ListView mRankList;
	private RankListAdapter mListAdapter;
	/**
	 * The last task started, which doUpdate passes to ActivityUtil.checkTask before it starts
	 * another.
	 */
	private AsyncTask<RankingType, Void, List<PointsRanking>> updateRankTask;

	private Button mRankOfFriend;
	private Button mRankOfCity;
	private Button mRankOfAll;
	/**
	 * The selected category. The tab handlers compare against it so that tapping the active tab
	 * does not fetch again.
	 */
	private RankingType type;
	private ExitReceiver signOutReceiver;

	private String userId;
	/**
	 * Holds the time extra; doInBackground only calls the API for the week or total value,
	 * otherwise it parses an empty string.
	 */
	private String rankType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered once here and unregistered in onDestroy.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}

		setContentView(R.layout.rankboard);
		Bundle bd = getIntent().getExtras();
		// getExtras() must not be null here. When the time extra is empty, only the layout is
		// shown: no listeners, no adapter and no fetch.
		if (!TextUtils.isEmpty(bd.getString(RANK_TIME_TYPE_KEY))) {
			rankType = bd.getString(RANK_TIME_TYPE_KEY);
			/* 没收到uid时作为当前自己 */
			if (TextUtils.isEmpty(getIntent().getStringExtra("uid"))) {
				// With no "uid" extra, the stored user's own id is used.
				userId = PrefUtil.getUserId(this);
			} else {
				userId = getIntent().getStringExtra("uid");
			}
			mRankList = (ListView) findViewById(R.id.rankboard_list_view_timeline);
			mRankOfFriend = (Button) findViewById(R.id.rankboard_rank_friend);
			mRankOfCity = (Button) findViewById(R.id.rankboard_rank_city);
			mRankOfAll = (Button) findViewById(R.id.rankboard_rank_all);

			// A non-empty value that matches none of the three values leaves type unset and no tab
			// highlighted.
			if (!TextUtils.isEmpty(bd.getString(RANK_CATEGORY_TYPE_KEY))) {
				String categoryType = bd.getString(RANK_CATEGORY_TYPE_KEY);
				if (categoryType.equals(RANK_FRIEND_VALUE)) {
					type = RankingType.FRIENDS;
					setButtonFocus(1);
				} else if (categoryType.equals(RANK_CITY_VALUE)) {
					type = RankingType.CITY;
					setButtonFocus(2);
				} else if (categoryType.equals(RANK_ALL_VALUE)) {
					type = RankingType.ALL;
					setButtonFocus(3);
				}
			} else {
				// default with rank of friend
				type = RankingType.FRIENDS;
				setButtonFocus(1);
			}
			mListAdapter = new RankListAdapter(this, rankType, userId);
			mRankList.setAdapter(mListAdapter);
			mRankList.setSmoothScrollbarEnabled(true);
			mRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Tapping your own row opens UserSummaryNewbieActivity. Tapping any other row
					// opens UserSummaryOthersActivity in a new task. Both get the user id as "id".
					PointsRanking pr = (PointsRanking) mListAdapter
							.getItem(position);
					String _userId = pr.getUserId();
					if (!PrefUtil.getUserId(RankBoardActivity.this).equals(
							_userId)) {
						Intent intent = new Intent(RankBoardActivity.this,
								UserSummaryOthersActivity.class);
						intent.putExtra("id", _userId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						Intent intent = new Intent(RankBoardActivity.this,
								UserSummaryNewbieActivity.class);
						intent.putExtra("id", _userId);
						startActivity(intent);
					}
				}
			});

			// Logic For Button Clicked
			mRankOfFriend.requestFocus();
			// Focus goes to the friends tab whatever category was chosen; the visible highlight
			// comes from setButtonFocus, not from focus.
			mRankOfFriend.requestFocusFromTouch();
			mRankOfFriend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.requestFocusFromTouch();
					v.requestFocus();
					// The guard skips the restyle and the reload when this tab is already the
					// selected category; the other two handlers work the same way.
					if (!type.equals(RankingType.FRIENDS)) {
						type = RankingType.FRIENDS;
						setButtonFocus(1);
						doUpdate(type);
					}
				}
			});
			mRankOfCity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.requestFocusFromTouch();
					v.requestFocus();
					if (!type.equals(RankingType.CITY)) {
						type = RankingType.CITY;
						setButtonFocus(2);
						doUpdate(type);
					}
				}
			});
			mRankOfAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.requestFocusFromTouch();
					v.requestFocus();
					if (!type.equals(RankingType.ALL)) {
						type = RankingType.ALL;
						setButtonFocus(3);
						doUpdate(type);
					}
				}
			});
			// Initial load for the category chosen above.
			doUpdate(type);
		}
	}

	/**
	 * Index 1 is friends, 2 is city and 3 is all. The chosen tab gets the onfocus drawable and
	 * white text, the other two get the default drawable and grey 0xFF959595 text. Any other index
	 * changes nothing.
	 */
	private void setButtonFocus(int index) {
		switch (index) {
		case 1:
			mRankOfFriend.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_black_tab_bottom_onfocus));
			mRankOfFriend.setTextColor(Color.WHITE);
			mRankOfCity.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_black_tab_bottom_default));
			mRankOfCity.setTextColor(0xFF959595);
			mRankOfAll.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_black_tab_bottom_default));
			mRankOfAll.setTextColor(0xFF959595);
			break;
		case 2:
			mRankOfFriend.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_black_tab_bottom_default));
			mRankOfFriend.setTextColor(0xFF959595);
			mRankOfCity.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_black_tab_bottom_onfocus));
			mRankOfCity.setTextColor(Color.WHITE);
			mRankOfAll.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_black_tab_bottom_default));
			mRankOfAll.setTextColor(0xFF959595);
			break;
		case 3:
			mRankOfFriend.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_black_tab_bottom_default));
			mRankOfFriend.setTextColor(0xFF959595);
			mRankOfCity.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_black_tab_bottom_default));
			mRankOfCity.setTextColor(0xFF959595);
			mRankOfAll.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_black_tab_bottom_onfocus));
			mRankOfAll.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}

	}

	/**
	 * A new task starts only when ActivityUtil.checkTask returns false for the previous one, so
	 * taps during a load may be dropped.
	 */
	private void doUpdate(RankingType type) {
		if (!ActivityUtil.checkTask(updateRankTask)) {
			updateRankTask = new UpdateRankTask().execute(type);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent resume and pause calls are paired across the two lifecycle methods.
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
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is removed before state is saved, so the managed dialog is not
		// restored after recreation.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	private class UpdateRankTask extends
			AsyncTask<RankingType, Void, List<PointsRanking>> {

		/**
		 * Set in doInBackground and read in onPostExecute to choose between showing data and
		 * handling the error.
		 */
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Clearing first stops rows from the previous category mixing with the new results
			// while loading.
			mListAdapter.clear();
			mListAdapter.notifyDataSetChanged();
			showDialog(DialogId.LOADING);
		}

		@Override
		protected List<PointsRanking> doInBackground(RankingType... types) {
			List<PointsRanking> result = null;
			RankingType type = types[0];
			try {
				APIAgent agent = ActivityUtil.getAgent(RankBoardActivity.this);
				String json = "";
				if (rankType.equals(RANK_WEEK_VALUE)) {
					json = agent.doPointsRankingOfWeek(
							PrefUtil.getAuthorization(RankBoardActivity.this),
							userId, type);
					logger.d(json);
				} else if (rankType.equals(RANK_TOTAL_VALUE)) {
					json = agent.doPointsRankingOfAll(
							PrefUtil.getAuthorization(RankBoardActivity.this),
							userId, type);
					logger.d(json);
				}
				// Any exception from the request or from parsing is caught below and becomes an
				// error response, with a null result.
				result = JsonUtil.toPointsRankingList(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<PointsRanking> result) {
			// On success the rows are appended. On failure ActivityUtil handles the message. The
			// dialog is removed in both cases.
			if (response.isSuccess()) {
				mListAdapter.addAll(result);
				mListAdapter.notifyDataSetChanged();
			} else {
				ActivityUtil.handleResponse(RankBoardActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}

	}
}
