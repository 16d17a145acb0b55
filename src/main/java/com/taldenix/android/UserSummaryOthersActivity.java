/*
 * Shows one user's profile screen: a header with cover, avatar, name, counters and relation
 * buttons, above a paged event timeline that can be narrowed to one activity icon. onCreate and
 * onNewIntent read the target user id from the intent and start three background loads: cover,
 * user data and timeline. Each do... method keeps its AsyncTask in a field and starts a new one
 * only when ActivityUtil.checkTask returns false for it. UpdateUserTask batches several API
 * requests into one helper call and fills the shared fields (user, counts, friends) that the
 * header drawing and the click handlers read. Follow, unfollow, friend-request replies and uploads
 * each reload the user afterward, and image-cache notifications repaint the cover, avatar or a
 * friend thumbnail once it arrives.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ImageUploader;
import com.taldenix.android.nativeapp.action.ImageUploaderReceiver;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.action.RExecuterAttr;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.action.task.KOLFollowTask;
import com.taldenix.android.nativeapp.caching.RemoteIconManager;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityIconUtil;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.api.ActivityIconHotListRequest;
import com.taldenix.android.nativeapp.commons.api.DealsApiRequest;
import com.taldenix.android.nativeapp.commons.api.FollowApiRequest;
import com.taldenix.android.nativeapp.commons.api.FriendsCommonApiRequest;
import com.taldenix.android.nativeapp.commons.api.FriendsListApiRequest;
import com.taldenix.android.nativeapp.commons.api.PhotoRelatedRequest;
import com.taldenix.android.nativeapp.commons.api.UnfollowRequest;
import com.taldenix.android.nativeapp.commons.api.UserSummaryRequest;
import com.taldenix.android.nativeapp.commons.api.UserTimelineRequest;
import com.taldenix.android.nativeapp.commons.api.UsersShowApiRequest;
import com.taldenix.android.nativeapp.commons.api.VenuelistListApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.FriendRequestCheckStatus;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.ActivityIcons;
import com.taldenix.android.nativeapp.model.Deals;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.TwoUserPhoto;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.taldenix.android.nativeapp.model.UserPhoto;
import com.taldenix.android.nativeapp.model.UserSummary;
import com.taldenix.android.nativeapp.model.VenueListItemsList;
import com.taldenix.android.nativeapp.view.BackgroundPhotoListView;
import com.taldenix.android.usersummary.UserVenueListNewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

/**
 * Implements Observer so the remote resource manager can report finished image downloads to
 * update(), and ImageUploader so the upload receiver can hand a processed image file to
 * refreshImageView.
 */
public class UserSummaryOthersActivity extends BaseTaldenixActivity implements Observer, ImageUploader {

	private TextView screenNameText;  //用户名
	private ImageView topLeftImage;
	private ImageButton msgButton;  // 私信按钮
	private RelativeLayout friend_avatars;
	private ImageView avatarImage;
	private ImageView image_avatar_tip;
	private ImageButton friendButton;
	private TextView friendHandleBtn;
	private View communicationBar;
	private TextView friend_count; //好友数
	private TextView didian_count; //去过
	private TextView who_zhaopian_count ; //照片数
	private TextView who_zhaopian; //她上的照片
	private TextView gonglue_count; //攻略(tips)数量
	private TextView huizhang_count; //徽章个数
	private TextView didiance_count; //定点个数
	private TextView dizhu_count; //地主个数
	private TextView jifen_count; //积分个数
	private TextView chuxian_count; //晒照个数
	private TextView chuxian_who_count; //出现在这些照片里
	private TextView jingxi_count;	
	private ImageView jingxi_devide;
	private TextView text_user_bio; // 用户个人信息
	private TextView text_where; //用户的城市
	private RelativeLayout friend_count_rel; //好友按钮
	private RelativeLayout didian_count_rel; //到过按钮
	private RelativeLayout who_zhaopian_count_rel; //它的照片
	private RelativeLayout didiance_count_rel; //定点按钮
	private RelativeLayout jifen_count_rel; //积分按钮
	private RelativeLayout gonglue_count_rel; //攻略按钮
	private RelativeLayout huizhang_count_rel; //徽章按钮
	private RelativeLayout dizhu_count_rel; //地主按钮
	private RelativeLayout chuxian_count_rel; //出现的照片按钮
	private RelativeLayout jingxi_count_rel; //精喜按钮
	/**
	 * Custom list that carries user_summary_header1 as its header, the loading view as its footer,
	 * and the timeline adapter's rows.
	 */
	private BackgroundPhotoListView lv_user_summary;
	private ImageView iv_user_cover;
	private View bio_layout;
	private BroadcastReceiver imageUploadReceiver;
	private ExitReceiver signOutReceiver;
	private UserSummaryBroadcastExecuter receiverExecuter;
	
	private EventsTimelineAdapter adapter;

	/**
	 * header1 is the whole profile header inflated in retrieveViews; header3 is a view inside it
	 * that holds the empty-timeline tip and is shown only when a first timeline page comes back
	 * empty.
	 */
	private View user_summary_header1,user_summary_header3;
	
	/**
	 * Starts as the intent's "user" extra, if any, and is replaced whenever UpdateUserTask
	 * succeeds, so it can be null before the first load; most click handlers check for that.
	 */
	private User user;
	/**
	 * Footer view inflated from the loading layout; btn_show_more and view_loading are its
	 * children, and the tasks toggle them to show paging state.
	 */
	private View loading;
	private View btn_show_more;
	private View view_loading;

	
	private UserFriends userFriends; //朋友
	
	/**
	 * Read from the intent's "id" extra; every request on this screen is made for this id, and
	 * comparing it with the stored account id decides whether the profile is the viewer's own.
	 */
	private String userId;
	/**
	 * Holds the cover URL with "?size=400" appended; update() compares each cache notification
	 * against this exact string.
	 */
	private String coverUrl;
	
	/**
	 * Paging cursor for the timeline request: reset to "-1" on a fresh load and set to the id of
	 * the last event when a page reports more items.
	 */
	private String timelineMaxId; // updateTimeline 元素作为下一次更新的参照数
	private int timelinePage = 1;
	private int photoPage = 1;
	/**
	 * whoPicNum, photoRelatedNum and venuelistNum are filled by UpdateUserTask in the background
	 * and shown by updateUserInfo; the photo rows open their lists only when the count is above
	 * zero.
	 */
	private int whoPicNum;  //“她的照片” 的总数
	private int photoRelatedNum; // (参加晒照)实际参加活动总数
	private int venuelistNum;
	/**
	 * Recomputed by retrieveIntentObject each time an intent is read, so a reused instance follows
	 * the newest target user.
	 */
	private boolean selfId; // true if user checking itself.
	/**
	 * Gates the check-in history row; updateUserInfo sets it to true on the viewer's own profile
	 * and to the server's friend flag otherwise, and it stays false until the first user load
	 * finishes.
	 */
	private boolean isFriend;

	/**
	 * Choice made when the picker opens, read later by refreshImageView to route the processed
	 * file; -1 means nothing has been picked yet.
	 */
	private static final int IMAGE_TYPE_USER_COVER =1;
	private static final int IMAGE_TYPE_USER_AVATAR =2;
	private int imageType = -1;
	
	private RemoteResourceManager manager;
	private Logger logger = Logger.getInstance(getClass());
	
	/**
	 * Mayor count, first taken from the intent's user and later from each loaded user; the dizhu
	 * row does nothing while it is zero.
	 */
	private int dizhuNum;
	
	/**
	 * Six fixed thumbnail slots in the header, filled in order by updateUserFriendsAvatar and by
	 * update().
	 */
	private ImageView[] friend_imgs = new ImageView[6];
	private RemoteIconManager remoteIconManager;
	private LinearLayout aicon_filter_header;
	/**
	 * Index of the selected filter icon in icons and filterImgs, or -1 when no filter is active.
	 */
	private int preselected = -1;
	/**
	 * filterImgs.get(i) is the view drawn for icons.get(i); drawAiconFilterRow rebuilds both in
	 * step, and the filter listener depends on that alignment.
	 */
	private List<ImageView> filterImgs = new ArrayList<ImageView>();
	private List<ActivityIcon> icons = new ArrayList<ActivityIcon>();
	private int jingxiNum;
	/**
	 * Activity icon id sent with each timeline request; the empty string means the timeline is not
	 * filtered.
	 */
	private String cur_id = "";
	private boolean isFromLeftNav; //是否从左侧导航进入该activity
	private String mixpanelSourceStr;

