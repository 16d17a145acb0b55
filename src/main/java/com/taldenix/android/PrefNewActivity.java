/*
 * Builds the settings screen: on creation it registers the sign-out receiver, wires each row to
 * the screen it opens, and fills the city and language labels from stored preferences. On each
 * resume it either reuses the session id held by the application object or fetches a new one in
 * the background through UpdateAccountSidTask, and then formats the contribution URL from the user
 * id and that sid. Rows started for a result (city, language) report back through
 * onActivityResult, which refreshes their labels. Update checks go through a static UpdateLogic
 * whose RefreshUI callback closes the progress dialog and either opens the update screen or shows
 * a toast. Logout asks for confirmation before it signs out and clears the stored sid.
 */
package com.taldenix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.ChangeLanguageActivity.LANGUAGE;
import com.taldenix.android.autoupdate.CheckVersionResult;
import com.taldenix.android.autoupdate.UpdateDialog;
import com.taldenix.android.autoupdate.UpdateLogic;
import com.taldenix.android.autoupdate.UpdateUtil;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;

import org.json.JSONObject;

public class PrefNewActivity extends BaseTaldenixActivity {
	public TaldeNixApplication appVars;
	private TextView cityTextView;
	private TextView languageTextView;
	private AlertDialog confirmLogoutDialog;
	private boolean isFromLeftNav;
	private View topLeftView;// top left menu button
	private ImageView topLeftImage;
	private ImageView deviderBack;// divide line
	private View changeCityLayout;
	private View userInfoLayout;
	private View privacyLayout;
	private View networkLayout;
	private View languageLayout;
	private View logoutLayout;
	private String[] languageArray;
	private NotificationManager mNotificationManager;
	/**
	 * Static but replaced on every onCreate, so its listener always targets the most recently
	 * created instance of this screen.
	 */
	private static UpdateLogic updateLogic;
	private String userId;
	private String conUrl;
	private AsyncTask<?, ?, ?> updateAccountSidTask;
	private final Logger logger = Logger.getInstance(getClass());
	/**
	 * Positional format: %1$s takes the user id and %2$s the session id, filled in onResume or
	 * after a successful sid refresh.
	 */
	private String CONTRIBUTION_URL = "http://app.example/m/contribution?id=%1$s&sid=%2$s&source=app_android";
	
	/**
	 * Progress dialog for the check-update row; RefreshUI dismisses whichever one was shown last.
	 * Method-local variables named dialog elsewhere do not touch this field.
	 */
	ProgressDialog dialog;
	// for sign out
	private ExitReceiver signOutReceiver;
	/**
	 * True once conUrl has been built from a current sid; the refresh task clears it while it
	 * runs.
	 */
	public boolean isGetSIdFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appVars = (TaldeNixApplication) getApplicationContext();
		// The listener must be set before any checkUpdate call so that results reach RefreshUI.
		updateLogic = new UpdateLogic();
		updateLogic.setUpdateUiListener(new RefreshUI());
		
