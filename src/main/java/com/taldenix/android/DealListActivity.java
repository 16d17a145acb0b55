/*
 * Shows a paged list of deals, lets the user open or delete one, and reports back whether a deal
 * was deleted. onCreate wires the list, its footer and the listeners, then starts the first page
 * load through doUpdateDeals. UpdateDealsAsyncTask fetches one page off the UI thread and appends
 * it to the shared DealAdapter, advancing the shared page counter only on success.
 * DeleteDealsAsyncTask removes a deal on the server, then drops the same row from the adapter and
 * sets shouldUpdateUser. The back key and the top-bar left button either return to the feed or
 * finish with a result carrying that flag.
 */
package com.taldenix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.DealAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.DealsApiRequest;
import com.taldenix.android.nativeapp.commons.api.DealsDeleteApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.Deals;
import com.taldenix.android.nativeapp.model.User;

public class DealListActivity extends BaseTaldenixActivity {
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Page size sent with every deals request, so each page asks for at most 15 deals.
     */
    private static int NUM_ONE_PAGE = 15;

    /**
     * Held so doUpdateDeals can pass the previous task to ActivityUtil.checkTask and start no
     * second one while checkTask returns true.
     */
    private AsyncTask<Void, Void, Deals> updateDealsAsyncTask;

    private AsyncTask<String, Void, Void> deleteDealAsyncTask;

    private ListView dealsListView;

    private ImageView topLeftImage;

    private TextView userDealsHeaderTextView;

    private View headerView;

    private View noResultView;

    /**
     * Number of the next page to request; it starts at 1 and grows by one after each successful
     * load.
     */
    private int page = 1;

    private DealAdapter dealAdapter;

    private View loadingView;

    private Button showMoreButton;

    /**
     * Set to true after a successful delete and returned to the caller as the "deal_update_user"
     * extra when the screen closes by back or the top bar.
     */
    private boolean shouldUpdateUser;

    /**
     * Read from the "from_left_nav" extra; it picks the top-left icon and decides whether leaving
     * goes to the feed or returns a result.
     */
    private boolean isFromLeftNav;

    private View rootView;

    private ExitReceiver signOutReceiver;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered once here and unregistered in onDestroy, so the two calls
        // must stay paired.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        setContentView(R.layout.deal_list);

        rootView = findViewById(R.id.deal_list_root_layout);

        topLeftImage = (ImageView)findViewById(R.id.main_top_btn_left);
        dealsListView = (ListView)findViewById(R.id.deals_list_view);
        noResultView = findViewById(R.id.no_deals_result);

        User user = (User)getIntent().getSerializableExtra("user");// 被查看的用户

        isFromLeftNav = getIntent().getBooleanExtra("from_left_nav", false);

        if (isFromLeftNav) {
            topLeftImage.setImageResource(R.drawable.img_top_left_nav);
        }

        userDealsHeaderTextView = (TextView)findViewById(R.id.text_user_deals_header);

        headerView = findViewById(R.id.layout_header);

        // Without a user extra the header keeps its layout text; with one it is filled from the
        // user's nick and name through DataUtil.getAlternativeString.
        if (user != null) {
            userDealsHeaderTextView.setText(getString(R.string.content_user_deals_header, DataUtil
                .getAlternativeString(user.getNick(), user.getName())));
        }

        // One inflated footer holds both the loading indicator and the "show more" button, so the
        // load task toggles the two inside the same list row.
        View loadingLayout = LayoutInflater.from(this).inflate(R.layout.loading, null);
        loadingView = loadingLayout.findViewById(R.id.view_loading);
        showMoreButton = (Button)loadingLayout.findViewById(R.id.button_show_more);

