/*
 * Shows a paged list of notifications loaded from the API and, when an item is tapped, marks it
 * read on the server and opens a screen picked by its link type. Each AsyncTask is started through
 * a do* method, which starts nothing while ActivityUtil.checkTask reports the previous task of
 * that kind as still running. doUpdateNotification and UpdateNotificationTask share the paging
 * state in page and last_id. The click listener fills link, p_id, n_id and f_id before the
 * mark-read or status-lookup task reads them. Results from the opened screens come back through
 * onActivityResult, which usually flags matching items as read in the loaded list.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.ad.AdFunctions;
import com.taldenix.android.ad.AdFunctionsFactory;
import com.taldenix.android.adapter.NotificationNewAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.RExecuterAttr;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.NotificationUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.NotificationNewType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.NotificationNew;
import com.taldenix.android.nativeapp.model.NotificationsNew;
import com.taldenix.android.nativeapp.model.StatusesShow;
import com.taldenix.android.usersummary.UserSummaryUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 功能:Notification最新通知页面
 *
 */
public class NotificationViewActivity extends Activity {
	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * Set true once the session id is known to be current. ALINK taps are ignored while it is
	 * false, because MarkNotificationReadTask may append the session id to those links.
	 */
	public boolean isGetSIdFinished = false;
	
	/**
	 * Built with this activity as its target and released in onDestroy.
	 */
	private ReceiverExecuter executor;
	private TaldeNixApplication application;
	
	/**
	 * Index of the item last matched in onActivityResult; it is only read there.
	 */
	private int removeNotifPosition;

	private NotificationNewAdapter notificationListAdapter;
	/**
	 * Link of the most recently tapped item. MarkNotificationReadTask reads it both in the
	 * background and after it finishes, to choose the server call and the screen to open.
	 */
	private NotificationNew.Link link;
	private View loadingView;

	private ListView notificationListView;
	private View noResultView;
	private Button showMoreButton;

	private View title;
	private TextView topRightView;
	private ViewGroup ll_ad_wrapper;

	private AdFunctions mogoViewFunctions;

	/**
	 * p_id holds the link value for STATUS and VENUELIST taps, f_id the value for USER taps, and
	 * n_id the tapped notification's id.
	 */
	private String p_id;
	private String n_id;
	private String f_id;

	/**
	 * One-based page counter. A value of 1 means the next load replaces the list; it goes up by
	 * one after each successful load.
	 */
	private int page = 1;
	/**
	 * Page size for the first request; later requests use SHOW_NUM. Both are 15.
	 */
	private static int FIRST_SHOW_NUM = 15;
	private static int SHOW_NUM = 15;
	/**
	 * Id of the last item loaded, sent as the cursor for the next page; null starts from the
	 * newest item.
	 */
	private String last_id;
	/**
	 * Handles to running tasks, kept so each do* method can skip starting a duplicate.
	 */
	private AsyncTask<Void, Void, StatusesShow> gotoCommentFromNotification;
	private AsyncTask<String, Void, Void> markNotificationReadTask;
	private AsyncTask<Void, Void, NotificationsNew> updateNotificationTask;
	private AsyncTask<Void, Void, Void> markAllNotificationReadTask;
	private ExitReceiver signOutReceiver;
	private AsyncTask<Void, Void, Void> updateAccountSidTask;
    /**
     * Time of the last successful load. onResume forces a reload once
     * ActivityUtil.checkDataExpired reports it as stale.
     */
    private long updateTimestamp;

	/**
	 * Start of the first-load timing. It is set to 0 once the event is reported or a load fails,
	 * so the time is reported at most once.
	 */
	private long startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		executor = new ReceiverExecuter(this, this, ReceiverExecuter.getDefaultMonitor());
		application = (TaldeNixApplication) getApplication();

		// The exit receiver is registered once here and unregistered in onDestroy.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		setContentView(R.layout.notification);

		ll_ad_wrapper = (ViewGroup) findViewById(R.id.ll_ad_wrapper);

