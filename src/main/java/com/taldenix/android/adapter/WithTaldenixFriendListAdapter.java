/*
 * Builds a selection list that mixes String section headers with RecentWithFriend and
 * TaldenixFriend rows, all drawn with the same friend row layout. Recent entries whose target is
 * "taldenix" show the Taldenix avatar and nick, other recent entries show only the source nick,
 * and either can show a network badge when both source id and source are present and recognized.
 * TaldenixFriend rows show avatar and nick but never touch the badge. A friend row shows its check
 * mark when the item's isChecked flag is set, and headers are disabled so only friend rows are
 * selectable.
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
import com.taldenix.android.nativeapp.model.TaldenixFriends;
import com.taldenix.android.nativeapp.model.TaldenixFriends.TaldenixFriend;
import com.taldenix.android.nativeapp.model.RecentWithFriends;
import com.taldenix.android.nativeapp.model.RecentWithFriends.RecentWithFriend;

/**
 * Mixed list: String entries are section headers, RecentWithFriend and TaldenixFriend entries are
 * selectable friend rows.
 */
public class WithTaldenixFriendListAdapter extends
		BaseObservableListAdapter<Object> {
	private LayoutInflater layoutInflater;

	public WithTaldenixFriendListAdapter(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(list.get(position) instanceof String){
			convertView = layoutInflater.inflate(R.layout.with_header, null);
			TextView headerText = (TextView) convertView
					.findViewById(R.id.header_text);
			headerText.setText((String) list.get(position));
		}else if(list.get(position) instanceof RecentWithFriends.RecentWithFriend){
			RecentWithFriend rwf = (RecentWithFriend) list.get(position);
			convertView = layoutInflater.inflate(
					R.layout.list_item_friend_with, null);

			ImageView avatarImage = (ImageView) convertView
					.findViewById(R.id.image_default_avatar);
			TextView userNameText = (TextView) convertView
					.findViewById(R.id.text_user_name);
			ImageView checkImage = (ImageView) convertView
					.findViewById(R.id.with_select_image);
			// Only recent-entry rows look up the badge view; TaldenixFriend rows leave it as
			// inflated.
			ImageView snsImage = (ImageView) convertView.findViewById(R.id.sns_image);
			// The target check below calls equals on getTarget(), so every RecentWithFriend must
			// carry a non-null target.
			if (rwf != null) {
				// Taldenix targets show the Taldenix avatar and nick; other targets show only the
				// source nick and no avatar.
				if (rwf.getTarget().equals("taldenix")) {

					setCacheImage(avatarImage, rwf.getTaldenix_avatar(),
							R.drawable.img_default_avatar);
					userNameText.setText(rwf.getTaldenix_nick());

					// The badge is set only when both source id and source are non-empty;
					// otherwise it stays as inflated, e.g. source "sina" with an empty source id
					// shows no sina icon.
					if (TextUtils.isEmpty(rwf.getSource_id())
							|| TextUtils.isEmpty(rwf.getSource())) {
					} else {
						String type = rwf.getSource();
						if (!TextUtils.isEmpty(type)) {
							snsImage.setVisibility(View.VISIBLE);
							if (type.equals("sina")) {
								snsImage.setImageResource(R.drawable.ic_ff_sina);
							} else if (type.equals("qq")) {
								snsImage.setImageResource(R.drawable.ic_ff_qq);
							} else if (type.equals("renren")) {
								snsImage.setImageResource(R.drawable.ic_ff_renren);
							} else if (type.equals("kaixin001")) {
								snsImage.setImageResource(R.drawable.ic_ff_kaixin001);
							} else if (type.equals("douban")) {
								snsImage.setImageResource(R.drawable.ic_ff_douban);
							} else if (type.equals("fanfou")) {
								snsImage.setImageResource(R.drawable.ic_ff_fanfou);
							} else if (type.equals("facebook")) {
								snsImage.setImageResource(R.drawable.ic_ff_facebook);
							} else if (type.equals("twitter")) {
								snsImage.setImageResource(R.drawable.ic_ff_twitter);
							} else if (type.equals("plurk")) {
								snsImage.setImageResource(R.drawable.ic_ff_plurk);
							}else{
								// A non-empty but unrecognized source hides the badge.
								snsImage.setVisibility(View.GONE);
							}
						}
					}
				} else {
					// Non-Taldenix target: no avatar is loaded, so the inflated image stays, and
					// the name comes from the source nick only when it is non-empty.
					if (!TextUtils.isEmpty(rwf.getSource_nick())) {
						userNameText.setText(rwf.getSource_nick());
					}
					if (TextUtils.isEmpty(rwf.getSource_id())
							|| TextUtils.isEmpty(rwf.getSource())) {
					} else {

						String type = rwf.getSource();
						if (!TextUtils.isEmpty(type)) {
							snsImage.setVisibility(View.VISIBLE);
							if (type.equals("sina")) {
								snsImage.setImageResource(R.drawable.ic_ff_sina);
							} else if (type.equals("qq")) {
								snsImage.setImageResource(R.drawable.ic_ff_qq);
							} else if (type.equals("renren")) {
								snsImage.setImageResource(R.drawable.ic_ff_renren);
							} else if (type.equals("kaixin001")) {
								snsImage.setImageResource(R.drawable.ic_ff_kaixin001);
							} else if (type.equals("douban")) {
								snsImage.setImageResource(R.drawable.ic_ff_douban);
							} else if (type.equals("fanfou")) {
								snsImage.setImageResource(R.drawable.ic_ff_fanfou);
							} else if (type.equals("facebook")) {
								snsImage.setImageResource(R.drawable.ic_ff_facebook);
							} else if (type.equals("twitter")) {
								snsImage.setImageResource(R.drawable.ic_ff_twitter);
							} else if (type.equals("plurk")) {
								snsImage.setImageResource(R.drawable.ic_ff_plurk);
							}else{
								snsImage.setVisibility(View.GONE);
							}
						}
					}
				}
				// isChecked only turns the mark on; otherwise the mark keeps the visibility from
				// the inflated layout.
				if (rwf.isChecked()) {
					checkImage.setVisibility(View.VISIBLE);
				}
			}
		}else if(list.get(position) instanceof TaldenixFriends.TaldenixFriend){
			
			TaldenixFriend jpFriend = (TaldenixFriend) list.get(position);
			convertView = layoutInflater.inflate(
					R.layout.list_item_friend_with, null);

			ImageView avatarImage = (ImageView) convertView
					.findViewById(R.id.image_default_avatar);
			TextView userNameText = (TextView) convertView
					.findViewById(R.id.text_user_name);
			ImageView checkImage = (ImageView) convertView
					.findViewById(R.id.with_select_image);
			// TaldenixFriend rows load avatar and nick directly, with no badge or target logic.
			if (jpFriend != null) {
				setCacheImage(avatarImage, jpFriend.getAvatar(),
						R.drawable.img_default_avatar);
				userNameText.setText(jpFriend.getNick());
				if (jpFriend.isChecked()) {
					checkImage.setVisibility(View.VISIBLE);
				}
			}
		}

		// Every row, header included, is tagged with its list item so code holding the view can
		// tell which kind it is.
		convertView.setTag(list.get(position));
		return convertView;
	}

	/**
	 * Only TaldenixFriend items yield an avatar URI; every other type returns null.
	 */
	@Override
	public String getUri(Object o) {
		// A RecentWithFriend therefore gets null here, even though getView loads its Taldenix
		// avatar directly.
		if (o instanceof TaldenixFriend) {
			TaldenixFriend u = (TaldenixFriend) o;
			if (u != null) {
				if (u.getAvatar() != null) {
					return u.getAvatar();
				}
			}
		} 
		

		return null;
	}
	
	/**
	 * Appends at the end of the list, so headers and friends must be added in display order.
	 */
	public void addTitle(String title){
		list.add(title);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled per position, which keeps headers
		// unselectable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are disabled and both friend types are enabled; an item of any other type falls
		// back to the base adapter's answer.
		if (list.get(position) instanceof String) {
			return false;
		} else if (list.get(position) instanceof TaldenixFriend
				||list.get(position) instanceof RecentWithFriend) {
			return true;
		} else {
			return super.isEnabled(position);
		}
	}

}
