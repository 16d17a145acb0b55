/*
 * Binds each photo post of a user's album to a list row showing the location link, body text,
 * relative time, private marker, large photo with download progress, reply and like buttons, and
 * up to six tagged-user avatars. getView first resets whatever a recycled row still shows and then
 * binds the item. Click handlers open CommentActivity, VenueSummaryActivity or a tagged user's
 * summary page, or run a StatuseLikeTask that reads and writes the item's like state through the
 * Statuse wrapper. setPhotoProgress finds the item by comparing getPhotoUri with the reported URL,
 * so both must build the URL the same way.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserPhoto;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.ArrayList;
import java.util.List;

public class UserAlbumAdapter extends BaseObservableListAdapter<UserPhoto.Item> {
	private Activity activity;
	private LayoutInflater layoutInflater;
	/**
	 * Passed with the item into the CommonEvent sent to the comment screen; it stays null until
	 * setUser is called.
	 */
	private User user;

	public void setUser(User user) {
		this.user = user;
	}
	
	public UserAlbumAdapter(Context context) {
		super(context);
		this.setOnlyNeedException(false);
		// The cast throws ClassCastException unless the adapter is built with an Activity, which
		// it needs for startActivityForResult.
		this.activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a reused view still holds the previous item's text, images and
		// avatar strip until the reset below.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_user_album,
					null);
		}

		TextView locationNameText = (TextView) convertView
				.findViewById(R.id.text_location_name);
		TextView postBodyText = (TextView) convertView
				.findViewById(R.id.text_post_body);
		TextView createOnText = (TextView) convertView
				.findViewById(R.id.text_create_on);
		TextView privateDataText = (TextView) convertView
				.findViewById(R.id.text_private_data);
		ImageView checkinImage = (ImageView) convertView
				.findViewById(R.id.image_checkin_avatar);
		ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.image_avatar_progress);
		final TextView replyButton = (TextView) convertView
				.findViewById(R.id.reply_button);
		final TextView likeButton = (TextView) convertView
				.findViewById(R.id.like_button);
		
		final LinearLayout all_like_button = (LinearLayout) convertView
				.findViewById(R.id.all_like_button);
		final ImageButton zan_imagebutton = (ImageButton) convertView
				.findViewById(R.id.zan_imagebutton);
		final ImageButton xiao_imagebutton = (ImageButton) convertView
				.findViewById(R.id.xiao_imagebutton);
		final ImageButton xin_imagebutton = (ImageButton) convertView
				.findViewById(R.id.xin_imagebutton);
		final ImageButton jiong_imagebutton = (ImageButton) convertView
				.findViewById(R.id.jiong_imagebutton);

		// Clear the recycled row's state before binding, so fields this item leaves empty do not
		// show the previous item's values.
		locationNameText.setText("");
		postBodyText.setText("");
		createOnText.setText("");
		privateDataText.setVisibility(View.GONE);
		replyButton.setBackgroundResource(R.drawable.btn_noreply);
		likeButton.setBackgroundResource(R.drawable.btn_nolike);		

		// Hide and empty the tagged-user strip so a row reused from a tagged post shows nothing
		// for an untagged one; the block below refills it.
		RelativeLayout oldRl = (RelativeLayout) convertView
				.findViewById(R.id.face_inside_layout);
		if (oldRl != null) {
			oldRl.setVisibility(View.GONE);
			TableRow oldTr = (TableRow) convertView
					.findViewById(R.id.face_inside_row);
			if (oldTr != null) {
				oldTr.removeAllViews();
			}
		}

		final UserPhoto.Item item = list.get(position);
		// getLocation() must be non-null for every item, because both this line and the click
		// handler read it.
		locationNameText.setText(item.getLocation().getName());
		setupLocationAction(item, locationNameText);

		if (TextUtils.isEmpty(item.getBody())) {
			postBodyText.setVisibility(View.GONE);
		} else {
			postBodyText.setVisibility(View.VISIBLE);
			postBodyText.setText(item.getBody());
		}
		createOnText.setText(ActivityUtil.toRelativeDateString(this.activity,
				item.getCreatedOn()));

		if (item.isPrivate()) {
			privateDataText.setVisibility(View.VISIBLE);
		} else {
			privateDataText.setVisibility(View.GONE);
		}

		// The image is only shown when the photo URL is non-empty; the progress and required flag
		// passed in are the values setPhotoProgress stores on the photo.
		if (!TextUtils.isEmpty(item.getPhoto().getUrl())) {
			checkinImage.setVisibility(View.VISIBLE);
			setImageClickDownload(checkinImage, this.getPhotoUri(item), R.drawable.loading,
					R.drawable.bg_broken_img_big, item.getPhoto(), progressBar);
			setCacheImage(checkinImage, this.getPhotoUri(item), R.drawable.loading,
					R.drawable.bg_broken_img_big, item.getPhoto().isRequired(),
					progressBar, item.getPhoto().getProgress());
		} else {
			checkinImage.setVisibility(View.GONE);
		}
		
		replyButton.setVisibility(View.VISIBLE);
		likeButton.setVisibility(View.VISIBLE);
		//喜欢
		setupLike(item, likeButton, convertView,all_like_button,
				zan_imagebutton,
				xiao_imagebutton,
				xin_imagebutton,
				jiong_imagebutton);
		setupReply(item, replyButton);

		// At most six avatars are drawn and the "more" image appears only past six; for example,
		// eight tagged users give six avatars plus the more image.
		if (item.getTaggedUsers() != null && item.getTaggedUsers().size() > 0) {
			RelativeLayout faceInsideLayout = (RelativeLayout) convertView
					.findViewById(R.id.face_inside_layout);
			TableRow faceRow = (TableRow)convertView.findViewById(R.id.face_inside_row);
			ImageView faceMoreImg = (ImageView)convertView.findViewById(R.id.face_inside_more);
			faceInsideLayout.setVisibility(View.VISIBLE);
			// Emptying the row before adding avatars stops repeated binds of the same view from
			// stacking avatars.
			faceRow.removeAllViews();
			int faceCount = item.getTaggedUsers().size();
			if(faceCount > 6){
				faceMoreImg.setVisibility(View.VISIBLE);
			}else{
				faceMoreImg.setVisibility(View.GONE);
			}
			List<FriendSearch.SnsData> taggedUserList = item.getTaggedUsers(); 
			for (int i = 0; i < faceCount; i++) {
				if(i < 6){
					final FriendSearch.SnsData  taggedUser = taggedUserList.get(i);
					
					LinearLayout wrapView = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.face_inside_avatar, null);
					ImageView faceInsideImg = (ImageView) wrapView.findViewById(R.id.face_inside_img);
					this.setCacheImage(faceInsideImg, taggedUser.getAvatar(), R.drawable.img_default_avatar);
					setupFaceInsideAvatar(taggedUser,faceInsideImg);
					
					faceRow.addView(wrapView);
				}
			}
			faceRow.invalidate();
		}
		
		return convertView;
	}
	
	/**
	 * Each avatar opens the summary page for that tagged user's id.
	 */
	private void setupFaceInsideAvatar(final FriendSearch.SnsData faceInsideUser,ImageView faceInsideImg){
		faceInsideImg.setClickable(true);
		faceInsideImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(activity,faceInsideUser.getId(), null, null,false,0,null);
			}
		});
	}
	
	@Override
	public String getUri(UserPhoto.Item t) {
		return null;
	}
	
	@Override
	public List<String> getPhotoUris(UserPhoto.Item t) {
		List<String> photoUris = new ArrayList<String>();
		if (t.getTaggedUsers() != null && t.getTaggedUsers().size() > 0) {
			int count = 0;
			for (FriendSearch.SnsData face : t.getTaggedUsers()) {
				photoUris.add(face.getAvatar());
				count ++;
				if (count == 6) 
					break;
			}
		}
		return photoUris;
	}
	
	@Override
	public String getPhotoUri(UserPhoto.Item t) {
		// The query is appended to the stored URL; if getBigImageSize returned 640, the result
		// would be the URL followed by "?size=640&style=1".
		return t.getPhoto().getUrl() + "?size="+ViewUtil.getBigImageSize(activity)+"&style=1";
	}

	@Override
	public void setPhotoProgress(DataPhotoProgress dpp) {
		for (int i = 0; i < list.size(); i++) {
			UserPhoto.Item t = list.get(i);
			if (getPhotoUri(t) != null && getPhotoUri(t).equals(dpp.getImageUrl())) {
				t.getPhoto().setProgress(dpp.getProgress());
				if (dpp.getProgress() == -1) {
					t.getPhoto().setRequired(false);
				}
				break;
			}
		}
	}

	/**
	 * A positive comment count shows the number on the "has reply" background; zero shows a blank
	 * "no reply" button.
	 */
	private void setupReply(final UserPhoto.Item timeline,
			final TextView replyButton) {
		if (timeline.getNumComments() > 0) {
			replyButton.setText(String.valueOf(timeline.getNumComments()));
			replyButton.setBackgroundResource(R.drawable.btn_hasreply);
		} else {
			replyButton.setText("");
			replyButton.setBackgroundResource(R.drawable.btn_noreply);
		}

		replyButton.setClickable(true);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyButton.setBackgroundResource(R.drawable.bg_btn_reply_pressed);
				
				Intent intent = new Intent(activity, CommentActivity.class);
				intent.putExtra("common_event", new CommonEvent(timeline, user));
				// Starts with request code COMMENT_NOREFRESH, which the hosting activity receives
				// in its result callback.
				activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});
	}

	/**
	 * Passes the location's guid and name to the venue screen.
	 */
	private void setupLocationAction(final UserPhoto.Item timeline,
			TextView locationNameText) {
		locationNameText.setClickable(true);
		locationNameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, VenueSummaryActivity.class);
				intent.putExtra("guid", timeline.getLocation().getGuid());
				intent.putExtra("venue_name", timeline.getLocation().getName());
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Adapts a list item to the interface StatuseLikeTask uses; each method reads or writes the
	 * item itself, so the task's changes show the next time that row is bound.
	 */
	private class Statuse implements StatuseLikeTask.Statuse {
		private UserPhoto.Item timeline;

		private Statuse(UserPhoto.Item timeline) {
			this.timeline = timeline;
		}

		@Override
		public String getId() {
			return this.timeline.getId();
		}

		@Override
		public boolean isLike() {
			return this.timeline.isLike();
		}

		@Override
		public void setLike(boolean like) {
			this.timeline.setLike(like);

		}

		@Override
		public int getLikeNum() {
			return this.timeline.getLikeCount();
		}

		@Override
		public void setLikeNum(int likeNum) {
			this.timeline.setLikeCount(likeNum);
		}

		@Override
		public boolean isLikeing() {
			return this.timeline.isLiking();
		}

		@Override
		public void setLikeing(boolean likeing) {
			this.timeline.setLiking(likeing);
		}

		@Override
		public void setLike_type(LikeType mLikeType) {
			this.timeline.setLike_type(mLikeType);
		}
		
	}
	
	/**
	 * Status 0 picks the "hover" drawable for the item's like type and 1 the settled one. An
	 * unknown type falls back to btn_like_pressed or zan_button, and any other status leaves the
	 * background unchanged.
	 */
	protected void setupLikeImage(int currentStatus,TextView likeTextView ,UserPhoto.Item tip){
		switch (currentStatus) {
		case 0:
			if(tip.getLike_type() == LikeType.ZAN){
				likeTextView.setBackgroundResource(R.drawable.zan_button_hover);
			}else if(tip.getLike_type() == LikeType.XIAO){
				likeTextView.setBackgroundResource(R.drawable.xiao_button_hover);
			}else if(tip.getLike_type() == LikeType.XIN){
				likeTextView.setBackgroundResource(R.drawable.xin_button_hover);
			}else if(tip.getLike_type() == LikeType.JIONG){
				likeTextView.setBackgroundResource(R.drawable.jiong_button_hover);
			}else{
				likeTextView.setBackgroundResource(R.drawable.btn_like_pressed);	
			}
			break;
		case 1:
			if(tip.getLike_type() == LikeType.ZAN){
				likeTextView.setBackgroundResource(R.drawable.zan_button);
			}else if(tip.getLike_type() == LikeType.XIAO){
				likeTextView.setBackgroundResource(R.drawable.xiao_button);
			}else if(tip.getLike_type() == LikeType.XIN){
				likeTextView.setBackgroundResource(R.drawable.xin_button);
			}else if(tip.getLike_type() == LikeType.JIONG){
				likeTextView.setBackgroundResource(R.drawable.jiong_button);
			}else{
				likeTextView.setBackgroundResource(R.drawable.zan_button);	
			}
			break;
		}
	}
	private void setupLike(final UserPhoto.Item timeline,
			final TextView likeButton,View view,final LinearLayout all_like_button,
			final ImageButton zan_imagebutton,
			final ImageButton xiao_imagebutton,
			final ImageButton xin_imagebutton,
			final ImageButton jiong_imagebutton) {
		// While a like request is in flight, the pending drawable is shown together with the count
		// if it is positive.
		if (timeline.isLiking()) {
			likeButton.setBackgroundResource(R.drawable.btn_like_pressed);
			setupLikeImage(0, likeButton, timeline);
			if (timeline.getLikeCount() > 0) {
				likeButton.setText(String.valueOf(timeline.getLikeCount()));
			} else {
				likeButton.setText("");
			}
		} else {
			// If the count is positive, the user's own like shows its type's drawable and likes by
			// others show btn_otherlike; a zero count shows the empty button.
			if (timeline.getLikeCount() > 0) {
				if (timeline.isLike()) {
					setupLikeImage(1, likeButton, timeline);
				} else {
					likeButton.setBackgroundResource(R.drawable.btn_otherlike);
				}
				likeButton.setText(String.valueOf(timeline.getLikeCount()));
			} else {
				likeButton.setBackgroundResource(R.drawable.btn_nolike);
				likeButton.setText("");
			}
		}

		likeButton.setClickable(true);
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An existing like starts the unlike task at once; otherwise the button is swapped
				// for the four-choice panel. Either way the button is disabled first, so a repeat
				// tap cannot fire twice.
				if(timeline != null && timeline.isLike() ){
					//取消喜欢
					v.setClickable(false);
	
					setupLikeImage(0, likeButton, timeline);
					new StatuseLikeTask(activity,
							UserAlbumAdapter.this, new Statuse(timeline)).execute();
				}else{
					//赞，小，新，窘按钮显示
					v.setClickable(false);
					v.setVisibility(View.GONE);
					all_like_button.setVisibility(View.VISIBLE);
					all_like_button.setClickable(true);
					
				}
				
			}
		});
		
		// A touch on the row while the choice panel is open closes it, restores the like button
		// and consumes the event; otherwise the touch passes through.
		if(view != null){
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(all_like_button != null && all_like_button.getVisibility() == View.VISIBLE){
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
		
		// Each choice closes the panel, shows that type's pending drawable on the disabled like
		// button, and starts the task with that LikeType.
		if(zan_imagebutton != null){
			zan_imagebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeButton.setVisibility(View.VISIBLE);
					likeButton.setClickable(false);
					likeButton.setBackgroundResource(R.drawable.zan_button_hover);
					new StatuseLikeTask(activity,
							UserAlbumAdapter.this, new Statuse(timeline),LikeType.ZAN,false).execute();
				}
			});
		}
		
		if(xiao_imagebutton != null){
			xiao_imagebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeButton.setVisibility(View.VISIBLE);
					likeButton.setClickable(false);
					likeButton.setBackgroundResource(R.drawable.xiao_button_hover);
					new StatuseLikeTask(activity,
							UserAlbumAdapter.this, new Statuse(timeline),LikeType.XIAO,false).execute();
				}
			});
		}
		
		if(xin_imagebutton != null){
		    xin_imagebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeButton.setVisibility(View.VISIBLE);
					likeButton.setClickable(false);
					likeButton.setBackgroundResource(R.drawable.xin_button_hover);
					new StatuseLikeTask(activity,
							UserAlbumAdapter.this, new Statuse(timeline), LikeType.XIN,false).execute();
				}
			});
		}
		
		if(jiong_imagebutton != null){
			jiong_imagebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeButton.setVisibility(View.VISIBLE);
					likeButton.setClickable(false);
					likeButton.setBackgroundResource(R.drawable.jiong_button_hover);
					new StatuseLikeTask(activity,
							UserAlbumAdapter.this, new Statuse(timeline),LikeType.JIONG,false).execute();
				}
			});
		}
		
	}

}
