package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.DealVenues;
import com.taldenix.android.nativeapp.model.Deals;
import com.taldenix.android.nativeapp.model.PhotoUpload;
import com.taldenix.android.nativeapp.model.Region;
import com.taldenix.android.nativeapp.model.SinaLoginBack;
import com.taldenix.android.nativeapp.model.SuggestedFriends;
import com.taldenix.android.nativeapp.model.SuggestedFriendsV2;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that build JSON request bodies for venues, locations and statuses, and parsers
 * that turn JSON responses into model objects (city lists, friend suggestions, deals and
 * venue deals).
 */
public class JsonUtil {

    // Venue
    public static String venueAddJsonArray() throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toLbsCityListJsonString());
        array.put(toCategoryShowJsonString());
        return array.toString();
    }

    public static String venueModifyJsonString(String guid, String name, String addr, String tel, String city, boolean wrongMap,
            String type) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toLocationModifyJsonArray(guid, name, addr, tel, city, wrongMap));
        array.put(toLocationSaveTypeJsonArray(guid, type));
        return array.toString();
    }

    public static String venueModifyJsonString(String guid, String name, String addr, String tel, String city, boolean wrongMap,
            String type, String lat, String lon) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toLocationModifyJsonArray(guid, name, addr, tel, city, wrongMap));
        array.put(toLocationSaveTypeJsonArray(guid, type));
        array.put(toLocationMergeJsonArray(lat, lon, city, name));
        return array.toString();
    }

    // 用于生成获取最近10个用户，最近10个朋友，最近10个其他人列表
    public static String venueRecentJsonString(String guid, int showRanking) throws JSONException {
        JSONArray array = new JSONArray();
        // Three status lists of ten check-ins each, split by friend, sns_friend and not_friend,
        // sent as one batched array of sub-requests.
        array.put(toStatusesListJsonArray(guid, "10", "friend", "checkin", 0, null));
        array.put(toStatusesListJsonArray(guid, "10", "sns_friend", "checkin", 0, null));
        array.put(toStatusesListJsonArray(guid, "10", "not_friend", "checkin", 0, null));
        // 添加排行榜
        if (showRanking == 1) {
            array.put(doLocationsRankingJsonArray(guid));
        }
        return array.toString();
    }

    /**
     * Builds a batched request after a check-in; badge and venue requests use venueIdChecked when
     * it is non-empty and fall back to venueIdCurrent, while the card requests always use
     * venueIdCurrent.
     */
    public static String venueSummaryAfterJsonArray(String venueIdCurrent, String uid, String venueIdChecked, Boolean needBadge,
            boolean needVenue, boolean needCard) throws JSONException {
        // 将subJason添加到JSONArray中
        JSONArray array = new JSONArray();
        // 自动徽章显示
        if (needBadge) {
            if (TextUtils.isEmpty(venueIdChecked)) {
                array.put(toBadgesListJsonString(venueIdCurrent, 0, uid, 1, "badge,surprise,mayor"));
            } else {
                array.put(toBadgesListJsonString(venueIdChecked, 0, uid, 1, "badge,surprise,mayor"));
            }
        }

        // 更新venueshow
        if (needVenue) {
            if (TextUtils.isEmpty(venueIdChecked)) {
                array.put(toVenueShowJsonArray(venueIdCurrent));
            } else {
                array.put(toVenueShowJsonArray(venueIdChecked));
            }
        }

        // 会员入口
        if (needCard) {
            array.put(toLoyaltyCardJsonString(venueIdCurrent));
            array.put(toOwnerVerificaionJsonString(venueIdCurrent));
        }

        return array.toString();
    }

    /**
     * The position of each sub-request in this array is the order of the batched replies, so
     * inserting or reordering entries shifts how responses line up.
     */
    public static String venueSummaryJsonString(String venueId, boolean updateVenue) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toLocationsCountJsonArray(venueId));
        array.put(toStatusesListV2JsonArray(venueId, null, "5", "checkin", "all", "created_on", 0, "user"));
        array.put(toLocationsPhotoJsonString(venueId));
        array.put(toOwnerVerificaionJsonString(venueId));
        array.put(toVenueAdJsonString(venueId));
        array.put(toStatusesListV2JsonArray(venueId, null, "2", "tip", "all", "score", 0, null));
        array.put(toStatusesListV2JsonArray(venueId, null, "5", "checkin", "friend", null, 0, "user"));
        // A count of "0" with a 7200 value requests check-ins from roughly the last two hours if
        // that value is seconds.
        array.put(toStatusesListV2JsonArray(venueId, null, "0", "checkin", "all", null, 7200, "user"));
        array.put(toVenueListListJsonArrayString("", venueId, "", 3, 1, ""));
        array.put(toGetPlaceHolder(venueId));
        if (updateVenue) {
            array.put(toVenueShowJsonArray(venueId));
        }
        return array.toString();

    }

    /**
     * Each sub-request is a two-element array of API path followed by its parameter object.
     */
    private static Object toGetPlaceHolder(String venueId) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("guid", venueId);
        arrayChild.put("temp/get_place_holder");
        arrayChild.put(obj);
        return arrayChild;
    }

    // Venue

    // lbs
    public static ArrayList<Region.City> toHotCities(String jsonResult) throws JSONException {
        ArrayList<Region.City> hotCities = new ArrayList<Region.City>();
        Region.City currentCity;
        if (!TextUtils.isEmpty(jsonResult)) {
            JSONArray cities;
            JSONObject obj;
            JSONObject citiesObj = new JSONObject(jsonResult);
            cities = citiesObj.getJSONArray("items");
            for (int i = 0; i < cities.length(); i++) {
                currentCity = new Region.City();
                // {"id":991,"name":"\u5317\u4eac"}
                obj = cities.getJSONObject(i);
                // getString turns a numeric id such as 991 into the string "991".
                currentCity.setId(obj.getString("id"));
                currentCity.setName(obj.getString("name"));
                hotCities.add(currentCity);
            }
        }
        return hotCities;
    }

    private static JSONArray toHotSpotsJsonArray(String city) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("city", city);
        arrayChild.put("/lbs/hot_spots");
        arrayChild.put(obj);
        return arrayChild;
    }

    /**
     * Returns null when the list is null, but "[]" for an empty list; one hot_spots sub-request is
     * added per city, in list order.
     */
    public static String hotspotsJsonString(List<Region.City> citiesList) throws JSONException {
        JSONArray array = new JSONArray();
        String result = null;
        if (citiesList == null) {
            result = null;
        } else {
            for (Region.City city : citiesList) {
                array.put(toHotSpotsJsonArray(city.getId()));
            }
            result = array.toString();
        }
        return result;
    }

    // lbs

    // PhotoUpload
    public static PhotoUpload toPhotoUpload(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        PhotoUpload photo = new PhotoUpload();
        photo.setColor(getString(json, "color"));
        photo.setToken(getString(json, "token"));
        photo.setUrl(getString(json, "url"));
        // The "size" key is read as a string only to test that it is present and non-empty; when
        // it is, it must be a JSON array of at least two ints or getJSONArray/getInt throw
        // JSONException.
        if (!TextUtils.isEmpty(getString(json, "size"))) {
            JSONArray sizeArray = json.getJSONArray("size");
            // Writes into the array returned by getSize(), so PhotoUpload must already hold an int
            // array of length two.
            photo.getSize()[0] = sizeArray.getInt(0);
            photo.getSize()[1] = sizeArray.getInt(1);
        }
        return photo;
    }

    public static String toPhotoUploadUrl(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        return getString(json, "url");
    }

    // sina
    public static SinaLoginBack toSinaLoginBack(String jsonString) throws JSONException {
        JSONObject sinaJson = new JSONObject(jsonString);
        SinaLoginBack mSinaLoginBack = new SinaLoginBack();
        mSinaLoginBack.setCity(getString(sinaJson, "city"));
        mSinaLoginBack.setSync_id(getString(sinaJson, "sync_id"));
        mSinaLoginBack.setName(getString(sinaJson, "name"));
        mSinaLoginBack.setAvatar(getString(sinaJson, "avatar"));
        return mSinaLoginBack;
    }

    public static Authorization toAuthorization(String jsonString) throws JSONException {
        JSONObject locationJson = new JSONObject(jsonString);
        String account = getString(locationJson, "username");
        String password = getString(locationJson, "password");
        Authorization mAuthorization = new Authorization(account, password);
        return mAuthorization;
    }

    private static JSONArray toSuggestedFriendsJsonArray(String uid, int pageSize) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject obj = new JSONObject();
        // The page size is sent as a string, e.g. 20 becomes "20".
        obj.put("count", String.valueOf(pageSize));
        obj.put("guid", uid);
        arrayChild.put("/friends/suggest");
        arrayChild.put(obj);
        return arrayChild;
    }

    // 推荐好友
    public static SuggestedFriends toSuggestedFriends(String jsonString) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonString);
        SuggestedFriends suggestedFriends = new SuggestedFriends();
        List<SuggestedFriends.Item> list = new ArrayList<SuggestedFriends.Item>();
        SuggestedFriends.Item item;
        JSONArray friendsArray = jsonObj.getJSONArray("items");
        JSONObject obj;
        for (int i = 0; i < friendsArray.length(); i++) {
            obj = friendsArray.getJSONObject(i).getJSONObject("user");
            item = new SuggestedFriends.Item();
            item.setAvatar(getString(obj, "avatar"));
            item.setBio(getString(obj, "bio"));
            item.setCity(getString(obj, "city"));
            item.setGender(getInt(obj, "gender"));
            item.setId(getString(obj, "id"));
            item.setIs_celeb(getBoolean(obj, "is_celeb"));
            item.setIs_page(getBoolean(obj, "is_page"));
            item.setNickname(getString(obj, "nick"));
            list.add(item);
        }

        suggestedFriends.setItems(list);
        return suggestedFriends;
    }

    // 推荐好友-deprecated 0
    @Deprecated
    public static SuggestedFriendsV2 toSuggestedFriendsV0(String jsonString) throws JSONException {
        // Older format where each item nests its fields under "post"; every item needs "post" with
        // "source", "user" and "photo" inside.
        JSONObject jsonObj = new JSONObject(jsonString);
        SuggestedFriendsV2 suggestedFriends = new SuggestedFriendsV2();
        List<SuggestedFriendsV2.Item> list = new ArrayList<SuggestedFriendsV2.Item>();
        SuggestedFriendsV2.Item item;
        JSONArray friendsArray = jsonObj.getJSONArray("items");
        JSONObject objPost;
        JSONObject objPost_Source;
        JSONObject objPost_User;
        JSONObject objPost_Photo;

        for (int i = 0; i < friendsArray.length(); i++) {
            item = new SuggestedFriendsV2.Item();
            objPost = friendsArray.getJSONObject(i).getJSONObject("post");
            // The full post text is parsed a second time into a status object before the
            // individual fields are copied.
            item.setStatusesShow(toStatusesShowApiver20121017(objPost.toString()));
            item.setBody(getString(objPost, "body"));
            item.setHas_comment(getBoolean(objPost, "has_comment"));
            item.setIs_like(getBoolean(objPost, "is_like"));
            item.setNum_comments(getInt(objPost, "num_comments"));
            item.setIs_post(getBoolean(objPost, "is_post"));
            item.setPost_id(getString(objPost, "id"));
            item.setPost_parent_id(getString(objPost, "parent_id"));
            item.setCreated_on(getString(objPost, "created_on"));
            item.setNum_likes(getInt(objPost, "num_likes"));
            item.setType(getString(objPost, "type"));
            item.setLike_type(getInt(objPost, "like_type"));
            item.setIs_private(getBoolean(objPost, "is_private"));
            // Source
            objPost_Source = objPost.getJSONObject("source");
            item.setSource_url(getString(objPost_Source, "url"));
            item.setSource_is_nfc(getBoolean(objPost_Source, "is_nfc"));
            item.setSource_name(getString(objPost_Source, "name"));
            // User
            objPost_User = objPost.getJSONObject("user");
            item.setUser_is_celeb(getBoolean(objPost_User, "is_celeb"));
            item.setUser_nick(getString(objPost_User, "nick"));
            item.setUser_id(getString(objPost_User, "id"));
            item.setUser_is_page(getBoolean(objPost_User, "is_page"));
            item.setUser_avatar(getString(objPost_User, "avatar"));
            // Photo
            objPost_Photo = objPost.getJSONObject("photo");
            item.setPhoto_color(getString(objPost_Photo, "color"));
            item.setPhoto_url(getString(objPost_Photo, "url"));
            item.setPhoto_id(getString(objPost_Photo, "id"));
            JSONArray size = objPost_Photo.optJSONArray("size");
            int[] result = new int[2];
            if (size != null) {
                result[0] = Integer.valueOf(size.getInt(0));
                result[1] = Integer.valueOf(size.getInt(1));
                item.setPhoto_size(result);
            }
            // list
            list.add(item);
        }
        suggestedFriends.setItems(list);
        return suggestedFriends;
    }

    // 推荐好友
    public static SuggestedFriendsV2 toSuggestedFriendsV2(String jsonString) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonString);
        SuggestedFriendsV2 suggestedFriends = new SuggestedFriendsV2();
        List<SuggestedFriendsV2.Item> list = new ArrayList<SuggestedFriendsV2.Item>();
        SuggestedFriendsV2.Item item;
        // optJSONArray returns null when "items" is absent or not an array, and this method then
        // returns null rather than an empty list, so callers must check for null.
        JSONArray friendsArray = jsonObj.optJSONArray("items");
        JSONObject objParent;
        JSONObject objPost;
        JSONObject objPost_Source;
        JSONObject objPost_User;
        JSONObject objPost_Photo;
        JSONObject objMeta;
        if (friendsArray == null) {
            suggestedFriends = null;
            return suggestedFriends;
        } else {
            for (int i = 0; i < friendsArray.length(); i++) {
                item = new SuggestedFriendsV2.Item();
                objParent = friendsArray.getJSONObject(i);
                // Meta
                objMeta = objParent.getJSONObject("meta");
                // In this response format the post fields sit directly on each item, beside
                // "meta", rather than under a "post" key as in toSuggestedFriendsV0.
                objPost = objParent;
                item.setStatusesShow(toStatusesShowApiver20121017(objPost.toString()));
                item.setBody(getString(objPost, "body"));
                item.setHas_comment(getBoolean(objPost, "has_comment"));
                item.setIs_like(getBoolean(objPost, "is_like"));
                item.setNum_comments(getInt(objPost, "num_comments"));
                item.setIs_post(getBoolean(objPost, "is_post"));
                item.setPost_id(getString(objPost, "id"));
                item.setPost_parent_id(getString(objPost, "parent_id"));
                item.setCreated_on(getString(objPost, "created_on"));
                item.setNum_likes(getInt(objPost, "num_likes"));
                item.setType(getString(objPost, "type"));
                item.setLike_type(getInt(objPost, "like_type"));
                item.setIs_private(getBoolean(objPost, "is_private"));
                // Source
                objPost_Source = objPost.getJSONObject("source");
                item.setSource_url(getString(objPost_Source, "url"));
                item.setSource_is_nfc(getBoolean(objPost_Source, "is_nfc"));
                item.setSource_name(getString(objPost_Source, "name"));
                // User
                objPost_User = objPost.getJSONObject("user");
                item.setUser_is_celeb(getBoolean(objPost_User, "is_celeb"));
                item.setUser_nick(getString(objPost_User, "nick"));
                item.setUser_id(getString(objPost_User, "id"));
                item.setUser_is_page(getBoolean(objPost_User, "is_page"));
                item.setUser_avatar(getString(objPost_User, "avatar"));
                // Photo
                objPost_Photo = objPost.getJSONObject("photo");
                item.setPhoto_color(getString(objPost_Photo, "color"));
                // 主页图片指定size
                item.setPhoto_url(getString(objPost_Photo, "url") + "?size=300");
                item.setPhoto_id(getString(objPost_Photo, "id"));
                JSONArray size = objPost_Photo.optJSONArray("size");
                // Photo size is set only when the array exists; it must then hold at least two
                // ints, e.g. [640,480] becomes {640, 480}.
                if (size != null) {
                    int[] result = new int[] { Integer.valueOf(size.getInt(0)), Integer.valueOf(size.getInt(1)) };
                    item.setPhoto_size(result);
                }
                // meta
                item.setMeta_reason(getString(objMeta, "reason"));
                // list
                list.add(item);
            }
            suggestedFriends.setItems(list);
            return suggestedFriends;
        }
    }

    // 附近Deal
    public static Deals toDeals(String jsonString) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonString);
        Deals deals = new Deals();
        List<Deals.Deal> dealsList = new ArrayList<Deals.Deal>();
        Deals.Deal deal;
        JSONArray dealsArray = jsonObj.getJSONArray("items");
        // getJSONArray throws when "items" is missing, so this null branch never runs; a response
        // without "items" fails with JSONException instead of returning null.
        if (dealsArray == null) {
            deals = null;
            return deals;
        } else {
            boolean hasMore = getBoolean(jsonObj, "has_more");
            int num_items = getInt(jsonObj, "num_items");
            deals.setHasMore(hasMore);
            deals.setItemsNum(num_items);
            JSONObject obj;
            for (int i = 0; i < dealsArray.length(); i++) {
                deal = new Deals.Deal();
                obj = dealsArray.getJSONObject(i);
                // 结束日期
                deal.setEndDate(getString(obj, "end_date"));
                deal.setId(getString(obj, "id"));
                // img
                JSONObject objImg = obj.optJSONObject("img");
                if (objImg != null) {
                    // The deal list asks for style 1 at size 300, while the detail page asks only
                    // for size 300.
                    deal.setImg_url(getString(objImg, "url") + "?style=1&size=300");
                    JSONArray size = objImg.optJSONArray("size");
                    // The array is allocated even when no size is given, but is handed to the deal
                    // only when "size" is present.
                    int[] result = new int[2];
                    if (size != null) {
                        result[0] = Integer.valueOf(size.getInt(0));
                        result[1] = Integer.valueOf(size.getInt(1));
                        deal.setImg_size(result);
                    }
                    deal.setImg_color(getString(objImg, "color"));
                }

                deal.setTitle(getString(obj, "title"));
                deal.setStartDate(getString(obj, "start_date"));
                // 用户个人的状态
                String typeOf = getString(obj, "type_of");
                if ("A".equals(typeOf)) {
                    deal.setStatus(Deals.DealStatus.AVAILABLE);
                } else if ("P".equals(typeOf)) {
                    deal.setStatus(Deals.DealStatus.PENDING);
                } else if ("U".equals(typeOf)) {
                    deal.setStatus(Deals.DealStatus.USED);
                } else if ("E".equals(typeOf)) {
                    deal.setStatus(Deals.DealStatus.EXPIRED);
                } else if ("S".equals(typeOf)) {
                    deal.setStatus(Deals.DealStatus.SUCCESS);
                } else if ("D".equals(typeOf)) {
                    deal.setStatus(Deals.DealStatus.DELETED);
                }
                deal.setTypeOf(typeOf);

                dealsList.add(deal);
            }
            deals.setDeals(dealsList);
            return deals;
        }
    }

    // 某个Deal应用的吧台
    public static DealVenues toDealVenues(String jsonString) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonString);
        DealVenues dealVenues = new DealVenues();
        List<DealVenues.DealVenue> dealVenueList = new ArrayList<DealVenues.DealVenue>();
        DealVenues.DealVenue dealVenue;
        // Unlike toDeals, a missing "items" array here yields a null result rather than an
        // exception.
        JSONArray dealVenuesArray = jsonObj.optJSONArray("items");
        if (dealVenuesArray == null) {
            dealVenues = null;
            return dealVenues;
        } else {
            boolean hasMore = getBoolean(jsonObj, "has_more");
            int num_items = getInt(jsonObj, "num_items");
            dealVenues.setHasMore(hasMore);
            dealVenues.setNumItems(num_items);

            JSONObject obj;
            JSONArray venueCategoryArray;
            List<VenueCategory> venueCategoryList;
            VenueCategory venueCategory;
            JSONObject venueCategoryObject;
            for (int i = 0; i < dealVenuesArray.length(); i++) {
                dealVenue = new DealVenues.DealVenue();
                obj = dealVenuesArray.getJSONObject(i);

                dealVenue.setCity(getString(obj, "city"));
                dealVenue.setDist(getString(obj, "dist"));
                dealVenue.setAddr(getString(obj, "addr"));
                dealVenue.setNum_checkin_users(getInt(obj, "num_checkin_users"));
                dealVenue.setCan_follow(getBoolean(obj, "can_follow"));

                // 经纬度
                JSONObject objGeo = obj.optJSONObject("geo");
                if (objGeo != null) {
                    // Geo is set only when "geo" is an object; otherwise the venue keeps whatever
                    // default Geo it has.
                    dealVenue.setGeo(new Venue.Geo(objGeo));
                }

                dealVenue.setId(getString(obj, "id"));

                // VenueCategory
                venueCategoryArray = new JSONArray(getString(obj, "categories"));
                venueCategoryList = new ArrayList<VenueCategory>();
                for (int j = 0; j < venueCategoryArray.length(); j++) {
                    venueCategoryObject = venueCategoryArray.getJSONObject(j);
                    venueCategory = new VenueCategory(venueCategoryObject);
                    venueCategoryList.add(venueCategory);
                }
                dealVenue.setVenueCategoryList(venueCategoryList);

                dealVenue.setName(getString(obj, "name"));

                dealVenueList.add(dealVenue);

            }

            dealVenues.setDealVenueList(dealVenueList);
        }

        return dealVenues;

    }

    // tuan deal/deal page
    @Deprecated
    public static Deals.Deal toDealDetail(String jsonString) throws JSONException {
        // Reads a single deal object; only "img" is optional, and its "size" array is applied only
        // when present.
        JSONObject jsonObj = new JSONObject(jsonString);
        Deals.Deal deal = new Deals.Deal();
        deal.setUseAnalytic(getBoolean(jsonObj, "use_analytic"));
        deal.setEndDate(getString(jsonObj, "end_date"));
        deal.setDescription(getString(jsonObj, "description"));
        JSONObject objImg = jsonObj.optJSONObject("img");
        if (objImg != null) {
            deal.setImg_url(getString(objImg, "url") + "?size=300");
            JSONArray size = objImg.optJSONArray("size");
            int[] result = new int[2];
            if (size != null) {
                result[0] = Integer.valueOf(size.getInt(0));
                result[1] = Integer.valueOf(size.getInt(1));
                deal.setImg_size(result);
            }
        }
        deal.setTitle(getString(jsonObj, "title"));
        deal.setStartDate(getString(jsonObj, "start_date"));
        deal.setNumLocations(getInt(jsonObj, "num_locations"));
        deal.setVersion(getInt(jsonObj, "version"));
        deal.setUsingRule(getString(jsonObj, "using_rule"));
        deal.setType(getString(jsonObj, "type"));
        deal.setId(getString(jsonObj, "id"));
        deal.setTypeOf(getString(jsonObj, "type_of"));
        return deal;
    }

}
