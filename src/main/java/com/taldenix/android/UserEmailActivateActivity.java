/*
 * Lets the user confirm or change the email address held in the User passed in the intent, and ask
 * the server to send an activation mail to it. A text watcher keeps the finish button's enabled
 * state and label in step with whether the field matches the address the screen opened with. On
 * click the trimmed input is validated. A matching address goes straight to EmailActivateTask, and
 * a different one goes to UpdateUserEmailTask, which saves it and then chains into
 * EmailActivateTask. The two tasks share the managed loading dialog, and a successful send
 * finishes the activity with RESULT_OK.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.User;
import com.tendcloud.tenddata.TCAgent;

public class UserEmailActivateActivity extends Activity {
    private final Logger logger = Logger.getInstance(getClass());

    private EditText mEmailEditText;
    private Button mFinishButton;
    private TextWatcher mTextWatcher;
    private InputMethodManager inputMethodManager;
    /**
     * Set only in onCreate. A successful save updates user but not this field, so later
     * comparisons still use the address the screen opened with.
     */
    private String mUserEmail;
    private User user;

    /**
     * Task handles are passed to ActivityUtil.checkTask, and a new task is started only when that
     * call returns false.
     */
    private AsyncTask<Void, Void, String> updateUserEmailTask;
    private AsyncTask<Void, Void, Void> emailActivateTask;

    /**
     * Field key sent with the new value to doAccountSingleInfoEdit.
     */
    private static String EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_email_activate);

        mEmailEditText = (EditText) findViewById(R.id.user_email_text);
        mFinishButton = (Button) findViewById(R.id.button_finish_activate_email);

        // The intent must carry a User under "user" with extra info and email info. Each is
        // dereferenced here without a check.
        user = (User) getIntent().getSerializableExtra("user");
        mUserEmail = user.getExtraInfo().getEmailInfo().getAddress();

        // A null stored address becomes an empty field rather than the text "null".
        mEmailEditText.setText(TextUtils.isEmpty(mUserEmail) ? "" : mUserEmail);

        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userEmailText = mEmailEditText.getEditableText().toString().trim();

                // Empty input and input that fails DataUtil.validateEmail show the same toast and
                // start no task.
                if (!TextUtils.isEmpty(userEmailText)) {
                    if (!DataUtil.validateEmail(userEmailText)) {
                        Toast.makeText(
                                UserEmailActivateActivity.this,
                                UserEmailActivateActivity.this
                                        .getResources()
                                        .getString(
                                                R.string.message_invalid_email_address),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(
                            UserEmailActivateActivity.this,
                            UserEmailActivateActivity.this
                                    .getResources().getString(
                                            R.string.message_invalid_email_address),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if (!TextUtils.isEmpty(mUserEmail)
                        && userEmailText.equals(mUserEmail)) {
                    doActivateUserEmail(userEmailText);

                } else {
                    doUpdateEmailInfo();
                }
            }
        });

        mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text disables the button. Any text enables it, with the retry label when
                // it equals the stored address untrimmed and the activate label otherwise.
                if (!"".equals(s.toString())) {
                    if (s != null) {
                        mFinishButton.setEnabled(true);
                        if (!TextUtils.isEmpty(mUserEmail)
                                && s.toString().equals(mUserEmail)) {
                            mFinishButton
                                    .setText(getString(R.string.text_user_email_finish_retry));

                        } else {
                            mFinishButton
                                    .setText(getString(R.string.text_user_email_finish_activate));
                        }

                    }
                } else {
                    mFinishButton.setEnabled(false);
                }
            }
        };
        mEmailEditText.addTextChangedListener(mTextWatcher);
        // The field was filled before the watcher was attached, so the watcher never saw that text
        // and the initial button state is set here instead.
        if (TextUtils.isEmpty(mUserEmail)) {
            mFinishButton.setEnabled(false);

        } else {
            mFinishButton.setEnabled(true);
            mFinishButton.setText(getString(R.string.text_user_email_finish_retry));
        }

        // Show Keyboard
        mEmailEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 100);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Loading dialog id 1001. UpdateUserEmailTask shows it; it removes it when no
            // activation follows, otherwise EmailActivateTask removes it.
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void showKeyboard() {
        // Kept in a field so hiddenKeybord can reuse it. It stays null until this runs.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mEmailEditText, 0);

    }

    /**
     * Returns false when the keyboard was never requested, since the manager is still null then.
     */
    public boolean hiddenKeybord() {
        return null != inputMethodManager ? inputMethodManager.hideSoftInputFromWindow(
                mEmailEditText.getWindowToken(), 0) : false;
    }

    private void doActivateUserEmail(String userEmail) {
        if (!ActivityUtil.checkTask(emailActivateTask)) {
            emailActivateTask = new EmailActivateTask(userEmail).execute();
        }
    }

    private void doUpdateEmailInfo() {
        if (!ActivityUtil.checkTask(updateUserEmailTask)) {
            updateUserEmailTask = new UpdateUserEmailTask().execute();
        }
    }

    /**
     * Saves the edited address on the server. On success it stores the address on user and starts
     * activation, unless the stored activation state is 2. With state 2, or on failure, this task
     * removes the loading dialog shown here.
     */
    private class UpdateUserEmailTask extends
            AsyncTask<Void, Void, String> {

        /**
         * The address that was saved, kept so activation goes to exactly that text.
         */
        private String value;
        /**
         * Set in doInBackground and read in onPostExecute. It marks success whenever the request
         * returned without throwing.
         */
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Stays up through a chained EmailActivateTask, which removes it at the end.
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseStr = null;

            try {
                // Update email info
                APIAgent agent = ActivityUtil.getAgent(UserEmailActivateActivity.this);
                value = mEmailEditText.getEditableText().toString().trim();
                responseStr = agent.doAccountSingleInfoEdit(
                        PrefUtil.getAuthorization(UserEmailActivateActivity.this), EMAIL, value);
                logger.d(responseStr);
                // The response body is only logged. Any exception, whether from the network or
                // from the agent, becomes an error response instead.
                response = ResponseMessage.getSuccessResponseMessage();

            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (response.isSuccess()) {
                // Updates the serializable user in place, so the activation check below sees the
                // new address.
                user.getExtraInfo().getEmailInfo().setAddress(mEmailEditText.getEditableText().toString().trim());
                Toast.makeText(UserEmailActivateActivity.this, getString(R.string.text_single_info_setting_successfully), Toast.LENGTH_SHORT).show();
                
                if (!TextUtils.isEmpty(user.getExtraInfo().getEmailInfo().getAddress())&& 
                        user.getExtraInfo().getEmailInfo().getIsActived() != 2) {
                    // The loading dialog is left showing here, because EmailActivateTask removes
                    // it when it ends.
                    doActivateUserEmail(value);
                } else {
                    removeDialog(DialogId.LOADING);
                }

            } else {
                removeDialog(DialogId.LOADING);
                // Passes the error response to ActivityUtil.handleResponse, after the dialog has
                // been removed.
                ActivityUtil.handleResponse(UserEmailActivateActivity.this, response);
            }
        }

    }

    /**
     * Asks the server to send an activation mail to one address. It has no onPreExecute. Started
     * from the button it runs without a loading dialog, and chained from UpdateUserEmailTask it
     * runs under the dialog that task showed.
     */
    private class EmailActivateTask extends AsyncTask<Void, Void, Void> {

        private String email;
        private ResponseMessage response;

        public EmailActivateTask(String email) {
            this.email = email;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                APIAgent agent = ActivityUtil.getAgent(UserEmailActivateActivity.this);
                String result = agent.doSendActivation(
                        PrefUtil.getAuthorization(UserEmailActivateActivity.this), email);
                logger.d(result);
                // Success means only that doSendActivation returned without throwing. The returned
                // text is logged and not parsed.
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
                // The message resource is a format string that receives the address the mail was
                // sent to.
                Toast.makeText(UserEmailActivateActivity.this,
                        String.format(getString(R.string.message_email_activate_sent), email), 
                        Toast.LENGTH_LONG)
                        .show();
                // Reports success to the caller and closes the screen. The remaining lines still
                // run before the activity goes away.
                setResult(Activity.RESULT_OK);
                finish();
                
            } else {
                ActivityUtil.handleResponse(UserEmailActivateActivity.this, response);
            }

            // Runs on both success and failure, so a chained loading dialog is always closed.
            removeDialog(DialogId.LOADING);
            
        }

    }

}
