/*
 * Binds each event in the inherited list to a reusable album row. Each row shows the location
 * name, optional body text, relative creation time, a private marker, a large photo, reply and
 * like buttons, and up to six tagged-user avatars. getView first resets whatever a recycled row
 * still shows, then fills it in and attaches click handlers. These open the comment screen, the
 * venue screen or a tagged user's summary, or start a StatuseLikeTask. Like state is kept on the
 * Event and exposed to the task through the inner Statuse wrapper, and setupLike reads it back on
 * every bind. setPhotoProgress finds events by the exact URL that getPhotoUri builds.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldenix.android.CommentActivity;
import com.taldenix.android.R;
import com.taldenix.android.VenueSummaryActivity;
import com.taldenix.android.nativeapp.action.task.StatuseLikeTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.ArrayList;
import java.util.List;

public class StoryAlbumAdapter extends BaseObservableListAdapter<EventsList.Event> {
	private LayoutInflater layoutInflater;
	/**
	 * The constructor's context cast to Activity, so the adapter must be built with an Activity or
	 * construction fails. It is used to start screens, to start them for a result, and to size the
	 * large photo.
	 */
	private Activity activity;

	public StoryAlbumAdapter(Context context) {
		super(context);
		this.setOnlyNeedException(false);
		activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a reused view still holds the previous event's texts, backgrounds,
		// listeners and faces; the resets below must run before binding.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_user_album, null);
		}

		TextView locationNameText = (TextView) convertView.findViewById(R.id.text_location_name);
		TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
		TextView createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
		TextView privateDataText = (TextView) convertView.findViewById(R.id.text_private_data);
		ImageView checkinImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.image_avatar_progress);
		
		TextView replyButton = (TextView) convertView.findViewById(R.id.reply_button);
		TextView likeButton = (TextView) convertView.findViewById(R.id.like_button);
		
		LinearLayout all_like_button =  (LinearLayout) convertView.findViewById(R.id.all_like_button);
		ImageButton zan_imagebutton = (ImageButton) convertView.findViewById(R.id.zan_imagebutton);
		ImageButton xiao_imagebutton = (ImageButton) convertView.findViewById(R.id.xiao_imagebutton);
		ImageButton xin_imagebutton = (ImageButton) convertView.findViewById(R.id.xin_imagebutton);
		ImageButton jiong_imagebutton = (ImageButton) convertView.findViewById(R.id.jiong_imagebutton);
		
		
		locationNameText.setText("");
		postBodyText.setText("");
		createOnText.setText("");
		privateDataText.setVisibility(View.GONE);
		replyButton.setBackgroundResource(R.drawable.btn_noreply);
		likeButton.setBackgroundResource(R.drawable.btn_nolike);
		
		// A recycled row may still hold the previous event's tagged faces. The block is hidden and
		// its avatars removed, so an event without tags shows none.
		RelativeLayout oldRl  = (RelativeLayout) convertView.findViewById(R.id.face_inside_layout);
		if ( oldRl != null ) {
			oldRl.setVisibility(View.GONE);
			TableRow oldTr = (TableRow) convertView.findViewById(R.id.face_inside_row);
			if (oldTr != null) {
				oldTr.removeAllViews();					
		}
		}
		// The event's location and photo are read without null checks, so each event must carry
		// both.
		final EventsList.Event event = list.get(position);
		locationNameText.setText(event.getLocation().getName());
		setupLocationAction(event, locationNameText);
		if (TextUtils.isEmpty(event.getBody())) {
			postBodyText.setVisibility(View.GONE);
		} else {
			postBodyText.setVisibility(View.VISIBLE);
			postBodyText.setText(event.getBody());
		}
		// The creation time is shown relative to now, formatted with the activity's resources.
		createOnText.setText(ActivityUtil.toRelativeDateString(activity, event.getCreatedOn()));
		if (event.isPrivate()) {
			privateDataText.setVisibility(View.VISIBLE);
		} else {
			privateDataText.setVisibility(View.GONE);
		}
		
		// Only events with a non-empty photo URL show the image. The image helpers receive the
		// sized URL from getPhotoUri, the loading and broken drawables, the photo object, and its
		// required flag and stored progress, which setPhotoProgress updates.
		if (!TextUtils.isEmpty(event.getPhoto().getUrl())) {
			checkinImage.setVisibility(View.VISIBLE);
			setImageClickDownload(checkinImage, getPhotoUri(event), R.drawable.loading, R.drawable.bg_broken_img_big,
					event.getPhoto(), progressBar);
			setCacheImage(checkinImage, getPhotoUri(event), R.drawable.loading, R.drawable.bg_broken_img_big, event.getPhoto().isRequired(),
					progressBar, event.getPhoto().getProgress());
		} else {
			checkinImage.setVisibility(View.GONE);
		}
		// Both buttons are made visible again because a tap on the like button may have hidden it
		// on a recycled row while the type picker was open.
		replyButton.setVisibility(View.VISIBLE);
		likeButton.setVisibility(View.VISIBLE);
		
		// setupLike must run after the reset above, since it picks the final like background from
		// the event's state.
		setupLike(event,likeButton,convertView,all_like_button,zan_imagebutton,xiao_imagebutton,xin_imagebutton,jiong_imagebutton);
		setupReply(event,replyButton);
		
		
		// The face block is shown only when the event has at least one tagged user; otherwise it
		// stays hidden from the reset above.
		if (event.getTaggedUsers() != null && event.getTaggedUsers().size() > 0) {
			RelativeLayout face_inside_layout = (RelativeLayout) convertView.findViewById(R.id.face_inside_layout);
			TableRow face_inside_row = (TableRow) convertView.findViewById(R.id.face_inside_row);
			ImageView face_inside_more = (ImageView) convertView.findViewById(R.id.face_inside_more);
			face_inside_layout.setVisibility(View.VISIBLE);
			// Clears the row once more before adding avatars, so rebinding never duplicates them.
			face_inside_row.removeAllViews();
			
			int i = 0;
			int faceCount = event.getTaggedUsers().size();
			
			// More than six tags shows the "more" indicator. For example, 8 tags draw six avatars
			// and show the indicator, while exactly 6 draw six avatars and keep it hidden.
			if (faceCount > 6) {
				face_inside_more.setVisibility(View.VISIBLE);
			} else {
				face_inside_more.setVisibility(View.GONE);
			}
			
			LinearLayout wrapView = null;
			List<FaceRect> taggedUserList = event.getTaggedUsers();
			FriendSearch.SnsData taggedUser ;
			for (i = 0; i < faceCount; i++) {
				// Entries after the sixth are skipped, although the loop still visits them.
				if (i < 6) {
					// A tagged user is preferred as a Taldenix friend and falls back to the SNS
					// friend; the same rule is used in getPhotoUris so the preloaded URLs match
					// the drawn ones.
					if (taggedUserList.get(i).getFriendSearch().getTaldenixFriend() != null) {
						taggedUser = taggedUserList.get(i).getFriendSearch().getTaldenixFriend();
					} else {
						taggedUser = taggedUserList.get(i).getFriendSearch().getSnsFriend();
					}
					// Each avatar gets a newly inflated wrapper, which is added to the emptied
					// row.
					wrapView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.face_inside_avatar, null);
					ImageView face_inside_img = (ImageView) wrapView.findViewById(R.id.face_inside_img);
					// The avatar URL is loaded with the default avatar drawable passed as the
					// fallback image.
					setCacheImage(face_inside_img, taggedUser.getAvatar(), R.drawable.img_default_avatar);
					setupFaceInsideAvatar(taggedUser,face_inside_img);
					face_inside_row.addView(wrapView);
					}	
			}
			face_inside_row.invalidate();
		}
		
		return convertView;
	}

	/**
	 * Makes the avatar clickable and opens the summary page for the tagged user's id. The
	 * remaining arguments are fixed values.
	 */
	private void setupFaceInsideAvatar(final FriendSearch.SnsData faceInsideUser,ImageView face_inside_img) {
		face_inside_img.setClickable(true);
		face_inside_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(activity, faceInsideUser.getId(), null, null, false, 0, null);
			}
		});
		
	}

	/**
	 * Scans the list for the first event whose built photo URL equals the reported image URL and
	 * stores the progress on its photo. A progress of -1 also clears the required flag. The scan
	 * stops at the first match, so if two events share a URL only the earlier one is updated.
	 */
	@Override
	public void setPhotoProgress(DataPhotoProgress dpp) {
		for (int i = 0; i < list.size(); i++) {
			EventsList.Event t = list.get(i);
			if (getPhotoUri(t) == null || !getPhotoUri(t).equals(dpp.getImageUrl())) {
				continue;
			} else {
				t.getPhoto().setProgress(dpp.getProgress());
				if (dpp.getProgress() == -1) {
					t.getPhoto().setRequired(false);
				}
				break;
			}
		}
	}
	/*
	 * 文字回复
	 */
	private void setupReply(final EventsList.Event timeline,
			final TextView replyButton) {
		// Shows the comment count only when it is positive, with the has-reply background.
		// Otherwise the text is empty and the no-reply background is used.
		if (timeline.getNumComments() > 0) {
			replyButton.setText(String.valueOf(timeline.getNumComments()));
			replyButton.setBackgroundResource(R.drawable.btn_hasreply);
		} else {
			replyButton.setText("");
			replyButton.setBackgroundResource(R.drawable.btn_noreply);
		}

		replyButton.setClickable(true);
		replyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed background is set when tapped. The next bind of this row replaces it
				// with the count-based background.
				replyButton.setBackgroundResource(R.drawable.bg_btn_reply_pressed);
				Intent intent = new Intent(activity, CommentActivity.class);
				// The event is wrapped in a CommonEvent and passed as the "common_event" extra.
				// The hosting activity receives the result under the COMMENT_NOREFRESH request
				// code.
				CommonEvent commonEvent = new CommonEvent(timeline);
				intent.putExtra("common_event", commonEvent);
				activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});

	}
	/*
	 * 打开地点详情
	 */
	private void setupLocationAction(final EventsList.Event timeline, TextView locationNameText) {
		// Tapping the location name opens the venue screen, passing the location's guid and its
		// name.
		locationNameText.setClickable(true);
		locationNameText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, VenueSummaryActivity.class);
				intent.putExtra("guid", timeline.getLocation().getGuid());
				intent.putExtra("venue_name", timeline.getLocation().getName());
				activity.startActivity(intent);
			}
		});
	}
	/*
	 * 点赞按钮切换
	 */
	protected void setupLikeImage(int currentStatus, TextView likeTextView,
			EventsList.Event timeline) {
		// Status 0 picks the hover drawable matching the event's like type and falls back to the
		// pressed like drawable. Status 1 picks the plain drawable and falls back to the zan
		// drawable. Any other status leaves the background unchanged.
		switch (currentStatus) {
		case 0: // 0表示已经点后状态
			if (timeline.getLike_type() == LikeType.ZAN) {
				likeTextView.setBackgroundResource(R.drawable.zan_button_hover);
			} else if (timeline.getLike_type() == LikeType.XIAO) {
				likeTextView
						.setBackgroundResource(R.drawable.xiao_button_hover);
			} else if (timeline.getLike_type() == LikeType.XIN) {
				likeTextView.setBackgroundResource(R.drawable.xin_button_hover);
			} else if (timeline.getLike_type() == LikeType.JIONG) {
				likeTextView
						.setBackgroundResource(R.drawable.jiong_button_hover);
			} else {
				likeTextView.setBackgroundResource(R.drawable.btn_like_pressed);
			}
			break;
		case 1: // 1表示默认状态
			if (timeline.getLike_type() == LikeType.ZAN) {
				likeTextView.setBackgroundResource(R.drawable.zan_button);
			} else if (timeline.getLike_type() == LikeType.XIAO) {
				likeTextView.setBackgroundResource(R.drawable.xiao_button);
			} else if (timeline.getLike_type() == LikeType.XIN) {
				likeTextView.setBackgroundResource(R.drawable.xin_button);
			} else if (timeline.getLike_type() == LikeType.JIONG) {
				likeTextView.setBackgroundResource(R.drawable.jiong_button);
			} else {
				likeTextView.setBackgroundResource(R.drawable.zan_button);
			}
			break;

		default:
			break;
		}
	}
	/*
	 * 点赞按钮
	 */
	private void setupLike(final EventsList.Event timeline, final TextView likeButton,
			View convertView, final LinearLayout all_like_button,
			ImageButton zanImageButton, ImageButton xiaoImageButton,
			ImageButton xinImageButton, ImageButton jiongImageButton) {
		// When the event's liking flag is set, the button shows the hover form of the like type,
		// plus the count when it is above zero.
		if (timeline.isLiking()) {
			setupLikeImage(0, likeButton, timeline);
			if (timeline.getNumLikes() > 0) {
				likeButton.setText(String.valueOf(timeline.getNumLikes()));
			} else {
				likeButton.setText("");
			}
		} else {
			// Otherwise, with likes and isLike true the button shows the plain drawable of the
			// type. With likes but isLike false it shows the other-like background. With zero
			// likes it shows the no-like background and no text.
			if (timeline.getNumLikes() > 0) {
				if (timeline.isLike()) {
					setupLikeImage(1, likeButton, timeline);
				} else {
					likeButton.setBackgroundResource(R.drawable.btn_otherlike);
				}
				likeButton.setText(String.valueOf(timeline.getNumLikes()));
			} else {
				likeButton.setBackgroundResource(R.drawable.btn_nolike);
				likeButton.setText("");
			}

		}

		// Re-enables the button on every bind, undoing the setClickable(false) calls made by
		// earlier taps.
		likeButton.setClickable(true);
		likeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the event is already liked, a tap disables the button, shows the hover image
				// and starts the like task without a type. Otherwise the button hides and the
				// four-type picker takes its place.
				if ((timeline != null) && timeline.isLike()) {
					v.setClickable(false);
					setupLikeImage(0, likeButton, timeline);
					new StatuseLikeTask(activity, StoryAlbumAdapter.this,
							new Statuse(timeline)).execute();
				} else {
					v.setClickable(false);
					v.setVisibility(View.GONE);
					all_like_button.setVisibility(View.VISIBLE);
					all_like_button.setClickable(true);
				}
				
			}
		});
		
		if (convertView != null) {
			// While the picker is open, any touch on the row closes it, restores the like button
			// and consumes the touch; otherwise the touch passes on. The listener is set again on
			// each bind, so it refers to this row's current views.
			convertView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (all_like_button != null
							&& all_like_button.getVisibility() == View.VISIBLE) {
						likeButton.setClickable(true);
						likeButton.setVisibility(View.VISIBLE);
						all_like_button.setVisibility(View.GONE);
						all_like_button.setClickable(false);
						return true;
					}
					return false;

				}
			});
		}

		// Each of the four type buttons follows the same steps. It closes the picker, shows that
		// type's hover drawable at once, disables the like button, then starts the like task with
		// the chosen LikeType and false.
		if (zanImageButton != null) {
			zanImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeButton.setVisibility(View.VISIBLE);
					likeButton.setClickable(false);
					likeButton.setBackgroundResource(R.drawable.zan_button_hover);

					new StatuseLikeTask(activity, StoryAlbumAdapter.this,new Statuse(timeline),LikeType.ZAN, false).execute();

				}
			});
		}

		if (xiaoImageButton != null) {
			xiaoImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeButton.setVisibility(View.VISIBLE);
					likeButton.setClickable(false);
					likeButton.setBackgroundResource(R.drawable.xiao_button_hover);

					new StatuseLikeTask(activity, StoryAlbumAdapter.this,new Statuse(timeline),LikeType.XIAO, false).execute();

				}
			});
		}

		if (xinImageButton != null) {
			xinImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeButton.setVisibility(View.VISIBLE);
					likeButton.setClickable(false);
					likeButton.setBackgroundResource(R.drawable.xin_button_hover);
					new StatuseLikeTask(activity, StoryAlbumAdapter.this,
							new Statuse(timeline), LikeType.XIN, false)
							.execute();

				}
			});
		}

		if (jiongImageButton != null) {
			jiongImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeButton.setVisibility(View.VISIBLE);
					likeButton.setClickable(false);
					likeButton.setBackgroundResource(R.drawable.jiong_button_hover);
					new StatuseLikeTask(activity, StoryAlbumAdapter.this,
							new Statuse(timeline), LikeType.JIONG, false)
							.execute();
				}
			});
		}

	}

	/**
	 * Adapts an Event to the task's Statuse interface. Every getter and setter reads or writes the
	 * wrapped event directly, so whatever the task sets ends up on the adapter's list item.
	 */
	private class Statuse implements StatuseLikeTask.Statuse {
		private EventsList.Event timeline;

		private Statuse(EventsList.Event timeline) {
			this.timeline = timeline;
		}

		@Override
		public String getId() {
			return timeline.getId();
		}

		@Override
		public boolean isLike() {
			return timeline.isLike();
		}

		@Override
		public void setLike(boolean like) {
			timeline.setLike(like);
		}

		@Override
		public int getLikeNum() {
			return timeline.getNumLikes();
		}

		@Override
		public void setLikeNum(int likeNum) {
			timeline.setNumLikes(likeNum);
		}

		@Override
		public boolean isLikeing() {
			return timeline.isLiking();
		}

		@Override
		public void setLikeing(boolean likeing) {
			timeline.setLiking(likeing);
		}

		@Override
		public void setLike_type(LikeType mLikeType) {
			timeline.setLike_type(mLikeType);
		}
	}

	/**
	 * Always null here; this adapter addresses its images through getPhotoUri and getPhotoUris
	 * instead.
	 */
	@Override
	public String getUri(EventsList.Event t) {
		return null;
	}

	@Override
	public String getPhotoUri(EventsList.Event t) {
		// If getBigImageSize returned 640, a photo URL u would become u?size=640&style=1.
		// setPhotoProgress compares against this exact string.
		return t.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(activity) + "&style=1";
	}
	
	/**
	 * Collects the avatar URLs of at most the first six tagged users, choosing the Taldenix friend
	 * over the SNS friend as getView does, so they match the drawn avatars. Returns an empty list
	 * when there are no tags.
	 */
	@Override
	public List<String> getPhotoUris(EventsList.Event t) {
		List<String> photoUris = new ArrayList<String>();
			if(t.getTaggedUsers()!=null && t.getTaggedUsers().size()>0){
				int i = 0;
				for (FaceRect face : t.getTaggedUsers()) {
					if(face.getFriendSearch().getTaldenixFriend()!=null){
						photoUris.add(face.getFriendSearch().getTaldenixFriend().getAvatar());
					}else{
						photoUris.add(face.getFriendSearch().getSnsFriend().getAvatar());
					}
					i++;
					// The counter stops the loop after the sixth avatar, matching the six that
					// getView draws.
					if(i==6){
						break;
					}
				}
			}
		return photoUris;
		
	}

}