	/**
	 * Each field keeps the latest task of its kind so its do... method can skip starting a second
	 * copy while checkTask still reports the stored one as active.
	 */
	private AsyncTask<String, Void, Void> followTask;
	private AsyncTask<String, Void, Void> unfollowTask;
	private AsyncTask<Void, Void, Void> mUpdateFollowTask;
	private AsyncTask<Void, Void, String> mUpdateUserCoverTask;
	private AsyncTask<Void, Void, String> showFriendinFeedTask;
	private AsyncTask<Void, Void, User> updateUserTask;
	private AsyncTask<?, ?, ?> uploadUserCoverTask;
	private AsyncTask<?, ?, ?> updateUserImageTask;
	private AsyncTask<?, ?, ?> updatePhotoTask;
	private AsyncTask<String, Void, EventsList> updateTimelineTask;
	private AsyncTask<Void, Void, ActivityIcons> getUpdateTimeTask;
	private AsyncTask<Void, Void, ActivityIcons> updateHotAIconTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The observer is registered before any image load begins, so cache completions for the
		// cover, avatar and friend thumbnails reach update().
		manager = ActivityUtil.getRemoteResourceManager(this);
		manager.addObserver(this);
		remoteIconManager = ((TaldeNixApplication) getApplication()).getRemoteIconManager();
		setContentView(R.layout.user_summary_newbie);
		// Must run before the loads below, which all read userId, selfId and user.
		retrieveIntentObject(getIntent());
		// Without cached hot-icon JSON the full icon list is fetched; with it, the cached icons
		// are shown at once and only the server's update time is checked, and GetUpdateTimeTask
		// starts a full fetch if that time differs.
		if (TextUtils.isEmpty(PrefUtil.getHotAIconJson(UserSummaryOthersActivity.this))) {
			doUpdateHotAIconTask(false);
		} else {
			try {
				// If the cached JSON fails to parse, icons stays empty and the filter row is drawn
				// blank until a fetch refills it.
				icons.addAll(JsonUtil.toActivityIcons(PrefUtil.getHotAIconJson(UserSummaryOthersActivity.this)).getIcons());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doUpdateHotAIconTask(true);
		}
		// retrieveViews draws the filter row from icons, so icons must be filled first; it also
		// creates the adapter that the timeline task clears and fills.
		retrieveViews();
		// The three loads run as separate tasks and may finish in any order; the timeline task
		// skips its empty-page tip while user is still null.
		doUpdateUserCover();
		doUpdateUser();
		doUpdateTimeline();
		// Needs the views found by retrieveViews; the listeners read the fields when clicked, not
		// when attached.
		initTopListener();

		initNavigationBar();
		
		// Both receivers are registered once here and unregistered in onDestroy.
		if(imageUploadReceiver == null){
			imageUploadReceiver = new ImageUploaderReceiver(this);
			this.registerReceiver(imageUploadReceiver, ActivityUtil.getImageUploadIntentFilter());
		}
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			this.registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		// Listens for the refresh-tab broadcast and reloads the timeline; released in onDestroy.
		receiverExecuter = new UserSummaryBroadcastExecuter(this);
		// Coming from the left navigation swaps the top-left icon, and the back handlers then open
		// the feed screen on exit.
		isFromLeftNav = getIntent().getBooleanExtra("from_left_nav", false);
		if(isFromLeftNav){
			topLeftImage.setImageResource(R.drawable.img_top_left_nav);
		}
		initSlidingMenu(this.getClass().getName());
		// On someone else's profile the sliding menu is locked and an "Opened-Profile" analytics
		// event is sent, with "other" as the source when the intent did not name one.
		if(!selfId){
			menu.setSlidingEnabled(false);
			mixpanelSourceStr = getIntent().getStringExtra("source_name");
			MixPanelEvent event = new MixPanelEvent("Opened-Profile");
			if (!TextUtils.isEmpty(mixpanelSourceStr)) {
				event.put("source", mixpanelSourceStr);
			} else {
				event.put("source", "other");
			}
			event.track(getBaseContext());
		}
	}

	private void initNavigationBar() {
	}
	
    /**
     * Left top-bar button: when opened from the left navigation it toggles the sliding menu;
     * otherwise it closes the menu if it is showing, or finishes the screen when toggleShowingMenu
     * returns false.
     */
    public void onTopBarClick(View v){
        switch (v.getId()) {
            case R.id.left_layout:
            	if(isFromLeftNav){
            		toggleMenu();
            	}else{
            		 if (!toggleShowingMenu(true)) {
            			 if(isFromLeftNav){
            				 Intent intent = new Intent(this, FeedActivityNew.class);
            				 startActivity(intent);
            			 }
         				finish();
         			}
            	}
                break; 	 
        }
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
    	// Checked on every resume, not only on creation, so the guide can appear when returning to
    	// the screen while the preference still asks for it.
    	if (PrefUtil.getShowUserSummaryNewGuide(this)) {
			setupTGuideDialog();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in onCreate: the cache observer, the adapter's observer,
		// the broadcast executer and both receivers; adapter is non-null here because
		// retrieveViews always creates it in onCreate.
		manager.deleteObserver(this);//注销观察者
		adapter.removeObserver();
		receiverExecuter.release();
		unregisterReceiver(imageUploadReceiver);
		unregisterReceiver(signOutReceiver);
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it closes the sliding menu if it is showing, or finishes the
		// screen, opening the feed first when the screen came from the left navigation; other keys
		// go to the superclass.
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {//用户点击的是"返回"按钮
			if (!toggleShowingMenu(true)) {
				if(isFromLeftNav){
					Intent intent = new Intent(this, FeedActivityNew.class);
					startActivity(intent);
				}
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Reuses this instance for the user in the new intent and reruns the three loads; the
		// selected filter (cur_id), the icon row and isFromLeftNav keep their earlier values.
		retrieveIntentObject(intent);
		doUpdateUserCover();
		doUpdateUser();
		doUpdateTimeline();
		// Reattaching replaces the earlier listeners, since each view holds only one click
		// listener.
		initTopListener();
		if(!selfId){
			// Profiles reached through onNewIntent always report "my friends list" as the
			// analytics source.
			MixPanelEvent event = new MixPanelEvent("Opened-Profile");
			event.put("source", "my friends list");
			event.track(getBaseContext());
		}
	}
	
	private void retrieveIntentObject(Intent intent) {
		userId = intent.getStringExtra("id");
		
		// The extra may be missing; dizhuNum then keeps its previous value until UpdateUserTask
		// sets it from the loaded user.
		user = (User) intent.getSerializableExtra("user");		
		if(user!=null){			
		dizhuNum = user.getMayorNum();			
		}
		
		// Compares userId with the signed-in account's id.
		selfId = ActivityUtil.checkAccountUserId(this, userId); // check if user with firenId
	}
	
	private void retrieveViews() {
		
		// 顶部按钮
		topLeftImage = (ImageView)findViewById(R.id.main_top_btn_left);
		//背景图片ListView
		lv_user_summary = (BackgroundPhotoListView)this.findViewById(R.id.lv_user_summary);
		
		// The header is inflated without a parent because lv_user_summary.init attaches it,
		// passing along the id of the cover view inside it.
		LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
		user_summary_header1 = inflater.inflate(R.layout.user_summary_header1, null);
		
		user_summary_header3 = user_summary_header1.findViewById(R.id.header3);
		//初始化ListView
		lv_user_summary.init(UserSummaryOthersActivity.this, user_summary_header1, R.id.user_cover);
		// Pull-to-refresh restarts from the first page, and is dropped if a timeline task is
		// already running.
		lv_user_summary.setTimelineListAdapterRefreshListener(new BackgroundPhotoListView.TimelineRefreshListener() {

			@Override
			public void onRefresh() {
				doUpdateTimeline();	
			}
		});
		iv_user_cover = (ImageView)user_summary_header1.findViewById(R.id.user_cover);
		loading = inflater.inflate(R.layout.loading, null);
		btn_show_more = loading.findViewById(R.id.button_show_more);
		view_loading = loading.findViewById(R.id.view_loading);
		
		// Both footer children stay hidden until a timeline or photo task starts and sets them.
		view_loading.setVisibility(View.GONE);
		
		btn_show_more.setVisibility(View.GONE);
		// Loads the next page through doMoreTimeline, which keeps the cursor that the last page
		// set.
		btn_show_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doMoreTimeline();
			}
		});
		// The footer is added after init so it sits below the timeline rows.
		lv_user_summary.addFooterView(loading);
		
		//个人简介相关控件
		text_user_bio = (TextView)user_summary_header1.findViewById(R.id.text_user_bio);
		bio_layout = user_summary_header1.findViewById(R.id.bio_layout);
		avatarImage = (ImageView)user_summary_header1.findViewById(R.id.image_avatar);
		//没有头像时显示提示图片
		image_avatar_tip = (ImageView)user_summary_header1.findViewById(R.id.image_avatar_tip);
		screenNameText = (TextView)user_summary_header1.findViewById(R.id.text_screeen_name);
		text_where = (TextView)user_summary_header1.findViewById(R.id.text_where);
		msgButton = (ImageButton) user_summary_header1.findViewById(R.id.button_msg);
		friendButton = (ImageButton) user_summary_header1.findViewById(R.id.button_friend);
		friendHandleBtn = (TextView) user_summary_header1.findViewById(R.id.relation);
		communicationBar = user_summary_header1.findViewById(R.id.communication_bar);
		//进入列表的按钮
		friend_count_rel = (RelativeLayout) user_summary_header1.findViewById(R.id.friend_count_rel);
		jingxi_count_rel = (RelativeLayout) user_summary_header1.findViewById(R.id.jingxi_count_rel);
		didian_count_rel = (RelativeLayout) user_summary_header1.findViewById(R.id.didian_count_rel);
		who_zhaopian_count_rel = (RelativeLayout) user_summary_header1.findViewById(R.id.who_zhaopian_count_rel);
		gonglue_count_rel = (RelativeLayout) user_summary_header1.findViewById(R.id.gonglue_count_rel);
		huizhang_count_rel = (RelativeLayout) user_summary_header1.findViewById(R.id.huizhang_count_rel);
		didiance_count_rel = (RelativeLayout) user_summary_header1.findViewById(R.id.didiance_count_rel);
		dizhu_count_rel = (RelativeLayout) user_summary_header1.findViewById(R.id.dizhu_count_rel);
		jifen_count_rel = (RelativeLayout) user_summary_header1.findViewById(R.id.jifen_count_rel);
		chuxian_count_rel = (RelativeLayout) user_summary_header1.findViewById(R.id.chuxian_count_rel);
		
		
		//显示个人信息的TextView
		friend_count = (TextView) user_summary_header1.findViewById(R.id.friend_count);
		jingxi_count = (TextView) user_summary_header1.findViewById(R.id.jingxi_count);
		didian_count = (TextView) user_summary_header1.findViewById(R.id.didian_count);
		who_zhaopian_count = (TextView) user_summary_header1.findViewById(R.id.who_zhaopian_count);
		who_zhaopian = (TextView) user_summary_header1.findViewById(R.id.who_zhaopian);
		gonglue_count = (TextView) user_summary_header1.findViewById(R.id.gonglue_count);
		huizhang_count = (TextView) user_summary_header1.findViewById(R.id.huizhang_count);
		didiance_count = (TextView) user_summary_header1.findViewById(R.id.didiance_count);
		dizhu_count = (TextView) user_summary_header1.findViewById(R.id.dizhu_count);
		jifen_count = (TextView) user_summary_header1.findViewById(R.id.jifen_count);
		chuxian_count = (TextView) user_summary_header1.findViewById(R.id.chuxian_count);
		chuxian_who_count = (TextView) user_summary_header1.findViewById(R.id.chuxian_who);
		jingxi_devide = (ImageView) user_summary_header1.findViewById(R.id.jingxi_devide);
		// 好友头像
		friend_imgs[0] = (ImageView) user_summary_header1.findViewById(R.id.friend_img1);
		friend_imgs[1] = (ImageView) user_summary_header1.findViewById(R.id.friend_img2);
		friend_imgs[2] = (ImageView) user_summary_header1.findViewById(R.id.friend_img3);
		friend_imgs[3] = (ImageView) user_summary_header1.findViewById(R.id.friend_img4);
		friend_imgs[4] = (ImageView) user_summary_header1.findViewById(R.id.friend_img5);
		friend_imgs[5] = (ImageView) user_summary_header1.findViewById(R.id.friend_img6);
		friend_avatars = (RelativeLayout) user_summary_header1.findViewById(R.id.friend_avatars);
		
		//头部aConView
		aicon_filter_header = (LinearLayout) user_summary_header1.findViewById(R.id.aicon_filter_header);
		// Draws whatever icons holds right now; an empty list gives an empty row, which
		// UpdateHotAIconTask redraws when it finishes.
		drawAiconFilterRow();
		
		// Limits the bio to two lines within the header.
		text_user_bio.setMaxLines(2);
		screenNameText.setShadowLayer(1.0f, 0, 1, 0xFF000000);
		text_where.setShadowLayer(1.0f, 0, 1, 0xFF000000);
		
		// Created last, after every header view is found, so the tasks it serves can rely on both.
		setNewbieAdapter();
	}
	
