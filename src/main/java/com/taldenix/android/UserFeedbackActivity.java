/*
 * Collects a feedback category from a spinner and free text from an edit box, then sends them with
 * a device and app user-agent string from a background task. The send button's enabled state
 * follows whether the text box is empty, and a click checks the trimmed text before starting a
 * send task. The task shows a loading dialog, records the outcome in a ResponseMessage, and on
 * completion either shows a toast and finishes or passes the failure to
 * ActivityUtil.handleResponse. An ExitReceiver is registered with ActivityUtil's exit filter in
 * onCreate and unregistered in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;

public class UserFeedbackActivity extends Activity {

  private final Logger logger = Logger.getInstance(this.getClass());

  private Spinner userFeedbackSpinner;
  private EditText editUserFeedback;
  private Button userfeedbackButton;

  private String[] feedbackArray;

  /**
   * Keeps the last started task so doSendUserFeedback can pass it to ActivityUtil.checkTask before
   * starting another one.
   */
  private AsyncTask<Void, Void, String> sendFeedbackTask;

  private ExitReceiver signOutReceiver;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (signOutReceiver == null) {
        signOutReceiver = new ExitReceiver(this);
        registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
    }
    setContentView(R.layout.user_feedback);
    userFeedbackSpinner = (Spinner) findViewById(R.id.userfeedback_spinner);
    editUserFeedback = (EditText) findViewById(R.id.edit_userfeedback);
    userfeedbackButton = (Button) findViewById(R.id.button_userfeedback);

    feedbackArray = getResources().getStringArray(R.array.userfeedback);
    ArrayAdapter<String> feedbackSpinnerAdapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, feedbackArray);
    userFeedbackSpinner.setAdapter(feedbackSpinnerAdapter);

    feedbackSpinnerAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    editUserFeedback.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        boolean hasText = !TextUtils.isEmpty(s);

        // setEnabled is called only when the state actually changes. Whitespace still counts as
        // text here, so "  " enables the button, but a click then trims it to "" and shows the
        // empty-text toast.
        if (userfeedbackButton.isEnabled() != hasText) {
          userfeedbackButton.setEnabled(hasText);
        }
      }
    });

    userfeedbackButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        doSendUserFeedback();
      }
    });

  }

  @Override
  protected void onDestroy() {
      super.onDestroy();
      // Pairs with the registerReceiver call in onCreate.
      unregisterReceiver(signOutReceiver);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    switch (keyCode) {
    // Back finishes the screen at once, even while a send is running; other keys fall through to
    // the default handling.
    case KeyEvent.KEYCODE_BACK:
      finish();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  private void doSendUserFeedback() {
    if (editUserFeedback.getText().toString().trim().equals("")) {
      Toast.makeText(UserFeedbackActivity.this,
          this.getString(R.string.text_check_in_edit_empty), Toast.LENGTH_SHORT).show();
    } else {
      // A new task is created only when checkTask returns false for the stored task, and it then
      // replaces the stored reference.
      if (!ActivityUtil.checkTask(sendFeedbackTask)) {
        sendFeedbackTask = new SendFeedbackTask().execute();
      }
    }
  }

  private class SendFeedbackTask extends AsyncTask<Void, Void, String> {
    /**
     * Assigned in doInBackground by either the try or the catch branch, and read in onPostExecute
     * to choose the success or error path.
     */
    private ResponseMessage response;

    @Override
    protected void onPreExecute() {
      showDialog(DialogId.LOADING);
    }

    @Override
    protected String doInBackground(Void... params) {
      String result = null;
      try {
        PackageManager manager = getPackageManager();
        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

        // Fills the string resource's placeholders with the device model, SDK level, OS release
        // and the package's version name.
        String user_agent = getString(R.string.text_userfeedback_useragent,
            Build.MODEL, Build.VERSION.SDK, Build.VERSION.RELEASE,
            info.versionName);
        APIAgent agent = ActivityUtil.getAgent(UserFeedbackActivity.this);
        result = agent.doFeedbackSend(PrefUtil
            .getAuthorization(UserFeedbackActivity.this), userFeedbackSpinner
            .getSelectedItem().toString(), editUserFeedback.getText()
            .toString(), user_agent);
        // The server reply is only logged; success is decided by the call returning without an
        // exception.
        logger.d(result);
        response = ResponseMessage.getSuccessResponseMessage();
      } catch (Exception e) {
        // Any exception, including a missing package entry, becomes an error response rather than
        // crashing the task.
        response = ResponseMessage.getErrorResponseMessage(e);
        logger.e(e.getMessage(), e);
      }
      return result;
    }

    @Override
    protected void onPostExecute(String result) {
      if (response.isSuccess()) {
        Toast.makeText(UserFeedbackActivity.this,
            getString(R.string.message_sendfeedback_successfully),
            Toast.LENGTH_LONG).show();
        finish();
      } else {
        ActivityUtil.handleResponse(UserFeedbackActivity.this, response);
      }
      // Runs after both branches, so the loading dialog is dismissed even when finish() was just
      // called.
      removeDialog(DialogId.LOADING);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    // Created on demand for the showDialog call in onPreExecute.
    case DialogId.LOADING:
      dialog = DialogFactory.createLoadingDialog(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }

    return dialog;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Drops the loading dialog before state is saved so it is not restored without a running task
    // behind it.
    removeDialog(DialogId.LOADING);
    super.onSaveInstanceState(outState);
  }
}
