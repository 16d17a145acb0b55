/*
 * Shows a venue's overall ratings next to the current user's own ratings, and lets the user set
 * overall, environment, taste and service stars plus a price, then submit them. The data comes
 * either from a serialized RankingPoints extra or, when that is absent, from a background fetch.
 * Both paths end in setRankingPointsData, which fills the views and picks the button label. Every
 * change on the four editable bars reruns checkCommitStatus to enable or disable the commit
 * button. Submitting runs a second background task, and on success it returns RESULT_OK and closes
 * the screen; both tasks show the loading dialog while they run.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.RankingPoints;
import com.tendcloud.tenddata.TCAgent;

public class VenueRatingActivity extends Activity {

    /**
     * Guid extra from the launching intent; onCreate calls finish() when it is empty, and both
     * tasks send it as the venue key.
     */
    private String venueId;
    /**
     * Holds the data the screen renders, filled from the "data" extra or by
     * UpdateVenueRankingPointsTask before setRankingPointsData reads it.
     */
    private RankingPoints rankingPoints;

    private TextView textScore;
    private TextView textAvgCost;
    private TextView textEnv;
    private TextView textTaste;
    private TextView textService;

    private RatingBar ratingScore;

    private TextView textRatingAvg;
    private TextView textRatingEnv;
    private TextView textRatingTaste;
    private TextView textRatingService;

    private RatingBar ratingAvg;
    private RatingBar ratingEnv;
    private RatingBar ratingTaste;
    private RatingBar ratingService;

    private EditText textPrice;

    private Button commitButton;

    private final Logger logger = Logger.getInstance(getClass());

    /**
     * One shared instance is registered on all four editable bars, so any rating change rechecks
     * whether commit may be enabled.
     */
    private RatingBarOnChangeListener ratingBarOnChangeListener;

    /**
     * Kept so doUpdateRankingPoints can pass the previous task to ActivityUtil.checkTask before
     * starting another.
     */
    private AsyncTask<Void, Void, RankingPoints> updateVenueRankingPointsTask;

    /**
     * Kept so doUpdateVenueRankingRateTask can pass the previous submission to
     * ActivityUtil.checkTask before starting another.
     */
    private AsyncTask<Void, Void, Void> updateVenueRankingRateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.venue_rating);

        textScore = (TextView) findViewById(R.id.text_score);
        textAvgCost = (TextView) findViewById(R.id.text_avg_cost);
        textEnv = (TextView) findViewById(R.id.text_env);
        textTaste = (TextView) findViewById(R.id.text_taste);
        textService = (TextView) findViewById(R.id.text_service);

        ratingScore = (RatingBar) findViewById(R.id.rating_score);

        textRatingAvg = (TextView) findViewById(R.id.text_rating_avg);
        textRatingEnv = (TextView) findViewById(R.id.text_rating_env);
        textRatingTaste = (TextView) findViewById(R.id.text_rating_taste);
        textRatingService = (TextView) findViewById(R.id.text_rating_service);

        ratingAvg = (RatingBar) findViewById(R.id.rating_avg);
        ratingEnv = (RatingBar) findViewById(R.id.rating_env);
        ratingTaste = (RatingBar) findViewById(R.id.rating_taste);
        ratingService = (RatingBar) findViewById(R.id.rating_service);

        textPrice = (EditText) findViewById(R.id.text_price);

        commitButton = (Button) findViewById(R.id.button_commit);

        venueId = getIntent().getStringExtra("guid");
        if (TextUtils.isEmpty(venueId)) {
            finish();
        }

        rankingPoints = (RankingPoints) getIntent().getSerializableExtra("data");

        ratingBarOnChangeListener = new RatingBarOnChangeListener();

        ratingAvg.setOnRatingBarChangeListener(ratingBarOnChangeListener);
        ratingEnv.setOnRatingBarChangeListener(ratingBarOnChangeListener);
        ratingTaste.setOnRatingBarChangeListener(ratingBarOnChangeListener);
        ratingService.setOnRatingBarChangeListener(ratingBarOnChangeListener);

        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doUpdateVenueRankingRateTask();
            }
        });

        // With no data supplied, the fields stay empty until the fetch completes; that path also
        // ends in setRankingPointsData.
        if (rankingPoints == null) {
            doUpdateRankingPoints();
        } else {
            setRankingPointsData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TCAgent.onResume(this);
    };

    @Override
    protected void onPause() {
        super.onPause();

        TCAgent.onPause(this);
    }

    /**
     * Only DialogId.LOADING is built here; the tasks show it in onPreExecute and remove it in
     * onPostExecute, and removeDialog discards it so the next showDialog builds it anew.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private void setRankingPointsData() {
        // The button starts disabled; checkCommitStatus at the end re-enables it if the filled-in
        // bars already qualify.
        commitButton.setEnabled(false);

        // The cast makes the halving a float division, so an average of 7 shows 3.5 stars.
        ratingScore.setRating((float) rankingPoints.getLocationAvgRating() / 2);
        textScore.setText(toPointString(rankingPoints.getLocationAvgRating()) + " ("
                + getString(R.string.text_people_rating, rankingPoints.getLocationPeopleRating()) + ") ");
        // toPointString turns a zero value into an empty string, so a zero price shows only the
        // label and colon.
        textAvgCost.setText(getString(R.string.text_avg_cost) + ": " + toPointString(rankingPoints.getLocationPriceRating()));

        // 如果得分不小于0，则显示，否则隐藏
        setUserRatingText(textEnv, R.string.text_env, rankingPoints.getLocationEnvRating());
        setUserRatingText(textTaste, R.string.text_taste, rankingPoints.getLocationTasteRating());
        setUserRatingText(textService, R.string.text_service, rankingPoints.getLocationServiceRating());

        // 如果得分不小于0，则显示，否则隐藏
        setUserRatingBar(ratingAvg, textRatingAvg, rankingPoints.getUserAvgRating());
        setUserRatingBar(ratingEnv, textRatingEnv, rankingPoints.getUserEnvRating());
        setUserRatingBar(ratingTaste, textRatingTaste, rankingPoints.getUserTasteRating());
        setUserRatingBar(ratingService, textRatingService, rankingPoints.getUserServiceRating());

        // A zero user price leaves the field empty rather than showing 0.
        textPrice.setText(toPointString(rankingPoints.getUserPriceRating()));

        // 判断按钮的内容，只有用户的各项评分都不大于0才是提交，否则是更新。
        if (rankingPoints.getUserAvgRating() <= 0 && rankingPoints.getUserEnvRating() <= 0
                && rankingPoints.getUserTasteRating() <= 0 && rankingPoints.getUserServiceRating() <= 0
                && rankingPoints.getUserPriceRating() <= 0) {
            commitButton.setText(R.string.text_confirm);
        } else {
            commitButton.setText(R.string.text_update);
        }
        // The bars were set in code above, so this call evaluates them once to give the button its
        // correct starting state.
        checkCommitStatus();
    }

    /**
     * Negative points hide the row; zero still shows the label, but with an empty value, because
     * toPointString maps 0 to "".
     */
    private void setUserRatingText(TextView textView, int resId, double point) {
        if (point >= 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(resId) + ": " + toPointString(point));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setUserRatingBar(RatingBar ratingBar, TextView textView, int point) {
        if (point >= 0) {
            ratingBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            // The integer division happens before setRating, so 8 gives 4 stars and 7 gives 3.
            ratingBar.setRating(point / 2);
        } else {
            ratingBar.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Zero maps to an empty string; any other value, including a negative one, is printed as is.
     */
    private String toPointString(int point) {
        return point == 0 ? "" : String.valueOf(point);
    }

    /**
     * Same rule for doubles: 0.0 gives "" and 4.5 gives "4.5".
     */
    private String toPointString(double point) {
        return point == 0 ? "" : String.valueOf(point);
    }

    /**
     * Enabled only when the overall bar is above zero and each of environment, taste and service
     * is either hidden or above zero. For example, overall 3, environment hidden, taste 2 and
     * service 0 but visible keeps the button disabled until service is rated.
     */
    private void checkCommitStatus() {
        if (ratingAvg.getRating() > 0 && (ratingEnv.getVisibility() != View.VISIBLE || ratingEnv.getRating() > 0)
                && (ratingTaste.getVisibility() != View.VISIBLE || ratingTaste.getRating() > 0)
                && (ratingService.getVisibility() != View.VISIBLE || ratingService.getRating() > 0)) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    private void doUpdateRankingPoints() {
        // A new fetch starts only when ActivityUtil.checkTask returns false for the stored task.
        if (!ActivityUtil.checkTask(updateVenueRankingPointsTask)) {
            updateVenueRankingPointsTask = new UpdateVenueRankingPointsTask().execute();
        }
    }

    private void doUpdateVenueRankingRateTask() {
        // The same guard stops repeated taps on the commit button from starting another submission
        // while checkTask returns true for the stored one.
        if (!ActivityUtil.checkTask(updateVenueRankingRateTask)) {
            updateVenueRankingRateTask = new UpdateVenueRankingRateTask().execute();
        }
    }

    /**
     * Ignores which bar changed and whether the user moved it; every change triggers the same full
     * check.
     */
    private class RatingBarOnChangeListener implements RatingBar.OnRatingBarChangeListener {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            checkCommitStatus();
        }
    }

    private class UpdateVenueRankingPointsTask extends AsyncTask<Void, Void, RankingPoints> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter after the
         * former returns, so it is set when read.
         */
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected RankingPoints doInBackground(Void... arg0) {
            RankingPoints rankingPoints = null;
            try {
                APIAgent apiAgent = ActivityUtil.getAgent(VenueRatingActivity.this);
                // The reply is logged at debug level and then parsed; any exception from the call
                // or the parse becomes an error response with a null result.
                String result = apiAgent.doVenueRankingPoints(PrefUtil.getAuthorization(VenueRatingActivity.this), venueId);
                logger.d(result);
                rankingPoints = JsonUtil.toRankingPoints(result);

                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return rankingPoints;
        }

        @Override
        protected void onPostExecute(RankingPoints result) {
            if (response.isSuccess()) {
                // Replaces the activity's field with the fetched data before rendering.
                rankingPoints = result;
                setRankingPointsData();
            } else {
                ActivityUtil.handleResponse(VenueRatingActivity.this, response);
            }
            // Runs on both branches, so the loading dialog is removed whether the fetch succeeded
            // or not.
            removeDialog(DialogId.LOADING);
        }
    }

    private class UpdateVenueRankingRateTask extends AsyncTask<Void, Void, Void> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                APIAgent apiAgent = ActivityUtil.getAgent(VenueRatingActivity.this);
                // The int casts truncate the star values, so 3.5 stars is sent as 3; the price
                // goes as the raw text of the field, which may be empty.
                String result = apiAgent.doVenueRankingRate(PrefUtil.getAuthorization(VenueRatingActivity.this), venueId,
                        (int) ratingAvg.getRating(), (int) ratingEnv.getRating(), (int) ratingTaste.getRating(), (int) ratingService.getRating(),
                        textPrice.getText().toString());
                logger.d(result);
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
                Toast.makeText(VenueRatingActivity.this, getString(R.string.message_rating_success), Toast.LENGTH_LONG).show();
                // RESULT_OK tells the caller a rating was saved before the screen closes.
                setResult(RESULT_OK);
                finish();
            } else {
                ActivityUtil.handleResponse(VenueRatingActivity.this, response);
            }
            removeDialog(DialogId.LOADING);
        }
    }
}
