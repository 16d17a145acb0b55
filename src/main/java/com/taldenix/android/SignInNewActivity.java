/*
 * Signs a user in with an account and password, or through third-party sign-in flows, and then
 * picks the next screen. The sign-in button, the password field's Enter key and a successful Weibo
 * single sign-on all pass credentials to doSignIn, which starts a SignInTask. The QQ and facebook
 * buttons hand off to SnsSignInActivity. A "forgot password" dialog chain shares strEmail and
 * strEmail_hint with FindPasswordTask. On success the activity broadcasts EXIT_SIGNIN, which
 * QuitSignInReceiver turns into finish() in every registered instance.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.LocationRefresher;
import com.taldenix.android.nativeapp.action.RefreshLocationReceiver;
import com.taldenix.android.nativeapp.action.task.KOLPreloadTask;
import com.taldenix.android.nativeapp.action.task.SignInBaseTask;
import com.taldenix.android.nativeapp.action.task.SinaSSOBaseTask;
import com.taldenix.android.nativeapp.camera.FrontBackActivity;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.SToast;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.model.User;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.Locale;

public class SignInNewActivity extends Activity implements LocationRefresher {

	private final Logger logger = Logger.getInstance(getClass());

	private TDFunctions tdFunctions;

	/**
	 * Records which path started the sign-in, and SignInTask.onPostExecute maps it to an analytics
	 * label. The Enter key does not set it, so a key-triggered sign-in keeps the previous value,
	 * starting at "other".
	 */
	public String syncTarget = "other"; // keys: main/weibo/facebook/qq/other

	/**
	 * Passed to ActivityUtil.checkTask before each sign-in, and a new SignInTask is started only
	 * when that returns false.
	 */
	private AsyncTask<String, Void, User> signInTask;

	/**
	 * Gated in doFindPassword the same way as signInTask.
	 */
	private AsyncTask<Void, Void, String> findPwTask;

	private Button signButton;

	/**
	 * Read from the launching intent's "is_sign_out" extra (default false) and forwarded only when
	 * the destination is FeedActivityNew.
	 */
	private boolean isSignOut;

	private EditText accountEdit;

	private EditText passwordEdit;

	private TextView titleTxt;

	/**
	 * Written by the FIND_PW confirm button and read by FindPasswordTask on its background thread,
	 * so it must be set before the task executes.
	 */
	private String strEmail;
	/**
	 * The message of the FIND_PW_TIP dialog, read only when that dialog is built. This is why the
	 * tip dialog is removed after each use, so the next show picks up the new text.
	 */
	private String strEmail_hint;

	private TextView forgotPassword;

	private Button outside_cn_wbBtn;

	private Button outside_cn_fbBtn;

	private Button cn_wbBtn;

	private Button cn_qqBtn;

	private String from;

	private LocationUpdater locationUpdater;

	private QuitSignInReceiver quitSignInReceiver;

	private RefreshLocationReceiver refreshLocationReceiver;

	/**
	 * Starts at 0 and feeds ActivityUtil.checkDataExpired on every resume.
	 */
	private long updateTimestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_new2);
		((TaldeNixApplication) getApplication()).setSidTimeStamp(0);
		((TaldeNixApplication) getApplication()).setForceRefresh();

		tdFunctions = ActivityUtil.getTDFunctions(this);

		// Both receivers registered here are unregistered in onDestroy. The register and
		// unregister calls must stay paired, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered.
		if (quitSignInReceiver == null) {
			// Lets a later successful sign-in, from this or another instance, close this screen
			// through the EXIT_SIGNIN broadcast.
			quitSignInReceiver = new QuitSignInReceiver(this);
			registerReceiver(quitSignInReceiver, new IntentFilter(
					"com.taldenix.android.intent.action.EXIT_SIGNIN"));
		}
		if (refreshLocationReceiver == null) {
			refreshLocationReceiver = new RefreshLocationReceiver(this);
			registerReceiver(refreshLocationReceiver, ActivityUtil
					.getRefreshLocationIntentFilter());
		}

		from = getIntent().getStringExtra("from");

		signButton = (Button) findViewById(R.id.button_sign_in);

		titleTxt = (TextView) findViewById(R.id.main_top_title);
		titleTxt.setText(R.string.text_sign_in);

		forgotPassword = (TextView) findViewById(R.id.txt_forgot_password);
		forgotPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgotPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DialogId.FIND_PW);
			}

		});

		accountEdit = (EditText) findViewById(R.id.edit_account);
		passwordEdit = (EditText) findViewById(R.id.edit_password);

		outside_cn_wbBtn = (Button) findViewById(R.id.outside_cn_wbBtn);
		outside_cn_fbBtn = (Button) findViewById(R.id.outside_cn_fbBtn);
		cn_wbBtn = (Button) findViewById(R.id.cn_wbBtn);
		cn_qqBtn = (Button) findViewById(R.id.cn_qqBtn);

		// The QQ flow is delegated entirely to SnsSignInActivity, which gets a request link and
		// the "qq" sync target. This activity stays open underneath until EXIT_SIGNIN or back.
		cn_qqBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				syncTarget = "qq";
				Intent localIntent = new Intent();
				localIntent.setClass(SignInNewActivity.this,
						SnsSignInActivity.class);
				localIntent.putExtra(
						"sns_link",
						"http://service.example/mobileapps/login_qzone_request.php");
				localIntent.putExtra("sync_target", "qq");
				SignInNewActivity.this.startActivity(localIntent);

			}

		});

		// Same hand-off as the QQ button, with its own request link and the "facebook" sync
		// target.
		outside_cn_fbBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				syncTarget = "facebook";
				Intent faceBookIntent = new Intent(SignInNewActivity.this,
						SnsSignInActivity.class);
				faceBookIntent
						.putExtra(
								"sns_link",
								"http://tw.service.example/mobileapps/login_f_request.php");
				faceBookIntent.putExtra("sync_target", "facebook");
				SignInNewActivity.this.startActivity(faceBookIntent);
			}

		});

		// Builds a fresh Weibo instance and SsoHandler on every click. The authorization result
		// comes back through onActivityResult, then authorizeCallBack, then AuthDialogListener.
		cn_wbBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				syncTarget = "weibo";

				mWeibo = Weibo
						.getInstance("YOUR_WEIBO_APP_KEY", "http://www.service.example");
				mSsoHandler = new SsoHandler(SignInNewActivity.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
			}

		});

		// Delegates to cn_wbBtn so both locale variants of the Weibo button run one code path. The
		// button shown depends on getLocalSnsNative.
		outside_cn_wbBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cn_wbBtn.performClick();
			}

		});

		passwordEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Consumes both the down and up events of Enter or D-pad center but signs in only
				// on ACTION_UP, so one press starts at most one sign-in.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						doSignIn(accountEdit.getText().toString().trim(),
								passwordEdit.getText().toString().trim());
					}
					result = true;
				}
				return result;
			}
		});
		signButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				syncTarget = "main";
				doSignIn(accountEdit.getText().toString().trim(), passwordEdit
						.getText().toString().trim());
			}

		});

		isSignOut = getIntent().getBooleanExtra("is_sign_out", false);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is ever shown.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DialogId.FIND_PW:

			// The email field is built per dialog creation, so removing FIND_PW discards any typed
			// text.
			final EditText inputServer = new EditText(this);
			inputServer.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			inputServer.setSingleLine();
			inputServer.setFocusable(true);
			inputServer.requestFocus();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getResources().getString(R.string.forgot_password))
					.setIcon(null).setView(inputServer)
					.setNegativeButton(
							getResources().getString(R.string.text_cancel),
							null);
			builder.setMessage(getResources().getString(R.string.provide_email));

			// Trims the email and hides the keyboard, then validates. A valid address starts
			// FindPasswordTask, and FindPasswordTask.onPreExecute removes this dialog. An invalid
			// one sets the error hint, removes FIND_PW so a later show starts empty, and shows the
			// tip instead.
			builder.setPositiveButton(
					getResources().getString(R.string.text_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							strEmail = inputServer.getText().toString().trim();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									inputServer.getWindowToken(), 0);
							boolean flag = checkEmailFrmat(strEmail);
							if (flag) {
								doFindPassword();
							} else {
								strEmail_hint = getResources()
										.getString(
												R.string.message_invalid_email_address);
								removeDialog(DialogId.FIND_PW);
								showDialog(DialogId.FIND_PW_TIP);
							}

						}

					});
			dialog = builder.show();

			break;
		// Shows whatever strEmail_hint holds at build time. It is either the invalid-address
		// message or the result text set by FindPasswordTask.
		case DialogId.FIND_PW_TIP:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getResources().getString(R.string.forgot_password))
					.setIcon(null)
					.setMessage(strEmail_hint)
					.setNegativeButton(
							getResources().getString(R.string.text_confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Removing rather than dismissing forces onCreateDialog to run
									// again next time, so a changed strEmail_hint is not hidden
									// behind a cached dialog.
									removeDialog(DialogId.FIND_PW_TIP);
								}
							});
			dialog = builder1.show();
			break;
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);

			break;
		case DialogId.QUIT:
			dialog = DialogFactory.createQuitDialog(this);
			logger.d("DialogId.QUIT:" + this.toString());
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * True only for non-empty input that DataUtil.validateEmail accepts. For example, "" and null
	 * return false without reaching the validator.
	 */
	protected boolean checkEmailFrmat(String email) {
		boolean result = false;
		if (!TextUtils.isEmpty(email) && DataUtil.validateEmail(email)) {
			result = true;
		}
		return result;

	}

	protected void doFindPassword() {
		// Only one find-password request is started while checkTask reports the previous one as
		// busy.
		if (!ActivityUtil.checkTask(findPwTask))
			findPwTask = new FindPasswordTask().execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			Intent intent = new Intent(this, SignNewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SignInNewActivity.this.startActivity(intent);

			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Only R.id.left_layout is handled, and it repeats the back-key navigation. Other ids fall
	 * through and do nothing.
	 */
	public void onTopBarClick(View view) {
		switch (view.getId()) {
		case R.id.left_layout:
			Intent intent = new Intent(this, SignNewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SignInNewActivity.this.startActivity(intent);

			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-runs on every resume, so the third-party buttons follow the current default locale.
		getLocalSnsNative();
		// When the timestamp has expired (including the first resume, with 0), a location update
		// runs and the timestamp is left unchanged. Otherwise the timestamp is set to now.
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateLocation();
		} else {
			updateTimestamp = System.currentTimeMillis();
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Mirrors the registrations in onCreate and releases any updater stored by
		// doUpdateLocation.
		unregisterReceiver(quitSignInReceiver);
		if (locationUpdater != null) {

			locationUpdater.unregister();
			locationUpdater = null;
		}
		unregisterReceiver(refreshLocationReceiver);

	}

	@Override
	public void refreshLocation(double latitude, double longitude) {
	}

	/**
	 * Shows LOADING while ActivityUtil's agent calls doFindPw(strEmail), then reports the outcome
	 * through FIND_PW_TIP. Both branches of doInBackground assign message, so onPostExecute can
	 * read it without a null check.
	 */
	public class FindPasswordTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage message;

		@Override
		protected void onPreExecute() {
			removeDialog(DialogId.FIND_PW);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {

				APIAgent agent = ActivityUtil
						.getAgent(SignInNewActivity.this);

				result = agent.doFindPw(strEmail);
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				// Any exception becomes an error message instead of crashing the worker thread.
				// onPostExecute then shows the "no account for this email" text.
				message = ResponseMessage.getErrorResponseMessage(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			removeDialog(DialogId.LOADING);

			// The returned string is not inspected. Success or failure is judged only by whether
			// doFindPw threw.
			if (message.isSuccess()) {
				strEmail_hint = getResources().getString(
						R.string.check_email_from_taldenix, strEmail);

			} else {
				strEmail_hint = getResources().getString(
						R.string.no_taldenix_account_email, strEmail);
			}
			showDialog(DialogId.FIND_PW_TIP);

		}

	}

	/**
	 * Checks the account before the password, shows one toast for the first empty field and
	 * focuses it. Only when both are present does it hide the keyboard and start a SignInTask,
	 * passing the account and password in that order.
	 */
	private void doSignIn(String account, String password) {

		if (TextUtils.isEmpty(account)) {
			SToast.ToastIfNotShowing(
					this,
					getResources().getString(
							R.string.message_field_required,
							getResources().getString(
									R.string.text_account)),
					Toast.LENGTH_LONG);
			accountEdit.requestFocus();

			return;
		}

		if (TextUtils.isEmpty(password)) {
			SToast.ToastIfNotShowing(
					this,
					getResources().getString(
							R.string.message_field_required,
							getResources().getString(
									R.string.text_password)),
					Toast.LENGTH_LONG);
			passwordEdit.requestFocus();
			return;
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
		if (!ActivityUtil.checkTask(signInTask)) {
			signInTask = new SignInTask(SignInNewActivity.this).execute(
					account, password);
		}

	}

	/**
	 * response and userFriends come from SignInBaseTask and are read here on the UI thread after
	 * the background sign-in finishes.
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
		protected void onPostExecute(User result) {
			if (response.isSuccess()) {

				MixPanelEvent mpe = new MixPanelEvent("Main Login\0");
				mpe.put("Status", "Success");
				mpe.track((SignInNewActivity.this).getBaseContext());

				// Maps syncTarget to an analytics label. Any value other than main, weibo,
				// facebook or qq, including the initial "other", gets the generic label.
				if ("main".equals(syncTarget)) {
					tdFunctions.onEvent(SignInNewActivity.this,
							R.string.td_sign_in, R.string.td_main_signin);
				} else if ("weibo".equals(syncTarget)) {
					tdFunctions.onEvent(SignInNewActivity.this,
							R.string.td_sign_in, R.string.td_sweibo_signin);
				} else if ("facebook".equals(syncTarget)) {
					tdFunctions.onEvent(SignInNewActivity.this,
							R.string.td_sign_in, R.string.td_facebook_signin);
				} else if ("qq".equals(syncTarget)) {
					tdFunctions.onEvent(SignInNewActivity.this,
							R.string.td_sign_in, R.string.td_qq_signin);
				} else {
					tdFunctions.onEvent(SignInNewActivity.this,
							R.string.td_sign_in, R.string.td_other_signin);
				}

				ActivityUtil.doNotifySignIn(SignInNewActivity.this);

				Intent intent = new Intent();
				// With the leading-guide preference on, the user always goes to
				// ShowGuideV2Activity. Inside that branch, the add-friends flag is added only when
				// neither desktop source preference matches and the friend count is known and
				// below 10. For example, 3 friends with no desktop source adds the flag, while a
				// null userFriends never does.
				if (PrefUtil.getShowLeadingGuide(SignInNewActivity.this
						.getBaseContext())) {
					// show guide

					intent.putExtra("guide_mode_old_user", true);
					intent.setClass(SignInNewActivity.this,
							ShowGuideV2Activity.class);
					if (!SignInNewActivity.this
							.getBaseContext()
							.getString(R.string.td_event_label_checkin_via_desktop)
							.equals(PrefUtil
									.getTDcheckinSource(SignInNewActivity.this
											.getBaseContext()))
							&& !(SignInNewActivity.this
									.getBaseContext()
									.getString(R.string.td_frontback_via_desktop))
									.equals(PrefUtil
											.getTDphotoSource(SignInNewActivity.this
													.getBaseContext()))) {
						if (userFriends != null
								&& userFriends.getItemsNum() < 10) {
							// 需要引导好友
							intent.putExtra("show_add_friends_guide",
									"guide_source_sign_in");
						}

					}

				} else {
					// The desktop check-in source takes priority over the desktop photo source. A
					// match sends the user to PlaceActivity and sets the check-in preference. For
					// example, with the guide off and both sources matching, PlaceActivity wins.
					if (SignInNewActivity.this
							.getBaseContext()
							.getString(R.string.td_event_label_checkin_via_desktop)
							.equals(PrefUtil
									.getTDcheckinSource(SignInNewActivity.this
											.getBaseContext()))) {
						// 进入选择地点界面
						intent.setClass(
								SignInNewActivity.this.getBaseContext(),
								PlaceActivity.class);
						PrefUtil.setIsCheckIn(
								SignInNewActivity.this.getBaseContext(), true);
					} else if (SignInNewActivity.this
							.getBaseContext()
							.getString(R.string.td_frontback_via_desktop)
							.equals(PrefUtil
									.getTDphotoSource(SignInNewActivity.this
											.getBaseContext()))) {
						intent.setClass(SignInNewActivity.this,
								FrontBackActivity.class);
					} else if (userFriends != null
							&& userFriends.getItemsNum() < 10) {
						// else 需要引导好友
						intent.setClass(SignInNewActivity.this,
								AddFriendFromMailNewActivity.class);
						intent.putExtra("show_welcome_bar", true);
						intent.putExtra("show_welcome_title", true);
						intent.putExtra("is_newuser_first_login", true);
						intent.putExtra("is_from_sign", true);
						PrefUtil.setTransparentGuide(SignInNewActivity.this,
								false);
					} else {
						intent.putExtra("is_sign_out", isSignOut);
						intent.putExtra("key_should_update_user",
								false);

						intent.setClass(SignInNewActivity.this,
								FeedActivityNew.class);

					}
				}
				// setFlags replaces all earlier flags on this intent, leaving only CLEAR_TOP.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				new KOLPreloadTask(SignInNewActivity.this).execute();

				SignInNewActivity.this.startActivity(intent);

				// Closes every activity listening for EXIT_SIGNIN, including any other sign-in
				// screens left in the stack. finish() then closes this one directly.
				sendBroadcast(new Intent(
						"com.taldenix.android.intent.action.EXIT_SIGNIN"));

				finish();

			} else {

				// An unauthorized response shows the server's error message, or a fixed string
				// when it is null. Every other failure goes to ActivityUtil.handleResponse.
				if (Response.HTTP_UNAUTHORIZED.equals(response.getResponse())) {
					String message = response.getErrorMessage();
					Toast.makeText(
							SignInNewActivity.this,
							message == null ? SignInNewActivity.this
									.getString(R.string.error_http_unauthorized)
									: message, Toast.LENGTH_LONG).show();

					MixPanelEvent mpe = new MixPanelEvent("Main Login\0");
					mpe.put("Status", "Username/Password Error\0");
					mpe.track((SignInNewActivity.this).getBaseContext());

				} else {

					MixPanelEvent mpe = new MixPanelEvent("Main Login\0");
					mpe.put("Status", "Network Error");
					mpe.track((SignInNewActivity.this).getBaseContext());

					ActivityUtil.handleResponse(SignInNewActivity.this,
							response);

				}
			}
			// Runs after both the success and failure branches, so LOADING shown in onPreExecute
			// is always removed.
			removeDialog(DialogId.LOADING);

		}
	}

	private void getLocalSnsNative() {

		logger.d("ip: " + NetworkUtil.getLocalIpAddress());
		logger.d("Default Locale: "
				+ ActivityUtil.getDefaultLocale(this).toString());
		logger.d("Display Language: " + Locale.getDefault().getDisplayLanguage());
		// Matches on the locale's string form. For example, "zh_CN" shows the China buttons, while
		// "zh_TW" or "en_US" shows the other set. Exactly one group stays visible.
		if (ActivityUtil.getDefaultLocale(this).toString().contains("CN")) {
			findViewById(R.id.china_sns_llout).setVisibility(View.VISIBLE);
			findViewById(R.id.outside_cn_sns_llout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.outside_cn_sns_llout).setVisibility(View.VISIBLE);
			findViewById(R.id.china_sns_llout).setVisibility(View.GONE);
		}

	}

	private void doUpdateLocation() {
		// Skips the update when PrefUtil.checkCoordinateState reports that the last chosen place
		// already has coordinates.
		if (PrefUtil.checkCoordinateState(this)) {
			// 如果上次选的地点，存在坐标，则不更新坐标
			return;
		}

		if (LocationUpdater.hasAvailableProvider(this)) {
			LocationUpdater updater = ActivityUtil.updateLocation(this, true);
			// The updater is stored only when one was created, so onDestroy unregisters only a
			// real updater.
			if (updater != null) {
				locationUpdater = updater;
			}
		}
	}

	// weibo
	private Weibo mWeibo;
	/**
	 * Set on each Weibo click and used by onActivityResult. It stays null until the first click.
	 */
	private SsoHandler mSsoHandler;

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Builds an OAuth2 token from the "access_token" and "expires_in" values in the result
			// bundle and exchanges it in SinaSNSTask.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);

			new SinaSNSTask(SignInNewActivity.this).execute(accessToken);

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
	 * Turns the base task's lookup into one of three outcomes. A linked account signs in with the
	 * returned credentials. An unlinked Weibo user is sent to SignInUpActivity with profile
	 * extras. Any other case just removes LOADING.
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
		protected void onPostExecute(User result) {
			if (response.isSuccess()) {

				// LOADING is not removed in this branch, because doSignIn's SignInTask shows it
				// again and removes it in its own onPostExecute.
				if (mAuthorization != null) {
					logger.d("Already a KNOWN Taldenix account");
					String jp_account = mAuthorization.getAccount();
					String jp_password = mAuthorization.getPassword();

					// do taldenix sign In
					syncTarget = "weibo";
					doSignIn(jp_account, jp_password);
				} else if (mSinaLoginBack != null) {

					logger.d("Not Taldenix user or not sync account with Taldenix yet");
					Intent localIntent = new Intent();
					localIntent.setClass(SignInNewActivity.this,
							SignInUpActivity.class);
					localIntent.putExtra("caller", SignInNewActivity.class
							.getSimpleName());
					localIntent.putExtra("sync_target", "weibo");
					localIntent.putExtra("wb_name", mSinaLoginBack.getName());
					// Email and location are passed as empty strings. Only the name, avatar, uid
					// and access token come from the Weibo response.
					localIntent.putExtra("wb_email", "");
					localIntent.putExtra("wb_location", "");
					localIntent.putExtra("wb_avatar",
							mSinaLoginBack.getAvatar());
					localIntent
							.putExtra("wb_uid", mSinaLoginBack.getSync_id());
					localIntent.putExtra("wb_access_token", accessToken.getToken());
					SignInNewActivity.this.startActivity(localIntent);

					removeDialog(DialogId.LOADING);
				} else {
					removeDialog(DialogId.LOADING);
				}

			} else {
				removeDialog(DialogId.LOADING);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO result must be forwarded here, or AuthDialogListener is never called after the
		// Weibo app or dialog returns.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public class QuitSignInReceiver extends BroadcastReceiver {
		private final Activity activity;

		public QuitSignInReceiver(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.taldenix.android.intent.action.EXIT_SIGNIN"
					.equals(action)) {
				activity.finish();
			}
		}
	}

}
