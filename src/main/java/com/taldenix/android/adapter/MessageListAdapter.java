/*
 * Builds the conversation list rows. Each MessageForList shows its peer's avatar and name, a
 * preview of the body, a relative time and an unread badge. The context must be an Activity: the
 * constructor casts it, and a tap on the avatar uses it to open the peer's user summary page. Rows
 * are recycled, so visibility is set on both sides of each branch to clear state left over from a
 * previous item.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.model.MessageForList;
import com.taldenix.android.usersummary.UserSummaryUtil;

public class MessageListAdapter extends
		BaseObservableListAdapter<MessageForList> {

	private LayoutInflater layoutInflater;
	private Activity activity;

	public MessageListAdapter(Context context) {
		super(context);
		// Passing a context that is not an Activity, such as the application context, throws
		// ClassCastException here.
		activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public String getUri(MessageForList message) {
		// The peer must not be null; its thumbnail URI is returned unchanged.
		String avatar = message.getPeer().getAvatarThumb();
		return avatar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.list_item_messagelist, null);
		}

		ImageView avatarImage = (ImageView) convertView
				.findViewById(R.id.image_default_avatar);
		TextView userNameText = (TextView) convertView
				.findViewById(R.id.text_user_name);
		TextView postBodyText = (TextView) convertView
				.findViewById(R.id.text_post_body);
		TextView createOnText = (TextView) convertView
				.findViewById(R.id.text_create_on);
		TextView unreadName = (TextView) convertView
				.findViewById(R.id.unread_num);
		ImageView imgUnread = (ImageView) convertView
				.findViewById(R.id.img_newpm);

		final MessageForList messageForList = list.get(position);

		String userAvatar = getUri(messageForList);

		setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);

		// A new listener is set on every bind and replaces the one on the recycled row, so a tap
		// always opens the peer of the current position.
		avatarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(activity, messageForList
						.getPeer().getId(), messageForList.getPeer(), null, false, 0, null);
			}
		});

		userNameText.setText(DataUtil.getAlternativeString(messageForList
				.getPeer().getNick(), messageForList.getPeer().getName()));

		if (TextUtils.isEmpty(messageForList.getBody())) {
			postBodyText.setVisibility(View.GONE);

		} else {
			postBodyText.setVisibility(View.VISIBLE);
			// show only a short preview of long messages
			if (messageForList.getBody().length() > 12) {
				String shortBody = messageForList.getBody().substring(0, 12) 
						+ "...";
				postBodyText.setText(shortBody);
			} else {
				postBodyText.setText(messageForList.getBody());
			}
		}

		createOnText.setText(ActivityUtil.toRelativeDateString(activity,
				messageForList.getCreatedOn()));

		// A count of 0 hides both the badge text and the icon. Any other value, negatives
		// included, shows the badge, formatted by the brackets_num string.
		if (messageForList.getUnreadCount() == 0) {
			unreadName.setVisibility(View.GONE);
			imgUnread.setVisibility(View.GONE);
		} else {
			imgUnread.setVisibility(View.VISIBLE);
			unreadName.setVisibility(View.VISIBLE);
			unreadName.setText(activity.getString(R.string.brackets_num,
					messageForList.getUnreadCount()));
		}

		return convertView;
	}

}
