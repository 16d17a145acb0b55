/*
 * Keeps the app's small persistent settings, flags, counters and JSON caches in Android
 * SharedPreferences, spread over several named preference files such as welcome, account,
 * coordinate, notification, discover, contacts, jsoncache, dealcache, camera, place, the AIcon
 * file and the temp weather file. Every method is static and takes a Context: a getter opens a
 * file by name and returns the stored value or a fixed default, and a setter opens an editor, puts
 * the value and calls commit(), which writes synchronously on the calling thread. Account
 * passwords and contact lists pass through AESUtils before they are stored, and the weather object
 * is Java-serialized and Base64-encoded into a string. clearAccount ties several files together by
 * wiping the account, JSON, deal and notification files in one sequence. The position methods
 * share a running flag and timestamps that the check methods compare against fixed freshness
 * windows.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.NetwrokData;
import com.taldenix.android.nativeapp.model.SunshineWeather;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.mixpanel.android.util.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Holds only static members and no instance state, so every call reopens its preference file by
 * name; within one process the platform hands back the same SharedPreferences instance for a given
 * name, so reads see earlier writes at once.
 */
public final class PrefUtil {
    /**
     * The PREFERENCE_ constants are file names passed to getSharedPreferences; each name is a
     * separate store, and clearing one file leaves all the others intact.
     */
    private static final String PREFERENCE_CAMERA = "camera";
    private static final String PREFERENCE_WELCOME = "welcome";
    private static final String PREFERENCE_ACCOUNT = "account";
    private static final String PREFERENCE_PLACE = "place";
    private static final String PREFERENCE_CHECKIN_GUIDE = "pref_check_in_guide";
    private static final String PREFERENCE_COORDINATE = "coordinate";
    private static final String PREFERENCE_JSONCACHE = "jsoncache";
    private static final String PREFERENCE_NOTIFICATION = "notification";
    private static final String PREFERENCE_DEALCACHE = "dealcache";
    private static final String PREFERENCE_STICKER = "preference_sticker";
    private static final String PREFERENCE_FB_TAKE = "preference_fb_take";
    private static final String PREFERENCE_FB_RETAKE = "preference_fb_retake";
    /**
     * Names the AIcon file; its string equals KEY_AICON_NUM, but one names a file and the other a
     * key inside a file, so the two never collide.
     */
    private static final String PREFERENCE_AICON = "aicon_num";

    private static final String PREFERENCE_CONTACTS = "contacts";
    private static final String PREFERENCE_DISCOVER = "discover";
    /**
     * The KEY_ constants name entries inside a file; the same key string can live in two files as
     * independent values, as KEY_WIFI_SETTING does in both the welcome and account files.
     */
    private static final String KEY_CHECKIN_GUIDE = "key_check_in_guide";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_IN_CN = "in_cn";
    private static final String KEY_CELL_ID = "cell_id";
    private static final String KEY_CELL_MCC = "cell_mcc";
    private static final String KEY_CELL_MNC = "cell_mnc";
    private static final String KEY_CELL_LAC = "cell_lac";
    private static final String KEY_WIFI_MAC = "wifi_mac";
    private static final String KEY_ACCURACY = "accuracy";
    /**
     * Both timestamps hold System.currentTimeMillis() values, written by saveCoordinate and
     * saveInCN and compared against fixed windows in checkCoordinateState and checkRegionState.
     */
    private static final String KEY_UPDATE_DATETIME = "update_datetime";
    private static final String KEY_UPDATE_REGION_DATETIME = "update_region_datetime";
    /**
     * Set true by setRunningAndResetData when a position update starts and back to false by
     * saveCoordinate when a result is stored.
     */
    private static final String KEY_UPDATE_POSITION_RUNNING = "update_position_running";
    /**
     * Public so other classes can name these keys; the values live in the notification file, so
     * clearAccount resets them along with the notification switches.
     */
    public static final String KEY_FLOAT_X = "float_x";
    public static final String KEY_FLOAT_Y = "float_y";
    public static final String KEY_IS_RIGHT = "is_right";
    private static final String KEY_BACK_CAMERA_FLASHLIGHT_STATE = "key_back_camera_flashlight";
    private static final String KEY_FRONT_CAMERA_FLASHLIGHT_STATE = "key_front_camera_flashlight";
    private static final String KEY_JPCAMERA_ENABLED = "jpcamera_enabled";

    /**
     * Key for a plaintext password; encryptPassword moves any value found under it into the
     * encrypted entry and removes it in the same commit.
     */
    private static final String KEY_PASSWORD = "password";
    /**
     * Key under which the AES-encrypted account password is written by saveAccount and
     * encryptPassword and read back by getAuthorization.
     */
    private static final String KEY_PASSWORD_ENCRYPT = "xxx";
    private static final String KEY_ID = "id";
    private static final String KEY_ACCOUNT = "account";
    /**
     * Boolean written by saveNeedSyncSNS from a list of sync settings and read by getNeedSyncSNS,
     * both in the account file.
     */
    private static final String KEY_NEEDSYNCSNS = "needsyscsns";
    private static final String KEY_DISPLAY_ON_HOME = "display_on_home";
    private static final String KEY_START_CLOSE_ON_HOME = "start_close";
    private static final String KEY_SYNCSNS_JSON = "sync_sns_json";
    private static final String KEY_USER_CITY = "user_city";
    /**
     * Holds a comma-separated list that addBandedAdId extends one id at a time.
     */
    private static final String KEY_BANDED_AD_ID = "banded_ad_id";

    /**
     * Defaults to true in isSaveAccount when the key is absent.
     */
    private static final String KEY_IS_SAVE_ACCOUNT = "is_save_account";

    private static final String KEY_USER_GENDER = "user_gender";
    private static final String KEY_USER_FRIENDS_NUM = "key_user_friends_num";
    private static final String KEY_USER_NICK = "user_nick";
    private static final String KEY_USER_AVATAR = "user_avatar";
    /**
     * Same string as the literal used by getAccountUserJson and saveAccountUserJson; changing one
     * without the other would split reads from writes.
     */
    private static final String KEY_USER = "user_cache";

    private static final String SCREEN_WEATHER = "screen_weather";
    private static final String TEMP_WEATHER = "temp_weather";

    private static final String KEY_SEARCHMANAGER_TEXT = "search_manager_text";
    private static final String PRIVACY_TYPE = "privacy_type";

    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    private static final String KEY_WIFI_SETTING = "wifi_setting";

    private static final String KEY_2G3G_SETTING = "_2g3g_setting";

    private static final String KEY_USER_COVER_URL = "cover_image_cache";

    /**
     * Deprecated keys are still read and written by the deprecated methods that use them, so
     * values stored under them stay reachable.
     */
    @Deprecated
    private static final String KEY_FIRST_SIGNUP = "first_sign_up";
    @Deprecated
    private static final String KEY_WELCOME_DIALOG = "welcome_dialog";
    @Deprecated
    private static final String KEY_SHOW_GUIDE = "show_guide";
    @Deprecated
    private static final String KEY_SHOW_LEADING_GUIDE_41 = "show_leading_guide_41";
    /**
     * Guide key read by getShowLeadingGuide and set to false by setShowLeadingGuide.
     */
    private static final String KEY_SHOW_LEADING_GUIDE_531 = "show_leading_guide_531";

    private static final String KEY_SHOW_FEEDNEW_GUIDE = "show_feednew_guide";
    @Deprecated
    private static final String KEY_SHOW_KOL_GUIDE = "show_kol_guide";
    /**
     * Guide flag kept in the welcome file; clearAccount writes false here even though it leaves
     * the rest of that file alone.
     */
    private static final String KEY_SHOULD_SHOW_KOL_GUIDE = "should_show_kol_guide";
    private static final String KEY_SHOW_USERSUMMARY_GUIDE = "show_usersummary_guide";
    private static final String KEY_SHOW_TRANSPAREN_GUIDE = "show_transparent_guide";
    /**
     * Same string as the literal used by setSlidingMenuGuide and getSlidingMenuGuide; both
     * spellings must stay equal for the pair to share one entry.
     */
    private static final String KEY_SLIDING_MENU_GUIDE = "sliding_menu_guide";
    /**
     * Used as a preference file name, not as a key, by the entry-source and share methods near the
     * end of the class.
     */
    private static final String KEY_MID_STATE = "middle_state";
    /**
     * Same string as the literal key read and written by isShareWechat and setShareWechat in the
     * middle_state file.
     */
    private static final String KEY_SHARE2WX = "share_to_wx";
    private static final String KEY_ALLOW_UPLOAD_CONTACTS = "allow_upload_contacts";
    private static final String KEY_CONTACTS_PHONES = "contacts_phones";
    private static final String KEY_CONTACTS_EMAILS = "contacts_emails";
    /**
     * Timestamp kept in the contacts file, which clearAccount does not touch; 0 when nothing has
     * been saved.
     */
    private static final String KEY_CONTACTS_UPLOAD_TIMESTAMP = "contacts_upload_timestamp_2";
    private static final String KEY_SHOW_LOCATION_LIKE_REMOVE = "show_location_like_remove";
    /**
     * The latest-id keys hold strings and default to empty; the exist keys are separate booleans
     * defaulting to false.
     */
    private static final String KEY_NOTIFICATION_REPLY_LASTEST_ID = "notification_reply_id";
    private static final String KEY_NOTIFICATION_REPLY_EXIST = "notification_reply_exist";
    private static final String KEY_NOTIFICATION_REQUEST_LASTEST_ID = "notification_request_id";
    private static final String KEY_NOTIFICATION_REQUEST_EXIST = "notification_request_exist";
    private static final String KEY_NOTIFICATION_REPLY = "notification_reply";
    private static final String KEY_NOTIFICATION_ATTENTION_FRIEND = "notification_attention_friend";
    private static final String KEY_NOTIFICATION_REQUEST = "notification_request";
    private static final String KEY_NOTIFICATION_UNREADPM = "notification_unread_pm";
    private static final String KEY_NOTIFICATION_UNREADPM_EXIST = "notification_unread_pm_exist";
    private static final String KEY_NOTIFICATION_UNREADPM_LASTEST_ID = "notification_unread_pm_id";
    private static final String KEY_NOTIFICATION_SEQ1 = "notification_seq1";
    private static final String KEY_NOTIFICATION_SEQ2 = "notification_seq2";
    private static final String KEY_NOTIFICATION_NUM = "notification_num";
    private static final String KEY_NOTIFICATION_AC = "notification_ac";
    private static final String KEY_VENUE_ALBUM_SORT = "venue_album_sort";

