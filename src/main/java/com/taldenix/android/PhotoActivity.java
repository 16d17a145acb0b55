/*
 * Composes and posts a photo status. The processed image path arrives in the launching intent, and
 * a background pre-upload starts at once on an executor, so the network transfer overlaps with the
 * user's editing. The user can then attach a place, friends, an activity icon, a privacy level and
 * sync targets. When Post is tapped, UpdatePhotoTask waits on the pre-upload Future and sends a
 * status request carrying the returned token. The sync-target buttons come either from cached JSON
 * or from a fetch, and their checked states are carried across rebuilds by getOldStatus. The place
 * travels through shared preferences, which onStart reads and resetPlacePref clears.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.MyViewPagerAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ImageUploader;
import com.taldenix.android.nativeapp.action.ImageUploaderReceiver;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.camera.FrontBackActivity;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityIconUtil;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.SharetoWechatUtils;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.commons.api.ActivityIconListApiRequest;
import com.taldenix.android.nativeapp.commons.api.StatusAddRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsRemoveApiRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsSettingApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.ActivityIcons;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.PhotoUpload;
import com.taldenix.android.nativeapp.model.RecentWithFriends;
import com.taldenix.android.nativeapp.model.SunshineWeather;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.privacy.PrivacySynLayout;
import com.taldenix.android.privacy.SynCheckButton;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;

/**
 * refreshImageView is the ImageUploader callback that swaps in a new processed image; onNewIntent
 * calls it, and ImageUploaderReceiver is built with this activity.
 */
public class PhotoActivity extends Activity implements ImageUploader {
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Runs PreUploadPhotoCallable off the UI thread; a cached pool starts a thread as needed, so a
     * forced re-upload does not wait behind an earlier one.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private LinearLayout cirsLayout;
    private ViewPager vp;
    private MyViewPagerAdapter pagerAdapter;
    private TextView tip_txt;
    private TextView leftText, rightText;
    /**
     * Set in onCreate and again in refreshImageView from the "image_process" path, so it is
     * non-null once onCreate has run.
     */
    private File imageUpload = null;

    private EditText mCheckInEdit;
    private View backLayout;
    private PrivacySynLayout privacySynLayout;
    private List<SynCheckButton> synCheckButtons;
    /**
     * Place id; null means no place. It is sent in the status request, drives the POI analytics
     * flag and is passed on to FeedActivityNew.
     */
    private String guid;
    private Button postButton;
    /**
     * Snapshot of the trimmed text, taken on the UI thread at Post time, so the background task
     * never reads the EditText.
     */
    private String status = "";
    // 0: 地点, 1: 图片, 2: 好友
    private int EDIT_STATUS_ADD_TYPE;
    /**
     * Friends returned by WithSomeonePickActivity. usersJson is the form sent in the request, and
     * an empty string means no friends; resetRightButton clears both.
     */
    private RecentWithFriends users;
    private String usersJson;

    private ImageView imagePriview;
    /**
     * A photoEffect of "FRONT_BACK" changes the title, what a tap on the preview does, and the
     * analytics photo labels.
     */
    private String fileImagePath, photoEffect;
    /**
     * Latitude and longitude strings copied from preferences together with guid in onStart, and
     * cleared with it in resetLeftButton.
     */
    private String lon;
    private String lat;

    private TextView tittle;
    /**
     * Volatile because doPreUploadPhoto writes it on the UI thread and also from UpdatePhotoTask's
     * worker thread after a failed upload.
     */
    private volatile Future<PhotoUpload> preUploadPhoto;

    private TDFunctions tdFunctions;
    /**
     * Read once in onCreate and then cleared in preferences, so the source tags only this post;
     * mixpanelSourceStr stays null when no known source matches, and the analytics then report
     * "Other".
     */
    private String tdSourceStr;
    private String mixpanelSourceStr;

    /**
     * Handles kept so that ActivityUtil.checkTask can decide whether a task of the same kind is
     * still running before a new one is started.
     */
    private AsyncTask<Void, Void, List<SyncSetting>> updateSyncSettingTask;
    private AsyncTask<Void, Void, FeedBack> updatePhotoTask;
    private AsyncTask<Void, Void, Void> removeSNSTask;

    private List<View> views;
    /**
     * Indexed by pagerAdapter.getCurrentSelected() when posting, so its order must match the order
     * the adapter was built with.
     */
    private List<ActivityIcon> aIcons;

    /**
     * Number of icon pages at eight icons per page, rounded up: 16 icons give 2 pages, 17 give 3.
     */
    private int pageNum;
    /**
     * Written on the worker thread in UpdatePhotoTask; it is empty when no icon is selected and is
     * read again for analytics afterwards.
     */
    public String iconId;
    /**
     * Sent only in the request branch without a pre-upload Future; the branch with a token sends
     * null in its place.
     */
    private String checkInKey;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy; unregisterReceiver
     * throws IllegalArgumentException for a receiver that was never registered.
     */
    private ImageUploaderReceiver imageUploadReceiver;
    private ExitReceiver signOutReceiver;
    
    /**
     * Taken from "image_process_sticker", defaulting to false; it is used only in the success
     * analytics.
     */
    private boolean isStickerUsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView below; the platform rejects a window feature requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        tdFunctions = ActivityUtil.getTDFunctions(this);

        photoEffect = this.getIntent().getStringExtra("image_process_effect"); // 处理图片的效果名字

        // 退出应用广播
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            this.registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        if (imageUploadReceiver == null) {
            imageUploadReceiver = new ImageUploaderReceiver(this);
            this.registerReceiver(imageUploadReceiver, ActivityUtil.getImageUploadIntentFilter());
        }

        // Stores a false check-in flag in preferences on entering this screen.
        PrefUtil.setIsCheckIn(PhotoActivity.this, false);
        tdSourceStr = PrefUtil.getTDphotoSource(this);
        PrefUtil.setTDphotoSource(this, "");
        // The constant is the receiver of equals, so a null tdSourceStr simply matches nothing.
        if (this.getString(R.string.td_photo_via_feed).equals(tdSourceStr)) {
            mixpanelSourceStr = "Post-FeedButton-Photo";
        } else if (this.getString(R.string.td_frontback_via_feed).equals(tdSourceStr)) {
            mixpanelSourceStr = "Post-FeedButton-Frontback";
        } else if (this.getString(R.string.td_frontback_via_desktop).equals(tdSourceStr)) {
            mixpanelSourceStr = " Post-Desktop-Frontback";
        }

