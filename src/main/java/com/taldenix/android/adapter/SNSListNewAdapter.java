/*
 * Binds search-result users into friend rows. Each row has an add button, a label for where the
 * match came from, and a cached avatar thumbnail. Tapping the button starts a follow task through
 * doFollowFriend. When the hosting screen later calls markUserAdded with that user's id, the row's
 * pressed flag is set and the list redraws with the button disabled. The pressed flag on each
 * UserSearch is the only per-row state, and checkAddAllBtnVisibility and checkAddAllBtnEnabled
 * read the same list to drive an add-all control. The constructor casts the context, so it must be
 * an AddFriendFromMailNewActivity.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.AddFriendFromMailNewActivity;
import com.taldenix.android.AddFriendMessageActivity;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.action.task.FriendFollowTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.UserSearch;

public class SNSListNewAdapter extends BaseObservableListAdapter<UserSearch> {
	private LayoutInflater layoutInflater;

	/**
	 * Holds the most recent follow task. doFollowFriend starts a new one only when
	 * ActivityUtil.checkTask returns false for it. It is null until the first tap.
	 */
	private AsyncTask<?, ?, ?> followFriendTask;
	private AddFriendFromMailNewActivity activity;

	public SNSListNewAdapter(Context context) {
		super(context);
		// The cast throws ClassCastException for any other context. The activity is used for
		// string lookups and is handed to the follow task.
		activity = (AddFriendFromMailNewActivity)context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent with attachToRoot false applies the parent's layout params
			// without adding the row to it. Recycled views skip this step.
			convertView = layoutInflater.inflate(R.layout.list_item_mail_contact_new, parent, false);
		}
		TextView userName = (TextView)convertView.findViewById(R.id.text_user_name);
		TextView targetTextView = (TextView)convertView.findViewById(R.id.text_target);
		ImageView userImage = (ImageView)convertView.findViewById(R.id.iv_avatar);
		// Final so the click listener below captures this row's user. The listener is replaced on
		// every bind, because a recycled row would otherwise act on the user it showed before.
		final UserSearch user = (UserSearch)list.get(position);

		Button btn_add_friend = (Button)convertView.findViewById(R.id.btn_add_friend);
		btn_add_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFollowFriend(user);
			}
		});
		// Pressed rows get the following label and a disabled button. All other rows get the
		// invite label and stay clickable.
		if (user.isPressed()) {
			btn_add_friend.setTextColor(Color.parseColor("#FF999999"));
			btn_add_friend.setShadowLayer(1, 0, -1, Color.parseColor("#1AFFFFFF"));
			btn_add_friend.setText(R.string.following);
			btn_add_friend.setEnabled(false);
		} else {
			btn_add_friend.setTextColor(Color.parseColor("#FFFFFFFF"));
			btn_add_friend.setShadowLayer(1, 0, -1, Color.parseColor("#FFAB4208"));
			btn_add_friend.setText(R.string.text_friends_invite);
			btn_add_friend.setEnabled(true);
		}

		btn_add_friend.setEnabled(!user.isPressed());
		userName.setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));
		// An empty target hides the label. A recognized target key shows its localized name,
		// followed by ": " and the target name when that is non-empty. For example, a contact row
		// with target name N reads as the contacts label, a colon and N. Any key not listed in the
		// chain below also ends up hidden.
		if (TextUtils.isEmpty(user.getTarget())) {
			targetTextView.setVisibility(View.GONE);
		} else {
			targetTextView.setVisibility(View.VISIBLE);
			String target = user.getTarget();

			if (target.equals("google")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_google));
				} else {
					targetTextView.setText(activity.getString(R.string.text_google) + ": " + user.getTargetName());
				}
			} else if (target.equals("msn")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_msn));
				} else {
					targetTextView.setText(activity.getString(R.string.text_msn) + ": " + user.getTargetName());
				}
			} else if (target.equals("sina")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_weibo));
				} else {
					targetTextView.setText(activity.getString(R.string.text_weibo) + ": " + user.getTargetName());
				}
			} else if (target.equals("renren")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_renren));
				} else {
					targetTextView.setText(activity.getString(R.string.text_renren) + ": " + user.getTargetName());
				}
			} else if (target.equals("kaixin001")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_kaixin001));
				} else {
					targetTextView.setText(activity.getString(R.string.text_kaixin001) + ": " + user.getTargetName());
				}
			} else if (target.equals("qq")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_qq));
				} else {
					targetTextView.setText(activity.getString(R.string.text_qq) + ": " + user.getTargetName());
				}
			} else if (target.equals("qzone")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_qq_number));
				} else {
					targetTextView.setText(activity.getString(R.string.text_qq_number) + ": " + user.getTargetName());
				}
			} else if (target.equals("douban")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_douban));
				} else {
					targetTextView.setText(activity.getString(R.string.text_douban) + ": " + user.getTargetName());
				}
			} else if (target.equals("fanfou")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_fanfou));
				} else {
					targetTextView.setText(activity.getString(R.string.text_fanfou) + ": " + user.getTargetName());
				}
			} else if (target.equals("facebook")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_facebook));
				} else {
					targetTextView.setText(activity.getString(R.string.text_facebook) + ": " + user.getTargetName());
				}
			} else if (target.equals("twitter")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_twitter));
				} else {
					targetTextView.setText(activity.getString(R.string.text_twitter) + ": " + user.getTargetName());
				}
			} else if (target.equals("plurk")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_plurk));
				} else {
					targetTextView.setText(activity.getString(R.string.text_plurk) + ": " + user.getTargetName());
				}
			} else if (target.equals("contact")) {
				if (TextUtils.isEmpty(user.getTargetName())) {
					targetTextView.setText(activity.getString(R.string.text_contacts));
				} else {
					targetTextView.setText(activity.getString(R.string.text_contacts) + ": " + user.getTargetName());
				}
			} else {
				targetTextView.setVisibility(View.GONE);
			}
		}
		// The avatar address comes from getUri, and the default avatar drawable is passed to
		// setCacheImage as the placeholder.
		String userAvatar = getUri(user);
		setCacheImage(userImage, userAvatar, R.drawable.img_default_avatar);

		// Tagging the row with its user lets code that holds the view read the UserSearch back.
		convertView.setTag(user);
		return convertView;
	}

	@Override
	public String getUri(UserSearch u) {
		return u.getAvatarThumb();
	}

	private void addFriend(UserSearch user) {
		Intent intent = new Intent(activity, AddFriendMessageActivity.class);
		intent.putExtra("user", user.getUser());
		intent.putExtra("sync_target", user.getTarget());
		activity.startActivityForResult(intent, RequestCodeId.REQUEST_ADDFRIEND);
	}

	/**
	 * 关注新好友
	 */
	private void doFollowFriend(UserSearch user) {
		// Starts FriendFollowTask with the wrapped user's id and this row's target. The returned
		// task is kept so that checkTask gates repeated taps.
		if (!ActivityUtil.checkTask(followFriendTask)) {
			followFriendTask = new FriendFollowTask(activity, user.getUser().getId(), user.getTarget(), activity).execute(new Void[0]);
		}
	}

	/**
	 * 将对应用户标记为已添加，更新界面
	 */
	public void markUserAdded(String id) {
		// A null id is ignored. Otherwise only the first user whose id matches is marked, the list
		// redraws once and the loop stops, so a duplicate id later in the list keeps its state.
		if (id != null) {
			for (UserSearch user : list) {
				if (id.equals(user.getId())) {
					user.setPressed(true);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public boolean checkAddAllBtnVisibility() {
		// True whenever the list holds at least one user.
		return list.size() > 0;
	}

	public boolean checkAddAllBtnEnabled() {
		// Returns true as soon as any user is not yet pressed. An empty or fully pressed list
		// yields false, so the add-all control turns off once every row is followed.
		for (UserSearch user : list) {
			if (!user.isPressed()) {
				return true;
			}
		}
		return false;
	}
}