    /**
     * Notification switches in the notification file; each getter defaults to true, so every kind
     * is on until explicitly switched off.
     */
    private static final String KEY_NOTIFICATION_ON = "notification_on";
    private static final String KEY_NOTIFICATION_VIBRATE_ON = "notification_vibrate_on";
    private static final String KEY_NOTIFICATION_CHIME_ON = "notification_chime_on";
    private static final String KEY_NOTIFICATION_DATA = "data_notifications";
    /**
     * Hour span for friends-map results; getFriendsMapTimeSpan falls back to 3 when it is unset.
     */
    private static final String KEY_NOTIFICATION_FRIENDS_MAP_RESULTS_FROM_TIME_HOURS = "friends_map_results_time_from";
    /**
     * Discover counters in the discover file; each getter returns 0 until a count is saved.
     */
    private static final String KEY_DISCOVER_COUPON_TIP_VENUES_COUNT = "coupon_tip_venues_count";
    private static final String KEY_DISCOVER_COUPON_GROUPON_VENUES_COUNT = "coupon_groupon_venues_count";
    private static final String KEY_DISCOVER_COUPON_VENUES_COUNT = "coupon_venues_count";
    private static final String KEY_DISCOVER_GREAT_TIPS_COUNT = "great_tips_count";
    private static final String KEY_DISCOVER_FRIENDS_TIPS_COUNT = "friends_tips_count";

    private static final String KEY_SHOW_NEW_CAMERA_SETTING = "show_new_camera_setting";

    /**
     * JSON cache keys in the jsoncache file, all removed together by cleanJsonCache.
     */
    private static final String KEY_EVENTSTIMELINE_CACHE = "eventstimeline_cache";
    private static final String KEY_EVENTSTIMELINE_DATA_EXIST = "eventstimeline_data_exist";
    private static final String KEY_KOL_CACHE = "key_kol_cache";
    private static final String KEY_DEFAULT_LOCALE = "default_locale";

    private static final String KEY_HAS_SENT_EXPLORE = "has_sent_explore";
    private static final String KEY_HAS_SENT_GUOHEAD_CLICK_ONCE = "has_sent_guohead_click_once";
    private static final String KEY_HAS_SENT_GUOHEAD_CLICK_TWICE = "has_sent_guohead_click_twice";
    private static final String KEY_HAS_SENT_GUOHEAD_CLOSED = "has_sent_guohead_click_closed";
    private static final String KEY_SHOW_GUOHEAD_TIME = "show_guohead_time";
    private static final String KEY_SHOW_WELCOME = "show_welcome";
    private static final String KEY_SHOW_BINDING_DIALOG_TIMES = "show_binding_dialog_times";

    private static final String KEY_SHOW_TOAST_TIME = "show_toast_time";
    private static final String KEY_SHOW_XMAS_EFFECT_GUIDE = "show_xmas_effect_guide";
    private static final String KEY_SHOW_STARBUCKS_AD_GUIDE = "show_starbucks_ad_guide";
    private static final String KEY_SHOW_ADD_FRIEND_FROM_MAIL = "show_add_friend_from_mail";
    /**
     * Key pair for the second stored account; the password key holds AES-encrypted text written by
     * saveGoogleAccount.
     */
    private static final String KEY_GOOGLE_XXX = "google_xxx";
    private static final String KEY_GOOGLE_ACCOUNT = "google_account";

    private static final String KEY_SHOW_STARBUCKS_IN_VALENTINES_DAY = "show_starbucks_in_valentines_day";
    private static final String KEY_APP_VERSION = "key_app_version";
    private static final String KEY_STICKER_NEW_BUBBLE = "key_sticker_new_bubble";

    /**
     * Fallback returned by getDistance when no distance has been saved, so an unset distance reads
     * as 500.
     */
    private static final int DEFAULT_DISTANCE = 500;
    /**
     * First-version AIcon keys; the update-time getters return -1 when no time has been stored.
     */
    private static final String KEY_AICON_UPDATE_TIME = "update_time";
    private static final String KEY_AICON_JSON = "aicon_json";
    private static final String KEY_HOT_AICON_UPDATE_TIME = "hot_update_time";
    private static final String KEY_HOT_AICON_JSON = "hot_aicon_json";
    private static final String KEY_AICON_NUM = "aicon_num";

    /**
     * V2 keys sit beside the first AIcon keys in the same file; setAIconJsonV2 blanks the
     * first-version JSON once a V2 JSON is written.
     */
    private static final String KEY_AICON_UPDATE_TIME_V2 = "update_time_v2";
    private static final String KEY_AICON_JSON_V2 = "aicon_json_v2";

    /**
     * Key for a request count stored as a number.
     */
    private static final String KEY_FRIEND_REQUEST_NUM = "friend_request_num";

    /**
     * Receives exceptions from AES encryption and decryption in the account methods; the contact
     * methods swallow their exceptions without logging them.
     */
    private static final Logger logger = Logger.getInstance(PrefUtil.class);

    public static boolean getShowWelcome(Context context) {
        // Defaults to true, so a fresh install shows the welcome until saveShowWelcome stores
        // false; opening with mode 0 here and mode 1 in the setter does not change which data is
        // read, because the file is chosen by name.
        boolean showWelcome = context.getSharedPreferences(PREFERENCE_WELCOME, 0).getBoolean(KEY_SHOW_WELCOME, true);
        return showWelcome;
    }

    public static void saveShowWelcome(Context context, boolean show) {
        // Opens the same welcome file as the getter, so the value lands where getShowWelcome reads
        // it.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, 1);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_WELCOME, show);
        // commit() writes synchronously and returns a success flag, which is ignored here and in
        // the other setters.
        editor.commit();
    }

    public static boolean isFirstSignUp(Context context) {
        // Defaults to true; only the deprecated saveFirstSignUp writes this key, and
        // clearWelcomePref removes it again.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        return sp.getBoolean(KEY_FIRST_SIGNUP, true);
    }

