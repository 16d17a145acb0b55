/*
 * Binds each UserSet.Item of a venue's friend check-in list to a feed row and wires the row's
 * controls: avatar and name open the user summary, the reply counter opens CommentActivity, the
 * like counter cancels a like or pops up a reaction picker, and the share button offers a Wechat
 * dialog. The venue given through setVenue is shared state, read by reply, share and every
 * CommonEvent built here, so it must be set before rows are tapped. A like change updates the item
 * in place, calls notifyDataSetChanged so getView redraws from the item, then sends a
 * StatuseLikeTask. Photo loading progress is pushed back in through setPhotoProgress, matched by
 * photo URL.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.CommentActivity;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.action.task.ShareToWechatTask;
import com.taldenix.android.nativeapp.action.task.StatuseLikeTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.StatusesWrapper;
import com.taldenix.android.nativeapp.model.UserSet;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.usersummary.UserSummaryUtil;

/**
 * Items come from the inherited list field, and the image helpers setCacheImage and
 * setImageClickDownload are called on this adapter without being defined in this class.
 */
public class FriendsCheckinVenueAdapter extends BaseObservableListAdapter<UserSet.Item> {

	private LayoutInflater layoutInflater;
	private Activity activity;
	private Venue venue;
	/**
	 * Created once per adapter and handed to every ShareToWechatTask; setupWeixin makes its own
	 * instance only for the install and timeline checks.
	 */
	private WechatFunctions wechat;
	/**
	 * Holds the last share task started, so doShareToWeixin can check it before starting another.
	 */
	private AsyncTask<Void, Void, Void> shareToWechatTask;

	public FriendsCheckinVenueAdapter(Context context) {
		super(context);
		// The context must be an Activity, since it is used for startActivityForResult, dialogs
		// and popups; any other Context makes this cast throw ClassCastException.
		this.activity = (Activity) context;
		this.layoutInflater = LayoutInflater.from(context);
		wechat = WechatFunctions.newInstance(activity);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on each call, so every visibility, text
		// and drawable below comes from the item alone, with nothing carried over from a recycled
		// row.
		convertView = layoutInflater.inflate(R.layout.list_item_feed_v1_big, null);
		ImageView avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
		TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
		TextView locationNameText = (TextView) convertView.findViewById(R.id.text_location_name);
		TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
		TextView createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
		TextView privateDataText = (TextView) convertView.findViewById(R.id.text_private_data);
		ImageView checkInImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);

		UserSet.Item item = list.get(position);
		String userAvatar = this.getUri(item);
		this.setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
		setupAvatar(item, avatarImage);
		userNameText.setText(DataUtil.getAlternativeString(item.getUser().getNick(), item.getUser().getName()));
		setupUserName(item, userNameText);
		locationNameText.setVisibility(View.GONE);
		// Only the URL is tested, so getPhoto() itself must be non-null. With a URL, the image is
		// made tappable for download and loaded through the cache with the photo's required flag
		// and progress, which setPhotoProgress updates.
		if (item.getPhoto().getUrl() != null) {
			checkInImage.setVisibility(View.VISIBLE);
			setImageClickDownload(checkInImage, this.getPhotoUri(item), R.drawable.loading120,
					R.drawable.bg_broken_img_small, item.getPhoto());
			this.setCacheImage(checkInImage, this.getPhotoUri(item), R.drawable.loading120, R.drawable.bg_broken_img_small,
					item.getPhoto().isRequired(), item.getPhoto().getProgress());
		} else {
			checkInImage.setVisibility(View.GONE);
		}
		// TextUtils.isEmpty is true for both null and "", and either case hides the body view
		// instead of leaving a blank line.
		if (TextUtils.isEmpty(item.getBody())) {
			postBodyText.setVisibility(View.GONE);
		} else {
			postBodyText.setVisibility(View.VISIBLE);
			postBodyText.setText(item.getBody());
		}
		createOnText.setText(ActivityUtil.toRelativeDateString(activity, item.getCreatedOn()));
		privateDataText.setVisibility(View.GONE);

