/*
 * Shows a user's profile screen: cover image, avatar, counters, friend thumbnails, a row of
 * activity-icon filters and a paged event timeline with a "show more" footer. onCreate (and
 * onNewIntent for a new profile) reads the user id from the Intent, builds the header views, then
 * starts AsyncTasks that fill them. These are the cover task, the user/stats batch task and the
 * timeline task. Each task's onPostExecute writes back into shared fields such as user,
 * userFriends, coverUrl and the stat counters. The update() observer callback redraws images as
 * RemoteResourceManager delivers them by URL. Dialog ids, request codes and the imageType field
 * connect click handlers, showDialog and onActivityResult, so uploads and friend actions end by
 * calling doUpdateUser again.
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
import com.taldenix.android.nativeapp.commons.api.FriendsCommonApiRequest;
import com.taldenix.android.nativeapp.commons.api.FriendsListApiRequest;
import com.taldenix.android.nativeapp.commons.api.PhotoRelatedRequest;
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
 * Activity behind the user profile page; it observes the remote resource manager so cached images
 * can be applied when they arrive, and it implements ImageUploader through refreshImageView.
 */
public class UserSummaryNewbieActivity extends BaseTaldenixActivity implements Observer, ImageUploader {
	/**
	 * Values for imageType, which records whether the image picker was opened from the cover (1)
	 * or from the avatar (2).
	 */
	private static final int IMAGE_TYPE_USER_COVER = 1, IMAGE_TYPE_USER_AVATAR = 2;

	/**
	 * Appended to cover URLs as "?size=400" by both cover tasks, so the value compared in update()
	 * is the same string that was requested.
	 */
	private static final int COVER_SIZE = 400;

	/**
	 * Id of the profile being shown, taken from the "id" extra; every API request and the
	 * self/other checks use it.
	 */
	private String userId;
	/**
	 * True when userId is the signed-in account; computed in retrieveIntentObject and used by
	 * onCreate and the timeline empty-state messages.
	 */
	private boolean selfId;
	/**
	 * Current profile model; it starts from the "user" extra when present and is replaced by
	 * UpdateUserTask and UpdateUserImageTask.
	 */
	private User user;
	/**
	 * Friends shown as thumbnails; set by UpdateUserTask from the friends list or, when it has at
	 * least 6 items, from the common-friends list.
	 */
	private UserFriends userFriends;
	private Logger logger = Logger.getInstance(getClass());
	private UserSummaryBroadcastExecuter receiverExecuter;

	private AsyncTask<Void, Void, User> updateUserTask;
	private AsyncTask<?, ?, ?> updatePhotoTask;
	private AsyncTask<?, ?, ?> updateUserImageTask;
	private AsyncTask<?, ?, ?> uploadUserCoverTask;
	private AsyncTask<Void, Void, String> mUpdateUserCoverTask, removeFriendshipTask, showFriendinFeedTask;

	private AsyncTask<Void, Void, Void> mUpdateFollowTask;

	private ImageView topLeftImage;
	private ImageView iv_user_cover;
	private View view_loading;
	private View btn_show_more;
	private TextView text_user_bio;
	private ImageView avatarImage, image_avatar_tip;
	private TextView screenNameText;
	private TextView text_where;
	private ImageButton msgButton;
	private ImageButton friendButton;

	private View communicationBar;

	private RemoteResourceManager manager;
	private String coverUrl;
	/**
	 * Set just after the picker is launched from the cover or avatar listener; refreshImageView
	 * reads it to choose which upload to run. -1 means no picker has been opened.
	 */
	private int imageType = -1;

	private View loading;
	private BackgroundPhotoListView lv_user_summary;

	private ImageView jingxi_devide;
	private View user_summary_header1;
	private View user_summary_header3;
	private RelativeLayout friend_count_rel, jingxi_count_rel;
	private RelativeLayout didian_count_rel, who_zhaopian_count_rel, gonglue_count_rel, huizhang_count_rel,
			didiance_count_rel;
	private RelativeLayout dizhu_count_rel, jifen_count_rel, chuxian_count_rel;
	private TextView friend_count, jingxi_count;
	private TextView didian_count, who_zhaopian_count, who_zhaopian;
	private TextView gonglue_count, huizhang_count, didiance_count, dizhu_count;
	private TextView jifen_count, chuxian_count, chuxian_who_count;
	private RelativeLayout friend_avatars;
	private LinearLayout aicon_filter_header;
	/**
	 * Six thumbnail slots; updateUserFriendsAvatar fills at most min(itemsNum, 6) of them, so
	 * index i never passes 5.
	 */
	private ImageView[] friend_imgs = new ImageView[6];
	/**
	 * Index in icons/filterImgs of the selected filter icon, or -1 when no filter is active.
	 */
	private int preselected = -1;
	/**
	 * ImageViews added by drawAiconFilterRow, looked up by the same index as icons.
	 */
	private List<ImageView> filterImgs = new ArrayList<ImageView>();
	private List<ActivityIcon> icons = new ArrayList<ActivityIcon>();
	/**
	 * Id of the selected activity icon, passed as the filter argument of each timeline request;
	 * the empty string means no filter is applied.
	 */
	private String cur_id = "";

	private RemoteIconManager remoteIconManager;

	// stats
	private int jingxiNum, whoPicNum, dizhuNum, venuelistNum, photoRelatedNum;

	/**
	 * Timeline and photo paging: page 1 clears the adapter, and higher pages append to it.
	 */
	private int timelinePage = 1;
	private int photoPage = 1;

	private EventsTimelineAdapter adapter;
	/**
	 * Cursor for the next timeline page; it is reset to "-1" on a full reload and set to the last
	 * item's id whenever the server reports more items.
	 */
	private String timelineMaxId;
	/**
	 * Gates the checkin-history counter for other people's profiles; set in updateUserInfo.
	 */
	private boolean isFriend;

	private AsyncTask<String, Void, EventsList> updateTimelineTask;
	private ExitReceiver signOutReceiver;
	private BroadcastReceiver imageUploadReceiver;
	/**
	 * True when the screen was opened with "from_left_nav"; back and top-left then go to the feed
	 * or the sliding menu instead of simply finishing.
	 */
	private boolean isFromLeftNav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers as observer first, so image downloads started by later calls can notify
		// update().
		manager = ActivityUtil.getRemoteResourceManager(this);
		manager.addObserver(this);
		remoteIconManager = ((TaldeNixApplication) getApplication()).getRemoteIconManager();

		setContentView(R.layout.user_summary_newbie);
		// The user id must be known before any request task runs, because every task reads userId.
		retrieveIntentObject(getIntent());
		// With no cached hot-icon JSON, the full icon list is fetched. Otherwise the cached icons
		// are drawn at once and only the server's update time is fetched; GetUpdateTimeTask
		// escalates to a full fetch if that time differs.
		if (TextUtils.isEmpty(PrefUtil.getHotAIconJson(this))) {
			doUpdateHotAIconTask(false);
		} else {
			try {
				// Icons are loaded before retrieveViews because drawAiconFilterRow, called from
				// there, builds one filter button per entry in icons.
				icons.addAll(JsonUtil.toActivityIcons(PrefUtil.getHotAIconJson(this)).getIcons());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doUpdateHotAIconTask(true);
		}
		// Views must exist before the tasks below start, since their onPreExecute and
		// onPostExecute touch the header, footer and adapter.
		retrieveViews();
		doUpdateUserCover();
		doUpdateUser();
		doUpdateTimeline();
		initTopListener();
		initNavigationBar();
		// The null checks keep each receiver registered once; onDestroy unregisters both.
		if (imageUploadReceiver == null) {
			imageUploadReceiver = new ImageUploaderReceiver(this);
			registerReceiver(imageUploadReceiver, ActivityUtil.getImageUploadIntentFilter());
		}
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		receiverExecuter = new UserSummaryBroadcastExecuter(this);

		// Read after retrieveViews so topLeftImage is already bound when its icon is swapped.
		isFromLeftNav = getIntent().getBooleanExtra("from_left_nav", false);
		if (isFromLeftNav) {
			topLeftImage.setImageResource(R.drawable.img_top_left_nav);
		}

		this.initSlidingMenu(this.getClass().getName());
		
		// Only other people's profiles disable the sliding menu and send the "Opened-Profile"
		// event; the source defaults to "other" when no "source_name" extra is given.
		if (! this.selfId){
			menu.setSlidingEnabled(false);
			mixpanelSourceStr = getIntent().getStringExtra("source_name");
			MixPanelEvent event = new MixPanelEvent("Opened-Profile");
			if (!TextUtils.isEmpty(mixpanelSourceStr)){
				event.put("source", mixpanelSourceStr);
			} else {
				event.put("source", "other");
			}
			event.track(getBaseContext());
		}
		
	}

