/*
 * Shows one tip message in a popup, read from a serialized FeedBack passed in the launching
 * intent: the author's avatar and nickname, the time, the venue, the body text, and the like and
 * comment counts. onCreate picks a portrait or landscape layout, binds the views and installs
 * listeners. onConfigurationChanged repeats that work for a new orientation. setupLikeText and
 * setupReplyText draw the counts and wire the like and reply buttons. Tapping like either cancels
 * the user's like or shows a row of four reaction buttons; each reaction starts LikeTipTask, which
 * calls the API off the UI thread and then updates fbtm and redraws. The activity observes the
 * shared RemoteResourceManager so the avatar is redrawn once its image arrives, and both that
 * observer and the exit receiver are removed in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.FeedBackTipMessage;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * 显示一条tip消息的弹出窗口
 */
public class TipMessagePopupActivity extends Activity implements Observer {

    // 关闭按钮
    private ImageView imageQuit;

    private ImageView userAvatar; // 用户头像

    private TextView userName; // 用户昵称

    private TextView createOnText; // 消息发生的时间

    private TextView replyTextView; // 评论数

    private Button venueName; // 地点的名字

    private TextView tipDetail; // tip的内容

    /**
     * Shows the like count, and its background reflects whether and how the user liked the tip. It
     * also acts as the button that cancels a like or opens the reaction row.
     */
    private TextView likeTextView;

    private ImageButton zan_imagebutton;

    private ImageButton xiao_imagebutton;

    private ImageButton xin_imagebutton;

    private ImageButton jiong_imagebutton;

    /**
     * Holds the four reaction buttons. It is visible only while the user picks a reaction, and is
     * hidden again when a reaction is chosen or when the time text or scroll area is touched.
     */
    private LinearLayout all_like_button;

    // 接收退出广播
    private ExitReceiver signOutReceiver;

    /**
     * The tip being shown, shared by every method and by LikeTipTask. After a successful request
     * its like flag, like type and count are changed in place rather than reloaded from the
     * server.
     */
    private FeedBackTipMessage fbtm;

    private ScrollView scroll_view_pop;

    /**
     * Visible only between LikeTipTask.onPreExecute and onPostExecute.
     */
    private ProgressBar progressBar;

    /**
     * Application-wide image cache. This activity registers itself as an observer in onCreate and
     * deregisters in onDestroy.
     */
    private RemoteResourceManager remoteResourceManager;

    /**
     * Sends one like or unlike request for fbtm. The LikeType passed in picks which reaction is
     * sent when the tip is not yet liked. onPostExecute runs on the UI thread and applies the
     * outcome to fbtm and the views.
     */
    public class LikeTipTask extends AsyncTask<Void, Void, String> {

        private final Logger logger = Logger.getInstance(getClass());

        /**
         * Set by doInBackground to a success or an error message and read in onPostExecute. The
         * returned JSON string itself is only logged.
         */
        private ResponseMessage response;

        private LikeType mLikeType;

        public LikeTipTask(LikeType likeType) {
            mLikeType = likeType;
        }

