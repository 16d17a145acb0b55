/*
 * Registers a new account from a screen name and password, optionally prefilled with profile data
 * that SnsSignInActivity passes in prefixed intent extras. The sign-up button runs doSignUp, which
 * validates the fields and starts SignUpTask; on the UI thread its success path stores nothing new
 * but broadcasts an exit action, starts the social bind task chosen by syncTarget, logs analytics,
 * may upload the social avatar via RemoteResourceManager, and then shows the phone-binding dialog
 * or moves on. The background tasks share activity fields (syncTarget, the sns_ values, newUser,
 * file, avatarUri, editMobile), so newUser must be set by a successful sign-up before the mobile
 * or avatar tasks read it. Each task launcher starts a new task only when ActivityUtil.checkTask
 * returns false for the previously stored one.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.contacts.SendMessageService;
import com.taldenix.android.nativeapp.model.AccountBindInfo;
import com.taldenix.android.nativeapp.model.User;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so the RemoteResourceManager registered in onCreate can call update; the
 * observer is removed again in onDestroy.
 */
public class SignUpActivity extends Activity implements Observer {

	private final Logger logger = Logger.getInstance(getClass());

	private EditText screenNameEdit;
	private EditText passwordEdit;
	private CheckBox agreeTermsCheckBox;
	private TextView agreement;
	private Button signInButton;
	private Button signUpButton;
	/**
	 * Simple class name of the launching activity from the "caller" extra; only a case-insensitive
	 * match with SnsSignInActivity enables the prefill and the already-signed-up button.
	 */
	private String caller;
	/**
	 * Written on a background thread by SignUpTask and later replaced by UploadUserAvatarTask;
	 * read on the UI thread in onPostExecute methods, so it is only meaningful after a successful
	 * sign-up.
	 */
	private User newUser;
	private ExitReceiver signOutReceiver;

	private double latitude;
	private double longitude;
	private LocationUpdater locationUpdater;
	private String yourCity;

	/**
	 * Social profile values copied from intent extras only for an SnsSignInActivity caller; for
	 * "qq" only the name, avatar and sync id are filled and the other fields stay null.
	 */
	private String sns_sync_id;
	private String sns_name;
	private String sns_email;
	private String sns_avatar;
	private String sns_location;
	private String sns_uid;
	private String sns_token;
	/**
	 * Handles of the three bind tasks; DoSyncSave checks all of them and starts nothing while
	 * checkTask reports any of them.
	 */
	private AsyncTask<?, ?, ?> fbSyncSaveTask;
	private AsyncTask<String, Void, String> wbSyncBindTask;
	private AsyncTask<String, Void, String> qqSyncBindTask;
	/**
	 * Starts as the "sync_target" extra and is forced to "main" when the sign-up button is
	 * pressed; it selects which extras keys are read and forwarded, which bind task runs, and
	 * which analytics event is sent.
	 */
	private String syncTarget;

	private AsyncTask<Void, Void, String> updateUserImageTask;
	private RemoteResourceManager remoteResourceManager;
	private Uri avatarUri;
	protected Dialog editDialog;
	/**
	 * Local copy of the social avatar, set only when the resource cache holds it;
	 * UploadUserAvatarTask uploads exactly this file.
	 */
	private File file;
	private AsyncTask<?, ?, ?> doBindMobileTask;
	private EditText editMobile;
	private AsyncTask<?, ?, ?> updateMobileInfoTask;

	public TDFunctions tdFunctions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		remoteResourceManager = ((TaldeNixApplication) getApplication())
				.getRemoteResourceManager();
		// Paired with deleteObserver in onDestroy; without the removal the application-wide
		// manager would keep a reference to a destroyed activity.
		remoteResourceManager.addObserver(this);
		tdFunctions = ActivityUtil.getTDFunctions(this);

