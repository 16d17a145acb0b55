/*
 * Collects the static helpers the app's screens share: string keys for intent extras and stored
 * values, date formatting, error toasts for API responses, sign-in and sign-out, in-app broadcasts
 * with their matching IntentFilters, image picking and photo storage on external storage, device
 * capability flags, and API agent construction. Shared state lives in static fields: date
 * formatters, camera capability flags computed once at class load, and a lazily cached API source
 * string and version code. Many helpers talk only through broadcasts, where a do... method sends
 * an action string that a get...IntentFilter method returns, so the two literals must stay equal.
 * Image picking runs in two steps: a pick method starts an activity for result with a
 * RequestCodeId, and the calling activity's result handler continues the flow, for example through
 * toImageEffectFromJPcamera.
 */
package com.taldenix.android.nativeapp.commons;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.taldenix.android.ImageEffectActivity;
import com.taldenix.android.TaldeNixApplication;
import com.taldenix.android.R;
import com.taldenix.android.SignNewActivity;
import com.taldenix.android.nativeapp.action.FloatingWindowService;
import com.taldenix.android.nativeapp.action.task.UnbindPushTokenTask;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.camera.CameraPreview;
import com.taldenix.android.nativeapp.camera.FrontBackActivity;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.TaldenixCouponType;
import com.taldenix.android.nativeapp.database.RecentTagFriendDBUtil;
import com.taldenix.android.nativeapp.database.RecentWithFriendDBUtil;
import com.taldenix.android.nativeapp.database.VenuesCheckinDBUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.FeedBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All members are static, so callers use them directly without creating an instance.
 */
public class ActivityUtil {

  public static final String CONSUMER_KEY = "<CONSUMER_KEY>";
  public static final String WB_SNS_URL = "http://sample-app.example/mobileapps/login_sina_request.php";
  public static final String QQ_SNS_URL = "http://sample-app.example/mobileapps/login_qzone_request.php";
  public static final String RR_SNS_URL = "http://sample-app.example/mobileapps/login_renren_request.php";
  public static final String FB_SNS_URL = "http://tw.sample-app.example/mobileapps/login_f_request.php";
  public static final String REDIRECT_URL = "http://www.sample-app.example";
  /**
   * Counted in seconds, not milliseconds: checkCurrentHere multiplies it by 1000L, so 7200 becomes
   * a window of 7,200,000 ms, which is two hours.
   */
  public static final int CURRENT_HERE_TIME = 7200;
  /**
   * This key has the same value as KEY_POP_TALDENIX_DEAL, so both names read and write the same
   * entry.
   */
  public static final String KEY_POP_TALDENIX_REWARD = "pop_taldenix_deal";
  public static final String KEY_POP_TALDENIX_BADGE = "pop_taldenix_badge";
  public static final String KEY_POP_TALDENIX_DEAL = "pop_taldenix_deal";
  public static final String KEY_DEAL_UPDATE = "deal_update_user";
  public static final String KEY_BADGE = "badge";
  public static final String KEY_BLOCK_NOTIFICATION = "key_block_notification";
  public static final String KEY_FRIEND_REQUEST_NUM = "friend_request_num";
  public static final String KEY_NOTIFICATION_NUM = "notifications_num";
  public static final String KEY_FIRST_COMMENT_NAME = "key_first_comment_name";
  public static final String KEY_FIRST_COMMENT_BODY = "key_first_comment_body";
  public static final String KEY_LAST_COMMENT_NAME = "key_last_comment_name";
  public static final String KEY_LAST_COMMENT_BODY = "key_last_comment_body";
  public static final String KEY_VENUE_SCHEDULE_NUM = "venue_schedule_num";
  public static final String KEY_SHOULD_REFRESH_SUMMARY = "should_refresh_user_summary";
  public static final String KEY_SHOW_WELCOME_BAR = "show_welcome_bar";
  public static final String KEY_SHOW_TRANSPARENT_GUIDE = "transparent_guide";
  public static final String KEY_SOURCE_NEW_V1 = "source_name_new_v1";
  public static final String KEY_SHOW_RANKING = "show_ranking";
  public static final String KEY_RR_UID = "renren_uid";
  public static final String KEY_RR_AVATAR = "renren_avatar";
  public static final String KEY_RR_NAME = "renren_name";
  public static final String KEY_RR_LOCATION = "renren_location";
  public static final String KEY_RR_EMAIL = "renren_email";
  public static final String KEY_RR_ACCESS_TOKEN = "renren_access_token";
  public static final String KEY_RANK_IN_TOP_5 = "rank_in_top_5";
  public static final String KEY_SHOULD_UPDATE_USER = "key_should_update_user";
  public static final String KEY_TAG_FACES = "tag_faces";
  public static final String KEY_VENUE_AD_LINK_VAL = "venue_ad_link_val";
  public static final String KEY_USER_FRIENDS = "user_friends";
  public static final int DEFAULT_NOTIFICATION_REFRESH_TIME = 10;
  public static final String KEY_VENUE_SUMMARY = "venue_summary";
  public static final String KEY_VENUE_RECENT_FRIEND = "venue_recent_friend";
  public static final String KEY_VENUE_RECENT_SNS_FRIEND = "venue_recent_sns_friend";
  public static final String KEY_VENUE_RECENT_NOT_FRIEND = "venue_recent_not_friend";
  public static final String KEY_VENUE_RECENT_HERE = "venue_recent_here";
  public static final String KEY_USER_SET_NUM = "user_set_num";
  public static final String KEY_COUPONVENUESET_DIST = "coupon_venue_set_distance";
  public static final String KEY_USER_SET = "user_set";
  public static final String KEY_SUGGESTED_FRIENDS = "suggested_friends";
  public static final String KEY_SUGGESTED_VENUES = "suggested_venues";
  public static final String KEY_TALDENIX_TODAY_ISSUBSCRIBE = "taldenix_today_issubscibe";
  public static final String KEY_TALDENIX_TODAY_LINKURL = "taldenix_today_link_url";
  public static final String KEY_TALDENIX_TODAY_SHOW = "taldenix_today_show";
  public static final String KEY_TALDENIX_TODAY_POS = "taldenix_today_pos";
  public static final String KEY_TALDENIX_TODAY_CITY = "taldenix_today_city";
  public static final String KEY_TALDENIX_TODAY_CITY_LIST = "taldenix_today_city_list";
  public static final String KEY_POP_TIP_MESSAGE = "pop_tip_message";
  public static final String KEY_ORIENTATION = "camera_orientation";
  public static final String KEY_MIRRORED = "camera_mirrored";
  public static final String KEY_IS_KNOWN_USER = "is_known_user";
  public static final String KEY_IS_NEW_USER = "is_new_user";
  public static final String KEY_CAMERA_ERROR = "camera_error";
  public static final String KEY_CAMERA_FOCUS_STATE = "camera_focus_state";
  public static final String KEY_GEO_ENABLED = "geo_enabled";
  public static final String KEY_JP_ACCOUNT = "jp_account";
  public static final String KEY_JP_PASSWORD = "jp_password";
  public static final String KEY_BADGES_NAME = "badges_name";
  public static final String KEY_BADGES_LIST = "badges_list";
  public static final String KEY_BADGES_GOT = "badges_got";
  public static final String KEY_BADGES_ID = "badges_id";
  public static final String KEY_FEED_BACK = "feed_back";
  public static final String KEY_FROM_SIGN = "is_from_sign";
  public static final String KEY_FROM_HOME = "is_from_home";
  public static final String KEY_REWARD = "reward";
  public static final String KEY_FILTERSPEC = "filterspec";
  public static final String KEY_TAB_INDEX = "tab_index";
  public static final String KEY_TAB_SUB_INDEX = "tab_sub_index";
  public static final String KEY_CURRENT_CITYS = "current_citys";
  public static final String KEY_CITYS = "citys";
  public static final String KEY_HAS_SELF_COMMENT = "has_self_comment";
  public static final String KEY_SHOW_FEEDBACK_TIP_POPUP = "show_feedback_tip_popup";
  public static final String KEY_SHOW_FEEDBACK_POPUP = "show_feedback_popup";
  public static final String KEY_FROM_ACTIVITY = "from_activity";
  public static final String KEY_PID = "pid";
  public static final String KEY_SPECAL_USAGE_LINKURL = "specal_usage_link_url";
  public static final String KEY_SHOW_PIN_TITLE = "show_pin_title";
  public static final String KEY_SUPPORT_ZOOM = "support_zoom";
  public static final String KEY_SOURCE = "source_name";
  public static final String KEY_USER_ID = "some_user_id";
  public static final String KEY_USER_POST_ID = "some_user_post_id";
  public static final String KEY_DEAL_NUM = "deal_num";
  public static final String KEY_SURPRISE_TYPE = "surprise_type";
  public static final String KEY_SHOW_WELCOME_TITLE = "show_welcome_title";
  public static final String KEY_SHOW_ADD_FRIENDS = "show_add_friends_guide";
  public static final String KEY_GUIDE_MODE_OLD_USER = "guide_mode_old_user";
  public static final String KEY_FROM_LEFT_NAV = "from_left_nav";
  public static final String KEY_USER_NUM = "user_num";
  public static final String KEY_VENUELIST_NAME = "venuelist_name";
  public static final String KEY_VENUELIST_ID = "venuelist_id";
  public static final String KEY_VENUELIST_ITEMS = "venuelist_items";
  public static final String KEY_FIRST_PHOTO = "first_photo";
  public static final String KEY_WHOLE_PHOTO = "story_event";
  public static final String KEY_IN_CN = "in_cn";
  public static final String KEY_TIP_POST_BODY = "tip_post_body";
  public static final String KEY_TIP_POST_ID = "tip_post_id";
  public static final String SPECIAL_ERROR_TYPE = "special_error_type";
  public static final String SPECIAL_ERROR_REASON = "special_error_reason";
  public static final String SPECIAL_ID = "special_id";
  public static final String KEY_NOTIFICATION_ID = "id_notifications";
  public static final String KEY_NOTIFICATION_MARK_READ = "notification_mark_read";
  public static final String KEY_ZONE_CATEGORY = "zone_category";
  public static final String KEY_ZONE_ENTRANCE = "zone_entrance";
  public static final String KEY_SIGN_OUT = "is_sign_out";
  public static final String KEY_FROM_MAIN = "from_main";
  public static final String KEY_IMAGE_CAN_DELETE = "image_can_delete";//是否有删除标签
  public static final String KEY_IMAGE_INTENT = "image_intent";
  public static final String KEY_NEED_RESIZE = "need_resize";
  public static final String KEY_ONLY_UPLOAD_IMAGE = "only_upload_image";