		notificationListView = (ListView) findViewById(R.id.notification_list_view_timeline);
		noResultView = findViewById(R.id.no_notif_result);
		title = findViewById(R.id.layout_title);
		title.setClickable(true);
		// Tapping the title opens the feed, broadcasts the refresh action and closes this screen.
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotificationViewActivity.this,
						FeedActivityNew.class);
				NotificationViewActivity.this.startActivity(intent);
				sendBroadcast(new Intent(
						"com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS"));
				NotificationViewActivity.this.finish();
			}
		});

		//底部 显示更多 视图
		View loadingLayout = LayoutInflater.from(this).inflate(
				R.layout.loading, null);
		// The footer inflated here holds the loading indicator and the show-more button. It is
		// added to the list as a non-selectable footer further down.
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout
				.findViewById(R.id.button_show_more);

		topRightView = (TextView) findViewById(R.id.main_top_btn_right);
		// The right button is widened to fit its "mark as read" text; onTopBarClick handles its
		// clicks.
		ViewGroup.LayoutParams params = topRightView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		topRightView.setLayoutParams(params);
		topRightView.setTextSize(14);
		topRightView.setText(getResources()
				.getString(R.string.text_mark_as_read));

		notificationListAdapter = new NotificationNewAdapter(this);

		notificationListView.addFooterView(loadingLayout, null, false);
		notificationListView.setAdapter(notificationListAdapter);
		notificationListView.setSmoothScrollbarEnabled(true);

		notificationListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						NotificationNew notificationSingle;
											
						// Locks on the same adapter monitor that is used when the list is cleared
						// and when items are flagged read, so the item is read while no other
						// change is under way.
						synchronized (notificationListAdapter) {
							if (notificationListAdapter.getCount() < position) {
								return;
							}
							notificationSingle= (NotificationNew) notificationListAdapter.getItem(position);
						}
						
						// A STATUS link first needs a status lookup, which picks the comment
						// screen. Every other known type goes through the mark-read task, and that
						// task opens the screen once it succeeds.
						link = notificationSingle.getLink();
						if (!(TextUtils.isEmpty(link.getType()))) {
							logger.d(link.getType());
							if (link.getType().equals(
									NotificationNewType.STATUS.getName())) {
								p_id = link.getValue();
								n_id = notificationSingle.getId();
								logger.d("in status");
								doGotoCommentFromNotification();

							} else if (link.getType().equals(
									NotificationNewType.USER.getName())) {
								f_id = link.getValue();
								n_id = notificationSingle.getId();
								doMarkNotificationRead(n_id);
							} else if (link.getType().equals(
									NotificationNewType.BADGE.getName())) {
								n_id = notificationSingle.getId();
								doMarkNotificationRead(n_id);
							} else if (link.getType().equals(
									NotificationNewType.LOCATION.getName())) {
								n_id = notificationSingle.getId();
								doMarkNotificationRead(n_id);
							} else if (link.getType().equals(
									NotificationNewType.TAG_REQUEST.getName())) {
								n_id = notificationSingle.getId();
								doMarkNotificationRead(n_id);
							} else if(link.getType().equals(NotificationNewType.ALINK.getName())){
								// An ALINK tap does nothing until the session refresh has
								// finished.
								if(isGetSIdFinished){
									n_id = notificationSingle.getId();
									doMarkNotificationRead(n_id);
								}
								
							}else if(link.getType().equals(NotificationNewType.VENUELIST.getName())){
								p_id = link.getValue();
								n_id = notificationSingle.getId();
								doMarkNotificationRead(n_id);
							}
							else if(link.getType().equals("follower")){
								n_id = notificationSingle.getId();
								doMarkNotificationRead(n_id);
							}
							// Reached for every non-empty link type, including types that matched
							// no branch.
							setResult(RESULT_OK);
							
						}
							
					}
				});
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUpdateNotification(false);
			}
		});
		updateTimestamp = System.currentTimeMillis();

		//从Notification进来时,清除回复提示状态并取消通知
		NotificationsNew notiJie = (NotificationsNew) getIntent().getSerializableExtra("jie_notification");
		// Launched from the system notification: the reply-pending flag is cleared and
		// notification 1003 is cancelled.
		if(notiJie!=null){
			PrefUtil.saveNotificationReplyExistState(this, false);
			NotificationUtil.cancel(NotificationViewActivity.this, 1003);
		}
		
		// The delegate adds the ad view to ll_ad_wrapper and removes it from there, and reports ad
		// clicks as an event. The ad is only initialised when isReal is true.
		mogoViewFunctions = AdFunctionsFactory.newInstanceMOGO(
				new AdFunctions.AdDelegate() {
					@Override
					public void onRemoveAd(View view) {
						ll_ad_wrapper.removeAllViews();
					}

					@Override
					public void onAddAd(View view) {
						ll_ad_wrapper.addView(view);
					}

					@Override
					public void onAdClicked(View view, String adText) {
						TDFunctions tdFunctions = ActivityUtil
								.getTDFunctions(NotificationViewActivity.this);
						tdFunctions.onEvent(NotificationViewActivity.this,
								R.string.td_ad_click,
								R.string.td_notificationad_click);
					}

					@Override
					public String onSetAdUnitId() {
						return null;
					}

					@Override
					public ViewGroup.LayoutParams onResetLayoutParams() {
						return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				}, this);
		if (mogoViewFunctions.isReal())
			mogoViewFunctions.init(this);

		// The first load is forced, so paging starts at page 1 with no cursor.
		doUpdateNotification(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page when the data has gone stale while the screen was in the
		// background.
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateNotification(true);
		}

		// Refreshes the session when the application asks for it or the stored session time has
		// expired. Otherwise ALINK taps are enabled at once.
		if (application.ifForceRefresh()
				|| (ActivityUtil.checkSIDExpired(application.getSidTimeStamp()))) {
			doUpdateAccountSid();
		} else {
			isGetSIdFinished = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down in this order: the adapter observer, then the receiver, then the executor.
		notificationListAdapter.removeObserver();
		unregisterReceiver(signOutReceiver);
		executor.release();
	}

	/**
	 * Skipped while a refresh is already running.
	 */
	private void doUpdateAccountSid() {
		if (!ActivityUtil.checkTask(updateAccountSidTask)) {
			updateAccountSidTask = new UpdateAccountSidTask().execute();
		}
	}

	/**
	 * A forced call resets paging, so onPreExecute clears the list. A plain call continues from
	 * last_id. Example: after two successful loads page is 3 and last_id is the id of item 30, so
	 * show more asks for 15 items after it.
	 */
	private void doUpdateNotification(boolean force) {
		if (!ActivityUtil.checkTask(updateNotificationTask)) {
			if (force) {
				page = 1;
				last_id = null;
			}
			updateNotificationTask = new UpdateNotificationTask().execute();
		}
	}

	private void doMarkAllNotificationRead() {
		if (!ActivityUtil.checkTask(markAllNotificationReadTask)) {
			markAllNotificationReadTask = new MarkAllNotificationReadTask()
					.execute();
		}
	}

	private void doMarkNotificationRead(String id) {
		if (!ActivityUtil.checkTask(markNotificationReadTask)) {
			markNotificationReadTask = new MarkNotificationReadTask()
					.execute(id);
		}
	}

	private void doGotoCommentFromNotification() {
		if (!ActivityUtil.checkTask(gotoCommentFromNotification)) {
			gotoCommentFromNotification = new GotoCommentFromNotification()
					.execute();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Id 7001 is the item added in onCreateOptionsMenu. It is disabled while the list is
		// empty, because there is nothing to mark read.
		MenuItem item = menu.findItem(7001);
		if (notificationListAdapter.isEmpty()) {
			item.setEnabled(false);
		} else {
			item.setEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdateNotification(true);
			break;

		case MenuItemId.MARK_AS_READ:
			doMarkAllNotificationRead();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 7001,
				0, R.string.text_mark_as_read);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back broadcasts the refresh action before finishing and consumes the key. Every other
		// key goes to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS"));
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Only the loading dialog is built here; other ids go to the default handling.
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Null data forces a full reload. With an id and no pid, the first item with that id
			// is set to status 1. With a pid, every STATUS item whose link value equals pid is set
			// to status 1.
			case RequestCodeId.READ_NOTIFICATION:
				if (data == null) {
					logger.d("data=null!");
					doUpdateNotification(true);
				} else {
					String nid = data.getStringExtra("id_notifications");
					if (!TextUtils.isEmpty(nid)) {
						String pid = data.getStringExtra("pid");
						if (TextUtils.isEmpty(pid)) {
							synchronized (notificationListAdapter) {
								NotificationNew e;
								for (int i = 0; i < notificationListAdapter
										.getCount(); i++) {
									e = notificationListAdapter.getItem(i);
									if (e.getId().equals(nid)) {
										removeNotifPosition = i;
										if (removeNotifPosition < notificationListAdapter.getCount()) {
											notificationListAdapter.getItem(
													removeNotifPosition).setStatus(1);
										}
										break;
									}
								}								
							}
							
						}else{
							synchronized (notificationListAdapter) {
								NotificationNew e;
								// Scans from the end and does not stop at a match, because several
								// notifications can point to the same status.
								for (int i = notificationListAdapter.getCount()-1; i >= 0; i--) {
									e = notificationListAdapter.getItem(i);
									if (e.getLink().getType().equals(NotificationNewType.STATUS.getName()) && e.getLink().getValue().equals(pid)) {
										removeNotifPosition = i;	
										if (removeNotifPosition < notificationListAdapter
												.getCount()) {
											notificationListAdapter.getItem(
													removeNotifPosition)
													.setStatus(1);
										}
									}
								}							
							}
						}							
					}
					// Redraws the list even when no id came back.
					notificationListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				// Any other request code reloads the list from the first page.
				doUpdateNotification(true);
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removes the managed loading dialog before the state is saved, so the dialog is not
		// rebuilt when the activity is restored.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		logger.d("adview.notify");
	}

	/**
	 * Only the right button acts; clicks on other ids are ignored.
	 */
	public void onTopBarClick(View view) {
		switch (view.getId()) {
		case R.id.main_top_btn_right:
			doMarkAllNotificationRead();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the REFRESH_NOTI_TAB action by marking everything read, which on success also
	 * reloads the first page.
	 */
	@RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_NOTI_TAB")
	public void refreshCurrentTab(Context content, Intent intent) {
		doMarkAllNotificationRead();
	}

	public class UpdateNotificationTask extends
			AsyncTask<Void, Void, NotificationsNew> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// A first-page load empties the list before fetching. Later pages append to it.
			if (page == 1) {
				synchronized (notificationListAdapter) {
					notificationListAdapter.clear();
					notificationListAdapter.notifyDataSetChanged();
				}
			}
			notificationListView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			// The show-more button stays hidden while loading. onPostExecute shows it again only
			// when the server reports more items.
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected NotificationsNew doInBackground(Void... arg0) {
			NotificationsNew result = null;
			try {
				APIAgent agent = ActivityUtil
						.getAgent(NotificationViewActivity.this);

				// Requests 15 items after last_id for the notification types in the new list; a
				// null last_id starts at the newest item.
				String json = agent.doNotificationGetNew20121026(PrefUtil
						.getAuthorization(NotificationViewActivity.this),
						last_id, page == 1 ? FIRST_SHOW_NUM : SHOW_NUM,
								NotificationNewType.toTypesForNewList());
				logger.d(json);
				result = JsonUtil.toNotificationsNew(json);

				// The response is stored in the task and checked in onPostExecute. Any exception,
				// including a JSON parse error, becomes an error response.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(NotificationsNew result) {
			if (response.isSuccess()) {
                updateTimestamp = System.currentTimeMillis();
                PrefUtil.saveNotificationReplyExistState(NotificationViewActivity.this, false);
				// An empty page only shows the no-result view when it is the first page. An empty
				// later page leaves the list as it is.
				if (result.getItems() == null || result.getItems().size() < 1) {
					if (page == 1) {
						noResultView.setVisibility(View.VISIBLE);
					}
				} else {
					// The last item's id becomes the cursor for the next page.
					last_id = result.getItems().get(result.getItems().size() - 1).getId();
					notificationListAdapter.addAll(result.getItems());
					notificationListAdapter.notifyDataSetChanged();
					
					if (result.isHasMore() == false) {
						showMoreButton.setVisibility(View.GONE);
					} else {
						showMoreButton.setVisibility(View.VISIBLE);
					}
				}
				// A successful load cancels notification 1003.
				NotificationUtil.cancel(NotificationViewActivity.this, 1003);
				
				// Reports the time from onCreate to the first page arriving. Example: created at
				// 1000 ms, loaded at 1800 ms, so 800 is sent and startTime is cleared.
				if (page == 1 && startTime>0){
					MixPanelEvent event = new MixPanelEvent(getString(R.string.mix_panel_load_time));
					event.put(getString(R.string.mix_panel_load_time_action), getString(R.string.mix_panel_load_time_notification_center));
					event.put(getString(R.string.mix_panel_load_time_key), System.currentTimeMillis() - startTime);
					event.track(getBaseContext());
					startTime=0;
				}
				// Goes up even when the page was empty.
				page++;
			} else {
				// Cleared on failure, so a later successful load does not report a time that
				// includes the failed attempt.
				startTime=0;
				ActivityUtil.handleResponse(NotificationViewActivity.this,
						response);
			}
			// The loading view is hidden on both paths.
			loadingView.setVisibility(View.GONE);
			ll_ad_wrapper.invalidate();
		}
	}

	public class GotoCommentFromNotification extends
			AsyncTask<Void, Void, StatusesShow> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected StatusesShow doInBackground(Void... objects) {
			StatusesShow result = null;
			try {
				APIAgent agent = ActivityUtil
						.getAgent(NotificationViewActivity.this);
				// Builds a multi-API request for status p_id with version 20121017 that also
				// carries n_id. Only the first result in the returned array is parsed.
				String json = JsonUtil.notificationViewStatusJsonArray(p_id,
						20121017, n_id);
				json = agent.doMultiapi(
						PrefUtil.getAuthorization(NotificationViewActivity.this),
						json);
				logger.d(json);
				JSONArray jsonArray = JsonUtil
						.toMultiapiResultJsonArray(json);

				result = JsonUtil
						.toStatusesShowApiver20121017(jsonArray.getString(0));

				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(StatusesShow result) {
			if (response.isSuccess()) {


				// PHOTO, CHECKIN, SHOUT and WITH statuses open the new comment screen by post id,
				// and TIP opens the older comment screen with a CommonEvent. Any other type opens
				// nothing.
				if (EventsType.PHOTO.getValueString().equals(result.getType())
						|| EventsType.CHECKIN.getValueString().equals(result.getType())
						|| EventsType.SHOUT.getValueString().equals(result.getType())
						|| EventsType.WITH.getValueString().equals(result.getType())) {
					Intent intent = new Intent(NotificationViewActivity.this,
							CmmentNewActivity.class);
					intent.putExtra("post_id", result.getPostId());
					intent.putExtra("id_notifications", n_id);
					startActivityForResult(intent,
							RequestCodeId.READ_NOTIFICATION);

				} else if (EventsType.TIP.getValueString().equals(
								result.getType())) {
					Intent intent = new Intent(NotificationViewActivity.this, CommentActivity.class);
					intent.putExtra("common_event",
							new CommonEvent(result));
					intent.putExtra("id_notifications", n_id);				
					startActivityForResult(intent,
							RequestCodeId.READ_NOTIFICATION);
				}
			} else if (response.getResponse() == Response.JSON_ERROR) {
				Toast.makeText(NotificationViewActivity.this,
						getString(R.string.notification_list_error),
						Toast.LENGTH_LONG).show();
			} else {
				ActivityUtil.handleResponse(NotificationViewActivity.this,
						response);
			}
			// The loading dialog is removed whichever branch ran.
			removeDialog(DialogId.LOADING);
		}
	}

	public class MarkAllNotificationReadTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				APIAgent agent = ActivityUtil
						.getAgent(NotificationViewActivity.this);
				// A null id together with "all" marks every notification read in a single call.
				String json = agent.doNotificationDel(PrefUtil
						.getAuthorization(NotificationViewActivity.this), null,
						"all");
				logger.d(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void object) {
			// On success, listeners are told to refresh, the caller gets RESULT_OK and the list
			// reloads from the first page.
			if (response.isSuccess()) {
				sendBroadcast(new Intent(
						"com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS"));
				setResult(RESULT_OK);
				doUpdateNotification(true);
			} else {
				ActivityUtil.handleResponse(NotificationViewActivity.this,
						response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	public class MarkNotificationReadTask extends
			AsyncTask<String, Void, Void> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// TAG_REQUEST items skip the server call but still count as success, so the tag
				// request screen opens.
				if (!link.getType().equals(
						NotificationNewType.TAG_REQUEST.getName())) {
					final String id = params[0];
					APIAgent agent = ActivityUtil
							.getAgent(NotificationViewActivity.this);
					String json = agent.doNotificationDel(PrefUtil
							.getAuthorization(NotificationViewActivity.this),
							id, null);
					logger.d(json);
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void object) {
			// Opens a screen chosen by the link type. Each screen except the venue list is started
			// for READ_NOTIFICATION with the notification id, so onActivityResult can flag the
			// item read.
			if (response.isSuccess()) {
				logger.d("TYPE:" + link.getType());
				if (link.getType().equals(NotificationNewType.USER.getName())) {
					// Opens the user summary for f_id and passes n_id along.
					UserSummaryUtil.jumpToUserSummaryPage(NotificationViewActivity.this, f_id, null,
							null, true, 4003 ,n_id);					
				} else if (link.getType().equals(NotificationNewType.BADGE.getName())) {
					Intent intent = new Intent(NotificationViewActivity.this,
							BadgeShowActivity.class);
					intent.putExtra("source_name", Source.NOTIFICATION_CENTER); 
					intent.putExtra("isuserbadge", true);
					intent.putExtra("badge_id", link.getValue());
					intent.putExtra("uid", PrefUtil.getUserId(NotificationViewActivity.this));
					intent.putExtra("id_notifications", n_id);
					startActivityForResult(intent,RequestCodeId.READ_NOTIFICATION);
				} else if (link.getType().equals(
						NotificationNewType.LOCATION.getName())) {

					Intent intent = new Intent(NotificationViewActivity.this,
							VenueSummaryActivity.class);
					intent.putExtra("guid", link.getValue());
					intent.putExtra("id_notifications", n_id);
					startActivityForResult(intent,
							RequestCodeId.READ_NOTIFICATION);

				} else if (link.getType().equals(
						NotificationNewType.TAG_REQUEST.getName())) {
					Intent intent = new Intent(NotificationViewActivity.this,
							TagMeRequestActivity.class);
					intent.putExtra("id_notifications", n_id);
					intent.putExtra("pid", link.getValue());
					startActivityForResult(intent,
							RequestCodeId.READ_NOTIFICATION);
				} else if (link.getType().equals(
						NotificationNewType.ALINK.getName())){
					String value = link.getValue();
					// A value that is not a URL is only logged and no screen opens. A taldenix URL
					// gets the session id appended before it is loaded.
					if(DataUtil.isUrl(value)){
						
						if(DataUtil.isTaldenixUrl(value)){					
							value = ActivityUtil.addSID(application, value);							
						}
						Intent targetIntent = new Intent(NotificationViewActivity.this,
								JPWebViewActivity.class);					
						targetIntent.putExtra("contribution_url",
								value);
						targetIntent.putExtra("id_notifications", n_id);
						startActivityForResult(targetIntent, RequestCodeId.READ_NOTIFICATION);
					}else {
						logger.e("URL:"+value+"-->is not valid");
					}
					
					
				} else if (link.getType().equals("follower")){
					logger.d("Friend_Request");
					Intent targetIntent = new Intent(NotificationViewActivity.this,
							FriendRequestActivity.class);					
					targetIntent.putExtra("id_notifications", n_id);
					startActivityForResult(targetIntent, RequestCodeId.READ_NOTIFICATION);
					
				} else if (link.getType().equals(
						NotificationNewType.VENUELIST.getName())){
					logger.d("VENUELIST");
					Intent targetIntent = new Intent(NotificationViewActivity.this,
							VenueListShowActivity.class);	
					// Only the venue list id is passed; no notification id is sent.
					targetIntent.putExtra("venuelist_id", p_id);
					startActivityForResult(targetIntent, RequestCodeId.READ_NOTIFICATION);
				}
			} else {
				ActivityUtil.handleResponse(NotificationViewActivity.this,
						response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	private class UpdateAccountSidTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
			// ALINK taps stay ignored from the start of the refresh until it succeeds.
			isGetSIdFinished = false;
		}

		@Override
		protected Void doInBackground(Void... objects) {
			try {
				APIAgent agent = ActivityUtil
						.getAgent(NotificationViewActivity.this);
				String json = agent
						.doAccountLogin(PrefUtil
								.getAuthorization(NotificationViewActivity.this));
				// The login response must hold a session_id; a missing key throws and ends up as
				// an error response.
				JSONObject sidObject = new JSONObject(json);
				application.setSid(sidObject.getString("session_id"));
				isGetSIdFinished = false;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (response.isSuccess()) {
				// ALINK taps are enabled only after the new session id is stored, and the refresh
				// time is recorded.
				isGetSIdFinished = true;
				application.setSidTimeStampToNow();
			} else {
				ActivityUtil.handleResponse(NotificationViewActivity.this, response);
				// On failure the session timestamp is reset to 0 and isGetSIdFinished stays false,
				// so ALINK taps remain ignored until a later refresh succeeds.
				application.setSidTimeStamp(0);
			}
			removeDialog(DialogId.LOADING);
		}
	}

}
