/*
 * Binds EventsTimeline entries to simple friend-map rows showing an avatar, a display name and a
 * relative creation time, all read from each entry's remark.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.model.EventsTimeline;

public class FriendsMapListAdapter extends BaseObservableListAdapter<EventsTimeline> {

	private LayoutInflater layoutInflater;

	private Activity activity;

	public FriendsMapListAdapter(Context context) {
		super(context);
		this.activity = (Activity) context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every view touched below must be reset on each
		// call; all three are set every time, so nothing stale from another entry remains.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_friends_map, null);
		}

		ImageView avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
		TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
		TextView createOnText = (TextView) convertView.findViewById(R.id.text_create_on);

		EventsTimeline timeline = list.get(position);
		String userAvatar = this.getUri(timeline);
		this.setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
		userNameText.setText(DataUtil.getAlternativeString(timeline.getRemark().getUserNick(), timeline.getRemark()
				.getUserName()));
		createOnText.setText(ActivityUtil.toRelativeDateString(activity, timeline.getCreateOn()));
		return convertView;
	}

	/**
	 * Requires getRemark() to be non-null, just as the name lookup in getView does.
	 */
	public String getUri(EventsTimeline t) {
		return t.getRemark().getUserAvatarThumb();
	}
}
