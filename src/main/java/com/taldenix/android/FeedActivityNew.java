/*
 * Runs the home feed screen: it builds a FeedView, fills it at once from the last cached first
 * page, shows popups for check-in rewards passed in by intent, and starts background work for sync
 * settings, check-in cleanup, device ID upload, location and contacts. Each network call runs in
 * an inner AsyncTask whose onPostExecute updates the FeedView, preferences or counters on the UI
 * thread. Most tasks are kept in a field and restarted only when an ActivityUtil check of the old
 * one returns false. onResume reloads the timeline once updateTimestamp has expired and starts a
 * thread that asks for location every five minutes until onPause interrupts it. The broadcast
 * executer turns app-wide intents into timestamp resets, position fetches and badge updates, and
 * timeline paging shares page and earlestViewedId between doUpdateTimeline, doMoreTimeline and
 * UpdateTimelineTask.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.dedicatedview.FeedView;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.action.RExecuterAttr;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.action.StatusesLikeTasker;
import com.taldenix.android.nativeapp.action.task.ACCheckNewAsyncTask;
import com.taldenix.android.nativeapp.caching.RemoteIconManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.ExplorerFunctionSet;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.NotificationUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.api.FollowersListRequest;
import com.taldenix.android.nativeapp.commons.api.FollowingsListRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.NotificationNewType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.contacts.ReadContactService;
import com.taldenix.android.nativeapp.database.VenuesCheckinDBUtil;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;
import com.taldenix.android.nativeapp.model.ACHasNew;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.Position;
import com.taldenix.android.nativeapp.model.Reward;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.taldenix.android.nativeapp.view.PopupWindowHelper;
import com.mobclick.android.MobclickAgent;
import com.zenmebex.util.string.StringUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import slidingmenu.lib.SlidingMenu;

public class FeedActivityNew extends BaseTaldenixActivity implements
		EventTimeDeleter, StatusesLikeTasker {
	private Logger logger = Logger.getInstance(getClass());
	/**
	 * Created in onCreate and released in onDestroy; its annotated methods run for the matching
	 * app broadcasts while the activity exists.
	 */
	private FeedBroadcastExecuter receiverExecuter;
	private EventsTimelineAdapter timelineListAdapter;
	private LocationUpdater locationUpdater;
	/**
	 * Last position resolved by UpdatePositionTask; the next position task reads its admin2 value
	 * as the city for the nearby search.
	 */
	Position currentPosition;
	private View topLeftView;//左侧导航icon

	/**
	 * Time of the last timeline load. onResume passes it to ActivityUtil.checkDataExpired to
	 * decide on a full reload; setting it to 0 (sign-out, NEW_FEED and venue broadcasts) forces a
	 * reload on the next resume.
	 */
	private long updateTimestamp;
	/**
	 * When checkForACHasNew last ran; setupNotificationCenterNum starts a new AC check only once
	 * this has expired.
	 */
	private long updateACTimestamp;
	/**
	 * Non-null only between onResume and onPause, so at most one location thread is started per
	 * resume.
	 */
	private Thread updateLocationThread;
	/**
	 * Rewards from the current check-in feedback. doPopupFeedback consumes it from the front, one
	 * popup per call.
	 */
	private List<Reward> rewardList;
	private FeedBack checkInFeedBack;
	private FeedView feedView;
	/**
	 * Venue id from the "guid" extra, forwarded to the reward popup activities and the popup
	 * window.
	 */
	private String popVenueId;
	private PopupWindowHelper popupWindow;
	/**
	 * Written by UpdatePositionTask on its background thread from the stored coordinates, then
	 * used for the nearby search.
	 */
	double latitude;//记录latitude与longitude
	double longitude;
	/**
	 * 1 means the first page. doMoreTimeline raises it before a load, the UpdateTimelineTask
	 * constructor writes it again, and a failed later page lowers it back.
	 */
	private int page = 1;
	/**
	 * Paging cursor: the id of the last item of the last loaded page, passed to the server when
	 * the next page is requested.
	 */
	private String earlestViewedId;
	/**
	 * Found in setupNotificationCenter, which onCreate runs before any badge update can reach
	 * setupNotificationCenterNum.
	 */
	private TextView tv_notification_center_num;
	private boolean jumpToAcTab;

	/**
	 * Passed to handleGuoheadAdTask; UsersShowTask chooses which three analytics events to send by
	 * this value, and any other value sends none.
	 */
	public static final int FLAG_GUOHEAD_DOUBLE_CLICK = 1;
	public static final int FLAG_GUOHEAD_SINGLE_CLICK = 2;
	public static final int FLAG_GUOHEAD_CLOSED = 3;

	public FeedView getFeedView() {
		return feedView;
	}

	private RemoteIconManager remoteIconManager;
	private static boolean hasNewFeature = true;

	public EventsList.Event getLongclickTimeline() {
		return longclickTimeline;
	}

	public void setLongclickTimeline(EventsList.Event longclickTimeline) {
		this.longclickTimeline = longclickTimeline;
	}

	/**
	 * Event picked by a long press. onCreateDialog reads it for the OPTION dialog, so it must be
	 * set before that dialog is shown.
	 */
	private EventsList.Event longclickTimeline;

	// ------------------------------ AsyncTasks --------------------------

	/** 更新位置 */
	private AsyncTask<Void, Void, Position> updateLocationTask;
	/** 更新列表 */
	private AsyncTask<Void, Void, EventsList> updateTimelineTask;
	/** 删除列表集合中 */
	private AsyncTask<String, Void, String> deleteTimelineTask;
	/** 清理活动签到信息 */
	private AsyncTask<Void, Void, Void> cleanVenuesCheckinTimeTask;

	/**
	 * Each handle keeps the last task of its kind so that the ActivityUtil check can look at it
	 * before a new one is started.
	 */
	private AsyncTask<Void, Void, Boolean> whatsNewTask;
	private AsyncTask<Void, Void, Integer> updateNotifAllTask;
	private AsyncTask<Void, Void, Integer> updateUnreadMessageNumTask;
	private AsyncTask<Void, Void, String> updateSyncSNSJsonTask;
	private AsyncTask<Void, Void, String> updateLikeTask;
	private AsyncTask<Void, Void, Void> myFollowTask;
	private AsyncTask<Void, Void, ACHasNew> acCheckNewTask;

	// ------------------------------ AsyncTasks --------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Error reporting is turned on for both analytics libraries first, so failures later in
		// onCreate are reported.
		MobclickAgent.onError(this);
		MobclickAgent.setReportPolicy(0);
		TCAgent.setReportUncaughtExceptions(true);//tendcloud传送数据
		
		NotificationUtil.cancel(this, 1005);
		PrefUtil.encryptPassword(this);

		//从application中获得图标拿取管理器，主要缓存与拿取网络图片
		remoteIconManager = ((TaldeNixApplication) getApplication())
				.getRemoteIconManager();
		//开始拿取图片
		remoteIconManager.getOrFetchIcons(this);
		//广播注册
		receiverExecuter = new FeedBroadcastExecuter(this);

		//显示feedView
		feedView = new FeedView(this);
		// The content view must be set before the findViewById calls in setupNotificationCenter
		// and for topLeftView, which look inside this view.
		setContentView(feedView);
		
		//显示popWindow
		popupWindow = new PopupWindowHelper(this, feedView.feed_head);
		// A check-in result arrives as a serialized FeedBack. Its rewards and the venue id are
		// stored first because doPopupFeedback reads rewardList and popVenueId.
		if (getIntent().hasExtra("feed_back")) {
			checkInFeedBack = (FeedBack) getIntent().getSerializableExtra(
					"feed_back");
			if (checkInFeedBack != null) {
				rewardList = checkInFeedBack.getRewards();
			}
			if (getIntent().hasExtra("guid")) {
				popVenueId = getIntent().getStringExtra("guid");
			}
			doPopupFeedback();//显示popWindow
		}
		sendBroadcast(new Intent("com.taldenix.android.intent.action.NOTIFICATION_SETTING"));
		sendBroadcast(new Intent("com.taldenix.android.intent.action.FLOATINGWINDOW_SETTING"));
		timelineListAdapter = new EventsTimelineAdapter(this);
		// Pull-to-refresh always resets to page 1 through doUpdateTimeline.
		feedView.setTimelineListAdapterRefreshListener(new FeedView.TimelineRefreshListener() {
			@Override
			public void onRefresh() {
				doUpdateTimeline();//下拉刷新
			}
		});
		feedView.setTimelineItemLongClickListener();
		feedView.setTimelineViewAdapter(timelineListAdapter);
		// Loading more raises the page through doMoreTimeline, then puts the footer into its
		// loading state.
		feedView.setShowMoreButtonClickListener(new FeedView.OnTimelineElementClickListener() {
			@Override
			public void onClick() {
				doMoreTimeline();
				feedView.setFootViewAdding();
			}
		});//加载更多

		//这里需要解析Json串，来填充Event信息
		String jsonCache = PrefUtil.getEventsTimelineJson(this);
		// Shows the first page saved by the last successful page-1 load, so the feed has content
		// before any network reply.
		if (!TextUtils.isEmpty(jsonCache)) {
			EventsList etList = null;
			try {
				etList = JsonUtil.toEventsList(jsonCache, true);
			} catch (Exception e) {
				// If the cached JSON cannot be parsed, a normal refresh is requested and the cache
				// is ignored.
				feedView.refreshTimeline();
			}
			if (etList != null) {
				// A trailing null entry is added when the cached page has items but no more pages,
				// as UpdateTimelineTask does for a fresh first page.
				if (etList.getItems().size() > 0 && !etList.isHasMore()) {
					etList.getItems().add(null);
				}
				if (etList.getItems().size() > 0) {
					// The adapter is reset before filling, so cached items replace any rows rather
					// than being added to them.
					feedView.resetTimelineAdapter();
					feedView.updateTimelineAdapter(etList);
				}
			}
		}
		
		setupNotificationCenter();//显示顶部通知中心
		doUpdateSyncSNSJson();
		//定时销毁活动信息
		doCleanVenuesCheckin();
		//上传设备ID
		new UploadUdidTask(this).execute();
		
		// An activity started with the SYNC_SNS action passes the same action on to SyncActivity,
		// on top of the feed.
		if ("com.taldenix.android.intent.action.SYNC_SNS".equals(getIntent()
				.getAction())) {
			Intent toSyncIntent = new Intent(this, SyncActivity.class);
			toSyncIntent.setAction("com.taldenix.android.intent.action.SYNC_SNS");
			startActivity(toSyncIntent);
		}
		
		//首先直接调用更新地址，其后调用UpdateLocationThread类，定时调用LocationUpdater.java
		locationUpdater = ActivityUtil.updateLocation(this, false);
		// ReadContactService is started only when the stored contacts timestamp has expired.
		saveContacts(); //获取并存储联系人
		
		//配置左侧滑动
		initSlidingMenu(getClass().getName());
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
			}

		});
		topLeftView = findViewById(R.id.left_layout);
	}

	/**
	 * 获取粉丝关注数，并且打点
	 */
	private void doGetFollowNumTask() {
		// Counts followers and followings for analytics; onResume calls this at most once a day,
		// judged by the last successful run.
		if(!ActivityUtil.checkTask(myFollowTask))
			myFollowTask = new GetFollowNumtask().execute();
	}

	/**
	 * guide view 显示
	 */
	private void setupTGuideDialog() {
		// Records the guide in preferences through setShowFeedNewGuide before showing it. The
		// dialog is translucent and full screen, and a tap anywhere on the guide closes it.
		final View guideView = LayoutInflater.from(this).inflate(
				R.layout.guide_feed, null);
		PrefUtil.setShowFeedNewGuide(FeedActivityNew.this);
		final Dialog mDialog = new Dialog(FeedActivityNew.this,
				android.R.style.Theme_Translucent_NoTitleBar);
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
	 * 更新右上角未读消息数量，红圈白字
	 * 
	 * @param result
	 */
	private void setupNotificationCenterNum(int result) {
		//修改UI，显示通知数量
		if (result > 0) {
			// Any positive count shows the "new" background. Counts above 99 are capped as text:
			// 150 shows "99+", 42 shows "42".
			tv_notification_center_num
					.setBackgroundResource(R.drawable.bg_notification_center_num_new);
			tv_notification_center_num.setText(result > 99 ? "99+" : Integer
					.toString(result));
		} else {
			// Zero or negative clears the text; the empty text is also what the AC check below
			// looks for.
			tv_notification_center_num
					.setBackgroundResource(R.drawable.bg_notification_center_num_zero);
			tv_notification_center_num.setText("");
		}
		// Once updateACTimestamp has expired, a new AC check runs. Otherwise a stored AC flag
		// gives the AC background, but only when no number is shown.
		if (ActivityUtil.checkDataExpired(updateACTimestamp)) {
			checkForACHasNew();
		} else {
			if (PrefUtil.getNotificationAC(getBaseContext()) && TextUtils.isEmpty(tv_notification_center_num.getText()))
				tv_notification_center_num.setBackgroundResource(R.drawable.bg_notification_center_ac_new);
		}
	}

	/**
	 * 设置Notification Center responder
	 */
	private void setupNotificationCenter() {
		// Both the logo and the notification area open the same activity with the same extras and
		// the same analytics event.
		View rl_notification_center = findViewById(R.id.rl_notification_center);
		tv_notification_center_num = (TextView) findViewById(R.id.tv_notification_center_num);

		View logoView = findViewById(R.id.main_top_logo);
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedActivityNew.this,
						NotiTabRadioButtonActivity.class);
				// The tab flag is true only when the AC flag is stored and the stored count is not
				// above 0: AC flag set and count 0 gives true, count 3 gives false.
				intent.putExtra("key_should_jump_to_ac_tab",
						PrefUtil.getNotificationAC(FeedActivityNew.this.getBaseContext())
								&& (PrefUtil
										.getNotificationNum(FeedActivityNew.this
												.getBaseContext()) > 0 ? true
										: false) == false);
				startActivity(intent);
				MixPanelEvent event = new MixPanelEvent(
						"Notification-Button");
				event.track(FeedActivityNew.this);
			}
		});
		rl_notification_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedActivityNew.this,
						NotiTabRadioButtonActivity.class);
				intent.putExtra("key_should_jump_to_ac_tab",
						PrefUtil.getNotificationAC(FeedActivityNew.this.getBaseContext())
								&& (PrefUtil
										.getNotificationNum(FeedActivityNew.this
												.getBaseContext()) > 0 ? true
										: false) == false);
				startActivity(intent);
				MixPanelEvent event = new MixPanelEvent(
						"Notification-Button");
				event.track(FeedActivityNew.this);
			}
		});
		rl_notification_center.setVisibility(View.VISIBLE);
	}

	/**
	 * 检查是否有新功能引导
	 */
	private void checkWhatsNew() {
		// Starts a WhatsNewTask only when the check reports no live previous one.
		if (!ActivityUtil.checkTask(whatsNewTask))
			whatsNewTask = new WhatsNewTask(this).execute();
	}

	/**
	 * CleanVenuesCheckinTimeTask
	 */
	private void doCleanVenuesCheckin() {
		// Clears expired venue check-in records in the background; called once from onCreate.
		if(!ActivityUtil.checkTask(cleanVenuesCheckinTimeTask))
			cleanVenuesCheckinTimeTask = new CleanVenuesCheckinTimeTask(this).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean shouldRefreshNotiNum = true;

		// On expiry: refresh the timeline, update the user unless the launch intent says
		// "key_should_update_user" is false, and fetch the badge count from the server. The local
		// badge refresh is skipped because the server result arrives by broadcast.
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			//若距离上次update的时间超过设置的周期
			feedView.refreshTimeline();
			boolean b = getIntent().getBooleanExtra("key_should_update_user", true);
			if (b) {
				doUpdateUserTask();
			}
			updateNotificationCenterMain();
			shouldRefreshNotiNum = false;
		} else {
			// When data is still fresh only the left menu is updated.
			updateLeftMenu();
		}

		// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. The stored time is written only after a
		// successful follow-count task, so failures are retried on the next resume.
		if (System.currentTimeMillis() - PrefUtil.getLastGetFollow(getBaseContext()) > 1000 * 60 * 60 * 24) {
			doGetFollowNumTask();
		}
		if (shouldRefreshNotiNum) {
			// Uses the count stored by the last successful notification fetch.
			setupNotificationCenterNum(PrefUtil.getNotificationNum(this));
		}

		 logger.d("@ display transparent guide ? " + PrefUtil.getShowFeedNewGuide(this));
		// onPause interrupts the thread and clears this field, so each resume starts a fresh
		// five-minute loop.
		if (updateLocationThread == null) {
			updateLocationThread = new UpdateLocationThread();
			updateLocationThread.start();
		}

		// The KOL recommendation screen is shown once: the flag is cleared right after it is
		// started.
		if (PrefUtil.getShouldShownKOLGuide(this)) {
			Intent intent = new Intent(this, KOLRecommendActivity.class);
			startActivity(intent);
			PrefUtil.setShouldShownKOLGuide(this, false);
		}
		// The left menu always opens scrolled to the top after a resume.
		mainLeftView.getMainLeftScrollView().scrollTo(0, 0);

		// setupTGuideDialog itself writes the guide preference, so the check here decides whether
		// the guide is shown.
		if (PrefUtil.getShowFeedNewGuide(this)) {
			setupTGuideDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Interrupting ends the thread's sleep or its loop check. Clearing the field lets the next
		// onResume start a new thread.
		if (updateLocationThread != null) {
			updateLocationThread.interrupt();
			updateLocationThread = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The updater is released when the screen is no longer visible. onDestroy repeats this
		// behind the same null check, so the first of the two does it.
		if (locationUpdater != null) {
			locationUpdater.unregister();
			locationUpdater = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unhooks the broadcast handlers and the view and adapter observers so they stop calling
		// into this activity.
		receiverExecuter.release(); //释放广播
		feedView.onDestory();
		timelineListAdapter.removeObserver();

		if (locationUpdater != null) {
			locationUpdater.unregister();
			locationUpdater = null;
		}
		((TaldeNixApplication) getApplicationContext()).getMixPanel().flush(); //MixPanel将缓存向服务器提交
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Sign-out empties the timeline, resets the left navigation and zeroes both timestamps, so
		// the next onResume reloads everything. getIntent() still returns the original launch
		// intent because setIntent is not called.
		if (intent.getBooleanExtra("is_sign_out", false)) {
			getFeedView().setTimelineEmpty();
			toLeftNavRawStatus();
			timestamp = 0;
			updateTimestamp = 0L;
		}
		// Handles a new check-in result the same way onCreate does: take the rewards and venue,
		// then show the first popup.
		if (intent.hasExtra("feed_back")) {
			checkInFeedBack = (FeedBack) intent.getSerializableExtra("feed_back");
			if (checkInFeedBack != null) {
				rewardList = checkInFeedBack.getRewards();
			}
			if (intent.hasExtra("guid")) {
				popVenueId = intent.getStringExtra("guid");
			}
			doPopupFeedback();
		}

		// These are the extras doPopupFeedback puts on the popup intents it starts; an intent
		// carrying any of them moves on to the next reward left in rewardList.
		if(intent.getBooleanExtra("pop_taldenix_badge", false) || intent.getBooleanExtra("pop_tip_message", false) ||
				intent.getBooleanExtra("pop_taldenix_deal", false))
			doPopupFeedback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean normal = true;
		// Back goes to toggleShowingMenu first. Only when that returns false and no popup window
		// is visible is the task sent to the background. normal stays true, so the activity is
		// never finished by Back.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (!toggleShowingMenu(true)) {
				if (popupWindow == null || !popupWindow.isVisible()) {
					moveTaskToBack(true);
				}
			}
		} else {
			// Keys other than Back get default handling.
			normal = super.onKeyDown(keyCode, event);
		}
		return normal;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Managed dialogs by id; any id not listed here is passed to the superclass.
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.PICK_PHOTO:
			dialog = DialogFactory.createPickPhotoDialog(this);
			break;
		case DialogId.QUIT:
			dialog = DialogFactory.createQuitDialog(this);
			break;
		case DialogId.OPTION:
			// Built from longclickTimeline, with this activity as the delete and like handler for
			// the options shown.
			dialog = DialogFactory.createOptionDialog(this, longclickTimeline,
					this);
			break;
		case DialogId.WHATS_NEW:
			dialog = DialogFactory.createWelcomeDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean normalResult = true;
		switch (item.getItemId()) {
		// Refresh scrolls the list to the top first, so the reload starts from the first row.
		case MenuItemId.REFRESH:
			feedView.mPullToRefreshListView.setSelection(0);
			feedView.refreshTimeline();
			break;
		case MenuItemId.SHOUT:
			Intent shout = new Intent(this, ShoutActivity.class);
			startActivityForResult(shout, 0);
			break;
		case MenuItemId.USER_FEEDBACK:
			Intent feedback = new Intent(this, UserFeedbackActivity.class);
			startActivity(feedback);
			break;
		case MenuItemId.EXIT:
			ActivityUtil.doFinishApp(this, false);
			break;
		case MenuItemId.PREF:
			Intent intent = new Intent(this, PrefNewActivity.class);
			startActivity(intent);
			break;
		// Photo check-in needs mounted external storage; without it only a toast is shown.
		case MenuItemId.CHECK_IN:
			if (ActivityUtil.isSDCARDMounted()) {
				final MixPanelEvent event = new MixPanelEvent(
						"FastPhoto _Menu");
				event.track(FeedActivityNew.this);
				ActivityUtil.pickImageOrShowDialog(this);
			} else {
				Toast.makeText(this, getString(R.string.message_no_sdcard),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case MenuItemId.NOTIFICATION:
			Intent notificationIntent = new Intent(this,
					NotiTabRadioButtonActivity.class);
			startActivity(notificationIntent);
			break;
		case MenuItemId.FRIENDS_MAP:
			// The friends map opens only when NetworkUtil finds no mobile proxy; otherwise a toast
			// explains that it is disabled.
			if (NetworkUtil.getMobileTypeNetworkProxy(this) == null) {
				Intent mapIntent = new Intent(this, CheckInMapActivity.class);
				startActivity(mapIntent);
			} else {
				Toast.makeText(this, getString(R.string.message_disable_for_wap),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			// Only REFRESH, FRIENDS_MAP, USER_FEEDBACK and EXIT are added by onCreateOptionsMenu;
			// other ids are handled here if raised elsewhere.
			normalResult = super.onMenuItemSelected(featureId, item);
			break;
		}
		return normalResult;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// this.menu is the sliding menu, not the options menu passed in. While the sliding menu is
		// open, returning false keeps the options menu from appearing.
		if (this.menu.isMenuShowing()) {
			return false;
		} else {
			return super.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(
				R.drawable.ic_menu_refresh);
		menu.add(0, MenuItemId.FRIENDS_MAP, 0, R.string.text_show_on_map).setIcon(
				R.drawable.ic_menu_map);
		menu.add(0, MenuItemId.USER_FEEDBACK, 0, R.string.text_userfeedback)
				.setIcon(R.drawable.ic_menu_user_feedback);
		menu.add(0, MenuItemId.EXIT, 0, R.string.message_quit_quit)
				.setIcon(R.drawable.ic_menu_exit);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results act on the request code; the custom result code 1 and other
		// results are handled below.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCodeId.COMMENT_NOREFRESH) {
				// An edited event comes back from the comment screen and replaces the matching row
				// in place, without a network reload.
				EventsList.Event timeline = (EventsList.Event) data.getSerializableExtra("comment_event");
				if(timeline != null)
					refreshTimeLineList(timeline);
			} else if (requestCode == RequestCodeId.READ_MESSAGE) {
				doUpdateUnreadMessage();
			} else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY
					|| requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA) {
				// Gallery and camera results go to PickImageResultTask, which continues to
				// CropImageActivity. Errors are logged and the feed stays as it is.
				try {
					PickImageResultTask pickImageTask = new PickImageResultTask(requestCode, data, this,
							CropImageActivity.class);
					pickImageTask.execute();
				} catch (Exception e) {
					logger.e(e.getMessage(), e);
				}
			} else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
				ActivityUtil.toImageEffectFromJPcamera(this, data,
						getComponentName().getClassName(), true);
			} else {
				// Any other successful result, such as from the shout screen started with code 0,
				// reloads the timeline.
				feedView.refreshTimeline();
			}
		} else if (resultCode == 1) {
			// Result code 1 from the JP camera with "other" set to "gallary" opens the gallery
			// picker instead.
			if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA && "gallary".equals(data.getStringExtra("other"))) {
				ActivityUtil.pickImageFromGallery(this);
			}
		} else {
			// Cancelled results only redraw the current list.
			timelineListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Linear search by id; only the first row with a matching id is replaced and redrawn. For
	 * example, a match at index 3 becomes set(3, e).
	 */
	private  void refreshTimeLineList(EventsList.Event e){
		String id = e.getId();
		for(int i = 0; i < timelineListAdapter.getCount(); i++){
			if(id.equals(((EventsList.Event) timelineListAdapter.getItem(i)).getId())){
				timelineListAdapter.set(i, e);
				timelineListAdapter.notifyDataSetChanged();
				break;
			}
		}	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The FeedView adjusts its own layout; the activity is not recreated for these changes.
		feedView.onConfigChanged();
	}

	private void updateLocation() {
		// Guarded with checkTaskWithoutCancel rather than checkTask; called when a
		// REFRESH_LOCATION broadcast arrives.
		if (!ActivityUtil.checkTaskWithoutCancel(updateLocationTask))
			updateLocationTask = new UpdatePositionTask().execute();
	}

	// 获取并存储联系人
	private void saveContacts() {
		if (ActivityUtil.checkContactsExpired(PrefUtil
				.getContactsUpdateTimestamp(FeedActivityNew.this))) {
			startService(new Intent(FeedActivityNew.this,
					ReadContactService.class)); 
		}
	}

	// -- 更新同步直接分享到微博上的设置
	private void doUpdateSyncSNSJson() {
		if(!ActivityUtil.checkTask(updateSyncSNSJsonTask))
			updateSyncSNSJsonTask = new UpdateSyncSNSJsonTask(this).execute();
	}

	/** 下拉刷新 */
	public void doUpdateTimeline() {
		// The list is made visible before the check, even when a load is already running.
		feedView.setTimelineListViewVisibility(View.VISIBLE);
		if(!ActivityUtil.checkTask(updateTimelineTask)) {//如果不为非等待和非运行状态
			// A refresh always restarts at page 1. updateTimestamp is set now, so a resume during
			// the load does not start a second full reload.
			page = 1;
			updateTimestamp = System.currentTimeMillis();
			updateTimelineTask = new UpdateTimelineTask(this, page).execute();
		}
	}

	public void doMoreTimeline() {
		if(!ActivityUtil.checkTask(updateTimelineTask)) {
			// The page is raised before the task starts; if that page fails, UpdateTimelineTask
			// lowers it again so the same page is requested next time.
			page++;
			updateTimestamp = System.currentTimeMillis();
			updateTimelineTask = new UpdateTimelineTask(this, page).execute();
		}
	}

	/** PopupWindow中显示成功签到 */
	private void doPopupFeedback() {
		// With no rewards, the plain check-in result is shown in the popup window.
		if (this.rewardList.size() == 0) {
			popupWindow.show(new Handler(), checkInFeedBack, popVenueId, null);
		} else {
			Reward reward = this.rewardList.get(0);
			// Dispatch depends on the first reward's type. If its popup type is null nothing is
			// shown and the list is left as it is.
			if (this.rewardList.size() > 0 && reward.getPopupType() != null) {
				if ("badge".equals(reward.getType())) {

					// Removes every badge reward; i-- makes the loop look again at the shifted
					// element. Example: [badge, deal, badge] becomes [deal], and one badge screen
					// is opened for all of them.
					for (int i = 0; i < this.rewardList.size(); i++) {
						if ("badge".equals(this.rewardList.get(i).getType())) {
							this.rewardList.remove(i--);
						}
					}

					Intent intent = ActivityUtil.getActivityIntent(this,
							"GotTaldenixBadgeActivity");
					intent.putExtra("feed_back", this.checkInFeedBack);
					intent.putExtra("pop_taldenix_badge", true);
					startActivityForResult(intent, RequestCodeId.TALDENIX_BADGE);
				} else if ("deal".equals(reward.getType())) {
					Intent intent = new Intent(this, RewardPopupActivity.class);
					intent.putExtra("guid", popVenueId);
					intent.putExtra("feed_back", this.checkInFeedBack);
					intent.putExtra("reward", reward);
					intent.putExtra("pop_taldenix_deal", true);
					startActivityForResult(intent, RequestCodeId.TALDENIX_DEAL_POP);

					// The deal just shown is removed, so the next call moves on to the following
					// reward.
					this.rewardList.remove(0);
				} else if("lad".equals(reward.getType())){
					Intent intent = new Intent(this, LocationBasedAdPopupActivity.class);
					intent.putExtra("feed_back", checkInFeedBack);
					intent.putExtra("source_name", Source.FEED);
					intent.putExtra("pop_tip_message", true);

			    	startActivityForResult(intent, RequestCodeId.TIP_MESSAGE);
			    	rewardList.remove(0);
				} else if("tip".equals(reward.getType())){
					// Tips get no popup here: the tip is dropped and the next reward is tried at
					// once by recursion.
					this.rewardList.remove(0);
					doPopupFeedback();
				}  else {
					// Any other type uses the same reward popup as a deal.
					Intent intent = new Intent(this, RewardPopupActivity.class);
					intent.putExtra("guid", popVenueId);
					intent.putExtra("feed_back", this.checkInFeedBack);
					intent.putExtra("reward", reward);
					intent.putExtra("pop_taldenix_deal", true);
					startActivityForResult(intent, RequestCodeId.TALDENIX_DEAL_POP);

					this.rewardList.remove(0);
				}
			}
		}
	}

	@Override
	public void doDeleteTimeline(String eventId) {
		// Called through EventTimeDeleter; a delete request is dropped if the check reports a live
		// previous delete task.
		if(!ActivityUtil.checkTask(deleteTimelineTask))
			deleteTimelineTask = new DeleteTimelineTask(this).execute(eventId);
	}

	@Override
	public void doUpdateLikeTask(EventsList.Event event) {
		// Called through StatusesLikeTasker with the event to toggle; the task flips its like
		// state on success.
		if(!ActivityUtil.checkTask(updateLikeTask))
			updateLikeTask = new UpdateLikeTask(this,event).execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removes the loading dialog before state is saved, so a recreated activity does not show
		// a spinner with no task behind it.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	/** 广告点击或关闭时，按性别、城市、广告ID打点 */
	public void handleGuoheadAdTask(int flag, String adid) {
		// No guard: each ad click or close starts its own task.
		new UsersShowTask(flag, adid).execute();
	}

	// 更新通知中心数量
	private void updateNotificationCenterMain() {
		// Fetches the count from the server; the result reaches the badge through the
		// REFRESH_NOTIFICATIONS_NUM broadcast.
		if (!ActivityUtil.checkTaskWithoutCancel(updateNotificationTask))
			updateNotificationTask = new UpdateNotificationCenterTask().execute();
	}

	// ------------------------------- inner class ---------------------------------
	/** 首先直接调用更新地址，其后调用UpdateLocationThread类，定时调用LocationUpdater.java*/
	public class UpdateLocationThread extends Thread {

		@Override
		public void run() {
			try {
				// Each round asks for location on the UI thread and then sleeps. An interrupt
				// during sleep throws InterruptedException, which ends the thread quietly. An
				// interrupt between rounds ends it at the loop check.
				while (!Thread.interrupted()) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LocationUpdater lu = ActivityUtil.updateLocation(
									getBaseContext(), false);
							// Only a non-null updater replaces the field, so onStop and onDestroy
							// unregister the latest one.
							if (lu != null) {
								locationUpdater = lu;
							}
						}
					});

					// 5 * 60 = 300 seconds between location requests.
					TimeUnit.SECONDS.sleep(5 * 60);
				}
			} catch (InterruptedException e) {

			} catch (Exception e) {
				logger.e("exception in UpdateLocationThread!", e);
			}
		}

	}

	/** 获取通知中心未读数量，并广播出去 */
	private class UpdateNotificationCenterTask extends AsyncTask<Void, Void, Integer> {
		private ResponseMessage response;

		public UpdateNotificationCenterTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... objects) {
			Integer result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(getBaseContext());
				// Asks for the unread count over the types listed by
				// NotificationNewType.toTypesForNewList.
				String json = agent.doNotificationCount(
						PrefUtil.getAuthorization(getBaseContext()),
						NotificationNewType.toTypesForNewList());
				logger.d(json);
				result = JsonUtil.toNumberItems(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On success the count is stored and broadcast.
			// FeedBroadcastExecuter.updateNotificationCenter receives it and redraws the badge.
			// The inherited timestamp records when this fetch happened.
			if (response.isSuccess()) {
				PrefUtil.saveNotificationNum(getBaseContext(), result);
				Intent intent = new Intent("com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS_NUM");
				intent.putExtra("notifications_num", result);
				sendBroadcast(intent);
				timestamp = System.currentTimeMillis();
			} else {
				ActivityUtil.handleResponse(FeedActivityNew.this, response);
			}
		}
	}

	/** 根据坐标获取当前位置，并缓存附近地点搜索结果 */
	private class UpdatePositionTask extends AsyncTask<Void, Void, Position> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Position doInBackground(Void... objects) {
			Position result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(FeedActivityNew.this);
				// Coordinates come from preferences as strings; a value that cannot be parsed
				// throws, which is turned into an error response.
				latitude = Double.parseDouble(PrefUtil.getLatitude(FeedActivityNew.this));
				longitude = Double.parseDouble(PrefUtil.getLongitude(FeedActivityNew.this));
				String json = agent.doLbsPositionByCoordinate(latitude, longitude);
				logger.d(json);
				result = JsonUtil.toPositionByCoordinate(json);

				latitude = Double.parseDouble(PrefUtil.getLatitude(FeedActivityNew.this));
				longitude = Double.parseDouble(PrefUtil.getLongitude(FeedActivityNew.this));
				// Since TextUtils.isEmpty(null) is true, this throws whenever both stored
				// coordinates are exactly 0.0, so that point counts as not located.
				if (latitude == 0.0 && longitude == 0.0 && TextUtils.isEmpty(null)) {
					throw new PositionNotLocatedException(null);
				}

				// The stored user city is the default; the admin2 of the position from the
				// previous run takes over when present. This run's result is not assigned until
				// onPostExecute.
				String city = PrefUtil.getUserCity(FeedActivityNew.this);
				if (currentPosition != null
						&& !TextUtils.isEmpty(currentPosition.getAdmin2())) {
					city = currentPosition.getAdmin2();
				}
				String jsonString = JsonUtil.locationSearchJsonString(latitude,
						longitude, city, null,
						PrefUtil.getCoordinateAccuracy(FeedActivityNew.this),
						PrefUtil.getCoordinateCellInfo(FeedActivityNew.this),
						PrefUtil.getCoordinateWifiMac(FeedActivityNew.this), 1);
				// The search request goes through doMultiapi with the user's authorization, and
				// its raw JSON reply is what gets cached.
				jsonString = agent.doMultiapi(
						PrefUtil.getAuthorization(FeedActivityNew.this), jsonString);

				// 删除旧的缓存，再写入新的搜索结果
				File[] files = new File(getCacheDir().getPath()).listFiles();
				for (File f : files) {
					if (f.getName().endsWith(".vset")) {
						f.delete();
					}
				}
				File cacheFile = new File(getCacheDir().getPath() + "/"
						+ System.currentTimeMillis() + ".vset");
				StringUtil.stringToFile(cacheFile, jsonString);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Position result) {
			if (response.isSuccess()) {
				// The position is published to ExplorerFunctionSet only on success; on failure
				// currentPosition keeps its old value.
				currentPosition = result;
				ExplorerFunctionSet.getInst().setPosition(result);
			} else {
				ActivityUtil.handleResponse(FeedActivityNew.this, response);
			}
		}
	}

	/** 上传设备ID */
	class UploadUdidTask extends AsyncTask<Void, Void, String> {
		Activity host;
		private ResponseMessage response;

		public UploadUdidTask(Activity act) {
			host = act;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(host);
				// Sends the device's Settings.Secure.ANDROID_ID with the user's authorization.
				String json = agent.doUdidUpload(
						PrefUtil.getAuthorization(this.host),
						Settings.Secure.getString(host.getContentResolver(),
								Settings.Secure.ANDROID_ID), host);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Failures are reported except HTTP forbidden, which is silently ignored.
			if (!Response.SUCCESS.equals(response.getResponse())
					&& !Response.HTTP_FORBIDDEN.equals(response.getResponse())) {
				ActivityUtil.handleResponse(host, response);
			}
		}
	}

	/** 获取用户性别，并按广告点击类型打点 */
	private class UsersShowTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage message;
		private User user;
		private int flag;
		private String adid;

		public UsersShowTask(int flag, String adid) {
			this.flag = flag;
			// An empty or null ad id is stored as the literal "null", so the events always carry a
			// value.
			this.adid = TextUtils.isEmpty(adid) ? "null" : adid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A stored gender other than -1 avoids a network call. -1 means unknown, and the user
			// is then fetched from the server.
			int gender = PrefUtil.getUserGender(FeedActivityNew.this);
			if (gender != -1) {
				user = new User();
				user.setSex(gender);
				message = ResponseMessage.getSuccessResponseMessage();
			} else {
				try {
					APIAgent agent = ActivityUtil.getAgent(FeedActivityNew.this);
					String jsonString = agent.doUsersShow(
							PrefUtil.getAuthorization(FeedActivityNew.this),
							PrefUtil.getUserId(FeedActivityNew.this), 4, 0);
					user = JsonUtil.toUserApiverV4(jsonString);
					message = ResponseMessage.getSuccessResponseMessage();
				} catch (Exception e) {
					message = ResponseMessage.getErrorResponseMessage(e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (message.isSuccess()) {
				// Gender is cached first. Each known flag then sends three events (ad id, city,
				// gender) and records in preferences that this kind was sent.
				PrefUtil.saveUserGender(FeedActivityNew.this, user.getSex());
				switch (flag) {
				case FLAG_GUOHEAD_DOUBLE_CLICK:
					logger.d("double click");
					MobclickAgent.onEvent(FeedActivityNew.this,
							getString(R.string.umeng_listener_guohead_clicked_twice_by_adid),
							adid);
					MobclickAgent.onEvent(FeedActivityNew.this,
							getString(R.string.umeng_listener_guohead_clicked_twice_by_city),
							PrefUtil.getUserCity(FeedActivityNew.this));
					MobclickAgent.onEvent(FeedActivityNew.this,
							getString(R.string.umeng_listener_guohead_clicked_twice_by_gender),
							Integer.toString(user.getSex()));
					PrefUtil.saveHasSentGuoheadClickTwice(FeedActivityNew.this, true);
					break;
				case FLAG_GUOHEAD_SINGLE_CLICK:
					logger.d("single click");
					MobclickAgent.onEvent(FeedActivityNew.this,
							getString(R.string.umeng_listener_guohead_clicked_once_by_adid),
							adid);
					MobclickAgent.onEvent(FeedActivityNew.this,
							getString(R.string.umeng_listener_guohead_clicked_once_by_city),
							PrefUtil.getUserCity(FeedActivityNew.this));
					MobclickAgent.onEvent(FeedActivityNew.this,
							getString(R.string.umeng_listener_guohead_clicked_once_by_gender),
							Integer.toString(user.getSex()));
					PrefUtil.saveHasSentGuoheadClickOnce(FeedActivityNew.this, true);
					break;
				case FLAG_GUOHEAD_CLOSED:
					logger.d("closed click");
					MobclickAgent.onEvent(FeedActivityNew.this,
							getString(R.string.umeng_listener_guohead_closed_by_city),
							PrefUtil.getUserCity(FeedActivityNew.this));
					MobclickAgent.onEvent(FeedActivityNew.this,
							getString(R.string.umeng_listener_guohead_closed_by_adid),
							adid);
					MobclickAgent.onEvent(FeedActivityNew.this,
							getString(R.string.umeng_listener_guohead_closed_by_gender),
							Integer.toString(user.getSex()));
					PrefUtil.saveHasSentGuoheadClosed(FeedActivityNew.this, true);
					break;
				default:
					break;
				}
			}
		}
	}

	/** Timeline更新Task */
	class UpdateTimelineTask extends AsyncTask<Void, Void, EventsList> {
		private long startTime;
		Activity host;
		private ResponseMessage response;

		UpdateTimelineTask(Activity act, Integer inPage) {
			host = act;
			// The inner task writes the activity's page field directly, so the task and the
			// activity share one page value.
			page = (int) inPage;
		}

		@Override
		protected void onPreExecute() {
			// Load time is measured only for first pages; startTime stays 0 for later pages and is
			// not used for them.
			if (page == 1)
				startTime = System.currentTimeMillis();//获取当前页面开始时间
			// The "more" footer is hidden while loading, and the view is set up for the requested
			// page.
			getFeedView().setFootViewAddMore(false, false, "");
			getFeedView().setFeedView(page);
		}

		@Override
		protected EventsList doInBackground(Void... objects) {
			EventsList result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(this.host);

				if (page == 1) {
					// A first page asks for 20 items with an empty cursor. Its JSON is cached for
					// onCreate to restore, along with whether it had any items.
					String json = agent.doV1EventLists(
							PrefUtil.getAuthorization(this.host), 1, 20, "", "",
							1, 0, 1);
					logger.d(json);
					result = JsonUtil.toEventsList(json, true);
					PrefUtil.saveEventsTimelineJson(this.host, json);
					PrefUtil.saveEventsTimelineDataExist(this.host, result
							.getItems().size() > 0);
				} else {
					logger.d("Received page : " + page++);
					// Later pages pass earlestViewedId as the cursor, so they continue from the
					// last loaded item.
					String json = agent.doV1EventLists(
							PrefUtil.getAuthorization(this.host), 0, 20,
							earlestViewedId, "", 1, 0, 1);
					logger.d(json);
					result = JsonUtil.toEventsList(json, true);
				}

				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(EventsList result) {
			if (response.isSuccess()) {
				updateTimestamp = System.currentTimeMillis();

				// An empty first page shows the empty state. An empty later page adds nothing, and
				// the footer below still follows hasMore.
				if (result.getItems().size() == 0 && page == 1) {
					getFeedView().setTimelineEmpty();
				} else if (result.getItems().size() > 0) {
					// The cursor comes from the last item before any null is added. PHOTO_TAG
					// events use getEventId and other types use getId.
					if (((EventsList.Event) result.getItems().get(result.getItems().size() - 1)).getType()
							.equals(EventsType.PHOTO_TAG.getValueString())) {
						earlestViewedId = ((EventsList.Event) result.getItems()
								.get(result.getItems().size() - 1)).getEventId();
					} else {
						earlestViewedId = ((EventsList.Event) result.getItems()
								.get(result.getItems().size() - 1)).getId();
					}
					logger.d("this.earlestViewedId : " + earlestViewedId);
					if (page == 1) {
						// A first page replaces the list. With no more pages a null end entry is
						// added, as onCreate does for the cache.
						getFeedView().resetTimelineAdapter();
						if (result.getItems().size() > 0
								&& !result.isHasMore()) {
							result.getItems().add(null);
						}
					}
					getFeedView().updateTimelineAdapter(result);
					if (page == 1)
						getFeedView()
								.notifyRefreshComplete(
										host.getString(R.string.text_updated_at)
												+ DataUtil
														.toTaldenixDateString(new Date(
																System.currentTimeMillis())));
				}
				// Elapsed ms since onPreExecute is sent as the feed load time, for first pages
				// only.
				if (page == 1) {
					MixPanelEvent event = new MixPanelEvent(getString(R.string.mix_panel_load_time));
					event.put(getString(R.string.mix_panel_load_time_action),
							getString(R.string.mix_panel_load_time_feed));
					event.put(getString(R.string.mix_panel_load_time_key), 
							(System.currentTimeMillis()-startTime));
					event.track(FeedActivityNew.this.getBaseContext());
				}
				
				// The footer offers "more" only while the server reports more pages.
				getFeedView().setFootViewAddMore(result.isHasMore(), true, "");
			} else {
				// On failure the footer comes back and the error is reported. A later page shows
				// the more button again and lowers page, so a retry asks for the same page; a
				// failed first page resets the list.
				getFeedView().setFootViewAddMore(true, true, "");
				ActivityUtil.handleResponse(host, response);
				if (page > 1) {
					getFeedView().setMoreButtonVisibility(View.VISIBLE);
					page--;
				} else {
					getFeedView().resetTimelineList();
				}
			}
		}

	}

	class CleanVenuesCheckinTimeTask extends AsyncTask<Void, Void, Void> {
		Activity host;

		CleanVenuesCheckinTimeTask(Activity act) {
			host = act;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Deletes check-in records that have expired as of now; the database is closed only if
			// it was opened.
			VenuesCheckinDBUtil vcDB = new VenuesCheckinDBUtil(host.getApplicationContext());
			if (vcDB.open()) {
				// The current time is passed in milliseconds, as the check-in times are stored.
				vcDB.cleanExpiredTime(System.currentTimeMillis()); //currentTime
				vcDB.close();
			}
			return null;
		}
	}

	class UpdateNewReplyTask extends AsyncTask<Void, Void, Integer> {
		Activity host;
		private ResponseMessage response;

		UpdateNewReplyTask(Activity act) {
			host = act;
		}

		@Override
		protected void onPreExecute() {
			// Clears the badge to 0 before counting, so an old number is not shown while the
			// request is running.
			setupNotificationCenterNum(0);

		}

		@Override
		protected Integer doInBackground(Void... objects) {
			int result = 0;
			try {
				APIAgent agent = ActivityUtil.getAgent(host);
				// Counts a fixed, comma-separated list of notification types rather than the list
				// used by UpdateNotificationCenterTask.
				String jsonReply = agent.doNotificationCount(
						PrefUtil.getAuthorization(host), "user,location,status,badge,tag_req,alink,friend_request");
				result = JsonUtil.toNotificationsCount(jsonReply);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (response.isSuccess()) {
				// A positive count stores false as the reply-exists state, then the badge shows
				// the count.
				if (result > 0) {
					PrefUtil.saveNotificationReplyExistState(host, false);
				}

				setupNotificationCenterNum(result);
			} else {
				ActivityUtil.handleResponse(host, response);
			}
		}
	}

	/** 删除选中Timeline片段 */
	class DeleteTimelineTask extends AsyncTask<String, Void, String> {
		Activity host;
		private ResponseMessage response;

		public DeleteTimelineTask(Activity act) {
			host = act;
		}

		@Override
		protected void onPreExecute() {
			// A blocking loading dialog is shown; it is removed in onPostExecute on both success
			// and failure.
			host.showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... ids) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(host);
				String json = agent.doStatusesDelete(
						PrefUtil.getAuthorization(this.host), ids[0]);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				Toast.makeText(host,
						host.getString(R.string.text_delete_successfully),
						Toast.LENGTH_SHORT).show();

				// After a delete the timeline is reloaded from the server rather than the row
				// being removed locally.
				getFeedView().refreshTimeline();
			} else {
				ActivityUtil.handleResponse(host, response);
			}
			host.removeDialog(DialogId.LOADING);
		}
	}

	/** 同步SNS结果 */
	class UpdateSyncSNSJsonTask extends AsyncTask<Void, Void, String> {
		Activity host;
		private ResponseMessage response;

		UpdateSyncSNSJsonTask(Activity act) {
			host = act;
		}

		@Override
		protected void onPreExecute() {
			// The stored sync settings are cleared before the request, so after a failure none are
			// kept, not old ones.
			PrefUtil.saveSyncSNSjson(this.host, "");
		}

		@Override
		protected String doInBackground(Void... objects) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(host);
				String json = agent.doSyncSetting(
						PrefUtil.getAuthorization(this.host), 0);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				PrefUtil.saveSyncSNSjson(this.host, result);
			} else {
				ActivityUtil.handleResponse(host, response);
			}
		}
	}
	
	// add like to the timeline
	class UpdateLikeTask extends AsyncTask<Void, Void, String> {
		Activity host;
		private ResponseMessage response;
		private EventsList.Event longclickTimeline;

		UpdateLikeTask(Activity act,EventsList.Event event) {
			host = act;
			longclickTimeline = event;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(host);
				String json;
				// An event already liked sends 0 and one not liked sends 1, so the request asks
				// for the opposite of the current state.
				if (longclickTimeline.isLike()) {
					json = agent.doStatusesLike(
							PrefUtil.getAuthorization(this.host),
							longclickTimeline.getId(), 0);
				} else {
					json = agent.doStatusesLike(
							PrefUtil.getAuthorization(this.host),
							longclickTimeline.getId(), 1);
				}

				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// HTTP forbidden is treated like success: the local like state is flipped and the
			// count adjusted, for example 5 likes and not liked becomes liked with 6.
			if (Response.SUCCESS.equals(response.getResponse())
					|| Response.HTTP_FORBIDDEN.equals(response.getResponse())) {
				longclickTimeline.setLike(!longclickTimeline.isLike());
				if(longclickTimeline.isLike()){
					longclickTimeline.setNumLikes(longclickTimeline.getNumLikes()+1);
					Toast.makeText(host, host.getString(R.string.text_i_like),
							Toast.LENGTH_SHORT).show();
				}else{
					longclickTimeline.setNumLikes(longclickTimeline.getNumLikes()-1);
					Toast.makeText(host,
							host.getString(R.string.text_cancel_like),
							Toast.LENGTH_SHORT).show();
				}
				// Refreshes the adapter with no new list, so the changed event is redrawn.
				getFeedView().updateTimelineAdapter(null);
			} else {
				ActivityUtil.handleResponse(host, response);
			}
		}
	}

	private class FeedBroadcastExecuter extends ReceiverExecuter {
		public FeedBroadcastExecuter(Activity context) {
			// Handler methods are chosen by their RExecuterAttr actions; one method can serve
			// several actions.
			super(context, null);
		}

		@RExecuterAttr(handleAction = { "com.taldenix.android.intent.action.NEW_FEED",
				"com.taldenix.android.intent.action.REFRESH_VENUE_RECENT",
				"com.taldenix.android.intent.action.REFRESH_VENUE_TIP" })
		public void onRefreshVenue(Context context, Intent intent) {
			// Only marks the data as stale; the reload happens on the next onResume rather than at
			// once.
			updateTimestamp = 0L;
		}

		/**
		 * 重新获取位置信息
		 * 
		 * @param context
		 * @param intent
		 */
		@RExecuterAttr(handleAction = { "com.taldenix.android.intent.action.REFRESH_LOCATION" })
		public void onRefreshLocation(Context context, Intent intent) {
			logger.e("Updated location!");
			updateLocation();
		}
		
		@RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS_NUM")
		void updateNotificationCenter(Context context, Intent intent) {
			// A missing extra counts as 0, which clears the badge.
			int result = intent.getIntExtra("notifications_num", 0);
			logger.d("Receive Notification Center Num:" + result);
			setupNotificationCenterNum(result);
		}
		
		/**
		 * 刷新feed页面
		 */
		@RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_TAB")
		public void refreshCurrentTab(){
			feedView.refreshTimelineTab();
		}

		@RExecuterAttr(handleAction = { "com.taldenix.android.intent.action.LOGGED_OUT",
				"com.taldenix.android.intent.action.FINISH" })
		void exitApplication(Context context, Intent intent) {
			// Logout and FINISH broadcasts close this screen.
			finish();
		}

		// update notifications center
		@RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS")
		void updateNotificationCenter2(Context context, Intent intent) {
			logger.d("Updated Notifications!");
			updateNotificationCenterMain();
		}

	}

	/**
	 * 检查AC是否有新消息
	 */
	private void checkForACHasNew() {
		logger.d("checkForACHasNew");
        // The timestamp is set before the guard, so the expiry window restarts even when a
        // previous check is still running.
        updateACTimestamp = System.currentTimeMillis();
        if(!ActivityUtil.checkTask(acCheckNewTask)) {
        	acCheckNewTask = new ACCheckNewAsyncTask(this, new ACCheckNewAsyncTask.ACNotiUpdater() {
        		@Override
        		public void onACHasNew(boolean isHasNew) {
        			// A new AC notice is stored in preferences. Its background is used only when
        			// the badge shows no number, so numeric counts take priority.
        			if(isHasNew) {
        				PrefUtil.saveNotificationAC(FeedActivityNew.this, true);
        				if(TextUtils.isEmpty(tv_notification_center_num.getText()))
        					tv_notification_center_num.setBackgroundResource(R.drawable.bg_notification_center_ac_new);
        				}
        			}
        	}).execute();
        }
	}
	
	private class GetFollowNumtask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				// Both requests are queued on one helper and sent together by call(); their
				// responses are read only after that.
				ApiResponse<UserFriends> FollowersRequest = helper.requestApi(new FollowersListRequest(userId, 1, "20131111", 0));
				ApiResponse<UserFriends> FollowingsRequest = helper.requestApi(new FollowingsListRequest(userId, 1, "20131111", 0));
				
				if (helper.getSize() > 0) {
					helper.call();
				}
				
				TDFunctions tdFunctions = ActivityUtil.getTDFunctions(getBaseContext());
				int followers_num=FollowersRequest.getResponse().getItemsNum();
				int following_num=FollowingsRequest.getResponse().getItemsNum();
				// Follower counts go into buckets: 0, 1-10, 11-50, 51-100, 101-200, 201-300,
				// 301-500, else the more-than-500 label. For example, 75 is sent as "51-100".
				if (followers_num == 0)
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followersnumber, "0");
				else if(followers_num > 0 && followers_num <= 10)
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followersnumber, "1-10");
				else if(followers_num > 10 && followers_num <= 50) 
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followersnumber, "11-50");
				else if(followers_num > 50 && followers_num <= 100) 
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followersnumber, "51-100");
				else if(followers_num > 100 && followers_num <= 200) 
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followersnumber, "101-200");
				else if(followers_num > 200 && followers_num <= 300) 
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followersnumber, "201-300");
				else if(followers_num > 300 && followers_num <= 500) 
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followersnumber, "301-500");
				else
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followersnumber, R.string.td_label_morethan500);
				
				// Followings use the same buckets under their own event name.
				if (following_num == 0)
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followingnumber, "0");
				else if(following_num > 0 && following_num <= 10)
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followingnumber, "1-10");
				else if(following_num > 10 && following_num <= 50) 
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followingnumber, "11-50");
				else if(following_num > 50 && following_num <= 100) 
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followingnumber, "51-100");
				else if(following_num > 100 && following_num <= 200) 
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followingnumber, "101-200");
				else if(following_num > 200 && following_num <= 300) 
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followingnumber, "201-300");
				else if(following_num > 300 && following_num <= 500) 
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followingnumber, "301-500");
				else
					tdFunctions.onEvent(getBaseContext(), R.string.td_envet_followingnumber, R.string.td_label_morethan500);
				
				System.out.println(FollowersRequest.getResponse().getItemsNum()+"  "+FollowingsRequest.getResponse().getItemsNum());
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
					response = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(response.isSuccess()) {
				// Only a successful run stores the time, so onResume keeps retrying at most once
				// per resume until one succeeds.
				PrefUtil.setLastGetFollow(getBaseContext(), System.currentTimeMillis());
			} 
		}
		
	}
	
	/** 从服务器获取是否显示新功能引导 */
	class WhatsNewTask extends AsyncTask<Void, Void, Boolean> {
		Activity host;
		private ResponseMessage response;

		WhatsNewTask(Activity act) {
			host = act;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			try {
				APIAgent agent = ActivityUtil.getAgent(host);
				PackageManager manager = host.getPackageManager();
				// If the package info lookup fails, versionCode stays 0 and the request is still
				// sent.
				int versionCode = 0;
				try {
					versionCode = manager.getPackageInfo(host.getPackageName(),
							0).versionCode;
				} catch (Exception e) {
				}

				String json = agent.doVerifyCredentials(
						PrefUtil.getAuthorization(this.host), versionCode);
				// The guide decision is the "show_guide" boolean from the credentials reply; a
				// missing key throws and becomes an error response.
				result = new JSONObject(json).getBoolean("show_guide");
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (response.isSuccess()) {
				
				if (result && hasNewFeature) {
				}
			} else {
				ActivityUtil.handleResponse(host, response);
			}
		}
	}

	interface AsyncTaskListener {
		void beginExecute();

		void endExecute();

		void onPostExecute();

		void onPreExecute();
	}

	/**
	 * 点击头部返回，显示侧滑栏
	 * @param v
	 */
	public void onTopBarClick(View v) {
		// A click on left_layout opens or closes the sliding menu; other ids are ignored.
		switch (v.getId()) {
		case R.id.left_layout:
			toggleMenu();
			break;
		}
	}

}
