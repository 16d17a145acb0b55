/*
 * Binds VenueSchedule entries to the brief user-at-venue row, showing the cached avatar, a name
 * that DataUtil.getAlternativeString picks from nick and name, and the entry's relative time.
 * getUri supplies the avatar address that setCacheImage loads.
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
import com.taldenix.android.nativeapp.model.VenueSchedule;

@Deprecated
public class UserListVenueScheduleAdapter extends BaseObservableListAdapter<VenueSchedule> {
	private Activity activity;

	private LayoutInflater layoutInflater;

	public UserListVenueScheduleAdapter(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws.
		activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row uses the same layout, so any recycled view is reused as it is; all three
		// fields are overwritten on each call.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_user_venue, null);
		}
		VenueSchedule vs = list.get(position);
		ImageView avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar_venue);
		TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name_venue);
		TextView userCreateOnText = (TextView) convertView.findViewById(R.id.text_user_name_venue_time);
		String userAvatar = getUri(vs);
		setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
		userNameText.setText(DataUtil.getAlternativeString(vs.getNick(), vs.getName()));
		userCreateOnText.setText(ActivityUtil.toRelativeDateString(activity,vs.getCreatedOn()));
		convertView.setTag(vs);
		return convertView;
	}

	@Override
	public String getUri(VenueSchedule t) {
		return t.getAvatarThumb();
	}

}
