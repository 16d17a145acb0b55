/*
 * Fills a grid with user avatars. A user whose avatar is the marker "more_friend" gets a local
 * image instead of a loaded one; every other user loads the thumbnail or full avatar from getUri.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.User;

public class UserAvatarAdapter extends BaseObservableListAdapter<User> {

	private Context context;

	public UserAvatarAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_avatar, parent, false);
		}

		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_avatar);
		User user = list.get(position);
		
		// The marker is compared after trimming, so surrounding spaces still match.
		if(user.getAvatar() != null 
				&& user.getAvatar().trim().equals("more_friend") ){
			iv.setImageResource(R.drawable.more_friend);
		}else{
			String userAvatar = this.getUri(user);
			setCacheImage(iv, userAvatar, R.drawable.img_default_avatar);
		}
		
		return convertView;
	}

	@Override
	public String getUri(User u) {
		// The thumbnail wins unless it is null, empty or the literal text "null"; in those cases
		// the full avatar URL is used.
		return u.getAvatarThumb() != null && !u.getAvatarThumb().equals("") && !u.getAvatarThumb().equals("null") ? u.getAvatarThumb() : u.getAvatar();
	}

}