        @Override
        protected void onPreExecute() {
            // Like and close are disabled so neither can be used again until onPostExecute
            // re-enables them.
            likeTextView.setClickable(false);
            imageQuit.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... params) {
            String jsonString = null;

            try {

                APIAgent agent = ActivityUtil.getAgent(TipMessagePopupActivity.this);

                // When the tip is already liked, type 0 is sent whatever mLikeType is, and the
                // code treats this as the unlike request. Otherwise the chosen reaction's numeric
                // type is sent.
                if (fbtm.isLike()) {
                    jsonString = agent.doStatusesLike(PrefUtil.getAuthorization(TipMessagePopupActivity.this),
                            fbtm.getPostId(), 0);

                } else if (mLikeType.equals(LikeType.ZAN)) {
                    jsonString = agent.doStatusesLike(PrefUtil.getAuthorization(TipMessagePopupActivity.this),
                            fbtm.getPostId(), LikeType.ZAN.getLikeType());
                } else if (mLikeType.equals(LikeType.XIAO)) {
                    jsonString = agent.doStatusesLike(PrefUtil.getAuthorization(TipMessagePopupActivity.this),
                            fbtm.getPostId(), LikeType.XIAO.getLikeType());
                } else if (mLikeType.equals(LikeType.XIN)) {
                    jsonString = agent.doStatusesLike(PrefUtil.getAuthorization(TipMessagePopupActivity.this),
                            fbtm.getPostId(), LikeType.XIN.getLikeType());
                } else if (mLikeType.equals(LikeType.JIONG)) {
                    jsonString = agent.doStatusesLike(PrefUtil.getAuthorization(TipMessagePopupActivity.this),
                            fbtm.getPostId(), LikeType.JIONG.getLikeType());
                }

                logger.d(jsonString);

                // Success here only means no exception was thrown; the response body is not
                // examined.
                response = ResponseMessage.getSuccessResponseMessage();

            } catch (Exception E) {

                // Any exception becomes an error message, which onPostExecute hands to
                // ActivityUtil.handleResponse instead of changing fbtm.
                this.response = ResponseMessage.getErrorResponseMessage(E);
                logger.e(E.getMessage(), E);
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String s) {
            String message;

            if (Response.SUCCESS.equals(this.response.getResponse())) {
                // The like state is toggled locally. For example, a tip with 3 likes that the user
                // has not liked becomes liked with 4 and the chosen reaction type, and cancelling
                // that like goes back to 3.
                fbtm.setLike(!fbtm.isLike());

                if (fbtm.isLike()) {
                    fbtm.setNumLike(fbtm.getNumLike() + 1);
                    fbtm.setLike_type(mLikeType);

                    if (mLikeType.equals(LikeType.ZAN)) {
                        message = TipMessagePopupActivity.this.getString(R.string.text_i_like);
                        Toast.makeText(TipMessagePopupActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (mLikeType.equals(LikeType.XIAO)) {
                        message = TipMessagePopupActivity.this.getString(R.string.text_i_like_xiao);
                        Toast.makeText(TipMessagePopupActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (mLikeType.equals(LikeType.XIN)) {
                        message = TipMessagePopupActivity.this.getString(R.string.text_i_like_xin);
                        Toast.makeText(TipMessagePopupActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (mLikeType.equals(LikeType.JIONG)) {
                        message = TipMessagePopupActivity.this.getString(R.string.text_i_like_jiong);
                        Toast.makeText(TipMessagePopupActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    fbtm.setNumLike(fbtm.getNumLike() - 1);
                    message = TipMessagePopupActivity.this.getString(R.string.text_cancel_like);
                    Toast.makeText(TipMessagePopupActivity.this, message, Toast.LENGTH_SHORT).show();

                }

            } else {
                // On failure fbtm is left as it was, so setupLikeText below redraws from the old
                // state and replaces the hover image set by the click handler.
                ActivityUtil.handleResponse(TipMessagePopupActivity.this, response);
            }

            // Redraws the count and background and re-registers the like and reaction listeners on
            // the current views.
            setupLikeText();

            likeTextView.setClickable(true);
            imageQuit.setClickable(true);

            progressBar.setVisibility(View.GONE);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which follows below; Android
        // throws if the order is reversed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The exit receiver is registered once for this instance, and onDestroy unregisters it.
        if (this.signOutReceiver == null) {
            this.signOutReceiver = new ExitReceiver(this);
            this.registerReceiver(this.signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        remoteResourceManager = ((TaldeNixApplication) getApplication()).getRemoteResourceManager();
        // Registering before updateUserImage runs means a download started by that call will reach
        // update when it finishes.
        remoteResourceManager.addObserver(this);

        // The layout is chosen from the current orientation; onConfigurationChanged makes the same
        // choice again when the orientation changes.
        Configuration config = this.getBaseContext().getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setContentView(R.layout.pop_up_tip_message);
        } else {
            this.setContentView(R.layout.pop_up_tip_message_land);
        }

        // The popup depends on a FeedBack extra under "feed_back". getSerializableExtra returns
        // null when it is absent, and the next line would then throw.
        FeedBack feedBack = (FeedBack) getIntent().getSerializableExtra("feed_back");

        fbtm = feedBack.getFeedBackTipMessage();

        userName = (TextView) findViewById(R.id.text_user_name_venue);

        venueName = (Button) findViewById(R.id.text_venue_name);

        tipDetail = (TextView) findViewById(R.id.tip_detail);

        // Lets a long tip body scroll inside its TextView.
        tipDetail.setMovementMethod(ScrollingMovementMethod.getInstance());

        likeTextView = (TextView) findViewById(R.id.like_button);

        replyTextView = (TextView) findViewById(R.id.reply_button);

        imageQuit = (ImageView) findViewById(R.id.img_close);

        userAvatar = (ImageView) findViewById(R.id.image_user_avatar);

        all_like_button = (LinearLayout) findViewById(R.id.all_like_button);

        zan_imagebutton = (ImageButton) findViewById(R.id.zan_imagebutton);

        xiao_imagebutton = (ImageButton) findViewById(R.id.xiao_imagebutton);

        xin_imagebutton = (ImageButton) findViewById(R.id.xin_imagebutton);

        jiong_imagebutton = (ImageButton) findViewById(R.id.jiong_imagebutton);

        scroll_view_pop = (ScrollView) findViewById(R.id.scroll_view_pop);

        userAvatar.setClickable(true);

        userAvatar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 点击tip头像进入用的信息,默认进入他人用户
                UserSummaryUtil.jumpToUserSummaryPage(TipMessagePopupActivity.this, fbtm.getTipUserId(), null, null,
                        false, 0, null);
                TipMessagePopupActivity.this.finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress);

        createOnText = (TextView) findViewById(R.id.text_create_on);

        // The nickname is passed as both the value and its alternative.
        userName.setText(DataUtil.getAlternativeString(fbtm.getTipUserNick(), fbtm.getTipUserNick()));

        userName.setClickable(true);

        userName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                UserSummaryUtil.jumpToUserSummaryPage(TipMessagePopupActivity.this, fbtm.getTipUserId(), null, null,
                        false, 0, null);
                TipMessagePopupActivity.this.finish();
            }
        });

        // A tap on the time text closes an open reaction row and brings back the like button.
        createOnText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((all_like_button != null) && (all_like_button.getVisibility() == View.VISIBLE)) {
                    likeTextView.setClickable(true);
                    likeTextView.setVisibility(View.VISIBLE);
                    all_like_button.setVisibility(View.GONE);
                    all_like_button.setClickable(false);
                }
            }
        });

        // While the reaction row is open, a touch closes it and returns true, so the scroll view
        // does not also handle that touch. Otherwise it returns false and scrolling works as
        // usual.
        scroll_view_pop.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if ((all_like_button != null) && (all_like_button.getVisibility() == View.VISIBLE)) {
                    likeTextView.setClickable(true);
                    likeTextView.setVisibility(View.VISIBLE);
                    all_like_button.setVisibility(View.GONE);
                    all_like_button.setClickable(false);
                    result = true;
                }

                return result;
            }
        });

        venueName.setVisibility(View.VISIBLE);

        venueName.setText(fbtm.getLocationName());

        // Opens the venue summary screen with the venue guid and name, then closes the popup.
        venueName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 跳转至venue细节
                Intent intent = new Intent(TipMessagePopupActivity.this, VenueSummaryActivity.class);

                intent.putExtra("guid", fbtm.getLocationGuid());

                intent.putExtra("venue_name", fbtm.getLocationName());

                startActivity(intent);

                TipMessagePopupActivity.this.finish();
            }
        });

        tipDetail.setText(fbtm.getBody());

        // Draws the cached avatar or the default image. When the download completes, update calls
        // this again.
        updateUserImage();

        createOnText.setText(ActivityUtil.toRelativeDateString(this, fbtm.getCreatedOn()));

        setupLikeText();

        setupReplyText();

        imageQuit.setClickable(true);

        imageQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Draws the like count and background from fbtm, then (re)installs the like and reaction
     * listeners. It is called at creation, after an orientation change and after every
     * LikeTipTask.
     */
    private void setupLikeText() {

        // For example, with 5 likes and liked by the user, the reaction-specific image is used
        // through setupLikeImage(1). With 5 likes and not liked, btn_otherlike is used. With 0
        // likes, the text is empty and btn_nolike is used whatever the like flag says.
        if (fbtm.getNumLike() > 0) {
            if (fbtm.isLike()) {
                setupLikeImage(1, likeTextView);
            } else {
                likeTextView.setBackgroundResource(R.drawable.btn_otherlike);
            }

            likeTextView.setText(String.valueOf(fbtm.getNumLike()));
        } else {

            likeTextView.setBackgroundResource(R.drawable.btn_nolike);

            likeTextView.setText("");

        }

        likeTextView.setClickable(true);

        likeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // If the user already likes the tip, a tap sends the cancel at once and shows the
                // pressed image of the previous reaction. Otherwise the like button is hidden and
                // the reaction row appears in its place.
                if (fbtm != null && fbtm.isLike()) {
                    // 请求来取消tip喜欢
                    v.setClickable(false);
                    setupLikeImage(0, likeTextView);

                    new LikeTipTask(LikeType.CANCEL).execute();

                } else {

                    v.setClickable(false);
                    v.setVisibility(View.GONE);
                    all_like_button.setVisibility(View.VISIBLE);
                    all_like_button.setClickable(true);
                }

            }
        });

        // Each reaction button is wired only if the current layout contains it.
        if (zan_imagebutton != null) {

            zan_imagebutton.setOnClickListener(new View.OnClickListener() {

                // Hides the row and shows the like button, disabled, with this reaction's hover
                // image as immediate feedback until the task finishes and setupLikeText redraws.
                public void onClick(View v) {
                    all_like_button.setVisibility(View.GONE);
                    likeTextView.setVisibility(View.VISIBLE);
                    likeTextView.setClickable(false);
                    likeTextView.setBackgroundResource(R.drawable.zan_button_hover);
                    new LikeTipTask(LikeType.ZAN).execute();
                }
            });

        }

        if (xiao_imagebutton != null) {
            xiao_imagebutton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    all_like_button.setVisibility(View.GONE);
                    likeTextView.setVisibility(View.VISIBLE);
                    likeTextView.setClickable(false);
                    likeTextView.setBackgroundResource(R.drawable.xiao_button_hover);
                    new LikeTipTask(LikeType.XIAO).execute();
                }
            });
        }

        if (xin_imagebutton != null) {
            xin_imagebutton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    all_like_button.setVisibility(View.GONE);
                    likeTextView.setVisibility(View.VISIBLE);
                    likeTextView.setClickable(false);
                    likeTextView.setBackgroundResource(R.drawable.xin_button_hover);
                    new LikeTipTask(LikeType.XIN).execute();
                }
            });

        }

        if (jiong_imagebutton != null) {

            jiong_imagebutton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    all_like_button.setVisibility(View.GONE);
                    likeTextView.setVisibility(View.VISIBLE);
                    likeTextView.setClickable(false);
                    likeTextView.setBackgroundResource(R.drawable.jiong_button_hover);
                    new LikeTipTask(LikeType.JIONG).execute();
                }
            });

        }

    }

    /**
     * Draws the comment count. For example, 2 comments shows "2" on btn_hasreply, while 0 shows
     * empty text on btn_noreply.
     */
    private void setupReplyText() {
        if (fbtm.getNumComment() > 0) {
            replyTextView.setText(String.valueOf(fbtm.getNumComment()));

            replyTextView.setBackgroundResource(R.drawable.btn_hasreply);
        } else {
            replyTextView.setText("");
            replyTextView.setBackgroundResource(R.drawable.btn_noreply);
        }

        replyTextView.setClickable(true);

        replyTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 设置背景
                replyTextView.setBackgroundResource(R.drawable.bg_btn_reply_pressed);

                // 跳转页面
                Intent intent = new Intent(TipMessagePopupActivity.this, CommentActivity.class);
                // The comment screen gets the tip wrapped in a CommonEvent.
                intent.putExtra("common_event", new CommonEvent(fbtm));

                TipMessagePopupActivity.this.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
                // The popup closes right after launching, so the comment screen replaces it.
                TipMessagePopupActivity.this.finish();
            }
        });
    }

    private void updateUserImage() {

        // Loads the author's avatar through the shared cache, with img_default_avatar as the
        // default image.
        ViewUtil.setCacheImage(remoteResourceManager, userAvatar, fbtm.getTipUserAvatar(), R.drawable.img_default_avatar, true);
    }

    /**
     * Called by the RemoteResourceManager. View changes must run on the UI thread, so the work is
     * posted there.
     */
    public void update(Observable observable, final Object data) {

        runOnUiThread(new Runnable() {
            public void run() {
                // Notifications for any resource other than this tip's avatar are ignored.
                if (data.equals(fbtm.getTipUserAvatar())) {

                    TipMessagePopupActivity.this.updateUserImage();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the shared manager from keeping and notifying this destroyed activity.
        remoteResourceManager.deleteObserver(this);

        // Matches the single registerReceiver call made in onCreate.
        unregisterReceiver(this.signOutReceiver);
    }

    /**
     * likeText 0 draws the pressed variant of the stored reaction and is used while a cancel
     * request runs. likeText 1 draws the steady image for a liked tip. A like type other than the
     * four reactions falls back to btn_like_pressed or btn_ilike, and any other likeText value
     * leaves the background unchanged.
     */
    protected void setupLikeImage(int likeText, TextView likeView) {
        // 设置背景
        switch (likeText) {
            case 0:
                // 默认为上次的喜欢
                if (fbtm.getLike_type() == LikeType.ZAN) {
                    likeView.setBackgroundResource(R.drawable.zan_button_hover);
                } else if (fbtm.getLike_type() == LikeType.XIAO) {
                    likeView.setBackgroundResource(R.drawable.xiao_button_hover);
                } else if (fbtm.getLike_type() == LikeType.XIN) {
                    likeView.setBackgroundResource(R.drawable.xin_button_hover);
                } else if (fbtm.getLike_type() == LikeType.JIONG) {
                    likeView.setBackgroundResource(R.drawable.jiong_button_hover);
                } else {
                    likeView.setBackgroundResource(R.drawable.btn_like_pressed);

                }

                break;
            case 1:
                if (fbtm.getLike_type() == LikeType.ZAN) {
                    likeView.setBackgroundResource(R.drawable.zan_button);
                } else if (fbtm.getLike_type() == LikeType.XIAO) {
                    likeView.setBackgroundResource(R.drawable.xiao_button);
                } else if (fbtm.getLike_type() == LikeType.XIN) {
                    likeView.setBackgroundResource(R.drawable.xin_button);
                } else if (fbtm.getLike_type() == LikeType.JIONG) {
                    likeView.setBackgroundResource(R.drawable.jiong_button);
                } else {
                    likeView.setBackgroundResource(R.drawable.btn_ilike);

                }

                break;
            default:
                break;
        }

    }

    /**
     * The activity is not recreated here: the layout for the new orientation is inflated, which
     * replaces every view, so all view fields, texts and listeners are bound again. fbtm and the
     * registrations from onCreate carry over unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setContentView(R.layout.pop_up_tip_message);
        } else {
            this.setContentView(R.layout.pop_up_tip_message_land);
        }

        userName = (TextView) findViewById(R.id.text_user_name_venue);

        venueName = (Button) findViewById(R.id.text_venue_name);

        tipDetail = (TextView) findViewById(R.id.tip_detail);

        tipDetail.setMovementMethod(ScrollingMovementMethod.getInstance());

        likeTextView = (TextView) findViewById(R.id.like_button);

        replyTextView = (TextView) findViewById(R.id.reply_button);

        imageQuit = (ImageView) findViewById(R.id.img_close);

        userAvatar = (ImageView) findViewById(R.id.image_user_avatar);

        all_like_button = (LinearLayout) findViewById(R.id.all_like_button);

        zan_imagebutton = (ImageButton) findViewById(R.id.zan_imagebutton);

        xiao_imagebutton = (ImageButton) findViewById(R.id.xiao_imagebutton);

        xin_imagebutton = (ImageButton) findViewById(R.id.xin_imagebutton);

        jiong_imagebutton = (ImageButton) findViewById(R.id.jiong_imagebutton);

        scroll_view_pop = (ScrollView) findViewById(R.id.scroll_view_pop);

        userAvatar.setClickable(true);

        userAvatar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 点击tip头像进入用的信息,默认进入他人用户
                UserSummaryUtil.jumpToUserSummaryPage(TipMessagePopupActivity.this, fbtm.getTipUserId(), null, null,
                        false, 0, null);


                TipMessagePopupActivity.this.finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress);

        createOnText = (TextView) findViewById(R.id.text_create_on);

        userName.setText(DataUtil.getAlternativeString(fbtm.getTipUserNick(), fbtm.getTipUserNick()));

        userName.setClickable(true);

        userName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                UserSummaryUtil.jumpToUserSummaryPage(TipMessagePopupActivity.this, fbtm.getTipUserId(), null, null,
                        false, 0, null);
                TipMessagePopupActivity.this.finish();
            }
        });

        venueName.setVisibility(View.VISIBLE);

        venueName.setText(fbtm.getLocationName());

        venueName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 跳转至venue细节
                Intent intent = new Intent(TipMessagePopupActivity.this, VenueSummaryActivity.class);

                intent.putExtra("guid", fbtm.getLocationGuid());

                intent.putExtra("venue_name", fbtm.getLocationName());

                startActivity(intent);

                TipMessagePopupActivity.this.finish();
            }
        });

        tipDetail.setText(fbtm.getBody());

        createOnText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((all_like_button != null) && (all_like_button.getVisibility() == View.VISIBLE)) {
                    likeTextView.setClickable(true);
                    likeTextView.setVisibility(View.VISIBLE);
                    all_like_button.setVisibility(View.GONE);
                    all_like_button.setClickable(false);
                }
            }
        });

        scroll_view_pop.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if ((all_like_button != null) && (all_like_button.getVisibility() == View.VISIBLE)) {
                    likeTextView.setClickable(true);
                    likeTextView.setVisibility(View.VISIBLE);
                    all_like_button.setVisibility(View.GONE);
                    all_like_button.setClickable(false);
                    result = true;
                }

                return result;
            }
        });

        // Unlike onCreate, this path also lets a tap on the tip body close the reaction row.
        tipDetail.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((all_like_button != null) && (all_like_button.getVisibility() == View.VISIBLE)) {
                    likeTextView.setClickable(true);
                    likeTextView.setVisibility(View.VISIBLE);
                    all_like_button.setVisibility(View.GONE);
                    all_like_button.setClickable(false);
                }
            }
        });

        updateUserImage();

        createOnText.setText(ActivityUtil.toRelativeDateString(this, fbtm.getCreatedOn()));

        // Redraws the like state from fbtm, so a like made before rotating still shows afterwards.
        setupLikeText();

        setupReplyText();

        imageQuit.setClickable(true);

        imageQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

}
