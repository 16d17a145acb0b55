/*
 * Binds Comment objects to comment rows: an avatar thumbnail, a display name, an HTML-styled line
 * with the name and post body, and a relative creation time. Tapping the avatar or the name opens
 * the commenter's user summary page through UserSummaryUtil. The context passed in must be an
 * Activity, because it is cast and then used for both the relative date text and navigation.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.model.Comment;
import com.taldenix.android.usersummary.UserSummaryUtil;

public class CommentAdapter extends BaseObservableListAdapter<Comment> {
	private LayoutInflater layoutInflater;
	private Activity activity;

	public CommentAdapter(Context context) {
		super(context);
		activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old content and listeners, so every view below is rebound for
		// the current comment.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_comment, null);
		}
		final ImageView avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
		TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
		TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
		TextView createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
		
		final Comment comment = list.get(position);
		
		// The thumbnail URI from getUri is loaded through the inherited setCacheImage, with the
		// default avatar as the placeholder. The click listeners are then reattached, so a
		// recycled row opens the profile of the comment it now shows.
		String userAvatar = getUri(comment);
		setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
		setupAvatar(comment, avatarImage);
		setupUserName(comment, userNameText);
		
		// An empty or null body hides the text line. The else branch must make it visible again,
		// because a recycled row may have hidden it.
		if(TextUtils.isEmpty(comment.getPostBody())) {
			postBodyText.setVisibility(View.GONE);
		}else {
			postBodyText.setVisibility(View.VISIBLE);
			
			// The name is chosen the same way as in the name row. It is HTML-escaped together with
			// the body and wrapped in two font colors, light for the name and grey for the body,
			// with three non-breaking spaces between them.
			String userName = DataUtil.getAlternativeString(comment.getUserNick(), comment.getUserName());
			// escape user-supplied text so it is shown literally, not interpreted as markup
			String safeUserName = userName == null ? null : TextUtils.htmlEncode(userName);
			String safePostBody = TextUtils.htmlEncode(comment.getPostBody());
			String htmlStr = "<html><body><font color=\"#EBEBEB\">" + safeUserName + "</font\">&nbsp;&nbsp;&nbsp;<font color=\"#666766\">" + safePostBody + "</font\"></body></html>";
			postBodyText.setText(Html.fromHtml(htmlStr));
		}
		createOnText.setText(ActivityUtil.toRelativeDateString(activity,comment.getPostCreatedOn()));
		
		// The Comment is stored as the row's tag, so code that handles the row can get the item
		// back from the view.
		convertView.setTag(comment);
		return convertView;
	}
	
	
	/**
	 * Each call sets a new listener that captures this comment, replacing the listener left by the
	 * row's previous item.
	 */
	private void setupUserName(final Comment comment, TextView userTextView){
		
		userTextView.setText(DataUtil.getAlternativeString(comment.getUserNick(), comment.getUserName()));
		userTextView.setClickable(true);
		userTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(activity, comment
						.getUserId(), comment.getUser(), null, false, 0, null);
			}
		});
	}
	
	/**
	 * Works like setupUserName but for the avatar, so both parts of the row lead to the same
	 * profile.
	 */
	private void setupAvatar(final Comment comment, ImageView avatarImageView){
		avatarImageView.setClickable(true);
		avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(activity, comment
						.getUserId(), comment.getUser(), null, false, 0, null);
			}
		});
	}
	
	/**
	 * Supplies the small avatar thumbnail as the URI for the cached image loader.
	 */
	@Override
	public String getUri(Comment t) {
		return t.getUserAvatarThumb();
	}
	
}
