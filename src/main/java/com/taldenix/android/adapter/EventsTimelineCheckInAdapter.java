/*
 * Binds a list of UserStatuse posts to rows built from the big feed item layout. Each row shows
 * the location name, an optional body, a relative time, a private marker, an optional photo, and
 * reply, like and share controls. getView takes the item at the position from the inherited list,
 * fills the views, and passes the row to setupLocationAction, setupReply, setupLike and
 * setupWeixin, which attach click handlers. Like clicks change the UserStatuse in place, call
 * notifyDataSetChanged so rows redraw, then start a StatuseLikeTask. Sharing goes from a chooser
 * dialog to toWeixin, which builds a title and tracking events, then to doShareToWeixin, which
 * runs a ShareToWechatTask kept in one field.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.CmmentNewActivity;
import com.taldenix.android.R;
import com.taldenix.android.VenueSummaryActivity;
import com.taldenix.android.nativeapp.action.task.ShareToWechatTask;
import com.taldenix.android.nativeapp.action.task.StatuseLikeTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.commons.WechatFunctions.WX_SCENE_TYPE;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.StatusesWrapper;
import com.taldenix.android.nativeapp.model.UserStatuse;

/**
 * Items and the image helpers setCacheImage and setImageClickDownload come from
 * BaseObservableListAdapter; this subclass supplies only the photo URI, the row binding and photo
 * progress updates.
 */
