/*
 * Runs a check-in compose screen: onCreate reads the venue, source and draft extras, then wires
 * the text field, the photo picker, the companion picker, the activity-icon pager and the privacy
 * and sync toggles. Posting sends either a check-in or, in photo-only mode, a venue photo. A
 * picked photo is pre-uploaded on the shared executor as soon as it arrives, and the posting task
 * waits on that Future for the upload token. Suggested friends are requested in parallel from
 * onCreate and joined after the post. Each background job is kept in a field, and a new one starts
 * only when ActivityUtil.checkTask returns false for the stored task.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.MyViewPagerAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ImageUploader;
import com.taldenix.android.nativeapp.action.ImageUploaderReceiver;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.APIAgent.PRIVACY_SETTING;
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
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.SharetoWechatUtils;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.TypefaceUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.commons.api.ActivityIconListApiRequest;
import com.taldenix.android.nativeapp.commons.api.StatusAddRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsRemoveApiRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsSettingApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.database.VenuesCheckinDBUtil;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.ActivityIcons;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.LocationBasedPopupAdOrigin;
import com.taldenix.android.nativeapp.model.PhotoUpload;
import com.taldenix.android.nativeapp.model.RecentWithFriends;
import com.taldenix.android.nativeapp.model.SuggestedFriendsV2;
import com.taldenix.android.nativeapp.model.SunshineWeather;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.nativeapp.view.PopRelativeLayout;
import com.taldenix.android.privacy.PrivacySynLayout;
import com.taldenix.android.privacy.PrivacySynLayout.OutDateSyncRemoveListener;
import com.taldenix.android.privacy.PrivacySynLayout.OutDateViewOnClickListener;
import com.taldenix.android.privacy.PrivacySynLayout.PrivacyButtonCheckedListener;
import com.taldenix.android.privacy.PrivacySynLayout.SyncSettingButtonClickListener;
import com.taldenix.android.privacy.SynCheckButton;
import com.mobclick.android.MobclickAgent;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;

public class CheckInActivity extends Activity implements ImageUploader {
	private final Logger logger = Logger.getInstance(getClass());

	private TDFunctions tdFunctions;

	private EditText mCheckInEdit;

	private PrivacySynLayout privacySynLayout;

	private TextView title;
	/**
	 * Bound to the same view as title, because both look up R.id.title; the header set through
	 * this field is overwritten through title in photo-only mode.
	 */
	private TextView tittle;

	private View backLayout;

	private TextView leftText;

	private TextView rightText;
	private TextView tip_txt;

	private Button postButton;
	private View addressLayout;
	private ImageView imagePriview;
	private Venue venue;
	/**
	 * The picked or processed photo; null means the post has no photo, which the back key, the
	 * pre-upload and the analytics all test.
	 */
	private File imageUpload = null;
	private ImageUploaderReceiver imageUploadReceiver;
	private ExitReceiver signOutReceiver;

	/**
	 * Companions picked in WithSomeonePickActivity: the object is handed back to the picker, and
	 * the JSON form is what the check-in request sends.
	 */
	private RecentWithFriends users;
	private String usersJson;

	/**
	 * Live sync toggles; rebuilt after every sync-setting load, with checked states carried over
	 * by target in getOldStatus.
	 */
	private List<SynCheckButton> synCheckButtons;
	private RemoteResourceManager remoteResourceManager;

	private TextView venueIcon;
	private TextView venueNameTextView;
	private TextView venueAddrTextView;
	private Typeface tf;
	private String fileImagePath;

	private String photoEffect;
	private Source source;
	/**
	 * Both flags come from the launching intent and are only reported in the page event in
	 * onPause.
	 */
	private boolean rank_in_top_5 = false;
	private boolean searched = false;

	/**
	 * Becomes true on the text field's first focus; until then the post button leaves status as it
	 * is, which is the placeholder or empty.
	 */
	private boolean is_focused = false;
	/**
	 * Set in onResume so onPause can report how long the page was visible.
	 */
	private long startTime;
	/**
	 * Sticker flag of the latest processed photo; only reported when a photo is attached.
	 */
	private boolean isStickerUsed;
	private PopupWindow guidePopupWindow;

	private PopRelativeLayout rootView;

	private String mixpanelSourceStr;

	private String tdSourceStr;

	/**
	 * Set after a pick result and cleared in resetLeftButton; the check-in sends the pre-upload
	 * token only while this is true.
	 */
	private boolean sendPhotoToken;

	// AIconSelectLayout
	private ViewPager vp;
	private MyViewPagerAdapter pagerAdapter;
	private List<ActivityIcon> aIcons;
	private List<View> views;
	/**
	 * Number of pager pages, at eight icons per page.
	 */
	private int pageNum;
	private LinearLayout cirsLayout;
	private AsyncTask<Void, Void, ActivityIcons> getAIconTimeTask;
	private AsyncTask<Void, Void, ActivityIcons> check_updateAIconTask;
	/**
	 * Filled while posting from the pager's selection, or empty when nothing is selected, and then
	 * read by the success analytics.
	 */
	public String iconId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		source = Source.getSource(this);
		// Flags and source string reported in analytics; absent extras give false and null.
		rank_in_top_5 = getIntent().getBooleanExtra("rank_in_top_5", false);
		searched = getIntent().getBooleanExtra("searched", false);
		mixpanelSourceStr = getIntent().getStringExtra("source_name_new_v1");
		// The stored source is read once and then cleared, so a later check-in from another entry
		// point does not inherit it.
		tdSourceStr = PrefUtil.getTDcheckinSource(this);
		PrefUtil.setTDcheckinSource(this, "");
		// A recognised stored source overrides the source-name extra; anything else keeps the
		// extra, which may be null.
		if (getString(R.string.td_checkin_via_feed).equals(tdSourceStr)) {
			mixpanelSourceStr = "Post-FeedButton-CheckIn";
		} else if (getString(R.string.td_checkin_via_bubble).equals(tdSourceStr)) {
			mixpanelSourceStr = "Post-Bubble-CheckIn";
		} else if (getString(R.string.td_checkin_via_venuepage).equals(tdSourceStr)) {
			mixpanelSourceStr = "Post-VenuePage-CheckIn";
		} else if (getString(R.string.td_event_label_checkin_via_desktop).equals(tdSourceStr)) {
			mixpanelSourceStr = "Post-Desktop-Checkin";
		}

		// Must come before setContentView below; Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		remoteResourceManager = ((TaldeNixApplication) getApplication()).getRemoteResourceManager();
		tdFunctions = ActivityUtil.getTDFunctions(this);

		// Both receivers are registered once per instance here and unregistered in onDestroy, so
		// the two calls must stay paired.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		if (imageUploadReceiver == null) {
			imageUploadReceiver = new ImageUploaderReceiver(this);
			registerReceiver(imageUploadReceiver, ActivityUtil.getImageUploadIntentFilter());
		}
		tf = Typeface.createFromAsset(getAssets(), "jpicon.ttf");
		checkInKey = getIntent().getStringExtra("check_in_key");
		venueName = getIntent().getStringExtra("venue_name");
		placeHolder = getIntent().getStringExtra("key_venue_holder");
		// A placeholder also becomes the initial status, so posting without touching the field
		// sends the placeholder text.
		if (!TextUtils.isEmpty(placeHolder)) {
			status = placeHolder;
		}
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.status_add);
		setupTGuideDialog();
		imagePriview = (ImageView) findViewById(R.id.image_venue_avatar);
		// Making the preview and edit layout focusable lets the preview take focus at start, so
		// the text field's first-focus handler does not run until the user taps it.
		imagePriview.setFocusable(true);
		imagePriview.setFocusableInTouchMode(true);
		findViewById(R.id.edit_layout).setFocusable(true);
		findViewById(R.id.edit_layout).setFocusableInTouchMode(true);
		tittle = (TextView) findViewById(R.id.title);
		tittle.setText(R.string.text_check_in_header);
		leftText = (TextView) findViewById(R.id.left_txt);
		rightText = (TextView) findViewById(R.id.right_txt);
		vp = (ViewPager) findViewById(R.id.main_viewPager);
		cirsLayout = (LinearLayout) findViewById(R.id.circleViews_linearLayout);
		tip_txt = (TextView) findViewById(R.id.with_tip);

		backLayout = findViewById(R.id.left_layout);
		// The header back button always asks before discarding, unlike the back key, which closes
		// at once when nothing was entered.
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DialogId.DISCARD_TEXT);
			}
		});
		// Both resets run before any extras are applied, so the screen starts with no photo and no
		// companions.
		resetLeftButton();
		resetRightButton();
		// Builds the icon pager from cached JSON; parse errors are ignored. Without the cache
		// (nothing on the way here fetched the icons, as on a fresh install opened from an NFC
		// tag) the pager is built empty, since posting reads its selection.
		if (!TextUtils.isEmpty(PrefUtil.getAIconJsonV2(this))) {
			try {
				ActivityIconUtil
						.getInstance(this)
						.updateAIconMap(JsonUtil.toActivityIcons(PrefUtil.getAIconJsonV2(this)));
			} catch (JSONException e) {
			}
		}
		// Builds the icon pages from whatever list ActivityIconUtil now holds, which may be empty.
		setAIconSelectLayout();
		synCheckButtons = new ArrayList<SynCheckButton>();
		privacySynLayout = (PrivacySynLayout) findViewById(R.id.privacy_sync_layout);
		privacySynLayout.setOnSyncSettingButtonClickListener(new SyncSettingButtonClickListener() {

			@Override
			public void settingButtonClick() {
				// The result of this request is handled in onActivityResult, which forces a
				// sync-setting reload from the server.
				startActivityForResult(new Intent(CheckInActivity.this, SyncActivity.class), RequestCodeId.SYNC_SETTING);
			}
		});

		// Switching to private unchecks and locks every sync toggle. Leaving private checks and
		// unlocks all of them, while switching between two non-private settings only unlocks and
		// keeps each check as it was.
		privacySynLayout.setOnPrivacyButtonCheckedListener(new PrivacyButtonCheckedListener() {

			@Override
			public void privacyButtonChecked(PRIVACY_SETTING privacyType, PRIVACY_SETTING privacyOldType) {
				if (PRIVACY_SETTING.PRIVATE == privacyType) {
					if (synCheckButtons != null) {
						for (SynCheckButton checkButton : synCheckButtons) {
							checkButton.setClickable(false);
							checkButton.setChecked(false);
						}
					}
				} else {
					if (synCheckButtons != null) {
						if (PRIVACY_SETTING.PRIVATE == privacyOldType) {
							for (SynCheckButton checkButton : synCheckButtons) {
								checkButton.setClickable(true);
								checkButton.setChecked(true);
							}
						} else {
							for (SynCheckButton checkButton : synCheckButtons) {
								checkButton.setClickable(true);
							}
						}

					}
				}
			}
		});

		mCheckInEdit = (EditText) findViewById(R.id.check_in_edit);
		postButton = (Button) findViewById(R.id.check_in_post_button_quick);
		// venueId keeps its empty default only if the extra is missing; getStringExtra otherwise
		// returns null.
		venueId = getIntent().getStringExtra("guid");
		// Started at once so it runs while the user composes; UpdateCheckInTask waits on this
		// Future after posting.
		suggestedFriendsFuture = doRequestSuggestedFriends(venueId);
		venue = (Venue) getIntent().getSerializableExtra("venue");
		if (venue != null) {
			postButton.setBackgroundResource(R.drawable.btn_post_selector);
		}
		if (!TextUtils.isEmpty(placeHolder)) {
			mCheckInEdit.setHint(placeHolder);
		}
		// Returning false leaves every key to the EditText's normal handling.
		mCheckInEdit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		mCheckInEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On the first focus only, the placeholder becomes real text with the cursor at
				// its end, and status is refreshed from it; later focus changes keep whatever the
				// user typed.
				if (hasFocus) {
					if (!is_focused && !TextUtils.isEmpty(placeHolder)) {
						mCheckInEdit.setText(placeHolder);
						status = mCheckInEdit.getText().toString().trim();
						mCheckInEdit.setSelection(status.length());
					}
					is_focused = true;
				}

			}
		});
		// Same view as the one found at the top of onCreate; this adds the photo icon again before
		// the listener below replaces the one set by resetLeftButton.
		leftText = (TextView) findViewById(R.id.left_txt);
		leftText.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.status_add_pic_selector), null, null, null);
		// Photo-only mode: the post button uploads a venue photo instead of posting a check-in.
		uploadImageOnly = getIntent().getBooleanExtra("only_upload_image", false);
		title = (TextView) findViewById(R.id.title);
		venueIcon = (TextView) findViewById(R.id.checkin_image_place);
		venueIcon.setTypeface(tf);
		// For a null venue getUri returns null, because the instanceof test fails.
		venueIcon.setText(TypefaceUtil.JPICON.findInTypeface(getUri(venue)));
		venueNameTextView = (TextView) findViewById(R.id.checkin_venue_name);
		venueAddrTextView = (TextView) findViewById(R.id.checkin_venue_addr);
		venueAddrTextView.setVisibility(View.GONE);
		imagePriview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edit dialog reads this type when it is built, so it must be set before
				// showDialog.
				EDIT_STATUS_ADD_TYPE = 1;
				showDialog(DialogId.EDIT_STATUS_ADD);
			}
		});
		leftText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ActivityUtil.isSDCARDMounted()) {
					ActivityUtil.pickImageOrShowDialog(CheckInActivity.this);
				} else {
					Toast.makeText(CheckInActivity.this, getString(R.string.message_no_sdcard),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// In photo-only mode the processed photo arrives with the intent, so its forced pre-upload
		// starts right here rather than after a pick result.
		if (uploadImageOnly) {
			fileImagePath = getIntent().getStringExtra("image_process");
			photoEffect = getIntent().getStringExtra("image_process_effect");
			imageUpload = new File(fileImagePath);
			doPreUploadPhoto(true);
			Bitmap image = BitmapFactory.decodeFile(fileImagePath);
			// The preview is drawn as a 53dp square.
			ViewUtil.setSquareImageBitmap(image, imagePriview, this, ViewUtil.dipToPx(this, 53));
			if (venue != null && venue.getName() != null) {
				venueNameTextView.setText(venue.getName());
			}
			if (venue != null && venue.getAddr() != null) {
				venueAddrTextView.setText(venue.getAddr());
			}
			title.setText(R.string.text_image_upload);
		} else {
			if (!TextUtils.isEmpty(venueName)) {
				venueNameTextView.setText(venueName);
			}
			// The venue's own name and address replace the name extra only when both are
			// non-empty.
			if (venue != null && !TextUtils.isEmpty(venue.getName())
					&& !TextUtils.isEmpty(venue.getAddr())) {
				venueNameTextView.setText(venue.getName());
				venueAddrTextView.setText(venue.getAddr());
			}
		}
		imagePriview.setClickable(true);
		imagePriview.setFocusable(true);
		// Moves the initial focus to the preview so the text field does not take it; see the focus
		// handler above.
		imagePriview.requestFocus();
		postButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first focus the field may hold nothing typed, so status keeps its
				// placeholder or empty value.
				if (is_focused) {
					status = mCheckInEdit.getEditableText().toString().trim();
				}
				if (uploadImageOnly) {
					doUploadImageTask();
				} else {
					doUpdateCheckInTask();
				}
				if (!TextUtils.isEmpty(mixpanelSourceStr)) {
					MixPanelEvent event = new MixPanelEvent("Post-Button");
					event.put("source", mixpanelSourceStr);
					event.track(getBaseContext());
				}
			}
		});
		addressLayout = findViewById(R.id.layout_address);
		addressLayout.setVisibility(View.VISIBLE);
		// Opens the venue summary with the guid, the name extra and, when present, the venue
		// object.
		addressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckInActivity.this, VenueSummaryActivity.class);
				intent.putExtra("guid", venueId);
				intent.putExtra("venue_name", venueName);
				if (venue != null) {
					intent.putExtra("venue", venue);
				}
				startActivity(intent);
			}
		});
		rootView = (PopRelativeLayout) findViewById(R.id.root_layout);
		// false tries the cached sync JSON first and only goes to the server when the cache is
		// empty or fails to parse.
		doUpdateSyncSetting(false);
		doUpdateLocationBasedAdTask();
	}

	/**
	 * GetAIconTimetask compares the server's icon update time with the stored one and chains to
	 * doUpdateAIconsTask when they differ.
	 */
	private void doGetAIconsTask() {
		if (!ActivityUtil.checkTask(getAIconTimeTask)) {
			getAIconTimeTask = new GetAIconTimetask(this).execute();
		}
	}

	public void doUpdateAIconsTask() {
		if (!ActivityUtil.checkTask(check_updateAIconTask)) {
			check_updateAIconTask = new UpdateAIcontask(this).execute();
		}
	}

	/**
	 * Splits the icon list into pages of eight and adds one indicator dot per page, with the first
	 * dot highlighted. The page count rounds up: 17 icons give 17 % 8 = 1, so 17 / 8 + 1 = 3
	 * pages; 16 icons give exactly 2, and an empty list gives no pages and no dots.
	 */
	public void setAIconSelectLayout() {
		aIcons = ActivityIconUtil.getInstance(this).getPostAIconList();
		pageNum = aIcons.size() % 8 == 0 ? aIcons.size() / 8 : aIcons.size() / 8 + 1;
		views = new ArrayList<View>();
		for (int i = 0; i < pageNum; i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.activity_icon_page, null);
			views.add(v);
		}
		pagerAdapter = new MyViewPagerAdapter(this, aIcons, views, pageNum);
		vp.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		LayoutParams imageLinerLayoutParames = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageLinerLayoutParames.setMargins(ViewUtil.dipToPx(this, 5), 0,
				ViewUtil.dipToPx(this, 5), 0);
		List<ImageView> cirs = new ArrayList<ImageView>();

		// Old dots are removed so that rebuilding after an icon update does not stack a second
		// set.
		cirsLayout.removeAllViews();
		for (int i = 0; i < pageNum; i++) {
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
	 * Clears the companions; the empty usersJson then also makes the post send no companions and
	 * the analytics report With as false.
	 */
	private void resetRightButton() {
		users = null;
		usersJson = "";
		tip_txt.setText(R.string.what_are_you_doing_alone);
		rightText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
				R.drawable.status_add_with_selector), null, null, null);
		rightText.setText(R.string.i_am_with);
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckInActivity.this, WithSomeonePickActivity.class);
				intent.putExtra("with_friends", users);
				if (!TextUtils.isEmpty(getIntent().getStringExtra("source_with_next_button"))) {
					intent.putExtra("source_with_next_button",
							getIntent().getStringExtra("source_with_next_button"));
				}
				CheckInActivity.this.startActivityForResult(intent, RequestCodeId.ADD_WITHS);
			}
		});
	}

	/**
	 * Clears the photo state. Nulling preUploadPhoto makes the next photo start a new upload even
	 * when doPreUploadPhoto is called without force.
	 */
	private void resetLeftButton() {
		leftText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
				R.drawable.status_add_pic_selector), null, null, null);
		imagePriview.setImageResource(R.drawable.btn_upload_photo);
		imagePriview.setVisibility(View.GONE);
		sendPhotoToken = false;
		imageUpload = null;
		preUploadPhoto = null;
		leftText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ActivityUtil.isSDCARDMounted()) {
					ActivityUtil.pickImageOrShowDialog(CheckInActivity.this);
				} else {
					Toast.makeText(CheckInActivity.this, getString(R.string.message_no_sdcard),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Loads sync settings and rebuilds the toggles. force goes straight to UpdateSyncSettingTask;
	 * otherwise the cached JSON is used, and any failure while parsing or applying it falls back
	 * to the server request.
	 */
	private void doUpdateSyncSetting(boolean force) {
		if (force) {
			if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
				updateSyncSettingTask = new UpdateSyncSettingTask().execute();
			}
		} else {
			String tempJson = PrefUtil.getSyncSNSjson(this);
			if (!TextUtils.isEmpty(tempJson)) {
				logger.d("getSyncSNSjson   " + tempJson);
				privacySynLayout.setLoading(false);
				try {
					List<SyncSetting> result = JsonUtil.toSyncSettingList(tempJson);
					checkSnsExpired(result);
					List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(this, result,
							privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
					// Carries each old toggle's check state over to the new toggle with the same
					// target before the list is replaced.
					List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons,
							checkButtons);
					synCheckButtons.clear();
					// With no new toggles the list stays empty after clear().
					if (checkButtons.size() > 0) {
						synCheckButtons.addAll(nowCheckButtons);
					}
					PrefUtil.saveNeedSyncSNS(this, result);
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
		TCAgent.onResume(this);
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);

		MixPanelEvent event = new MixPanelEvent("Check-In Page");
		event.put("Venue ID", venueId);
		// Visit length is the time since the last onResume.
		event.put("Visit Length", DataUtil.toUmengStayTimeString(System.currentTimeMillis()
				- startTime));
		event.put("Source", source);
		event.put("Ranked in Top 5", rank_in_top_5);
		event.put("Searched", searched);
		event.track(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate; unregistering a receiver that was never
		// registered throws, so the two must stay in step.
		unregisterReceiver(imageUploadReceiver);
		unregisterReceiver(signOutReceiver);
		System.gc();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.DISCARD_TEXT:
			dialog = DialogFactory.createDropTextDialog(this);
			break;
		case DialogId.PICK_PHOTO:
			dialog = DialogFactory.createPickPhotoDialog(this);
			break;
		case DialogId.EDIT_STATUS_ADD:
			// The options depend on EDIT_STATUS_ADD_TYPE at the moment the dialog is built: 1
			// gives the photo actions, any other value gives the companion actions.
			String[] optionItems;
			if (EDIT_STATUS_ADD_TYPE == 1) {
				optionItems = new String[] { getString(R.string.delete_all_pic),
						getString(R.string.change_pic_chosen), getString(R.string.text_cancel) };

			} else {
				optionItems = new String[] { getString(R.string.delete_all_chosen_friends),
						getString(R.string.change_firneds_chosen), getString(R.string.text_cancel) };
			}
			dialog = new AlertDialog.Builder(this)
					.setTitle(ResourcesUtil.getString(this, "text_option"))
					.setItems(optionItems, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// Option 0 clears the photo or the companions; option 1 reopens the
							// matching picker; option 2, cancel, does nothing.
							case 0:
								if (EDIT_STATUS_ADD_TYPE == 1) {
									resetLeftButton();
								} else {
									resetRightButton();
								}
								break;
							case 1:
								if (EDIT_STATUS_ADD_TYPE == 1) {
									if (ActivityUtil.isSDCARDMounted()) {
										ActivityUtil.pickImageOrShowDialog(CheckInActivity.this);
									} else {
										Toast.makeText(
												CheckInActivity.this,
												getString(R.string.message_no_sdcard),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Intent intent = new Intent(CheckInActivity.this,
											WithSomeonePickActivity.class);
									intent.putExtra("with_friends", users);
									if (!TextUtils.isEmpty(getIntent().getStringExtra(
											"source_with_next_button"))) {
										intent.putExtra("source_with_next_button",
												getIntent().getStringExtra(
														"source_with_next_button"));
									}
									CheckInActivity.this.startActivityForResult(intent, RequestCodeId.ADD_WITHS);
									users.getRecentWithFriendList().clear();
								}
								break;
							default:
								break;
							}
							// showDialog reuses a dialog it has already built for the same id, so
							// removing it here makes the next showDialog rebuild it with the
							// current EDIT_STATUS_ADD_TYPE.
							removeDialog(DialogId.EDIT_STATUS_ADD);
						}
					}).setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							removeDialog(DialogId.EDIT_STATUS_ADD);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with blank text and no photo closes at once; any text or photo asks for
		// confirmation. Either way the key is consumed by returning true.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (TextUtils.isEmpty(mCheckInEdit.getEditableText().toString().trim())
					&& imageUpload == null) {
				finish();
			} else {
				showDialog(DialogId.DISCARD_TEXT);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void doUpdateCheckInTask() {
		if (!ActivityUtil.checkTask(updateCheckInTask)) {
			updateCheckInTask = new UpdateCheckInTask().execute();
		}
	}

	private void doUploadImageTask() {
		if (!ActivityUtil.checkTask(uploadImageTask)) {
			uploadImageTask = new UploadImageTask().execute();
		}
	}

	private void doUpdateLocationBasedAdTask() {
		if (!ActivityUtil.checkTask(updateLocationBasedAdTask)) {
			updateLocationBasedAdTask = new UpdateLocationBasedAdTask().execute();
		}
	}

	/**
	 * Posts a check-in: it waits for the photo pre-upload when there is a photo, sends the status
	 * request, attaches any stored weather effect to the new post, joins the suggested-friends
	 * request, then on success records analytics and returns the result to the caller.
	 */
	private class UpdateCheckInTask extends AsyncTask<Void, Void, FeedBack> {
		private ResponseMessage response;
		/**
		 * Start of this post, used for the load-time event; separate from the activity's visit
		 * timer.
		 */
		private long startTime;
		private Future<PhotoUpload> future;
		private PhotoUpload photoUpload;
		private SuggestedFriendsV2 suggestedFriendsV2;

		@Override
		protected void onPreExecute() {
			startTime = System.currentTimeMillis();
			// Reuses a pending pre-upload or starts one when none exists; null when there is no
			// photo file, which selects the photo-less branch below.
			future = doPreUploadPhoto(false);
			// Inputs stay disabled until onPostExecute, so their state cannot change while the
			// request is built on the background thread.
			postButton.setEnabled(false);
			mCheckInEdit.setEnabled(false);
			for (SynCheckButton checkButton : synCheckButtons) {
				checkButton.setEnabled(false);
			}
			imagePriview.setEnabled(false);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected FeedBack doInBackground(Void... objects) {
			FeedBack result = null;
			try {

				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				if (future != null) {
					// Blocks this background thread until the pre-upload finishes.
					photoUpload = future.get();
					if (photoUpload != null && photoUpload.getMessage().isSuccess()) {
						String photoToken = null;
						// Without a fresh pick, sendPhotoToken is false and the token is left null
						// even though the upload succeeded.
						if (sendPhotoToken)
							photoToken = photoUpload.getToken();
						// A negative selection means no icon is selected, so the icon id is empty.
						if (pagerAdapter.getCurrentSelected() < 0) {
							iconId = "";
						} else
							iconId = aIcons.get(pagerAdapter.getCurrentSelected()).getId();
						ApiResponse<FeedBack> responseFeedBack = helper
								.requestApi(new StatusAddRequest("checkin", status, venueId,
										usersJson, photoEffect, PrefUtil
												.getLatitude(CheckInActivity.this), PrefUtil
												.getLongitude(CheckInActivity.this), photoToken,
										ViewUtil.getSynString(synCheckButtons), privacySynLayout
												.getPrivacyType(), iconId, checkInKey));
						// requestApi only registers the request; the response is read after
						// helper.call() has run the queued requests.
						if (helper.getSize() > 0) {
							helper.call();
						}
						if (responseFeedBack != null) {
							result = responseFeedBack.getResponse();

						}

					} else {
						// A failed pre-upload is restarted so a retry has a new upload, and the
						// thrown exception turns into the error response handled in onPostExecute.
						doPreUploadPhoto(true);
						throw new UnknownHostException("Upload Photo Failed");
					}

				} else {

					if (pagerAdapter.getCurrentSelected() < 0) {
						iconId = "";
					} else
						iconId = aIcons.get(pagerAdapter.getCurrentSelected()).getId();
					ApiResponse<FeedBack> responseFeedBack = helper.requestApi(new StatusAddRequest(
							"checkin", status, venueId, usersJson, photoEffect, PrefUtil
									.getLatitude(CheckInActivity.this), PrefUtil
									.getLongitude(CheckInActivity.this), "", ViewUtil
									.getSynString(synCheckButtons), privacySynLayout
									.getPrivacyType(), iconId, checkInKey));
					if (helper.getSize() > 0) {
						helper.call();
					}
					if (responseFeedBack != null) {
						result = responseFeedBack.getResponse();
					}
				}
				// A stored weather effect is attached to the new post id and then cleared, so it
				// is attached only once.
				if (result != null) {
					String postID = result.getPostId();
					if (!TextUtils.isEmpty(postID)) {
						SunshineWeather weather = PrefUtil
								.getScreenWeather(CheckInActivity.this.getBaseContext());
						if (weather != null) {
							APIAgent sunshineAgent = ActivityUtil
									.getAgent(CheckInActivity.this);
							sunshineAgent.uploadSunshineEffectDt(
									PrefUtil.getAuthorization(CheckInActivity.this.getBaseContext()),
									weather, postID);
							PrefUtil.clearScreenWeather(CheckInActivity.this.getBaseContext());
						}
					}
				}
				// Waits for the suggested friends; that callable catches its own errors, so a
				// failure gives null here and not an exception.
				if (suggestedFriendsFuture != null) {
					suggestedFriendsV2 = suggestedFriendsFuture.get();
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(FeedBack result) {
			if (response.isSuccess()) {
				// Only the first sync toggle is checked for the WeChat timeline share, and only
				// when it is of that type and checked.
				if (synCheckButtons.size() > 0) {
					if ("wechat_circle".equals(synCheckButtons.get(0).getNowType())
							&& synCheckButtons.get(0).isChecked()) {

						EventsList.Event tmp_event = new EventsList.Event();
						tmp_event.setType(EventsType.CHECKIN.getValueString());
						tmp_event.setId(result.getPostId());
						tmp_event.setBody(status);
						EventsList.Event.Location tmp_loc = new EventsList.Event.Location();
						// The location is copied only when the feedback carries one; otherwise an
						// empty location is shared.
						if (null != result.getLocation()) {
							tmp_loc.setName(result.getLocation().getName());
							tmp_loc.setGuid(result.getLocation().getGuid());
						}
						tmp_event.setLocation(tmp_loc);
						try {
							User tmp_user = JsonUtil.toUserApiverV4(PrefUtil
									.getAccountUserJson(CheckInActivity.this.getBaseContext()));
							tmp_event.setUser(tmp_user);
							if (null != photoUpload) {
								SharetoWechatUtils.toWeixin(
										WechatFunctions.WX_SCENE_TYPE.TIMELINE,
										CheckInActivity.this, tmp_event, photoUpload.getUrl());
							} else {
								SharetoWechatUtils.toWeixin(
										WechatFunctions.WX_SCENE_TYPE.TIMELINE,
										CheckInActivity.this, tmp_event, null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						List<MixPanelEvent> wechat_events = new ArrayList<MixPanelEvent>();
						MixPanelEvent wechat_e1 = new MixPanelEvent("Shared-to-WeixinCircle");
						// The entry source is stored before the share events are sent.
						PrefUtil.setWXEntrySource(getBaseContext(), "Postpage");
						wechat_e1.put("Source", "Postpage");
						wechat_events.add(wechat_e1);
						SharetoWechatUtils.doMixPanel(getBaseContext(), wechat_events);

						TDFunctions tdF1 = ActivityUtil
								.getTDFunctions(CheckInActivity.this.getBaseContext());
						Map<String, Object> tdMap = new HashMap<String, Object>();
						if (imageUpload != null) {
							tdMap.put("Photo", "true");
						} else {
							tdMap.put("Photo", "false");
						}
						tdF1.onEvent(getBaseContext(), R.string.td_shared_to_weixincircle,
								R.string.td_event_label_share_via_postpage, tdMap);
					}

				}

				// The Post-Success event and the tdMap carry the same facts, with booleans in the
				// event and "true"/"false" strings in the map.
				MixPanelEvent event = new MixPanelEvent("Post-Success");
				if (!TextUtils.isEmpty(mixpanelSourceStr)) {
					event.put("Source", mixpanelSourceStr);
				} else {
					event.put("Source", "Other");
				}
				String tdLabel;
				Map<String, Object> tdMap = new HashMap<String, Object>();
				// An empty stored source is reported under the generic "other" label.
				if (!TextUtils.isEmpty(tdSourceStr)) {
					tdLabel = tdSourceStr;
				} else {
					tdLabel = getString(R.string.td_other);
				}

				event.put("Privacy", privacySynLayout.getPrivacyType().toString());
				tdMap.put("Privacy", privacySynLayout.getPrivacyType().toString());
				event.put("POI", true); // At this point we know user checked-in to place
				tdMap.put("POI", "true"); // At this point we know user checked-in to place
				event.put("Input Text", !TextUtils.isEmpty(status));
				if (!TextUtils.isEmpty(status)) {
					tdMap.put("Input Text", "true");
				} else {
					tdMap.put("Input Text", "false");
				}

				// for event counting and Photo filter counting
				event.put("Photo", imageUpload != null);
				if (imageUpload != null) {
					tdMap.put("Photo", "true");
					if (!TextUtils.isEmpty(photoEffect)) {
						tdMap.put("Photo Filter", photoEffect);
					} else {
						tdMap.put("Photo Filter", "UNKNOWN");
					}
					tdMap.put("Sticker", isStickerUsed ? "true" : "false");
					event.put("Sticker", isStickerUsed);
				} else {
					tdMap.put("Photo", "false");
				}
				// The filter is reported as UNKNOWN when no effect name is set.
				event.put("Photo Filter", TextUtils.isEmpty(photoEffect) ? "UNKNOWN" : photoEffect);
				event.put("With", !TextUtils.isEmpty(usersJson));
				if (!TextUtils.isEmpty(usersJson)) {
					tdMap.put("With", "true");
				} else {
					tdMap.put("With", "false");
				}
				event.put("Activity Icon", !TextUtils.isEmpty(iconId));
				if (!TextUtils.isEmpty(iconId)) {
					tdMap.put("Activity Icon", "true");
				} else {
					tdMap.put("Activity Icon", "false");
				}
				List<String> syncList = ViewUtil.getSynList(synCheckButtons);
				if (syncList != null && syncList.size() > 0) {
					tdMap.put("Shared to SNS", "true");
				} else {
					tdMap.put("Shared to SNS", "false");
				}
				event.put("Shared to SNS", syncList != null && syncList.size() > 0);
				event.put("SNS Syndicated", syncList);
				event.track(getBaseContext());
				tdFunctions.onEvent(CheckInActivity.this, R.string.td_post_success, tdLabel, tdMap);

				// Sent only when at least one companion was picked, with the count and each
				// friend's target list.
				if (users != null && users.getRecentWithFriendList() != null
						&& users.getRecentWithFriendList().size() > 0) {
					MixPanelEvent event2 = new MixPanelEvent("Post-with-WITH");
					if (!TextUtils.isEmpty(mixpanelSourceStr)) {
						event2.put("Source", mixpanelSourceStr);
					} else {
						event2.put("Source", "Other");
					}
					event2.put("With to do Icon", !TextUtils.isEmpty(iconId));
					event2.put("number", users.getRecentWithFriendList().size());
					List<String> tIds = ViewUtil.getUserTargetList(users.getRecentWithFriendList());
					event2.put("Friends Source", tIds);
					event2.track(getBaseContext());
				}

				if (!TextUtils.isEmpty(iconId)) {
					MixPanelEvent event3 = new MixPanelEvent("ActivityIcon-Selected");
					event3.put("typeID", iconId);

					if (!TextUtils.isEmpty(mixpanelSourceStr)) {
						event3.put("Source", mixpanelSourceStr);
					} else {
						event3.put("Source", "Other");
					}
					event3.track(getBaseContext());
				}

				PrefUtil.saveEventsTimelineDataExist(CheckInActivity.this, true);

				// Saves element 1 of the changed-city array as the current city.
				if (result.getChangeCity() != null) {
					PrefUtil.saveCity(CheckInActivity.this.getBaseContext(),
							result.getChangeCity()[1]);
				}
				VenuesCheckinDBUtil vcDB = new VenuesCheckinDBUtil(getApplicationContext());
				// Records this venue's check-in time only when the local database opens.
				if (vcDB.open()) {
					vcDB.saveVenueCheckinTime(venueId, System.currentTimeMillis());
					vcDB.close();
				}
				// The caller receives the feedback, the venue, the guid, and the suggested friends
				// when there is at least one.
				Intent intent = new Intent();
				intent.putExtra("feed_back", result);
				if (suggestedFriendsV2 != null && suggestedFriendsV2.getItems().size() > 0) {
					intent.putExtra("suggested_friends", suggestedFriendsV2);
				}
				intent.putExtra("venue", venue);
				intent.putExtra("guid", venueId);
				CheckInActivity.this.setResult(RESULT_OK, intent);
				MixPanelEvent event1 = new MixPanelEvent(getString(R.string.mix_panel_load_time));
				// The photo-less and photo check-ins are counted under different labels; the
				// effect event is sent only with a photo.
				if (imageUpload == null) {
					MobclickAgent.onEvent(CheckInActivity.this,
							getString(R.string.umeng_listener_checkin));
					event1.put(getString(R.string.mix_panel_load_time_action),
							getString(R.string.mix_panel_load_time_checkin_wp));
					event1.put(getString(R.string.mix_panel_load_time_key),
							(System.currentTimeMillis() - startTime));
				} else {
					MobclickAgent.onEvent(CheckInActivity.this,
							getString(R.string.umeng_listener_checkin_withphoto));
					MobclickAgent.onEvent(CheckInActivity.this,
							getString(R.string.umeng_listener_photo_effect), photoEffect);
					event1.put(getString(R.string.mix_panel_load_time_action),
							getString(R.string.mix_panel_load_time_checkin));
					event1.put(getString(R.string.mix_panel_load_time_key),
							(System.currentTimeMillis() - startTime));
				}
				event1.track(getBaseContext());

				MixPanelEvent event11 = new MixPanelEvent("Check-In Success ");
				event11.put("Venue ID", venueId);
				event11.put("Input Tex t", status);
				event11.put("Photo", imageUpload != null);
				event11.put("Photo Filter", TextUtils.isEmpty(photoEffect) ? "UNKNOWN"
						: photoEffect);
				List<String> syncList1 = ViewUtil.getSynList(synCheckButtons);
				event11.put("Shared to SNS", syncList1 != null && syncList1.size() > 0);
				event11.put("SNS Syndicated", syncList1);
				event11.put("Source", source);
				event11.track(getBaseContext());
				CheckInActivity.this.finish();
			} else {
				ActivityUtil.handleResponse(CheckInActivity.this, response);
			}
			// Reached on success too, after finish(); under private, every sync toggle is left
			// unchecked and disabled.
			mCheckInEdit.setEnabled(true);
			if (privacySynLayout != null) {
				if (PRIVACY_SETTING.PRIVATE == privacySynLayout.getPrivacyType()) {
					for (SynCheckButton checkButton : synCheckButtons) {
						checkButton.setChecked(false);
						checkButton.setEnabled(false);
					}
				} else {
					for (SynCheckButton checkButton : synCheckButtons) {
						checkButton.setEnabled(true);
					}
				}
			}
			imagePriview.setEnabled(true);
			postButton.setEnabled(true);
			removeDialog(DialogId.LOADING);
		}

	}

	/**
	 * Uploads a venue photo in photo-only mode. It sends the pre-upload token when that upload
	 * succeeded, otherwise it sends the file itself, and the file is also sent when no pre-upload
	 * exists.
	 */
	private class UploadImageTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;
		private Future<PhotoUpload> future;

		@Override
		protected void onPreExecute() {
			// No forced restart: reuses the upload started in onCreate or by refreshImageView.
			future = doPreUploadPhoto(false);
			postButton.setEnabled(false);
			mCheckInEdit.setEnabled(false);
			for (SynCheckButton checkButton : synCheckButtons) {
				checkButton.setEnabled(false);
			}
			imagePriview.setEnabled(false);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... objects) {
			try {
				APIAgent agent = ActivityUtil.getAgent(CheckInActivity.this);

				String jsonObj;
				if (future != null) {
					PhotoUpload photoUpload = future.get();
					if (photoUpload != null && photoUpload.getMessage().isSuccess()) {
						jsonObj = agent.doLbsPhoto(PrefUtil.getAuthorization(CheckInActivity.this),
								venueId, status, privacySynLayout.getPrivacyType(), PrefUtil
										.getLatitude(CheckInActivity.this), PrefUtil
										.getLongitude(CheckInActivity.this), ViewUtil
										.getSynString(synCheckButtons), photoUpload.getToken(),
								null, photoEffect);

					} else {
						jsonObj = agent.doLbsPhoto(PrefUtil.getAuthorization(CheckInActivity.this),
								venueId, status, privacySynLayout.getPrivacyType(), PrefUtil
										.getLatitude(CheckInActivity.this), PrefUtil
										.getLongitude(CheckInActivity.this), ViewUtil
										.getSynString(synCheckButtons), imageUpload, null,
								photoEffect);
					}

				} else {
					jsonObj = agent.doLbsPhoto(PrefUtil.getAuthorization(CheckInActivity.this),
							venueId, status, privacySynLayout.getPrivacyType(), PrefUtil
									.getLatitude(CheckInActivity.this), PrefUtil
									.getLongitude(CheckInActivity.this), ViewUtil
									.getSynString(synCheckButtons), imageUpload, null, photoEffect);
				}

				if (jsonObj != null) {
					// The post id is read from the raw JSON and only used to attach the stored
					// weather effect.
					String postID = JsonUtil.getPostIdStatusAdd(jsonObj);
					if (postID != null) {
						SunshineWeather weather = PrefUtil
								.getScreenWeather(CheckInActivity.this.getBaseContext());
						if (weather != null) {
							APIAgent sunshineAgent = ActivityUtil
									.getAgent(CheckInActivity.this);
							sunshineAgent.uploadSunshineEffectDt(
									PrefUtil.getAuthorization(CheckInActivity.this
											.getBaseContext()), weather, postID);
							PrefUtil.clearScreenWeather(CheckInActivity.this.getBaseContext());
						}
					}
				}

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
				MixPanelEvent event = new MixPanelEvent("Uploaded POI Photo");
				event.put("Venue ID", venueId);
				event.put("Input Tex\0t", status);
				event.put("Photo Filter", TextUtils.isEmpty(photoEffect) ? "UNKNOWN" : photoEffect);
				List<String> syncList = ViewUtil.getSynList(synCheckButtons);
				event.put("Shared to SNS", syncList != null && syncList.size() > 0);
				event.put("SNS Syndicated", syncList);
				event.put("Source", source);
				event.track(getBaseContext());

				Toast.makeText(CheckInActivity.this, getString(R.string.text_upload_image_success),
						Toast.LENGTH_LONG).show();
				// The caller gets RESULT_OK with no extras, unlike the check-in path.
				CheckInActivity.this.setResult(RESULT_OK, new Intent());
				MobclickAgent.onEvent(CheckInActivity.this,
						getString(R.string.umeng_listener_photo));

				MobclickAgent.onEvent(CheckInActivity.this,
						getString(R.string.umeng_listener_photo_effect), photoEffect);
				CheckInActivity.this.finish();
			} else {
				ActivityUtil.handleResponse(CheckInActivity.this, response);
			}
			mCheckInEdit.setEnabled(true);
			if (privacySynLayout != null) {
				if (PRIVACY_SETTING.PRIVATE == privacySynLayout.getPrivacyType()) {
					for (SynCheckButton checkButton : synCheckButtons) {
						checkButton.setChecked(false);
						checkButton.setEnabled(false);
					}
				} else {
					for (SynCheckButton checkButton : synCheckButtons) {
						checkButton.setEnabled(true);
					}
				}
			}
			imagePriview.setEnabled(true);
			postButton.setEnabled(true);
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Fetches sync settings from the server and caches the raw JSON, so the next non-forced
	 * doUpdateSyncSetting can build the toggles without a request.
	 */
	private class UpdateSyncSettingTask extends AsyncTask<Void, Void, List<SyncSetting>> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Posting waits until the toggles are rebuilt, since the post reads their states.
			postButton.setEnabled(false);
			privacySynLayout.setLoading(true);
		}

		@Override
		protected List<SyncSetting> doInBackground(Void... objects) {
			List<SyncSetting> result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(CheckInActivity.this);
				String json = agent.doSyncSetting(PrefUtil.getAuthorization(CheckInActivity.this), 0);
				logger.d(json);
				result = JsonUtil.toSyncSettingList(json);
				PrefUtil.saveSyncSNSjson(CheckInActivity.this, json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<SyncSetting> result) {
			if (response.isSuccess()) {
				checkSnsExpired(result);
				List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(
						CheckInActivity.this, result, privacySynLayout.getSyncLayout(),
						privacySynLayout.getPrivacyType());
				List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
				synCheckButtons.clear();
				if (checkButtons.size() > 0) {
					synCheckButtons.addAll(nowCheckButtons);
				}
				PrefUtil.saveNeedSyncSNS(CheckInActivity.this, result);
			} else {
				ActivityUtil.handleResponse(CheckInActivity.this, response);
			}
			privacySynLayout.setLoading(false);
			postButton.setEnabled(true);
		}
	}

	/**
	 * Looks up a popup ad for this venue; the only action taken on it is caching its image.
	 */
	private class UpdateLocationBasedAdTask extends AsyncTask<Void, Void, LocationBasedPopupAdOrigin> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected LocationBasedPopupAdOrigin doInBackground(Void... objects) {
			LocationBasedPopupAdOrigin result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(CheckInActivity.this);
				String json = agent.doGetLocationBasedAd(PrefUtil.getAuthorization(CheckInActivity.this),
						venueId, "popup");
				logger.d(json);
				result = JsonUtil.toLocationBasedPopupAd(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(LocationBasedPopupAdOrigin result) {
			if (response.isSuccess()) {
				if (result != null && !TextUtils.isEmpty(result.getImg())) {
					// prefetch the ad image into the cache
					Uri avatarUri = Uri.parse(result.getImg());
					if (!remoteResourceManager.exists(avatarUri)) {
						remoteResourceManager.request(avatarUri);
					}
				}
			} else {
				ActivityUtil.handleResponse(CheckInActivity.this, response);
			}
		}
	}

	/**
	 * Copies each old toggle's check state onto the new toggle with an equal target and returns
	 * the new toggles. For example, old A checked and B unchecked with new A, B, C gives A
	 * checked, B unchecked and C unchanged. A null list, or any exception while matching, gives an
	 * empty list.
	 */
	public List<SynCheckButton> getOldStatus(List<SynCheckButton> oldButtons,
			List<SynCheckButton> nowButtons) {
		List<SynCheckButton> buttons = new ArrayList<SynCheckButton>();
		if (oldButtons != null && nowButtons != null) {
			try {
				for (SynCheckButton checkButton : oldButtons) {
					for (SynCheckButton nowCheckButton : nowButtons) {
						if (checkButton.getSyncSetting().getTarget()
								.equals(nowCheckButton.getSyncSetting().getTarget())) {
							nowCheckButton.setChecked(checkButton.isChecked());
						}
					}
				}
				buttons.addAll(nowButtons);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return buttons;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Gallery and camera picks are passed to PickImageResultTask with CropImageActivity;
			// the processed photo later reaches refreshImageView.
			if (requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY || requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA) {
				try {
					new PickImageResultTask(requestCode, data, this, CropImageActivity.class)
							.execute();
					sendPhotoToken = true;
				} catch (Exception e) {
					logger.e(e.getMessage(), e);
				}
			} else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
				// Photos from the in-app camera go to the effect screen, which also flags that the
				// token is to be sent.
				ActivityUtil.toImageEffectFromJPcamera(this, data, getComponentName()
						.getClassName(), false);
				sendPhotoToken = true;
			} else if (requestCode == RequestCodeId.SYNC_SETTING) {
				doUpdateSyncSetting(true);
			} else if (requestCode == RequestCodeId.ADD_WITHS) {
				// Both companion forms are replaced together, then the right button is relabelled
				// with the new count.
				usersJson = data.getStringExtra("with_friends_json");
				users = (RecentWithFriends) data.getSerializableExtra("with_friends");
				setRightText();
			}
		} else if (resultCode == 1) {
			if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
				if ("gallary".equals(data.getStringExtra("other"))) {
					ActivityUtil.pickImageFromGallery(this);
				}
			}
		}
	}

	private void setLeftText() {
		leftText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
				R.drawable.status_add_pic_selected), null, null, null);
	}

	/**
	 * Expects users to be non-null, because the label reads the list size. The click listener now
	 * opens the edit dialog for companions, not the picker.
	 */
	private void setRightText() {
		if (users != null && users.getRecentWithFriendList() != null
				&& users.getRecentWithFriendList().size() > 0) {
			tip_txt.setText(R.string.what_are_you_doing);
		} else {
			tip_txt.setText(R.string.what_are_you_doing_alone);
		}
		rightText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
				R.drawable.with_color), null, null, null);
		rightText.setText(getString(R.string.with_x_friends, users.getRecentWithFriendList().size()));
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EDIT_STATUS_ADD_TYPE = 2;
				showDialog(DialogId.EDIT_STATUS_ADD);
			}
		});
	}

	/**
	 * Handles a processed photo: it stores the path, effect and sticker flag, force-restarts the
	 * pre-upload for the new file even if one is pending, and shows the preview.
	 */
	@Override
	public void refreshImageView(Intent intent) {

		fileImagePath = intent.getStringExtra("image_process");
		photoEffect = intent.getStringExtra("image_process_effect");
		isStickerUsed = intent.getBooleanExtra("image_process_sticker", false);
		imageUpload = new File(fileImagePath);
		doPreUploadPhoto(true);
		Bitmap image = BitmapFactory.decodeFile(fileImagePath);
		ViewUtil.setSquareImageBitmap(image, imagePriview, this, ViewUtil.dipToPx(this, 53));
		setLeftText();
		imagePriview.setVisibility(View.VISIBLE);
		imagePriview.setClickable(true);
		imagePriview.setFocusable(true);
		imagePriview.setFocusableInTouchMode(true);
	}

	/**
	 * Which edit dialog to build: 1 for the photo, 2 for the companions; set just before
	 * showDialog.
	 */
	private int EDIT_STATUS_ADD_TYPE;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is removed first, so that a restored activity does not show it with
		// no task running.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the expired banner for the first expired setting only, wiring it to reauthorise
	 * through SyncSettingActivity or to remove that target. With no settings, or with none
	 * expired, the banner is hidden.
	 */
	private void checkSnsExpired(List<SyncSetting> settings) {
		if (settings == null || settings.size() < 1) {
			privacySynLayout.setLoseEfficacyView(false, null);
			return;
		}
		for (final SyncSetting setting : settings) {
			if (setting.isExpired()) {
				privacySynLayout.setLoseEfficacyView(true, setting.getName());
				privacySynLayout.setOnOutDateViewClickListener(new OutDateViewOnClickListener() {

					@Override
					public void OnOutDateViewClick() {
						Intent intent = new Intent(getBaseContext(), SyncSettingActivity.class);
						intent.putExtra("data", setting.getUrl());
						startActivityForResult(intent, RequestCodeId.SYNC_SETTING);
					}
				});
				privacySynLayout.setOnOutDateSynRemoveListener(new OutDateSyncRemoveListener() {

					@Override
					public void OnOutDateSyncRemove() {
						doRemoveSNS(setting.getTarget());
					}
				});
				return;
			}
		}
		privacySynLayout.setLoseEfficacyView(false, null);
	}

	private AsyncTask<Void, Void, Void> removeSNSTask;

	private void doRemoveSNS(String target) {
		if (!ActivityUtil.checkTask(removeSNSTask)) {
			removeSNSTask = new RemoveSNSTask(target).execute();
		}
	}

	/**
	 * Removes one sync target and refetches the settings in a single helper.call(), caches the
	 * fresh JSON, then rebuilds the toggles with their check states carried over.
	 */
	private class RemoveSNSTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;
		private List<SyncSetting> result;
		private String target;

		public RemoveSNSTask(String target) {
			this.target = target;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				// The removal is queued before the settings request, so the list returned reflects
				// the removal.
				helper.requestApi(new SyncsRemoveApiRequest(target));
				SyncsSettingApiRequest request = new SyncsSettingApiRequest();
				ApiResponse<List<SyncSetting>> settings = helper.requestApi(request);
				helper.call();
				PrefUtil.saveSyncSNSjson(CheckInActivity.this, request.getJsonString());
				result = settings.getResponse();
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			if (response.isSuccess()) {
				// Marks the removed target's setting in the refreshed list as expired before
				// re-checking.
				for (SyncSetting s : result) {
					if (target != null && target.equals(s.getTarget())) {
						s.setExpired(true);
					}
				}
				checkSnsExpired(result);
				List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(
						CheckInActivity.this, result, privacySynLayout.getSyncLayout(),
						privacySynLayout.getPrivacyType());
				List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
				synCheckButtons.clear();
				if (checkButtons.size() > 0) {
					synCheckButtons.addAll(nowCheckButtons);
				}
				privacySynLayout.setLoseEfficacyView(false, null);
				PrefUtil.saveNeedSyncSNS(CheckInActivity.this, result);
			} else {
				ActivityUtil.handleResponse(CheckInActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	private AsyncTask<Void, Void, Void> uploadImageTask;
	private AsyncTask<Void, Void, LocationBasedPopupAdOrigin> updateLocationBasedAdTask;
	private AsyncTask<Void, Void, FeedBack> updateCheckInTask;
	private AsyncTask<Void, Void, List<SyncSetting>> updateSyncSettingTask;

	private boolean uploadImageOnly;

	/**
	 * Pending or finished pre-upload of imageUpload; a forced call replaces it and resetLeftButton
	 * clears it.
	 */
	private volatile Future<PhotoUpload> preUploadPhoto;
	private String placeHolder = "";
	/**
	 * venueName starts null; only venueId gets the empty default.
	 */
	private String venueName, venueId = "";
	private String status = "";

	private Future<SuggestedFriendsV2> suggestedFriendsFuture;

	private String checkInKey;

	/**
	 * Shared by the photo pre-uploads and the suggested-friends request.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Errors are logged and the Future then yields null.
	 */
	private Future<SuggestedFriendsV2> doRequestSuggestedFriends(final String guid) {
		return executor.submit(new Callable<SuggestedFriendsV2>() {

			@Override
			public SuggestedFriendsV2 call() throws Exception {
				SuggestedFriendsV2 suggestedFriendsV2 = null;
				try {
					APIAgent agent = ActivityUtil.getAgent(getBaseContext());
					Authorization auth = PrefUtil.getAuthorization(getBaseContext());
					String jsonString = agent.getSuggestedFriendsV2(auth, guid);
					suggestedFriendsV2 = JsonUtil.toSuggestedFriendsV2(jsonString);
				} catch (Exception e) {
					logger.e(e.getMessage(), e);
				}
				return suggestedFriendsV2;
			}
		});

	}

	/**
	 * Uploads in two steps: it asks for an upload URL, then sends the file to it. Failures are
	 * caught and stored as the returned object's error message, so Future.get yields a PhotoUpload
	 * whose message callers check with isSuccess.
	 */
	private class PreUploadPhotoCallable implements Callable<PhotoUpload> {
		private File photo;

		public PreUploadPhotoCallable(File photo) {
			this.photo = photo;
		}

		@Override
		public PhotoUpload call() throws Exception {
			PhotoUpload upload = new PhotoUpload();
			try {
				APIAgent agent = ActivityUtil.getAgent(getBaseContext());
				Authorization auth = PrefUtil.getAuthorization(getBaseContext());
				String jsonString = agent.doPreUploadPhotoUrl(auth);
				String url = JsonUtil.toPhotoUploadUrl(jsonString);
				logger.d("image upload url:" + url);
				jsonString = agent.doPreUploadPhoto(auth, url, photo);
				logger.d("image upload completed,json:" + jsonString);
				upload = JsonUtil.toPhotoUpload(jsonString);
				upload.setMessage(ResponseMessage.getSuccessResponseMessage());
				logger.d("image upload completed,token:" + upload.getToken());
			} catch (Exception e) {
				logger.e("error uploading:", e);
				upload.setMessage(ResponseMessage.getErrorResponseMessage(e));
			}
			return upload;
		}

	}

	/**
	 * Returns null when there is no photo file or it no longer exists. Otherwise force, or no
	 * pending upload, submits a new upload and stores it; a non-forced call returns the stored
	 * one, so posting reuses an upload that is already running.
	 */
	private Future<PhotoUpload> doPreUploadPhoto(boolean force) {
		Future<PhotoUpload> preUploadPhoto;
		if (imageUpload != null && imageUpload.exists()) {
			if (force || this.preUploadPhoto == null) {
				this.preUploadPhoto = executor.submit(new PreUploadPhotoCallable(imageUpload));
				preUploadPhoto = this.preUploadPhoto;
			} else {
				preUploadPhoto = this.preUploadPhoto;
			}
		} else {
			preUploadPhoto = null;

		}
		return preUploadPhoto;
	}

	/**
	 * Returns the first category's icon path for a Venue, with a leading slash turned into a full
	 * URL on the static host; any other object, or a venue with no categories, gives null.
	 */
	public String getUri(Object object) {
		String iconUrl = null;
		if (object instanceof Venue) {
			Venue venue = (Venue) object;
			List<VenueCategory> categories = venue.getCategories();
			if (categories.size() > 0) {
				iconUrl = categories.get(0).getIcon();
			}
			if (iconUrl != null && iconUrl.startsWith("/")) {
				iconUrl = "http://static.taldenix.com" + iconUrl;
			}
		}

		return iconUrl;
	}

	private void setupTGuideDialog() {
		// The guide shows at most once: the stored flag is set as soon as it is shown, and a tap
		// anywhere dismisses it.
		if (WechatFunctions.newInstance(this).isInstalled()
				&& WechatFunctions.newInstance(this).isSupportTimeline()
				&& PrefUtil.isShowWXGuide(getBaseContext())) {
			PrefUtil.setShowWXGuide(this);
			View guideView = LayoutInflater.from(this).inflate(R.layout.guide_wx_layout, null);
			final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			mDialog.setContentView(guideView);
			mDialog.show();
			PrefUtil.setSlidingMenuGuide(getBaseContext());
			guideView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Requests the icon list with the flag false and rebuilds the pager when the request reports
	 * success.
	 */
	public class UpdateAIcontask extends AsyncTask<Void, Void, ActivityIcons> {
		private ResponseMessage response;
		private Activity con;

		public UpdateAIcontask(Activity con) {
			this.con = con;
		}

		@Override
		protected ActivityIcons doInBackground(Void... params) {
			ActivityIcons response;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(con);
				ApiResponse<ActivityIcons> apiResOnlyTime = helper
						.requestApi(new ActivityIconListApiRequest(con, false, "1"));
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
			if (response.isSuccess()) {
				setAIconSelectLayout();
			}
		}
	}

	/**
	 * Requests the icon list with the flag true and starts UpdateAIcontask when the server's
	 * update time differs from the stored one.
	 */
	private class GetAIconTimetask extends AsyncTask<Void, Void, ActivityIcons> {

		private ResponseMessage response;
		private Activity con;

		public GetAIconTimetask(Activity con) {
			this.con = con;
		}

		@Override
		protected ActivityIcons doInBackground(Void... params) {
			ActivityIcons response;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(con);
				ApiResponse<ActivityIcons> apiResOnlyTime = helper
						.requestApi(new ActivityIconListApiRequest(con, true, "1"));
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
			if (response.isSuccess()) {
				if (PrefUtil.getAIconUpdateTimeV2(con) != result.getUpdate_time()) {
					doUpdateAIconsTask();
				}
			}

		}
	}

	/**
	 * Keeps one dot per page highlighted: the dot at the selected position gets the selected image
	 * and all others the normal one.
	 */
	class MyPageChangeListener implements OnPageChangeListener {
		List<ImageView> views;

		public MyPageChangeListener(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < views.size(); i++) {
				if (i == position) {
					views.get(i).setImageResource(R.drawable.dot_selected);
				} else {
					views.get(i).setImageResource(R.drawable.dot_normal);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

}