  public static final String FB_FRONT_IMAGE = "FB_FRONT_IMG";//前置摄像头镜像图片
  public static final String FB_BACK_IMAGE = "FB_BACK_IMG";//后置摄像头大图
  public static final String FB_COMBINED_IMAGE = "FB_COMBINED_IMG";//前后摄像头合成图片
  public static final String PROFILE_IMAGE = "PROFILE_IMAGE";
  public static final String PROFILE_IMAGE_COMPRESS = "PROFILE_IMAGE_COMPRESS";
  public static final int PROFILE_IMAGE_WIDTH = 300;
  public static final int PROFILE_IMAGE_HEIGHT = 300;
  public static final String VENUE_IMAGE = "VENUE_IMAGE";
  public static final String VENUE_IMAGE_COMPRESS = "VENUE_IMAGE_COMPRESS";
  public static final int PHOTO_IMAGE_WIDTH = 600;
  public static final int PHOTO_IMAGE_HEIGHT = 600;
  public static final String CROP_IMAGE = "CROP_IMAGE";
  public static final String PHOTO_ABSOLUTE_PATH = "photo_absolute_path";
  public static final String SPECIAL_USAGE = "http://sample-app.example/mobileapps/whatssurprise.php";

  public static final String KEY_AC_URL = "key_ac_url";
  public static final String KEY_AC_HAS_NEW_UNREAD_ITEM = "key_ac_has_new_unread_item";

  public static final String REAL_CHECKIN = "http://sample-app.example/mobileapps/whatsloyaltycards.php";

  public static final String NFC_LINK = "http://sample-app.example/mobileapps/whatsnfc.php";

  public static final String KEY_NEARBY_VENUE_GUID = "is_nearby_venue";

  public static final String STR_LOCAL_CHINASE_CH = "Chinese(China)";
  public static final String STR_LOCAL_CHINASE_EN = "English";
  public static final String STR_LOCAL_CHINASE_HK = "Chinese(Hongkong)";
  public static final String STR_LOCAL_CHINASE_TW = "Chinese(Taiwan)";


  // Intent
  public static final String KEY_NEARBY_INTERESTING_LIST = "nearby_interesting_list";
  public static final String KEY_SERVER_EXISTING_PHOTO_ID = "server_existing_photo_id";
  public static final String KEY_SERVER_EXISTING_PHOTO = "server_existing_photo";
  public static final String KEY_USER = "user";
  public static final String KEY_USER_NAME = "user_name";
  public static final String KEY_USER_AVATAR = "user_avatar";
  public static final String KEY_FRIEND_INVITE_TYPE = "friend_invite_type";
  public static final String KEY_FRIEND_SEARCH = "friend_search";
  public static final String KEY_FRIEND_SEARCH_ID = "friend_search_id";
  public static final String KEY_FRIEND_SEARCH_TALDENIX = "friend_search_taldenix";
  public static final String KEY_FRIEND_TOP_ICON_TYPE = "friend_top_icon_type";
  public static final String KEY_IS_SELF = "is_self";
  public static final String KEY_LOYAL_CARD = "loyal_card";
  public static final String KEY_SYNC_TARGET = "sync_target";
  public static final String KEY_NEED_DOWNLOAD = "need_download";
  public static final String KEY_NEED_REMOVEDIALOG = "need_remove_dialog";
  public static final String WATCH_USER_LIST = "watch_user_list";
  public static final String KEY_VENUE = "venue";
  public static final String KEY_VENUE_GUID = "guid";
  public static final String KEY_VENUE_NAME = "venue_name";
  public static final String KEY_VENUE_ADDRESS = "venue_address";
  public static final String KEY_LATITUDE = "latitude";
  public static final String KEY_LONGITUDE = "longitude";
  public static final String KEY_WITH_DIRECT = "from_with_directly";
  public static final String KEY_DEAL = "deal";
  public static final String KEY_WITH_FRIENDS = "with_friends";
  public static final String KEY_WITH_FRIENDS_JSON = "with_friends_json";
  public static final String KEY_IS_FROM_BUBBLE_CHECK_IN = "key_is_from_bubble_check_in";
  public static final String KEY_POSITION = "position";
  public static final String KEY_DEAL_ID = "deal_id";
  public static final String KEY_MODE_TYPE = "MODE_TYPE";
  public static final String KEY_IS_DELETED = "is_deleted";
  public static final String KEY_VENUE_TEXTCOUPON = "venue_textcoupon";
  public static final String KEY_VENUE_HOLDER = "key_venue_holder";
  public static final String KEY_IMAGE_PROCESS = "image_process";  // 自拍形成的照片
  public static final String KEY_IMAGE_PROCESS_EFFECT = "image_process_effect";  // 添加图片效果：反色、黑白化、水彩效果
  public static final String KEY_IMAGE_PROCESS_STICKER = "image_process_sticker";  // 制作表情
  public static final String KEY_LIKE_TYPE = "like_type";
  public static final String KEY_ID = "id";
  public static final String KEY_BADGE_TYPE = "badge_type";
  public static final String KEY_BADGE_ID = "badge_id";
  public static final String KEY_DEAL_USED = "deal_has_been_used";
  public static final String KEY_FAVORITE_TIP_NUM = "favorite_tip_num";
  public static final String KEY_OTHER = "other";
  public static final String KEY_SEARCHED = "searched";
  public static final String KEY_WRONG = "wrong";
  public static final String KEY_REJECT = "reject";
  public static final String KEY_CONFLICT = "conflict";
  public static final String KEY_MAILCONTACT = "mail_contact";
  public static final String KEY_COUPONVENUE = "coupon_venue";
  public static final String KEY_COUPONVENUESET = "coupon_venue_set";
  public static final String KEY_UID = "uid";
  public static final String KEY_COMMENTCOUNT = "commentcount";
  public static final String KEY_LIKECOUNT = "like_count";
  public static final String KEY_CLOSED = "closed";
  public static final String KEY_FIRSTRESPONSEITEM = "firstresponseitem";
  public static final String KEY_ISLIKE = "islike";
  public static final String KEY_ISUSERBADGE = "isuserbadge";
  public static final String KEY_ISFAVORITE = "isfavorite";
  public static final String KEY_DATA = "data";
  /**
   * Holds the same value as KEY_FROM_ACTIVITY, so an extra written under one name is read back
   * under the other.
   */
  public static final String KEY_FROMACTIVITY = "from_activity";
  public static final String KEY_BRAND_INTRO = "brand_intro";
  public static final String KEY_WITH_NEXT_BUTTON_SOURCE = "source_with_next_button";
  public static final String KEY_TD_KEY_SOURCE = "td_key_source";
  public static final String KEY_IS_NEWUSER_FIRST_LOGIN = "is_newuser_first_login";

