/*
 * Shows one venue's stamp card. The launching intent supplies the venue id and, when available,
 * the venue, the card and the pending verification. If the card or the verification is missing,
 * all of them are fetched in one multi-call request on a background task before anything is drawn.
 * updateUI fills in the texts and the coupon bar, then setCardView rebuilds the card: a background
 * image, a grid of stamp slots from setStampView, and, while a verification is pending, a tappable
 * indicator placed by getXDip and getYDip. The verification-code dialog pops up once by itself,
 * and closing it triggers a refetch. Using a coupon goes through a confirm dialog and a background
 * call.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.LoyalVerification;
import com.taldenix.android.nativeapp.model.LoyaltyCard;
import com.taldenix.android.nativeapp.model.Venue;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONArray;

public class LoyaltyCardActivity extends Activity {
    
    /**
     * Tagged with the runtime class, and shared by both background tasks for request logging and
     * error logging.
     */
    private final Logger logger = Logger.getInstance(getClass());

    private String venueId;
    private Venue venue;
    private LoyaltyCard loyaltyCard;
    private LoyalVerification loyalVerification;

    private View loadingView;
    private View mainView;
    private View bottomView;
    private RelativeLayout cardView;
    private View onlyForRealCheckin;
    private TextView venueNameTextView;
    private TextView loyaltyDescription;
    private TextView loyaltyNeedNum;
    private Button useButton;
    private TextView loyaltyCouponNum;
    private TextView askSaForHelp;
    private View loadingView2;
    /**
     * Built lazily on the first popup and then reused; its listeners and texts are set again on
     * every popup, so they always reflect the current loyalVerification.
     */
    private Dialog verificaionCodeDialog;

    /**
     * Cleared after the first automatic popup, so later updateUI calls do not reopen the dialog;
     * after that, only a tap on the pending indicator reopens it.
     */
    private boolean firstPop = true;
    /**
     * Held so doUpdateLoyalVerification can ask ActivityUtil.checkTask about the last task before
     * starting another, which keeps repeated dialog closes from stacking requests.
     */
    private AsyncTask<Void, Void, LoyalVerification> updateLoyalVerificationTask;
    private ExitReceiver signOutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_card);

        loadingView = findViewById(R.id.layout_loading);
        mainView = findViewById(R.id.main_view);
        bottomView = findViewById(R.id.bottom_bar);
        venueNameTextView = (TextView) findViewById(R.id.venue_name);
        loyaltyDescription = (TextView) findViewById(R.id.loyalty_description);
        cardView = (RelativeLayout) findViewById(R.id.stamp_view);
        onlyForRealCheckin = findViewById(R.id.only_for_real_checkin);
        loyaltyNeedNum = (TextView) findViewById(R.id.stamp_num_need);
        useButton = (Button) findViewById(R.id.badge_use);
        loyaltyCouponNum = (TextView) findViewById(R.id.layalty_coupon_num);
        askSaForHelp = (TextView) findViewById(R.id.ask_sa_for_help);
        loadingView2 = findViewById(R.id.layout_loading_small);

        // Registered here and unregistered in onDestroy; the pairing must stay one-to-one, or
        // unregisterReceiver throws on a receiver that was never registered.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        //
        // 准备数据
        //
        Intent intentGot = getIntent();
        // The "guid" extra is the only venue key the refetch request uses, so it must be present
        // even when the serialized venue extra is absent.
        venueId = intentGot.getStringExtra("guid");
        venue = (Venue) intentGot.getSerializableExtra("venue");
        if (venue != null && !TextUtils.isEmpty(venue.getName())) {
            venueNameTextView.setText(venue.getName());
        }

        loyalVerification = (LoyalVerification) intentGot.getSerializableExtra("loyal_verificaion");
        loyaltyCard = (LoyaltyCard) intentGot.getSerializableExtra("loyal_card");

        // Drawing needs both the card and the verification. If either extra is missing, both are
        // refetched without a toast, and the loading view stays visible until that task's
        // onPostExecute hides it.
        if (loyaltyCard == null || loyalVerification == null) {
            doUpdateLoyalVerification(false);
        } else {
            loadingView.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            updateUI();
        }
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
        unregisterReceiver(signOutReceiver);
    }

    /**
     * 更新卡片UI视图
     */
    public void updateUI() {

        // Expects loyaltyCard to be non-null; it runs only after the intent supplied a card or
        // after a successful refetch assigned one.
        loyaltyDescription.setText(loyaltyCard.getDescription());
        // Cards that need verification show a tappable note. It opens an in-app browser on an
        // explanation page, localised with the "locale" resource string.
        if (loyaltyCard.isNeedsVerify()) {
            onlyForRealCheckin.setVisibility(View.VISIBLE);
            onlyForRealCheckin.setClickable(true);
            onlyForRealCheckin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoyaltyCardActivity.this, TaldenixTodayBrowserActivity.class);
                    intent.putExtra("taldenix_today_link_url",
                            "http://checkin.example/mobileapps/whatsloyaltycards.php?lang="
                                    + ResourcesUtil.getString(LoyaltyCardActivity.this, "locale"));
                    startActivity(intent);
                }
            });
        } else {
            onlyForRealCheckin.setVisibility(View.GONE);
        }
        loyaltyNeedNum.setText(loyaltyCard.getDescription2());

        // With at least one coupon, the bottom bar and the use button are enabled and the button
        // opens the confirm dialog for this card's id. At zero, the whole bar is hidden again,
        // which happens after the last coupon is spent.
        if (loyaltyCard.getCouponNum() > 0) {
            bottomView.setVisibility(View.VISIBLE);
            useButton.setEnabled(true);
            useButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    createConfirmDialog(LoyaltyCardActivity.this, loyaltyCard.getId()).show();
                }
            });
            loyaltyCouponNum.setText(getString(R.string.taldenix_loyalty_card_have, loyaltyCard.getCouponNum()));
            askSaForHelp.setVisibility(View.VISIBLE);
        } else {

            loyaltyCouponNum.setText(getString(R.string.taldenix_loyalty_card_none));
            useButton.setEnabled(false);
            askSaForHelp.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }

        setCardView();
        
        // The dialog opens automatically only once, and only when the server reported a pending
        // verification with content.
        if (firstPop && loyalVerification != null && loyalVerification.isHasContent()) {
            popupVerificaionCodeDialog();
            firstPop = false;
        }
    }

    /**
     * 设置卡片视图
     */
    private void setCardView() {
        // Everything is removed first, because updateUI runs again after every refetch and every
        // coupon use; without this, images, grids and indicators would pile up.
        cardView.removeAllViews();

        ImageView imageCard = new ImageView(this);

        // Zero points with at least one coupon and nothing pending selects the finished
        // background. setStampView uses the same condition to draw every slot as stamped.
        if (loyaltyCard.getPoints() == 0 && loyaltyCard.getCouponNum() != 0
                && (loyalVerification == null || !loyalVerification.isHasContent())) {
            imageCard.setImageResource(R.drawable.img_card_bg_compound_finish);
        } else {

            imageCard.setImageResource(R.drawable.img_card_bg_compound);
        }
        imageCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams viewCardLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewCardLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        viewCardLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        viewCardLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cardView.addView(imageCard, viewCardLayout);

        TableLayout stampView = new TableLayout(this);
        // Picks the grid's top margin in dip from the row count, (total-1)/5+1: one row gives 78,
        // two give 65, three give 54, more give 50. For example, total 10 gives (10-1)/5 = 1, so
        // 65. Total 0 gives -1/5, which Java truncates to 0, so 78.
        int[] defaultArray = {78, 65, 54};
        int defaultY = 50;
        if ((loyaltyCard.getTotalPoints() - 1) / 5 <= 2) {
            defaultY = defaultArray[(loyaltyCard.getTotalPoints() - 1) / 5];
        }
        RelativeLayout.LayoutParams stampRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        stampRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        stampRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The grid sits 90 dip from the left edge. getXDip and getYDip assume this origin and
        // defaultY when they place the indicator.
        stampRelativeLayout.setMargins(ViewUtil.dipToPx(this, 90), ViewUtil.dipToPx(this, defaultY), 0, 0);
        cardView.addView(stampView, stampRelativeLayout);
        setStampView(this, stampView, loyaltyCard.getTotalPoints(), loyaltyCard.getPoints(), loyaltyCard.isNeedsVerify(), loyalVerification != null && loyalVerification.isHasContent(),
                loyaltyCard.getCouponNum());

        /**
         * 正在审核提示
         */
        if (loyalVerification != null && loyalVerification.isHasContent()) {
            RelativeLayout indicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.right_there_verify,
                    null);
            RelativeLayout.LayoutParams indicatorRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            indicatorRelativeLayout.setMargins(
                    ViewUtil.dipToPx(this, getXDip()),
                    ViewUtil.dipToPx(this, getYDip(defaultY)), 0, 0);
            indicatorRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            indicatorRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cardView.addView(indicator, indicatorRelativeLayout);
            indicator.setClickable(true);
            indicator.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (loyalVerification != null && loyalVerification.isHasContent()) {
                        popupVerificaionCodeDialog();
                    }
                }
            });
        }
    }

    /**
     * 获取验证码框距左边的距离
     * 
     */
    public int getXDip() {
        // The column is points%5 and each column is 31 dip wide from a 52 dip start. For example,
        // 7 points gives column 2, so 52 + 2*31 = 114.
        return 52 + loyaltyCard.getPoints() % 5 * 31;
    }

    /**
     * 获取验证码框距顶部的距离
     * 
     */
    public int getYDip(int defaultY) {
        int verticalSpace = 30;
        // The row is points/5, spaced 30 dip apart, plus 26 dip below the grid top. For example, 7
        // points with defaultY 65 gives 65 + 26 + 1*30 = 121.
        return defaultY + 26 + (loyaltyCard.getPoints() / 5) * verticalSpace;
    }

    /**
     * 生成印章
     * 
     * @param context
     *            :上下文环境
     * @param layout
     *            :table布局
     * @param total
     *            :一共需要得到多少个印章
     * @param got
     *            :已经得到了多少个印章
     * @param needVerify
     *            :需要验证
     * @param waitVerify
     *            :等待验证
     */
    public void setStampView(Context context, TableLayout layout, int total, int got, boolean needVerify,
            boolean waitVerify, int couponNum) {
        // The table is cleared because callers may pass a layout that already holds a grid.
        layout.removeAllViews();
        TableRow row = null;
        View view;
        ImageView imageStamp;
        // A reset count with coupons left and nothing pending is drawn as a full card, matching
        // the finished background chosen in setCardView.
        if (got == 0 && couponNum != 0 && !waitVerify) {
            got = total;
        }
        // Always builds whole rows of five, so the slot count is rounded up to a multiple of five.
        // For example, total 8 gives two rows and ten slots, and indexes 8 and 9 become INVISIBLE,
        // which keeps their space so the columns stay aligned.
        for (int rowId = 0; rowId <= (total - 1) / 5; rowId++) {

            for (int columnId = 0; columnId < 5; columnId++) {
                // Each outer pass adds exactly five views, so every rowId gets its own fresh row.
                if (row == null || row.getChildCount() == 5) {
                    row = new TableRow(context);
                    layout.addView(row);
                }
                view = LayoutInflater.from(context).inflate(R.layout.stamp_view, null);
                imageStamp = (ImageView) view.findViewById(R.id.stamp_image);

                // The verify branch differs only in one way: with waitVerify, the slot at index
                // got gets the waiting image instead of a stamp or a blank.
                if (needVerify) {
                    if (rowId * 5 + columnId < got) {
                        imageStamp.setImageResource(R.drawable.img_postmark_normal);
                    } else if (waitVerify && (rowId * 5 + columnId == got)) {
                        imageStamp.setImageResource(R.drawable.img_postmark_waiting);
                    } else {
                        imageStamp.setImageResource(R.drawable.img_postmark_disable);
                        if (rowId * 5 + columnId < total) {
                            imageStamp.setVisibility(View.VISIBLE);
                        } else {
                            imageStamp.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (rowId * 5 + columnId < got) {
                        imageStamp.setImageResource(R.drawable.img_postmark_normal);
                    } else {
                        imageStamp.setImageResource(R.drawable.img_postmark_disable);
                        if (rowId * 5 + columnId < total) {
                            imageStamp.setVisibility(View.VISIBLE);
                        } else {
                            imageStamp.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                row.addView(view);
            }
        }
    }

    /**
     * 创建询问对话框
     */
    public Dialog createConfirmDialog(final Context context, final String loyaltyId) {
        // All texts are looked up by resource name through ResourcesUtil, not by R ids.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourcesUtil.getString(context, "use_loyalty_card_confirm_text"));
        builder.setTitle(ResourcesUtil.getString(context, "use_loyaltycard_immediately"));
        builder.setPositiveButton(ResourcesUtil.getString(context, "use_confirm_loyalty_card"),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts the coupon request for the id captured when the use
                        // button was wired.
                        new UpdateUseBadgeTask(loyaltyId).execute();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(ResourcesUtil.getString(context, "message_quit_cancel"),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Spends one coupon on the server. doInBackground stores the outcome in response, and
     * onPostExecute reads it on the UI thread.
     */
    private class UpdateUseBadgeTask extends AsyncTask<Void, Void, Void> {
        private ResponseMessage response;
        private String loyaltyId = null;

        private UpdateUseBadgeTask(String loyaltyId) {
            this.loyaltyId = loyaltyId;
        }

        @Override
        protected void onPreExecute() {
            // This LOADING dialog comes from onCreateDialog and is removed at the end of
            // onPostExecute, on both success and failure.
            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(Void... objects) {

            try {
                APIAgent agent = ActivityUtil.getAgent(LoyaltyCardActivity.this);
                String json = agent.doUseLoyaltyCoupon(PrefUtil.getAuthorization(LoyaltyCardActivity.this),
                        loyaltyId);
                logger.d(json);
                // Success means only that the call returned without throwing; the returned JSON is
                // logged and not inspected.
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
                // The local count is decremented instead of refetched. updateUI then redraws,
                // hiding the bar when the count reaches zero, and RESULT_OK tells the caller that
                // card state changed.
                loyaltyCard.setCouponNum(loyaltyCard.getCouponNum() - 1);
                setResult(Activity.RESULT_OK);
                updateUI();
                Toast.makeText(LoyaltyCardActivity.this, R.string.text_use_badge_success, Toast.LENGTH_SHORT).show();

                ActivityUtil.doRefreshVenue(LoyaltyCardActivity.this);

            } else {

                ActivityUtil.handleResponse(LoyaltyCardActivity.this, response);
            }

            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Starts a new fetch only when checkTask rejects the stored task. needToast comes from the
     * caller and is true only after the code dialog closes.
     */
    private void doUpdateLoyalVerification(boolean needToast) {
        if (!ActivityUtil.checkTask(updateLoyalVerificationTask)) {
            updateLoyalVerificationTask = new UpdateLoyalVerificationTask(needToast).execute();
        }
    }

    private class UpdateLoyalVerificationTask extends AsyncTask<Void, Void, LoyalVerification> {

        private ResponseMessage response;
        private boolean needToast;

        private UpdateLoyalVerificationTask(boolean needToast) {
            this.needToast = needToast;
        }

        @Override
        protected void onPreExecute() {

            // Cleared before the request; if the request fails it stays null, because
            // onPostExecute assigns it only on success.
            loyalVerification = null;
            loadingView2.setVisibility(View.VISIBLE);
        }

        @Override
        protected LoyalVerification doInBackground(Void... arg0) {

            LoyalVerification result = null;
            try {
                APIAgent api = ActivityUtil.getAgent(LoyaltyCardActivity.this);
                // Builds one batched request for venueId; the flag also requests the venue when it
                // is unknown. The result array holds the card at index 0, the verification at
                // index 1 and, only when requested, the venue at index 2.
                String jsonString = JsonUtil.loyaltyCardJsonArray(venueId, venue == null);
                jsonString = api.doMultiapi(PrefUtil.getAuthorization(LoyaltyCardActivity.this), jsonString);
                JSONArray array = JsonUtil.toMultiapiResultJsonArray(jsonString);
                logger.d(jsonString);
                // The card field is replaced directly from the background thread; the UI reads it
                // only after onPostExecute calls updateUI.
                loyaltyCard = JsonUtil.toLoyaltyCard(array.getString(0));
                result = JsonUtil.toLoyalVerification(array.getString(1));
                if (venue == null) {
                    venue = JsonUtil.toVenue(array.getString(2));
                }

                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(LoyalVerification result) {
            // On success the views become visible and the card is redrawn. On failure
            // ActivityUtil.handleResponse reports the error and the old state is left as it was.
            if (response.isSuccess()) {
                if (venue != null && !TextUtils.isEmpty(venue.getName())) {
                    venueNameTextView.setText(venue.getName());
                }
                mainView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                setResult(Activity.RESULT_OK);
                loyalVerification = result;
                // After the user closes the code dialog, a verification with no content means the
                // check has cleared, and a short confirmation is shown.
                if (needToast && !loyalVerification.isHasContent()) {
                    Toast.makeText(LoyaltyCardActivity.this, R.string.checkin_verified, Toast.LENGTH_SHORT).show();
                }
                ActivityUtil.doRefreshVenue(LoyaltyCardActivity.this);
                updateUI();
            } else {
                ActivityUtil.handleResponse(LoyaltyCardActivity.this, response);
            }
            // Both loading indicators are hidden whether or not the request succeeded.
            loadingView.setVisibility(View.GONE);
            loadingView2.setVisibility(View.GONE);
        }

    }

    /**
     * 显示验证码弹出框
     * 
     */
    public void popupVerificaionCodeDialog() {
        // Created once with no title bar; the content layout supplies the code text, the note text
        // and the confirm button looked up below.
        if (verificaionCodeDialog == null) {
            verificaionCodeDialog = new Dialog(LoyaltyCardActivity.this);
            verificaionCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            verificaionCodeDialog.setContentView(R.layout.pop_up_verify_code);
        }

        // Cancelling, by back or by touching outside, is handled like confirming: close, mark the
        // result changed, and refetch with a toast.
        verificaionCodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                verificaionCodeDialog.dismiss();
                
                
                setResult(Activity.RESULT_OK);
                doUpdateLoyalVerification(true);
            }
        });

        TextView verificaionCode = (TextView) verificaionCodeDialog.findViewById(R.id.verification_code);
        // Expects loyalVerification to be non-null; both callers check isHasContent before calling
        // this.
        verificaionCode.setText(loyalVerification.getVerificationCode());

        TextView verificationCodeShow = (TextView) verificaionCodeDialog.findViewById(R.id.verification_code_show_text);
        // Fills the remaining minutes from the verification into the localized hint string.
        verificationCodeShow.setText(getString(R.string.show_assistant_vcode, loyalVerification.getRestMinite()));

        Button confirmButton = (Button) verificaionCodeDialog.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                verificaionCodeDialog.dismiss();

                setResult(Activity.RESULT_OK);
                doUpdateLoyalVerification(true);
            }
        });

        verificaionCodeDialog.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // LOADING is the only id this activity creates itself; every other id falls through to
            // the default handling.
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
    protected void onSaveInstanceState(Bundle outState) {
        // Removing the managed loading dialog before state is saved keeps the framework from
        // restoring it after recreation, when no task would be left to remove it.
        removeDialog(DialogId.LOADING);

        super.onSaveInstanceState(outState);
    }
}
