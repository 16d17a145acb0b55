package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.ActivityIcons;
import com.taldenix.android.nativeapp.model.CommonList;
import com.taldenix.android.nativeapp.model.Location;
import com.taldenix.android.nativeapp.model.NetwrokData;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.Region;
import com.taldenix.android.nativeapp.model.Source;
import com.taldenix.android.nativeapp.model.StatusesListItemV2;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.nativeapp.model.VenueListItem;
import com.taldenix.android.nativeapp.model.VenueListItems;
import com.taldenix.android.nativeapp.model.VenueTip;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    

    private static Logger logger = Logger.getInstance(JsonUtil.class);
    /**
     * Fills the paging fields of commonList and resets its items, then returns the raw "items"
     * array for the caller to convert. Returns null when "items" is missing or empty, so callers
     * must null-check before looping. Must run before any addItem, because createNewItems replaces
     * the item collection.
     */
    private static JSONArray parseCommonList(String jsonString, CommonList<?> commonList)
            throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        commonList.setHasMore(getBoolean(json, "has_more"));
        commonList.setNumItems(getInt(json, "num_items"));
        commonList.createNewItems();
        // The string value is parsed a second time as an array, so a non-empty "items" that is not
        // a JSON array throws JSONException.
        return TextUtils.isEmpty(getString(json, "items")) ? null : new JSONArray(getString(json,
                "items"));
    }


    /**
     * Parses the activity icon payload. "update_time" is mandatory in practice: a value
     * DATE_FORMAT cannot parse is rethrown as JSONException, so callers see one exception type.
     * Icons stay unset when "items" is empty or absent.
     */
    public static ActivityIcons toActivityIcons(String jsonString) throws JSONException {
        logger.d("aicons:   " + jsonString);
        JSONObject jo = new JSONObject(jsonString);
        ActivityIcons res = new ActivityIcons();
        res.setNum_items(getInt(jo, "num_items"));
        try {
            res.setUpdate_time(ActivityUtil.DATE_FORMAT.parse(getString(jo, "update_time"))
                    .getTime());
        } catch (ParseException e) {
            throw new JSONException(e.getLocalizedMessage());
        }
        if (!TextUtils.isEmpty(getString(jo, "items"))) {
            JSONArray ja = new JSONArray(getString(jo, "items"));
            List<ActivityIcon> icons = new ArrayList<ActivityIcon>();
            for (int i = 0; i < ja.length(); i++) {
                // Each element is read as a string and re-parsed, so every element must itself be
                // a JSON object.
                icons.add(toActivityIcon(ja.getString(i)));
            }
            res.setIcons(icons);
        }

        return res;
    }


    /**
     * Builds one icon from an object string; "order" is read as an int and the remaining fields as
     * strings.
     */
    public static ActivityIcon toActivityIcon(String jsonString) throws JSONException {
        JSONObject jo = new JSONObject(jsonString);
        ActivityIcon icon = new ActivityIcon(getString(jo, "id"), getString(jo, "text"),
                getInt(jo, "order"));
        icon.setActivityIcon(getString(jo, "img_url"), getString(jo, "url"),
                getString(jo, "selected_color"));
        return icon;
    }


    public static boolean toNeedAnalytics(String jsonString) throws JSONException {
        JSONObject jo = new JSONObject(jsonString);
        return getBoolean(jo, "needAnalytics");
    }


    /**
     * for request api server
     * 
     * @param request
     * @throws JSONException
     */
    private static JSONArray toJSONArrayForMultiapiFromApiRequest(ApiRequest<?> request)
            throws JSONException {
        Map<String, String> paramMap = request.getParamMap();
        JSONArray result = new JSONArray();
        JSONObject holderer = new JSONObject();
        if (paramMap != null) {
            Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                // A null map value removes or skips the key under org.json put semantics, so such
                // parameters are dropped from the request.
                holderer.put(entry.getKey(), entry.getValue());
            }
        }
        result.put("/" + request.getPath());
        result.put(holderer);
        return result;
    }


    /**
     * Joins several requests into a single batch string, one entry per request in the collection's
     * iteration order, so responses can be matched back by position.
     */
    static String toJSONStringForMultiapi(Collection<ApiRequest<?>> requestCollection) throws JSONException {
        JSONArray array = new JSONArray();
        for (ApiRequest<?> request : requestCollection) {
            array.put(JsonUtil.toJSONArrayForMultiapiFromApiRequest(request));
        }
        return array.toString();
    }


    public static CommonList<StatusesListItemV2> toStatusesListV2(String jsonString)
            throws JSONException {
        CommonList<StatusesListItemV2> statusesList = new CommonList<StatusesListItemV2>();
        JSONArray items = parseCommonList(jsonString, statusesList);

        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                statusesList.addItem(toStatusesListItemV2(items.getString(i)));
            }
        }
        return statusesList;

    }


    /**
     * Nested user, photo and location are always set to non-null objects, left with default fields
     * when the source value is empty, so callers never need null checks on them.
     */
    public static StatusesListItemV2 toStatusesListItemV2(String jsonString) throws JSONException {
        StatusesListItemV2 statusesListItem = new StatusesListItemV2();

        JSONObject statusesListItemJson = new JSONObject(jsonString);
        statusesListItem.setBody(getString(statusesListItemJson, "body"));
        statusesListItem.setType(getString(statusesListItemJson, "type"));
        statusesListItem.setId(getString(statusesListItemJson, "id"));
        statusesListItem.setNumComments(getInt(statusesListItemJson, "num_comments"));
        statusesListItem.setIsPost(getBoolean(statusesListItemJson, "is_post"));
        statusesListItem.setParentId(getString(statusesListItemJson, "parent_id"));
        statusesListItem.setCreatedOn(getString(statusesListItemJson, "created_on"));
        statusesListItem.setIsGreat(getBoolean(statusesListItemJson, "is_great"));
        statusesListItem.setNumLikes(getInt(statusesListItemJson, "num_likes"));
        statusesListItem.setIsPrivate(getBoolean(statusesListItemJson, "is_private"));
        // toSource accepts the empty string and returns an empty Source, so a status without
        // "source" still parses.
        statusesListItem.setSource(toSource(getString(statusesListItemJson, "source")));

        StatusesListItemV2.User user = new StatusesListItemV2.User();
        if (!TextUtils.isEmpty(getString(statusesListItemJson, "user"))) {
            JSONObject userJson = new JSONObject(getString(statusesListItemJson, "user"));
            user.setNick(getString(userJson, "nick"));
            user.setId(getString(userJson, "id"));
            user.setAvatar(getString(userJson, "avatar"));
        }
        statusesListItem.setUser(user);

        StatusesListItemV2.Photo photo = new StatusesListItemV2.Photo();
        if (!TextUtils.isEmpty(getString(statusesListItemJson, "photo"))) {
            JSONObject photoJson = new JSONObject(getString(statusesListItemJson, "photo"));
            photo.setUrl(getString(photoJson, "url"));
        }
        statusesListItem.setPhoto(photo);

        StatusesListItemV2.Location location = new StatusesListItemV2.Location();
        if (!TextUtils.isEmpty(getString(statusesListItemJson, "location"))) {
            JSONObject locationJson = new JSONObject(getString(statusesListItemJson, "location"));
            location.setHasSurprise(getBoolean(locationJson, "has_surprise"));
            location.setName(getString(locationJson, "name"));
            location.setHasEvent(getBoolean(locationJson, "has_event"));
            location.setCanFollow(getBoolean(locationJson, "can_follow"));
            location.setId(getString(locationJson, "id"));
        }
        statusesListItem.setLocation(location);
        return statusesListItem;
    }




    public static CommonList<VenueTip> toVenueTipList(String jsonString) throws JSONException {
        CommonList<VenueTip> venueList = new CommonList<VenueTip>();
        JSONArray items = parseCommonList(jsonString, venueList);

        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                venueList.addItem(toVenueTip(items.getString(i)));
            }
        }
        return venueList;
    }

    /**
     * Expects a bare JSON array of city objects rather than a paged list wrapper; an empty array
     * yields an empty list.
     */
    public static ArrayList<Region.City> toCityList(String jsonString) throws JSONException {
        ArrayList<Region.City> cityList = new ArrayList<Region.City>();
        JSONArray items = new JSONArray(jsonString);
        for (int i = 0; i < items.length(); i++) {
            Region.City city = new Region.City();
            JSONObject cityJson = new JSONObject(items.getString(i));
            city.setId(getString(cityJson, "id"));
            city.setName(getString(cityJson, "name"));
            cityList.add(city);
        }
        return cityList;
    }

    /**
     * Builds a venue list with its items; every nested object (photo, user, was_there_percent) and
     * the item list are always set, defaulting to empty when missing.
     */
    public static VenueListItems toVenueListItems(String jsonString) throws JSONException {
        VenueListItems instance = new VenueListItems();
        JSONObject jo = new JSONObject(jsonString);
        instance.setBody(getString(jo, "body"));
        instance.setNum_items(getInt(jo, "num_items"));
        instance.setTitle(getString(jo, "title"));
        instance.setHas_more(getBoolean(jo, "has_more"));
        Photo photo = new Photo();
        // optJSONObject guards the getJSONObject below, so a missing or non-object "photo" leaves
        // the default Photo instead of throwing.
        if (jo.optJSONObject("photo") != null) {
            JSONObject photoJson = jo.getJSONObject("photo");
            photo.setUrl(getString(photoJson, "url"));
            photo.setColor(getString(photoJson, "color"));
            photo.setId(getString(photoJson, "id"));
        }
        instance.setPhoto(photo);
        instance.setFav_num(getInt(jo, "fav_num"));
        instance.setModified_on(getString(jo, "modified_on"));
        instance.setCreated_on(getString(jo, "created_on"));

        StatusesListItemV2.User user = new StatusesListItemV2.User();
        if (!TextUtils.isEmpty(getString(jo, "user"))) {
            // The non-empty check only proves "user" has a string form; a value that is not an
            // object still throws here.
            JSONObject userJson = jo.getJSONObject("user");
            user.setNick(getString(userJson, "nick"));
            user.setId(getString(userJson, "id"));
            user.setAvatar(getString(userJson, "avatar"));
        }
        instance.setUser(user);
        List<VenueListItem> venueItems = new ArrayList<VenueListItem>();
        if (jo.optJSONArray("items") != null) {
            JSONArray items = jo.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                // Each element must be an object; it is serialized back to text only because
                // toVenueListItem takes a string.
                venueItems.add(toVenueListItem(items.getJSONObject(i).toString()));
            }
        }
        instance.setItems(venueItems);
        instance.setIs_fav(getBoolean(jo, "is_fav"));
        instance.setId(getString(jo, "id"));
        VenueListItems.WasTherePercent was_there_percent = new VenueListItems.WasTherePercent();
        if (jo.optJSONObject("was_there_percent") != null) {
            JSONObject w_percentJson = jo.getJSONObject("was_there_percent");
            was_there_percent.setPercent(getInt(w_percentJson, "percent"));
            was_there_percent.setPercent_str(getString(w_percentJson, "percent_str"));
        }
        instance.setWas_there_percent(was_there_percent);
        return instance;
    }

    /**
     * Parses one venue list entry. Optional sections (photo, tip, location, friend) fall back to
     * empty objects, but fields inside a present section may be required, as noted below.
     */
    public static VenueListItem toVenueListItem(String jsonString) throws JSONException {
        VenueListItem venueListItem = new VenueListItem();
        JSONObject jo = new JSONObject(jsonString);

        VenueListItem.Photo photo = new VenueListItem.Photo();
        if (jo.optJSONObject("photo") != null) {
            JSONObject photoJson = jo.getJSONObject("photo");
            photo.setUrl(getString(photoJson, "url"));
            photo.setColor(getString(photoJson, "color"));
            photo.setId(getString(photoJson, "id"));
            // Only reached when "photo" is an object; a missing or non-array "size" throws
            // JSONException, and fewer than two entries throws on getInt, failing the whole item
            // rather than leaving a default size.
            JSONArray size = photoJson.getJSONArray("size");
            // Writes straight into the array returned by getSize(), so the two values land on the
            // photo only if that getter hands back its own array; index 0 comes from size[0] and
            // index 1 from size[1].
            photo.getSize()[0]=size.getInt(0);
            photo.getSize()[1]=size.getInt(1);
        }
        venueListItem.setPhoto(photo);
        
        VenueListItem.Tip tip = new VenueListItem.Tip();
        if (jo.optJSONObject("tip") != null) {
            JSONObject tipsJson = jo.getJSONObject("tip");
            logger.d("attached_post"+tipsJson.toString());
            tip.setBody(getString(tipsJson, "body"));
            tip.setHas_comment(getBoolean(tipsJson, "has_comment"));
            tip.setIs_like(getBoolean(tipsJson, "is_like"));
            tip.setNum_comments(getInt(tipsJson, "num_comments"));
            tip.setIs_post(getBoolean(tipsJson, "is_post"));
            tip.setCreated_on(getString(tipsJson, "created_on"));
            tip.setMark(getString(tipsJson, "mark"));
            
            VenueListItem.Source source = new VenueListItem.Source();
            // Unlike toSource, this requires "source" to be a JSON object inside the tip and reads
            // the flag under "isNfc", not "is_nfc"; an absent source throws.
            JSONObject sourceJson = tipsJson.getJSONObject("source");
            source.setName(getString(sourceJson, "name"));
            source.setUrl(getString(sourceJson, "url"));
            source.setNfc(getBoolean(sourceJson, "isNfc"));
            tip.setSource(source);
            tip.setIs_great(getBoolean(tipsJson, "is_great"));
            tip.setNum_likes(getInt(tipsJson, "num_likes"));
          
            VenueListItem.User user = new VenueListItem.User();
            // The tip's "user" is required here; a tip without one makes the whole venue list item
            // fail to parse.
            JSONObject userJson = tipsJson.getJSONObject("user");
            user.setIs_celeb(getBoolean(userJson, "is_celeb"));
            user.setNick(getString(userJson, "nick"));
            user.setId(getString(userJson, "id"));
            user.setIs_page(getBoolean(userJson, "is_page"));
            user.setAvatar(getString(userJson, "avatar"));
            
            tip.setUser(user);
        }
        venueListItem.setTip(tip);
        
        VenueListItem.Location location = new VenueListItem.Location();
        if (jo.optJSONObject("location") != null) {
            JSONObject locationJson = jo.getJSONObject("location");
            location.setHas_surprise(getBoolean(locationJson, "has_surprise"));
            location.setDist(getString(locationJson, "dist"));
            location.setAddr(getString(locationJson, "addr"));
            location.setPrice(getInt(locationJson, "price"));
            location.setHas_event(getBoolean(locationJson, "has_event"));
            location.setGuid(getString(locationJson, "id"));
            location.setCan_follow(getBoolean(locationJson, "can_follow"));
            location.setName(getString(locationJson, "name"));
            VenueListItem.Location.Geo geoJson = new VenueListItem.Location.Geo();
            if (locationJson.optJSONObject("geo") != null) {
                JSONObject geo = locationJson.getJSONObject("geo");
                geoJson.setLat(getDouble(geo, "lat"));
                geoJson.setIs_prc(getBoolean(geo, "is_prc"));
                geoJson.setLon(getDouble(geo, "lon"));
            }
            location.setGeo(geoJson);
            location.setNum_checkins_now(getInt(locationJson, "num_checkins_now"));
            List<VenueCategory> categories=new ArrayList<VenueCategory>();
            // Required whenever "location" is an object: a location without a "categories" array
            // throws instead of yielding an empty list.
            JSONArray array=locationJson.getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                categories.add(toVenueCategory(array.getJSONObject(i).toString()));
            }
            location.setCategories(categories);
        }
        venueListItem.setLocation(location);
        VenueListItem.Friend friend = new VenueListItem.Friend();
        if (jo.optJSONObject("friend") != null) {
            JSONObject friend_json = jo.getJSONObject("friend");
            friend.setNum_items(getInt(friend_json, "num_items"));
            List<VenueListItem.Friend.FriendItem> friendItems=new ArrayList<VenueListItem.Friend.FriendItem>();
            if (friend_json.optJSONArray("items") != null) {
                JSONArray items = friend_json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject  json= items.getJSONObject(i);
                    VenueListItem.Friend.FriendItem friendItem=new VenueListItem.Friend.FriendItem();
                    friendItem.setCheckin_num(getInt(json, "checkin_num"));
                    VenueListItem.User user = new VenueListItem.User();
                    // Every friend entry must carry a "user" object, otherwise the whole item is
                    // rejected.
                    JSONObject userJson = json.getJSONObject("user");
                    user.setAvatar(getString(userJson, "avatar"));
                    user.setId(getString(userJson, "id"));
                    user.setIs_celeb(getBoolean(userJson, "is_celeb"));
                    user.setIs_page(getBoolean(userJson, "is_page"));
                    user.setNick(getString(userJson, "nick"));
                    friendItem.setUser(user);
                    friendItems.add(friendItem);
                }
             
            }
            friend.setItems(friendItems);
        }
        venueListItem.setFriend(friend);
        venueListItem.setBody(getString(jo, "body"));
        venueListItem.setId(getString(jo, "id"));
        venueListItem.setSeq(getInt(jo, "seq"));
        venueListItem.setWanna_go(getBoolean(jo, "wanna_go"));
        venueListItem.setWas_there(getBoolean(jo, "was_there"));
        venueListItem.setCreated_on(getString(jo, "created_on"));
        return venueListItem;
    }

    /**
     * Empty or null input gives a Source with default fields instead of an exception.
     */
    private static Source toSource(String jsonString) throws JSONException {
        Source source = new Source();

        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject sourceJson = new JSONObject(jsonString);
            source.setName(getString(sourceJson, "name"));
            source.setUrl(getString(sourceJson, "url"));
            source.setNfc(getBoolean(sourceJson, "is_nfc"));
        }
        return source;
    }

    /**
     * Batch that removes one venue from a list and then reloads it, in that order, so the
     * refreshed page reflects the removal. Note the reload passes count as the page argument and 1
     * as the count.
     */
    public static String toRemoveVenueListItemJsonStringForShow(String venuelistId, String guid,
            int count) throws JSONException {
        JSONArray array = new JSONArray();
        // remove
        array.put(toRemoveVenueListItemJsonArray(venuelistId, guid));
        // refresh venuelist
        array.put(toVenuelistShowJsonArray(venuelistId, count, 1));
        return array.toString();
    }

    /**
     * Same remove-then-refresh pairing for the schedule list; the refresh passes empty sort, lat
     * and lon and mars 0.
     */
    public static String toRemoveVenueListItemJsonStringForSchedule(String user_id, String city,
            String guid, int count) throws JSONException {
        JSONArray array = new JSONArray();
        // remove
        array.put(toRemoveVenueListScheduleItemJsonArray(guid));
        // default:refresh
        array.put(toVenuelistScheduleJsonArray(user_id, "", city, "", "", 0, count, 1));
        return array.toString();
    }

    public static JSONArray toRemoveVenueListScheduleItemJsonArray(String guid)
            throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holderer = new JSONObject();
        holderer.put("guid", guid);
        arrayChild.put("/lbs/delete_schedule");
        arrayChild.put(holderer);
        return arrayChild;
    }

    /**
     * Page and count are sent as strings because every parameter in these batches is
     * string-valued.
     */
    public static JSONArray toVenuelistShowJsonArray(String venuelistId, int page, int count)
            throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holderer = new JSONObject();
        holderer.put("id", venuelistId);
        holderer.put("page", String.valueOf(page));
        holderer.put("count", String.valueOf(count));
        holderer.put("apiver", "20120921");
        arrayChild.put("/venuelist/show");
        arrayChild.put(holderer);
        return arrayChild;
    }

    public static JSONArray toVenuelistScheduleJsonArray(String user_id, int page, int count)
            throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holderer = new JSONObject();
        holderer.put("user_id", user_id);
        holderer.put("page", String.valueOf(page));
        holderer.put("count", String.valueOf(count));
        holderer.put("apiver", "20120928");
        arrayChild.put("/venuelist/schedule");
        arrayChild.put(holderer);
        return arrayChild;
    }

    public static JSONArray toRemoveVenueListItemJsonArray(String venuelistId, String guid)
            throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holderer = new JSONObject();
        holderer.put("venuelist_id", venuelistId);
        holderer.put("guid", guid);
        holderer.put("apiver", "20121025");
        arrayChild.put("/venuelist/item_remove");
        arrayChild.put(holderer);
        return arrayChild;
    }
   

    /**
     * Fixed first three entries: venue details, friend check-ins, then badges; the verification
     * and loyalty card entries are appended only when requested, so response positions shift with
     * these flags.
     */
    public static String checkInSummaryJsonArray(String venueId, String uid, boolean needVerify,
            boolean needLoyaltyCard) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toVenueShowJsonArray(venueId));
        array.put(toStatusesListJsonArray(venueId, "6", "friend", "checkin", 0, null));
        array.put(toBadgesListJsonString(venueId, 0, uid, 1, "badge,surprise,mayor"));
        if (needVerify) {
            array.put(toOwnerVerificaionJsonString(venueId));
        }
        if (needLoyaltyCard) {
            array.put(toLoyaltyCardJsonString(venueId));
        }
        return array.toString();
    }

    /**
     * Three-request batch for a user: profile, check-in cities and sync settings, in that fixed
     * order.
     */
    public static String leadingGuideJsonString(String id) throws JSONException {
        JSONArray array = new JSONArray();
        // user
        JSONArray arrayChildUserShow = new JSONArray();
        JSONObject holdererShow = new JSONObject();
        holdererShow.put("id", id);
        holdererShow.put("apiver", "4");
        arrayChildUserShow.put("/users/show.json");
        arrayChildUserShow.put(holdererShow);
        array.put(arrayChildUserShow);
        // statuses
        JSONArray arrayChildUserCheckin = new JSONArray();
        JSONObject holdererCheckin = new JSONObject();
        holdererCheckin.put("id", id);
        holdererCheckin.put("type", "checkin");
        arrayChildUserCheckin.put("/statuses/list_cities");
        arrayChildUserCheckin.put(holdererCheckin);
        array.put(arrayChildUserCheckin);
        // setting
        JSONArray arrayChildUserSnsList = new JSONArray();
        JSONObject holderSnsList = new JSONObject();
        // Passed as the string "1" rather than a boolean, matching the other string-valued
        // parameters.
        holderSnsList.put("only_set", "1");
        holderSnsList.put("apiver", "3");
        arrayChildUserSnsList.put("/syncs/setting");
        arrayChildUserSnsList.put(holderSnsList);
        array.put(arrayChildUserSnsList);

        return array.toString();
    }

    @Deprecated
    public static String discoverSquareJsonString(double lat, double lon, int dist,
            int interesetCount, int minsitesCount, float accuracy,
            NetwrokData.CellInfo cellInfo, String mac) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toDiscoverSummaryJsonArray(lat, lon, dist, accuracy, cellInfo, mac));
        array.put(toNearbyRecommendJsonArray(lat, lon));
        array.put(toHottestLocationJsonArray(lat, lon, dist, 0));
        array.put(toNearbyInterestingJsonArray(lat, lon, interesetCount));
        array.put(toNearbyMinisitesJsonArray(lat, lon, minsitesCount));
        return array.toString();
    }

    /**
     * Four requests whose response order is summary, calendar events, hottest locations, nearby
     * interesting items.
     */
    public static String discoverSummaryJsonString(double lat, double lon, int dist,
            int interesetCount, float accuracy, NetwrokData.CellInfo cellInfo, String mac)
            throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toDiscoverSummaryJsonArray(lat, lon, dist, accuracy, cellInfo, mac));
        array.put(toCalendarHasEventsJsonArray());
        array.put(toHottestLocationJsonArray(lat, lon, dist));
        array.put(toNearbyInterestingJsonArray(lat, lon, interesetCount));

        return array.toString();
    }

    private static JSONArray doLocationsRankingJsonArray(String guid)
            throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holderer = new JSONObject();
        holderer.put("guid", guid);
        arrayChild.put("/locations/ranking");
        arrayChild.put(holderer);
        return arrayChild;
    }

    public static String feedNotifJsonString() throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toUnreadMessageJsonArray());
        array.put(toFriendRequestNumJsonArray());
        return array.toString();
    }

    public static String feedSyncSettingJsonString() throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toSyncSettingJsonArray());
        array.put(toFriendRequestNumJsonArray());
        return array.toString();
    }

    /**
     * Pairs the schedule page with the user's city list in one round trip; the schedule entry
     * comes first.
     */
    public static String toVenuelistScheduleJsonString(String user_id, CharSequence sort,
            CharSequence city, CharSequence lat, CharSequence lon, int mars, int page, int count)
            throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toVenuelistScheduleJsonArray(user_id, sort, city, lat, lon, mars, page, count));
        array.put(toVenuelistCityListJsonArray(user_id));
        return array.toString();
    }

    private static JSONArray toVenuelistCityListJsonArray(String user_id) throws JSONException {

        JSONArray arrayChild = new JSONArray();
        JSONObject params = new JSONObject();
        params.put("user_id", user_id);
        params.put("apiver", "20120929");
        arrayChild.put("/venuelist/city_list");
        arrayChild.put(params);
        return arrayChild;
    }

}
