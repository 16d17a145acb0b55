/*
 * Shows the single latest photo event from the server, with its user, place, text, like and reply
 * buttons, and a blurred copy of the photo as the page background. UpdateTask fetches the event on
 * a worker thread, stores it in the shared event field, builds the size-specific photoUrl, and
 * then fills the views on the main thread. The RemoteResourceManagerObserver waits for the cache
 * manager to report that the photo or avatar URL is ready or has made progress. Once it holds the
 * photo bitmap, it starts GaussTask to draw the background. The like and reply buttons read and
 * change the same event object, through the Statuse adapter and through the extras CommentActivity
 * returns. The refresh icon plays a rotate-forward-then-back animation and reruns the update.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.task.StatuseLikeTask;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.NativeEffect;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.usersummary.UserSummaryUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.Observable;
import java.util.Observer;

public class LatestPhotosActivity extends Activity implements
        StatuseLikeTask.LikeButtonRefresher {
    /**
     * Passed as the second argument to nativeEffect.doGaussianInC for every background blur.
     */
    private static final int GAUSS_TIME = 1;

    private Logger logger = Logger.getInstance(getClass());
    private ImageView iv_refresh;
    private ImageView iv_photo;
    private ImageView iv_background;
    private TextView tv_username;
    private TextView tv_timestamp;
    private TextView tv_venue;
    private TextView tv_body;
    private TextView tv_city;
    private TextView tv_atcity;
    private TextView tv_atvenue;
    private ImageView iv_avatar;
    private ProgressBar pb_progress;
    private TextView tv_reply_button;
    private TextView tv_like_button;
    private RelativeLayout rl_mainbody;
    /**
     * Built by generatePhotoSize and used both to request the photo and to match the observer's
     * notifications, so both sides must use this exact string.
     */
    private String photoUrl;
    /**
     * Photo edge length in pixels, computed once in computePhotoWidth. It sets both the view's
     * size and the size query parameter of photoUrl.
     */
    private int photoWidth;
    /**
     * Height of the bitmap GaussTask draws for the background. Its width follows from the photo's
     * aspect ratio.
     */
    private int screenHeight;
    /**
     * Set by the observer once the photo has fully loaded, and read by GaussTask on its worker
     * thread.
     */
    private Bitmap photo;

    private RemoteResourceManager manager;
    private Observer observer;

    /**
     * Null until the first update returns an event with a non-empty id. UpdateTask writes it on a
     * worker thread, while the views, buttons and observer read it on the main thread.
     */
    private EventsList.Event event = null;
    private AsyncTask<Void, Void, Void> updateTask;

    /**
     * Created while the activity is constructed on the main thread, so the Runnables the observer
     * posts run on the UI thread.
     */
    private Handler handler = new Handler();

    private NativeEffect nativeEffect = new NativeEffect();
    private AsyncTask<Void, Void, Void> gaussTask;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.latest_photos);

        // 缓存管理单元
        manager = ((TaldeNixApplication) getApplication())
                .getRemoteResourceManager();

        // Half of this size is the rotation pivot in x and y, so the refresh icon turns about the
        // centre of a square of this size.
        int refreshButtomWidth = ViewUtil.dipResourceToPx(this,
                R.dimen.no_result_padding_length);

        // 绑定组件id
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_timestamp = (TextView) findViewById(R.id.tv_time);
        tv_venue = (TextView) findViewById(R.id.tv_venue);
        tv_body = (TextView) findViewById(R.id.tv_body);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_atcity = (TextView) findViewById(R.id.tv_atcity);
        tv_atvenue = (TextView) findViewById(R.id.tv_atvenue);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
        tv_reply_button = (TextView) findViewById(R.id.tv_reply_button);
        tv_like_button = (TextView) findViewById(R.id.tv_like_button);
        rl_mainbody = (RelativeLayout) findViewById(R.id.rl_mainbody);

        // 设置点击进入CommentAcitivity的监听器
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (event != null) {
                    Intent intent = new Intent(LatestPhotosActivity.this,
                            CommentActivity.class);
                    intent.putExtra("common_event", new CommonEvent(event));
                    startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
                }

            }

        };

        // 头像, 用户名, 城市, 主体区域, 点击均可进入CommentActivity
        iv_avatar.setOnClickListener(listener);
        tv_username.setOnClickListener(listener);
        tv_city.setOnClickListener(listener);
        rl_mainbody.setOnClickListener(listener);

        // 设置旋转按钮
        iv_refresh.setOnClickListener(new View.OnClickListener() {

            /*
             * 动画链: 先定义前进和反转两个动画, 前进动画结束时再开始反转动画.
             */

            // 前进和反转的动画
            RotateAnimation go_animation = new RotateAnimation(0.0f, 90.0f,
                    refreshButtomWidth / 2, refreshButtomWidth / 2);
            RotateAnimation back_animation;

            // 设置动画时间和递进方式
            {
                // This instance initializer runs once per listener, so both animations are built
                // once and reused on every click. Starting back_animation from go's end callback
                // gives a 500 ms turn out and a 500 ms turn back.
                go_animation.setDuration(500);

                back_animation = new RotateAnimation(90.0f, 0.0f,
                        refreshButtomWidth / 2, refreshButtomWidth / 2);
                back_animation.setDuration(500);
                go_animation
                        .setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                iv_refresh.startAnimation(back_animation);
                            }

                        });
            }

            @Override
            public void onClick(View v) {
                iv_refresh.startAnimation(go_animation);
                // The animation always plays, but doUpdate starts no new request while updateTask
                // is still counted as running.
                doUpdate();
            }

        });

        // Must run before doUpdate, because generatePhotoSize reads photoWidth and GaussTask reads
        // screenHeight.
        computePhotoWidth();

        observer = new RemoteResourceManagerObserver();
        // Registered before the first request, so that completions for images asked for in
        // refreshSelf are seen. It is removed again in onDestroy.
        manager.addObserver(observer);

        // 执行更新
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
        manager.deleteObserver(observer);
        if (updateTask != null) {
            // cancel(true) may interrupt the worker, and it stops onPostExecute from touching the
            // views and dialog of a destroyed activity.
            updateTask.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 更新评论数
        if (requestCode == RequestCodeId.COMMENT_NOREFRESH
                && data != null) {
            // Each extra falls back to the event's current value when it is absent. For example,
            // returning only commentcount=5 changes the reply count and leaves the likes as they
            // were.
            event.setNumComments(data.getIntExtra("commentcount",
                    event.getNumComments()));
            event.setNumLikes(data.getIntExtra("like_count",
                    event.getNumLikes()));
            event.setLike(data.getBooleanExtra("islike", event.isLike()));
        }
        // The buttons are redrawn for every result, even one with null data, which also clears the
        // pressed background the reply click set.
        setupLike();
        setupReply();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DialogId.LOADING:
            // showDialog creates this once, and UpdateTask shows it in onPreExecute and dismisses
            // it in onPostExecute.
            dialog = DialogFactory.createLoadingDialog(this);

            break;

        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    private void computePhotoWidth() {
        // 取屏幕宽高. 确定展示图片的宽度
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 确定放主体照片的区域 宽度的边界值
        int largePadding = ViewUtil.dipResourceToPx(this,
                R.dimen.large_padding_length);
        int hugePadding = ViewUtil.dipResourceToPx(this,
                R.dimen.huge_padding_length);
        // 确定照片宽度
        photoWidth = metrics.widthPixels - largePadding * 2 - hugePadding * 2;
        screenHeight = metrics.heightPixels;
        // 设定照片的长宽是一样的
        iv_photo.setLayoutParams(new RelativeLayout.LayoutParams(photoWidth,
                photoWidth));
    }

    private void doUpdate() {
        // A new UpdateTask starts only when ActivityUtil.checkTask returns false for the current
        // one, so repeated refresh clicks don't stack requests.
        if (!ActivityUtil.checkTask(updateTask)) {
            updateTask = new UpdateTask().execute();
        }
    }

    /**
     * 刷新界面
     */
    private void refreshSelf() {
        // Needs event and photoUrl already set, and runs on the main thread from
        // UpdateTask.onPostExecute.
        tv_username.setText(event.getUser().getNick());
        tv_venue.setText(event.getLocation().getName());
        tv_timestamp.setText(DataUtil.toLocalDateTimeStringWithSecond(event
                .getCreatedOn()));
        tv_body.setText(event.getBody());
        tv_city.setText(event.getLocation().getCity());

        setupLike();
        setupReply();

        // 设置照片
        ViewUtil.setCacheImage(manager, iv_photo, photoUrl,
                R.drawable.loading, R.drawable.bg_broken_img_big, true,
                pb_progress, 0);

        // 设置头像
        ViewUtil.setCacheImage(manager, iv_avatar, event.getUser().getAvatar(),
                R.drawable.img_default_avatar, true);
    }

    @Override
    public void setupLike() {

        // 设置like按钮的文字和背景
        if (event.isLiking()) {
            tv_like_button.setBackgroundResource(R.drawable.btn_like_pressed);
            if (event.getNumLikes() > 0) {
                tv_like_button.setText(String.valueOf(event.getNumLikes()));
            } else {
                tv_like_button.setText("");
            }

        } else {
            if (event.getNumLikes() > 0) {
                if (event.isLike()) {
                    tv_like_button.setBackgroundResource(R.drawable.btn_ilike);

                } else {
                    tv_like_button
                            .setBackgroundResource(R.drawable.btn_otherlike);
                }
                tv_like_button.setText(String.valueOf(event.getNumLikes()));

            } else {
                tv_like_button.setBackgroundResource(R.drawable.btn_nolike);
                tv_like_button.setText("");
            }

        }

        // 初始化按钮为可点击状态
        tv_like_button.setClickable(true);

        // A new listener replaces the old one on every call, so each click builds a fresh task
        // over the current event.
        tv_like_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 初始化按钮不可点击
                v.setClickable(false);

                // 设置按钮的背景为点击状态
                v.setBackgroundResource(R.drawable.btn_like_pressed);

                // 调用执行Task
                StatuseLikeTask task = new StatuseLikeTask(
                        LatestPhotosActivity.this, tv_like_button,
                        new Statuse());

                // Disabling the button first keeps a second tap from sending another request while
                // this one runs. The Statuse adapter lets the task read and write the like state
                // on event.
                task.execute();

            }

        });

    }

    private void setupReply() {
        // Mirrors the like button: the count and the btn_hasreply image appear only when there is
        // at least one comment.
        if (event.getNumComments() > 0) {
            tv_reply_button.setText(String.valueOf(event.getNumComments()));
            tv_reply_button.setBackgroundResource(R.drawable.btn_hasreply);
        } else {
            tv_reply_button.setText("");
            tv_reply_button.setBackgroundResource(R.drawable.btn_noreply);
        }

        tv_reply_button.setClickable(true);

        tv_reply_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pressed image stays until setupReply runs again, and only the comment branch
                // below returns through onActivityResult.
                tv_reply_button
                        .setBackgroundResource(R.drawable.bg_btn_reply_pressed);

                // 根据不同的类型有不同的事件
                EventsType type = EventsType.toEventsTypeFromValueString(event
                        .getType());
                if (type == EventsType.FOLLOW) {
                    /**
                     * 当getType等于follow类型的时候品评指的是 对方, 进入个人信息界面
                     */
                    UserSummaryUtil.jumpToUserSummaryPage(
                            LatestPhotosActivity.this, event.getToUser()
                                    .getId(), null, null, false, 0, null);

                } else if (type == EventsType.VENUE_FOLLOW) {
                    /**
                     * 当getType等于venue_follow的时候,进入{@link VenueSummaryActivity}
                     */
                    Intent intent = new Intent(LatestPhotosActivity.this,
                            VenueSummaryActivity.class);
                    intent.putExtra("guid",
                            event.getLocation().getGuid());
                    intent.putExtra("venue_name",
                            event.getLocation().getName());
                    startActivity(intent);

                } else {
                    /**
                     * 除此之外都跳到评论界面
                     */
                    Intent intent = new Intent(LatestPhotosActivity.this,
                            CommentActivity.class);
                    intent.putExtra("common_event", new CommonEvent(event));
                    startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
                }

            }

        });
    }

    private void generatePhotoSize() {
        // For example, a URL with no query gets "?style=1&size=420" appended, and one that already
        // has "?v=2" gets "&style=1&size=420". This runs on UpdateTask's worker thread before the
        // main thread reads photoUrl.
        String photo_url = event.getPhoto().getUrl();

        if (photo_url.contains("?")) {
            photo_url += "&style=1&size=" + photoWidth;
        } else {
            photo_url += "?style=1&size=" + photoWidth;
        }

        photoUrl = photo_url;
    }

    private void doGauss() {
        // Uses the same checkTask guard as doUpdate, so a new blur starts only when the previous
        // GaussTask no longer counts as running.
        if (!ActivityUtil.checkTask(gaussTask)) {
            gaussTask = new GaussTask().execute();
        }
    }

    /**
     * ifSame is set when the server returns no event id or the id already on screen. response is
     * set only after a new event is taken or an exception is caught.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        private ResponseMessage response;
        private boolean ifSame = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(Void... params) {
            APIAgent agent = ActivityUtil.getAgent(LatestPhotosActivity.this);

            try {
                String result = agent.doPhotosLatest(PrefUtil
                        .getAuthorization(LatestPhotosActivity.this));

                // An empty id in the parsed result means the server had no latest event.
                EventsList.Event newEvent = JsonUtil.toLatestCheckin(result);

                // 先判断是否返回了Evnet
                if (!TextUtils.isEmpty(newEvent.getId())) {
                    // 考虑是否是第一次更新.
                    if (event == null) {
                        // The first load always takes the new event. A later one with the same id
                        // returns early, leaving photoUrl and the views unchanged.
                        event = newEvent;
                    } else if (event.getId().equals(newEvent.getId())) {
                        ifSame = true;
                        return null;
                    } else {
                        event = newEvent;
                    }

                    // 设置获得的url, 界面在onPostExecute中于MainThread更新
                    generatePhotoSize();
                    response = ResponseMessage.getSuccessResponseMessage();
                } else {
                    ifSame = true;
                }
            } catch (Exception e) {
                logger.e(e.toString());
                response = ResponseMessage.getErrorResponseMessage(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Order matters here. When ifSame is true, response is still null, and the
            // short-circuit on !ifSame keeps response.isSuccess() from being reached.
            if (!ifSame && response.isSuccess()) {
                refreshSelf();
                // The "at" labels stay hidden until the first event has been shown.
                tv_atcity.setVisibility(View.VISIBLE);
                tv_atvenue.setVisibility(View.VISIBLE);
            } else if (ifSame) {
                Toast
                        .makeText(LatestPhotosActivity.this,
                                getString(R.string.latest_photos_none),
                                Toast.LENGTH_SHORT).show();
            } else {
                ActivityUtil.handleResponse(LatestPhotosActivity.this, response);
            }

            // Runs in every branch, so the loading dialog opened in onPreExecute is always closed.
            dismissDialog(DialogId.LOADING);
        }

    }

    /**
     * 为StatuseLikeTask提供的Statuse适配
     */
    private class Statuse implements StatuseLikeTask.Statuse {

        /**
         * Each method reads or writes event at call time, so StatuseLikeTask works on whichever
         * event is on screen when it calls.
         */
        @Override
        public String getId() {
            return event.getId();
        }

        @Override
        public boolean isLike() {
            return event.isLike();
        }

        @Override
        public void setLike(boolean like) {
            event.setLike(like);
        }

        @Override
        public void setLikeNum(int likeNum) {
            event.setNumLikes(likeNum);
        }

        @Override
        public int getLikeNum() {
            return event.getNumLikes();
        }

        @Override
        public boolean isLikeing() {
            return event.isLiking();
        }

        @Override
        public void setLikeing(boolean likeing) {
            event.setLiking(likeing);

        }
        
        @Override
        public void setLike_type(LikeType mLikeType) {
        }

    }

    // 缓存资源加载完成或进度变化时, 若对应当前照片或头像则更新界面
    private class RemoteResourceManagerObserver implements Observer {
        @Override
        public void update(Observable observable, final Object data) {
            // The manager may notify from another thread, so all view work is posted to the
            // main-thread handler. data is either a finished URL String or a DataPhotoProgress.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (data instanceof String) {
                        // 有返回时也有可能是非正常响应,判断所获的id是否对
                        if (event != null && data != null) {
                            if (data.equals(photoUrl)) {
                                // Passing progress 100 here returns the loaded bitmap, which is
                                // kept in photo for doGauss.
                                photo = ViewUtil.setCacheImage(manager,
                                        iv_photo, photoUrl,
                                        R.drawable.loading,
                                        R.drawable.bg_broken_img_big, true,
                                        pb_progress, 100);

                                doGauss();
                            } else if (data.equals(event.getUser().getAvatar())) {
                                ViewUtil.setCacheImage(manager, iv_avatar,
                                        event.getUser().getAvatar(),
                                        R.drawable.img_default_avatar, true);
                            }
                        }
                    } else if (data instanceof DataPhotoProgress) {
                        DataPhotoProgress dpp = (DataPhotoProgress) data;
                        // Only progress reports for the current photoUrl update the bar. Reports
                        // for other URLs, or arriving before any event, are dropped.
                        if (event != null && dpp != null
                                && dpp.getImageUrl().equals(photoUrl)) {

                            ViewUtil.setCacheImage(manager, iv_photo,
                                    photoUrl, R.drawable.loading,
                                    R.drawable.bg_broken_img_big, true,
                                    pb_progress, dpp.getProgress());
                            // 加载失败时, 点击照片重新加载
                            if (dpp.getProgress() == -1) {
                                // After a failure, a tap resets the bar to 0 and requests the same
                                // URL again, restarting the normal flow. This listener stays on
                                // iv_photo afterwards.
                                iv_photo
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                pb_progress.setProgress(0);
                                                ViewUtil.setCacheImage(manager,
                                                        iv_photo, photoUrl,
                                                        R.drawable.loading,
                                                        R.drawable.bg_broken_img_big,
                                                        true, pb_progress, 0);

                                            }
                                        });
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Blurs the current photo and scales it to fill the screen height while keeping the aspect
     * ratio, then sets the result as the background image.
     */
    private class GaussTask extends AsyncTask<Void, Void, Void> {
        private Bitmap result = null;

        @Override
        protected Void doInBackground(Void... params) {
            // A photo that is null or already recycled leaves result null, and the background is
            // not changed.
            if (photo != null && !photo.isRecycled()) {
                Paint paint = new Paint();
                int photo_width = photo.getWidth(); // 照片的宽度
                int photo_height = photo.getHeight();

                // 先进行模糊处理
                result = nativeEffect.doGaussianInC(photo, GAUSS_TIME);

                // 画布的尺寸: 宽是屏幕高度 * (照片宽/照片高), 高是屏幕高度
                Bitmap temp = Bitmap.createBitmap(screenHeight * photo_width
                        / photo_height, screenHeight, Bitmap.Config.RGB_565);

                Canvas canvas = new Canvas(temp);

                // Scales the whole blurred bitmap into the whole canvas.
                canvas.drawBitmap(result, new Rect(0, 0, photo_width,
                        photo_height), new Rect(0, 0, screenHeight
                        * photo_width / photo_height, screenHeight), paint);

                canvas.drawBitmap(result, new Rect(0, 0, photo_width,
                        photo_height), new Rect(0, 0, screenHeight
                        * photo_width / photo_height, screenHeight), paint);

                // The blurred bitmap at photo size is freed once drawn, and result is then pointed
                // at the scaled canvas bitmap for onPostExecute.
                result.recycle();
                result = temp;

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (this.result != null) {
                iv_background.setImageBitmap(this.result);
            }
        }

    }
}
