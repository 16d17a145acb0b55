/*
 * Builds and submits a status post made of free text, an optional place, optional friends, an
 * optional activity icon picked from a paged grid, a privacy level and a set of sync targets.
 * onCreate wires the views, then fills the sync target list from JSON cached in preferences, or
 * from the server through UpdateSyncSettingTask when there is no usable cache. The place comes
 * back through preferences read in onStart, and friends come back through onActivityResult. The
 * post button copies the trimmed text into status and runs ShoutTask, which sends everything in
 * one request, records analytics, opens the feed screen on success and finishes. The
 * synCheckButtons list is shared by the three tasks and the privacy listener, and each rebuild
 * keeps the checked state of targets that already existed.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.MyViewPagerAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityIconUtil;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.SharetoWechatUtils;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.commons.api.StatusAddRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsRemoveApiRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsSettingApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.RecentWithFriends;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.privacy.PrivacySynLayout;
import com.taldenix.android.privacy.SynCheckButton;
import com.mobclick.android.MobclickAgent;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ShoutActivity extends Activity {
	private final Logger logger = Logger.getInstance(getClass());
	private PrivacySynLayout privacySynLayout;//同步列表的布局
	private Button shoutButton;//转播按钮
	/**
	 * Each task field keeps the last started instance, and new work starts only when
	 * ActivityUtil.checkTask returns false for it.
	 */
	private AsyncTask<Void, Void, FeedBack> shoutTask;//签到线程
	private AsyncTask<Void, Void, List<SyncSetting>> updateSyncSettingTask;//更新同步社交工具列表的线程
	private AsyncTask<Void, Void, Void> removeSNSTask;
	private EditText shoutEdit;
	private TextView leftText;
	private TextView rightText;
	private TextView tip_txt;
	private TextView tittle;
	private View backLayout;
	/**
	 * Place fields. null means no place: resetLeftButton clears them, and onStart fills them from
	 * preferences.
	 */
	private String guid;
	private String lat;
	private String lon;
	/**
	 * Trimmed copy of the text, taken when the post button is tapped. ShoutTask and the success
	 * analytics read this copy, not the EditText.
	 */
	private String status = "";

	/**
	 * The friends picked in WithSomeonePickActivity. usersJson holds the same selection as the
	 * JSON string sent with the post, and it is "" when there are none.
	 */
	private RecentWithFriends users;
	private ViewPager vp;
	private LinearLayout cirsLayout;
	private List<SynCheckButton> synCheckButtons;//同步社交工具列表
	/**
	 * Set in ShoutTask.doInBackground from the adapter's current selection, and "" when nothing is
	 * selected. It is read again after posting for the icon analytics.
	 */
	public String iconId;

	List<ActivityIcon> aIcons;
	MyViewPagerAdapter pagerAdapter;
	/**
	 * Number of icon pages, at eight icons per page rounded up.
	 */
	int pageNum;
	private ExitReceiver signOutReceiver;
	/**
	 * 0 makes the EDIT_STATUS_ADD dialog act on the place, and 2 on the friends. onCreateDialog
	 * treats any non-zero value as friends.
	 */
	private int EDIT_STATUS_ADD_TYPE;
	List<View> views;
	private TDFunctions tdFunctions;
	private String usersJson;
	/**
	 * Intent extras used only as analytics source labels. When they are empty, "Other" and
	 * R.string.td_other are used instead.
	 */
	private String mixpanelSourceStr;
	private String tdSourceStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so it comes before the layout is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The receiver registered here is unregistered in onDestroy.
		if(signOutReceiver==null){
			signOutReceiver = new ExitReceiver(ShoutActivity.this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		PrefUtil.setIsCheckIn(ShoutActivity.this, false);

		tdFunctions = ActivityUtil.getTDFunctions(ShoutActivity.this);
		setContentView(R.layout.status_add);
		mixpanelSourceStr = getIntent().getStringExtra("source_name_new_v1");
		tdSourceStr = getIntent().getStringExtra("td_key_source");
		vp = (ViewPager)findViewById(R.id.main_viewPager);
		cirsLayout = (LinearLayout)findViewById(R.id.circleViews_linearLayout);
		tip_txt = (TextView)findViewById(R.id.with_tip);
		shoutEdit = (EditText)findViewById(R.id.check_in_edit);
		shoutButton = (Button)findViewById(R.id.check_in_post_button_quick);
		tittle = (TextView)findViewById(R.id.title);
		tittle.setText(R.string.text_shout);
		leftText = (TextView)findViewById(R.id.left_txt);
		rightText = (TextView)findViewById(R.id.right_txt);
		backLayout = findViewById(R.id.left_layout);
		// The on-screen back control always asks to discard. The hardware back key in onKeyDown
		// finishes at once when the text is empty.
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DialogId.DISCARD_TEXT);
			}
		});
		// resetLeftButton also blanks the place stored in preferences, so onStart, which runs
		// after onCreate, does not pick up a place left from an earlier screen.
		resetLeftButton();
		resetRightButton();
		setAIconSelectLayout();
		// The list must exist before doUpdateSyncList runs at the end of onCreate, because that
		// method merges the rebuilt buttons into it.
		synCheckButtons = new ArrayList<SynCheckButton>();
		// Only the button background changes here. An empty field does not disable posting,
		// because doShout checks for empty text and shows a toast.
		shoutEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					shoutButton.setBackgroundResource(R.drawable.btn_post_selector);
				} else {
					shoutButton.setBackgroundResource(R.drawable.btn_post_enable);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});

		shoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(!TextUtils.isEmpty(mixpanelSourceStr)){
					MixPanelEvent event = new MixPanelEvent("Post-Button");
					event.put("source", mixpanelSourceStr);
					event.track(getBaseContext());
				}
				// Hides the soft keyboard before the loading dialog appears.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(shoutEdit.getWindowToken(), 0);
				// The text is trimmed, so input made only of spaces counts as empty in doShout.
				status = shoutEdit.getEditableText().toString().trim();
				doShout();
			}
		});



		//隐私设置和社交同步的按钮监听事件
		privacySynLayout = (PrivacySynLayout)findViewById(R.id.privacy_sync_layout);
		privacySynLayout.setOnSyncSettingButtonClickListener(new PrivacySynLayout.SyncSettingButtonClickListener() {
			//同步设置的按钮监听事件
			@Override
			public void settingButtonClick() {
				startActivityForResult(
						new Intent(ShoutActivity.this, SyncActivity.class),
						RequestCodeId.SYNC_SETTING);
			}
		});
		// Choosing PRIVATE unchecks and locks every sync button. Leaving PRIVATE checks and
		// unlocks all of them. Moving between two non-private levels only unlocks them and keeps
		// the user's choices.
		privacySynLayout.setOnPrivacyButtonCheckedListener(new PrivacySynLayout.PrivacyButtonCheckedListener() {
			//隐私设置的按钮监听事件
			@Override
			public void privacyButtonChecked(APIAgent.PRIVACY_SETTING privacyType,
											 APIAgent.PRIVACY_SETTING privacyOldType) {
				//隐私状态改变后，同步列表的勾选状态也可能发生改变，所以在此状态也应用同步的checkbox进行改变后的操作
				if (APIAgent.PRIVACY_SETTING.PRIVATE == privacyType) {//选中的是私有的隐私，同步列表全都变为非选中状态，并不可点击
					if (synCheckButtons != null) {
						for (SynCheckButton synCheckButton : synCheckButtons) {
							synCheckButton.setClickable(false);
							synCheckButton.setChecked(false);
						}
					}
				} else {//选中的是非私有的隐私，则将同步列表的状态进行还原～
					if (synCheckButtons != null) {
						if (APIAgent.PRIVACY_SETTING.PRIVATE == privacyOldType) {//若原隐私状态为私有时，即所有同步列表的项目都变为可以点击，并且状态为选中的状态
							for (SynCheckButton synCheckButton : synCheckButtons) {
								synCheckButton.setClickable(true);
								synCheckButton.setChecked(true);
							}
						} else {//若以前的隐私状态并不是私有时，所有的同步列表项目都可以继续勾选(不改变原来的状态)
							for (SynCheckButton synCheckButton : synCheckButtons) {
								synCheckButton.setClickable(true);
							}
						}
					}
				}
			}
		});
		//请求同步列表的内容，参数false表明不强制刷新，需进行判断
		doUpdateSyncList(false);
	}
	//设置自定义图标
	private void setAIconSelectLayout(){
		// Eight icons fit on a page. For example, 19 icons give 19 / 8 = 2 with remainder 3, so
		// pageNum is 3, while 16 icons give exactly 2. With no icons, pageNum is 0 and no pages or
		// dots are made.
		aIcons = ActivityIconUtil.getInstance(this).getPostAIconList();
		pageNum = aIcons.size()%8==0 ? 
				aIcons.size()/8 : aIcons.size()/8 + 1;
		views = new ArrayList<View>();
		for (int i = 0; i < pageNum; i++) {
			// Each page is inflated empty. MyViewPagerAdapter receives the icons and the page
			// count to fill the pages.
			View v = LayoutInflater.from(this).inflate(R.layout.activity_icon_page, null);
			views.add(v);
		}
		pagerAdapter = new MyViewPagerAdapter(this, aIcons, views, pageNum);
		vp.setAdapter(pagerAdapter);
		LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Puts 5 dp of horizontal space on each side of every dot.
		imageLinerLayoutParames.setMargins(ViewUtil.dipToPx(this, 5.0F),  0, ViewUtil.dipToPx(this, 5.0F), 0);
		List<ImageView> cirs = new ArrayList<ImageView>();
		// Adds one dot per page. The first dot is marked selected to match the ViewPager's
		// starting page 0, and MyPageChangeListener moves the mark after that.
		for (int i = 0; i < views.size(); i++) {
			ImageView iv = new ImageView(this);
			cirsLayout.setGravity(Gravity.CENTER);
			cirsLayout.setPadding(10, 0, 10, 0);
			if (i == 0) {
				iv.setImageResource(R.drawable.dot_selected);
			} else {
				iv.setImageResource(R.drawable.dot_normal);
			}
			cirsLayout.addView(iv, imageLinerLayoutParames);
			cirs.add(iv);
		}
		vp.setOnPageChangeListener(new MyPageChangeListener(cirs));
	}

	/**
	 * Puts the place control back in its empty state, and tapping it then opens PlaceActivity.
	 * onActivityResult has no ADD_LOCATION branch, so a chosen place is picked up from preferences
	 * in onStart.
	 */
	private void resetLeftButton() {
		guid = null;
		lat = null;
		lon = null;
		resetPlacePref();

		leftText.setText(R.string.i_am_at);
		leftText.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.status_add_loc_selector), null, null, null);
		leftText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShoutActivity.this, PlaceActivity.class);
				startActivityForResult(intent, RequestCodeId.ADD_LOCATION);
			}
		});
	}

	/**
	 * Clears the picked friends. usersJson is set to "", so ShoutTask sends no friends and the
	 * "With" analytics report false. The tap handler passes the current users and forwards
	 * source_with_next_button only when that extra is non-empty.
	 */
	private void resetRightButton() {
		users = null;
		usersJson="";
		tip_txt.setText(R.string.what_are_you_doing_alone);
		rightText.setText(R.string.i_am_with);
		rightText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.status_add_with_selector), null, null, null);
		rightText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShoutActivity.this, WithSomeonePickActivity.class);
				intent.putExtra("with_friends", users);
				if(!TextUtils.isEmpty(getIntent().getStringExtra("source_with_next_button"))){
					intent.putExtra("source_with_next_button", getIntent().getStringExtra("source_with_next_button"));
				}
				startActivityForResult(intent, RequestCodeId.ADD_WITHS);
			}
		});
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled sync or friend screen leaves the current state
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCodeId.SYNC_SETTING) {//从同步设置页面返回，进行重新请求同步列表，参数true表示强制刷新
				doUpdateSyncList(true);
			} else if (requestCode == RequestCodeId.ADD_WITHS) {
				// Empties the old selection's list before users is replaced by the object returned
				// in the result.
				if(users != null){
					users.getRecentWithFriendList().clear();
				}
				usersJson = data.getStringExtra("with_friends_json");
				users = (RecentWithFriends) data.getSerializableExtra("with_friends");
				setRightText();
			}
		}
	}

	/**
	 * Once a place is shown, tapping the control opens the edit dialog (type 0) instead of going
	 * straight to PlaceActivity.
	 */
	private void setLeftText() {
		leftText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.status_add_loc_selected), null, null, null);

		leftText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EDIT_STATUS_ADD_TYPE = 0;
				showDialog(DialogId.EDIT_STATUS_ADD);
			}
		});
	}

	/**
	 * The tip text switches between the alone and with-friends strings by list size. The label
	 * formats R.string.with_x_friends with the number of friends.
	 */
	private void setRightText() {
		if(users==null || users.getRecentWithFriendList()==null || users.getRecentWithFriendList().size()<=0){
			tip_txt.setText(R.string.what_are_you_doing_alone);
		}else{
			tip_txt.setText(R.string.what_are_you_doing);
		}
		rightText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.with_color), null, null, null);
		rightText.setText(getString(R.string.with_x_friends, users.getRecentWithFriendList().size()));
		rightText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 2 selects the friend options in onCreateDialog.
				EDIT_STATUS_ADD_TYPE =  2;
				showDialog(DialogId.EDIT_STATUS_ADD);
			}
		});
	}

	/**
	 * 开启线程请求同步列表！
	 * @param force 	true：强制刷新
	 * 					false：需要进行判断，满足一定条件才刷新
	 */
	private void doUpdateSyncList(boolean force) {
		// A forced refresh skips the cache and only fetches from the server.
		if (force) {//强制刷新
			if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
				updateSyncSettingTask = new UpdateSyncSettingTask().execute();
			}
		} else {//需要进行判断，满足一定条件才刷新
			//先从本地缓存中取出同步列表，确定同步列表的状态(勾选状态)在显示的时候是正确的
			String tempJson = PrefUtil.getSyncSNSjson(ShoutActivity.this);
			// A usable cache rebuilds the buttons without the network. If parsing or building
			// throws, the catch falls back to a server fetch, and an empty cache string goes
			// straight to the fetch.
			if (!TextUtils.isEmpty(tempJson)) {//本地缓存存在
				// Turns the loading state off because no task will run on this path.
				privacySynLayout.setLoading(false);
				try {
					List<SyncSetting> temp_result = JsonUtil.toSyncSettingList(tempJson);
					checkSnsExpired(temp_result);
					List<SynCheckButton> tempSynCheckButtons = ViewUtil.setSynCheckButtons(ShoutActivity.this, temp_result, privacySynLayout.getSyncLayout(),privacySynLayout.getPrivacyType());
					// Copies the checked state from the current buttons onto the rebuilt ones by
					// target. On the first call the list is still empty, so the rebuilt buttons
					// keep the state ViewUtil gave them.
					List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, tempSynCheckButtons);
					this.synCheckButtons.clear();
					// When the rebuilt list is empty, the shared list is left cleared.
					if (tempSynCheckButtons.size() > 0) {
						this.synCheckButtons.addAll(nowCheckButtons);
					}
					//用改动的缓存，跟之前的同步列表进行合并
					PrefUtil.saveNeedSyncSNS(ShoutActivity.this, temp_result);

				} catch (Exception e) {
					if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
						updateSyncSettingTask = new UpdateSyncSettingTask().execute();
					}
				}
			} else {
				if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
					updateSyncSettingTask = new UpdateSyncSettingTask().execute();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TalkingData session tracking, with calls paired in onResume and onPause.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Blanks the stored place so the next post screen starts with no place, then unregisters
		// the receiver registered in onCreate.
		resetPlacePref();
		unregisterReceiver(signOutReceiver);
	}

	/**
	 * Empty strings mean no place. onStart needs both the guid and the venue name to be non-empty
	 * before it uses them.
	 */
	private void resetPlacePref() {
		PrefUtil.setGuid(ShoutActivity.this, "");
		PrefUtil.setVenueName(ShoutActivity.this, "");
	}

	/*用于显示线程运行时间监测进度条*/
	protected Dialog onCreateDialog(int id) {
		// Dialogs come from showDialog. The framework caches a created dialog by id, so
		// EDIT_STATUS_ADD is removed on every item click and on cancel. That way the next
		// showDialog rebuilds it with the EDIT_STATUS_ADD_TYPE set at that moment.
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING :
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.DISCARD_TEXT :
			dialog = DialogFactory.createDropTextDialog(this);
			break;
		case DialogId.EDIT_STATUS_ADD :
			String[] items;
			// Type 0 offers "delete the place", "choose a new place" and "cancel". Any other type
			// offers the matching friend options.
			if (EDIT_STATUS_ADD_TYPE == 0) {
				items = new String[] {getString(R.string.delete_all_chosen_locs), getString(R.string.choose_one_new_loc),getString(R.string.text_cancel)};
			}else{
				items = new String[] {getString(R.string.delete_all_chosen_friends), getString(R.string.change_firneds_chosen), getString(R.string.text_cancel)}; 
			}
			dialog = new AlertDialog.Builder(this)
			.setTitle(ResourcesUtil.getString(this, "text_option"))
			.setItems(items,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 clears the selection and item 1 picks again. Item 2, cancel, matches
					// no case and only removes the dialog.
					switch (which) {
					case 0:
						if(EDIT_STATUS_ADD_TYPE == 0 ){
							resetLeftButton();
						}else{
							resetRightButton();
						}
						break;
					case 1:
						if(EDIT_STATUS_ADD_TYPE == 0 ){
							Intent intent = new Intent(ShoutActivity.this, PlaceActivity.class);
							startActivityForResult(intent, RequestCodeId.ADD_LOCATION);
						}else{
							Intent intent = new Intent(ShoutActivity.this, WithSomeonePickActivity.class);
							intent.putExtra("with_friends", users);
							if(!TextUtils.isEmpty(getIntent().getStringExtra("source_with_next_button"))){
								intent.putExtra("source_with_next_button", getIntent().getStringExtra("source_with_next_button"));
							}
							startActivityForResult(intent, RequestCodeId.ADD_WITHS);
						}
						break;
					}
					removeDialog(DialogId.EDIT_STATUS_ADD);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					removeDialog(DialogId.EDIT_STATUS_ADD);
				}
			})
			.create();
			break;
		default :
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Back with empty (trimmed) text finishes at once, and otherwise the discard dialog is shown.
	 * Returning true keeps the default back handling from also running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (TextUtils.isEmpty(shoutEdit.getText().toString().trim())) {
				finish();
			} else {
				showDialog(DialogId.DISCARD_TEXT);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Does nothing while the stored shoutTask is reported as running. Empty status shows a toast
	 * instead of sending.
	 */
	private void doShout() {
		if (!ActivityUtil.checkTask(shoutTask)) {
			if (TextUtils.isEmpty(status)) {
				Toast.makeText(ShoutActivity.this, getText(R.string.no_text_chosen), Toast.LENGTH_SHORT).show();
			} else {
				shoutTask = new ShoutTask().execute();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Managed dialogs are saved with the instance state, so the loading dialog is removed
		// first to keep it from being restored.
		removeDialog(DialogId.LOADING);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Keeps the dots in step with the pager. On each selection, the dot at position gets the
	 * selected image and every other dot gets the normal one. Its views field holds the dots, not
	 * the outer list of pages.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		List<ImageView> views;

		public MyPageChangeListener(List<ImageView> views) {
			this.views = views;
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			for (int i = 0; i < views.size(); i++) {
				if (i == position) {
					views.get(i).setImageResource(R.drawable.dot_selected);
				} else {
					views.get(i).setImageResource(R.drawable.dot_normal);
				}
			}
		}

	}


	//查看支持属性里是否有支持同步的验证过期的
	private void checkSnsExpired(List<SyncSetting> result){
		if(result==null || result.size()<1){
			privacySynLayout.setLoseEfficacyView(false,null);
			return;
		}
		for(final SyncSetting setting : result){
			if(setting.isExpired()){
				privacySynLayout.setLoseEfficacyView(true, setting.getName());

				privacySynLayout.setOnOutDateViewClickListener(new PrivacySynLayout.OutDateViewOnClickListener() {

					@Override
					public void OnOutDateViewClick() {
						Intent intent=new Intent(getBaseContext(), SyncSettingActivity.class);
						intent.putExtra("data", setting.getUrl());
						startActivityForResult(intent, RequestCodeId.SYNC_SETTING);
					}
				});

				privacySynLayout.setOnOutDateSynRemoveListener(new PrivacySynLayout.OutDateSyncRemoveListener() {

					@Override
					public void OnOutDateSyncRemove() {
						doRemoveSNS(setting.getTarget());
					}
				});
				return;
			}
		}
		privacySynLayout.setLoseEfficacyView(false,null);
	}

	/**
	 * Starts the removal only when the stored removeSNSTask is not reported as running.
	 */
	private void doRemoveSNS(String target){
		if(!ActivityUtil.checkTask(removeSNSTask)){
			removeSNSTask = new RemoveSNSTask(target).execute();
		}
	}

	/**得到修改过后的同步列表状态**/
	public List<SynCheckButton> getOldStatus(List<SynCheckButton> oldButtons, List<SynCheckButton> nowButtons) {
		List<SynCheckButton> buttons = new ArrayList<SynCheckButton>();
		if (oldButtons == null || nowButtons == null) {
			return buttons;
		}
		try {
			for (SynCheckButton mOldButton : oldButtons) {
				for (SynCheckButton mNowButton : nowButtons) {
					if (mOldButton.getSyncSetting().getTarget().equals(
							mNowButton.getSyncSetting().getTarget())) {
						mNowButton.setChecked(mOldButton.isChecked());
					}
				}
			}
			buttons.addAll(nowButtons);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buttons;
	}

	/**进行签到的线程*/
	private class ShoutTask extends AsyncTask<Void, Void, FeedBack> {
		private ResponseMessage response;

		/**
		 * Locks input and every sync button while posting. onPostExecute unlocks them after both
		 * success and failure.
		 */
		protected void onPreExecute() {
			shoutButton.setEnabled(false);
			shoutEdit.setEnabled(false);
			for (SynCheckButton synCheckButton : synCheckButtons) {
				synCheckButton.setEnabled(false);
			}
			showDialog(DialogId.LOADING);
		}

		protected FeedBack doInBackground(Void ... params) {
			FeedBack result = null;
			try {
				ApiAgentHelper api = ActivityUtil.getAgentHelper(getBaseContext());
				// A negative selection from the adapter means no icon, which is sent as an empty
				// id.
				if(pagerAdapter.getCurrentSelected() < 0){
					iconId = "";
				}else{
					iconId = aIcons.get(pagerAdapter.getCurrentSelected()).getId();
				}
				// One request carries the text, place guid, friends JSON, coordinates, a sync
				// string built from the buttons, the privacy level and the icon id.
				ApiResponse<FeedBack> aResponse = api.requestApi(new StatusAddRequest("shout",
						status, guid, usersJson, null, lat, lon, 
						null, ViewUtil.getSynString(synCheckButtons), 
						privacySynLayout.getPrivacyType(), iconId, null));
				// call() runs only when getSize() is above zero. The FeedBack is read from
				// aResponse after that and stays null if aResponse is null. Any exception becomes
				// an error ResponseMessage with a null result.
				if (api.getSize() > 0) {
					api.call();
				}
				if(aResponse != null){
					result = aResponse.getResponse();
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		/**
		 * On success this shares to the wechat_circle target if needed, records analytics, shows a
		 * toast, broadcasts a tab refresh, opens the feed screen when there is a result, and
		 * finishes. On failure ActivityUtil handles the response. Either way the controls are
		 * re-enabled and the loading dialog is removed.
		 */
		protected void onPostExecute(FeedBack result) {
			if (response.isSuccess()) {
				//如果是微信朋友圈的授权，那么分享至微信朋友圈
				if(synCheckButtons.size()>0){
					// Only the first sync button is checked for the wechat_circle type, and the
					// share happens only if that button is checked.
					if ("wechat_circle".equals(synCheckButtons.get(0).getNowType())){
						if(synCheckButtons.get(0).isChecked()){
							EventsList.Event tmp_event = new EventsList.Event();
							tmp_event.setType(EventsType.SHOUT.getValueString());
							tmp_event.setId(result.getPostId());
							EventsList.Event.Location tmp_loc = new EventsList.Event.Location();
							if(result.getLocation() != null){
								tmp_loc.setName(result.getLocation().getName());
								tmp_loc.setGuid(result.getLocation().getGuid());
							}
							tmp_event.setLocation(tmp_loc);
							tmp_event.setBody(status);
							try {
								// The user comes from the account JSON in preferences. A
								// JSONException skips the share, but the share analytics below are
								// still recorded.
								User tmp_user = JsonUtil.toUserApiverV4(PrefUtil.getAccountUserJson(getBaseContext()));
								tmp_event.setUser(tmp_user);
								SharetoWechatUtils.toWeixin(WechatFunctions.WX_SCENE_TYPE.TIMELINE, ShoutActivity.this,tmp_event,null);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							List<MixPanelEvent> wechat_events = new ArrayList<MixPanelEvent>();
							MixPanelEvent wechat_e1 = new MixPanelEvent("Shared-to-WeixinCircle");
							PrefUtil.setWXEntrySource(getBaseContext(), "Postpage");
							wechat_e1.put("Source", "Postpage");
							wechat_events.add(wechat_e1);
							SharetoWechatUtils.doMixPanel(getBaseContext(), wechat_events);
							TDFunctions tdF1 = ActivityUtil.getTDFunctions(getBaseContext());
							Map<String, Object> tdMap = new HashMap<String, Object>();
							tdMap.put("Photo", "false");
							tdF1.onEvent(getBaseContext(), R.string.td_shared_to_weixincircle, 
									R.string.td_event_label_share_via_postpage, tdMap);
						}
					}
				}

				// Post-Success and tdMap carry the same keys. The MixPanel event gets booleans and
				// the TalkingData map gets "true" or "false" strings. Source falls back to "Other"
				// and the TalkingData label to td_other.
				MixPanelEvent event1 = new MixPanelEvent("Post-Success");
				if (!TextUtils.isEmpty(mixpanelSourceStr)) {
					event1.put("Source", mixpanelSourceStr);
				} else {
					event1.put("Source", "Other");
				}

				String tdLabel;
				Map<String, Object> tdMap = new HashMap<String, Object>();
				if (!TextUtils.isEmpty(tdSourceStr)) {
					tdLabel = tdSourceStr;
				} else {
					tdLabel = getString(R.string.td_other);
				}
				tdMap.put("Privacy", privacySynLayout.getPrivacyType().toString());
				event1.put("Privacy", privacySynLayout.getPrivacyType().toString());
				if(guid != null){
					tdMap.put("POI", "true");
				}else{
					tdMap.put("POI", "false");
				}
				// POI is true whenever a guid is set. resetLeftButton sets guid to null.
				event1.put("POI", guid != null);

				if (!TextUtils.isEmpty(status)) {
					tdMap.put("Input Text", "true");
				} else {
					tdMap.put("Input Text", "false");
				}
				event1.put("Input Text", !TextUtils.isEmpty(status));
				tdMap.put("Photo", "false");
				event1.put("Photo", false);
				event1.put("Photo Filter", "UNKNOWN");
				if (!TextUtils.isEmpty(usersJson)) {
					tdMap.put("With", "true");
				} else {
					tdMap.put("With", "false");
				}
				event1.put("With", !TextUtils.isEmpty(usersJson));
				if (!TextUtils.isEmpty(iconId)) {
					tdMap.put("Activity Icon", "true");
				} else {
					tdMap.put("Activity Icon", "false");
				}
				event1.put("Activity Icon", !TextUtils.isEmpty(iconId));
				// syncList comes from the sync buttons. "Shared to SNS" is true only when it is
				// non-null and non-empty.
				List<String> syncList = ViewUtil.getSynList(synCheckButtons);
				if (syncList != null && syncList.size() > 0) {
					tdMap.put("Shared to SNS", "true");
				} else {
					tdMap.put("Shared to SNS", "false");
				}
				event1.put("Shared to SNS", syncList!=null && syncList.size()>0);
				event1.put("SNS Syndicated", syncList);
				event1.track(getBaseContext());
				tdFunctions.onEvent(ShoutActivity.this, R.string.td_post_success, tdLabel, tdMap);

				// Post-with-WITH is recorded only when at least one friend was picked, and
				// "number" is the list size.
				if (users != null && users.getRecentWithFriendList()!=null && users.getRecentWithFriendList().size() > 0) {
					MixPanelEvent event2 = new MixPanelEvent("Post-with-WITH");
					if (!TextUtils.isEmpty(mixpanelSourceStr)) {
						event2.put("Source", mixpanelSourceStr);
					} else {
						event2.put("Source", "Other");
					}
					event2.put("With to do Icon", !TextUtils.isEmpty(iconId));
					event2.put("number", users.getRecentWithFriendList().size());

					List<String> userTargetList = ViewUtil.getUserTargetList(users.getRecentWithFriendList());
					event2.put("Friends Source", userTargetList);

					event2.track(getBaseContext());
				}
				// ActivityIcon-Selected is recorded only when an icon id was sent.
				if(!TextUtils.isEmpty(iconId)){
					MixPanelEvent event3 = new MixPanelEvent("ActivityIcon-Selected");
					event3.put("typeID", iconId);
					if (!TextUtils.isEmpty(mixpanelSourceStr)) {
						event3.put("Source", mixpanelSourceStr);
					} else {
						event3.put("Source", "Other");
					}
					event3.track(getBaseContext());
				}

				Toast.makeText(
						ShoutActivity.this,
						getString(R.string.message_shout_finish),
						Toast.LENGTH_LONG).show();
				MobclickAgent.onEvent(ShoutActivity.this,getString(R.string.umeng_listener_shout));
				// Broadcasts REFRESH_TAB after a successful post.
				sendBroadcast(new Intent().setAction("com.taldenix.android.intent.action.REFRESH_TAB"));

				if(result!=null){
					FeedBack checkInFeedBack = result;
					Intent intent = new Intent(ShoutActivity.this, FeedActivityNew.class);
					intent.putExtra("feed_back", checkInFeedBack);
					if(guid != null){
						intent.putExtra("guid", guid);
					}
					startActivity(intent);
				}
				// Finishes on success whether or not the feed screen was opened.
				finish();
			} else {
				ActivityUtil.handleResponse(ShoutActivity.this, response);
			}
			// These lines also run after finish() on success.
			shoutButton.setEnabled(true);
			shoutEdit.setEnabled(true);
			if (privacySynLayout != null) {//发布完成后，私密状态下同步列表全部取消勾选并禁用，否则恢复可用
				if (APIAgent.PRIVACY_SETTING.PRIVATE == privacySynLayout.getPrivacyType()) {
					for (SynCheckButton synCheckButton : synCheckButtons) {
						synCheckButton.setChecked(false);
						synCheckButton.setEnabled(false);
					}
				} else {
					for (SynCheckButton synCheckButton : synCheckButtons) {
						synCheckButton.setEnabled(true);
					}
				}
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Keeps the post button disabled and the sync layout loading until the fetch finishes or
	 * fails.
	 */
	private class UpdateSyncSettingTask extends AsyncTask<Void, Void, List<SyncSetting>> {
		private ResponseMessage response;

		protected void onPreExecute() {
			shoutButton.setEnabled(false);
			privacySynLayout.setLoading(true);
		}

		protected List<SyncSetting> doInBackground(Void ... params) {
			List<SyncSetting> result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(ShoutActivity.this);
				// The raw JSON is stored only after it parses. This is the cache
				// doUpdateSyncList(false) reads next time.
				String json = agent.doSyncSetting(PrefUtil.getAuthorization(ShoutActivity.this),0);
				logger.d(json);
				result = JsonUtil.toSyncSettingList(json);
				PrefUtil.saveSyncSNSjson(ShoutActivity.this, json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		/**
		 * Uses the same rebuild as the cached path, then stores the parsed list with
		 * saveNeedSyncSNS.
		 */
		protected void onPostExecute(List<SyncSetting> result) {
			if (response.isSuccess()) {
				checkSnsExpired(result);
				List<SynCheckButton> tempSynCheckButtons = ViewUtil.setSynCheckButtons(ShoutActivity.this, result, privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
				List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, tempSynCheckButtons);
				synCheckButtons.clear();
				if (tempSynCheckButtons.size() > 0) {
					synCheckButtons.addAll(nowCheckButtons);
				}
				PrefUtil.saveNeedSyncSNS(ShoutActivity.this, result);
			} else {
				ActivityUtil.handleResponse(ShoutActivity.this, response);
			}
			shoutButton.setEnabled(true);
			privacySynLayout.setLoading(false);
		}
	}
	/**
	 * Removes one sync target and reloads the sync list in a single helper batch: both requests
	 * are queued, then call() runs once. The new JSON is cached and the buttons are rebuilt. A
	 * failure goes to ActivityUtil.handleResponse, and the loading dialog is removed either way.
	 */
	private class RemoveSNSTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;
		private List<SyncSetting> result;
		private String target;

		public RemoveSNSTask(String target){
			this.target = target;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			ShoutActivity.this.showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				helper.requestApi(new SyncsRemoveApiRequest(target));

				SyncsSettingApiRequest syncsSettingApiRequest = new SyncsSettingApiRequest();
				ApiResponse<List<SyncSetting>> syncSettings = helper.requestApi(
						syncsSettingApiRequest);
				helper.call();
				// Caches the JSON from the settings request so the next cached load reflects the
				// removal.
				PrefUtil.saveSyncSNSjson(ShoutActivity.this, syncsSettingApiRequest.getJsonString());
				result = syncSettings.getResponse();
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}

		protected void onPostExecute(Void res) {
			if (response.isSuccess()) {
				checkSnsExpired(result);
				List<SynCheckButton> tempSynCheckButtons = 
						ViewUtil.setSynCheckButtons(ShoutActivity.this, result, privacySynLayout.getSyncLayout(),privacySynLayout.getPrivacyType());
				List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, tempSynCheckButtons);
				synCheckButtons.clear();
				if (tempSynCheckButtons.size() > 0) {
					synCheckButtons.addAll(nowCheckButtons);
				}
				// Hides the expired banner after the rebuild, whatever checkSnsExpired just set.
				privacySynLayout.setLoseEfficacyView(false, null);
				PrefUtil.saveNeedSyncSNS(ShoutActivity.this, result);
			} else {
				ActivityUtil.handleResponse(ShoutActivity.this, response);
			}
			ShoutActivity.this.removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Runs on every start, including a return from PlaceActivity. Both the guid and the venue name
	 * in preferences must be non-empty. Then the place fields are filled, the venue name is shown,
	 * and the control switches to edit mode.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(!TextUtils.isEmpty(PrefUtil.getGuid(ShoutActivity.this)) && !TextUtils.isEmpty(PrefUtil.getVenueName(ShoutActivity.this))){
			guid = PrefUtil.getGuid(ShoutActivity.this);
			leftText.setText(PrefUtil.getVenueName(ShoutActivity.this));
			lat = PrefUtil.getLatitude(ShoutActivity.this);
			lon = PrefUtil.getLongitude(ShoutActivity.this);
			setLeftText();
		}
	}
}