	/**
	 * Rebuilds the filter row from icons: one inflated item per icon, each with a listener that
	 * keeps its index. Clearing filterImgs keeps it index-aligned with icons, which the click
	 * listener reads. The small icon is shown when RemoteIconManager already has its bitmap,
	 * otherwise a default drawable; every item starts with the unselected background.
	 */
	private void drawAiconFilterRow() {
		aicon_filter_header.removeAllViews();
		filterImgs.clear();
		int filter_count = icons.size();
		ViewUtil.dipToPx(this, 46);
		for (int i = 0; i < filter_count; i++) {
			View child = LayoutInflater.from(this).inflate(R.layout.activity_icon_item, null);
			ImageView img = (ImageView) child.findViewById(R.id.icon_img);
			img.setOnClickListener(new AIconFilterOnclickListener(i));
			if (remoteIconManager.getIcon(icons.get(i).getSmall()) != null) {
				img.setImageBitmap(remoteIconManager.getIcon(icons.get(i).getSmall(), true));
			} else {
				img.setImageResource(R.drawable.defualt_aicon);
			}
			// Unselected look: white fill with the fixed border colour used again when an icon is
			// deselected.
			img.setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, Color.parseColor("#d7d3cd"), 100));
			aicon_filter_header.addView(child);
			filterImgs.add(img);
		}
	}
	
	/**
	 * Single-selection toggle over the filter icons. With nothing selected, the tapped icon gets
	 * its selected colour and becomes cur_id; tapping the selected icon again clears the filter;
	 * tapping another moves the selection and restores the old icon's look. Example: icon 2
	 * selected, tap 5 gives cur_id = icons[5].id and preselected = 5; tap 5 again gives cur_id ""
	 * and preselected -1.
	 */
	public class AIconFilterOnclickListener implements View.OnClickListener {
		/**
		 * Index fixed when the row was drawn; redrawing the row creates new listeners with new
		 * indices.
		 */
		private int i;

		public AIconFilterOnclickListener(int i) {
			super();
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			if (preselected == -1) {
				if (remoteIconManager.getIcon(icons.get(i).getSmall()) != null) {
					filterImgs.get(i).setImageBitmap(remoteIconManager.getIcon(icons.get(i).getSmall(), true));
				} else {
					filterImgs.get(i).setImageResource(R.drawable.defualt_aicon_checked);
				}
				filterImgs.get(i).setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, icons.get(i).getColor_sel(), 100));
				cur_id = icons.get(i).getId();
				preselected = i;
				// The analytics event is sent only when an icon becomes selected, not when the
				// filter is cleared.
				MixPanelEvent event = new MixPanelEvent("Profile-ActivityFilter-Click");
				event.put("Source", "others");
				event.put("ICON ID", icons.get(i).getId());
				event.track(getBaseContext());
			} else {
				if (i == preselected) {
					if (remoteIconManager.getIcon(icons.get(i).getSmall()) != null) {
						filterImgs.get(i).setImageBitmap(remoteIconManager.getIcon(icons.get(i).getSmall(), true));
					} else {
						filterImgs.get(i).setImageResource(R.drawable.defualt_aicon);
					}
					filterImgs.get(i).setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, Color.parseColor("#d7d3cd"), 100));
					cur_id = "";
					preselected = -1;
				} else {
					if (remoteIconManager.getIcon(icons.get(i).getSmall()) != null) {
						filterImgs.get(i).setImageBitmap(remoteIconManager.getIcon(icons.get(i).getSmall(), true));
					} else {
						filterImgs.get(i).setImageResource(R.drawable.defualt_aicon_checked);
					}
					filterImgs.get(i).setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, icons.get(i).getColor_sel(), 100));
					if (remoteIconManager.getIcon(icons.get(preselected).getSmall()) != null) {
						filterImgs.get(preselected).setImageBitmap(remoteIconManager.getIcon(icons.get(preselected).getSmall(), true));
					} else {
						filterImgs.get(preselected).setImageResource(R.drawable.defualt_aicon);
					}
					filterImgs.get(preselected).setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, Color.parseColor("#d7d3cd"), 100));
					cur_id = icons.get(i).getId();
					preselected = i;
					MixPanelEvent event = new MixPanelEvent("Profile-ActivityFilter-Click");
					event.put("Source", "others");
					event.put("ICON ID", icons.get(i).getId());
					event.track(getBaseContext());
				}
			}
			// Every tap reloads from page 1 with the new cur_id, unless a timeline task is still
			// running, in which case the reload is skipped.
			doUpdateTimeline();
		}

	}
	

	private void setNewbieAdapter() {
		// Rows are tagged with their EventsList.Event by the adapter's views; header and footer
		// rows carry no tag and are ignored below.
		adapter = new EventsTimelineAdapter(this);
		lv_user_summary.setAdapter(adapter);
		lv_user_summary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				if (view.getTag() == null)
					return;
				EventsList.Event timeline = (EventsList.Event) view.getTag();
				String type = timeline.getType();
				// Venue-follow events open the venue screen by guid and name; every other type
				// opens the comment screen, and its result replaces that event in the list through
				// onActivityResult.
				if (type.equals(EventsType.VENUE_FOLLOW.getValueString())) {
					Intent intent=new Intent(UserSummaryOthersActivity.this, VenueSummaryActivity.class);
					intent.putExtra("guid", timeline.getLocation().getGuid());
					intent.putExtra("venue_name", timeline.getLocation().getName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(UserSummaryOthersActivity.this, CmmentNewActivity.class);
					intent.putExtra("common_event", timeline);//NO I18N
					startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);

				}
			}
		});
		
	}
	
	/**
	 * Same pattern as every do... method below: a new task starts only when checkTask returns
	 * false for the stored one, so calls made while one is active are dropped, not queued.
	 */
	private void doUpdateFollowTask(boolean isFollow, String userId, KOLFollowTask.FollowStatusUpdater followStatusUpdater) {
		if (!ActivityUtil.checkTask(mUpdateFollowTask)) {
			mUpdateFollowTask = new KOLFollowTask(this, isFollow, userId, followStatusUpdater).execute();
		}
	}
	
	private void doUpdateUserCover() {
		if (!ActivityUtil.checkTask(mUpdateUserCoverTask)) {
			mUpdateUserCoverTask = new UpdateUserCoverTask().execute();
		}
	}

	//显示朋友的动态
	void doShowFriendinFeed() {
		if(!ActivityUtil.checkTask(showFriendinFeedTask)) {
			showFriendinFeedTask = new ShowFriendinFeedTask().execute();
		}
	}
	
	private void doUpdateUser() {		
		if (!ActivityUtil.checkTask(updateUserTask)) {
			updateUserTask = new UpdateUserTask().execute();
		}
	}
	
	//解除关注
	void doUnfollow() {
		// Uses the userId field as it is at call time, passed to the task as its first parameter.
		if (!ActivityUtil.checkTask(unfollowTask)) {
			unfollowTask = new UnfollowTask().execute(userId);
		}
	}
	
	//follow
	void doFollow() {
		if (!ActivityUtil.checkTask(followTask)) {
			followTask = new FollowTask().execute(userId);
		}
	}
	
	private void doUploadUserCover(File file) {		
		if (!ActivityUtil.checkTask(uploadUserCoverTask)) {
			uploadUserCoverTask = new UploadUserCoverTask().execute(file);
		}
	}
	
	/**
	 * onlyTime selects the cheap check of the server's update time instead of the full icon list
	 * fetch.
	 */
	private void doUpdateHotAIconTask(boolean onlyTime){
		if(onlyTime){
			if(!ActivityUtil.checkTask(getUpdateTimeTask)) {
				getUpdateTimeTask = new GetUpdateTimeTask(this).execute();
			}
		}else{
			if(!ActivityUtil.checkTask(updateHotAIconTask)) {
				updateHotAIconTask = new UpdateHotAIconTask(this).execute();
			}
		}
	}

	/**
	 * Fresh load: resets the cursor to "-1" and the page to 1 only when no timeline task is
	 * active. The adapter's big-view flag is read from preferences on every call, even when the
	 * load is skipped.
	 */
	public void doUpdateTimeline() {	
		if(adapter!=null){
			adapter.setBigViewFlag(PrefUtil
				.getFeedBigViewFlag(getBaseContext()));
		}
		//判断任务是否正在运行
		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			timelineMaxId = "-1";
			timelinePage = 1;
			updateTimelineTask = new UpdateTimelineTask().execute(cur_id);
		}
	}
	
	/**
	 * Next page: raises timelinePage but keeps timelineMaxId, which the previous page set to its
	 * last event id; UpdateTimelineTask lowers the page again if the request fails.
	 */
	public void doMoreTimeline() {
		if(adapter!=null){
			adapter.setBigViewFlag(PrefUtil
				.getFeedBigViewFlag(getBaseContext()));
		}
		//判断任务是否正在运行
		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			timelinePage ++;
			updateTimelineTask = new UpdateTimelineTask().execute(cur_id);
		}
	}
	
	
	
	/**
	 * Photo paging mirrors the timeline paging: page 1 resets the list, later pages are rolled
	 * back on failure.
	 */
	public void doUpdatePhoto() {
		if (!ActivityUtil.checkTask(updatePhotoTask)) {
			photoPage = 1;
			updatePhotoTask = new UpdateUserPhotoTask().execute();
		}
	}
	
	public void doMorePhoto() {
		if (!ActivityUtil.checkTask(updatePhotoTask)) {
			photoPage ++;
			updatePhotoTask = new UpdateUserPhotoTask().execute();
		}
	}


	

	
	private void updateUserCover() {
		// Shows coverUrl through the resource cache with the default cover in the meantime;
		// update() calls this again when the manager reports that URL.
		ViewUtil.setCacheImage(manager, iv_user_cover, coverUrl, R.drawable.default_cover, true);
	}
	
	private void updateUserImage() {
		// Requires user to be set. On the viewer's own profile the left menu's round avatar is
		// refreshed too; the tip image is hidden for any non-null avatar.
		ViewUtil.setCacheImage(manager, avatarImage, user.getAvatar(), R.drawable.img_default_avatar_large, true);
		if(user.getId().equals(PrefUtil.getUserId(getBaseContext()))){
			ViewUtil.setRoundCacheImage(manager, mainLeftView.getAvatarImage(), user.getAvatar(), R.drawable.img_default_avatar_round, true);
		}
		if(user.getAvatar() != null){
			image_avatar_tip.setVisibility(View.GONE);
		}else{
			image_avatar_tip.setVisibility(View.VISIBLE);
		}
	}
	//更新User信息
	private void updateUserInfo() {
		
				
		// Fills the counters from user and from the counts UpdateUserTask stored, then sets the
		// relation controls; user must be non-null.
		friend_count.setText(String.valueOf(user.getFriendsNum()));
		
		didian_count.setText(String.valueOf(user.getNumCheckinPlaces()));
		
		gonglue_count.setText(String.valueOf(user.getTipsNum()));
		
		huizhang_count.setText(String.valueOf(user.getBadgesNum()));
		didiance_count.setText(String.valueOf(venuelistNum));
		
		dizhu_count.setText(String.valueOf(dizhuNum));
		
		jifen_count.setText(String.valueOf(user.getPoints()));
		
		chuxian_count.setText(String.valueOf(photoRelatedNum));
		// whoPicNum comes from the user summary response, not from the user record.
		who_zhaopian_count.setText("" + whoPicNum);
		// Location is shown only when it is neither blank nor the literal text "null"; the line
		// also carries the user's number of check-in dates.
		if (user.getLocation()!=null && ! user.getLocation().trim().equals("")
				&&! user.getLocation().trim().equals("null")) {
			text_where.setText(this.getString(R.string.text_where, user.getLocation(), ""+ user.getNum_checkin_dates()));
		}else {
			text_where.setText("");
		}
		
		// Own profile: hides the communication bar, shows the jingxi count, stores the city in
		// preferences and sets isFriend so friend-only rows open.
		if (ActivityUtil.checkAccountUserId(this, userId)) {
			if(TextUtils.isEmpty(user.getAvatar())){
				image_avatar_tip.setVisibility(View.VISIBLE);
			}else{
				image_avatar_tip.setVisibility(View.GONE);
			}
			who_zhaopian.setText(this.getString(R.string.my_photos));
			chuxian_who_count.setText(getString(R.string.Photos_of_me));
			communicationBar.setVisibility(View.GONE);
			jingxi_count.setText(""+jingxiNum);
			PrefUtil.saveCity(this, user.getCity());
			isFriend = true;
		}else {
			
			
			// Sex 2 picks the "her" strings; any other value, including 0 and negatives, picks the
			// "him" strings.
			if (user.getSex() > 0) {
				if (user.getSex() == 2) { // female
					chuxian_who_count.setText(getString(R.string.Photos_of_her));
					who_zhaopian.setText(this.getString(R.string.her_photos));
				} else {  // male
					chuxian_who_count.setText(getString(R.string.Photos_of_him));
					who_zhaopian.setText(this.getString(R.string.his_photos));
				}
			} else {
				chuxian_who_count.setText(getString(R.string.Photos_of_him));
				who_zhaopian.setText(this.getString(R.string.his_photos));
			}
			
			// The jingxi row and its divider are hidden on other people's profiles.
			jingxi_count_rel.setVisibility(View.GONE);
			jingxi_devide.setVisibility(View.GONE);
			communicationBar.setVisibility(View.VISIBLE);
			msgButton.setVisibility(View.VISIBLE);
			
			// Three relation states: a friend gets the follow_friends label and the
			// friend-settings dialog; a followed non-friend gets the "following" label, the same
			// dialog and no message button; anyone else gets a "follow" label that follows
			// directly. Listeners are replaced on every refresh, so they track the latest state.
			isFriend = user.isIsFriend();
			if(user.isIsFriend()) { 
				
				friendHandleBtn.setVisibility(View.VISIBLE);
				friendHandleBtn.setText(R.string.follow_friends);
				friendHandleBtn.setOnClickListener(new View.OnClickListener() { //show friend in feed
					
					@Override
					public void onClick(View v) {
						showDialog(DialogId.FRIEND_SETTING);
					}
				});
				msgButton.setVisibility(View.VISIBLE);
			}else {
				if (user.isIsFollowed()) { 
					msgButton.setVisibility(View.GONE);
					friendHandleBtn.setVisibility(View.VISIBLE);
					friendHandleBtn.setText(R.string.following);
					friendHandleBtn.setOnClickListener(new View.OnClickListener() { //解除关注
						
						@Override
						public void onClick(View v) {
							showDialog(DialogId.FRIEND_SETTING);
						}
					});
				} else { //can be 'follow'
					msgButton.setVisibility(View.GONE);
					friendHandleBtn.setVisibility(View.VISIBLE);
					friendHandleBtn.setText(R.string.follow);
					friendHandleBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							doFollow(); //ask for follow
						}
					});
				}
			}
		}
		
		// Shadows applied again after the texts have changed.
		screenNameText.setShadowLayer(1.0f, 0, 1, 0xFF000000);
		text_where.setShadowLayer(1.0f, 0, 1, 0xFF000000);
	}
	
	private void refreshUserBio() {
		// With no bio, the viewer's own profile gets a prompt in a lighter grey on the orange
		// selector (a tap then opens the editor, per initTopListener); other profiles get a
		// generic text. A non-empty bio is shown as it is.
		if (user == null || TextUtils.isEmpty(user.getBio())) {
			if(ActivityUtil.checkAccountUserId(this, userId)){
				text_user_bio.setText(getString(R.string.text_user_no_bio));
				text_user_bio.setTextColor(0xFF666666);
				bio_layout.setBackgroundResource(R.drawable.list_item_selector_orange);
			}else{
				text_user_bio.setText(getString(R.string.text_user_info));
				text_user_bio.setTextColor(0xFF3B3B3B);
				bio_layout.setBackgroundResource(R.drawable.usersummary_list_selector);
				
			}
		} else {
			text_user_bio.setText(user.getBio());
			text_user_bio.setTextColor(0xFF3B3B3B);
			bio_layout.setBackgroundResource(R.drawable.usersummary_list_selector);
		}
	}
	
	// 显示朋友的头像
	private void updateUserFriendsAvatar() {
		
		// Fills at most six slots: with 8 friends, slots 0 to 5 are set; with 3, only slots 0 to 2
		// are set and the rest are left as they were. The user list must hold at least that many
		// entries.
		if(userFriends!=null && userFriends.getItemsNum()>0){
			friend_avatars.setVisibility(View.VISIBLE);
		for (int i = 0; i < Math.min(userFriends.getItemsNum(), 6); i ++) {
			updateUserFriendsAvatar(friend_imgs[i], userFriends.getUsers().get(i).getAvatarThumb());
		}
		}else{
			friend_avatars.setVisibility(View.GONE);
		}
	}
	
	//显示朋友的头像
	private void updateUserFriendsAvatar(ImageView imageView, String avatarUrl) {
		// Shows the default avatar until the cached thumbnail arrives; update() repaints the slot
		// then.
		ViewUtil.setCacheImage(manager, imageView, avatarUrl, R.drawable.img_default_avatar, true);
	}
	
	
	
	/**
	 * Attaches every header click handler. They read user, userId, isFriend and the counts at
	 * click time, so they act on the latest UpdateUserTask result.
	 */
	private void initTopListener() {
		iv_user_cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断userid是否是自己
				if(ActivityUtil.checkAccountUserId(UserSummaryOthersActivity.this, userId)){
					// Cover picking works only on the viewer's own profile; imageType is recorded
					// so refreshImageView later uploads the result as the cover.
					ActivityUtil.pickImageOrShowDialogforUserSummary(UserSummaryOthersActivity.this);
					imageType = IMAGE_TYPE_USER_COVER;
				}
			}
		});
		bio_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Own profile: the bio opens the editor, whose result can trigger a user reload.
				// Others: it opens the avatar viewer, preferring the large avatar when present.
				if(ActivityUtil.checkAccountUserId(UserSummaryOthersActivity.this, userId)){
					// go to userInfo activity
					startActivityForResult(new Intent(UserSummaryOthersActivity.this, UserInfoEditActivity.class), RequestCodeId.EDIT_USER_INFO);
				}else{//show avatar
					if(user!=null){
						Intent intent=new Intent(UserSummaryOthersActivity.this, AvatarShowActivity.class);
						if(TextUtils.isEmpty(user.getAvatarLarge())){
							intent.putExtra("user_avatar", user.getAvatar());
						}else{
							intent.putExtra("user_avatar", user.getAvatarLarge());
						}
						intent.putExtra("user", user);
						startActivityForResult(intent, RequestCodeId.AVATAR_SHOW);	
					}
						
				}
			}
		});
		avatarImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored until a user with extra info is loaded. With an avatar, it opens the
				// viewer; without one, only the owner can pick a new avatar, and only when
				// external storage is mounted.
				if(user == null || user.getExtraInfo() == null){
					return;
				}
				if(!(TextUtils.isEmpty(user.getAvatar()))) {
					Intent intent=new Intent(UserSummaryOthersActivity.this, AvatarShowActivity.class);
					if(TextUtils.isEmpty(user.getAvatarLarge())){
						intent.putExtra("user_avatar", user.getAvatar());
					}else{
						intent.putExtra("user_avatar", user.getAvatarLarge());
					}
					intent.putExtra("user", user);
					startActivityForResult(intent, RequestCodeId.AVATAR_SHOW);
				} else {
					if (ActivityUtil.checkAccountUserId(UserSummaryOthersActivity.this, userId)) {//判断是否是自己
						if(ActivityUtil.isSDCARDMounted()) {//判断是否有机身存储卡
							ActivityUtil.pickImageOrShowDialog(UserSummaryOthersActivity.this);
							imageType = IMAGE_TYPE_USER_AVATAR;
						}else{
							Toast.makeText(UserSummaryOthersActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
						}
					}
				}
			
			}
		});
		// Visibility is set by updateUserInfo; the handler passes both the user object and its id.
		msgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSummaryOthersActivity.this, MessagesViewActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("uid", userId);
				startActivity(intent);
			}
		});
		
		
		friend_avatars.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(user != null){
					// The viewer's own friends open a different list screen than another user's;
					// zero friends only shows a toast.
					if(user.getFriendsNum() > 0) {
						Intent intent;
						if(userId.equals(PrefUtil.getUserId(UserSummaryOthersActivity.this))){
							intent = new Intent().setClass(UserSummaryOthersActivity.this, FriendsTabRadioButtonActivity.class);
						}else{
							intent = new Intent().setClass(UserSummaryOthersActivity.this, UserFriendsTabActivity.class);
						}
						intent.putExtra("id", userId);
						intent.putExtra("user", user);
						intent.putExtra("user_num", user.getFriendsNum());
						startActivityForResult(intent, 0);
					} else {
						Toast.makeText(UserSummaryOthersActivity.this, getString(R.string.content_no_user_friend),
						Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Shares the behaviour of the friend thumbnails by triggering their click.
		friend_count_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				friend_avatars.performClick();
			}
			
		});
		jingxi_count_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSummaryOthersActivity.this, DealListActivity.class);
				intent.putExtra("user", user);
				startActivityForResult(intent, RequestCodeId.TALDENIX_DEAL_LIST);
			}
		});
		
		didian_count_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Check-in history opens only for friends or the owner.
				if(!isFriend && ! ActivityUtil.checkAccountUserId(UserSummaryOthersActivity.this, userId)) {
					Toast.makeText(UserSummaryOthersActivity.this, 
							getString(R.string.content_not_friend_history_checkin),
							Toast.LENGTH_SHORT).show();
				} else {
					if(user!=null) {
						// Opens the check-in history only when the user has at least one check-in.
						if(user.getCheckinNum() > 0) {
							Intent intent = new Intent(UserSummaryOthersActivity.this,
									UserHistoryActivity.class);
							intent.putExtra("id", userId);
							intent.putExtra("user", user);
							startActivityForResult(intent, 0);
					   } else {
						Toast.makeText(UserSummaryOthersActivity.this, getString(R.string.content_no_user_history),
							Toast.LENGTH_SHORT).show();
					}
					
					}
				}
			}
		});
		who_zhaopian_count_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(user != null){
					// Uses whoPicNum from the user summary, so the row stays closed until
					// UpdateUserTask has run.
					if(whoPicNum > 0){
						Intent intent = new Intent().setClass(UserSummaryOthersActivity.this, UserAlbumThumbActivity.class);
						intent.putExtra("id", userId);
						intent.putExtra("user", user);
						intent.putExtra("from_activity", "user_summary");
						startActivityForResult(intent, 0);
					}else{
						Toast.makeText(UserSummaryOthersActivity.this, getString(R.string.content_no_user_photo),
						Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		gonglue_count_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(user != null){
					if (user.getTipsNum() > 0) {
					Intent intent = new Intent().setClass(UserSummaryOthersActivity.this, UserTipActivity.class);
					intent.putExtra("id", userId);
					intent.putExtra("user", user);
					intent.putExtra("user_num", user.getTipsNum());
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(UserSummaryOthersActivity.this, getString(R.string.content_no_user_tip), Toast.LENGTH_SHORT).show();
				}
				
				}
			}
		});
		huizhang_count_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Opens regardless of the badge count.
					Intent intent = new Intent(UserSummaryOthersActivity.this, BadgesSummaryActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
			}
		});
		didiance_count_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if(user != null){
						Intent intent = new Intent(UserSummaryOthersActivity.this, UserVenueListNewActivity.class);
						intent.putExtra("user", user);
						intent.putExtra("MODE_TYPE", UserVenueListNewActivity.TYPE.USER);
						intent.putExtra("caller", "profile");
						startActivity(intent);
					}
				
			}
		});
		dizhu_count_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// At zero, nothing happens and no toast is shown.
					if (dizhuNum > 0) {
					Intent intent = new Intent(UserSummaryOthersActivity.this, MayorsActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
		});
		jifen_count_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSummaryOthersActivity.this, PointsActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
		chuxian_count_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Uses photoRelatedNum from the related-photo request; at zero nothing
					// happens.
					if(photoRelatedNum > 0) {
					Intent intent = new Intent().setClass(UserSummaryOthersActivity.this, UserTaggedAlbumThumbActivity.class);
					intent.putExtra("id", userId);
					intent.putExtra("user", user);
					startActivityForResult(intent, 0);
			}
			}
		});
		
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// The manager may call from a worker thread, so all view work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The URL is matched in order: cover, user avatar, then friend thumbnails; the
				// first match wins, so a URL equal to the cover never refreshes the avatar.
				if (data instanceof String) {
					if (data.equals(coverUrl)) {
						updateUserCover();
					} else if(user != null && data.equals(user.getAvatar())){
						updateUserImage();
					} else if (userFriends != null) {
						// Bounded by the smaller of the reported item count and the list size, so
						// a list shorter than its count cannot overrun.
						for (int i = 0; i < (userFriends.getItemsNum() < userFriends.getUsers().size() ? userFriends.getItemsNum() : userFriends.getUsers().size()); i ++) {
							if (data.equals(userFriends.getUsers().get(i).getAvatarThumb())) {
								updateUserFriendsAvatar(friend_imgs[i], userFriends.getUsers().get(i).getAvatarThumb());
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	protected  void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK and RESULT_FIRST_USER are handled; other results are ignored. Several
		// branches read data, so those screens are expected to return a result intent.
		if(resultCode==RESULT_OK){
		if (requestCode == RequestCodeId.COMMENT_NOREFRESH) {
			// The comment screen returns the updated event, which replaces its copy in the list
			// without a reload.
			EventsList.Event e=(EventsList.Event) data.getSerializableExtra("comment_event");
			if(e!=null){
				refreshTimeLineList(e);
			}
			
		} else if ((requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY) || (requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA)) {
			// The picked image is handed to PickImageResultTask with the crop screen; the finished
			// file arrives later through the upload receiver in refreshImageView.
			new PickImageResultTask(requestCode, data, this, CropImageActivity.class).execute();
		} else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
			ActivityUtil.toImageEffectFromJPcamera(this, data, getComponentName().getClassName(), false);
		} else if(requestCode == RequestCodeId.REQUEST_ADDFRIEND){
			// After a friend request is sent, the friend button shows the pending image and
			// further taps only toast.
			friendButton.setImageResource(R.drawable.new_not_friend);
			friendButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(UserSummaryOthersActivity.this, getString(R.string.request_been_sent), Toast.LENGTH_SHORT).show();
				}
			});
		} else if (requestCode == RequestCodeId.EDIT_USER_INFO) {
			// Each of these three screens reports through a boolean extra whether the profile
			// should reload.
			boolean shouldRefreshUserSummary = data.getBooleanExtra("should_refresh_user_summary", false);
			if(shouldRefreshUserSummary){
				doUpdateUser();
			}
		} else if (requestCode == RequestCodeId.TALDENIX_DEAL_LIST) {
			boolean shouldRefreshUserSummary = data.getBooleanExtra("deal_update_user", false);
			if (shouldRefreshUserSummary) {
				doUpdateUser();
			}
		} else if (requestCode == RequestCodeId.AVATAR_SHOW) {
			boolean shouldRefreshUserSummary = data.getBooleanExtra("should_refresh_user_summary", false);
			if(shouldRefreshUserSummary) {
				doUpdateUser();
			}
		}
	}else if(resultCode==RESULT_FIRST_USER){
		// The camera screen returned this value to ask for the gallery picker instead.
		if(requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA && "gallary".equals(data.getStringExtra("other"))){
			 ActivityUtil.pickImageFromGallery(this);
		}
	}
}
	
	private void refreshTimeLineList(EventsList.Event e) {
		// Linear search by event id; the first match is replaced and redrawn, and no match leaves
		// the list unchanged. e's id must be non-null.
		String id=e.getId();
		for(int i=0;i<adapter.getCount();i++){
			if(id.equals(((EventsList.Event)adapter.getItem(i)).getId())){
				adapter.set(i, e);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework builds each dialog on its first showDialog and caches it. Dialogs whose
		// content depends on user state call removeDialog on every exit so the next showDialog
		// rebuilds them with current data.
		Dialog dialog = null;
		switch (id) {
			case DialogId.TIP_PICK_PHOTO:
				dialog = DialogFactory.createPickPhotoTipDialog(this);
				break;
			case DialogId.LOADING:
				dialog = DialogFactory.createLoadingDialog(this);
				break;
				
			case DialogId.OPTION:
				// Falls through with dialog still null.
				break;
				
			case DialogId.PICK_PHOTO:
				dialog = DialogFactory.createPickPhotoDialog(this);
				break;
			case DialogId.HE_INVITED:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				// Needs a loaded user for the name and for the reply task's target id.
				builder1.setMessage(getString(R.string.text_he_invited_you, DataUtil.getAlternativeString(user.getNick(), user.getName())));
				builder1.setPositiveButton(getString(R.string.text_friend_request_accept), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Accept and decline both send the reply for the shown user, then
						// broadcast a friend-list refresh and reload on success.
						new UpdateFriendRequestReplyTask(user.getId(), FriendRequestCheckStatus.ACCEPT).execute();
					}
				});
				builder1.setNegativeButton(getString(R.string.text_friend_request_decline), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new UpdateFriendRequestReplyTask(user.getId(), FriendRequestCheckStatus.DECLINE).execute();
					}
				});
				dialog = builder1.create();
				break;
			case DialogId.USER_FRIEND_DELETE:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setMessage(R.string.text_confirm_unfollow);
				builder2.setTitle(R.string.unfollow);
				builder2.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The confirmation is removed after the unfollow task starts, so it is
						// rebuilt fresh next time.
						doUnfollow(); // do unfollow request
						removeDialog(DialogId.USER_FRIEND_DELETE); // remove this dialog
					}
				});
				builder2.setNegativeButton(R.string.message_quit_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DialogId.USER_FRIEND_DELETE);
					}
				});
				builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						removeDialog(DialogId.USER_FRIEND_DELETE);

					}
				});
				dialog = builder2.create();
				break;
			case DialogId.FRIEND_SETTING:
				String subString;
				// Item 0 is labelled by the current subscription: subscribed users offer "don't
				// show", others "show". Item 1 opens the unfollow confirmation.
				if (user.isIsSubscribe()) {
					subString = getString(R.string.text_friends_noshow_in_feed);
				} else {
					subString = getString(R.string.text_friends_show_in_feed);
				}
				dialog = new AlertDialog.Builder(this)
						.setItems(new String[] {subString, getString(R.string.unfollow)}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									doShowFriendinFeed();
								} else if (which == 1) {
									showDialog(DialogId.USER_FRIEND_DELETE);
								}
								// Removed after any choice so the label is rebuilt from the
								// reloaded user next time.
								removeDialog(DialogId.FRIEND_SETTING);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								removeDialog(DialogId.FRIEND_SETTING);
							}
						}).create();
				break;
			case DialogId.UNFOLLOW:
				dialog = new AlertDialog.Builder(this)
						.setItems(new String[] {getString(R.string.kol_unfollow)}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// Unfollows through KOLFollowTask with isFollow false; its
									// callback toasts and reloads the user.
									doUpdateFollowTask(false, user.getId(), new KOLFollowTask.FollowStatusUpdater() {
										
										@Override
										public void onFollowStatusUpdate() {
											Toast.makeText(getBaseContext(), getString(R.string.kol_unfollow_success), Toast.LENGTH_SHORT).show();
											doUpdateUser();
										}
									});
								}
								removeDialog(DialogId.UNFOLLOW);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								removeDialog(DialogId.UNFOLLOW);
							}
						}).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public void refreshImageView(Intent intent) {
		// The processed file path comes in the "image_process" extra; imageType decides the
		// upload, and with -1 nothing is uploaded.
		File file = new File(intent.getStringExtra("image_process"));
		if (imageType == IMAGE_TYPE_USER_AVATAR) {
			doUploadUserImage(file);
		}else if (imageType == IMAGE_TYPE_USER_COVER) {
			doUploadUserCover(file);
		}
	}
	
	private void doUploadUserImage(File file) {
		if (!ActivityUtil.checkTask(updateUserImageTask)) {
			updateUserImageTask = new UpdateUserImageTask().execute(file);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clears the menu on every preparation so no options items appear on this screen.
		menu.clear();
		return true;
	}
	
	/**
	 * Loads the user's photos 20 per page for photoPage; page 1 clears the adapter first. On
	 * failure after page 1 the page is rolled back and the more button shown again, so the same
	 * page is retried.
	 */
	private class UpdateUserPhotoTask extends AsyncTask<Void, Void, UserPhoto> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs those two in order.
		 */
		ResponseMessage response;

		@Override
		protected void onPreExecute() {
			if (photoPage == 1) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			view_loading.setVisibility(View.VISIBLE);
			btn_show_more.setVisibility(View.GONE);
		}
		
		@Override
		protected UserPhoto doInBackground(Void... params) {
			
			UserPhoto result = null;		
			try {
				APIAgent agent = ActivityUtil.getAgent(getBaseContext());
				String json = agent.doPhotoUser(PrefUtil.getAuthorization(getBaseContext()), userId, photoPage, 20);
				result = JsonUtil.toUserPhoto(json, true);		
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserPhoto result) {
			
			if(response.isSuccess()) {
					
					List<TwoUserPhoto> mTwoUserPhotos = new ArrayList<TwoUserPhoto>();
					TwoUserPhoto mTwoUserPhoto = null;
					for(int i=0;i<result.getItemList().size();i++){
						if(i%2 == 0){
							 mTwoUserPhoto = new TwoUserPhoto();
							//偶数i=0,2,4,6
							mTwoUserPhoto.setItem1(result.getItemList().get(i));
							//判别是否有i+1
							if((i+1)>=result.getItemList().size()){
								mTwoUserPhotos.add(mTwoUserPhoto);
							}
						}
						else{
							// 奇数i=1,3,5
							mTwoUserPhoto.setItem2(result.getItemList().get(i));
							mTwoUserPhotos.add(mTwoUserPhoto);
						}
					}
					
					Log.e("TAG", "mTwoUserPhotos.size() = "+mTwoUserPhotos.size()+ "  result.getItemList().size() = "+result.getItemList().size());
					adapter.notifyDataSetChanged();
					if(result.getItemList().size() == 0 && photoPage == 1) {
					}
					// The more button follows the server's has-more flag.
					if (! result.isHasMore()) {
						btn_show_more.setVisibility(View.GONE);
					} else {
						btn_show_more.setVisibility(View.VISIBLE);
					}                        

			} else {
				ActivityUtil.handleResponse(UserSummaryOthersActivity.this, response);
				if(photoPage > 1) {
					btn_show_more.setVisibility(View.VISIBLE);
					photoPage--;
				}
			}
			view_loading.setVisibility(View.GONE);
		}
		
		
	}
	
	
	// 更新TimeLine
	private class UpdateTimelineTask extends AsyncTask<String , Void, EventsList> {

		/**
		 * Set in doInBackground before onPostExecute reads it; AsyncTask guarantees that order.
		 */
		ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Page 1 clears the list before the request so rows from another user or filter vanish
			// at once.
			if (timelinePage == 1) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			// The empty tip is hidden at the start of every load and shown again only for an empty
			// first page.
			user_summary_header3.setVisibility(View.GONE);
			view_loading.setVisibility(View.VISIBLE);
			btn_show_more.setVisibility(View.GONE);
		}

		@Override
		protected EventsList doInBackground(String... params) {
			EventsList result = null;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				// params[0] is cur_id when the task started, so a filter change during a load
				// applies only to the next load. The request is queued on the helper and sent by
				// call().
				ApiResponse<EventsList> userTimelineResponse = helper.requestApi(new UserTimelineRequest(userId, params[0], timelineMaxId, "", ""));
				if (helper.getSize() > 0) {
					helper.call();
				}
				if (userTimelineResponse != null) {
					result = userTimelineResponse.getResponse();
				}
				response = ResponseMessage.getSuccessResponseMessage();
			}catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(EventsList result) {
			if(response.isSuccess()) {
				
				// Nothing is drawn when the result, its items or user is null; if this task
				// finishes before UpdateUserTask, an empty first page shows no tip.
				if( null != result && null != result.getItems() && user != null) {
				// Empty first page: the tip depends on who is viewed, with separate texts for the
				// viewer's own profile, a friend, and a non-friend, and for filtered versus
				// unfiltered views. It is shown only while the list has exactly one header, the
				// profile header.
				if (result.getItems().size() == 0 && timelinePage == 1) {	
					if(selfId) { // myself
						if (lv_user_summary.getHeaderViewsCount() == 1) {		
						user_summary_header3.setVisibility(View.VISIBLE);
							if (TextUtils.isEmpty(cur_id)) {
								((TextView)user_summary_header3.findViewById(R.id.no_feed_tip)).setText(R.string.no_newsfeed_yet_me);
							} else {
								((TextView)user_summary_header3.findViewById(R.id.no_feed_tip)).setText(R.string.no_newsfeed_yet_me_cur_id);
							}
						}
					} else { //user_summary is other
							
							if(user.isIsFriend()) { // is firend
								
								if (lv_user_summary.getHeaderViewsCount() == 1) {		
								user_summary_header3.setVisibility(View.VISIBLE);
									if (TextUtils.isEmpty(cur_id)) {
										((TextView)user_summary_header3.findViewById(R.id.no_feed_tip)).setText(R.string.no_newsfeed_yet);
									} else {
										((TextView)user_summary_header3.findViewById(R.id.no_feed_tip)).setText(R.string.no_newsfeed_yet_friend_cur_id);
									}
								}
							} else {//not friend
								
								// For a non-friend the list is cleared and paging hidden, and the
								// tip asks the viewer to add the user, worded by sex 2 versus any
								// other value.
								view_loading.setVisibility(View.GONE);
								adapter.clear();
								adapter.notifyDataSetChanged();
								btn_show_more.setVisibility(View.GONE);
								if (lv_user_summary.getHeaderViewsCount() == 1) {		
								user_summary_header3.setVisibility(View.VISIBLE);
									if (user.getSex() == 2) {
										((TextView)user_summary_header3.findViewById(R.id.no_feed_tip)).setText(R.string.add_friend_to_see_her_newsfeeds);
									} else {
										((TextView)user_summary_header3.findViewById(R.id.no_feed_tip)).setText(R.string.add_friend_to_see_his_newsfeeds);
									}
								}
						}
					} 
				} else {
					// Pages with items are appended. When more remain, the cursor becomes the last
					// event's id, so the next doMoreTimeline continues after it.
					adapter.addAll(result.getItems());
					adapter.notifyDataSetChanged();
					if (! result.isHasMore()) {
						btn_show_more.setVisibility(View.GONE);
					} else {
						timelineMaxId = result.getItems().get(result.getItems().size() - 1).getId();
						btn_show_more.setVisibility(View.VISIBLE);
					}
				}
				}
			} else {
				// Bad-request failures stay silent and keep the page counter; other failures are
				// reported and, past page 1, the page is rolled back and the more button shown.
				if(!Response.HTTP_BAD_REQUEST.equals(response.getResponse())) {
					ActivityUtil.handleResponse(UserSummaryOthersActivity.this, response);
					if (timelinePage > 1) {
						btn_show_more.setVisibility(View.VISIBLE);
						timelinePage --;
					}
				}
			}
			view_loading.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Queues up to seven API requests on one helper (user record, venue lists, six friends,
	 * related photos, deals, common friends on others' profiles only, and the summary) and sends
	 * them in one call. Counts and friends are written to fields in the background; onPostExecute
	 * then redraws the header from them.
	 */
	private class UpdateUserTask extends AsyncTask<Void, Void, User> {

		ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected User doInBackground(Void... params) {
			User result = null;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				// usersShow may be null, leaving result null; the other fields are still filled
				// from their own responses.
				ApiResponse<User> usersShow = helper.requestApi(new UsersShowApiRequest(userId, 1, "20131108"));
				ApiResponse<VenueListItemsList> venuelistList = helper.requestApi(new VenuelistListApiRequest(userId,null,null,0,1,""));
				ApiResponse<UserFriends> friendsList = helper.requestApi(new FriendsListApiRequest(userId, 1, 6, "5", "intimacy"));
				ApiResponse<UserPhoto> userPhoto = helper.requestApi(new PhotoRelatedRequest(userId, 0));
				ApiResponse<UserFriends> friendsCommon = null;
				ApiResponse<Deals> jingxis = helper.requestApi(new DealsApiRequest(0, 0));
				if (!ActivityUtil.checkAccountUserId(UserSummaryOthersActivity.this, userId)) {
					friendsCommon = helper.requestApi(new FriendsCommonApiRequest(userId, 6, 1));
				}
				ApiResponse<UserSummary> userSummary = helper.requestApi(new UserSummaryRequest(userId));
				if (helper.getSize() > 0) {
					helper.call();
				}
				if (usersShow != null) {
					result = usersShow.getResponse();
					if(result != null){
						// On the viewer's own profile the raw user JSON is stored as the account
						// record.
						if(userId.equals(PrefUtil.getUserId(getBaseContext()))){
							PrefUtil.saveAccountUserJson(getBaseContext(), usersShow.getOriginalJsonString());
						}
					}
				}
				// A null summary or related-photo response throws here, and the catch then reports
				// the whole task as failed.
				whoPicNum = userSummary.getResponse().getNumPhotos();
				photoRelatedNum = userPhoto.getResponse().getNumItems();
				// A missing venue-list response counts as zero.
				venuelistNum = venuelistList.getResponse()==null?0:venuelistList.getResponse().getNum_items();
				userFriends = friendsList.getResponse();
				if(friendsCommon != null){
					UserFriends userFriendsCommon = friendsCommon.getResponse();
					// Common friends replace the friend list only when there are at least six:
					// with 4 common friends the full list stays; with 6 or more the common ones
					// are shown.
					if( userFriendsCommon != null && userFriendsCommon.getItemsNum() >= 6){
						userFriends = userFriendsCommon;
					}
				}
				if(jingxis != null){
					jingxiNum = jingxis.getResponse().getItemsNum();
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(User result) {
			if(response.isSuccess()) {
				// A user whose type is 10 is handed to BrandMinisiteActivity, and the header is
				// not filled.
				if (result.getType() == 10) {
					Intent intent = new Intent(getBaseContext(), BrandMinisiteActivity.class);        
					intent.putExtra("id", userId);                   
					startActivity(intent);
					return;
				}
				user = result;
				if(user != null) {

					// The mayor count from the loaded user replaces the one from the intent.
					dizhuNum = user.getMayorNum();
				       
					// If the empty tip was already shown before the user loaded and the user turns
					// out to be a friend, its text switches to the friend wording.
					if(user_summary_header3.getVisibility() == View.VISIBLE && user.isIsFriend()) { // is firend
						((TextView)user_summary_header3.findViewById(R.id.no_feed_tip)).setText(R.string.no_newsfeed_yet);
					}
				}
				// Name shown from the nick or name through DataUtil.getAlternativeString.
				screenNameText.setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));
				//refresh user image and infos
				updateUserImage();
				updateUserInfo();
				refreshUserBio();
				
				//更新用户朋友头像
				updateUserFriendsAvatar();
				if(result!=null){
					if(userId.equals(PrefUtil.getUserId(getBaseContext()))){
						// Own profile: the left menu is refreshed to match the reloaded account.
						updateLeftMenu();
					}
				}
			} else {
				// After a failed load the message button is disabled.
				msgButton.setEnabled(false);
				ActivityUtil.handleResponse(UserSummaryOthersActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}
	
	/**
	 * Fetches the cover JSON for userId, stores it in preferences for the viewer's own profile,
	 * and appends "?size=400" to a non-empty URL, so "c.jpg" becomes "c.jpg?size=400". An empty or
	 * null URL is stored as it is.
	 */
	private class UpdateUserCoverTask extends AsyncTask<Void, Void, String> {

		ResponseMessage response;

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(getBaseContext());
				String json = agent.getUserCover(PrefUtil.getAuthorization(getBaseContext()), userId);
				logger.d(json);
				if(userId.equals(PrefUtil.getUserId(getBaseContext()))){
					PrefUtil.saveAccountUserCoverUrlJson(getBaseContext(), json);
				}
				result = JsonUtil.toUserCover(json);
				if (result != null && !result.equals("")) {
					result += "?size=400";
				}
				// Set before onPostExecute draws it, so the URL later reported by the cache
				// matches this field in update().
				coverUrl = result;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(response.isSuccess()) {
				updateUserCover();
			} else {
				ActivityUtil.handleResponse(UserSummaryOthersActivity.this, response);
			}
		}
	}
	
	/**
	 * Uploads the picked file as the cover. On success the local file is decoded and shown at once
	 * on the header and the left menu instead of waiting for a download, then coverUrl takes the
	 * returned URL with the same size suffix.
	 */
	private class UploadUserCoverTask extends AsyncTask<File, Void, String> {

		ResponseMessage response;

		private File file;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(File... params) {
			String result = null;
			// Kept in a field so onPostExecute can decode the same file.
			file = params[0];
			try {
				APIAgent agent = ActivityUtil.getAgent(UserSummaryOthersActivity.this);
				result = agent.doUserCoverUpload(PrefUtil.getAuthorization(UserSummaryOthersActivity.this), file);
				logger.d("result : " + result);
				if (!TextUtils.isEmpty(result)) {
					// The returned URL is turned into the cover JSON format and cached for the
					// account.
					PrefUtil.saveAccountUserCoverUrlJson(getBaseContext(), JsonUtil.toUserCoverJsonString(result));
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(response.isSuccess()) {
				Bitmap coverBitmap = BitmapFactory.decodeFile(file.getPath());
				iv_user_cover.setImageBitmap(coverBitmap);
				updateLeftCoverBitmap(coverBitmap);
				coverUrl = !TextUtils.isEmpty(result) ? result + "?size=400" : result;
			} else {
				ActivityUtil.handleResponse(UserSummaryOthersActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Uploads the avatar, then fetches the user record again in the same background call and
	 * assigns it to user; the account JSON is stored when it is the viewer's own. user must be
	 * non-null when the task starts.
	 */
	private class UpdateUserImageTask extends AsyncTask<File, Void, String> {

		ResponseMessage response;

		private File file;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}
		@Override
		protected String doInBackground(File... params) {
			String result = null;
			file = params[0];
			try {
				APIAgent agent = ActivityUtil.getAgent(UserSummaryOthersActivity.this);
				result = agent.doAccountUploadAvatar(PrefUtil.getAuthorization(UserSummaryOthersActivity.this), file);
				logger.d(result);
				String userString = agent.doUsersShow(PrefUtil.getAuthorization(UserSummaryOthersActivity.this), user.getId(), 4, 1);
				user = JsonUtil.toUser(userString);
				if (!TextUtils.isEmpty(userString) && user != null) {
					if (user.getId().equals(PrefUtil.getUserId(getBaseContext()))) {
						PrefUtil.saveAccountUserJson(getBaseContext(), userString);
					}
				}
                response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(response.isSuccess()) {
				// A full reload then redraws the header, and RESULT_OK tells the calling screen
				// that the profile changed.
				doUpdateUser();
				UserSummaryOthersActivity.this.setResult(RESULT_OK);
			} else {
				ActivityUtil.handleResponse(UserSummaryOthersActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	private class UpdateFriendRequestReplyTask extends AsyncTask<Void, Void, Void> {
		/**
		 * This userId belongs to the task and is the target of the reply, not the activity's
		 * field.
		 */
		private String userId;
		private FriendRequestCheckStatus reply;
		private ResponseMessage response;
		private UpdateFriendRequestReplyTask(String userId, FriendRequestCheckStatus reply) {
			this.userId = userId;
			this.reply = reply;
		}
		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				APIAgent agent = ActivityUtil.getAgent(UserSummaryOthersActivity.this);
				String result = agent.doFriendsReply(PrefUtil.getAuthorization(UserSummaryOthersActivity.this), userId, reply.getValue());
				logger.d(result);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(response.isSuccess()) {
				// On success a friend-list refresh broadcast goes out and the user is reloaded so
				// the relation buttons update.
				sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST"));
				doUpdateUser();
			} else {
				ActivityUtil.handleResponse(UserSummaryOthersActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
		
		
	}
	
	/**
	 * Follows the id passed as params[0], which is the activity's userId at launch. Success logs a
	 * tracking event, shows a toast, reloads the user so the relation buttons redraw, broadcasts a
	 * friend-list refresh and refreshes recent venues.
	 */
	private class FollowTask extends AsyncTask<String, Void, Void> {

		private ResponseMessage response;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DialogId.LOADING);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				helper.requestApi(new FollowApiRequest(params[0]));
				if (helper.getSize() > 0) {
					helper.call();
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (response.isSuccess()) {
				ActivityUtil.getTDFunctions(getBaseContext()).onEvent(getBaseContext(), 
						R.string.td_envet_click_follow);
				Toast.makeText(getBaseContext(), R.string.followed, Toast.LENGTH_SHORT).show();
				doUpdateUser();
				sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST"));
				ActivityUtil.doRefreshVenueRecent(UserSummaryOthersActivity.this);
			} else {
				ActivityUtil.handleResponse(UserSummaryOthersActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}
	
	/**
	 * Mirror of FollowTask for unfollowing, with the same follow-up steps after success.
	 */
	private class UnfollowTask extends AsyncTask<String, Void, Void> {

		private ResponseMessage response;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DialogId.LOADING);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				ApiResponse<Void> unfollowResponse = helper.requestApi(new UnfollowRequest(params[0]));
				if (helper.getSize() > 0) {
					helper.call();
				}
				unfollowResponse.getResponse();
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (response.isSuccess()) {
				ActivityUtil.getTDFunctions(getBaseContext()).onEvent(getBaseContext(), 
						R.string.td_envet_click_unfollow);
				Toast.makeText(getBaseContext(), R.string.unfollowed, Toast.LENGTH_SHORT).show();
				doUpdateUser();
				sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST"));
				ActivityUtil.doRefreshVenueRecent(UserSummaryOthersActivity.this);
			} else {
				ActivityUtil.handleResponse(UserSummaryOthersActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}
	
	/**
	 * Sends the current subscription flag for userId. The toast is chosen from
	 * user.isIsSubscribe() before the reload replaces user: a user subscribed before gets the "no
	 * longer shown" message.
	 */
	private class ShowFriendinFeedTask extends AsyncTask<Void, Void, String> {
		
		private ResponseMessage response;
		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(UserSummaryOthersActivity.this);
				String json = agent.doShowFriendsinFeed(PrefUtil.getAuthorization(UserSummaryOthersActivity.this), userId, user.isIsSubscribe());
				logger.d(json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				if (user.isIsSubscribe()) {
					Toast.makeText(getBaseContext(), getString(R.string.friends_noshow_in_feed_success), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.friends_show_in_feed_success), Toast.LENGTH_SHORT).show();
				}
				doUpdateUser();
				ActivityUtil.doRefreshVenueRecent(UserSummaryOthersActivity.this);
			} else {
				ActivityUtil.handleResponse(UserSummaryOthersActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
		
	}
	
	/**
	 * Shows a one-time hint over the whole screen in a translucent dialog. The hint's top padding
	 * is half the screen width plus 20 dp; on a 1080-pixel-wide screen that is 540 px plus 20 dp.
	 * A tap anywhere on the overlay dismisses it.
	 */
	private void setupTGuideDialog(){
    	final RelativeLayout guideView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.guide_back, null);
        PrefUtil.setShowUserSummaryNewGuide(this);
        ImageView guide_img = new ImageView(this);
        guide_img.setImageResource(R.drawable.guide_user_summary_more);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        guide_img.setPadding(0, (int)(ViewUtil.getDisplayMetrics(this).widthPixels*0.5f)+ViewUtil.dipToPx(this, 20), 0, 0);
        guide_img.setLayoutParams(param);
        guideView.addView(guide_img);
        final Dialog mDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
    	mDialog.setContentView(guideView);
    	mDialog.show();
    	guideView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
    }
  	/**
  	 * Fetches the full hot-icon list, stores its update time and refreshes the shared icon map. On
  	 * a result, icons is replaced and the row redrawn; preselected and cur_id keep their old
  	 * values. An exception yields a null result, so the row is left unchanged.
  	 */
  	public class UpdateHotAIconTask extends AsyncTask<Void, Void, ActivityIcons>{
		private ResponseMessage response;
		private Activity con;
		
		public UpdateHotAIconTask(Activity con){
			super();
			this.con = con;
		}
		
		@Override
		protected ActivityIcons doInBackground(Void... params) {
			ActivityIcons response;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(con);
				ApiResponse<ActivityIcons> apiRes = helper.requestApi(new ActivityIconHotListRequest(con, false));
				helper.call();
				response = apiRes.getResponse(); 
				if(response!=null){
					PrefUtil.setHotAIconUpdateTime(con, response.getUpdate_time());
					ActivityIconUtil.getInstance(UserSummaryOthersActivity.this).updateAIconMap(response);
				}
				this.response = ResponseMessage.getSuccessResponseMessage();
			}catch(Exception e){
				this.response = ResponseMessage.getSuccessResponseMessage();
				response = null;
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(ActivityIcons result) {
			if(response.isSuccess() && result!=null){//WARN 异常未处理
				icons.clear();
				icons.addAll(result.getIcons());
				drawAiconFilterRow();
			}
		}
	}

	/**
	 * Asks only for the icon list's update time. When it differs from the stored time, the full
	 * fetch runs; a failure yields a null result and no fetch.
	 */
	public class GetUpdateTimeTask extends AsyncTask<Void, Void, ActivityIcons>{
		private ResponseMessage response;
		private Activity con;
		
		public GetUpdateTimeTask(Activity con){
			super();
			this.con = con;
		}
		
		@Override
		protected ActivityIcons doInBackground(Void... params) {
			ActivityIcons response;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(con);
				ApiResponse<ActivityIcons> apiResOnlyTime = helper.requestApi(new ActivityIconHotListRequest(con, true));
				helper.call();
				response = apiResOnlyTime.getResponse();
				this.response = ResponseMessage.getSuccessResponseMessage();
			}catch(Exception e){
				this.response = ResponseMessage.getSuccessResponseMessage();
				response = null;
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(ActivityIcons result) {
			if(response.isSuccess() && result!=null && PrefUtil.getHotAIconUpdateTime(con) != result.getUpdate_time()){//WARN 异常未处理
				doUpdateHotAIconTask(false);
			}
		}
	}
	
	/**
	 * Broadcast handler built on ReceiverExecuter and released in onDestroy; the annotated method
	 * runs for the refresh-tab action and reloads the timeline from page 1.
	 */
	public class UserSummaryBroadcastExecuter extends ReceiverExecuter {
		
		public UserSummaryBroadcastExecuter(Activity activity) {
			super(activity, null);
		}
		
		@RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_TAB")
		public void refreshCurrentTab() {
			//refresh current activity timeline
			doUpdateTimeline();
		}

	
	}

}