  public static final String KEY_LOYAL_VERIFICATION = "loyal_verificaion";
  public static final String KEY_NEED_REBIND = "need_rebind";

  public static final String KEY_FRIENDS_MAP_PRELOADED_RESULTS = "friends_map_preloaded_results";

  public static final String KEY_SHOWFILTER = "showfilter";

  public static final String KEY_SHOULD_JUMP_TO_AC_TAB = "key_should_jump_to_ac_tab";

  // notification id
  public static final String KEY_NOTIFICATION_JIE = "jie_notification";

  public static final String KEY_CHECK_IN_KEY = "check_in_key";
  public static final String KEY_IS_NOT_41_USER = "is_not_41_user";

  public static final String KEY_SNS_LINK = "sns_link";
  public static final String KEY_DISCOVER_SUMMARY = "discover_summary";
  public static final String KEY_CONTRIBUTION_URL = "contribution_url";
  public static final String KEY_CAMPAIGN_URL = "campaign_url";
  public static final String KEY_CHECKIN_AFTER = "checkin_after";
  public static final String KEY_COMMON_EVENT = "common_event";

  public static final String KEY_IS_40_USER = "is_40_user";
  public static final String KEY_QQ_SYNC_ID = "qq_sync_id";

  // sina data
  public static final String KEY_WB_UID = "wb_uid";
  public static final String KEY_WB_AVATAR = "wb_avatar";
  public static final String KEY_WB_NAME = "wb_name";
  public static final String KEY_WB_LOCATION = "wb_location";
  public static final String KEY_WB_EMAIL = "wb_email";
  public static final String KEY_WB_ACCESS_TOKEN = "wb_access_token";

  // qq data
  public static final String KEY_QQ_AVATAR = "qq_avatar";
  public static final String KEY_QQ_NAME = "qq_name";

  // facebook data
  public static final String KEY_FB_UID = "fb_uid";
  public static final String KEY_FB_AVATAR = "fb_avatar";
  public static final String KEY_FB_NAME = "fb_name";
  public static final String KEY_FB_LOCATION = "fb_location";
  public static final String KEY_FB_EMAIL = "fb_email";
  public static final String KEY_FB_ACCESS_TOKEN = "fb_access_token";

  // common intent extra
  public static final String KEY_CALLER = "caller";

  /**
   * Casts the application context, so this throws ClassCastException unless the running
   * Application object is a TaldeNixApplication.
   */
  public static RemoteResourceManager getRemoteResourceManager(Context context) {
    return ((TaldeNixApplication) context.getApplicationContext())
        .getRemoteResourceManager();
  }

  /**
   * Full timestamp pattern used to parse the local date strings in the relative-time helpers; like
   * the formatters below, it uses the default locale and time zone and is one static instance
   * shared by every caller.
   */
  public final static SimpleDateFormat STANDARD_DATE_TIME_FORMAT =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
  private final static SimpleDateFormat PHOTO_NAME_FORMAT = new SimpleDateFormat(
      "yyyy-MM-dd-HH-mm-ss");
  /**
   * Pattern for dates in the current year: it drops the year and keeps month, day, hour and
   * minute.
   */
  private final static SimpleDateFormat THIS_YEAR_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
  /**
   * Full pattern down to the minute, used when a date falls in a different year from now.
   */
  public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  /**
   * check if the given user id is the signed-in user's id
   * 
   * @param activity activity
   * @param uid user id to check
   */
  public static boolean checkAccountUserId(Activity activity, String uid) {
    // Calls equals on the stored id, so a null uid yields false; the stored id itself must be
    // non-null or this throws.
    return PrefUtil.getUserId(activity).equals(uid);
  }

