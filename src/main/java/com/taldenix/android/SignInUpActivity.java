/*
 * Collects a screen name and password for an account and creates it on the server, prefilling the
 * name and avatar from a social network sign-in when one is passed in the launching Intent.
 * onCreate finds the views, sets their first state, adds listeners and reads the intent extras.
 * The submit button runs doSignUpAndIn, which checks the inputs and starts SignInAndUpTask. On
 * success that task starts the bind or sync task for the network named by syncTarget, may upload
 * the network avatar and records analytics, then either shows the phone-bind dialog or calls
 * goToNextActivity. The activity observes the RemoteResourceManager so a finished avatar download
 * redraws the avatar view, and background tasks set fields such as newUser, isNewUser and file
 * that later UI-thread steps read.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.task.KOLPreloadTask;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.camera.FrontBackActivity;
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
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.contacts.SendMessageService;
import com.taldenix.android.nativeapp.model.User;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so the RemoteResourceManager can report finished downloads through update().
 */
public class SignInUpActivity extends Activity implements Observer {
	private final Logger logger = Logger.getInstance(getClass());
	/**
	 * Set by SignInAndUpTask from the create-account response and replaced by UploadUserAvatarTask
	 * after it reloads the user; onPostExecute reads its avatar and mobile, and the upload task
	 * reads its id.
	 */
	private User newUser;
	private TextView user_name_textview;
	private ImageView imageView_user_avatar;
	private EditText edit_user_account;
	private EditText edit_user_password;
	private Button btn_hide_show_pwd;
	private CheckBox checkbox_agree_terms;
	private TextView text_sign_up_agree;
	private Button button_add_taldenix;
	/**
	 * Parsed from the stored preference strings inside the background task; a missing or
	 * non-numeric value throws there, and the catch reports the whole sign-up as failed.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Stays false unless the server response marks the user as new; it picks the sign-up or
	 * sign-in analytics event and is passed on as the is_new_user extra.
	 */
	private boolean isNewUser = false;
	/**
	 * Replaced only when updateLocation returns non-null, so onDestroy unregisters the most recent
	 * updater.
	 */
	private LocationUpdater locationUpdater;
	/**
	 * Registered in onCreate with the shared exit filter and unregistered in onDestroy.
	 */
	private ExitReceiver signOutReceiver;
	/**
	 * Avatar URL from the intent; null or empty skips both the avatar redraw and the avatar
	 * upload.
	 */
	private String sns_avatar;
	private Uri avatarUri;
	/**
	 * Cached avatar file handed to UploadUserAvatarTask; while it is null no upload starts.
	 */
	private File file;
	/**
	 * The intent extras for syncTarget decide which of these are filled: facebook and weibo set
	 * name, email, avatar, location, uid and token; qq sets name, avatar and sync id; renren sets
	 * name, avatar, token and location.
	 */
	private String sns_name;
	private String sns_email;
	private String sns_token;
	private String sns_uid;
	private String sns_location;
	private String sns_sync_id;
	/**
	 * Task handles are kept so doUploadUserImage and DoSyncSave can avoid starting a second copy
	 * while checkTask reports one.
	 */
	private AsyncTask<Void, Void, String> uploadUserImageTask;
	private AsyncTask<?, ?, ?> fbSyncSaveTask;
	private AsyncTask<String, Void, String> wbSyncBindTask;
	private AsyncTask<String, Void, String> qqSyncBindTask;
	private AsyncTask<String, Void, String> renrenSyncBindTask;
	private TDFunctions tdFunctions;
	private RemoteResourceManager remoteResourceManager;
	/**
	 * Network name, compared without regard to case; null or empty is reported as "Main Register"
	 * in analytics and in the sync_target extra.
	 */
	private String syncTarget;
	/**
	 * Simple class name of the launching screen; only four sign-in screens cause prefilling.
	 */
	private String caller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the VM for a collection before inflating the layout; the VM may ignore the request.
		System.gc();
		remoteResourceManager = ((TaldeNixApplication) getApplication()).getRemoteResourceManager();
		// Paired with deleteObserver in onDestroy so a destroyed activity no longer gets download
		// callbacks.
		remoteResourceManager.addObserver(this);
		tdFunctions = ActivityUtil.getTDFunctions(this);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		// initView must come first because the three calls after it use the found views;
		// refreshViewStatus runs before initListener, so its setChecked(true) fires no listener
		// and does not open the agreement dialog.
		setContentView(R.layout.sns_login_register_new);
		initView();
		refreshViewStatus();
		initListener();
		getIntentData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks for a location only when a provider exists; if the call returns null the earlier
		// updater is kept.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Drops the loading dialog before state is saved so a recreated activity does not bring it
		// back as a managed dialog.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.SIGN_UP_AGREEMENT:
			dialog = createAgreement();
			break;
		case DialogId.SENT_MESSAGE:
			dialog = DialogFactory.createSendMessageDialog(this);
			break;
		case DialogId.BIND_WHILE_SIGNUP:
			// Both buttons dismiss first and then navigate; only the positive one also starts
			// SendMessageService.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ResourcesUtil.getString(this, "text_confirm_bind_phone_message"));
			builder.setTitle(ResourcesUtil.getString(this, "text_confirm_bind_phone"));
			builder.setPositiveButton(ResourcesUtil.getString(this, "text_confirm_bind_phone"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startService(new Intent(SignInUpActivity.this, SendMessageService.class));
							goToNextActivity();
						}
					});
			builder.setNegativeButton(ResourcesUtil.getString(this, "message_next_time"),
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

	@Override
	public void update(Observable observable, Object data) {
		// Observable calls update on whatever thread notifies, so the view work is posted to the
		// UI thread; each notification redraws the avatar when an avatar URL is known, whichever
		// resource finished.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sns_avatar != null && !sns_avatar.equals("")) {
					logger.d("avatar file download complete!");
					updateUserImage();
				}
			}
		});
	}

	private void initView() {
		user_name_textview = (TextView) findViewById(R.id.main_top_title);
		imageView_user_avatar = (ImageView) findViewById(R.id.imageView_user_avatar);
		edit_user_account = (EditText) findViewById(R.id.edit_user_account);
		edit_user_password = (EditText) findViewById(R.id.edit_user_password);
		btn_hide_show_pwd = (Button) findViewById(R.id.btn_hide_show_pwd);
		checkbox_agree_terms = (CheckBox) findViewById(R.id.checkbox_agree_terms);
		text_sign_up_agree = (TextView) findViewById(R.id.text_sign_up_agree);
		button_add_taldenix = (Button) findViewById(R.id.button_add_taldenix);

		// Hides the left button area and its divider in the shared header bar.
		findViewById(R.id.sign_inup_head_layout).findViewById(R.id.left_layout).setVisibility(View.GONE);
		findViewById(R.id.sign_inup_head_layout).findViewById(R.id.main_top_devider_left).setVisibility(View.GONE);
	}

	private void initListener() {
		btn_hide_show_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares the whole input type: the visible-password type switches to masked and
				// shows the "show" label and icon, and any other type switches to visible with the
				// "hide" label and icon.
				if (edit_user_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
					edit_user_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					btn_hide_show_pwd.setText(getString(R.string.text_sns_show_password));
					btn_hide_show_pwd.setBackgroundResource(R.drawable.show_pw);
				} else {
					edit_user_password
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					btn_hide_show_pwd.setText(getString(R.string.text_sns_hide_password));
					btn_hide_show_pwd.setBackgroundResource(R.drawable.hide_pw);
				}
			}
		});

		// Only checking the box opens the agreement; unchecking it opens nothing.
		checkbox_agree_terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showDialog(DialogId.SIGN_UP_AGREEMENT);
				}
			}
		});

		text_sign_up_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DialogId.SIGN_UP_AGREEMENT);
			}
		});

		button_add_taldenix.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSignUpAndIn();
			}
		});
	}

	private void getIntentData() {
		caller = getIntent().getStringExtra("caller");
		syncTarget = getIntent().getStringExtra("sync_target");
		// Prefills only when the caller is one of these four screens; any other caller, or none,
		// leaves the fields empty and the header title unchanged.
		if ((caller != null && caller.equalsIgnoreCase(SnsSignInActivity.class.getSimpleName()))
				|| (caller != null && caller.equalsIgnoreCase(SignNewActivity.class.getSimpleName()))
				|| (caller != null && caller.equalsIgnoreCase(SignInNewActivity.class.getSimpleName()))
				|| (caller != null && caller.equalsIgnoreCase(SignUpNewActivity.class.getSimpleName()))) {
			// The network name picks the extra key prefix; an unknown name fills no field but
			// still sets the header and tries the avatar.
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
			} else if (syncTarget.equalsIgnoreCase("renren")) {
				sns_name = getIntent().getStringExtra("renren_name");
				sns_avatar = getIntent().getStringExtra("renren_avatar");
				sns_token = getIntent().getStringExtra("renren_access_token");
				sns_location = getIntent().getStringExtra("renren_location");
			}

			if (sns_name != null) {
				// Removes every space and then trims the ends, so "Ann Lee " becomes "AnnLee"; the
				// cursor is then moved to the end of the filled text.
				sns_name = sns_name.replace(" ", "").trim();
				edit_user_account.setText(sns_name);
				user_name_textview.setText(getString(R.string.text_sns_welcome_title, sns_name));
				edit_user_account.setSelection(sns_name.length());
			} else {
				// Without a name the welcome title is formatted with an empty string.
				user_name_textview.setText(getString(R.string.text_sns_welcome_title, ""));
			}
			// Shows the cached avatar or starts a download; a later completion redraws it through
			// update().
			updateUserImage();
		}
	}

	private void refreshViewStatus() {
		// Flips the input type away from whatever the layout set, masked becoming visible and the
		// reverse, with the label to match; unlike the click listener it leaves the button
		// background unchanged.
		if (edit_user_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
			btn_hide_show_pwd.setText(getString(R.string.text_sns_show_password));
			edit_user_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			btn_hide_show_pwd.setText(getString(R.string.text_sns_hide_password));
			edit_user_password
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		// Terms start as agreed, so the user must uncheck the box to be stopped by the terms
		// check.
		checkbox_agree_terms.setChecked(true);
	}

	private Dialog createAgreement() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.text_sign_up_agreement)
				.setMessage(R.string.text_sign_up_agreement_content)
				.setPositiveButton(getString(R.string.text_sign_up_agreement_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Agreeing checks the box; cancelling leaves it as it was, so a
								// box left unchecked stays unchecked.
								checkbox_agree_terms.setChecked(true);
							}
						}).create();
		dialog.setCancelable(true);
		return dialog;
	}

	private void goToNextActivity() {
		Intent intent = new Intent();
		// When the leading guide is due, the guide screen opens with CLEAR_TOP and the same
		// new-user extras the add-friends screen gets.
		if (PrefUtil.getShowLeadingGuide(getBaseContext())) {
			intent.putExtra("guide_mode_old_user", true);
			intent.putExtra("show_add_friends_guide", "guide_source_sign_up");
			intent.setClass(this, ShowGuideV2Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("is_new_user", isNewUser);
			intent.putExtra("show_welcome_bar", true);
			intent.putExtra("show_welcome_title", true);
			intent.putExtra("is_newuser_first_login", true);
			intent.putExtra("sync_target", TextUtils.isEmpty(syncTarget) ? "Main Register"
					: syncTarget);

			startActivity(intent);
			finish();
		} else {
			// Otherwise the stored desktop source picks the target: check-in opens PlaceActivity
			// and marks check-in, photo opens FrontBackActivity, and these two get no extras or
			// flags; any other source opens the add-friends screen.
			if (getBaseContext().getString(R.string.td_event_label_checkin_via_desktop).equals(
					PrefUtil.getTDcheckinSource(getBaseContext()))) {
				// do checkin
				intent.setClass(this, PlaceActivity.class);
				PrefUtil.setIsCheckIn(getBaseContext(), true);
			} else if (getBaseContext().getString(R.string.td_frontback_via_desktop).equals(
					PrefUtil.getTDphotoSource(getBaseContext()))) {
				// do take photo
				intent.setClass(this, FrontBackActivity.class);
			} else {
				intent.setClass(this, AddFriendFromMailNewActivity.class);
				logger.d("isNewUser = " + isNewUser);
				intent.putExtra("is_new_user", isNewUser);
				intent.putExtra("show_welcome_bar", true);
				intent.putExtra("show_welcome_title", true);
				intent.putExtra("is_newuser_first_login", true);
				intent.putExtra("sync_target",
						TextUtils.isEmpty(syncTarget) ? "Main Register" : syncTarget);
				intent.putExtra("is_from_sign", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PrefUtil.setTransparentGuide(this, false); // does not show
															// transparent
															// guide
			}
			// Finishing removes the form, so Back from the next screen does not return to it.
			startActivity(intent);
			finish();
		}

	}

	private void doSignUpAndIn() {
		// Name and password come from the fields trimmed, while email comes only from the social
		// network extras.
		String screenname = edit_user_account.getText().toString().trim();
		String email = sns_email;
		String password = edit_user_password.getText().toString().trim();
		// Minimum password length is read from a string resource; a non-numeric value there throws
		// before any check.
		int passwordMinimumLength = Integer.parseInt(getResources().getString(R.string.value_password_minimum_length));

		// A literal "null" text from the network extras is sent as an empty email.
		if (email != null && email.trim().equals("null")) {
			email = "";
		}

		// Checks run in this order and the first failure shows a toast and sends nothing; for
		// example "abc" passes the pattern only to fail when calculateUnameLength gives less than
		// 4. Empty-name and unchecked-terms failures send no analytics event.
		if (TextUtils.isEmpty(screenname)) {
			Toast.makeText(this, getResources().getString(R.string.text_sns_plase_input_username), Toast.LENGTH_LONG)
					.show();
			edit_user_account.requestFocus();
		} else if (!DataUtil.validateUname(screenname)) {
			Toast.makeText(this, getResources().getString(R.string.message_invalid_username), Toast.LENGTH_LONG).show();
			edit_user_account.requestFocus();
			MixPanelEvent event = new MixPanelEvent("Finish Registration");
			event.put("Status", "Username Pattern Error");
			event.put("Source",
					TextUtils.isEmpty(syncTarget) ? "Main Register" : syncTarget);
			event.track(getBaseContext());
		} else if (DataUtil.calculateUnameLength(screenname) < 4 || DataUtil.calculateUnameLength(screenname) > 30) {
			Toast.makeText(this, getResources().getString(R.string.message_invalid_username_length), Toast.LENGTH_LONG)
					.show();
			edit_user_account.requestFocus();
			MixPanelEvent event = new MixPanelEvent("Finish Registration");
			event.put("Status", "");
			event.put("Source",
					TextUtils.isEmpty(syncTarget) ? "Main Register" : syncTarget);
			event.track(getBaseContext());
		} else if (TextUtils.isEmpty(password)) {
			MixPanelEvent event = new MixPanelEvent("Finish Registration");
			event.put("Status", "");
			event.put("Source",
					TextUtils.isEmpty(syncTarget) ? "Main Register" : syncTarget);
			event.track(getBaseContext());
			Toast.makeText(
					this,
					getResources().getString(R.string.message_field_required,
							getResources().getString(R.string.text_password)), Toast.LENGTH_LONG).show();
			edit_user_password.requestFocus();
		} else if (password.length() < passwordMinimumLength) {
			MixPanelEvent event = new MixPanelEvent("Finish Registration");
			event.put("Status", "");
			event.put("Source",
					TextUtils.isEmpty(syncTarget) ? "Main Register" : syncTarget);
			event.track(getBaseContext());
			Toast.makeText(
					this,
					getResources().getString(R.string.message_field_minimum_length,
							getResources().getString(R.string.text_password), passwordMinimumLength),
					Toast.LENGTH_LONG).show();
			checkbox_agree_terms.requestFocus();
		} else if (!checkbox_agree_terms.isChecked()) {
			Toast.makeText(this, getResources().getString(R.string.message_agree_terms_required), Toast.LENGTH_LONG)
					.show();
			checkbox_agree_terms.requestFocus();
		} else {
			// Argument order is email, screen name, password and an empty city, matching the
			// indices read in doInBackground.
			new SignInAndUpTask().execute(email, screenname, password, "");
		}
	}

	private void updateUserImage() {
		if (sns_avatar != null && !sns_avatar.equals("")) {
			ViewUtil.setCacheImage(remoteResourceManager, imageView_user_avatar, sns_avatar,
					R.drawable.img_default_avatar_large, true);
		}
	}

	private void doUploadUserImage() {
		// Starts an upload only when checkTask reports no earlier upload task still active.
		if (!ActivityUtil.checkTask(uploadUserImageTask)) {
			uploadUserImageTask = new UploadUserAvatarTask().execute();
		}
	}

	private void DoSyncSave() {
		// Starts nothing while checkTask reports any of the four sync tasks active, or when
		// syncTarget is null.
		boolean isMatched = !ActivityUtil.checkTask(fbSyncSaveTask) && //
				!ActivityUtil.checkTask(wbSyncBindTask) && //
				!ActivityUtil.checkTask(qqSyncBindTask) && //
				!ActivityUtil.checkTask(renrenSyncBindTask);
		if (isMatched) {
			isMatched = isMatched && syncTarget != null;
			if (isMatched) {
				// Each network gets different arguments: weibo binds under "sina" with uid and
				// token, facebook passes syncTarget with uid and token, qq passes only the sync
				// id, and renren only the token; an unknown name starts no task.
				if (syncTarget.equalsIgnoreCase("weibo")) {
					wbSyncBindTask = new DoWBSyncBindTask().execute("sina", sns_uid, sns_token);
				}
				if (syncTarget.equalsIgnoreCase("facebook")) {
					fbSyncSaveTask = new DoFBSyncSaveTask().execute(syncTarget, sns_uid, sns_token);
				}
				if (syncTarget.equalsIgnoreCase("qq")) {
					qqSyncBindTask = new DoQQSyncBindTask().execute(sns_sync_id);
				}
				if (syncTarget.equalsIgnoreCase("renren")) {
					renrenSyncBindTask = new DoRenrenSyncBindTask().execute(sns_token);
				}
			}
		}
	}

	/**
	 * Creates or signs in the account in the background and, on the UI thread, runs every
	 * follow-up step in a fixed order.
	 */
	private class SignInAndUpTask extends AsyncTask<String, Void, User> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected User doInBackground(String... params) {
			String email = params[0];
			String screenname = params[1];
			String password = params[2];
			String city = params[3];

			logger.d("email:" + email);
			logger.d("name:" + screenname);
			logger.d("city:" + city);
			try {
				APIAgent agent = ActivityUtil.getAgent(SignInUpActivity.this);

				// A null or non-numeric stored coordinate throws here, which the catch turns into
				// an error response before any request is sent.
				latitude = Double.parseDouble(PrefUtil.getLatitude(SignInUpActivity.this));
				longitude = Double.parseDouble(PrefUtil.getLongitude(SignInUpActivity.this));

				logger.d("lat:" + latitude);
				logger.d("lon:" + longitude);

				String result = agent.doAccountCreate(email, screenname, password, city, String.valueOf(latitude),
						String.valueOf(longitude));
				// If toUser returns null the next line throws and the catch records an error, so
				// the account is not saved.
				newUser = JsonUtil.toUser(result);

				isNewUser = newUser.isIs_new();

				// Saves the screen name and password exactly as typed and trimmed, together with
				// the server's id and city for the user.
				PrefUtil.saveAccount(SignInUpActivity.this, params[1], params[2], newUser.getId(), newUser.getCity());
				PrefUtil.saveUserNick(SignInUpActivity.this, newUser.getNick());

				logger.d(result);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return newUser;
		}

		@Override
		protected void onPostExecute(User user) {
			// On success the order is: notify sign-in, broadcast the exit action, start sync, send
			// analytics, handle the avatar, then navigate or ask about binding.
			if (response.isSuccess()) {
				ActivityUtil.doNotifySignIn(SignInUpActivity.this);
				sendBroadcast(new Intent("com.taldenix.android.intent.action.EXIT_SIGNIN"));

				// syncSave
				DoSyncSave();

				if ("weibo".equalsIgnoreCase(SignInUpActivity.this.syncTarget)) {
					if (isNewUser) {
						tdFunctions.onEvent(SignInUpActivity.this, R.string.td_sign_up, R.string.td_sweibo_signup);
					} else {
						tdFunctions.onEvent(SignInUpActivity.this, R.string.td_sign_in, R.string.td_sweibo_signin);
					}
				} else if ("facebook".equalsIgnoreCase(SignInUpActivity.this.syncTarget)) {
					if (isNewUser) {
						tdFunctions.onEvent(SignInUpActivity.this, R.string.td_sign_up, R.string.td_facebook_signup);
					} else {
						tdFunctions.onEvent(SignInUpActivity.this, R.string.td_sign_in, R.string.td_facebook_signin);
					}
				} else if ("qq".equalsIgnoreCase(SignInUpActivity.this.syncTarget)) {
					if (isNewUser) {
						tdFunctions.onEvent(SignInUpActivity.this, R.string.td_sign_up, R.string.td_qq_signup);
					} else {
						tdFunctions.onEvent(SignInUpActivity.this, R.string.td_sign_in, R.string.td_qq_signin);
					}
				} else if ("renren".equalsIgnoreCase(SignInUpActivity.this.syncTarget)) {
					if (isNewUser) {
						tdFunctions.onEvent(SignInUpActivity.this, R.string.td_sign_up, R.string.td_renren_signup);
					} else {
						tdFunctions.onEvent(SignInUpActivity.this, R.string.td_sign_in, R.string.td_renren_signin);
					}
				} else {
					if (isNewUser) {
						tdFunctions.onEvent(SignInUpActivity.this, R.string.td_sign_up, R.string.td_other_signup);
					} else {
						tdFunctions.onEvent(SignInUpActivity.this, R.string.td_sign_in, R.string.td_other_signin);
					}
				}
				MixPanelEvent event = new MixPanelEvent("Finish Registration");
				event.put("Status", "Success");
				event.put("Source",
						TextUtils.isEmpty(syncTarget) ? "Main Register" : syncTarget);
				event.track(getBaseContext());

				if (SignInUpActivity.this.syncTarget != null) {
					// The file is taken only if exists reports the avatar present right after the
					// request; otherwise file keeps its earlier value and the upload may be
					// skipped.
					if (sns_avatar != null) {
						avatarUri = Uri.parse(sns_avatar);
						if (!remoteResourceManager.exists(avatarUri)) {
							remoteResourceManager.request(avatarUri);
						}
						if (remoteResourceManager.exists(avatarUri)) {
							file = remoteResourceManager.getFile(avatarUri);
						}
						if (file != null && newUser != null) {
							// Uploads only when the server user has no avatar, counting null,
							// blank and the text "null" as none.
							if (newUser.getAvatar() == null || newUser.getAvatar().trim().equals("")
									|| newUser.getAvatar().trim().equals("null")) {
								doUploadUserImage();
							}
						}
					}
				}

				// When the created user has no mobile number, the bind dialog's buttons do the
				// navigation instead of a direct call.
				if (ActivityUtil.getDefaultLocale(SignInUpActivity.this).toString().contains("")
						&& newUser.getMobile() == null) {
					showDialog(DialogId.BIND_WHILE_SIGNUP);
				} else {
					goToNextActivity();
				}
				// Started after navigation has been requested, so it runs while this activity is
				// finishing.
				new KOLPreloadTask(SignInUpActivity.this).execute();
			} else {
				// Every failure, whatever its cause, is reported to analytics as "Network Error"
				// before handleResponse shows it.
				MixPanelEvent event = new MixPanelEvent("Finish Registration");
				event.put("Status", "Network Error");
				event.put("Source",
						TextUtils.isEmpty(syncTarget) ? "Main Register" : syncTarget);
				event.track(getBaseContext());

				ActivityUtil.handleResponse(SignInUpActivity.this, response);
			}

			// Runs on both branches, so the loading dialog from onPreExecute is always removed.
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Uploads the cached avatar file with the saved authorization, then reloads the user so
	 * newUser reflects the new avatar.
	 */
	private class UploadUserAvatarTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(SignInUpActivity.this);

				result = agent.doAccountUploadAvatar(PrefUtil.getAuthorization(SignInUpActivity.this), file);
				logger.d("update user avatar result: " + result);

				// Reloads by the id of the current newUser; the two numeric arguments are passed
				// as given.
				String userString = agent.doUsersShow(PrefUtil.getAuthorization(SignInUpActivity.this),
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
				// Sets RESULT_OK for whatever activity started this one; it does not navigate.
				setResult(Activity.RESULT_OK);
			} else {
				ActivityUtil.handleResponse(SignInUpActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Links the Facebook account through doSyncSave using the saved authorization and the three
	 * arguments from DoSyncSave.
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
				APIAgent agent = ActivityUtil.getAgent(SignInUpActivity.this);
				String json = agent.doSyncSave(PrefUtil.getAuthorization(SignInUpActivity.this), params[0], params[1],
						params[2]);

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
			// On success this removes the SYNC_TO_SNS_ADD dialog; only the failure branch removes
			// the loading dialog.
			if (response.isSuccess()) {
				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			} else {
				ActivityUtil.handleResponse(SignInUpActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}
	}

	/**
	 * Binds the Weibo account through doSyncBind with the provider name, uid and token passed by
	 * DoSyncSave.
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
				APIAgent agent = ActivityUtil.getAgent(SignInUpActivity.this);
				String json = agent.doSyncBind(PrefUtil.getAuthorization(SignInUpActivity.this), params[0], params[1],
						params[2]);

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
			// Success and failure remove different dialog ids, the same as in the Facebook task.
			if (response.isSuccess()) {
				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			} else {
				ActivityUtil.handleResponse(SignInUpActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}
	}

	/**
	 * Binds under the "qzone" name through doThirdPartyBind, sending only the QQ sync id.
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
				APIAgent agent = ActivityUtil.getAgent(SignInUpActivity.this);
				String json = agent.doThirdPartyBind(PrefUtil.getAuthorization(SignInUpActivity.this), "qzone",
						params[0]);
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
			// Success and failure remove different dialog ids, the same as in the other sync
			// tasks.
			if (response.isSuccess()) {
				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			} else {
				ActivityUtil.handleResponse(SignInUpActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}
	}

	/**
	 * Binds under the "renren" name through doThirdPartyBind, sending only the Renren access
	 * token.
	 */
	private class DoRenrenSyncBindTask extends AsyncTask<String, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(SignInUpActivity.this);
				String json = agent.doThirdPartyBind(PrefUtil.getAuthorization(SignInUpActivity.this), "renren",
						params[0]);
				logger.d("????????????renren sync save result: " + json);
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
			// Success and failure remove different dialog ids, the same as in the other sync
			// tasks.
			if (response.isSuccess()) {
				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			} else {
				ActivityUtil.handleResponse(SignInUpActivity.this, response);
				removeDialog(DialogId.LOADING);
			}
		}
	}

	/**
	 * Reads the clicked view's id and takes no other action.
	 */
	public void onTopBarClick(View v) {
		v.getId();
	}

}
