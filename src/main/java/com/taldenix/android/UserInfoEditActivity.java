/*
 * Lets the signed-in user view and edit profile fields, four album photo slots, interest entries
 * and a phone binding, and saves each change to the server as soon as it is confirmed. onCreate
 * starts two background loads. One fetches the avatar album. The other makes a multi-call request
 * for the user, regions, badge and bind info, and on success setUserInfo binds every row and then
 * loads the interest table. A row click stores a field key in type and opens a dialog whose
 * confirm path starts an update task. That task reads the dialog's widgets, updates the local user
 * and completeness bar, and rebinds the rows.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ImageUploader;
import com.taldenix.android.nativeapp.action.ImageUploaderReceiver;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.contacts.SendMessageService;
import com.taldenix.android.nativeapp.model.AccountBindInfo;
import com.taldenix.android.nativeapp.model.AvatarAlbum;
import com.taldenix.android.nativeapp.model.AvatarAlbum.Item;
import com.taldenix.android.nativeapp.model.BadgeOrigin;
import com.taldenix.android.nativeapp.model.InterestList;
import com.taldenix.android.nativeapp.model.InterestPairValues;
import com.taldenix.android.nativeapp.model.Region;
import com.taldenix.android.nativeapp.model.Region.City;
import com.taldenix.android.nativeapp.model.User;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so RemoteResourceManager can report finished image loads, and ImageUploader
 * so the image-upload receiver registered in onCreate, which is given this activity, can hand a
 * processed photo to refreshImageView.
 */
public class UserInfoEditActivity extends Activity implements Observer, ImageUploader {

    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Set by UpdateRegionListTask and null until that task succeeds, which is why the avatar click
     * handler returns early when it is null. setUserInfo reads every row from it, and
     * UpdateSingleInfoTask writes each saved value back into it so the screen can be rebound
     * without another load.
     */
    private User user;
    /**
     * Decides in setUserInfo whether the mobile row offers the unbind dialog or the bind-or-edit
     * path; UnbindTask sets it to unbound once the server call succeeds.
     */
    private AccountBindInfo accountBindInfo;
    /**
     * Key of the field being edited. Row click handlers set it before a dialog is built,
     * initDialog and both update tasks branch on it, and UpdateSingleInfoTask sends it as the
     * field name to doAccountSingleInfoEdit. For interest rows it holds the third tag value, and
     * "i" selects the checkbox editor.
     */
    private String type;
    /**
     * Filled from R.array.vocation in setUserInfo; a chosen single-choice index is turned into the
     * saved string through this array, so its order must match the list the vocation dialog shows.
     */
    private String[] vocationArray;
    /**
     * Tag of the clicked interest row: element 0 is the dialog title, element 1 the current text,
     * element 2 the key used for type and for the getInterest entry.
     */
    private String[] valueString;
    /**
     * Dialog open for the current edit; UpdateSingleInfoTask and UpdateSingleInterestTask dismiss
     * it on success, so it has to be assigned before their task starts.
     */
    private Dialog editDialog;
    /**
     * Regions from the server in the order the staying-city region spinner lists them, so a
     * spinner position is also an index into this list.
     */
    private List<Region> regionList;

    // for edit field
    private static String EMAIL = "email";
    private static String NICK = "nick";
    private static String BIO = "bio";
    private static String CITY = "city";
    private static String HOMETOWN = "hometown";
    private static String SEX = "sex";
    private static String BIRTHDAY = "birthday";
    private static String VOCATION = "vocation";
    private static String COMPANY = "company";
    private static String SCHOOL = "school";
    private static String REALNAME = "realname";
    private static String QQ = "qq";
    private static String MOBILE = "mobile";
    private static String MSN = "msn";
    private static String RELATIONSHIP = "relationship";
    private static String WEBSITE = "website";

    /**
     * Staying-city value to save. It is a region id when the chosen region has no cities, a city
     * id when a city is picked, and a fallback chosen after the region load when it is still
     * empty.
     */
    private String selectedCity;
    /**
     * Hometown value to save. It is a region id from the region spinner, the chosen city's name
     * from the city spinner, or an empty string when the blank placeholder region is chosen.
     */
    private String selectedHometownCity;
    /**
     * Set only by the date listener before it starts the save, so the BIRTHDAY branch of
     * UpdateSingleInfoTask reads the date just picked.
     */
    private String birthdayString = null;
    /**
     * Position tapped in the sex, relationship or vocation list; UpdateSingleInfoTask maps it to
     * the value it sends and stores it back on the user.
     */
    private int singleSelectedIndex;
    /**
     * Written on the background thread by the upload and update tasks from the server reply, then
     * applied on the UI thread by setCompleteness in their onPostExecute.
     */
    private double completeness;
    private RemoteResourceManager remoteResourceManager;
    private AvatarAlbum avatarAlbum;
    private BadgeOrigin badge;
    /**
     * Interest object handed to JsonUtil.toInterestPairValues while loading. It is then changed
     * with put by UpdateSingleInterestTask and sent whole to doUserSetInterest, so each save
     * carries every interest entry, not just the edited one.
     */
    private JSONObject getInterest;
    /**
     * Category definitions from doUserListInterest; its category order sets the checkbox order and
     * therefore the bit positions of the "i" value.
     */
    private InterestList interestList;

    private Spinner regionSpinner;
    private Spinner citySpinner;
    /**
     * Region position last chosen in the staying-city region spinner. The city spinner's listener
     * uses it to find which region's city list its own position refers to, so the region listener
     * has to run first.
     */
    private int cityIndex;
    /**
     * Same role as cityIndex for the hometown spinners, indexing regionHomeTownList, whose
     * position 0 is the blank placeholder.
     */
    private int cityHometownIndex;

    /**
     * Checkboxes built for the "i" dialog in category order; position i stands for bit i of the
     * saved value, with the first box in the lowest bit.
     */
    private List<CheckBox> interestCheckboxes = new ArrayList<CheckBox>();

    /**
     * Blank placeholder region at position 0 followed by every entry of regionList, so a hometown
     * can be left empty; hometown spinner positions index this list.
     */
    private List<Region> regionHomeTownList = new ArrayList<Region>();

    /**
     * Processed image handed in by refreshImageView and uploaded by UploadUserImageTask.
     */
    private File file;
    /**
     * Avatar slot from 0 to 3 that the next upload targets, or -1 when none. It is set when an
     * empty slot is tapped, or by setupAvatarAlbum to the first item marked as avatar. It is kept
     * across recreation through onSaveInstanceState and read by the upload and refresh tasks.
     */
    private int index = -1;

    private RelativeLayout completenessLayout;
    private TextView completenessText;
    private ImageView badgeImageView;

    /**
     * Built in onCreate as avatar0 to avatar3, so array position i shows album item i and is the
     * slot index sent with an upload.
     */
    private ImageView[] avatars;
    private ImageView avatar0;
    private ImageView avatar1;
    private ImageView avatar2;
    private ImageView avatar3;

    private EditText nickEdit;
    private EditText emailEdit;
    private EditText bioEdit;
    private Spinner regionHometownSpinner;
    private Spinner cityHometownSpinner;
    private EditText editInterest;
    private EditText editCompany;
    private EditText editSchool;
    private EditText editRealname;
    private EditText editQq;
    private EditText editMobile;
    private EditText editMsn;
    private EditText editWebsite;

    private TextView nameTextView;
    private TextView tipNameTextView;
    private TextView emailTextView;
    private TextView tipEmailTextView;
    private TextView nickTextView;
    private TextView tipNickTextView;
    private TextView bioTextView;

    private TextView stayingCityTextView;
    private TableRow stayingCityTableRow;
    private TextView hometownCityTextView;
    private TableRow hometownCityTableRow;
    private TextView sexTextView;
    private TableRow sexTableRow;

    private TextView birthdayTextView;
    private TableRow birthdayTableRow;

    private TextView vocationTextView;
    private TableRow vocationTableRow;
    private TextView companyTextView;
    private TableRow companyTableRow;

    private TextView schoolTextView;
    private TableRow schoolTableRow;
    private TextView realnameTextView;
    private TableRow realnameTableRow;
    private TextView qqTextView;
    private TableRow qqTableRow;

    private TextView mobileTextView;
    private TableRow mobileTableRow;

    private TextView msnTextView;
    private TableRow msnTableRow;

    private TextView realationshipTextView;
    private TableRow realationshipTableRow;
    private TextView websiteTextView;
    private TableRow websiteTableRow;

    private View headloadingLayout;
    private LayoutInflater layoutInflater;
    private TableLayout interestTable;
    /**
     * Set once a badge response reports it as got; after that, successful saves and uploads skip
     * UpdateBadgeTask.
     */
    private boolean gotBadge = false;

    private ImageUploaderReceiver imageUploadReceiver;
    private ExitReceiver signOutReceiver;
    private TextView tipMobileTextView;

    /**
     * Each task field keeps the task last started by its do method. A new task is started only
     * when ActivityUtil.checkTask returns false for the stored one, and the new task is kept so
     * the next call can check it.
     */
    private AsyncTask<Void, Void, Void> emailActivateTask;
    private AsyncTask<Void, Void, AvatarAlbum> updateAvatarAlbumTask;

