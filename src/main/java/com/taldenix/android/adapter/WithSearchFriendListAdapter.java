/*
 * Renders search results as a list mixing String section headers, added through addTitle, with
 * FriendSearch rows. A row shows the Taldenix friend's avatar when one exists and builds the
 * displayed name from the Taldenix friend, the SNS friend or both; the network badge icon appears
 * only for results that have an SNS friend alone. Headers report as disabled through isEnabled, so
 * only FriendSearch rows can be selected. Both headers and results inflate a new view instead of
 * reusing convertView, because the two kinds use different layouts.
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

/**
 * Mixed list of String headers and FriendSearch results; results may be a Taldenix friend, an SNS
 * friend or both.
 */
public class WithSearchFriendListAdapter extends
		BaseObservableListAdapter<Object> {
	/**
	 * Kept to look up the localized network labels used in the combined name.
	 */
	private Context thisContext;
	private LayoutInflater layoutInflater;

	public WithSearchFriendListAdapter(Context context) {
		super(context);
		this.thisContext = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Headers take a separate layout, so convertView is ignored and a header view is inflated
		// for each call.
		if (list.get(position) instanceof String) {
			convertView = layoutInflater.inflate(R.layout.with_header, null);
			TextView headerText = (TextView) convertView
					.findViewById(R.id.header_text);
			headerText.setText((String) list.get(position));
		} else if (list.get(position) instanceof FriendSearch) {
			FriendSearch user = (FriendSearch) list.get(position);
			convertView = layoutInflater.inflate(
					R.layout.list_item_friend_search, null);
			
			// The avatar area is shown only for results with a Taldenix friend, because getUri has
			// no other avatar source.
			View avatarView = (View) convertView
					.findViewById(R.id.view_default_avatar);
			ImageView avatarImage = (ImageView) convertView
					.findViewById(R.id.image_default_avatar);
			TextView userNameText = (TextView) convertView
					.findViewById(R.id.text_user_name);
			ImageView snsImage = (ImageView) convertView
					.findViewById(R.id.sns_image);
			if(user.getTaldenixFriend() != null){
				avatarView.setVisibility(View.VISIBLE);
				setCacheImage(avatarImage, getUri(user),
						R.drawable.img_default_avatar);
			}else{
				avatarView.setVisibility(View.GONE);
			}
			
			// Stays empty when a result has neither friend, giving a blank name.
			String name = "";
			// A result with both accounts shows the Taldenix name followed by the SNS name in
			// brackets with a localized network label, e.g. "Li(Weibo:li_w)"; an unknown type adds
			// the name without a label, and no badge is shown.
			if(user.getTaldenixFriend() != null){
				name = name + user.getTaldenixFriend().getName();
				// With a Taldenix friend the badge is hidden for every network type, since the
				// network is named in the text instead.
				snsImage.setVisibility(View.GONE);
				if(user.getSnsFriend() != null){
					snsImage.setVisibility(View.GONE);
					// Precondition: the SNS friend's type must be non-null, as equals is called on
					// it.
					String type = user.getSnsFriend().getType();
					if (type.equals("sina")) {
						snsImage.setVisibility(View.GONE);
						name = name +"("+ thisContext.getString(R.string.text_weibo) +":"+ user.getSnsFriend().getName() + ")";
					} else if (type.equals("qq")) {
						snsImage.setVisibility(View.GONE);
						name = name +"("+ thisContext.getString(R.string.text_qq) +":"+ user.getSnsFriend().getName() + ")";
					} else if (type.equals("renren")) {
						snsImage.setVisibility(View.GONE);
						name = name +"("+ thisContext.getString(R.string.text_renren) +":"+ user.getSnsFriend().getName() + ")";
					} else if (type.equals("kaixin001")) {
						snsImage.setVisibility(View.GONE);
						name = name +"("+ thisContext.getString(R.string.text_kaixin001) +":"+ user.getSnsFriend().getName() + ")";
					} else if (type.equals("douban")) {
						snsImage.setVisibility(View.GONE);
						name = name +"("+ thisContext.getString(R.string.text_douban) +":"+ user.getSnsFriend().getName() + ")";
					} else if (type.equals("fanfou")) {
						snsImage.setVisibility(View.GONE);
						name = name +"("+ thisContext.getString(R.string.text_fanfou) +":"+ user.getSnsFriend().getName() + ")";
					} else if (type.equals("facebook")) {
						snsImage.setVisibility(View.GONE);
						name = name +"("+ thisContext.getString(R.string.text_facebook) +":"+ user.getSnsFriend().getName() + ")";
					} else if (type.equals("twitter")) {
						snsImage.setVisibility(View.GONE);
						name = name +"("+ thisContext.getString(R.string.text_twitter) +":"+ user.getSnsFriend().getName() + ")";
					} else if (type.equals("plurk")) {
						snsImage.setVisibility(View.GONE);
						name = name +"("+ thisContext.getString(R.string.text_plurk) +":"+ user.getSnsFriend().getName() + ")";
					}else{
						snsImage.setVisibility(View.GONE);
						name = name +"("+ user.getSnsFriend().getName() + ")";
					}
				}
			}else if(user.getSnsFriend() != null){
				// SNS-only results show the plain SNS name with a network badge, e.g. type "qq"
				// and name "li" show "li" beside the qq icon; an unrecognized type hides the
				// badge.
				name = name + user.getSnsFriend().getName();
				snsImage.setVisibility(View.VISIBLE);
				String type = user.getSnsFriend().getType();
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
			}else{
				// Neither friend present: no badge, and name is still empty.
				snsImage.setVisibility(View.GONE);
			}
			userNameText.setText(name);

			// Tagging the row with its FriendSearch lets code holding the view get the result.
			convertView.setTag(user);
		}
		return convertView;
	}

	/**
	 * Returns a URI only for results with a Taldenix friend that has an avatar; otherwise null.
	 */
	@Override
	public String getUri(Object o) {
		if (o instanceof FriendSearch) {
			FriendSearch u = (FriendSearch) o;
			if (u.getTaldenixFriend() != null) {
				if (u.getTaldenixFriend().getAvatar() != null) {
					return u.getTaldenixFriend().getAvatar();
				}
			}
		}
		return null;
	}

	/**
	 * Appends at the end of the list, so headers and results must be added in display order for
	 * each header to sit above its group.
	 */
	public void addTitle(String title) {
		list.add(title);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled per position, which lets headers be
		// unselectable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be selected; an item of any other type falls back to the base adapter's
		// answer.
		if (list.get(position) instanceof String) {
			return false;
		} else if (list.get(position) instanceof FriendSearch) {
			return true;
		} else {
			return super.isEnabled(position);
		}
	}

}
