/*
 * Shows a full-screen splash, loads the signed-in user's profile in the background, reinstalls
 * launcher shortcuts once per app version, and then after a one-second delay opens the next
 * screen. onCreate applies the locale, which also decides whether the slogan image shows, reads
 * versionCode from the package info and starts PreloadTask. onResume either logs a home-shortcut
 * click or refreshes the shortcuts, then posts SplashHandler if a network is active and otherwise
 * shows a Wi-Fi settings dialog. SplashHandler picks the destination from stored preferences: the
 * sign-in flow when no authorization is stored, otherwise a guide, friend invite, check-in or feed
 * screen. onPause drops a pending redirect, and onDestroy reports the load time measured from
 * onCreate.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.taldenix.android.autoupdate.UpdateLogic;
import com.taldenix.android.nativeapp.camera.FrontBackActivity;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.api.UsersShowApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.User;
import com.tendcloud.tenddata.TCAgent;

import java.util.Locale;

public class SplashActivity extends Activity {

	/**
	 * Extra key put as false on every install-shortcut broadcast in this class, asking the
	 * launcher not to add a second icon with the same name.
	 */
	static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	/**
	 * Set by setupLocale before onCreate reads it; true only when the resolved language is "zh".
	 */
	private boolean showSlogan = false;
	private Logger logger = Logger.getInstance(getClass());

	/**
	 * Built during field initialization, so it binds to the thread that creates the activity and
	 * posted runnables run there.
	 */
	Handler handler = new Handler();

	private ImageView iv_slogan;

	private ImageView iv_logo;

	/**
	 * Kept so doPreLoad can pass the previous task to ActivityUtil.checkTask before starting
	 * another.
	 */
	private AsyncTask<Void, Void, Void> preLoadTask;

	private MixPanelEvent mixpanelEvent;
	/**
	 * Wall-clock start taken in onCreate; onDestroy reports the difference, so the figure covers
	 * the whole life of the splash.
	 */
	private long startLoadTime;
	
	/**
	 * Read from the launching intent in onResume; null when the intent has no "from" extra, which
	 * TextUtils.isEmpty guards against.
	 */
	private String from = "";
	/**
	 * Stays 0 if the package lookup fails, in which case the stored shortcut stamp is compared
	 * against "0".
	 */
	private int versionCode;
	private TDFunctions tdFunctions;
	/**
	 * Static, so the UpdateLogic instance outlives this activity; it is replaced each time
	 * SplashHandler takes the feed branch.
	 */
	private static UpdateLogic logic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate so the reported load time includes framework setup.
		startLoadTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		// Must run before setContentView and before showSlogan is tested below, because it updates
		// the resource configuration and sets showSlogan.
		setupLocale();
		System.gc();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content, otherwise the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		iv_slogan = (ImageView) findViewById(R.id.iv_slogan);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);

		if (showSlogan) {
			iv_slogan.setVisibility(View.VISIBLE);
			iv_slogan.setImageResource(R.drawable.slogan);
		} else {
			iv_slogan.setVisibility(View.GONE);
		}

		// abandon cache loading
		((TaldeNixApplication) getApplication()).getRemoteResourceManager()
				.cleanup();

		// versionCode later stamps which app version created the shortcuts and is saved as the app
		// version by SplashHandler.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The preload is started from onCreate only, so it runs once per activity instance, while
		// the redirect is scheduled on every resume.
		doPreLoad();
	}

	/**
	 * Sends one uninstall broadcast each for the home, check-in and front/back shortcuts, pairing
	 * each shortcut name with an intent aimed at the same component as the matching create method.
	 */
	private void removeShortCut() {
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		Intent temp = new Intent();
		ComponentName comp = new ComponentName(getPackageName(),
				SplashActivity.class.getName());
		temp.setComponent(comp);
		temp.setAction(Intent.ACTION_MAIN);
		temp.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, temp);
		sendBroadcast(shortcutintent);
		
		Intent checkinshortcutintent = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		checkinshortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.text_check_in_header));
		Intent checkenIntent = new Intent(Intent.ACTION_MAIN);
		ComponentName compName = new ComponentName(getPackageName(),
				PlaceActivity.class.getName());
		checkenIntent.setComponent(compName);
		checkinshortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				checkenIntent);
		sendBroadcast(checkinshortcutintent);
		
		Intent fbshortcutintent = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		fbshortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.txt_front_back));
		Intent fbIntent = new Intent(Intent.ACTION_MAIN);
		ComponentName fbcompName = new ComponentName(getPackageName(),
				FrontBackActivity.class.getName());
		fbIntent.setComponent(fbcompName);
		fbshortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				fbIntent);
		sendBroadcast(fbshortcutintent);
	}

	/**
	 * The front/back shortcut is added only when ActivityUtil.capableWithFBCamera allows it. The
	 * version is stored as text, so with versionCode 57 the stamp becomes "57"; a later launch at
	 * 57 skips the reinstall, while 58 triggers it.
	 */
	private void createShortCut() {
		createHomeShortcut();
		createCheckInShortcut();
		if (ActivityUtil.capableWithFBCamera()) {
			createFrontBackShortcut();
		}
		PrefUtil.setSetupShortCut(getApplicationContext(), "" + versionCode);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP plus the "from" extra let PlaceActivity tell that it was opened from
	 * the desktop check-in shortcut.
	 */
	private void createCheckInShortcut() {
		Intent checkinshortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		checkinshortcutintent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		checkinshortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.text_check_in_header));
		Parcelable checkinicon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.shortcut_checkin_icon);
		checkinshortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				checkinicon);
		Intent checkinIntent = new Intent(getApplicationContext(),
				PlaceActivity.class);
		checkinIntent.setAction(Intent.ACTION_MAIN);
		checkinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		checkinIntent.putExtra("from",
				getBaseContext().getString(R.string.td_event_label_desktop_checkin_click));
		checkinshortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				checkinIntent);
		sendBroadcast(checkinshortcutintent);
	}

	
	private void createFrontBackShortcut() {
		Intent fbshortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		fbshortcutintent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		fbshortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.txt_front_back));
		Parcelable checkinicon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.shortcut_fb_icon);
		fbshortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				checkinicon);
		Intent fbIntent = new Intent(getApplicationContext(),
				FrontBackActivity.class);
		fbIntent.setAction(Intent.ACTION_MAIN);
		fbIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		fbIntent.putExtra("from", getBaseContext().getString(R.string.td_event_label_desktop_frontback_click));
		fbshortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				fbIntent);
		sendBroadcast(fbshortcutintent);
	}
	
	/**
	 * The shortcut targets this activity, so it re-enters the splash. Its "from" extra equals the
	 * home-click label, which makes onResume take the analytics branch instead of refreshing
	 * shortcuts.
	 */
	private void createHomeShortcut() {
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		shortcutintent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));

		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.icon);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		Intent temp = new Intent();

		ComponentName comp = new ComponentName(this.getPackageName(),
				SplashActivity.class.getName());

		temp.setComponent(comp);
		temp.setAction(Intent.ACTION_MAIN);
		temp.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		temp.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		temp.addCategory(Intent.CATEGORY_LAUNCHER);

		temp.putExtra("from", getBaseContext().getString(R.string.td_event_label_desktop_home_click));

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, temp);
		sendBroadcast(shortcutintent);
	}

	private static int getSystemVersion() {
		int version = Build.VERSION.SDK_INT;
		return version;
	}

	/**
	 * Applies a locale only when the customized_lang_setting resource parses as true;
	 * Boolean.parseBoolean gives false for any other text. The locale is either the device default
	 * or the stored language and country, written into the application resources.
	 */
	private void setupLocale() {
		boolean langSetting = Boolean
				.parseBoolean(getString(R.string.customized_lang_setting));

		if (langSetting) {

			Locale locale;
			if (PrefUtil.isLocaleDefault(this)) {
				locale = ActivityUtil.getDefaultLocale(this);
			} else {
				locale = new Locale(PrefUtil.getLocaleLanguage(this),
						PrefUtil.getLocaleCountry(this));
			}

			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext()
					.getResources()
					.updateConfiguration(
							config,
							getApplicationContext().getResources()
									.getDisplayMetrics());
		}

		// Only the language is compared, so zh_CN and zh_TW both show the slogan, while en_US
		// hides it.
		showSlogan = "zh".equals(getResources().getConfiguration().locale
				.getLanguage());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause in onPause so the analytics session matches the visible
		// period.
		TCAgent.onResume(this);
		
		
		tdFunctions = ActivityUtil.getTDFunctions(this);
		from = getIntent().getStringExtra("from");

		// A launch from the home shortcut only logs the click events. Any other launch compares
		// the stored shortcut stamp with versionCode and rebuilds the shortcuts on mismatch.
		if (!TextUtils.isEmpty(from)
				&& from.equals(getString(R.string.td_event_label_desktop_home_click))) {
			tdFunctions.onEvent(this, R.string.td_event_id_button_click,
					R.string.td_event_label_desktop_home_click);
			
			mixpanelEvent = new MixPanelEvent("Click-Desktop-Home");
			mixpanelEvent.track(SplashActivity.this);

		} else { // check and setup shortcut
			if (!("" + versionCode).equals(PrefUtil
					.isSetupShortCut(getApplicationContext()))) {
				// Removal runs before creation so that, at a new version, the old icons are
				// cleared before the current set is installed.
				PrefUtil.setFromShortCutCheckin(this, false);
				removeShortCut();
				createShortCut();
				PrefUtil.setTDphotoSource(this, "");
				PrefUtil.setTDcheckinSource(this, "");
				
			} else {
				PrefUtil.setTDphotoSource(this, "");
				PrefUtil.setTDcheckinSource(this, "");
			}
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();

		// Reset on every resume, before the network check decides whether to navigate.
		PrefUtil.saveUpdatePositionRunning(this, false);
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

			// SplashHandler is posted again on every onResume that has a network; onPause removes
			// a run that is still pending.
			handler.postDelayed(new SplashHandler(), 1000);
		} else {
			// With no active network, no redirect is posted and the user stays on the splash
			// behind the dialog.
			DialogFactory.createSettingWifiDialog(this).show();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// A null token removes every pending callback, so leaving within the one-second delay
		// cancels the redirect; the next onResume posts it again.
		handler.removeCallbacksAndMessages(null);
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();

		// Reports the milliseconds from onCreate to destroy; for example, a start at 10,000 and a
		// destroy at 11,500 send 1500.
		MixPanelEvent mixpanelEvent = new MixPanelEvent(
				getString(R.string.mix_panel_load_time));
		mixpanelEvent.put(getString(R.string.mix_panel_load_time_action),
				getString(R.string.mix_panel_load_time_open_app));
		mixpanelEvent.put(getString(R.string.mix_panel_load_time_key),
				System.currentTimeMillis() - startLoadTime);
		mixpanelEvent.track(getBaseContext());
	}

	/**
	 * Does its network work off the main thread and hands the outcome to onPostExecute through the
	 * message and user fields.
	 */
	private class PreloadTask extends AsyncTask<Void, Void, Void> {
		ResponseMessage message;
		User user;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ApiAgentHelper helper = ActivityUtil
						.getAgentHelper(getBaseContext());
				
				String user_id = PrefUtil.getUserId(getBaseContext());//根据user id获取基本信息

				ApiResponse<User> userResponse = null;
				
				// With no stored user id no request is made, and userResponse stays null so
				// nothing is saved. requestApi registers the request with the helper; call() runs
				// only when the helper reports at least one, and the response is read afterwards.
				if (!TextUtils.isEmpty(user_id)){
					userResponse = helper
							.requestApi(new UsersShowApiRequest(PrefUtil
									.getUserId(getBaseContext()), 0, "20131108"));
				}

				if (helper.getSize() > 0) {
					helper.call();
				}
				if (userResponse != null) {
					user = userResponse.getResponse();
					if (user != null) {
						PrefUtil.saveAccountUserJson(getBaseContext(),
								userResponse.getOriginalJsonString());
						PrefUtil.saveUserFriendsNum(getBaseContext(),
								user.getFriendsNum());
					}
				}

				// Every path through the try or catch assigns message, so onPostExecute always has
				// one; any exception becomes an error message.
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				message = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success without a user, which happens when no user id is stored, changes nothing.
			// Errors are passed to ActivityUtil.handleResponse on the main thread.
			if (message.isSuccess()) {
				if (null != user) {
					PrefUtil.saveUserNick(getBaseContext(), user.getNick());
					PrefUtil.saveUserGender(getBaseContext(), user.getSex());
					
					ActivityUtil.registerMixpanelSuperProperties(getBaseContext(), "Username", user.getNick());
					ActivityUtil.registerMixpanelSuperProperties(getBaseContext(), "Gender", Integer.toString(user.getSex()));
					ActivityUtil.registerMixpanelSuperProperties(getBaseContext(), "City", user.getCity());
				}
			} else {
				ActivityUtil.handleResponse(SplashActivity.this, message);
			}
		}
	}

	/**
	 * Runs on the main thread one second after onResume and finishes the splash once it starts the
	 * next screen.
	 */
	private class SplashHandler implements Runnable {
		public void run() {

			Intent intent = new Intent();

			PrefUtil.saveAppVersion(SplashActivity.this, versionCode);

			PrefUtil.setShowMOGOAD(SplashActivity.this, true);
			// A null authorization means no signed-in session, which leads to the welcome dialog
			// or the sign-in flow.
			if (PrefUtil.getAuthorization(SplashActivity.this) == null) {
				logger.d("@ go to SignNewActivity...");

				// The welcome dialog appears only when the resource flag is true and the
				// preference still asks for it; its positive button then performs the same
				// guide-or-sign routing below.
				if (Boolean
						.parseBoolean(getString(R.string.customized_welcome_network_dialog))
						&& PrefUtil.getShowWelcome(getBaseContext())) {
					showDialog(DialogId.WARNING);
				} else {
					// When the stored guide version differs from the resource value, the pre-sign
					// guide is shown first, otherwise sign-in opens directly.
					if (!getString(R.string.guide_before_sign_ver).equals(
							PrefUtil.getShowGuideBeforeSignVersion(SplashActivity.this))) {
						intent.setClass(getBaseContext(),
								ShowGuideBeforeSignActivity.class);
					} else {
						intent.setClass(getBaseContext(), SignNewActivity.class);
					}

					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				}
			} else {

				// The checks are ordered and the first match wins: leading guide, then
				// add-friend-from-mail, then shortcut check-in, then the feed.
				if (PrefUtil.getShowLeadingGuide(SplashActivity.this)) {
					PrefUtil.setShowLeadingGuide(SplashActivity.this);
					intent.setClass(SplashActivity.this,
							ShowGuideV2Activity.class);
					intent.putExtra("guide_mode_old_user", true);
					logger.d("@ go to ShowGuideV2Activity...");
				} else if (PrefUtil.getShowAddFriendFromMail(SplashActivity.this)) {
					intent.setClass(SplashActivity.this,
							AddFriendFromMailNewActivity.class);
					intent.putExtra("show_welcome_bar", true);
					intent.putExtra("show_welcome_title", true);
					intent.putExtra("is_newuser_first_login", true);
					intent.putExtra("is_from_sign", true);
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (PrefUtil.isFromShortCutCheckin(getApplicationContext())){
					intent.setClass(SplashActivity.this,
							PlaceActivity.class);
					intent.putExtra("from", "shortcut_checkin");
					PrefUtil.setIsCheckIn(getApplicationContext(), true);
				}else { // normal status --->FeedActivity
					// Only the feed branch counts a login, so launches that open a guide, invite
					// or check-in screen are not counted.
					logic = new UpdateLogic();
					logic.calculateLoginTimes(getBaseContext());
					PrefUtil.setTransparentGuide(SplashActivity.this, false);
					intent.setClass(SplashActivity.this.getApplication(),
							FeedActivityNew.class);
					logger.d("@ go to FeedActivityNew...");
				}
				startActivity(intent);
				finish();
			}

		}
	}

	/**
	 * Builds the WARNING dialog shown by SplashHandler. It cannot be cancelled, so the user must
	 * pick a button: the positive one clears the show-welcome preference, so later launches skip
	 * the dialog, then routes like SplashHandler, and the negative one just finishes.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.WARNING:
			dialog = new AlertDialog.Builder(SplashActivity.this)
					.setMessage(R.string.welcome_network_message)
					.setCancelable(false)
					.setPositiveButton(R.string.welcome_button,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									PrefUtil.saveShowWelcome(
											getBaseContext(), false);
									Intent intent = new Intent();

									if (!getString(R.string.guide_before_sign_ver)
											.equals(PrefUtil.getShowGuideBeforeSignVersion(SplashActivity.this))) {
										intent.setClass(getBaseContext(),
												ShowGuideBeforeSignActivity.class);
									} else {
										intent.setClass(getBaseContext(),
												SignNewActivity.class);

									}
									startActivity(intent);
									overridePendingTransition(
											android.R.anim.fade_in,
											android.R.anim.fade_out);
									finish();
								}
							})
					.setNegativeButton(R.string.welcome_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means this activity never shows an options menu.
		return false;
	}

	/**
	 * A new PreloadTask is created and executed only when ActivityUtil.checkTask returns false for
	 * the stored one.
	 */
	private void doPreLoad() {
		if (!ActivityUtil.checkTask(preLoadTask)) {
			preLoadTask = new PreloadTask();
			preLoadTask.execute();
		}
	}
}
