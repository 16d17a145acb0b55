/*
 * Builds a full-screen overlay that is added through WindowManager as a system alert window. It
 * holds a check-in panel and a settings panel, which are swapped by fade animations. The
 * constructor inflates the views and wires their listeners, loads the checkbox state from prefs,
 * and shows the cached nickname and avatar. It then starts a background fetch of the user; on
 * success the result is written back to prefs and the avatar is redrawn. show() adds the window.
 * removeView() runs on the back key, on a tap outside the content and after the check-in or photo
 * button. It notifies the dismiss listener and removes the window once per show.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenix.android.PlaceActivity;
import com.taldenix.android.R;
import com.taldenix.android.ToShoutBlackActivity;
import com.taldenix.android.nativeapp.action.FloatingWindowService;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.caching.StorageDiskCache;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class FloatWindowShowView implements View.OnClickListener, View.OnTouchListener, Observer {

    private Context mContext;
    private LayoutInflater lInflater;
    private RemoteResourceManager remoteResourceManager;

    private FloatView windowView;
    private WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
    private WindowManager windowManager;
    private RelativeLayout contentLayout;
    private LinearLayout checkinLayout;
    private LinearLayout settingLayout;

    private TextView alwaysDisplayed;
    private TextView startDisplayed;
    private CheckBox displayedBox;
    private CheckBox alwayDisplayedBox;

    private TextView userName;
    private ImageView float_window_avatar;
    private User user;

    private TextView dateText;
    private TextView timeText;
    private TextView weatherText;
    private ImageButton settingButton;
    private LinearLayout checkinButton;
    private LinearLayout broadcastButton;
    private LinearLayout backButton;

    /**
     * Set by show() and cleared by removeView(), so a second removeView() after the window is gone
     * does nothing.
     */
    private boolean isShow = false;
    private TDFunctions tdFunctions;
    private OnDismissListener dismissListener;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs this object,
     * which must have a looper; it moves avatar reloads onto that thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 0 is the only message sent, by update().
                case 0:
                    updateUserImage();
                    break;
            }
        }
    };
    private AsyncTask<Void, Void, User> updateUserTask;

    public FloatWindowShowView(Context context) {
        mContext = context;
        tdFunctions = ActivityUtil.getTDFunctions(mContext);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window covers the whole screen, which is why onTouch treats touches outside
        // contentLayout as a request to close.
        windowManagerParams.width = WindowManager.LayoutParams.FILL_PARENT;
        windowManagerParams.height = WindowManager.LayoutParams.FILL_PARENT;
        lInflater = LayoutInflater.from(context);
        initView();
        initListener();
        refreshCheckBok();
        remoteResourceManager = new RemoteResourceManager(mContext, StorageDiskCache.create(mContext.getFilesDir(),
                "cache"));
        // Registering as observer makes the manager call update() when it notifies, which then
        // reloads the avatar through myHandler.
        remoteResourceManager.addObserver(this);
        user = new User();
        user.setAvatar(PrefUtil.getUserAvatar(mContext));
        user.setNick(PrefUtil.getUserNick(mContext));
        updateUserImage();
        // A nickname of "0" is treated as absent, and the layout's default text is kept.
        if (user.getNick() != null && !user.getNick().trim().equals("0")) {
            userName.setText(user.getNick());
        }
        // Runs after the cached values are shown, so they stay visible until the network result
        // arrives or for good if it fails.
        doUpdateUser();

    }

    private void initView() {
        // The layout's root must be a FloatView for this cast and for the back-key hook below.
        windowView = (FloatView) lInflater.inflate(R.layout.float_window_show_layout, null);
        contentLayout = (RelativeLayout) windowView.findViewById(R.id.float_window);
        checkinLayout = (LinearLayout) windowView.findViewById(R.id.layout_checkin);
        settingLayout = (LinearLayout) windowView.findViewById(R.id.layout_setting);

        dateText = (TextView) windowView.findViewById(R.id.float_window_date);
        timeText = (TextView) windowView.findViewById(R.id.float_window_time);
        weatherText = (TextView) windowView.findViewById(R.id.float_window_weather);
        settingButton = (ImageButton) windowView.findViewById(R.id.float_window_setting);
        checkinButton = (LinearLayout) windowView.findViewById(R.id.float_window_checkin);
        broadcastButton = (LinearLayout) windowView.findViewById(R.id.float_window_broadcast);
        backButton = (LinearLayout) windowView.findViewById(R.id.float_window_back);

        startDisplayed = (TextView) windowView.findViewById(R.id.float_window_start_displayed_text);
        alwaysDisplayed = (TextView) windowView.findViewById(R.id.float_window_always_displayed_text);
        displayedBox = (CheckBox) windowView.findViewById(R.id.float_window_displayed_checkbox);
        alwayDisplayedBox = (CheckBox) windowView.findViewById(R.id.float_window_always_displayed_checkbox);

        userName = (TextView) windowView.findViewById(R.id.float_window_username);
        float_window_avatar = (ImageView) windowView.findViewById(R.id.float_window_avatar);
        float_window_avatar.setImageResource(R.drawable.img_default_avatar_large);

        windowView.setOnTouchListener(this);
        settingButton.setOnClickListener(this);
        checkinButton.setOnClickListener(this);
        broadcastButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        windowView.setOnBackKeyListener(new FloatView.onBackKeyListener() {
            @Override
            public void pressBackKey() {
                // The back key first returns from settings to check-in, and only closes the
                // overlay when check-in is showing.
                if (settingLayout.getVisibility() == View.VISIBLE)
                    showAlphaAnimation(1);// back to the check-in panel
                else
                    removeView();

            }
        });
        // Starts on the check-in panel; showAlphaAnimation(2) is the only path to settings.
        checkinLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.GONE);

        dateText.setText(getCurrentTime());
        timeText.setVisibility(View.GONE);
        weatherText.setVisibility(View.GONE);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void show() {
        isShow = true;
        // TYPE_SYSTEM_ALERT needs the SYSTEM_ALERT_WINDOW permission; without it addView throws.
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        windowManagerParams.format = PixelFormat.TRANSLUCENT;

        windowManager.addView(windowView, windowManagerParams);
    }

    private String getCurrentTime() {
        Date currentTime = new Date();
        // Uses the default locale and time zone, with a 24-hour clock, so the text reads like
        // four-digit year, month, day, then hours and minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String currentTimeString = sdf.format(currentTime);
        return currentTimeString;
    }

    /**
     * 1 fades check-in in and settings out, and 2 does the reverse; any other value creates the
     * animations but starts neither.
     */
    private void showAlphaAnimation(int showNum) {
        AlphaAnimation animOut = new AlphaAnimation(1, 0);
        animOut.setDuration(300);
        AlphaAnimation animIn = new AlphaAnimation(0, 1);
        animIn.setDuration(300);
        if (showNum == 1) {
            checkinLayout.startAnimation(animIn);
            settingLayout.startAnimation(animOut);
        } else if (showNum == 2) {
            checkinLayout.startAnimation(animOut);
            settingLayout.startAnimation(animIn);
        }
        // The outgoing panel becomes GONE only when its fade-out ends, so both panels are laid out
        // during the 300 ms crossfade.
        animOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // showNum is read inside anonymous classes, so the parameter must stay effectively
                // final.
                if (showNum == 1) {
                    settingLayout.setVisibility(View.GONE);
                } else if (showNum == 2) {
                    checkinLayout.setVisibility(View.GONE);
                }
            }
        });

        animIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (showNum == 1) {
                    checkinLayout.setVisibility(View.VISIBLE);
                } else if (showNum == 2) {
                    settingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.float_window_setting:
                showAlphaAnimation(2);
                break;
            case R.id.float_window_checkin:
                Intent intent = new Intent(mContext, PlaceActivity.class);
                // Check-in stores the check-in source and clears the photo source; the broadcast
                // case below does the opposite, so only one source is set at a time.
                PrefUtil.setIsCheckIn(mContext, true);
                intent.putExtra("source_name", Source.CHECK_IN_BUTTON);
                intent.putExtra("key_is_from_bubble_check_in", true);
                // NEW_TASK is required because mContext is not necessarily an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("source_name_new_v1", "Post-Bubble-CheckIn");
                intent.putExtra("source_with_next_button", "Checkin-via-Bubble");
                PrefUtil.setTDcheckinSource(mContext, mContext.getString(R.string.td_checkin_via_bubble));
                PrefUtil.setTDphotoSource(mContext, "");
                tdFunctions.onEvent(mContext, R.string.td_button_click, R.string.td_bubble_checkin_click);
                MixPanelEvent eventCheckIn = new MixPanelEvent("FloatWindow_checkIn");
                eventCheckIn.track(mContext);
                mContext.startActivity(intent);
                // The overlay closes after the activity launch is requested.
                removeView();
                break;
            case R.id.float_window_broadcast:
                Intent intent1 = new Intent(mContext, ToShoutBlackActivity.class);
                PrefUtil.setIsCheckIn(mContext, true);
                PrefUtil.setTDphotoSource(mContext, mContext.getString(R.string.td_photo_via_bubble));
                PrefUtil.setTDcheckinSource(mContext, "");
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tdFunctions.onEvent(mContext, R.string.td_button_click, R.string.td_bubble_photo_click);
                MixPanelEvent eventShout = new MixPanelEvent("FloatWindow_photo");
                eventShout.track(mContext);
                mContext.startActivity(intent1);
                removeView();
                break;
            case R.id.float_window_back:
                showAlphaAnimation(1);
                break;
        }
    }

    private void removeView() {
        if (isShow) {
            // The listener is told before the window is removed from WindowManager.
            if (dismissListener != null) {
                dismissListener.dismiss();
            }
            if (windowManager != null && windowView != null) {
                windowManager.removeView(windowView);
            }
            isShow = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            // x and y are compared against contentLayout's edges with strict inequalities. For
            // example, with left 40 and width 400, x = 41 through 439 is inside, while x = 40 or
            // 440 closes the overlay.
            if (!(x > contentLayout.getLeft() && x < contentLayout.getLeft() + contentLayout.getWidth() &&
                    y > contentLayout.getTop() && y < contentLayout.getTop() + contentLayout.getHeight())) {
                removeView();
            }
        }

        // Always true, so the root consumes every touch it receives, inside or outside the
        // content.
        return true;
    }

    public boolean isShowing() {
        return isShow;
    }

    @Override
    public void update(Observable observable, Object data) {
        // May be called from any thread; the message defers the image work to myHandler's thread.
        myHandler.sendEmptyMessage(0);
    }

    private void updateUserImage() {
        ViewUtil.setCacheImage(remoteResourceManager, float_window_avatar, user.getAvatar(),
                R.drawable.img_default_avatar_large, true);
    }

    private void doUpdateUser() {
        // A new task starts only when ActivityUtil.checkTask returns false for the current one, so
        // repeated calls do not stack fetches.
        if (!ActivityUtil.checkTask(updateUserTask)) {
            updateUserTask = new UpdateUserTask().execute();
        }
    }

    private class UpdateUserTask extends AsyncTask<Void, Void, User> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected User doInBackground(Void... params) {
            // result stays null; the fetched user is written into the outer user field instead,
            // and onPostExecute reads that field.
            User result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(mContext);
                String json = agent.doUsersShow(PrefUtil.getAuthorization(mContext), PrefUtil.getUserId(mContext), 3, 0);
                Log.e("TAG", "json " + json);
                user = JsonUtil.toUser(json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                // Any failure, including JSON parsing, becomes an error response, and
                // onPostExecute then leaves the cached nickname and avatar in place.
                response = ResponseMessage.getErrorResponseMessage(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(User result) {
            // This runs on the UI thread after doInBackground, so setting the text and reading the
            // shared user field here follows the background write.
            if (response.isSuccess()) {
                userName.setText(user.getNick());
                PrefUtil.saveUserAvatar(mContext, user.getAvatar());
                PrefUtil.saveUserNick(mContext, user.getNick());
                updateUserImage();
            }
        }
    }

    private void initListener() {
        displayedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved before refreshCheckBok re-reads it. When it is unchecked,
                // refreshCheckBok also unchecks the always-displayed box, and that fires its
                // listener, which saves false and calls FloatingWindowService.actionStart.
                PrefUtil.saveQiPaoStartClose(mContext, isChecked);
                if (isChecked) {
                    startDisplayed.setTextColor(mContext.getResources().getColor(R.color.float_window_name));
                } else {
                    startDisplayed.setTextColor(mContext.getResources().getColor(R.color.float_window_text));
                }
                refreshCheckBok();
                Intent intent = new Intent("com.taldenix.android.intent.action.FLOATINGWINDOW_SETTING");
                mContext.sendBroadcast(intent);
            }
        });
        alwayDisplayedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtil.saveAllShow(mContext, isChecked);
                if (isChecked) {
                    alwaysDisplayed.setTextColor(mContext.getResources().getColor(R.color.float_window_name));
                } else {
                    alwaysDisplayed.setTextColor(mContext.getResources().getColor(R.color.float_window_text));
                }
                // Each change of the always-displayed box calls FloatingWindowService.actionStart.
                FloatingWindowService.actionStart(mContext);
            }
        });

    }

    /**
     * The constructor calls this after initListener, so any pref value that differs from the
     * layout's initial check state fires those listeners, re-saving the value, sending the
     * broadcast or calling actionStart.
     */
    private void refreshCheckBok() {
        displayedBox.setChecked(PrefUtil.isQiPaoStartClose(mContext));
        alwayDisplayedBox.setChecked(PrefUtil.isAllShow(mContext));
        if (displayedBox.isChecked()) {
            alwayDisplayedBox.setClickable(true);
        } else {
            // Always-displayed can only be on while start-displayed is on; otherwise it is forced
            // off and made unclickable.
            alwayDisplayedBox.setChecked(false);
            alwayDisplayedBox.setClickable(false);
        }
    }

    /**
     * Called from removeView before the window is removed.
     */
    public interface OnDismissListener {
        void dismiss();
    }

}