  /**
   * check if the given time is less than CURRENT_HERE_TIME seconds ago
   * 
   * @param toCheck check time
   * @return check results
   */
  public static boolean checkCurrentHere(String toCheck) {
    // Turns the api date string into epoch milliseconds so it can be subtracted from the system
    // clock.
    long objectTime = DataUtil.dateStringToLong(toCheck);
    long currentTime = System.currentTimeMillis();

    // Example: a time 3,600,000 ms old gives 3,600,000 < 7,200,000, so true; a timestamp in the
    // future gives a negative difference and is also reported as current.
    if (currentTime - objectTime < CURRENT_HERE_TIME * 1000L) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * convert an api date string to a relative time string
   * 
   * @param context context
   * @param date date to deal with
   */
  public static String toRelativeTimeString(Context context, String date) {
    // Offset 1 keeps the second space-separated part when the result has no m, h or d suffix.
    return toRelativeDateTimeString(context, date, 1);
  }

  public static String toRelativeDateString(Context context, String date) {
    // Delegates to the New variant, which turns any result without an m suffix into an absolute
    // date rather than hours or days ago.
    return toRelativeDateTimeNewString(context, date);
  }

  /**
   * convert an api date string to a relative date time string
   */
  public static String toRelativeDateTimeString(Context context, String date) {
    // Offset 2 keeps the third space-separated part, so for the same input this returns a
    // different piece than toRelativeTimeString.
    return toRelativeDateTimeString(context, date, 2);
  }

  private static String toRelativeDateTimeNewString(Context context, String date) {
    String returnDate;
    // Converts the api time to a local string first, so both DataUtil.toRelativeDateTimeNew and
    // the later parse work on the same local value.
    date = DataUtil.toLocalDateTimeString(date, 0);
    returnDate = DataUtil.toRelativeDateTimeNew(date);
    try {
      // Only the minute case keeps a relative form; replaceAll swaps every m in the string, so
      // "5m" becomes "5 " followed by the text_min_ago string.
      if (returnDate.endsWith("m")) {
        returnDate = returnDate.replaceAll("m", " " + context.getString(R.string.text_min_ago));
      } else if (returnDate.endsWith("h")) {
        Date d = STANDARD_DATE_TIME_FORMAT.parse(date);
        Date now = new Date();
        // Date.getDay and getYear are the deprecated Date accessors, read in the default time zone
        // just like the formatters.
        if (d.getDay() == now.getDay()) {
          returnDate = context.getString(R.string.text_today_time, TIME_FORMAT.format(d));
        } else if (d.getYear() == now.getYear()) {
          returnDate = THIS_YEAR_DATE_FORMAT.format(d);
        } else {
          returnDate = DATE_FORMAT.format(d);
        }
      } else {
        // Any other suffix, such as days, falls back to an absolute date, showing the year only
        // when it differs from the current one.
        Date d = STANDARD_DATE_TIME_FORMAT.parse(date);
        Date now = new Date();
        if (d.getYear() == now.getYear()) {
          returnDate = THIS_YEAR_DATE_FORMAT.format(d);
        } else {
          returnDate = DATE_FORMAT.format(d);
        }
      }
    } catch (ParseException e) {};

    // If parsing threw ParseException, returnDate still holds the unmodified DataUtil result,
    // since the assignments come after the parse.
    return returnDate;
  }

  /**
   * Unlike the New variant, each of the m, h and d suffixes stays relative and gets its localized
   * ago text; anything else is cut down to one space-separated part chosen by offset.
   */
  private static String toRelativeDateTimeString(Context context, String date, int offset) {
    String returnDate;
    date = DataUtil.toLocalDateTimeString(date, 0);
    returnDate = DataUtil.toRelativeDateTime(date);
    // replaceAll swaps every occurrence of the suffix letter, not only the last one, so the result
    // must contain that letter nowhere else.
    if (returnDate.endsWith("m")) {
      returnDate = returnDate.replaceAll("m", " " + context.getString(R.string.text_min_ago));
    } else if (returnDate.endsWith("h")) {
      returnDate = returnDate.replaceAll("h", " " + context.getString(R.string.text_hour_ago));
    } else if (returnDate.endsWith("d")) {
      returnDate = returnDate.replaceAll("d", " " + context.getString(R.string.text_day_ago));
    } else {
      // Example: with offset 1, a value "x y" becomes "y"; with offset 2 the same value has only
      // two parts, the length test fails, and the whole string is returned unchanged.
      String[] timeArray = returnDate.split(" ");
      if (timeArray.length > offset) {
        returnDate = timeArray[offset];
      }
    }
    return returnDate;
  }

  /**
   * Check if should show Toast, avoid too many toast shown on the screen
   */
  private static boolean checkIfShowToast(Context context) {
    // Compares with the time saved through PrefUtil.saveToastShownTime; a toast 10,000 ms ago
    // gives 10,000 > 15,000 as false, so the next network error shows nothing.
    return System.currentTimeMillis() - PrefUtil.getToastShownTime(context) > 15000; // 15 sec
  }

  /**
   * handle the response with ui
   */
  public static void handleResponse(Activity activity, ResponseMessage response) {
    // A server-supplied message takes precedence; resId is only looked up when the response
    // carries no message.
    String message = response.getErrorMessage();
    int resId = 0;
    boolean shouldToast = false;

    switch (response.getResponse()) {
      case HTTP_BAD_REQUEST:
        resId = R.string.error_http_bad_request;
        shouldToast = true;
        break;
      // Unauthorized and forbidden responses sign the user out with exit false, which opens
      // SignNewActivity when an authorization is stored, and then still show the toast.
      case HTTP_UNAUTHORIZED:
        resId = R.string.error_http_unauthorized;
        doSignOut(activity, false);
        shouldToast = true;
        break;
      case HTTP_FORBIDDEN:
        resId = R.string.error_http_forbidden;
        doSignOut(activity, false);
        shouldToast = true;
        break;
      case HTTP_NOT_FOUND:
        resId = R.string.error_http_not_found;
        shouldToast = true;
        break;
      case HTTP_INTERNAL_ERROR:
        resId = R.string.error_http_internal_error;
        shouldToast = true;
        break;
      // Network errors are throttled: the shown time is saved only when a toast is allowed, so
      // repeated failures inside the 15-second window stay silent without pushing the window
      // forward.
      case UNKNOWN_HOST:
        if (checkIfShowToast(activity)) {
          PrefUtil.saveToastShownTime(activity, System.currentTimeMillis());
          resId = R.string.error_unknown_host;
          shouldToast = true;
        }
        break;
      case SOCKET_TIMEOUT:
        if (checkIfShowToast(activity)) {
          PrefUtil.saveToastShownTime(activity, System.currentTimeMillis());
          resId = R.string.error_socket_timeout;
          shouldToast = true;
        }
        break;
      case JSON_ERROR:
        resId = R.string.error_json_error;
        shouldToast = true;
        break;
      case POSITION_NOT_LOCATED:
        resId = R.string.error_position_not_located;
        shouldToast = true;
        break;
      case UNKNOWN_ERROR:
        shouldToast = true;
        resId = R.string.error_unknown;
        break;
      // Any response value not listed also sets shouldToast, with resId left at 0.
      default:
        shouldToast = true;
        break;
    }
    if (shouldToast) {
      // The message is resolved only when a toast will actually be shown, so throttled cases never
      // touch resources.
      if (message == null) {
        message = activity.getString(resId);
      }
      Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Reads the locale from the resource configuration of the first of three system packages that is
   * installed; NameNotFoundException moves on to the next name and break stops at the first hit.
   */
  public static Locale getDefaultLocale(Context context) {
    String[] DefaultLocaleSources = new String[] {
        "com.android.settings",
        "com.android.browser",
        "com.android.wallpaper"
    };
    Locale result = null;
    for (String packagename : DefaultLocaleSources) {
      try {
        result = context.getPackageManager().getResourcesForApplication(packagename)
            .getConfiguration().locale;
        break;
      } catch (NameNotFoundException ex) {
        continue;
      }
    }
    // When none of the three packages exists, the process default locale is used instead.
    if (result == null) {
      result = Locale.getDefault();
    }

    return result;
  }

  /**
   * get device's most used locale
   */
  public static Locale getDefaultLocale(Activity activity) {
    // Same lookup order and fallback as the Context overload, reached through the Activity's own
    // package manager.
    String[] DefaultLocaleSources = new String[] {
        "com.android.settings",
        "com.android.browser",
        "com.android.wallpaper"
    };
    Locale result = null;
    for (String packagename : DefaultLocaleSources) {
      try {
        result = activity.getPackageManager().getResourcesForApplication(packagename)
            .getConfiguration().locale;
        break;
      } catch (NameNotFoundException ex) {
        continue;
      }
    }
    if (result == null)
      result = Locale.getDefault();
    return result;
  }

  /**
   * Update user location
   * 
   * @return the started updater, or null if an update is already running and not forced
   */
  public static LocationUpdater updateLocation(Context context, boolean forced) {
    LocationUpdater updater = null;
    // PrefUtil.isUpdatePositionRunning acts as the guard and forced bypasses it, so a forced call
    // can start an updater while another runs; callers get null when the update was skipped and
    // must check for it.
    if (forced || !PrefUtil.isUpdatePositionRunning(context)) {
      updater = new LocationUpdater(context);
      updater.update();
    }
    return updater;
  }

  public static int getFeedBackIcon(Activity activity, String iconName) {
    // Takes the file name between the last "/" and the last ".", so iconName needs a "." after its
    // last "/" or substring throws.
    String iconsString = iconName.substring(iconName.lastIndexOf("/") + 1,
        iconName.lastIndexOf("."));
    int icon;
    // Hyphens become underscores to form a resource name, e.g. "icons/point-icon-2.png" becomes
    // "point_icon_2".
    iconsString = iconsString.replace("-", "_");
    icon = ResourcesUtil.getDrawableIdOrZero(activity, iconsString);
    // An unknown name falls back to "pointicon-1"; getDrawableIdOrZero returns 0 again if that
    // lookup also finds nothing, and 0 is what the caller receives.
    if (icon == 0) {
      icon = ResourcesUtil.getDrawableIdOrZero(activity, "pointicon-1");
    }
    return icon;
  }

  public static Drawable getTaldenixCouponIcon(Activity activity, int type) {
    final Drawable icon;
    // The check-in coupon drawable is loaded first as the default for any type with no matching
    // enum value.
    icon = activity.getResources().getDrawable(R.drawable.ic_jpcoupon_checkin);
    // Scans TaldenixCouponType values in declaration order and returns the icon of the first whose
    // value equals type.
    for (TaldenixCouponType couponType : TaldenixCouponType.values()) {
      if (couponType.getValue() == type) {
        return ResourcesUtil.getDrawable(activity, couponType.getIcon());
      }
    }
    return icon;
  }

  public static Drawable getTaldenixCouponBar(Activity activity, int type, boolean isGot) {
    Drawable icon;
    // isGot picks the on or off set; within a set FIRST, GROUP and the three LOYAL values get
    // their own bars, while every other type keeps the bg_surprise_qiandao bar loaded first.
    if (isGot) {
      icon = activity.getResources().getDrawable(R.drawable.bg_surprise_qiandao_on);
      if (type == TaldenixCouponType.FIRST.getValue()) {
        icon = activity.getResources().getDrawable(R.drawable.bg_surprise_xinke_on);
      } else if (type == TaldenixCouponType.GROUP.getValue()) {
        icon = activity.getResources().getDrawable(R.drawable.bg_surprise_huanju_on);
      } else if (type == TaldenixCouponType.LOYAL1.getValue()
          || type == TaldenixCouponType.LOYAL2.getValue()
          || type == TaldenixCouponType.LOYAL3.getValue()) {
        icon = activity.getResources().getDrawable(R.drawable.bg_surprise_huitouke_on);
      }
    } else {
      icon = activity.getResources().getDrawable(R.drawable.bg_surprise_qiandao_off);
      if (type == TaldenixCouponType.FIRST.getValue()) {
        icon = activity.getResources().getDrawable(R.drawable.bg_surprise_xinke_off);
      } else if (type == TaldenixCouponType.GROUP.getValue()) {
        icon = activity.getResources().getDrawable(R.drawable.bg_surprise_huanju_off);
      } else if (type == TaldenixCouponType.LOYAL1.getValue()
          || type == TaldenixCouponType.LOYAL2.getValue()
          || type == TaldenixCouponType.LOYAL3.getValue()) {
        icon = activity.getResources().getDrawable(R.drawable.bg_surprise_huitouke_off);
      }
    }

    return icon;
  }

  /**
   * check if should merge a data request for async task
   * 
   * @param task async task
   * @return true if should
   */
  public static boolean checkTask(AsyncTask<?, ?, ?> task) {
    // Has a side effect: for an unfinished task it calls cancel(true). It returns true only when
    // the task exists, is not finished, cancel returned false and the task is not marked
    // cancelled; a successful cancel makes it return false.
    return (task != null) && (task.getStatus() != AsyncTask.Status.FINISHED)
        && !task.cancel(true) && !task.isCancelled();
  }

  private final static Class<?> getActivityClass(Context context, String name) {
    try {
      // Builds the class name from whatever getPackageName returns plus the simple name, e.g.
      // "com.taldenix.android" and "FeedActivityNew" give "com.taldenix.android.FeedActivityNew";
      // a missing class surfaces as an unchecked RuntimeException.
      return Class.forName(context.getPackageName() + "." + name);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  public static Intent getActivityIntent(Context context, String name) {
    // Lets callers open screens by simple name; the reflective class lookup runs again on every
    // call.
    return new Intent(context, getActivityClass(context, name));
  }

  public static void doNotifySignIn(Activity activity) {
    // Receivers registered with getSignInIntentFilter get this action, so the two literals must
    // stay equal.
    activity.sendBroadcast(new Intent("com.taldenix.android.intent.action.LOGGED_IN"));
  }

  public static void doSignOut(Activity activity, boolean exit) {
    // Account cleanup runs under the class lock, so two concurrent calls cannot both pass the
    // authorization check and clear the account at the same time; the database cleanup, navigation
    // and broadcast after the block run outside the lock.
    synchronized (ActivityUtil.class) {
      Authorization authorization = PrefUtil.getAuthorization(activity);
      // With no stored authorization the method returns before stopping services, clearing
      // databases, opening the sign-in screen or broadcasting.
      if (authorization == null) {
        return;
      }

      // stop floating window service
      FloatingWindowService.actionStop(activity);
      // unbind push token
      (new UnbindPushTokenTask(activity, authorization)).execute();
      // clear account
      if (PrefUtil.isLocaleDefault(activity)) {
        PrefUtil.clearAccount(activity);
      } else {
        // Language and country are read before clearAccount and saved after it, so a locale the
        // user chose is stored again once the account data has been cleared; swapping these steps
        // would lose it.
        String language = PrefUtil.getLocaleLanguage(activity);
        String country = PrefUtil.getLocaleCountry(activity);
        PrefUtil.clearAccount(activity);
        PrefUtil.saveLocale(activity, language, country);
      }
    }
    // clear checked-in venues
    VenuesCheckinDBUtil vcDB = new VenuesCheckinDBUtil(activity);
    // Each local store is cleaned only if open succeeds and is closed right after; a failed open
    // skips that store without an error.
    if (vcDB.open()) {
      vcDB.cleanAll();
      vcDB.close();
    }

    // Same open, clean, close sequence for the recent tag friends store.
    RecentTagFriendDBUtil rtfDB = new RecentTagFriendDBUtil(activity);
    if (rtfDB.open()) {
      rtfDB.cleanAll();
      rtfDB.close();
    }

    // Same sequence for the recent with-friends store, the last local data cleared before
    // navigation.
    RecentWithFriendDBUtil rwfDB = new RecentWithFriendDBUtil(activity);
    if (rwfDB.open()) {
      rwfDB.cleanAll();
      rwfDB.close();
    }
    // back to sign in
    if (!exit) {
      // With exit false the user lands on the sign-in screen with KEY_SIGN_OUT set to true; with
      // exit true only the LOGGED_OUT broadcast below is sent.
      Intent intent = new Intent(activity, SignNewActivity.class);
      intent.putExtra(KEY_SIGN_OUT, true);
      activity.startActivity(intent);
    }
    // notify signed out
    activity.sendBroadcast(new Intent("com.taldenix.android.intent.action.LOGGED_OUT"));
  }

  public static void doFinishApp(Activity activity, boolean restart) {
    // With restart true a notification is posted first; the FINISH broadcast at the end is sent in
    // both cases.
    if (restart) {
      // notify user to restart
      Notification notification = new Notification(
          ResourcesUtil.getDrawableId(activity, "icon"),
          activity.getString(R.string.text_restart_taldenix),
          System.currentTimeMillis());
      // The legacy Notification supplies icon, ticker text and time, and recoverBuilder rebuilds
      // it with a title, an empty content text and a content intent that opens FeedActivityNew,
      // using request code 0 and flags 0.
      notification = Notification.Builder.recoverBuilder(
          activity.getApplicationContext(), notification).setContentTitle(
          activity.getString(R.string.text_restart_taldenix)).setContentText(
          "").setContentIntent(
          PendingIntent.getActivity(activity.getApplicationContext(), 0,
              getActivityIntent(activity.getApplicationContext(), "FeedActivityNew"), 0)).build();

      // Posted with id 1005, so a later notify with the same id through NotificationUtil replaces
      // this one rather than adding a second.
      NotificationUtil.notify(activity, notification, 1005);
    }
    // finish
    activity.sendBroadcast(new Intent("com.taldenix.android.intent.action.FINISH"));
  }

  /**
   * 刷新venue的数据
   */

  public static void doRefreshVenue(Activity activity) {
    // Matches the action of getRefreshVenueIntentFilter, so only receivers registered with that
    // filter react.
    activity.sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_VENUE_SUMMARY"));
  }

  /**
   * 刷新用户的数据
   */
  public static void doRefreshUser(Activity activity) {
    // Matches getRefreshUserIntentFilter.
    activity.sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_USER"));
  }

  /**
   * 刷新Venue Recent的数据
   */
  public static void doRefreshVenueRecent(Activity activity) {
    // Matches getRefreshVenueRecentIntentFilter.
    activity.sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_VENUE_RECENT"));
  }

  /**
   * 刷新Venue Tips的数据
   */
  public static void doRefreshVenueTip(Activity activity) {
    // Matches getRefreshVenueTipIntentFilter.
    activity.sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_VENUE_TIP"));
  }

  /**
   * change tab bar index
   */
  public static void doChangeTab(Activity activity, int index) {
    Intent intent = new Intent("com.taldenix.android.intent.action.CHANGE_TAB");
    // Receivers registered with getChangeTabIntentFilter read the target index from KEY_TAB_INDEX.
    intent.putExtra(KEY_TAB_INDEX, index);
    activity.sendBroadcast(intent);
  }

  /**
   * notify a new feed
   */
  public static void doNotifyNewFeed(Context activity, Serializable data) {
    // Passes flags 0, so the broadcast carries no intent flags.
    doNotifyNewFeed(activity, data, 0);
  }

  public static void doNotifyNewFeed(Context activity, Serializable data, int flags) {
    Intent intent = new Intent("com.taldenix.android.intent.action.NEW_FEED");
    // data travels as a Serializable extra under KEY_DATA to receivers of getNewFeedIntentFilter;
    // setFlags replaces any existing flags rather than adding to them.
    intent.putExtra(KEY_DATA, data);
    intent.setFlags(flags);
    activity.sendBroadcast(intent);
  }

  /**
   * get intent filter for sign in
   */
  public static IntentFilter getSignInIntentFilter() {
    // Paired with doNotifySignIn, which sends the same action.
    return new IntentFilter("com.taldenix.android.intent.action.LOGGED_IN");
  }

  /**
   * get exit intent filter
   */
  public static IntentFilter getExitIntentFilter() {
    IntentFilter filter = new IntentFilter();
    // One filter catches both sign-out from doSignOut and app finish from doFinishApp, so a screen
    // registered with it reacts to either.
    filter.addAction("com.taldenix.android.intent.action.LOGGED_OUT");
    filter.addAction("com.taldenix.android.intent.action.FINISH");
    return filter;
  }

  /**
   * get contacts finish reading intent filter
   */
  public static IntentFilter getContactsFinishReadingFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.taldenix.android.intent.action.CONTACTS_FINISH_READING");
    return filter;
  }

  /**
   * image upload intent filter
   */
  public static IntentFilter getImageUploadIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.IMAGEUPLOADER");
  }

  public static IntentFilter getRefreshTagUsersIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.TAG_USERS");
  }

  /**
   * get refresh venue summary intent filter
   */
  public static IntentFilter getRefreshVenueIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.REFRESH_VENUE_SUMMARY");
  }

  /**
   * get refresh user summary intent filter
   */
  public static IntentFilter getRefreshUserIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.REFRESH_USER");
  }

