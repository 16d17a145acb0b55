/*
 * Shows a screen where the user types a reason and adds either a venue or a tip post to a target
 * venue list with one background request. onCreate builds the views, focuses the text field with
 * the soft keyboard and reads the list id, venue id and optional tip post from the launching
 * intent. The add button takes the tip path when a tip post id is present and the venue path
 * otherwise. Both paths start AddItemIntoVenueListTask through the shared addItemIntoVenueListTask
 * field, guarded by ActivityUtil.checkTask. On success the activity returns RESULT_OK and closes;
 * on failure the response goes to ActivityUtil.handleResponse and the screen stays open.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;

public class AddtoVenueListActivity extends Activity {
    private final Logger logger = Logger.getInstance(getClass());

    private ExitReceiver signOutReceiver;

    private TextView venueListTitle;

    private EditText mEdit;

    private Button mAddBtn;

    private InputMethodManager imm;

    /**
     * Starts as an empty string but is overwritten with the "guid" extra, which is null when that
     * extra is absent.
     */
    private String venueId = "";

    private String targetVenueListId = "";

    private String targetVenueListName;

    private String addPOIReasonStr = "";

    private String tipPostId;

    private String tipPostBody;

    /**
     * Holds the most recent add request so both add paths can ask ActivityUtil.checkTask about it
     * before starting another.
     */
    private AsyncTask<?, ?, ?> addItemIntoVenueListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The exit receiver registered here is unregistered in onDestroy, so the two calls must
        // stay paired.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        setContentView(R.layout.add_to_venuelist);
        venueListTitle = (TextView) findViewById(R.id.target_venuelist_name);
        mEdit = (EditText) findViewById(R.id.reason_edit);
        mEdit.requestFocus();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks for the keyboard; the system may decline to show it.
        imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
        mAddBtn = (Button) findViewById(R.id.add_to_venuelist_button);

        // Runs after the views are looked up because it writes into venueListTitle and mEdit, and
        // it may call finish().
        retrieveIntentExtra();

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is read at tap time, so the request sends whatever the field holds at
                // that moment.
                addPOIReasonStr = mEdit.getEditableText().toString().toString();
                if (!TextUtils.isEmpty(tipPostId)) {
                    addTipIntoVenueList();
                } else {
                    addVenueIntoVenueList();
                }
            }
        });
    }

    private void retrieveIntentExtra() {
        Intent intent = getIntent();
        // Without an intent no ids can be read, so the screen closes at once.
        if (intent == null) {
            logger.e("cannot find intent");
            finish();
            return;
        }
        venueId = intent.getStringExtra("guid");
        targetVenueListId = intent.getStringExtra("venuelist_id");
        targetVenueListName = intent.getStringExtra("venuelist_name");
        logger.d(" @ targetVenueListName : " + targetVenueListName);

        tipPostId = intent.getStringExtra("tip_post_id");
        tipPostBody = intent.getStringExtra("tip_post_body");

        // Only the literal id "0" closes the screen. Example: guid "0" finishes, while a missing
        // guid gives null, passes this check and is sent as is.
        if (!TextUtils.isEmpty(venueId) && venueId.equalsIgnoreCase("0")) {
            logger.e("@ venue_id not received!");
            finish();
            return;
        }

        if (!TextUtils.isEmpty(targetVenueListId) && targetVenueListId.equalsIgnoreCase("0")) {
            logger.e("@ venueListId not received!");
            finish();
            return;
        }

        if (!TextUtils.isEmpty(targetVenueListName)) {
            venueListTitle.setText(targetVenueListName);
        }

        // A tip's body pre-fills the reason, and the cursor is put at the start of the text.
        if (!TextUtils.isEmpty(tipPostBody)) {
            mEdit.setText(tipPostBody);
            mEdit.setSelection(0);
        }
    }

    /**
     * Passes an empty venue id, so the request is keyed by tipPostId. The argument order must
     * match params[0..3] in doInBackground: list id, venue id, reason, tip post id.
     */
    private void addTipIntoVenueList() {
        if (!ActivityUtil.checkTask(addItemIntoVenueListTask)) {
            addItemIntoVenueListTask = new AddItemIntoVenueListTask().execute(
                    targetVenueListId, "", addPOIReasonStr, tipPostId);
        }
    }

    private void addVenueIntoVenueList() {
        if (!ActivityUtil.checkTask(addItemIntoVenueListTask)) {
            // Here tipPostId is null or empty, because onClick chose this path for that reason.
            addItemIntoVenueListTask = new AddItemIntoVenueListTask().execute(
                    targetVenueListId, venueId, addPOIReasonStr, tipPostId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(signOutReceiver);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            case DialogId.DISCARD_TEXT:
                dialog = DialogFactory.createDropTextDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back with blank text (after trimming) closes with no result. With text, a
            // VenueListChooserActivity caller gets RESULT_OK, and any other caller sees the
            // discard dialog first.
            if (TextUtils.isEmpty(mEdit.getEditableText().toString().trim())) {
                finish();
            } else {
                if (TextUtils.equals(getIntent().getStringExtra("caller"), "com.taldenix.android.VenueListChooserActivity")) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showDialog(DialogId.DISCARD_TEXT);
                }
            }
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dropping the loading dialog before saving state keeps the managed dialog from being
        // restored after the activity is recreated.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

    private class AddItemIntoVenueListTask extends AsyncTask<String, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute, so it is always set before it is
         * used.
         */
        ResponseMessage message;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(String... params) {
            APIAgent agent = ActivityUtil.getAgent(getBaseContext());
            try {
                String returnJson = agent.addItemIntoVenueList(
                        PrefUtil.getAuthorization(getBaseContext()), params[0], params[1],
                        params[2], params[3]);
                // Any call that returns without throwing counts as success; returnJson is only
                // logged.
                message = ResponseMessage.getSuccessResponseMessage();
                logger.d("@ add item into venue list result : " + returnJson + " message : " + message.toString());
            } catch (Exception e) {
                logger.e("error", e);
                message = ResponseMessage.getErrorResponseMessage(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The loading dialog is removed before either outcome is handled.
            removeDialog(DialogId.LOADING);
            if (message.isSuccess()) {
                Toast.makeText(AddtoVenueListActivity.this,
                        getString(R.string.text_add_to_list_success), Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_OK);
                AddtoVenueListActivity.this.finish();
            } else {
                // On failure the activity stays open so the user can try again.
                ActivityUtil.handleResponse(AddtoVenueListActivity.this, message);
            }
        }
    }
}
