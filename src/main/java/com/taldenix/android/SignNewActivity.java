/*
 * Runs the first sign-in screen. It offers local sign in and sign up, plus a slide-up panel of
 * social logins. Renren, QQ and Facebook hand off to SnsSignInActivity with a login link and a
 * sync target. Weibo runs the SDK's SSO flow, which returns through onActivityResult into
 * SinaSNSTask. On each resume, intent extras are copied into fields, and a known social user is
 * signed in with the carried local credentials through SignInTask. On success, SignInTask binds a
 * first-time social account when that case applies, picks the next screen, broadcasts EXIT_SIGNIN
 * and finishes, so the shared fields must be set before doSignIn runs.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.LocationRefresher;
import com.taldenix.android.nativeapp.action.RefreshLocationReceiver;
import com.taldenix.android.nativeapp.action.task.KOLPreloadTask;
import com.taldenix.android.nativeapp.action.task.SignInBaseTask;
import com.taldenix.android.nativeapp.action.task.SinaSSOBaseTask;
import com.taldenix.android.nativeapp.camera.FrontBackActivity;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.view.EasingType;
import com.taldenix.android.nativeapp.view.ElasticInterpolator;
import com.taldenix.android.nativeapp.view.Panel;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.Locale;

/**
 * Serves as the click listener for every sign button and as the panel listener that swaps the
 * handle arrow.
 */
public class SignNewActivity extends Activity implements Panel.OnPanelListener, View.OnClickListener, LocationRefresher {

	private Button signInButton;
	private Button signUpButton;
	private Panel sinaPanel;
	private ImageView panelHandle_image ;
	private Weibo mWeibo;
	private SsoHandler mSsoHandler;
	
	private LinearLayout qqButton_layout ;
	private LinearLayout renren_Button_layout ;
	private LinearLayout btn_facebook_layout;
	private LinearLayout sina_sso_login ;

	/**
	 * Simple class name of the screen treated as the launcher. checkLoginOrSyncUp compares it with
	 * SnsSignInActivity, SignInTask compares it with SignUpNewActivity, and SinaSNSTask overwrites
	 * it.
	 */
	private String caller;
	/**
	 * True when the social account already maps to a local account, so sign in can go straight
	 * through with jp_account and jp_password.
	 */
	private boolean is_known_user;

	private String rr_name;
	private String rr_access_token;
	private String rr_location;
	private String rr_avatar;

	private String fb_name;
	private String fb_email;
	private String fb_location;
	private String fb_avatar;
	private String fb_uid;
	private String fb_access_token;

	private String wb_uid;
	private String wb_access_token;

	private String qq_name;
	private String qq_avatar;
	private String qq_sync_id;

	/**
	 * Set only when a first-time social user signs in through the SignUpNewActivity caller path.
	 */
	private User snsUser;

	/**
	 * Local credentials handed to doSignIn, taken either from intent extras or from the Weibo
	 * authorization result.
	 */
	private String jp_account;
	private String jp_password;

	/**
	 * Social network name that selects the analytics event and the bind task. DoSyncSave rewrites
	 * "weibo" to "sina" before sending it.
	 */
	private String syncTarget;

	private LocationUpdater locationUpdater;
	private TDFunctions tdFunctions;
	/**
	 * Read from the "is_sign_out" extra and forwarded to SignInNewActivity.
	 */
	private boolean isSignOut;
	
