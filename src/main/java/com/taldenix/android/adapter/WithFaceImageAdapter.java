/*
 * Shows a row of user avatars, each loaded through the base adapter's image cache and forced to a
 * 35 dp square. Passing an EventsTimelineAdapter adds this adapter to that adapter's sub-adapter
 * list; passing null skips the registration.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.User;

public class WithFaceImageAdapter extends BaseObservableListAdapter<User> {
	private LayoutInflater layoutInflater;
	private int height;

	public WithFaceImageAdapter(Context context, EventsTimelineAdapter adapter) {
		super(context);
		this.layoutInflater = LayoutInflater.from(context);
		// 35 dp is converted to pixels once here and used as both width and height of every
		// avatar.
		this.height = (int) ViewUtil.dipToPx(context, 35);
		if (adapter != null)
			adapter.getSubAdapters().add(this);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_user_image,
					null);
		}
		if (list.get(position) instanceof User) {
			User with = list.get(position);

			ImageView friendImage = (ImageView) convertView
					.findViewById(R.id.image_default_avatar);

			String userAvatar = getUri(with);
			// The background is cleared so only the cached image or the default avatar shows.
			friendImage.setBackgroundResource(R.color.transparent);
			setCacheImage(friendImage, userAvatar,
					R.drawable.img_default_avatar, true);
			// Layout params are replaced on each bind, which requires the avatar to sit inside a
			// RelativeLayout.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					height, height);
			friendImage.setLayoutParams(lp);

			convertView.setTag(with);
		} else
			convertView = null;
		return convertView;
	}

	@Override
	public String getUri(User t) {
		return t.getAvatar();
	}

}
