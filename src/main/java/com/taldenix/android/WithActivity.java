/*
 * Runs a screen for composing a status post made "with" one or more friends, with optional text,
 * place, processed photo, activity icon, privacy level and share targets. onCreate reads the
 * friend selection and source labels from the launching intent, then builds the avatar row, the
 * icon pager and the privacy/share layout, and loads share settings from cached JSON or the
 * server. A photo arrives through refreshImageView, which starts an upload on a thread pool at
 * once; WithTodoTask later waits on that Future and sends a StatusAddRequest. On success it
 * records analytics, may share to the "wechat_circle" target, broadcasts a tab refresh, opens
 * FeedActivityNew and finishes. EDIT_STATUS_ADD_TYPE and nowSelected must be set before
 * showDialog(EDIT_STATUS_ADD), because onCreateDialog reads them when it builds the options.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.MyViewPagerAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ImageUploader;
import com.taldenix.android.nativeapp.action.ImageUploaderReceiver;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.APIAgent.PRIVACY_SETTING;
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
import com.taldenix.android.nativeapp.commons.api.StatusAddRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsRemoveApiRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsSettingApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.database.RecentWithFriendDBUtil;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.PhotoUpload;
import com.taldenix.android.nativeapp.model.RecentWithFriends;
import com.taldenix.android.nativeapp.model.SunshineWeather;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.privacy.PrivacySynLayout;
import com.taldenix.android.privacy.SynCheckButton;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;

/**
 * 发布with状态页面.
 */
public class WithActivity extends Activity implements ImageUploader, Observer {

    /**
     * Logger keyed by the runtime class, used by the upload callable and the background tasks for
     * debug and error output.
     */
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Processed photo file for this post, or null when none is set; refreshImageView assigns it
     * and resetLeftButton clears it. While non-null, the back key asks before discarding, and the
     * success analytics report a photo.
     */
    private File imageUpload = null;
    /**
     * status holds the trimmed text captured on the post click; guid, lat and lon describe the
     * chosen place and stay null when there is none; photoEffect comes from the image processing
     * result.
     */
    private String status = "", guid, lat, lon, photoEffect;
    /**
     * Source label from the "source_name_new_v1" extra; analytics events use it as "Source" and
     * fall back to "Other" when it is empty.
     */
    private String mixpanelSourceStr;
    /**
     * Label for the tdFunctions success event; when empty, the td_other string is used instead.
     */
    private String tdSourceStr;
    /**
     * JSON form of the selected friends, sent as the post's "with" field; the post click refuses
     * to submit while it is empty.
     */
    private String usersJson;
    /**
     * Id of the chosen activity icon, written in the background by WithTodoTask; an empty string
     * means no icon was picked.
     */
    public String iconId;
    /**
     * Registered with the exit filter in onCreate and unregistered in onDestroy.
     */
    private ExitReceiver signOutReceiver;
    /**
     * Path from the "image_process" extra; it is used both to build imageUpload and to decode the
     * preview.
     */
    private String fileImagePath;
    /**
     * Set once a gallery or camera result returns and cleared by resetLeftButton; the upload token
     * goes into the post only while it is true.
     */
    private boolean sendPhotoToken = false;
    /**
     * Created on a post click only when a source label exists; after a successful post it is
     * tracked with a success flag.
     */
    protected MixPanelEvent event;
    protected MixPanelEvent test_event;
    /**
     * Built with this activity as its ImageUploader and registered to the image-upload filter;
     * unregistered in onDestroy.
     */
    private ImageUploaderReceiver imageUploadReceiver;
    /**
     * Sticker flag from the "image_process_sticker" extra, default false; reported in the success
     * analytics only when a photo is set.
     */
    private boolean isStickerUsed;

    private EditText mCheckInEdit;
    private TextView leftText, rightText;

    /**
     * Volatile because it is written on the UI thread by refreshImageView and onPreExecute, and
     * also from WithTodoTask's background thread after a failed upload; null means no upload has
     * been started for the current photo.
     */
    private volatile Future<PhotoUpload> preUploadPhoto;

    /**
     * Application-wide cache that loads avatar images; this activity is added as an observer in
     * onCreate and removed in onDestroy.
     */
    private RemoteResourceManager remoteResourceManager;

    /**
     * Disabled while the share settings load and while a post is in flight; re-enabled in each
     * task's onPostExecute.
     */
    private Button postButton;//发布按钮

    /**
     * Photo thumbnail, hidden until a photo is set; tapping it opens the photo options dialog.
     */
    private ImageView imagePriview;

    /**
     * Kept so that ActivityUtil.checkTask can be asked before a new fetch starts; a new task is
     * started only when that call returns false.
     */
    private AsyncTask<Void, Void, List<SyncSetting>> updateSyncSettingTask;
    /**
     * Cached pool that runs PreUploadPhotoCallable off the UI thread, so the upload can proceed
     * while the user edits the text.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Current friend selection; the size of its list sets the title count, the avatar row and the
     * "number" analytics field.
     */
    private RecentWithFriends users;
    //with 设置与活动图标设置
    private int nowSelected = -1;
    /**
     * Holds the privacy choice, the share-target row and the expired-account view; getPrivacyType
     * is read when building the post and the analytics.
     */
    private PrivacySynLayout privacySynLayout;

    /**
     * Share buttons currently shown. Refreshes clear it and refill it in place, so this same list
     * object is the one the privacy listener and the tasks iterate.
     */
    private List<SynCheckButton> synCheckButtons;
    /**
     * Layout button that replaces the inline add button when the avatars plus the add button are
     * wider than the screen.
     */
    private ImageButton fixed_with_btn;
    /**
     * Add-friend button created in code and appended as the last child of the avatar row on every
     * rebuild.
     */
    private ImageButton addWithBtn;
    private LinearLayout withsImgsLayout;
    /**
     * 30dp square with 5dp left and right margins, shared by the avatars and the add button; each
     * item therefore takes 40dp, the figure the width test in buildWithusers uses.
     */
    private LayoutParams lparams;

    private ViewPager vp;
    private List<View> views;
    /**
     * Number of icon pages, eight icons per page, computed in setAIconSelectLayout.
     */
    private int pageNum;
    /**
     * Its getCurrentSelected value indexes aIcons across all pages; a negative value means no icon
     * is selected.
     */
    private MyViewPagerAdapter pagerAdapter;
    private List<ActivityIcon> aIcons;
    /**
     * Holds one dot per icon page; the page listener swaps their images to mark the current page.
     */
    private LinearLayout cirsLayout;
    //用于判断当前点击的是图片还是位置等按钮
    private int EDIT_STATUS_ADD_TYPE;
    private View backLayout;
    private TextView tittle;
    /**
     * Value of the "check_in_key" extra; it is passed to StatusAddRequest only on the path without
     * a photo.
     */
    private String checkInKey;
    private TDFunctions tdFunctions;


