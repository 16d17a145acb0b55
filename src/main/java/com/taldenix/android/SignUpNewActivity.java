/*
 * Runs the sign-up screen: it checks a screen name and password locally, creates the account on a
 * background thread with SignUpTask, saves the returned account to preferences, and then either
 * asks the user to bind a phone or moves on to the guide or friend-finding screen. It also offers
 * social sign-in. The weibo button runs SSO through SsoHandler, and AuthDialogListener and
 * SinaSNSTask then either sign in with returned credentials (doSignIn, then SignInTask) or open
 * SignInUpActivity. The qq and facebook buttons hand off to SnsSignInActivity. Each entry point
 * sets the shared syncTarget before starting, and the tasks' onPostExecute read it to pick
 * tracking labels.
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
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.task.KOLPreloadTask;
import com.taldenix.android.nativeapp.action.task.SignInBaseTask;
import com.taldenix.android.nativeapp.action.task.SinaSSOBaseTask;
import com.taldenix.android.nativeapp.camera.FrontBackActivity;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.SToast;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.contacts.SendMessageService;
import com.taldenix.android.nativeapp.model.User;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.Locale;

public class SignUpNewActivity extends Activity {
    private final Logger logger = Logger.getInstance(getClass());
    private TextView titleTxt;
    private EditText screenNameEdit;
    private EditText passwordEdit;
    private Button signUpButton;
    /**
     * Holds the value returned by execute, which is the task itself, so doSignIn can skip starting
     * a sign-in while ActivityUtil.checkTask reports this one.
     */
    private AsyncTask<String, Void, User> signInTask;
    private TextView agreement;
    private CheckBox agreeTermsCheckBox;

    private Button outside_cn_wbBtn;
    private Button outside_cn_fbBtn;
    private Button cn_wbBtn;
    private Button cn_qqBtn;
    private Button btn_hide_show_pwd;

    /**
     * Written on the background thread by SignUpTask.doInBackground and read later on the UI
     * thread by onPostExecute and goToNextActivity. AsyncTask orders these steps, so the reads see
     * the write. It stays null until an account response has been parsed, which is why
     * goToNextActivity guards it.
     */
    private User newUser;

    /* 微博相关 */
    private Weibo mWeibo;
    /**
     * Replaced on every weibo button click. onActivityResult forwards results to it only when it
     * is non-null, so results that arrive before any weibo click go only to the superclass.
     */
    private SsoHandler mSsoHandler;

    /**
     * Registered once in onCreate and unregistered in onDestroy. The receiver is built with this
     * activity, so the exit broadcast can reach this screen.
     */
    private ExitReceiver signOutReceiver;
    /**
     * Passed by doSignUp as the fourth task parameter, which doInBackground reads as the city for
     * account creation.
     */
    private String yourCity;

    private LocationUpdater locationUpdater;
    /**
     * Overwritten in SignUpTask from the stored preference strings, not from locationUpdater
     * directly. The values are then sent to the API as text.
     */
    private double latitude;
    private double longitude;

    /**
     * Set to "main", "weibo", "qq" or "facebook" by the button that starts a flow, and left at
     * "other" otherwise. The onPostExecute methods of SignUpTask and SignInTask compare it,
     * case-insensitively in the first and exactly in the second, to choose the tracking label.
     */
    public String syncTarget = "other";

    private TDFunctions tdFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exit receiver is registered before the layout is built. A sign-in broadcast sent
        // while this screen is alive can therefore reach it, and the null check keeps the
        // registration to one per instance.
        super.onCreate(savedInstanceState);
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        tdFunctions = ActivityUtil.getTDFunctions(this);

        setContentView(R.layout.sign_up_new);

        titleTxt = (TextView) findViewById(R.id.main_top_title);
        titleTxt.setText(R.string.register);

        screenNameEdit = (EditText) findViewById(R.id.edit_screen_name);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        signUpButton = (Button) findViewById(R.id.button_sign_up);
        agreement = (TextView) findViewById(R.id.text_sign_up_agree);

        outside_cn_wbBtn = (Button) findViewById(R.id.outside_cn_wbBtn);
        cn_wbBtn = (Button) findViewById(R.id.cn_wbBtn);
        btn_hide_show_pwd = (Button) findViewById(R.id.btn_hide_show_pwd);

        outside_cn_fbBtn = (Button) findViewById(R.id.outside_cn_fbBtn);
        cn_qqBtn = (Button) findViewById(R.id.cn_qqBtn);

        agreeTermsCheckBox = (CheckBox) findViewById(R.id.checkbox_agree_terms);
        // The box is checked before its listener is attached below, so this initial check does not
        // open the agreement dialog.
        agreeTermsCheckBox.setChecked(true);

        agreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DialogId.SIGN_UP_AGREEMENT);
            }
        });
        // Only a change to checked opens the agreement dialog. Unchecking just clears the box, and
        // doSignUp then refuses to proceed until it is checked again.
        agreeTermsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showDialog(DialogId.SIGN_UP_AGREEMENT);
                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marks the flow as "main" so that a successful SignUpTask records the main
                // sign-up or sign-in label.
                syncTarget = "main";
                doSignUp();
            }
        });

        cn_wbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncTarget = "weibo";
                // A new Weibo instance and handler are made per click. The SSO result comes back
                // through onActivityResult, which must forward it to this handler, and the handler
                // then calls AuthDialogListener.
                mWeibo = Weibo.getInstance("", "http://www.sample-app.example");
                mSsoHandler = new SsoHandler(SignUpNewActivity.this, mWeibo);
                mSsoHandler.authorize(new AuthDialogListener());
            }
        });

        outside_cn_wbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outside-region weibo button reuses the same flow as the domestic one, so
                // both layouts share one SSO path.
                cn_wbBtn.performClick();
            }
        });

        cn_qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncTarget = "qq";

                // Uses startActivity rather than startActivityForResult, so nothing from the qq
                // sign-in comes back to this screen. The sync_target extra tells the next screen
                // which service is used.
                final Intent intent = new Intent(SignUpNewActivity.this, SnsSignInActivity.class);
                intent.putExtra("sns_link", "http://sample-app.example/mobileapps/login_qzone_request.php");
                intent.putExtra("sync_target", "qq");
                startActivity(intent);
            }
        });

        outside_cn_fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncTarget = "facebook";

                // Same hand-off as the qq button, but with the facebook endpoint and sync_target.
                // Nothing returns to this screen.
                final Intent faceBookIntent = new Intent(SignUpNewActivity.this, SnsSignInActivity.class);
                faceBookIntent.putExtra("sns_link", "http://tw.sample-app.example/mobileapps/login_f_request.php");
                faceBookIntent.putExtra("sync_target", "facebook");
                startActivity(faceBookIntent);
            }
        });


        btn_hide_show_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full input type is compared with the visible-password combination, and the
                // field flips between that and the masked password type. For example, if the field
                // is visible, it becomes masked and the button switches to the show label and the
                // show_pw drawable.
                if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // You can look password
                    btn_hide_show_pwd.setText(getString(R.string.text_sns_show_password));
                    btn_hide_show_pwd.setBackgroundResource(R.drawable.show_pw);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btn_hide_show_pwd.setText(getString(R.string.text_sns_hide_password));
                    btn_hide_show_pwd.setBackgroundResource(R.drawable.hide_pw);
                }
            }
        });
       // Flips whatever input type the layout gave the field, once at creation. A visible-password
       // field becomes masked and any other type becomes visible-password. Only the button text is
       // set here; the background drawable keeps its layout value until the first toggle.
       if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {//"隐藏"状态
           passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // You can look password
           btn_hide_show_pwd.setText(getString(R.string.text_sns_show_password));
       } else {//"显示"状态
           passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
           btn_hide_show_pwd.setText(getString(R.string.text_sns_hide_password));
       }

    }

    /**
     * Checks run in a fixed order and stop at the first failure. Each failure shows a toast, moves
     * focus to the offending field and, except for the empty-name and unchecked-terms cases, logs
     * a "Finish Registration" event, without any network call. SignUpTask starts only when every
     * check passes. The email is always sent as an empty string.
     */
    private void doSignUp() {

        String email = "";
        String screenname = screenNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The minimum length comes from a string resource parsed on the UI thread. A non-numeric
        // resource value would throw NumberFormatException here, before any check runs.
        int passwordMinimumLength = Integer.parseInt(getResources().getString(R.string.value_password_minimum_length));
        if (TextUtils.isEmpty(screenname)) {
            SToast.ToastIfNotShowing(this, getResources().getString(R.string.text_sns_plase_input_username), Toast.LENGTH_LONG);
            screenNameEdit.requestFocus();
        } else if (!DataUtil.validateUname(screenname)) {
            SToast.ToastIfNotShowing(this, getResources().getString(R.string.message_invalid_username), Toast.LENGTH_LONG);
            screenNameEdit.requestFocus();

            MixPanelEvent event = new MixPanelEvent("Finish Registration");
            event.put("Status", "Username Pattern Error");
            event.track(getBaseContext());
        } else if (DataUtil.calculateUnameLength(screenname) < 4 || DataUtil.calculateUnameLength(screenname) > 30) {
            SToast.ToastIfNotShowing(this, getResources().getString(R.string.message_invalid_username_length), Toast.LENGTH_LONG);
            screenNameEdit.requestFocus();
            MixPanelEvent event = new MixPanelEvent("Finish Registration");
            event.put("Status", "");
            event.track(getBaseContext());
        } else if (TextUtils.isEmpty(password)) {
            MixPanelEvent event = new MixPanelEvent("Finish Registration");
            event.put("Status", "");
            event.track(getBaseContext());
            SToast.ToastIfNotShowing(this, getResources().getString(R.string.message_field_required, getResources().getString(R.string.text_password)), Toast.LENGTH_LONG);
            passwordEdit.requestFocus();
        } else if (password.length() < passwordMinimumLength) {
            MixPanelEvent event = new MixPanelEvent("Finish Registration");
            event.put("Status", "");
            event.track(getBaseContext());
            SToast.ToastIfNotShowing(this, getResources().getString(R.string.message_field_minimum_length, getResources().getString(R.string.text_password), passwordMinimumLength), Toast.LENGTH_LONG);
            passwordEdit.requestFocus();
        } else if (!agreeTermsCheckBox.isChecked()) {
            SToast.ToastIfNotShowing(this, getResources().getString(R.string.message_agree_terms_required), Toast.LENGTH_LONG);
            agreeTermsCheckBox.requestFocus();
        } else {
            // The array order must stay email, screen name, password, city, because doInBackground
            // reads the parameters by index 0 to 3.
            new SignUpTask().execute(new String[]{
                    email,
                    screenname,
                    password,
                    yourCity
            });
        }

    }

    /**
     * Creates the account off the UI thread. The response field is set in doInBackground and read
     * in onPostExecute to pick the outcome; the returned User is not what decides success.
     */
    private class SignUpTask extends AsyncTask<String, Void, User> {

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
                APIAgent apiAgent = ActivityUtil.getAgent(SignUpNewActivity.this);
                // Both coordinates are parsed from stored preference strings. A missing or
                // non-numeric value throws inside the try, so the account call is skipped and the
                // task ends as an error response.
                latitude = Double.parseDouble(PrefUtil.getLatitude(SignUpNewActivity.this));
                longitude = Double.parseDouble(PrefUtil.getLongitude(SignUpNewActivity.this));
                logger.d("lat:" + latitude);
                logger.d("lon:" + longitude);
                String result = apiAgent.doAccountCreate(email, screenname, password, city, String.valueOf(latitude), String.valueOf(longitude));
                // If the reply can't be turned into a User, or the conversion yields null, the
                // next line throws and the catch turns it into an error. Nothing is saved unless
                // parsing succeeds.
                newUser = JsonUtil.toUser(result);
                // Saves the trimmed screen name and password as typed, params[1] and params[2],
                // together with the id and city the server returned.
                PrefUtil.saveAccount(SignUpNewActivity.this, params[1], params[2], newUser.getId(), newUser.getCity());
                PrefUtil.saveUserNick(SignUpNewActivity.this, newUser.getNick());
                logger.d(result);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            // Returns the field rather than a local. After a failure this is whatever newUser
            // already held (null on a first attempt), which is why onPostExecute relies on
            // response instead.
            return newUser;
        }

        @Override
        protected void onPostExecute(User result) {
            // On success, sign-in listeners are notified and the EXIT_SIGNIN action is broadcast
            // for other screens' receivers before this screen chooses where to go.
            if (response.isSuccess()) {
                ActivityUtil.doNotifySignIn(SignUpNewActivity.this);
                sendBroadcast(new Intent("com.taldenix.android.intent.action.EXIT_SIGNIN"));
                MixPanelEvent event = new MixPanelEvent("Finish Registration");
                event.put("Status", "Success");
                event.track(getBaseContext());

                // Track
                if (syncTarget.equalsIgnoreCase("weibo")) {
                    if (newUser.isIs_new()) {
                        tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_up, R.string.td_sweibo_signup);
                    } else {
                        tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_in, R.string.td_sweibo_signin);
                    }
                } else if (syncTarget.equalsIgnoreCase("facebook")) {
                    if (newUser.isIs_new()) {
                        tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_up, R.string.td_facebook_signup);
                    } else {
                        tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_in, R.string.td_facebook_signin);
                    }
                } else if (syncTarget.equalsIgnoreCase("qq")) {
                    if (newUser.isIs_new()) {
                        tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_up, R.string.td_qq_signup);
                    } else {
                        tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_in, R.string.td_qq_signin);
                    }
                } else if (syncTarget.equalsIgnoreCase("main")) {
                    if (newUser.isIs_new()) {
                        tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_up, R.string.td_main_signup);
                    } else {
                        tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_in, R.string.td_main_signin);
                    }
                } else {
                    if (newUser.isIs_new()) {
                        tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_up, R.string.td_other_signup);
                    } else {
                        tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_in, R.string.td_other_signin);
                    }
                }
                // 提示绑定手机
                if (ActivityUtil.getDefaultLocale(SignUpNewActivity.this).toString().contains("") && newUser.getMobile() == null) {
                    showDialog(DialogId.BIND_WHILE_SIGNUP);
                } else {
                    goToNextActivity();
                }

                // The KOL preload starts whichever branch was taken, including while the
                // bind-phone dialog is still waiting.
                new KOLPreloadTask(SignUpNewActivity.this).execute();
            } else {

                MixPanelEvent event = new MixPanelEvent("Finish Registration");
                event.put("Status", "Network Error");
                event.track(getBaseContext());
                ActivityUtil.handleResponse(SignUpNewActivity.this, response);
            }
            // Runs after both branches. removeDialog, unlike dismiss, drops the managed instance,
            // so the next showDialog(LOADING) builds a new one.
            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * The Activity calls this once per id and caches the result until removeDialog is called with
     * that id. The agreement and bind-phone dialogs are therefore built once and reused, while
     * LOADING is rebuilt after each removal.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DialogId.LOADING: {
                dialog = DialogFactory.createLoadingDialog(SignUpNewActivity.this);
                break;
            }
            case DialogId.SENT_MESSAGE: {
                dialog = DialogFactory.createSendMessageDialog(SignUpNewActivity.this);
                break;
            }
            case DialogId.SIGN_UP_AGREEMENT:
                dialog = createAgreement();
                break;
            case DialogId.BIND_WHILE_SIGNUP:
                AlertDialog.Builder bindPhoneDialog = new AlertDialog.Builder(this);
                // Strings are looked up by resource name through ResourcesUtil rather than by
                // generated id.
                bindPhoneDialog.setMessage(ResourcesUtil.getString(this, "text_confirm_bind_phone_message"));
                bindPhoneDialog.setTitle(ResourcesUtil.getString(this, "text_confirm_bind_phone"));
                bindPhoneDialog.setPositiveButton(ResourcesUtil.getString(this, "text_confirm_bind_phone"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The positive button starts SendMessageService and then continues. Both
                        // buttons end in goToNextActivity, so navigation happens whichever is
                        // pressed. Cancelling the dialog with back calls neither listener and
                        // leaves the user on this screen.
                        startService(new Intent(SignUpNewActivity.this, SendMessageService.class));
                        goToNextActivity();
                    }
                });
                bindPhoneDialog.setNegativeButton(ResourcesUtil.getString(this, "message_next_time"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToNextActivity();
                    }
                });
                dialog = bindPhoneDialog.create();
                break;
            default:
                // Unknown ids go to the base Activity, which returns null for them.
                dialog = super.onCreateDialog(id);

        }
        return dialog;
    }

    /**
     * A preference chooses between the guide screen and the friend-finding screen. Both paths use
     * CLEAR_TOP and finish this activity so back does not return here. is_new_user is added only
     * when newUser is set.
     */
    private void goToNextActivity() {
        if (PrefUtil.getShowLeadingGuide(getBaseContext())) {
            Intent intent = new Intent();
            intent.putExtra("guide_mode_old_user", true);
            intent.putExtra("show_add_friends_guide", "guide_source_sign_up");
            intent.setClass(SignUpNewActivity.this, ShowGuideV2Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("show_welcome_bar", true);
            intent.putExtra("show_welcome_title", true);
            intent.putExtra("is_newuser_first_login", true);
            if (newUser != null) {
                intent.putExtra("is_new_user", newUser.isIs_new());
            }
            startActivity(intent);
            finish();
        } else {
            Intent intent2 = new Intent(SignUpNewActivity.this, AddFriendFromMailNewActivity.class);
            intent2.putExtra("show_welcome_bar", true);
            intent2.putExtra("show_welcome_title", true);
            intent2.putExtra("is_newuser_first_login", true);
            intent2.putExtra("is_from_sign", true);
            if (newUser != null) {
                intent2.putExtra("is_new_user", newUser.isIs_new());
            }
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The transparent guide flag is cleared only on the friend-finding path; the guide
            // path leaves it as it was.
            PrefUtil.setTransparentGuide(this, false);
            startActivity(intent2);
            finish();
        }
    }

    /**
     * The single positive button sets the terms box to checked. If the box is already checked,
     * setChecked(true) does not fire the listener again. Cancelling leaves the box as it was.
     */
    private Dialog createAgreement() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.text_sign_up_agreement)
                .setMessage(R.string.text_sign_up_agreement_content)
                .setPositiveButton(getString(R.string.text_sign_up_agreement_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                agreeTermsCheckBox.setChecked(true);
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back does not simply pop this screen. It opens SignNewActivity with CLEAR_TOP, finishes
        // this activity and consumes the key. All other keys keep their default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent backIntent = new Intent(this, SignNewActivity.class);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent);
            this.finish();
            result = true;
        } else {

            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The SNS layout is re-chosen on each resume, so a locale change made while the screen was
        // in the background shows up when it returns.
        getLocalSnsNative();


        // A location refresh is requested only when a provider exists. A non-null updater replaces
        // the stored reference, which onDestroy unregisters.
        if (LocationUpdater.hasAvailableProvider(this)) {
            LocationUpdater lu = ActivityUtil.updateLocation(this, false);
            if (lu != null) {
                locationUpdater = lu;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and onResume. The exit receiver is
        // unregistered unconditionally because onCreate always registers it.
        super.onDestroy();
        if (locationUpdater != null) {
            locationUpdater.unregister();
            locationUpdater = null;
        }
        unregisterReceiver(signOutReceiver);
    }

    private void getLocalSnsNative() {

        // Logs the local IP address and the locale values used by the check below, for diagnosis
        // only.
        logger.d(NetworkUtil.getLocalIpAddress() + "");
        logger.d("Default Locale: " + ActivityUtil.getDefaultLocale(this).toString());
        logger.d("Display Language: " + Locale.getDefault().getDisplayLanguage());

        // Exactly one of the two SNS button groups stays visible: the domestic weibo and qq group,
        // or the outside group with weibo and facebook.
        if (ActivityUtil.getDefaultLocale(this).toString().contains("")) {
            findViewById(R.id.china_sns_llout).setVisibility(View.VISIBLE);
            findViewById(R.id.outside_cn_sns_llout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.outside_cn_sns_llout).setVisibility(View.VISIBLE);
            findViewById(R.id.china_sns_llout).setVisibility(View.GONE);
        }
    }

    /**
     * 响应SSOHandler中Activity跳转回本应用的消息回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            // Passes every activity result to the SSO handler. The handler uses the request code
            // to decide whether the result is its own, and then calls AuthDialogListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /*  sina weibo 授权
    * */
    class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) { // 新浪微博完成授权之后，返回这个回调，操作access_token登陆jiepang
            // The token string and expiry are read from the SSO result bundle and wrapped in an
            // Oauth2AccessToken. SinaSNSTask then exchanges it with the server in the background.
            String token = values.getString("access_token");

            String expires_in = values.getString("expires_in");
            Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
            /* sina weibo of auth post*/
            new SinaSNSTask(SignUpNewActivity.this).execute(accessToken);
        }

        /**
         * Errors, cancellation and SDK exceptions are ignored. No loading dialog has been shown at
         * this point, so the screen simply stays as it was.
         */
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


    /*----  Sina Weibo SSO Auth Start ---*/

    private class SinaSNSTask extends SinaSSOBaseTask {
        /**
         * The request to the server runs in SinaSSOBaseTask. This subclass only decides what to do
         * with the inherited response, mAuthorization and mSinaLoginBack fields.
         */
        public SinaSNSTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected void onPostExecute(User result) {
            // There are three outcomes when the request succeeds. Server credentials mean a known
            // account that is signed in at once. Weibo profile data without credentials means the
            // user is sent to SignInUpActivity. Neither set means the dialog is closed and the
            // user stays here.
            if (response.isSuccess()) {// 成功请求到SSO Jiepang服务器
                if (mAuthorization != null) {
                    logger.d("Already a KNOWN Taldenix account");
                    final String jp_account = mAuthorization.getAccount();
                    final String jp_password = mAuthorization.getPassword();
                    syncTarget = "weibo";
                    // LOADING is not removed on this path. SignInTask shows the same managed
                    // dialog again and removes it in its onPostExecute.
                    doSignIn(jp_account, jp_password);
                } else if (mSinaLoginBack != null) {
                    // 授权在weibo成功，然后到Jiepang Server登陆失败
                    logger.d("Not Taldenix user or not sync account with Taldenix yet");
                    // Passes the weibo profile fields and access token to SignInUpActivity so the
                    // user can create or link an account there. Email and location are sent empty,
                    // and this screen stays open underneath.
                    Intent testIntent = new Intent();
                    testIntent.setClass(SignUpNewActivity.this, SignInUpActivity.class);
                    testIntent.putExtra("caller", SignUpNewActivity.class.getSimpleName());
                    testIntent.putExtra("sync_target", "weibo");
                    testIntent.putExtra("wb_name", mSinaLoginBack.getName());
                    testIntent.putExtra("wb_email", "");
                    testIntent.putExtra("wb_location", "");
                    testIntent.putExtra("wb_avatar", mSinaLoginBack.getAvatar());
                    testIntent.putExtra("wb_uid", mSinaLoginBack.getSync_id());
                    testIntent.putExtra("wb_access_token", accessToken.getToken());
                    startActivity(testIntent);
                    removeDialog(DialogId.LOADING);
                } else {
                    removeDialog(DialogId.LOADING);
                }
            } else {
                ActivityUtil.handleResponse(SignUpNewActivity.this, response);
                removeDialog(DialogId.LOADING);
            }
        }
    }

    /*----  Sina Weibo SSO Auth Ended ---*/



    /*----Start SignInTask of taldenix----*/
    private void doSignIn(String account, String password) {
        // The account is checked first, then the password. Either one empty shows a toast and
        // nothing else happens. Otherwise the keyboard is hidden using the password field's window
        // token, and SignInTask starts unless checkTask reports the current one.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(SignUpNewActivity.this, getResources().getString(R.string.message_field_required, getResources().getString(R.string.text_account)), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(SignUpNewActivity.this, getResources().getString(R.string.message_field_required, getResources().getString(R.string.text_password)), Toast.LENGTH_LONG).show();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

            if (!ActivityUtil.checkTask(signInTask)) {
                signInTask = new SignInTask(SignUpNewActivity.this).execute(new String[]{
                        account,
                        password
                });
            }
        }
    }

    /**
     * Sign-in itself is done by SignInBaseTask. This subclass reads the inherited response and
     * userFriends to choose tracking, the next screen or an error message.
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
                // Track

                if ("weibo".equals(syncTarget)) {
                    tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_in, R.string.td_sweibo_signin);
                } else if ("qq".equals(syncTarget)) {
                    tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_in, R.string.td_qq_signin);
                } else if ("facebook".equals(syncTarget)) {
                    tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_in, R.string.td_facebook_signin);
                } else if ("main".equals(syncTarget)) {
                    tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_in, R.string.td_main_signin);
                } else {
                    tdFunctions.onEvent(SignUpNewActivity.this, R.string.td_sign_in, R.string.td_other_signin);
                }

                MixPanelEvent event = new MixPanelEvent("");
                event.put("Status", "Success");
                event.track(getBaseContext());
                ActivityUtil.doNotifySignIn(SignUpNewActivity.this);
                Intent intent = new Intent();
                // Routing depends on the guide preference, the desktop check-in and photo sources,
                // and the friend count. With the guide on, ShowGuideV2Activity opens, and it asks
                // for the add-friends guide only when neither desktop source matches and there are
                // fewer than 10 friends. With the guide off, the check-in source goes to
                // PlaceActivity, the photo source goes to FrontBackActivity, and otherwise 3
                // friends lead to AddFriendFromMailNewActivity while 12 friends or a null list
                // lead to FeedActivityNew.
                if (PrefUtil.getShowLeadingGuide(getBaseContext())) {
                    intent.putExtra("guide_mode_old_user", true);
                    intent.setClass(SignUpNewActivity.this, ShowGuideV2Activity.class);
                    if (!getBaseContext().getString(R.string.td_event_label_checkin_via_desktop).equals(
                            PrefUtil.getTDcheckinSource(getBaseContext()))
                            && !getBaseContext().getString(R.string.td_frontback_via_desktop).equals(
                            PrefUtil.getTDphotoSource(getBaseContext()))) {
                        if (userFriends != null && userFriends.getItemsNum() < 10) {
                            intent.putExtra("show_add_friends_guide", "guide_source_sign_in");
                        }
                    }

                } else {
                    if (getBaseContext().getString(R.string.td_event_label_checkin_via_desktop).equals(
                            PrefUtil.getTDcheckinSource(getBaseContext()))) {
                        intent.setClass(getBaseContext(), PlaceActivity.class);
                        // Marks the session as coming from a check-in so the place screen knows to
                        // continue it.
                        PrefUtil.setIsCheckIn(getBaseContext(), true);
                    } else if (getBaseContext().getString(R.string.td_frontback_via_desktop).equals(
                            PrefUtil.getTDphotoSource(getBaseContext()))) {
                        intent.setClass(SignUpNewActivity.this, FrontBackActivity.class);
                    } else {
                        if (userFriends != null && userFriends.getItemsNum() < 10) {
                            intent.setClass(SignUpNewActivity.this, AddFriendFromMailNewActivity.class);
                            intent.putExtra("show_welcome_bar", true);
                            intent.putExtra("show_welcome_title", true);
                            intent.putExtra("is_newuser_first_login", true);
                            intent.putExtra("is_from_sign", true);
                            PrefUtil.setTransparentGuide(SignUpNewActivity.this, false);
                        } else {
                            intent.putExtra("key_should_update_user", false);
                            intent.setClass(SignUpNewActivity.this, FeedActivityNew.class);
                        }
                    }
                }

                // CLEAR_TOP applies to whichever class was chosen above, so existing instances of
                // that screen come to the front and the activities above them are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                new KOLPreloadTask(SignUpNewActivity.this).execute();
                startActivity(intent);
                // The exit broadcast is sent after the next screen starts and before this one
                // finishes, so listening sign-in screens close along with this one.
                sendBroadcast(new Intent("com.taldenix.android.intent.action.EXIT_SIGNIN"));
                SignUpNewActivity.this.finish();
            } else if (Response.HTTP_UNAUTHORIZED.equals(response.getResponse())) {

                String message = response.getErrorMessage();
                Toast.makeText(SignUpNewActivity.this, message == null ? getString(R.string.error_http_unauthorized)
                        : message, Toast.LENGTH_LONG).show();
                MixPanelEvent event = new MixPanelEvent("");
                event.put("Status", "");
                event.track(getBaseContext());
            } else {

                MixPanelEvent event = new MixPanelEvent("");
                event.put("Status", "Network Error");
                event.track(getBaseContext());
                // Any other failure is passed to the shared response handler after the
                // network-error event is logged.
                ActivityUtil.handleResponse(SignUpNewActivity.this, response);
            }
            removeDialog(DialogId.LOADING);
        }
    }

    /*----End SignInTask of taldenix----*/

    public void onTopBarClick(View v) {
        // Only the left top-bar area is handled. It mirrors the back key by reopening
        // SignNewActivity with CLEAR_TOP and finishing this screen, and other ids do nothing.
        switch (v.getId()) {
            case R.id.left_layout:
                // to SignNewActivity
                Intent backIntent = new Intent(this, SignNewActivity.class);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backIntent);
                this.finish();
                break;
        }
    }

}