	private Logger logger = Logger.getInstance(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the locale before setContentView, so the layout is inflated after the
		// configuration update.
		setupLocale();
		this.tdFunctions = ActivityUtil.getTDFunctions(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView, so this must
		// stay above the next call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_new);
		
		// Without a "sign_from" extra, both desktop-shortcut source markers are cleared, so
		// SignInTask's routing, which compares them with the desktop labels, falls through to the
		// normal destinations.
		if (TextUtils.isEmpty(this.getIntent().getStringExtra("sign_from"))) {
			PrefUtil.setTDphotoSource(SignNewActivity.this, "");
			PrefUtil.setTDcheckinSource(SignNewActivity.this, "");
		}
		
		iv_logo = findViewById(R.id.iv_logo);
		// Computes the screen height in dp minus a 350 dp block, halved. A 640 dp screen gives
		// (640-350)/2 = 145 dp of padding. A 420 dp screen gives 35, which is not above 40, so the
		// else branch uses 420-390 = 30 dp.
		float tmp = (ViewUtil.getDisplayMetrics(SignNewActivity.this).heightPixels/ViewUtil.getDisplayMetrics(SignNewActivity.this).density-350)/2;
		if(tmp>40) {
			iv_logo.setPadding(0, 0, 0, ViewUtil.dipToPx(SignNewActivity.this, tmp));
		}else {
			iv_logo.setPadding(0, 0, 0, ViewUtil.dipToPx(SignNewActivity.this, ViewUtil.getDisplayMetrics(SignNewActivity.this).heightPixels/ViewUtil.getDisplayMetrics(SignNewActivity.this).density-390));
		}
		sinaPanel = (Panel) findViewById(R.id.bottomPanel);
		signInButton = (Button)findViewById(R.id.login);
		signUpButton = (Button)findViewById(R.id.register);
		qqButton_layout = (LinearLayout) findViewById(R.id.qq_sso_login);
		renren_Button_layout = (LinearLayout) findViewById(R.id.renren_sso_login);
		btn_facebook_layout = (LinearLayout) findViewById(R.id.facebook_sso_login);
		sina_sso_login = (LinearLayout) findViewById(R.id.sina_sso_login);
		panelHandle_image = (ImageView)findViewById(R.id.panelHandle_image) ;

		signInButton.setOnClickListener(this);
		signUpButton.setOnClickListener(this);
		renren_Button_layout.setOnClickListener(this);
		qqButton_layout.setOnClickListener(this);
		btn_facebook_layout.setOnClickListener(this);
		sina_sso_login.setOnClickListener(this);

		sinaPanel.setOnPanelListener(this);
		// The panel slides with an elastic ease-out instead of a linear motion.
		sinaPanel.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1f, 0.3f));
	
		((TaldeNixApplication) getApplication()).setSidTimeStamp(0);
		((TaldeNixApplication) getApplication()).setForceRefresh();

		// QuitSignInReceiver finishes this screen whenever EXIT_SIGNIN is broadcast, including the
		// broadcast SignInTask sends after a successful sign in. Both receivers registered here
		// are unregistered in onDestroy.
		if (quitSignInReceiver == null) {
			quitSignInReceiver = new QuitSignInReceiver(SignNewActivity.this);
			registerReceiver(quitSignInReceiver, new IntentFilter("com.taldenix.android.intent.action.EXIT_SIGNIN"));
		}

		if (refreshLocationReceiver == null) {
			refreshLocationReceiver = new RefreshLocationReceiver(SignNewActivity.this);
			registerReceiver(refreshLocationReceiver, ActivityUtil.getRefreshLocationIntentFilter());
		}