	/**
	 * Intentionally empty; onCreate still calls it after initTopListener.
	 */
	private void initNavigationBar() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first-use guide overlay is shown only while the stored preference asks for it;
		// setupTGuideDialog updates that preference.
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
		// Detaches everything onCreate attached: the resource observer, the adapter's observer,
		// the broadcast executer and both receivers.
		super.onDestroy();
		manager.deleteObserver(this);
		adapter.removeObserver();
		receiverExecuter.release();
		unregisterReceiver(imageUploadReceiver);
		unregisterReceiver(signOutReceiver);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		// Back first lets toggleShowingMenu(true) handle the sliding menu; only when it returns
		// false does the screen close, opening the feed first if it was entered from the left
		// navigation. Back is always reported as handled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (! toggleShowingMenu(true)){
				if (isFromLeftNav) {
					Intent intent = new Intent(this, FeedActivityNew.class);
					startActivity(intent);
				}
				finish();
			}
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	/**
	 * Reuses this instance for another profile: it re-reads the id and user, reloads cover, user
	 * and timeline, and rebinds the header listeners so they capture the new state. The tracking
	 * source is fixed to "my friends list" here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		retrieveIntentObject(intent);
		doUpdateUserCover();
		doUpdateUser();
		doUpdateTimeline();
		initTopListener();
		if(!selfId) {
			MixPanelEvent event = new MixPanelEvent("Opened-Profile");
			event.put("source", "my friends list");
			event.track(getBaseContext());
		}

	}

	/**
	 * userId may be null when the extra is missing. dizhuNum is taken from the passed-in user so
	 * the counter has a value before UpdateUserTask returns.
	 */
	private void retrieveIntentObject(Intent intent) {
		userId = intent.getStringExtra("id");
		user = (User) intent.getSerializableExtra("user");
		if (user != null) {
			dizhuNum = user.getMayorNum();
		}

		selfId = ActivityUtil.checkAccountUserId(this, userId);
	}

	/**
	 * Builds the list: header1 goes above the timeline, and a loading footer holds a spinner and a
	 * "show more" button, both hidden until a timeline task changes them.
	 */
	@SuppressWarnings("deprecation")
	private void retrieveViews() {

		topLeftImage = (ImageView) findViewById(R.id.main_top_btn_left);
		lv_user_summary = (BackgroundPhotoListView) findViewById(R.id.lv_user_summary);

		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		user_summary_header1 = inflater.inflate(R.layout.user_summary_header1, null);
		user_summary_header3 = user_summary_header1.findViewById(R.id.header3);
		// The list is given the header and the id of the cover ImageView inside it; its refresh
		// callback performs a full timeline reload.
		lv_user_summary.init(this, user_summary_header1, R.id.user_cover);
		lv_user_summary.setTimelineListAdapterRefreshListener(new BackgroundPhotoListView.TimelineRefreshListener() {

			public void onRefresh() {
				doUpdateTimeline();
			}
		});
		iv_user_cover = (ImageView) user_summary_header1.findViewById(R.id.user_cover);

		loading = inflater.inflate(R.layout.loading, null);
		btn_show_more = loading.findViewById(R.id.button_show_more);
		view_loading = loading.findViewById(R.id.view_loading);
		view_loading.setVisibility(View.GONE);
		btn_show_more.setVisibility(View.GONE);

		// The footer button pages the timeline; doMoreTimeline advances timelinePage and reuses
		// the current cursor and filter.
		btn_show_more.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				UserSummaryNewbieActivity.this.doMoreTimeline();
			}
		});
		lv_user_summary.addFooterView(loading);

		text_user_bio = (TextView) user_summary_header1.findViewById(R.id.text_user_bio);
		bio_layout = user_summary_header1.findViewById(R.id.bio_layout);
		avatarImage = (ImageView) user_summary_header1.findViewById(R.id.image_avatar);
		image_avatar_tip = (ImageView) user_summary_header1.findViewById(R.id.image_avatar_tip);
		screenNameText = (TextView) user_summary_header1.findViewById(R.id.text_screeen_name);
		text_where = (TextView) user_summary_header1.findViewById(R.id.text_where);
		msgButton = (ImageButton) user_summary_header1.findViewById(R.id.button_msg);
		friendButton = (ImageButton) user_summary_header1.findViewById(R.id.button_friend);
		communicationBar = user_summary_header1.findViewById(R.id.communication_bar);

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
		friend_imgs[0] = (ImageView) user_summary_header1.findViewById(R.id.friend_img1);
		friend_imgs[1] = (ImageView) user_summary_header1.findViewById(R.id.friend_img2);
		friend_imgs[2] = (ImageView) user_summary_header1.findViewById(R.id.friend_img3);
		friend_imgs[3] = (ImageView) user_summary_header1.findViewById(R.id.friend_img4);
		friend_imgs[4] = (ImageView) user_summary_header1.findViewById(R.id.friend_img5);
		friend_imgs[5] = (ImageView) user_summary_header1.findViewById(R.id.friend_img6);

		friend_avatars = (RelativeLayout) user_summary_header1.findViewById(R.id.friend_avatars);

		aicon_filter_header = (LinearLayout) user_summary_header1.findViewById(R.id.aicon_filter_header);
		// Draws the filter row from whatever icons are loaded now; UpdateHotAIconTask calls it
		// again when a newer list arrives.
		drawAiconFilterRow();
		text_user_bio.setMaxLines(2);
		screenNameText.setShadowLayer(1, 0, 1, Color.BLACK);
		text_where.setShadowLayer(1, 0, 1, Color.BLACK);
		// Creates the timeline adapter last, after all header views are bound.
		setNewbieAdapter();
	}

	/**
	 * Rebuilds the filter row: one inflated item per icon, using the cached small icon bitmap when
	 * remoteIconManager has it and the default drawable otherwise. Every item gets the unselected
	 * background and a listener bound to its index i.
	 */
	@SuppressWarnings("deprecation")
	private void drawAiconFilterRow() {
		aicon_filter_header.removeAllViews();
		final int filter_count = icons.size();
		ViewUtil.dipToPx(UserSummaryNewbieActivity.this, 46);

		for (int i = 0; i < filter_count; i++) {
			final View child = LayoutInflater.from(UserSummaryNewbieActivity.this).inflate(R.layout.activity_icon_item,
					null);
			ImageView img = (ImageView) child.findViewById(R.id.icon_img);
			img.setOnClickListener(new AIconFilterOnclickListener(i));
			if (remoteIconManager.getIcon(icons.get(i).getSmall()) != null) {
				img.setImageBitmap(remoteIconManager.getIcon(icons.get(i).getSmall(), true));
			} else {
				img.setImageResource(R.drawable.defualt_aicon);
			}
			img.setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, Color.parseColor("#d7d3cd"), 100));

			aicon_filter_header.addView(child);
			filterImgs.add(img);
		}
	}

	/**
	 * Timeline rows carry their EventsList.Event as the view tag; rows without a tag (the header
	 * and footer) are ignored on click.
	 */
	private void setNewbieAdapter() {
		adapter = new EventsTimelineAdapter(this);
		lv_user_summary.setAdapter(adapter);
		lv_user_summary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.getTag() != null) {
					EventsList.Event timeline = (EventsList.Event) view.getTag();
					String type = timeline.getType();
					// Venue-follow events open the venue; every other type opens the comment
					// screen with COMMENT_NOREFRESH, whose result updates just that row via
					// refreshTimeLineList.
					if (type.equals(EventsType.VENUE_FOLLOW.getValueString())) {
						Intent intent = new Intent(UserSummaryNewbieActivity.this, VenueSummaryActivity.class);
						intent.putExtra("guid", timeline.getLocation().getGuid());
						intent.putExtra("venue_name", timeline.getLocation().getName());
						startActivity(intent);
					} else {
						Intent intent = new Intent(UserSummaryNewbieActivity.this, CmmentNewActivity.class);
						intent.putExtra("common_event", timeline);
						startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
					}
				}
			}
		});

	}

	
	/**
	 * Each do* launcher below keeps its task in a field and creates a new task only when
	 * ActivityUtil.checkTask returns false for the stored one, so repeated calls reuse that guard.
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

	void doShowFriendinFeed() {
		if (!ActivityUtil.checkTask(showFriendinFeedTask)) {
			showFriendinFeedTask = new ShowFriendinFeedTask().execute();
		}
	}

	private void doUpdateUser() {
		if (!ActivityUtil.checkTask(updateUserTask)) {
			updateUserTask = new UpdateUserTask().execute();
		}
	}

	void doRemoveFriendship() {
		if (!ActivityUtil.checkTask(removeFriendshipTask)) {
			removeFriendshipTask = new RemoveFriendshipTask().execute();
		}
	}

	private void doUploadUserCover(File file) {
		if (!ActivityUtil.checkTask(uploadUserCoverTask)) {
			uploadUserCoverTask = new UploadUserCoverTask().execute(file);
		}
	}

	private void doUpdateHotAIconTask(boolean onlyTime) {
		if (onlyTime) {
			if (!ActivityUtil.checkTask(getUpdateTimeTask)) {
				getUpdateTimeTask = new GetUpdateTimeTask(this).execute();
			}
		} else {
			if (!ActivityUtil.checkTask(updateHotAIconTask)) {
				updateHotAIconTask = new UpdateHotAIconTask(this).execute();
			}
		}

	}

	private AsyncTask<Void, Void, ActivityIcons> updateHotAIconTask;
	private AsyncTask<Void, Void, ActivityIcons> getUpdateTimeTask;

	/**
	 * Full reload: resets the cursor to "-1" and the page to 1, which makes UpdateTimelineTask
	 * clear the adapter before fetching with the current filter cur_id. The adapter's big-view
	 * flag is refreshed from preferences first.
	 */
	public void doUpdateTimeline() {
		if (adapter != null) {
			adapter.setBigViewFlag(PrefUtil.getFeedBigViewFlag(getBaseContext()));
		}

		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			timelineMaxId = "-1";
			timelinePage = 1;
			updateTimelineTask = new UpdateTimelineTask().execute(cur_id);
		}
	}

	/**
	 * Next page: timelinePage is raised before the task starts. If the request fails,
	 * UpdateTimelineTask lowers it again; for example, a failed page 3 returns to 2 and the "show
	 * more" button is shown again.
	 */
	public void doMoreTimeline() {
		if (adapter != null) {
			adapter.setBigViewFlag(PrefUtil.getFeedBigViewFlag(getBaseContext()));
		}
		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			timelinePage++;
			updateTimelineTask = new UpdateTimelineTask().execute(cur_id);
		}
	}

	/**
	 * Same paging scheme as the timeline, for the user's photo list at 20 items per request.
	 */
	public void doUpdatePhoto() {
		if (!ActivityUtil.checkTask(updatePhotoTask)) {
			photoPage = 1;
			updatePhotoTask = new UpdateUserPhotoTask().execute();
		}
	}

	public void doMorePhoto() {
		if (!ActivityUtil.checkTask(updatePhotoTask)) {
			photoPage++;
			updatePhotoTask = new UpdateUserPhotoTask().execute();
		}
	}

	/**
	 * Loads coverUrl through the cache, falling back to default_cover; update() calls it again
	 * when the cover URL's resource arrives.
	 */
	private void updateUserCover() {
		ViewUtil.setCacheImage(manager, iv_user_cover, coverUrl, R.drawable.default_cover, true);
	}

	/**
	 * When the profile is the signed-in account, the left menu's round avatar is refreshed as
	 * well. The avatar tip appears only when the avatar is null.
	 */
	private void updateUserImage() {
		ViewUtil.setCacheImage(manager, avatarImage, user.getAvatar(), R.drawable.img_default_avatar_large, true);
		if (user.getId().equals(PrefUtil.getUserId(getBaseContext()))) {
			ViewUtil.setRoundCacheImage(manager, mainLeftView.getAvatarImage(), user.getAvatar(),
					R.drawable.img_default_avatar_round, true);
		}
		if (user.getAvatar() != null) {
			image_avatar_tip.setVisibility(View.GONE);
		} else {
			image_avatar_tip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes counters and chooses the header's action state. Own profile: the communication bar is
	 * hidden, the first counter is shown, the city is saved and isFriend is true. Other profiles
	 * use sex 2 for "her" strings and any other value for "his".
	 */
	private void updateUserInfo() {
		friend_count.setText(String.valueOf(user.getFriendsNum()));
		didian_count.setText(String.valueOf(user.getNumCheckinPlaces()));
		gonglue_count.setText(String.valueOf(user.getTipsNum()));
		huizhang_count.setText(String.valueOf(user.getBadgesNum()));
		didiance_count.setText(String.valueOf(venuelistNum));
		dizhu_count.setText(String.valueOf(dizhuNum));
		jifen_count.setText(String.valueOf(user.getPoints()));
		chuxian_count.setText(String.valueOf(photoRelatedNum));
		who_zhaopian_count.setText("" + whoPicNum);
		// The location line is shown only when it is non-blank and not the literal text "null"; it
		// is formatted with the checkin-dates count.
		if (user.getLocation() != null && !user.getLocation().trim().equals("") && !user.getLocation().trim().equals("null")) {

			text_where.setText(getString(R.string.text_where, user.getLocation(), user.getNum_checkin_dates() + ""));
		} else {
			text_where.setText("");
		}
		// An empty avatar shows the upload tip here; updateUserImage only tests for null.
		if (ActivityUtil.checkAccountUserId(UserSummaryNewbieActivity.this, userId)) {
			if (TextUtils.isEmpty(user.getAvatar())) {
				image_avatar_tip.setVisibility(View.VISIBLE);
			} else {
				image_avatar_tip.setVisibility(View.GONE);
			}
			who_zhaopian.setText(getString(R.string.my_photos));
			chuxian_who_count.setText(getString(R.string.Photos_of_me));
			communicationBar.setVisibility(View.GONE);
			jingxi_count.setText(jingxiNum + "");
			PrefUtil.saveCity(this, user.getCity());
			isFriend = true;
		} else {
			if (user.getSex() > 0) {
				if (user.getSex() == 2) {
					chuxian_who_count.setText(getString(R.string.Photos_of_her));
					who_zhaopian.setText(getString(R.string.her_photos));
				} else {
					chuxian_who_count.setText(getString(R.string.Photos_of_him));
					who_zhaopian.setText(getString(R.string.his_photos));
				}
			} else {
				chuxian_who_count.setText(getString(R.string.Photos_of_him));
				who_zhaopian.setText(getString(R.string.his_photos));
			}

			jingxi_count_rel.setVisibility(View.GONE);
			jingxi_devide.setVisibility(View.GONE);
			communicationBar.setVisibility(View.VISIBLE);
			msgButton.setVisibility(View.VISIBLE);

			// Type 5 users are followed rather than friended: the button either opens the UNFOLLOW
			// dialog or starts KOLFollowTask, whose callback reloads the user so this method runs
			// again with the new state.
			if (user.getType() == 5) {
				if (user.isIsFollowed()) {
					friendButton.setImageResource(R.drawable.new_setting_friend);
					friendButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							showDialog(DialogId.UNFOLLOW);
						}
					});
				} else {
					friendButton.setImageResource(R.drawable.new_add_friend);
					friendButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							doUpdateFollowTask(true, user.getId(), new KOLFollowTask.FollowStatusUpdater() {
								
								@Override
								public void onFollowStatusUpdate() {
									Toast.makeText(UserSummaryNewbieActivity.this.getBaseContext(), getString(R.string.kol_follow_success), Toast.LENGTH_SHORT).show();
									doUpdateUser();
								}
							});
						}
					});
				}
			} else {
				// Friendship states in order: friend (message enabled, OPTION_USER menu), they
				// invited us (HE_INVITED accept/decline), we invited them (toast only), none
				// (AddFriendMessageActivity). isFriend is true for the first two only.
				if (user.isIsFriend() || user.isHeInvited()) {
					if (user.isIsFriend()) {
						msgButton.setVisibility(View.VISIBLE);
						friendButton.setImageResource(R.drawable.new_setting_friend);
						friendButton.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								showDialog(DialogId.OPTION_USER);
							}
						});
					} else if (user.isHeInvited()) {
						msgButton.setVisibility(View.GONE);
						friendButton.setImageResource(R.drawable.new_not_friend);
						friendButton.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								showDialog(DialogId.HE_INVITED);
							}
						});
					}
					isFriend = true;
				} else {
					if (user.isiInvited()) {
						msgButton.setVisibility(View.GONE);
						friendButton.setImageResource(R.drawable.new_not_friend);
						friendButton.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Toast.makeText(getBaseContext(),
										getBaseContext().getString(R.string.request_been_sent), Toast.LENGTH_SHORT)
										.show();
							}
						});
					} else {
						friendButton.setImageResource(R.drawable.new_add_friend);
						msgButton.setVisibility(View.GONE);
						friendButton.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent(getBaseContext(), AddFriendMessageActivity.class);
								intent.putExtra("user", user);
								intent.putExtra("friend_invite_type", "first");
								startActivityForResult(intent, RequestCodeId.REQUEST_ADDFRIEND);
							}
						});
					}
					isFriend = false;
				}
			}
		}
		screenNameText.setShadowLayer(1, 0, 1, Color.BLACK);
		text_where.setShadowLayer(1, 0, 1, Color.BLACK);
	}

	private View bio_layout;

	/**
	 * With a bio the text is shown. Without one, the owner sees an edit prompt on an orange
	 * selector and others see a generic info string.
	 */
	private void refreshUserBio() {
		if (user != null && !TextUtils.isEmpty(user.getBio())) {
			text_user_bio.setText(user.getBio());
			text_user_bio.setTextColor(0xFF3B3B3B);
			bio_layout.setBackgroundResource(R.drawable.usersummary_list_selector);
		} else {
			if (ActivityUtil.checkAccountUserId(this, userId)) {
				text_user_bio.setText(getString(R.string.text_user_no_bio));
				text_user_bio.setTextColor(0xFF666666);
				bio_layout.setBackgroundResource(R.drawable.list_item_selector_orange);
			} else {
				text_user_bio.setText(getString(R.string.text_user_info));
				text_user_bio.setTextColor(0xFF3B3B3B);
				bio_layout.setBackgroundResource(R.drawable.usersummary_list_selector);
			}
		}
	}

	/**
	 * Shows the thumbnail strip only when at least one friend exists; for example, 4 friends fill
	 * slots 0 to 3 and leave slots 4 and 5 unchanged.
	 */
	private void updateUserFriendsAvatar() {
		if (userFriends != null && userFriends.getItemsNum() > 0) {
			friend_avatars.setVisibility(View.VISIBLE);
			for (int i = 0; i < Math.min(userFriends.getItemsNum(), 6); i++) {
				updateUserFriendsAvatar(friend_imgs[i], userFriends.getUsers().get(i).getAvatarThumb());
			}
		} else {
			friend_avatars.setVisibility(View.GONE);
		}
	}

	private void updateUserFriendsAvatar(ImageView imageView, String url) {
		ViewUtil.setCacheImage(manager, imageView, url, R.drawable.img_default_avatar, true);
	}

	/**
	 * Rebinds every header listener. It runs from onCreate and onNewIntent, so the handlers read
	 * the current userId, user and counters at click time.
	 */
	private void initTopListener() {
		iv_user_cover.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only the owner can change the cover; imageType is set so the later picker result
				// is routed to the cover upload.
				if (ActivityUtil.checkAccountUserId(UserSummaryNewbieActivity.this, userId)) {
					ActivityUtil.pickImageOrShowDialogforUserSummary(UserSummaryNewbieActivity.this);
					imageType = IMAGE_TYPE_USER_COVER;
				}
			}
		});

		bio_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (ActivityUtil.checkAccountUserId(UserSummaryNewbieActivity.this, userId)) {
					Intent intent = new Intent(UserSummaryNewbieActivity.this, UserInfoEditActivity.class);
					startActivityForResult(intent, RequestCodeId.EDIT_USER_INFO);
				} else {
					if (user != null) {
						Intent intent = new Intent(UserSummaryNewbieActivity.this, AvatarShowActivity.class);
						if (TextUtils.isEmpty(user.getAvatarLarge())) {
							intent.putExtra("user_avatar", user.getAvatar());
						} else {
							intent.putExtra("user_avatar", user.getAvatarLarge());
						}
						intent.putExtra("user", user);
						startActivityForResult(intent, RequestCodeId.AVATAR_SHOW);
					}
				}
			}
		});

		// Nothing happens until the user has extra info loaded. An existing avatar is opened large
		// (preferring avatarLarge). With no avatar, the owner is sent to the picker if external
		// storage is mounted.
		avatarImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (user == null || user.getExtraInfo() == null)
					return;
				if (!TextUtils.isEmpty(user.getAvatar())) {
					Intent intent = new Intent(UserSummaryNewbieActivity.this, AvatarShowActivity.class);
					if (TextUtils.isEmpty(user.getAvatarLarge())) {
						intent.putExtra("user_avatar", user.getAvatar());
					} else {
						intent.putExtra("user_avatar", user.getAvatarLarge());
					}
					intent.putExtra("user", user);
					startActivityForResult(intent, RequestCodeId.AVATAR_SHOW);
				} else if (ActivityUtil.checkAccountUserId(UserSummaryNewbieActivity.this, userId)) {
					if (ActivityUtil.isSDCARDMounted()) {
						ActivityUtil.pickImageOrShowDialog(UserSummaryNewbieActivity.this);
						imageType = IMAGE_TYPE_USER_AVATAR;
					} else {
						Toast.makeText(UserSummaryNewbieActivity.this, getString(R.string.message_no_sdcard),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		msgButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(UserSummaryNewbieActivity.this, MessagesViewActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("uid", userId);
				startActivity(intent);
			}
		});

		friend_avatars.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (user != null) {
					if (user.getFriendsNum() > 0) {
						Intent intent = null;
						// The owner's friend list and another user's friend list are separate
						// screens; both receive the id, user and friends count.
						if (userId.equals(PrefUtil.getUserId(UserSummaryNewbieActivity.this))) {
							intent = new Intent().setClass(UserSummaryNewbieActivity.this,
									FriendsTabRadioButtonActivity.class);
						} else {
							intent = new Intent().setClass(UserSummaryNewbieActivity.this,
									UserFriendsTabActivity.class);
						}
						intent.putExtra("id", userId);
						intent.putExtra("user", user);
						intent.putExtra("user_num", user.getFriendsNum());
						startActivityForResult(intent, 0);
					} else {
						Toast.makeText(UserSummaryNewbieActivity.this,
								getString(R.string.content_no_user_friend), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		friend_count_rel.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				// The friend-count cell behaves exactly like tapping the avatar strip.
				friend_avatars.performClick();
			}
		});
		jingxi_count_rel.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				Intent intent = new Intent(UserSummaryNewbieActivity.this, DealListActivity.class);
				intent.putExtra("user", user);
				startActivityForResult(intent, RequestCodeId.TALDENIX_DEAL_LIST);
			}
		});

		didian_count_rel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checkin history is open to the owner and to users that updateUserInfo marked as
				// friends (isFriend); others get a toast.
				if (isFriend || ActivityUtil.checkAccountUserId(UserSummaryNewbieActivity.this, userId)) {
					if (user != null) {
						if (user.getCheckinNum() > 0) {
							Intent intent = new Intent(UserSummaryNewbieActivity.this, UserHistoryActivity.class);
							intent.putExtra("id", userId);
							intent.putExtra("user", user);
							startActivityForResult(intent, 0);
						} else {
							Toast.makeText(UserSummaryNewbieActivity.this,
									getString(R.string.content_no_user_history), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(UserSummaryNewbieActivity.this,
							getString(R.string.content_not_friend_history_checkin), Toast.LENGTH_SHORT).show();
				}
			}
		});

		who_zhaopian_count_rel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (user != null) {
					if (whoPicNum > 0) {
						Intent intent = new Intent().setClass(UserSummaryNewbieActivity.this,
								UserAlbumThumbActivity.class);
						intent.putExtra("id", userId);
						intent.putExtra("user", user);
						intent.putExtra("from_activity", "user_summary");
						startActivityForResult(intent, 0);
					} else {
						Toast.makeText(UserSummaryNewbieActivity.this, getString(R.string.content_no_user_photo),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		gonglue_count_rel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (user != null) {
					if (user.getTipsNum() > 0) {
						Intent intent = new Intent().setClass(UserSummaryNewbieActivity.this, UserTipActivity.class);
						intent.putExtra("id", userId);
						intent.putExtra("user", user);
						intent.putExtra("user_num", user.getTipsNum());
						startActivityForResult(intent, 0);
					} else {
						Toast.makeText(UserSummaryNewbieActivity.this, getString(R.string.content_no_user_tip),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		huizhang_count_rel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(UserSummaryNewbieActivity.this, BadgesSummaryActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});

		didiance_count_rel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (user != null) {
					Intent intent = new Intent(UserSummaryNewbieActivity.this, UserVenueListNewActivity.class);
					intent.putExtra("user", user);
					intent.putExtra("MODE_TYPE", UserVenueListNewActivity.TYPE.USER);
					intent.putExtra("caller", "profile");
					startActivity(intent);
				}
			}
		});

		dizhu_count_rel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The remaining counters open their screens only when their count is positive,
				// except the points and badges cells, which always open.
				if (dizhuNum > 0) {
					Intent intent = new Intent(UserSummaryNewbieActivity.this, MayorsActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
		});

		jifen_count_rel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(UserSummaryNewbieActivity.this, PointsActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});

		chuxian_count_rel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (photoRelatedNum > 0) {
					Intent intent = new Intent().setClass(UserSummaryNewbieActivity.this,
							UserTaggedAlbumThumbActivity.class);
					intent.putExtra("id", userId);
					intent.putExtra("user", user);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * Called by RemoteResourceManager with the URL of a resource that became available. The URL is
	 * matched against the cover, then the avatar, then each friend thumbnail, and the view is
	 * redrawn on the UI thread. The loop bound is the smaller of itemsNum and the list size, so it
	 * never indexes past either.
	 */
	public void update(Observable observable, final Object data) {
		runOnUiThread(new Runnable() {

			public void run() {
				if (data instanceof String) {
					if (data.equals(coverUrl)) {
						updateUserCover();
					} else if (user != null && data.equals(user.getAvatar())) {
						updateUserImage();
					} else if (userFriends != null) {
						for (int i = 0; i < (userFriends.getItemsNum() < userFriends.getUsers().size() ? userFriends
								.getItemsNum() : userFriends.getUsers().size()); i++) {
							if (data.equals(userFriends.getUsers().get(i).getAvatarThumb())) {
								updateUserFriendsAvatar(friend_imgs[i], userFriends.getUsers().get(i)
										.getAvatarThumb());
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK handling: comment results replace one timeline row; gallery and camera images
		// go through PickImageResultTask and CropImageActivity; JP camera output goes to the
		// image-effect screen; edit, deal and avatar screens trigger a reload only when their
		// boolean extra says so.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCodeId.COMMENT_NOREFRESH) {
				EventsList.Event e = (EventsList.Event) data.getSerializableExtra("comment_event");
				if (e != null) {
					refreshTimeLineList(e);
				}
			} else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY
					|| requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA) {
				new PickImageResultTask(requestCode, data, this, CropImageActivity.class).execute();
			} else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
				ActivityUtil.toImageEffectFromJPcamera(this, data, this.getComponentName().getClassName(), false);
			} else if (requestCode == RequestCodeId.REQUEST_ADDFRIEND) {
				// After a friend request is sent, the button switches to the pending state without
				// reloading the user.
				friendButton.setImageResource(R.drawable.new_not_friend);
				friendButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(UserSummaryNewbieActivity.this,
								getString(R.string.request_been_sent), Toast.LENGTH_SHORT).show();
					}
				});
			} else if (requestCode == RequestCodeId.EDIT_USER_INFO) {
				boolean shouldRefreshUserSummary = data.getBooleanExtra("should_refresh_user_summary", false);
				if (shouldRefreshUserSummary) {
					doUpdateUser();
				}
			} else if (requestCode == RequestCodeId.TALDENIX_DEAL_LIST) {
				boolean shouldRefreshUserSummary = data.getBooleanExtra("deal_update_user", false);
				if (shouldRefreshUserSummary) {
					doUpdateUser();
				}
			} else if (requestCode == RequestCodeId.AVATAR_SHOW) {
				boolean shouldRefreshUserSummary = data.getBooleanExtra("should_refresh_user_summary", false);
				if (shouldRefreshUserSummary) {
					doUpdateUser();
				}
			}
		} else if (resultCode == 1) {
			if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
				if ("gallary".equals(data.getStringExtra("other"))) {
					// gallery
					ActivityUtil.pickImageFromGallery(UserSummaryNewbieActivity.this);
				}
			}
		}
	}

	/**
	 * Replaces the first adapter item whose id matches the returned event and stops there; if no
	 * row matches, the list is unchanged.
	 */
	private void refreshTimeLineList(EventsList.Event e) {
		String id = e.getId();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (id.equals(((EventsList.Event) adapter.getItem(i)).getId())) {
				adapter.set(i, e);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Dialogs are created through the managed showDialog API. The handlers call removeDialog so
	 * the next showDialog rebuilds the dialog, which matters for OPTION_USER because its first
	 * label depends on the current subscribe flag.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.PICK_PHOTO:
			dialog = DialogFactory.createPickPhotoDialog(this);
			break;
		// OPTION returns a null dialog.
		case DialogId.OPTION:
			break;
		case DialogId.TIP_PICK_PHOTO:
			dialog = DialogFactory.createPickPhotoTipDialog(this);
			break;
		case DialogId.USER_FRIEND_DELETE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.text_confirm_delete);
			builder.setTitle(R.string.text_delete);
			builder.setPositiveButton(R.string.text_delete, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					doRemoveFriendship();
					removeDialog(DialogId.USER_FRIEND_DELETE);
				}
			});
			builder.setNegativeButton(R.string.message_quit_cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DialogId.USER_FRIEND_DELETE);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					removeDialog(DialogId.USER_FRIEND_DELETE);
				}
			});
			dialog = builder.create();
			break;
		case DialogId.OPTION_USER:
			String subString = null;
			if (user.isIsSubscribe()) {
				subString = getString(R.string.text_friends_noshow_in_feed);
			} else {
				subString = getString(R.string.text_friends_show_in_feed);
			}
			dialog = new AlertDialog.Builder(this).setItems(
					new String[] { subString, getString(R.string.text_friends_delete) }, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Item 0 toggles whether this friend appears in the feed; item 1 opens
							// the delete confirmation.
							if (which == 0) {
								doShowFriendinFeed();
							} else if (which == 1) {
								showDialog(DialogId.USER_FRIEND_DELETE);
							}
							removeDialog(DialogId.OPTION_USER);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							removeDialog(DialogId.OPTION_USER);
						}
					}).create();
			break;
		case DialogId.UNFOLLOW:
			dialog = new AlertDialog.Builder(this).setItems(
					new String[] { getString(R.string.kol_unfollow)}, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								doUpdateFollowTask(false, user.getId(), new KOLFollowTask.FollowStatusUpdater() {
									
									@Override
									public void onFollowStatusUpdate() {
										Toast.makeText(UserSummaryNewbieActivity.this.getBaseContext(), getString(R.string.kol_unfollow_success), Toast.LENGTH_SHORT).show();
										doUpdateUser();
									}
								});
							} 
							removeDialog(DialogId.UNFOLLOW);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							removeDialog(DialogId.UNFOLLOW);
						}
					}).create();
			break;
		// Accept and decline both send the reply with the shown user's id and then reload the user
		// through UpdateFriendRequestReplyTask.
		case DialogId.HE_INVITED:
			AlertDialog.Builder asyncQueryCredentialsDialogBuilder = new AlertDialog.Builder(this);
			asyncQueryCredentialsDialogBuilder.setMessage(getString(R.string.text_he_invited_you,
					DataUtil.getAlternativeString(user.getNick(), user.getName())));
			asyncQueryCredentialsDialogBuilder.setPositiveButton(getString(R.string.text_friend_request_accept),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							new UpdateFriendRequestReplyTask(user.getId(), FriendRequestCheckStatus.ACCEPT).execute();
						}
					});
			asyncQueryCredentialsDialogBuilder.setNegativeButton(getString(R.string.text_friend_request_decline),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							new UpdateFriendRequestReplyTask(user.getId(), FriendRequestCheckStatus.DECLINE)
									.execute();
						}
					});
			dialog = asyncQueryCredentialsDialogBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Reads the processed image path from the "image_process" extra and uploads it as avatar or
	 * cover according to imageType. Any other imageType value leaves the file unused.
	 */
	public void refreshImageView(Intent data) {
		File file = new File(data.getStringExtra("image_process"));
		if (imageType == IMAGE_TYPE_USER_AVATAR) {
			doUploadUserImage(file);
		} else if (imageType == IMAGE_TYPE_USER_COVER) {
			doUploadUserCover(file);
		}
	}

	private void doUploadUserImage(File file) {
		if (!ActivityUtil.checkTask(updateUserImageTask)) {
			updateUserImageTask = new UpdateUserImageTask().execute(file);
		}
	}

	/**
	 * Uploads a new avatar, then reloads the user in the same background call. The user field is
	 * replaced, and the JSON and friend count are saved when the user is the account owner. On
	 * success the activity result becomes RESULT_OK and a full user reload follows.
	 */
	private class UpdateUserImageTask extends AsyncTask<File, Void, String> {
		private File file;
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(File... files) {
			String result = null;
			file = files[0];
			try {
				APIAgent agent = ActivityUtil.getAgent(UserSummaryNewbieActivity.this);
				result = agent.doAccountUploadAvatar(PrefUtil.getAuthorization(UserSummaryNewbieActivity.this),
						file);
				logger.d(result);

				String userString = agent.doUsersShow(
						PrefUtil.getAuthorization(UserSummaryNewbieActivity.this), user.getId(), 4, 1);
				user = JsonUtil.toUser(userString);
				if (!TextUtils.isEmpty(userString) && user != null
						&& user.getId().equals(PrefUtil.getUserId(getBaseContext()))) {
					PrefUtil.saveAccountUserJson(getBaseContext(), userString);
					PrefUtil.saveUserFriendsNum(getBaseContext(), user.getFriendsNum());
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
			if (response.isSuccess()) {
				doUpdateUser();
				setResult(RESULT_OK);
			} else {
				ActivityUtil.handleResponse(UserSummaryNewbieActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Photo paging task; onPreExecute clears the adapter on page 1 and shows the spinner.
	 */
	private class UpdateUserPhotoTask extends AsyncTask<Void, Void, UserPhoto> {
		private ResponseMessage response;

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
				String response = agent.doPhotoUser(
						PrefUtil.getAuthorization(getBaseContext()), userId, photoPage, 20);

				result = JsonUtil.toUserPhoto(response, true);
				this.response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				this.response = ResponseMessage.getErrorResponseMessage(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserPhoto result) {
			if (response.isSuccess()) {
				List<TwoUserPhoto> mTwoUserPhotos = new ArrayList<TwoUserPhoto>();
				TwoUserPhoto mTwoUserPhoto = null;
				// Groups items in pairs. For 5 items the groups are (0,1), (2,3) and (4) alone: an
				// even index starts a pair and is added right away if it is the last item, while
				// an odd index completes the pair and adds it.
				for (int i = 0; i < result.getItemList().size(); i++) {
					if (i % 2 == 0) {
						mTwoUserPhoto = new TwoUserPhoto();
						mTwoUserPhoto.setItem1(result.getItemList().get(i));
						if (i + 1 >= result.getItemList().size()) {
							mTwoUserPhotos.add(mTwoUserPhoto);
						}
					} else {
						mTwoUserPhoto.setItem2(result.getItemList().get(i));
						mTwoUserPhotos.add(mTwoUserPhoto);
					}
				}
				Log.e("TAG", "mTwoUserPhotos.size() = " + mTwoUserPhotos.size() + "  result.getItemList().size() = "
						+ result.getItemList().size());
				adapter.notifyDataSetChanged();
				if (result.getItemList().size() == 0 && photoPage == 1) {
				}
				if (!result.isHasMore()) {
					btn_show_more.setVisibility(View.GONE);
				} else {
					btn_show_more.setVisibility(View.VISIBLE);
				}
			} else {
				ActivityUtil.handleResponse(UserSummaryNewbieActivity.this, response);
				// A failed later page returns photoPage to its previous value and re-offers "show
				// more".
				if (photoPage > 1) {
					btn_show_more.setVisibility(View.VISIBLE);
					photoPage--;
				}
			}
			view_loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads one timeline page for userId, filtered by the icon id passed as params[0] and
	 * continuing from timelineMaxId. The empty-state header3 is hidden before each request.
	 */
	private class UpdateTimelineTask extends AsyncTask<String, Void, EventsList> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			if (timelinePage == 1) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}

			user_summary_header3.setVisibility(View.GONE);
			view_loading.setVisibility(View.VISIBLE);
			btn_show_more.setVisibility(View.GONE);
		}

		@Override
		protected EventsList doInBackground(String... params) {
			EventsList result = null;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				// Requests are queued on the helper and sent together by call(); the ApiResponse
				// object is filled in by that call.
				ApiResponse<EventsList> userTimelineResponse = helper.requestApi(new UserTimelineRequest(userId,
						params[0], timelineMaxId, "", ""));
				if (helper.getSize() > 0) {
					helper.call();
				}
				if (userTimelineResponse != null) {
					result = userTimelineResponse.getResponse();
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(EventsList result) {

			if (response.isSuccess()) {
				// Results are applied only once user is loaded, because the empty-state text
				// depends on selfId, friendship and sex.
				if (result != null && result.getItems() != null && user != null) {
					// An empty first page shows header3 with a message. The owner and friends get
					// "no feed yet" (a different text when a filter is active); non-friends get an
					// add-friend prompt, and the list is cleared. The header check limits this to
					// a list with exactly one header view.
					if (result.getItems().size() == 0 && timelinePage == 1) {
						if (selfId) {
							if (lv_user_summary.getHeaderViewsCount() == 1) {
								user_summary_header3.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(cur_id)) {
									((TextView) user_summary_header3.findViewById(R.id.no_feed_tip))
											.setText(R.string.no_newsfeed_yet_me_cur_id);
								} else {
									((TextView) user_summary_header3.findViewById(R.id.no_feed_tip))
											.setText(R.string.no_newsfeed_yet_me);
								}
							}
						} else {
							if (user.isIsFriend()) {
								if (lv_user_summary.getHeaderViewsCount() == 1) {
									user_summary_header3.setVisibility(View.VISIBLE);
									if (!TextUtils.isEmpty(cur_id)) {
										((TextView) user_summary_header3.findViewById(R.id.no_feed_tip))
												.setText(R.string.no_newsfeed_yet_friend_cur_id);
									} else {
										((TextView) user_summary_header3.findViewById(R.id.no_feed_tip))
												.setText(R.string.no_newsfeed_yet);
									}
								}
							} else {
								view_loading.setVisibility(View.GONE);
								adapter.clear();
								adapter.notifyDataSetChanged();
								btn_show_more.setVisibility(View.GONE);
								if (lv_user_summary.getHeaderViewsCount() == 1) {
									user_summary_header3.setVisibility(View.VISIBLE);
									if (user.getSex() == 2) {
										((TextView) user_summary_header3.findViewById(R.id.no_feed_tip))
												.setText(R.string.add_friend_to_see_her_newsfeeds);
									} else {
										((TextView) user_summary_header3.findViewById(R.id.no_feed_tip))
												.setText(R.string.add_friend_to_see_his_newsfeeds);
									}
								}
							}
						}
					} else {
						adapter.addAll(result.getItems());
						adapter.notifyDataSetChanged();
						if (!result.isHasMore()) {
							btn_show_more.setVisibility(View.GONE);
						} else {
							// The last item's id becomes the cursor for doMoreTimeline, and only
							// while the server says more items exist.
							timelineMaxId = result.getItems().get(result.getItems().size() - 1).getId();
							btn_show_more.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				// HTTP_BAD_REQUEST failures are left without a message or page rollback; other
				// failures are reported and roll back timelinePage.
				if (!Response.HTTP_BAD_REQUEST.equals(response.getResponse())) {
					ActivityUtil.handleResponse(UserSummaryNewbieActivity.this, response);
					if (timelinePage > 1) {
						btn_show_more.setVisibility(View.VISIBLE);
						timelinePage--;
					}
				}
			}
			view_loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads everything the header needs in one batched call: profile, venue lists, up to 6 friends
	 * by intimacy, tagged photos, deals, the summary and, for other users only, up to 6 common
	 * friends. Counters and userFriends are assigned on the worker thread, before onPostExecute
	 * displays them.
	 */
	private class UpdateUserTask extends AsyncTask<Void, Void, User> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected User doInBackground(Void... params) {
			User result = null;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				// The fixed version string is passed through unchanged to UsersShowApiRequest.
				ApiResponse<User> usersShow = helper.requestApi(new UsersShowApiRequest(userId, 1,"20131108"));
				ApiResponse<VenueListItemsList> venuelistList = helper.requestApi(new VenuelistListApiRequest(userId, null,
						null, 0, 1, ""));
				ApiResponse<UserFriends> friendsList = helper.requestApi(new FriendsListApiRequest(userId, 1, 6, "5", "intimacy"));
				ApiResponse<UserPhoto> userPhoto = helper.requestApi(new PhotoRelatedRequest(userId, 0));
				ApiResponse<Deals> jindous ;
				ApiResponse<UserFriends> friendsCommon = null;
				jindous = helper.requestApi(new DealsApiRequest(0, 0));
				if (!ActivityUtil.checkAccountUserId(UserSummaryNewbieActivity.this, userId)) {
					friendsCommon = helper.requestApi(new FriendsCommonApiRequest(userId, 6, 1));
				}
				
				ApiResponse<UserSummary> userSummary = helper.requestApi(new UserSummaryRequest(userId));
				if (helper.getSize() > 0) {
					helper.call();
				}
				if (usersShow != null) {
					result = usersShow.getResponse();
					// For the signed-in account the raw profile JSON and friend count are cached
					// in preferences.
					if (result != null && userId.equals(PrefUtil.getUserId(getBaseContext()))) {
						PrefUtil.saveAccountUserJson(getBaseContext(), usersShow.getOriginalJsonString());
						PrefUtil.saveUserFriendsNum(getBaseContext(), result.getFriendsNum());
					}
				}
				whoPicNum = userSummary.getResponse().getNumPhotos();
				photoRelatedNum = userPhoto.getResponse().getNumItems();
				
				// A missing venue-list response counts as 0; the other responses here are read
				// without such a fallback.
				venuelistNum = venuelistList.getResponse() == null ? 0 : venuelistList.getResponse().getNum_items();

				userFriends = friendsList.getResponse();
				if (friendsCommon != null) {
					UserFriends userFriendsCommon = friendsCommon.getResponse();
					// Common friends replace the regular list only when at least 6 exist, enough
					// to fill every thumbnail slot.
					if (userFriendsCommon != null && userFriendsCommon.getItemsNum() >= 6) {
						userFriends = userFriendsCommon;
					}
				}
				
				if (jindous != null) {
					jingxiNum = jindous.getResponse().getItemsNum();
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
			if (response.isSuccess()) {
				// Type 10 profiles are shown by BrandMinisiteActivity instead; this screen returns
				// early without binding the user.
				if (result.getType() == 10) {
					Intent intent = new Intent(getBaseContext(), BrandMinisiteActivity.class);
					intent.putExtra("id", userId);
					startActivity(intent);
					return;
				}

				user = result;
				if(user != null) {
					dizhuNum = user.getMayorNum();
					// If the empty-state header is already showing and the user turns out to be a
					// friend, its text becomes the friend "no feed yet" message.
					if(user_summary_header3.getVisibility()  == View.VISIBLE && user.isIsFriend()) {
						((TextView) user_summary_header3.findViewById(R.id.no_feed_tip))
								.setText(R.string.no_newsfeed_yet);
					}
				}
				screenNameText.setText(DataUtil.getAlternativeString(user.getNick(),
						user.getName()));
				updateUserImage();
				updateUserInfo();
				refreshUserBio();
				updateUserFriendsAvatar();
				if (result != null && userId.equals(PrefUtil.getUserId(getBaseContext()))) {
					updateLeftMenu();
				}

			} else {
				// A failed load disables the message button so no conversation opens without
				// loaded user data.
				msgButton.setEnabled(false);
				ActivityUtil.handleResponse(UserSummaryNewbieActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Uploads a new cover. On success the local file is decoded and shown immediately in the
	 * header and the left menu, without waiting for a download. The returned URL gets the same
	 * size suffix so later update() notifications match coverUrl.
	 */
	private class UploadUserCoverTask extends AsyncTask<File, Void, String> {
		private File file;
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(File... files) {
			String result = null;
			file = files[0];
			try {
				APIAgent agent = ActivityUtil.getAgent(UserSummaryNewbieActivity.this);
				result = agent.doUserCoverUpload(PrefUtil.getAuthorization(UserSummaryNewbieActivity.this),
						file);
				logger.d("result : " + result);
				if (!TextUtils.isEmpty(result)) {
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
			if (response.isSuccess()) {
				Bitmap coverBitmap = BitmapFactory.decodeFile(file.getPath());
				iv_user_cover.setImageBitmap(coverBitmap);
				updateLeftCoverBitmap(coverBitmap);
				if (!TextUtils.isEmpty(result)) {
					result += ("?size=" + COVER_SIZE);
				}
				coverUrl = result;
			} else {
				ActivityUtil.handleResponse(UserSummaryNewbieActivity.this, response);
			}

			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Fetches the cover JSON for userId, caching it for the account owner. coverUrl is set on the
	 * worker thread; a non-empty URL becomes "<url>?size=400" before updateUserCover loads it.
	 */
	private class UpdateUserCoverTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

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
				if(userId.equals(PrefUtil.getUserId(getBaseContext()))) {
					PrefUtil.saveAccountUserCoverUrlJson(getBaseContext(), json);
				}
				
				result = JsonUtil.toUserCover(json);
				if (result != null && !result.equals("")) {
					result += ("?size=" + COVER_SIZE);
				}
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
			if (response.isSuccess()) {
				updateUserCover();
			} else {
				ActivityUtil.handleResponse(UserSummaryNewbieActivity.this, response);
			}
		}
	}

	/**
	 * Deletes the friendship for userId. On success it reloads the user (so the button returns to
	 * "add friend"), broadcasts the friend-list refresh action and refreshes recent venues.
	 */
	private class RemoveFriendshipTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(UserSummaryNewbieActivity.this);
				String json = agent.doFriendsDelete(PrefUtil.getAuthorization(UserSummaryNewbieActivity.this),
						userId);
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
				doUpdateUser();
				sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST"));
				ActivityUtil.doRefreshVenueRecent(UserSummaryNewbieActivity.this);
			} else {
				ActivityUtil.handleResponse(UserSummaryNewbieActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
			Toast.makeText(UserSummaryNewbieActivity.this, R.string.unfriended, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the current subscribe flag for this friend; the following user reload picks up the new
	 * flag used to label the OPTION_USER dialog.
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
				APIAgent agent = ActivityUtil.getAgent(UserSummaryNewbieActivity.this);
				String json = agent.doShowFriendsinFeed(PrefUtil.getAuthorization(UserSummaryNewbieActivity.this),
						userId, user.isIsSubscribe());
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
				doUpdateUser();
				ActivityUtil.doRefreshVenueRecent(UserSummaryNewbieActivity.this);
			} else {
				ActivityUtil.handleResponse(UserSummaryNewbieActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Carries its own userId and reply, taken from the dialog, independent of the activity's
	 * userId field.
	 */
	private class UpdateFriendRequestReplyTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;
		private String userId;
		private FriendRequestCheckStatus reply;

		private UpdateFriendRequestReplyTask(String userId, FriendRequestCheckStatus reply) {
			super();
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
				APIAgent agent = ActivityUtil.getAgent(UserSummaryNewbieActivity.this);
				String json = agent.doFriendsReply(PrefUtil.getAuthorization(UserSummaryNewbieActivity.this),
						userId, reply.getValue());
				logger.d(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On success, other screens are told to refresh their friend lists before this profile
			// reloads.
			if (response.isSuccess()) {
				sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST"));
				doUpdateUser();
			} else {
				ActivityUtil.handleResponse(UserSummaryNewbieActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Clearing the menu on every prepare leaves this screen with no options items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		return true;
	}

	/**
	 * Full-screen translucent overlay showing a guide image; any tap dismisses it. The preference
	 * is updated before the dialog is shown.
	 */
	private void setupTGuideDialog() {
		RelativeLayout guideView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.guide_back, null);
		PrefUtil.setShowUserSummaryNewGuide(this);
		ImageView guide_img = new ImageView(this);
		guide_img.setImageResource(R.drawable.guide_user_summary_more);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The image is pushed down by half the screen width plus 20dp; for example, a 720px-wide
		// screen gives 360px plus 20dp of top padding.
		guide_img.setPadding(0, (int) (ViewUtil.getDisplayMetrics(this).widthPixels * 0.5f)
				+ ViewUtil.dipToPx(this, 20), 0, 0);
		guide_img.setLayoutParams(param);
		guideView.addView(guide_img);
		final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setContentView(guideView);
		mDialog.show();
		guideView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

	}

	/**
	 * Filter toggle for the icon at index i. No selection: i is selected. Tapping the selected
	 * icon clears the filter. Tapping another icon moves the selection, restoring the old icon's
	 * unselected look. Every path ends with a full timeline reload using the new cur_id.
	 */
	public class AIconFilterOnclickListener implements View.OnClickListener {
		private int i;

		public AIconFilterOnclickListener(int i) {
			this.i = i;
		}

		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			if (preselected == -1) {
				if (remoteIconManager.getIcon(icons.get(i).getSmall()) != null) {
					filterImgs.get(i).setImageBitmap(
							remoteIconManager.getIcon(icons.get(i).getSmall(), true));
				} else {
					filterImgs.get(i).setImageResource(R.drawable.defualt_aicon_checked);
				}
				// Selected icons use the icon's own selection colour as background; unselected
				// ones use the fixed colour from drawAiconFilterRow.
				filterImgs.get(i).setBackgroundDrawable(
						ViewUtil.getAIconBcakground(Color.WHITE, icons.get(i).getColor_sel(), 100));
				cur_id = icons.get(i).getId();
				preselected = i;
				
				MixPanelEvent event = new MixPanelEvent("Profile-ActivityFilter-Click");
				event.put("Source", "others");
				event.put("ICON ID", icons.get(i).getId());
				event.track(getBaseContext());
			} else {
				if (i == preselected) {
					if (remoteIconManager.getIcon(icons.get(i).getSmall()) != null) {
						filterImgs.get(i).setImageBitmap(
								remoteIconManager.getIcon(icons.get(i).getSmall(), true));
					} else {
						filterImgs.get(i).setImageResource(R.drawable.defualt_aicon);
					}
					filterImgs.get(i).setBackgroundDrawable(
							ViewUtil.getAIconBcakground(Color.WHITE, Color.parseColor("#d7d3cd"), 100));
					cur_id = "";
					preselected = -1;
				} else {
					if (remoteIconManager.getIcon(icons.get(i).getSmall()) != null) {
						filterImgs.get(i).setImageBitmap(
								remoteIconManager.getIcon(icons.get(i).getSmall(), true));
					} else {
						filterImgs.get(i).setImageResource(R.drawable.defualt_aicon_checked);
					}
					filterImgs.get(i).setBackgroundDrawable(
							ViewUtil.getAIconBcakground(Color.WHITE, icons.get(i).getColor_sel(), 100));

					if (remoteIconManager.getIcon(icons.get(preselected).getSmall()) != null) {
						filterImgs.get(preselected).setImageBitmap(
								remoteIconManager.getIcon(icons.get(preselected).getSmall(), true));
					} else {
						filterImgs.get(preselected).setImageResource(R.drawable.defualt_aicon);
					}
					filterImgs.get(preselected).setBackgroundDrawable(
							ViewUtil.getAIconBcakground(Color.WHITE, Color.parseColor("#d7d3cd"), 100));
					cur_id = icons.get(i).getId();
					preselected = i;
					
					MixPanelEvent event = new MixPanelEvent("Profile-ActivityFilter-Click");
					event.put("Source", "own");
					event.put("ICON ID", icons.get(i).getId());
					event.track(getBaseContext());
				}
			}
			doUpdateTimeline();
		}

	}

	/**
	 * Fetches the full hot-icon list. On success it stores the server update time and updates
	 * ActivityIconUtil's map, then replaces icons and redraws the filter row on the UI thread. On
	 * an exception the result is null and nothing changes.
	 */
	public class UpdateHotAIconTask extends AsyncTask<Void, Void, ActivityIcons> {

		private ResponseMessage response;
		private Activity con;

		public UpdateHotAIconTask(Activity con) {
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
				if (response != null) {
					PrefUtil.setHotAIconUpdateTime(con, response.getUpdate_time());
					ActivityIconUtil activityIconUtil = ActivityIconUtil.getInstance(UserSummaryNewbieActivity.this);
					activityIconUtil.updateAIconMap(response);
				}

				this.response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				this.response = ResponseMessage.getSuccessResponseMessage();
				response = null;
			}

			return response;
		}

		@Override
		protected void onPostExecute(ActivityIcons result) {
			if (response.isSuccess() && result != null) {
				icons.clear();
				icons.addAll(result.getIcons());
				drawAiconFilterRow();
			}

		}

	}

	/**
	 * Asks only for the icon list's update time; when it differs from the stored time, a full
	 * UpdateHotAIconTask fetch is started.
	 */
	public class GetUpdateTimeTask extends AsyncTask<Void, Void, ActivityIcons> {

		private ResponseMessage response;
		private Activity con;

		public GetUpdateTimeTask(Activity con) {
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
			} catch (Exception e) {
				this.response = ResponseMessage.getSuccessResponseMessage();
				response = null;
			}

			return response;
		}

		@Override
		protected void onPostExecute(ActivityIcons result) {
			if (response.isSuccess() && result != null
					&& PrefUtil.getHotAIconUpdateTime(con) != result.getUpdate_time()) {
				doUpdateHotAIconTask(false);
			}
		}

	}

	/**
	 * Top-left button: from the left navigation it toggles the sliding menu; otherwise it behaves
	 * like the back key.
	 */
	public void onTopBarClick(View v) {
		switch (v.getId()) {
			case R.id.left_layout:
				if (isFromLeftNav) {
					toggleMenu();
				} else {
					if (! toggleShowingMenu(true)){
						if (isFromLeftNav) {
							Intent intent = new Intent(this, FeedActivityNew.class);
							startActivity(intent);
						}
						finish();
					}					
				}
				break;
			default:
				break;
		}
	}	
	private String mixpanelSourceStr;
	/**
	 * Receives the REFRESH_TAB broadcast through the method annotated below; onDestroy calls
	 * release().
	 */
	public class UserSummaryBroadcastExecuter extends ReceiverExecuter {

		public UserSummaryBroadcastExecuter(Activity activity) {
			super(activity, null);
		}

		@RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_TAB")
		public void refreshCurrentTab() {
			doUpdateTimeline();
		}
	}

}
