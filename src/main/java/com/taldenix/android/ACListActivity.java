package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taldenix.android.adapter.ACAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.RExecuterAttr;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.action.task.UrlJumpingTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.ActivitiesApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Activities;
import com.taldenix.android.nativeapp.model.RedirectedUrl;

public class ACListActivity extends Activity {
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Page size sent with every request.
     */
    private static int NUM_ONE_PAGE = 5;

    private ListView acListView;
    private ACAdapter acAdapter;
    private View loadingView;
    private Button showMoreButton;
    private View noResultView;
    private View rootView;

    private int page = 1;
    private AsyncTask<Void, Void, Activities> updateACsAsyncTask;
    private AsyncTask<String, Void, RedirectedUrl> urlJumpingTask;

    private ExitReceiver signOutReceiver;
    private ReceiverExecuter receiverExecuter;
    private boolean hasRefreshBubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onDestroy unregisters this receiver unconditionally, so it must always have been
        // registered here.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        receiverExecuter = new ReceiverExecuter(this, this);
        setContentView(R.layout.ac_list);
        rootView = findViewById(R.id.ac_list_root_layout);
        acListView = (ListView) findViewById(R.id.ac_list_view);
        noResultView = findViewById(R.id.no_ac_result);
        View loadingLayout = LayoutInflater.from(this).inflate(R.layout.loading, null);
        loadingView = loadingLayout.findViewById(R.id.view_loading);
        showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);
        acAdapter = new ACAdapter(this);
        // The footer is added before setAdapter and is not selectable, so it carries the spinner
        // and the show-more button without counting as an item.
        acListView.addFooterView(loadingLayout, null, false);
        acListView.setAdapter(acAdapter);
        acListView.setSmoothScrollbarEnabled(true);
        acListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doUpdateACs(false);
            }
        });

        doUpdateACs(true);
        MixPanelEvent event = new MixPanelEvent("Noti-Tab-AC");
        event.track(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy still works; the receiver was registered in onCreate
        // on every path.
        unregisterReceiver(signOutReceiver);
        acAdapter.removeObserver();
        if (receiverExecuter != null) {
            receiverExecuter.release();
            receiverExecuter = null;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog id 1001 is the loading dialog; any other id falls back to the default
            // handling.
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    private void doUrlJumpingTask(String venueId){
        if(!ActivityUtil.checkTask(urlJumpingTask)){
            urlJumpingTask = new UrlJumpingTask(this).execute(venueId);
        }
    }
    private void doUpdateACs(boolean init) {
        // A request still running makes this call a no-op, so repeated taps or refresh broadcasts
        // cannot start overlapping loads or skip pages.
        if (!ActivityUtil.checkTask(updateACsAsyncTask)) {
            // Resetting the page here is safe only because no task is running; a running task
            // still reads and increments page.
            if (init) {
                page = 1;
            }
            updateACsAsyncTask = new UpdateACsAsyncTask().execute();
        }
    }

    /**
     * Invoked through ReceiverExecuter for this action, reloading from the first page.
     */
    @RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_NOTI_TAB")
    public void refreshCurrentTab(Context context, Intent intent) {
        doUpdateACs(true);
    }

    private class UpdateACsAsyncTask extends AsyncTask<Void, Void, Activities> {

        private ResponseMessage message;

        @Override
        protected void onPreExecute() {
            acListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected Activities doInBackground(Void... params) {
            Activities result = null;
            try {
                ApiAgentHelper apiAgentHelper = ActivityUtil.getAgentHelper(getBaseContext());
                ApiResponse<Activities> response = apiAgentHelper.requestApi(new ActivitiesApiRequest(page,
                        NUM_ONE_PAGE));
                // Requests are queued on the helper and only sent by call(); the response object
                // is read after that.
                if (apiAgentHelper.getSize() > 0) {
                    apiAgentHelper.call();
                }
                if (response != null) {
                    result = response.getResponse();
                }
                // Success is recorded even when the response is null, so an empty result is shown
                // as "no result" rather than as an error.
                message = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                logger.e(e.getMessage(), e);
                message = ResponseMessage.getErrorResponseMessage(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Activities result) {
            // message is always set by doInBackground, because both the try and the catch branch
            // assign it.
            if (message.isSuccess()) {
                if (result == null ||
                        result.getActivityList() == null ||
                        result.getActivityList().size() < 1) {

                    // The empty-result view is shown only for the first page; an empty later page
                    // keeps the rows already listed.
                    if (page == 1) {
                        noResultView.setVisibility(View.VISIBLE);
                    }

                } else {

                    // A first-page result replaces the list, which is how a refresh from the
                    // broadcast action resets content instead of appending duplicates.
                    if (page == 1) {
                        acAdapter.clear();
                    }
                    acAdapter.addAll(result.getActivityList());
                    acAdapter.notifyDataSetChanged();
                    // The show-more button is hidden in onPreExecute and only re-shown when the
                    // server reports more items.
                    if (!result.isHasMore()) {
                        showMoreButton.setVisibility(View.GONE);
                    } else {
                        showMoreButton.setVisibility(View.VISIBLE);
                    }

                }

                // The unread-bubble broadcast and the saved flag are cleared once per activity
                // instance, after the first successful load.
                if(!hasRefreshBubble){
                    Intent intent = new Intent();
                    intent.setAction("com.taldenix.android.intent.action.REFRESH_AC_BUBBLE");
                    intent.putExtra("key_ac_has_new_unread_item", false);
                    sendBroadcast(intent);
                    PrefUtil.saveNotificationAC(ACListActivity.this, false);
                    hasRefreshBubble = true;
                }

                // The page advances only after a successful load, so a failed request retries the
                // same page on the next "show more".
                page += 1;
            } else {
                ActivityUtil.handleResponse(ACListActivity.this, message);
            }
            // The loading spinner is hidden on both success and error paths.
            loadingView.setVisibility(View.GONE);
        }
    }

}
