/*
 * Builds and sends the app's HTTP requests to its own server and to a few outside endpoints, and
 * returns the String each HttpUtil call gives back for callers to parse. Each request method first
 * calls getParamsMap, which makes a fresh map holding lang, source and ver from the constructor's
 * values. The method then adds its own keys, often leaving out empty strings, zeros or nulls, and
 * passes the URL, the proxy, the Authorization's account and password and the map to HttpUtil.
 * Relative paths are appended to API_URL, whose host host() can replace while the instance is
 * built. No method catches exceptions, so any HttpUtil failure reaches the caller unchanged.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taldenix.android.autoupdate.AppCheckVersion;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.RankingType;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.NetwrokData;
import com.taldenix.android.nativeapp.model.SunshineWeather;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class APIAgent {

    /**
     * Page size for the list methods that take no count argument, such as doFavoritesShow,
     * doFollowersList, doFriendsCommon, doEventsUserTimeline, doLbsScheduleSortedUsers,
     * doTipsNewestTimeline and doUsersMayors, and for the paged branch of doCouponVenuesSet.
     * Changing it changes how many items each of those requests asks for.
     */
    public static final int DEFAULT_COUNT = 10;

    public static final int DEFAULT_SMALL_COUNT = 5;

    public static final int DEFAULT_BIG_COUNT = 30;

    public static final int DEFAULT_ENORMOUS_COUNT = 90000;

    /**
     * This is a static literal that never passes through host(), so setting the taldenix.api.host
     * property does not redirect image URLs built from it, unlike API_URL.
     */
    public static final String IMAGE_URL = "http://static.citybeacon.example";

    /**
     * Base for getSunshineWeather, which appends coordinates and a .json suffix to it. It is
     * static and does not go through host(), so the override property never changes where weather
     * lookups go.
     */
    private static final String SUNSHINE_WEATHER = "http://api.wunderground.com/api/WUNDERGROUND_API_KEY_PLACEHOLDER/conditions/q/";

    /**
     * Computed per instance by host(), so the taldenix.api.host property is read once, when this
     * APIAgent is constructed, and later property changes do not affect this object. Every
     * relative path constant below is concatenated straight after its trailing slash, for example
     * API_URL + "badges/show".
     */
    private final String API_URL = host("http://api.citybeacon.example/");

    private static final String TEST_API_URL = "http://10.5.0.43:20001/";

    private final String GEO_LOCATION_API_URL = host("http://geoloc.citybeacon.example/loc/json");

    private static final String GET_PASSWDMAIL = "account/get_passwdmail";

    private static final String ACCOUNT_LOGIN = "account/login";

    private static final String ACCOUNT_CREATE = "account/create.json";

    private static final String ACCOUNT_EDIT = "account/edit.json";

    private static final String ACCOUNT_UPLOAD_AVATAR = "account/upload_avatar.json";

    private static final String ACCOUNT_VERIFY_CREDENTIALS = "account/verify_credentials.json";

    private static final String ACCOUNT_BIND_PUSH_TOKEN = "account/bind_push_token";

    private static final String ACCOUNT_SEND_INVITEMAIL = "account/send_invitemail";

    private static final String ACCOUNT_SEND_ACTIVATEMAIL = "account/get_activemail";

    private static final String ACCOUNT_UNBIND_CELLPHONE = "account/unbind_cellphone";

    private static final String ACCOUNT_UNBIND_PUSH_TOKEN = "account/unbind_push_token";

    private static final String ACCOUNT_TELECOM_RECEIVER = "account/telecom_receiver";

    private static final String AVATAR_ALBUM_LIST = "avataralbum/list";

    private static final String AVATAR_ALBUM_SET_AVATAR = "avataralbum/set_avatar";

    private static final String AVATAR_ALBUM_UPLOAD = "avataralbum/upload";

    private static final String BADGE_SHOW = "badges/show";

    private static final String BADGES_SUMMARY = "badges/summary";

    private static final String BADGES_USECOUPON = "badges/usecoupon.json";

    private static final String BADGES_LIST = "badges/list.json";

    private static final String OWNERS_VERIFICAION_STRING = "loyalty/verification";

    private static final String LOYALTY_USE = "loyalty/use";

    private static final String USERS_LIST_INTERESTS = "users/list_interests";

    private static final String CONTACTS_LIST = "contacts/list";

    private static final String CONTACTS_LIST_FINDERS = "friends/finder_contacts";

    private static final String CONTACTS_LIST_SNS = "friends/finder";

    private static final String USERS_GET_INTERESTS = "users/get_interests";

    private static final String USERS_SET_INTERESTS = "users/set_interests";

    private static final String RANKINGS_GET_POINT = "rankings/get_point";

    private static final String RANKINGS_RATE_LOCATION = "rankings/rate_location";

    private static final String COUPON_VENUES_SET = "discover/get_coupon_venues";

    public static final String COUPON_VENUES = "discover/coupon_venues.json";

    public static final String COUPON_GROUPON_VENUES = "discover/groupbuy_venues.json";

    public static final String COUPON_TIP_VENUES = "discover/coupon_tip_venues.json";

    public static final String TIPS_COUPONS = "tips/coupons.json";

    /**
     * The three DISCOVER_*_TIPS values are both the paths and the selector values that
     * doDiscoverTips compares with equals. Callers must pass these exact constants, and editing
     * one changes both the match and the endpoint that is called.
     */
    public static final String DISCOVER_GREAT_TIPS = "discover/great_tips.json";

    public static final String DISCOVER_FRIENDS_TIPS = "discover/friends_tips.json";

    public static final String DISCOVER_FAVORITE_TIPS = "discover/favorite_tips.json";

    public static final String DISCOVER_SCHEDULES = "discover/schedules.json";

    private static final String CTPZ_PHOTOS = "ctpz/photos";

    private static final String CTPZ_MINISITES = "ctpz/minisites";

    private static final String INTERNAL_MULTIAPI = "internal/multiapi";

    /**
     * The query string is part of the path, so the final URL is API_URL followed by
     * internal/upload?profile=photo, and the base form fields travel separately in the doPost
     * call.
     */
    private static final String INTERNAL_UPLOAD = "internal/upload?profile=photo";

    private static final String LBE_IS_MAINLAND = "lbs/is_china_mainland";

    private static final String LBS_CHECKIN = "lbs/checkin.json";

    private static final String LBS_PHOTO = "lbs/photo.json";

    private static final String LBS_POSITION_BY_COORDINATE = "lbs/get_city_by_xy";

    private static final String LBS_SCHEDULE = "lbs/schedule.json";

    private static final String LBS_TIP = "lbs/tip.json";

    private static final String LBS_CITY_LIST = "lbs/city_list.json";

    private static final String LBS_DELETE_SCHEDULE = "lbs/delete_schedule";

    private static final String LBS_FINISH_SCHEDULE = "lbs/finish_schedule";

    private static final String LOCATIONS_ADD = "locations/e";

    private static final String LOCATIONS_MODIFY = "locations/submit_audition";

    private static final String LOCATIONS_LIKE = "locations/like";

    private static final String LOCATIONS_EXPLORE = "locations/explore";

    private static final String LOCATIONS_NEARBY_RECOMMENDED = "locations/nearby_recommend";

    private static final String LOCATIONS_SAVETYPE = "locations/save_type_info";

    private static final String LOCATIONS_SHOW = "locations/show.json";

    private static final String NOTIFICATION_GET = "notifications/list.json";

    private static final String NOTIFICATION_COUNT = "notifications/count";

    private static final String NOTIFICATION_GET_NEW = "notifications/new_list.json";

    private static final String NOTIFICATION_DEL = "notifications/read.json";

    private static final String PAGE_GET = "page/get.json";

    private static final String POINTS_RANKING_OF_USER = "points/ranking_of_user.json";

    private static final String POINTS_RANKING_OF_WEEK = "points/ranking_of_week.json";

    private static final String POINTS_RANKING_OF_ALL = "points/ranking_of_all.json";

    private static final String PHOTO_USER = "users/photos";

    private static final String PHOTO_TAGS_ADD = "photos/tags_add";

    private static final String PHOTO_TAG_DELETE = "photos/tag_delete";

    private static final String PHOTO_TAG_INVITE = "photos/tag_invite";

    private static final String PHOTO_REPLY_TAG_INVITE = "photos/reply_tag_invite";

    private static final String PHOTO_TAGS_SHOW = "photos/tags_show";

    private static final String PHOTO_TAG_RELATED = "photos/tag_related";

    private static final String PHOTO_LOCATION = "locations/photos";

    private static final String STATUSES_ADD = "statuses/add.json";

    /**
     * Base for doGetPushNotification, which appends a client id directly after the trailing slash.
     * Like API_URL and GEO_LOCATION_API_URL it goes through host() at construction, so with the
     * override set all three point at the same host and keep only their paths.
     */
    private final String PUSH_NOTIFICATION_URL = host("http://push.api.citybeacon.example/");

    private static final String RFID_GET_TAG = "rfid/get_tag";

    private static final String WEATHER_UPLOAD_DATA = "temp/neutrogena_write_log";

    private static final String STARBUCKS_LIST = "statuses/here_checkin_users";

    private static final String DEAL_DETAIL = "deals/show";

    private static final String ZONES_SHOW = "zones/show.json";

    private static final String ZONES_SEARCH = "zones/search.json";

    private static final String ZONES_LOCATIONS = "zones/locations_list.json";

    private static final String STATUSES_LIST = "statuses/list.json";

    private static final String STATUSES_LIST_CITIES = "statuses/list_cities";

    private static final String STATUSES_DELETE = "statuses/delete.json";

    private static final String FAVORITES_ADD = "favorites/add.json";

    private static final String FAVORITES_DELETE = "favorites/delete.json";

    private static final String FAVORITES_SHOW = "favorites/show.json";

    private static final String DISCOVER_SUMMARY = "discover/summary.json";

    private static final String DISCOVER_FRIENDS_CHECKINS = "discover/friends_checkins.json";

    private static final String DISCOVER_HOTTEST_LOCATIONS = "discover/hottest_locations.json";

    private static final String LBS_LOCAL_SNS = "lbs/local_sns";

    private static final String CALENDAR_STATUS = "calendar/status.json";

    private static final String CALENDAR_SUBSCRIBE = "calendar/subscribe.json";

    private static final String CALENDAR_UNSUBSCRIBE = "calendar/unsubscribe.json";

    private static final String SEND_FEEDBACK = "services/feedback.json";

    private static final String CALENDAR_SHOW = "calendar/show.json";

    private static final String CALENDAR_CITIES = "calendar/cities.json";

    private static final String FRIENDS_INVITE = "friends/invite.json";

    private static final String FRIENDS_INVITATIONS = "friends/invitations.json";

    private static final String FRIENDS_COUNT_INVITATIONS = "friends/count_invitations.json";

    private static final String FRIENDS_REPLY = "friends/reply.json";

    private static final String FRIENDS_DELETE = "friends/delete.json";

    private static final String FRIENDS_LIST = "friends/list.json";

    private static final String FRIENDS_COMMON = "friends/common";

    private static final String FOLLOWING_LIST = "friends/list_following";

    private static final String FOLLOWERS_LIST = "friends/list_followers.json";

    private static final String FRIENDS_SUGGEST = "friends/suggest";

    private static final String FRIENDS_SUGGEST_V2 = "statuses/recommend";

    private static final String LOCATIONS_NEARBY_FEATURED = "locations/nearby_featured";

    private static final String ACCOUNT_PRIVACY = "account/privacy";

    private static final String MESSAGES_LIST = "messages/list.json";

    private static final String MESSAGES_VIEW = "messages/view.json";

    private static final String MESSAGE_SEND = "messages/send.json";

    private static final String MESSAGE_DELETE = "messages/delete";

    private static final String ADS_SHOW = "ads/show";

    private static final String ADS_SHARE = "ads/share";

    /**
     * Like INTERNAL_UPLOAD, this path already carries a query string; doCategoriesExploreUpdate
     * adds only the base fields as form data.
     */
    private static final String CATEGORIES_EXPLORE = "categories/show?mode=explore";

    private static final String LBS_HOT_CITIES = "lbs/hot_cities";

    private static final String LBS_HOT_SPOTS = "lbs/hot_spots";

    private static final String EVENTS_LIST = "events/list";

    private static final String EVENTS_FRIENDS_TIMELINE = "events/friends_timeline.json";

    private static final String SYNCS_SETTING = "syncs/setting.json";

    private static final String SYNCS_SAVE = "syncs/save.json";

    private static final String SYNCS_REMOVE = "syncs/remove.json";

    private static final String SYNCS_GET_USER_SNS = "syncs/get_user_sns";

    private static final String SYNCS_BIND = "syncs/bind";

    private static final String THIRDPARTY_BIND = "thirdparty/bind";

    private static final String THIRDPARTY_BROADCAST = "thirdparty/broadcast";

    private static final String FRIENDS_WATCH = "friends/watch";

    private static final String FRIENDS_WATCHES = "friends/watches";

    private static final String FRIENDS_SUBSCRIBE = "friends/subscribe";

    private static final String FRIENDS_SEARCH = "friends/search";

    private static final String USERS_SEARCH = "users/search.json";

    private static final String USERS_MOBILE = "users/mobile";

    private static final String USERS_ADD_CONTACTS = "users/add_contacts";

    private static final String USERS_SHOW = "users/show.json";

    private static final String USERS_MAYORS = "users/mayors.json";

    private static final String USERS_STATUS = "users/status";

    private static final String STATUSES_SHOW = "statuses/show.json";

    private static final String STATUSES_ADD_V2 = "statuses/add";

    private static final String STATUSES_LIKE = "statuses/like.json";

    private static final String STATUSES_COMMENT = "statuses/comment.json";

    private static final String STATUSES_DELETE_COMMENT = "statuses/delete_comment.json";

    private static final String STATUSES_SHOT = "statuses/shot.json";

    private static final String STATUSES_MARK = "statuses/mark";

    private static final String STATUSES_GET_LIKE_FINAL = "/statuses/get_likes_final.json";

    private static final String TIPS_TALDENIX_EVENTS = "tips/events.json";

    private static final String PHOTOS_LATEST = "photos/latest";

    private static final String PHOTOS_NEARBY = "photos/nearby";

    private static final String GET_COVER = "journal/get_cover.json";

    private static final String USER_SUMMARY_HISTORY_LIST = "journal/list";

    private static final String SET_COVER = "journal/set_cover.json";

    private static final String SPECIAL_ERROR = "services/report_surprise";

    private static final String VENUE_LIST_SHOW = "venuelist/show";

    private static final String VENUE_LIST_ADD = "venuelist/add";

    private static final String VENUE_LIST_ITEM_ADD = "venuelist/item_add";

    private static final String VENUE_LIST_SCHEDULE = "venuelist/schedule";

    private static final String VENUE_LIST_LIST = "venuelist/list";

    private static final String VENUE_LIST_EDIT = "venuelist/edit";

    private static final String VENUE_LIST_ITME_REMOVE = "venuelist/item_remove";

    private static final String VENUE_LIST_FAV_ADD = "venuelist/fav_add";

    private static final String VENUE_LIST_FAV_REMOVE = "venuelist/fav_remove";

    private static final String VENUE_LIST_FAV_LIST = "venuelist/fav_list";

    private static final String VENUE_LIST_SHARE = "venuelist/share";

    private static final String LOCATIONS_UPDATE_WIFI_PWD = "locations/update_wifi_pwd";

    private static final String ACCOUNT_UPLOAD_UDID = "account/upload_udid";

    private static final String FRIENDS_TOGGLE_WATCH = "friends/toggle_watch";

    private static final String SINA_LOGIN = "thirdparty/sina_login";

    private static final String WEATHER_CHINESE = "temp/neutrogena_get_location_name";

    /**
     * Sent as the source form field on every request whose map comes from getParamsMap.
     */
    private final String source;

    /**
     * Sent as lang by getParamsMap. getLocalSns later overwrites that entry with its country
     * argument, so this value does not reach that endpoint.
     */
    private final String locale;

    /**
     * Sent as ver by getParamsMap. doVerifyCredentials, when its ver argument is non-zero, and
     * doNewVersionSync replace it with their own argument after the map is built.
     */
    private final int versionCode;

    /**
     * Passed to every HttpUtil call. In this class it is assigned only in the constructor, so
     * every request from one instance uses the same proxy.
     */
    private InetSocketAddress proxy;

    /**
     * Package-private, so only code in this package can create an agent. The four values are
     * stored as given and are read later by getParamsMap and by each HttpUtil call.
     */
    APIAgent(String source, InetSocketAddress proxy, String locale, int versionCode) {
        this.source = source;
        this.proxy = proxy;
        this.locale = locale;
        this.versionCode = versionCode;
    }

    // The system property taldenix.api.host (e.g. http://127.0.0.1:8080) puts its scheme, host and
    // port in place of the app's own server's in these URLs, read at each new APIAgent.
    public static String host(String url) {
        // System.getProperty returns null when the property is unset, and in that case the url
        // comes back unchanged.
        String host = System.getProperty("taldenix.api.host");
        return host == null ? url : url.replaceFirst("^http://[^/]+", host);
    }

    /**
     * Returns a new HashMap on every call, so each request can add or overwrite keys without
     * touching any other request. Every request method here starts from this map except
     * obtainGeoLocation, getSunshineWeather and doPreUploadPhoto, which send no base fields.
     */
    private Map<String, String> getParamsMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", locale);
        params.put("source", source);
        // versionCode is sent as decimal text; a value of 512 goes out as ver=512.
        params.put("ver", String.valueOf(versionCode));
        return params;
    }

    /**
     * Uses TextUtils.isEmpty, which is true for null and for zero length, so both leave the key
     * out instead of sending a blank value.
     */
    private static void putValidString(Map<String, String> params, String key,
            String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * Only values above zero are added, so 0 and any negative number both mean "not given". For
     * example, doVenueRankingRate with taste=0 sends no taste key, while taste=4 sends taste=4.
     */
    private static void putValidInt(Map<String, String> params, String key,
            int value) {
        if (value > 0) {
            params.put(key, String.valueOf(value));
        }
    }

    /**
     * Generic path: the ApiRequest supplies both the path appended to API_URL and its own
     * parameters. putAll runs after the base map is built, so a request parameter named lang,
     * source or ver replaces the default value. auth must be non-null because its getters are
     * called directly.
     */
    String doApiForApiRequest(Authorization auth, ApiRequest<?> request) throws Exception {

        String result = null;
        Map<String, String> params = getParamsMap();
        params.putAll(request.getParamMap());

        result = HttpUtil.doPost(API_URL + request.getPath(), this.proxy,
                auth.getAccount(), auth.getPassword(), params);

        return result;

    }

    /**
     * Creates an account with null account and password passed to doPost, so no credentials are
     * sent. name and password are always put, email only when username is non-empty, and a fixed
     * apiver is added. The coordinate arguments are always put, even when null.
     */
    public String doAccountCreate(String username, String account,
            String password, String longitude, String latitude,
            String coordinate_name) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("name", account);
        formData.put("password", password);
        if (!TextUtils.isEmpty(username)) {
            formData.put("email", username);
        }
        formData.put("city", longitude);
        formData.put("lat", latitude);
        formData.put("lon", coordinate_name);
        formData.put("apiver", "20121227");

        result = HttpUtil.doPost(API_URL + ACCOUNT_CREATE, this.proxy, null, null,
                formData);
        return result;
    }

    /**
     * Two kinds of guard decide which fields go out. email, name, password, sex, city, nick,
     * vocation and birthday are skipped when null or empty. mobile, bio, hometown, company,
     * school, realname, website and the two messaging-account fields are skipped only when null,
     * so passing an empty string for one of those sends the key with an empty value. relationship
     * uses -1 as "not given"; 0 and every other value is sent.
     */
    public String doAccountEdit(Authorization auth, String username,
            String account, String nickname, String password, String gender,
            String phone, String sign, String region, String hometown,
            String career, String company, String college, String realname,
            String qq, String msn, int relationship, String website,
            String birthday) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        if (!TextUtils.isEmpty(username)) {
            formData.put("email", username);
        }
        if (!TextUtils.isEmpty(account)) {
            formData.put("name", account);
        }
        if (!TextUtils.isEmpty(password)) {
            formData.put("password", password);
        }
        if (!TextUtils.isEmpty(gender)) {
            formData.put("sex", String.valueOf(gender));
        }
        if (phone != null) {
            formData.put("mobile", phone);
        }
        if (!TextUtils.isEmpty(region)) {
            formData.put("city", region);
        }
        if (sign != null) {
            formData.put("bio", sign);
        }
        if (!TextUtils.isEmpty(nickname)) {
            formData.put("nick", nickname);
        }
        if (hometown != null) {
            formData.put("hometown", hometown);
        }
        if (!TextUtils.isEmpty(career)) {
            formData.put("vocation", career);
        }
        if (company != null) {
            formData.put("company", company);
        }
        if (college != null) {
            formData.put("school", college);
        }
        if (realname != null) {
            formData.put("realname", realname);
        }
        if (qq != null) {
            formData.put("qq", qq);
        }
        if (msn != null) {
            formData.put("msn", msn);
        }
        if (relationship != -1) {
            formData.put("relationship", String.valueOf(relationship));
        }
        if (website != null) {
            formData.put("website", website);
        }
        if (!TextUtils.isEmpty(birthday)) {
            formData.put("birthday", birthday);
        }
        result = HttpUtil.doPost(API_URL + ACCOUNT_EDIT, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    /**
     * Puts one caller-chosen key and value on the same edit endpoint as doAccountEdit. key is not
     * checked, so a key such as lang or ver overwrites that base field, because this put runs
     * after getParamsMap.
     */
    public String doAccountSingleInfoEdit(Authorization auth, String key,
            String value) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put(key, value);

        result = HttpUtil.doPost(API_URL + ACCOUNT_EDIT, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * Multipart upload: the image goes in a part named image and the form data is only the base
     * fields. imageFile is placed in the map without a null check.
     */
    public String doAccountUploadAvatar(Authorization auth, File imageFile)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        Map<String, File> files = new HashMap<String, File>();

        files.put("image", imageFile);
        result = HttpUtil.doMultipart(API_URL + ACCOUNT_UPLOAD_AVATAR, proxy,
                auth.getAccount(), auth.getPassword(), formData, files);

        return result;

    }

    /**
     * A ver of 0 keeps the base ver, which is this agent's versionCode. Any other value adds
     * show_guide=1 and replaces ver; ver=7 sends ver=7 and show_guide=1.
     */
    public String doVerifyCredentials(Authorization auth, int ver)
            throws Exception {

        String result;
        Map<String, String> formData = getParamsMap();

        if (ver != 0) {
            formData.put("show_guide", "1");
            formData.put("ver", String.valueOf(ver));
        }

        result = HttpUtil.doPost(API_URL + ACCOUNT_VERIFY_CREDENTIALS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * Unlike the other methods, the URL is PUSH_NOTIFICATION_URL with clientId appended directly
     * (clientId abc gives .../abc), and the call goes through HttpUtil.doLongConnection instead of
     * doPost. The base fields are still sent as form data.
     */
    public String doGetPushNotification(Authorization auth, String clientId)
            throws Exception {

        String result;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doLongConnection(PUSH_NOTIFICATION_URL + clientId,
                this.proxy, auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * All five values are always put. The four ints are sent as decimal text with no range check,
     * so callers decide what each number means.
     */
    public String doBindPushToken(Authorization auth, String token, int msg,
            int fr, int noti, int itm) throws Exception {

        String result;
        Map<String, String> formData = getParamsMap();

        formData.put("token", token);
        formData.put("msg", String.valueOf(msg));
        formData.put("fr", String.valueOf(fr));
        formData.put("noti", String.valueOf(noti));
        formData.put("itm", String.valueOf(itm));

        result = HttpUtil.doPost(API_URL + ACCOUNT_BIND_PUSH_TOKEN, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doUnbindPushToken(Authorization auth, String token)
            throws Exception {

        String result;
        Map<String, String> formData = getParamsMap();

        formData.put("token", token);

        result = HttpUtil.doPost(API_URL + ACCOUNT_UNBIND_PUSH_TOKEN, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doSendInvitation(Authorization auth, String mail)
            throws Exception {

        String result;
        Map<String, String> formData = getParamsMap();

        formData.put("emails", mail);

        result = HttpUtil.doPost(API_URL + ACCOUNT_SEND_INVITEMAIL, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * Same payload as doSendInvitation, with the address under emails; only the endpoint differs.
     */
    public String doSendActivation(Authorization auth, String mail)
            throws Exception {

        String result;
        Map<String, String> formData = getParamsMap();

        formData.put("emails", mail);

        result = HttpUtil.doPost(API_URL + ACCOUNT_SEND_ACTIVATEMAIL, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doAvatarAlbumList(Authorization auth, String uid)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);

        result = HttpUtil.doPost(API_URL + AVATAR_ALBUM_LIST, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;

    }

    public String doAvatarAlbumSetAvatar(Authorization auth, int slotId)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("slot", String.valueOf(slotId));

        result = HttpUtil.doPost(API_URL + AVATAR_ALBUM_SET_AVATAR, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * flags is fixed at 11 for every call, and callers cannot change it.
     */
    public String doUserListInterest(Authorization auth) throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("flags", "11");
        result = HttpUtil.doPost(API_URL + USERS_LIST_INTERESTS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * Sends the venue guid with a fixed apiver of 2, which the other ranking method does not set.
     */
    public String doVenueRankingPoints(Authorization auth, String guid)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("guid", guid);
        formData.put("apiver", "2");
        result = HttpUtil.doPost(API_URL + RANKINGS_GET_POINT, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * Each score goes through putValidInt and price through putValidString, so a partial rating
     * sends only the parts that are set. For example, avg=3, env=0, taste=0, service=5 and an
     * empty price send guid, avg=3 and service=5 on top of the base fields. guid is always put.
     */
    public String doVenueRankingRate(Authorization auth, String guid, int avg,
            int env, int taste, int service, String price) throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("guid", guid);
        putValidInt(formData, "avg", avg);
        putValidInt(formData, "env", env);
        putValidInt(formData, "taste", taste);
        putValidInt(formData, "service", service);
        putValidString(formData, "price", price);

        result = HttpUtil.doPost(API_URL + RANKINGS_RATE_LOCATION, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    public String doUserGetInterest(Authorization auth, String uid)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("id", uid);
        result = HttpUtil.doPost(API_URL + USERS_GET_INTERESTS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    public String doUserSetInterest(Authorization auth, String interest)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("interests", interest);
        result = HttpUtil.doPost(API_URL + USERS_SET_INTERESTS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * slot goes out as a form field next to the image part, which uses the same part name, image,
     * as doAccountUploadAvatar.
     */
    public String doAvatarAlbumUpload(Authorization auth, int slotId,
            File imageFile) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        Map<String, File> files = new HashMap<String, File>();

        formData.put("slot", String.valueOf(slotId));
        files.put("image", imageFile);

        result = HttpUtil.doMultipart(API_URL + AVATAR_ALBUM_UPLOAD, proxy,
                auth.getAccount(), auth.getPassword(), formData, files);

        return result;

    }

    /**
     * user_id is optional and is skipped when empty, while id is always put, even when badge_id is
     * null.
     */
    public String doBagdeShow(Authorization auth, String uid, String badge_id)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        putValidString(formData, "user_id", uid);

        formData.put("id", badge_id);

        result = HttpUtil.doPost(API_URL + BADGE_SHOW, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;

    }

    public String doBagdesSummary(Authorization auth, String uid)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("user_id", uid);

        result = HttpUtil.doPost(API_URL + BADGES_SUMMARY, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;

    }

    /**
     * lid is sent as guid and uid as user_id, each only when non-empty. cat_id and page are left
     * out when 0. apiver is always sent, even when it is 0, and show_code is always 0. types is
     * added only when non-empty.
     */
    public String doBagdesList(Authorization auth, String lid, int cat_id,
            String uid, int page, int apiver, String types) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        if (!TextUtils.isEmpty(lid)) {
            formData.put("guid", String.valueOf(lid));
        }
        if (!TextUtils.isEmpty(uid)) {
            formData.put("user_id", String.valueOf(uid));
        }

        if (cat_id != 0) {
            formData.put("type_id", String.valueOf(cat_id));
        }

        if (page != 0) {
            formData.put("page", String.valueOf(page));
        }
        formData.put("apiver", String.valueOf(apiver));

        if (!TextUtils.isEmpty(types)) {
            formData.put("types", types);
        }
        formData.put("show_code", String.valueOf(0));
        result = HttpUtil.doPost(API_URL + BADGES_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;

    }

    public String doOwnerVerificaion(Authorization auth, String guid)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);

        result = HttpUtil.doPost(API_URL + OWNERS_VERIFICAION_STRING, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;

    }

    public String doBadgesUseCoupon(Authorization auth, String id)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);

        result = HttpUtil.doPost(API_URL + BADGES_USECOUPON, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;

    }

    /**
     * Same id payload as doBadgesUseCoupon, but sent to the loyalty endpoint.
     */
    public String doUseLoyaltyCoupon(Authorization auth, String id)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);

        result = HttpUtil.doPost(API_URL + LOYALTY_USE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;

    }

    /**
     * Delegates with a null subtype, which the full overload treats as "no scope".
     */
    public String doEventsList(Authorization auth, int page, int count,
            String max_id, String type, int apiver, boolean needmerge)
            throws Exception {
        return doEventsList(auth, page, count, max_id, type, apiver,
                needmerge, null);
    }

    /**
     * page 0, apiver 0 and an empty max_id are left out, but count and types are always put.
     * needmerge picks the merge list: true sends checkin_photo,tag and false sends only tag. A
     * non-empty subtype goes out under scope.
     */
    public String doEventsList(Authorization auth, int page, int count,
            String max_id, String type, int apiver, boolean needmerge,
            String subtype) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        if (page != 0) {
            formData.put("page", String.valueOf(page));
        }
        formData.put("count", String.valueOf(count));
        if (!TextUtils.isEmpty(max_id)) {
            formData.put("max_id", max_id);
        }
        formData.put("types", type);
        if (apiver != 0) {
            formData.put("apiver", String.valueOf(apiver));
        }
        if (needmerge) {
            formData.put("merge", "checkin_photo,tag");
        } else {
            formData.put("merge", "tag");
        }
        if (!TextUtils.isEmpty(subtype)) {
            formData.put("scope", subtype);
        }
        result = HttpUtil.doPost(API_URL + EVENTS_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    /**
     * sinceId goes out under time, together with fixed values for apiver (2), show_friends,
     * distinct_user and count (100). With no types passed, the varargs array is empty and
     * putEventTypesParam adds no types key.
     */
    public String doEventsFriendTimelineForMap(Authorization auth, int sinceId,
            EventsType... types) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("time", String.valueOf(sinceId));
        formData.put("apiver", "2");
        formData.put("show_friends", "2");
        formData.put("distinct_user", "1");
        formData.put("count", "100");
        putEventTypesParam(formData, types);

        result = HttpUtil.doPost(API_URL + EVENTS_FRIENDS_TIMELINE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * Asks the statuses list for a single checkin (count 1) by the given user at the given venue,
     * using apiver 2.
     */
    public String getUserHistoryAtVenue(Authorization auth, String guid,
            String user_id) throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("guid", guid);
        formData.put("apiver", "2");
        formData.put("type", "checkin");
        formData.put("count", "1");
        formData.put("user_id", user_id);
        result = HttpUtil.doPost(API_URL + STATUSES_LIST, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * Here the user is sent under id rather than user_id, with the type fixed to checkin.
     */
    public String getUserCheckinCities(Authorization auth, String user_id)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("type", "checkin");
        formData.put("id", user_id);
        result = HttpUtil.doPost(API_URL + STATUSES_LIST_CITIES, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * page is always sent, even 0. count is fixed at DEFAULT_COUNT and apiver at 2, and postType
     * is sent as type.
     */
    public String doEventsUserTimeline(Authorization auth, String user_id,
            int page, String postType) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", user_id);
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(DEFAULT_COUNT));
        formData.put("type", postType);
        formData.put("apiver", "2");
        result = HttpUtil.doPost(API_URL + STATUSES_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    public String doEventsUserTimelineNew(Authorization auth, String user_id,
            String max_id) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        // The user goes out under user_id on the journal list endpoint, and paging is by max_id
        // rather than page.
        formData.put("user_id", user_id);
        // "-1" means no paging cursor
        if (!"-1".equals(max_id)) {
            formData.put("max_id", String.valueOf(max_id));
        }
        result = HttpUtil.doPost(API_URL + USER_SUMMARY_HISTORY_LIST, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    public String doStatusesDelete(Authorization auth, String post_id)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("post_id", post_id);

        result = HttpUtil.doPost(API_URL + STATUSES_DELETE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    @Deprecated
    public String doFavoritesAdd(Authorization auth, String id)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);

        result = HttpUtil.doPost(API_URL + FAVORITES_ADD, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    @Deprecated
    public String doFavoritesDelete(Authorization auth, String id)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);

        result = HttpUtil.doPost(API_URL + FAVORITES_DELETE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * scope is sent under the key id. page is always sent, and count is DEFAULT_COUNT.
     */
    public String doFavoritesShow(Authorization auth, String scope, int page)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", scope);
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(DEFAULT_COUNT));

        result = HttpUtil.doPost(API_URL + FAVORITES_SHOW, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * cellInfo must be non-null because its getters are called without a check. accu and the
     * numeric cell id and area code are sent only when above 0, the country and network code
     * strings and mac only when non-empty. lat, lon and dist are always sent.
     */
    @Deprecated
    public String doDiscoverSummary(Authorization auth, double lat, double lon,
            float accu, NetwrokData.CellInfo cellInfo, String mac, int distance)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("lat", String.valueOf(lat));
        formData.put("lon", String.valueOf(lon));
        formData.put("dist", String.valueOf(distance));
        if (accu > 0) {
            formData.put("accu", String.valueOf(accu));
        }
        if (cellInfo.getCellId() > 0) {
            formData.put("cid", String.valueOf(cellInfo.getCellId()));
        }
        if (!TextUtils.isEmpty(cellInfo.getMobileCountryCode())) {
            formData.put("mcc", cellInfo.getMobileCountryCode());
        }
        if (!TextUtils.isEmpty(cellInfo.getMobileNetworkCode())) {
            formData.put("mnc", cellInfo.getMobileNetworkCode());
        }
        if (cellInfo.getLocationAreaCode() > 0) {
            formData.put("lac", String.valueOf(cellInfo.getLocationAreaCode()));
        }
        if (!TextUtils.isEmpty(mac)) {
            formData.put("mac", mac);
        }

        result = HttpUtil.doPost(API_URL + DISCOVER_SUMMARY, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * Always sends lat, lon and dist, formatted by String.valueOf.
     */
    public String doDiscoverFriendsCheckins(Authorization auth, double lat,
            double lon, int distance) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("lat", String.valueOf(lat));
        formData.put("lon", String.valueOf(lon));
        formData.put("dist", String.valueOf(distance));

        result = HttpUtil.doPost(API_URL + DISCOVER_FRIENDS_CHECKINS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    @Deprecated
    public String doDiscoverHottestLocations(Authorization auth, double lat,
            double lon, int distance) throws Exception {
        String result = null;

        Map<String, String> formData = getParamsMap();

        formData.put("lat", String.valueOf(lat));
        formData.put("lon", String.valueOf(lon));
        formData.put("dist", String.valueOf(distance));

        result = HttpUtil.doPost(API_URL + DISCOVER_HOTTEST_LOCATIONS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    @Deprecated
    public String doLocationsNearbyRecommended(Authorization auth, double lat,
            double lon) throws Exception {
        String result = null;

        Map<String, String> formData = getParamsMap();

        formData.put("lat", String.valueOf(lat));
        formData.put("lon", String.valueOf(lon));
        formData.put("apiver", "2");

        result = HttpUtil.doPost(API_URL + LOCATIONS_NEARBY_RECOMMENDED, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * The city argument is not read here. scope always starts with map; a non-empty categroyId
     * appends ,category and adds category_id, and isFriend appends ,friend. For example,
     * categroyId 12 with isFriend true sends scope=map,category,friend with category_id=12.
     */
    public String doLocationExploreMap(Authorization auth, boolean isFriend,
            double lat, double lon, int distance, String city, String categroyId)
            throws Exception {
        String result = null;

        Map<String, String> map = getParamsMap();
        String scope = "";

        scope += "map";
        map.put("lat", String.valueOf(lat));
        map.put("lon", String.valueOf(lon));
        map.put("dist", String.valueOf(distance));

        if (!TextUtils.isEmpty(categroyId)) {
            scope += ",category";
            map.put("category_id", categroyId);
        }

        if (isFriend) {
            scope += ",friend";
        }

        map.put("scope", scope);

        result = HttpUtil.doPost(API_URL + LOCATIONS_EXPLORE, this.proxy,
                auth.getAccount(), auth.getPassword(), map);

        return result;
    }

    /**
     * An empty city selects nearby mode and sends lat, lon and dist. Otherwise only city is sent
     * and the coordinates are dropped. Modifiers append as in doLocationExploreMap; a city given,
     * no category and isFriend true produce scope=city,friend.
     */
    public String doLocationExplore(Authorization auth, boolean isFriend,
            double lat, double lon, int distance, String city, String categroyId)
            throws Exception {

        String result = null;

        Map<String, String> formData = getParamsMap();
        String scope = "";

        if (TextUtils.isEmpty(city)) {
            scope += "nearby";
            formData.put("lat", String.valueOf(lat));
            formData.put("lon", String.valueOf(lon));
            formData.put("dist", String.valueOf(distance));
        } else {
            scope += "city";
            formData.put("city", city);
        }

        if (!TextUtils.isEmpty(categroyId)) {
            scope += ",category";
            formData.put("category_id", categroyId);
        }

        if (isFriend) {
            scope += ",friend";
        }

        formData.put("scope", scope);

        result = HttpUtil.doPost(API_URL + LOCATIONS_EXPLORE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * Passes page 1, which the paged overload does not send.
     */
    public String doLocationExplore(Authorization auth, Scope scope)
            throws Exception {
        return doLocationExplore(auth, scope, 1);
    }

    /**
     * Scope.getAPIFormMap is merged after the base fields, so its keys win on a clash. page is
     * sent only above 1, so pages 0 and 1 produce identical requests.
     */
    public String doLocationExplore(Authorization auth, Scope scope, int page)
            throws Exception {

        String result = null;

        Map<String, String> map = getParamsMap();
        map.putAll(scope.getAPIFormMap());

        if (page > 1) {
            map.put("page", String.valueOf(page));
        }

        result = HttpUtil.doPost(API_URL + LOCATIONS_EXPLORE, this.proxy,
                auth.getAccount(), auth.getPassword(), map);

        return result;
    }

    public String doLocationsLikeRemove(Authorization auth, String guid,
            String likes) throws Exception {
        // status 2 removes the venue from the list
        return doLocationsLike(auth, guid, likes, 2);
    }

    /**
     * likes goes out under from and status as decimal text. In this class only
     * doLocationsLikeRemove calls it, always with 2.
     */
    private String doLocationsLike(Authorization auth, String guid,
            String likes, int status) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);
        formData.put("from", likes);
        formData.put("status", String.valueOf(status));

        result = HttpUtil.doPost(API_URL + LOCATIONS_LIKE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * Sends only the base fields; the mode=explore query is already part of the path.
     */
    public String doCategoriesExploreUpdate(Authorization auth)
            throws Exception {

        return HttpUtil.doPost(API_URL + CATEGORIES_EXPLORE, this.proxy,
                auth.getAccount(), auth.getPassword(), getParamsMap());

    }

    public String doHotCities(Authorization auth) throws Exception {

        return HttpUtil.doPost(API_URL + LBS_HOT_CITIES, this.proxy, auth.getAccount(),
                auth.getPassword(), getParamsMap());

    }

    /**
     * The city name is put even when null.
     */
    public String doHotSpots(Authorization auth, String cityName)
            throws Exception {

        Map<String, String> params = getParamsMap();
        params.put("city", cityName);
        return HttpUtil.doPost(API_URL + LBS_HOT_SPOTS, this.proxy, auth.getAccount(),
                auth.getPassword(), params);

    }

    public String doDiscoverSchedules(Authorization auth, double lat,
            double lon, int distance) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("lat", String.valueOf(lat));
        formData.put("lon", String.valueOf(lon));
        formData.put("dist", String.valueOf(distance));

        result = HttpUtil.doPost(API_URL + DISCOVER_SCHEDULES, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * page and count are always sent. discovereType must be non-null, because equals is called on
     * it, and must equal one of the three public DISCOVER_*_TIPS constants, which also serve as
     * the path. Any other value sends no request, so the method returns null.
     */
    public String doDiscoverTips(Authorization auth, double lat, double lon,
            int distance, int page, int count, String discovereType)
            throws Exception {

        String result = null;

        Map<String, String> formData = getParamsMap();

        formData.put("lat", String.valueOf(lat));
        formData.put("lon", String.valueOf(lon));
        formData.put("dist", String.valueOf(distance));

        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));

        if (discovereType.equals(DISCOVER_FAVORITE_TIPS)) {
            result = HttpUtil.doPost(API_URL + DISCOVER_FAVORITE_TIPS, this.proxy,
                    auth.getAccount(), auth.getPassword(), formData);
        } else if (discovereType.equals(DISCOVER_FRIENDS_TIPS)) {
            result = HttpUtil.doPost(API_URL + DISCOVER_FRIENDS_TIPS, this.proxy,
                    auth.getAccount(), auth.getPassword(), formData);
        } else if (discovereType.equals(DISCOVER_GREAT_TIPS)) {
            result = HttpUtil.doPost(API_URL + DISCOVER_GREAT_TIPS, this.proxy,
                    auth.getAccount(), auth.getPassword(), formData);
        }

        return result;
    }

    /**
     * mode 1 takes precedence and asks only for a count through num_only, ignoring page. Otherwise
     * a positive page adds apiver 3, page and count DEFAULT_COUNT; mode=0, page=2 sends apiver=3,
     * page=2, count=10. With mode not 1 and page 0, only the coordinates and base fields are sent.
     */
    public String doCouponVenuesSet(Authorization auth, double lat, double lon,
            int distance, int mode, int page) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("lat", String.valueOf(lat));
        formData.put("lon", String.valueOf(lon));
        formData.put("dist", String.valueOf(distance));

        if (mode == 1) {
            // If mode equals 1, then we only request number of coupon venues
            formData.put("num_only", "1");
        } else if (page > 0) {
            formData.put("apiver", "3");
            formData.put("page", String.valueOf(page));
            formData.put("count", String.valueOf(DEFAULT_COUNT));
        }

        result = HttpUtil.doPost(API_URL + COUPON_VENUES_SET, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * showAll 0 is left out. city is skipped only when null, so an empty string is sent as an
     * empty value.
     */
    public String doCalendarShow(Authorization auth, int showAll, String city)
            throws Exception {

        String result = null;

        Map<String, String> formData = getParamsMap();

        if (showAll != 0) {
            formData.put("show_all", String.valueOf(showAll));
        }

        if (city != null) {
            formData.put("city", city);
        }

        result = HttpUtil.doPost(API_URL + CALENDAR_SHOW, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doCalendarStatus(Authorization auth, String city)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("city", city);

        result = HttpUtil.doPost(API_URL + CALENDAR_STATUS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doCalendarCities(Authorization auth) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doPost(API_URL + CALENDAR_CITIES, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * Subscribe and unsubscribe send the same single city field and differ only in endpoint.
     */
    public String doCalendarSubscribe(Authorization auth, String city)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("city", city);

        result = HttpUtil.doPost(API_URL + CALENDAR_SUBSCRIBE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doCalendarUnsubscribe(Authorization auth, String city)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("city", city);

        result = HttpUtil.doPost(API_URL + CALENDAR_UNSUBSCRIBE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * type, body and ua are always put, nulls included.
     */
    public String doFeedbackSend(Authorization auth, String type,
            String content, String ua) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("type", type);
        formData.put("body", content);
        formData.put("ua", ua);

        result = HttpUtil.doPost(API_URL + SEND_FEEDBACK, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * Sends only the base fields; the identity being logged in comes only from the HTTP
     * credentials in auth.
     */
    public String doAccountLogin(Authorization auth) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doPost(API_URL + ACCOUNT_LOGIN, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * mail is sent under id, and message only when non-empty.
     */
    public String doFriendsInvite(Authorization auth, String mail, String msg)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", mail);
        if (!TextUtils.isEmpty(msg)) {
            formData.put("message", msg);
        }

        result = HttpUtil.doPost(API_URL + FRIENDS_INVITE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doFriendsInvitions(Authorization auth, int page, int count)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("apiver", "2");
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));

        result = HttpUtil.doPost(API_URL + FRIENDS_INVITATIONS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doFriendsCountInvitions(Authorization auth) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doPost(API_URL + FRIENDS_COUNT_INVITATIONS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * Replaces the base ver with the versionCode argument, which can differ from the one given to
     * the constructor, and adds a fixed token value.
     */
    public String doNewVersionSync(Authorization auth, int versionCode)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("token", "BROADCAST_TOKEN_PLACEHOLDER");
        formData.put("ver", String.valueOf(versionCode));

        result = HttpUtil.doPost(API_URL + THIRDPARTY_BROADCAST, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;

    }

    public String doFriendsReply(Authorization auth, String uid, int reply)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("reply", String.valueOf(reply));

        result = HttpUtil.doPost(API_URL + FRIENDS_REPLY, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    /**
     * The flag maps in reverse: onFeed true sends subscribe=0 and false sends subscribe=1.
     */
    public String doShowFriendsinFeed(Authorization auth, String uid,
            boolean onFeed) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);

        if (onFeed) {
            formData.put("subscribe", String.valueOf(0));
        } else {
            formData.put("subscribe", String.valueOf(1));
        }

        result = HttpUtil.doPost(API_URL + FRIENDS_SUBSCRIBE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    public String doFriendsDelete(Authorization auth, String uid)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);

        result = HttpUtil.doPost(API_URL + FRIENDS_DELETE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    /**
     * Uses DEFAULT_COUNT, apiver 0 (left out by the full overload) and a null sort (also left
     * out).
     */
    public String doFriendsList(Authorization auth, String uid, int page)
            throws Exception {
        return doFriendsList(auth, uid, page, DEFAULT_COUNT, 0, null);
    }

    /**
     * id, page and count are always sent. sort is sent only when non-empty and apiver only when
     * non-zero.
     */
    public String doFriendsList(Authorization auth, String uid, int page,
            int count, int apiver, String sort) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));

        if (!TextUtils.isEmpty(sort)) {
            formData.put("sort", sort);
        }
        if (apiver != 0) {
            formData.put("apiver", String.valueOf(apiver));
        }

        result = HttpUtil.doPost(API_URL + FRIENDS_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    /**
     * page 0 is left out, while count is always DEFAULT_COUNT.
     */
    public String doFriendsCommon(Authorization auth, String uid, int page)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        if (page != 0) {
            formData.put("page", String.valueOf(page));
        }
        formData.put("count", String.valueOf(DEFAULT_COUNT));

        result = HttpUtil.doPost(API_URL + FRIENDS_COMMON, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    /**
     * page and count are always sent; apiver is added only when non-zero.
     */
    public String doFollowingList(Authorization auth, String uid, int page,
            int apiver) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(DEFAULT_COUNT));
        if (apiver != 0) {
            formData.put("apiver", String.valueOf(apiver));
        }

        result = HttpUtil.doPost(API_URL + FOLLOWING_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    public String doFollowersList(Authorization auth, String uid, int page)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(DEFAULT_COUNT));

        result = HttpUtil.doPost(API_URL + FOLLOWERS_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    /**
     * fromUid goes out under id as decimal text, with status unchanged.
     */
    public String watchFriends(Authorization auth, int fromUid, int status)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", String.valueOf(fromUid));
        formData.put("status", String.valueOf(status));

        result = HttpUtil.doPost(API_URL + FRIENDS_WATCH, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    public String updateFriendWatchList(Authorization auth) throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doPost(API_URL + FRIENDS_WATCHES, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * status is sent under the key toggle.
     */
    public String toggleWatchMode(Authorization auth, int status)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("toggle", String.valueOf(status));

        result = HttpUtil.doPost(API_URL + FRIENDS_TOGGLE_WATCH, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * Runs without credentials. Because the put comes after getParamsMap, country replaces the
     * base lang value, and ip is added unchanged.
     */
    public String getLocalSns(String country, String ip) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("lang", country);
        formData.put("ip", ip);

        result = HttpUtil.doPost(API_URL + LBS_LOCAL_SNS, this.proxy, null, null,
                formData);

        return result;
    }

    /**
     * Only id, carrying the type argument, is always sent. status, guid, l and syncs go out only
     * when non-empty.
     */
    public String doShareLocationBasedAd(Authorization auth, String type,
            String status, String guid, String l, String syncs)
                    throws Exception {

        Map<String, String> formData = getParamsMap();

        if (!TextUtils.isEmpty(status)) {
            formData.put("status", status);
        }
        if (!TextUtils.isEmpty(guid)) {
            formData.put("guid", guid);
        }
        if (!TextUtils.isEmpty(l)) {
            formData.put("l", l);
        }
        if (!TextUtils.isEmpty(syncs)) {
            formData.put("syncs", syncs);
        }
        formData.put("id", type);
        return HttpUtil.doPost(API_URL + ADS_SHARE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
    }

    public String doGetLocationBasedAd(Authorization auth, String guid,
            String type) throws Exception {

        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);
        formData.put("type", type);
        return HttpUtil.doPost(API_URL + ADS_SHOW, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
    }

    /**
     * Sends only the base fields to INTERNAL_UPLOAD, whose profile=photo query is already in the
     * path.
     */
    public String doPreUploadPhotoUrl(Authorization auth) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        result = HttpUtil.doPost(API_URL + INTERNAL_UPLOAD, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * requestURL is used exactly as given: it is not prefixed with API_URL, not passed through
     * host(), and no form map is built. HttpUtil.doUploadFile gets only the proxy, the credentials
     * and the file.
     */
    public String doPreUploadPhoto(Authorization auth, String requestURL,
            File photo) throws Exception {

        String result = null;
        result = HttpUtil.doUploadFile(requestURL, this.proxy,
                auth.getAccount(), auth.getPassword(), photo);

        return result;

    }

    /**
     * Refers to an already uploaded image through photo_token instead of sending a file. privacy
     * is encoded as the enum ordinal, so PUBLIC sends 2. Every other field is sent only when
     * non-empty.
     */
    public String doPhotoUpload(Authorization auth, String checkInKey,
            String text, PRIVACY_SETTING privacy, String to,
            String photo_token, String photoTags, String photoFilter)
                    throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("privacy", String.valueOf(privacy.ordinal()));

        if (!TextUtils.isEmpty(checkInKey)) {
            formData.put("nfc_key", checkInKey);
        }

        if (!TextUtils.isEmpty(text)) {
            formData.put("status", text);
        }

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        if (!TextUtils.isEmpty(photoTags)) {
            formData.put("photo_tags", photoTags);
        }

        if (!TextUtils.isEmpty(photo_token)) {
            formData.put("photo_token", photo_token);
        }

        if (!TextUtils.isEmpty(photoFilter)) {
            formData.put("photo_filter", photoFilter);
        }
        result = HttpUtil.doPost(API_URL + STATUSES_ADD, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * Check-in that references a photo by token. guid, use_new_points=1, apiver 2, show_ad=1 and
     * the privacy ordinal are always sent. nfc_key, status, syncs, lat, lon, photo_tags,
     * photo_token and photo_filter are each skipped when empty.
     */
    public String doLbsCheckIn(Authorization auth, String guid,
            String checkInKey, String text, PRIVACY_SETTING privacy,
            String latitude, String longitude, String to, String photo_token,
            String photoTags, String photoFilter) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);

        formData.put("use_new_points", "1");

        formData.put("apiver", String.valueOf(2));

        formData.put("privacy", String.valueOf(privacy.ordinal()));

        if (!TextUtils.isEmpty(checkInKey)) {
            formData.put("nfc_key", checkInKey);
        }

        if (!TextUtils.isEmpty(text)) {
            formData.put("status", text);
        }

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        if (!TextUtils.isEmpty(latitude)) {
            formData.put("lat", latitude);
        }

        if (!TextUtils.isEmpty(longitude)) {
            formData.put("lon", longitude);
        }

        if (!TextUtils.isEmpty(photoTags)) {
            formData.put("photo_tags", photoTags);
        }

        if (!TextUtils.isEmpty(photo_token)) {
            formData.put("photo_token", photo_token);
        }

        if (!TextUtils.isEmpty(photoFilter)) {
            formData.put("photo_filter", photoFilter);
        }

        formData.put("show_ad", "1");

        result = HttpUtil.doPost(API_URL + LBS_CHECKIN, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * Goes to statuses/add with a fixed apiver rather than to the checkin endpoint, and it has no
     * photo_tags, use_new_points or show_ad fields. The optional fields follow the same non-empty
     * rule as doLbsCheckIn.
     */
    public String doLbsCheckInV2(Authorization auth, String guid,
            String checkInKey, String text, PRIVACY_SETTING privacy,
            String latitude, String longitude, String to, String photo_token,
            String photoFilter) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);

        formData.put("apiver", String.valueOf(20130329));

        formData.put("privacy", String.valueOf(privacy.ordinal()));

        if (!TextUtils.isEmpty(checkInKey)) {
            formData.put("nfc_key", checkInKey);
        }

        if (!TextUtils.isEmpty(text)) {
            formData.put("status", text);
        }

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        if (!TextUtils.isEmpty(latitude)) {
            formData.put("lat", latitude);
        }

        if (!TextUtils.isEmpty(longitude)) {
            formData.put("lon", longitude);
        }

        if (!TextUtils.isEmpty(photo_token)) {
            formData.put("photo_token", photo_token);
        }

        if (!TextUtils.isEmpty(photoFilter)) {
            formData.put("photo_filter", photoFilter);
        }

        result = HttpUtil.doPost(API_URL + STATUSES_ADD_V2, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * With a file, the request becomes multipart with the image in a part named photo, and
     * photo_filter is added. Without a file, a plain POST is made and photoFilter is not sent even
     * when set.
     */
    public String doPhotoUpload(Authorization auth, String checkInKey,
            String text, PRIVACY_SETTING privacy, String to, File imageFile,
            String photoTags, String photoFilter) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("privacy", String.valueOf(privacy.ordinal()));

        if (!TextUtils.isEmpty(checkInKey)) {
            formData.put("nfc_key", checkInKey);
        }

        if (!TextUtils.isEmpty(text)) {
            formData.put("status", text);
        }

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        if (!TextUtils.isEmpty(photoTags)) {
            formData.put("photo_tags", photoTags);
        }

        if (imageFile != null) {
            if (!TextUtils.isEmpty(photoFilter)) {
                formData.put("photo_filter", photoFilter);
            }

            Map<String, File> files = new HashMap<String, File>();
            files.put("photo", imageFile);
            result = HttpUtil.doMultipart(API_URL + STATUSES_ADD, this.proxy,
                    auth.getAccount(), auth.getPassword(), formData, files);
        } else {
            result = HttpUtil.doPost(API_URL + STATUSES_ADD, this.proxy,
                    auth.getAccount(), auth.getPassword(), formData);
        }

        return result;
    }

    /**
     * Same fields as the token-based doLbsCheckIn, but the image goes as a multipart part named
     * photo. photo_filter is sent only when a file is present; otherwise a plain POST goes to the
     * same endpoint.
     */
    @Deprecated
    public String doLbsCheckIn(Authorization auth, String guid,
            String checkInKey, String text, PRIVACY_SETTING privacy,
            String latitude, String longitude, String to, File imageFile,
            String photoTags, String photoFilter) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);

        formData.put("use_new_points", "1");

        formData.put("apiver", String.valueOf(2));

        formData.put("privacy", String.valueOf(privacy.ordinal()));

        if (!TextUtils.isEmpty(checkInKey)) {
            formData.put("nfc_key", checkInKey);
        }

        if (!TextUtils.isEmpty(text)) {
            formData.put("status", text);
        }

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        if (!TextUtils.isEmpty(latitude)) {
            formData.put("lat", latitude);
        }

        if (!TextUtils.isEmpty(longitude)) {
            formData.put("lon", longitude);
        }

        if (!TextUtils.isEmpty(photoTags)) {
            formData.put("photo_tags", photoTags);
        }

        formData.put("show_ad", "1");

        if (imageFile != null) {
            if (!TextUtils.isEmpty(photoFilter)) {
                formData.put("photo_filter", photoFilter);
            }

            Map<String, File> files = new HashMap<String, File>();
            files.put("photo", imageFile);
            result = HttpUtil.doMultipart(API_URL + LBS_CHECKIN, this.proxy,
                    auth.getAccount(), auth.getPassword(), formData, files);
        } else {
            result = HttpUtil.doPost(API_URL + LBS_CHECKIN, this.proxy, auth.getAccount(),
                    auth.getPassword(), formData);
        }

        return result;
    }

    /**
     * File-based version of the other doLbsCheckInV2: same fields and apiver, and a multipart
     * request only when imageFile is non-null.
     */
    @Deprecated
    public String doLbsCheckInV2(Authorization auth, String guid,
            String checkInKey, String text, PRIVACY_SETTING privacy,
            String latitude, String longitude, String to, File imageFile,
            String photoFilter) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);

        formData.put("apiver", String.valueOf(20130329));

        formData.put("privacy", String.valueOf(privacy.ordinal()));

        if (!TextUtils.isEmpty(checkInKey)) {
            formData.put("nfc_key", checkInKey);
        }

        if (!TextUtils.isEmpty(text)) {
            formData.put("status", text);
        }

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        if (!TextUtils.isEmpty(latitude)) {
            formData.put("lat", latitude);
        }

        if (!TextUtils.isEmpty(longitude)) {
            formData.put("lon", longitude);
        }

        if (imageFile != null) {
            if (!TextUtils.isEmpty(photoFilter)) {
                formData.put("photo_filter", photoFilter);
            }

            Map<String, File> files = new HashMap<String, File>();
            files.put("photo", imageFile);
            result = HttpUtil.doMultipart(API_URL + STATUSES_ADD_V2, this.proxy,
                    auth.getAccount(), auth.getPassword(), formData, files);
        } else {
            result = HttpUtil.doPost(API_URL + STATUSES_ADD_V2, this.proxy,
                    auth.getAccount(), auth.getPassword(), formData);
        }

        return result;
    }

    /**
     * Token-based photo post for a venue. guid and the privacy ordinal are always sent; text,
     * syncs, coordinates, tags, token and filter only when non-empty.
     */
    public String doLbsPhoto(Authorization auth, String guid, String text,
            PRIVACY_SETTING privacy, String latitude, String longitude,
            String to, String photo_token, String photoTags, String photoFilter)
                    throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("guid", guid);

        formData.put("privacy", String.valueOf(privacy.ordinal()));

        if (!TextUtils.isEmpty(text)) {
            formData.put("status", text);
        }

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        if (!TextUtils.isEmpty(latitude)) {
            formData.put("lat", latitude);
        }

        if (!TextUtils.isEmpty(longitude)) {
            formData.put("lon", longitude);
        }

        if (!TextUtils.isEmpty(photoTags)) {
            formData.put("photo_tags", photoTags);
        }

        if (!TextUtils.isEmpty(photo_token)) {
            formData.put("photo_token", photo_token);
        }

        if (!TextUtils.isEmpty(photoFilter)) {
            formData.put("photo_filter", photoFilter);
        }

        result = HttpUtil.doPost(API_URL + LBS_PHOTO, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * File variant of doLbsPhoto. As in doPhotoUpload, photo_filter depends on imageFile being
     * non-null, and the part is named photo.
     */
    public String doLbsPhoto(Authorization auth, String guid, String text,
            PRIVACY_SETTING privacy, String latitude, String longitude,
            String to, File imageFile, String photoTags, String photoFilter)
                    throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);

        formData.put("privacy", String.valueOf(privacy.ordinal()));

        if (!TextUtils.isEmpty(text)) {
            formData.put("status", text);
        }

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        if (!TextUtils.isEmpty(latitude)) {
            formData.put("lat", latitude);
        }

        if (!TextUtils.isEmpty(longitude)) {
            formData.put("lon", longitude);
        }

        if (!TextUtils.isEmpty(photoTags)) {
            formData.put("photo_tags", photoTags);
        }

        if (imageFile != null) {
            if (!TextUtils.isEmpty(photoFilter)) {
                formData.put("photo_filter", photoFilter);
            }

            Map<String, File> files = new HashMap<String, File>();
            files.put("photo", imageFile);
            result = HttpUtil.doMultipart(API_URL + LBS_PHOTO, this.proxy,
                    auth.getAccount(), auth.getPassword(), formData, files);
        } else {
            result = HttpUtil.doPost(API_URL + LBS_PHOTO, this.proxy, auth.getAccount(),
                    auth.getPassword(), formData);
        }

        return result;
    }

    /**
     * Needs no Authorization, because null account and password are passed. latitude and longitude
     * are put as given, even null.
     */
    public String doIsChinaMainland(String latitude, String longitude)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("lat", latitude);
        formData.put("lon", longitude);

        result = HttpUtil.doPost(API_URL + LBE_IS_MAINLAND, this.proxy, null, null,
                formData);

        return result;
    }

    /**
     * The doubles are formatted with String.valueOf (31.2 becomes 31.2) and sent without
     * credentials.
     */
    public String doLbsPositionByCoordinate(double lat, double lng)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("lat", String.valueOf(lat));
        formData.put("lon", String.valueOf(lng));

        result = HttpUtil.doPost(API_URL + LBS_POSITION_BY_COORDINATE, this.proxy, null,
                null, formData);

        return result;

    }

    /**
     * Variant without privacy; the overload below adds the privacy ordinal after the same guid,
     * status and syncs fields.
     */
    public String doLbsSchedule(Authorization auth, String guid, String text,
            String to) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);

        if (!TextUtils.isEmpty(text)) {
            formData.put("status", text);
        }

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        result = HttpUtil.doPost(API_URL + LBS_SCHEDULE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doLbsSchedule(Authorization auth, String guid, String text,
            String to, PRIVACY_SETTING privacy) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);

        if (!TextUtils.isEmpty(text)) {
            formData.put("status", text);
        }

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        formData.put("privacy", String.valueOf(privacy.ordinal()));

        result = HttpUtil.doPost(API_URL + LBS_SCHEDULE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * status is always put, even when text is null or empty. A non-null imageFile turns the
     * request into a multipart upload with a part named photo.
     */
    public String doLbsTip(Authorization auth, String guid, String text,
            String to, File imageFile) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);
        formData.put("status", text);

        if (!TextUtils.isEmpty(to)) {
            formData.put("syncs", to);
        }

        if (imageFile != null) {
            Map<String, File> files = new HashMap<String, File>();
            files.put("photo", imageFile);
            result = HttpUtil.doMultipart(API_URL + LBS_TIP, this.proxy,
                    auth.getAccount(), auth.getPassword(), formData, files);
        } else {
            result = HttpUtil.doPost(API_URL + LBS_TIP, this.proxy, auth.getAccount(),
                    auth.getPassword(), formData);
        }

        return result;
    }

    public String doLbsCityList() throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doPost(API_URL + LBS_CITY_LIST, this.proxy, null, null,
                formData);

        return result;
    }

    /**
     * The id argument is sent under guid.
     */
    public String doLbsDeleteSchedule(Authorization auth, String id)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", id);

        result = HttpUtil.doPost(API_URL + LBS_DELETE_SCHEDULE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doLbsFinishSchedule(Authorization auth, String guid)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);

        result = HttpUtil.doPost(API_URL + LBS_FINISH_SCHEDULE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;

    }

    /**
     * Uses the statuses list with type fixed to schedule, page always sent and count
     * DEFAULT_COUNT.
     */
    public String doLbsScheduleSortedUsers(Authorization auth, String guid,
            int page) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(DEFAULT_COUNT));
        formData.put("type", "schedule");

        result = HttpUtil.doPost(API_URL + STATUSES_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * city, name and addr are always sent; categoryId goes out as pcat only when non-empty.
     */
    public String doLocationsAdd(Authorization auth, String city,
            String venueName, String venueAddr, String categoryId)
                    throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("city", city);
        formData.put("name", venueName);
        formData.put("addr", venueAddr);

        if (!TextUtils.isEmpty(categoryId)) {
            formData.put("pcat", categoryId);
        }

        result = HttpUtil.doPost(API_URL + LOCATIONS_ADD, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * All six fields are always put. The boolean is sent as the text true or false under
     * wrong_map.
     */
    public String doLocationsModify(Authorization auth, String guid, String name,
            String addr, String tel, String city, boolean isMapTrue) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);
        formData.put("name", name);
        formData.put("addr", addr);
        formData.put("tel", tel);
        formData.put("city", city);
        formData.put("wrong_map", String.valueOf(isMapTrue));

        result = HttpUtil.doPost(API_URL + LOCATIONS_MODIFY, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * Fixed apiver 3; doLocationShowByTagId uses the same endpoint with apiver 2 and an nfc key
     * instead of guid.
     */
    public String doVenueShow(Authorization auth, String guid)
            throws Exception {
        String result = null;

        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);
        formData.put("apiver", "3");

        result = HttpUtil.doPost(API_URL + LOCATIONS_SHOW, proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    public String doUpdateVenueWifiPwd(Authorization auth, String guid,
            String wifiPwd) throws Exception {
        String result = null;

        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);
        formData.put("wifi", wifiPwd);

        result = HttpUtil.doPost(API_URL + LOCATIONS_UPDATE_WIFI_PWD, proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    public String doLocationShowByTagId(Authorization auth, String tag_id)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("nfc", tag_id);

        formData.put("apiver", String.valueOf(2));

        result = HttpUtil.doPost(API_URL + LOCATIONS_SHOW, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;

    }

    public String doExploreByTagId(Authorization auth, String matchId)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("id", matchId);

        result = HttpUtil.doPost(API_URL + RFID_GET_TAG, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doLocationsSaveType(Authorization auth, String guid, String MatchType)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("guid", guid);
        formData.put("type", MatchType);

        result = HttpUtil.doPost(API_URL + LOCATIONS_SAVETYPE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;

    }

    public String doMessageDelete(Authorization auth, String peer_id)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("peer_id", peer_id);

        result = HttpUtil.doPost(API_URL + MESSAGE_DELETE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;

    }

    /**
     * Lists messages with scope unread and count 0, and no page.
     */
    public String doMessageUnread(Authorization auth) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("scope", "unread");
        formData.put("count", "0");

        result = HttpUtil.doPost(API_URL + MESSAGES_LIST, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doMessageSend(Authorization auth, String user_id,
            String main_text) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("peer_id", user_id);
        formData.put("body", main_text);

        result = HttpUtil.doPost(API_URL + MESSAGE_SEND, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doMessagesList(Authorization auth, int page, int count)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));

        result = HttpUtil.doPost(API_URL + MESSAGES_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doMessagesView(Authorization auth, int page, int count,
            String peer_id, int apiver) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));
        formData.put("peer_id", peer_id);
        formData.put("apiver", String.valueOf(apiver));

        result = HttpUtil.doPost(API_URL + MESSAGES_VIEW, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * page, count and apiver are always sent; types only when non-empty.
     */
    public String doNotificationGet(Authorization auth, int page, int count,
            int apiver, String types) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));
        formData.put("apiver", String.valueOf(apiver));

        if (!TextUtils.isEmpty(types)) {
            formData.put("types", types);
        }

        result = HttpUtil.doPost(API_URL + NOTIFICATION_GET, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doNotificationCount(Authorization auth, String types)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        if (!TextUtils.isEmpty(types)) {
            formData.put("types", types);
        }

        result = HttpUtil.doPost(API_URL + NOTIFICATION_COUNT, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;

    }

    /**
     * page and count are added together only when page is positive; otherwise neither is sent.
     * apiver is fixed at 20121026, and the request goes to the same endpoint as doNotificationGet.
     */
    public String doNotificationGetNew(Authorization auth, int page, int count,
            String types) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        if (page > 0) {
            formData.put("page", String.valueOf(page));
            formData.put("count", String.valueOf(count));
        }
        formData.put("apiver", "20121026");

        if (!TextUtils.isEmpty(types)) {
            formData.put("types", types);
        }

        result = HttpUtil.doPost(API_URL + NOTIFICATION_GET, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * Paged by max_id, which is skipped when empty, instead of page. count is always sent and
     * apiver is fixed at 20131128.
     */
    public String doNotificationGetNew20121026(Authorization auth,
            String max_id, int count, String types) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        if (!TextUtils.isEmpty(max_id)) {
            formData.put("max_id", max_id);

        }

        formData.put("count", String.valueOf(count));

        formData.put("apiver", "20131128");

        if (!TextUtils.isEmpty(types)) {
            formData.put("types", types);
        }

        result = HttpUtil.doPost(API_URL + NOTIFICATION_GET, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * all is sent only when type_all is non-empty; id is always put.
     */
    public String doNotificationDel(Authorization auth, String id,
            String type_all) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);

        if (!TextUtils.isEmpty(type_all)) {
            formData.put("all", String.valueOf(type_all));
        }

        result = HttpUtil.doPost(API_URL + NOTIFICATION_DEL, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doPageGet(Authorization auth, String id) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);

        result = HttpUtil.doPost(API_URL + PAGE_GET, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doPointsRankingOfUser(Authorization auth, String uid)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);

        result = HttpUtil.doPost(API_URL + POINTS_RANKING_OF_USER, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * type must be non-null; its getValue supplies the text sent as type, and the same holds in
     * doPointsRankingOfAll.
     */
    public String doPointsRankingOfWeek(Authorization auth, String uid,
            RankingType type) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("type", type.getValue());

        result = HttpUtil.doPost(API_URL + POINTS_RANKING_OF_WEEK, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doPointsRankingOfAll(Authorization auth, String uid,
            RankingType type) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("type", type.getValue());

        result = HttpUtil.doPost(API_URL + POINTS_RANKING_OF_ALL, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * Sends apiver 2 with show_tags 1; doPhotoUserNew asks the same endpoint with apiver 3 and no
     * show_tags.
     */
    public String doPhotoUser(Authorization auth, String uid, int page,
            int count) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));
        formData.put("apiver", "2");
        formData.put("show_tags", "1");

        result = HttpUtil.doPost(API_URL + PHOTO_USER, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doPhotoUserNew(Authorization auth, String uid, int page,
            int count) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));
        formData.put("apiver", "3");

        result = HttpUtil.doPost(API_URL + PHOTO_USER, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * The tags string is sent unchanged under tags, and sync_sns as decimal text.
     */
    public String addTagOnPhoto(Authorization auth, String id,
            String frsString, int sync_sns) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);
        formData.put("tags", frsString);
        formData.put("sync_sns", String.valueOf(sync_sns));

        result = HttpUtil.doPost(API_URL + PHOTO_TAGS_ADD, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String deleteTagOnPhoto(Authorization auth, String photo_id,
            String source_id, String target) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("photo_id", photo_id);
        formData.put("source_id", source_id);
        formData.put("target", target);

        result = HttpUtil.doPost(API_URL + PHOTO_TAG_DELETE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doGetPhotoTagInvite(Authorization auth, String id)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);

        result = HttpUtil.doPost(API_URL + PHOTO_TAG_INVITE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doReplyPhotoTagInvite(Authorization auth, String photo_id,
            int op) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("photo_id", photo_id);
        formData.put("reply", String.valueOf(op));

        result = HttpUtil.doPost(API_URL + PHOTO_REPLY_TAG_INVITE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String getTaggedUserByPhotoId(Authorization auth, String id,
            String user_id) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);
        formData.put("user_id", user_id);

        result = HttpUtil.doPost(API_URL + PHOTO_TAGS_SHOW, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doTaggedPhotoUser(Authorization auth, String uid, int page,
            int count) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));
        formData.put("show_tags", "1");

        result = HttpUtil.doPost(API_URL + PHOTO_TAG_RELATED, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * page, count, apiver 2 and show_tags 1 are always sent. newestFirst adds sort=nl, and false
     * leaves sort out.
     */
    public String doPhotoLocation(Authorization auth, String guid, int page,
            int count, boolean newestFirst) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));
        formData.put("apiver", "2");
        formData.put("show_tags", "1");
        if (newestFirst)
            formData.put("sort", "nl");

        result = HttpUtil.doPost(API_URL + PHOTO_LOCATION, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * guid, type and scope are always put, even when null. time is sent only when sinceId is
     * non-zero.
     */
    public String doStatusesList(Authorization auth, String lid,
            String postType, String subType, int page, int count, int sinceId)
                    throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("guid", lid);
        formData.put("type", postType);

        formData.put("scope", subType);

        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));
        if (sinceId != 0) {
            formData.put("time", String.valueOf(sinceId));
        }

        result = HttpUtil.doPost(API_URL + STATUSES_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * Like doStatusesList, but it adds user_id, location_id and apiver 3, and sends scope only
     * when non-empty.
     */
    public String doStatusesListV3(Authorization auth, String user_id,
            String lid, String postType, String subType, int page, int count,
            int sinceId) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("user_id", user_id);
        formData.put("location_id", lid);
        formData.put("type", postType);
        if (!TextUtils.isEmpty(subType)) {
            formData.put("scope", subType);
        }
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));
        if (sinceId != 0) {
            formData.put("time", String.valueOf(sinceId));
        }
        formData.put("apiver", "3");
        result = HttpUtil.doPost(API_URL + STATUSES_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doStatusesLike(Authorization auth, String id, int like)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("post_id", id);
        formData.put("status", String.valueOf(like));

        result = HttpUtil.doPost(API_URL + STATUSES_LIKE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * When UDID is null the id comes from AESUtils.getUniqueUdidDevice(context), so context is
     * only needed in that case; otherwise UDID is sent as given.
     */
    public String doUdidUpload(Authorization auth, String UDID, Context context)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        if (UDID == null) {
            formData.put("udid", AESUtils.getUniqueUdidDevice(context));
        } else {
            formData.put("udid", String.valueOf(UDID));
        }

        result = HttpUtil.doPost(API_URL + ACCOUNT_UPLOAD_UDID, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doGetLikesFinal(Authorization auth, String uid,
            String postId, int apiver, int page, int count) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("apiver", "2");
        formData.put("id", postId);
        formData.put("count", String.valueOf(count));
        formData.put("page", String.valueOf(page));
        result = HttpUtil.doPost(
                API_URL + "statuses/get_likes_final.json", proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * apiver selects the request shape. 2 sends apiver=2 and id=postId; any other value sends u_id
     * and p_id with no apiver, so apiver 1 with uid 5 and post 9 sends u_id=5, p_id=9.
     */
    public String doStatusesShow(Authorization auth, String uid, String postId,
            int apiver) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        if (apiver != 2) {
            formData.put("u_id", uid);
            formData.put("p_id", postId);
        } else {
            formData.put("apiver", "2");
            formData.put("id", postId);
        }
        result = HttpUtil.doPost(API_URL + "statuses/show.json", proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }
    /**
     * A null or empty apiver falls back to 2. show_comments is always 1.
     */
    public String doStatusesShowNew(Authorization auth, String postId,
            String apiver) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        if (!TextUtils.isEmpty(apiver)) {
            formData.put("apiver", apiver);
        } else {
            formData.put("apiver", "2");  
        }

        formData.put("id", postId);
        formData.put("show_comments", "1");
        result = HttpUtil.doPost(API_URL + "statuses/show.json", proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    public String doStatusesComment(Authorization auth, String replyId,
            String commentStr) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("reply_post_id", replyId);
        formData.put("comment", commentStr);
        result = HttpUtil.doPost(API_URL + STATUSES_COMMENT, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }
    /**
     * Adds user_id to the same two fields doStatusesComment sends.
     */
    public String doStatusesCommentNew(Authorization auth, String replyId,
            String commentStr,String userId) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("reply_post_id", replyId);
        formData.put("comment", commentStr);
        formData.put("user_id", userId);
        result = HttpUtil.doPost(API_URL + STATUSES_COMMENT, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    public String doStatusesDeleteComment(Authorization auth, int commentId)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("id", String.valueOf(commentId));
        result = HttpUtil.doPost(API_URL + STATUSES_DELETE_COMMENT, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * status is always sent and syncs only when non-empty. The overload below also sends the
     * privacy ordinal.
     */
    public String doStatusesShot(Authorization auth, String commentStr,
            String syncsMode) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("status", commentStr);
        if (!TextUtils.isEmpty(syncsMode)) {
            formData.put("syncs", syncsMode);
        }
        result = HttpUtil.doPost(API_URL + STATUSES_SHOT, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    public String doStatusesShot(Authorization auth, String commentStr,
            String syncsMode, PRIVACY_SETTING privacy) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("status", commentStr);
        if (!TextUtils.isEmpty(syncsMode)) {
            formData.put("syncs", syncsMode);
        }
        formData.put("privacy", String.valueOf(privacy.ordinal()));

        result = HttpUtil.doPost(API_URL + STATUSES_SHOT, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    public String doTipsTaldenixAffairs(Authorization auth, String guid)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("guid", guid);
        result = HttpUtil.doPost(API_URL + TIPS_TALDENIX_EVENTS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    public String doTipsNewestTimeline(Authorization auth, String guid, int page)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("guid", guid);

        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(DEFAULT_COUNT));

        // only tip post
        formData.put("type", "tip");

        // Tips for the venue are ordered by score with apiver 2 and DEFAULT_COUNT per page.
        formData.put("sort", "score");

        formData.put("apiver", "2");

        result = HttpUtil.doPost(API_URL + STATUSES_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;

    }

    /**
     * Multipart with the image in a part named photo, unlike doAccountUploadAvatar, which names
     * its part image.
     */
    public String doUserCoverUpload(Authorization auth, File imageFile)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        Map<String, File> files = new HashMap<String, File>();

        files.put("photo", imageFile);
        result = HttpUtil.doMultipart(API_URL + SET_COVER, proxy, auth.getAccount(),
                auth.getPassword(), formData, files);

        return result;
    }

    public String getUserCover(Authorization auth, String uid) throws Exception {

        // uid must be non-null, because equals is called on it before the check.
        String result = null;
        Map<String, String> formData = getParamsMap();

        // "0" means the current user
        if (!uid.equals("0")) {
            formData.put("user_id", uid);
        }

        result = HttpUtil.doPost(API_URL + GET_COVER, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;

    }

    /**
     * uid must be non-null; 0 leaves id out, as in getUserCover. show_guide 0 leaves extra_info
     * out. The loc_id argument is what goes out as apiver.
     */
    public String doUsersShow(Authorization auth, String uid, int loc_id,
            int show_guide) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("apiver", String.valueOf(loc_id));
        if (!uid.equals("0"))
            formData.put("id", uid);

        if (show_guide != 0) {
            formData.put("extra_info", String.valueOf(show_guide));
        }

        result = HttpUtil.doPost(API_URL + USERS_SHOW, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * Runs without credentials, using apiver 2 and a DEFAULT_COUNT page size.
     */
    public String doUsersMayors(String uid, int page) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("apiver", String.valueOf(2));

        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(DEFAULT_COUNT));

        result = HttpUtil.doPost(API_URL + USERS_MAYORS, this.proxy, null, null, formData);
        return result;
    }

    public String doUsersStatus(Authorization auth) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doPost(API_URL + USERS_STATUS, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    /**
     * Always adds the fixed scope value, which doFriendsSearch adds only when isJP is true.
     */
    public String doWatchFriendsSearch(Authorization auth, String uid,
            String key) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("scope", "taldenix");
        formData.put("id", uid);
        formData.put("q", key);

        result = HttpUtil.doPost(API_URL + FRIENDS_SEARCH, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * Delegates with isJP false, so no scope is sent.
     */
    public String doFriendsSearch(Authorization auth, String uid, String key)
            throws Exception {
        return doFriendsSearch(auth, uid, key, false);
    }

    /**
     * isJP true adds the same fixed scope that doWatchFriendsSearch always sends. count is fixed
     * at 50.
     */
    public String doFriendsSearch(Authorization auth, String uid, String key,
            boolean isJP) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("q", key);
        if (isJP) {
            formData.put("scope", "taldenix");
        }
        formData.put("count", "50");

        result = HttpUtil.doPost(API_URL + FRIENDS_SEARCH, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doUsersSearch(Authorization auth, String key)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("q", key);
        formData.put("apiver", "2");
        result = HttpUtil.doPost(API_URL + USERS_SEARCH, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * account and pass go out as the form fields username and password, next to the app's own
     * credentials from auth, which travel through HttpUtil.
     */
    public String doGetContacts(Authorization auth, String account,
            String pass, String target) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("username", account);
        formData.put("password", pass);
        formData.put("target", target);

        result = HttpUtil.doPost(API_URL + CONTACTS_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doGetSnsContacts(Authorization auth, String mTarget)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("target", mTarget);
        formData.put("apiver", "2");
        result = HttpUtil.doPost(API_URL + CONTACTS_LIST_SNS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    public String doGetPhoneContacts(Authorization auth) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doPost(API_URL + CONTACTS_LIST_FINDERS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * The phone number is sent under telecom.
     */
    public String doGetTargetPhoneNumber(Authorization auth, String phone)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("telecom", phone);
        result = HttpUtil.doPost(API_URL + ACCOUNT_TELECOM_RECEIVER, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    public String doAccountBindInfo(Authorization auth) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doPost(API_URL + USERS_MOBILE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doUnbind(Authorization auth) throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doPost(API_URL + ACCOUNT_UNBIND_CELLPHONE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);
        return result;
    }

    /**
     * Each list is sent only when non-empty; with both empty, only the base fields go out.
     */
    public String doUploadContacts(Authorization auth, String telNumber,
            String emails) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        if (!TextUtils.isEmpty(telNumber)) {
            formData.put("tels", telNumber);
        }
        if (!TextUtils.isEmpty(emails)) {
            formData.put("emails", emails);
        }

        result = HttpUtil.doPost(API_URL + USERS_ADD_CONTACTS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * is_mobile is always 1.
     */
    public String doSyncsGetUserSns(Authorization auth, String uid)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("id", uid);
        formData.put("is_mobile", "1");

        result = HttpUtil.doPost(API_URL + SYNCS_GET_USER_SNS, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String doThirdPartyBind(Authorization auth, String snsStr,
            String oauthToken) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("target", snsStr);
        formData.put("id", oauthToken);

        result = HttpUtil.doPost(API_URL + THIRDPARTY_BIND, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * target, key and secret are all put as plain form fields.
     */
    public String doSyncBind(Authorization auth, String mTarget, String mKey,
            String mSecret) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("target", mTarget);
        formData.put("key", mKey);
        formData.put("secret", mSecret);

        result = HttpUtil.doPost(API_URL + SYNCS_BIND, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;

    }

    public String doPhotosLatest(Authorization auth) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        result = HttpUtil.doPost(API_URL + PHOTOS_LATEST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doSyncSave(Authorization auth, String target,
            String mUsername, String mPassword) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("target", target);
        formData.put("s_id", mUsername);
        formData.put("s_pass", mPassword);

        result = HttpUtil.doPost(API_URL + SYNCS_SAVE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doSyncRemove(Authorization auth, String who) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("target", who);

        result = HttpUtil.doPost(API_URL + SYNCS_REMOVE, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * One fixed flag set to 1 is always sent; only_set only when onlySet is non-zero.
     */
    public String doSyncSetting(Authorization auth, int onlySet)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        formData.put("show_qzone", String.valueOf(1));
        if (onlySet != 0) {
            formData.put("only_set", String.valueOf(onlySet));
        }

        result = HttpUtil.doPost(API_URL + SYNCS_SETTING, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * A coordinate of exactly 0.0 counts as missing and is not sent. q and city are added only
     * when non-empty.
     */
    @Deprecated
    public String doZoneSearch(Authorization auth, double latitude,
            double longitude, String postStatus, String zid) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();

        if (latitude != 0.0)
            formData.put("lat", String.valueOf(latitude));
        if (longitude != 0.0)
            formData.put("lon", String.valueOf(longitude));
        if (!TextUtils.isEmpty(postStatus)) {
            formData.put("q", postStatus);
        }
        if (!TextUtils.isEmpty(zid)) {
            formData.put("city", zid);
        }

        result = HttpUtil.doPost(API_URL + ZONES_SEARCH, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    public String doZoneShow(Authorization auth, String id) throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("id", id);
        result = HttpUtil.doPost(API_URL + ZONES_SHOW, proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    public String doZonesLocations(Authorization auth, String zoneId,
            String categoryId) throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("id", zoneId);
        formData.put("category_id", categoryId);
        result = HttpUtil.doPost(API_URL + ZONES_LOCATIONS, proxy, auth.getAccount(),
                auth.getPassword(), formData);
        return result;
    }

    /**
     * Takes credentials from auth; the overload further down takes a plain username and password.
     * Both put the apis payload unchanged.
     */
    public String doMultiapi(Authorization auth, String nearByParam)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("apis", nearByParam);

        result = HttpUtil.doPost(API_URL + INTERNAL_MULTIAPI, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * An empty maxId means no cursor; count is always sent.
     */
    public String doCityPhoto(Authorization auth, double longitude,
            double latitude, String maxId, int count) throws Exception {
        Map<String, String> map = getParamsMap();
        map.put("lon", String.valueOf(longitude));
        map.put("lat", String.valueOf(latitude));

        if (!TextUtils.isEmpty(maxId)) {
            map.put("max_id", maxId);
        }
        map.put("count", String.valueOf(count));

        String result = HttpUtil.doPost(API_URL + CTPZ_PHOTOS, this.proxy,
                auth.getAccount(), auth.getPassword(), map);

        return result;
    }

    /**
     * Same pattern as doCityPhoto, plus dist, which is left out when distance is 0.
     */
    public String doNearbyPhoto(Authorization auth, double longitude,
            double latitude, String maxId, int count, int distance)
                    throws Exception {
        Map<String, String> map = getParamsMap();
        map.put("lon", String.valueOf(longitude));
        map.put("lat", String.valueOf(latitude));

        if (!TextUtils.isEmpty(maxId)) {
            map.put("max_id", maxId);
        }
        map.put("count", String.valueOf(count));

        if (distance != 0) {
            map.put("dist", String.valueOf(distance));
        }

        String result = HttpUtil.doPost(API_URL + PHOTOS_NEARBY, this.proxy,
                auth.getAccount(), auth.getPassword(), map);

        return result;

    }

    public String doCtpzMinisites(Authorization auth, double longitude,
            double latitude, int count) throws Exception {
        Map<String, String> map = getParamsMap();
        map.put("lon", String.valueOf(longitude));
        map.put("lat", String.valueOf(latitude));

        map.put("count", String.valueOf(count));

        String result = HttpUtil.doPost(API_URL + CTPZ_MINISITES, this.proxy,
                auth.getAccount(), auth.getPassword(), map);

        return result;
    }

    /**
     * Same request as the auth overload, with the username and password strings passed straight to
     * HttpUtil.
     */
    public String doMultiapi(String username, String password, String nearByParam)
            throws Exception {

        String result = null;
        Map<String, String> formData = getParamsMap();
        formData.put("apis", nearByParam);

        result = HttpUtil.doPost(API_URL + INTERNAL_MULTIAPI, this.proxy, username,
                password, formData);

        return result;
    }

    /**
     * Joins each type's getValue with commas in array order, so two types with values a and b give
     * types=a,b. A null or empty array leaves formData unchanged and returns false; otherwise it
     * returns true.
     */
    private boolean putEventTypesParam(Map<String, String> formData,
            EventsType[] types) {
        boolean result = false;

        if (types != null && types.length > 0) {
            result = true;

            boolean first = true;
            StringBuffer stringBuffer = new StringBuffer();
            for (EventsType type : types) {
                if (first) {
                    first = false;
                } else {
                    stringBuffer.append(",");
                }
                stringBuffer.append(type.getValue());
            }
            formData.put("types", stringBuffer.toString());
        }

        return result;
    }

    /**
     * Builds a bare map instead of using getParamsMap, so lang, source and ver are absent. The
     * whole requestParam is stored under an empty key and sent to GEO_LOCATION_API_URL without
     * credentials.
     */
    public String obtainGeoLocation(String requestParam) throws Exception {
        Map<String, String> formData = new HashMap<String, String>();
        formData.put("", requestParam);

        String result = HttpUtil.doPost(GEO_LOCATION_API_URL, this.proxy,
                null, null, formData);
        return result;
    }

    @SuppressWarnings("unused")
    private void printFormData(String url, Map<String, String> map) {
        System.out.println("-----" + url + "-----");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            System.out.println(entry.getKey() + ":" + entry.getValue());
        }
        System.out.println("-----" + System.currentTimeMillis() + "-----");
    }

    /**
     * Only the ordinal reaches the server, through privacy.ordinal(), so declaration order is the
     * wire format: OBSULATED_PUBLIC=0, PRIVATE=1, PUBLIC=2, FRIEND=3. Inserting or reordering
     * constants changes what every method that takes a privacy value sends.
     */
    public enum PRIVACY_SETTING {
        OBSULATED_PUBLIC, PRIVATE, PUBLIC, FRIEND;
    }

    /**
     * The city and ref_page arguments are sent as lat and lon, and only when both are non-empty.
     * page is sent only above 0, while count is sent at 0 or above, so count 0 goes out and -1
     * leaves it out. A non-empty ref is also written to the debug log.
     */
    public String doVenuelistShow(Authorization auth, String id, String sort,
            String city, String ref_page, int page, int count, String ref)
                    throws Exception {
        Map<String, String> map = getParamsMap();
        if (!TextUtils.isEmpty(id)) {
            map.put("id", id);
        }
        if (!TextUtils.isEmpty(sort)) {
            map.put("sort", sort);
        }
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(ref_page)) {
            map.put("lat", city);
            map.put("lon", ref_page);
        }
        if (page > 0) {
            map.put("page", Integer.toString(page));
        }
        if (count >= 0) {
            map.put("count", Integer.toString(count));
        }
        if (!TextUtils.isEmpty(ref)) {
            map.put("ref", ref);
            Log.d("APIAgent", "Send out ref : " + ref);
        }
        map.put("apiver", "20120921");

        String result = HttpUtil.doPost(API_URL + VENUE_LIST_SHOW, this.proxy,
                auth.getAccount(), auth.getPassword(), map);

        return result;
    }

    /**
     * lat and lon go out together only when both are non-empty. mars is skipped at 0 and page
     * below 1; count 0 is sent and a negative count is left out.
     */
    public String doVenuelistSchedule(Authorization auth, String user,
            String sort, String city, String lat, String lon, int mars,
            int page, int count) throws Exception {
        Map<String, String> map = getParamsMap();
        if (!TextUtils.isEmpty(user)) {
            map.put("user_id", user);
        }
        if (!TextUtils.isEmpty(sort)) {
            map.put("sort", sort);
        }
        if (!TextUtils.isEmpty(city)) {
            map.put("city", city);
        }
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            map.put("lat", lat);
            map.put("lon", lon);
        }
        if (mars != 0) {
            map.put("mars", String.valueOf(mars));
        }
        if (page > 0) {
            map.put("page", String.valueOf(page));
        }
        if (count >= 0) {
            map.put("count", String.valueOf(count));
        }
        map.put("apiver", "20120928");
        String result = HttpUtil.doPost(API_URL + VENUE_LIST_SCHEDULE, this.proxy,
                auth.getAccount(), auth.getPassword(), map);

        return result;
    }

    /**
     * user_id, guid and add_guid are each optional, while count and page are always sent.
     */
    @Deprecated
    public String getVenueList(Authorization auth, String user_id,
            String guid, String add_guid, int count, int page)
            throws Exception {
        Map<String, String> formData = getParamsMap();

        if (!TextUtils.isEmpty(user_id)) {
            formData.put("user_id", user_id);
        }
        if (!TextUtils.isEmpty(guid)) {
            formData.put("guid", guid);
        }
        if (!TextUtils.isEmpty(add_guid)) {
            formData.put("add_guid", add_guid);
        }

        formData.put("count", String.valueOf(count));
        formData.put("page", String.valueOf(page));

        String result = HttpUtil.doPost(API_URL + VENUE_LIST_LIST, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String createVenueList(Authorization auth, String title, String body)
            throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("title", title);
        formData.put("body", "");

        String result = HttpUtil.doPost(API_URL + VENUE_LIST_ADD, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * id passes through String.valueOf. title and body are skipped only when null, so an empty
     * string is sent and can blank that field.
     */
    public String editVenueList(Authorization auth, String id, String title,
            String body) throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("id", String.valueOf(id));

        if (title != null)
            formData.put("title", title);
        if (body != null)
            formData.put("body", body);
        formData.put("apiver", "20120927");

        String result = HttpUtil.doPost(API_URL + VENUE_LIST_EDIT, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * String overload: id is always sent and the rest only when non-empty. The int overload below
     * sends every id and an empty body.
     */
    public String addItemIntoVenueList(Authorization auth, String id,
            String guid, String body, String post_id) throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);
        if (!TextUtils.isEmpty(guid)) {
            formData.put("guid", guid);
        }
        if (!TextUtils.isEmpty(body)) {
            formData.put("body", body);
        }
        if (!TextUtils.isEmpty(post_id)) {
            formData.put("post_id", post_id);
        }
        String result = HttpUtil.doPost(API_URL + VENUE_LIST_ITEM_ADD, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String markTipIntoToGoList(Authorization auth, String id,
            String status, String syncs) throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("mark", "todo");
        if (!TextUtils.isEmpty(status)) {
            formData.put("status", status);
        }
        formData.put("id", id);
        // Only support sina for now
        formData.put("syncs", "sina");

        String result = HttpUtil.doPost(API_URL + STATUSES_MARK, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String addItemIntoVenueList(Authorization auth, int id, int guid,
            String body, int post_id) throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("id", String.valueOf(id));
        formData.put("guid", String.valueOf(guid));
        formData.put("body", "");
        formData.put("post_id", String.valueOf(post_id));

        String result = HttpUtil.doPost(API_URL + VENUE_LIST_ITEM_ADD, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String removeItemInVenueList(Authorization auth, int id, String guid)
            throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("id", String.valueOf(id));
        formData.put("guid", guid);

        String result = HttpUtil.doPost(API_URL + VENUE_LIST_ITME_REMOVE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String addVenueListAsFav(Authorization auth, String id)
            throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);

        String result = HttpUtil.doPost(API_URL + VENUE_LIST_FAV_ADD, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String removeVenueListAsFav(Authorization auth, String id)
            throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);

        String result = HttpUtil.doPost(API_URL + VENUE_LIST_FAV_REMOVE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String getFavVenueList(Authorization auth, String user_id,
            int page, int count) throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("user_id", String.valueOf(user_id));
        formData.put("page", String.valueOf(page));
        formData.put("count", String.valueOf(count));
        formData.put("apiver", "20121008");

        String result = HttpUtil.doPost(API_URL + VENUE_LIST_FAV_LIST, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * syncs is always put, even null; status only when non-empty.
     */
    public String shareVenueList(Authorization auth, String id, String status,
            String syncs) throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);
        if (!TextUtils.isEmpty(status)) {
            formData.put("status", status);
        }
        formData.put("syncs", syncs);

        String result = HttpUtil.doPost(API_URL + VENUE_LIST_SHARE, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    /**
     * All five fields are put without checks.
     */
    public String doSpecialError(Authorization auth, String id, String type,
            String reason, String mail, String phone) throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("id", id);
        formData.put("type", type);
        formData.put("reason", reason);
        formData.put("email", mail);
        formData.put("tel", phone);

        String result = HttpUtil.doPost(API_URL + SPECIAL_ERROR, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String getUserPrivacySetting(Authorization auth) throws Exception {
        Map<String, String> formData = getParamsMap();

        String result = HttpUtil.doPost(API_URL + ACCOUNT_PRIVACY, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;
    }

    public String getSuggestedFriends(Authorization auth, String guid, int count)
            throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("count", String.valueOf(count));
        formData.put("guid", guid);

        String result = HttpUtil.doPost(API_URL + FRIENDS_SUGGEST, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;

    }

    public String getSuggestedFriendsV2(Authorization auth, String guid)
            throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("guid", guid);

        String result = HttpUtil.doPost(API_URL + FRIENDS_SUGGEST_V2, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;

    }

    public String getFeaturedVenues(Authorization auth, String guid, int count)
            throws Exception {
        Map<String, String> formData = getParamsMap();

        formData.put("count", String.valueOf(count));
        formData.put("guid", guid);

        String result = HttpUtil.doPost(API_URL + LOCATIONS_NEARBY_FEATURED, this.proxy,
                auth.getAccount(), auth.getPassword(), formData);

        return result;

    }

    /**
     * Passes empty strings rather than null as account and password. The expiry is turned into
     * text by concatenation, so a null Long is sent as null.
     */
    public String doSina_login(String sina_access_token,
            String alternative_auth, Long sina_expires_in) throws Exception {
        Map<String, String> paramsMap = getParamsMap();

        paramsMap.put("sina_access_token", sina_access_token);
        paramsMap.put("alternative_auth", alternative_auth);
        paramsMap.put("sina_expires_in", "" + sina_expires_in);
        String result = HttpUtil.doPost(API_URL + SINA_LOGIN, this.proxy, "", "",
                paramsMap);
        return result;
    }

    /**
     * Calls the caller-supplied url with GET instead of an API_URL path. appCheckVersion must be
     * non-null because versionCode and packageName come from it. uid is added, and logged at debug
     * level, only when non-null.
     */
    public String getCheckUpdate(Authorization auth, String url,
            AppCheckVersion appCheckVersion, String updateModel, String uid,
            String language) throws Exception {
        Map<String, String> paramsMap = getParamsMap();

        paramsMap.put("versionCode", appCheckVersion.getVersionCode());
        paramsMap.put("packageName", appCheckVersion.getPackageName());
        paramsMap.put("updateModel", updateModel);
        paramsMap.put("language", language);
        Logger.getInstance(APIAgent.class).d(
                "versionCode: " + appCheckVersion.getVersionCode()
                        + " language: " + language);
        if (uid != null) {
            paramsMap.put("uid", uid);
            Logger.getInstance(APIAgent.class).d(
                    "request api :uid is not null : " + uid);
        }
        String result = HttpUtil.doGet(url, this.proxy, auth.getAccount(),
                auth.getPassword(), paramsMap);
        return result;
    }

    /**
     * guids is sent only when non-empty, and count only when positive.
     */
    public String doStarbucksList(Authorization auth, String guids, int count)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();

        if (!TextUtils.isEmpty(guids)) {
            formData.put("guids", guids);
        }
        if (count > 0) {
            formData.put("count", Integer.toString(count));
        }
        result = HttpUtil.doPost(API_URL + STARBUCKS_LIST, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * id is sent only when non-empty; otherwise only the base fields go out.
     */
    public String doUpdateDealDetail(Authorization auth, String id)
            throws Exception {
        String result = null;
        Map<String, String> formData = getParamsMap();

        if (!TextUtils.isEmpty(id)) {
            formData.put("id", id);
        }
        result = HttpUtil.doPost(API_URL + DEAL_DETAIL, this.proxy, auth.getAccount(),
                auth.getPassword(), formData);

        return result;
    }

    /**
     * The URL is the base constant followed by longitude, a comma, latitude and .json, so
     * longitude 121.5 and latitude 31.2 append 121.5,31.2.json. It is a GET with no credentials
     * and a null parameter map, so no base fields are sent.
     */
    public String getSunshineWeather(double longitude, double latitude)
            throws Exception {

        final StringBuilder url = new StringBuilder();
        url.append(SUNSHINE_WEATHER);
        url.append(longitude);
        url.append(",");
        url.append(latitude);
        url.append(".json");

        String result = HttpUtil.doGet(url.toString(), this.proxy,
                null, null, null);
        return result;
    }

    /**
     * city is the full name, trimmed, with every space removed: " New York " becomes NewYork. A
     * state that starts with - becomes an empty value. Both getters must return non-null. Sent as
     * a GET with credentials.
     */
    public String updateSunshineWeather(Authorization auth, SunshineWeather w)
            throws Exception {

        final StringBuilder url = new StringBuilder();
        url.append(API_URL + WEATHER_CHINESE);

        final Map<String, String> paramsMap = getParamsMap();

        paramsMap.put("city", w.getFull().trim().replace(" ", ""));
        paramsMap.put("state_name", w.getState().startsWith("-") ? ""
                : w.getState());

        final String result = HttpUtil.doGet(url.toString(), this.proxy,
                auth.getAccount(), auth.getPassword(), paramsMap);

        return result;

    }

    /**
     * Same city cleanup as updateSunshineWeather, but state_name is sent as is, without the -
     * check, and this request is a POST that also carries the country code and post_id.
     */
    public String uploadSunshineEffectDt(Authorization auth, SunshineWeather w,
            String post_id) throws Exception {

        final StringBuilder url = new StringBuilder();
        url.append(API_URL + WEATHER_UPLOAD_DATA);

        final Map<String, String> paramsMap = getParamsMap();

        paramsMap.put("city", w.getFull().trim().replace(" ", ""));
        paramsMap.put("state_name", w.getState());
        paramsMap.put("country_iso_3166", w.getCountryId());
        paramsMap.put("post_id", post_id);

        final String result = HttpUtil.doPost(url.toString(), this.proxy,
                auth.getAccount(), auth.getPassword(), paramsMap);

        return result;

    }

    /**
     * apiver is fixed; page 0 is left out, count is always sent, and max_id and since_id only when
     * non-empty. show_comments is added when non-zero. show_likes is added only when showLike is
     * 0, so it only ever carries 0, and show_tags only when showTags is exactly 1.
     */
    public String doV1EventLists(Authorization auth, int page, int count, String maxID, String
            sinceID, int showComments, int showLike, int showTags) throws Exception {

        Map<String, String> params = getParamsMap();

        params.put("apiver", "20131128");

        if (page != 0) {
            params.put("page", String.valueOf(page));
        }

        params.put("count", String.valueOf(count));

        if (!TextUtils.isEmpty(maxID)) {
            params.put("max_id", maxID);
        }

        if (!TextUtils.isEmpty(sinceID)) {
            params.put("since_id", sinceID);
        }

        if (showComments != 0) {
            params.put("show_comments", "" + showComments);
        }

        if (showLike == 0) {
            params.put("show_likes", "" + showLike);
        }

        if (showTags == 1){
            params.put("show_tags", "" + showTags);
        }

        String result = HttpUtil.doPost(API_URL+ "events/list",
                this.proxy, auth.getAccount(), auth.getPassword(), params);
        return result;
    }


    /**
     * urls is posted to exactly as given, with the base fields and the auth credentials; it does
     * not go through API_URL or host().
     */
    public String doRequestJumpingUrl(Authorization  auth, String urls) throws Exception{
        Map<String, String> params = getParamsMap();
        String result = HttpUtil.doPost(urls, this.proxy,
                auth.getAccount(), auth.getPassword(), params);
        return result;
    }


    /**
     * Runs without credentials and sends only email plus the base fields.
     */
    public String doFindPw(String email) throws Exception{
        Map<String, String> params = getParamsMap();
        params.put("email", email);
        String result = HttpUtil.doPost(API_URL + GET_PASSWDMAIL, this.proxy,
                null, null, params);
        return result;
    }

    /**
     * host() is applied to the literal on each call, so the property value at call time decides
     * the host, unlike API_URL, which is fixed when the instance is built.
     */
    public String doEncry(Authorization  auth, String url) throws Exception{
        Map<String, String> params = getParamsMap();
        params.put("url", url);
        String result = HttpUtil.doPost(host("http://api.citybeacon.example/jiepn/shorten"), this.proxy,
                auth.getAccount(), auth.getPassword(), params);
        return result;
    }
}
