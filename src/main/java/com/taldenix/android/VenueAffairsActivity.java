/*
 * Shows the list of affairs for one venue. onCreate takes the venue id ("guid") and name from the
 * intent, titles the screen with the name, attaches a loading footer and adapter to the list, and
 * starts one fetch. UpdateTaldenixAffairsTask empties the adapter and shows the footer, then
 * requests the affairs for that id in the background. On success it fills the adapter; on failure
 * it hands the response to ActivityUtil.handleResponse and closes the screen. The footer is hidden
 * in both outcomes.
 */
package com.taldenix.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.TaldenixAffairAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.model.TaldenixAffair;
import com.taldenix.android.nativeapp.model.User;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class VenueAffairsActivity extends Activity {
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Kept so doUpdate can check it before starting another fetch.
     */
    private AsyncTask<Void, User, List<TaldenixAffair>> updateTaldenixAffairsTask;

    private TaldenixAffairAdapter taldenixAffairAdapter;

    /**
     * Venue id read from the "guid" extra and passed to doTipsTaldenixAffairs.
     */
    private String venueId;

    private ListView taldenixAffairsListView;
    private View loadingView;

    private ExitReceiver signOutReceiver;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null == signOutReceiver) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        setContentView(R.layout.venue_affairs);
        venueId = getIntent().getStringExtra("guid");
        String venueName = getIntent().getStringExtra("venue_name");
         title = (TextView) findViewById(R.id.affairs_title);
        title.setText(venueName + getString(R.string.taldenix_event_here));
        taldenixAffairsListView = (ListView) findViewById(R.id.list_view_affairs);
        View loading = LayoutInflater.from(this).inflate(R.layout.loading, null);
        loadingView = loading.findViewById(R.id.view_loading);
        // Not selectable, so the loading row cannot be clicked. It is added before setAdapter,
        // which older Android versions require for footers.
        taldenixAffairsListView.addFooterView(loading, null, false);
        taldenixAffairAdapter = new TaldenixAffairAdapter(this);
        taldenixAffairsListView.setAdapter(taldenixAffairAdapter);
        taldenixAffairsListView.setSmoothScrollbarEnabled(true);

        doUpdate();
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(signOutReceiver);
    }
    private void doUpdate() {
        // A new task is started only when ActivityUtil.checkTask returns false for the current
        // one.
        if (!ActivityUtil.checkTask(updateTaldenixAffairsTask)) {
            updateTaldenixAffairsTask = new UpdateTaldenixAffairsTask().execute();
        }
    }

    private class UpdateTaldenixAffairsTask extends AsyncTask<Void, User, List<TaldenixAffair>> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Empties the list first so old rows are not shown while the new ones load.
            taldenixAffairAdapter.clear();
            taldenixAffairAdapter.notifyDataSetChanged();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<TaldenixAffair> doInBackground(Void... objects) {
            List<TaldenixAffair> taldenixAffairs = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(VenueAffairsActivity.this);
                String taldenixAffairsJson = agent.doTipsTaldenixAffairs(PrefUtil.getAuthorization(VenueAffairsActivity.this),
                        venueId);
                logger.d(taldenixAffairsJson);
                taldenixAffairs = JsonUtil.toTaldenixAffairsList(taldenixAffairsJson);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                // On failure the result stays null, and onPostExecute then leaves the adapter
                // untouched.
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return taldenixAffairs;
        }

        @Override
        protected void onPostExecute(List<TaldenixAffair> result) {
            if (response.isSuccess()) {
                // Replaces the contents rather than appending, so the list holds only this fetch's
                // affairs.
                taldenixAffairAdapter.clear();
                taldenixAffairAdapter.addAll(result);
                taldenixAffairAdapter.notifyDataSetChanged();
            } else {
                ActivityUtil.handleResponse(VenueAffairsActivity.this, response);
                finish();
            }
            // Hidden in both outcomes, after the list is filled or the failure is handled.
            loadingView.setVisibility(View.GONE);
        }
    }
}
