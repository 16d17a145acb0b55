/*
 * Shows one row per social target with its icon, its name and a friend count, hiding the count
 * when it is zero or less. updateUninvitedFriendsNum refreshes those counts from a map keyed by
 * target and then redraws the list.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.model.SnsFriendsInfo;

import java.util.Map;

public class SnsFriendsListAdapter extends BaseListAdapter<SnsFriendsInfo> {
	private static final Logger logger = Logger.getInstance(SnsFriendsListAdapter.class);

	private Context context;
	/**
	 * Resource name pattern for the icon; target "x" resolves to "icon_ff_x".
	 */
	private static final String FORMAT_DRAWABLE = "icon_ff_%1$s";

	public SnsFriendsListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_sns, null);
		}

		ImageView iv_sns_icon = (ImageView)convertView.findViewById(R.id.iv_sns_icon);
		TextView tv_sns_name = (TextView)convertView.findViewById(R.id.tv_sns_name);
		TextView tv_sns_friends_num = (TextView)convertView.findViewById(R.id.tv_sns_friends_num);
		SnsFriendsInfo info = getItem(position);
		// The icon's enabled state follows whether the target is set.
		iv_sns_icon.setEnabled(info.getIsSet());
		int r = R.drawable.icon_ff_contacts;
		// Any exception while looking up the named drawable falls back to the contacts icon.
		try {
			iv_sns_icon.setImageDrawable(ResourcesUtil.getDrawable(context, String.format(FORMAT_DRAWABLE, info.getTarget())));
		} catch (Exception e) {
			iv_sns_icon.setImageResource(r);
		}
		tv_sns_name.setText(info.getName());
		

		logger.d("info.getFriends_num" + info.getFriends_num());
		// A count of 0 or less hides the number entirely rather than showing 0.
		if (info.getFriends_num() > 0) {
			tv_sns_friends_num.setText(Integer.toString(info.getFriends_num()));
			tv_sns_friends_num.setVisibility(View.VISIBLE);
		} else {
			tv_sns_friends_num.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void updateUninvitedFriendsNum(Map<String, Integer> map) {
		for (SnsFriendsInfo info : list) {
			// Targets missing from the map get a count of 0, so their count is hidden on the next
			// bind.
			Integer integer = map.get(info.getTarget());
			info.setFriends_num(integer == null ? 0 : integer.intValue());
		}

		notifyDataSetChanged();
	}
}