		// The exit receiver is registered once per instance here and unregistered in onDestroy, so
		// both calls must stay balanced.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());

		}

		setContentView(R.layout.sign_up);

		screenNameEdit = (EditText) findViewById(R.id.edit_screen_name);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		agreeTermsCheckBox = (CheckBox) findViewById(R.id.checkbox_agree_terms);
		// The box is checked before its listener is attached, so this initial check does not pop
		// up the agreement dialog.
		agreeTermsCheckBox.setChecked(true);
		signUpButton = (Button) findViewById(R.id.button_sign_up);
		agreement = (TextView) findViewById(R.id.text_sign_up_agree);
		signUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before validation, so SignUpTask's analytics and DoSyncSave see "main"
				// instead of the value that came from the intent.
				syncTarget = "main";
				doSignUp();
			}
		});

		agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DialogId.SIGN_UP_AGREEMENT);

			}
		});

		agreeTermsCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only a change to checked reopens the agreement; unchecking shows
						// nothing, and the dialog's accept button calls setChecked(true), which
						// fires this listener only if the state actually changes.
						if (isChecked)
							showDialog(DialogId.SIGN_UP_AGREEMENT);
					}
				});

		caller = getIntent().getStringExtra("caller");
		syncTarget = getIntent().getStringExtra("sync_target");

		if (caller != null
				&& caller.equalsIgnoreCase(SnsSignInActivity.class
						.getSimpleName())) {

			// With an SnsSignInActivity caller, syncTarget is expected to be non-null here because
			// equalsIgnoreCase is called on it directly.
			if (syncTarget.equalsIgnoreCase("facebook")) {
				sns_name = getIntent().getStringExtra("fb_name");
				sns_email = getIntent().getStringExtra("fb_email");
				sns_avatar = getIntent().getStringExtra("fb_avatar");
				sns_location = getIntent().getStringExtra("fb_location");
				sns_uid = getIntent().getStringExtra("fb_uid");
				sns_token = getIntent().getStringExtra("fb_access_token");
			} else if (syncTarget.equalsIgnoreCase("weibo")) {
				sns_name = getIntent().getStringExtra("wb_name");
				sns_email = getIntent().getStringExtra("wb_email");
				sns_avatar = getIntent().getStringExtra("wb_avatar");
				sns_location = getIntent().getStringExtra("wb_location");
				sns_uid = getIntent().getStringExtra("wb_uid");
				sns_token = getIntent().getStringExtra("wb_access_token");
			} else if (syncTarget.equalsIgnoreCase("qq")) {
				sns_name = getIntent().getStringExtra("qq_name");
				sns_avatar = getIntent().getStringExtra("qq_avatar");
				sns_sync_id = getIntent().getStringExtra("qq_sync_id");
			}

			// Spaces are stripped from the social name to prefill the screen name, for example
			// "Ann Lee" becomes "AnnLee"; sns_name must be non-null for every target reaching this
			// line.
			screenNameEdit.setText(sns_name.replace(" ", "").trim());
		}

		signInButton = (Button) findViewById(R.id.button_already_sign_up);
		if (caller != null
				&& caller.equalsIgnoreCase(SnsSignInActivity.class
						.getSimpleName())) {
			signInButton.setVisibility(View.VISIBLE);
			signInButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentGo2SignIn = new Intent(SignUpActivity.this,
							SignInActivity.class);
					// Forwards the same values under the same prefixed keys, plus is_known_user
					// false, so SignInActivity receives the social data this screen was given.
					intentGo2SignIn.putExtra("caller", SignUpActivity.class
							.getSimpleName());

					intentGo2SignIn.putExtra("sync_target", syncTarget);
					intentGo2SignIn.putExtra("is_known_user", false);

					if (syncTarget.equalsIgnoreCase("facebook")) {
						intentGo2SignIn.putExtra("fb_name", sns_name);
						intentGo2SignIn.putExtra("fb_email", sns_email);
						intentGo2SignIn.putExtra("fb_location", sns_location);
						intentGo2SignIn.putExtra("fb_avatar", sns_avatar);
						intentGo2SignIn.putExtra("fb_uid", sns_uid);
						intentGo2SignIn.putExtra("fb_access_token", sns_token);
					} else if (syncTarget.equalsIgnoreCase("weibo")) {
						intentGo2SignIn.putExtra("wb_name", sns_name);
						intentGo2SignIn.putExtra("wb_email", sns_email);
						intentGo2SignIn.putExtra("wb_location", sns_location);
						intentGo2SignIn.putExtra("wb_avatar", sns_avatar);
						intentGo2SignIn.putExtra("wb_uid", sns_uid);
						intentGo2SignIn.putExtra("wb_access_token", sns_token);
					} else if (syncTarget.equalsIgnoreCase("qq")) {
						intentGo2SignIn.putExtra("qq_name", sns_name);
						intentGo2SignIn.putExtra("qq_avatar", sns_avatar);
						intentGo2SignIn.putExtra("qq_sync_id", sns_sync_id);
					}

					startActivity(intentGo2SignIn);

				}
			});

		} else {
			signInButton.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// Back always leads to SignInActivity with CLEAR_TOP and finishes this screen; returning
		// true stops the default back handling from running as well.
		case KeyEvent.KEYCODE_BACK:
			Intent backIntent = new Intent(this, SignInActivity.class);
			backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backIntent);
			finish();
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The most recent non-null updater is kept so onDestroy can unregister it; when no
		// provider is available nothing is requested.
		if (LocationUpdater.hasAvailableProvider(this)) {
			LocationUpdater lu = ActivityUtil.updateLocation(this, false);
			if (lu != null) {
				locationUpdater = lu;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationUpdater != null) {
			locationUpdater.unregister();
			locationUpdater = null;
		}

		remoteResourceManager.deleteObserver(this);
		unregisterReceiver(signOutReceiver);
	}

	/**
	 * Dialogs are built lazily per id; showDialog reuses a built dialog until removeDialog
	 * discards it, which is why the loading dialog is removed rather than dismissed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.SENT_MESSAGE:
			dialog = DialogFactory.createSendMessageDialog(this);
			break;
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.SIGN_UP_AGREEMENT:
			dialog = createAgreement();
			break;
		// Both buttons of the phone-binding prompt end in goToNextActivity; only confirm also
		// starts SendMessageService first.
		case DialogId.BIND_WHILE_SIGNUP:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ResourcesUtil.getString(this,
					"text_confirm_bind_phone_message"));
			builder.setTitle(ResourcesUtil.getString(this,
					"text_confirm_bind_phone"));
			builder.setPositiveButton(ResourcesUtil.getString(this,
					"text_confirm_bind_phone"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startService(new Intent(SignUpActivity.this,
									SendMessageService.class));
							goToNextActivity();

						}
					});

			builder.setNegativeButton(ResourcesUtil.getString(this,
					"message_next_time"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							goToNextActivity();
						}
					});

			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Accepting the agreement only checks the terms box; the dialog is cancelable, so backing out
	 * leaves the box as it was.
	 */
	private Dialog createAgreement() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.text_sign_up_agreement)
				.setMessage(R.string.text_sign_up_agreement_content)
				.setPositiveButton(
						getString(R.string.text_sign_up_agreement_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								agreeTermsCheckBox.setChecked(true);

							}
						}).create();
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Reuses the user_info_edit_dialog layout and reveals only its mobile field; editMobile is
	 * stored on the activity because the mobile tasks read it later.
	 */
	private Dialog initMobileInputDialog() {
		View layoutView = LayoutInflater.from(this).inflate(
				R.layout.user_info_edit_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layoutView);

		String title = getString(R.string.text_user_mobile);

		editMobile = (EditText) layoutView.findViewById(R.id.edit_user_mobile);
		editMobile.setVisibility(View.VISIBLE);

		builder.setPositiveButton(R.string.text_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Hides the soft keyboard before any toast or follow-up dialog appears.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								editMobile.getWindowToken(), 0);
						// Empty or blank input shows the invalid-number toast and reopens the
						// BIND_WHILE_SIGNUP prompt so the user can choose again.
						if (!(TextUtils.isEmpty(editMobile.getEditableText()
								.toString().trim()))) {

							if (!(DataUtil.validatePhoneNumber(editMobile
									.getEditableText().toString().trim()))) {

								startService(new Intent(SignUpActivity.this,
										SendMessageService.class));
								doUpdateMobileInfo();
								doBindMobile();

							} else {
								Toast.makeText(
										SignUpActivity.this,
										SignUpActivity.this
												.getResources()
												.getString(
														R.string.message_invalid_phone_number),
										Toast.LENGTH_LONG).show();
								showDialog(DialogId.BIND_WHILE_SIGNUP);
							}
						} else {
							Toast.makeText(
									SignUpActivity.this,
									SignUpActivity.this
											.getResources()
											.getString(
													R.string.message_invalid_phone_number),
									Toast.LENGTH_LONG).show();
							showDialog(DialogId.BIND_WHILE_SIGNUP);
						}

					}
				});

		builder.setNegativeButton(R.string.text_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setTitle(title);

		return builder.create();

	}

	private void doUpdateMobileInfo() {
		if (!ActivityUtil.checkTask(updateMobileInfoTask)) {
			updateMobileInfoTask = new UpdateMobileInfoTask().execute();
		}
	}

	/**
	 * Sends the trimmed mobile text as the single "mobile" field edit and parses the returned
	 * profile completeness; editMobile is read from the background thread, so the dialog view must
	 * still exist.
	 */
	private class UpdateMobileInfoTask extends AsyncTask<Void, Void, String> {

		private ResponseMessage response;
		private double completeness;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			APIAgent agent;
			String result = null;
			try {
				agent = ActivityUtil.getAgent(SignUpActivity.this);

				String value = editMobile.getEditableText().toString().trim();
				String field = "mobile";

				result = agent.doAccountSingleInfoEdit(
						PrefUtil.getAuthorization(SignUpActivity.this), field,
						value);
				logger.d("update mobile info result: " + result);
				// Parsing is inside the try, so a malformed reply is reported as an error response
				// rather than a success.
				completeness = JsonUtil.toCompleteness(result);

				response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// response is assigned on both the success and the exception path of doInBackground,
			// so it is never null here.
			if (response.isSuccess()) {
				setResult(Activity.RESULT_OK);
				// Requires newUser from a successful SignUpTask; the local user copy is updated
				// only after the server accepted the edit.
				newUser.setCompleteness(completeness);
				newUser.setMobile(editMobile.getEditableText().toString()
						.trim());

			} else {
				ActivityUtil.handleResponse(SignUpActivity.this, response);

			}
			removeDialog(DialogId.LOADING);

		}
	}

	private void doBindMobile() {
		if (!ActivityUtil.checkTask(doBindMobileTask)) {
			doBindMobileTask = new GetAccountBindInfoTask().execute();
		}
	}

	/**
	 * Fetches the account's bind state and, for an unbound account on a matching SIM operator,
	 * offers the message dialog.
	 */
	private class GetAccountBindInfoTask extends
			AsyncTask<Void, Void, AccountBindInfo> {
		private ResponseMessage response;

		@Override
		protected AccountBindInfo doInBackground(Void... objects) {
			APIAgent agent;
			AccountBindInfo result = null;
			try {
				agent = ActivityUtil.getAgent(SignUpActivity.this);
				String json = agent.doAccountBindInfo(PrefUtil
						.getAuthorization(SignUpActivity.this));
				logger.d(json);
				result = JsonUtil.toAccountBindInfo(json);

				response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AccountBindInfo result) {
			if (response.isSuccess()) {
				// Only unbound accounts go on to the operator check; bound accounts get no dialog.
				if (!result.isBound()) {
					// show dialog
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String networkOperator = telephonyManager
							.getNetworkOperator();
					// check sim card
					if (!TextUtils.isEmpty(networkOperator)
							&& networkOperator.length() >= 3
							&& networkOperator.substring(0, 3).equals("460")) {

						if (networkOperator.length() >= 3) {
							// The dialog appears while the stored count is 0, 1 or 2; this method
							// only reads the count and does not change it.
							int num = PrefUtil
									.getShowBindingDialogTimes(SignUpActivity.this);
							// Show for 3 times.
							if (num < 3 && !SignUpActivity.this.isFinishing()) {
								showDialog(DialogId.SENT_MESSAGE);
							}
						}
					}

				}
			} else {
				ActivityUtil.handleResponse(SignUpActivity.this, response);
			}
		}
	}

	/**
	 * Opens AddFriendFromMailNewActivity in first-login welcome mode, clears the transparent-guide
	 * flag and finishes this screen; an empty or null syncTarget is reported as "Main Register".
	 */
	private void goToNextActivity() {

		Intent intent = new Intent(SignUpActivity.this,
				AddFriendFromMailNewActivity.class);
		intent.putExtra("show_welcome_bar", true);
		intent.putExtra("show_welcome_title", true);
		intent.putExtra("is_newuser_first_login", true);
		intent.putExtra(
				"sync_target",
				TextUtils.isEmpty(syncTarget) ? "Main Register"
						: syncTarget);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PrefUtil.setTransparentGuide(SignUpActivity.this, false);
		startActivity(intent);
		finish();

	}

	/**
	 * Checks run in a fixed order and only the first failure is reported, with a toast and focus
	 * on the offending field; email is always sent as an empty string.
	 */
	private void doSignUp() {
		String email, screenname;
		email = "";
		screenname = screenNameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();

		// The minimum length comes from a string resource, so that resource must hold an integer
		// or parseInt throws.
		int passwordMinimumLength = Integer.parseInt(getResources().getString(
				R.string.value_password_minimum_length));

		// check whether all fields are filled and valid
		if (TextUtils.isEmpty(screenname)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.message_field_required,
							getResources().getString(
									R.string.text_screen_name)),
					Toast.LENGTH_LONG).show();
			screenNameEdit.requestFocus();
		} else if (!DataUtil.validateUname(screenname)) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.message_invalid_username),
					Toast.LENGTH_LONG).show();
			screenNameEdit.requestFocus();

			MixPanelEvent event = new MixPanelEvent("Finish Registration");
			event.put("Status", "Username Pattern Error");
			event.put("Source", TextUtils.isEmpty(syncTarget) ? "Main Register"
					: syncTarget);
			event.track(getBaseContext());
		} else if (DataUtil.calculateUnameLength(screenname) < 4
				|| DataUtil.calculateUnameLength(screenname) > 30) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.message_invalid_username_length),
					Toast.LENGTH_LONG).show();
			screenNameEdit.requestFocus();
			MixPanelEvent event = new MixPanelEvent("Finish Registration");
			event.put("Status", "");
			event.put("Source", TextUtils.isEmpty(syncTarget) ? "Main Register"
					: syncTarget);
			event.track(getBaseContext());
		} else if (TextUtils.isEmpty(password)) {
			MixPanelEvent event = new MixPanelEvent("Finish Registration");
			event.put("Status", "");
			event.put("Source", TextUtils.isEmpty(syncTarget) ? "Main Register"
					: syncTarget);
			event.track(getBaseContext());
			Toast.makeText(
					this,
					getResources().getString(
							R.string.message_field_required,
							getResources().getString(R.string.text_password)),
					Toast.LENGTH_LONG).show();
			passwordEdit.requestFocus();
		} else if (password.length() < passwordMinimumLength) {
			MixPanelEvent event = new MixPanelEvent("Finish Registration");
			event.put("Status", "");
			event.put("Source", TextUtils.isEmpty(syncTarget) ? "Main Register"
					: syncTarget);
			event.track(getBaseContext());
			Toast.makeText(
					this,
					getResources().getString(
							R.string.message_field_minimum_length,
							getResources().getString(R.string.text_password),
							passwordMinimumLength), Toast.LENGTH_LONG).show();
			passwordEdit.requestFocus();
		} else if (!agreeTermsCheckBox.isChecked()) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.message_agree_terms_required),
					Toast.LENGTH_LONG).show();
			agreeTermsCheckBox.requestFocus();
		} else {
			// do the sign up business
			new SignUpTask().execute(email, screenname, password, yourCity);
		}
	}

	/**
	 * Creates the account on a background thread and stores the returned user and credentials; the
	 * UI-thread follow-up runs only when no step threw.
	 */
	private class SignUpTask extends AsyncTask<String, Void, User> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected User doInBackground(String... params) {
			// params[0]:email, params[1]:screenname, params[2]:pasword,
			// params[3]:city

			String email = params[0];
			String screenname = params[1];
			String password = params[2];
			String city = params[3];
			logger.d("email:" + email);
			logger.d("name:" + screenname);
			logger.d("city:" + city);
			try {
				APIAgent agent = ActivityUtil.getAgent(SignUpActivity.this);
				// Coordinates come from preferences as strings; a missing or non-numeric value
				// throws inside the try and the whole sign-up is reported as an error before the
				// account is created.
				latitude = Double.parseDouble(PrefUtil
						.getLatitude(SignUpActivity.this));
				longitude = Double.parseDouble(PrefUtil
						.getLongitude(SignUpActivity.this));
				logger.d("lat:" + latitude);
				logger.d("lon:" + longitude);
				String result = agent.doAccountCreate(email, screenname,
						password, city, String.valueOf(latitude),
						String.valueOf(longitude));
				newUser = JsonUtil.toUser(result);
				// Saves the trimmed screen name and password given as parameters together with the
				// id and city from the server's user record.
				PrefUtil.saveAccount(SignUpActivity.this, params[1],
						params[2], newUser.getId(), newUser.getCity());
				PrefUtil.saveUserNick(SignUpActivity.this, newUser.getNick());
				PrefUtil.setShowLeadingGuide(SignUpActivity.this);
				logger.d(result);

				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			// The returned value is not trusted after a failure; onPostExecute decides by response
			// instead.
			return newUser;
		}

		@Override
		protected void onPostExecute(User user) {
			if (response.isSuccess()) {

				ActivityUtil.doNotifySignIn(SignUpActivity.this);
				// Broadcasts the EXIT_SIGNIN action so receivers registered for it can close; this
				// happens before the bind task and analytics.
				SignUpActivity.this
						.sendBroadcast(new Intent(
								"com.taldenix.android.intent.action.EXIT_SIGNIN"));

				// sync
				DoSyncSave();

				// The event pair depends on the target and on whether the server flagged the user
				// as new; an unmatched target falls back to the "other" events.
				if (syncTarget.equalsIgnoreCase("weibo")) {
					// new user
					if (newUser.isIs_new()) {
						tdFunctions.onEvent(SignUpActivity.this,
								R.string.td_sign_up, R.string.td_sweibo_signup);
					}
					// old user
					else {
						tdFunctions.onEvent(SignUpActivity.this,
								R.string.td_sign_in, R.string.td_sweibo_signin);
					}
				} else if (syncTarget.equalsIgnoreCase("facebook")) {
					// new user
					if (newUser.isIs_new()) {
						tdFunctions.onEvent(SignUpActivity.this,
								R.string.td_sign_up,
								R.string.td_facebook_signup);
					}
					// old user
					else {
						tdFunctions.onEvent(SignUpActivity.this,
								R.string.td_sign_in,
								R.string.td_facebook_signin);
					}
				} else if (syncTarget.equalsIgnoreCase("qq")) {
					// new user

					if (newUser.isIs_new()) {
						tdFunctions.onEvent(SignUpActivity.this,
								R.string.td_sign_up, R.string.td_qq_signup);
					}
					// old user
					else {
						tdFunctions.onEvent(SignUpActivity.this,
								R.string.td_sign_in, R.string.td_qq_signin);
					}

				} else if (syncTarget.equalsIgnoreCase("main")) {
					// new user

					if (newUser.isIs_new()) {
						tdFunctions.onEvent(SignUpActivity.this,
								R.string.td_sign_up, R.string.td_main_signup);
					}
					// old user
					else {
						tdFunctions.onEvent(SignUpActivity.this,
								R.string.td_sign_in, R.string.td_main_signin);
					}
				} else {
					if (newUser.isIs_new()) {
						tdFunctions.onEvent(SignUpActivity.this,
								R.string.td_sign_up, R.string.td_other_signup);
					} else {
						tdFunctions.onEvent(SignUpActivity.this,
								R.string.td_sign_in, R.string.td_other_signin);
					}
				}

				MixPanelEvent mp_event = new MixPanelEvent(
						"Finish Registration");
				mp_event.put("Status", "Success");
				mp_event.put("Source",
						TextUtils.isEmpty(syncTarget) ? "Main Register"
								: syncTarget);
				mp_event.track(getBaseContext());
				// save photo
				if (syncTarget != null && sns_avatar != null) {
					avatarUri = Uri.parse(sns_avatar);

					if (!remoteResourceManager.exists(avatarUri)) {
						remoteResourceManager.request(avatarUri);
					}
					if (remoteResourceManager.exists(avatarUri)) {
						file = remoteResourceManager.getFile(avatarUri);
					}

					if (file != null) {
						doUpdateUserImage();
					}

				}

				if (ActivityUtil.getDefaultLocale(SignUpActivity.this)
						.toString().contains("")) {

					showDialog(DialogId.BIND_WHILE_SIGNUP);

				} else {
					goToNextActivity();
				}

			} else {

				MixPanelEvent mp_event = new MixPanelEvent(
						"Finish Registration");
				mp_event.put("Status", "Network Error");
				mp_event.put("Source",
						TextUtils.isEmpty(syncTarget) ? "Main Register"
								: syncTarget);
				mp_event.track(getBaseContext());

				ActivityUtil.handleResponse(SignUpActivity.this, response);
			}

			// The loading dialog is removed on both branches after the follow-up dialog or
			// navigation has been triggered.
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * At most one bind task starts because the target strings are distinct: Facebook sends the
	 * target name, uid and token, Weibo sends "sina" with uid and token, QQ sends only the sync
	 * id.
	 */
	private void DoSyncSave() {

		if (!(ActivityUtil.checkTask(fbSyncSaveTask)
				|| ActivityUtil.checkTask(wbSyncBindTask) || ActivityUtil
					.checkTask(qqSyncBindTask))) {

			if (syncTarget != null) {
				// Facebook sync
				if (syncTarget.equalsIgnoreCase("facebook")) {
					fbSyncSaveTask = new DoFBSyncSaveTask().execute(syncTarget,
							sns_uid, sns_token);
				}
				// Sina Weibo sync
				if (syncTarget.equalsIgnoreCase("weibo")) {
					wbSyncBindTask = new DoWBSyncBindTask().execute("sina",
							sns_uid, sns_token);
				}
				// Tencent
				if (syncTarget.equalsIgnoreCase("qq")) {

					qqSyncBindTask = new DoQQSyncBindTask().execute(sns_sync_id);
				}
			}
		}
	}

	/**
	 * Sends the Facebook uid and token with the saved authorization; on failure the response goes
	 * to ActivityUtil.handleResponse and the loading dialog is removed.
	 */
	private class DoFBSyncSaveTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... params) {
			APIAgent agent;
			String result = null;
			try {
				agent = ActivityUtil.getAgent(SignUpActivity.this);
				String json = agent.doSyncSave(
						PrefUtil.getAuthorization(SignUpActivity.this),
						params[0], params[1], params[2]);
				logger.d("sync save result: " + json);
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

				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			} else {
				ActivityUtil.handleResponse(SignUpActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}
	}

	/**
	 * Same flow as the Facebook task but calls doSyncBind with "sina" as the first parameter.
	 */
	private class DoWBSyncBindTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... params) {
			APIAgent agent;
			String result = null;
			try {
				agent = ActivityUtil.getAgent(SignUpActivity.this);
				String json = agent.doSyncBind(
						PrefUtil.getAuthorization(SignUpActivity.this),
						params[0], params[1], params[2]);
				logger.d("sync bind result: " + json);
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

				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			} else {
				ActivityUtil.handleResponse(SignUpActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}
	}

	/**
	 * Binds through doThirdPartyBind with "qzone" as the platform and the QQ sync id as its only
	 * value.
	 */
	private class DoQQSyncBindTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... params) {
			APIAgent agent;
			String result = null;
			try {
				agent = ActivityUtil.getAgent(SignUpActivity.this);
				String json = agent.doThirdPartyBind(
						PrefUtil.getAuthorization(SignUpActivity.this),
						"qzone", params[0]);
				logger.d("SignUp QQ sync bind result: " + json);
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

				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			} else {
				ActivityUtil.handleResponse(SignUpActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}
	}

	private void doUpdateUserImage() {
		if (!ActivityUtil.checkTask(updateUserImageTask)) {
			updateUserImageTask = new UploadUserAvatarTask().execute();
		}
	}

	/**
	 * Uploads the cached avatar file and then reloads the user by id, replacing newUser so later
	 * reads see the updated record; both calls must succeed for a success response.
	 */
	private class UploadUserAvatarTask extends AsyncTask<Void, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			APIAgent agent;
			String result = null;
			try {
				agent = ActivityUtil.getAgent(SignUpActivity.this);
				result = agent
						.doAccountUploadAvatar(PrefUtil
								.getAuthorization(SignUpActivity.this), file);
				logger.d("update user avatar result: " + result);
				String userString = agent
						.doUsersShow(PrefUtil
								.getAuthorization(SignUpActivity.this),
								newUser.getId(), 4, 1);
				newUser = JsonUtil.toUser(userString);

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
				setResult(Activity.RESULT_OK);
			} else {
				ActivityUtil.handleResponse(SignUpActivity.this, response);
			}
			removeDialog(DialogId.LOADING);

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the loading dialog before state is saved keeps it from being recreated as a
		// stale spinner after a restore.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only logs once the avatar file is set and the cache reports it present; it starts no
		// upload itself.
		if (file != null && remoteResourceManager.exists(avatarUri)) {
			logger.d("avatar file download complete!");
		}
	}
}
