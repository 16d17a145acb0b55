/*
 * Shows a popup for sharing the location-based ad carried by the FeedBack in the launching intent,
 * with an optional postscript and a choice of social networks to syndicate to. On create it builds
 * one checkbox per network from sync-setting JSON cached in preferences, or fetches the settings
 * with UpdateSyncSettingTask when that cache is empty or fails to parse. Returning OK from
 * SyncActivity forces a fresh fetch. The share button runs UpdatePostscriptTask, which posts the
 * ad, the venue, the trimmed postscript and the checked networks, tracks an analytics event on
 * success and closes. The syncCheckBox list is shared state: both rebuild paths refill it and the
 * share task reads it.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.VenueCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShareLocationBasedAdActivity extends Activity {

    private final Logger logger = Logger.getInstance(getClass());

    private View toSyncTextView;
    private TextView titleSyncSetting;
    private TextView detaiSyncSetting;
    private EditText postscriptEditText;

    /**
     * Passed to ActivityUtil.checkTask before each share; when that returns true no second share
     * task is started.
     */
    private AsyncTask<Void, Void, String> updatePostscriptTask;
    /**
     * Guarded with ActivityUtil.checkTask the same way, so a fetch is started only when that check
     * returns false.
     */
    private AsyncTask<Void, Void, List<SyncSetting>> updateSyncSettingTask;
    /**
     * Checkboxes currently on screen, as returned by ViewUtil.setSyncCheckBox; cleared and
     * refilled on every rebuild, and turned into the network list that the share request sends.
     */
    private List<CheckBox> syncCheckBox;

    /**
     * Registered in onCreate and unregistered in onDestroy, so each created instance registers it
     * exactly once.
     */
    private ExitReceiver signOutReceiver;
    private TableLayout syncLayout;
    /**
     * Read from the "feed_back" extra; onCreate dereferences its ad at once, so the extra must be
     * present and carry an ad.
     */
    private FeedBack feedBack;
    
    private ImageView imageQuit;

    private TextView tipDetail;

    private Button shareButton;

    private Source source;

    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        setContentView(R.layout.share_location_based_ad_popup);

        syncLayout = (TableLayout) findViewById(R.id.layout_sync);

        shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doUpdatePostscript();
            }

        });

        postscriptEditText = (EditText) findViewById(R.id.edit_postscript);

        feedBack = (FeedBack) getIntent().getSerializableExtra("feed_back");

        source = Source.getSource(this);

        tipDetail = (TextView) findViewById(R.id.tip_detail);
        tipDetail.setText(feedBack.getLocationBasedAd().getDescription());
        
        imageQuit = (ImageView) findViewById(R.id.x_back);
        imageQuit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toSyncTextView = findViewById(R.id.to_sync_setting_text);
        toSyncTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ShareLocationBasedAdActivity.this,
                        SyncActivity.class), RequestCodeId.SYNC_SETTING);

            }
        });
        titleSyncSetting = (TextView) findViewById(R.id.title_sync_setting);
        detaiSyncSetting = (TextView) findViewById(R.id.detail_sync_setting);

        loading = findViewById(R.id.loading_sync);

        syncCheckBox = new ArrayList<CheckBox>();
        // false means cached settings are tried first and the network is used only as a fallback.
        doUpdateSyncSetting(false);

    }

    /**
     * With force true the cache is skipped and the settings are fetched; otherwise cached JSON
     * builds the checkboxes, and an empty cache or a JSONException falls back to the same fetch.
     */
    private void doUpdateSyncSetting(boolean force) {
        // The link to sync settings stays hidden until a rebuild decides whether it is needed.
        toSyncTextView.setVisibility(View.GONE);

        if (force) {
            if (ActivityUtil.checkTask(updateSyncSettingTask)) {
                return;
            }
            updateSyncSettingTask = new UpdateSyncSettingTask().execute();
        } else {
            String tempJson = PrefUtil.getSyncSNSjson(this);
            if (!TextUtils.isEmpty(tempJson)) {
                // The cache path needs no spinner; the fetch task shows and hides it itself.
                loading.setVisibility(View.GONE);
                try {
                    List<SyncSetting> result = JsonUtil.toSyncSettingList(tempJson);

                    syncCheckBox.clear();
                    List<CheckBox> checkList = ViewUtil.setSyncCheckBox(this, syncLayout,
                            shareButton, R.layout.sync_checkbox, R.id.checkbox_sync, result);

                    // Compares boxes shown with networks listed: for example, 3 settings and 2
                    // boxes shows the link with the "more" text and hides the title, while 0 boxes
                    // disables sharing and shows both the title and the link.
                    if (checkList.size() > 0) {
                        shareButton.setEnabled(true);
                        syncCheckBox.addAll(checkList);
                        if (checkList.size() < result.size()) {
                            toSyncTextView.setVisibility(View.VISIBLE);

                            titleSyncSetting.setVisibility(View.GONE);
                            detaiSyncSetting.setText(R.string.text_to_sync_setting_more);
                        } else {
                            toSyncTextView.setVisibility(View.GONE);
                        }

                    } else {
                        shareButton.setEnabled(false);

                        titleSyncSetting.setVisibility(View.VISIBLE);
                        toSyncTextView.setVisibility(View.VISIBLE);
                        detaiSyncSetting.setText(R.string.text_to_sync_setting);

                    }

                    // The parsed list is stored as well as the raw JSON already in preferences.
                    PrefUtil.saveNeedSyncSNS(this, result);
                } catch (JSONException e) {
                    if (ActivityUtil.checkTask(updateSyncSettingTask)) {
                        return;
                    }
                    updateSyncSettingTask = new UpdateSyncSettingTask().execute();
                }
            } else {
                if (ActivityUtil.checkTask(updateSyncSettingTask)) {
                    return;
                }
                updateSyncSettingTask = new UpdateSyncSettingTask().execute();
            }
        }

    }

    /**
     * Refuses to share when no network is checked, showing a toast instead of sending a request.
     */
    private void doUpdatePostscript() {
        if (TextUtils.isEmpty(ViewUtil.getSyncString(syncCheckBox))) {
            Toast.makeText(this, R.string.share_location_based_ad_atleast_one_sns,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (ActivityUtil.checkTask(updatePostscriptTask)) {
            return;
        }
        updatePostscriptTask = new UpdatePostscriptTask().execute();
    }

    /**
     * Only DialogId.LOADING is built here; any other id is left to the framework.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from SyncActivity triggers a forced reload; a cancelled visit leaves
        // the current checkboxes as they are.
        if (resultCode == RESULT_OK && requestCode == RequestCodeId.SYNC_SETTING) {
            doUpdateSyncSetting(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(signOutReceiver);
    }

    /**
     * onPreExecute runs on the UI thread and locks the inputs, doInBackground sends the request,
     * and the response field carries the outcome to onPostExecute, which decides by it rather than
     * by the returned JSON.
     */
    private class UpdatePostscriptTask extends AsyncTask<Void, Void, String> {

        private ResponseMessage response;
        private String text;

        @Override
        protected void onPreExecute() {
            shareButton.setEnabled(false);
            postscriptEditText.setEnabled(false);
            // The postscript is captured here on the UI thread, so the background thread never
            // touches the EditText.
            text = postscriptEditText.getEditableText().toString().trim();

            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(Void... objects) {
            // Stays null when the request throws; the response field then holds the error.
            String result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(ShareLocationBasedAdActivity.this);
                String json = agent.doShareLocationBasedAd(PrefUtil
                        .getAuthorization(ShareLocationBasedAdActivity.this), feedBack
                        .getLocationBasedAd().getId(), text, feedBack.getLocationBasedAd().getGuid(), 
                        feedBack.getLocation().getGuid(), ViewUtil.getSyncString(syncCheckBox));
                logger.d(json);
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
                // Analytics are sent only when the ad allows them and the venue is known, because
                // the event needs the venue's guid and categories.
                if (feedBack.getLocationBasedAd() != null && feedBack.getLocationBasedAd().isUseAnalytic()
                        && feedBack.getLocation() != null) {
                    MixPanelEvent event = new MixPanelEvent("LAD Shared");
                    String guid = feedBack.getLocation().getGuid();
                    String cate = null;
                    if (feedBack.getLocation().getCategories() != null) {
                        // If several categories are marked primary, the last one's name wins; with
                        // none, or a null list, the type becomes "unknown".
                        for (VenueCategory category : feedBack.getLocation().getCategories()) {
                            if (category.getIsPrimary() == 1) {
                                cate = category.getName();
                            }
                        }
                    }
                    if (TextUtils.isEmpty(cate))
                        cate = "unknown";
                    event.put("Venue ID", guid);
                    event.put("Venue Type", cate);
                    event.put("LAD Campaign ID", feedBack.getLocationBasedAd().getId());
                    event.put("Source", source.toString());
                    event.put("Input Text", text);
                    event.put("SNS Syndicated", ViewUtil.getSyncList(syncCheckBox));
                    event.track(getBaseContext());
                }
                Toast.makeText(ShareLocationBasedAdActivity.this,
                        R.string.share_location_based_ad_successfully, Toast.LENGTH_SHORT).show();
                // The activity finishes on success, yet the lines after the branch still run,
                // re-enabling the inputs and removing the dialog in either outcome.
                finish();

            } else {
                ActivityUtil.handleResponse(ShareLocationBasedAdActivity.this, response);
            }
            postscriptEditText.setEnabled(true);
            shareButton.setEnabled(true);

            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Hides the checkbox table and shows the spinner while the settings are fetched with the
     * stored authorization, then rebuilds the checkboxes from the result on the UI thread.
     */
    private class UpdateSyncSettingTask extends AsyncTask<Void, Void, List<SyncSetting>> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            shareButton.setEnabled(false);
            loading.setVisibility(View.VISIBLE);
            syncLayout.setVisibility(View.GONE);

        }

        @Override
        protected List<SyncSetting> doInBackground(Void... objects) {
            List<SyncSetting> result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(ShareLocationBasedAdActivity.this);
                String json = agent.doSyncSetting(PrefUtil.getAuthorization(ShareLocationBasedAdActivity.this),
                        0);
                logger.d(json);
                result = JsonUtil.toSyncSettingList(json);
                // The raw JSON is cached only after it parses, so a reply that throws here leaves
                // the previous cache untouched.
                PrefUtil.saveSyncSNSjson(ShareLocationBasedAdActivity.this, json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(),e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<SyncSetting> result) {
            // Same rebuild as the cache path, except that the table's visibility is toggled
            // instead of the share button's enabled state.
            if (response.isSuccess()) {
                syncCheckBox.clear();
                List<CheckBox> checkList = ViewUtil.setSyncCheckBox(ShareLocationBasedAdActivity.this, syncLayout,
                        shareButton, R.layout.sync_checkbox, R.id.checkbox_sync, result);

                if (checkList.size() > 0) {
                    syncLayout.setVisibility(View.VISIBLE);
                    syncCheckBox.addAll(checkList);
                    if (checkList.size() < result.size()) {
                        toSyncTextView.setVisibility(View.VISIBLE);

                        titleSyncSetting.setVisibility(View.GONE);
                        detaiSyncSetting.setText(R.string.text_to_sync_setting_more);
                    } else {
                        toSyncTextView.setVisibility(View.GONE);
                    }

                } else {
                    syncLayout.setVisibility(View.GONE);

                    titleSyncSetting.setVisibility(View.VISIBLE);
                    toSyncTextView.setVisibility(View.VISIBLE);
                    detaiSyncSetting.setText(R.string.text_to_sync_setting);

                }
                PrefUtil.saveNeedSyncSNS(ShareLocationBasedAdActivity.this, result);
            } else {
                ActivityUtil.handleResponse(ShareLocationBasedAdActivity.this, response);
            }

            // Runs after both success and failure, so the spinner is always cleared and sharing
            // re-enabled.
            loading.setVisibility(View.GONE);
            shareButton.setEnabled(true);

        }
    }
}
