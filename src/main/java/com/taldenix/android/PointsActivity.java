/*
 * Shows one user's points and rankings, for this week and for all time, each split into friends,
 * city and all users. onCreate binds the views, reads the user from the launching intent, wires
 * the six ranking rows to open LeaderboardActivity, and then starts UpdatePointsTask. That task
 * shows a loading dialog, fetches and parses the ranking off the UI thread, then either fills the
 * views or hands the error to ActivityUtil and closes the screen. The points area is laid out
 * vertically in portrait and horizontally in landscape, set both on resume and on configuration
 * change.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.model.PointsRanking;
import com.taldenix.android.nativeapp.model.User;
import com.tendcloud.tenddata.TCAgent;

public class PointsActivity extends Activity {

    /**
     * Used by the background task to log the raw response JSON and any exception.
     */
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Dialog id handled in onCreateDialog; shown in onPreExecute and removed in onPostExecute and
     * onSaveInstanceState.
     */
    protected static final int DIALOG_SHOW_LOADING = 1001;

    /* Header */
    private TextView userPointsHeaderText;

    /* Points information area */
    private LinearLayout pointsLayout;

    /* Section this week */
    private TextView pointsOfWeekText;

    private TextView rankingWeekFriendText;

    private TextView rankingWeekCityText;

    private TextView rankingWeekAllText;

    private LinearLayout rankingWeekFriendLayout;

    private LinearLayout rankingWeekCityLayout;

    private LinearLayout rankingWeekAllLayout;

    /* Section all time */
    private TextView pointsOfAllText;

    private TextView rankingAllFriendText;

    private TextView rankingAllCityText;

    private TextView rankingAllAllText;

    private LinearLayout rankingAllFriendLayout;

    private LinearLayout rankingAllCityLayout;

    private LinearLayout rankingAllAllLayout;

    private ExitReceiver signOutReceiver;

    /**
     * Set in onCreate from the "user" extra, then read by every click listener and on the
     * background thread by UpdatePointsTask.
     */
    private String userId;

    /**
     * Kept so doUpdatePoints can ask ActivityUtil.checkTask about the last task before starting
     * another.
     */
    private AsyncTask<Void, Void, PointsRanking> updatePointsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the exit filter here and unregistered in onDestroy; the two calls must
        // stay paired.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        /* Set layout */
        setContentView(R.layout.points);
        /* Scan layout */
        /* Header */
        userPointsHeaderText = (TextView) findViewById(R.id.text_user_points_header);
        /* Points information area */
        pointsLayout = (LinearLayout) findViewById(R.id.layout_points);
        /* Section this week */
        pointsOfWeekText = (TextView) findViewById(R.id.text_points_of_week);
        rankingWeekFriendText = (TextView) findViewById(R.id.text_ranking_week_friends);
        rankingWeekCityText = (TextView) findViewById(R.id.text_ranking_week_city);
        rankingWeekAllText = (TextView) findViewById(R.id.text_ranking_week_all);
        rankingWeekFriendLayout = (LinearLayout) findViewById(R.id.layout_ranking_week_friend);
        rankingWeekCityLayout = (LinearLayout) findViewById(R.id.layout_ranking_week_city);
        rankingWeekAllLayout = (LinearLayout) findViewById(R.id.layout_ranking_week_all);
        /* Section all time */
        pointsOfAllText = (TextView) findViewById(R.id.text_points_of_all);
        rankingAllFriendText = (TextView) findViewById(R.id.text_ranking_all_friends);
        rankingAllCityText = (TextView) findViewById(R.id.text_ranking_all_city);
        rankingAllAllText = (TextView) findViewById(R.id.text_ranking_all_all);
        rankingAllFriendLayout = (LinearLayout) findViewById(R.id.layout_ranking_all_friend);
        rankingAllCityLayout = (LinearLayout) findViewById(R.id.layout_ranking_all_city);
        rankingAllAllLayout = (LinearLayout) findViewById(R.id.layout_ranking_all_all);
        /* Set header */
        User user = (User)getIntent().getSerializableExtra("user");
        // The "user" extra is required: if it is absent, getSerializableExtra returns null and
        // this line throws a NullPointerException.
        userId = user.getId();
        // The nick and the name are both passed to DataUtil.getAlternativeString, and its result
        // fills the header format string.
        userPointsHeaderText.setText(getString(R.string.content_user_points_header,
                DataUtil.getAlternativeString(user.getNick(), user.getName())));
        /* Set item listener; tab 0 is this week, tab 1 is all time */
        rankingWeekFriendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All six listeners build the same intent and differ only in the tab and the
                // category. For example, the week city row sends tab 0 with "rank_city_value".
                Intent intent = new Intent(PointsActivity.this, LeaderboardActivity.class);
                intent.putExtra("uid", userId);
                intent.putExtra("set_default_tab_key", 0);
                intent.putExtra("rank_category_type_key", "rank_friend_value");
                startActivity(intent);
            }
        });

        rankingWeekCityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointsActivity.this, LeaderboardActivity.class);
                intent.putExtra("uid", userId);
                intent.putExtra("set_default_tab_key", 0);
                intent.putExtra("rank_category_type_key", "rank_city_value");
                startActivity(intent);
            }
        });

        rankingWeekAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointsActivity.this, LeaderboardActivity.class);
                intent.putExtra("uid", userId);
                intent.putExtra("set_default_tab_key", 0);
                intent.putExtra("rank_category_type_key", "rank_all_value");
                startActivity(intent);
            }
        });

        // The all-time rows send tab 1, so the all-time friends row sends tab 1 with
        // "rank_friend_value".
        rankingAllFriendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointsActivity.this, LeaderboardActivity.class);
                intent.putExtra("uid", userId);
                intent.putExtra("set_default_tab_key", 1);
                intent.putExtra("rank_category_type_key", "rank_friend_value");
                startActivity(intent);
            }
        });

        rankingAllCityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointsActivity.this, LeaderboardActivity.class);
                intent.putExtra("uid", userId);
                intent.putExtra("set_default_tab_key", 1);
                intent.putExtra("rank_category_type_key", "rank_city_value");
                startActivity(intent);
            }
        });

        rankingAllAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointsActivity.this, LeaderboardActivity.class);
                intent.putExtra("uid", userId);
                intent.putExtra("set_default_tab_key", 1);
                intent.putExtra("rank_category_type_key", "rank_all_value");
                startActivity(intent);
            }
        });

        // Started last, because the task reads userId and its result is written into the views
        // bound above.
        doUpdatePoints();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; leaving it out would leak the receiver
        // once the activity is destroyed.
        unregisterReceiver(signOutReceiver);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Only the loading dialog is built here; any other id falls through to the platform
        // default.
        switch (id) {
        case DIALOG_SHOW_LOADING:
            dialog = DialogFactory.createLoadingDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        boolean ret;

        switch (KeyCode) {
        // Back finishes the activity and returns true, so the event is consumed; every other key
        // goes to the default handling.
        case KeyEvent.KEYCODE_BACK:
            finish();
            ret = true;
            break;
        default:
            ret = super.onKeyDown(KeyCode, event);
            break;
        }
        return ret;
    }

    private void doUpdatePoints() {
        // A new task starts only when checkTask returns false for the stored one, and the new task
        // replaces the stored reference.
        if (!ActivityUtil.checkTask(updatePointsTask)) {
            updatePointsTask = new UpdatePointsTask().execute();
        }
    }

    /**
     * Show area points and ranking.
     *
     * @param pointsRanking Points and ranking of the specific user.
     */
    private void showPointsRanking(PointsRanking pointsRanking) {
        /* Show points this week */
        pointsOfWeekText.setText(pointsRanking.getPointsWeek());
        // The week and all-time sections mirror each other. Each reads its three ranks from its
        // own nested ranking object, so both getRankingWeek and getRankingAll must be non-null.
        rankingWeekFriendText.setText(pointsRanking.getRankingWeek().getRankingFriends());
        rankingWeekCityText.setText(pointsRanking.getRankingWeek().getRankingCity());
        rankingWeekAllText.setText(pointsRanking.getRankingWeek().getRankingAll());
        /* Show all time points */
        pointsOfAllText.setText(pointsRanking.getPointsAll());
        rankingAllFriendText.setText(pointsRanking.getRankingAll().getRankingFriends());
        rankingAllCityText.setText(pointsRanking.getRankingAll().getRankingCity());
        rankingAllAllText.setText(pointsRanking.getRankingAll().getRankingAll());
    }

    /* 加一个屏幕旋转 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The platform calls this only when the activity handles configuration changes itself;
        // otherwise it is recreated and onResume applies the same rule. Orientations other than
        // portrait and landscape leave the layout unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            pointsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired with TCAgent.onPause in onPause.
        TCAgent.onResume(this);

        // Re-applies the orientation rule on every resume, so the layout matches the current
        // screen after creation or after returning from another activity.
        final int currentOrientation = getBaseContext().getResources().getConfiguration().orientation;

        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            pointsLayout.setOrientation(LinearLayout.VERTICAL);
        }

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics session started in onResume.
        TCAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Removes the managed loading dialog before state is saved, so it is not restored on a
        // recreated instance.
        removeDialog(DIALOG_SHOW_LOADING);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs its three steps in order: show the dialog on the UI thread, fetch and parse in the
     * background, then render or fail on the UI thread. The response field carries the outcome
     * between the last two steps.
     */
    private class UpdatePointsTask extends AsyncTask<Void, Void, PointsRanking> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these one after the
         * other, so onPostExecute sees the value written in the background.
         */
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_SHOW_LOADING);
        }

        @Override
        protected PointsRanking doInBackground(Void... objects) {
            String responseJson;
            // Stays null whenever any step below throws, and it is returned as null in that case.
            PointsRanking userPointsAndRank = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(PointsActivity.this);
                // The request needs both the stored authorization from PrefUtil and the id of the
                // user being viewed.
                responseJson = agent.doPointsRankingOfUser(PrefUtil
                        .getAuthorization(PointsActivity.this), userId);
                logger.d(responseJson);
                userPointsAndRank = JsonUtil.toPointsRanking(responseJson);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return userPointsAndRank;
        }

        @Override
        protected void onPostExecute(PointsRanking result) {
            // On success the views are filled. On failure ActivityUtil handles the error and the
            // activity finishes, so a failed load never leaves an empty screen open.
            if (response.isSuccess()) {
                showPointsRanking(result);
            } else {
                ActivityUtil.handleResponse(PointsActivity.this, response);
                finish();
            }
            // Runs in both branches, including after finish(), so the loading dialog never
            // outlives the task.
            removeDialog(DIALOG_SHOW_LOADING);
        }
    }
}
