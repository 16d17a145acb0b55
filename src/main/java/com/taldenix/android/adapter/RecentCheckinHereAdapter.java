/*
 * Fills a list row for each NewestTimeline check-in, using a large-image or small-image layout
 * chosen once at construction, and attaches reply and like handlers. getView binds the text and
 * photo, then hands the like and reply buttons to setupLike and setupReply. Those handlers open
 * CommentActivity or start a StatuseLikeTask. The task gets an inner Statuse wrapper, so any like
 * count, flags or type it writes go straight back onto the list item. setPhotoProgress stores
 * download progress on the matching item's photo, and the next getView passes that progress to
 * setCacheImage; a reply click packs whatever venue setVenue last stored.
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
import android.widget.TextView;

import com.taldenix.android.CommentActivity;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.action.task.StatuseLikeTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.NewestTimeline;
import com.taldenix.android.nativeapp.model.Venue;

public class RecentCheckinHereAdapter extends BaseObservableListAdapter<NewestTimeline>
{
	/**
	 * Fixed for the adapter's life: picks the row layout, the drawables passed to the image
	 * loader, and whether getPhotoUri adds size parameters.
	 */
	private boolean ifBig = true;
	/**
	 * Only assigned in big mode; in small mode it keeps 1, but getPhotoUri never reads it there.
	 */
	private int photoWidth = 1;
	private Logger logger = Logger.getInstance(getClass());
	private Activity activity;
	private LayoutInflater layoutInflater;
	private Venue venue;

	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException. In big
	 * mode at least one photoWidth must be passed, or setupMode throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public RecentCheckinHereAdapter(Context context, boolean ifBig, int... photoWidth)
	{
		super(context);
		setupMode(ifBig, photoWidth);
		activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	private void setupMode(boolean ifBig, int... photoWidth)
	{
		this.ifBig = ifBig;
		if (ifBig)
		{
			// Only the first width is used; any extra values are ignored.
			this.photoWidth = photoWidth[0];
			logger.d("BIG Mode");
		} else
			logger.d("SMALL Mode");
	}

	public void setVenue(Venue venue)
	{
		this.venue = venue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final NewestTimeline newestTimeline = (NewestTimeline) list.get(position);

		// Because ifBig never changes, a recycled view always has the same layout this branch
		// would inflate.
		if (convertView == null)
		{
			if (ifBig)
				convertView = layoutInflater.inflate(R.layout.list_item_recentcheckinhere_bigimg, null);
			else
				convertView = layoutInflater.inflate(R.layout.list_item_recentcheckinhere, null);
		}

		TextView locationNameText = (TextView) convertView.findViewById(R.id.text_location_name);
		TextView writeTipText = (TextView) convertView.findViewById(R.id.text_where_tip);
		TextView uploadImageText = (TextView) convertView.findViewById(R.id.text_upload_image);
		TextView saidText = (TextView) convertView.findViewById(R.id.text_said);
		TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
		TextView createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
		TextView privateDataText = (TextView) convertView.findViewById(R.id.text_private_data);
		ImageView favoritesImage = (ImageView) convertView.findViewById(R.id.img_favorites);
		ImageView checkInImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);

		LinearLayout ll_checkin_photo = (LinearLayout) convertView.findViewById(R.id.ll_checkin_photo);
		final TextView replyButton = (TextView) convertView.findViewById(R.id.reply_button);

		final TextView likeButton = (TextView) convertView.findViewById(R.id.like_button);
		final LinearLayout all_like_button = (LinearLayout) convertView.findViewById(R.id.all_like_button);
		ImageButton zan_imagebutton = (ImageButton) convertView.findViewById(R.id.zan_imagebutton);
		ImageButton xiao_imagebutton = (ImageButton) convertView.findViewById(R.id.xiao_imagebutton);
		ImageButton xin_imagebutton = (ImageButton) convertView.findViewById(R.id.xin_imagebutton);
		ImageButton jiong_imagebutton = (ImageButton) convertView.findViewById(R.id.jiong_imagebutton);

		// These fields are hidden on every bind, including recycled rows, so none of them ever
		// shows in this list.
		locationNameText.setVisibility(View.GONE);
		writeTipText.setVisibility(View.GONE);
		uploadImageText.setVisibility(View.GONE);
		saidText.setVisibility(View.GONE);
		favoritesImage.setVisibility(View.GONE);

		// getPhoto() must not be null. In big mode an empty URL still takes this branch, and
		// getPhotoUri then returns null for it.
		if (null != newestTimeline.getPhoto().getUrl())
		{
			ll_checkin_photo.setVisibility(View.VISIBLE);
			if (ifBig)
			{
				// Only the big layout is searched for a progress bar; the small branch uses the
				// loader overloads without one.
				ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.image_checkin_progress);
				// The required flag and progress come from the photo model, which setPhotoProgress
				// updates between binds.
				setImageClickDownload(checkInImage, getPhotoUri(newestTimeline), R.drawable.loading, R.drawable.bg_broken_img_big, newestTimeline.getPhoto(), pb);
				setCacheImage(checkInImage, getPhotoUri(newestTimeline), R.drawable.loading, R.drawable.bg_broken_img_big,
						newestTimeline.getPhoto().isRequired(), pb, newestTimeline.getPhoto().getProgress());
			} else
			{
				setImageClickDownload(checkInImage, getPhotoUri(newestTimeline), R.drawable.loading120, R.drawable.bg_broken_img_small,
						newestTimeline.getPhoto());
				setCacheImage(checkInImage, getPhotoUri(newestTimeline), R.drawable.loading120, R.drawable.bg_broken_img_small,
						newestTimeline.getPhoto().isRequired(), newestTimeline.getPhoto().getProgress());
			}
		} else
		{
			ll_checkin_photo.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(newestTimeline.getBody()))
			postBodyText.setVisibility(View.GONE);
		else
		{
			postBodyText.setVisibility(View.VISIBLE);
			postBodyText.setText(newestTimeline.getBody());
		}

		createOnText.setText(ActivityUtil.toRelativeDateString(activity, newestTimeline.getCreatedOn()));
		if (newestTimeline.isPrivate())
			privateDataText.setVisibility(View.VISIBLE);
		else
			privateDataText.setVisibility(View.GONE);

		// Both buttons are forced visible because a like click hides likeTextView, and a recycled
		// row could otherwise stay hidden.
		replyButton.setVisibility(View.VISIBLE);
		likeButton.setVisibility(View.VISIBLE);
		setupLike(newestTimeline, likeButton, convertView, all_like_button, zan_imagebutton, xiao_imagebutton, xin_imagebutton,
				jiong_imagebutton);
		setupReply(newestTimeline, replyButton);

		// The tag lets click handlers elsewhere recover the bound item from the row view.
		convertView.setTag(newestTimeline);

		return convertView;
	}

	/**
	 * Scans the list for the first item whose computed photo URI equals the reported URL, and
	 * updates only that item. In big mode the match needs the suffix: with URL u and width 200 the
	 * stored key is u?style=1&size=200. A progress of -1 also clears required, which later binds
	 * pass to setCacheImage.
	 */
	@Override
	public void setPhotoProgress(DataPhotoProgress dpp)
	{
		for (int i = 0; i < list.size(); i++)
		{
			NewestTimeline t = list.get(i);
			if (getPhotoUri(t) != null && getPhotoUri(t).equals(dpp.getImageUrl()))
			{
				t.getPhoto().setProgress(dpp.getProgress());
				if (dpp.getProgress() == -1)
					t.getPhoto().setRequired(false);
				break;
			}
		}
	}

	/**
	 * A positive comment count is shown as text on the has-reply background; zero shows an empty
	 * button on the no-reply background.
	 */
	private void setupReply(final NewestTimeline timeline, final TextView replyTextView)
	{
		if (timeline.getNumComments() > 0)
		{
			replyTextView.setText(String.valueOf(timeline.getNumComments()));
			replyTextView.setBackgroundResource(R.drawable.btn_hasreply);
		} else
		{
			replyTextView.setText("");
			replyTextView.setBackgroundResource(R.drawable.btn_noreply);
		}
		replyTextView.setClickable(true);
		replyTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The pressed background is kept until the next bind resets it through the count
				// check above.
				replyTextView.setBackgroundResource(R.drawable.bg_btn_reply_pressed);

				Intent intent = new Intent(activity, CommentActivity.class);
				// The event is built from the timeline and the current venue field. Its small and
				// thumb avatars are both set to the full avatar before it is handed to
				// CommentActivity.
				CommonEvent ce = new CommonEvent(timeline, venue);
				ce.setUserAvatarSmall(ce.getUserAvatar());
				ce.setUserAvatarThumb(ce.getUserAvatar());
				intent.putExtra("common_event", ce);

				activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});
	}

	/**
	 * Status 0 picks the hover drawable while a like request is pending, and 1 picks the settled
	 * drawable. An unknown like type falls back to btn_like_pressed or zan_button; any other
	 * status changes nothing.
	 */
	protected void setupLikeImage(final int currentStatus, final TextView likeTextView, final NewestTimeline timeline)
	{
		switch (currentStatus)
		{
			case 0:// at clicking status
			{
				if (timeline.getLike_type() == LikeType.ZAN)
				{
					likeTextView.setBackgroundResource(R.drawable.zan_button_hover);
				} else if (timeline.getLike_type() == LikeType.XIAO)
				{
					likeTextView.setBackgroundResource(R.drawable.xiao_button_hover);
				} else if (timeline.getLike_type() == LikeType.XIN)
				{
					likeTextView.setBackgroundResource(R.drawable.xin_button_hover);
				} else if (timeline.getLike_type() == LikeType.JIONG)
				{
					likeTextView.setBackgroundResource(R.drawable.jiong_button_hover);
				} else
				{
					likeTextView.setBackgroundResource(R.drawable.btn_like_pressed);
				}
				break;
			}
			case 1:// init status
			{
				if (timeline.getLike_type() == LikeType.ZAN)
				{
					likeTextView.setBackgroundResource(R.drawable.zan_button);
				} else if (timeline.getLike_type() == LikeType.XIAO)
				{
					likeTextView.setBackgroundResource(R.drawable.xiao_button);
				} else if (timeline.getLike_type() == LikeType.XIN)
				{
					likeTextView.setBackgroundResource(R.drawable.xin_button);
				} else if (timeline.getLike_type() == LikeType.JIONG)
				{
					likeTextView.setBackgroundResource(R.drawable.jiong_button);
				} else
				{
					likeTextView.setBackgroundResource(R.drawable.zan_button);
				}

				break;
			}
			default:
			{
				break;
			}
		}
	}

	private void setupLike(final NewestTimeline timeline, final TextView likeTextView, View convertView,
			final LinearLayout all_like_button, ImageButton zanImageButton, ImageButton xiaoImageButton, ImageButton xinImageButton,
			ImageButton jiongImageButton)
	{
		// Background priority: a pending like first, then the user's own like with its type, then
		// others' likes (btn_otherlike), then none. For example, 3 likes with isLike false and
		// nothing pending gives btn_otherlike labelled "3".
		if (timeline.isLiking())
		{
			setupLikeImage(0, likeTextView, timeline);
			if (timeline.getNumLikes() > 0)
				likeTextView.setText(String.valueOf(timeline.getNumLikes()));
			else
				likeTextView.setText("");
		} else
		{
			if (timeline.getNumLikes() > 0)
			{
				if (timeline.isLike())
				{
					setupLikeImage(1, likeTextView, timeline);
				} else
					likeTextView.setBackgroundResource(R.drawable.btn_otherlike);
				likeTextView.setText(String.valueOf(timeline.getNumLikes()));

			} else
			{
				likeTextView.setBackgroundResource(R.drawable.btn_nolike);
				likeTextView.setText("");
			}
		}
		// This re-enables the button on every bind, undoing the setClickable(false) from an
		// earlier click.
		likeTextView.setClickable(true);

		likeTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// If the item is already liked, a tap disables the button and starts a
				// StatuseLikeTask without a like type, so a second tap can't start another task.
				// Otherwise the button is swapped for the panel of four like choices.
				if (timeline != null && timeline.isLike())
				{
					v.setClickable(false);
					setupLikeImage(0, likeTextView, timeline);
					new StatuseLikeTask(activity, RecentCheckinHereAdapter.this, new Statuse(timeline)).execute();
				} else
				{

					v.setClickable(false);
					v.setVisibility(View.GONE);
					all_like_button.setVisibility(View.VISIBLE);
					all_like_button.setClickable(true);
				}

			}
		});

		if (convertView != null)
		{
			// While the choice panel is open, any touch on the row closes it and restores the like
			// button. Returning true consumes that touch; otherwise false lets it pass on.
			convertView.setOnTouchListener(new OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (all_like_button != null && all_like_button.getVisibility() == View.VISIBLE)
					{
						likeTextView.setClickable(true);
						likeTextView.setVisibility(View.VISIBLE);
						all_like_button.setVisibility(View.GONE);
						all_like_button.setClickable(false);
						return true;
					}
					return false;
				}
			});
		}

		// Each choice button is wired only if the layout has it. It closes the panel, shows the
		// disabled like button with that type's hover drawable, and starts a task carrying that
		// LikeType.
		if (zanImageButton != null)
		{
			zanImageButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					all_like_button.setVisibility(View.GONE);
					likeTextView.setVisibility(View.VISIBLE);
					likeTextView.setClickable(false);
					likeTextView.setBackgroundResource(R.drawable.zan_button_hover);
					new StatuseLikeTask(activity, RecentCheckinHereAdapter.this, new Statuse(timeline), LikeType.ZAN, false).execute();
				}
			});
		}
		if (xiaoImageButton != null)
		{
			xiaoImageButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					all_like_button.setVisibility(View.GONE);
					likeTextView.setVisibility(View.VISIBLE);
					likeTextView.setClickable(false);
					likeTextView.setBackgroundResource(R.drawable.xiao_button_hover);
					new StatuseLikeTask(activity, RecentCheckinHereAdapter.this, new Statuse(timeline), LikeType.XIAO, false).execute();
				}
			});
		}
		if (xinImageButton != null)
		{
			xinImageButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					all_like_button.setVisibility(View.GONE);
					likeTextView.setVisibility(View.VISIBLE);
					likeTextView.setClickable(false);
					likeTextView.setBackgroundResource(R.drawable.xin_button_hover);
					new StatuseLikeTask(activity, RecentCheckinHereAdapter.this, new Statuse(timeline), LikeType.XIN, false).execute();
				}
			});
		}
		if (jiongImageButton != null)
		{
			jiongImageButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					all_like_button.setVisibility(View.GONE);
					likeTextView.setVisibility(View.VISIBLE);
					likeTextView.setClickable(false);
					likeTextView.setBackgroundResource(R.drawable.jiong_button_hover);
					new StatuseLikeTask(activity, RecentCheckinHereAdapter.this, new Statuse(timeline), LikeType.JIONG, false).execute();
				}
			});
		}
	}

	/**
	 * Big mode appends the style and size query (empty URL gives null, so setPhotoProgress skips
	 * the item); small mode returns the raw URL, even if empty.
	 */
	@Override
	public String getPhotoUri(NewestTimeline t)
	{
		return ifBig ? (TextUtils.isEmpty(t.getPhoto().getUrl()) ? null : t.getPhoto().getUrl() + "?style=1&size=" + photoWidth)
				: t.getPhoto().getUrl();
	}

	@Override
	public String getUri(NewestTimeline t)
	{
		// Rows have no secondary URI; only getPhotoUri supplies image addresses here.
		return null;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// False makes ListView ask about each item individually instead of treating every row as
		// enabled.
		return false;
	}

	/**
	 * Passes every read and write straight to the wrapped timeline, so what StatuseLikeTask
	 * changes is the list item itself. The next bind shows that state without copying it back.
	 */
	private class Statuse implements StatuseLikeTask.Statuse
	{
		private NewestTimeline timeline;

		private Statuse(NewestTimeline timeline)
		{
			this.timeline = timeline;
		}

		@Override
		public String getId()
		{
			return this.timeline.getId();
		}

		@Override
		public boolean isLike()
		{
			return this.timeline.isLike();
		}

		@Override
		public void setLike(boolean like)
		{
			this.timeline.setLike(like);
		}

		@Override
		public int getLikeNum()
		{
			return this.timeline.getNumLikes();
		}

		@Override
		public void setLikeNum(int likeNum)
		{
			this.timeline.setNumLikes(likeNum);
		}

		@Override
		public boolean isLikeing()
		{
			return this.timeline.isLiking();
		}

		@Override
		public void setLikeing(boolean likeing)
		{
			this.timeline.setLiking(likeing);
		}

		@Override
		public void setLike_type(LikeType mLikeType)
		{
			this.timeline.setLike_type(mLikeType);
		}
	}
}
