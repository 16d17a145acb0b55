/*
 * Lists recent check-ins at one venue, loaded ten at a time, with a "show more" footer. onCreate
 * needs a stored user id and a "venue" extra and finishes without them. Otherwise it builds the
 * list, registers as an observer of the shared RemoteResourceManager and loads the first page.
 * UpdateDataTask fetches a page and advances page. On success, setupEvents appends the items to
 * both eventTimelineList and the adapter and fills the user header from the first item. On failure
 * the page counter is rolled back. Comment results returned from CommentActivity are copied onto
 * the matching item.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.RecentCheckinHereAdapter;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.NewestTimeline;
import com.taldenix.android.nativeapp.model.StatusesList;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.Venue;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RecentCheckinHereActivity extends Activity implements Observer {
	private RecentCheckinHereAdapter adapter;
	private AsyncTask<Void, Void, Void> updateDataTask;
	private RemoteResourceManager manager;
	private ListView lv_checkin;
	private TextView tv_title_text;
	private ImageView iv_avatar;
	private TextView tv_username;
	private TextView tv_venuename;
	private View ll_name_bar;
	private View loadingBar;
	private View showMoreButton;
	private View loadingView;
	private String userid;
	private Venue venue;
	private User user;
	/**
	 * Mirrors the adapter's items in the same order; the item click handler indexes into it by
	 * list position.
	 */
	private List<NewestTimeline> eventTimelineList;
	/**
	 * The next 1-based page to request. It is advanced after each request and decremented again
	 * when that request fails.
	 */
	private int page = 1;
	private boolean hasMore = true;
	private static final int COUNT = 10;// 默认取10个
	private Logger logger = Logger.getInstance(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventTimelineList = new ArrayList<NewestTimeline>();
		manager = ((TaldeNixApplication) getApplication())
				.getRemoteResourceManager();
		userid = PrefUtil.getUserId(this);
		venue = (Venue) getIntent().getSerializableExtra("venue");
		// Without a user id or a venue there is nothing to query, so the activity closes at once.
		if (TextUtils.isEmpty(userid) || venue == null) {
			finish();
			logger.d("finished");
		} else {
			setContentView(R.layout.recent_checkin_here);
			// The second argument is true when the stored feed big-view flag is 0.
			adapter = new RecentCheckinHereAdapter(
					this,
					PrefUtil.getFeedBigViewFlag(this) == 0,
					ViewUtil.getBigImageSize(this));
			loadingView = LayoutInflater.from(this).inflate(R.layout.loading,
					null, false);
			loadingBar = loadingView.findViewById(R.id.view_loading);
			showMoreButton = loadingView.findViewById(R.id.button_show_more);
			showMoreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					doUpdateDataTask();
				}
			});
			tv_title_text = (TextView) findViewById(R.id.tv_title_text);
			iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
			tv_username = (TextView) findViewById(R.id.tv_username);
			tv_venuename = (TextView) findViewById(R.id.tv_venuename);
			lv_checkin = (ListView) findViewById(R.id.lv_checkin);
			ll_name_bar = findViewById(R.id.ll_name_bar);

			// The footer is added before setAdapter, which older ListView versions require.
			// Passing false makes it unselectable, so footer taps never reach the item click
			// handler.
			lv_checkin.addFooterView(loadingView, null, false);
			lv_checkin.setAdapter(adapter);
			lv_checkin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(RecentCheckinHereActivity.this,
							CommentActivity.class);
					// Built from the tapped item plus the venue. The small and thumb avatar fields
					// both reuse the full avatar URL.
					CommonEvent ce = new CommonEvent(
							eventTimelineList.get(position), venue);
					ce.setUserAvatarSmall(ce.getUserAvatar());
					ce.setUserAvatarThumb(ce.getUserAvatar());
					intent.putExtra("common_event", ce);
					startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
				}
			});
			adapter.setVenue(venue);
			tv_title_text.setText(venue.getName());
			manager.addObserver(this);
			doUpdateDataTask();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.deleteObserver(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCodeId.COMMENT_NOREFRESH) {
				// Missing extras default to 0 or false. Only the first item whose id equals pid is
				// updated, and a result that is not OK just redraws the list.
				String pid = data.getStringExtra("pid");
				int commentcount = data.getIntExtra("commentcount", 0);
				int likecount = data.getIntExtra("like_count", 0);
				boolean isLike = data.getBooleanExtra("islike", false);
				LikeType mLikeType = LikeType.changeToLikeType(data.getIntExtra("like_type", 0));
				if(!TextUtils.isEmpty(pid)) {
					for(int i = 0;i<adapter.getCount();i++) {
						NewestTimeline e = adapter.getItem(i);
						if(e.getId().equals(pid)) {
							e.setNumComments(commentcount);
							e.setLike(isLike);
							e.setNumLikes(likecount);
							e.setLike_type(mLikeType);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}else {
			adapter.notifyDataSetChanged();
		}
	}

	private void doUpdateDataTask() {
		if (!ActivityUtil.checkTask(updateDataTask)) {
			updateDataTask = new UpdateDataTask().execute();
		}
	}

	private void setupEvents(StatusesList list) {
		// A null list changes nothing. The header user is taken once, from the first item of the
		// first non-empty page.
		if (list != null) {
			handleMore(list.isHasMore());
			List<NewestTimeline> timelines = list.getItems();
			if (user == null && timelines != null && timelines.size() > 0) {
				setupUser(timelines.get(0));
			}
			eventTimelineList.addAll(timelines);
			adapter.addAll(timelines);
			adapter.notifyDataSetChanged();
		}
	}

	private void setupUser(NewestTimeline timeline) {
		user = timeline.getUser();
		tv_username.setText(user.getNick());
		tv_venuename.setText(venue.getName());
		ll_name_bar.setVisibility(View.VISIBLE);
		updateAvatarImage();
	}

	/**
	 * Stores the flag and shows or hides the show-more button to match.
	 */
	private void handleMore(boolean hasMore) {
		this.hasMore = hasMore;
		if (hasMore) {
			showMoreButton.setVisibility(View.VISIBLE);
			logger.d("HAS MORE");
		} else {
			showMoreButton.setVisibility(View.GONE);
			logger.d("NO MORE");
		}
	}

	@Override
	public void update(Observable observable, final Object data) {
		if (user != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (data.equals(user.getAvatar())) {
						updateAvatarImage();
					}
				}
			});
		}
	}

	private void updateAvatarImage() {
		if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
			// Loads the avatar through the shared cache, with the default avatar as placeholder.
			ViewUtil.setCacheImage(manager, iv_avatar, user.getAvatar(),
					R.drawable.img_default_avatar, true);
		}
	}

	private class UpdateDataTask extends AsyncTask<Void, Void, Void> {

		private ResponseMessage message;
		private StatusesList list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The show-more button is hidden while loading so it cannot start a second request.
			showMoreButton.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				APIAgent agent = ActivityUtil.getAgent(RecentCheckinHereActivity.this);
				logger.d("UserId : " + userid + " GUID : "
						+ venue.getGuid() + "");
				// page++ sends the current page and then advances: the first call requests page 1
				// and leaves page at 2.
				String jsonString = agent.doStatusesListV3(
						PrefUtil.getAuthorization(RecentCheckinHereActivity.this),
						userid, venue.getGuid(),
						"checkin", "", page++, COUNT, 0);
				logger.d(jsonString);
				list = JsonUtil.toStatusesListInParams(jsonString);
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				message = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadingBar.setVisibility(View.GONE);
			if (message.isSuccess()) {
				setupEvents(list);
			} else {
				// The rollback makes the next tap retry the same page: if the page 2 request
				// fails, page goes from 3 back to 2. handleMore brings back the button that
				// onPreExecute hid, using the last known hasMore.
				--page;
				handleMore(hasMore);
				ActivityUtil.handleResponse(RecentCheckinHereActivity.this, message);
			}
		}
	}
}