		// Keeps the panel hidden at first. Message 1 reaches myHandler 400 ms later and fades the
		// panel in.
		sinaPanel.setVisibility(View.INVISIBLE);
		myHandler.sendEmptyMessageDelayed(1, 400);

	}
	
	 /**
	  * Acts only on what == 1, which onCreate posts with a 400 ms delay; any other message just
	  * goes to the superclass.
	  */
	 private Handler myHandler = new Handler() {
         public void handleMessage(Message msg) {   
              switch (msg.what) {   
                   case 1:
                        showPanelViewWithAnimation();   
                        break;
              }   
              super.handleMessage(msg);   
         }
    };   
	
	/**
	 * The up arrow shows while the panel is closed, and onPanelOpened switches it to the down
	 * arrow.
	 */
	public void onPanelClosed(Panel panel) {
		panelHandle_image.setBackgroundResource(R.drawable.arrow_u);
		logger.d("onPanelClosed");
	}
	
	public void onPanelOpened(Panel panel) {
		panelHandle_image.setBackgroundResource(R.drawable.arrow_d);
		logger.d("onPanelOpened");
	}
	
	/**
	 * Acts only when the customized_lang_setting string parses as true; Boolean.parseBoolean
	 * yields false for anything but "true" in any case. It uses either the device default or the
	 * stored language and country, and updates the application context's resources so later
	 * lookups through that context use the new locale.
	 */
	private void setupLocale() {
		boolean langSetting = Boolean.parseBoolean(getString(R.string.customized_lang_setting));
		if (langSetting) {
			Locale locale;
			if (PrefUtil.isLocaleDefault(this)) {
				locale = ActivityUtil.getDefaultLocale(this);
			}
			else {
				locale = new Locale(PrefUtil.getLocaleLanguage(this), PrefUtil.getLocaleCountry(this));
			}
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config,
					getApplicationContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * Builds managed dialogs for showDialog. The tasks show LOADING and later call removeDialog,
	 * so each show builds a fresh dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DialogId.LOADING:
			return DialogFactory.createLoadingDialog(this);
		case DialogId.QUIT:
			logger.d("DialogId.QUIT:"+this.toString());
			return DialogFactory.createQuitDialog(this);
		}
		return super.onCreateDialog(id);
	}

	// SNS Sign Click
	public void onClick(View v) {
		// Renren, QQ and Facebook start SnsSignInActivity with a login link and a sync_target.
		// Weibo starts SSO in place, and the two local buttons replace this screen.
		switch (v.getId()) {

		case R.id.renren_sso_login:
			Intent renren_intent = new Intent(this, SnsSignInActivity.class);
			String link = "http://login.example/mobileapps/login_renren_request.php";
			renren_intent.putExtra("sns_link", link);
			String renren_target = "renren";
			renren_intent.putExtra("sync_target", renren_target);
			startActivity(renren_intent);

			break;
		case R.id.sina_sso_login:
			// mSsoHandler is kept in a field because onActivityResult must forward the SSO result
			// to it. A successful authorization reaches AuthDialogListener.onComplete.
			mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.login.example");
			mSsoHandler = new SsoHandler(SignNewActivity.this, mWeibo);
			mSsoHandler.authorize(new AuthDialogListener());

			break;

		case R.id.qq_sso_login:
			Intent intent = new Intent(this, SnsSignInActivity.class);
			intent.putExtra("sns_link", "http://login.example/mobileapps/login_qzone_request.php");
			String qq_target = "qq";
			intent.putExtra("sync_target", qq_target);
			startActivity(intent);
			break;

		case R.id.facebook_sso_login:

			Intent faceBookIntent = new Intent(this, SnsSignInActivity.class);
			faceBookIntent.putExtra("sns_link", "http://tw.login.example/mobileapps/login_f_request.php");
			String facebook_target = "facebook";
			faceBookIntent.putExtra("sync_target", facebook_target);
			startActivity(faceBookIntent);

			break;
		case R.id.login:
			Intent intentLogin = new Intent(getBaseContext(), SignInNewActivity.class);
			intentLogin.putExtra("is_sign_out", isSignOut);
			startActivity(intentLogin);
			// Finishing removes this screen from the back stack, so the sign-in screen does not
			// return here on back.
			finish();
			break;
		case R.id.register:
			Intent intentRegister = new Intent(getBaseContext(), SignUpNewActivity.class);
			startActivity(intentRegister);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// Back sends the whole task to the background instead of finishing, so this screen
		// survives and reappears when the app is reopened.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			moveTaskToBack(true);
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);

		return handled;

	}

	/**
	 * Fades the panel from 10% to full opacity over 400 ms. Visibility is set before the animation
	 * starts so the fade can be seen, and the end listener sets VISIBLE again.
	 */
	private void showPanelViewWithAnimation() {
		if (sinaPanel!=null) {
			sinaPanel.setVisibility(View.VISIBLE);
			final AlphaAnimation alp = new AlphaAnimation(0.1f,1f);
			alp.setDuration(400);
			sinaPanel.startAnimation(alp);
			alp.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					sinaPanel.setVisibility(View.VISIBLE);
				}});
		}
	}
	
	/**
	 * Picks one of Facebook or QQ by the default locale string. Any string containing "CN", such
	 * as "zh_CN", shows QQ and hides Facebook, while "en_US" does the opposite. Renren and Weibo
	 * buttons are not touched.
	 */
	private void getLocalSnsNative() {
        String ip = NetworkUtil.getLocalIpAddress();
        logger.d("ip: " + ip);
        logger.d("Default Locale: "+ActivityUtil.getDefaultLocale(this).toString());
        logger.d("Display Language: "+Locale.getDefault().getDisplayLanguage());
		if (ActivityUtil.getDefaultLocale(this).toString().contains("CN"))
		{
			btn_facebook_layout.setVisibility(View.GONE);
			qqButton_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_facebook_layout.setVisibility(View.VISIBLE);
			qqButton_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is null until the Weibo button has been tapped. When set, forwarding the
		// result lets the SDK finish SSO and call the listener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getLocalSnsNative();
		getIntentParams();
		checkLoginOrSyncUp();
		logger.d("remove cookie of sns login webview: " + SnsSignInActivity.RemoveWebViewCookie());

		// updateTimestamp starts at 0. It is reset to now only when ActivityUtil.checkDataExpired
		// reports it is not expired; after doUpdateLocation it keeps its old value.
		if (ActivityUtil.checkDataExpired(updateTimestamp)) doUpdateLocation();
		else {
			updateTimestamp = System.currentTimeMillis();
		}
	}

	private long updateTimestamp;

	/**
	 * Copies every expected extra into fields. A missing string extra becomes null, and a missing
	 * boolean becomes false.
	 */
	private void getIntentParams() {
		syncTarget = getIntent().getStringExtra("sync_target");
		caller = getIntent().getStringExtra("caller");
		logger.d("Receving args from " + caller);

		// is_known_user
		is_known_user = getIntent().getBooleanExtra("is_known_user", false);
		// renren args
		rr_name = getIntent().getStringExtra("renren_name");
		rr_location = getIntent().getStringExtra("renren_location");
		rr_avatar = getIntent().getStringExtra("renren_avatar");
		rr_access_token = getIntent().getStringExtra("fb_access_token");
		// facebook args
		fb_name = getIntent().getStringExtra("fb_name");
		fb_email = getIntent().getStringExtra("fb_email");
		fb_location = getIntent().getStringExtra("fb_location");
		fb_avatar = getIntent().getStringExtra("fb_avatar");
		fb_uid = getIntent().getStringExtra("fb_uid");
		fb_access_token = getIntent().getStringExtra("fb_access_token");
		// weibo args
		wb_uid = getIntent().getStringExtra("wb_uid");
		wb_access_token = getIntent().getStringExtra("wb_access_token");
		// qq args
		qq_name = getIntent().getStringExtra("qq_name");
		qq_avatar = getIntent().getStringExtra("qq_avatar");
		qq_sync_id = getIntent().getStringExtra("qq_sync_id");
		logger.d("received sync id: " + qq_sync_id);
		// taldenix user account name and password
		jp_account = getIntent().getStringExtra("jp_account");
		jp_password = getIntent().getStringExtra("jp_password");
		isSignOut = getIntent().getBooleanExtra("is_sign_out",false);
	}

	/**
	 * Binds the signed-in local account to the social account in syncTarget. It starts nothing
	 * while ActivityUtil.checkTask reports any of the four bind tasks. syncTarget must be non-null
	 * here. Once "weibo" becomes "sina", none of the later branches match, so each target starts
	 * at most one task.
	 */
	private void DoSyncSave() {
		if (!ActivityUtil.checkTask(fbSyncSaveTask) && !ActivityUtil.checkTask(wbSyncBindTask) && !ActivityUtil.checkTask(qqSyncBindTask) && !ActivityUtil.checkTask(renrenSyncBindTask)) {
			if (syncTarget.equalsIgnoreCase("facebook")) {
				fbSyncSaveTask = new DoFBSyncSaveTask().execute(syncTarget, fb_uid, fb_access_token);
			}
			if (syncTarget.equalsIgnoreCase("weibo")) {
				syncTarget = "sina";
				wbSyncBindTask = new DoWBSyncBindTask().execute(syncTarget, wb_uid, wb_access_token);
			}
			if (syncTarget.equalsIgnoreCase("qq")) {
				qqSyncBindTask = new DoQQSyncBindTask().execute(qq_sync_id);
			}
			if (syncTarget.equalsIgnoreCase("renren")) {
				renrenSyncBindTask = new DoRenrenSyncSaveTask().execute(syncTarget, rr_name, rr_access_token);
			}
		}
	}

	/**
	 * Signs in automatically only for a known user returned by SnsSignInActivity; the caller name
	 * is compared ignoring case.
	 */
	public void checkLoginOrSyncUp() {
		if (caller != null && caller.equalsIgnoreCase(SnsSignInActivity.class.getSimpleName()) && is_known_user) {
			// Login with Local Account
			doSignIn(jp_account, jp_password);

		}

	}

	/**
	 * Checks the account first, then the password, showing a toast for the first empty field. A
	 * new SignInTask starts only when ActivityUtil.checkTask(signInTask) is false.
	 */
	private void doSignIn(String account, String password) {

		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, getResources().getString(R.string.message_field_required, getResources().getString(R.string.text_account)),
					Toast.LENGTH_LONG).show();
		}
		else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, getResources().getString(R.string.message_field_required, getResources().getString(R.string.text_password)),
					Toast.LENGTH_LONG).show();
		}
		else if (!ActivityUtil.checkTask(signInTask)) {
			signInTask = new SignInTask(SignNewActivity.this).execute(account, password);
		}

	}

	/**
	 * Without saved coordinates, starts a LocationUpdater when a provider is available and keeps
	 * it so onDestroy can unregister it. With saved coordinates, the stored strings must be
	 * numeric because Double.parseDouble throws otherwise.
	 */
	private void doUpdateLocation() {
		if (!PrefUtil.checkCoordinateState(this)) {
			LocationUpdater lu;
			if (LocationUpdater.hasAvailableProvider(this)) {
				if ((lu = ActivityUtil.updateLocation(this, true)) != null) {
					locationUpdater = lu;
				}
			}
		}
		else {
			latitude = Double.parseDouble(PrefUtil.getLatitude(this));
			longitude = Double.parseDouble(PrefUtil.getLongitude(this));
		}
	}

	// Quit this activity when login sucess
	public class QuitSignInReceiver extends BroadcastReceiver {
		/**
		 * Holds the activity to finish; onReceive checks the action again even though the filter
		 * already limits it.
		 */
		private final Activity activity;

		public QuitSignInReceiver(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.taldenix.android.intent.action.EXIT_SIGNIN".equals(action)) {
				activity.finish();
			}
		}
	}

	private QuitSignInReceiver quitSignInReceiver;

	/**
	 * Releases both receivers and the location updater registered during this activity's life.
	 */
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(quitSignInReceiver);
		
		if (locationUpdater != null) {
			locationUpdater.unregister();
			locationUpdater = null;
		}

		unregisterReceiver(refreshLocationReceiver);

		System.gc();
	}

	@Override
	public void refreshLocation(double latitude, double longitude) {
	}

	/**
	 * Handles kept so ActivityUtil.checkTask can tell whether a sign-in or bind task is already in
	 * flight.
	 */
	private AsyncTask<String, Void, User> signInTask;
	private AsyncTask<String, Void, String> fbSyncSaveTask, wbSyncBindTask, qqSyncBindTask, renrenSyncBindTask;

	/**
	 * The base task performs the sign in. This subclass shows the loading dialog first, then
	 * branches on the inherited response into success, HTTP unauthorized or any other failure, and
	 * removes the dialog in all three cases.
	 */
	private class SignInTask extends SignInBaseTask {

		public SignInTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected void onPostExecute(User user) {
			// On success, an analytics event is logged for the network in syncTarget, compared
			// case-sensitively. A first-time user from the sign-up caller path is stored and bound
			// through DoSyncSave.
			if (response.isSuccess()) {
				// 添加td统计
				if ("weibo".equals(syncTarget)) {
					tdFunctions.onEvent(SignNewActivity.this, R.string.td_sign_in, R.string.td_sweibo_signin);
				}else if ("qq".equals(syncTarget)) {
					tdFunctions.onEvent(SignNewActivity.this, R.string.td_sign_in, R.string.td_qq_signin);
				}else if ("facebook".equals(syncTarget)) {
					tdFunctions.onEvent(SignNewActivity.this, R.string.td_sign_in, R.string.td_facebook_signin);
				}else if ("renren".equals(syncTarget)) {
					tdFunctions.onEvent(SignNewActivity.this, R.string.td_sign_in, R.string.td_renren_signin);
				}
				if (caller != null && caller.equalsIgnoreCase(SignUpNewActivity.class.getSimpleName())) {
					if (!is_known_user) {
						// if first time used for sign in
						snsUser = user;
						DoSyncSave();
					}
					else {
						MixPanelEvent event = new MixPanelEvent("SNS Login");
						event.put("SNS", syncTarget);
						event.put("Status", "Success");
						event.track(getBaseContext());
					}
				}
				else {
					MixPanelEvent event = new MixPanelEvent("Main Login\0");
					event.put("Status", "Success");
					event.track(getBaseContext());	
				}

				ActivityUtil.doNotifySignIn(SignNewActivity.this);
				
	
				// Chooses the next screen in this order: the guide when the pref asks for it, then
				// a desktop check-in shortcut, then a desktop photo shortcut, then adding friends,
				// then the feed. For example, with no guide, no shortcut and 3 friends, it opens
				// AddFriendFromMailNewActivity with sync_target "Main Login" when syncTarget is
				// empty.
				Intent intent = new Intent();
				if (PrefUtil.getShowLeadingGuide(getBaseContext())) {
					intent.putExtra("guide_mode_old_user", true);
					intent.setClass(SignNewActivity.this, ShowGuideV2Activity.class);
					if (!getBaseContext().getString(R.string.td_event_label_checkin_via_desktop).equals(PrefUtil.getTDcheckinSource(getBaseContext())) && 
							!getBaseContext().getString(R.string.td_frontback_via_desktop).equals(PrefUtil.getTDphotoSource(getBaseContext())) 	) {
						// The friends guide is added only when the user did not come from a
						// desktop shortcut and has fewer than 10 friends.
						if(userFriends!=null&&userFriends.getItemsNum()<10){
							intent.putExtra("show_add_friends_guide", "guide_source_sign_in");
						}
					}
				}
				else if (getBaseContext().getString(R.string.td_event_label_checkin_via_desktop).equals(PrefUtil.getTDcheckinSource(getBaseContext()))) {
					intent.setClass(getBaseContext(), PlaceActivity.class);
					PrefUtil.setIsCheckIn(getBaseContext(), true);
				}
				else if(getBaseContext().getString(R.string.td_frontback_via_desktop).equals(PrefUtil.getTDphotoSource(getBaseContext()))){
					intent.setClass(SignNewActivity.this, FrontBackActivity.class);
				}else {
					if(userFriends!=null&&userFriends.getItemsNum()<10){
							intent.setClass(SignNewActivity.this, AddFriendFromMailNewActivity.class);
							intent.putExtra("show_welcome_bar", true);
							intent.putExtra("show_welcome_title", true);
							intent.putExtra("is_newuser_first_login", true);
							intent.putExtra("sync_target", TextUtils.isEmpty(syncTarget)?"Main Login":syncTarget);
							intent.putExtra("is_from_sign", true);
							PrefUtil.setTransparentGuide(SignNewActivity.this, false);
					}else {
						intent.putExtra("key_should_update_user", false);
						intent.setClass(SignNewActivity.this, FeedActivityNew.class);
					}
					
				}
				// CLEAR_TOP and the EXIT_SIGNIN broadcast together close the sign-in screens in
				// the stack, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				sendBroadcast(new Intent("com.taldenix.android.intent.action.EXIT_SIGNIN"));
				finish();
				
				// Starts after finish, using this activity as its context.
				new KOLPreloadTask(SignNewActivity.this).execute();
			}
			else if (Response.HTTP_UNAUTHORIZED.equals(response.getResponse())) {
				// Shows the server's error message when present, otherwise the generic
				// unauthorized text.
				Toast.makeText(SignNewActivity.this, response.getErrorMessage() == null ? getString(R.string.error_http_unauthorized)
						: response.getErrorMessage(), Toast.LENGTH_LONG).show();
				if (caller != null && caller.equalsIgnoreCase(SignUpNewActivity.class.getSimpleName())) {
					if (is_known_user) {
						MixPanelEvent event = new MixPanelEvent("SNS Login");
						event.put("SNS", syncTarget);
						event.put("Status", "Username/Password Error\0\0");
						event.track(getBaseContext());
					}
				}
				else {
					MixPanelEvent event = new MixPanelEvent("Main Login\0");
					event.put("Status", "Username/Password Error\0");
					event.track(getBaseContext());	
				}
			}

			else {
				if (caller != null && caller.equalsIgnoreCase(SignUpNewActivity.class.getSimpleName())) {
					if (is_known_user) {
						MixPanelEvent event = new MixPanelEvent("SNS Login");
						event.put("SNS", syncTarget);
						event.put("Status", "Network Error\0");
						event.track(getBaseContext());
					}
				}
				else {
					MixPanelEvent event = new MixPanelEvent("Main Login\0");
					event.put("Status", "Network Error");
					event.track(getBaseContext());	
				}
			
				// All failures other than HTTP unauthorized are handed to
				// ActivityUtil.handleResponse after their analytics event.
				ActivityUtil.handleResponse(SignNewActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}

	}

	/**
	 * params are target, uid and token, sent to doSyncSave with the stored authorization.
	 * doInBackground sets response on either path, and any exception becomes an error response
	 * that onPostExecute hands to handleResponse.
	 */
	private class DoFBSyncSaveTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(SignNewActivity.this);
				String json = agent.doSyncSave(PrefUtil.getAuthorization(SignNewActivity.this), params[0], params[1], params[2]);
				logger.d("sync save result: " + json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			}
			catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			}
			else {
				ActivityUtil.handleResponse(SignNewActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}

	}

	/**
	 * Sends the target ("sina") and the uid to doThirdPartyBind; onPostExecute handles the result
	 * the same way as the Facebook task.
	 */
	private class DoWBSyncBindTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(SignNewActivity.this);
				String json = agent.doThirdPartyBind(PrefUtil.getAuthorization(SignNewActivity.this), params[0], params[1]);
				logger.d("sync bind result: " + json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();

			}
			catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			}
			else {
				ActivityUtil.handleResponse(SignNewActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}

	}

	/**
	 * Takes one param, the QQ sync id, and always binds under the fixed "qzone" target.
	 */
	private class DoQQSyncBindTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(SignNewActivity.this);
				String json = agent.doThirdPartyBind(PrefUtil.getAuthorization(SignNewActivity.this), "qzone", params[0]);
				logger.d("QQ sync bind result: " + json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();

			}
			catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			}
			else {
				ActivityUtil.handleResponse(SignNewActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}

	}

	/**
	 * Sends the Renren name and token to doSyncSave, with the same result handling as the Facebook
	 * task.
	 */
	private class DoRenrenSyncSaveTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(SignNewActivity.this);
				String json = agent.doSyncSave(PrefUtil.getAuthorization(SignNewActivity.this), params[0], params[1], params[2]);
				logger.d("renren sync save result: " + json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			}
			catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			}
			else {
				ActivityUtil.handleResponse(SignNewActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}

	}

	private RefreshLocationReceiver refreshLocationReceiver;

	private double latitude;
	private double longitude;
	private View iv_logo;

	/**
	 * onComplete builds an Oauth2AccessToken from the "access_token" and "expires_in" values and
	 * passes it to SinaSNSTask. Errors, cancellation and SDK exceptions do nothing, leaving the
	 * screen as it was.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			new SinaSNSTask(SignNewActivity.this).execute(accessToken);

		}

		@Override
		public void onError(WeiboDialogError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

	}

	/**
	 * The base task resolves the Weibo token and may fill mAuthorization, for a linked local
	 * account, or mSinaLoginBack, for an unlinked Weibo profile. onPostExecute picks between
	 * signing in and sending the user to SignInUpActivity.
	 */
	private class SinaSNSTask extends SinaSSOBaseTask {

		public SinaSNSTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected void onPostExecute(User user) {
			if (response.isSuccess()) {
				// A known account imitates the state that sign-up would leave, so SignInTask logs
				// a Weibo event. The loading dialog stays until SignInTask removes it.
				if (mAuthorization != null) {
					logger.d("Already a KNOWN Taldenix account");
					syncTarget = "weibo";
					// goto feed_list_page after Auth username and password
					jp_account = mAuthorization.getAccount();
					jp_password = mAuthorization.getPassword();
					is_known_user = true;
					caller = SignUpNewActivity.class.getSimpleName();
					doSignIn(jp_account, jp_password);
				}
				else if (mSinaLoginBack != null) {
					logger.d("Not Taldenix user or not sync account with Taldenix yet");
					// Passes the Weibo profile and token on for account creation or linking; email
					// and location are sent as empty strings.
					Intent testIntent = new Intent();
					testIntent.setClass(SignNewActivity.this, SignInUpActivity.class);
					testIntent.putExtra("caller", SignNewActivity.class.getSimpleName());
					testIntent.putExtra("sync_target", "weibo");
					testIntent.putExtra("wb_name", mSinaLoginBack.getName());
					testIntent.putExtra("wb_email", "");
					testIntent.putExtra("wb_location", "");
					testIntent.putExtra("wb_avatar", mSinaLoginBack.getAvatar());
					testIntent.putExtra("wb_uid", mSinaLoginBack.getSync_id());
					testIntent.putExtra("wb_access_token", accessToken.getToken());
					startActivity(testIntent);
					removeDialog(DialogId.LOADING);
				}
				else
				{
					removeDialog(DialogId.LOADING);
				}
			}
			else {
				ActivityUtil.handleResponse(SignNewActivity.this, response);
				removeDialog(DialogId.LOADING);
			}

		}

	}
}