public class EventsTimelineCheckInAdapter extends
		BaseObservableListAdapter<UserStatuse> {
	/**
	 * The constructor casts the given Context to Activity, so callers must pass an Activity; it is
	 * used to start activities, load resources and run tasks.
	 */
	private Activity activity;
	private LayoutInflater layoutInflater;
	/**
	 * Built once in the constructor and handed to every ShareToWechatTask; setupWeixin makes its
	 * own instance per row for its install checks.
	 */
	private WechatFunctions wechat;
	/**
	 * Holds the most recently started share task so doShareToWeixin can decide whether to start
	 * another.
	 */
	private AsyncTask<Void, Void, Void> shareToWechatTask;

	public EventsTimelineCheckInAdapter(Context context) {
		super(context);
		activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
		wechat = WechatFunctions.newInstance(activity);
	}

	/**
	 * Always null here; only photo URIs are supplied to the base adapter.
	 */
	@Override
	public String getUri(UserStatuse t) {
		return null;
	}

	/**
	 * Returns the plain photo URL without size parameters; getView appends those for loading,
	 * while setPhotoProgress compares this plain form against the update's URL.
	 */
	@Override
	public String getPhotoUri(UserStatuse t) {
		return t.getPhoto().getUrl();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; every branch below sets visibility, text and listeners
		// again, so no view state is carried over from the item it showed before.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.list_item_feed_v1_big, null);
		}

		// The avatar is always hidden because the name slot shows the location name, drawn in the
		// fixed color below.
		convertView.findViewById(R.id.image_default_avatar).setVisibility(
				View.GONE);
		TextView locationNameText = (TextView) convertView
				.findViewById(R.id.text_user_name);
		locationNameText.setTextColor(Color.parseColor("#FF18A4DE"));
		TextView postBodyText = (TextView) convertView
				.findViewById(R.id.text_post_body);
		TextView createOnText = (TextView) convertView
				.findViewById(R.id.text_create_on);
		TextView privateDataText = (TextView) convertView
				.findViewById(R.id.text_private_data);
		ImageView checkinImage = (ImageView) convertView
				.findViewById(R.id.image_checkin_avatar);
		TextView replyButton = (TextView) convertView
				.findViewById(R.id.reply_button);
		TextView likeText = (TextView) convertView.findViewById(R.id.like_text);
		final RelativeLayout likeParent = (RelativeLayout) convertView
				.findViewById(R.id.like_parent);
		ImageButton weixinBtn = (ImageButton) convertView
				.findViewById(R.id.weixin_button);
		View checkInImageParent = convertView
				.findViewById(R.id.image_checkin_avatar_view);
		// All listeners set up below capture this final reference and change this same UserStatuse
		// object when clicked.
		final UserStatuse timeline = list.get(position);
		setupLocationAction(timeline, locationNameText);
		if (TextUtils.isEmpty(timeline.getBody())) {
			postBodyText.setVisibility(View.GONE);
		} else {
			postBodyText.setVisibility(View.VISIBLE);
			postBodyText.setText(timeline.getBody());
		}
		createOnText.setText(ActivityUtil.toRelativeDateString(activity,
				timeline.getCreatedOn()));
		if (timeline.isPrivate()) {
			privateDataText.setVisibility(View.VISIBLE);
		} else {
			privateDataText.setVisibility(View.GONE);
		}

		// Only a non-empty photo URL shows the image area; for example, with URL u and a big image
		// size of 640, the loaded URI is u?size=640&style=1.
		if (!TextUtils.isEmpty(timeline.getPhoto().getUrl())) {
			checkInImageParent.setVisibility(View.VISIBLE);
			String photoUri = getPhotoUri(timeline) + "?size="
					+ ViewUtil.getBigImageSize(activity) + "&style=1";
			// The photo object is passed to both base helpers, and setCacheImage also gets the
			// progress that setPhotoProgress last stored on it.
			setImageClickDownload(checkinImage, photoUri, R.drawable.loading,
					R.drawable.bg_broken_img_big, timeline.getPhoto());
			setCacheImage(checkinImage, photoUri, R.drawable.loading,
					R.drawable.bg_broken_img_big, true, timeline.getPhoto()
							.getProgress());
		} else {
			checkInImageParent.setVisibility(View.GONE);
		}
		replyButton.setVisibility(View.VISIBLE);
		setupReply(timeline, replyButton);
		setupLike(timeline, likeText, likeParent);
		setupWeixin(activity, timeline, weixinBtn, wechat);

		return convertView;
	}

	/**
	 * Finds the first item whose plain photo URL equals the update's URL, stores the progress on
	 * its photo and stops looking. A progress of -1 also clears the photo's required flag. Items
	 * with a null URL are skipped, and when no URL matches, nothing changes.
	 */
	@Override
	public void setPhotoProgress(DataPhotoProgress dpp) {
		for (int i = 0; i < list.size(); i++) {
			UserStatuse t = list.get(i);
			if (getPhotoUri(t) != null
					&& getPhotoUri(t).equals(dpp.getImageUrl())) {
				t.getPhoto().setProgress(dpp.getProgress());
				if (dpp.getProgress() == -1) {
					t.getPhoto().setRequired(false);
				}
				break;
			}
		}
	}

	/**
	 * Install and timeline support are read once when the row is bound, and the click handler uses
	 * those captured values even if the app state changes later.
	 */
	private void setupWeixin(final Activity context,
			final UserStatuse timeline, ImageButton weixinBtn,
			WechatFunctions wechat) {
		WechatFunctions functions = WechatFunctions.newInstance(context);
		final boolean isInstall = functions.isInstalled();
		final boolean hasGroup = functions.isSupportTimeline();

		weixinBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the app installed, only a toast is shown and no dialog is built.
				if (isInstall) {
					Dialog d = doCreateShareWeixinDialog(context, timeline,
							hasGroup);
					if (d != null) {
						d.show();
					}
				} else {
					Toast.makeText(context, R.string.text_no_weixin,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Builds a two-item chooser where index 0 shares to a chat session and index 1 to the
	 * timeline. Both items log a TDFunctions event first, so index 1 logs its event even when
	 * hasGroup is false and only a toast appears.
	 */
	public Dialog doCreateShareWeixinDialog(final Activity context,
			final UserStatuse timeline, final boolean hasGroup) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(ResourcesUtil.getString(context, "share"))
				.setItems(
						new String[] {
								context.getString(R.string.text_share_to_weixin_friend),
								context.getString(R.string.text_share_to_weixin_group) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								TDFunctions tdFunctions = ActivityUtil
										.getTDFunctions(context);
								switch (which) {
								case 0:
									tdFunctions.onEvent(
											context,
											R.string.td_feed_sharetoweixin_click,
											R.string.td_shared_to_weixin);
									toWeixin(WX_SCENE_TYPE.SESSION, context,
											timeline);
									break;
								case 1:
									tdFunctions
											.onEvent(
													context,
													R.string.td_feed_sharetoweixin_click,
													R.string.td_shared_to_weixincircle);
									if (hasGroup) {
										toWeixin(WX_SCENE_TYPE.TIMELINE,
												context, timeline);
									} else {
										Toast.makeText(
												context,
												R.string.text_weixin_group_not_support,
												Toast.LENGTH_LONG).show();
									}
									break;
								}
							}
						});
		return builder.create();
	};

	/**
	 * Does nothing for a null item. The title starts with the string DataUtil.getAlternativeString
	 * picks from the user's nick and name, followed by a phrase for the type; a check-in also
	 * appends the location name and a header string. For a type that matches none of the five
	 * EventsType values, the title stays empty and event gets no Source.
	 */
	private void toWeixin(WX_SCENE_TYPE type, Activity activity,
			UserStatuse timeline) {
		if (timeline != null) {
			String photoUrl = null;
			String guid = null;
			final StringBuilder sb = new StringBuilder();
			String url = "http://storyshare.example/storylanding?pid=" + timeline.getId();
			MixPanelEvent event;
			MixPanelEvent duduEvent;
			// The event names depend only on the scene: SESSION gets the friend names and any
			// other scene gets the circle names, while duduEvent's Source is always POI.
			if (type == WX_SCENE_TYPE.SESSION) {
				event = new MixPanelEvent("Shared Story to Weixin");
				duduEvent = new MixPanelEvent("Shared-to-Weixin");
			} else {
				event = new MixPanelEvent("Shared Story to Weixin Circle");
				duduEvent = new MixPanelEvent("Shared-to-WeixinCircle");
			}
			duduEvent.put("Source", "POI");
			if (timeline.getType().equals(EventsType.CHECKIN.getValueString())) {
				sb.append(DataUtil.getAlternativeString(timeline.getUser()
						.getNick(), timeline.getUser().getName()));
				sb.append(activity.getString(R.string.text_at));
				sb.append(timeline.getLocation().getName());
				sb.append(activity.getString(R.string.text_check_in_header));
				event.put("Source", "Check-In");
			} else if (timeline.getType().equals(
					EventsType.PHOTO.getValueString())) {
				sb.append(DataUtil.getAlternativeString(timeline.getUser()
						.getNick(), timeline.getUser().getName()));
				sb.append(activity.getString(R.string.text_upload_image));
				event.put("Source", "Photo with POI");
			} else if (timeline.getType().equals(
					EventsType.SHOUT.getValueString())) {
				sb.append(DataUtil.getAlternativeString(timeline.getUser()
						.getNick(), timeline.getUser().getName()));
				sb.append(activity.getString(R.string.text_said));
				event.put("Source", "Boardcast");
			} else if (timeline.getType().equals(EventsType.TIP.getValueString())) {
				sb.append(DataUtil.getAlternativeString(timeline.getUser()
						.getNick(), timeline.getUser().getName()));
				sb.append(activity.getString(R.string.text_where_tip));
				event.put("Source", "Tip");
			} else if (timeline.getType().equals(
					EventsType.WITH.getValueString())) {
				sb.append(DataUtil.getAlternativeString(timeline.getUser()
						.getNick(), timeline.getUser().getName()));
				sb.append(activity.getString(R.string.with_friends));
				event.put("Source", "With");
			}
			String title = sb.toString();
			// A photo URL takes precedence and the location guid is used only when there is none,
			// so at most one of photoUrl and guid is non-null.
			if (timeline.getPhoto() != null
					&& !TextUtils.isEmpty(timeline.getPhoto().getUrl())) {
				photoUrl = timeline.getPhoto().getUrl();
			} else if (!TextUtils.isEmpty(timeline.getLocation().getGuid())) {
				guid = timeline.getLocation().getGuid();
			}
			String description = timeline.getBody();
			// The share is requested before both events are tracked, and both are tracked even
			// when doShareToWeixin starts no new task.
			doShareToWeixin(type, url, photoUrl, guid, title, description, activity);
			event.track(activity);
			duduEvent.track(activity);
		}
	}

	private void doShareToWeixin(WX_SCENE_TYPE type, String url,
			String imageUrl, String guid, String title, String description,
			Activity activity) {
		// A new ShareToWechatTask is created, executed and stored only when ActivityUtil.checkTask
		// returns false for the one held; otherwise this share request is dropped.
		if (!ActivityUtil.checkTask(shareToWechatTask)) {
			shareToWechatTask = new ShareToWechatTask(activity, wechat, type,
					url, imageUrl, guid, title, description).execute();
		}
	}

	/**
	 * With at least one like, the count is shown with an icon for the current like type. With zero
	 * likes, the text reads 0 with the default icon, whatever isLike says.
	 */
	private void setupLike(final UserStatuse timeline,
			final TextView likeText, final RelativeLayout likeParent) {
		if (timeline.getNumLikes() > 0) {
			likeText.setText("" + timeline.getNumLikes());

			if (timeline.isLike()) {
				// A like type other than these four leaves whatever drawable the reused view
				// already had.
				if (timeline.getLike_type() == LikeType.ZAN) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.feed_zanv1_seleter), null, null,
							null);
				} else if (timeline.getLike_type() == LikeType.XIAO) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.feed_xiaov1_seleter), null,
							null, null);
				} else if (timeline.getLike_type() == LikeType.XIN) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.feed_xinv1_seleter), null, null,
							null);
				} else if (timeline.getLike_type() == LikeType.JIONG) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.feed_jiongv1_seleter), null,
							null, null);
				}
			} else {
				likeText.setCompoundDrawablesWithIntrinsicBounds(
						activity.getResources().getDrawable(
								R.drawable.feed_defualt_like), null, null, null);
			}
		} else {
			likeText.setText("0");
			likeText.setCompoundDrawablesWithIntrinsicBounds(
					activity.getResources().getDrawable(
							R.drawable.feed_defualt_like), null, null, null);
		}
		likeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Tapping an item that is already liked cancels right away: the count drops by
				// one, the type becomes CANCEL, the icon resets, the list refreshes, and then the
				// server task runs with CANCEL. Otherwise a popup offers four like types.
				if (timeline.isLike()) {
					timeline.setNumLikes(timeline.getNumLikes() - 1);
					timeline.setLike_type(LikeType.CANCEL);
					timeline.setLike(false);
					likeText
							.setCompoundDrawablesWithIntrinsicBounds(activity
									.getResources()
									.getDrawable(
											R.drawable.feed_defualt_like),
									null, null, null);
					notifyDataSetChanged();
					new StatuseLikeTask(activity, EventsTimelineCheckInAdapter.this,
							new StatusesWrapper(timeline), LikeType.CANCEL,
							true).execute();
				} else {
					View likeView = LayoutInflater.from(activity).inflate(
							R.layout.pop_like, null);
					// The popup is 93 by 86 dp and focusable, so it takes input while shown.
					final PopupWindow pw = new PopupWindow(likeView,
							ViewUtil.dipToPx(activity, 93f),
							ViewUtil.dipToPx(activity, 86f), true);
					// place the popup left of the like button, vertically centred on it
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					// For example, a button at x=500, y=800 that is 40 px tall, with a 120 by 110
					// px popup, gives x=380 and y=800-55+20=765.
					location[0] = location[0] - pw.getWidth();
					location[1] = location[1] - (pw.getHeight() / 2)
							+ (v.getHeight() / 2);
					// Making the popup touchable outside and giving it a background drawable lets
					// a touch outside dismiss it.
					pw.setTouchable(true);
					pw.setOutsideTouchable(true);
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.update();
					pw.showAtLocation(likeParent, Gravity.NO_GRAVITY,
							location[0], location[1]);
					ImageButton ZanButton = (ImageButton) likeView
							.findViewById(R.id.zan_imagebutton);
					// Each popup button uses the same order: set the icon, dismiss the popup,
					// track its event, add one to the count, set the type and liked flag, refresh
					// the list, and then start StatuseLikeTask with that type.
					ZanButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(
											R.drawable.feed_zanv1_seleter),
									null, null, null);
							pw.dismiss();
							MixPanelEvent event = new MixPanelEvent(
									"Feed zan");
							event.track(activity);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.ZAN);
							timeline.setLike(true);
							notifyDataSetChanged();
							new StatuseLikeTask(activity,
									EventsTimelineCheckInAdapter.this,
									new StatusesWrapper(timeline),
									LikeType.ZAN, true).execute();
						}
					});
					ImageButton XiaoButton = (ImageButton) likeView
							.findViewById(R.id.xiao_imagebutton);
					XiaoButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(
											R.drawable.feed_xiaov1_seleter),
									null, null, null);
							pw.dismiss();
							MixPanelEvent event = new MixPanelEvent(
									"Feed xiao");
							event.track(activity);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.XIAO);
							timeline.setLike(true);
							notifyDataSetChanged();
							new StatuseLikeTask(activity,
									EventsTimelineCheckInAdapter.this,
									new StatusesWrapper(timeline),
									LikeType.XIAO, true).execute();
						}
					});
					// Same sequence for JIONG; the four handlers differ only in drawable, event
					// name and LikeType.
					ImageButton JinongButton = (ImageButton) likeView
							.findViewById(R.id.jiong_imagebutton);
					JinongButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(
											R.drawable.feed_jiongv1_seleter),
									null, null, null);
							pw.dismiss();
							MixPanelEvent event = new MixPanelEvent(
									"Feed jiong");
							event.track(activity);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.JIONG);
							timeline.setLike(true);
							notifyDataSetChanged();
							new StatuseLikeTask(activity,
									EventsTimelineCheckInAdapter.this,
									new StatusesWrapper(timeline),
									LikeType.JIONG, true).execute();
						}
					});
					ImageButton XinButton = (ImageButton) likeView
							.findViewById(R.id.xin_imagebutton);
					XinButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(
											R.drawable.feed_xinv1_seleter),
									null, null, null);
							pw.dismiss();
							MixPanelEvent event = new MixPanelEvent("Feed xin");
							event.track(activity);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.XIN);
							timeline.setLike(true);
							notifyDataSetChanged();
							new StatuseLikeTask(activity,
									EventsTimelineCheckInAdapter.this,
									new StatusesWrapper(timeline),
									LikeType.XIN, true).execute();
						}
					});
				}
			}
		});
	}

	/**
	 * Counts above zero are shown as they are, and zero or negative counts show 0. A tap opens
	 * CmmentNewActivity for this post with setup_reply set, through startActivityForResult with
	 * COMMENT_NOREFRESH, so the result returns to the hosting activity.
	 */
	private void setupReply(final UserStatuse timeline, TextView replyTextView) {
		if (timeline.getNumComments() > 0) {
			replyTextView.setText(String.valueOf(timeline.getNumComments()));
		} else {
			replyTextView.setText("0");
		}

		replyTextView.setClickable(true);
		replyTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CmmentNewActivity.class);
				intent.putExtra("post_id", timeline.getId());
				intent.putExtra("setup_reply", true);
				activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});
	}

	/**
	 * Shows the location name; a tap opens VenueSummaryActivity with the location's guid, name and
	 * address and the OTHER source, read from the item at click time.
	 */
	private void setupLocationAction(final UserStatuse timeline,
			TextView locationNameText) {
		locationNameText.setText(timeline.getLocation().getName());

		locationNameText.setClickable(true);
		locationNameText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, VenueSummaryActivity.class);
				intent.putExtra("source_name", Source.OTHER);
				intent.putExtra("guid", timeline.getLocation().getGuid());
				intent.putExtra("venue_name", timeline.getLocation().getName());
				intent.putExtra("venue_address", timeline.getLocation()
						.getAddr());
				activity.startActivity(intent);
			}
		});
	}

}
