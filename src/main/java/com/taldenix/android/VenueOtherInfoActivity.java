/*
 * Shows a venue's detail screen built from a Venue and a VenueSummary passed as intent extras, and
 * finishes at once if either is missing. onCreate fills the name, address, categories, phones,
 * wifi password, route link and visit counts from those extras, then starts background tasks for
 * the user's check-in history and the venue's rating points. The venue field is shared by the
 * click handlers and all three AsyncTasks, while rankingPoints is written only by the ranking task
 * and gates opening the rating screen. Saving a new wifi password goes through its own task, which
 * sets RESULT_OK on success. The exit receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.RankingPoints;
import com.taldenix.android.nativeapp.model.UserStatuse;
import com.taldenix.android.nativeapp.model.UserStatuseSet;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.nativeapp.model.VenueSummary;
import com.tendcloud.tenddata.TCAgent;

import java.io.InputStream;
import java.util.List;

public class VenueOtherInfoActivity extends Activity {
    private final Logger logger = Logger.getInstance(getClass());

    private ImageView categoryImage;
    private TextView titleTv;
    private TextView addrTv;
    private TextView catTv;
    /**
     * Registered in onCreate before the extras are checked, so it exists even when the activity
     * finishes early and onDestroy can unregister it.
     */
    private ExitReceiver signOutReceiver;
    private RelativeLayout layoutTelB;
    private RelativeLayout layoutTelA;
    private ImageView layoutTelBDivier;
    private TextView telTv_a;
    private TextView telTv_b;
    private View layoutRating;
    private TextView totalRatingTv;
    private RatingBar totalRatingBar;
    private TextView avgTv;
    private RelativeLayout layoutRouteGuide;
    private TextView wifiPwdTv;
    private RelativeLayout layoutWifi;
    private TextView userHistoryTv;
    private TextView totalNumTv;
    private TextView totalCITv;
    private TextView plannedTv;
    /**
     * Read by the click handlers and by every background task for its guid, so it must be non-null
     * once onCreate gets past the extras check.
     */
    private Venue venue;
    private TextView lastDatetimeTv;
    /**
     * Stays null until a ranking task succeeds; the rating click handler opens nothing while it is
     * null.
     */
    private RankingPoints rankingPoints;
    private VenueSummary venueSummary;
    private RemoteResourceManager remoteResourceManager;

    /**
     * Each task field keeps the last started task so the matching starter method can ask
     * ActivityUtil.checkTask about it before launching another.
     */
    private AsyncTask<Void, Void, UserStatuseSet> updateUserHistoryTask;
    private AsyncTask<?, ?, ?> updateVenueWifiPwdTask;
    private AsyncTask<Void, Void, RankingPoints> updateVenueRankingPointsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        // This cast requires the application object to be a TaldeNixApplication.
        remoteResourceManager = ((TaldeNixApplication) getApplicationContext()).getRemoteResourceManager();
        setContentView(R.layout.venue_other_info);
        categoryImage = (ImageView) findViewById(R.id.venue_category_img);
        titleTv = (TextView) findViewById(R.id.text_venue_title);
        addrTv = (TextView) findViewById(R.id.text_venue_addr);
        catTv = (TextView) findViewById(R.id.text_venue_cat);
        layoutTelA = (RelativeLayout) findViewById(R.id.layout_tel_a);
        layoutTelB = (RelativeLayout) findViewById(R.id.layout_tel_b);
        layoutTelBDivier = (ImageView) findViewById(R.id.layout_tel_b_divider);
        telTv_a = (TextView) findViewById(R.id.text_venue_tel_a);
        telTv_b = (TextView) findViewById(R.id.text_venue_tel_b);
        layoutRating = findViewById(R.id.layout_rating);
        totalRatingTv = (TextView) findViewById(R.id.text_total_rating);
        totalRatingBar = (RatingBar) findViewById(R.id.rating_score);
        avgTv = (TextView) findViewById(R.id.text_venue_avg_price);
        layoutRouteGuide = (RelativeLayout) findViewById(R.id.layout_route_guide);
        View layoutRouteGuideDivider = findViewById(R.id.layout_route_guide_divider);
        layoutWifi = (RelativeLayout) findViewById(R.id.layout_wifi);
        wifiPwdTv = (TextView) findViewById(R.id.text_venue_wifi_pwd);
        userHistoryTv = (TextView) findViewById(R.id.text_user_history);
        lastDatetimeTv = (TextView) findViewById(R.id.text_user_last_datetime);
        totalNumTv = (TextView) findViewById(R.id.text_total_num);
        totalCITv = (TextView) findViewById(R.id.text_num_checkin_here);
        plannedTv = (TextView) findViewById(R.id.text_num_plan_come_here);
        venue = (Venue) getIntent().getSerializableExtra("venue");
        venueSummary = (VenueSummary) getIntent().getSerializableExtra("venue_summary");
        // Both extras are required because every later step reads them; finishing here skips all
        // view setup and task launches.
        if (venue == null || venueSummary == null) {
            finish();
            return;
        }
        // getUri returns null when the venue has no categories or the first category has no icon,
        // leaving the layout's default image.
        String venue_icon_str = getUri(venue);
        if (venue_icon_str != null) {
            InputStream in = null;
            if (getCacheImageIuputStream(venue_icon_str) == null) {
                in = null;
            } else {
                in = getCacheImageIuputStream(venue_icon_str);
            }
            // The stream comes only from the remote resource cache; nothing is downloaded here, so
            // an image not yet cached just logs and keeps the default.
            if (in != null) {
                categoryImage.setImageBitmap(BitmapFactory.decodeStream(in));
            } else {
                logger.d("Cant found cached img for categoryImage");
            }
        }
        titleTv.setText(venue.getName());
        if (!TextUtils.isEmpty(venue.getAddr())) {
            addrTv.setText(venue.getAddr());
        }
        // Category names are joined with a trailing space each, e.g. two categories give "Cafe Bar
        // " before formatting into R.string.venue_cat.
        String categoryString = "";
        if (venue.getCategories().size() > 0) {
            for (VenueCategory vc : venue.getCategories())
                categoryString += vc.getName() + " ";
            logger.d("venue category: " + categoryString);
            catTv.setText(getString(R.string.venue_cat, categoryString));
        } else
            catTv.setText(getString(R.string.venue_cat, getString(R.string.default_val_na)));
        // The phone field may hold several numbers separated by single spaces; "123 456" splits
        // into two and shows both rows.
        if (!TextUtils.isEmpty(venue.getTel())) {
            String[] telArr = venue.getTel().split(" ");
            logger.d("tel num: " + telArr.length);
            for (int i = 0; i < telArr.length; ++i)
                logger.d("tel " + i + ": " + telArr[i]);
            // One number hides the second row and its divider; two numbers show both rows; any
            // other count leaves the row visibility as the layout defines it.
            if (telArr.length > 0 && telArr.length == 1) {
                telTv_a.setText(telArr[0]);
                layoutTelB.setVisibility(View.GONE);
                layoutTelBDivier.setVisibility(View.GONE);
            }
            if (telArr.length == 2) {
                telTv_a.setText(telArr[0]);
                telTv_b.setText(telArr[1]);
                layoutTelB.setVisibility(View.VISIBLE);
                layoutTelBDivier.setVisibility(View.VISIBLE);
            }
        } else {
            // With no phone at all the arrow is hidden, but the first row keeps its click listener
            // and shows whatever text the layout gives it.
            findViewById(R.id.telArrow).setVisibility(View.GONE);

        }
        layoutTelA.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                perfromDial(telTv_a.getText().toString());
            }

        });
        // The second row gets a listener only when the split above made it visible, so a hidden
        // row never dials.
        if (layoutTelB.getVisibility() == View.VISIBLE) {
            layoutTelB.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    perfromDial(telTv_b.getText().toString());
                }
            });
        }
        layoutRating.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (rankingPoints != null) {
                    Intent intent = new Intent(VenueOtherInfoActivity.this, VenueRatingActivity.class);
                    intent.putExtra("guid", venue.getGuid());
                    intent.putExtra("data", rankingPoints);
                    startActivityForResult(intent, RequestCodeId.VENUE_RATING);
                }
            }
        });
        // Without geo data the route row and its divider are hidden and made unclickable, since
        // the map screen reads venue.getGeo().
        if (venue.getGeo() == null) {
            layoutRouteGuideDivider.setVisibility(View.GONE);
            layoutRouteGuide.setVisibility(View.GONE);
            layoutRouteGuide.setClickable(false);
            layoutRouteGuide.setFocusable(false);
        } else {
            layoutRouteGuideDivider.setVisibility(View.VISIBLE);
            layoutRouteGuide.setVisibility(View.VISIBLE);
            layoutRouteGuide.setClickable(true);
            layoutRouteGuide.setFocusable(true);
            layoutRouteGuide.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // The map opens only when getMobileTypeNetworkProxy returns null; any non-null
                    // proxy shows a toast instead.
                    if (NetworkUtil.getMobileTypeNetworkProxy(VenueOtherInfoActivity.this) == null) {
                        Intent intent = new Intent(VenueOtherInfoActivity.this, VenueRouteMapActivity.class);
                        intent.putExtra("venue", venue);
                        intent.putExtra("in_cn", venue.getGeo().isPrc());
                        startActivity(intent);
                    } else {
                        Toast.makeText(VenueOtherInfoActivity.this, getString(R.string.message_disable_for_wap),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        logger.d("Wifi : " + venue.getWifi());
        // An empty wifi value keeps the layout's default text and colour; the dialog compares that
        // text with R.string.default_val_na to decide whether to prefill.
        if (!TextUtils.isEmpty(venue.getWifi())) {
            wifiPwdTv.setText(venue.getWifi());
            wifiPwdTv.setTextColor(Color.BLACK);
        }
        layoutWifi.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                getWifiEditDialog(wifiPwdTv.getText().toString()).show();
            }
        });
        // A zero count and a non-zero count both become their decimal string, e.g. 0 gives "0" and
        // 12 gives "12".
        String totalNum = "";
        if (venueSummary.getNumCheckinUsers() == 0) {
            totalNum = "0";
        } else {
            totalNum = String.valueOf(venueSummary.getNumCheckinUsers());
        }
        totalNumTv.setText(totalNum);
        String totalCINum = "";
        if (venueSummary.getNumCheckins() == 0) {
            totalCINum = "0";
        } else {
            totalCINum = String.valueOf(venueSummary.getNumCheckins());
        }
        totalCITv.setText(totalCINum);
        String plannedNum = venueSummary.getNumSchedules() == 0 ? "0" : String.valueOf(venueSummary.getNumSchedules());
        plannedTv.setText(plannedNum);
        // The two background loads start only after all views are bound, because their
        // onPostExecute methods write into those views.
        getUserHistory();
        doUpdateRankingPoints();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the rating screen reloads the ranking points so the bar and
        // average price show the new values.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodeId.VENUE_RATING) {
            doUpdateRankingPoints();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a fresh dialog on each click, prefilling the current password unless the shown text
     * equals the N/A placeholder, ignoring case.
     */
    private Dialog getWifiEditDialog(final String pwdString) {
        final Dialog dialog = new Dialog(VenueOtherInfoActivity.this);
        dialog.setContentView(R.layout.venue_info_edit_dialog);
        dialog.setTitle(R.string.input_wifi_pwd);
        final EditText wifiEdit = (EditText) dialog.findViewById(R.id.edit_venue_wifi);
        if (!pwdString.equalsIgnoreCase(getString(R.string.default_val_na))) {
            wifiEdit.setText(pwdString);
        }
        dialog.findViewById(R.id.okButton).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Empty input only shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(wifiEdit.getText().toString())) {
                    Toast.makeText(getBaseContext(), getString(R.string.wifi_pwd_cant_empty), Toast.LENGTH_SHORT).show();
                } else {
                    // The flag ends true only if every character passes; the loop breaks on the
                    // first bad one, e.g. "ab c" fails at the space (32).
                    boolean WIFI_PWD_VALID = false;
                    char[] charArr = wifiEdit.getText().toString().toCharArray();
                    for (char c : charArr) {
                        logger.d(c + " : " + (int) c);
                        // Only printable ASCII from '!' (33) to '~' (126) is accepted; space is not.
                        if (c >= 33 && c <= 126) {
                            WIFI_PWD_VALID = true;
                        } else {
                            WIFI_PWD_VALID = false;
                            break;
                        }
                    } // end for
                    // On success the update task is started and the dialog closes at once;
                    // wifiPwdTv changes only later, when the server call succeeds.
                    if (WIFI_PWD_VALID) {
                        logger.d(wifiEdit.getText().toString());
                        doUpdateVenueWifiPwd(wifiEdit.getText().toString());
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.wifi_pwd_format_problem),
                                Toast.LENGTH_SHORT).show();
                        wifiEdit.requestFocus();
                        // Selecting the whole text after a format error lets the user retype it in
                        // one step.
                        wifiEdit.setSelection(0, wifiEdit.getText().length());
                    }
                } // end if
            }
        });
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @SuppressWarnings("unused")
    private void dontKnowWhat2Do() {
    }

    /**
     * Skips empty text and the N/A placeholder; otherwise ACTION_DIAL opens the dialer with the
     * number filled in but does not place the call.
     */
    protected void perfromDial(String numberString) {
        if (numberString.equals("") || numberString.equalsIgnoreCase(getString(R.string.default_val_na)))
            return;
        else {
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numberString));
            startActivity(dial);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause pass this activity to TCAgent in step with the activity lifecycle.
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
        // Pairs with the registration in onCreate, which runs on every create, including the
        // early-finish path.
        unregisterReceiver(signOutReceiver);
    }

    // AsyncTask
    private void getUserHistory() {
        // A new task is created only when checkTask returns false for the stored reference, which
        // starts out null.
        if (!ActivityUtil.checkTask(updateUserHistoryTask))
            updateUserHistoryTask = new UpdateUserHistoryTask().execute();
    }

    private void doUpdateVenueWifiPwd(String pwdString) {
        if (!ActivityUtil.checkTask(updateVenueWifiPwdTask))
            updateVenueWifiPwdTask = new UpdateVenueWifiPwdTask().execute(pwdString);
    }

    private void doUpdateRankingPoints() {
        if (!ActivityUtil.checkTask(updateVenueRankingPointsTask)) {
            updateVenueRankingPointsTask = new UpdateVenueRankingPointsTask().execute();
        }
    }

    /**
     * Sends the new password for this venue's guid and passes that same password through to
     * onPostExecute, so the label shows exactly what was sent.
     */
    private class UpdateVenueWifiPwdTask extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible on the UI thread.
         */
        private ResponseMessage response;

        @Override
        protected String doInBackground(String... params) {
            APIAgent agent = ActivityUtil.getAgent(VenueOtherInfoActivity.this);
            try {
                String json = agent.doUpdateVenueWifiPwd(PrefUtil.getAuthorization(VenueOtherInfoActivity.this),
                        venue.getGuid(), params[0]);
                logger.d(json);
                // Success here means only that the API call did not throw; the returned JSON is
                // logged but not parsed.
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                logger.d(e.toString());
                response = ResponseMessage.getErrorResponseMessage(e);
            }
            // The input is returned whether or not the call failed; onPostExecute uses the
            // response flag, not this value, to decide what to show.
            return params[0];
        }

        @Override
        protected void onPostExecute(String pwdString) {
            super.onPostExecute(pwdString);
            if (response.isSuccess()) {
                wifiPwdTv.setText(pwdString);
                Toast.makeText(getBaseContext(), getString(R.string.venue_wifi_pwd_update_success), Toast.LENGTH_SHORT)
                        .show();
                // Lets the caller of this screen see that the venue data changed.
                setResult(Activity.RESULT_OK); // 更改wifi成功之后通知上一页面刷新
            } else {
                ActivityUtil.handleResponse(VenueOtherInfoActivity.this, response);
            }
        }
    }

    private class UpdateUserHistoryTask extends AsyncTask<Void, Void, UserStatuseSet> {

        /**
         * Filled in doInBackground and read in onPostExecute, which is why onPostExecute checks it
         * before using result.
         */
        private ResponseMessage response;

        private UserStatuseSet userStatuseSet;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserStatuseSet doInBackground(Void... params) {
            try {
                APIAgent agent = ActivityUtil.getAgent(VenueOtherInfoActivity.this);
                String json = agent.getUserHistoryAtVenue(PrefUtil.getAuthorization(VenueOtherInfoActivity.this),
                        venue.getGuid(), PrefUtil.getUserId(VenueOtherInfoActivity.this));
                // Parses the history for the current user id at this venue; a parse error lands in
                // the same catch as a network error.
                userStatuseSet = JsonUtil.toUserStatusesList(json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            // Returns null when the call or parsing throws; onPostExecute reads the result only on
            // success.
            return userStatuseSet;
        }

        @Override
        protected void onPostExecute(UserStatuseSet result) {
            super.onPostExecute(result);
            if (response.isSuccess()) {
                // Needs a non-zero count and at least one item, because the newest entry's time
                // comes from index 0 of the items.
                if (result.getNumItems() != 0 && result.getItems() != null && result.getItems().size() >= 1) {
                    String relativeTime = ((UserStatuse) result.getItems().get(0)).getCreatedOn().toString();
                    logger.d("last check-in:" + relativeTime);
                    userHistoryTv.setVisibility(View.VISIBLE);
                    // The count shown comes from getNumItems, not from the list size, so it can
                    // exceed the number of items returned.
                    userHistoryTv.setText(getString(R.string.text_been_here_num, result.getNumItems()));
                    lastDatetimeTv.setTextColor(Color.parseColor("#FF000000"));
                    lastDatetimeTv.setTextSize(20);
                    // The creation time is turned into its string form and then into a relative
                    // date for display, in black at size 20.
                    lastDatetimeTv.setText(ActivityUtil.toRelativeDateString(VenueOtherInfoActivity.this, relativeTime));
                } else {
                    userHistoryTv.setVisibility(View.GONE);
                    lastDatetimeTv.setTextColor(Color.parseColor("#FF696969"));
                    lastDatetimeTv.setText(getString(R.string.text_never_been_here));
                }
            } else {
                userHistoryTv.setVisibility(View.GONE);
                lastDatetimeTv.setTextColor(Color.parseColor("#FF696969"));
                lastDatetimeTv.setText(getString(R.string.text_checkin_history_load_fail));
                // On failure the grey load-failed text is shown before handleResponse deals with
                // the error response.
                ActivityUtil.handleResponse(VenueOtherInfoActivity.this, response);
            }
        }

    }

    private class UpdateVenueRankingPointsTask extends AsyncTask<Void, Void, RankingPoints> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Disabling the rating row while loading keeps it from opening the rating screen with
            // stale or missing points.
            layoutRating.setClickable(false);
            layoutRating.setFocusable(false);
        }

        @Override
        protected RankingPoints doInBackground(Void... objects) {
            // Stays null when the call or parsing throws, and onPostExecute then uses only the
            // error response.
            RankingPoints result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(VenueOtherInfoActivity.this);
                String json = agent.doVenueRankingPoints(PrefUtil.getAuthorization(VenueOtherInfoActivity.this),
                        venue.getGuid());
                logger.d(json);
                result = JsonUtil.toRankingPoints(json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(RankingPoints result) {
            if (response.isSuccess()) {
                rankingPoints = result;
                // The row is enabled again only on success, so after a failed load it stays
                // unclickable until another load succeeds.
                layoutRating.setClickable(true);
                layoutRating.setFocusable(true);
                logger.d("avg price: " + String.valueOf(rankingPoints.getLocationPriceRating()));
                logger.d("rating: " + rankingPoints.getLocationAvgRating());
                // A zero average shows the N/A text instead of the bar; any other value is halved
                // for the bar, e.g. 7.0 gives 3.5 stars.
                if (rankingPoints.getLocationAvgRating() != 0.0) {
                    totalRatingTv.setVisibility(View.GONE);
                    totalRatingBar.setVisibility(View.VISIBLE);
                    totalRatingBar.setRating((float) (rankingPoints.getLocationAvgRating()) / 2);
                } else {
                    totalRatingTv.setText(getString(R.string.default_val_na));
                    totalRatingTv.setVisibility(View.VISIBLE);
                    totalRatingBar.setVisibility(View.GONE);
                }
                // The average price line is shown only for a positive value; otherwise it keeps
                // its current state.
                if (rankingPoints.getLocationPriceRating() > 0) {
                    avgTv.setVisibility(View.VISIBLE);
                    avgTv.setText(getString(R.string.text_avg_capita,
                            String.valueOf(rankingPoints.getLocationPriceRating())));
                }
            } else {
                // On failure rankingPoints keeps its previous value and the rating row stays
                // disabled.
                ActivityUtil.handleResponse(VenueOtherInfoActivity.this, response);
            }
        }

    }

    /**
     * Takes an Object but only a Venue produces a URL; anything else returns null.
     */
    private String getUri(final Object object) {
        String iconUrl = null;
        if (object instanceof Venue) {
            Venue venue = (Venue) object;
            List<VenueCategory> categories = venue.getCategories();
            // Only the first category's icon is used; an empty category list returns null.
            if (categories.size() > 0)
                iconUrl = categories.get(0).getIcon();
            // An icon path starting with "/" is made absolute by prefixing the static host, e.g.
            // "/cat/a.png" becomes that host plus "/cat/a.png"; full URLs are kept as given.
            if (iconUrl != null && iconUrl.startsWith("/")) {
                iconUrl = "http://static.taldenix.com" + iconUrl;
            }
        }
        return iconUrl;
    }

    /**
     * Returns a cached stream only when the resource manager already holds the URI; a missing
     * entry or any exception during parse or lookup gives null.
     */
    private InputStream getCacheImageIuputStream(String url) {
        InputStream in = null;
        try {
            Uri uri = Uri.parse(url);
            if (remoteResourceManager.exists(uri)) {
                in = remoteResourceManager.getInputStream(uri);
            }
        } catch (Exception e) {
        }
        return in;
    }
}