		TextView replyButton = (TextView) convertView.findViewById(R.id.reply_button);
		final TextView likeText = (TextView) convertView.findViewById(R.id.like_text);
		final RelativeLayout likeParent = (RelativeLayout) convertView.findViewById(R.id.like_parent);
		ImageButton weixinBtn = (ImageButton) convertView.findViewById(R.id.weixin_button);

		replyButton.setVisibility(View.VISIBLE);

		// Each setup call attaches listeners that close over this row's item, so later clicks act
		// on the item bound here.
		setupReply(item, replyButton);
		setupLike(item, likeText, likeParent);
		setupWeixin(activity, item, weixinBtn, wechat);

		return convertView;
	}

	/**
	 * Install and timeline support are read once when the row is bound, not when the button is
	 * clicked, and the click handler uses those captured values.
	 */
	private void setupWeixin(final Activity context, final UserSet.Item timeline, ImageButton weixinBtn,
			final WechatFunctions wechat) {
		final WechatFunctions wechatFunctions = WechatFunctions.newInstance(context);
		final boolean isInstall = wechatFunctions.isInstalled();
		final boolean hasGroup = wechatFunctions.isSupportTimeline();
		weixinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the client is not installed the dialog is never built; a short toast is
				// shown instead.
				if (isInstall) {
					Dialog dialog = doCreateShareWeixinDialog(context, timeline, hasGroup);
					if (dialog != null) {
						dialog.show();
					}
				} else {
					Toast.makeText(context, R.string.text_no_weixin, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Builds a two-item list dialog in which index 0 shares to a chat session and index 1 to the
	 * timeline; the caller is the one who shows it.
	 */
	public Dialog doCreateShareWeixinDialog(final Activity context, final UserSet.Item timeline,
			final boolean hasGroup) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(ResourcesUtil.getString(context, "share"));
		builder.setItems(
				new String[] { context.getString(R.string.text_share_to_weixin_friend),
						context.getString(R.string.text_share_to_weixin_group) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TDFunctions td = ActivityUtil.getTDFunctions(context);
						switch (which) {
						// Each choice logs its TD event first, so the click is counted even when
						// the timeline share is then refused.
						case 0: {
							td.onEvent(context, R.string.td_feed_sharetoweixin_click, R.string.td_shared_to_weixin);
							toWeixin(WechatFunctions.WX_SCENE_TYPE.SESSION, context, timeline);
						}
							break;
						case 1: {
							td.onEvent(context, R.string.td_feed_sharetoweixin_click, R.string.td_shared_to_weixincircle);
							// hasGroup was captured when the row was bound; without timeline
							// support only a long toast is shown.
							if (hasGroup) {
								toWeixin(WechatFunctions.WX_SCENE_TYPE.TIMELINE, context, timeline);
							} else {
								Toast.makeText(context, R.string.text_weixin_group_not_support, Toast.LENGTH_LONG).show();
							}
						}
							break;

						default:
							break;
						}
					}
				});
		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * Assembles the share link, a title chosen by post type and an image source, hands them to
	 * doShareToWeixin, then tracks two MixPanel events; a null item does nothing.
	 */
	private void toWeixin(WechatFunctions.WX_SCENE_TYPE type, Activity activity, UserSet.Item timeline) {
		if (timeline != null) {
			String iconUrl = null;
			String imageUrlByte = null;
			StringBuilder title = new StringBuilder();
			// The link carries the item id as its pid query parameter.
			String url = "http://taldenix.com/storylanding?pid=" + timeline.getId();
			String description = "";
			MixPanelEvent mixpanel = null;
			MixPanelEvent mixpanelDudu = null;
			// Any scene other than SESSION is tracked under the circle event names.
			if (type == WechatFunctions.WX_SCENE_TYPE.SESSION) {
				mixpanel = new MixPanelEvent("Shared Story to Weixin");
				mixpanelDudu = new MixPanelEvent("Shared-to-Weixin");
			} else {
				mixpanel = new MixPanelEvent("Shared Story to Weixin Circle");
				mixpanelDudu = new MixPanelEvent("Shared-to-WeixinCircle");
			}
			mixpanelDudu.put("Source", "POI");

			// The post type, as this list's items become events (each one a check-in at the venue).
			String postType = new CommonEvent(timeline, venue).getType();
			// Each branch starts with the user's display name; a type matching none of the five
			// leaves the title empty and the first event without a Source property. The check-in
			// branch reads venue.getName(), so setVenue must have run.
			if (postType.equals(EventsType.CHECKIN.getValueString())) {
				title.append(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
				title.append(activity.getString(R.string.text_at)).append(venue.getName())
						.append(activity.getString(R.string.text_check_in_header));
				mixpanel.put("Source", "Check-In");
			} else if (postType.equals(EventsType.PHOTO.getValueString())) {
				title.append(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
				title.append(activity.getString(R.string.text_upload_image));
				mixpanel.put("Source", "Photo with POI");
			} else if (postType.equals(EventsType.SHOUT.getValueString())) {
				title.append(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
				title.append(activity.getString(R.string.text_said));
				mixpanel.put("Source", "Boardcast");
			} else if (postType.equals(EventsType.TIP.getValueString())) {
				title.append(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
				title.append(activity.getString(R.string.text_where_tip));
				mixpanel.put("Source", "Tip");
			} else if (postType.equals(EventsType.WITH.getValueString())) {
				title.append(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
				title.append(activity.getString(R.string.with_friends));
				mixpanel.put("Source", "With");
			}
			// A photo URL takes precedence; otherwise the venue guid goes in the imageUrlByte slot
			// and iconUrl stays null, and with neither both stay null. venue is read here
			// directly, so it must be set.
			if (timeline.getPhoto() != null && !TextUtils.isEmpty(timeline.getPhoto().getUrl())) {
				iconUrl = timeline.getPhoto().getUrl();
			} else if (!TextUtils.isEmpty(venue.getGuid())) {
				imageUrlByte = venue.getGuid();
			}
			description = timeline.getBody();
			// Both events are tracked once the share call returns, whether or not doShareToWeixin
			// actually started a task.
			doShareToWeixin(type, url, iconUrl, imageUrlByte, title.toString(), description, activity);
			mixpanel.track(activity);
			mixpanelDudu.track(activity);
		}
	}

	private void doShareToWeixin(final WechatFunctions.WX_SCENE_TYPE type, final String url, final String imgUrl,
			final String imageUrlByte, final String title, final String description, final Activity activity) {
		// A new task is started only when ActivityUtil.checkTask returns false for the previous
		// one; otherwise this share request is dropped with no message.
		if (!ActivityUtil.checkTask(shareToWechatTask)) {
			// Uses the adapter-wide wechat instance rather than the one made in setupWeixin.
			shareToWechatTask = new ShareToWechatTask(activity, wechat, type, url, imgUrl, imageUrlByte, title, description);
			shareToWechatTask.execute();
		}
	}

	private void setupReply(final UserSet.Item item, TextView replyButton) {
		// A count of zero or below shows "+"; a positive count shows the number.
		if (item.getNumComments() > 0) {
			replyButton.setText(String.valueOf(item.getNumComments()));
		} else {
			replyButton.setText("+");
		}
		replyButton.setClickable(true);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CommentActivity.class);
				// The item is wrapped with the current venue into a CommonEvent extra, and the
				// result returns to the activity under RequestCodeId.COMMENT_NOREFRESH.
				intent.putExtra("common_event", new CommonEvent(item, venue));
				activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});
	}

	private void setupLike(final UserSet.Item timeline, final TextView likeText, final RelativeLayout likeParent) {
		// The icon follows the stored reaction only when the item is liked and its type is one of
		// the four; a positive count that is not liked, or any other type, keeps whatever drawable
		// the freshly inflated layout gives.
		if (timeline.getNumLike() > 0) {
			likeText.setText("" + timeline.getNumLike());
			if (timeline.isLike()) {
				if (timeline.getLike_type() == LikeType.ZAN) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(
							activity.getResources().getDrawable(R.drawable.feed_zanv1_seleter), null, null, null);
				} else if (timeline.getLike_type() == LikeType.XIAO) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(
							activity.getResources().getDrawable(R.drawable.feed_xiaov1_seleter), null, null, null);
				} else if (timeline.getLike_type() == LikeType.XIN) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(
							activity.getResources().getDrawable(R.drawable.feed_xinv1_seleter), null, null, null);
				} else if (timeline.getLike_type() == LikeType.JIONG) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(
							activity.getResources().getDrawable(R.drawable.feed_jiongv1_seleter), null, null, null);
				}
			}
		} else {
			likeText.setText("+");
			likeText.setCompoundDrawablesWithIntrinsicBounds(
					activity.getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
		}
		// A tap on an already liked item cancels at once; otherwise a reaction picker pops up.
		// Both paths change the item first and then start StatuseLikeTask, so the row shows the
		// new state before the request finishes.
		likeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timeline.isLike()) {
					// For example, one like drops to zero with type CANCEL, and the rebind after
					// notifyDataSetChanged then shows "+" with the default icon.
					timeline.setNumLike(timeline.getNumLike() - 1);
					timeline.setLike_type(LikeType.CANCEL);
					timeline.setLike(false);

					likeText.setCompoundDrawablesWithIntrinsicBounds(
							activity.getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
					FriendsCheckinVenueAdapter.this.notifyDataSetChanged();
					new StatuseLikeTask(activity, FriendsCheckinVenueAdapter.this, new StatusesWrapper(
							timeline), LikeType.CANCEL, true).execute();
				} else {
					View likeView = LayoutInflater.from(activity).inflate(R.layout.pop_like, null);

					// The popup is a fixed 93 by 86 dp, converted to pixels; passing true makes it
					// focusable so it can take key events such as back.
					final PopupWindow pw = new PopupWindow(likeView, ViewUtil.dipToPx(activity, 93),
							ViewUtil.dipToPx(activity, 86), true);

					int[] location = new int[2];
					v.getLocationOnScreen(location);

					// Places the popup to the left of the like text and centres it vertically on
					// it: with the text at y=500, 40 px tall, and a 172 px popup, y becomes 500 -
					// (86 - 20) = 434, so both centres sit at 520.
					location[0] -= pw.getWidth();
					location[1] -= pw.getHeight() / 2 - v.getHeight() / 2;

					pw.setTouchable(true);
					pw.setOutsideTouchable(true);
					// PopupWindow only dismisses on outside touches when it has a background
					// drawable, so an empty BitmapDrawable is set.
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.update();
					// Coordinates are absolute screen positions; likeParent only supplies the
					// window to attach to.
					pw.showAtLocation(likeParent, Gravity.NO_GRAVITY, location[0], location[1]);

					ImageButton zan = (ImageButton) likeView.findViewById(R.id.zan_imagebutton);
					// The four reaction buttons differ only in icon, MixPanel event name and
					// LikeType; each dismisses the popup, adds one like, marks the item liked,
					// rebinds and sends the task.
					zan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(R.drawable.feed_zanv1_seleter), null, null, null);
							pw.dismiss();

							MixPanelEvent mixPanelEvent = new MixPanelEvent("Feed zan");
							mixPanelEvent.track(activity);

							timeline.setNumLike(timeline.getNumLike() + 1);
							timeline.setLike_type(LikeType.ZAN);
							timeline.setLike(true);
							FriendsCheckinVenueAdapter.this.notifyDataSetChanged();
							new StatuseLikeTask(activity, FriendsCheckinVenueAdapter.this,
									new StatusesWrapper(timeline), LikeType.ZAN, true).execute();
						}
					});
					ImageButton xiao = (ImageButton) likeView.findViewById(R.id.xiao_imagebutton);
					xiao.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(R.drawable.feed_xiaov1_seleter), null, null, null);
							pw.dismiss();

							MixPanelEvent mixPanelEvent = new MixPanelEvent("Feed xiao");
							mixPanelEvent.track(activity);

							timeline.setNumLike(timeline.getNumLike() + 1);
							timeline.setLike_type(LikeType.XIAO);
							timeline.setLike(true);
							FriendsCheckinVenueAdapter.this.notifyDataSetChanged();
							new StatuseLikeTask(activity, FriendsCheckinVenueAdapter.this,
									new StatusesWrapper(timeline), LikeType.XIAO, true).execute();
						}
					});
					ImageButton jiong = (ImageButton) likeView.findViewById(R.id.jiong_imagebutton);
					jiong.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(R.drawable.feed_jiongv1_seleter), null, null, null);
							pw.dismiss();

							MixPanelEvent mixPanelEvent = new MixPanelEvent("Feed jiong");
							mixPanelEvent.track(activity);

							timeline.setNumLike(timeline.getNumLike() + 1);
							timeline.setLike_type(LikeType.JIONG);
							timeline.setLike(true);
							FriendsCheckinVenueAdapter.this.notifyDataSetChanged();
							new StatuseLikeTask(activity, FriendsCheckinVenueAdapter.this,
									new StatusesWrapper(timeline), LikeType.JIONG, true).execute();
						}
					});
					ImageButton xin = (ImageButton) likeView.findViewById(R.id.xin_imagebutton);
					xin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(R.drawable.feed_xinv1_seleter), null, null, null);
							pw.dismiss();

							MixPanelEvent mixPanelEvent = new MixPanelEvent("Feed xin");
							mixPanelEvent.track(activity);

							timeline.setNumLike(timeline.getNumLike() + 1);
							timeline.setLike_type(LikeType.XIN);
							timeline.setLike(true);
							FriendsCheckinVenueAdapter.this.notifyDataSetChanged();
							new StatuseLikeTask(activity, FriendsCheckinVenueAdapter.this,
									new StatusesWrapper(timeline), LikeType.XIN, true).execute();
						}
					});
				}
			}
		});
	}

	private void setupUserName(final UserSet.Item item, TextView userTextView) {
		userTextView.setClickable(true);
		userTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(activity, item.getUser().getId(), item.getUser(), null, false, 0,
						null);
			}
		});
	}

	private void setupAvatar(final UserSet.Item item, ImageView avatarImageView) {
		avatarImageView.setClickable(true);
		avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(activity, item.getUser().getId(), item.getUser(), null, false, 0,
						null);
			}
		});
	}

	/**
	 * Adapts a UserSet.Item to StatuseLikeTask.Statuse by delegating every getter and setter to
	 * the wrapped item, so any change lands on the list's own object.
	 */
	private class Statuse implements StatuseLikeTask.Statuse {
		private UserSet.Item item;

		private Statuse(UserSet.Item timeline) {
			this.item = timeline;
		}

		@Override
		public String getId() {
			return item.getId();
		}

		@Override
		public boolean isLike() {
			return item.isLike();
		}

		@Override
		public void setLike(boolean like) {
			item.setLike(like);
		}

		@Override
		public int getLikeNum() {
			return item.getNumLike();
		}

		@Override
		public void setLikeNum(int likeNum) {
			item.setNumLike(likeNum);
		}

		@Override
		public boolean isLikeing() {
			return item.isLiking();
		}

		@Override
		public void setLikeing(boolean likeing) {
			item.setLiking(likeing);
		}

		@Override
		public void setLike_type(LikeType mLikeType) {
			item.setLike_type(mLikeType);
		}

	}

	/**
	 * Stores the progress on the first item whose photo URL equals the progress URL; the break
	 * leaves later items with the same URL unchanged. A progress of -1 also clears the photo's
	 * required flag, which the next getView passes to setCacheImage. Every item's getPhoto() must
	 * be non-null, and the adapter is not notified here.
	 */
	public void setPhotoProgress(DataPhotoProgress dpp) {
		for (int i = 0; i < list.size(); i++) {
			UserSet.Item t = list.get(i);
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
	 * Avatar thumbnail URL that getView passes to setCacheImage with the default avatar drawable.
	 */
	public String getUri(UserSet.Item t) {
		return t.getUser().getAvatarThumb();
	}

	public String getPhotoUri(UserSet.Item t) {
		return t.getPhoto().getUrl();
	}

	/**
	 * Must be called before rows are tapped for reply or share, which both read this venue.
	 */
	public void setVenue(Venue venue) {
		this.venue = venue;
	}
}
