/*
 * Binds a list of NewestTimeline posts at one venue to list rows, either as a detailed card or as
 * a brief avatar-and-name row, chosen by needDetail. getView fills a row and attaches its
 * handlers. The avatar and the name open the user summary, and the reply count opens
 * CommentActivity. The like control changes the item in place and then sends a StatuseLikeTask,
 * and the share button leads through a dialog, toWeixin and doShareToWeixin. Call setVenue before
 * replies or shares, since both read that field; download progress returns through
 * setPhotoProgress, matched by the getPhotoUri string.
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
import com.taldenix.android.nativeapp.model.NewestTimeline;
import com.taldenix.android.nativeapp.model.StatusesWrapper;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.usersummary.UserSummaryUtil;

public class UserListVenueAdapter extends BaseObservableListAdapter<NewestTimeline>{
	/**
	 * Chooses the layout in getView and starts on the detailed card; a change only affects rows
	 * bound afterwards.
	 */
	private boolean needDetail = true;
	/**
	 * Set by casting the constructor's context, so any context that is not an Activity fails there
	 * with ClassCastException.
	 */
	private Activity activity;
	private LayoutInflater layoutInflater;
	/**
	 * The venue the listed posts belong to; both the reply intent and toWeixin read it, so it must
	 * be set before either runs.
	 */
	private Venue venue;
	private WechatFunctions wechat;
	/**
	 * The most recent share task; doShareToWeixin passes it to ActivityUtil.checkTask before it
	 * starts another one.
	 */
	private AsyncTask<Void, Void, Void> shareToWechatTask;

	public UserListVenueAdapter(Context context) {
		super(context);
		activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
		wechat= WechatFunctions.newInstance(activity);
	}
	
	public void setVenue(Venue venue) {
		this.venue = venue;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final NewestTimeline newestTimeline = list.get(position);
		// needDetail 决定使用详细布局还是简略布局
		if(needDetail){
			// Rows are told apart by the flag_small child. This branch reuses a recycled view only
			// when it has that child and otherwise inflates the detailed layout, and the brief
			// branch does the opposite, so a view of the other kind is never refilled.
			if(convertView==null || convertView.findViewById(R.id.flag_small)==null){
				convertView = layoutInflater.inflate(R.layout.list_item_feed_v1_big, null);
			}
			ImageView avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
			TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
			TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
			TextView createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
			TextView privateDataText = (TextView) convertView.findViewById(R.id.text_private_data);
			ImageView checkInImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);
			TextView replyButton = (TextView) convertView.findViewById(R.id.reply_button);

			TextView likeText = (TextView) convertView.findViewById(R.id.like_text);
			final RelativeLayout likeParent = (RelativeLayout) convertView.findViewById(R.id.like_parent);
			final ImageButton weixinBtn = (ImageButton) convertView.findViewById(R.id.weixin_button);
			View checkInImageParent = convertView.findViewById(R.id.image_checkin_avatar_view);
			// A recycled row still shows the previous post, so the avatar, the texts and the photo
			// are reset before the new values go in.
			avatarImage.setImageResource(R.drawable.img_default_avatar);
			userNameText.setText("");
			postBodyText.setText("");
			createOnText.setText("");
			//隐藏私密数据，根据情况显示
			privateDataText.setVisibility(View.GONE);
			// 默认效果
			checkInImage.setImageResource(R.drawable.loading120);
			checkInImage.setVisibility(View.VISIBLE);
				setCacheImage(avatarImage, getUri(newestTimeline),R.drawable.img_default_avatar);
				setupAvatar(newestTimeline, avatarImage);
				setupUserName(newestTimeline, userNameText);
				// With a photo URL, the image area gets a tap-to-download handler and the cached
				// image with the photo's stored progress; without one, the whole area is hidden.
				if(newestTimeline.getPhoto().getUrl()!=null){
					checkInImageParent.setVisibility(View.VISIBLE);
					setImageClickDownload(checkInImage,
							getPhotoUri(newestTimeline),
							R.drawable.loading,
							R.drawable.bg_broken_img_big,
							newestTimeline.getPhoto());
					setCacheImage(checkInImage,
							getPhotoUri(newestTimeline),
							R.drawable.loading,
							R.drawable.bg_broken_img_big,
							true,
							newestTimeline.getPhoto().getProgress());
				}else{
					checkInImageParent.setVisibility(View.GONE);
				}
				if(TextUtils.isEmpty(newestTimeline.getBody())){
					postBodyText.setVisibility(View.GONE);
				}else{
					postBodyText.setVisibility(View.VISIBLE);
					postBodyText.setText(newestTimeline.getBody());
				}
				createOnText.setText(ActivityUtil.toRelativeDateString(activity,newestTimeline.getCreatedOn()));
				
				// 根据时间判断用户是否仍在此地
				if (ActivityUtil.checkCurrentHere(newestTimeline.getCreatedOn())) {
					userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_placelist_herenow, 0);
				} else {
					userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
				}

				if(newestTimeline.isPrivate()){
					privateDataText.setVisibility(View.VISIBLE);
				}else{
					privateDataText.setVisibility(View.GONE);
				}
				replyButton.setVisibility(View.VISIBLE);
				setupReply(newestTimeline, replyButton);

				// 喜欢
				setupLike(newestTimeline, likeText, likeParent);
				
				// 微信分享
				setupWeixin(activity, newestTimeline, weixinBtn, wechat);

		}else{
			if(convertView==null || convertView.findViewById(R.id.flag_small)!=null){
				convertView = layoutInflater.inflate(R.layout.list_item_user_venue, null);
			}
			TextView userCreateOnText = (TextView) convertView.findViewById(R.id.text_user_name_venue_time);
			// The time is only written when present, so with a null date a recycled row keeps the
			// text it had before.
			if(newestTimeline.getCreatedOn()!=null){
				userCreateOnText.setText(ActivityUtil.toRelativeDateString(activity,newestTimeline.getCreatedOn()));
			}
			ImageView avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar_venue);
			TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name_venue);
			userNameText.setText(DataUtil.getAlternativeString(newestTimeline.getUser().getNick(), newestTimeline.getUser().getName()));
				// 根据时间判断用户是否仍在此地
				if (ActivityUtil.checkCurrentHere(newestTimeline.getCreatedOn())) {
					userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_placelist_herenow, 0);
				} else {
					userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
				}
			String userAvatar = getUri(newestTimeline);
			setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
		}
		// Tagging the row with its post lets code that holds only the view recover the item.
		convertView.setTag(newestTimeline);
		return convertView;
	}
	@Override
	public void setPhotoProgress(DataPhotoProgress dpp) {
		for(int i=0;i<list.size();i++){
			NewestTimeline t = list.get(i);
			if(getPhotoUri(t)==null){
				continue ;
			}
			if(getPhotoUri(t).equals(dpp.getImageUrl())){
				t.getPhoto().setProgress(dpp.getProgress());
				if(dpp.getProgress()==-1){//如果加载失败，停止这次加载
					t.getPhoto().setRequired(false);
				}
				break;
			}
		}
	}
	
	/**
	 * The avatar and the user name open the same user summary page for the post's author.
	 */
	private void setupAvatar(final NewestTimeline timeline,ImageView avatarImageView){
		avatarImageView.setClickable(true);
		avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				UserSummaryUtil.jumpToUserSummaryPage(activity, timeline.getUser()
						.getId(), timeline.getUser(), null, false, 0, null);
			}
		});
	}
	
	private void setupUserName(final NewestTimeline nt,TextView userTextView){
		userTextView.setText(DataUtil.getAlternativeString(nt.getUser().getNick(), nt.getUser().getName()));
		userTextView.setClickable(true);
		userTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(activity, nt.getUser()
						.getId(), nt.getUser(), null, false, 0, null);
			}
		});
	}
	
	private void setupReply(final NewestTimeline timeline,TextView replyTextView){
		// Shows the comment count, or "+" when there are none: 0 comments shows "+", while 3 shows
		// "3".
		if (timeline.getNumComments() > 0) {
			replyTextView.setText(String.valueOf(timeline.getNumComments()));
		} else {
			replyTextView.setText("+");
		}
		replyTextView.setClickable(true);
		replyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CommentActivity.class);
				// The comment screen gets the post together with the current venue and reports
				// back under COMMENT_NOREFRESH.
				intent.putExtra("common_event",
						new CommonEvent(timeline, venue));
				activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});
	}
	
	/**
	 * Draws the like count and icon from the post's state, then handles taps: a liked post is
	 * unliked at once, and otherwise a popup offers four reaction types. Each path first changes
	 * the model (count, type and liked flag), then calls notifyDataSetChanged so the row redraws
	 * from it, then sends the change with StatuseLikeTask.
	 */
	private void setupLike(final NewestTimeline timeline,final TextView likeText,final RelativeLayout likeParent) {
		// With no likes the text is "+" with the default icon; with likes the count is shown, plus
		// the icon of the chosen type when the viewer has liked the post.
		if (timeline.getNumLikes() > 0) {
			likeText.setText("" + timeline.getNumLikes());
			if(timeline.isLike()){
				if (timeline.getLike_type()==LikeType.ZAN ) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.feed_zanv1_seleter), null, null,
							null);
				} else if (timeline.getLike_type()==LikeType.XIAO) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.feed_xiaov1_seleter), null, null,
							null);
				} else if (timeline.getLike_type()==LikeType.XIN) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.feed_xinv1_seleter), null, null,
							null);
				} else if (timeline.getLike_type()==LikeType.JIONG) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.feed_jiongv1_seleter), null, null,
							null);
				}
			} else {
				likeText.setCompoundDrawablesWithIntrinsicBounds(activity
						.getResources().getDrawable(R.drawable.feed_defualt_like),
						null, null, null);
			}
		} else {
			likeText.setText("+");
			likeText.setCompoundDrawablesWithIntrinsicBounds(activity
					.getResources().getDrawable(R.drawable.feed_defualt_like),
					null, null, null);
		}
		likeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (timeline.isLike()) {// 已经点过再次点击的话，变未点击，取消点赞
					// Unliking takes one from the count, for example 5 becomes 4, and sends CANCEL
					// as the type.
					timeline.setNumLikes(timeline.getNumLikes() - 1);
					timeline.setLike_type(LikeType.CANCEL);
					timeline.setLike(false);
					likeText.setCompoundDrawablesWithIntrinsicBounds(activity
							.getResources().getDrawable(
									R.drawable.feed_defualt_like), null, null,
							null);
					notifyDataSetChanged();
					new StatuseLikeTask(activity, UserListVenueAdapter.this, new StatusesWrapper(
							timeline), LikeType.CANCEL,true).execute();
				} else {
					// 初始化like选择窗口
					View likeView = LayoutInflater.from(activity).inflate(
							R.layout.pop_like, null);
					// The popup is 93 by 86 dp and focusable, so it takes input until it is
					// dismissed.
					final PopupWindow pw = new PopupWindow(likeView, ViewUtil
							.dipToPx(activity, 93), ViewUtil.dipToPx(activity,
							86), true);
					// Places the popup to the left of the tapped view and centres it vertically on
					// it. For a 40 px high view at y 500 and a 172 px popup, y becomes 500 - (86 -
					// 20) = 434, so both centres sit at 520.
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					location[0] -= pw.getWidth();
					location[1] -= pw.getHeight() / 2 - v.getHeight() / 2;

					pw.setTouchable(true);
					pw.setOutsideTouchable(true);
					// A background drawable is set together with outside touch, so a tap outside
					// the popup dismisses it.
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.update();
					pw.showAtLocation(likeParent, Gravity.NO_GRAVITY,
							location[0], location[1]);

					ImageButton zan = (ImageButton) likeView
							.findViewById(R.id.zan_imagebutton);
					// All four reaction buttons set their icon, close the popup, track their own
					// analytics event, add one like of their type and send that type. They differ
					// only in the drawable, the event name and the LikeType.
					zan.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(
											R.drawable.feed_zanv1_seleter),
									null, null, null);
							pw.dismiss();
							MixPanelEvent mu = new MixPanelEvent("Feed zan");
							mu.track(activity);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.ZAN);
							timeline.setLike(true);
							notifyDataSetChanged();
							new StatuseLikeTask(activity, UserListVenueAdapter.this,
									new StatusesWrapper(timeline),
									LikeType.ZAN,true).execute();
						}
					});
					ImageButton xiao = (ImageButton) likeView
							.findViewById(R.id.xiao_imagebutton);
					xiao.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(
											R.drawable.feed_xiaov1_seleter),
									null, null, null);
							pw.dismiss();
							MixPanelEvent mu = new MixPanelEvent("Feed xiao");
							mu.track(activity);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.XIAO);
							timeline.setLike(true);
							notifyDataSetChanged();
							new StatuseLikeTask(activity, UserListVenueAdapter.this,
									new StatusesWrapper(timeline),
									LikeType.XIAO,true).execute();
						}
					});
					ImageButton jiong = (ImageButton) likeView
							.findViewById(R.id.jiong_imagebutton);
					jiong.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(
											R.drawable.feed_jiongv1_seleter),
									null, null, null);
							pw.dismiss();
							MixPanelEvent mu = new MixPanelEvent("Feed jiong");
							mu.track(activity);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.JIONG);
							timeline.setLike(true);
							notifyDataSetChanged();
							new StatuseLikeTask(activity, UserListVenueAdapter.this,
									new StatusesWrapper(timeline),
									LikeType.JIONG,true).execute();
						}
					});
					ImageButton xin = (ImageButton) likeView
							.findViewById(R.id.xin_imagebutton);
					xin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(
											R.drawable.feed_xinv1_seleter),
									null, null, null);
							pw.dismiss();
							MixPanelEvent mu = new MixPanelEvent("Feed xin");
							mu.track(activity);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.XIN);
							timeline.setLike(true);
							notifyDataSetChanged();
							new StatuseLikeTask(activity, UserListVenueAdapter.this,
									new StatusesWrapper(timeline),
									LikeType.XIN,true).execute();
						}
					});
				}
			}
		});
	}

	@Override
	public String getPhotoUri(NewestTimeline t) {
		// Appends the device's big-image size and style=1 to the photo URL; setPhotoProgress
		// compares against this full string, so both must build it the same way.
		return t.getPhoto().getUrl()+"?size="+ViewUtil.getBigImageSize(activity)+"&style=1";
	}
	
	@Override
	public String getUri(NewestTimeline t) {
		// The author's avatar thumbnail, used by both row layouts.
		return t.getUser().getAvatarThumb();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask for each position whether the item is enabled,
		// instead of treating every row as clickable.
		return false;
	}

	public void setNeedDetail(boolean needDetail) {
		// Takes effect on the next getView calls, so the list must be refreshed to redraw rows
		// already shown.
		this.needDetail = needDetail;
	}
	/**
	 * Builds a dialog with two items. Item 0 shares to the SESSION scene. Item 1 shares to the
	 * TIMELINE scene when supportTimeline is true and otherwise shows a toast. Each item tracks
	 * its own event before it acts.
	 */
	public Dialog doCreateShareWeixinDialog(final Activity context,final NewestTimeline timeline,final boolean supportTimeline) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(ResourcesUtil.getString(context,"share")).setItems(new String[]{context.getString(R.string.text_share_to_weixin_friend),context.getString(R.string.text_share_to_weixin_group)}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TDFunctions tdFunctions=ActivityUtil.getTDFunctions(context);
						
						switch (which) {
						case 0:
							tdFunctions.onEvent(context, R.string.td_feed_sharetoweixin_click, R.string.td_shared_to_weixin);
							toWeixin(WechatFunctions.WX_SCENE_TYPE.SESSION,context,timeline);
							break;
						case 1:
							tdFunctions.onEvent(context, R.string.td_feed_sharetoweixin_click, R.string.td_shared_to_weixincircle);
							if(supportTimeline){
								toWeixin(WechatFunctions.WX_SCENE_TYPE.TIMELINE,context,timeline);
							}else{
								Toast.makeText(context, R.string.text_weixin_group_not_support, Toast.LENGTH_LONG).show();
							}
							break;
						default:
							break;
						}
					}
				});

		return builder.create();
	}
	/**
	 * Builds the share payload: a landing URL with the post id, a title made of the author's nick
	 * or name and a phrase picked by event type, and the post body as description. An event type
	 * outside the five listed gives an empty title and no Source on the story event. Check-ins,
	 * and posts without a photo, read the venue field.
	 */
	private void toWeixin(WechatFunctions.WX_SCENE_TYPE type,Activity activity,NewestTimeline timeline){
		if(timeline==null){
			return;
		}
		String imageUrl = null,guid = null,title=null,description=null;
		StringBuilder sb=new StringBuilder();
		String url = "http://story.example/storylanding?pid=" + timeline.getId();
		
		MixPanelEvent mu,tds_mu;
		// Each share tracks two events whose names depend on the scene; the second always carries
		// Source POI.
		if (type == WechatFunctions.WX_SCENE_TYPE.SESSION) {
			mu=new MixPanelEvent("Shared Story to Weixin");
			tds_mu=new MixPanelEvent("Shared-to-Weixin");
		}else{
			mu=new MixPanelEvent("Shared Story to Weixin Circle");
			tds_mu=new MixPanelEvent("Shared-to-WeixinCircle");
			
		}
		tds_mu.put("Source", "POI");
		
		if (timeline.getType().equals(EventsType.CHECKIN.getValueString())) {
			sb.append(DataUtil.getAlternativeString(timeline.getUser().getNick(),
					timeline.getUser().getName()));
			sb.append(activity.getString(R.string.text_at));
			sb.append(venue.getName());
			sb.append(activity.getString(R.string.text_check_in_header));
			mu.put("Source", "Check-In");
			
		} else if (timeline.getType().equals(EventsType.PHOTO.getValueString())) {
			sb.append(DataUtil.getAlternativeString(timeline.getUser().getNick(),
					timeline.getUser().getName()));
			sb.append(activity.getString(R.string.text_upload_image));
			mu.put("Source", "Photo with POI");
			
		} else if (timeline.getType().equals(EventsType.SHOUT.getValueString())) {
			sb.append(DataUtil.getAlternativeString(timeline.getUser().getNick(),
					timeline.getUser().getName()));
			sb.append(activity.getString(R.string.text_said));
			mu.put("Source", "Boardcast");
			
		} else if (timeline.getType().equals(EventsType.TIP.getValueString())) {
			sb.append(DataUtil.getAlternativeString(timeline.getUser().getNick(),
					timeline.getUser().getName()));
			sb.append(activity.getString(R.string.text_where_tip));
			mu.put("Source", "Tip");
			
		} else if (timeline.getType().equals(EventsType.WITH.getValueString())) {
			sb.append(DataUtil.getAlternativeString(timeline.getUser().getNick(),
					timeline.getUser().getName()));
			sb.append(activity.getString(R.string.with_friends));
			mu.put("Source", "With");
			
		}
		title=sb.toString();
		// The thumbnail comes from the photo URL when there is one, otherwise from the venue guid;
		// if neither is present, both stay null.
		if(timeline.getPhoto()!=null && !TextUtils.isEmpty(timeline.getPhoto().getUrl())){
			imageUrl=timeline.getPhoto().getUrl();
		}else if(!TextUtils.isEmpty(venue.getGuid())){
			guid = venue.getGuid();
		}
		description=timeline.getBody();
		
		// The share task starts before the two analytics events are tracked.
		doShareToWeixin(type, url, imageUrl, guid, title, description, activity);
		mu.track(activity);
		tds_mu.track(activity);
	}
	private void doShareToWeixin(WechatFunctions.WX_SCENE_TYPE sceneType,String shareUrl,String thumbImageUrl ,String guid,String title,String description,Activity activity){
		// A new ShareToWechatTask starts only when ActivityUtil.checkTask returns false for the
		// stored task, and the new task then replaces it.
		if(!ActivityUtil.checkTask(shareToWechatTask)){
			shareToWechatTask=new ShareToWechatTask(activity, wechat, sceneType,shareUrl,thumbImageUrl,guid,title,description).execute();
		}
	}
	
	/**
	 * Reads WeChat install and timeline support once, when the row is bound, through a fresh
	 * WechatFunctions. The click uses those captured values, so a later change on the device is
	 * seen only after the row is bound again.
	 */
	private void setupWeixin(final Activity context,final NewestTimeline timeline,ImageButton weixinBtn, WechatFunctions wechat) {
		WechatFunctions wechatFunctions = WechatFunctions.newInstance(context);
		final boolean isInstall = wechatFunctions.isInstalled();
		final boolean hasGroup = wechatFunctions.isSupportTimeline();
		weixinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share dialog opens only when WeChat was found installed; otherwise a short
				// toast says it is missing.
				if(isInstall){
					Dialog d=doCreateShareWeixinDialog(context, timeline,hasGroup);
					if(d!=null){
						d.show();
					}
				}else{
					Toast.makeText(context, com.taldenix.android.R.string.text_no_weixin, Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		
		
	}
}