    /**
     * Order matters: the window feature precedes setContentView, and every findViewById follows
     * it. lparams and addWithBtn exist before buildWithusers, and vp and cirsLayout before
     * setAIconSelectLayout. synCheckButtons is created before doUpdateSyncSetting(false) fills it,
     * and before the privacy listener or a post can read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, which comes
        // later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The null checks keep a receiver from being created and registered twice on the same
        // instance.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        tdFunctions = ActivityUtil.getTDFunctions(this);

        if (imageUploadReceiver == null) {
            imageUploadReceiver = new ImageUploaderReceiver(this);
            registerReceiver(imageUploadReceiver, ActivityUtil.getImageUploadIntentFilter());
        }
        PrefUtil.setIsCheckIn(this, false);


        mixpanelSourceStr = getIntent().getStringExtra("source_name_new_v1");
        tdSourceStr = getIntent().getStringExtra("td_key_source");
        checkInKey = getIntent().getStringExtra("check_in_key");
        // Keeps the screen awake while this window is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //申请资源管理
        remoteResourceManager = ((TaldeNixApplication) getApplication()).getRemoteResourceManager();
        // Paired with deleteObserver in onDestroy; update() takes no action on notifications.
        remoteResourceManager.addObserver(this);
        setContentView(R.layout.status_add);

        // 获得和某人页面传入的数据
        usersJson = getIntent().getStringExtra("with_friends_json");
        // The title and the avatar row below read this object's friend list directly.
        users = (RecentWithFriends) getIntent().getSerializableExtra("with_friends");

        withsImgsLayout = (LinearLayout) findViewById(R.id.withs_img_layout);
        withsImgsLayout.setVisibility(View.VISIBLE);
        // Avatar size and margins are converted from dp to pixels, so the row scales with screen
        // density.
        lparams = new LayoutParams(ViewUtil.dipToPx(WithActivity.this, 30), ViewUtil.dipToPx(WithActivity.this, 30));
        lparams.setMargins(ViewUtil.dipToPx(WithActivity.this, 5), 0, ViewUtil.dipToPx(WithActivity.this, 5), 0);
        fixed_with_btn = (ImageButton) findViewById(R.id.fixed_with_btn);
        addWithBtn = new ImageButton(this);
        addWithBtn.setLayoutParams(lparams);
        addWithBtn.setBackgroundResource(R.drawable.add_withs);
        // Opens the friend picker with the current selection and forwards
        // "source_with_next_button" only when present; the picker's result is handled under
        // ADD_WITHS in onActivityResult.
        addWithBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithActivity.this, WithSomeonePickActivity.class);
                intent.putExtra("with_friends", users);
                if (!TextUtils.isEmpty(getIntent().getStringExtra("source_with_next_button"))) {
                    intent.putExtra("source_with_next_button", getIntent().getStringExtra("source_with_next_button"));
                }
                startActivityForResult(intent, RequestCodeId.ADD_WITHS);
            }
        });
        buildWithusers();

        //返回
        backLayout = findViewById(R.id.left_layout);
        // The back area always asks before leaving, while the hardware back key asks only when
        // text or a photo would be lost.
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DialogId.DISCARD_TEXT);
            }
        });
        tittle = (TextView) findViewById(R.id.title);
        // Title shows the friend count; for example, three selected friends give with_x_friends
        // formatted with 3.
        tittle.setText(getString(R.string.with_x_friends,
                users.getRecentWithFriendList().size()));

        vp = (ViewPager) findViewById(R.id.main_viewPager);
        cirsLayout = (LinearLayout) findViewById(R.id.circleViews_linearLayout);
        //图片设置
        leftText = (TextView) findViewById(R.id.left_txt);
        //位置设置
        rightText = (TextView) findViewById(R.id.right_txt);

        postButton = (Button) findViewById(R.id.check_in_post_button_quick);
        //判断是否点击过with 呈现不同样式的按钮
        if (users != null && users.getRecentWithFriendList().size() > 0) {
            postButton.setBackgroundResource(R.drawable.btn_post_selector);
        } else {
            postButton.setBackgroundResource(R.drawable.btn_post_enable);
        }
        imagePriview = (ImageView) findViewById(R.id.image_venue_avatar);
        // Type 1 selects the photo options (delete, change, cancel) when onCreateDialog builds the
        // dialog.
        imagePriview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EDIT_STATUS_ADD_TYPE = 1;
                showDialog(DialogId.EDIT_STATUS_ADD);
            }
        });

        mCheckInEdit = (EditText) findViewById(R.id.check_in_edit);
        // Both resets also install the click handlers for the photo and place labels, and the
        // right reset clears any stored place in prefs.
        resetLeftButton();
        resetRightButton();
        //活动图标设置
        setAIconSelectLayout();
        //分享设置
        synCheckButtons = new ArrayList<SynCheckButton>();
        privacySynLayout = (PrivacySynLayout) findViewById(R.id.privacy_sync_layout);
        privacySynLayout.setOnSyncSettingButtonClickListener(new PrivacySynLayout.SyncSettingButtonClickListener() {
            @Override
            public void settingButtonClick() {
                startActivityForResult(new Intent(WithActivity.this, SyncActivity.class), RequestCodeId.SYNC_SETTING);
            }
        });

        // Choosing PRIVATE unchecks and locks every share button. Leaving PRIVATE checks and
        // unlocks them all again, while switching between two non-private levels only unlocks them
        // and keeps each check as it was.
        privacySynLayout.setOnPrivacyButtonCheckedListener(new PrivacySynLayout.PrivacyButtonCheckedListener() {
            @Override
            public void privacyButtonChecked(PRIVACY_SETTING privacyType, PRIVACY_SETTING privacyOldType) {
                if (PRIVACY_SETTING.PRIVATE == privacyType) {
                    if (synCheckButtons != null) {
                        for (SynCheckButton checkButton : synCheckButtons) {
                            checkButton.setClickable(false);
                            checkButton.setChecked(false);
                        }
                    }
                } else {
                    if (synCheckButtons != null) {
                        if (PRIVACY_SETTING.PRIVATE == privacyOldType) {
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
        // Text is read into status here, before the task starts, because WithTodoTask reads the
        // field rather than the view. An empty usersJson only shows a toast and sends nothing.
        postButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mixpanelSourceStr)) {
                    event = new MixPanelEvent("Post-Button");
                    event.put("source", mixpanelSourceStr);
                }
                if (TextUtils.isEmpty(usersJson)) {
                    Toast.makeText(WithActivity.this,
                            getString(R.string.chose_at_least_one), Toast.LENGTH_SHORT).show();
                } else {
                    status = mCheckInEdit.getEditableText().toString().trim();
                    doWithTodoTask();
                }
            }
        });
        // False means the cached JSON is tried first, and the server is used only when the cache
        // is empty or cannot be parsed.
        doUpdateSyncSetting(false);
    }

    /**
     * 根据传入的users动态添加头像按钮
     */
    private void buildWithusers() {
        // Rebuilds the row from scratch: old children are removed so repeated calls never stack
        // duplicates. Each avatar's listener is given its index in the friend list, which becomes
        // nowSelected when tapped.
        if (withsImgsLayout.getChildCount() > 0) {
            withsImgsLayout.removeAllViews();
        }
        for (int i = 0; i < users.getRecentWithFriendList().size(); i++) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(lparams);
            // The listener stores index i, so the row must be rebuilt whenever the list changes or
            // the indexes would point at the wrong friend.
            img.setOnClickListener(new AddWIthOnClickListener(i));
            withsImgsLayout.addView(img);
            ViewUtil.setCacheImage(remoteResourceManager, img,
                    users.getRecentWithFriendList().get(i).getTaldenix_avatar(),
                    R.drawable.img_default_avatar, true);
        }
        // The add button is appended first, then the 40dp-per-item width test runs. If 40dp is
        // 120px on a 1080px-wide screen, 8 friends plus the button take 1080px and stay inline.
        // With 9 friends, 1200px exceeds the width and the fixed button takes over.
        withsImgsLayout.addView(addWithBtn);
        //当屏幕宽度显示不下所有头像时改用固定的添加按钮
        if (ViewUtil.dipToPx(this, 40) * (users.getRecentWithFriendList().size() + 1) >
                ViewUtil.getDisplayMetrics(this).widthPixels) {
            // The inline button is removed after being added so the row shows avatars only, and
            // the fixed button opens the same picker.
            withsImgsLayout.removeView(addWithBtn);
            fixed_with_btn.setVisibility(View.VISIBLE);
            fixed_with_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WithActivity.this, WithSomeonePickActivity.class);
                    intent.putExtra("with_friends", users);
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("source_with_next_button"))) {
                        intent.putExtra("source_with_next_button", getIntent().getStringExtra("source_with_next_button"));
                    }
                    startActivityForResult(intent, RequestCodeId.ADD_WITHS);
                }
            });
        } else {
            // Hidden whenever the inline add button fits, so only one add control is visible.
            fixed_with_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Dialogs are created on demand through showDialog. The EDIT_STATUS_ADD options are fixed at
     * creation time from EDIT_STATUS_ADD_TYPE, so every exit path calls removeDialog, forcing the
     * next showDialog to rebuild with the current type.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DialogId.DISCARD_TEXT:
                dialog = DialogFactory.createDropTextDialog(this);
                break;
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            case DialogId.PICK_PHOTO:
                dialog = DialogFactory.createPickPhotoDialog(this);
                break;
            case DialogId.EDIT_STATUS_ADD:
                String[] optionItems = null;
                // Type 0 is the place (three items), type 1 the photo (three items) and type 3 a
                // tapped friend (delete, cancel). For type 3, "cancel" sits at index 1 and reaches
                // case 1, where no branch matches, so the dialog just closes.
                if (EDIT_STATUS_ADD_TYPE == 0) {
                    optionItems = new String[]{
                            getString(R.string.delete_all_chosen_locs),
                            getString(R.string.choose_one_new_loc),
                            getString(R.string.text_cancel)};
                } else if (EDIT_STATUS_ADD_TYPE == 1) {
                    optionItems = new String[]{
                            getString(R.string.delete_all_pic),
                            getString(R.string.change_pic_chosen),
                            getString(R.string.text_cancel)};
                } else if (EDIT_STATUS_ADD_TYPE == 3) {
                    optionItems = new String[]{
                            getString(R.string.delete_chosen_friends),
                            getString(R.string.text_cancel)};
                }
                dialog = new AlertDialog.Builder(this)
                        .setTitle(ResourcesUtil.getString(this, "text_option"))
                        .setItems(optionItems,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        //位置、图片、with好友三种修改
                                        switch (which) {
                                            case 0:
                                                //删除：位置和图片还原成按钮状态，或移除选中的好友
                                                if (EDIT_STATUS_ADD_TYPE == 0) {
                                                    resetRightButton();
                                                } else if (EDIT_STATUS_ADD_TYPE == 1) {
                                                    resetLeftButton();
                                                } else if (EDIT_STATUS_ADD_TYPE == 3) {
                                                    // A friend is removed only while more than one
                                                    // remains. For example, with two friends and
                                                    // nowSelected 1, the list drops to one, usersJson
                                                    // and the title are recomputed, and the row is
                                                    // rebuilt with fresh indexes. With a single friend,
                                                    // only a toast appears.
                                                    if (users.getRecentWithFriendList().size() > 1) {
                                                        // Removes by position, using the index recorded by
                                                        // AddWIthOnClickListener when the avatar was tapped.
                                                        users.getRecentWithFriendList().remove(nowSelected);
                                                        if (users.getRecentWithFriendList().size() == 0) {
                                                            postButton.setBackgroundResource(R.drawable.btn_post_enable);
                                                        } else {
                                                            postButton.setBackgroundResource(R.drawable.btn_post_selector);

                                                        }
                                                        //重新封装usersJsonString
                                                        usersJson = RecentWithFriendDBUtil.recentWithFriends2JsonString(users);
                                                        // Title, JSON and avatar row are all refreshed after
                                                        // a removal, so the post sends the same friends the
                                                        // screen shows.
                                                        tittle.setText(getString(R.string.with_x_friends,
                                                                users.getRecentWithFriendList().size()));
                                                        //重新构造UserS添加界面UI
                                                        buildWithusers();
                                                        // Index reset to -1 after use, so it no longer
                                                        // refers to a row that has been rebuilt.
                                                        nowSelected = -1;
                                                    } else {
                                                        Toast.makeText(WithActivity.this,
                                                                R.string.select_at_least_person,
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                break;
                                            // Index 1 replaces the place through PlaceActivity or
                                            // picks a new photo; a photo pick requires mounted
                                            // external storage, and otherwise a toast is shown.
                                            case 1:
                                                if (EDIT_STATUS_ADD_TYPE == 0) {
                                                    Intent intent = new Intent(WithActivity.this, PlaceActivity.class);
                                                    intent.putExtra("add_loc", "add_loc");
                                                    startActivityForResult(intent, RequestCodeId.ADD_LOCATION);
                                                } else if (EDIT_STATUS_ADD_TYPE == 1) {
                                                    if (ActivityUtil.isSDCARDMounted()) {
                                                        ActivityUtil.pickImageOrShowDialog(WithActivity.this);
                                                    } else {
                                                        Toast.makeText(
                                                                WithActivity.this,
                                                                getString(R.string.message_no_sdcard),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                break;
                                        }
                                        // Discards the built dialog, so the next open reflects the
                                        // type set by whichever control was tapped.
                                        removeDialog(DialogId.EDIT_STATUS_ADD);
                                    }
                                })

                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        removeDialog(DialogId.EDIT_STATUS_ADD);
                                    }

                                }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Back is always consumed: it asks before discarding when trimmed text or a photo exists, and
     * otherwise finishes at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!TextUtils.isEmpty(mCheckInEdit.getEditableText().toString().trim()) || imageUpload != null) {
                showDialog(DialogId.DISCARD_TEXT);
                return true;
            } else {
                finish();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TCAgent session tracking is paired across onResume and onPause.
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
        // Clearing the stored place keeps a later screen's onStart from restoring this post's
        // place.
        resetPlacePref();
        remoteResourceManager.deleteObserver(this);
        unregisterReceiver(imageUploadReceiver);
        unregisterReceiver(signOutReceiver);
        System.gc();
    }

    /**
     * Empty strings make the isEmpty checks in onStart fail, so no place is restored from prefs.
     */
    private void resetPlacePref() {
        PrefUtil.setGuid(this, "");
        PrefUtil.setVenueName(this, "");
    }

    /**
     * 后台执行任务向服务器提交状态.
     */
    private void doWithTodoTask() {
        // A task is started only when checkTask reports none running, so repeated taps do not send
        // the post twice; onPreExecute also disables the button.
        if (!ActivityUtil.checkTask(withTodoTask))
            withTodoTask = new WithTodoTask().execute();
    }

    /**
     * Running post task, checked by doWithTodoTask before it starts a new one.
     */
    private AsyncTask<Void, Void, FeedBack> withTodoTask;

    /**
     * Returns the place control to its empty state: the fields are nulled, prefs are cleared, and
     * the default label and icon come back. Its click opens PlaceActivity with the "add_loc"
     * extra, and the result is handled under ADD_LOCATION.
     */
    private void resetRightButton() {
        guid = null;
        lat = null;
        lon = null;
        resetPlacePref();
        rightText.setText(R.string.i_am_at);
        rightText.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.status_add_loc_selector),
                null,
                null,
                null);
        rightText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithActivity.this, PlaceActivity.class);
                intent.putExtra("add_loc", "add_loc");
                startActivityForResult(intent, RequestCodeId.ADD_LOCATION);
            }
        });
    }

    /**
     * Returns the photo control to its empty state. Nulling imageUpload and preUploadPhoto makes
     * doPreUploadPhoto return null, so the next post goes down the path without a photo.
     */
    private void resetLeftButton() {
        leftText.setText(R.string.text_photo);
        imagePriview.setImageResource(R.drawable.btn_upload_photo);
        imagePriview.setVisibility(View.GONE);

        leftText.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.status_add_pic_selector),
                null,
                null,
                null);
        sendPhotoToken = false;
        imageUpload = null;
        preUploadPhoto = null;
        leftText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ActivityUtil.isSDCARDMounted()) {
                    ActivityUtil.pickImageOrShowDialog(WithActivity.this);
                } else {
                    Toast.makeText(WithActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 活动图标选择
     */
    private void setAIconSelectLayout() {
        // Loads the activity icons, inflates one page view for each group of eight, hands both to
        // the pager adapter (which tracks the selection) and adds a dot indicator per page.
        aIcons = ActivityIconUtil.getInstance(WithActivity.this).getPostAIconList();
        // Ceiling division by eight: 17 icons give 17/8 = 2 plus 1 = 3 pages, 16 give 2, and 0
        // give none, in which case no dots are added.
        pageNum = aIcons.size() % 8 == 0
                ? (aIcons.size() / 8)
                : (aIcons.size() / 8 + 1);
        views = new ArrayList<View>();
        views = new ArrayList<View>();
        for (int i = 0; i < pageNum; i++) {
            View v = LayoutInflater.from(this).inflate(
                    R.layout.activity_icon_page, null);
            views.add(v);
        }
        pagerAdapter = new MyViewPagerAdapter(WithActivity.this, aIcons, views, pageNum);
        vp.setAdapter(pagerAdapter);
        LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageLinerLayoutParames.setMargins(ViewUtil.dipToPx(WithActivity.this, 5), 0, ViewUtil.dipToPx(WithActivity.this, 5), 0);
        List<ImageView> cirs = new ArrayList<ImageView>();
        // The first dot starts selected, matching the pager's initial page; the gravity and
        // padding are the same on every pass.
        for (int i = 0; i < views.size(); i++) {
            ImageView iv = new ImageView(this);
            cirsLayout.setGravity(Gravity.CENTER);
            cirsLayout.setPadding(10, 0, 10, 0);
            if (i == 0)
                iv.setImageResource(R.drawable.dot_selected);
            else
                iv.setImageResource(R.drawable.dot_normal);
            cirsLayout.addView(iv, imageLinerLayoutParames);
            cirs.add(iv);
        }
        // The listener gets the dot list to repaint on each page change.
        vp.setOnPageChangeListener(new MyPageChangeListener(cirs));
    }

    /**
     * Callback for a finished image process: it records the path, effect and sticker flag, starts
     * a forced upload and shows a 53dp square preview. It marks the photo label as selected and
     * lets the preview open the photo options.
     */
    @Override
    public void refreshImageView(Intent intent) {

        fileImagePath = intent.getStringExtra("image_process");
        photoEffect = intent.getStringExtra("image_process_effect");
        isStickerUsed = intent.getBooleanExtra("image_process_sticker", false);
        imageUpload = new File(fileImagePath);
        // Forced, so a replacement photo starts a new upload instead of reusing the previous
        // photo's Future.
        doPreUploadPhoto(true);

        Bitmap image = BitmapFactory.decodeFile(fileImagePath);
        ViewUtil.setSquareImageBitmap(image, imagePriview, this, ViewUtil.dipToPx(this, 53));
        setLeftText();
        imagePriview.setVisibility(View.VISIBLE);
        imagePriview.setClickable(true);
        imagePriview.setFocusable(true);
        imagePriview.setFocusableInTouchMode(true);
    }

    /**
     * Returns null when there is no photo or the file is missing. A forced call always submits a
     * new upload; otherwise an existing Future is reused. For example, WithTodoTask passes false,
     * so an upload that refreshImageView already finished is not sent again.
     */
    private Future<PhotoUpload> doPreUploadPhoto(boolean isForceUpload) {
        Future<PhotoUpload> future = null;
        if (imageUpload != null && imageUpload.exists()) {
            if (isForceUpload || preUploadPhoto == null) {
                preUploadPhoto = executor.submit(new PreUploadPhotoCallable(imageUpload));
            }
            future = preUploadPhoto;
        }
        return future;
    }

    /**
     * Two-step upload: it first asks for an upload URL, then sends the file there. It never
     * throws: errors are stored in the result's message, so Future.get always yields a PhotoUpload
     * that WithTodoTask can test for success.
     */
    private class PreUploadPhotoCallable implements Callable<PhotoUpload> {

        private File photo;

        public PreUploadPhotoCallable(File photo) {
            this.photo = photo;
        }

        @Override
        public PhotoUpload call() throws Exception {
            PhotoUpload photoUpload = new PhotoUpload();
            try {
                APIAgent agent = ActivityUtil.getAgent(getBaseContext());
                Authorization auth = PrefUtil.getAuthorization(getBaseContext());
                // Step one: the authorized request returns JSON, from which JsonUtil extracts the
                // upload URL.
                final String jsonString1 = agent.doPreUploadPhotoUrl(auth);
                String url = JsonUtil.toPhotoUploadUrl(jsonString1);
                logger.d("image upload url:" + url);
                // Step two: the file goes to that URL; the returned JSON gives the token and URL
                // that are used later.
                final String jsonString2 = agent.doPreUploadPhoto(auth, url, photo);
                logger.d("image upload completed,json:" + jsonString2);
                photoUpload = JsonUtil.toPhotoUpload(jsonString2);
                photoUpload.setMessage(ResponseMessage.getSuccessResponseMessage());
                logger.d("image upload completed,token:" + photoUpload.getToken());
                return photoUpload;
            } catch (Exception e) {
                logger.e("error uploading:", e);
                photoUpload.setMessage(ResponseMessage.getErrorResponseMessage(e));
                return photoUpload;
            }
        }
    }

    /**
     * Results are handled only for RESULT_OK, plus result code 1 from the JP camera. Gallery and
     * camera picks go through PickImageResultTask to CropImageActivity; the processed image comes
     * back later through refreshImageView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {
            // sendPhotoToken is set right after the crop task starts, so the eventual upload's
            // token will be attached to the post.
            if (requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY || requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA) {

                try {
                    new PickImageResultTask(requestCode,
                            data,
                            this,
                            CropImageActivity.class).execute();
                    sendPhotoToken = true;
                } catch (Exception e) {
                    logger.e(e.getMessage(), e);
                }
            } else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
                // The effect screen receives this class name, and sendPhotoToken is set as for the
                // other sources.
                ActivityUtil.toImageEffectFromJPcamera(this, data, this.getComponentName().getClassName(), false);
                sendPhotoToken = true;
            } else if (requestCode == RequestCodeId.SYNC_SETTING) {
                // True forces a server fetch, since the user may have changed accounts in the
                // settings screen.
                doUpdateSyncSetting(true);
            } else if (requestCode == RequestCodeId.ADD_LOCATION) {
                // A place is accepted only when both the id and the venue name came back; the
                // coordinates are read from prefs rather than from the result.
                if (!TextUtils.isEmpty(data.getStringExtra("guid")) && !TextUtils.isEmpty(data.getStringExtra("venue_name"))) {
                    guid = data.getStringExtra("guid");
                    rightText.setText(data.getStringExtra("venue_name"));
                    lat = PrefUtil.getLatitude(this);
                    lon = PrefUtil.getLongitude(this);
                    setRightText();
                }
            } else if (requestCode == RequestCodeId.ADD_WITHS) {
                // The picker's result replaces the selection wholesale, then the button style, the
                // row and the title are recomputed.
                usersJson = data.getStringExtra("with_friends_json");
                users = (RecentWithFriends) data.getSerializableExtra("with_friends");
                if (users != null && users.getRecentWithFriendList().size() > 0) {
                    postButton.setBackgroundResource(R.drawable.btn_post_selector);
                } else {
                    postButton.setBackgroundResource(R.drawable.btn_post_enable);
                }
                buildWithusers();
                tittle.setText(getString(R.string.with_x_friends,
                        users.getRecentWithFriendList().size()));
            }
        } else if (resultCode == 1) {
            if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
                // Result code 1 with "other" equal to "gallary" sends the user on to the gallery
                // picker.
                if ("gallary".equals(data.getStringExtra("other"))) {
                    ActivityUtil.pickImageFromGallery(this);
                }
            }
        }
    }

    /**
     * 订阅分享
     */
    private void doUpdateSyncSetting(boolean isUpdate) {
        // True always fetches from the server through UpdateSyncSettingTask. False builds the
        // buttons from the JSON cached in prefs, and fetches only when that cache is empty or
        // parsing throws.
        if (isUpdate) {
            if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
                updateSyncSettingTask = new UpdateSyncSettingTask().execute();
            }
        } else {
            String tempJson = PrefUtil.getSyncSNSjson(this);
            if (!TextUtils.isEmpty(tempJson)) {
                // Loading is switched off because the cache provides the data without waiting for
                // the network.
                privacySynLayout.setLoading(false);
                try {
                    List<SyncSetting> result = JsonUtil.toSyncSettingList(tempJson);
                    checkSnsExpired(result);
                    List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(this, result,
                            privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
                    // Carries each earlier check state over to the new buttons with the same
                    // target, so a refresh does not undo the user's choices.
                    List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
                    // Cleared and refilled in place, so holders of this list see the new buttons;
                    // it stays empty when no buttons were built.
                    synCheckButtons.clear();
                    if (checkButtons.size() > 0) {
                        synCheckButtons.addAll(nowCheckButtons);
                    }
                    PrefUtil.saveNeedSyncSNS(this, result);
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

    /**
     * Running account-removal task, checked by doRemoveSNS before it starts another.
     */
    private AsyncTask<Void, Void, Void> removeSNSTask;

    /**
     * For every pair with an equal target, the new button takes the old checked state. For
     * example, old a=checked, b=unchecked and new a, b, c give a checked, b unchecked, and c left
     * as built. Returns the new buttons, or an empty list when either input is null or matching
     * throws.
     */
    public List<SynCheckButton> getOldStatus(List<SynCheckButton> oldSynCheckButtons, List<SynCheckButton> newSynCheckButtons) {
        List<SynCheckButton> nowCheckButtons = new ArrayList<SynCheckButton>();
        if (oldSynCheckButtons != null && newSynCheckButtons != null) {
            try {
                for (SynCheckButton oldButton : oldSynCheckButtons) {
                    for (SynCheckButton newButton : newSynCheckButtons) {
                        if (oldButton.getSyncSetting().getTarget().equals(newButton.getSyncSetting().getTarget())) {
                            newButton.setChecked(oldButton.isChecked());
                        }
                    }
                }
                nowCheckButtons.addAll(newSynCheckButtons);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nowCheckButtons;
    }

    /**
     * 判断失效sns
     *
     * @param result
     */
    private void checkSnsExpired(final List<SyncSetting> result) {
        // Shows the expired-account view for the first expired setting only: its tap reopens
        // SyncSettingActivity with that setting's URL, and its remove action drops that target.
        // With no expired entry, or a null or empty list, the view is hidden.
        if (result != null && result.size() >= 1) {
            for (final SyncSetting setting : result) {
                if (setting.isExpired()) {
                    privacySynLayout.setLoseEfficacyView(true, setting.getName());
                    privacySynLayout.setOnOutDateViewClickListener(new PrivacySynLayout.OutDateViewOnClickListener() {
                        @Override
                        public void OnOutDateViewClick() {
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
                    // Stops at the first expired entry; later expired settings get no view until
                    // this one is handled.
                    return;
                }
            }
            privacySynLayout.setLoseEfficacyView(false, null);
        } else {
            privacySynLayout.setLoseEfficacyView(false, null);
        }
    }

    /**
     * Starts a removal only when checkTask reports no removal running.
     */
    private void doRemoveSNS(String target) {
        if (!ActivityUtil.checkTask(removeSNSTask)) {
            removeSNSTask = new RemoveSNSTask(target).execute();
        }
    }

    /**
     * 更新订阅信息
     */
    private class UpdateSyncSettingTask extends AsyncTask<Void, Void, List<SyncSetting>> {

        /**
         * Set in both branches of doInBackground, so onPostExecute can read it without a null
         * check.
         */
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // The post button stays off until onPostExecute re-enables it, after either outcome.
            postButton.setEnabled(false);
            privacySynLayout.setLoading(true);
        }

        @Override
        protected List<SyncSetting> doInBackground(Void... params) {
            List<SyncSetting> result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(WithActivity.this);
                final String jsonString = agent.doSyncSetting(PrefUtil.getAuthorization(WithActivity.this), 0);
                logger.d(jsonString);
                result = JsonUtil.toSyncSettingList(jsonString);
                // The raw JSON is cached in prefs; the cache path of doUpdateSyncSetting reads it
                // next time.
                PrefUtil.saveSyncSNSjson(WithActivity.this, jsonString);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<SyncSetting> result) {
            // On success the buttons are rebuilt with their earlier checks kept; on failure
            // ActivityUtil.handleResponse reports the error and the old buttons stay.
            if (response.isSuccess()) {
                //判断失效sns
                checkSnsExpired(result);
                List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(WithActivity.this, result,
                        privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
                List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
                synCheckButtons.clear();
                if (checkButtons.size() > 0) {
                    synCheckButtons.addAll(nowCheckButtons);
                }
                PrefUtil.saveNeedSyncSNS(WithActivity.this, result);
            } else {
                ActivityUtil.handleResponse(WithActivity.this, response);
            }
            privacySynLayout.setLoading(false);
            postButton.setEnabled(true);
        }
    }

    /**
     * Observer callback required by the interface; resource-manager notifications cause no action
     * here.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Removes an account target, then reloads the share settings and caches the new JSON. Both
     * requests are registered on the helper before helper.call(), and the settings result is read
     * only after that call.
     */
    private class RemoveSNSTask extends AsyncTask<Void, Void, Void> {

        private ResponseMessage response;
        private String target;
        private List<SyncSetting> result;

        public RemoveSNSTask(String target) {
            this.target = target;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog stays up until onPostExecute removes it, after either outcome.
            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
                helper.requestApi(new SyncsRemoveApiRequest(target));
                SyncsSettingApiRequest syncsSettingApiRequest = new SyncsSettingApiRequest();
                ApiResponse<List<SyncSetting>> apiResponse = helper.requestApi(syncsSettingApiRequest);
                helper.call();
                PrefUtil.saveSyncSNSjson(WithActivity.this, syncsSettingApiRequest
                        .getJsonString());
                result = apiResponse.getResponse();
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
            }
            return null;
        }

        /**
         * On success the buttons are rebuilt from the reloaded list and the expired view is
         * hidden, since the expired target was the one removed.
         */
        protected void onPostExecute(Void result1) {
            if (response.isSuccess()) {
                //判断失效sns
                checkSnsExpired(result);
                List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(WithActivity.this, result,
                        privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
                List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
                synCheckButtons.clear();
                if (checkButtons.size() > 0) {
                    synCheckButtons.addAll(nowCheckButtons);
                }
                privacySynLayout.setLoseEfficacyView(false, null);
                PrefUtil.saveNeedSyncSNS(WithActivity.this, result);
            } else {
                ActivityUtil.handleResponse(WithActivity.this, response);
            }
            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Posts the status. The UI thread fetches the photo Future and locks the inputs; the
     * background thread waits for the upload, sends StatusAddRequest and reports any saved weather
     * effect; the UI thread then tracks analytics, navigates, and unlocks the inputs.
     */
    private class WithTodoTask extends AsyncTask<Void, Void, FeedBack> {

        private ResponseMessage response;
        /**
         * Taken on the UI thread in onPreExecute, so the background step needs no access to the
         * photo fields to find the upload.
         */
        private Future<PhotoUpload> future;
        private PhotoUpload photoUpload;


        @Override
        protected void onPreExecute() {
            // Unforced, so an upload started in refreshImageView is reused; null here means the
            // post carries no photo.
            future = doPreUploadPhoto(false);
            postButton.setEnabled(false);
            mCheckInEdit.setEnabled(false);
            // Text, share buttons, preview and post button are locked so the post data cannot
            // change while the request runs.
            for (SynCheckButton checkButton : synCheckButtons) {
                checkButton.setEnabled(false);
            }
            imagePriview.setEnabled(false);
            showDialog(DialogId.LOADING);
        }

        @Override
        protected FeedBack doInBackground(Void... params) {
            FeedBack feedBack = null;
            ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
            try {
                ApiResponse<FeedBack> apiResponse = null;
                if (future != null) {
                    // Blocks this background thread until the upload finishes; since the callable
                    // never throws, a failed upload shows up in the message instead.
                    photoUpload = future.get();
                    if (photoUpload != null && photoUpload.getMessage().isSuccess()) {
                        String photoToken = null;
                        // The token is sent only when the photo came from a pick result in this
                        // screen.
                        if (sendPhotoToken) {
                            photoToken = photoUpload.getToken();
                        }
                        //确定当前选择的是哪个活动图标，根据position获得图标
                        //第一页选中的是 0~7  第二页的选中是 8~15 以此类推
                        if (pagerAdapter.getCurrentSelected() < 0) {
                            iconId = "";
                        } else {
                            // The selection counts across pages, so the third icon on the second
                            // page is index 8 + 2 = 10. A negative selection leaves iconId empty,
                            // which the analytics then report as no icon.
                            iconId = aIcons.get(pagerAdapter.getCurrentSelected()).getId();
                        }
                        // Photo path: it sends the token (or null) and passes null where the path
                        // without a photo passes checkInKey.
                        apiResponse = helper.requestApi(new StatusAddRequest("with",
                                status, guid, usersJson, photoEffect, lat, lon, photoToken, ViewUtil.getSynString(synCheckButtons),
                                privacySynLayout.getPrivacyType(), iconId, null));
                        // Sent only when the helper holds queued requests; the response object is
                        // read afterwards.
                        if (helper.getSize() > 0) {
                            helper.call();
                        }
                        if (apiResponse != null) {
                            feedBack = apiResponse.getResponse();
                        }
                    } else {
                        // Starts a fresh forced upload, so a retry tap waits on a new Future, then
                        // throws to reach the error branch and its message.
                        doPreUploadPhoto(true);
                        throw new UnknownHostException("Upload Photo Failed");
                    }
                } else {
                    //确定当前选择的是哪个活动图标，根据position获得图标
                    if (pagerAdapter.getCurrentSelected() < 0) {
                        iconId = "";
                    } else {
                        iconId = aIcons.get(pagerAdapter.getCurrentSelected()).getId();
                    }
                    // No photo: it sends an empty token and includes checkInKey.
                    apiResponse = helper.requestApi(new StatusAddRequest("with",
                            status, guid, usersJson, photoEffect, lat, lon, "",
                            ViewUtil.getSynString(synCheckButtons), privacySynLayout.getPrivacyType(), iconId, checkInKey));
                    if (helper.getSize() > 0) {
                        helper.call();
                    }
                    if (apiResponse != null) {
                        feedBack = apiResponse.getResponse();
                    }
                }

                // Only after a post id comes back is the saved weather effect sent for that post
                // and then removed from prefs, so it is not attached to a later post.
                if (feedBack != null) {
                    String postID = feedBack.getPostId();
                    //发布成功后上传保存的天气效果
                    if (!TextUtils.isEmpty(postID)) {
                        //读取保存的天气效果
                        SunshineWeather sunshineWeather = PrefUtil.getScreenWeather(getBaseContext());
                        if (sunshineWeather != null) {
                            //通知服务器该动态使用的天气效果
                            APIAgent sunAgent = ActivityUtil.getAgent(WithActivity.this);
                            sunAgent.uploadSunshineEffectDt(
                                    PrefUtil
                                            .getAuthorization(getBaseContext()),
                                    sunshineWeather, postID);
                            PrefUtil.clearScreenWeather(getBaseContext());
                        }
                    }
                }
                // Reached only when nothing above threw; any exception sets the error message
                // instead.
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return feedBack;
        }

        /**
         * On success it may share to the timeline, tracks three or four analytics events plus a
         * tdFunctions event, broadcasts REFRESH_TAB, opens the feed and finishes. On failure the
         * error is reported and the screen stays open. Either way the inputs are unlocked.
         */
        @Override
        protected void onPostExecute(FeedBack checkInFeedBack) {
            // The timeline share happens only when the first share button is the "wechat_circle"
            // type and is checked.
            if (response.isSuccess()) {
                //如果同步了朋友圈成功则调用微信分享
                if (synCheckButtons.size() > 0 && "wechat_circle".equals(synCheckButtons.get(0).getNowType()) && synCheckButtons.get(0).isChecked()) {
                    //获得要分享的Event对象
                    EventsList.Event tmp_event = new EventsList.Event();
                    // The shared event is built from the returned post id, the typed text and the
                    // location name and id in the response, when present.
                    tmp_event.setType(EventsType.WITH.getValueString());
                    tmp_event.setId(checkInFeedBack.getPostId());
                    tmp_event.setBody(status);
                    EventsList.Event.Location tmp_loc = new EventsList.Event.Location();
                    if (checkInFeedBack.getLocation() != null) {
                        tmp_loc.setName(checkInFeedBack.getLocation().getName());
                        tmp_loc.setGuid(checkInFeedBack.getLocation().getGuid());
                    }
                    tmp_event.setLocation(tmp_loc);
                    try {
                        // The user comes from the account JSON in prefs; a JSONException skips the
                        // share without affecting the rest of the success path.
                        User tmp_user = JsonUtil.toUserApiverV4(PrefUtil.getAccountUserJson(getBaseContext()));
                        tmp_event.setUser(tmp_user);
                        // The uploaded photo's URL goes with the share when a photo was sent;
                        // otherwise null is passed.
                        if (photoUpload != null) {
                            SharetoWechatUtils.toWeixin(WechatFunctions.WX_SCENE_TYPE.TIMELINE, WithActivity.this, tmp_event, photoUpload.getUrl());
                        } else {
                            SharetoWechatUtils.toWeixin(WechatFunctions.WX_SCENE_TYPE.TIMELINE, WithActivity.this, tmp_event, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Tracked only when the post click created it, meaning a source label existed.
                if (event != null) {
                    event.put("Post WITH Success", true);
                    event.track(getBaseContext());
                }
                // The success event and extrasTD carry the same facts; extrasTD stores strings
                // "true" or "false", while the event stores booleans or strings.
                MixPanelEvent successEvent = new MixPanelEvent("Post-Success");
                if (!TextUtils.isEmpty(mixpanelSourceStr)) {
                    successEvent.put("Source", mixpanelSourceStr);
                } else {
                    successEvent.put("Source", "Other");
                }

                Map<String, Object> extrasTD = new HashMap<String, Object>();
                String labelTD = !TextUtils.isEmpty(tdSourceStr) ? tdSourceStr
                        : getString(R.string.td_other);
                extrasTD.put("Privacy", privacySynLayout.getPrivacyType().toString());
                successEvent.put("Privacy", privacySynLayout.getPrivacyType().toString());
                if (guid != null) {
                    extrasTD.put("POI", "true");
                } else {
                    extrasTD.put("POI", "false");
                }
                successEvent.put("POI", guid != null);
                if (!TextUtils.isEmpty(status)) {
                    extrasTD.put("Input Text", "true");
                } else {
                    extrasTD.put("Input Text", "false");
                }
                successEvent.put("Input Text", !TextUtils.isEmpty(status));
                // Filter and sticker go into extrasTD only when a photo exists; the success event
                // gets a filter value in every case, "UNKNOWN" when the effect is empty.
                if (imageUpload != null) {
                    extrasTD.put("Photo", "true");
                    if (!TextUtils.isEmpty(photoEffect)) {
                        extrasTD.put("Photo Filter", photoEffect);
                    } else {
                        extrasTD.put("Photo Filter", "UNKNOWN");
                    }
                    extrasTD.put("Sticker", isStickerUsed ? "true" : "false");
                    successEvent.put("Sticker", isStickerUsed);
                } else {
                    successEvent.put("Photo", "false");
                }
                successEvent.put("Photo", imageUpload != null);
                successEvent.put("Photo Filter", TextUtils.isEmpty(photoEffect) ? "UNKNOWN" : photoEffect);
                if (!TextUtils.isEmpty(usersJson)) {
                    extrasTD.put("With", "true");
                } else {
                    extrasTD.put("With", "false");
                }
                successEvent.put("With", !TextUtils.isEmpty(usersJson));
                if (!TextUtils.isEmpty(iconId)) {
                    extrasTD.put("Activity Icon", "true");
                } else {
                    extrasTD.put("Activity Icon", "false");
                }
                successEvent.put("Activity Icon", !TextUtils.isEmpty(iconId));

                // Share targets come from the current buttons; an empty or null list reports no
                // sharing.
                List<String> syncList = ViewUtil.getSynList(synCheckButtons);
                if (syncList != null && syncList.size() > 0) {
                    extrasTD.put("Shared to SNS", "true");
                } else {
                    extrasTD.put("Shared to SNS", "false");
                }
                successEvent.put("Shared to SNS", syncList != null && syncList.size() > 0);
                successEvent.put("SNS Syndicated", syncList);
                successEvent.track(getBaseContext());
                // Sent with the source label, or with the td_other string when no label was given.
                tdFunctions.onEvent(WithActivity.this, R.string.td_post_success, labelTD, extrasTD);
                // This local event shadows the event field for the rest of the method.
                MixPanelEvent event = new MixPanelEvent("Post-with-WITH");
                if (!TextUtils.isEmpty(mixpanelSourceStr)) {
                    event.put("Source", mixpanelSourceStr);
                } else {
                    event.put("Source", "Other");
                }
                event.put("With to do Icon", !TextUtils.isEmpty(iconId));
                // Friend count and targets are read from the current selection, after any removals
                // made on this screen.
                event.put("number", users.getRecentWithFriendList().size());
                List<String> userTargetList = ViewUtil.getUserTargetList(users.getRecentWithFriendList());
                event.put("Friends Source", userTargetList);
                event.track(getBaseContext());
                //如果选择了活动图标需要记录
                if (!TextUtils.isEmpty(iconId)) {
                    // A separate event records which icon id was chosen.
                    MixPanelEvent icon_event = new MixPanelEvent("ActivityIcon-Selected");
                    icon_event.put("typeID", iconId);
                    if (!TextUtils.isEmpty(mixpanelSourceStr)) {
                        icon_event.put("Source", mixpanelSourceStr);
                    } else {
                        icon_event.put("Source", "Other");
                    }
                    icon_event.track(getBaseContext());
                }

                Toast.makeText(WithActivity.this,
                        getString(R.string.text_write_tip_post_success), Toast.LENGTH_LONG).show();
                // Broadcast so the tab screens reload, which lets the new post appear.
                sendBroadcast(new Intent().setAction("com.taldenix.android.intent.action.REFRESH_TAB"));
                // The feed screen opens only when the server returned feedback; the place id is
                // added only when a place was chosen.
                if (checkInFeedBack != null) {
                    Intent intent = new Intent(WithActivity.this, FeedActivityNew.class);
                    intent.putExtra("feed_back", checkInFeedBack);
                    if (guid != null)
                        intent.putExtra("guid", guid);
                    startActivity(intent);
                }
                finish();
            } else {
                ActivityUtil.handleResponse(WithActivity.this, response);
            }

            // Runs after both outcomes; on success finish() has already been requested, so this
            // only affects the closing screen.
            mCheckInEdit.setEnabled(true);
            if (privacySynLayout != null) {
                // Under PRIVATE the share buttons go back to unchecked and disabled, matching the
                // privacy listener's rule; otherwise they are re-enabled with their checks kept.
                if (PRIVACY_SETTING.PRIVATE == privacySynLayout.getPrivacyType()) {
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
     * Marks the place as chosen; the caller has already set the venue text. A tap now sets type 0
     * and opens the place options instead of the picker.
     */
    private void setRightText() {
        rightText.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.status_add_loc_selected),
                null,
                null,
                null);
        rightText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EDIT_STATUS_ADD_TYPE = 0;
                showDialog(DialogId.EDIT_STATUS_ADD);
            }
        });
    }

    /**
     * Only the icon changes here; the label text and the click handler set by resetLeftButton stay
     * as they are.
     */
    private void setLeftText() {
        leftText.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.status_add_pic_selected),
                null,
                null,
                null);
    }


    /**
     * Only onPageSelected acts: it repaints the dots so only the current page's dot is selected.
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
        public void onPageSelected(int arg0) {
            // With three dots and page 1 selected, dot 1 gets dot_selected and dots 0 and 2 get
            // dot_normal.
            for (int i = 0; i < views.size(); i++) {
                if (i == arg0)
                    views.get(i).setImageResource(R.drawable.dot_selected);
                else
                    views.get(i).setImageResource(R.drawable.dot_normal);
            }
        }

    }

    /**
     * Bound to one avatar's index at row-build time; a tap records that index and type 3, then
     * opens the friend options.
     */
    private class AddWIthOnClickListener implements OnClickListener {

        private int position;

        public AddWIthOnClickListener(int i) {
            this.position = i;
        }

        @Override
        public void onClick(View v) {
            // Both values must be set before showDialog, because onCreateDialog and its delete
            // branch read them.
            EDIT_STATUS_ADD_TYPE = 3;
            nowSelected = position;
            showDialog(DialogId.EDIT_STATUS_ADD);
        }

    }

    /**
     * On every start, when prefs hold both a place id and a venue name, the label, id and
     * coordinates are restored from them; the empty strings written by resetPlacePref fail this
     * test.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //如果之前选择了位置显示出来
        if (!TextUtils.isEmpty(PrefUtil.getGuid(this)) && !TextUtils.isEmpty(PrefUtil.getVenueName(this))) {
            guid = PrefUtil.getGuid(this);
            rightText.setText(PrefUtil.getVenueName(this));
            lat = PrefUtil.getLatitude(this);
            lon = PrefUtil.getLongitude(this);
            setRightText();
        }
    }
}
