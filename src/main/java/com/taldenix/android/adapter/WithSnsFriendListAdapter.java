/*
 * Lists SNS friends under String section headers, showing each friend's avatar, source name,
 * network badge and a check mark taken from the friend's isChecked state. Both headers and friend
 * rows inflate a new view on each getView call, so selection shows only after the item's checked
 * state changes and the row is rebuilt. Headers, added through addTitle, are disabled by isEnabled
 * so only friend rows respond to clicks.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.SNSFriends.SNSFriend;

public class WithSnsFriendListAdapter extends BaseObservableListAdapter<Object> {
	private LayoutInflater layoutInflater;

	public WithSnsFriendListAdapter(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.get(position) instanceof String) {
			convertView = layoutInflater.inflate(R.layout.with_header, null);
			TextView headerText = (TextView) convertView
					.findViewById(R.id.header_text);
			headerText.setText((String) list.get(position));
		} else if (list.get(position) instanceof SNSFriend) {
			SNSFriend snsFriend = (SNSFriend) list.get(position);
			convertView = layoutInflater.inflate(
					R.layout.list_item_friend_with, null);
			ImageView avatarImage = (ImageView) convertView
					.findViewById(R.id.image_default_avatar);
			TextView userNameText = (TextView) convertView
					.findViewById(R.id.text_user_name);
			ImageView snsImage = (ImageView) convertView
					.findViewById(R.id.sns_image);
			ImageView checkImage = (ImageView) convertView
					.findViewById(R.id.with_select_image);
			// Hidden first so the mark reflects only isChecked for the newly inflated row.
			checkImage.setVisibility(View.INVISIBLE);
			if (snsFriend != null) {
				// An empty avatar or source name leaves that view as inflated.
				if (!TextUtils.isEmpty(snsFriend.getAvatar())) {
					setCacheImage(avatarImage, snsFriend.getAvatar(),
							R.drawable.img_default_avatar);
				}
				if (!TextUtils.isEmpty(snsFriend.getSource_name())) {
					userNameText.setText(snsFriend.getSource_name());
				}
				
				String type = snsFriend.getSource();
				// An empty source leaves the badge as inflated; an unrecognized non-empty source
				// hides it.
				if(!TextUtils.isEmpty(type)){
					snsImage.setVisibility(View.VISIBLE);
					if(type.equals("sina")){
						snsImage.setImageResource(R.drawable.ic_ff_sina);
					}else if(type.equals("qq")){
						snsImage.setImageResource(R.drawable.ic_ff_qq);
					}else if(type.equals("renren")){
						snsImage.setImageResource(R.drawable.ic_ff_renren);
					}else if(type.equals("kaixin001")){
						snsImage.setImageResource(R.drawable.ic_ff_kaixin001);
					}else if(type.equals("douban")){
						snsImage.setImageResource(R.drawable.ic_ff_douban);
					}else if(type.equals("fanfou")){
						snsImage.setImageResource(R.drawable.ic_ff_fanfou);
					}else if(type.equals("facebook")){
						snsImage.setImageResource(R.drawable.ic_ff_facebook);
					}else if(type.equals("twitter")){
						snsImage.setImageResource(R.drawable.ic_ff_twitter);
					}else if(type.equals("plurk")){
						snsImage.setImageResource(R.drawable.ic_ff_plurk);
					}else{
						snsImage.setVisibility(View.GONE);
					}
				}
				
				if(snsFriend.isChecked()){
					checkImage.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Every row, header included, is tagged with its list item so code holding the view can
		// tell a header from an SNSFriend.
		convertView.setTag(list.get(position));
		return convertView;
	}

	@Override
	public String getUri(Object o) {
		// A URI comes back only when both user id and avatar are non-empty, e.g. a friend with an
		// avatar but an empty user id yields null.
		if (o instanceof SNSFriend) {
			SNSFriend u = (SNSFriend) o;
			if (u != null) {
				if (!TextUtils.isEmpty(u.getUser_id())) {
					if (!TextUtils.isEmpty(u.getAvatar())) {
						return u.getAvatar();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Appends at the end of the list, so headers and friends must be added in display order.
	 */
	public void addTitle(String title) {
		list.add(title);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be selected; an item of any other type falls back to the base adapter's
		// answer.
		if (list.get(position) instanceof String) {
			return false;
		} else if (list.get(position) instanceof SNSFriend) {
			return true;
		} else {
			return super.isEnabled(position);
		}
	}
}
