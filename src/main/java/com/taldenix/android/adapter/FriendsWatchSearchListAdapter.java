/*
 * Turns one list that mixes section titles (plain Strings) and FriendSearch entries into rows.
 * getView inflates a header row for each String and a friend row for each FriendSearch, and
 * isEnabled lets only friend rows be selected. addTitle appends a header to the same list that
 * holds the friends, so the order of addTitle calls and friend additions decides where each header
 * appears. Avatar images go through the base class's setCacheImage, using the URI that getUri
 * returns.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.FriendSearch;

public class FriendsWatchSearchListAdapter extends
		BaseObservableListAdapter<Object> {

	private LayoutInflater layoutInflater;
	/**
	 * Used only to look up the localized sns labels when a row's name is built.
	 */
	private Context thisContext;

	public FriendsWatchSearchListAdapter(Context context) {
		super(context);
		this.thisContext = context;

		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the taldenix friend's avatar URI. Anything that is not a FriendSearch, has no
	 * taldenix friend or has no avatar gives null, and setCacheImage is then called with null
	 * beside the default avatar resource.
	 */
	@Override
	public String getUri(Object user) {
		if (user instanceof FriendSearch) {
			FriendSearch friend = (FriendSearch) user;
			if (friend.getTaldenixFriend() != null
					&& friend.getTaldenixFriend().getAvatar() != null) {
				return friend.getTaldenixFriend().getAvatar();
			}
		}
		return null;
	}

	/**
	 * A new row is inflated on every call and convertView is never reused. Header and friend rows
	 * use different layouts, and reusing a view without checking its layout could put a header
	 * layout where a friend row belongs. An item that is neither a String nor a FriendSearch
	 * returns convertView as it was passed in.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.get(position) instanceof String) {
			convertView = layoutInflater.inflate(R.layout.header, null);
			TextView headerText = (TextView) convertView
					.findViewById(R.id.header_text);
			headerText.setText((String) list.get(position));
		} else if (list.get(position) instanceof FriendSearch) {
			FriendSearch user = (FriendSearch) list.get(position);
			convertView = layoutInflater.inflate(
					R.layout.list_item_friend_search, null);
			View avatarView = convertView.findViewById(R.id.view_default_avatar);
			ImageView avatarImage = (ImageView) convertView
					.findViewById(R.id.image_default_avatar);
			TextView userNameText = (TextView) convertView
					.findViewById(R.id.text_user_name);
			ImageView snsImage = (ImageView) convertView
					.findViewById(R.id.sns_image);

			// The avatar shows only when there is a taldenix friend. Rows with only an sns friend
			// have no avatar and an empty name.
			if (user.getTaldenixFriend() != null) {
				avatarView.setVisibility(View.VISIBLE);
				setCacheImage(avatarImage, getUri(user),
						R.drawable.img_default_avatar);
			} else {
				avatarView.setVisibility(View.GONE);
			}

			// The name is the taldenix name, plus "(label:snsName)" when an sns friend is linked,
			// e.g. "Tom(" + text_weibo + ":tom_w)". An sns type that isn't listed gives
			// "(snsName)" with no label.
			String name = "";
			if (user.getTaldenixFriend() != null) {
				name += user.getTaldenixFriend().getName();
				// Whenever a taldenix friend is present, the sns icon stays hidden on every branch
				// below, so the sns source appears only as text inside the name.
				snsImage.setVisibility(View.GONE);

				if (user.getSnsFriend() != null) {
					snsImage.setVisibility(View.GONE);
					// The type is dereferenced directly, so an sns friend attached here must carry
					// a non-null type. Each known type adds its own localized label.
					String type = user.getSnsFriend().getType();
					if (type.equals("sina")) {
						snsImage.setVisibility(View.GONE);
						name += "("+ thisContext.getString(R.string.text_weibo) + ":"
								+ user.getSnsFriend().getName() + ")";
					} else if (type.equals("qq")) {
						snsImage.setVisibility(View.GONE);
						name += "(" + thisContext.getString(R.string.text_qq) + ":"
								+ user.getSnsFriend().getName() + ")";
					} else if (type.equals("renren")) {
						snsImage.setVisibility(View.GONE);
						name += "(" + thisContext.getString(R.string.text_renren)
								+ ":" + user.getSnsFriend().getName() + ")";
					} else if (type.equals("kaixin001")) {
						snsImage.setVisibility(View.GONE);
						name += "(" + thisContext.getString(R.string.text_kaixin001)
								+ ":" + user.getSnsFriend().getName() + ")";
					} else if (type.equals("douban")) {
						snsImage.setVisibility(View.GONE);
						name += "(" + thisContext.getString(R.string.text_douban)
								+ ":" + user.getSnsFriend().getName() + ")";
					} else if (type.equals("fanfou")) {
						snsImage.setVisibility(View.GONE);
						name += "(" + thisContext.getString(R.string.text_fanfou)
								+ ":" + user.getSnsFriend().getName() + ")";
					} else if (type.equals("facebook")) {
						snsImage.setVisibility(View.GONE);
						name += "("
								+ thisContext.getString(R.string.text_facebook)
								+ ":" + user.getSnsFriend().getName() + ")";
					} else if (type.equals("twitter")) {
						snsImage.setVisibility(View.GONE);
						name += "(" + thisContext.getString(R.string.text_twitter)
								+ ":" + user.getSnsFriend().getName() + ")";
					} else if (type.equals("plurk")) {
						snsImage.setVisibility(View.GONE);
						name += "(" + thisContext.getString(R.string.text_plurk)
								+ ":" + user.getSnsFriend().getName() + ")";
					} else {
						snsImage.setVisibility(View.GONE);
						name += "(" + user.getSnsFriend().getName() + ")";
					}
				}
			}
			userNameText.setText(name);
			// Tagging the row with its FriendSearch lets click handlers read the item back from
			// the view.
			convertView.setTag(user);
		}
		return convertView;
	}

	/**
	 * A header is stored as a plain String among the items, and getView and isEnabled tell it
	 * apart from friends with instanceof.
	 */
	public void addTitle(String title) {
		list.add(title);
	}

	/**
	 * Returning false tells the ListView that some rows are disabled, so it asks isEnabled for
	 * each position.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked and friend rows can; any other item type falls back to the
		// base class.
		if (list.get(position) instanceof String) {
			return false;
		} else if (list.get(position) instanceof FriendSearch) {
			return true;
		} else {
			return super.isEnabled(position);
		}
	}

}
