/*
 * Shows one user's schedules as a paged list loaded in the background, and lets the viewer open a
 * schedule's venue or long-press it to finish or delete it. onCreate reads the user from the
 * intent, builds the list with a footer that holds a loading view and a show-more button, and
 * starts the first load. onResume reloads when ActivityUtil.checkDataExpired reports the last
 * update stale. UpdateTimelineTask shares the page counter with doUpdateTimeline and
 * doMoreTimeline: page 1 clears the adapter, and later pages append to it. The long-pressed
 * schedule in longclickTimeline feeds the option dialog and the finish and delete tasks, and after
 * either task succeeds the list reloads from page 1.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.UserScheduleAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserStatuse;
import com.taldenix.android.nativeapp.model.UserStatuseSet;
import com.tendcloud.tenddata.TCAgent;

public class UserSchedulesActivity extends Activity {

    private final Logger logger = Logger.getInstance(getClass());
    /**
     * One-based page number for the next UpdateTimelineTask. doUpdateTimeline resets it to 1,
     * doMoreTimeline increments it, and a failed later page steps it back.
     */
    private int page;
    private TextView headerTitle;
    private TextView titleTextView;
    private String userId;
    private User user;
    private ListView timelineListView;
    private View loadingView;
    private View noResultView;
    private Button showMoreButton;
    /**
     * Time in milliseconds of the last successful load, seeded in onCreate; onResume passes it to
     * ActivityUtil.checkDataExpired.
     */
    private long updateTimestamp;
    private UserScheduleAdapter timelineListAdapter;
    /**
     * Schedule last long-pressed. It is set before the option dialog opens, read by the dialog
     * handler and by both background tasks, and saved and restored across instance state.
     */
    private UserStatuse longclickTimeline;
    /**
     * The task references are kept so each do method starts a new task only when
     * ActivityUtil.checkTask returns false for the current one.
     */
    private AsyncTask<Void, Void, String> deleteScheduleTask;
    private AsyncTask<Void, Void, String> finishScheduleTask;
    private AsyncTask<Void, Void, UserStatuseSet> updateTimelineTask;
    /**
     * Registered once in onCreate with ActivityUtil's exit filter and unregistered in onDestroy.
     */
    private ExitReceiver signOutReceiver;
    private RelativeLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the long-pressed schedule lets a recreated option dialog and its actions still
        // find their target.
        if (savedInstanceState != null) {
            longclickTimeline = (UserStatuse) savedInstanceState.getSerializable("longclick_timeline");
        }
        if (null == signOutReceiver) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        setContentView(R.layout.user_schedule);
        headerTitle = (TextView) findViewById(R.id.header_title);
        titleTextView = (TextView)findViewById(R.id.title_text);
        userId = getIntent().getStringExtra("id");
        user = (User)getIntent().getSerializableExtra("user");
        // The count comes from the "user_num" extra and falls back to 0 when it is absent.
        headerTitle.setText(getString(R.string.text_user_plan_num, getIntent().getIntExtra("user_num", 0)));
        // The "user" extra must be present, because getNick and getName are called on it directly.
        titleTextView.setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));
        timelineListView = (ListView) findViewById(R.id.list_view_timeline);
        LayoutInflater inflater = LayoutInflater.from(this);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        // When this activity is embedded in a parent activity, both title views are hidden; when
        // it stands alone, they are shown.
        if (null !=  getParent()) {
            findViewById(R.id.layout_title).setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
        noResultView = findViewById(R.id.layout_no_result);
        // The footer is inflated on its own and added as non-selectable, so tapping the spinner or
        // button area fires no item click.
        View loading = inflater.inflate(R.layout.loading, null);
        loadingView = loading.findViewById(R.id.view_loading);
        showMoreButton = (Button) loading.findViewById(R.id.button_show_more);
        timelineListView.addFooterView(loading, null, false);
        ((TextView) findViewById(R.id.text_no_result)).setText(getString(R.string.content_no_user_schedule));
        timelineListAdapter = new UserScheduleAdapter(this);
        timelineListView.setAdapter(timelineListAdapter);
        timelineListView.setSmoothScrollbarEnabled(true);
        timelineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is not selectable, so the clicked position always maps to an adapter
                // item.
                UserStatuse timeline = (UserStatuse) timelineListAdapter.getItem(position);
                Intent intent = new Intent(UserSchedulesActivity.this, VenueSummaryActivity.class);
                intent.putExtra("guid", timeline.getLocation().getGuid());
                intent.putExtra("venue_name", timeline.getLocation().getName());
                intent.putExtra("venue_address", timeline.getLocation().getAddr());
                startActivity(intent);
            }
        });
        timelineListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is stored before showDialog so the option handler acts on the schedule
                // that was pressed.
                longclickTimeline = (UserStatuse) timelineListAdapter.getItem(position);
                showDialog(DialogId.SCHEDULE_OPTION);
                return true;
            }
        });
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreTimeline();
            }
        });
        // Seeding the timestamp here gives onResume, which runs right after onCreate, a current
        // value to check rather than 0.
        noResultView.setVisibility(View.GONE);
        updateTimestamp = System.currentTimeMillis();
        doUpdateTimeline();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        if (ActivityUtil.checkDataExpired(updateTimestamp)) {
            doUpdateTimeline();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes what onCreate set up: the adapter's observer and the sign-out receiver.
        timelineListAdapter.removeObserver();
        unregisterReceiver(signOutReceiver);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Refresh restarts from page 1; every other item goes to the superclass.
            case MenuItemId.REFRESH: {
                result = true;
                doUpdateTimeline();
                break;
            }
            default: {
                result = super.onMenuItemSelected(featureId, item);
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 2001, Menu.NONE, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
        return super.onCreateOptionsMenu(menu);
    }

    private void doUpdateTimeline() {
        // The request is ignored while a load is running, so page is never changed under a live
        // task. For example, two quick show-more taps find the first task running, and page stays
        // at 2.
        if (!ActivityUtil.checkTask(updateTimelineTask)) {
            page = 1;
            updateTimelineTask = new UpdateTimelineTask().execute();
        }
    }

    private void doMoreTimeline() {
        if (!ActivityUtil.checkTask(updateTimelineTask)) {
            page++;
            updateTimelineTask = new UpdateTimelineTask().execute();
        }
    }

    /**
     * Fetches one page of the user's schedules for the current page value and merges it into the
     * adapter on the UI thread.
     */
    private class UpdateTimelineTask extends AsyncTask<Void, Void, UserStatuseSet> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Page 1 clears the list first, so a refresh replaces the items instead of appending
            // duplicates.
            if (page == 1) {
                timelineListAdapter.clear();
                timelineListAdapter.notifyDataSetChanged();
            }
            // The button is hidden while loading, so it cannot start a second request.
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected UserStatuseSet doInBackground(Void... objects) {
            // On failure, result stays null and response carries the error; onPostExecute checks
            // response before touching result.
            UserStatuseSet result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(UserSchedulesActivity.this);
                // The request is narrowed to the "schedule" kind and the current page for the user
                // id from the intent.
                String content = agent.doEventsUserTimeline(PrefUtil.getAuthorization(UserSchedulesActivity.this), userId, page,
                        "schedule");
                logger.d(content);
                result = JsonUtil.toUserStatusesList(content);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(UserStatuseSet result) {
            if (response.isSuccess()) {
                updateTimestamp = System.currentTimeMillis();
                // Only an empty first page shows the no-result view. An empty later page adds
                // nothing, and the button then follows isHasMore.
                if (0 == result.getNumItems() && page == 1) {
                    noResultView.setVisibility(View.VISIBLE);
                } else {
                    timelineListAdapter.addAll(result.getItems());
                    timelineListAdapter.notifyDataSetChanged();
                    // The show-more button appears only while the server reports more pages.
                    if (!result.isHasMore()) {
                        showMoreButton.setVisibility(View.GONE);
                    } else {
                        showMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ActivityUtil.handleResponse(UserSchedulesActivity.this, response);
                // A failed later page undoes the increment and shows the button again so the user
                // can retry. For example, if page 3 fails, page goes back to 2, and the next tap
                // asks for 3 again. A failed first page leaves the button hidden.
                if (page > 1) {
                    showMoreButton.setVisibility(View.VISIBLE);
                    page--;
                }
            }
            // The spinner is hidden on both the success and the error path.
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back finishes this activity directly instead of using the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * showDialog builds each dialog here once and reuses it until removeDialog discards it.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DialogId.LOADING: {
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            }
            case DialogId.SCHEDULE_OPTION: {
                // The item order fixes the meaning of which below: 0 finishes, 1 deletes, and 2
                // opens the venue.
                String[] items = new String[] { getString(R.string.content_finish_schedule),
                        getString(R.string.content_delete_schedule), getString(R.string.content_view_venue) };
                dialog = new AlertDialog.Builder(UserSchedulesActivity.this)
                        .setTitle(R.string.text_option)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    doFinishSchedule();
                                } else if (which == 1) {
                                    doDeleteSchedule();
                                } else if (which == 2) {
                                    // The same three extras are sent as in the plain item click,
                                    // taken from the long-pressed schedule.
                                    Intent intent = new Intent(UserSchedulesActivity.this, VenueSummaryActivity.class);
                                    intent.putExtra("guid", longclickTimeline.getLocation().getGuid());
                                    intent.putExtra("venue_name", longclickTimeline.getLocation().getName());
                                    intent.putExtra("venue_address", longclickTimeline.getLocation().getAddr());
                                    startActivity(intent);
                                }
                                removeDialog(DialogId.OPTION);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DialogId.OPTION);
                            }
                        }).create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * A second delete is ignored while one is still running.
     */
    private void doDeleteSchedule() {
        if (!ActivityUtil.checkTask(deleteScheduleTask)) {
            deleteScheduleTask = new DeleteScheduleTask().execute();
        }
    }

    /**
     * A second finish is ignored while one is still running.
     */
    private void doFinishSchedule() {
        if (!ActivityUtil.checkTask(finishScheduleTask)) {
            finishScheduleTask = new FinishScheduleTask().execute();
        }
    }

    /**
     * Deletes the long-pressed schedule on the server and shows the loading dialog while the
     * request runs.
     */
    private class DeleteScheduleTask extends AsyncTask<Void, Void, String> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(Void... objects) {
            String result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(UserSchedulesActivity.this);
                // The schedule is identified by its location's guid, read from longclickTimeline
                // on the background thread.
                String content = agent.doLbsDeleteSchedule(PrefUtil.getAuthorization(UserSchedulesActivity.this),
                        longclickTimeline.getLocation().getGuid());
                logger.d(content);
                result = content;
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the list reloads from page 1, so the change shows up. The loading dialog
            // is removed after either outcome.
            if (response.isSuccess()) {
                Toast.makeText(UserSchedulesActivity.this, getString(R.string.text_mark_as_notgo), Toast.LENGTH_LONG).show();
                doUpdateTimeline();
            } else {
                ActivityUtil.handleResponse(UserSchedulesActivity.this, response);
            }
            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Marks the long-pressed schedule as finished, following the same flow as DeleteScheduleTask
     * but with the finish call and its own toast.
     */
    private class FinishScheduleTask extends AsyncTask<Void, Void, String> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(Void... objects) {
            String result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(UserSchedulesActivity.this);
                String content = agent.doLbsFinishSchedule(PrefUtil.getAuthorization(UserSchedulesActivity.this),
                        longclickTimeline.getLocation().getGuid());
                logger.d(content);
                result = content;
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A success toast and a reload from page 1 follow. On error,
            // ActivityUtil.handleResponse reports the failure, and the list is left as it is.
            if (response.isSuccess()) {
                Toast.makeText(UserSchedulesActivity.this, getString(R.string.text_mark_as_hasbeen), Toast.LENGTH_LONG).show();
                doUpdateTimeline();
            } else {
                ActivityUtil.handleResponse(UserSchedulesActivity.this, response);
            }
            removeDialog(DialogId.LOADING);
        }
    }

    protected void onSaveInstanceState(android.os.Bundle outState) {
        // The loading dialog is removed before state is saved, so it is not recreated without a
        // task to dismiss it. The long-pressed schedule is kept for a restored option dialog.
        removeDialog(DialogId.LOADING);
        outState.putSerializable("longclick_timeline", longclickTimeline);
        super.onSaveInstanceState(outState);
    }
}