  /**
   * get refresh location filter
   */
  public static IntentFilter getRefreshLocationIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.REFRESH_LOCATION");
  }

  /**
   * get refresh venue recent intent filter
   */
  public static IntentFilter getRefreshVenueRecentIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.REFRESH_VENUE_RECENT");
  }

  /**
   * get refresh venue tip intent filter
   */
  public static IntentFilter getRefreshVenueTipIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.REFRESH_VENUE_TIP");
  }

  public static IntentFilter getRefreshNotificationIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS");
  }

  /**
   * get change intent filter
   */
  public static IntentFilter getChangeTabIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.CHANGE_TAB");
  }

  public static IntentFilter getRefreshVenuePhotosIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.REFRESH_VENUE_PHOTOS");
  }

  public static IntentFilter getRefreshUserFriendListIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST");
  }

  public static IntentFilter getNewFeedIntentFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.NEW_FEED");
  }

  public static IntentFilter getDistanceSettingFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.DISTANCE_SETTING");
  }

  public static IntentFilter getRefreshTabFilter() {
    return new IntentFilter("com.taldenix.android.intent.action.REFRESH_TAB");
  }

  /**
   * check if data is expired
   * 
   * @param data, value in milliseconds
   */
  public static boolean checkDataExpired(long data) {
    // Five-minute default of 300,000 ms; data stamped 400,000 ms ago gives 400,000 > 300,000, so
    // it counts as expired.
    return checkDataExpired(data, 300000L);
  }

  public static boolean checkSIDExpired(long data) {
    // Ten-minute window of 600,000 ms for the stored session id time.
    return checkDataExpired(data, 600000L);
  }

  /**
   * 
   * @param data
   * @param time time (ms)
   * @return true if data is expired
   */
  public static boolean checkDataExpired(long data, long time) {
    // Strictly greater: data exactly time ms old still counts as fresh, and a future timestamp
    // gives a negative age and never expires.
    return (System.currentTimeMillis() - data) > time;
  }

  /**
   * 检查nickname是否过期
   * 
   * @param data, value in milliseconds
   */
  public static boolean checkNickNameExpired(String data) {
    // DataUtil.toLong turns the stored string into milliseconds; 2,592,000,000 ms is 30 days.
    return (System.currentTimeMillis() - DataUtil.toLong(data)) > 2592000000L;
  }

  /**
   * check if data is expired, use 3000 ms now
   * 
   * @param data, value in milliseconds
   */
  public static boolean checkFrontBackSnapExpired(long data) {
    // Three seconds, so a front/back snap older than 3,000 ms counts as expired.
    return (System.currentTimeMillis() - data) > 3000L;
  }

  /**
   * 
   * @param data, value in milliseconds
   */
  public static boolean checkContactsExpired(long data) {
    // 1,296,000,000 ms is 15 days.
    return (System.currentTimeMillis() - data) > 1296000000L;
  }

  /**
   * show dialog to user or pick image from gallery or camera directly
   */
  public static void pickImageOrShowDialogforUserSummary(Activity activity) {
    // When the in-app camera is both supported and enabled, the TIP_PICK_PHOTO dialog is shown
    // instead of a direct launch; this is the one difference from pickImageOrShowDialog.
    if (capableWithJPCamera() && PrefUtil.getJPCameraEnabled(activity)) {
      activity.showDialog(DialogId.TIP_PICK_PHOTO);
    } else {
      PackageManager pm = activity.getPackageManager();

      // Asks the package manager which installed activities can serve each intent, so only sources
      // that exist on the device are offered.
      List<ResolveInfo> imageFromGalleryIntentList =
          pm.queryIntentActivities(getImageFromGalleryIntent(activity),
              PackageManager.MATCH_DEFAULT_ONLY);

      List<ResolveInfo> imageFromCameraIntentList =
          pm.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
              PackageManager.MATCH_DEFAULT_ONLY);

      // Both sources available: the PICK_PHOTO dialog lets the user choose; one source: it starts
      // directly; none: nothing happens and no result comes back.
      if (imageFromGalleryIntentList.size() > 0 && imageFromCameraIntentList.size() > 0) {
        activity.showDialog(DialogId.PICK_PHOTO);
      } else if (imageFromGalleryIntentList.size() > 0) {
        pickImageFromGallery(activity);
      } else if (imageFromCameraIntentList.size() > 0) {
        pickImageFromCamera(activity);
      }
    }
  }

  /**
   * show dialog to user or pick image from gallery or camera directly
   */
  public static void pickImageOrShowDialog(Activity activity) {
    // Launches the in-app camera directly, skipping the dialog, when it is supported and enabled.
    if (capableWithJPCamera() && PrefUtil.getJPCameraEnabled(activity)) {
      pickImageFromJPCamera(activity);
    } else {
      PackageManager pm = activity.getPackageManager();

      List<ResolveInfo> imageFromGalleryIntentList =
          pm.queryIntentActivities(getImageFromGalleryIntent(activity),
              PackageManager.MATCH_DEFAULT_ONLY);

      List<ResolveInfo> imageFromCameraIntentList =
          pm.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
              PackageManager.MATCH_DEFAULT_ONLY);

      // Same branch order as the user summary variant: dialog for two sources, direct start for
      // one, nothing for none.
      if (imageFromGalleryIntentList.size() > 0 && imageFromCameraIntentList.size() > 0) {
        activity.showDialog(DialogId.PICK_PHOTO);
      } else if (imageFromGalleryIntentList.size() > 0) {
        pickImageFromGallery(activity);
      } else if (imageFromCameraIntentList.size() > 0) {
        pickImageFromCamera(activity);
      }
    }
  }

  /**
   * pick image from gallery intent
   */
  private static Intent getImageFromGalleryIntent(Activity activity) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    return intent;
  }

  /**
   * pick image from gallery
   */
  public static void pickImageFromGallery(Activity activity) {
    // The chosen image comes back in onActivityResult under PICK_IMAGE_FROM_GALLERY.
    activity.startActivityForResult(
        getImageFromGalleryIntent(activity),
        RequestCodeId.PICK_IMAGE_FROM_GALLERY);
  }

  /**
   * get pick image from camera intent
   */
  private static Intent getImageFromCameraIntent(Activity activity) {
    Intent intent = new Intent();
    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    // The capture app writes the full image to the VENUE_IMAGE temp file instead of returning a
    // thumbnail; getTempFile returns null when external storage is not mounted.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(VENUE_IMAGE)));
    // Value 1 asks for the high-quality setting of this MediaStore extra.
    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // set Camera Quality
    return intent;
  }

  public static String getRealPathFromURI(Uri contentUri, ContentResolver resolver) {
    String result = null;
    // Projects only the DATA column, which holds the file path for media content.
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = null;
    try {
      // Any exception in query, column lookup or read, including a null cursor or an empty one
      // where getString fails, is swallowed and leaves result null.
      cursor = resolver.query(contentUri, proj, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      result = cursor.getString(column_index);
    } catch (Exception e) {
    } finally {
      // The cursor is closed on every path, including failures.
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * pick image from camera, using jp camera when it is enabled
   */
  public static void pickImageFromCamera(Activity activity) {
    // Uses the same condition as pickImageOrShowDialog, so both entry points choose the same
    // camera; otherwise the system capture app returns under PICK_IMAGE_FROM_CAMERA.
    if (capableWithJPCamera() && PrefUtil.getJPCameraEnabled(activity)) {
      pickImageFromJPCamera(activity);
    } else {
      activity.startActivityForResult(
          getImageFromCameraIntent(activity),
          RequestCodeId.PICK_IMAGE_FROM_CAMERA);
    }
  }

  /**
   * Computed once when the class loads: false on SDK levels below 9 or when Build.MODEL matches
   * any listed token. Most checks use indexOf, so a token matches anywhere in the model string,
   * e.g. any model containing "M7"; the few equals checks need an exact match.
   */
  private final static boolean CAPABLE_WITH_JPCAMERA = !(Build.VERSION.SDK_INT < 9
      || Build.MODEL.indexOf("HTC Butterfly") != -1 || Build.MODEL.indexOf("HTC X920e") != -1
      || Build.MODEL.indexOf("HTC Butterfly s") != -1 || Build.MODEL.indexOf("HTC_PN071") != -1
      || Build.MODEL.indexOf("HTCONE") != -1 || Build.MODEL.equals("HTC One")
      || Build.MODEL.equals("HTC One 801e") || Build.MODEL.indexOf("HTL22") != -1
      || Build.MODEL.indexOf("M7") != -1 || Build.MODEL.equals("One") || Build.MODEL.indexOf("HTC 802t") != -1
      || Build.MODEL.indexOf("HTC 802d") != -1 || Build.MODEL.indexOf("HTC 802w") != -1
      || Build.MODEL.indexOf("HTC One dual 802d") != -1 || Build.MODEL.indexOf("HTC One dual sim") != -1
      || Build.MODEL.indexOf("HTC One mini") != -1 || Build.MODEL.indexOf("HTC One S") != -1
      || Build.MODEL.indexOf("HTC One S Special Edition") != -1 || Build.MODEL.indexOf("HTC One SC T528d") != -1
      || Build.MODEL.indexOf("C525c") != -1 || Build.MODEL.indexOf("HTC One SV") != -1 || Build.MODEL.indexOf("EndeavorU") != -1
      || Build.MODEL.indexOf("HTC X720d") != -1 || Build.MODEL.indexOf("HTC EVARE_UL") != -1
      || Build.MODEL.indexOf("HTC One S Z560e") != -1 || Build.MODEL.indexOf("HTC Z560e") != -1
      || Build.MODEL.indexOf("SCH i519") != -1 || Build.MODEL.indexOf("GT-P3100") != -1 || Build.MODEL.indexOf("GT-P3100B") != -1
      || Build.MODEL.indexOf("GT-P6800") != -1 || Build.MODEL.indexOf("GT-P6200") != -1 || Build.MODEL.indexOf("GT-P6200L") != -1
      || Build.MODEL.indexOf("GT-N8000") != -1 || Build.MODEL.indexOf("A100") != -1
      || Build.MODEL.indexOf("ZTE N983") != -1
      || Build.MODEL.indexOf("N983") != -1
      || Build.MODEL.indexOf("C8812") != -1
      || Build.MODEL.indexOf("HUAWEI C8812") != -1
      || Build.MODEL.indexOf("HUAWEI C8812E") != -1
      || Build.MODEL.indexOf("m9") != -1
      || Build.MODEL.indexOf("M9") != -1
      || Build.MODEL.indexOf("meizu_m9") != -1
      || Build.MODEL.indexOf("HUAWEI G610-U00") != -1);

  /**
   * Also fixed at class load: true only on SDK 9 or later when the model string contains none of
   * the three m9 tokens.
   */
  private final static boolean CAPABLE_WITH_FBCAMERA = !(Build.VERSION.SDK_INT < 9
      || Build.MODEL.indexOf("m9") != -1
      || Build.MODEL.indexOf("M9") != -1
      || Build.MODEL.indexOf("meizu_m9") != -1);

  public static boolean capableWithJPCamera() {
    // Returns the flag computed at class load; model and SDK level are not read again.
    return CAPABLE_WITH_JPCAMERA;
  }

  public static boolean capableWithFBCamera() {
    return CAPABLE_WITH_FBCAMERA;
  }

  /**
   * SurfaceView绘制异常手机型号
   */
  public static boolean isSurfaceViewAbnormal() {
    // Substring test, so any model whose name contains the token counts as abnormal.
    if (Build.MODEL.indexOf("HTC T329w") != -1) {
      return true;
    } else {
      return false;
    }
  }

  public static void pickImageFromJPCamera(Activity activity) {
    Intent intent = new Intent(activity, CameraPreview.class);
    // The File itself goes in as a Serializable extra, unlike the system camera intent, which gets
    // a Uri; the result returns under PICK_IMAGE_FROM_JP_CAMERA.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, ActivityUtil.getTempFile(VENUE_IMAGE));
    activity.startActivityForResult(intent, RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA);
  }

  /**
   * pick image from front/back camera
   */
  public static void pickImageFromFBCamera(Activity activity, String fileName) {
    Intent intent = new Intent(activity, FrontBackActivity.class);
    // fileName picks the temp file, such as FB_FRONT_IMAGE or FB_BACK_IMAGE, so each shot can go
    // to its own file under the app folder.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, ActivityUtil.getTempFile(fileName));
    activity.startActivityForResult(intent, RequestCodeId.PICK_IMAGE_FROM_FB_CAMERA);
  }

  /**
   * open image effect screen with the photo taken by jp camera
   */
  public static void toImageEffectFromJPcamera(
      Activity activity, Intent data, String from_activity, boolean isMain) {
    Intent intent = new Intent(activity, ImageEffectActivity.class);
    // Forwards the photo path and the mirror and orientation values that the camera result
    // carries, defaulting to false and 0 when they are missing.
    intent.putExtra(KEY_IMAGE_PROCESS, data.getStringExtra(MediaStore.EXTRA_OUTPUT));
    intent.putExtra(KEY_MIRRORED, data.getBooleanExtra(KEY_MIRRORED, false));
    intent.putExtra(KEY_ORIENTATION, data.getIntExtra(KEY_ORIENTATION, 0));
    intent.putExtra(KEY_FROM_ACTIVITY, from_activity);
    // "need_resize" equals the value of KEY_NEED_RESIZE, so the receiver can read it through that
    // constant; "IS_FROM_MAIN" is a literal key that must be read exactly as written.
    intent.putExtra("need_resize", true);
    intent.putExtra("IS_FROM_MAIN", isMain);
    activity.startActivity(intent);
  }

  /**
   * get tmp file
   * 
   * @param file file name in the app directory on sdcard
   * @return the file, or null if no sdcard is mounted
   */
  public static File getTempFile(String file) {
    // Files go under "taldenix" on external storage, and the directory is created on demand. The
    // method returns null when external storage is not mounted.
    if (isSDCARDMounted()) {
      String destDirPath = Environment.getExternalStorageDirectory() + "/taldenix";
      File destDir = new File(destDirPath);
      if (!destDir.exists()) {
        destDir.mkdirs();
      }
      return new File(destDir, file);
    }
    return null;
  }

  /**
   * Treats file as a full path rather than a name in the app folder and creates no directories;
   * only the mount check is shared with getTempFile.
   */
  public static File getTempFullNameFile(String file) {
    if (isSDCARDMounted()) {
      return new File(file);
    }
    return null;
  }

  public static String getTimeStampPhotoName() {
    if (isSDCARDMounted()) {
      String destDirPath = Environment.getExternalStorageDirectory() + "/taldenix";
      File destDir = new File(destDirPath);
      if (!destDir.exists()) {
        destDir.mkdirs();
      }
      // Names follow yyyy-MM-dd-HH-mm-ss.jpg in the app folder, so two calls within the same
      // second return the same path.
      return destDirPath + "/" + PHOTO_NAME_FORMAT.format(new Date()) + ".jpg";
    }
    return null;
  }

  /**
   * save photo file
   */
  public static void savePhotoFile(Activity activity, InputStream in) throws Exception {

    FileOutputStream fos = null;
    try {
      // External storage must be mounted: otherwise getTimeStampPhotoName returns null and new
      // File throws NullPointerException, which the catch rethrows.
      File file = new File(getTimeStampPhotoName());
      fos = new FileOutputStream(file);
      // Copies in 8192-byte chunks until read returns -1; the input stream is left open for the
      // caller to close.
      byte[] buffer = new byte[8192];
      int amount;
      while ((amount = in.read(buffer)) != -1)
        fos.write(buffer, 0, amount);
      // Tells the media scanner about the new file so it can appear in galleries.
      mountFile(activity, file);
    } catch (Exception e) {
      // Failures propagate unchanged; only an error from close in finally is swallowed, so it
      // cannot replace the original exception.
      throw e;
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * notify mount
   * 
   * @param activity activity using for sending broadcast
   * @param fileName notify file
   */
  public static void mountFile(Activity activity, File fileName) {
    if (isSDCARDMounted()) {
      activity.sendBroadcast(new Intent(
          Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
    }
  }

  /**
   * check if sd is mounted
   * 
   * @return true while sdcard realy mount
   */
  public static boolean isSDCARDMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Cached source string, built on first use by getApiSource and reused afterwards; null or empty
   * means it is not built yet.
   */
  private static String apiSource;

  /**
   * get taldenix api source
   */
  private static String getApiSource(Context context) {
    // Built once per process, so later resource changes such as a locale switch do not change the
    // cached value.
    if (TextUtils.isEmpty(apiSource)) {
      apiSource = context.getString(R.string.customized_api_source);
      if (TextUtils.isEmpty(apiSource)) {
        apiSource = "Android";
      }

      // 判断api 来源是否需要包含手机型号
      String sourceWithDevice = context.getString(R.string.customized_api_source_with_device);
      // Boolean.parseBoolean accepts only "true", ignoring case; with that flag and an empty
      // customized_api_source the result is "Android", a space and Build.MODEL.
      if (!TextUtils.isEmpty(sourceWithDevice) && Boolean.parseBoolean(sourceWithDevice)) {
        apiSource += " " + Build.MODEL;

      }
    }

    return apiSource;
  }

  /**
   * 0 doubles as the not-loaded marker, so a failed lookup leaves it 0 and the next call tries
   * again.
   */
  private static int versionCode;

  public static int getVersionCode(Context context) {
    if (versionCode == 0) {
      PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      try {
        PackageInfo info = packageManager.getPackageInfo(packageName, 0);
        versionCode = info.versionCode;
      } catch (NameNotFoundException e) {
        versionCode = 0;
      }
    }

    return versionCode;
  }

  public static APIAgent getAgent(Context context) {
    // Combines the cached source, the current mobile network proxy, the locale resource string and
    // the version code; the proxy is read fresh on every call.
    return new APIAgent(getApiSource(context),
        NetworkUtil.getMobileTypeNetworkProxy(context), context
            .getString(R.string.locale), getVersionCode(context));
  }

  /**
   * get ApiAgent Helper
   */
  public static ApiAgentHelper getAgentHelper(Context context) {
    // Creates a new helper on each call; no instance is shared between callers.
    return new TaldenixApiAgentHelper(context);
  }

  public static boolean doPopupCheckinFeedback(Activity activity, FeedBack feedback) {
    boolean result = true;
    // Becoming mayor takes precedence: its screen opens and badges are not shown by this call.
    // Otherwise a non-empty badge list opens the badge screen with the whole FeedBack as an extra;
    // getBadges must not return null.
    if (feedback.isBecomeMayor()) {
      Intent intent = getActivityIntent(activity, "BecameMayorActivity");
      activity.startActivityForResult(intent, RequestCodeId.BECAME_MAYOR);
    } else {
      if (feedback.getBadges().size() > 0) {
        Intent intent = getActivityIntent(activity, "GotTaldenixBadgeActivity");
        intent.putExtra(ActivityUtil.KEY_FEED_BACK, feedback);
        activity.startActivityForResult(intent, RequestCodeId.TALDENIX_BADGE);
      } else {
        // false tells the caller that no screen was started, so no result for BECAME_MAYOR or
        // TALDENIX_BADGE will come back.
        result = false;
      }
    }
    return result;
  }

  /**
   * Create link
   * 
   * @param activity
   * @param link
   */
  public static void setupTipLink(final Context activity, final String link, View v) {
    v.setClickable(true);
    // Uri.parse runs on each click with the link captured at setup, not once when the listener is
    // attached.
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Uri uri = Uri.parse(link);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
      }
    });
  }

  /**
   * Add the sid parameter to the url
   * 
   * @param application
   * @param url
   */
  public static String addSID(TaldeNixApplication application, String url) {
    StringBuilder sb = new StringBuilder();
    // Inserts sid before the last "#" so the fragment stays at the end, using "&" when a "?"
    // appears anywhere in url and "?" otherwise. Example: "p?a=1#top" becomes "p?a=1&sid=S#top";
    // "p" becomes "p?sid=S".
    if (url.contains("#")) {
      int index = url.lastIndexOf('#');
      if (url.contains("?")) {
        sb.append(url.substring(0, index)).append("&sid=")
            .append(application.getSid())
            .append(url.substring(index));
        sb.toString();
      } else {
        sb.append(url.substring(0, index)).append("?sid=")
            .append(application.getSid())
            .append(url.substring(index));
        sb.toString();
      }

    } else {
      if (url.contains("?")) {
        sb.append(url).append("&sid=")
            .append(application.getSid());
        sb.toString();
      } else {
        sb.append(url).append("?sid=")
            .append(application.getSid());
        sb.toString();
      }
    }
    return sb.toString();
  }

  /**
   * check if should merge a data request for async task
   */
  public static boolean checkTaskWithoutCancel(AsyncTask<?, ?, ?> task) {
    // Same test as checkTask without the cancel attempt, so a running task is left alone and true
    // means it is still pending or running.
    return (task != null) && (task.getStatus() != AsyncTask.Status.FINISHED);
  }

  public static String generateWeixinShareStaticMap(float lat, float lon) {
    // Example: lat 31.2 and lon 121.5 put "31.2,121.5" both as the center and after the marker
    // style; %7C is the URL-encoded "|" that separates marker parameters, with zoom 13 and a
    // 150x150 image.
    return "http://ditu.google.cn/maps/api/staticmap?center=" + Float.toString(lat) + "," + Float.toString(lon) + "&zoom=13&size=150x150&maptype=roadmap&sensor=false&markers=color:red%7Clabel:C%7C" + Float.toString(lat) + "," + Float.toString(lon);
  }

  /**
   * get TD functions
   */
  public static TDFunctions getTDFunctions(Context context) {
    // Casts the application context like getRemoteResourceManager, so it throws ClassCastException
    // for any other Application type.
    return ((TaldeNixApplication) context.getApplicationContext()).getTDFunctions();
  }

  static MixPanelFunctions getMixPanel(Context context) {
    // Package-private accessor with the same cast; outside callers go through
    // registerMixpanelSuperProperties instead.
    return ((TaldeNixApplication) context.getApplicationContext()).getMixPanel();
  }

  public static void registerMixpanelSuperProperties(Context context, String key, String value) {
    MixPanelFunctions functions = getMixPanel(context);
    // Looks the functions object up again on each call and passes key and value through unchanged.
    functions.registerSuperPropeties(key, value);
  }

  public static String getAppVersionName(Context context) {
    // "unknown" is returned when the package lookup throws; the stack trace is printed and no
    // exception reaches the caller.
    String versionName = "unknown";
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0);
      versionName = info.versionName;
    } catch (NameNotFoundException ex) {
      ex.printStackTrace();
    }
    return versionName;
  }

  public static String getLocale(Context context) {
    Configuration conf = context.getResources().getConfiguration();
    // Renders the current configuration locale's name in English, e.g. a US English locale gives
    // "English (United States)".
    return conf.locale.getDisplayName(new Locale("en"));
  }

  /**
   * Returns false for users whose stored city is in a fixed list of nineteen city names, and
   * otherwise true only when the current year, month and day in the default time zone equal the
   * fixed literals.
   */
  public static boolean showStarBucksAdInValentinesDay(Context context) {
    boolean show = false;
    List<String> sb_cities = new ArrayList<String>();
    sb_cities.add("上海");
    sb_cities.add("南京");
    sb_cities.add("无锡");
    sb_cities.add("常州");
    sb_cities.add("苏州");
    sb_cities.add("泰州");
    sb_cities.add("宁波");
    sb_cities.add("南通");
    sb_cities.add("杭州");
    sb_cities.add("镇江");
    sb_cities.add("绍兴");
    sb_cities.add("金华");
    sb_cities.add("淮安");
    sb_cities.add("徐州");
    sb_cities.add("嘉兴");
    sb_cities.add("温州");
    sb_cities.add("台州");
    sb_cities.add("舟山");
    sb_cities.add("扬州");

    // contains uses equals, so the stored city must match a list entry exactly; a null city
    // matches none and goes on to the date check.
    if (sb_cities.contains(PrefUtil.getUserCity(context))) {
      return false;
    } else {
      Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
      int year = calendar.get(Calendar.YEAR);
      // Calendar.MONTH is zero-based, so the literal compared against it is one less than the
      // usual month number.
      int month = calendar.get(Calendar.MONTH);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      if (year == 2013 && month == 1 && day == 14) {
        show = true;
      }
    }

    return show;
  }

}
