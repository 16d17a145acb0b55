/*
 * Runs the account sign-in screen: it checks the typed account and password and sends them to the
 * server in a background task, then opens either a friend-finding screen or the feed. It also
 * offers buttons that hand off to SnsSignInActivity for social sign-in. When SignUpActivity or
 * SnsSignInActivity calls it back, it binds the signed-in account to a social account. onResume
 * reads the intent extras into fields on every resume, and the sign-in, bind and key-handling code
 * branches on those fields. A broadcast receiver lets any instance close all open sign-in screens,
 * and a second receiver handles location refreshes.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.LocationRefresher;
import com.taldenix.android.nativeapp.action.RefreshLocationReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;

import java.util.Locale;

import org.json.JSONArray;

public class SignInActivity extends Activity implements LocationRefresher{
	/**
	 * Filled only by doUpdateLocation, from stored preference strings, when
	 * PrefUtil.checkCoordinateState reports saved coordinates.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Starts at 0 and is passed to ActivityUtil.checkDataExpired in onResume; it is set to the
	 * current time only on resumes where that check returns false.
	 */
	private long updateTimestamp;
    
	private final Logger logger = Logger.getInstance(getClass());

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button signInButton;
    private Button outside_cn_fbButton;
    private Button outside_cn_wbButton;
    private Button cn_wbButton;
    private Button cn_qqButton;
    private Button signUpButton;

    /**
     * Held so doSignIn can ask ActivityUtil.checkTask about it before starting a second sign-in.
     */
    private AsyncTask<String, Void, User> signInTask;
    private QuitSignInReceiver quitSignInReceiver;
    String FILENAME = "Taldenix_data";
    
    /**
     * Assigned the signed-in user only on the sync path in SignInTask.onPostExecute, before
     * DoSyncSave runs.
     */
    private User snsUser;
	private String fb_name;
	private String fb_email;
	private String fb_location;
	private String fb_avatar;
	private String fb_uid;
	private String fb_access_token;
	private String wb_uid;
	private String wb_access_token;
	private String qq_avatar;
	private String qq_name;
	private String qq_sync_id;
	private String jp_account;
	private String jp_password;
	private String caller;
	private String syncTarget;
	/**
	 * Read from the "is_known_user" extra and defaults to false. It chooses between running a sync
	 * bind and only tracking the event after a sign-in started from SignUpActivity.
	 */
	private boolean is_known_user;
    private AsyncTask<String, Void, String> wbSyncBindTask;
    private AsyncTask<String, Void, String> qqSyncBindTask;
    
    /**
     * Kept so onDestroy can unregister the updater started by doUpdateLocation.
     */
    private LocationUpdater locationUpdater;
    private RefreshLocationReceiver refreshLocationReceiver;
    private boolean isNot41User = false;
    private ImageView crap;


    private AsyncTask<String, Void, String> fbSyncSaveTask;

	/**
	 * Target pages passed as the "sns_link" extra to SnsSignInActivity; both weibo buttons share
	 * WB_SNS_URL.
	 */
	private static final String FB_SNS_URL = "http://tw.sns-login.example/mobileapps/login_f_request.php";
	private static final String WB_SNS_URL = "http://sns-login.example/mobileapps/login_sina_request.php";
	private static final String QQ_SNS_URL = "http://sns-login.example/mobileapps/login_qzone_request.php";

    
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application's session timestamp is reset and a forced refresh is flagged before any
        // sign-in, so data from an earlier session is not reused.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_new);
        
        ((TaldeNixApplication)getApplication()).setSidTimeStamp(0L); 
        ((TaldeNixApplication)getApplication()).setForceRefresh();
        
        // Each receiver is registered only once per instance because of the null guard, and
        // onDestroy unregisters both.
        if (quitSignInReceiver == null) {
            quitSignInReceiver = new QuitSignInReceiver(this);
            registerReceiver(quitSignInReceiver, new IntentFilter("com.taldenix.android.intent.action.EXIT_SIGNIN"));
        }
        if (refreshLocationReceiver == null) {
            refreshLocationReceiver = new RefreshLocationReceiver(this);
            registerReceiver(refreshLocationReceiver, ActivityUtil.getRefreshLocationIntentFilter());
        }
       
        crap=(ImageView)findViewById(R.id.crap_img);

		// Read here but not used elsewhere in this class.
		isNot41User = PrefUtil.getShowLeadingGuide41(this);
       
        crap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

        // The views must be looked up before the listeners below are attached, because each
        // listener reads accountEdit and passwordEdit when it fires.
        accountEdit = (EditText) findViewById(R.id.edit_account);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        signInButton = (Button) findViewById(R.id.button_sign_in);
        outside_cn_fbButton = (Button) findViewById(R.id.outside_cn_fbBtn);
        outside_cn_wbButton = (Button) findViewById(R.id.outside_cn_wbBtn);
        cn_wbButton = (Button) findViewById(R.id.cn_wbBtn);
        cn_qqButton = (Button) findViewById(R.id.cn_qqBtn);
        signUpButton = (Button) findViewById(R.id.button_sign_up);
        

        // Enter or D-pad centre in the password field submits the form, with both fields trimmed.
        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Both the down and the up event are consumed so the key never reaches the
				// EditText, but sign-in starts only on ACTION_UP, so one press makes one attempt.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						doSignIn(accountEdit.getText().toString().trim(),
								passwordEdit.getText().toString().trim());
					}
					handled = true;
				}
				return handled;
			}
		});
		signInButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doSignIn(accountEdit.getText().toString().trim(), passwordEdit
						.getText().toString().trim());
			}
		});
		signUpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SignInActivity.this,
						SignUpActivity.class));
			}
		});
		// Every social button follows the same pattern: it passes the target URL and a
		// "sync_target" name to SnsSignInActivity and finishes this screen.
		outside_cn_fbButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Social sign-in is offered only when NetworkUtil.getMobileTypeNetworkProxy
				// returns null; otherwise a toast is shown and the screen stays open.
				if (NetworkUtil.getMobileTypeNetworkProxy(SignInActivity.this) == null) {
					Intent intent = new Intent(SignInActivity.this, SnsSignInActivity.class);
					intent.putExtra("sns_link", FB_SNS_URL);
					intent.putExtra("sync_target", "facebook");
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(SignInActivity.this, getString(R.string.message_disable_for_wap), Toast.LENGTH_SHORT).show();
				}
			}
		});
		outside_cn_wbButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtil.getMobileTypeNetworkProxy(SignInActivity.this) == null) {
					Intent intent = new Intent(SignInActivity.this, SnsSignInActivity.class);
					intent.putExtra("sns_link", WB_SNS_URL);
					intent.putExtra("sync_target", "weibo");
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(SignInActivity.this, getString(R.string.message_disable_for_wap), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Shown in the China layout; it opens the same page and target as outside_cn_wbButton, and
		// getLocalSnsNative chooses which layout is visible.
		cn_wbButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtil.getMobileTypeNetworkProxy(SignInActivity.this) == null) {
					Intent intent = new Intent(SignInActivity.this, SnsSignInActivity.class);
					intent.putExtra("sns_link", WB_SNS_URL);
					intent.putExtra("sync_target", "weibo");
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(SignInActivity.this, getString(R.string.message_disable_for_wap), Toast.LENGTH_SHORT).show();
				}
			}
		});
		cn_qqButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtil.getMobileTypeNetworkProxy(SignInActivity.this) == null) {
					Intent intent = new Intent(SignInActivity.this, SnsSignInActivity.class);
					intent.putExtra("sns_link", QQ_SNS_URL);
					intent.putExtra("sync_target", "qq");
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(SignInActivity.this, getString(R.string.message_disable_for_wap), Toast.LENGTH_SHORT).show();
				}
            	
			}
		});
		
		// Stored account data is cleared each time the screen is created, so a user who reaches
		// this screen starts signed out.
		PrefUtil.clearAccount(this);

        // The social sign-in web view's cookies are cleared so a new social sign-in does not reuse
        // an earlier session; the call's result is only logged.
        logger.d("remove cookie of sns login webview: " + SnsSignInActivity.RemoveWebViewCookie());

    }
    
    /**
     * Gives a rough screen diagonal in whole inches and compares it with 3.2.
     */
    private boolean isLowerThanRequireRes() {
    	Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Integer division truncates each side to whole inches: at 480 dpi, 1080 by 1920 pixels
		// gives 2 and 4, a diagonal of sqrt(20), about 4.47, so the method returns false.
		int width = dm.widthPixels / dm.densityDpi;
		int height = dm.heightPixels / dm.densityDpi;
		double screenDiagonal = Math.sqrt(width * width + height * height);

		logger.d("screenDiagonal:" + screenDiagonal);
		return screenDiagonal < 3.2;
	}
    
	/**
	 * Copies the extras from SnsSignInActivity or SignUpActivity into fields; any extra that is
	 * absent becomes null, and is_known_user becomes false.
	 */
	private void getIntentParams() {
		syncTarget = getIntent().getStringExtra("sync_target");
		caller = getIntent().getStringExtra("caller");
        logger.d("Receving args from " + caller);
        // is_known_user means user know that he/she have jprofile and
        // only want to sync between jpfile and sns.
		is_known_user = getIntent().getBooleanExtra("is_known_user", false);
		
		// Values that the social sign-in flow passes on; DoSyncSave sends the uid and token of the
		// chosen target to the server.
		fb_name = getIntent().getStringExtra("fb_name");
		fb_email = getIntent().getStringExtra("fb_email");
		fb_location = getIntent().getStringExtra("fb_location");
		fb_avatar = getIntent().getStringExtra("fb_avatar");
		fb_uid = getIntent().getStringExtra("fb_uid");
		fb_access_token = getIntent().getStringExtra("fb_access_token");
		wb_uid = getIntent().getStringExtra("wb_uid");
		wb_access_token = getIntent().getStringExtra("wb_access_token");
		qq_name = getIntent().getStringExtra("qq_name");
		qq_avatar = getIntent().getStringExtra("qq_avatar");
		qq_sync_id = getIntent().getStringExtra("qq_sync_id");
		logger.d("received sync id: " + qq_sync_id);
		jp_account = getIntent().getStringExtra("jp_account");
		jp_password = getIntent().getStringExtra("jp_password");

	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false means no options menu is ever shown.
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Only the loading and quit dialogs are built here; other ids fall through to the default
        // handling.
        switch (id) {
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            case DialogId.QUIT:
                dialog = DialogFactory.createQuitDialog(this);
                logger.d("DialogId.QUIT:" + this.toString());
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }
    
    /**
     * Checks the account first, then the password, and on the first empty value shows a "field
     * required" toast and focuses that field, so nothing is sent to the server.
     */
    private void doSignIn(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.message_field_required,
                    getResources().getString(R.string.text_account)), Toast.LENGTH_LONG);
            toast.show();
            accountEdit.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.message_field_required,
                    getResources().getString(R.string.text_password)), Toast.LENGTH_LONG);
            toast.show();
            passwordEdit.requestFocus();
        } else {
            // The keyboard is hidden before the loading dialog appears.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

            // A new SignInTask starts only when ActivityUtil.checkTask returns false for the
            // current one, which prevents concurrent sign-ins from repeated taps.
            if (!ActivityUtil.checkTask(signInTask)) {
                signInTask = new SignInTask().execute(account, password);
            }
        }
    }

    
    /**
     * Changes the screen to match the caller that was read in getIntentParams; it does nothing
     * when caller is null.
     */
    public void checkLoginOrSyncUp() {
		if (caller != null) {
			// From SignUpActivity the screen turns into a bind form: the button is relabelled and
			// the social buttons, the no-account text and the sign-up button are hidden. onKeyDown
			// later checks that the sign-up button is hidden.
			if (caller.equalsIgnoreCase(SignUpActivity.class.getSimpleName())) {
				signInButton.setText(getString(R.string.sync_sns_account));
				findViewById(R.id.outside_cn_sns_llout).setVisibility(View.GONE);
				findViewById(R.id.china_sns_llout).setVisibility(View.GONE);
				findViewById(R.id.no_jp_account_tv).setVisibility(View.GONE);
				signUpButton.setVisibility(View.GONE);
			} else if (caller.equalsIgnoreCase(SnsSignInActivity.class.getSimpleName()) && is_known_user) {
				findViewById(R.id.no_jp_account_tv).setVisibility(View.GONE);
				signInButton.setText(getString(R.string.text_sign_in));
				// From SnsSignInActivity with a known user, sign-in starts at once with the
				// credentials from the extras; if either is empty, doSignIn only shows its toast.
				doSignIn(jp_account, jp_password);
			}
		}
	}
    
    /**
     * Starts at most one bind task, and only when checkTask reports none of the three as running.
     * The target string chooses the task.
     */
    private void DoSyncSave() {
		if (!ActivityUtil.checkTask(fbSyncSaveTask) && !ActivityUtil.checkTask(wbSyncBindTask) && !ActivityUtil.checkTask(qqSyncBindTask)) {
			// The checks run in order on the same field, so later checks see any value rewritten
			// by an earlier one.
			if (syncTarget.equalsIgnoreCase("facebook")) {
				fbSyncSaveTask = new DoFBSyncSaveTask().execute(syncTarget, fb_uid, fb_access_token);
			} 
			// A "weibo" target is renamed "sina" both in the field and in the value sent to
			// doThirdPartyBind; the following "qq" check then does not match.
			if (syncTarget.equalsIgnoreCase("weibo")) {
				syncTarget = "sina";
				wbSyncBindTask = new DoWBSyncBindTask().execute(syncTarget, wb_uid, wb_access_token);
			}
			// The QQ bind sends only the sync id; DoQQSyncBindTask adds the provider name "qzone".
			if (syncTarget.equalsIgnoreCase("qq")) {
				qqSyncBindTask = new DoQQSyncBindTask().execute(qq_sync_id);
			}
		}
    }
    
    

    /**
     * Any instance that receives the exit broadcast closes its activity; SignInTask sends this
     * broadcast after a successful sign-in.
     */
    public class QuitSignInReceiver extends BroadcastReceiver {
        private final Activity activity;

        public QuitSignInReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is checked again in onReceive, so only the exit action finishes the
            // activity.
            if ("com.taldenix.android.intent.action.EXIT_SIGNIN".equals(intent.getAction())) {
                activity.finish();
            }
        }
    }

    /**
     * Sends the social uid and token, with the stored authorization, through APIAgent.doSyncSave
     * and records the outcome in response for onPostExecute.
     */
    private class DoFBSyncSaveTask extends AsyncTask<String, Void, String> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(String... params) {
            String syncResult = null;
                try {
                    APIAgent agent = ActivityUtil.getAgent(SignInActivity.this);
                    syncResult = agent.doSyncSave(PrefUtil.getAuthorization(SignInActivity.this), params[0], params[1], params[2]);
                    logger.d("sync save result: " + syncResult);
                    response = ResponseMessage.getSuccessResponseMessage();
                } catch (Exception e) {
                    response = ResponseMessage.getErrorResponseMessage(e);
                    logger.e(e.getMessage(), e);
                }

            return syncResult;
        }

		@Override
        protected void onPostExecute(String friendsJson) {
            // On success the sync dialog is removed; on failure ActivityUtil.handleResponse
            // reports the error and the loading dialog is removed.
            if (response.isSuccess()) {
            	removeDialog(DialogId.SYNC_TO_SNS_ADD);
            } else {
            	ActivityUtil.handleResponse(SignInActivity.this, response);
                removeDialog(DialogId.LOADING);
            }
        }
    }

    /**
     * Same flow as DoFBSyncSaveTask, but it calls doThirdPartyBind with the provider name and uid.
     */
    private class DoWBSyncBindTask extends AsyncTask<String, Void, String> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(String... params) {
            String bindResult = null;
                try {
                    APIAgent agent = ActivityUtil.getAgent(SignInActivity.this);
                    bindResult = agent.doThirdPartyBind(PrefUtil.getAuthorization(SignInActivity.this), params[0], params[1]);
                    logger.d("sync bind result: " + bindResult);
                    response = ResponseMessage.getSuccessResponseMessage();
                } catch (Exception e) {
                    response = ResponseMessage.getErrorResponseMessage(e);
                    logger.e(e.getMessage(), e);
                }

            return bindResult;
        }

		@Override
        protected void onPostExecute(String friendsJson) {
            if (response.isSuccess()) {
            	removeDialog(DialogId.SYNC_TO_SNS_ADD);
            } else {
            	ActivityUtil.handleResponse(SignInActivity.this, response);
                removeDialog(DialogId.LOADING);
            }
        }
    }

    /**
     * Binds using the fixed provider name "qzone" and the QQ sync id passed as the only parameter.
     */
    private class DoQQSyncBindTask extends AsyncTask<String, Void, String> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(String... params) {
            String bindResult = null;
                try {
                    APIAgent agent = ActivityUtil.getAgent(SignInActivity.this);
                    bindResult = agent.doThirdPartyBind(PrefUtil.getAuthorization(SignInActivity.this), "qzone", params[0]);
                    logger.d("QQ sync bind result: " + bindResult);
                    response = ResponseMessage.getSuccessResponseMessage();
                } catch (Exception e) {
                    response = ResponseMessage.getErrorResponseMessage(e);
                    logger.e(e.getMessage(), e);
                }

            return bindResult;
        }

		@Override
        protected void onPostExecute(String friendsJson) {
            if (response.isSuccess()) {
            	removeDialog(DialogId.SYNC_TO_SNS_ADD);
            } else {
            	ActivityUtil.handleResponse(SignInActivity.this, response);
                removeDialog(DialogId.LOADING);
            }
        }
    }

    /**
     * Signs in with the account and password and gets the friends list in a single multi-call
     * request, saves the account on success, then moves to the next screen.
     */
    private class SignInTask extends AsyncTask<String, Void, User> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        private UserFriends userFriends;

        @Override
        protected User doInBackground(String... account) {
            User user = null;
            
            try {
                // The save-account preference is set before the network call, so it stays set even
                // if the sign-in fails.
                PrefUtil.setSaveAccount(SignInActivity.this, true);
                APIAgent agent = ActivityUtil.getAgent(SignInActivity.this);

                PackageManager manager = SignInActivity.this.getPackageManager();
                // If the package lookup throws, the version code falls back to 0 and the request
                // is still sent.
                int versionCode = 0;
                try {
                    versionCode = manager.getPackageInfo(SignInActivity.this.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    logger.e(e.getMessage(), e);
                }
                
                // Builds the combined request body; doMultiapi sends it with the credentials, and
                // the server's JSON array gives the user at index 0 and the friends at index 1.
                String signInJson = JsonUtil.signInJsonString(versionCode);
                signInJson = agent.doMultiapi(account[0], account[1], signInJson);
                // Any failure here, or in the parsing below, leaves user null and stores an error
                // response instead, so onPostExecute can branch on response alone.
                logger.d("login result: " + signInJson);
                
                //parse sign in & get friends result to JSONArray
                JSONArray result = JsonUtil.toMultiapiResultJsonArray(signInJson);
                //get user
                user = JsonUtil.toUser(result.getString(0));
                //get userfriends
                userFriends = JsonUtil.toUserFriendsNew(result.getString(1));
                //put preference
                PrefUtil.saveAccount(SignInActivity.this, account[0], account[1], user.getId(), user.getCity());
                // Account, id, city and nickname are saved only after both results parse.
                PrefUtil.saveUserNick(SignInActivity.this, user.getNick());
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            
            // Returns null on any error; onPostExecute uses it only after response.isSuccess() is
            // true.
            return user;
        }

        @Override
        protected void onPostExecute(User user) {

            // Which event is tracked depends on the caller: from SignUpActivity with an unknown
            // user the social bind starts; with a known user an "SNS Login" success is tracked;
            // from any other caller a main-login success is tracked.
            if (response.isSuccess()) {
				if (caller != null && caller.equalsIgnoreCase(SignUpActivity.class.getSimpleName())) {
					if (!is_known_user) {
						snsUser = user;
						DoSyncSave();
					}	else {
				  		MixPanelEvent me = new MixPanelEvent("SNS Login");
				  		me.put("SNS", syncTarget);
				  		me.put("Status", "Success");
				  		me.track(getBaseContext());
					}
				} else {
			  		MixPanelEvent me = new MixPanelEvent("Main Login\0");
			  		me.put("Status", "Success");
			  		me.track(getBaseContext());
				}
                // Signs in in every success case before choosing the next screen.
                ActivityUtil.doNotifySignIn(SignInActivity.this);
                
                //start next intent
                Intent nextIntent = new Intent();
               
                // few friends yet: go to add friends first
                if (!(userFriends == null) && userFriends.getItemsNum()<10)
                {
                    // With fewer than 10 friends, for example 3, the user goes to the
                    // friend-finding screen with the welcome flags; with 10 or more, or when the
                    // friend list is null, the user goes to the feed.
                    nextIntent.setClass(SignInActivity.this, AddFriendFromMailNewActivity.class);
                    nextIntent.putExtra("show_welcome_bar", true);
                    nextIntent.putExtra("show_welcome_title", true);
                    nextIntent.putExtra("is_newuser_first_login", true);
                    // When no social target was given, the literal "Main Login" is passed on
                    // instead.
                    nextIntent.putExtra("sync_target", TextUtils.isEmpty(syncTarget)?"Main Login":syncTarget);
                    PrefUtil.setTransparentGuide(SignInActivity.this, false);
                }
                else
                {
                	nextIntent.setClass(SignInActivity.this, FeedActivityNew.class);
                }
                
                // Clears activities above the target, then broadcasts the exit action so every
                // other open sign-in screen also finishes before this one does.
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextIntent);
                
                sendBroadcast(new Intent("com.taldenix.android.intent.action.EXIT_SIGNIN"));
                finish();
                
            } else {
			  		// For an unauthorized response the server's message is shown, or the generic
			  		// unauthorized text if the message is null; this path does not call
			  		// ActivityUtil.handleResponse.
			  		if (Response.HTTP_UNAUTHORIZED.equals(response.getResponse())) {
						String message = response.getErrorMessage();
						Toast.makeText(SignInActivity.this, message == null ? getString(R.string.error_http_unauthorized) : message,
						                Toast.LENGTH_LONG).show();
						// From SignUpActivity a failure is tracked only for known users; from any
						// other caller a main-login failure is tracked.
						if (caller != null && caller.equalsIgnoreCase(SignUpActivity.class.getSimpleName())) {
							if (is_known_user) {
						  		MixPanelEvent me = new MixPanelEvent("SNS Login");
						  		me.put("SNS", syncTarget);
						  		me.put("Status", "Username/Password Error\0\0");
						  		me.track(getBaseContext());
							}
						} else {
					  		MixPanelEvent me = new MixPanelEvent("Main Login\0");
					  		me.put("Status", "Username/Password Error\0");
					  		me.track(getBaseContext());
						}
					} else {
						// For other failures the network-error event is tracked the same way, then
						// ActivityUtil.handleResponse reports the error.
						if (caller != null && caller.equalsIgnoreCase(SignUpActivity.class.getSimpleName())) {
							if (is_known_user) {
						  		MixPanelEvent me = new MixPanelEvent("SNS Login");
						  		me.put("SNS", syncTarget);
						  		me.put("Status", "Network Error\0");
						  		me.track(getBaseContext());
							}
						} else {
					  		MixPanelEvent me = new MixPanelEvent("Main Login\0");
					  		me.put("Status", "Network Error");
					  		me.track(getBaseContext());
						}
						// Only the non-unauthorized failure branch delegates the error to
						// ActivityUtil.
						ActivityUtil.handleResponse(SignInActivity.this, response);
                    }
            }
            // Runs after every outcome, so the loading dialog never stays open when a sign-in
            // fails.
            removeDialog(DialogId.LOADING);
        }
    }
    
    /**
     * Intent extras and caller-dependent layout are handled here, not in onCreate, so they are
     * reapplied on each resume.
     */
    @Override
	public void onResume() {
		super.onResume();
		
		
		// The locale-based layout must be set before checkLoginOrSyncUp, which may hide both
		// social layouts; in the reverse order this call would show one of them again.
		getLocalSnsNative();		
		getIntentParams();
		
		// Needs the fields that getIntentParams just filled.
		checkLoginOrSyncUp();
        
        logger.d("remove cookie of sns login webview: " + SnsSignInActivity.RemoveWebViewCookie());
		// On the first resume updateTimestamp is 0; what checkDataExpired returns for that value
		// decides whether a location update starts.
		if (ActivityUtil.checkDataExpired(updateTimestamp)){
			doUpdateLocation();
        } else {
			updateTimestamp=System.currentTimeMillis();
        }
	}
    
   
    
    /**
     * Shows one of the two social-button layouts, chosen by the default locale string.
     */
    private void getLocalSnsNative() {
        logger.d("ip: " + NetworkUtil.getLocalIpAddress());
        logger.d("Default Locale: " + ActivityUtil.getDefaultLocale(this).toString());
        logger.d("Display Language: " + Locale.getDefault().getDisplayLanguage());
		// A locale such as zh_CN contains "CN" and shows the China buttons; en_US or zh_TW shows
		// the outside layout.
		if (ActivityUtil.getDefaultLocale(this).toString().contains("CN")) {
			findViewById(R.id.china_sns_llout).setVisibility(View.VISIBLE);
			findViewById(R.id.outside_cn_sns_llout).setVisibility(View.GONE);
		} else {
				findViewById(R.id.outside_cn_sns_llout).setVisibility(View.VISIBLE);
				findViewById(R.id.china_sns_llout).setVisibility(View.GONE);

		}

    }
	
	/**
	 * Volume keys are consumed here and never reach the default handler; volume down on key press
	 * also clears the social sign-in cookies.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean t = true;
		int action = event.getAction();

		int keyCode = event.getKeyCode();
		// Any other key goes to the default dispatch, which keeps onKeyDown and the password key
		// listener working.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				logger.d( "KEYCODE_VOLUME_UP");
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				logger.d( "KEYCODE_VOLUME_DOWN");
				logger.d("remove cookie of sns login webview: " + SnsSignInActivity.RemoveWebViewCookie());

			}
			break;
		// Its result is returned as is, so normal key handling is unchanged.
		default:
			t = super.dispatchKeyEvent(event);

		}
		return t;
	}

	/**
	 * Back opens the quit dialog, except in bind mode from SignUpActivity with the sign-up button
	 * hidden, where default back behaviour closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent keyevent) {
		 boolean t = true;
		if (KeyEvent.KEYCODE_BACK == keycode) {
			if (caller != null && caller.equalsIgnoreCase(SignUpActivity.class.getSimpleName())) {
				// checkLoginOrSyncUp hides this button in bind mode, so this check tells whether
				// that layout change was applied.
				if(signUpButton.getVisibility()==View.GONE)
					return super.onKeyDown(keycode, keyevent);
				else
					showDialog(DialogId.QUIT);	
			}
			else
			{
				showDialog(DialogId.QUIT);	
			}
			t = true;	

		} else {
			t = super.onKeyDown(keycode, keyevent);		
		}
		return t;
	}
	/**
	 * Unregisters the receivers registered in onCreate and stops any location updater that
	 * doUpdateLocation kept.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on onCreate having registered this receiver; unregisterReceiver throws for a
		// receiver that is not registered.
		unregisterReceiver(quitSignInReceiver);
		if (locationUpdater != null) {
			locationUpdater.unregister();
			locationUpdater = null; 
		}
		unregisterReceiver(refreshLocationReceiver);
	}

	/**
	 * The loading dialog is removed before state is saved, so the managed-dialog mechanism does
	 * not restore it after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Required by LocationRefresher; it only logs the coordinates and does not update the latitude
	 * or longitude fields.
	 */
	@Override
	public void refreshLocation(double latitude, double longitude) {
		logger.d("refreshLocation (" + latitude + "," + longitude + ")");
	}
	
	/**
	 * Starts a live location update when no saved coordinates exist; otherwise it loads the saved
	 * ones.
	 */
	private void doUpdateLocation() {
		// Needs an available provider; when ActivityUtil.updateLocation returns null, the earlier
		// locationUpdater reference is kept.
		if (!PrefUtil.checkCoordinateState(SignInActivity.this)) {
			if (LocationUpdater.hasAvailableProvider(SignInActivity.this)) {
				LocationUpdater lu = ActivityUtil.updateLocation(SignInActivity.this, true);
				if (lu != null) {
					locationUpdater = lu;
				}
			}
		} else {
			// The stored coordinates are strings; Double.parseDouble throws NumberFormatException
			// for a non-numeric value and NullPointerException for null.
			latitude = Double.parseDouble(PrefUtil.getLatitude(SignInActivity.this));
			longitude = Double.parseDouble(PrefUtil.getLongitude(SignInActivity.this));
		}
	}

}
