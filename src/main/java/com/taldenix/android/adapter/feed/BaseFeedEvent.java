/*
 * Binds one feed event to a row of an events timeline list, in a small or a big layout, and wires
 * the row's controls. getView reuses or inflates the row through the FeedState's holder. It then
 * runs three steps in a fixed order: shared avatar and name setup, the subclass's decorate method,
 * and a shared completion step. The completion step sets body, time, privacy label and activity
 * icon, plus reply, like and share controls when ifShowLikeReplay allows. Click handlers change
 * the bound EventsList.Event in place, ask the adapter to redraw and start a StatuseLikeTask, so
 * that event object is the state shared by a row, its listeners and the adapter. Other handlers
 * open comment, user summary, activity-icon or attached-post screens, or share to Weixin while
 * logging MixPanelEvent records; the photo, companion, tagged-user and location helpers are
 * protected and are not called from the shared steps.
 */
package com.taldenix.android.adapter.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.AIconPolyActivity;
import com.taldenix.android.AtatchPostFeedActivity;
import com.taldenix.android.CmmentNewActivity;
import com.taldenix.android.R;
import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.adapter.FeedTagFaceAdapter;
import com.taldenix.android.adapter.WithFaceImageAdapter;
import com.taldenix.android.nativeapp.action.task.StatuseLikeTask;
import com.taldenix.android.nativeapp.caching.RemoteIconFunctions;
import com.taldenix.android.nativeapp.commons.ActivityIconUtil;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.SharetoWechatUtils;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.commons.WechatFunctions.WX_SCENE_TYPE;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.Comment;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.StatusesWrapper;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.plugin.span.GotoAIConpolySpan;
import com.taldenix.android.plugin.span.GotoVenueSummarySpan;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFeedEvent {
	
	/**
	 * One logger shared by every subclass instance, since it is static and tied to this base
	 * class.
	 */
	protected static Logger logger = Logger.getInstance(BaseFeedEvent.class);
	
	/**
	 * The timeline adapter that owns the rows: it supplies image URIs and caching, receives
	 * notifyDataSetChanged after each like change, and is handed to each StatuseLikeTask.
	 */
	protected EventsTimelineAdapter adapter;

	/**
	 * Icon loader copied from the adapter at construction; setUpActivityIcon uses it to load the
	 * small activity icon.
	 */
	protected RemoteIconFunctions<Object> remoteIconFunctions;
	
    public BaseFeedEvent(EventsTimelineAdapter adapter){
        super();
        this.adapter = adapter;
		// The adapter is dereferenced at once, so a null adapter fails here in the constructor.
		this.remoteIconFunctions = adapter.getRemoteIconFunctions();
    }
    
	/**
	 * Hook for subclasses: returning false skips setupReply, setupLike and setupWeixin in both
	 * completion steps, so those controls are not set up for the row.
	 */
	protected boolean ifShowLikeReplay() {
		return true;
	};
	
	/**
	 * Both multi-view hooks return null here; a subclass may override them to supply a view.
	 */
	protected View generateSmallMultiView(Activity context, LayoutInflater inflater,
			EventsList.Event timeline) {
		return null;
	}

	protected View generateBigMultiView(Activity context, LayoutInflater inflater,
			EventsList.Event timeline) {
		return null;
	}

	
    /**
     * The holder lives on the FeedState, not on the row, so every call for the same state reuses
     * one holder object. getCleanView points it at this row, the three steps fill the row through
     * it, and clean(state) runs only after all decoration. The subclass's decorate step sits
     * between the shared steps, so it runs after the avatar and name are set and before the body,
     * time, icon and like controls.
     */
    public final View getView(Activity context,LayoutInflater inflater,FeedState state,View convertView, EventsList.Event timeline){
        View cleanView = getCleanView(inflater, state, convertView, timeline);
        // Any state other than SMALL takes the big path and its holder is cast to
        // FeedBigViewHolder, so a state's holder type must match the branch it selects.
        if(state == FeedState.SMALL){
            FeedSmallViewHolder holder = (FeedSmallViewHolder)state.holder;
            preDecorateSmallView(context,inflater,cleanView,holder,timeline);
            decorateSmallView(context, inflater,cleanView,holder,timeline);
            completeDecorateSmallView(context, inflater,cleanView,holder,timeline);
        }else{
            FeedBigViewHolder holder = (FeedBigViewHolder)state.holder;
            preDecorateBigView(context,inflater, cleanView, holder, timeline);
            decorateBigView(context, inflater,cleanView,holder,timeline);
            completeDecorateBigView(context, inflater, cleanView, holder, timeline);
        }
        clean(state);
        return cleanView;
    }

    /**
     * Subclass step that receives the holder already initialised on the clean view; it runs after
     * preDecorateSmallView and before completeDecorateSmallView.
     */
    protected abstract void decorateSmallView(Activity context,LayoutInflater inflater,View  cleanView,FeedSmallViewHolder holder,EventsList.Event timeline);
    
    /**
     * Big-layout counterpart of decorateSmallView, called between preDecorateBigView and
     * completeDecorateBigView.
     */
    protected abstract void decorateBigView(Activity context,LayoutInflater inflater,View cleanView,FeedBigViewHolder holder,EventsList.Event timeline);

    private void preDecorateSmallView(Activity context,LayoutInflater inflater,View convertView,FeedSmallViewHolder holder, final EventsList.Event timeline){
    	// With no user, nothing in this step touches the avatar: setupUserName below also returns
    	// without changes when the user is null.
    	if (timeline.getUser() != null) {
			// The URI comes from the adapter's getUri for the whole event, with img_default_avatar
			// passed as the fallback drawable.
			String userAvatar = adapter.getUri(timeline);
			adapter.setCacheImage(holder.avatarImage, userAvatar, R.drawable.img_default_avatar);
			setupAvatar(context, timeline, holder.avatarImage);
		}
    	setupUserName(context,timeline, holder.userNameText);
    }

    private void completeDecorateSmallView(Activity context,LayoutInflater inflater,View  cleanView,FeedSmallViewHolder holder, final EventsList.Event timeline){
    	// The small path hides an empty body explicitly, so an earlier event's text is never left
    	// showing; the big path's setUpbody only ever makes the body visible.
    	if(TextUtils.isEmpty(timeline.getBody())){
    		holder.postBodyText.setVisibility(View.GONE);
    	}else{
    		holder.postBodyText.setVisibility(View.VISIBLE);
    		holder.postBodyText.setText(timeline.getBody());
    	}
    	
    	// The time text is always set here, unlike the big path, where setupOncreate skips values
    	// made only of digits.
    	holder.createOnText.setText(ActivityUtil.toRelativeDateString(context, timeline.getCreatedOn()));
    	
    	// Both branches set the label's visibility, so a reused row never keeps the label from
    	// another event.
    	if (timeline.isPrivate()) {
			holder.privateDataText.setVisibility(View.VISIBLE);
		} else {
			holder.privateDataText.setVisibility(View.GONE);
		}
    	
    	setUpActivityIcon(context, timeline, holder.activityIcon);
    	
    	// Reply, like and share are wired only when ifShowLikeReplay returns true; the same three
    	// calls end the big path.
    	if (ifShowLikeReplay()) {
    		setupReply(context, timeline, holder.replyButton, holder.layoutDetailReply, holder.imgDirect,
					holder.detailReplyOne, holder.detailReplyTwo, holder.detailReplyMore);
			setupLike(context, timeline, holder.likeText, holder.likeParent);
			setupWeixin(context, timeline, holder.weixinBtn, holder.wechat);
		}
    }
    
    /**
     * As in the small view, the avatar click handler is set only when the user is not null.
     */
    private void preDecorateBigView(Activity context,LayoutInflater inflater,View cleanView,FeedBigViewHolder holder, final EventsList.Event timeline){
    	// This first user check only loads the avatar image; the click handler is attached after
    	// the name handling, under a second check.
    	if (timeline.getUser() != null) {
    		String userAvatar = adapter.getUri(timeline);
			adapter.setCacheImage(holder.avatarImage, userAvatar, R.drawable.img_default_avatar);
		}
    	
    	// An event with a target user shows that user's thumbnail in the second avatar view and
    	// leaves the author's name text untouched; only events without one get the name set. The
    	// trailing true selects a different setCacheImage overload from the author avatar's call.
    	if (timeline.getToUser() != null) {
			adapter.setCacheImage(holder.avatarImageNewF, timeline.getToUser().getAvatarThumb(),
					R.drawable.img_default_avatar, true);
		} else {
	    	setupUserName(context,timeline, holder.userNameText);
		}
    	
    	if (timeline.getUser() != null) {
    		setupAvatar(context, timeline, holder.avatarImage);
    	}
    }
    
    private void completeDecorateBigView(Activity context,LayoutInflater inflater,View cleanView,FeedBigViewHolder holder, final EventsList.Event timeline){
    	// Big rows set time and body through helpers that only make views visible and never hide
    	// them.
    	setupOncreate(context, timeline, holder.createOnText);
    	setUpbody(context, timeline, holder.postBodyText);
    	if (timeline.isPrivate()) {
			holder.privateDataText.setVisibility(View.VISIBLE);
			
		} else {
			holder.privateDataText.setVisibility(View.GONE);
		}
    	
    	setUpActivityIcon(context, timeline, holder.activityIcon);
    	
    	if (ifShowLikeReplay()) {
    		setupReply(context, timeline, holder.replyButton, holder.layoutDetailReply, holder.imgDirect,
					holder.detailReplyOne, holder.detailReplyTwo, holder.detailReplyMore);
			setupLike(context, timeline, holder.likeText, holder.likeParent);
			setupWeixin(context, timeline, holder.weixinBtn, holder.wechat);
		}
    }
    
    
    /**
     * Reuses convertView only when it is non-null and state.checkState accepts it; otherwise a
     * fresh view is inflated with no parent. In both cases the shared holder is initialised on the
     * returned view before any decoration runs.
     */
    private View getCleanView(LayoutInflater inflater,FeedState state,View convertView, EventsList.Event timeline){
        if(convertView!=null&&state.checkState(convertView)){
            state.holder.init(convertView);
            // reset receives true when the recycled view's tag is not equal to this event, for
            // example when it last showed another event or has no tag, and false when it already
            // shows this one. The tag is only read here; this method does not set it.
            state.holder.reset(timeline.equals(convertView.getTag())==false);
        }else{
            convertView = inflater.inflate(state.getLayout(), null);
            state.holder.init(convertView);
        }
        return convertView;
    }
    
    private void clean(FeedState state){
        state.holder.clean();
    }
    
	/**
	 * Shows a footer under a multi-post event with the total photo count; tapping it opens
	 * AtatchPostFeedActivity with the event under story_event and COMMENT_NOREFRESH as request
	 * code. The container is emptied first, so a reused layout never keeps an old footer, and
	 * nothing is added when there are no attached posts.
	 */
	protected void setMultiFeedView(final Activity activity, LayoutInflater inflater,
			LinearLayout checkinImageTablelayout, final EventsList.Event event,
			int flag) {
		checkinImageTablelayout.removeAllViews();
		List<EventsList.Event> attachedList = event.getAttachedPosts();
		if (attachedList.size() > 0) {
			View mMultiView = inflater.inflate(R.layout.list_item_feed_newbig_bottom, null);
			TextView photoNum = (TextView) mMultiView.findViewById(R.id.photo_num);
			// The count includes the main event's own photo as well as the attached posts' photos.
			photoNum.setText(activity.getString(R.string.text_total_photo_num, getPhotoCount(event)));

			// The height is converted from 60 dp, while the top margin of 20 is applied as raw
			// pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, ViewUtil.dipToPx(activity, 60));
			params.topMargin = 20;
			mMultiView.setClickable(true);
			mMultiView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, AtatchPostFeedActivity.class);
					// The whole event goes into the intent as an extra, so the event type must be
					// storable in an Intent.
					intent.putExtra("story_event", event);
					activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
				}
			});
			checkinImageTablelayout.addView(mMultiView, params);
		}
	}

    /**
     * The install and timeline-support checks run once, when the row is bound, and the click
     * handler uses those captured values; a change on the device is seen only when the row is
     * bound again.
     */
    protected void setupWeixin(final Activity context, final EventsList.Event timeline, ImageButton weixinBtn,WechatFunctions wechat) {
        final WechatFunctions wechat2 = WechatFunctions.newInstance(context);
		final boolean isInstall = wechat2.isInstalled();
		final boolean hasGroup = wechat2.isSupportTimeline();
		weixinBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInstall) {
					// With Weixin installed the two-item share dialog opens; otherwise only a
					// short toast is shown.
					Dialog d = doCreateShareWeixinDialog(context, timeline, hasGroup);
					if (d != null) {
						d.show();
					}
				} else {
					Toast.makeText(context, R.string.text_no_weixin, Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    /**
     * Builds the share dialog without showing it. Item 0 shares to a Weixin chat session. Item 1
     * shares to the timeline only when flag, the timeline-support result from setupWeixin, is
     * true, and shows a long toast otherwise. Both items first log a TDFunctions event with the
     * same click id and a different share target.
     */
    public Dialog doCreateShareWeixinDialog(final Activity context,
			final EventsList.Event e, final boolean flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setTitle(ResourcesUtil.getString(context, "share"))
		.setItems(
				new String[] { context.getString(R.string.text_share_to_weixin_friend),
						context.getString(R.string.text_share_to_weixin_group),
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TDFunctions tdFunctions = ActivityUtil.getTDFunctions(context);
						switch (which) {
						case 0:
							tdFunctions.onEvent(context, R.string.td_feed_sharetoweixin_click, R.string.td_shared_to_weixin);
							toWeixin(WX_SCENE_TYPE.SESSION, context, e);
							break;
						case 1:
							tdFunctions.onEvent(context, R.string.td_feed_sharetoweixin_click, R.string.td_shared_to_weixincircle);
							if (flag) {
								toWeixin(WX_SCENE_TYPE.TIMELINE, context, e);
							} else {
								Toast.makeText(context, R.string.text_weixin_group_not_support, Toast.LENGTH_LONG).show();
							}
							break;
						}
					}
				});
		return builder.create();
	}
    
    /**
     * Counts the event's own photo plus one for each attached post whose photo has a non-empty
     * URL. For example, a main photo and three attached posts, one of them without a URL, give 3.
     * A null attached list counts as none.
     */
    private int getPhotoCount(EventsList.Event event) {
		int count = 0;
		count += checkPhoto(event);
		List<EventsList.Event> list = event.getAttachedPosts();
		if(list != null && list.size() > 0) {
			for(EventsList.Event e : list) {
				count += checkPhoto(e);
			}
		}
		return count;
	}
	
	/**
	 * Gives 1 or 0, so a null event, a missing photo and an empty URL all count as no photo.
	 */
	private int checkPhoto(EventsList.Event event) {
		return (event != null && event.getPhoto() != null && !TextUtils.isEmpty(event.getPhoto().getUrl())) ? 1
				: 0;
	}
    
    /**
     * Shows the nick, falling back to the name through DataUtil.getAlternativeString, and makes
     * the text a link-styled button to the user's summary page with source feed. With no user the
     * view is left as it was, including any listener set on it earlier.
     */
    protected void setupUserName(final Activity context,final EventsList.Event timeline, TextView userTextView) {
		if (timeline.getUser() != null) {
			userTextView.setText(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
			userTextView.setBackgroundResource(R.drawable.bg_link);
			userTextView.setClickable(true);
			userTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UserSummaryUtil.jumpToUserSummaryPage(context, timeline.getUser().getId(), timeline.getUser(), "feed", false, 0, null);
				}
			});
		}
    }
	
	/**
	 * Both callers in this class check getUser() first, because the handler reads the user's id
	 * only when tapped.
	 */
	protected void setupAvatar(final Activity context,final EventsList.Event timeline, ImageView avatarImageView) {
		avatarImageView.setClickable(true);
		avatarImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(context, timeline.getUser().getId(), timeline.getUser(), "feed", false, 0, null);
			}
		});
	}
	
	private void setupOncreate(Activity context, EventsList.Event timeline,TextView createOnText) {
    	// The relative date is computed twice, once for the check and once for the text. A value
    	// made only of digits, such as 42, is skipped, while one containing letters is shown. The
    	// view is never hidden here.
    	if(!TextUtils.isDigitsOnly(ActivityUtil.toRelativeDateString(context, timeline.getCreatedOn()))){
    		createOnText.setVisibility(View.VISIBLE);
    		createOnText.setText(ActivityUtil.toRelativeDateString(context, timeline.getCreatedOn()));
    	}
    }
	
	/**
	 * Binds the like counter, which shows its icon as a compound drawable. A positive count is
	 * printed; when the current user has liked, the drawable follows the like type ZAN, XIAO, XIN
	 * or JIONG, and any other type leaves the drawable unchanged. A positive count without the
	 * user's own like sets no drawable. A zero count shows 0 with the default icon.
	 */
	public void setupLike(final Activity context, final EventsList.Event timeline, final TextView likeText,final RelativeLayout likeParent) {
		likeText.setVisibility(View.VISIBLE);
		if (timeline.getNumLikes() > 0) {
			likeText.setText("" + timeline.getNumLikes());
			if (timeline.isLike()) {
				if (timeline.getLike_type() == LikeType.ZAN) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.feed_zanv1_seleter), null, null, null);
				} else if (timeline.getLike_type() == LikeType.XIAO) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.feed_xiaov1_seleter), null, null, null);
				} else if (timeline.getLike_type() == LikeType.XIN) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.feed_xinv1_seleter), null, null, null);
				} else if (timeline.getLike_type() == LikeType.JIONG) {
					likeText.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.feed_jiongv1_seleter), null, null, null);
				}
			}
		} else {
			likeText.setText("0");
			likeText.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
		}

		// Tapping toggles. A liked event is undone at once, while an unliked one opens a popup of
		// four like types. In both paths the event is changed before notifyDataSetChanged, so a
		// rebind already sees the new count and type, and the StatuseLikeTask wraps the updated
		// event.
		likeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (timeline.isLike()) {
					// Undo path: count down by one, type CANCEL, liked false, then the default
					// icon; a count of 1 becomes 0.
					timeline.setNumLikes(timeline.getNumLikes() - 1);
					timeline.setLike_type(LikeType.CANCEL);
					timeline.setLike(false);
					likeText.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
					if (timeline.getNumLikes() > 0) {
						likeText.setText("" + timeline.getNumLikes());
					} else {
						likeText.setText("0");
					}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
					new StatuseLikeTask(context, adapter, new StatusesWrapper(timeline), LikeType.CANCEL, true)
							.execute();
				} else {
					// The popup is 93 by 86 dp and is created focusable, so it takes focus while
					// shown.
					View likeView = LayoutInflater.from(context).inflate(R.layout.pop_like, null);
					final PopupWindow pw = new PopupWindow(likeView, ViewUtil.dipToPx(context, 93),
							ViewUtil.dipToPx(context, 86), true);
					// Places the popup to the left of the tapped view and centres it vertically on
					// that view. For example, a view at (500, 300) that is 40 px high, with a
					// popup 186 px wide and 172 px high, gives x = 500 - 186 = 314 and y = 300 -
					// (86 - 20) = 234.
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					location[0] -= (pw.getWidth());
					location[1] -= (pw.getHeight() / 2 - v.getHeight() / 2);
					pw.setTouchable(true);
					pw.setOutsideTouchable(true);
					// An empty BitmapDrawable is set as the background because PopupWindow needs a
					// background to dismiss on outside touches on older platform versions.
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.update();
					pw.showAtLocation(likeParent, Gravity.NO_GRAVITY, location[0], location[1]);
	
					// Each of the four buttons runs the same steps with its own drawable, tracking
					// name and like type: set the icon, close the popup, log a MixPanelEvent,
					// count up by one, mark liked, print the count, ask the adapter to redraw, and
					// start the task.
					ImageButton zan = (ImageButton) likeView.findViewById(R.id.zan_imagebutton);
					zan.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									context.getResources().getDrawable(R.drawable.feed_zanv1_seleter), null, null, null);
							pw.dismiss();
							MixPanelEvent event = new MixPanelEvent("Feed zan");
							event.track(context);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.ZAN);
							timeline.setLike(true);
							likeText.setText("" + timeline.getNumLikes());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
							new StatuseLikeTask(context, adapter, new StatusesWrapper(timeline), LikeType.ZAN, true)
									.execute();
						}
					});
					ImageButton xiao = (ImageButton) likeView.findViewById(R.id.xiao_imagebutton);
					xiao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									context.getResources().getDrawable(R.drawable.feed_xiaov1_seleter), null, null, null);
							pw.dismiss();
							MixPanelEvent event = new MixPanelEvent("Feed xiao");
							event.track(context);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.XIAO);
							timeline.setLike(true);
							likeText.setText("" + timeline.getNumLikes());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
							new StatuseLikeTask(context, adapter, new StatusesWrapper(timeline), LikeType.XIAO, true)
									.execute();
						}
					});
	
					ImageButton jiong = (ImageButton) likeView.findViewById(R.id.jiong_imagebutton);
					jiong.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									context.getResources().getDrawable(R.drawable.feed_jiongv1_seleter), null, null, null);
							pw.dismiss();
							MixPanelEvent event = new MixPanelEvent("Feed jiong");
							event.track(context);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.JIONG);
							timeline.setLike(true);
							likeText.setText("" + timeline.getNumLikes());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
							new StatuseLikeTask(context, adapter, new StatusesWrapper(timeline), LikeType.JIONG, true)
									.execute();
						}
					});
					ImageButton xin = (ImageButton) likeView.findViewById(R.id.xin_imagebutton);
					xin.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							likeText.setCompoundDrawablesWithIntrinsicBounds(
									context.getResources().getDrawable(R.drawable.feed_xinv1_seleter), null, null, null);
							pw.dismiss();
							MixPanelEvent event = new MixPanelEvent("Feed xin");
							event.track(context);
							timeline.setNumLikes(timeline.getNumLikes() + 1);
							timeline.setLike_type(LikeType.XIN);
							timeline.setLike(true);
							likeText.setText("" + timeline.getNumLikes());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
							new StatuseLikeTask(context, adapter, new StatusesWrapper(timeline), LikeType.XIN, true)
									.execute();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Picks a background by like type; any other type, CANCEL included, falls back to zan_button.
	 */
	protected void setupLikeImage(int currentStatus, TextView likeTextView,
			EventsList.Event timeline) {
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
	}
	
	/**
	 * Second like binding, for layouts with an inline panel of four like buttons instead of a
	 * popup. While isLiking is true, the background follows the like type and a zero count shows
	 * empty text. Otherwise the user's own like picks the type background, other users' likes show
	 * btn_otherlike, and no likes show btn_nolike with empty text.
	 */
	protected void setupLike(final Activity activity,
			final EventsList.Event timeline, View convertView,
			final TextView likeTextView, final RelativeLayout all_like_button,
			ImageButton zanImageButton, ImageButton xiaoImageButton, ImageButton xinImageButton,
			ImageButton jiongImageButton) {
		if (timeline.isLiking()) {
			setupLikeImage(0, likeTextView, timeline);
			if (timeline.getNumLikes() > 0) {
				likeTextView.setText(String.valueOf(timeline.getNumLikes()));
			} else {
				likeTextView.setText("");
			}
		} else {
			if (timeline.getNumLikes() > 0) {
				if (timeline.isLike()) {// 我自己赞了
					setupLikeImage(1, likeTextView, timeline);
				} else {// 其他用户进行了赞 并且不是自己赞
					likeTextView.setBackgroundResource(R.drawable.btn_otherlike);
				}
				likeTextView.setText(String.valueOf(timeline.getNumLikes()));
			} else {// 赞数为0
				likeTextView.setBackgroundResource(R.drawable.btn_nolike);
				likeTextView.setText("");
			}
		}

		likeTextView.setClickable(true);
		// When the event is not liked, a tap hides the counter and shows the panel in its place.
		// The panel and counter are stored in static fields of EventsTimelineAdapter, so those
		// fields always hold the panel opened last, whichever row it belongs to.
		likeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo follows the same order as the popup version: change the event, redraw, then
				// start a CANCEL task; btn_nolike replaces the background that setupLikeImage set
				// just before.
				if (timeline != null && timeline.isLike()) {
					setupLikeImage(0, likeTextView, timeline);
					timeline.setNumLikes(timeline.getNumLikes() - 1);
					timeline.setLike_type(LikeType.CANCEL);
					timeline.setLike(false);
					likeTextView.setBackgroundResource(R.drawable.btn_nolike);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					new StatuseLikeTask(activity, adapter, new StatusesWrapper(timeline),
							LikeType.CANCEL, true).execute();
				} else {
					v.setVisibility(View.GONE);
					EventsTimelineAdapter.all_like_button = all_like_button;
					EventsTimelineAdapter.likeTextView = likeTextView;
					all_like_button.setVisibility(View.VISIBLE);
					all_like_button.setClickable(true);
				}
			}
		});

		// A touch on the row while the panel is open closes the panel, restores the counter and
		// consumes that touch so the row does not act on it; with the panel closed the touch
		// passes on.
		if (convertView != null) {
			convertView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (all_like_button != null && all_like_button.getVisibility() == View.VISIBLE) {
						likeTextView.setVisibility(View.VISIBLE);
						all_like_button.setVisibility(View.GONE);
						return true;
					} else {
						return false;
					}
				}
			});
		}

		// Each panel button is wired only when its view exists. All four run the same steps with
		// their own type and background: close the panel, show the counter, log, count up, mark
		// liked, redraw, then start the task.
		if (zanImageButton != null) {
			zanImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeTextView.setVisibility(View.VISIBLE);
					MixPanelEvent event = new MixPanelEvent("Feed zan");
					event.track(activity);
					timeline.setNumLikes(timeline.getNumLikes() + 1);
					timeline.setLike_type(LikeType.ZAN);
					timeline.setLike(true);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					likeTextView.setBackgroundResource(R.drawable.zan_button);
					new StatuseLikeTask(activity, adapter, new StatusesWrapper(timeline),
							LikeType.ZAN, true).execute();
				}
			});
		}
		if (xiaoImageButton != null) {
			xiaoImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeTextView.setVisibility(View.VISIBLE);
					MixPanelEvent event = new MixPanelEvent("Feed xiao");
					event.track(activity);
					timeline.setNumLikes(timeline.getNumLikes() + 1);
					timeline.setLike_type(LikeType.XIAO);
					timeline.setLike(true);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					likeTextView.setBackgroundResource(R.drawable.xiao_button);
					new StatuseLikeTask(activity, adapter, new StatusesWrapper(timeline),
							LikeType.XIAO, true).execute();
				}
			});
		}

		if (xinImageButton != null) {
			xinImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeTextView.setVisibility(View.VISIBLE);
					MixPanelEvent event = new MixPanelEvent("Feed xin");
					event.track(activity);
					timeline.setNumLikes(timeline.getNumLikes() + 1);
					timeline.setLike_type(LikeType.XIN);
					timeline.setLike(true);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					likeTextView.setBackgroundResource(R.drawable.xin_button);
					new StatuseLikeTask(activity, adapter, new StatusesWrapper(timeline),
							LikeType.XIN, true).execute();
				}
			});
		}

		if (jiongImageButton != null) {
			jiongImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					all_like_button.setVisibility(View.GONE);
					likeTextView.setVisibility(View.VISIBLE);
					MixPanelEvent event = new MixPanelEvent("Feed jiong");
					event.track(activity);
					timeline.setNumLikes(timeline.getNumLikes() + 1);
					timeline.setLike_type(LikeType.JIONG);
					timeline.setLike(true);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					likeTextView.setBackgroundResource(R.drawable.jiong_button);
					new StatuseLikeTask(activity, adapter, new StatusesWrapper(timeline),
							LikeType.JIONG, true).execute();
				}
			});
		}
	}
	/**
	 * Shares through SharetoWechatUtils, then logs two MixPanelEvent records in one doMixPanel
	 * call. The first names the scene and sets Source to a label chosen by the event type; a type
	 * outside the five checked leaves it without Source. The second always has Source set to feed.
	 * A null event does nothing.
	 */
	private void toWeixin(WX_SCENE_TYPE type, Activity activity,final EventsList.Event timeline) {
		if (timeline != null) {
			SharetoWechatUtils.toWeixin(type, activity, timeline, null);
			List<MixPanelEvent> eventsLst = new ArrayList<MixPanelEvent>();
			MixPanelEvent e1;
			MixPanelEvent e2;

			if (type == WX_SCENE_TYPE.SESSION) {
				e1 = new MixPanelEvent("Shared Story to Weixin");
				e2 = new MixPanelEvent("Shared-to-Weixin");
			} else {
				e1 = new MixPanelEvent("Shared Story to Weixin Circle");
				e2 = new MixPanelEvent("Shared-to-WeixinCircle");
			}
			e2.put("Source", "feed");

			if (timeline.getType().equals(EventsType.CHECKIN.getValueString())) {
				e1.put("Source", "Check-In");
			} else if (timeline.getType().equals(EventsType.PHOTO.getValueString())) {
				e1.put("Source", "Photo with POI");
			} else if (timeline.getType().equals(EventsType.SHOUT.getValueString())) {
				e1.put("Source", "Boardcast");
			} else if (timeline.getType().equals(EventsType.TIP.getValueString())) {
				e1.put("Source", "Tip");
			} else if (timeline.getType().equals(EventsType.WITH.getValueString())) {
				e1.put("Source", "With");
			}

			eventsLst.add(e1);
			eventsLst.add(e2);
			SharetoWechatUtils.doMixPanel(activity, eventsLst);
		}
	}

	/**
	 * When the event has an activity item, the icon is shown and made to open AIconPolyActivity
	 * for that item id after logging an ActivityIcon_Click event. The image and the background
	 * from ViewUtil.getAIconBcakground are set only when the id is found in the icon map. Nothing
	 * here hides the view when there is no item.
	 */
	protected void setUpActivityIcon(final Activity context, final EventsList.Event timeline,
			ImageView activityIcon) {
		if (timeline.getaItem() != null) {
			activityIcon.setVisibility(View.VISIBLE);
			if (ActivityIconUtil.getInstance(context).getAIconMap().containsKey(timeline.getaItem().getId())) {
				ActivityIcon atmp = ActivityIconUtil.getInstance(context).getAIconMap().get(timeline.getaItem().getId());
				remoteIconFunctions.setIcon(activityIcon, atmp.getSmall());
				activityIcon.setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, atmp.getColor_sel(), 100));
			}
			activityIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MixPanelEvent m_event = new MixPanelEvent("ActivityIcon_Click");
					m_event.put("ICON ID", timeline.getaItem().getId());
					m_event.put("Source", "feed");
					m_event.track(context);
					
					Intent intent = new Intent(context, AIconPolyActivity.class);
					intent.putExtra("activity_id", timeline.getaItem().getId());
					intent.putExtra("source", "feed");	
					intent.putExtra("show_type",AIconPolyActivity.TYPE.FRIENDS.toString());
					context.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Shows the comment count and, when the event carries comments, a preview of up to two of
	 * them. Each preview line is the commenter's nick and the comment body, two spaces apart, each
	 * in its own colour. Both the count and the preview open CmmentNewActivity with setup_reply
	 * true.
	 */
	protected void setupReply(final Activity activity, final EventsList.Event timeline,
            TextView replyTextView, View layoutDetailReply,
            ImageView imgDirect, TextView replyOne,
            TextView replyTwo, TextView replyMore) {
		replyTextView.setVisibility(View.VISIBLE);
		// With no comments the count text keeps whatever it held before, since it is only set
		// inside this branch; the click handler below is still added.
		if (timeline.getNumComments() > 0) {
			replyTextView.setText(timeline.getNumComments() + "");

			// getNumComments can be positive while the comments list is null or empty; then only
			// the count is set and the preview block is left as it was.
			if(timeline.getComments() != null && timeline.getComments().size() > 0){
				imgDirect.setVisibility(View.VISIBLE);
				layoutDetailReply.setVisibility(View.VISIBLE);
				layoutDetailReply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, CmmentNewActivity.class);
						intent.putExtra("common_event", timeline);
						intent.putExtra("setup_reply", true);
						activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
					}
				});
				
				SpannableStringBuilder builder = new SpannableStringBuilder(buildSpan(
						((Comment) timeline.getComments().get(0)).getUserNick(),
						activity.getResources().getColor(R.color.update_textcolor)));
				builder.append("  ");
				builder.append(buildSpan(((Comment) timeline.getComments().get(0)).getPostBody(),
						activity.getResources().getColor(R.color.sns_button_color)));
				replyOne.setText(builder);
					
				if (timeline.getComments().size() > 1) {
					// The builder is cleared and reused for the second line only after the first
					// line has been set.
					builder.clear();
					builder.append(buildSpan(
							((Comment) timeline.getComments().get(1)).getUserNick(),
						activity.getResources().getColor(R.color.update_textcolor)));
					builder.append("  ");
					builder.append(buildSpan(
							((Comment) timeline.getComments().get(1)).getPostBody(),
							activity.getResources().getColor(R.color.sns_button_color)));
					replyTwo.setText(builder);
				
					replyTwo.setVisibility(View.VISIBLE);
				} else {
					replyTwo.setVisibility(View.GONE);
				}
					
				// The more line uses getNumComments, not the list size: a count of 5 shows 3 more,
				// and 2 or fewer hides the line.
				if (timeline.getNumComments() > 2) {
					replyMore.setText(activity.getString(R.string.x_more_comments,
							timeline.getNumComments() - 2));
					replyMore.setVisibility(View.VISIBLE);
				} else {
					replyMore.setVisibility(View.GONE);
				}
			}

		}
		
		replyTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CmmentNewActivity.class);
				intent.putExtra("common_event", timeline);
				intent.putExtra("setup_reply", true);
				activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
				
			}
		});
	}
	
	/**
	 * Shows the event's photo; tapping the frame opens CmmentNewActivity without setup_reply,
	 * unlike the reply controls. The same URI goes to two adapter calls. The first sets up
	 * click-to-download with loading and broken-image drawables; the second loads the cached image
	 * with the photo's isRequired flag and progress. getPhoto() is dereferenced, so it must not be
	 * null.
	 */
	protected void setUpPhoto(final Activity context, View checkinImageView, ImageView checkInImage, ProgressBar progressBar, final EventsList.Event timeline) {
		checkinImageView.setVisibility(View.VISIBLE);
		checkinImageView.setClickable(true);
		checkinImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CmmentNewActivity.class);
				intent.putExtra("common_event", timeline);
				context.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});
		checkInImage.setVisibility(View.VISIBLE);
		String checkinImageAddr = adapter.getPhotoUri(timeline);
		adapter.setBigImageClickDownload(checkInImage, checkinImageAddr, R.drawable.loading,
				R.drawable.bg_broken_img_big, timeline.getPhoto(), progressBar);
		
		adapter.setBigViewCacheImage(checkInImage, checkinImageAddr, R.drawable.loading,
				R.drawable.bg_broken_img_big,timeline.getPhoto().isRequired(),progressBar,timeline.getPhoto().getProgress());
	}
	
	/**
	 * Colours the whole string with one span. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to
	 * it later, such as the two-space gap, out of the colour.
	 */
	private SpannableString buildSpan(String str, int color) {
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}


    /**
     * Builds "with …" text from the companions' nicks, adding the activity name as a bold link
     * when the icon map has text for it. Faces are shown only for users whose source name is
     * "taldenix". withsImgAdapter is made here when null, but the new instance is not passed back
     * to the caller.
     */
    protected void setupNeverpicWith(final Activity context, EventsList.Event timeline, View noPicWiths,
            TextView textNopicWiths,GridView nopicWithsImgs, WithFaceImageAdapter withsImgAdapter) {
    	if (timeline.getWithUsers() != null && timeline.getWithUsers().size() > 0) {
			noPicWiths.setVisibility(View.VISIBLE);
			noPicWiths.setClickable(true);
			
			StringBuilder sb = new StringBuilder();
			int i;
			// Nicks are joined with commas and the trailing comma is removed after the loop: nicks
			// a and b give a,b.
			for (i = 0; i < timeline.getWithUsers().size(); i++) {
				sb.append(timeline.getWithUsers().get(i).getNick()).append(",");
				// The text set on each pass is replaced by the spannable text set further down.
				textNopicWiths.setText(sb);
			}
			sb.delete(sb.length() - 1, sb.length());

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// The joined nicks are the format argument of with_to_do_sth.
			ssb.append(context.getString(R.string.with_to_do_sth, sb.toString()));
			
			if(timeline.getaItem() != null && !TextUtils.isEmpty(timeline.getaItem().getId())
					&&  ActivityIconUtil.getInstance(context).getAIconMap().get(timeline.getaItem().getId()) != null
					&& !TextUtils.isEmpty(ActivityIconUtil.getInstance(context).getAIconMap().get(timeline.getaItem().getId()).getText_CN())){
				final String locale_text = ActivityIconUtil.getInstance(context).getAIconMap().get(timeline.getaItem().getId()).getText_CN();
				int t_len = ssb.length();
				// The activity name is appended in bold, and the click span covers only that part,
				// from the length before the append to the end.
				ssb.append(Html.fromHtml("<b>"+locale_text+"</b>"));
				ssb.setSpan(new GotoAIConpolySpan(timeline.getaItem().getId(),context,"feed"),t_len,ssb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			textNopicWiths.setText(ssb);
			textNopicWiths.setMovementMethod(LinkMovementMethod.getInstance());
			
			if (withsImgAdapter == null) {
				withsImgAdapter = new WithFaceImageAdapter(context, adapter);
			}
			
			withsImgAdapter.clear();
			
			boolean isHasFace = false;
			
			for (i = 0; i < timeline.getWithUsers().size(); i++) {
				if (!TextUtils.isEmpty(timeline.getWithUsers().get(i).getSourceName()) && timeline.getWithUsers().get(i).getSourceName().equals("taldenix")) {
					isHasFace = true;
					withsImgAdapter.add(timeline.getWithUsers().get(i));
				}
			}
			
			// Number of faces that fit in one row: screen width minus 52 dp, divided by 40 dp per
			// face. The division is on ints, so it is truncated before the 1.0 multiply. For
			// example, if 52 and 40 dp come to 104 and 80 px on a 720 px screen, (720 - 104) / 80
			// = 7; up to 7 faces give a 45 dp grid, and 8 or more give 90 dp.
			double each_width = (ViewUtil.getDisplayMetrics(context).widthPixels - ViewUtil.dipToPx(context, 52)) / ViewUtil.dipToPx(context, 40) * 1.0;
			
			if (withsImgAdapter.getCount() * 1.0 / each_width <= 1.0) {
				nopicWithsImgs.getLayoutParams().height = ViewUtil.dipToPx(context, 45);
			} else {
				nopicWithsImgs.getLayoutParams().height = ViewUtil.dipToPx(context, 90);
			}
			
			// The grid is shown only when at least one companion passed the source-name check; its
			// height is set even when the grid ends up hidden.
			if (isHasFace) {
				nopicWithsImgs.setAdapter(withsImgAdapter);
				nopicWithsImgs.setVisibility(View.VISIBLE);
				nopicWithsImgs.setOnItemClickListener(new OnwithImgItemClickListener(context, withsImgAdapter));
			} else {
				nopicWithsImgs.setVisibility(View.GONE);
			}
		}
    }

	/**
	 * Builds the same companion text as setupNeverpicWith, without the face grid; when there are
	 * no companions the view is left as it was.
	 */
	protected void setUpWiths(final Activity context, final EventsList.Event timeline, TextView withUsers) {
		if (timeline.getWithUsers() != null && timeline.getWithUsers().size() > 0) {
			withUsers.setVisibility(View.VISIBLE);

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < timeline.getWithUsers().size(); i++) {
				sb.append(timeline.getWithUsers().get(i).getNick()).append(",");
			}
			sb.delete(sb.length() - 1, sb.length());
			
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(context.getString(R.string.with_to_do_sth, sb.toString()));
			
			if(timeline.getaItem() != null && !TextUtils.isEmpty(timeline.getaItem().getId())
					&&  ActivityIconUtil.getInstance(context).getAIconMap().get(timeline.getaItem().getId()) != null
					&& !TextUtils.isEmpty(ActivityIconUtil.getInstance(context).getAIconMap().get(timeline.getaItem().getId()).getText_CN())){
				int t_len = ssb.length();
				final String locale_text = ActivityIconUtil.getInstance(context).getAIconMap().get(timeline.getaItem().getId()).getText_CN();
				ssb.append(Html.fromHtml("<b>"+locale_text+"</b>"));
				ssb.setSpan(new GotoAIConpolySpan(timeline.getaItem().getId(),context,"feed"),t_len,ssb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			withUsers.setText(ssb);
			withUsers.setMovementMethod(LinkMovementMethod.getInstance());
		}
    }
	
	/**
	 * Links the whole location name to the venue summary by guid. setMovementMethod with
	 * LinkMovementMethod makes a TextView focusable, so focus is turned off afterwards to keep the
	 * view from taking focus inside a list row. Without a name the view is left as it was.
	 */
	protected void setUpLocationName(Activity context, final EventsList.Event timeline,
			TextView locationNameText) {
		if ((timeline.getLocation() != null) && (!TextUtils.isEmpty(timeline.getLocation().getName()))) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(timeline.getLocation().getName());
			ssb.setSpan(new GotoVenueSummarySpan(context, timeline.getLocation().getGuid(), timeline.getLocation().getName()), 0,
					timeline.getLocation().getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			locationNameText.setVisibility(View.VISIBLE);
			locationNameText.setMovementMethod(LinkMovementMethod.getInstance());
			locationNameText.setText(ssb);
			locationNameText.setFocusable(false);
		}
    }

	/**
	 * Only ever makes the body visible; an empty body leaves the view as it was.
	 */
	protected void setUpbody(Activity context, EventsList.Event timeline,TextView postBodyText) {
		if(!TextUtils.isEmpty(timeline.getBody())){
			postBodyText.setVisibility(View.VISIBLE);
			postBodyText.setText(timeline.getBody());
		}
	}

	protected void setUptaggedUser(Activity context, EventsList.Event timeline, View people_tagged_layout,
			GridView gridview_people_tagged, FeedTagFaceAdapter tagFaceImageAdapter) {
		// A null or empty list leaves the layout as it was. A face adapter created here when the
		// argument is null is not returned, so the caller's reference stays null.
		if (timeline.getTaggedUsers() != null && timeline.getTaggedUsers().size() > 0) {
			if (tagFaceImageAdapter == null) {
	            tagFaceImageAdapter = new FeedTagFaceAdapter(context, adapter);
	        }
			tagFaceImageAdapter.clear();
			// This width arithmetic is in raw pixels, not dp. Each face takes 60 px after 150 px
			// of margins, capped at the number of tagged users. For example, 720 px gives 9 faces.
			// A Taldenix friend is preferred, and an SNS friend is used otherwise.
			int showCount = (ViewUtil.getDisplayMetrics(context).widthPixels - 150) / 60;
			if (showCount > timeline.getTaggedUsers().size()) {
				showCount = timeline.getTaggedUsers().size();
			}
			for (int i = 0; i < showCount; i++) {
				if (timeline.getTaggedUsers().get(i).getFriendSearch().getTaldenixFriend() != null) {
					tagFaceImageAdapter.add(timeline.getTaggedUsers().get(i).getFriendSearch().getTaldenixFriend());
				} else {
					tagFaceImageAdapter.add(timeline.getTaggedUsers().get(i).getFriendSearch().getSnsFriend());
				}
			}
			gridview_people_tagged.setAdapter(tagFaceImageAdapter);
			people_tagged_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the summary page of the tapped face's user, passing a null source where the other user
	 * links in this class pass feed. Its adapter field hides the outer class's adapter, so inside
	 * this class adapter means the face adapter.
	 */
	class OnwithImgItemClickListener implements OnItemClickListener{
		private WithFaceImageAdapter adapter;
		private Activity context;
		public OnwithImgItemClickListener(final Activity context,WithFaceImageAdapter adapter) {
			this.adapter = adapter;
			this.context = context;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			User tempUser = adapter.getItem(position);
			UserSummaryUtil.jumpToUserSummaryPage(context, tempUser.getId(), tempUser, null, false, 0, null);	
		}
		
	}
}
