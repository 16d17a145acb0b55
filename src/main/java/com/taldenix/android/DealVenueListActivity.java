/*
 * Shows a paged list of venues for one deal, ordered by a request that carries the stored latitude
 * and longitude, and opens a venue summary on tap. onCreate reads the deal id, wires the list and
 * its footer, and starts the first load through doUpdateDealVenuesList. UpdateDealVenuesAsyncTask
 * fetches one page off the UI thread, appends it to the adapter and advances the shared page
 * counter only on success. onDestroy releases the exit receiver, the receiver executer and any
 * location updater.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taldenix.android.adapter.DealVenueListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.DealVenuesApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.DealVenues;

public class DealVenueListActivity extends Activity {
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Page size sent with each venue request.
     */
    private static int NUM_ONE_PAGE = 15;

    private ListView venueListView;

    private View noResultView;

    private String dealId;

    /**
     * Number of the next page to request, starting at 1.
     */
    private int page = 1;

    private DealVenueListAdapter venueListAdapter;

    private View loadingView;

    private Button showMoreButton;

    private LocationUpdater locationUpdater;

    private ReceiverExecuter executor;

    private AsyncTask<String, Void, DealVenues> updateDealVenuesAsyncTask;

    private ExitReceiver signOutReceiver;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The executer is created here and released in onDestroy.
        executor = new ReceiverExecuter(this, this, ReceiverExecuter.getDefaultMonitor());
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        setContentView(R.layout.deal_venue_list);

        venueListView = (ListView)findViewById(R.id.dealvenues_list_view);
        noResultView = findViewById(R.id.no_dealvenues_result);

        View loadingLayout = LayoutInflater.from(this).inflate(R.layout.loading, null);
        loadingView = loadingLayout.findViewById(R.id.view_loading);
        showMoreButton = (Button)loadingLayout.findViewById(R.id.button_show_more);

        venueListAdapter = new DealVenueListAdapter(this);
        // Added before setAdapter and not selectable; the footer holds the loading indicator and
        // the "show more" button.
        venueListView.addFooterView(loadingLayout, null, false);
        venueListView.setAdapter(venueListAdapter);
        venueListView.setSmoothScrollbarEnabled(true);
        venueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count belong to the footer and open nothing;
                // the venue id and name come from the row view's tag.
                if (position < venueListAdapter.getCount()) {
                    Intent intent = new Intent(DealVenueListActivity.this, VenueSummaryActivity.class);
                    intent.putExtra("guid", ((DealVenues.DealVenue)view.getTag()).getId());
                    intent.putExtra("venue_name", ((DealVenues.DealVenue)view.getTag()).getName());
                    startActivity(intent);
                }
            }

        });

        showMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doUpdateDealVenuesList(false);
            }
        });

        // The deal id must be read before the first load, because the task uses dealId to build
        // its request.
        dealId = getIntent().getStringExtra("deal_id");

        doUpdateDealVenuesList(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(signOutReceiver);
        executor.release();

        if (locationUpdater != null) {
            locationUpdater.unregister();
            locationUpdater = null;
        }
    }

    // dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DialogId.LOADING: {
            dialog = DialogFactory.createLoadingDialog(this);
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * 更新DealVenue列表
     */
    private void doUpdateDealVenuesList(boolean isFirst) {
        if (!ActivityUtil.checkTask(updateDealVenuesAsyncTask)) {
            if (isFirst) {
                page = 1;
            }
            updateDealVenuesAsyncTask = new UpdateDealVenuesAsyncTask().execute();
        }
    }

    public class UpdateDealVenuesAsyncTask extends AsyncTask<String, Void, DealVenues> {

        private ResponseMessage message;

        @Override
        protected void onPreExecute() {
            venueListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected DealVenues doInBackground(String... params) {

            DealVenues dealVenues = null;
            try {
                ApiAgentHelper agentHelper = ActivityUtil.getAgentHelper(getBaseContext());

                // Coordinates come from PrefUtil at request time, so each page uses the values
                // stored when it is fetched.
                ApiResponse<DealVenues> dealVenuesResponse =
                    agentHelper.requestApi(new DealVenuesApiRequest(dealId, PrefUtil.getLatitude(getBaseContext()),
                        PrefUtil.getLongitude(getBaseContext()), page, NUM_ONE_PAGE));

                if (agentHelper.getSize() > 0) {
                    agentHelper.call();
                }

                if (dealVenuesResponse != null) {
                    dealVenues = dealVenuesResponse.getResponse();
                }

                // On any exception the venues stay null and message holds the error, so message is
                // set before onPostExecute.
                message = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                logger.e(e.getMessage(), e);

                message = ResponseMessage.getErrorResponseMessage(e);
            }
            return dealVenues;
        }

        @Override
        protected void onPostExecute(DealVenues dealVenues) {
            if (message.isSuccess()) {

                if (dealVenues == null || dealVenues.getDealVenueList() == null
                    || dealVenues.getDealVenueList().size() < 1) {
                    // The no-result view appears only when page 1 is empty; an empty later page
                    // just leaves "show more" hidden.
                    if (page == 1) {
                        noResultView.setVisibility(View.VISIBLE);
                    }
                } else {
                    venueListAdapter.addAll(dealVenues.getDealVenueList());
                    venueListAdapter.notifyDataSetChanged();
                    if (!dealVenues.isHasMore()) {
                        showMoreButton.setVisibility(View.GONE);
                    } else {
                        showMoreButton.setVisibility(View.VISIBLE);
                    }
                }

                // The counter advances after every successful response, even an empty one.
                page++;
            } else {
                ActivityUtil.handleResponse(DealVenueListActivity.this, message);
                // A failed later page shows "show more" again so the same page number is retried;
                // a failed first page shows no button.
                if (page > 1) {
                    showMoreButton.setVisibility(View.VISIBLE);
                }
            }
            loadingView.setVisibility(View.GONE);
        }
    }

}