        dealAdapter = new DealAdapter(this);
        // The footer is added before setAdapter and marked not selectable; its position equals the
        // adapter count, one past the last deal.
        dealsListView.addFooterView(loadingLayout, null, false);
        dealsListView.setAdapter(dealAdapter);
        dealsListView.setSmoothScrollbarEnabled(true);
        dealsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filters out the footer: with 15 deals loaded, positions 0 to 14 are deals and
                // position 15 is the footer, which opens nothing.
                if (position < dealAdapter.getCount()) {
                    Deals.Deal deal = (Deals.Deal)dealAdapter.getItem(position);
                    Intent intent = new Intent(DealListActivity.this, DealActivity.class);
                    intent.putExtra("deal_id", deal.getId());
                    startActivityForResult(intent, RequestCodeId.TALDENIX_DEAL_DETAIL);
                }
            }

        });
        dealsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The long press takes the deal from the row view's tag, while the plain click
                // reads it from the adapter by position.
                final Deals.Deal deal = (Deals.Deal)view.getTag();
                String strCheck = getString(R.string.deal_item_checkout);
                String strDel = getString(R.string.deal_item_delete);
                AlertDialog dialog = new AlertDialog.Builder(DealListActivity.this).setTitle(R.string.text_option).setItems(
                    new String[] { strCheck, strDel }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index follows the order of the items array: 0 opens the deal
                            // detail, and 1 deletes it at the pressed position.
                            switch (which) {
                            case 0: {
                                Intent intent = new Intent(DealListActivity.this, DealActivity.class);
                                intent.putExtra("deal_id", deal.getId());
                                startActivityForResult(intent, RequestCodeId.TALDENIX_DEAL_DETAIL);
                                break;
                            }
                            case 1: {
                                doDeleteDeal(deal.getId(), position);
                                break;
                            }
                            }
                        }
                    }).create();
                dialog.show();
                // Returning true consumes the long press so the normal click is not delivered.
                return true;
            }

        });

        showMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doUpdateDeals(false);
            }
        });

        // The first load resets the page counter to 1 before fetching.
        doUpdateDeals(true);

        MixPanelEvent event = new MixPanelEvent("NewCoupons-List-Viewed");
        event.track(this);
        initSlidingMenu(getClass().getName());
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
        unregisterReceiver(signOutReceiver);

        dealAdapter.removeObserver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case RequestCodeId.TALDENIX_DEAL_DETAIL:
                data.getBooleanExtra("deal_has_been_used", false);
                break;
            default:
                break;
            }
        }
    }

    /**
     * The back key is always consumed here, whether it closes the menu or leaves the screen; other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The screen is left only when toggleShowingMenu(true) returns false.
            if (!toggleShowingMenu(true)) {
                if (isFromLeftNav) {
                    Intent intent = new Intent(this, FeedActivityNew.class);
                    startActivity(intent);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("deal_update_user", shouldUpdateUser));
                }
                finish();
            }

            break;
        default:
            bRet = super.onKeyDown(keyCode, event);
            break;
        }

        return bRet;
    }

    /**
     * 更新DealList
     */
    private void doUpdateDeals(boolean isFirst) {
        if (!ActivityUtil.checkTask(updateDealsAsyncTask)) {
            if (isFirst) {
                page = 1;
            }
            updateDealsAsyncTask = new UpdateDealsAsyncTask().execute();
        }
    }

    /**
     * 删除Deal
     */
    private void doDeleteDeal(String id, int position) {
        if (!ActivityUtil.checkTask(deleteDealAsyncTask)) {
            deleteDealAsyncTask = new DeleteDealsAsyncTask().execute(id, String.valueOf(position));
        }
    }

    // below is for TopBar
    public void onTopBarClick(View v) {
        switch (v.getId()) {
        case R.id.left_layout: {
            if (isFromLeftNav) {
                toggleMenu();
            } else {
                if (!toggleShowingMenu(true)) {
                    if (isFromLeftNav) {
                        Intent intent = new Intent(this, FeedActivityNew.class);
                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK, new Intent().putExtra("deal_update_user", shouldUpdateUser));
                    }
                    finish();
                }
                break;
            }
        }
        }
    }

    /**
     * Loads one page of deals for the current value of page and appends it to the adapter; page is
     * read on the worker thread and changed only in onPostExecute.
     */
    public class UpdateDealsAsyncTask extends AsyncTask<Void, Void, Deals> {

        private ResponseMessage message;

        @Override
        protected void onPreExecute() {
            dealsListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            // The "show more" button is hidden while loading. onPostExecute shows it again if the
            // server reports more pages, or if a later page failed so it can be retried.
            noResultView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected Deals doInBackground(Void... params) {

            Deals deals = null;
            try {
                ApiAgentHelper agentHelper = ActivityUtil.getAgentHelper(getBaseContext());

                // requestApi returns the response holder first; its content is read only after
                // call() has run any queued request.
                ApiResponse<Deals>DealsResponse = agentHelper.requestApi(new DealsApiRequest(page, NUM_ONE_PAGE));

                if (agentHelper.getSize() > 0) {
                    agentHelper.call();
                }

                if (DealsResponse != null) {
                    deals = DealsResponse.getResponse();
                }

                message = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                logger.e(e.getMessage(), e);

                message = ResponseMessage.getErrorResponseMessage(e);
            }
            return deals;
        }

        @Override
        protected void onPostExecute(Deals deals) {
            if (message.isSuccess()) {
                // An empty or missing page changes the layout only on page 1: the no-result view,
                // a white background and a hidden header. On later pages the "show more" button
                // simply stays hidden from onPreExecute.
                if (deals == null || deals.getDeals() == null || deals.getDeals().size() < 1) {
                    if (page == 1) {
                        noResultView.setVisibility(View.VISIBLE);
                        rootView.setBackgroundColor(getResources().getColor(R.color.white));
                        headerView.setVisibility(View.GONE);
                    }
                } else {
                    dealAdapter.addAll(deals.getDeals());
                    dealAdapter.notifyDataSetChanged();

                    if (!deals.isHasMore()) {
                        showMoreButton.setVisibility(View.GONE);
                    } else {
                        showMoreButton.setVisibility(View.VISIBLE);
                    }
                }

                // The counter also advances after an empty page. After page 1 succeeds it becomes
                // 2, so "show more" asks for page 2 next.
                page++;
            } else {
                ActivityUtil.handleResponse(DealListActivity.this, message);
                // A failed load leaves page unchanged. If page 2 fails, the button comes back and
                // a tap retries page 2, while a failed first page shows no button.
                if (page > 1) {
                    showMoreButton.setVisibility(View.VISIBLE);
                }
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes one deal and keeps the list in step. params[0] is the deal id, and params[1] is its
     * list position as a string.
     */
    public class DeleteDealsAsyncTask extends AsyncTask<String, Void, Void> {
        private ResponseMessage message;

        private String deleteId;

        private int position;

        @Override
        protected void onPreExecute() {
            // The modal loading dialog stays up for the whole delete and is removed in
            // onPostExecute on both success and failure.
            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(String... params) {
            deleteId = params[0];

            position = Integer.parseInt(params[1]);

            try {
                ApiAgentHelper agentHelper = ActivityUtil.getAgentHelper(getBaseContext());

                agentHelper.requestApi(new DealsDeleteApiRequest(deleteId));

                if (agentHelper.getSize() > 0) {
                    agentHelper.call();
                }

                message = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                logger.e(e.getMessage(), e);

                message = ResponseMessage.getErrorResponseMessage(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            if (message.isSuccess()) {
                // The row is removed only after the server call succeeds, using the position
                // captured at long-press time.
                dealAdapter.remove(position);
                dealAdapter.notifyDataSetChanged();

                // Posting the selection lets the list lay out again after the removal; deleting
                // the row at position 3 then selects position 2, while deleting position 0 selects
                // nothing.
                dealsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (position > 0) {
                            dealsListView.setSelection(position - 1);
                        }
                    }
                });
                shouldUpdateUser = true;
                MixPanelEvent event = new MixPanelEvent("NewCoupons-Deleted");
                event.put("Coupon ID", deleteId);
                event.track(DealListActivity.this);
            } else {
                ActivityUtil.handleResponse(DealListActivity.this, message);
            }
            removeDialog(DialogId.LOADING);
        }
    }
}