        checkInKey = this.getIntent().getStringExtra("check_in_key");
        // Keeps the display awake while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.status_add);

        tittle = (TextView) findViewById(R.id.title);
        if ("FRONT_BACK".equals(photoEffect)) {
            tittle.setText(R.string.txt_front_back);
        } else {
            tittle.setText(R.string.text_photo);
        }
        vp = (ViewPager) this.findViewById(R.id.main_viewPager);
        cirsLayout = (LinearLayout) this.findViewById(R.id.circleViews_linearLayout);

        tip_txt = (TextView) this.findViewById(R.id.with_tip);
        leftText = (TextView) this.findViewById(R.id.left_txt);
        rightText = (TextView) this.findViewById(R.id.right_txt);

        backLayout = this.findViewById(R.id.left_layout);
        // The top-left back area always asks before discarding, just as the back key does.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DialogId.DISCARD_TEXT);
            }
        });

        // Resetting here also clears the place preferences, so onStart, which runs after onCreate,
        // restores only a place written after this point.
        resetLeftButton();
        resetRightButton();

        // Activity Icon-----------------------------------
        if (!TextUtils.isEmpty(PrefUtil.getAIconJsonV2(PhotoActivity.this))) {
            try {
                ActivityIconUtil.getInstance(PhotoActivity.this).updateAIconMap(JsonUtil.toActivityIcons(PrefUtil.getAIconJsonV2(PhotoActivity.this)));
                setAIconSelectLayout();
            } catch (JSONException e1) {
            }
        } 


        // Created before the listeners and the sync load below, because both iterate over the list
        // and getOldStatus reads it as the old state.
        synCheckButtons = new ArrayList<SynCheckButton>();
        privacySynLayout = (PrivacySynLayout) this.findViewById(R.id.privacy_sync_layout);
        privacySynLayout.setOnSyncSettingButtonClickListener(new PrivacySynLayout.SyncSettingButtonClickListener() {
            @Override
            public void settingButtonClick() {
                // The SYNC_SETTING result is handled in onActivityResult by a forced refetch of
                // the sync settings.
                startActivityForResult(new Intent(PhotoActivity.this, SyncActivity.class),
                        RequestCodeId.SYNC_SETTING);
            }
        });
        privacySynLayout.setOnPrivacyButtonCheckedListener(new PrivacySynLayout.PrivacyButtonCheckedListener() {
            @Override
            public void privacyButtonChecked(APIAgent.PRIVACY_SETTING privacyType, APIAgent.PRIVACY_SETTING privacyOldType) {
                // Private disables and unchecks every target. Leaving private re-enables them and
                // checks them all again, while a switch between two non-private levels only
                // re-enables them and keeps each check state. For example, going from PRIVATE to a
                // public level checks all targets, but going between two public levels leaves an
                // unchecked target unchecked.
                if (APIAgent.PRIVACY_SETTING.PRIVATE == privacyType) {
                    if (synCheckButtons != null) {
                        for (SynCheckButton checkButton : synCheckButtons) {
                            checkButton.setClickable(false);
                            checkButton.setChecked(false);
                        }
                    }
                } else {
                    if (synCheckButtons != null) {
                        if (APIAgent.PRIVACY_SETTING.PRIVATE == privacyOldType) {
                            for (SynCheckButton checkButton : synCheckButtons) {
                                checkButton.setClickable(true);
                                checkButton.setChecked(true);
                            }
                        } else {
                            for (SynCheckButton checkButton : synCheckButtons) {
                                checkButton.setClickable(true);
                            }
                        }
                    }
                }
            }
        });

        mCheckInEdit = (EditText) this.findViewById(R.id.check_in_edit);
        // Gives the text box a six-line minimum height.
        mCheckInEdit.setMinLines(6);

        postButton = (Button) this.findViewById(R.id.check_in_post_button_quick);
        postButton.setBackgroundResource(R.drawable.btn_post_selector);

        imagePriview = (ImageView) this.findViewById(R.id.image_venue_avatar);
        imagePriview.setVisibility(View.VISIBLE);
        // A Frontback image opens FrontBackActivity. Any other image opens the options dialog with
        // type 1, which offers a new picture or cancel.
        imagePriview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("FRONT_BACK".equals(photoEffect)) {
                    Intent it = new Intent(PhotoActivity.this, FrontBackActivity.class);
                    startActivity(it);
                } else {
                    EDIT_STATUS_ADD_TYPE = 1;
                    showDialog(DialogId.EDIT_STATUS_ADD);
                }
            }
        });

        // The intent must carry "image_process"; new File throws NullPointerException when given a
        // null path.
        fileImagePath = this.getIntent().getStringExtra("image_process");
        isStickerUsed = getIntent().getBooleanExtra("image_process_sticker",false);

        imageUpload = new File(fileImagePath);
        // Starts the upload before the preview is decoded, so the network work runs alongside the
        // rest of the setup; force true replaces any earlier Future.
        doPreUploadPhoto(true);
        Bitmap image = BitmapFactory.decodeFile(fileImagePath);
	    // Shows the image as a 53dp square thumbnail.
	    ViewUtil.setSquareImageBitmap(image, imagePriview, this, ViewUtil.dipToPx(PhotoActivity.this, 53f));
        imagePriview.setClickable(true);
        imagePriview.setFocusable(true);
        imagePriview.requestFocus();

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
                // mixpanel
                MixPanelEvent event = new MixPanelEvent("FastPhoto\0_Button");
                // Two analytics events are tracked per tap, the second tagged with the mapped
                // source, which may be null.
                event.track(PhotoActivity.this);
                MixPanelEvent event2 = new MixPanelEvent("Post-Button");
                event2.put("source", mixpanelSourceStr);
                event2.track(getBaseContext());

                status = mCheckInEdit.getEditableText().toString().trim();

                // Starts the post only if no earlier UpdatePhotoTask is still running, so a double
                // tap does not post twice.
                doUpdatePhotoTask();
            }
        });

        // 检查更新SyncSetting
        doUpdateSyncSetting(false);

    }

    /**
     * Clears the place state and its preferences and restores the default label and icon. A tap
     * then opens PlaceActivity directly, whereas after setLeftText a tap opens the options dialog.
     */
    private void resetLeftButton() {
        guid = null;
        lat = null;
        lon = null;
        resetPlacePref();

        leftText.setText(R.string.i_am_at);
        leftText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.status_add_loc_selector), null, null, null);

        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PhotoActivity.this, PlaceActivity.class);
                intent.putExtra("add_loc", "add_loc");
                startActivityForResult(intent, RequestCodeId.ADD_LOCATION);
            }
        });
    }

    /**
     * Clears the friends and restores the alone tip and default label. A tap opens the picker,
     * passing the current users, which is null right after a reset.
     */
    private void resetRightButton() {
        users = null;
        usersJson = "";
        tip_txt.setText(R.string.what_are_you_doing_alone);
        rightText.setText(R.string.i_am_with);
        rightText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.status_add_with_selector), null, null, null);

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PhotoActivity.this, WithSomeonePickActivity.class);
                intent.putExtra("source_with_next_button", "photo");
                intent.putExtra("with_friends", PhotoActivity.this.users);
                startActivityForResult(intent, RequestCodeId.ADD_WITHS);
            }
        });
    }

    /**
     * Rebuilds the icon pages and the dot indicators from ActivityIconUtil's post list. Dots are
     * removed before being re-added, so calling this again does not duplicate them. An empty list
     * gives zero pages and no dots.
     */
    public void setAIconSelectLayout() {
        aIcons = ActivityIconUtil.getInstance(PhotoActivity.this).getPostAIconList();
        pageNum = (aIcons.size() % 8 == 0) ? aIcons.size() / 8 : (aIcons.size() / 8 + 1);
        views = new ArrayList<View>();

        for (int i = 0; i < pageNum; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.activity_icon_page, null);
            views.add(v);
        }

        pagerAdapter = new MyViewPagerAdapter(this, aIcons, views, pageNum);
        vp.setAdapter(pagerAdapter);

        // put cirs
        LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Spaces each dot 5dp from its neighbours on both sides.
        imageLinerLayoutParames.setMargins(ViewUtil.dipToPx(this, 5f), 0, ViewUtil.dipToPx(this, 5f), 0);

        List<ImageView> cirs = new ArrayList<ImageView>();
        cirsLayout.removeAllViews();

        for (int i = 0; i < pageNum; i++) {
            ImageView iv = new ImageView(this);
            cirsLayout.setGravity(Gravity.CENTER);
            cirsLayout.setPadding(10, 0, 10, 0);
            // The first dot starts highlighted because the pager opens on page 0;
            // MyPageChangeListener moves the highlight afterwards.
            if (i == 0) {
                iv.setImageResource(R.drawable.dot_selected);
            } else {
                iv.setImageResource(R.drawable.dot_normal);
            }
            cirsLayout.addView(iv, imageLinerLayoutParames);
            cirs.add(iv);
        }
        vp.setOnPageChangeListener(new MyPageChangeListener(cirs));
    }

    /**
     * With force, a fetch is always queued unless one is already running. Without force, the
     * cached JSON is parsed and the expired banner and buttons are built from it. A fetch happens
     * only when the cache is empty or building from it throws.
     */
    private void doUpdateSyncSetting(boolean force) {
        if (force) {
            if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
                updateSyncSettingTask = new UpdateSyncSettingTask().execute();
            }
        } else {
            String tempJson = PrefUtil.getSyncSNSjson(PhotoActivity.this);
            if (!TextUtils.isEmpty(tempJson)) {
                // Loading is turned off before parsing, and a fallback fetch turns it back on in
                // UpdateSyncSettingTask.onPreExecute.
                privacySynLayout.setLoading(false);
                try {
                    List<SyncSetting> result = JsonUtil.toSyncSettingList(tempJson);
                    checkSnsExpired(result);
                    List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(PhotoActivity.this, result, privacySynLayout.getSyncLayout(),
                            privacySynLayout.getPrivacyType());
                    // getOldStatus reads synCheckButtons as the old states, so the clear must come
                    // after this call; clearing first would lose the user's checks.
                    List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
                    synCheckButtons.clear();
                    // When the new list is empty the shared list stays empty, which makes the
                    // loops over it do nothing.
                    if (checkButtons.size() > 0) {
                        synCheckButtons.addAll(nowCheckButtons);
                    }
                    PrefUtil.saveNeedSyncSNS(PhotoActivity.this, result);
                } catch (Exception e) {
                    if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
                        updateSyncSettingTask = new UpdateSyncSettingTask().execute();
                    }
                }
            } else {
                if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
                    updateSyncSettingTask = new UpdateSyncSettingTask().execute();
                }
            }
        }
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
        // The place preferences are cleared so the next instance of this screen does not start
        // with a stale place.
        super.onDestroy();
        resetPlacePref();
        unregisterReceiver(imageUploadReceiver);
        unregisterReceiver(signOutReceiver);
        // Only a hint to the runtime; the collection may not happen.
        System.gc();
    }

    /**
     * onStart restores a place only when both guid and venue name are non-empty, so clearing them
     * blocks any restore.
     */
    private void resetPlacePref() {
        PrefUtil.setGuid(this, "");
        PrefUtil.setVenueName(PhotoActivity.this, "");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DialogId.LOADING:
            dialog = DialogFactory.createLoadingDialog(PhotoActivity.this);
            break;
        case DialogId.PICK_PHOTO:
            dialog = DialogFactory.createPickPhotoDialog(PhotoActivity.this);
            break;
        case DialogId.EDIT_STATUS_ADD:
            // The items depend on the type: location gives delete, choose new and cancel; image
            // gives change and cancel; friends gives delete, change and cancel.
            String[] optionItems = null;
            if (EDIT_STATUS_ADD_TYPE == 0) {
                optionItems = new String[] { getString(R.string.delete_all_chosen_locs), getString(R.string.choose_one_new_loc), getString(R.string.text_cancel) };
            } else if (EDIT_STATUS_ADD_TYPE == 1) {
                optionItems = new String[] { getString(R.string.change_pic_chosen), getString(R.string.text_cancel) };
            } else {
                optionItems = new String[] { getString(R.string.delete_all_chosen_friends), getString(R.string.change_firneds_chosen), getString(R.string.text_cancel) };
            }
            dialog = new AlertDialog.Builder(this).setTitle(ResourcesUtil.getString(this, "text_option")).setItems(optionItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index means something different for each type. The cancel item, index 2,
                    // or index 1 for the image type, falls through with no action before the
                    // dialog is removed.
                    switch (which) {
                    case 0:
                        if (EDIT_STATUS_ADD_TYPE == 0) {
                            resetLeftButton();
                        } else if (EDIT_STATUS_ADD_TYPE == 1) {
                            // Picking an image needs mounted external storage; without it, only a
                            // toast is shown.
                            if (ActivityUtil.isSDCARDMounted()) {
                                ActivityUtil.pickImageOrShowDialog(PhotoActivity.this);
                            } else {
                                Toast.makeText(PhotoActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            resetRightButton();
                        }
                        break;
                    case 1:
                        if (EDIT_STATUS_ADD_TYPE == 0) {
                            Intent intent = new Intent(PhotoActivity.this, PlaceActivity.class);
                            intent.putExtra("add_loc", "add_loc");
                            startActivityForResult(intent, RequestCodeId.ADD_LOCATION);
                        } else if (EDIT_STATUS_ADD_TYPE == 2) {
                            Intent intent = new Intent(PhotoActivity.this, WithSomeonePickActivity.class);
                            intent.putExtra("with_friends", PhotoActivity.this.users);
                            intent.putExtra("source_with_next_button", "photo-via-feed");
                            startActivityForResult(intent, RequestCodeId.ADD_WITHS);
                            // Runs after the picker intent has been built from users and launched;
                            // the result later replaces users in onActivityResult.
                            users.getRecentWithFriendList().clear();
                        }
                        break;
                    }
                    removeDialog(DialogId.EDIT_STATUS_ADD);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    removeDialog(DialogId.EDIT_STATUS_ADD);
                }
            }).create();
            break;

        case DialogId.DISCARD_TEXT:
            dialog = DialogFactory.createDropTextDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventHandled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (TextUtils.isEmpty(mCheckInEdit.getEditableText().toString().trim()) && imageUpload == null) {
                this.finish();
            } else {
                showDialog(DialogId.DISCARD_TEXT);
            }
            eventHandled = true;
            break;
        default:
            eventHandled = super.onKeyDown(keyCode, event);
            break;
        }
        return eventHandled;
    }

    /**
     * The guard uses the same checkTask test as the other tasks, so at most one post request is in
     * flight.
     */
    private void doUpdatePhotoTask() {
        if (!ActivityUtil.checkTask(updatePhotoTask)) {
            updatePhotoTask = new UpdatePhotoTask().execute();
        }
    }

    /**
     * Copies the checked state from each old button onto the new button with the same target, then
     * returns all new buttons. For example, old [A checked, B unchecked] and new [A, B, C] give A
     * checked, B unchecked, and C keeping the state that setSynCheckButtons gave it. A null list,
     * or an exception during matching, yields an empty list because addAll runs only after the
     * loop.
     */
    public List<SynCheckButton> getOldStatus(List<SynCheckButton> oldButtons, List<SynCheckButton> nowButtons) {
        List<SynCheckButton> buttons = new ArrayList<SynCheckButton>();
        if (oldButtons != null && nowButtons != null) {
            try {
                for (SynCheckButton checkButton1 : oldButtons) {
                    for (SynCheckButton nowCheckButton : nowButtons) {
                        if (checkButton1.getSyncSetting().getTarget().equals(nowCheckButton.getSyncSetting().getTarget())) {
                            nowCheckButton.setChecked(checkButton1.isChecked());
                        }
                    }
                }
                buttons.addAll(nowButtons);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return buttons;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case RequestCodeId.PICK_IMAGE_FROM_GALLERY:
            case RequestCodeId.PICK_IMAGE_FROM_CAMERA:
                try {
                    // Hands the gallery or camera result to PickImageResultTask, with
                    // CropImageActivity as the next screen.
                    new PickImageResultTask(requestCode, data, this, CropImageActivity.class).execute();
                } catch (Exception e) {
                    logger.e(e.getMessage(), e);
                }
                break;
            case RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA:
                ActivityUtil.toImageEffectFromJPcamera(PhotoActivity.this, data, getComponentName().getClassName(), false);
                break;
            case RequestCodeId.SYNC_SETTING:
                doUpdateSyncSetting(true);
                break;
            case RequestCodeId.ADD_WITHS:
                // Both the JSON and the object form are stored, because the request sends the JSON
                // while the picker and the label use the object.
                usersJson = data.getStringExtra("with_friends_json");
                users = (RecentWithFriends) data.getSerializableExtra("with_friends");
                setRightText();
                break;
            }
        } else if (resultCode == 1) {
            // A result of 1 from this camera with "other" equal to "gallary" switches to the
            // gallery picker.
            if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
                if ("gallary".equals(data.getStringExtra("other"))) {
                    ActivityUtil.pickImageFromGallery(PhotoActivity.this);
                }
            }
        }
    }

    /**
     * Marks a place as chosen; from now on, tapping the left button opens the location options
     * dialog instead of the place picker.
     */
    private void setLeftText() {
        leftText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.status_add_loc_selected), null, null, null);

        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EDIT_STATUS_ADD_TYPE = 0;
                showDialog(DialogId.EDIT_STATUS_ADD);
            }
        });

    }

    private void setRightText() {
        // The "with friends" tip is shown only for a non-empty list; the label shows the friend
        // count through the with_x_friends format.
        if (users != null && users.getRecentWithFriendList() != null && users.getRecentWithFriendList().size() > 0) {
            tip_txt.setText(R.string.what_are_you_doing);
        } else {
            tip_txt.setText(R.string.what_are_you_doing_alone);
        }
        rightText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.with_color), null, null, null);
        rightText.setText(getString(R.string.with_x_friends, users.getRecentWithFriendList().size()));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EDIT_STATUS_ADD_TYPE = 2;
                showDialog(DialogId.EDIT_STATUS_ADD);
            }
        });
    }

    @Override
    public void refreshImageView(Intent intent) {
        fileImagePath = intent.getStringExtra("image_process");
        photoEffect = intent.getStringExtra("image_process_effect");
        isStickerUsed = intent.getBooleanExtra("image_process_sticker",false);
        imageUpload = new File(fileImagePath);
        doPreUploadPhoto(true);
        Bitmap image = BitmapFactory.decodeFile(fileImagePath);
	    ViewUtil.setSquareImageBitmap(image, imagePriview, this, ViewUtil.dipToPx(PhotoActivity.this, 53f));
        imagePriview.setClickable(true);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Removing the loading dialog before the state is saved keeps it out of the saved
        // managed-dialog state, so it is not shown again without a running task.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the expired banner for the first expired setting only, and wires its reauthorize and
     * remove actions to that setting before returning. For example, [A valid, B expired, C
     * expired] shows B. An empty or null list, or one with nothing expired, hides the banner.
     */
    private void checkSnsExpired(final List<SyncSetting> settings) {
        if (settings != null && settings.size() >= 1) {
            for (final SyncSetting setting : settings) {
                if (setting.isExpired()) {
                    privacySynLayout.setLoseEfficacyView(true, setting.getName());
                    privacySynLayout.setOnOutDateViewClickListener(new PrivacySynLayout.OutDateViewOnClickListener() {
                        @Override
                        public void OnOutDateViewClick() {
                            // Reauthorizing opens SyncSettingActivity at the setting's URL; its
                            // SYNC_SETTING result forces a fresh fetch.
                            Intent intent = new Intent(getBaseContext(), SyncSettingActivity.class);
                            intent.putExtra("data", setting.getUrl());
                            startActivityForResult(intent, RequestCodeId.SYNC_SETTING);
                        }
                    });
                    privacySynLayout.setOnOutDateSynRemoveListener(new PrivacySynLayout.OutDateSyncRemoveListener() {
                        @Override
                        public void OnOutDateSyncRemove() {
                            doRemoveSNS(setting.getTarget());
                        }
                    });
                    return;
                }
            }
            privacySynLayout.setLoseEfficacyView(false, null);
        } else {
            privacySynLayout.setLoseEfficacyView(false, null);
        }
    }

    private void doRemoveSNS(String target) {
        if (!ActivityUtil.checkTask(removeSNSTask)) {
            removeSNSTask = new RemoveSNSTask(target).execute();
        }
    }

    /**
     * Removes one sync target and then reloads the settings list in the same batch, so the buttons
     * are rebuilt from the server's list after the removal.
     */
    private class RemoveSNSTask extends AsyncTask<Void, Void, Void> {
        private ResponseMessage response;
        private String target;
        private List<SyncSetting> result;

        public RemoveSNSTask(String target) {
            this.target = target;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
                // Requests are queued on the helper and run by call(); their ApiResponse objects
                // are read only afterwards.
                helper.requestApi(new SyncsRemoveApiRequest(target));
                SyncsSettingApiRequest request = new SyncsSettingApiRequest();
                ApiResponse<List<SyncSetting>> settings = helper.requestApi(request);
                helper.call();
                // Refreshes the cached JSON so that a later doUpdateSyncSetting(false) sees the
                // list without the removed target.
                PrefUtil.saveSyncSNSjson(PhotoActivity.this, request.getJsonString());
                result = settings.getResponse();
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            // response is assigned in both branches of doInBackground, so it is non-null here.
            if (response.isSuccess()) {
                checkSnsExpired(result);
                List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(PhotoActivity.this, result, privacySynLayout.getSyncLayout(),
                        privacySynLayout.getPrivacyType());
                List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
                synCheckButtons.clear();
                if (checkButtons.size() > 0) {
                    synCheckButtons.addAll(nowCheckButtons);
                }
                // Hides the expired banner after the rebuild, once the removal has succeeded.
                privacySynLayout.setLoseEfficacyView(false, null);
                PrefUtil.saveNeedSyncSNS(PhotoActivity.this, result);
            } else {
                ActivityUtil.handleResponse(PhotoActivity.this, response);
            }
            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Returns null when the image file is missing. Otherwise, force submits a fresh upload, while
     * false reuses the existing Future if there is one. For example, a new image starts F1 and a
     * post reuses F1; if F1 failed, the worker submits F2 and the next post waits on F2.
     */
    private Future<PhotoUpload> doPreUploadPhoto(boolean force) {
        Future<PhotoUpload> back = null;
        if (imageUpload != null && imageUpload.exists()) {
            if (force || preUploadPhoto == null) {
                preUploadPhoto = executor.submit(new PreUploadPhotoCallable(imageUpload));
                back = preUploadPhoto;
            } else {
                back = preUploadPhoto;
            }
        }
        return back;
    }

    /**
     * Uploads in two steps, asking for an upload URL and then sending the file to it. Failures
     * inside the try are recorded in the result's message rather than thrown, and UpdatePhotoTask
     * checks that message.
     */
    private class PreUploadPhotoCallable implements Callable<PhotoUpload> {
        private File photo;

        public PreUploadPhotoCallable(File photo) {
            this.photo = photo;
        }

        @Override
        public PhotoUpload call() throws Exception {
            PhotoUpload upload = new PhotoUpload();
            try {
                APIAgent agent = ActivityUtil.getAgent(getBaseContext());
                Authorization auth = PrefUtil.getAuthorization(getBaseContext());
                // Both steps use the stored authorization read on the worker thread.
                String jsonString = agent.doPreUploadPhotoUrl(auth);
                String url = JsonUtil.toPhotoUploadUrl(jsonString);
                logger.d("image upload url:" + url);
                jsonString = agent.doPreUploadPhoto(auth, url, photo);
                logger.d("image upload completed,json:" + jsonString);
                upload = JsonUtil.toPhotoUpload(jsonString);
                upload.setMessage(ResponseMessage.getSuccessResponseMessage());
                logger.d("image upload completed,token:" + upload.getToken());
            } catch (Exception e) {
                logger.e("error uploading:", e);
                upload.setMessage(ResponseMessage.getErrorResponseMessage(e));
            }
            return upload;
        }
    }

    /**
     * Only a Venue yields a value: the icon of its first category, with a relative path starting
     * with "/" prefixed by a fixed static host. Anything else, or a venue without categories,
     * returns null.
     */
    public String getUri(Object t) {
        String s = null;

        if (t instanceof Venue) {
            Venue venue = (Venue) t;
            s = null;
            List<VenueCategory> categories = venue.getCategories();
            if (categories.size() > 0)
                s = ((VenueCategory) categories.get(0)).getIcon();
            if (s != null && s.startsWith("/"))
                s = "http://static.checkin.example" + s;
        }
        return s;

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(PrefUtil.getGuid(this)) && !TextUtils.isEmpty(PrefUtil.getVenueName(this))) {
            guid = PrefUtil.getGuid(this);
            leftText.setText(PrefUtil.getVenueName(this));
            lat = PrefUtil.getLatitude(this);
            lon = PrefUtil.getLongitude(this);
            setLeftText();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only refreshes the image; getIntent() keeps returning the first intent, so checkInKey
        // and the source values are not updated.
        super.onNewIntent(intent);
        refreshImageView(intent);
    }

    private class GetAIconTimetask extends AsyncTask<Void, Void, ActivityIcons> {

        private Activity con;
        private ResponseMessage response;

        public GetAIconTimetask(Activity con) {
            this.con = con;
        }

        @Override
        protected ActivityIcons doInBackground(Void... params) {
            ActivityIcons response = null;
            try {
                ApiAgentHelper helper = ActivityUtil.getAgentHelper(con);

                ApiResponse<ActivityIcons> apiResOnlyTime = helper.requestApi(new ActivityIconListApiRequest(con, true, "1"));

                helper.call();
                response = apiResOnlyTime.getResponse();
                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getSuccessResponseMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ActivityIcons result) {
            if (response.isSuccess()) {
                if (PrefUtil.getAIconUpdateTimeV2(con) != result.getUpdate_time()) {
                }
            }
        }
    }

    /**
     * onPostExecute rebuilds the pager from ActivityIconUtil's list rather than from the icons it
     * fetched.
     */
    public class UpdateAIcontask extends AsyncTask<Void, Void, ActivityIcons> {

        private Activity con;
        private ResponseMessage response;

        public UpdateAIcontask(Activity con) {
            this.con = con;
        }

        @Override
        protected ActivityIcons doInBackground(Void... params) {
            ActivityIcons response = null;
            try {
                ApiAgentHelper helper = ActivityUtil.getAgentHelper(con);

                ApiResponse<ActivityIcons> apiResOnlyTime = helper.requestApi(new ActivityIconListApiRequest(con, false, "1"));

                helper.call();
                response = apiResOnlyTime.getResponse();

                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getSuccessResponseMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ActivityIcons result) {
            if (response.isSuccess()) {
                setAIconSelectLayout();
            }
        }
    }

    /**
     * The Post button stays disabled while sync targets load, and onPostExecute enables it again
     * in both branches, so a post is not built from a half-loaded target list.
     */
    private class UpdateSyncSettingTask extends AsyncTask<Void, Void, List<SyncSetting>> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            postButton.setEnabled(false);
            privacySynLayout.setLoading(true);
        }

        @Override
        protected List<SyncSetting> doInBackground(Void... objects) {
            List<SyncSetting> result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(PhotoActivity.this);
                String json = agent.doSyncSetting(PrefUtil.getAuthorization(PhotoActivity.this), 0);
                logger.d(json);
                result = JsonUtil.toSyncSettingList(json);
                // The raw JSON is cached only after it parses, so doUpdateSyncSetting(false) can
                // use it next time.
                PrefUtil.saveSyncSNSjson(PhotoActivity.this, json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<SyncSetting> result) {
            if (response.isSuccess()) {
                checkSnsExpired(result);
                List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(PhotoActivity.this, result, privacySynLayout.getSyncLayout(),
                        privacySynLayout.getPrivacyType());
                List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
                synCheckButtons.clear();
                if (checkButtons.size() > 0) {
                    synCheckButtons.addAll(nowCheckButtons);
                }
                PrefUtil.saveNeedSyncSNS(PhotoActivity.this, result);
            } else {
                ActivityUtil.handleResponse(PhotoActivity.this, response);
            }
            privacySynLayout.setLoading(false);
            postButton.setEnabled(true);
        }
    }

    /**
     * onPreExecute takes the upload Future and locks the inputs on the UI thread. doInBackground
     * waits for the upload and then posts. onPostExecute either records analytics, opens the feed
     * and finishes, or reports the error and unlocks the inputs.
     */
    private class UpdatePhotoTask extends AsyncTask<Void, Void, FeedBack> {

        private ResponseMessage response;
        private Future<PhotoUpload> future;
        private PhotoUpload photoUpload;

        @Override
        protected void onPreExecute() {
            // false reuses the running upload; a new one is started only when none exists.
            future = doPreUploadPhoto(false);
            postButton.setEnabled(false);
            mCheckInEdit.setEnabled(false);
            // Sync buttons are disabled so that their checks cannot change while getSynString
            // reads them on the worker thread.
            for (SynCheckButton checkButton : synCheckButtons) {
                checkButton.setEnabled(false);
            }
            imagePriview.setEnabled(false);
            showDialog(DialogId.LOADING);
        }

        @Override
        protected FeedBack doInBackground(Void... objects) {
            FeedBack result = null;
            ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
            try {
                if (future != null) {
                    // Blocks the worker thread, not the UI, until the pre-upload ends; an
                    // ExecutionException or InterruptedException reaches the outer catch.
                    photoUpload = future.get();
                    // On a failed upload, a fresh upload is started for the next attempt, and the
                    // exception turns this attempt into an error response.
                    if (photoUpload == null || !photoUpload.getMessage().isSuccess()) {
                        doPreUploadPhoto(true);
                        throw new UnknownHostException("Upload Photo Failed");
                    }
                    
                    // A negative selection means no icon, which is sent as an empty id.
                    if(pagerAdapter == null || pagerAdapter.getCurrentSelected()<0){
                        iconId = "";
                    }else{
                        iconId = aIcons.get(pagerAdapter.getCurrentSelected()).getId();
                    }
                    
                    // The photo branch sends the upload token and a null check-in key.
                    StatusAddRequest request = new StatusAddRequest("photo", status, guid, usersJson, photoEffect, lat,
                            lon, photoUpload.getToken(), ViewUtil.getSynString(synCheckButtons), privacySynLayout.getPrivacyType(), iconId,
                            null);
                    ApiResponse<FeedBack> responseFeedBack = helper.requestApi(request);
                    // call() is made only when a request is actually queued.
                    if (helper.getSize() > 0) {
                        helper.call();
                    }
                    if (responseFeedBack != null) {
                        result = responseFeedBack.getResponse();
                    }
                } else {
                    
                    if(pagerAdapter == null || pagerAdapter.getCurrentSelected()<0){
                        iconId = "";
                    }else{
                        iconId = aIcons.get(pagerAdapter.getCurrentSelected()).getId();
                    }
                    
                    // Without a Future there is no token, so an empty token and the intent's
                    // checkInKey are sent.
                    StatusAddRequest request = new StatusAddRequest("photo", status, guid, usersJson, photoEffect, lat,
                            lon, "", ViewUtil.getSynString(synCheckButtons), privacySynLayout.getPrivacyType(), iconId,
                            checkInKey);
                    ApiResponse<FeedBack> responseFeedBack = helper.requestApi(request);
                    if (helper.getSize() > 0) {
                        helper.call();
                    }
                    if (responseFeedBack != null) {
                        result = responseFeedBack.getResponse();
                    }
                }
                if (result != null) {
                    String postID = result.getPostId();
                    // Weather data stored in preferences is attached to the new post id and
                    // cleared, so it is sent for one post only.
                    if (!TextUtils.isEmpty(postID)) {
                        SunshineWeather weather = PrefUtil.getScreenWeather(getBaseContext());
                        if (weather != null) {
                            APIAgent sunshineAgent = ActivityUtil.getAgent(PhotoActivity.this);
                            sunshineAgent.uploadSunshineEffectDt(PrefUtil.getAuthorization(getBaseContext()), weather, postID);
                            PrefUtil.clearScreenWeather(getBaseContext());
                        }
                    }
                }

                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(FeedBack result) {
            if (response.isSuccess()) {
                // weixin share
                if (synCheckButtons.size() > 0 && "wechat_circle".equals(synCheckButtons.get(0).getNowType()) && synCheckButtons.get(0).isChecked()) {
                    EventsList.Event tmp_event = new EventsList.Event();
                    tmp_event.setType(EventsType.PHOTO.getValueString());
                    tmp_event.setId(result.getPostId());
                    tmp_event.setBody(status);
                    EventsList.Event.Location tmp_loc = new EventsList.Event.Location();
                    if (result.getLocation() != null) {
                        tmp_loc.setName(result.getLocation().getName());
                        tmp_loc.setGuid(result.getLocation().getGuid());
                        tmp_event.setLocation(tmp_loc);
                    }
                    User tmp_user;
                    try {
                        tmp_user = JsonUtil.toUserApiverV4(PrefUtil.getAccountUserJson(getBaseContext()));
                        tmp_event.setUser(tmp_user);
                        if (photoUpload != null) {
                            SharetoWechatUtils.toWeixin(WechatFunctions.WX_SCENE_TYPE.TIMELINE, PhotoActivity.this, tmp_event, photoUpload.getUrl());
                        } else {
                            SharetoWechatUtils.toWeixin(WechatFunctions.WX_SCENE_TYPE.TIMELINE, PhotoActivity.this, tmp_event, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Tracks the share, storing "Postpage" as the entry source in preferences as
                    // well.
                    List<MixPanelEvent> wechat_events = new ArrayList<MixPanelEvent>();
                    MixPanelEvent wechat_e1 = new MixPanelEvent("Shared-to-WeixinCircle");
                    PrefUtil.setWXEntrySource(getBaseContext(), "Postpage");
                    wechat_e1.put("Source", "Postpage");
                    wechat_events.add(wechat_e1);
                    SharetoWechatUtils.doMixPanel(getBaseContext(), wechat_events);

                    TDFunctions tdF1 = ActivityUtil.getTDFunctions(getBaseContext());
                    Map<String, Object> tdMap = new HashMap<String, Object>();
                    if (imageUpload != null) {
                        tdMap.put("Photo", "true");
                    } else {
                        tdMap.put("Photo", "false");
                    }
                    tdF1.onEvent(getBaseContext(), R.string.td_shared_to_weixincircle, R.string.td_event_label_share_via_postpage, tdMap);
                }
                // mixpanel
                MixPanelEvent event = new MixPanelEvent("Post-Success");
                if (!TextUtils.isEmpty(mixpanelSourceStr)) {
                    event.put("Source", mixpanelSourceStr);
                } else {
                    event.put("Source", "Other");
                }
                String tdLabel;
                Map<String, Object> tdMap = new HashMap<String, Object>();
                // tdSourceStr was cleared in preferences in onCreate, so only this activity's copy
                // remains.
                if (!TextUtils.isEmpty(tdSourceStr)) {
                    tdLabel = tdSourceStr;
                } else {
                    tdLabel = getString(R.string.td_other);
                }
                tdMap.put("Privacy", privacySynLayout.getPrivacyType().toString());
                event.put("Privacy", privacySynLayout.getPrivacyType().toString());
                
                if (guid != null) {
                    tdMap.put("POI", "true");
                } else {
                    tdMap.put("POI", "false");
                }
                event.put("POI", (guid != null) ? true : false);
                
                if (!TextUtils.isEmpty(status)) {
                    tdMap.put("Input Text", "true");
                } else {
                    tdMap.put("Input Text", "false");
                }
                event.put("Input Text", (!TextUtils.isEmpty(status)) ? true : false);
                
                // A Frontback image is labelled "Frontback" with its effect name. Any other image
                // is labelled "true" with its filter, or "UNKNOWN" when the effect is empty, plus
                // a sticker flag. For example, an empty effect without a sticker gives Photo
                // "true", Photo Filter "UNKNOWN", Sticker "false".
                if (imageUpload != null) {
                    if ("FRONT_BACK".equals(photoEffect)) {
                        tdMap.put("Photo", "Frontback");
                        tdMap.put("Photo Filter", photoEffect);
                    } else {
                        tdMap.put("Photo", "true");
                        if(!TextUtils.isEmpty(photoEffect)){
                            tdMap.put("Photo Filter", photoEffect);
                        }else{
                            tdMap.put("Photo Filter", "UNKNOWN");
                        }
                        tdMap.put("Sticker", isStickerUsed?"true":"false");
                        
                        event.put("Sticker", isStickerUsed);
                    }
                } else {
                    tdMap.put("Photo", "false");
                }
                event.put("Photo", imageUpload != null);
                event.put("Photo Filter", TextUtils.isEmpty(photoEffect)?"UNKNOWN":photoEffect);
                
                if (!TextUtils.isEmpty(usersJson)) {
                    tdMap.put("With", "true");
                } else {
                    tdMap.put("With", "false");
                }
                event.put("With", !TextUtils.isEmpty(usersJson));

                if (!TextUtils.isEmpty(iconId)) {
                    tdMap.put("Activity Icon", "true");
                } else {
                    tdMap.put("Activity Icon", "false");
                }
                event.put("Activity Icon", !TextUtils.isEmpty(iconId));
                // The sync list both sets the "Shared to SNS" flag and is sent as the "SNS
                // Syndicated" value.
                List<String> syncList = ViewUtil.getSynList(synCheckButtons);
                if (syncList != null && syncList.size() > 0) {
                    tdMap.put("Shared to SNS", "true");
                } else {
                    tdMap.put("Shared to SNS", "false");
                }
                event.put("Shared to SNS", (syncList != null && syncList.size() > 0) ? true : false);
                event.put("SNS Syndicated", syncList);
                event.track(getBaseContext());

                tdFunctions.onEvent(PhotoActivity.this, R.string.td_post_success, tdLabel, tdMap);

                // Tracked only when at least one friend was attached, with the friend count and
                // the source of each friend.
                if (PhotoActivity.this.users != null && users.getRecentWithFriendList() != null) {
                    if (PhotoActivity.this.users.getRecentWithFriendList().size() > 0) {
                        MixPanelEvent event2 = new MixPanelEvent("Post-with-WITH");
                        if (!TextUtils.isEmpty(mixpanelSourceStr)) {
                            event2.put("Source", mixpanelSourceStr);
                        } else {
                            event2.put("Source", "Other");
                        }
                        event2.put("With to do Icon", (!TextUtils.isEmpty(iconId)));
                        event2.put("number", PhotoActivity.this.users.getRecentWithFriendList().size());
                        List<String> userTargetList = ViewUtil.getUserTargetList(PhotoActivity.this.users.getRecentWithFriendList());
                        event2.put("Friends Source", userTargetList);
                        event2.track(getBaseContext());
                    }
                }
                if (!TextUtils.isEmpty(iconId)){
                    MixPanelEvent event3 = new MixPanelEvent("ActivityIcon-Selected");
                    event3.put("typeID", iconId);
                    if (!TextUtils.isEmpty(mixpanelSourceStr)) {
                        event3.put("Source", mixpanelSourceStr);
                    } else {
                        event3.put("Source", "Other");
                    }
                    event3.track(getBaseContext());
                }
                
                // A post with no icon, place, friends or text counts as photo-only.
                if(TextUtils.isEmpty(iconId)&&TextUtils.isEmpty(guid)&&TextUtils.isEmpty(usersJson)&&TextUtils.isEmpty(status)){
                    MixPanelEvent event4 = new MixPanelEvent("Post-Photo-Only");
                    event4.track(getBaseContext());
                }
                
                Toast.makeText(PhotoActivity.this, getString(R.string.text_write_tip_post_success), Toast.LENGTH_LONG).show();
                    

                // Tells other screens to refresh their tab before this one finishes.
                sendBroadcast(new Intent().setAction("com.taldenix.android.intent.action.REFRESH_TAB"));
                // With a result, the feed screen opens with the returned FeedBack, plus the place
                // id when a place was attached.
                if (result != null) {
                    FeedBack checkInFeedBack = result;
                    Intent intent = new Intent(PhotoActivity.this, FeedActivityNew.class);
                    intent.putExtra("feed_back", checkInFeedBack);
                    if (guid != null) {
                        intent.putExtra("guid", guid);
                    }
                    startActivity(intent);
                }
                finish();
            } else {
                ActivityUtil.handleResponse(PhotoActivity.this, response);
            }
            // Runs after both success and failure. It repeats the privacy rule: under private
            // every target is unchecked and disabled, otherwise every target is enabled with its
            // check kept.
            mCheckInEdit.setEnabled(true);
            if (privacySynLayout != null) {
                if (APIAgent.PRIVACY_SETTING.PRIVATE == privacySynLayout.getPrivacyType()) {
                    for (SynCheckButton checkButton : synCheckButtons) {
                        checkButton.setChecked(false);
                        checkButton.setEnabled(false);
                    }
                } else {
                    for (SynCheckButton checkButton : synCheckButtons) {
                        checkButton.setEnabled(true);
                    }
                }
            }
            imagePriview.setEnabled(true);
            postButton.setEnabled(true);
            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Highlights the dot matching the selected page and resets all the others. For example, with 3
     * dots and page 1 selected, dot 1 shows selected and dots 0 and 2 show normal.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        List<ImageView> views;

        public MyPageChangeListener(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < views.size(); i++) {
                if (i == position) {
                    views.get(i).setImageResource(R.drawable.dot_selected);
                } else {
                    views.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }

    }

}