    private AsyncTask<Void, Void, String> unbindTask;
    private AsyncTask<Void, Void, String> updateSingleInfoTask;
    private AsyncTask<Void, Void, String> updateUserImageTask;
    private AsyncTask<Void, Void, Void> updateBadgeTask;
    private AsyncTask<Void, Void, List<Region>> updateRegionTask;
    private AsyncTask<Void, Void, InterestPairValues> updateSingleInterestTask;
    private AsyncTask<Void, Void, InterestPairValues> updateInterestTask;

    /**
     * Cleared by initDialog before the staying-city spinners are wired. The first region selection
     * fired by filling the dialog then does not pop open the city list, and that first call sets
     * it true, so later region changes by the user open the city dropdown.
     */
    private boolean autoClick = false;
    /**
     * Hometown counterpart of autoClick, cleared by initDialog and set by the first hometown
     * region selection.
     */
    private boolean autoHomeClick = false;

    private ImageView emailArrow;
    private ImageView nickArrow;

    /**
     * Set when a nick, email or bio save runs, and returned under "should_refresh_user_summary"
     * when the Back key leaves the screen.
     */
    private boolean shouldRefreshUserInSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each receiver is registered once and unregistered in onDestroy; the exit receiver takes
        // the exit filter and the upload receiver takes the image-upload filter.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        if (imageUploadReceiver == null) {
            imageUploadReceiver = new ImageUploaderReceiver(this);
            registerReceiver(imageUploadReceiver, ActivityUtil.getImageUploadIntentFilter());
        }

        // Registering as observer lets update repaint the badge and album images when the shared
        // resource manager reports a loaded URL; onDestroy removes the registration.
        remoteResourceManager = ((TaldeNixApplication) getApplication()).getRemoteResourceManager();
        remoteResourceManager.addObserver(this);

        layoutInflater = LayoutInflater.from(this);

        setContentView(R.layout.user_info_edit);
        nameTextView = (TextView) findViewById(R.id.user_name_text);
        tipNameTextView = (TextView) findViewById(R.id.tip_for_name);

        emailTextView = (TextView) findViewById(R.id.user_email_text);
        tipEmailTextView = (TextView) findViewById(R.id.tip_for_email);
        emailArrow = (ImageView) findViewById(R.id.user_email_arrow);
        emailTableRow = (TableRow) findViewById(R.id.email_tablerow);
        nickTextView = (TextView) findViewById(R.id.user_nick_text);
        tipNickTextView = (TextView) findViewById(R.id.tip_for_nick);
        nickArrow = (ImageView) findViewById(R.id.user_nick_arrow);
        nickTableRow = (TableRow) findViewById(R.id.nick_tablerow);

        bioTableRow = (TableRow) findViewById(R.id.bio_tablerow);
        bioTextView = (TextView) findViewById(R.id.user_bio_text);

        stayingCityTextView = (TextView) findViewById(R.id.user_staying_text);
        stayingCityTableRow = (TableRow) findViewById(R.id.stayingcity_tablerow);
        hometownCityTextView = (TextView) findViewById(R.id.user_hometown_text);
        hometownCityTableRow = (TableRow) findViewById(R.id.hometowncity_tablerow);
        sexTextView = (TextView) findViewById(R.id.user_sex_text);
        sexTableRow = (TableRow) findViewById(R.id.sex_tablerow);

        birthdayTextView = (TextView) findViewById(R.id.user_birthday_text);
        birthdayTableRow = (TableRow) findViewById(R.id.birthday_tablerow);

        vocationTextView = (TextView) findViewById(R.id.user_vocation_text);
        vocationTableRow = (TableRow) findViewById(R.id.vocation_tablerow);
        companyTextView = (TextView) findViewById(R.id.user_company_text);
        companyTableRow = (TableRow) findViewById(R.id.company_tablerow);
        schoolTextView = (TextView) findViewById(R.id.user_school_text);
        schoolTableRow = (TableRow) findViewById(R.id.school_tablerow);
        realnameTableRow = (TableRow) findViewById(R.id.realname_tablerow);
        realnameTextView = (TextView) findViewById(R.id.user_realname_text);
        qqTextView = (TextView) findViewById(R.id.user_qq_text);
        qqTableRow = (TableRow) findViewById(R.id.qq_tablerow);

        mobileTextView = (TextView) findViewById(R.id.user_mobile_text);
        mobileTableRow = (TableRow) findViewById(R.id.mobile_tablerow);
        tipMobileTextView = (TextView) findViewById(R.id.tip_for_mobile);

        msnTextView = (TextView) findViewById(R.id.user_msn_text);
        msnTableRow = (TableRow) findViewById(R.id.msn_tablerow);
        realationshipTextView = (TextView) findViewById(R.id.user_relationship_text);
        realationshipTableRow = (TableRow) findViewById(R.id.relationship_tablerow);
        websiteTextView = (TextView) findViewById(R.id.user_website_text);
        websiteTableRow = (TableRow) findViewById(R.id.website_tablerow);

        headloadingLayout = findViewById(R.id.layout_loading_small);
        interestTable = (TableLayout) findViewById(R.id.interest_table);

        completenessLayout = (RelativeLayout) findViewById(R.id.completeness_layout);
        completenessText = (TextView) findViewById(R.id.text_completeness);
        badgeImageView = (ImageView) findViewById(R.id.completeness_badge);

        avatar0 = (ImageView) findViewById(R.id.avatar0);
        avatar1 = (ImageView) findViewById(R.id.avatar1);
        avatar2 = (ImageView) findViewById(R.id.avatar2);
        avatar3 = (ImageView) findViewById(R.id.avatar3);
        avatars = new ImageView[] { avatar0, avatar1, avatar2, avatar3 };

        // Each listener captures its slot position, so a tap on avatar2 acts on album item 2.
        for (int i = 0; i < avatars.length; i++) {
            setAvatarImageOnClickListener(avatars[i], i);
        }

        // Restores the upload slot so a photo picked after the activity was recreated still goes
        // to the slot that was tapped.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("index")) {
                this.index = savedInstanceState.getInt("index");
            }
        }

        // Both loads start together. The album load fills the avatar slots, while the region task
        // loads the user and everything else; no row is bound until the region task succeeds.
        doUpdateAvatarAlbum();
        doUpdateRegionList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The analytics agent gets matching resume and pause calls for this activity.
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

        // Undoes each registration made in onCreate so the resource manager and receivers stop
        // holding this activity.
        remoteResourceManager.deleteObserver(this);
        unregisterReceiver(imageUploadReceiver);
        unregisterReceiver(signOutReceiver);
    }

    @Override
    public void update(Observable observable, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null && badge != null && data.equals(badge.getImg())) {
                    updateBadge(badgeImageView, badge.getImg());
                } else if (data != null && avatarAlbum != null) {
                    List<Item> items = avatarAlbum.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        if (data.equals(items.get(i).getUrl() + "?size=320")) {
                            updateAvatarAlbum(avatars[i], items.get(i).getUrl());
                            return;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                dialog.setCancelable(true);
                break;
            case DialogId.PICK_PHOTO:
                dialog = DialogFactory.createPickPhotoDialog(UserInfoEditActivity.this);
                break;
            case DialogId.DATE_PICKER:
                // Fills in a usable date when no birthday was parsed. For example bMonth 12 is
                // outside the 0-based range 0 to 11 and becomes 0, and a zero year becomes 1980.
                if (bYear == 0) {
                    bYear = 1980;
                }
                if (bMonth < 0 || bMonth > 11) {
                    bMonth = 0;
                }
                if (bDay == 0) {
                    bDay = 1;
                }
                dialog = new DatePickerDialog(this, bDateSetListener, bYear, bMonth, bDay);
                dialog.setTitle(getString(R.string.text_user_birthday));
                break;
            // Offered when the phone is not bound and the locale string contains "CN". The
            // positive button starts SendMessageService and marks the row as binding, while the
            // negative button falls back to the ordinary mobile edit dialog.
            case DialogId.BIND_OR_EDIT:
                AlertDialog.Builder builderSender = new AlertDialog.Builder(this);
                builderSender.setMessage(getString(R.string.text_confirm_bind_phone_message));
                builderSender.setTitle(getString(R.string.text_confirm_bind_phone));
                builderSender.setPositiveButton(getString(R.string.text_confirm_bind_phone),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startService(new Intent(UserInfoEditActivity.this,
                                        SendMessageService.class));
                                tipMobileTextView.setText(getString(
                                        R.string.brackets_text,
                                        getString(R.string.text_mobile_binding)));
                            }
                        });
                builderSender.setNegativeButton(getString(R.string.text_manual_edit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // type must be MOBILE before initDialog so the mobile editor is
                                // shown and the later save sends the mobile field.
                                type = MOBILE;
                                editDialog = initDialog();
                                editDialog.show();
                            }
                        });
                dialog = builderSender.create();
                break;
            // Offered when the phone is bound. The positive button starts the binding service
            // again, and the negative button calls doUnbind.
            case DialogId.UNBIND:
                AlertDialog.Builder builderUnbinding = new AlertDialog.Builder(this);
                builderUnbinding.setMessage(getString(R.string.text_confirm_unbind_message));
                builderUnbinding.setTitle(getString(R.string.text_confirm_unbind));
                builderUnbinding.setPositiveButton(getString(R.string.text_rebind),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startService(new Intent(UserInfoEditActivity.this,
                                        SendMessageService.class));
                                tipMobileTextView.setText(getString(
                                        R.string.brackets_text,
                                        getString(R.string.text_mobile_binding)));
                            }
                        });
                builderUnbinding.setNegativeButton(getString(R.string.text_confirm_unbind),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                doUnbind();
                            }
                        });
                dialog = builderUnbinding.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Builds the edit dialog for the current type from one layout whose editors start hidden: each
     * branch shows its own widget and fills it from the user or the interest data. The positive
     * button then validates the input and starts the matching update task.
     */
    private Dialog initDialog() {

        LayoutInflater factory = LayoutInflater.from(this);
        View layoutView = factory.inflate(R.layout.user_info_edit_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layoutView);

        String title;
        String positiveButtonText = getString(R.string.text_confirm);

        if (type.equals(NICK)) {
            title = getString(R.string.text_user_nick);
            nickEdit = (EditText) layoutView.findViewById(R.id.edit_nick_name);
            nickEdit.setVisibility(View.VISIBLE);
            nickEdit.setText(user.getNick());

        } else if (type.equals(EMAIL)) {
            title = getString(R.string.text_user_email);
            emailEdit = (EditText) layoutView.findViewById(R.id.edit_user_email);
            emailEdit.setVisibility(View.VISIBLE);
            emailEdit.setText(user.getExtraInfo().getEmailInfo().getAddress());

            // When an address exists and getIsActived is not 2, the confirm button takes the
            // activate label; UpdateSingleInfoTask then starts the activation mail after the save
            // succeeds.
            if (!TextUtils.isEmpty(user.getExtraInfo().getEmailInfo().getAddress())
                    && user.getExtraInfo().getEmailInfo().getIsActived() != 2) {
                positiveButtonText = getString(R.string.text_user_activate_button);
            }
        } else if (type.equals(BIO)) {
            title = getString(R.string.text_user_bio);
            bioEdit = (EditText) layoutView.findViewById(R.id.edit_user_bio);
            bioEdit.setVisibility(View.VISIBLE);
            bioEdit.setText(user.getBio());
        } else if (type.equals(CITY)) {
            title = getString(R.string.text_user_staying_city);

            View cityLayout = layoutView.findViewById(R.id.staying_city_layout);
            cityLayout.setVisibility(View.VISIBLE);

            regionSpinner = (Spinner) layoutView.findViewById(R.id.change_staying_city_spinner_province);
            citySpinner = (Spinner) layoutView.findViewById(R.id.change_staying_city_spinner_city);

            // autoClick is cleared and the listeners are attached before setSelectedCity moves the
            // region spinner, so the selection it sets is handled by the new listener without
            // opening the city list.
            autoClick = false;
            setSpinnerAction();
            setSelectedCity();

        } else if (type.equals(HOMETOWN)) {
            title = getString(R.string.text_user_hometown);

            View hometownLayout = layoutView.findViewById(R.id.hometown_city_layout);
            hometownLayout.setVisibility(View.VISIBLE);

            regionHometownSpinner = (Spinner) layoutView.findViewById(R.id.change_hometown_spinner_province);
            cityHometownSpinner = (Spinner) layoutView.findViewById(R.id.change_hometown_spinner_city);

            // As for the staying city: clear the flag, wire the listeners, then preselect from the
            // user's hometown.
            autoHomeClick = false;
            setHometownSpinnerAction();
            setSelectedHomeTownCity();

        } else if (type.equals(COMPANY)) {
            title = getString(R.string.text_user_company);
            editCompany = (EditText) layoutView.findViewById(R.id.edit_user_company);
            editCompany.setVisibility(View.VISIBLE);
            editCompany.setText(user.getExtraInfo().getCompany());
        } else if (type.equals(SCHOOL)) {
            title = getString(R.string.text_user_school);
            editSchool = (EditText) layoutView.findViewById(R.id.edit_user_school);
            editSchool.setVisibility(View.VISIBLE);
            editSchool.setText(user.getExtraInfo().getSchool());
        } else if (type.equals(REALNAME)) {
            title = getString(R.string.text_user_realname);
            editRealname = (EditText) layoutView.findViewById(R.id.edit_user_realname);
            editRealname.setVisibility(View.VISIBLE);
            editRealname.setText(user.getExtraInfo().getRealname());
        } else if (type.equals(QQ)) {
            title = getString(R.string.text_user_qq);
            editQq = (EditText) layoutView.findViewById(R.id.edit_user_qq);
            editQq.setVisibility(View.VISIBLE);
            editQq.setText(user.getExtraInfo().getQq());
        } else if (type.equals(MOBILE)) {
            title = getString(R.string.text_user_mobile);
            editMobile = (EditText) layoutView.findViewById(R.id.edit_user_mobile);
            editMobile.setVisibility(View.VISIBLE);
            editMobile.setText(user.getMobile());
        } else if (type.equals(MSN)) {
            title = getString(R.string.text_user_msn);
            editMsn = (EditText) layoutView.findViewById(R.id.edit_user_msn);
            editMsn.setVisibility(View.VISIBLE);
            editMsn.setText(user.getExtraInfo().getMsn());
        } else if (type.equals(WEBSITE)) {
            title = getString(R.string.text_user_website);
            editWebsite = (EditText) layoutView.findViewById(R.id.edit_user_website);
            editWebsite.setVisibility(View.VISIBLE);
            editWebsite.setText(user.getWebsite());
        } else if (type.equals("i")) {

            // Interest dialogs take their title from the clicked row's tag, element 0.
            title = valueString[0];

            TableLayout interestCheckboxTable = (TableLayout) layoutView.findViewById(R.id.interest_checkbox_layout);
            interestCheckboxTable.setVisibility(View.VISIBLE);

            TableRow row = null;
            // value is the stored interest bit mask. Each checkbox takes the current lowest bit
            // and the mask is then shifted right. For example value 5, binary 101, checks the
            // first and third boxes and leaves the second clear.
            int value = 0;
            try {
                value = JsonUtil.getIFromInterest(getInterest);
            } catch (JSONException e) {
                logger.e(e.getMessage(), e);
            }

            // Emptied before rebuilding so the list matches only the boxes in this dialog when
            // UpdateSingleInterestTask reads them.
            interestCheckboxes.clear();

            for (String[] ss : interestList.getCategoryTypes()) {
                // A new row is started when none exists or the current one holds two boxes, so
                // five categories give rows of 2, 2 and 1.
                if (row == null || row.getChildCount() == 2) {
                    row = new TableRow(this);
                    interestCheckboxTable.addView(row);
                }
                CheckBox syncCheckBox = new CheckBox(this);
                syncCheckBox.setTextColor(Color.WHITE);
                syncCheckBox.setId(-1);
                syncCheckBox.setText(ss[1]);

                // A zero or negative value leaves every box unchecked.
                if (value > 0) {
                    if ((value & 1) > 0) {
                        syncCheckBox.setChecked(true);
                    } else {
                        syncCheckBox.setChecked(false);
                    }
                } else {
                    syncCheckBox.setChecked(false);
                }

                value = value >> 1;

                interestCheckboxes.add(syncCheckBox);
                row.addView(syncCheckBox);
            }

        } else {
            // Interest keys other than "i" are edited as free text, prefilled with the row's
            // current text from tag element 1.
            title = valueString[0];
            editInterest = (EditText) layoutView.findViewById(R.id.edit_user_interest);
            editInterest.setVisibility(View.VISIBLE);
            editInterest.setText(valueString[1]);
        }

        // Each type's check may return early, which skips the save. Otherwise the keyboard is
        // hidden and the save goes to UpdateSingleInfoTask for the sixteen field keys, or to
        // UpdateSingleInterestTask for anything else.
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (type.equals(QQ)) {
                    String qq = editQq.getEditableText().toString().trim();
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editQq.getWindowToken(), 0);
                    // An empty QQ value is allowed. A non-empty one needs at least five characters
                    // and must pass either the email or the number check: "1234" is rejected for
                    // length, while "12345" passes as a number.
                    if (!TextUtils.isEmpty(qq) && qq.length() < 5) {
                        Toast.makeText(
                                UserInfoEditActivity.this,
                                UserInfoEditActivity.this.getResources().getString(
                                        R.string.message_field_minimum_length,
                                        UserInfoEditActivity.this.getResources().getString(R.string.text_qq_number),
                                        5), 1).show();
                        return;
                    } else if (!TextUtils.isEmpty(qq) && !DataUtil.validateEmail(qq) && !DataUtil.validateNumber(qq)) {
                        Toast.makeText(UserInfoEditActivity.this,
                                UserInfoEditActivity.this.getResources().getString(R.string.message_invalid_qq), 1)
                                .show();
                        return;
                    }
                }

                // A non-empty email must pass validateEmail. An empty input is accepted only when
                // the user has no saved address, so an existing address cannot be cleared here.
                if (type.equals(EMAIL)) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
                    if (!TextUtils.isEmpty(emailEdit.getEditableText().toString().trim())) {
                        if (!DataUtil.validateEmail(emailEdit.getEditableText().toString().trim())) {
                            Toast.makeText(
                                    UserInfoEditActivity.this,
                                    UserInfoEditActivity.this.getResources().getString(
                                            R.string.message_invalid_email_address), 1).show();
                            return;
                        }
                    } else if (!TextUtils.isEmpty(user.getExtraInfo().getEmailInfo().getAddress())) {
                        Toast.makeText(
                                UserInfoEditActivity.this,
                                UserInfoEditActivity.this.getResources().getString(
                                        R.string.message_invalid_email_address), 1).show();
                        return;
                    }
                }

                if (type.equals(NICK)) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
                    String nname = nickEdit.getEditableText().toString().trim();
                    // The trimmed nick is checked with validateNname first; a rejected nick stops
                    // the save with a message.
                    if (!DataUtil.validateNname(nname)) {
                        Toast.makeText(
                                UserInfoEditActivity.this,
                                UserInfoEditActivity.this.getResources().getString(R.string.message_invalid_nickname),
                                1).show();
                        return;
                    }

                    // A nick longer than 12 by calculateUnameLength is cut with cutUnameByLength
                    // and written back into the field, because UpdateSingleInfoTask reads the
                    // field rather than this local value.
                    if (DataUtil.calculateUnameLength(nname) > 12) {
                        nname = DataUtil.cutUnameByLength(nname, 12);
                        nickEdit.setText(nname);
                    }
                }

                if (type.equals(MSN)) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editMsn.getWindowToken(), 0);
                    // Like email, an empty MSN value is allowed and a non-empty one must pass
                    // validateEmail.
                    if (!TextUtils.isEmpty(editMsn.getEditableText().toString().trim())) {
                        if (!DataUtil.validateEmail(editMsn.getEditableText().toString().trim())) {
                            Toast.makeText(UserInfoEditActivity.this,
                                    UserInfoEditActivity.this.getResources().getString(R.string.message_invalid_msn), 1)
                                    .show();
                            return;
                        }
                    }

                }

                if (type.equals(MOBILE)) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editMobile.getWindowToken(), 0);
                    // An empty mobile value skips validatePhoneNumber and is saved as empty.
                    if (!TextUtils.isEmpty(editMobile.getEditableText().toString().trim())) {
                        if (!DataUtil.validatePhoneNumber(editMobile.getEditableText().toString().trim())) {
                            Toast.makeText(
                                    UserInfoEditActivity.this,
                                    UserInfoEditActivity.this.getResources().getString(
                                            R.string.message_invalid_phone_number), 1).show();
                            return;
                        }
                    }
                }

                // Any type in this list is a profile field saved through doAccountSingleInfoEdit;
                // any other type came from an interest row.
                if (type.equals(NICK) || type.equals(EMAIL) || type.equals(BIO) || type.equals(CITY)
                        || type.equals(HOMETOWN) || type.equals(SEX) || type.equals(BIRTHDAY) || type.equals(VOCATION)
                        || type.equals(COMPANY) || type.equals(SCHOOL) || type.equals(REALNAME) || type.equals(QQ)
                        || type.equals(MOBILE) || type.equals(MSN) || type.equals(RELATIONSHIP) || type.equals(WEBSITE)) {

                    if (type.equals(NICK)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
                    } else if (type.equals(EMAIL)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
                    } else if (type.equals(BIO)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(bioEdit.getWindowToken(), 0);
                    } else if (type.equals(COMPANY)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(editCompany.getWindowToken(), 0);
                    } else if (type.equals(SCHOOL)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(editSchool.getWindowToken(), 0);
                    } else if (type.equals(REALNAME)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(editRealname.getWindowToken(), 0);
                    } else if (type.equals(QQ)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(editQq.getWindowToken(), 0);
                    } else if (type.equals(MOBILE)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(editMobile.getWindowToken(), 0);
                    } else if (type.equals(MSN)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(editMsn.getWindowToken(), 0);
                    } else if (type.equals(WEBSITE)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(editWebsite.getWindowToken(), 0);
                    }

                    doUpdateSingleInfo();
                } else if (type.equals("i")) {
                    doUpdateSingleInterest();
                } else {
                    doUpdateSingleInterest();
                }
            }
        });

        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setTitle(title);

        return builder.create();

    }

    /**
     * Builds a list dialog for sex, relationship or vocation with the current value checked.
     * Tapping an item saves it at once through UpdateSingleInfoTask, with no confirm button, and
     * the task dismisses the dialog on success.
     */
    private Dialog initSingleSelectedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String title = "";

        if (type.equals(SEX)) {
            title = getString(R.string.text_user_sex);
            // user.getSex is used directly as the checked position in R.array.sex, and the tapped
            // position is what UpdateSingleInfoTask maps to the sent value.
            builder.setSingleChoiceItems(R.array.sex, user.getSex(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleSelectedIndex = which;
                    doUpdateSingleInfo();
                }
            });

        } else if (type.equals(RELATIONSHIP)) {
            title = getString(R.string.text_user_relationship);
            builder.setSingleChoiceItems(R.array.relationship, user.getRelationship(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            singleSelectedIndex = which;
                            doUpdateSingleInfo();
                        }
                    });

        } else if (type.equals(VOCATION)) {

            title = getString(R.string.text_user_vocation);

            // Finds the saved vocation's position in vocationArray, searching from 1. Position 0
            // stays checked when the vocation is empty, is "none", or is not in the array.
            int index = 0;
            if (!TextUtils.isEmpty(user.getExtraInfo().getVocation())
                    && !user.getExtraInfo().getVocation().equals("none")) {
                for (int i = 1; i < vocationArray.length; i++) {
                    if (user.getExtraInfo().getVocation().equals(vocationArray[i])) {
                        index = i;
                        break;
                    }
                }
            } else {
                index = 0;
            }

            builder.setSingleChoiceItems(R.array.vocation, index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleSelectedIndex = which;
                    doUpdateSingleInfo();
                }
            });
        }

        builder.setTitle(title);

        return builder.create();

    }

    /**
     * A tap on an empty slot, one whose URL is null, starts the image pick and remembers the slot.
     * A tap on a filled slot opens AvatarGalleryActivity with the whole album, so changes come
     * back through onActivityResult under AVATAR_GALLERY.
     */
    private void setAvatarImageOnClickListener(ImageView avatarImage, final int position) {
        avatarImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until both the album and the user have loaded.
                if (avatarAlbum == null || user == null) {
                    return;
                }
                List<Item> items = avatarAlbum.getItems();
                if (items.get(position).getUrl() == null) {
                    // The pick only starts when ActivityUtil.isSDCARDMounted returns true;
                    // otherwise a toast is shown and index is left unchanged.
                    if (ActivityUtil.isSDCARDMounted()) {
                        ActivityUtil.pickImageOrShowDialog(UserInfoEditActivity.this);
                        index = position;
                    } else {
                        Toast.makeText(UserInfoEditActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Intent intent = new Intent(UserInfoEditActivity.this, AvatarGalleryActivity.class);
                    intent.putExtra("data", avatarAlbum);
                    intent.putExtra("position", position);
                    // The gallery gets a display name chosen by DataUtil.getAlternativeString from
                    // the nick and the account name.
                    intent.putExtra("user_name", DataUtil.getAlternativeString(user.getNick(), user.getName()));
                    startActivityForResult(intent, RequestCodeId.AVATAR_GALLERY);
                }
            }
        });
    }

    /**
     * The "?size=320" suffix builds the cache key; update compares loaded URLs against the same
     * suffixed string, so both places must use the same suffix.
     */
    private void updateAvatarAlbum(ImageView avatarImageView, String imageUrl) {
        ViewUtil.setCacheImage(remoteResourceManager, avatarImageView, imageUrl + "?size=320",
                R.drawable.img_default_avatar_large, true);
    }

    /**
     * Badge images use the raw URL as their key, matching the badge check in update.
     */
    private void updateBadge(ImageView avatarImageView, String imageUrl) {
        ViewUtil.setCacheImage(remoteResourceManager, avatarImageView, imageUrl, R.drawable.img_badge_def, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY || requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA) {
                new PickImageResultTask(requestCode, data, this, CropImageActivity.class).execute();
            } else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
                ActivityUtil.toImageEffectFromJPcamera(this, data, this.getComponentName().getClassName(), false);
            } else if (requestCode == RequestCodeId.AVATAR_GALLERY) {
                // The album is replaced only when the gallery returned one; setupAvatarAlbum
                // redraws from whichever album is current either way.
                if (data != null && (AvatarAlbum) data.getSerializableExtra("data") != null) {
                    AvatarAlbum ava = (AvatarAlbum) data.getSerializableExtra("data");
                    avatarAlbum = ava;
                }
                setupAvatarAlbum();
            }
        } else if (resultCode == 1) {
            if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA && "gallary".equals(data.getStringExtra("other"))) {
                ActivityUtil.pickImageFromGallery(this);
            }
        }
    }

    private void doUnbind() {
        if (!ActivityUtil.checkTask(unbindTask)) {
            unbindTask = new UnbindTask().execute();
        }
    }

    private void doUpdateSingleInterest() {
        if (!ActivityUtil.checkTask(updateSingleInterestTask)) {
            updateSingleInterestTask = new UpdateSingleInterestTask().execute();
        }
    }

    private void doUpdateSingleInfo() {
        if (!ActivityUtil.checkTask(updateSingleInfoTask)) {
            updateSingleInfoTask = new UpdateSingleInfoTask().execute();
        }
    }

    private void doUpdateRegionList() {
        if (!ActivityUtil.checkTask(updateRegionTask)) {
            updateRegionTask = new UpdateRegionListTask().execute();
        }
    }

    /**
     * Stores the value on the user, then redraws the bar as an image sized to that fraction of the
     * layout's current width and writes the percentage text. For example width 300 and
     * completeness 0.45 give a 135-pixel bar and "45%". At 0 no bar is added, but the text is
     * still written.
     */
    private void setCompleteness(double completeness) {
        completenessLayout.removeAllViews();

        user.setCompleteness(completeness);

        if (user.getCompleteness() != 0) {

            int width = completenessLayout.getWidth();

            ImageView completenessBar = new ImageView(this);

            int blueWidth = 0;
            // Exactly 1 uses the full width directly and picks the full-bar image, so a complete
            // profile fills the layout with no rounding down.
            blueWidth = user.getCompleteness() != 1 ? (int) (width * user.getCompleteness()) : width;

            LayoutParams para = new LayoutParams(blueWidth, completenessLayout.getHeight());
            completenessBar.setLayoutParams(para);
            completenessBar.setScaleType(ScaleType.FIT_XY);

            if (user.getCompleteness() == 1) {
                completenessBar.setImageResource(R.drawable.img_pb_blue_full);
            } else {
                completenessBar.setImageResource(R.drawable.img_pb_blue);
            }

            completenessLayout.addView(completenessBar);
        }
        completenessText.setText(getString(R.string.text_colon, getString(R.string.text_user_completeness),
                String.valueOf((int) (100 * user.getCompleteness())) + "%"));
    }

    /**
     * Binds every row's text and click handler from user and accountBindInfo. Each handler stores
     * a key in type and opens the matching dialog. It runs after the region load and again after
     * each successful single save, and ends by reloading the interest table.
     */
    private void setUserInfo() {
        setCompleteness(user.getCompleteness());

        nameTextView.setText(user.getName());

        tipNameTextView.setText(R.string.text_user_name_setting_hint);

        // If getIsActived is anything but 2, the email row gets an arrow and opens the editor. If
        // it is 2, the address is shown with a hint, the arrow is hidden and no click handler is
        // set here.
        if (user.getExtraInfo().getEmailInfo().getIsActived() != 2) {
            if (TextUtils.isEmpty(user.getExtraInfo().getEmailInfo().getAddress())) {
                emailTextView.setText("");
            } else {
                emailTextView.setText(user.getExtraInfo().getEmailInfo().getAddress());
            }

            tipEmailTextView.setVisibility(View.GONE);
            emailArrow.setVisibility(View.VISIBLE);
            emailTableRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = EMAIL;
                    editDialog = initDialog();
                    editDialog.show();
                }
            });
        } else {
            emailArrow.setVisibility(View.GONE);
            emailTextView.setText(user.getExtraInfo().getEmailInfo().getAddress());
            tipEmailTextView.setText(R.string.text_user_email_setting_hint);
        }

        // The nick row opens the editor only when ActivityUtil.checkNickNameExpired accepts the
        // last change time; otherwise it shows a hint and is made unclickable.
        if (ActivityUtil.checkNickNameExpired(user.getNickModifiedOn())) {

            nickTextView.setText(user.getNick());
            nickArrow.setVisibility(View.VISIBLE);

            nickTableRow.setClickable(true);
            nickTableRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = NICK;
                    editDialog = initDialog();
                    editDialog.show();
                }
            });

            tipNickTextView.setVisibility(View.GONE);
        } else {
            nickTextView.setText(user.getNick());
            tipNickTextView.setVisibility(View.VISIBLE);
            tipNickTextView.setText(R.string.text_user_nick_setting_hint);
            nickArrow.setVisibility(View.GONE);
            nickTableRow.setClickable(false);
        }

        // With no bio, the row shows the bio label text instead.
        if (TextUtils.isEmpty(user.getBio())) {
            bioTextView.setText(getString(R.string.text_user_bio));
        } else {
            bioTextView.setText(user.getBio());
        }
        bioTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = BIO;
                editDialog = initDialog();
                editDialog.show();
            }
        });

        stayingCityTextView.setText(user.getCity());
        stayingCityTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = CITY;
                editDialog = initDialog();
                editDialog.show();
            }
        });

        hometownCityTextView.setText(user.getExtraInfo().getHometown());
        hometownCityTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = HOMETOWN;
                editDialog = initDialog();
                editDialog.show();
            }
        });

        String[] sexArray = getResources().getStringArray(R.array.sex);
        // getSex is used as an index into R.array.sex, so it must be a valid position there; the
        // same holds for getRelationship and R.array.relationship further down.
        sexTextView.setText(sexArray[user.getSex()]);
        sexTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = SEX;
                editDialog = initSingleSelectedDialog();
                editDialog.show();
            }
        });

        // Parses a yyyy-mm-dd birthday into the picker fields with a 0-based month: "1990-05-17"
        // gives bYear 1990, bMonth 4 and bDay 17. Empty or "0000-00-00" keeps the defaults.
        if (!TextUtils.isEmpty(user.getBirthday()) && !user.getBirthday().equals("0000-00-00")) {
            birthdayTextView.setText(user.getBirthday());

            String[] birthday = user.getBirthday().split("-");

            bYear = Integer.valueOf(birthday[0]);
            bMonth = Integer.valueOf(birthday[1]) - 1;
            bDay = Integer.valueOf(birthday[2]);
        }

        birthdayTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = BIRTHDAY;
                // Birthday uses the DATE_PICKER dialog from onCreateDialog, not editDialog; its
                // listener starts the save.
                showDialog(DialogId.DATE_PICKER);
            }
        });

        // The array is loaded here so that it is ready before the vocation dialog and
        // UpdateSingleInfoTask index into it.
        vocationArray = getResources().getStringArray(R.array.vocation);
        if (!TextUtils.isEmpty(user.getExtraInfo().getVocation()) && !user.getExtraInfo().getVocation().equals("none")) {
            vocationTextView.setText(user.getExtraInfo().getVocation());
        } else {
            vocationTextView.setText("");
        }
        vocationTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = VOCATION;
                editDialog = initSingleSelectedDialog();
                editDialog.show();
            }
        });

        companyTextView.setText(user.getExtraInfo().getCompany());
        companyTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = COMPANY;
                editDialog = initDialog();
                editDialog.show();
            }
        });

        schoolTextView.setText(user.getExtraInfo().getSchool());
        schoolTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = SCHOOL;
                editDialog = initDialog();
                editDialog.show();
            }
        });

        realnameTextView.setText(user.getExtraInfo().getRealname());
        realnameTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = REALNAME;
                editDialog = initDialog();
                editDialog.show();
            }
        });

        qqTextView.setText(user.getExtraInfo().getQq());
        qqTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = QQ;
                editDialog = initDialog();
                editDialog.show();
            }
        });

        // A bound phone shows the bound number and opens the unbind dialog. Otherwise the user's
        // mobile is shown, and the tip only appears when a mobile exists.
        if (accountBindInfo.isBound()) {
            mobileTextView.setText(accountBindInfo.getNumber());
            mobileTableRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DialogId.UNBIND);
                }
            });
            tipMobileTextView.setVisibility(View.VISIBLE);
            tipMobileTextView.setText(getString(R.string.brackets_text, getString(R.string.text_mobile_bound)));
        } else {
            mobileTextView.setText(user.getMobile());
            mobileTableRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locales whose string contains "CN" are offered binding first; others go
                    // straight to the plain mobile editor.
                    if (ActivityUtil.getDefaultLocale(UserInfoEditActivity.this).toString().contains("CN")) {
                        showDialog(DialogId.BIND_OR_EDIT);
                    } else {
                        type = MOBILE;
                        editDialog = initDialog();
                        editDialog.show();
                    }
                }
            });

            if (TextUtils.isEmpty(user.getMobile())) {
                tipMobileTextView.setVisibility(View.GONE);
            } else {
                tipMobileTextView.setVisibility(View.VISIBLE);
                tipMobileTextView.setText(getString(R.string.brackets_text,
                        getString(R.string.text_mobile_not_bound)));
            }

        }

        msnTextView.setText(user.getExtraInfo().getMsn());
        msnTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = MSN;
                editDialog = initDialog();
                editDialog.show();
            }
        });

        String[] relationshipArray = getResources().getStringArray(R.array.relationship);
        realationshipTextView.setText(relationshipArray[user.getRelationship()]);
        realationshipTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = RELATIONSHIP;
                editDialog = initSingleSelectedDialog();
                editDialog.show();
            }
        });

        websiteTextView.setText(user.getWebsite());
        websiteTableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = WEBSITE;
                editDialog = initDialog();
                editDialog.show();
            }
        });

        // Runs after every rebind, so each successful field save also reloads the interest table.
        doUpdateInterest();
    }

    /**
     * Moves the region spinner to the region holding user.getCity, matching the region id first
     * and then each of its city ids, and records the match in selectedCity. Selecting the region
     * fires the region listener, which fills the city spinner and preselects the city.
     */
    private void setSelectedCity() {
        String currentCity = user.getCity();

        for (int j = 0; j < regionList.size(); j++) {
            // A city equal to a region id means the region itself is the city, so the city spinner
            // is hidden.
            if (currentCity.equals(regionList.get(j).getId())) {

                selectedCity = currentCity;
                regionSpinner.setSelection(j);
                citySpinner.setVisibility(View.GONE);

                return;

            } else {

                boolean b = false;

                List<City> cities = regionList.get(j).getCities();

                if (cities.size() > 0) {
                    citySpinner.setVisibility(View.VISIBLE);
                }

                for (int k = 0; k < cities.size(); k++) {
                    if (cities.get(k).getId().equals(currentCity)) {
                        selectedCity = currentCity;
                        regionSpinner.setSelection(j);
                        b = true;
                        break;
                    }
                }

                if (b) {
                    break;
                }
            }
        }

    }

    /**
     * Fills the region spinner from regionList and wires both listeners. A region choice rebuilds
     * the city spinner from that region's cities, or hides it and saves the region id when it has
     * none. A city choice saves that city's id.
     */
    private void setSpinnerAction() {
        String[] regionNameArray = new String[regionList.size()];
        for (int i = 0; i < regionList.size(); i++) {
            regionNameArray[i] = regionList.get(i).getName();
        }

        ArrayAdapter<String> regionSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, regionNameArray);
        regionSpinner.setAdapter(regionSpinnerAdapter);
        regionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        regionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recorded for the city listener, which looks up regionList.get(cityIndex) to turn
                // its own position into a city.
                cityIndex = position;

                Region region = regionList.get(position);

                if (region.getCities().size() > 0) {
                    String[] cityNameArray = new String[region.getCities().size()];
                    for (int j = 0; j < region.getCities().size(); j++) {
                        cityNameArray[j] = region.getCities().get(j).getName();
                    }
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(UserInfoEditActivity.this,
                            android.R.layout.simple_spinner_item, cityNameArray);
                    citySpinner.setAdapter(cityAdapter);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    citySpinner.setVisibility(View.VISIBLE);

                    // Preselects the user's current city when it belongs to this region; otherwise
                    // the city spinner stays at its first entry.
                    for (int j = 0; j < region.getCities().size(); j++) {
                        if (region.getCities().get(j).getId().equals(user.getCity())) {
                            citySpinner.setSelection(j);
                            break;
                        }
                    }

                    // Only region changes after the first one open the city list automatically,
                    // because autoClick is still false during the selection made when the dialog
                    // is filled.
                    if (autoClick) {
                        citySpinner.performClick();
                    }
                } else {
                    citySpinner.setVisibility(View.GONE);
                    selectedCity = region.getId();
                    logger.d("selectedCity = " + selectedCity);
                }

                if (!autoClick) {
                    autoClick = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Reads the region chosen last by the region listener, so the position here
                // indexes that region's city list.
                Region region = regionList.get(cityIndex);
                selectedCity = region.getCities().get(position).getId();
                logger.d("selectedCity = " + selectedCity);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Works like setSelectedCity over regionHomeTownList. The search starts at 1 to skip the blank
     * placeholder, and an empty hometown selects position 0 and stores an empty value.
     */
    private void setSelectedHomeTownCity() {
        String currentCity = user.getExtraInfo().getHometown();

        if (!TextUtils.isEmpty(currentCity)) {
            for (int j = 1; j < regionHomeTownList.size(); j++) {
                if (currentCity.equals(regionHomeTownList.get(j).getId())) {

                    selectedHometownCity = currentCity;
                    regionHometownSpinner.setSelection(j);
                    cityHometownSpinner.setVisibility(View.GONE);

                    break;

                } else {

                    boolean b = false;

                    List<City> cities = regionHomeTownList.get(j).getCities();

                    if (cities.size() > 0) {
                        cityHometownSpinner.setVisibility(View.VISIBLE);
                    }

                    for (int k = 0; k < cities.size(); k++) {
                        if (cities.get(k).getId().equals(currentCity)) {
                            selectedHometownCity = currentCity;
                            regionHometownSpinner.setSelection(j);
                            b = true;
                            break;
                        }
                    }

                    if (b) {
                        break;
                    }
                }
            }
        } else {
            selectedHometownCity = "";
            regionHometownSpinner.setSelection(0);
            cityHometownSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Hometown version of setSpinnerAction over regionHomeTownList. A region without cities,
     * including the blank placeholder at position 0, hides the city spinner and saves the region
     * id.
     */
    private void setHometownSpinnerAction() {
        String[] regionNameArray = new String[regionHomeTownList.size()];
        for (int i = 0; i < regionHomeTownList.size(); i++) {
            regionNameArray[i] = regionHomeTownList.get(i).getName();
        }

        ArrayAdapter<String> regionSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, regionNameArray);
        regionHometownSpinner.setAdapter(regionSpinnerAdapter);
        regionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        regionHometownSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cityHometownIndex = position;

                Region region = regionHomeTownList.get(position);

                if (region.getCities().size() > 0) {
                    String[] cityNameArray = new String[region.getCities().size()];
                    for (int j = 0; j < region.getCities().size(); j++) {
                        cityNameArray[j] = region.getCities().get(j).getName();
                    }
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(UserInfoEditActivity.this,
                            android.R.layout.simple_spinner_item, cityNameArray);
                    cityHometownSpinner.setAdapter(cityAdapter);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    cityHometownSpinner.setVisibility(View.VISIBLE);

                    for (int j = 0; j < region.getCities().size(); j++) {
                        if (region.getCities().get(j).getId().equals(user.getExtraInfo().getHometown())) {
                            cityHometownSpinner.setSelection(j);
                            break;
                        }
                    }

                    if (autoHomeClick) {
                        cityHometownSpinner.performClick();
                    }
                } else {
                    cityHometownSpinner.setVisibility(View.GONE);
                    selectedHometownCity = region.getId();
                    logger.d("selectedHometownCity = " + selectedHometownCity);
                }

                if (!autoHomeClick) {
                    autoHomeClick = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cityHometownSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Region region = regionHomeTownList.get(cityHometownIndex);
                // The hometown city listener stores the chosen city's name in
                // selectedHometownCity.
                selectedHometownCity = region.getCities().get(position).getName();
                logger.d("selectedHometownCity = " + selectedHometownCity);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void refreshImageView(Intent intent) {
        file = new File(intent.getStringExtra("image_process"));
        doUploadUserImage();
    }

    /**
     * Reads album items 0 to 3 by position, so the album must hold at least four items. An empty
     * URL shows the add-picture image, and a filled one loads the photo.
     */
    private void setupAvatarAlbum() {

        List<AvatarAlbum.Item> avatarItems = avatarAlbum.getItems();

        for (int i = 0; i < avatars.length; i++) {
            if (TextUtils.isEmpty(avatarItems.get(i).getUrl())) {
                avatars[i].setVisibility(View.VISIBLE);
                avatars[i].setImageResource(R.drawable.btn_add_picture);
                avatars[i].setClickable(true);

            } else {
                avatars[i].setVisibility(View.VISIBLE);
                avatars[i].setClickable(true);
                updateAvatarAlbum(avatars[i], avatarItems.get(i).getUrl());
                // Only the first avatar item is taken, and only while no slot is set, so a slot
                // restored from saved state or chosen by a tap is kept.
                if (avatarItems.get(i).isAvatar() && index == -1) {
                    index = i;
                }
            }
        }
    }

    private void doUploadUserImage() {
        if (!ActivityUtil.checkTask(updateUserImageTask)) {
            updateUserImageTask = new UploadUserImageTask().execute();
        }
    }

    private void doUpdateAvatarAlbum() {
        if (!ActivityUtil.checkTask(updateAvatarAlbumTask)) {
            updateAvatarAlbumTask = new UpdateAvatarAlbumTask().execute();
        }
    }

    private void doRefreshAvatarAlbum() {
        if (!ActivityUtil.checkTask(updateAvatarAlbumTask)) {
            updateAvatarAlbumTask = new RefreshAvatarAlbumTask().execute();
        }
    }

    private void doUpdateInterest() {
        if (!ActivityUtil.checkTask(updateInterestTask)) {
            updateInterestTask = new UpdateInterestTask().execute();
        }
    }

    /**
     * Rebuilds the interest table from the pair values, with a 1-pixel grey divider between rows.
     * Each row keeps its value array as a tag, so a click can set valueString and type and open
     * the matching editor.
     */
    private void addInterest(TableLayout userInfoLayout, InterestPairValues pairValues) {
        userInfoLayout.removeAllViews();

        boolean isFirst = true;

        for (String[] values : pairValues.getPairValue()) {
            if (!isFirst) {
                View divider = new View(this);
                LayoutParams para = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                para.height = 1;
                divider.setLayoutParams(para);
                divider.setBackgroundColor(0xffb7b7b7);
                userInfoLayout.addView(divider);
            }

            TableRow rl = (TableRow) layoutInflater.inflate(R.layout.interest_tablerow, null);
            TextView titleView = (TextView) rl.findViewById(R.id.interest_title);
            TextView contentView = (TextView) rl.findViewById(R.id.interest_text);

            titleView.setText(values[0]);
            contentView.setText(values[1]);
            rl.setTag(values);
            rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    valueString = (String[]) v.getTag();
                    type = valueString[2];
                    editDialog = initDialog();
                    editDialog.show();
                }
            });
            userInfoLayout.addView(rl);

            isFirst = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the target upload slot so a photo pick that outlives this activity instance still
        // goes to the right slot.
        outState.putInt("index", this.index);
    }

    /**
     * Date picker state with a 0-based month; setUserInfo overwrites it from a stored birthday,
     * and the date listener overwrites it with the picked date.
     */
    private int bYear = 1980;
    private int bMonth = 0;
    private int bDay = 1;

    private void doUpdateBadge() {
        if (!ActivityUtil.checkTask(updateBadgeTask)) {
            updateBadgeTask = new UpdateBadgeTask().execute();
        }
    }

    private void doActivateUserEmail(String email) {
        if (!ActivityUtil.checkTask(emailActivateTask)) {
            emailActivateTask = new EmailActivateTask(email).execute();
        }
    }

    /**
     * Asks the server to send an activation mail to the given address and shows a toast naming the
     * address on success. It is started by UpdateSingleInfoTask after an email save.
     */
    private class EmailActivateTask extends AsyncTask<Void, Void, Void> {

        private String email;
        private ResponseMessage response;

        public EmailActivateTask(String email) {
            this.email = email;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                APIAgent agent = ActivityUtil.getAgent(UserInfoEditActivity.this);
                String result = agent.doSendActivation(PrefUtil.getAuthorization(UserInfoEditActivity.this), email);
                logger.d(result);
                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (this.response.isSuccess()) {
                Toast.makeText(
                        UserInfoEditActivity.this,
                        String.format(UserInfoEditActivity.this.getString(R.string.message_email_activate_sent), email),
                        Toast.LENGTH_LONG).show();
            } else {
                ActivityUtil.handleResponse(UserInfoEditActivity.this, response);
            }
        }
    }

    private OnDateSetListener bDateSetListener = new OnDateSetListener() {
        // The picker month is 0-based, so 1 is added before formatting: picking 17 May gives
        // monthOfYear 4 and toDateString(year, 5, 17). The save then starts with type still
        // BIRTHDAY from the row click.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            bYear = year;
            bMonth = monthOfYear;
            bDay = dayOfMonth;
            birthdayString = DataUtil.toDateString(bYear, (bMonth + 1), bDay);
            doUpdateSingleInfo();
        }
    };

    /**
     * Fetches the badge in the background and assigns the shared badge field. On the UI thread it
     * shows the image and sets gotBadge when getIsGot is true.
     */
    private class UpdateBadgeTask extends AsyncTask<Void, Void, Void> {

        private ResponseMessage response;

        @Override
        protected Void doInBackground(Void... objects) {

            try {
                APIAgent agent = ActivityUtil.getAgent(UserInfoEditActivity.this);
                String json = agent.doBagdeShow(PrefUtil.getAuthorization(UserInfoEditActivity.this),
                        PrefUtil.getUserId(UserInfoEditActivity.this), "778");
                logger.d(json);

                badge = JsonUtil.toBadge(json);
                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (this.response.isSuccess()) {
                if (badge.getIsGot()) {
                    gotBadge = true;
                    updateBadge(badgeImageView, badge.getImg());
                }
            } else {
                ActivityUtil.handleResponse(UserInfoEditActivity.this, response);
            }
        }
    }

    /**
     * Makes two calls in order: the interest categories first, because toInterestPairValues needs
     * them, then the user's own interests. A fresh getInterest is filled along the way, and the
     * table is rebuilt on success.
     */
    private class UpdateInterestTask extends AsyncTask<Void, Void, InterestPairValues> {

        private ResponseMessage response;

        @Override
        protected InterestPairValues doInBackground(Void... objects) {

            InterestPairValues result = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(UserInfoEditActivity.this);
                String json = agent.doUserListInterest(PrefUtil.getAuthorization(UserInfoEditActivity.this));
                logger.d(json);

                interestList = JsonUtil.toInterestList(json);

                json = agent.doUserGetInterest(PrefUtil.getAuthorization(UserInfoEditActivity.this), user.getId());
                logger.d(json);

                getInterest = new JSONObject();

                result = JsonUtil.toInterestPairValues(interestList, json, getInterest);
                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(InterestPairValues result) {
            if (this.response.isSuccess()) {
                interestTable.setVisibility(View.VISIBLE);
                addInterest(interestTable, result);
            } else {
                ActivityUtil.handleResponse(UserInfoEditActivity.this, response);
            }

            // Hides the header spinner that UpdateRegionListTask showed, which ends the loading
            // chain started in onCreate whether or not this call succeeded.
            headloadingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Reloads the album after an upload. It shows a loading dialog, resets the uploaded slot to
     * the default image, then loads only that slot's new photo.
     */
    private class RefreshAvatarAlbumTask extends AsyncTask<Void, Void, AvatarAlbum> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                showDialog(DialogId.LOADING);
            }
            // Clears the old picture in the target slot while the new one loads.
            if (index != -1) {
                avatars[index].setImageResource(R.drawable.img_default_avatar_large);
            }
        }

        @Override
        protected AvatarAlbum doInBackground(Void... objects) {

            AvatarAlbum result = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(UserInfoEditActivity.this);
                String json = agent.doAvatarAlbumList(PrefUtil.getAuthorization(UserInfoEditActivity.this),
                        PrefUtil.getUserId(UserInfoEditActivity.this));
                logger.d(json);
                result = JsonUtil.toAvatarAlbum(json);
                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AvatarAlbum result) {
            if (this.response.isSuccess()) {
                avatarAlbum = result;
                if (index != -1) {
                    updateAvatarAlbum(avatars[index], avatarAlbum.getItems().get(index).getUrl());
                }
            } else {
                ActivityUtil.handleResponse(UserInfoEditActivity.this, response);
            }

            if (!isFinishing()) {
                removeDialog(DialogId.LOADING);
            }
        }

    }

    /**
     * First album load from onCreate; on success the shared album is replaced and all four slots
     * are drawn.
     */
    private class UpdateAvatarAlbumTask extends AsyncTask<Void, Void, AvatarAlbum> {

        private ResponseMessage response;

        @Override
        protected AvatarAlbum doInBackground(Void... objects) {

            AvatarAlbum result = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(UserInfoEditActivity.this);
                String json = agent.doAvatarAlbumList(PrefUtil.getAuthorization(UserInfoEditActivity.this),
                        PrefUtil.getUserId(UserInfoEditActivity.this));
                logger.d(json);

                result = JsonUtil.toAvatarAlbum(json);
                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AvatarAlbum result) {
            if (this.response.isSuccess()) {
                avatarAlbum = result;
                setupAvatarAlbum();
            } else {
                ActivityUtil.handleResponse(UserInfoEditActivity.this, response);
            }

            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Uploads file to slot index and reads the new completeness from the reply. On success it
     * updates the bar, checks the badge when not yet got, reloads the album and asks ActivityUtil
     * to refresh the user.
     */
    private class UploadUserImageTask extends AsyncTask<Void, Void, String> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(UserInfoEditActivity.this);
                logger.e(String.valueOf(index));
                String json = agent.doAvatarAlbumUpload(PrefUtil.getAuthorization(UserInfoEditActivity.this), index,
                        file);
                logger.d(json);
                result = json;
                completeness = JsonUtil.toCompleteness(json);
                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (this.response.isSuccess()) {
                setCompleteness(completeness);
                if (!gotBadge) {
                    doUpdateBadge();
                }
                doRefreshAvatarAlbum();
                ActivityUtil.doRefreshUser(UserInfoEditActivity.this);
            } else {
                ActivityUtil.handleResponse(UserInfoEditActivity.this, response);
            }

            removeDialog(DialogId.LOADING);
        }

    }

    /**
     * Loads the user, regions, badge and bind info in a single multiapi call; on success it binds
     * the whole screen, and on failure it reports the error and closes the activity.
     */
    private class UpdateRegionListTask extends AsyncTask<Void, Void, List<Region>> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // The header spinner stays visible through setUserInfo and the interest load, and
            // UpdateInterestTask hides it.
            headloadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Region> doInBackground(Void... objects) {
            List<Region> result = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(UserInfoEditActivity.this);
                String json = JsonUtil.userInfoEditJsonString(PrefUtil.getUserId(UserInfoEditActivity.this),
                        4, "778");
                json = agent.doMultiapi(PrefUtil.getAuthorization(UserInfoEditActivity.this), json);
                JSONArray array = JsonUtil.toMultiapiResultJsonArray(json);
                logger.d(json);

                // the multiapi results come back as account info, region list, badge and bind info
                user = JsonUtil.toUserApiverV4(array.getString(0));

                result = JsonUtil.toRegionList(array.getString(1));
                badge = JsonUtil.toBadge(array.getString(2));
                accountBindInfo = JsonUtil.toAccountBindInfo(array.getString(3));
                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<Region> result) {
            if (response.isSuccess()) {
                regionList = result;

                // The blank region goes in front of the hometown list so an empty hometown has a
                // position, which is why the hometown search starts at 1.
                Region region = new Region();
                region.setId("");
                region.setName("");
                region.setCities(new ArrayList<City>());
                regionHomeTownList.add(0, region);
                regionHomeTownList.addAll(regionList);

                if (badge.getIsGot()) {
                    gotBadge = true;
                    updateBadge(badgeImageView, badge.getImg());
                }

                // Rows are bound before the fallbacks below, so the fallbacks only fill values
                // that no dialog has set yet.
                setUserInfo();

                // Fallback to the first region's first city name, or the region name when it has
                // no cities. For example a first region with cities A and B gives A.
                if (TextUtils.isEmpty(selectedCity)) {
                    selectedCity = regionList.get(0).getCities().size() > 0 ? regionList.get(0).getCities().get(0)
                            .getName() : regionList.get(0).getName();

                }
                if (TextUtils.isEmpty(selectedHometownCity)) {
                    selectedHometownCity = regionList.get(0).getCities().size() > 0 ? regionList.get(0).getCities()
                            .get(0).getName() : regionList.get(0).getName();
                }
                logger.d("selectedCity = " + selectedCity);
                logger.d("selectedHometownCity = " + selectedHometownCity);
            } else {
                ActivityUtil.handleResponse(UserInfoEditActivity.this, response);
                // Without a user and regions no row can be bound, so the screen is closed.
                finish();
            }

        }
    }

    /**
     * Reads the value for type from the open dialog's widget or from the shared selection fields
     * and sends it with doAccountSingleInfoEdit. On success it copies the value into user, rebinds
     * the screen and closes the editor.
     */
    private class UpdateSingleInfoTask extends AsyncTask<Void, Void, String> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;

            try {

                APIAgent agent = ActivityUtil.getAgent(UserInfoEditActivity.this);

                String value = "";

                if (type.equals(NICK)) {
                    value = nickEdit.getEditableText().toString().trim();
                    shouldRefreshUserInSummary = true;
                } else if (type.equals(EMAIL)) {
                    value = emailEdit.getEditableText().toString().trim();
                    shouldRefreshUserInSummary = true;
                } else if (type.equals(BIO)) {
                    value = bioEdit.getEditableText().toString().trim();
                    shouldRefreshUserInSummary = true;
                } else if (type.equals(CITY)) {
                    value = selectedCity;
                } else if (type.equals(HOMETOWN)) {
                    value = selectedHometownCity;
                } else if (type.equals(SEX)) {
                    String sex;
                    // List position to sent value: 0 becomes "none", 1 becomes "1", 2 becomes "2",
                    // and anything else becomes "none".
                    switch (singleSelectedIndex) {
                        case 0:
                            sex = "none";
                            break;
                        case 1:
                            sex = "1";
                            break;
                        case 2:
                            sex = "2";
                            break;
                        default:
                            sex = "none";
                            break;
                    }
                    value = sex;

                } else if (type.equals(RELATIONSHIP)) {
                    // Relationship is sent as its list position, so position 3 sends "3".
                    value = String.valueOf(singleSelectedIndex);
                } else if (type.equals(BIRTHDAY)) {
                    value = birthdayString;
                } else if (type.equals(VOCATION)) {
                    // Vocation is sent as the array string at the chosen position, not as a
                    // number.
                    value = vocationArray[singleSelectedIndex];
                } else if (type.equals(COMPANY)) {
                    value = editCompany.getEditableText().toString().trim();
                } else if (type.equals(SCHOOL)) {
                    value = editSchool.getEditableText().toString().trim();
                } else if (type.equals(REALNAME)) {
                    value = editRealname.getEditableText().toString().trim();
                } else if (type.equals(QQ)) {
                    value = editQq.getEditableText().toString().trim();
                } else if (type.equals(MOBILE)) {
                    value = editMobile.getEditableText().toString().trim();
                } else if (type.equals(MSN)) {
                    value = editMsn.getEditableText().toString().trim();
                } else if (type.equals(WEBSITE)) {
                    value = editWebsite.getEditableText().toString().trim();
                }

                String json = agent.doAccountSingleInfoEdit(PrefUtil.getAuthorization(UserInfoEditActivity.this), type,
                        value);
                logger.d(json);

                result = json;

                completeness = JsonUtil.toCompleteness(json);

                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (response.isSuccess()) {
                // A result without extras is set here; the Back key later replaces it with one
                // that carries the refresh flag.
                setResult(RESULT_OK);
                setCompleteness(completeness);
                if (!gotBadge) {
                    doUpdateBadge();
                }
                if (type.equals(NICK)) {
                    user.setNick(nickEdit.getEditableText().toString().trim());
                } else if (type.equals(EMAIL)) {
                    user.getExtraInfo().getEmailInfo().setAddress(emailEdit.getEditableText().toString().trim());
                } else if (type.equals(BIO)) {
                    user.setBio(bioEdit.getEditableText().toString().trim());
                } else if (type.equals(CITY)) {
                    user.setCity(selectedCity);
                    // The saved city is also stored through PrefUtil.saveCity, besides being set
                    // on the user.
                    PrefUtil.saveCity(UserInfoEditActivity.this, selectedCity);
                } else if (type.equals(HOMETOWN)) {
                    user.getExtraInfo().setHometown(selectedHometownCity);
                } else if (type.equals(SEX)) {
                    user.setSex(singleSelectedIndex);
                } else if (type.equals(BIRTHDAY)) {
                    user.setBirthday(birthdayString);
                } else if (type.equals(VOCATION)) {
                    user.getExtraInfo().setVocation(vocationArray[singleSelectedIndex]);
                } else if (type.equals(COMPANY)) {
                    user.getExtraInfo().setCompany(editCompany.getEditableText().toString().trim());
                } else if (type.equals(SCHOOL)) {
                    user.getExtraInfo().setSchool(editSchool.getEditableText().toString().trim());
                } else if (type.equals(REALNAME)) {
                    user.getExtraInfo().setRealname(editRealname.getEditableText().toString().trim());
                } else if (type.equals(QQ)) {
                    user.getExtraInfo().setQq(editQq.getEditableText().toString().trim());
                } else if (type.equals(MOBILE)) {
                    user.setMobile(editMobile.getEditableText().toString().trim());
                } else if (type.equals(MSN)) {
                    user.getExtraInfo().setMsn(editMsn.getEditableText().toString().trim());
                } else if (type.equals(RELATIONSHIP)) {
                    user.setRelationship(singleSelectedIndex);
                } else if (type.equals(WEBSITE)) {
                    user.setWebsite(editWebsite.getEditableText().toString().trim());
                }

                setUserInfo();
                Toast.makeText(UserInfoEditActivity.this,
                        getString(R.string.text_single_info_setting_successfully), Toast.LENGTH_SHORT).show();

                // Birthday edits use the date picker, so editDialog may still refer to an earlier
                // editor and is left alone.
                if (!type.equals(BIRTHDAY)) {
                    editDialog.dismiss();
                }

                // After an email save, the activation mail is sent when the address is non-empty
                // and getIsActived is not 2.
                if (type.equals(EMAIL)
                        && !TextUtils.isEmpty(user.getExtraInfo().getEmailInfo().getAddress())
                        && user.getExtraInfo().getEmailInfo().getIsActived() != 2) {
                    doActivateUserEmail(user.getExtraInfo().getEmailInfo().getAddress());
                }

            } else {
                ActivityUtil.handleResponse(UserInfoEditActivity.this, response);
            }

            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Applies the edited interest to getInterest and saves the whole object. The table is then
     * rebuilt from getInterest, not from the server reply, and the new completeness is taken from
     * that reply.
     */
    private class UpdateSingleInterestTask extends AsyncTask<Void, Void, InterestPairValues> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected InterestPairValues doInBackground(Void... params) {

            InterestPairValues result = null;

            try {

                APIAgent agent = ActivityUtil.getAgent(UserInfoEditActivity.this);

                if (type.equals("i")) {
                    int value = 0;

                    // pack the checkbox states into a bit mask, first checkbox in the lowest bit
                    for (int i = interestCheckboxes.size() - 1; i >= 0; i--) {
                        value = value << 1;
                        if (interestCheckboxes.get(i).isChecked()) {
                            value = value | 1;
                        }
                    }

                    getInterest.put("i", value);

                } else {
                    // Free-text interests are stored under their row key, tag element 2, with the
                    // trimmed text.
                    getInterest.put(valueString[2], editInterest.getEditableText().toString().trim());
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editInterest.getWindowToken(), 0);
                }

                String json = agent.doUserSetInterest(PrefUtil.getAuthorization(UserInfoEditActivity.this),
                        getInterest.toString());

                result = JsonUtil.toInterestPairValues(interestList, getInterest.toString(), getInterest);

                logger.d(json);

                completeness = JsonUtil.toCompleteness(json);

                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(InterestPairValues result) {
            if (this.response.isSuccess()) {

                setResult(RESULT_OK);
                setCompleteness(completeness);
                if (!gotBadge) {
                    doUpdateBadge();
                }

                addInterest(interestTable, result);

                Toast.makeText(UserInfoEditActivity.this,
                        getString(R.string.text_single_info_setting_successfully), Toast.LENGTH_SHORT).show();

                editDialog.dismiss();
            } else {
                ActivityUtil.handleResponse(UserInfoEditActivity.this, response);
            }

            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Calls doUnbind. On success the row is marked not bound, and its click handler is replaced so
     * the next tap shows the bind-or-edit dialog without the locale check made in setUserInfo.
     */
    private class UnbindTask extends AsyncTask<Void, Void, String> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(UserInfoEditActivity.this);
                String json = agent.doUnbind(PrefUtil.getAuthorization(UserInfoEditActivity.this));
                result = json;
                logger.d(json);

                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (response.isSuccess()) {
                tipMobileTextView
                        .setText(getString(R.string.brackets_text, getString(R.string.text_mobile_not_bound)));
                accountBindInfo.setBound(false);
                mobileTableRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(DialogId.BIND_OR_EDIT);
                    }
                });
            } else {
                ActivityUtil.handleResponse(UserInfoEditActivity.this, response);
            }

            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Bound in onCreate and given click handlers in setUserInfo, like the other row fields.
     */
    private TableRow emailTableRow;
    private TableRow nickTableRow;
    private TableRow bioTableRow;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Intent it = new Intent();
        it.putExtra("should_refresh_user_summary", shouldRefreshUserInSummary);

        if ((KeyEvent.KEYCODE_BACK) == keyCode) {
            this.setResult(RESULT_OK, it);
        }
        return super.onKeyDown(keyCode, event);
    }

}