    @Deprecated
    public static void saveFirstSignUp(Context context, boolean version) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_SIGNUP, version);
        editor.commit();
    }

    public static void saveWifiNetworkSetting(Context context, int count) {
        // Writes only to the welcome file; the old copy in the account file, if any, is left
        // untouched.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_WIFI_SETTING, count);
        editor.commit();
    }

    public static int getWifiNetworkSetting(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_PRIVATE);
        // Reads the welcome file first with 0 as the default, so an absent entry and a stored 0
        // look the same at this point.
        int count = sharedPreferences.getInt(KEY_WIFI_SETTING, 0);

        // 从账户配置中迁移旧的设置
        if (count == 0) {
            // The old account entry is read with -1 as its sentinel, since -1 never comes from the
            // welcome default and so marks absence there.
            sharedPreferences = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
            int savedCount = sharedPreferences.getInt(KEY_WIFI_SETTING, -1);
            if (savedCount != -1) {
                // Copies the found value into the welcome file so later reads return it without
                // the fallback. For example, welcome has no entry and account holds 2: count
                // becomes 2, 2 is saved to welcome and returned. When the real setting is 0 the
                // fallback runs on every call, and finds nothing once clearAccount has wiped the
                // account file.
                saveWifiNetworkSetting(context, savedCount);
                count = savedCount;
            }
        }
        return count;
    }

    public static void save2g3gNetworkSetting(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_2G3G_SETTING, count);
        editor.commit();
    }

    public static int get2g3gNetworkSetting(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_PRIVATE);
        // Same migration as the Wi-Fi setting but with 1 as both the default and the trigger, so a
        // welcome value of 1 or no value sends the lookup to the account file.
        int count = sharedPreferences.getInt(KEY_2G3G_SETTING, 1);
        // 从账户配置中迁移旧的设置
        if (count == 1) {
            sharedPreferences = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
            int savedCount = sharedPreferences.getInt(KEY_2G3G_SETTING, -1);
            if (savedCount != -1) {
                // Example: welcome has nothing and account holds 0, so 0 is saved to welcome and
                // returned; later calls read 0 directly without falling back, because only a value
                // of 1 triggers the lookup.
                save2g3gNetworkSetting(context, savedCount);
                count = savedCount;
            }
        }
        return count;
    }

    public static int getFeedBigViewFlag(Context context) {
        // Picks between the two stored values by the current connection as reported by
        // NetworkUtil: the Wi-Fi value, 0 when never set, or otherwise the mobile value, 1 when
        // never set.
        if (NetworkUtil.isWifiConnected(context)) {
            return getWifiNetworkSetting(context);
        } else {
            return get2g3gNetworkSetting(context);
        }
    }

    /**
     * 获得4.1是否展示引导
     */
    public static boolean getShowLeadingGuide41(Context context) {
        // Defaults to true when the key is absent, including after clearWelcomePref has emptied
        // the welcome file.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean(
                KEY_SHOW_LEADING_GUIDE_41, true);
    }

    /**
     * 获得531引导是否展示
     */
    public static boolean getShowLeadingGuide(Context context) {
        // Defaults to true; setShowLeadingGuide stores false, and the flag only returns to true
        // when clearWelcomePref removes the key.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean(
                KEY_SHOW_LEADING_GUIDE_531, true);
    }

    /**
     * 设置引导展示过
     */
    public static void setShowLeadingGuide(Context context) {
        // Takes no flag and always stores false, so this marks the guide as shown and cannot
        // switch it back on.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_LEADING_GUIDE_531, false);
        editor.commit();
    }

    public static boolean getShowFeedNewGuide(Context context) {
        // Defaults to true until setShowFeedNewGuide stores false.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean(KEY_SHOW_FEEDNEW_GUIDE,
                true);
    }

    public static void setShowFeedNewGuide(Context context) {
        // Like the other guide setters without a flag argument, this can only turn the guide off.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_FEEDNEW_GUIDE, false);
        editor.commit();
    }

    public static boolean getShowUserSummaryNewGuide(Context context) {
        // Defaults to true until setShowUserSummaryNewGuide stores false.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean(
                KEY_SHOW_USERSUMMARY_GUIDE, true);
    }
    
    public static void setSlidingMenuGuide(Context context){
	SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
	SharedPreferences.Editor editor = sp.edit();
	// Uses a literal key equal to KEY_SLIDING_MENU_GUIDE; only false can be written, so the getter
	// returns true until this runs.
	editor.putBoolean("sliding_menu_guide", false);
	editor.commit();
    }
    
    public static boolean getSlidingMenuGuide(Context context) {
        // Defaults to true when the key is missing; reads the same literal key that
        // setSlidingMenuGuide writes.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean(
                "sliding_menu_guide", true);
    }

    public static void setShowUserSummaryNewGuide(Context context) {
        // Always stores false, marking the user summary guide as shown.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_USERSUMMARY_GUIDE, false);
        editor.commit();
    }

    @Deprecated
    public static boolean getHasShownKOLGuide(Context context) {
        // Deprecated read of the older KOL key, defaulting to false; it does not consult the
        // should-show key used by the newer pair.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE)
                .getBoolean(KEY_SHOW_KOL_GUIDE, false);
    }

    @Deprecated
    public static void setHasShownKOLGuide(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        // Writes the older KOL key only; getShouldShownKOLGuide is unaffected by this value.
        editor.putBoolean(KEY_SHOW_KOL_GUIDE, flag);
        editor.commit();
    }

    public static boolean getShouldShownKOLGuide(Context context) {
        // Defaults to false, and clearAccount writes false here after wiping the account file, so
        // a sign-out turns this guide off even though the welcome file itself is kept.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean(
                KEY_SHOULD_SHOW_KOL_GUIDE, false);
    }

    public static void setShouldShownKOLGuide(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOULD_SHOW_KOL_GUIDE, flag);
        editor.commit();
    }

    public static boolean getShowAddFriendFromMail(Context context) {
        // Defaults to false, so the mail prompt stays off until a caller enables it.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE)
                .getBoolean(KEY_SHOW_ADD_FRIEND_FROM_MAIL, false);
    }

    public static void setShowAddFriendFromMail(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_ADD_FRIEND_FROM_MAIL, flag);
        editor.commit();
    }

    public static int getAppVersion(Context context) {
        // Returns 0 until saveAppVersion stores a number; the welcome file survives clearAccount,
        // so the stored version persists across sign-outs.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getInt(KEY_APP_VERSION, 0);
    }

    /**
     * 存储版本号
     */
    public static void saveAppVersion(Context context, int version) {
        // The version is stored as an int, so callers compare numeric codes with getAppVersion.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_APP_VERSION, version);
        editor.commit();
    }

    public static boolean getTransparentGuide(Context context) {
        // Defaults to true; unlike several guide setters, setTransparentGuide takes a flag and can
        // switch the guide back on.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE)
                .getBoolean(KEY_SHOW_TRANSPAREN_GUIDE, true);
    }

    public static void setTransparentGuide(Context context, boolean result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_TRANSPAREN_GUIDE, result);
        editor.commit();
    }

    public static int getShowBindingDialogTimes(Context context) {
        // Counter kept in the account file, so it restarts from 0 after clearAccount.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE)
                .getInt(KEY_SHOW_BINDING_DIALOG_TIMES, 0);
    }

    public static void saveShowBindingDialogTimes(Context context, int times) {
        // Stores the given count as is; no increment happens here, so callers read, add and save
        // themselves.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_SHOW_BINDING_DIALOG_TIMES, times);
        editor.commit();
    }

    public static boolean getAllowUploadContacts(Context context) {
        // Defaults to false, so contacts are not uploaded until permission is saved; clearAccount
        // resets it to false.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(
                KEY_ALLOW_UPLOAD_CONTACTS, false);
    }

    public static void saveAllowUploadContacts(Context context, boolean allow) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_ALLOW_UPLOAD_CONTACTS, allow);
        editor.commit();
    }

    public static String getUserId(Context context) {
        // Both getString and getInt below read the same key from the account file.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        String result = "";
        try {
            // An absent key takes this branch and yields an empty string, not null.
            result = sp.getString(KEY_ID, "");
        } catch (ClassCastException e) {
            // id 可能以 int 形式保存
            int iid = sp.getInt(KEY_ID, 0);
            result = String.valueOf(iid);
        }

        return result;
    }

    public static String getUserCity(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        // Empty string when no city has been saved or after clearAccount; saveAccount and saveCity
        // both write this key.
        String city = sp.getString(KEY_USER_CITY, "");
        return city;
    }

    public static int getUserGender(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        // -1 means no gender has been saved.
        return sp.getInt(KEY_USER_GENDER, -1);
    }

    public static void saveUserGender(Context context, int result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_USER_GENDER, result);
        editor.commit();
    }

    public static String getUserNick(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        // The default is the string "0", not an empty string, so a test for emptiness does not
        // detect an unset nick.
        String result = sp.getString(KEY_USER_NICK, "0");
        return result;
    }

    public static void saveUserNick(Context context, String result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_NICK, result);
        editor.commit();
    }

    public static int getUserFriendsNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        // Returns 0 until a count is saved; reset by clearAccount.
        return sp.getInt(KEY_USER_FRIENDS_NUM, 0);
    }

    public static void saveUserFriendsNum(Context context, int result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_USER_FRIENDS_NUM, result);
        editor.commit();
    }

    public static Authorization getAuthorization(Context context) {
        // Rebuilds the credentials stored by saveAccount or migrated by encryptPassword.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        Authorization authorization = null;
        String account = sp.getString(KEY_ACCOUNT, null);
        // Reads only the encrypted entry; a plaintext password still under KEY_PASSWORD is
        // invisible here until encryptPassword has run.
        String password = sp.getString(KEY_PASSWORD_ENCRYPT, null);

        // Both parts must be non-empty; a missing account or password returns null without
        // attempting decryption.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            try {
                // A decryption failure is logged and leaves the result null, so callers see the
                // same null as for absent credentials.
                authorization = new Authorization(account, AESUtils.decrypt(password));
            } catch (Exception e) {
                logger.e(e.getMessage(), e);
            }
        }

        return authorization;
    }

    public static void saveDistance(Context context, int dist) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_DISTANCE, dist);
        editor.commit();
    }

    public static int getDistance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        // Returns DEFAULT_DISTANCE, 500, when no distance has been saved or after clearAccount.
        int dist = sp.getInt(KEY_DISTANCE, DEFAULT_DISTANCE);
        return dist;
    }

    public static void saveSyncSNSjson(Context context, String json) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_SYNCSNS_JSON, json);
        editor.commit();
    }

    public static String getSyncSNSjson(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        // Empty string when no JSON was saved.
        String dist = sp.getString(KEY_SYNCSNS_JSON, "");
        return dist;
    }

    public static void saveNeedSyncSNS(Context context, List<SyncSetting> result) {
        // Starts true and turns false at the first entry whose getIsSet() is true; the loop stops
        // there. An empty list stores true, and a null list throws before anything is written.
        // Example: flags false, true, false store false after checking the second entry.
        boolean needSyncSNS = true;
        for (int i = 0; i < result.size(); i++) {
            SyncSetting ss = result.get(i);
            if (ss.getIsSet()) {
                needSyncSNS = false;
                break;
            }
        }

        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NEEDSYNCSNS, needSyncSNS);
        editor.commit();
    }

    public static Boolean getNeedSyncSNS(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        // Defaults to false when nothing was saved, and returns a boxed Boolean.
        Boolean needSyncSNS = sp.getBoolean(KEY_NEEDSYNCSNS, false);
        return needSyncSNS;
    }

    public static void saveSearchManagerText(Context context, String saveString) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The text waits here until getSearchManagerText reads and empties it.
        editor.putString(KEY_SEARCHMANAGER_TEXT, saveString);
        editor.commit();
    }

    // 读取后即清空
    public static String getSearchManagerText(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        // Empty string when nothing was saved.
        String textString = sp.getString(KEY_SEARCHMANAGER_TEXT, "");
        SharedPreferences.Editor editor = sp.edit();
        // Overwrites with an empty string rather than removing the key, in a second commit after
        // the read, so a second call returns "" until saveSearchManagerText runs again.
        editor.putString(KEY_SEARCHMANAGER_TEXT, "");
        editor.commit();
        return textString;
    }

    @Deprecated
    public static void saveWelcomeDialog(Context context, boolean version) {
        // Deprecated flag kept in the account file, so clearAccount removes it as well.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_WELCOME_DIALOG, version);
        editor.commit();
    }

    @Deprecated
    public static boolean getWelcomeDialog(Context context) {
        // Defaults to false when the key is absent.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(KEY_WELCOME_DIALOG,
                false);
    }

    @Deprecated
    public static void saveShowGuide(Context context, boolean version) {
        // Deprecated flag in the account file; wiped by clearAccount.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_GUIDE, version);
        editor.commit();
    }

    @Deprecated
    public static boolean getShowGuide(Context context) {
        // Defaults to false when the key is absent.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(KEY_SHOW_GUIDE, false);
    }

    public static void encryptPassword(Context context) {
        // Migrates a plaintext password to the encrypted entry read by getAuthorization.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        try {
            // Runs only while the plaintext key exists; once migrated that key is gone, so
            // repeated calls do nothing.
            if (sp.contains(KEY_PASSWORD)) {
                String password = sp.getString(KEY_PASSWORD, "");

                SharedPreferences.Editor editor = sp.edit();
                // Encryption happens inside this call; if it throws, the editor is never committed
                // and the plaintext stays stored, so the next call tries again.
                editor.putString(KEY_PASSWORD_ENCRYPT, AESUtils.encrypt(password));
                // Put and remove share one commit, so the encrypted copy and the removal of the
                // plaintext are written together.
                editor.remove(KEY_PASSWORD);
                editor.commit();
            }
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
    }

    /**
     * All four values go into a single commit; if AESUtils.encrypt throws, nothing is written and
     * the previously stored account stays intact.
     */
    public static void saveAccount(Context context, String account, String password, String id, String city) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_ACCOUNT, account);
            editor.putString(KEY_PASSWORD_ENCRYPT, AESUtils.encrypt(password));
            // The id is written as a string; getUserId also handles an id stored as an int.
            editor.putString(KEY_ID, id);
            editor.putString(KEY_USER_CITY, city);
            editor.commit();
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
    }

    public static Authorization getGoogleAccount(Context context) {
        // Mirrors getAuthorization with its own pair of keys: null when either value is empty, and
        // null after a logged decryption failure.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        Authorization authorization = null;
        String account = sp.getString(KEY_GOOGLE_ACCOUNT, null);
        String password = sp.getString(KEY_GOOGLE_XXX, null);

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            try {
                authorization = new Authorization(account, AESUtils.decrypt(password));
            } catch (Exception e) {
                logger.e(e.getMessage(), e);
            }
        }

        return authorization;
    }

    public static void saveGoogleAccount(Context context, String account, String password) {
        // Account and encrypted password are committed together; an encryption failure is logged
        // and leaves both keys unchanged.
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_GOOGLE_ACCOUNT, account);
            editor.putString(KEY_GOOGLE_XXX, AESUtils.encrypt(password));
            editor.commit();
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
    }

    public static void setSaveAccount(Context context, boolean isSaveAccount) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_SAVE_ACCOUNT, isSaveAccount);
        editor.commit();
    }

    public static boolean isSaveAccount(Context context) {
        // Defaults to true, so credentials are kept unless setSaveAccount stores false; the boxed
        // value is unboxed on return.
        Boolean is = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(
                KEY_IS_SAVE_ACCOUNT, true);
        return is;
    }

    public static void saveCity(Context context, String city) {
        // Writes the same city key that saveAccount writes, replacing its value.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_CITY, city);
        editor.commit();
    }

    public static void clearAccount(Context context) {
        // Resets user state across files; each clear below is its own commit, so a failure part
        // way leaves the earlier files already cleared.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every entry in the account file, including credentials, user id, city, locale,
        // privacy type, counters and ad flags, so their getters fall back to defaults.
        editor.clear();
        editor.commit();

        // 将json数据也清空
        cleanJsonCache(context);
        // Deal cache and notification file are wiped next; the notification file also holds the
        // switches and the stored X, Y and side values, which return to their defaults.
        cleanDealsCache(context);
        cleanNotificationCache(context);

        // Written into the welcome file, which clearAccount otherwise leaves alone along with the
        // coordinate, contacts, discover, camera, place, AIcon and weather files.
        setShouldShownKOLGuide(context, false);

    }

    public static void clearWelcomePref(Context context) {
        // Empties the whole welcome file, including the Wi-Fi and mobile network settings stored
        // there, so the next read of either goes back to the account-file fallback.
        SharedPreferences welcomePref = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = welcomePref.edit();
        editor.clear();
        editor.commit();

        logger.d("@ Welcome pref cleared.");
    }

    /***************************
     * Locale settings
     **************************/
    public static void saveDefaultLocale(Context context) {
        // Sets the default flag without clearing the stored language and country, so those getters
        // may still return the last explicit choice; isLocaleDefault tells which applies.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_DEFAULT_LOCALE, true);
        editor.commit();
    }

    /**
     * Stores both parts and clears the default flag in one commit, so the three values are written
     * together.
     */
    public static void saveLocale(Context context, String language, String country) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_LANGUAGE, language);
        editor.putString(KEY_COUNTRY, country);
        editor.putBoolean(KEY_DEFAULT_LOCALE, false);
        editor.commit();
    }

    public static String getLocaleLanguage(Context context) {
        // Empty string when no locale was saved or after clearAccount.
        String language = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getString(KEY_LANGUAGE,
                "");
        return language;
    }

    public static String getLocaleCountry(Context context) {
        // Empty string when no country was saved or after clearAccount.
        String country = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getString(KEY_COUNTRY,
                "");
        return country;
    }

    public static boolean isLocaleDefault(Context context) {
        // Defaults to true, so an install that never chose a locale counts as default.
        boolean isDefault = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(
                KEY_DEFAULT_LOCALE, true);
        return isDefault;
    }

    /***************************
     * End locale settings
     **************************/

    public static boolean getShowLocationLikeRemove(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        // Defaults to false; saveShowLocationLikeRemove can only set it to true.
        return sp.getBoolean(KEY_SHOW_LOCATION_LIKE_REMOVE, false);
    }

    public static void saveShowLocationLikeRemove(Context context) {
        // Takes no flag and always stores true.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_LOCATION_LIKE_REMOVE, true);
        editor.commit();
    }

    public static void saveUpdatePositionRunning(Context context, boolean isRunning) {
        // Writes only the running flag; setRunningAndResetData and saveCoordinate also change it
        // as part of their commits.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_UPDATE_POSITION_RUNNING, isRunning);
        editor.commit();
    }

    public static boolean isInCN(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        // Defaults to true until saveInCN stores a result; clearAccount does not touch the
        // coordinate file.
        boolean inCN = sp.getBoolean(KEY_IN_CN, true);
        return inCN;
    }

    public static String getLatitude(Context context) {
        // Coordinates are kept as strings and default to "0" when no position has been saved.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        String latitude = sp.getString(KEY_LATITUDE, "0");
        return latitude;
    }

    public static String getLongitude(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        String longitude = sp.getString(KEY_LONGITUDE, "0");
        return longitude;
    }

    public static boolean checkCoordinateState(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        // Absent timestamp reads as 0.
        long updateTime = sp.getLong(KEY_UPDATE_DATETIME, 0);
        // Fresh means under two minutes, 120000 ms, since saveCoordinate ran. Saved at T: a check
        // at T+90000 gives true and one at T+130000 gives false. With no save, updateTime is 0 and
        // the difference is the full current time, so the result is false.
        return (System.currentTimeMillis() - updateTime < 2 * 60 * 1000);
    }

    public static boolean isUpdatePositionRunning(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        // Defaults to false when no update has marked itself running.
        return sp.getBoolean(KEY_UPDATE_POSITION_RUNNING, false);
    }

    public static boolean checkRegionState(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        long updateTime = sp.getLong(KEY_UPDATE_REGION_DATETIME, 0);
        // Same test with a one-hour window, 3600000 ms, measured from the last saveInCN; with no
        // saved time the result is false.
        return (System.currentTimeMillis() - updateTime < 60 * 60 * 1000);
    }

    public static void saveInCN(Context context, boolean inCN) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stamps the region time in the same commit as the flag, so checkRegionState reports fresh
        // exactly when a new flag has been written.
        editor.putLong(KEY_UPDATE_REGION_DATETIME, System.currentTimeMillis());
        editor.putBoolean(KEY_IN_CN, inCN);
        editor.commit();
    }

    public static float getCoordinateAccuracy(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        // -1.0f signals no stored accuracy, which is also the state right after
        // setRunningAndResetData removes it.
        float accuracy = sharedPreferences.getFloat(KEY_ACCURACY, -1.0f);
        return accuracy;
    }

    static void setRunningAndResetData(Context context) {
        // Package-private start of a position update: sets the running flag and drops accuracy,
        // cell and Wi-Fi entries in one commit, so readers see defaults until new values arrive.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_UPDATE_POSITION_RUNNING, true);
        editor.remove(KEY_ACCURACY);
        editor.remove(KEY_CELL_ID);
        editor.remove(KEY_CELL_MCC);
        editor.remove(KEY_CELL_MNC);
        editor.remove(KEY_CELL_LAC);
        editor.remove(KEY_WIFI_MAC);
        // Latitude, longitude and the update time are not removed, so the last fix stays readable
        // while the update runs.
        editor.commit();
    }

    static void saveCoordinate(Context context, String latitude, String longitude) {
        // Ends an update: stores the fix, stamps the time read by checkCoordinateState and clears
        // the running flag in one commit.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_LATITUDE, latitude);
        editor.putString(KEY_LONGITUDE, longitude);
        editor.putLong(KEY_UPDATE_DATETIME, System.currentTimeMillis());
        editor.putBoolean(KEY_UPDATE_POSITION_RUNNING, false);
        editor.commit();
    }

    static void saveCoordinateAccuracy(Context context, float accuracy) {
        // Package-private; readers get -1.0f until this has run after a reset.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(KEY_ACCURACY, accuracy);
        editor.commit();
    }

    static void saveCoordinateWifiMac(Context context, String wifiMac) {
        // Package-private writer for the Wi-Fi value that setRunningAndResetData removes at the
        // start of each update.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_WIFI_MAC, wifiMac);
        editor.commit();
    }

    public static String getCoordinateWifiMac(Context context) {
        // Empty string when no value is stored, including right after a reset.
        String wifiMac = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE).getString(KEY_WIFI_MAC,
                "");
        return wifiMac;
    }

    static void saveCoordinateCellInfo(Context context, NetwrokData.CellInfo cellInfo) {
        // A null cellInfo throws before anything is written; the id and area code are stored as
        // ints, the country and network codes as strings.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_CELL_ID, cellInfo.getCellId());
        editor.putString(KEY_CELL_MCC, cellInfo.getMobileCountryCode());
        editor.putString(KEY_CELL_MNC, cellInfo.getMobileNetworkCode());
        editor.putInt(KEY_CELL_LAC, cellInfo.getLocationAreaCode());
        editor.commit();
    }

    public static NetwrokData.CellInfo getCoordinateCellInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_COORDINATE, Context.MODE_PRIVATE);
        // Always returns a new object, never null; with nothing saved, id and area code are -1 and
        // both codes are empty strings.
        NetwrokData.CellInfo cellInfo = new NetwrokData.CellInfo();
        cellInfo.setCellId(sharedPreferences.getInt(KEY_CELL_ID, -1));
        cellInfo.setMobileCountryCode(sharedPreferences.getString(KEY_CELL_MCC, ""));
        cellInfo.setMobileNetworkCode(sharedPreferences.getString(KEY_CELL_MNC, ""));
        cellInfo.setLocationAreaCode(sharedPreferences.getInt(KEY_CELL_LAC, -1));
        return cellInfo;
    }

    public static void saveNotificationUnreadPmExistState(Context context, boolean state) {
        // Exist flags record presence separately from the latest ids, so a caller can clear one
        // without the other.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_UNREADPM_EXIST, state);
        editor.commit();
    }

    public static boolean isNotificationUnreadPmExist(Context context) {
        // Defaults to false; cleared with the rest of the notification file by clearAccount.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_NOTIFICATION_UNREADPM_EXIST, false);
    }

    public static void saveNotificationUnreadPmLastestId(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_NOTIFICATION_UNREADPM_LASTEST_ID, id);
        editor.commit();
    }

    public static String getNotificationUnreadPmLastestId(Context context) {
        // Empty string when no id has been saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getString(
                KEY_NOTIFICATION_UNREADPM_LASTEST_ID, "");
    }

    public static void saveNotificationReplyExistState(Context context, boolean state) {
        // Stores presence of replies independently of the reply switch and the latest reply id.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_REPLY_EXIST, state);
        editor.commit();
    }

    public static boolean isNotificationReplyExist(Context context) {
        // Defaults to false when nothing has been saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_NOTIFICATION_REPLY_EXIST, false);
    }

    public static void saveNotificationReplyLastestId(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_NOTIFICATION_REPLY_LASTEST_ID, id);
        editor.commit();
    }

    public static String getNotificationReplyLastestId(Context context) {
        // Empty string when no reply id has been saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getString(
                KEY_NOTIFICATION_REPLY_LASTEST_ID, "");
    }

    public static void saveNotificationRequestExistState(Context context, boolean state) {
        // Presence flag for requests, independent of the request switch.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_REQUEST_EXIST, state);
        editor.commit();
    }

    public static boolean isNotificationRequestExist(Context context) {
        // Defaults to false when nothing has been saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_NOTIFICATION_REQUEST_EXIST, false);
    }

    public static void saveVenueAlbumSortState(Context context, boolean state) {
        // Kept in the discover file, not the notification file, so clearAccount does not reset it.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_VENUE_ALBUM_SORT, state);
        editor.commit();
    }

    public static boolean getVenueAlbumSortState(Context context) {
        // Defaults to true when no sort state has been saved.
        return context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE).getBoolean(
                KEY_VENUE_ALBUM_SORT, true);
    }

    public static void saveNotificationRequestLastestId(Context context, String id) {
        // Stored as a string; compared by callers, not parsed here.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_NOTIFICATION_REQUEST_LASTEST_ID, id);
        editor.commit();
    }

    public static String getNotificationRequestLastestId(Context context) {
        // Empty string when no request id has been saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getString(
                KEY_NOTIFICATION_REQUEST_LASTEST_ID, "");
    }

    public static void saveNotificationUnreadPmState(Context context, boolean state) {
        // Switch values are written as given and survive only until clearAccount clears the
        // notification file.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_UNREADPM, state);
        editor.commit();
    }

    public static boolean isNotificationUnreadPmIsOn(Context context) {
        // Defaults to true, so this kind is on until switched off.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_NOTIFICATION_UNREADPM, true);
    }

    public static void saveNotificationAttentionFriendState(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_ATTENTION_FRIEND, state);
        editor.commit();
    }

    public static boolean isNotificationAttentionFriendIsOn(Context context) {
        // Defaults to true until a false value is saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_NOTIFICATION_ATTENTION_FRIEND, true);
    }

    public static void saveNotificationReplyState(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_REPLY, state);
        editor.commit();
    }

    public static boolean isNotificationReplyIsOn(Context context) {
        // Defaults to true until a false value is saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_NOTIFICATION_REPLY, true);
    }

    public static void saveNotificationRequestState(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_REQUEST, state);
        editor.commit();
    }

    public static boolean isNotificationRequestIsOn(Context context) {
        // Defaults to true until a false value is saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_NOTIFICATION_REQUEST, true);
    }

    public static void saveNotificationSeq1(Context context, String state) {
        // Sequence values are opaque strings stored as given.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_NOTIFICATION_SEQ1, state);
        editor.commit();
    }

    public static String getNotificationSeq1(Context context) {
        // Empty string when no sequence value has been saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getString(
                KEY_NOTIFICATION_SEQ1, "");
    }

    public static void saveNotificationSeq2(Context context, String state) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_NOTIFICATION_SEQ2, state);
        editor.commit();
    }

    public static String getNotificationSeq2(Context context) {
        // Empty string when no second sequence value has been saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getString(
                KEY_NOTIFICATION_SEQ2, "");
    }

    public static void saveNotificationState(Context context, boolean state) {
        // Master switch, stored separately from the per-kind switches; nothing here combines them.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_ON, state);
        editor.commit();
    }

    public static boolean isNotificationIsOn(Context context) {
        // Defaults to true, so notifications start on.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_NOTIFICATION_ON, true);
    }

    public static void saveNotificationVibrateState(Context context, boolean vibrate) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_VIBRATE_ON, vibrate);
        editor.commit();
    }

    public static boolean isNotificationVibrateIsOn(Context context) {
        // Defaults to true until a false value is saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_NOTIFICATION_VIBRATE_ON, true);
    }

    public static void saveNotificationChimeState(Context context, boolean chime) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_CHIME_ON, chime);
        editor.commit();
    }

    public static boolean isNotificationChimeIsOn(Context context) {
        // Defaults to true until a false value is saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_NOTIFICATION_CHIME_ON, true);
    }

    public static void saveNotificationData(Context context, String Data) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_NOTIFICATION_DATA, Data);
        editor.commit();
    }

    public static String getNotificationData(Context context) {
        // Unlike most string getters here, the default is null, so callers must handle a missing
        // value.
        String Data = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getString(
                KEY_NOTIFICATION_DATA, null);
        return Data;
    }

    public static void saveFriendsMapTimeSpan(Context context, int hours) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_NOTIFICATION_FRIENDS_MAP_RESULTS_FROM_TIME_HOURS, hours);
        editor.commit();
    }

    public static int getFriendsMapTimeSpan(Context context) {
        // Defaults to 3 hours when no span has been saved; reset by clearAccount since it lives in
        // the notification file.
        int hours = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getInt(
                KEY_NOTIFICATION_FRIENDS_MAP_RESULTS_FROM_TIME_HOURS, 3);
        return hours;
    }

    public static void saveDiscoverCouponTipVenuesCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_DISCOVER_COUPON_TIP_VENUES_COUNT, count);
        editor.commit();
    }

    public static int getDiscoverCouponTipVenuesCount(Context context) {
        // Discover counts default to 0 and live in the discover file, which clearAccount leaves in
        // place.
        int count = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE).getInt(
                KEY_DISCOVER_COUPON_TIP_VENUES_COUNT, 0);
        return count;
    }

    public static void saveDiscoverCouponGrouponVenuesCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_DISCOVER_COUPON_GROUPON_VENUES_COUNT, count);
        editor.commit();
    }

    public static int getDiscoverCouponGrouponVenuesCount(Context context) {
        // Returns 0 until a count is saved.
        int count = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE).getInt(
                KEY_DISCOVER_COUPON_GROUPON_VENUES_COUNT, 0);
        return count;
    }

    public static void saveDiscoverCouponVenuesCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_DISCOVER_COUPON_VENUES_COUNT, count);
        editor.commit();
    }

    public static int getDiscoverCouponVenuesCount(Context context) {
        // Returns 0 until a count is saved.
        int count = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE).getInt(
                KEY_DISCOVER_COUPON_VENUES_COUNT, 0);
        return count;
    }

    public static void saveDiscoverGreatTipsCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_DISCOVER_GREAT_TIPS_COUNT, count);
        editor.commit();
    }

    public static int getDiscoverGreatTipsCount(Context context) {
        // Returns 0 until a count is saved.
        int count = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE).getInt(
                KEY_DISCOVER_GREAT_TIPS_COUNT, 0);
        return count;
    }

    public static void saveDiscoverFriendsTipsCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_DISCOVER_FRIENDS_TIPS_COUNT, count);
        editor.commit();
    }

    public static int getDiscoverFriendsTipsCount(Context context) {
        // Returns 0 until a count is saved.
        int count = context.getSharedPreferences(PREFERENCE_DISCOVER, Context.MODE_PRIVATE).getInt(
                KEY_DISCOVER_FRIENDS_TIPS_COUNT, 0);
        return count;
    }

    public static void saveContactsPhones(Context context, String phones) {
        try {
            // Encrypts before the file is opened; on any exception the method returns silently and
            // the previously stored list stays.
            String phoneString = AESUtils.encrypt(phones);
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_CONTACTS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_CONTACTS_PHONES, phoneString);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static String getContactsPhones(Context context) {
        // The contacts file is not touched by clearAccount, so stored lists outlive a sign-out.
        String phones = context.getSharedPreferences(PREFERENCE_CONTACTS, Context.MODE_PRIVATE).getString(
                KEY_CONTACTS_PHONES, "");
        String s = "";
        if (!TextUtils.isEmpty(phones)) {
            try {
                // Returns "" when nothing is stored or when decryption fails, so a corrupt entry
                // looks the same as an empty one.
                s = AESUtils.decrypt(phones);
            } catch (Exception e) {
            }
        }
        return s;
    }

    public static void saveContactsEmails(Context context, String emails) {
        try {
            // Same handling as saveContactsPhones: encryption failure is swallowed and nothing is
            // written.
            String emailString = AESUtils.encrypt(emails);
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_CONTACTS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_CONTACTS_EMAILS, emailString);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static String getContactsEmails(Context context) {
        String emails = context.getSharedPreferences(PREFERENCE_CONTACTS, Context.MODE_PRIVATE).getString(
                KEY_CONTACTS_EMAILS, "");
        String s = "";
        if (!TextUtils.isEmpty(emails)) {
            try {
                // A decryption failure is swallowed and the empty default is returned.
                s = AESUtils.decrypt(emails);
            } catch (Exception e) {
            }
        }
        return s;
    }

    public static void saveContactsUpdateTimestamp(Context context, long timestamp) {
        // The timestamp is written as given; no clock is read here.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_CONTACTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_CONTACTS_UPLOAD_TIMESTAMP, timestamp);
        editor.commit();
    }

    public static long getContactsUpdateTimestamp(Context context) {
        // Returns 0 when no upload time has been saved.
        return context.getSharedPreferences(PREFERENCE_CONTACTS, Context.MODE_PRIVATE).getLong(
                KEY_CONTACTS_UPLOAD_TIMESTAMP, 0);
    }

    private static void cleanJsonCache(Context context) {
        // Wipes the whole JSON cache file: the events timeline JSON, its exist flag and the KOL
        // JSON.
        SharedPreferences sPref = context.getSharedPreferences(PREFERENCE_JSONCACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.clear();
        editor.commit();
    }

    private static void cleanNotificationCache(Context context) {
        // Wipes every entry in the notification file, not only notification data; called from
        // clearAccount.
        SharedPreferences sPref = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.clear();
        editor.commit();
    }

    public static boolean getEventsTimelineDataExist(Context context) {
        // Defaults to false; the flag is stored apart from the JSON, so the two can disagree if
        // only one is saved.
        return context.getSharedPreferences(PREFERENCE_JSONCACHE, Context.MODE_PRIVATE).getBoolean(
                KEY_EVENTSTIMELINE_DATA_EXIST, false);
    }

    public static void saveEventsTimelineDataExist(Context context, boolean dataExist) {
        SharedPreferences sPref = context.getSharedPreferences(PREFERENCE_JSONCACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(KEY_EVENTSTIMELINE_DATA_EXIST, dataExist);
        editor.commit();
    }

    public static String getEventsTimelineJson(Context context) {
        // Empty string when no timeline JSON is cached.
        return context.getSharedPreferences(PREFERENCE_JSONCACHE, Context.MODE_PRIVATE).getString(
                KEY_EVENTSTIMELINE_CACHE, "");
    }

    public static void saveEventsTimelineJson(Context context, String json) {
        SharedPreferences sPref = context.getSharedPreferences(PREFERENCE_JSONCACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString(KEY_EVENTSTIMELINE_CACHE, json);
        editor.commit();
    }

    public static String getKOLJson(Context context) {
        // Empty string when no KOL JSON is cached.
        return context.getSharedPreferences(PREFERENCE_JSONCACHE, Context.MODE_PRIVATE).getString(KEY_KOL_CACHE, "");
    }

    public static void saveKOLJson(Context context, String json) {
        SharedPreferences sPref = context.getSharedPreferences(PREFERENCE_JSONCACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString(KEY_KOL_CACHE, json);
        editor.commit();
    }

    // 获取存储的通知数目
    public static int getNotificationNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved, and again after clearAccount.
        return sp.getInt(KEY_NOTIFICATION_NUM, 0);
    }

    // 存储通知数目
    public static void saveNotificationNum(Context context, int result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_NOTIFICATION_NUM, result);
        editor.commit();
    }

    public static boolean getNotificationAC(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        // Defaults to false when nothing has been saved.
        return sp.getBoolean(KEY_NOTIFICATION_AC, false);
    }

    public static void saveNotificationAC(Context context, boolean result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIFICATION_AC, result);
        editor.commit();
    }

    public static String getBandedAdId(Context context) {
        // Empty string when no ids have been added or after clearAccount.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getString(KEY_BANDED_AD_ID, "");
    }

    public static void addBandedAdId(Context context, String adid) {
        // Read-modify-write: the list is fetched, extended and written back. Example: "" plus "a"
        // stores "a", then adding "b" stores "a,b". Duplicates are appended again, and an id
        // containing a comma reads back as two entries.
        String former = getBandedAdId(context);
        if (TextUtils.isEmpty(former)) {
            former = adid;
        } else {
            former += "," + adid;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_BANDED_AD_ID, former);
        editor.commit();
    }

    public static int getGuoheadAdTime(Context context) {
        // Count defaults to 0 and lives in the account file.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getInt(KEY_SHOW_GUOHEAD_TIME, 0);
    }

    public static void addGuoheadAdTime(Context context) {
        // Increments the stored count by one, starting from 0; a stored 4 becomes 5. Being in the
        // account file, it restarts after clearAccount.
        int time = getGuoheadAdTime(context);
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_SHOW_GUOHEAD_TIME, time + 1);
        editor.commit();
    }

    public static boolean getHasSentGuoheadClickOnce(Context context) {
        // Sent-flags default to false and are reset by clearAccount.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(
                KEY_HAS_SENT_GUOHEAD_CLICK_ONCE, false);
    }

    public static void saveHasSentGuoheadClickOnce(Context context, boolean result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HAS_SENT_GUOHEAD_CLICK_ONCE, result);
        editor.commit();
    }

    public static boolean getHasSentExplore(Context context) {
        // Defaults to false until saveHasSentExplore stores true.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(KEY_HAS_SENT_EXPLORE,
                false);
    }

    public static void saveHasSentExplore(Context context, boolean result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HAS_SENT_EXPLORE, result);
        editor.commit();
    }

    public static boolean getHasSentGuoheadClickTwice(Context context) {
        // Defaults to false until a true value is saved.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(
                KEY_HAS_SENT_GUOHEAD_CLICK_TWICE, false);
    }

    public static void saveHasSentGuoheadClickTwice(Context context, boolean result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HAS_SENT_GUOHEAD_CLICK_TWICE, result);
        editor.commit();
    }

    public static boolean getHasSentGuoheadClosed(Context context) {
        // Defaults to false until a true value is saved.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(
                KEY_HAS_SENT_GUOHEAD_CLOSED, false);
    }

    public static void saveHasSentGuoheadClosed(Context context, boolean result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HAS_SENT_GUOHEAD_CLOSED, result);
        editor.commit();
    }

    public static long getToastShownTime(Context context) {
        // Returns 0 when no time was saved.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getLong(KEY_SHOW_TOAST_TIME, 0);
    }

    public static void saveToastShownTime(Context context, long time) {
        // Stores the time passed in; no clock is read here.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_SHOW_TOAST_TIME, time);
        editor.commit();
    }

    public static boolean getShowXmasEffectGuide(Context context) {
        // Defaults to true until a false value is saved in the account file.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(
                KEY_SHOW_XMAS_EFFECT_GUIDE, true);
    }

    public static void saveShowXmasEffectGuide(Context context, boolean bool) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_XMAS_EFFECT_GUIDE, bool);
        editor.commit();
    }

    public static boolean getShowStarbucksAdGuide(Context context) {
        // Defaults to true until a false value is saved; clearAccount resets it to true.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(
                KEY_SHOW_STARBUCKS_AD_GUIDE, true);
    }

    public static void saveShowStarbucksAdGuide(Context context, boolean bool) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_STARBUCKS_AD_GUIDE, bool);
        editor.commit();
    }

    public static float getFloatX(Context context) {
        // Stored in the notification file, so clearAccount resets X to 0f.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getFloat(KEY_FLOAT_X, 0f);
    }

    public static void setFloatX(Context context, float x) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(KEY_FLOAT_X, x);
        editor.commit();
    }

    public static float getFloatY(Context context) {
        // Defaults to -1f, unlike X's 0f, so an unset Y is distinguishable from a stored 0.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getFloat(KEY_FLOAT_Y, -1f);
    }

    public static void setFloatY(Context context, float y) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(KEY_FLOAT_Y, y);
        editor.commit();
    }

    public static boolean isDisplayRight(Context context) {
        // Defaults to false when no side has been saved.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(KEY_IS_RIGHT,
                false);
    }

    public static void setDisplayRight(Context context, boolean isRight) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_RIGHT, isRight);
        editor.commit();
    }

    public static String getUserAvatar(Context context) {
        // Default is the string "0", as with the nick.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        String result = sp.getString(KEY_USER_AVATAR, "0");
        return result;
    }

    public static void saveUserAvatar(Context context, String result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_AVATAR, result);
        editor.commit();
    }

    public static boolean isQiPaoStartClose(Context context) {
        // Reads KEY_START_CLOSE_ON_HOME from the notification file and defaults to true.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_START_CLOSE_ON_HOME, true);
    }

    public static void saveQiPaoStartClose(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_START_CLOSE_ON_HOME, state);
        editor.commit();
    }

    public static boolean isAllShow(Context context) {
        // Reads KEY_DISPLAY_ON_HOME from the notification file and defaults to false.
        return context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getBoolean(
                KEY_DISPLAY_ON_HOME, false);
    }

    public static void saveAllShow(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_DISPLAY_ON_HOME, state);
        editor.commit();
    }

    /**
     * 得到隐私设置
     */
    public static APIAgent.PRIVACY_SETTING getPrivacyType(Context context) {
        APIAgent.PRIVACY_SETTING setting = null;
        // An unset value defaults to 1, the code for PUBLIC.
        int type = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getInt(PRIVACY_TYPE, 1);

        // Maps 1 to PUBLIC, 2 to FRIEND and 3 to PRIVATE; any other stored int also falls back to
        // PUBLIC, so a stored 7 gives PUBLIC.
        switch (type) {
        case 1:
            setting = APIAgent.PRIVACY_SETTING.PUBLIC;
            break;
        case 2:
            setting = APIAgent.PRIVACY_SETTING.FRIEND;
            break;
        case 3:
            setting = APIAgent.PRIVACY_SETTING.PRIVATE;
            break;
        default:
            setting = APIAgent.PRIVACY_SETTING.PUBLIC;
            break;
        }

        return setting;

    }

    /**
     * 设置隐私设置
     */
    public static void setPrivacyType(Context context, APIAgent.PRIVACY_SETTING privacyType) {
        // Inverse of getPrivacyType; starting at 1 means a null or unmatched setting is stored as
        // PUBLIC's code.
        int type = 1;

        if (privacyType == APIAgent.PRIVACY_SETTING.PUBLIC) {
            type = 1;
        } else if (privacyType == APIAgent.PRIVACY_SETTING.FRIEND) {
            type = 2;
        } else if (privacyType == APIAgent.PRIVACY_SETTING.PRIVATE) {
            type = 3;
        }

        // Kept in the account file, so clearAccount sets the privacy type back to PUBLIC.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PRIVACY_TYPE, type);
        editor.commit();
    }

    public static boolean showStarBucksInValentinesDay(Context context) {
        // Defaults to true when the key is missing.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(
                KEY_SHOW_STARBUCKS_IN_VALENTINES_DAY, true);
    }

    public static void saveShowStarBucksInValentinesDay(Context context, boolean show) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_STARBUCKS_IN_VALENTINES_DAY, show);
        editor.commit();
    }

    public static boolean getJPCameraEnabled(Context context) {
        // Defaults to true, so this camera is enabled until a false value is saved.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getBoolean(KEY_JPCAMERA_ENABLED,
                true);
    }

    public static void saveJPCameraEnabled(Context context, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_JPCAMERA_ENABLED, enable);
        editor.commit();
    }

    public static boolean getShowCameraGuide(Context context) {
        // Reads KEY_CHECKIN_GUIDE from the camera file; defaults to true until saveShowCameraGuide
        // stores false.
        boolean showWelcome = context.getSharedPreferences(PREFERENCE_CAMERA, Context.MODE_PRIVATE).getBoolean(
                KEY_CHECKIN_GUIDE, true);
        return showWelcome;
    }

    public static void saveShowCameraGuide(Context context, boolean show) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_CAMERA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_CHECKIN_GUIDE, show);
        editor.commit();
    }

    public static int getFrontCameraFlashLightState(Context context) {
        // Flash states default to 0 for each camera; front and back use separate keys in the
        // camera file.
        final int state = context.getSharedPreferences(PREFERENCE_CAMERA, Context.MODE_PRIVATE).getInt(
                KEY_FRONT_CAMERA_FLASHLIGHT_STATE, 0);
        return state;
    }

    public static void saveFrontCameraFlashLightState(Context context, int state) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_CAMERA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_FRONT_CAMERA_FLASHLIGHT_STATE, state);
        editor.commit();
    }

    public static int getBackCameraFlashLightState(Context context) {
        // Defaults to 0 when no state has been saved for the back camera.
        final int state = context.getSharedPreferences(PREFERENCE_CAMERA, Context.MODE_PRIVATE).getInt(
                KEY_BACK_CAMERA_FLASHLIGHT_STATE, 0);
        return state;
    }

    public static void saveBackCameraFlashLightState(Context context, int state) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_CAMERA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_BACK_CAMERA_FLASHLIGHT_STATE, state);
        editor.commit();
    }

    public static boolean getShowNewCameraSetting(Context context) {
        // Welcome-file flag read in private mode; defaults to true, and clearWelcomePref resets
        // it.
        final boolean state = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_PRIVATE).getBoolean(
                KEY_SHOW_NEW_CAMERA_SETTING, true);
        return state;
    }

    public static void saveShowNewCameraSetting(Context context, boolean show) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_NEW_CAMERA_SETTING, show);
        editor.commit();
    }

    public static String getDealJson(Context context, String dealKey) {
        // dealKey is any caller key; an unknown key returns an empty string.
        return context.getSharedPreferences(PREFERENCE_DEALCACHE, Context.MODE_PRIVATE).getString(dealKey, "");
    }

    public static void saveDealJson(Context context, String dealKey, String json) {
        // Caller keys share the dealcache file with KEY_DEALS_USE_CACHE, so a dealKey equal to
        // that string would overwrite it.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_DEALCACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(dealKey, json);
        editor.commit();
    }

    /**
     * Stored in the same dealcache file as the per-deal entries and wiped with them by
     * cleanDealsCache.
     */
    private static final String KEY_DEALS_USE_CACHE = "deals_use_cache";

    public static String getDealsUseJson(Context context) {
        return context.getSharedPreferences(PREFERENCE_DEALCACHE, Context.MODE_PRIVATE).getString(KEY_DEALS_USE_CACHE,
                "");
    }

    public static void saveDealsUseJson(Context context, String json) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_DEALCACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_DEALS_USE_CACHE, json);
        editor.commit();
    }

    public static void removeDealJson(Context context, String dealKey) {
        // Removing an absent key leaves the file unchanged.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_DEALCACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(dealKey);
        editor.commit();
    }

    private static void cleanDealsCache(Context context) {
        // Clears all deal entries, including the deals-use JSON; called from clearAccount.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_DEALCACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static void saveScreenWeather(Context context, SunshineWeather weather) {
        ByteArrayOutputStream toByte = new ByteArrayOutputStream();
        try {
            // SunshineWeather must be serializable; otherwise writeObject throws an IOException
            // subtype, which is caught so nothing is stored.
            ObjectOutputStream oos = new ObjectOutputStream(toByte);
            oos.writeObject(weather);
            // Base64 turns the serialized bytes into characters that fit a string preference.
            String weatherBase64 = new String(Base64Coder.encode(toByte.toByteArray()));
            SharedPreferences sp = context.getSharedPreferences(TEMP_WEATHER, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SCREEN_WEATHER, weatherBase64);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static SunshineWeather getScreenWeather(Context context) {
        SunshineWeather weather = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(TEMP_WEATHER, Context.MODE_PRIVATE);
        try {
            // Returns null when nothing is stored.
            String tmp = sharedPreferences.getString(SCREEN_WEATHER, null);
            if (tmp != null) {
                byte[] base64Bytes = Base64Coder.decode(tmp);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                // Any failure while decoding or deserializing, such as bad Base64 or a class
                // mismatch, is printed and leaves the result null.
                weather = (SunshineWeather) ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weather;
    }

    public static void clearScreenWeather(Context context) {
        // Clears the whole temp weather file, whose only entry written here is the screen weather.
        SharedPreferences sp = context.getSharedPreferences(TEMP_WEATHER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static String getAccountUserJson(Context context) {
        // Literal key equal to KEY_USER; empty string when no user JSON is cached or after
        // clearAccount.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getString("user_cache", "");
    }

    public static void saveAccountUserJson(Context context, String json) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_cache", json);
        editor.commit();
    }

    public static String getAccountUserCoverUrlJson(Context context) {
        // Empty string when no cover JSON is cached.
        return context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE).getString(KEY_USER_COVER_URL, "");
    }

    public static void saveAccountUserCoverUrlJson(Context context, String json) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_COVER_URL, json);
        editor.commit();
    }

    public static void setIsCheckIn(Context context, boolean b) {
        // Place values use literal keys in the place file, which clearAccount leaves in place.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PLACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_check_in", b);
        editor.commit();
    }

    public static Boolean getIsCheckIn(Context context) {
        // Defaults to false and returns a boxed Boolean.
        return context.getSharedPreferences(PREFERENCE_PLACE, Context.MODE_PRIVATE).getBoolean("is_check_in", false);
    }

    public static String getGuid(Context context) {
        // Empty string when no guid has been saved.
        return context.getSharedPreferences(PREFERENCE_PLACE, Context.MODE_PRIVATE).getString("guid", "");
    }

    public static void setGuid(Context context, String guid) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PLACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("guid", guid);
        editor.commit();
    }

    public static String getVenueName(Context context) {
        // Empty string when no venue name has been saved.
        return context.getSharedPreferences(PREFERENCE_PLACE, Context.MODE_PRIVATE).getString("venue_name", "");
    }

    public static void setVenueName(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PLACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("venue_name", name);
        editor.commit();
    }

    public static void setAIconUpdateTime(Context context, long updateTime) {
        // AIcon data lives in the file named by PREFERENCE_AICON.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_AICON_UPDATE_TIME, updateTime);
        editor.commit();
    }

    public static void setAIconJson(Context context, String json) {
        // Writing "" here is how setAIconJsonV2 empties the first-version cache.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_AICON_JSON, json);
        editor.commit();
    }

    public static void setHotAIconUpdateTime(Context context, long updateTime) {
        // Hot AIcon time and JSON are stored under their own keys, independent of the plain AIcon
        // pair.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_HOT_AICON_UPDATE_TIME, updateTime);
        editor.commit();
    }

    public static void setHotAIconJson(Context context, String json) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_HOT_AICON_JSON, json);
        editor.commit();
    }

    public static void setAIconUpdateTimeV2(Context context, long updateTime) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_AICON_UPDATE_TIME_V2, updateTime);
        editor.commit();
    }

    public static void setAIconJsonV2(Context context, String json) {
        // Stores the V2 JSON first, in its own commit, before the first-version cache is touched.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_AICON_JSON_V2, json);
        editor.commit();
        // 清空上个版本的AIcon缓存
        if (!TextUtils.isEmpty(getAIconJson(context))) {
            setAIconJson(context, "");
        }
    }

    public static String getAIconJson(Context context) {
        // Empty string when no first-version JSON is stored.
        return context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE).getString(KEY_AICON_JSON, "");
    }

    public static long getAIconUpdateTime(Context context) {
        // -1 means no update time has been saved.
        return context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE).getLong(KEY_AICON_UPDATE_TIME, -1);
    }

    public static String getHotAIconJson(Context context) {
        // Empty string when no hot JSON is stored.
        return context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE).getString(KEY_HOT_AICON_JSON, "");
    }

    public static long getHotAIconUpdateTime(Context context) {
        // -1 means no hot update time has been saved.
        return context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE).getLong(KEY_HOT_AICON_UPDATE_TIME,
                -1);
    }

    public static String getAIconJsonV2(Context context) {
        // Empty string when no V2 JSON is stored.
        return context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE).getString(KEY_AICON_JSON_V2, "");
    }

    public static long getAIconUpdateTimeV2(Context context) {
        // -1 means no V2 update time has been saved.
        return context.getSharedPreferences(PREFERENCE_AICON, Context.MODE_PRIVATE).getLong(KEY_AICON_UPDATE_TIME_V2,
                -1);
    }

    public static void setTDphotoSource(Context context, String source) {
        // Source strings are stored as given in the place file.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PLACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("photo_source", source);
        editor.commit();
    }

    public static String getTDphotoSource(Context context) {
        // Empty string when no photo source has been saved.
        return context.getSharedPreferences(PREFERENCE_PLACE, Context.MODE_PRIVATE).getString(
                "photo_source", "");
    }

    public static void setTDcheckinSource(Context context, String source) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PLACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("checkin_source", source);
        editor.commit();
    }

    public static String getTDcheckinSource(Context context) {
        // Empty string when no check-in source has been saved.
        return context.getSharedPreferences(PREFERENCE_PLACE, Context.MODE_PRIVATE).getString("checkin_source",
                "");
    }

    /**
     * 保存登录前引导页的版本号
     */
    public static void setShowGuideBeforeSignVersion(Context context, String version) {
        // The version is stored as a string in the welcome file, so clearWelcomePref removes it.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("guide_before_sign", version);
        editor.commit();
    }

    /**
     * 取出登录前引导页的版本号
     */
    public static String getShowGuideBeforeSignVersion(Context context) {
        // Falls back to "v0.0" when no version has been saved.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getString("guide_before_sign",
                "v0.0");
    }

    /**
     * 设置是否显示mogo ad
     */
    public static void setShowMOGOAD(Context context, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        // Stores the flag as given under a literal key in the welcome file.
        editor.putBoolean("show_ad", isShow);
        editor.commit();
    }

    /**
     * 获得mogo ad的状态
     */
    public static boolean getShowMOGOAD(Context context) {
        // Defaults to true when the key is missing.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean("show_ad", true);
    }

    /**
     * 设置是否显示汽泡的状态
     */
    public static void setShowStickerBubble(Context context, boolean isShow) {
        // Kept in its own sticker file, so neither clearAccount nor clearWelcomePref resets it.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_STICKER, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(KEY_STICKER_NEW_BUBBLE, isShow);
        edit.commit();
    }

    /**
     * 获得是否显示汽泡状态
     */
    public static boolean getShowStickerBubble(Context context) {

        // Defaults to true until setShowStickerBubble stores false.
        return context.getSharedPreferences(PREFERENCE_STICKER, Context.MODE_WORLD_READABLE).getBoolean(
                KEY_STICKER_NEW_BUBBLE, true);
    }

    /*********************
     * aicon new
     *******************/
    public static boolean getShowAIconNew(Context context) {
        // Defaults to true when the key is missing, including after clearWelcomePref.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean("show_aicon_new", true);
    }

    public static void setShowAIconNew(Context context, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("show_aicon_new", isShow);
        editor.commit();
    }

    /********* 是否已经添加了快捷方式 ***********/

    public static String isSetupShortCut(Context context) {
        // Returns a string, not a boolean: empty when never set, otherwise whatever
        // setSetupShortCut stored.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getString("is_setup_shortcut", "");
    }

    public static void setSetupShortCut(Context context, String isSetup) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("is_setup_shortcut", isSetup);
        editor.commit();
    }

    /***** 是否来自快捷check in ************/

    public static boolean isFromShortCutCheckin(Context context) {
        // Defaults to false when the flag was never set.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE)
                .getBoolean("checkin_shortcut", false);
    }

    public static void setFromShortCutCheckin(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("checkin_shortcut", flag);
        editor.commit();
    }

    /****************************
     * 
     * 微信登陆相关
     * 
     *************************************/
    /**
     * 保存微信登陆进入app的入口
     */
    public static void setWXEntrySource(Context context, String string) {
        // Stored in the file named by KEY_MID_STATE, "middle_state", rather than the welcome file.
        SharedPreferences sp = context.getSharedPreferences(KEY_MID_STATE, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("wx_entry_source", string);
        edit.commit();
    }

    /**
     * 获得进入微信登陆app入口
     */
    public static String getWXEntrySource(Context context) {
        // Empty string when no entry source has been saved.
        return context.getSharedPreferences(KEY_MID_STATE, Context.MODE_WORLD_READABLE).getString("wx_entry_source", "");
    }

    /**
     * 设置wx不再显示引导页
     */
    public static void setShowWXGuide(Context context) {
        // Takes no flag and always stores false, so it can only hide the guide.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("wx_show_guide", false);
        edit.commit();
    }

    /**
     * 获得wx是否显示引导页
     */
    public static boolean isShowWXGuide(Context context) {
        // Defaults to true until setShowWXGuide runs.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean("wx_show_guide", true);
    }

    public static void setShowFBTakeGuide(Context context, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor edit = sp.edit();
        // PREFERENCE_FB_TAKE serves here as a key inside the welcome file, not as a file name.
        edit.putBoolean(PREFERENCE_FB_TAKE, isShow);
        edit.commit();
    }

    public static boolean getShowFBTakeGuide(Context context) {
        // Defaults to true when the key is missing.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean(PREFERENCE_FB_TAKE,
                true);
    }

    public static void setShowFBRetakeGuide(Context context, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor edit = sp.edit();
        // PREFERENCE_FB_RETAKE is also used as a key inside the welcome file.
        edit.putBoolean(PREFERENCE_FB_RETAKE, isShow);
        edit.commit();
    }

    public static boolean getShowFBRetakeGuide(Context context) {
        // Defaults to true when the key is missing.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getBoolean(PREFERENCE_FB_RETAKE,
                true);
    }

    public static boolean isShareWechat(Context context) {
        // Reads the literal key equal to KEY_SHARE2WX from the middle_state file; defaults to
        // true.
        return context.getSharedPreferences(KEY_MID_STATE, Context.MODE_WORLD_READABLE).getBoolean("share_to_wx", true);
    }

    public static void setShareWechat(Context context, boolean isShare) {
        SharedPreferences sp = context.getSharedPreferences(KEY_MID_STATE, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor edit = sp.edit();
        // Writes to the same middle_state file and literal key that isShareWechat reads.
        edit.putBoolean("share_to_wx", isShare);
        edit.commit();
    }

    /***************************
     * 
     * last get follow time
     * 
     ****************************/
    public static void setLastGetFollow(Context context, long currentTimeMillis) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor edit = sp.edit();
        // Stores a millisecond time value in the welcome file; clearWelcomePref removes it.
        edit.putLong("last_get_follow", currentTimeMillis);
        edit.commit();
    }

    public static long getLastGetFollow(Context context) {
        // Returns 0 when no time has been saved.
        return context.getSharedPreferences(PREFERENCE_WELCOME, Context.MODE_WORLD_READABLE).getLong("last_get_follow", 0);
    }
}
