/*
 * Renders followed users (AttentionFriend) as rows with avatar, nick and a remove button, and
 * sends follow-status changes to the server in the background. setMode only changes a flag that
 * getView and the click handler read, so button visibility changes once rows are rebuilt through
 * getView. A click in removal mode stores the user's id on the hosting AttentionFriendListActivity
 * and asks that activity's parent to show the delete confirmation dialog. watchFriend starts a
 * watchFriendTask only when ActivityUtil.checkTask returns false for the previous one, and the
 * task only logs the outcome.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.AttentionFriendListActivity;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.AttentionFriend;

public class WatchUserListAdapter extends BaseObservableListAdapter<AttentionFriend> {
	private final Logger logger = Logger.getInstance(getClass());
	private LayoutInflater layoutInflater;
	/**
	 * Overwritten on every getView call, so it refers to the button of the last row bound, not to
	 * any particular user.
	 */
	private ImageView removeBtn;
	/**
	 * Holds the row view most recently inflated here; calls that reuse a passed-in view leave it
	 * unchanged.
	 */
	public View mConvertView;
	/**
	 * Last task started by watchFriend, kept so the next call can check it before starting
	 * another.
	 */
	private AsyncTask<Integer, Void, String> watchFriendTask;

	/** 标示符，true表示移除状态，false表示非移除状态 */
	private boolean mode;
	/**
	 * Must be an AttentionFriendListActivity hosted in a parent activity, because the click
	 * handler casts to that type and calls getParent().
	 */
	private Activity activity;

	public WatchUserListAdapter(Activity context) {
		super(context);
		this.activity = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_watch_user,
					null);
			mConvertView = convertView;
		}

		AttentionFriend user = list.get(position);
		ImageView avatarImage = (ImageView) convertView
				.findViewById(R.id.image_default_avatar);
		TextView userNameText = (TextView) convertView
				.findViewById(R.id.text_user_name);
		removeBtn = (ImageView) convertView.findViewById(R.id.remove_watch_btn);
		if (mode) {
			removeBtn.setVisibility(View.VISIBLE);
		} else {
			removeBtn.setVisibility(View.GONE);
		}
		// The row's user travels on the button tag, so the shared click logic reads the clicked
		// user from the view rather than from position.
		removeBtn.setTag(user);
		// The listener checks mode again at click time, so after setMode(false) a click does
		// nothing even while a not-yet-rebuilt row still shows the button.
		removeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.d(v + "----------" + mode);
				if (mode) {
					((AttentionFriendListActivity) activity)
							.setRemove_uid(((AttentionFriend) v.getTag())
									.getId());
					// dialog id of the remove confirmation in the parent activity
					activity.getParent().showDialog(DialogId.DELETE_WATCH_FRIEND);
				}
			}
		});
		String userAvatar = getUri(user);
		setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
		userNameText.setText(user.getNick());

		// Tagging the row with its user lets code holding the row view get the bound
		// AttentionFriend.
		convertView.setTag(user);

		return convertView;
	}

	@Override
	public String getUri(AttentionFriend u) {
		return u.getAvatar_url();
	}

	public void setMode(boolean mode) {
		this.mode = mode;
	}

	/**
	 * friend_id and status reach the API call as params[0] and params[1], in that order.
	 */
	public void watchFriend(int friend_id, int status) {
		if (!ActivityUtil.checkTask(watchFriendTask)) {
			watchFriendTask = new watchFriendTask().execute(friend_id, status);
		}
	}

	private class watchFriendTask extends AsyncTask<Integer, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Returns the raw JSON text, or null when the call throws; response records success or
			// the exception for onPostExecute on the UI thread.
			String result = null;
			APIAgent agent = ActivityUtil.getAgent(activity);
			try {
				String jsonStr = agent.watchFriends(
						PrefUtil.getAuthorization(activity), params[0],params[1]);
				logger.d("watch friend reuslt: " + jsonStr);
				result = jsonStr;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both branches of doInBackground set response, so it is non-null here; the outcome is
			// only logged and no view is updated.
			if (response.isSuccess()) {
				logger.d("success watch friend task @ adapter");
			} else {
				logger.d("fail watch friend task @ adapter");
			}
		}
	}
}