		// register sign out broadcast receiver
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			this.registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}

		// Read here so that onResume can format the contribution URL without reading preferences
		// again.
		userId = PrefUtil.getUserId(this);
		// Must be read before setTopBarLayout, which shows the left menu button only for this
		// case.
		isFromLeftNav = getIntent().getBooleanExtra("from_left_nav", false);
		setContentView(R.layout.pref_new);
		setTopBarLayout();
		setMoreLayout();
		setSettingLayout();
		setUsLayout();
		
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		userInfoLayout = findViewById(R.id.setting_edit_info);
		changeCityLayout = findViewById(R.id.setting_change_city);
		privacyLayout = findViewById(R.id.setting_privacy);
		networkLayout = findViewById(R.id.setting_network_bandwidth_usage);
		languageLayout = findViewById(R.id.setting_language);
		logoutLayout = findViewById(R.id.setting_logout);
		cityTextView = (TextView) findViewById(R.id.city_text);
		cityTextView.setText(PrefUtil.getUserCity(this));
		languageTextView = (TextView) findViewById(R.id.language_text);
		languageArray = getResources().getStringArray(R.array.language_type);
		setLanguageText();

		userInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrefNewActivity.this,
						UserInfoEditActivity.class));
			}
		});
		changeCityLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PrefNewActivity.this,
						ChangeCityActivity.class), RequestCodeId.CHANGE_CITY);
			}
		});
		networkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrefNewActivity.this,
						NetworkBandwidthUsageSettingActivity.class));
			}
		});
		privacyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PrefNewActivity.this,PrivacySettingActivity.class);
				i.putExtra("data", "http://embeddedpage.app.example/settings/privacy");
				startActivity(i);
			}
		});
		// Boolean.parseBoolean yields true only for the text "true", ignoring case; any other
		// resource value hides the language row.
		if(Boolean.parseBoolean(getString(R.string.customized_lang_setting))){
			languageLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(PrefNewActivity.this,
							ChangeLanguageActivity.class),
							RequestCodeId.CHANGE_LANGUAGE);
				}
			});
		}else{
			languageLayout.setVisibility(View.GONE);
		}
		
		logoutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		initSlidingMenu(this.getClass().getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new sid is fetched when the application forces a refresh or the stored timestamp
		// counts as expired; otherwise the cached sid is reused at once and the URL is ready right
		// away.
		if (appVars.ifForceRefresh() || ActivityUtil.checkSIDExpired(appVars.getSidTimeStamp())) {
			doUpdateSid();
		} else {
			conUrl = String.format(CONTRIBUTION_URL, userId, appVars.getSid());
			logger.d("contribution url: " + conUrl);
			isGetSIdFinished = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed sub-screens leave the labels unchanged.
		if (resultCode == RESULT_OK ) {
			if(requestCode ==  RequestCodeId.CHANGE_CITY){
				logger.d("selected city : " + PrefUtil.getUserCity(this));
				cityTextView.setText(PrefUtil.getUserCity(this));
			}
			else if(requestCode == RequestCodeId.CHANGE_LANGUAGE){
				setLanguageText();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the sliding menu when toggleShowingMenu reports that it handled the
		// key. When the screen was opened from the left navigation, back opens the feed and
		// finishes this screen instead of returning to the previous one.
		if (KeyEvent.KEYCODE_BACK == keyCode && toggleShowingMenu(true)) {
			return true;

		} else if (KeyEvent.KEYCODE_BACK == keyCode && isFromLeftNav) {
			Intent i = new Intent(this, FeedActivityNew.class);
			startActivity(i);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The loading dialog is shown and removed by UpdateAccountSidTask through showDialog and
		// removeDialog.
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void setTopBarLayout() {
		topLeftView = findViewById(R.id.left_layout);
		topLeftImage = (ImageView) findViewById(R.id.main_top_btn_left);
		deviderBack = (ImageView) findViewById(R.id.main_top_devider_left);
		// Only the left-navigation case changes the top bar; otherwise the layout's own visibility
		// applies.
		if (isFromLeftNav) {
			topLeftView.setVisibility(View.VISIBLE);
			topLeftImage.setImageResource(R.drawable.img_top_left_nav);
			deviderBack.setVisibility(View.VISIBLE);
		}
	}

	private void setMoreLayout() {
		View addFriendLayout = findViewById(R.id.setting_addfriend);
		addFriendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrefNewActivity.this,
						AddFriendFromMailNewActivity.class));
			}
		});
	}

	private void setSettingLayout() {
		View syncLayout = findViewById(R.id.setting_sync);
		View notificationLayout = findViewById(R.id.setting_notification);
		View cameraLayout = findViewById(R.id.setting_camera);
		// The new-settings badge inside the camera row.
		final View iv_new_camera_settings = cameraLayout.findViewById(R.id.iv_new_camera_settings);


		syncLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrefNewActivity.this,
						SyncActivity.class));
			}
		});

		notificationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrefNewActivity.this,
						NotificationSettingsActivity.class));
			}
		});
		cameraLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the badge now and saves false so that it stays hidden on later visits.
				iv_new_camera_settings.setVisibility(View.GONE);
				PrefUtil.saveShowNewCameraSetting(getBaseContext(), false);
				startActivity(new Intent(PrefNewActivity.this,
						CameraSettingActivity.class));
			}
		});

	}

	private void setUsLayout() {
		View aboutTaldenix= findViewById(R.id.setting_aboutus);
		View userFeedback = findViewById(R.id.setting_userfeedback);
		View advertisement = findViewById(R.id.setting_ad);
		View advertisementLayout = findViewById(R.id.setting_ad_layout);		
		View checkUpdate = findViewById(R.id.setting_checkupdate);
		// Without the DownloadManager API the check-update row and its separator line are both
		// hidden.
		if (!UpdateUtil.HasDownLoadManagerApi()){
			checkUpdate.setVisibility(View.GONE);
			ImageView line = (ImageView)findViewById(R.id.setting_line);
			line.setVisibility(View.GONE);	
		}
		checkUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog on every click; the field keeps only the latest one, which reFresh
				// dismisses when the check answers.
				dialog = new ProgressDialog(
						PrefNewActivity.this);
				dialog.show();
				updateLogic.checkUpdate(getBaseContext(), true);				
			}
		});
		aboutTaldenix.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(PrefNewActivity.this,
						AboutUsActivity.class));
			}
		});

		userFeedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrefNewActivity.this,
						UserFeedbackActivity.class));
			}
		});
		
		// Same string-flag rule as the language row: the ad row and its container are hidden
		// unless the resource says "true".
		boolean showAppAd = Boolean.parseBoolean(getString(R.string.customized_app_ad));
		if(showAppAd){
			advertisement.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View paramView) {
					Intent localIntent = new Intent(PrefNewActivity.this,
							JPWebViewActivity.class);
					localIntent.putExtra("venue_ad_link_val", "http://embeddedpage.app.example/ad2");
					localIntent.putExtra("need_download", true);
					startActivity(localIntent);
				}
			});
		}else{
			advertisement.setVisibility(View.GONE);
			advertisementLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Logs in again with the stored authorization to get a session id, then stores the sid and its
	 * timestamp on the application object, where other screens read it.
	 */
	private class UpdateAccountSidTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the network call, so the loading dialog covers the
			// whole refresh.
			showDialog(DialogId.LOADING);
			isGetSIdFinished = false;
		}

		@Override
		protected Void doInBackground(Void... objects) {
			try {
				APIAgent api = ActivityUtil.getAgent(PrefNewActivity.this);
				String sidStr = api.doAccountLogin(PrefUtil
						.getAuthorization(PrefNewActivity.this));
				// The response must be JSON with a session_id key. A missing key or bad JSON
				// throws, and the catch below turns that into an error response.
				JSONObject json = new JSONObject(sidStr);
				appVars.setSid(json.getString("session_id"));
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
				conUrl = String.format(CONTRIBUTION_URL, userId,
						appVars.getSid());
				logger.d("contribution url: " + conUrl);
				isGetSIdFinished = true;
				// Stamping the time now lets later resumes reuse this sid until checkSIDExpired
				// reports it expired.
				appVars.setSidTimeStampToNow();
			} else {
				ActivityUtil.handleResponse(PrefNewActivity.this, response);
				// On failure the timestamp is reset to 0 rather than stamped, and conUrl and
				// isGetSIdFinished are left as they were.
				appVars.setSidTimeStamp(0);
			}
			// Runs after both branches, so the loading dialog never outlives the task.
			removeDialog(DialogId.LOADING);
		}
	}

	private void doUpdateSid() {
		// Starts a task only when checkTask returns false for the current one, which keeps
		// repeated resumes from stacking refreshes.
		if (!ActivityUtil.checkTask(updateAccountSidTask)) {
			updateAccountSidTask = new UpdateAccountSidTask().execute();
		}
	}

	private void logout() {
		confirmLogoutDialog = new AlertDialog.Builder(this).setTitle(R.string.message_user_confirm_logout_title)
						.setMessage(R.string.message_user_confirm_logout).setPositiveButton(
								R.string.text_logout, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Signs out first, then clears every notification posted
										// by the app.
										confirmedLogout();
										mNotificationManager
												.cancelAll();
									}
								}).setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										confirmLogoutDialog.cancel();
									}
								}).create();
		confirmLogoutDialog.show();
	}
	
	/**
	 * Signs out, then resets the shared sid to "0" and its timestamp to 0, so the next screen that
	 * checks them sees no current session.
	 */
	private void confirmedLogout() {
		ActivityUtil.doSignOut(this,false);
		((TaldeNixApplication)(getApplication())).setSid("0");
		((TaldeNixApplication)(getApplication())).setSidTimeStamp(0);
	}
	
	/**
	 * Picks the label by index into languageArray, so that array must follow the order of the
	 * LANGUAGE enum. Example: with a stored language "zh" and a country that no entry matches, the
	 * loop finds nothing and the fallback shows the SIMPLIFIED_CHINESE label. A default or empty
	 * locale shows the DEFAULT label, and any other unmatched language leaves the text as it was.
	 */
	private void setLanguageText(){
		if(!PrefUtil.isLocaleDefault(this) && !TextUtils.isEmpty(PrefUtil.getLocaleLanguage(this))){
			String language = PrefUtil.getLocaleLanguage(this);
			String country = PrefUtil.getLocaleCountry(this);
			boolean flag = false;
			for(LANGUAGE l: LANGUAGE.values()){
				if(l.getLanguage().equals(language) && l.getCountry().equals(country)){
					logger.d("lang : " + language.toString() + " country : " + country + " setText : " + languageArray[l.ordinal()] );
					languageTextView.setText(languageArray[l.ordinal()]);
					flag = true;
					break;
				}
			}
			logger.d("PrefUtil.getLocaleLanguage() : " + PrefUtil.getLocaleLanguage(this));
			if(!flag){
				if(PrefUtil.getLocaleLanguage(this).equals("en")){
					languageTextView.setText(languageArray[LANGUAGE.ENGLISH.ordinal()]);
				}else if(PrefUtil.getLocaleLanguage(this).equals("zh")){
					languageTextView.setText(languageArray[LANGUAGE.SIMPLIFIED_CHINESE.ordinal()]);
				}
			}
		}else{
			languageTextView.setText(languageArray[LANGUAGE.DEFAULT.ordinal()]);
		}
	}
	
	public void onTopBarClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			// The menu toggles only when the button was shown for the left-navigation case.
			if (isFromLeftNav && topLeftView.getVisibility() == View.VISIBLE) {
				toggleMenu();
			}
			break;
		}
	}
	
	/**
	 * Callback from UpdateLogic: a null result means no newer version, and a non-null one is
	 * handed to UpdateDialog along with the saveVersion flag.
	 */
	class RefreshUI implements UpdateLogic.UpdateUI{

		@Override
		public void reFresh(CheckVersionResult result, boolean saveVersion) {		
			// Null until the check-update row has been clicked at least once.
			if(dialog != null){
				dialog.dismiss();
			}
						
			if(result != null){
				Intent intent = new Intent();
				intent.setClass(PrefNewActivity.this, UpdateDialog.class);
				intent.putExtra("urlData", result.getData());
				intent.putExtra("notificationName", result.getApp_name());
				intent.putExtra("detail", result.getDetail());
				intent.putExtra("versionCode", result.getVersionCode());
				intent.putExtra("saveVersion", saveVersion);
				startActivity(intent);
			}else{
				Toast.makeText(PrefNewActivity.this, R.string.update_newest, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
