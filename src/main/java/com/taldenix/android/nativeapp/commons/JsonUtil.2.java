package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.model.AccountBindInfo;
import com.taldenix.android.nativeapp.model.AccountPrivacy;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.AttentionFriend;
import com.taldenix.android.nativeapp.model.AvatarAlbum;
import com.taldenix.android.nativeapp.model.BadgeOrigin;
import com.taldenix.android.nativeapp.model.BadgesListSerial;
import com.taldenix.android.nativeapp.model.BadgesSummary;
import com.taldenix.android.nativeapp.model.BadgesSummaryChildren;
import com.taldenix.android.nativeapp.model.Comment;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.model.NetwrokData;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.User;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies for batched API calls and parses API responses into models. Each request
 * entry is a two-element array: the endpoint path, then an object with its parameters. Batch
 * helpers wrap several such entries in an outer array.
 */
public class JsonUtil {

    /**
     * Optional parameters are left out of the request when empty, so the server never sees blank
     * values. Numbers are sent as strings, and the API version is always pinned.
     */
    private static JSONArray toVenuelistScheduleJsonArray(String user_id, CharSequence sort, CharSequence city, CharSequence lat,
            CharSequence lon, int mars, int page, int count) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        if (!TextUtils.isEmpty(user_id)) {
            holder.put("user_id", user_id);
        }
        if (!TextUtils.isEmpty(sort)) {
            holder.put("sort", sort);
        }
        if (!TextUtils.isEmpty(city)) {
            holder.put("city", city);
        }
        // Coordinates are sent only as a pair; a latitude without a longitude is dropped along
        // with it.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            holder.put("lat", lat);
            holder.put("lon", lon);
        }
        if (mars != 0) {
            holder.put("mars", String.valueOf(mars));
        }
        if (page > 0) {
            holder.put("page", String.valueOf(page));
        }
        // A count of zero is still sent, so only a negative count means "let the server choose".
        if (count >= 0) {
            holder.put("count", String.valueOf(count));
        }

        holder.put("apiver", "20120928");

        arrayChild.put("/venuelist/schedule");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Sends the friend list and the tab definitions in one batch. Responses are expected back in
     * the same order.
     */
    public static String friendsTabRadioButtonJsonString(String uid, String sort) throws JSONException {
        JSONArray array = new JSONArray();

        array.put(toFriendListJsonArray(uid, sort));
        array.put(toUsersTestTabsJsonArray());

        return array.toString();
    }

    public static int getIFromInterest(JSONObject interest) throws JSONException {
        return getInt(interest, "i");
    }

    /**
     * These getters never throw on missing keys, so a partial response still parses. Missing or
     * unparseable values fall back to false or 0.
     */
    private static boolean getBoolean(JSONObject json, String key) {
        return json.has(key) ? json.optBoolean(key, false) : false;
    }

    private static double getDouble(JSONObject json, String key) {
        return json.has(key) ? json.optDouble(key, 0) : 0;
    }

    /**
     * Unlike getDouble, this returns -1 for a missing or JSON-null key. Callers can then tell
     * "absent" apart from a real 0.
     */
    private static double getExistDouble(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optDouble(key, 0) : -1;
    }

    private static int getInt(JSONObject json, String key) {
        return json.has(key) ? json.optInt(key, 0) : 0;
    }

    private static int getExistInt(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optInt(key, 0) : -1;
    }

    /**
     * Returns null, not "", for a missing or JSON-null key. Callers test the result with
     * TextUtils.isEmpty, which covers both cases. Nested objects and arrays come back as their
     * JSON text, which the parsers below re-parse.
     */
    public static String getString(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key, "") : null;
    }

    private static void putValidParam(JSONObject jsonObject, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            jsonObject.put(key, value);
        }
    }

    /**
     * The page size depends on the page. The first page gets 30 results for a text query and 20
     * for a plain nearby search. Later pages get 10.
     */
    public static String locationSearchJsonString(double lat, double lon, String city, String q, float accuracy, NetwrokData.CellInfo cellInfo, String mac, int page) throws JSONException {
        JSONArray array = new JSONArray();
        int count;
        if(page == 1){
            if(!TextUtils.isEmpty(q)){
                count = 30;
            }else{
                count = 20;
            }
        }else{
            count = 10;
        }

        // pages after the first are requested one page further on
        array.put(toLocationsSearchJsonArray(lat, lon, q, city, accuracy, cellInfo, mac, page == 1 ? page : page + 1, count));

        return array.toString();
    }

    /**
     * Sends loyalty card and owner verification together. The venue itself is added as a third
     * entry only when the caller lacks it, so the response length varies with needVenue.
     */
    public static String loyaltyCardJsonArray(String venueId, boolean needVenue) throws JSONException {
        JSONArray array = new JSONArray();

        array.put(toLoyaltyCardJsonString(venueId));
        array.put(toOwnerVerificaionJsonString(venueId));

        if (needVenue) {
            array.put(toVenueShowJsonArray(venueId));
        }

        return array.toString();
    }

    /**
     * Builds a single location lookup object rather than a batch entry. Cell and wifi arrays are
     * always present, even when empty. Only each wifi network's BSSID is sent, under
     * "mac_address".
     */
    public static String netwrokDatatoJsonString(NetwrokData netwrokData, String radioType, int isChinaCdma) throws JSONException {
        JSONObject holder = new JSONObject();
        holder.put("version", "1.1.0");
        holder.put("request_address", false);
        holder.put("radio_type", radioType);
        holder.put("is_chinacdma", isChinaCdma);

        JSONArray cellTowers = new JSONArray();
        JSONArray wifiTowers = new JSONArray();

        for (NetwrokData.CellInfo obj : netwrokData.getCellInfoList()) {
            JSONObject cellObject = new JSONObject();
            cellObject.put("cell_id", obj.getCellId());
            cellObject.put("location_area_code", obj.getLocationAreaCode());
            cellObject.put("mobile_country_code", obj.getMobileCountryCode());
            cellObject.put("mobile_network_code", obj.getMobileNetworkCode());
            cellTowers.put(cellObject);
        }

        holder.put("cell_towers", cellTowers);

        for (NetwrokData.WifiInfo obj : netwrokData.getWifiInfoList()) {
            JSONObject wifiObject = new JSONObject();
            wifiObject.put("mac_address", obj.getBssid());
            wifiTowers.put(wifiObject);
        }

        holder.put("wifi_towers", wifiTowers);

        return holder.toString();
    }

    public static String notificationViewStatusJsonArray(String postId, int apiver, String nid) throws JSONException {
        JSONArray array = new JSONArray();

        array.put(toStatusesShowJsonString(postId, apiver));
        array.put(toMarkNotificationReadJsonString(nid));

        return array.toString();
    }

    /**
     * The barcode image URL gets "?style=1" appended. For example "a.png" becomes "a.png?style=1".
     * Badges without a barcode object or with an empty image leave the barcode unset.
     */
    private static void setBarCode(JSONObject json, BadgeOrigin badge) throws JSONException {
        if(json.has("barcode")){
            JSONObject jsonObj = json.getJSONObject("barcode");
            String img = getString(jsonObj, "img");
            if(!TextUtils.isEmpty(img)){
                badge.setBarCode(img + "?style=1");
            }
        }
    }

    /**
     * Runs once at sign-in: it checks the credentials and fetches the friend list with empty and
     * zero filters, pinned to its own API version.
     */
    public static String signInJsonString(int versionCode) throws JSONException {
        JSONArray array = new JSONArray();

        array.put(toVerifyCredentialsJsonArrayString(versionCode));
        array.put(toFriendListJsonArray("", 0, 0, "20121213", ""));

        return array.toString();
    }

    /**
     * Always asks for badges, surprises and mayor entries together for this venue and user, with
     * type 0 so no type filter is sent.
     */
    public static String specialOfferGalleryJsonArray(String venueId, String uid, boolean needVenue) throws JSONException {
        JSONArray array = new JSONArray();

        array.put(toBadgesListJsonString(venueId, 0, uid, 1, "badge,surprise,mayor"));

        if (needVenue) {
            array.put(toVenueShowJsonArray(venueId));
        }

        return array.toString();
    }

    public static AccountBindInfo toAccountBindInfo(String jsonString) throws JSONException{
        AccountBindInfo accountBindInfo = new AccountBindInfo();
        JSONObject accountBindInfoJson = new JSONObject(jsonString);
        accountBindInfo.setBound(getBoolean(accountBindInfoJson, "is_bound"));
        accountBindInfo.setNumber(getString(accountBindInfoJson, "number"));
        return accountBindInfo;
    }

    private static JSONArray toAccountBindInfoJsonArray() throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        arrayChild.put("/users/mobile");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Privacy flags arrive as ints, and only 1 means true. A missing key leaves the model's
     * default untouched, and getInt throws if a value is not numeric.
     */
    public static AccountPrivacy toAccountPrivacy(String jsonString) throws JSONException {
        AccountPrivacy accountPrivacy = new AccountPrivacy();
        JSONObject jsonObj = new JSONObject(jsonString);
        if (jsonObj.has("photo")) {
            accountPrivacy.setPhoto(jsonObj.getInt("photo") == 1 ? true : false);
        }
        if (jsonObj.has("message")) {
            accountPrivacy.setMessage(jsonObj.getInt("message") == 1 ? true : false);
        }
        if (jsonObj.has("photo_tag")) {
            accountPrivacy.setPhotoTag(jsonObj.getInt("photo_tag") == 1 ? true : false);
        }
        if (jsonObj.has("checkin")) {
            accountPrivacy.setCheckin(jsonObj.getInt("checkin") == 1 ? true : false);
        }
        return accountPrivacy;
    }

    private static JSONArray toAccountPrivacyJsonArray(String userId) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        holder.put("id", userId);

        arrayChild.put("/account/privacy");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Builds an event from a post object. The caller's user and location are used only when
     * non-null, so the event's defaults survive otherwise.
     */
    private static EventsList.Event toAttachedPost(String jsonString, User user, EventsList.Event.Location location) throws JSONException {
        EventsList.Event event = new EventsList.Event();
        JSONObject eventJson = new JSONObject(jsonString);

        if (user != null) {
            event.setUser(user);
        }

        if (location != null) {
            event.setLocation(location);
        }

        event.setBody(getString(eventJson, "body"));
        event.setLike(getBoolean(eventJson, "is_like"));
        event.setLike_type(LikeType.changeToLikeType(getInt(eventJson, "like_type")));
        // A Photo is always set, even if empty, so readers of the event need not null-check it.
        Photo photo = new Photo();
        if (!TextUtils.isEmpty(getString(eventJson, "photo"))) {
            JSONObject photoJson = new JSONObject(getString(eventJson, "photo"));

            photo.setUrl(getString(photoJson, "url"));
            photo.setColor(getString(photoJson, "color"));
            photo.setId(getString(photoJson, "id"));
        }
        event.setPhoto(photo);
        event.setNumLikes(getInt(eventJson, "num_likes"));
        event.setNumComments(getInt(eventJson, "num_comments"));
        event.setFavorite(getBoolean(eventJson, "is_favorite"));

        event.setType(getString(eventJson, "type"));
        event.setId(getString(eventJson, "id"));

        dealWithPrivacy(eventJson, event);

        event.setCreatedOn(getString(eventJson, "created_on"));
        event.setMark(getString(eventJson, "mark"));
        // If the post has a "peer", it overwrites any "to_user" set here, because peer is applied
        // last.
        if (!TextUtils.isEmpty(getString(eventJson, "to_user"))) {
            event.setToUser(toUserApiverV4(getString(eventJson, "to_user")));
        }
        event.setLink(getString(eventJson, "link"));
        // Each tagged user is filed as a Taldenix friend only when target is exactly "taldenix".
        // Anything else, including a missing target, is treated as an SNS friend.
        if (!TextUtils.isEmpty(getString(eventJson, "tagged_users"))) {
            List<FaceRect> taggedUsersList = new ArrayList<FaceRect>();
            FriendSearch tempData;
            FaceRect faceData;
            JSONArray array = eventJson.getJSONArray("tagged_users");
            String target;
            for (int index = 0; index < array.length(); index++) {
                tempData = new FriendSearch();
                target = getString(array.getJSONObject(index), "target");
                if (!TextUtils.isEmpty(target) && "taldenix".equals(target)) {
                    tempData.setTaldenixFriend(toFriendSearchSnsData(array.getString(index)));
                }
                else {
                    tempData.setSnsFriend(toFriendSearchSnsData(array.getString(index)));
                }
                faceData = new FaceRect();
                faceData.setFriendSearch(tempData);
                if (tempData != null) {
                    taggedUsersList.add(faceData);
                }
            }
            event.setTaggedUsers(taggedUsersList);
        }
        if (!TextUtils.isEmpty(getString(eventJson, "activity_icon"))) {
            JSONObject jsonObjAIcon = new JSONObject(getString(eventJson, "activity_icon"));
            ActivityIcon aItem = new ActivityIcon();
            aItem.setId(getString(jsonObjAIcon, "id"));
            aItem.setText_CN(getString(jsonObjAIcon, "text"));
            event.setaItem(aItem);
        }

        // Only a preview of the comments is kept: the first one and, when there are two or more,
        // the last one. The comments in between are skipped. Each comment must carry a "user"
        // object, or getJSONObject throws.
        if (eventJson.has("comments")) {
            JSONArray jsonArrComments = eventJson.getJSONArray("comments");
            if (jsonArrComments.length() > 0) {
                List<Comment> comments = new ArrayList<Comment>();
                Comment co1 = new Comment();
                co1.setPostBody(getString(jsonArrComments.getJSONObject(0), "body"));
                co1.setUserNick(getString(jsonArrComments.getJSONObject(0).getJSONObject("user"), "nick"));
                comments.add(co1);
                if (jsonArrComments.length() > 1) {
                    Comment co2 = new Comment();
                    co2.setPostBody(getString(jsonArrComments.getJSONObject(jsonArrComments.length() - 1), "body"));
                    co2.setUserNick(getString(jsonArrComments.getJSONObject(jsonArrComments.length() - 1).getJSONObject("user"), "nick"));
                    comments.add(co2);
                }
                event.setComments(comments);
            }

        }

        // The with-users list is set only when it is non-empty. Otherwise the event keeps its
        // default.
        if (eventJson.has("with_users")) {
            JSONArray jsonArrWiths = eventJson.getJSONArray("with_users");
            if (jsonArrWiths.length() > 0) {
                List<User> withs = new ArrayList<User>();
                for (int j = 0; j < jsonArrWiths.length(); j++) {
                    withs.add(toUserApiverV4(jsonArrWiths.getString(j)));
                }
                event.setWithUsers(withs);
            }
        }

        if (!TextUtils.isEmpty(getString(eventJson, "peer"))) {
            event.setToUser(toUserApiverV4(getString(eventJson, "peer")));
        }

        return event;
    }

    /**
     * An explicit "is_private" wins, and privacy is then left unset. Otherwise the numeric
     * "privacy" is stored, and only 1 counts as private.
     */
    private static void dealWithPrivacy(JSONObject json, EventsList.Event event) {
        int privacy;
        if (json.has("is_private")) {
            boolean isPrivate = getBoolean(json, "is_private");
            event.setPrivate(isPrivate);
        } else {
            privacy = getInt(json, "privacy");
            event.setPrivacy(privacy);
            event.setPrivate(privacy == 1 ? true : false);
        }
    }

    public static AttentionFriend toAttentionFriend(String jsonString) throws JSONException{
        AttentionFriend user = new AttentionFriend();
        JSONObject object = new JSONObject(jsonString);

        user.setIs_celeb(getBoolean(object, "is_celeb"));
        user.setNick(getString(object, "nick"));
        user.setId(getInt(object, "id"));
        user.setIs_page(getBoolean(object, "is_page"));
        user.setAvatar_url(getString(object, "avatar"));
        return user;
    }

    public static List<AttentionFriend> toAttentionFriendList(String jsonString)
            throws JSONException {
        List<AttentionFriend> userList = new ArrayList<AttentionFriend>();

        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            userList.add(toAttentionFriend(array.getString(i)));
        }
        return userList;
    }

    /**
     * "items" must be present. A null from getString would make the JSONArray constructor fail.
     */
    public static AvatarAlbum toAvatarAlbum(String jsonString) throws JSONException{
        JSONObject avataralbumJson = new JSONObject(jsonString);
        AvatarAlbum avatarAlbum = new AvatarAlbum();
        avatarAlbum.setNumItems(getInt(avataralbumJson, "num_items"));
        List<AvatarAlbum.Item> itemList = new ArrayList<AvatarAlbum.Item>();

        JSONArray array = new JSONArray(getString(avataralbumJson, "items"));
        for (int i = 0; i < array.length(); i++) {
            itemList.add(toAvatarAlbumItem(array.getString(i)));
        }
        avatarAlbum.setItems(itemList);
        return avatarAlbum;
    }

    /**
     * A JSON null array element arrives as the string "null". It yields an empty Item instead of a
     * parse error, so the list keeps its positions.
     */
    public static AvatarAlbum.Item toAvatarAlbumItem(String jsonString) throws JSONException{
        AvatarAlbum.Item avatarAlbumItem = new AvatarAlbum.Item();
        if (!jsonString.equals("null")) {
            JSONObject avatarAlbumItemJson = new JSONObject(jsonString);
            avatarAlbumItem.setAvatar(getBoolean(avatarAlbumItemJson, "is_avatar"));
            avatarAlbumItem.setUrl(getString(avatarAlbumItemJson, "url"));
        }
        return avatarAlbumItem;
    }

    public static BadgeOrigin toBadge(String jsonString) throws JSONException{
        BadgeOrigin userBadge = new BadgeOrigin();

        JSONObject userBadgeJson = new JSONObject(jsonString);
        userBadge.setId(getString(userBadgeJson, "id"));
        userBadge.setName(getString(userBadgeJson, "name"));
        userBadge.setDescription(getString(userBadgeJson, "description"));
        userBadge.setMessage(getString(userBadgeJson, "message"));
        userBadge.setImg(getString(userBadgeJson, "img"));
        userBadge.setCategory(getInt(userBadgeJson, "category"));
        userBadge.setCouponType(getInt(userBadgeJson, "coupon_type"));
        userBadge.setCouponNum(getInt(userBadgeJson, "coupon_num"));
        userBadge.setIsGot(getBoolean(userBadgeJson, "is_got"));
        userBadge.setTypeId(getInt(userBadgeJson, "type_id"));
        userBadge.setType(getInt(userBadgeJson, "type"));
        userBadge.setNeedsVerify(getBoolean(userBadgeJson, "needs_verify"));
        userBadge.setPoints(getInt(userBadgeJson, "points"));
        userBadge.setTotalPoints(getInt(userBadgeJson, "total_points"));
        userBadge.setBrand(getBoolean(userBadgeJson, "is_brand"));
        setBarCode(userBadgeJson, userBadge);

        return userBadge;
    }

    /**
     * An empty or null string gives an empty list, which lets callers pass a missing "items"
     * straight in.
     */
    public static ArrayList<BadgeOrigin> toBadgeList(String jsonString) throws JSONException{
        ArrayList<BadgeOrigin> userBadgeList = new ArrayList<BadgeOrigin>();

        if (!TextUtils.isEmpty(jsonString)) {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                userBadgeList.add(toBadge(array.getString(i)));
            }
        }
        return userBadgeList;
    }

    /**
     * The badge ID and user ID are optional, and a type ID of 0 means no type filter. show_code is
     * always sent as 0.
     */
    public static JSONArray toBadgesListJsonString(String guid, int typeId, String uid, int apiver, String types) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        if (!TextUtils.isEmpty(guid)) {
            holder.put("guid", String.valueOf(guid));
        }

        if (!TextUtils.isEmpty(uid))
            holder.put("user_id", String.valueOf(uid));

        if (typeId != 0) {
            holder.put("type_id", String.valueOf(typeId));
        }
        holder.put("apiver", String.valueOf(apiver));
        if (!TextUtils.isEmpty(types)) {
            holder.put("types", types);
        }
        holder.put("show_code", 0);

        arrayChild.put("/badges/list");
        arrayChild.put(holder);

        return arrayChild;
    }

    public static BadgesListSerial toBadgesListSerial(String jsonString) throws JSONException{
        BadgesListSerial bls = new BadgesListSerial();

        JSONObject blsJson = new JSONObject(jsonString);
        bls.setHasMore(getBoolean(blsJson, "has_more"));
        bls.setBadgeList(toBadgeList(getString(blsJson, "items")));

        return bls;
    }

    private static JSONArray toBadgesShowJsonArray(String userId, String id) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        holder.put("user_id", userId);
        holder.put("id", id);

        arrayChild.put("/badges/show");
        arrayChild.put(holder);

        return arrayChild;
    }

    public static BadgesSummary toBadgesSummary(String jsonString) throws JSONException{
        BadgesSummary bs = new BadgesSummary();
        JSONObject bsJson = new JSONObject(jsonString);
        int id = getInt(bsJson, "id");
        bs.setId(id);
        bs.setName(getString(bsJson, "name"));
        bs.setBscList(toBadgesSummaryChildrenList(getString(bsJson, "children"),id));

        return bs;
    }

    public static ArrayList<BadgesSummary> toBadgesSummaryList(String jsonString) throws JSONException{
        ArrayList<BadgesSummary> userBadgeList = new ArrayList<BadgesSummary>();

        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            userBadgeList.add(toBadgesSummary(array.getString(i)));
        }
        return userBadgeList;
    }

    /**
     * Only leaf nodes, those without "children", get their fields filled in. A node that has
     * children yields an empty object here.
     */
    public static BadgesSummaryChildren toBadgesSummaryChild(String jsonString,int parentId) throws JSONException{
        BadgesSummaryChildren bsc = new BadgesSummaryChildren();
        JSONObject bscJson = new JSONObject(jsonString);
        if(TextUtils.isEmpty(getString(bscJson, "children"))){
            bsc.setId(getInt(bscJson, "id"));
            bsc.setLatestBadges(toBadgeList(getString(bscJson, "latest_badges")));
            bsc.setName(getString(bscJson, "name"));
            bsc.setNumBadges(getInt(bscJson, "num_badges"));
            bsc.setNumBadgesGot(getInt(bscJson, "num_badges_got"));
            bsc.setNumBadgesSummary(getInt(bscJson, "num_badges_summary"));
            bsc.setParentId(parentId);
        }
        return bsc;
    }

    /**
     * Flattens the tree into a list of leaves. A child that has its own children is parsed as a
     * summary and its leaves are spliced in. That recursion tags them with the nested node's id,
     * not this id. Direct leaves get the given parent id.
     */
    public static ArrayList<BadgesSummaryChildren> toBadgesSummaryChildrenList(String jsonString,int id) throws JSONException{
        ArrayList<BadgesSummaryChildren> userBadgeList = new ArrayList<BadgesSummaryChildren>();
       if(!TextUtils.isEmpty(jsonString)){
           JSONArray array = new JSONArray(jsonString);
           for (int i = 0; i < array.length(); i++) {
               if(!TextUtils.isEmpty(getString(new JSONObject(array.getString(i)), "children"))){
                   BadgesSummary bs = toBadgesSummary(array.getString(i));
                   List<BadgesSummaryChildren> bscList2 = bs.getBscList();
                   for(int j=0;j<bscList2.size();j++)
                       userBadgeList.add(bscList2.get(j));
               }else{
                   userBadgeList.add(toBadgesSummaryChild(array.getString(i),id));
               }
           }
       }
        return userBadgeList;
    }

    /**
     * All push settings are sent as ints and always included, along with the client version code.
     */
    public static JSONArray toBindPushTokenJsonArrayString(int versionCode, String tokenString, int msg, int fr, int nofi, int itm) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        holder.put("v", versionCode);
        holder.put("token", tokenString);
        holder.put("msg", msg);
        holder.put("fr", fr);
        holder.put("nofi", nofi);
        holder.put("itm", itm);

        arrayChild.put("/account/bind_push_token");
        arrayChild.put(holder);

        return arrayChild;
    }

    private static JSONArray toCalendarHasEventsJsonArray() throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        arrayChild.put("/calendar/has_events");
        arrayChild.put(holder);

        return arrayChild;
    }
}
