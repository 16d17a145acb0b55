/*
 * Converts between the server's JSON and the app's model objects, in both directions. The parsers
 * (named to* or get*) take JSON text and read every field through the private getString, getInt,
 * getBoolean and getDouble helpers, which return null, 0 or false for a missing key instead of
 * throwing. Many parsers also fetch a nested object as text with getString and parse that text
 * again. The request builders return two-element arrays holding an API path and a parameter
 * object; the *JsonString methods put several of these into one outer batch array.
 * toMultiapiResultJsonArray and toStringArray read the batch reply back from its "responses"
 * array. Every member is static, and the logger is the only shared field.
 */
package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.autoupdate.AppCheckVersion;
import com.taldenix.android.autoupdate.CheckVersionResult;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.NotificationNewType;
import com.taldenix.android.nativeapp.model.ACHasNew;
import com.taldenix.android.nativeapp.model.AccountBindInfo;
import com.taldenix.android.nativeapp.model.AccountPrivacy;
import com.taldenix.android.nativeapp.model.Activities;
import com.taldenix.android.nativeapp.model.Activities.Activity;
import com.taldenix.android.nativeapp.model.Activities.ActivityUser;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.ActivityIcons;
import com.taldenix.android.nativeapp.model.Album;
import com.taldenix.android.nativeapp.model.AttentionFriend;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.AvatarAlbum;
import com.taldenix.android.nativeapp.model.Badge;
import com.taldenix.android.nativeapp.model.BadgeOrigin;
import com.taldenix.android.nativeapp.model.BadgesListSerial;
import com.taldenix.android.nativeapp.model.BadgesSummary;
import com.taldenix.android.nativeapp.model.BadgesSummaryChildren;
import com.taldenix.android.nativeapp.model.Category;
import com.taldenix.android.nativeapp.model.Comment;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.CommonList;
import com.taldenix.android.nativeapp.model.CouponVenue;
import com.taldenix.android.nativeapp.model.CouponVenueSet;
import com.taldenix.android.nativeapp.model.DealVenues;
import com.taldenix.android.nativeapp.model.Deals;
import com.taldenix.android.nativeapp.model.Deals.Deal;
import com.taldenix.android.nativeapp.model.Deals.DealStatus;
import com.taldenix.android.nativeapp.model.DiscoverSummary;
import com.taldenix.android.nativeapp.model.ErrorMessage;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.EventsList.Event;
import com.taldenix.android.nativeapp.model.EventsTimeline;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.FeedBackTipMessage;
import com.taldenix.android.nativeapp.model.FriendCheckin;
import com.taldenix.android.nativeapp.model.FriendInvitation;
import com.taldenix.android.nativeapp.model.FriendRequest;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.model.InterestList;
import com.taldenix.android.nativeapp.model.InterestPairValues;
import com.taldenix.android.nativeapp.model.Location;
import com.taldenix.android.nativeapp.model.LocationBasedPopupAd;
import com.taldenix.android.nativeapp.model.LocationBasedPopupAdOrigin;
import com.taldenix.android.nativeapp.model.LocationBasedVenueAd;
import com.taldenix.android.nativeapp.model.LoyalVerification;
import com.taldenix.android.nativeapp.model.LoyaltyCard;
import com.taldenix.android.nativeapp.model.MailContact;
import com.taldenix.android.nativeapp.model.Mayor;
import com.taldenix.android.nativeapp.model.MessageForList;
import com.taldenix.android.nativeapp.model.MessageForView;
import com.taldenix.android.nativeapp.model.MessagesList;
import com.taldenix.android.nativeapp.model.MessagesView;
import com.taldenix.android.nativeapp.model.Minisite;
import com.taldenix.android.nativeapp.model.NetwrokData;
import com.taldenix.android.nativeapp.model.NewestTimeline;
import com.taldenix.android.nativeapp.model.NotificationNew;
import com.taldenix.android.nativeapp.model.NotificationsNew;
import com.taldenix.android.nativeapp.model.PageInfo;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.PhotoUpload;
import com.taldenix.android.nativeapp.model.PointsRanking;
import com.taldenix.android.nativeapp.model.Position;
import com.taldenix.android.nativeapp.model.PushNotifcationData;
import com.taldenix.android.nativeapp.model.RankingPoints;
import com.taldenix.android.nativeapp.model.RecommendedKOL;
import com.taldenix.android.nativeapp.model.RecommendedVenue;
import com.taldenix.android.nativeapp.model.RedirectedUrl;
import com.taldenix.android.nativeapp.model.Region;
import com.taldenix.android.nativeapp.model.Reward;
import com.taldenix.android.nativeapp.model.SNSFriends;
import com.taldenix.android.nativeapp.model.SNSFriends.SNSFriend;
import com.taldenix.android.nativeapp.model.Schedule;
import com.taldenix.android.nativeapp.model.SinaLoginBack;
import com.taldenix.android.nativeapp.model.Source;
import com.taldenix.android.nativeapp.model.StatusesList;
import com.taldenix.android.nativeapp.model.StatusesListItemV2;
import com.taldenix.android.nativeapp.model.StatusesShow;
import com.taldenix.android.nativeapp.model.SuggestedFriends;
import com.taldenix.android.nativeapp.model.SuggestedFriendsV2;
import com.taldenix.android.nativeapp.model.SunshineWeather;
import com.taldenix.android.nativeapp.model.Surprise;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.TagRequest;
import com.taldenix.android.nativeapp.model.TaldenixAffair;
import com.taldenix.android.nativeapp.model.TaldenixFriends;
import com.taldenix.android.nativeapp.model.TaldenixFriends.TaldenixFriend;
import com.taldenix.android.nativeapp.model.TaldenixToday;
import com.taldenix.android.nativeapp.model.TaldenixTodayShow;
import com.taldenix.android.nativeapp.model.TargetPhoneNumber;
import com.taldenix.android.nativeapp.model.TipDiscover;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserCheckinCity;
import com.taldenix.android.nativeapp.model.UserCheckinCitySet;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.taldenix.android.nativeapp.model.UserInvitation;
import com.taldenix.android.nativeapp.model.UserMayors;
import com.taldenix.android.nativeapp.model.UserPhoto;
import com.taldenix.android.nativeapp.model.UserSearch;
import com.taldenix.android.nativeapp.model.UserSet;
import com.taldenix.android.nativeapp.model.UserStatuse;
import com.taldenix.android.nativeapp.model.UserStatuseSet;
import com.taldenix.android.nativeapp.model.UserSummary;
import com.taldenix.android.nativeapp.model.UserSyncSns;
import com.taldenix.android.nativeapp.model.UserVerified;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.nativeapp.model.VenueList;
import com.taldenix.android.nativeapp.model.VenueListItem;
import com.taldenix.android.nativeapp.model.VenueListItems;
import com.taldenix.android.nativeapp.model.VenueListItemsList;
import com.taldenix.android.nativeapp.model.VenueListRecommendedItem;
import com.taldenix.android.nativeapp.model.VenuePhoto;
import com.taldenix.android.nativeapp.model.VenueSchedule;
import com.taldenix.android.nativeapp.model.VenueSet;
import com.taldenix.android.nativeapp.model.VenueSummary;
import com.taldenix.android.nativeapp.model.VenueTip;
import com.taldenix.android.nativeapp.model.WechatInvitation;
import com.taldenix.android.nativeapp.model.Zone;
import com.taldenix.android.nativeapp.model.ZoneCategoryVenues;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    

    /**
     * Used only for debug output, from the icon parser, the venue list item parser, the schedule
     * logger and the version-check parser; no parser depends on it.
     */
    private static Logger logger = Logger.getInstance(JsonUtil.class);
    /**
     * Copies has_more and num_items into commonList, then calls createNewItems to reset its items,
     * so callers must add items only after this returns. It returns the "items" array, or null
     * when that key is missing, JSON null or empty text, and callers treat null as "no items".
     * Example: {"has_more":true,"num_items":3,"items":[a,b,c]} sets hasMore true and numItems 3,
     * and returns a three-element array.
     */
    private static JSONArray parseCommonList(String jsonString, CommonList<?> commonList)
            throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        commonList.setHasMore(getBoolean(json, "has_more"));
        commonList.setNumItems(getInt(json, "num_items"));
        commonList.createNewItems();
        // getString returns the array as its JSON text, which is parsed again here. Both calls
        // read the same key, so the test and the parse always see the same value.
        return TextUtils.isEmpty(getString(json, "items")) ? null : new JSONArray(getString(json,
                "items"));
    }


    /**
     * Parses the icon set header and its items. The update time is converted to epoch
     * milliseconds. A ParseException from the shared date format is rethrown as JSONException, so
     * callers handle a single exception type for any bad input.
     */
    public static ActivityIcons toActivityIcons(String jsonString) throws JSONException {
        logger.d("aicons:   " + jsonString);
        JSONObject jo = new JSONObject(jsonString);
        ActivityIcons res = new ActivityIcons();
        res.setNum_items(getInt(jo, "num_items"));
        try {
            // ActivityUtil.DATE_FORMAT decides which text is accepted; getTime then turns the
            // parsed date into milliseconds for setUpdate_time.
            res.setUpdate_time(ActivityUtil.DATE_FORMAT.parse(getString(jo, "update_time"))
                    .getTime());
        } catch (ParseException e) {
            throw new JSONException(e.getLocalizedMessage());
        }
        // When items is missing or empty, setIcons is never called, so the model keeps whatever
        // default it had, not an empty list.
        if (!TextUtils.isEmpty(getString(jo, "items"))) {
            JSONArray ja = new JSONArray(getString(jo, "items"));
            List<ActivityIcon> icons = new ArrayList<ActivityIcon>();
            for (int i = 0; i < ja.length(); i++) {
                // Each element is passed on as text, so toActivityIcon parses it again on its own.
                icons.add(toActivityIcon(ja.getString(i)));
            }
            res.setIcons(icons);
        }

        return res;
    }


    /**
     * Builds an icon in two steps: the constructor takes id, text and order, and setActivityIcon
     * then adds the image URL, the link URL and the selected colour. Missing strings stay null and
     * a missing order becomes 0.
     */
    public static ActivityIcon toActivityIcon(String jsonString) throws JSONException {
        JSONObject jo = new JSONObject(jsonString);
        ActivityIcon icon = new ActivityIcon(getString(jo, "id"), getString(jo, "text"),
                getInt(jo, "order"));
        icon.setActivityIcon(getString(jo, "img_url"), getString(jo, "url"),
                getString(jo, "selected_color"));
        return icon;
    }


    /**
     * Only the needAnalytics flag is read. A missing key, JSON null or a non-boolean value gives
     * false; the text "true" is accepted as true by optBoolean.
     */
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
        // Builds one batch entry: the request path with "/" in front, followed by an object
        // holding every entry of the request's parameter map. A null map gives an empty object.
        // Example: path "users/show" with {id:"7"} becomes ["/users/show",{"id":"7"}].
        Map<String, String> paramMap = request.getParamMap();
        JSONArray result = new JSONArray();
        JSONObject holderer = new JSONObject();
        if (paramMap != null) {
            Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                // Every value is put as a String, so numeric parameters reach the server as text
                // through this path, unlike the hand-built entries below that put ints.
                holderer.put(entry.getKey(), entry.getValue());
            }
        }
        // The path must come first and the parameters second; every builder in this class follows
        // that two-slot layout.
        result.put("/" + request.getPath());
        result.put(holderer);
        return result;
    }


    /**
     * Adds one entry per request, in the collection's iteration order. An empty collection yields
     * "[]". A List keeps the caller's order; other collections give whatever order they iterate
     * in.
     */
    static String toJSONStringForMultiapi(Collection<ApiRequest<?>> requestCollection) throws JSONException {
        JSONArray array = new JSONArray();
        for (ApiRequest<?> request : requestCollection) {
            array.put(JsonUtil.toJSONArrayForMultiapiFromApiRequest(request));
        }
        return array.toString();
    }


    /**
     * Reads the paging fields through parseCommonList, then appends each element parsed by
     * toStatusesListItemV2 in array order. With no items, the list stays as createNewItems left
     * it.
     */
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
     * Maps one status item. The nested user, photo and location are always set, as empty instances
     * when their key is missing, so code reading the item can call their getters without a null
     * check.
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
        // toSource checks for empty text itself, so an absent source gives an empty Source rather
        // than an exception.
        statusesListItem.setSource(toSource(getString(statusesListItemJson, "source")));

        StatusesListItemV2.User user = new StatusesListItemV2.User();
        // The nested user comes back from getString as JSON text, and an empty or missing value
        // skips the parse, leaving the blank User.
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

        // Only five location fields are read here: the surprise, event and follow flags, the name
        // and the id. Other location keys are ignored.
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




    /**
     * Same paging flow as toStatusesListV2, but each element is parsed by toVenueTip, which needs
     * a user object in every tip.
     */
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
     * Expects a top-level array of {id,name} objects. Each element is re-parsed from text, so a
     * non-object element throws JSONException.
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
     * Parses one venue list with its header, creator and items. Unlike most parsers here, it tests
     * nested values with optJSONObject and optJSONArray and reads them directly, so a key holding
     * something other than an object or array counts as absent.
     */
    public static VenueListItems toVenueListItems(String jsonString) throws JSONException {
        VenueListItems instance = new VenueListItems();
        JSONObject jo = new JSONObject(jsonString);
        instance.setBody(getString(jo, "body"));
        instance.setNum_items(getInt(jo, "num_items"));
        instance.setTitle(getString(jo, "title"));
        instance.setHas_more(getBoolean(jo, "has_more"));
        Photo photo = new Photo();
        // The photo is always set: it is filled from the nested object when present, and otherwise
        // left as a blank Photo.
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
        // The presence test uses the text form, but the read uses getJSONObject, so a user value
        // that is non-empty text but not an object throws JSONException.
        if (!TextUtils.isEmpty(getString(jo, "user"))) {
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
                // Each item object is turned back into text, because toVenueListItem takes a
                // String and parses it again.
                venueItems.add(toVenueListItem(items.getJSONObject(i).toString()));
            }
        }
        instance.setItems(venueItems);
        instance.setIs_fav(getBoolean(jo, "is_fav"));
        instance.setId(getString(jo, "id"));
        // was_there_percent gives both the numeric percent and a ready-made display string;
        // missing values read as 0 and null.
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
     * Parses one entry of a venue list. photo, tip, location and friend are each set even when
     * absent, as empty objects. Once present, some inner parts are required: a photo needs a size
     * array with at least two numbers, a tip needs source and user objects, and a location needs a
     * categories array.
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
            // The width and height are written into the array that photo.getSize() returns, so
            // that array must already have at least two slots.
            JSONArray size = photoJson.getJSONArray("size");
            photo.getSize()[0]=size.getInt(0);
            photo.getSize()[1]=size.getInt(1);
        }
        venueListItem.setPhoto(photo);
        
        // A blank Tip is stored when tip is missing, so getTip() on the result is never null.
        VenueListItem.Tip tip = new VenueListItem.Tip();
        if (jo.optJSONObject("tip") != null) {
            JSONObject tipsJson = jo.getJSONObject("tip");
            // Logs the raw tip object at debug level; the parsed values do not depend on it.
            logger.d("attached_post"+tipsJson.toString());
            tip.setBody(getString(tipsJson, "body"));
            tip.setHas_comment(getBoolean(tipsJson, "has_comment"));
            tip.setIs_like(getBoolean(tipsJson, "is_like"));
            tip.setNum_comments(getInt(tipsJson, "num_comments"));
            tip.setIs_post(getBoolean(tipsJson, "is_post"));
            tip.setCreated_on(getString(tipsJson, "created_on"));
            tip.setMark(getString(tipsJson, "mark"));
            
            // getJSONObject throws when source is missing, so a present tip must carry a source
            // object.
            VenueListItem.Source source = new VenueListItem.Source();
            JSONObject sourceJson = tipsJson.getJSONObject("source");
            source.setName(getString(sourceJson, "name"));
            source.setUrl(getString(sourceJson, "url"));
            // This key is spelled isNfc, unlike the is_nfc that toSource reads, so the two kinds
            // of source come from differently named fields.
            source.setNfc(getBoolean(sourceJson, "isNfc"));
            tip.setSource(source);
            tip.setIs_great(getBoolean(tipsJson, "is_great"));
            tip.setNum_likes(getInt(tipsJson, "num_likes"));
          
            // The tip's author is required as well; is_celeb and is_page default to false when
            // absent.
            VenueListItem.User user = new VenueListItem.User();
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
            // The location's id is stored through setGuid, so guid and id mean the same value in
            // this model.
            location.setGuid(getString(locationJson, "id"));
            location.setCan_follow(getBoolean(locationJson, "can_follow"));
            location.setName(getString(locationJson, "name"));
            // geo is optional; without it lat and lon stay at their defaults, and a present geo
            // with missing coordinates gives 0.0 through getDouble.
            VenueListItem.Location.Geo geoJson = new VenueListItem.Location.Geo();
            if (locationJson.optJSONObject("geo") != null) {
                JSONObject geo = locationJson.getJSONObject("geo");
                geoJson.setLat(getDouble(geo, "lat"));
                geoJson.setIs_prc(getBoolean(geo, "is_prc"));
                geoJson.setLon(getDouble(geo, "lon"));
            }
            location.setGeo(geoJson);
            location.setNum_checkins_now(getInt(locationJson, "num_checkins_now"));
            // categories is required once a location is present. Each category object is turned
            // back into text for toVenueCategory.
            List<VenueCategory> categories=new ArrayList<VenueCategory>();
            JSONArray array=locationJson.getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                categories.add(toVenueCategory(array.getJSONObject(i).toString()));
            }
            location.setCategories(categories);
        }
        venueListItem.setLocation(location);
        // friend holds a count plus an optional item list. Each item needs a user object and reads
        // checkin_num, which defaults to 0.
        VenueListItem.Friend friend = new VenueListItem.Friend();
        if (jo.optJSONObject("friend") != null) {
            JSONObject friend_json = jo.getJSONObject("friend");
            friend.setNum_items(getInt(friend_json, "num_items"));
            List<VenueListItem.Friend.FriendItem> friendItems=new ArrayList<VenueListItem.Friend.FriendItem>();
            // The items list is built even when there are no friend items and is still set, so a
            // present friend always ends with a non-null list.
            if (friend_json.optJSONArray("items") != null) {
                JSONArray items = friend_json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject  json= items.getJSONObject(i);
                    VenueListItem.Friend.FriendItem friendItem=new VenueListItem.Friend.FriendItem();
                    friendItem.setCheckin_num(getInt(json, "checkin_num"));
                    VenueListItem.User user = new VenueListItem.User();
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
        // The item's own scalar fields come last; seq, wanna_go and was_there default to 0 and
        // false when missing.
        venueListItem.setBody(getString(jo, "body"));
        venueListItem.setId(getString(jo, "id"));
        venueListItem.setSeq(getInt(jo, "seq"));
        venueListItem.setWanna_go(getBoolean(jo, "wanna_go"));
        venueListItem.setWas_there(getBoolean(jo, "was_there"));
        venueListItem.setCreated_on(getString(jo, "created_on"));
        return venueListItem;
    }

    /**
     * Returns an empty Source for null or empty text instead of failing, so callers can pass
     * getString results straight in.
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
     * Builds a two-entry batch: the item_remove entry goes first, then the venuelist/show entry
     * that fetches the list again.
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
     * Builds a two-entry batch: the schedule delete goes first, then a schedule request through
     * the eight-argument builder. Its empty sort, lat and lon and its zero mars are all left out
     * of that request.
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

    /**
     * Builds the delete_schedule entry; the venue's guid is its only parameter.
     */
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
     * page and count are put as decimal strings, together with a fixed apiver. Example: page 2,
     * count 20 gives {"id":…,"page":"2","count":"20",…}.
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

    /**
     * The public three-argument builder always sends user_id, page and count. The private
     * eight-argument overload below instead leaves out any value that is unset.
     */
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

    /**
     * Removes one venue (guid) from one venue list (venuelist_id), with a fixed apiver.
     */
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
     * Builds the check-in summary batch in a fixed order: venue details, up to six friend
     * check-ins, badges for the venue and user, then the optional verification and loyalty
     * entries. The optional ones come last, so the first three positions stay fixed whatever the
     * flags.
     */
    public static String checkInSummaryJsonArray(String venueId, String uid, boolean needVerify,
            boolean needLoyaltyCard) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toVenueShowJsonArray(venueId));
        array.put(toStatusesListJsonArray(venueId, "6", "friend", "checkin", 0, null));
        array.put(toBadgesListJsonString(venueId, 0, uid, 1, "badge,surprise,mayor"));
        // When both flags are set, the verification entry comes before the loyalty card entry.
        if (needVerify) {
            array.put(toOwnerVerificaionJsonString(venueId));
        }
        if (needLoyaltyCard) {
            array.put(toLoyaltyCardJsonString(venueId));
        }
        return array.toString();
    }

    /**
     * Builds three entries in order: the user's profile with apiver 4, the cities where the user
     * has check-ins, and the sync settings, which only_set limits to the ones the user has set.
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
        holderSnsList.put("only_set", "1");
        holderSnsList.put("apiver", "3");
        arrayChildUserSnsList.put("/syncs/setting");
        arrayChildUserSnsList.put(holderSnsList);
        array.put(arrayChildUserSnsList);

        return array.toString();
    }

    /**
     * Deprecated five-entry discovery batch. The hottest locations entry is built with count 0,
     * which leaves the count parameter out of that request.
     */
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
     * Builds four entries: the discover summary, a calendar events check, hottest locations and
     * nearby photos. Through the three-argument overload, the hottest locations entry asks for 5
     * items.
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

    /**
     * Builds the ranking request for one venue; used by venueRecentJsonString only when
     * showRanking is 1.
     */
    private static JSONArray doLocationsRankingJsonArray(String guid)
            throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holderer = new JSONObject();
        holderer.put("guid", guid);
        arrayChild.put("/locations/ranking");
        arrayChild.put(holderer);
        return arrayChild;
    }

    /**
     * Two entries in order: unread messages with count "0", then the pending friend-invitation
     * count.
     */
    public static String feedNotifJsonString() throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toUnreadMessageJsonArray());
        array.put(toFriendRequestNumJsonArray());
        return array.toString();
    }

    /**
     * Two entries in order: all sync settings, then the friend-invitation count.
     */
    public static String feedSyncSettingJsonString() throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toSyncSettingJsonArray());
        array.put(toFriendRequestNumJsonArray());
        return array.toString();
    }

    /**
     * Builds two entries: the user's schedules, filtered by the given values, followed by the list
     * of cities that have schedules for the same user.
     */
    public static String toVenuelistScheduleJsonString(String user_id, CharSequence sort,
            CharSequence city, CharSequence lat, CharSequence lon, int mars, int page, int count)
            throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toVenuelistScheduleJsonArray(user_id, sort, city, lat, lon, mars, page, count));
        array.put(toVenuelistCityListJsonArray(user_id));
        return array.toString();
    }

    /**
     * Builds the city_list entry for one user, with a fixed apiver.
     */
    private static JSONArray toVenuelistCityListJsonArray(String user_id) throws JSONException {

        JSONArray arrayChild = new JSONArray();
        JSONObject params = new JSONObject();
        params.put("user_id", user_id);
        params.put("apiver", "20120929");
        arrayChild.put("/venuelist/city_list");
        arrayChild.put(params);
        return arrayChild;
    }

    /**
     * Adds each optional parameter only when it is set. user_id, sort and city need non-empty
     * text; lat and lon go in only as a pair; mars needs a nonzero value, page a positive one, and
     * count zero or more. Example: ("7","","","","",0,0,20) gives
     * {"user_id":"7","count":"20","apiver":…}.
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
        // Both coordinates must be present: a lat without a lon, or the reverse, sends neither.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            holder.put("lat", lat);
            holder.put("lon", lon);
        }
        // mars is sent as text only when nonzero, so 0 and "not given" look the same to the
        // server.
        if (mars != 0) {
            holder.put("mars", String.valueOf(mars));
        }
        if (page > 0) {
            holder.put("page", String.valueOf(page));
        }
        // count 0 is still sent, so a caller that wants the count left out must pass a negative
        // number.
        if (count >= 0) {
            holder.put("count", String.valueOf(count));
        }

        holder.put("apiver", "20120928");

        arrayChild.put("/venuelist/schedule");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Builds two entries: the first page of ten friends in the given sort order, then the test
     * tabs request.
     */
    public static String friendsTabRadioButtonJsonString(String uid, String sort) throws JSONException {
        JSONArray array = new JSONArray();

        array.put(toFriendListJsonArray(uid, sort));
        array.put(toUsersTestTabsJsonArray());

        return array.toString();
    }

    /**
     * Reads the interest bit mask "i", returning 0 when it is missing.
     */
    public static int getIFromInterest(JSONObject interest) throws JSONException {
        return getInt(interest, "i");
    }

    /**
     * Missing keys, JSON null and non-boolean values all give false; the text "true" or "false" is
     * converted by optBoolean.
     */
    private static boolean getBoolean(JSONObject json, String key) {
        return json.has(key) ? json.optBoolean(key, false) : false;
    }

    /**
     * Missing or non-numeric values give 0; numeric text such as "3.5" is converted to 3.5.
     */
    private static double getDouble(JSONObject json, String key) {
        return json.has(key) ? json.optDouble(key, 0) : 0;
    }

    /**
     * Returns -1 for a missing key or JSON null, so callers can tell "not given" from a real 0. A
     * present but non-numeric value still gives 0, through optDouble's fallback.
     */
    private static double getExistDouble(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optDouble(key, 0) : -1;
    }

    /**
     * Missing or non-numeric values give 0; a double such as 4.7 is truncated to 4, and numeric
     * text is converted.
     */
    private static int getInt(JSONObject json, String key) {
        return json.has(key) ? json.optInt(key, 0) : 0;
    }

    /**
     * Like getInt, but a missing key or JSON null gives -1 instead of 0.
     */
    private static int getExistInt(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optInt(key, 0) : -1;
    }

    /**
     * Returns null for a missing key or JSON null. Any other value comes back as text: numbers,
     * booleans, and nested objects or arrays in their JSON form. Most parsers here depend on that,
     * fetching nested objects with getString and parsing them again, and using TextUtils.isEmpty
     * on the result as a presence test.
     */
    public static String getString(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key, "") : null;
    }

    /**
     * Puts the value only when it is non-empty, so null and "" both leave the key out.
     */
    private static void putValidParam(JSONObject jsonObject, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            jsonObject.put(key, value);
        }
    }

    /**
     * The page size depends on the page and the query. The first page asks for 30 results with a
     * query and 20 without; every later page asks for 10. Example: page 1 with q "cafe" gives
     * limit 30; page 3 gives limit 10.
     */
    public static String locationSearchJsonString(double lat, double lon, String city, String q, float accuracy, NetwrokData.CellInfo cellInfo, String mac, int page) throws JSONException {
        JSONArray array = new JSONArray();
        int count;
        // A page of 0 or less also takes the later-page branch, getting a limit of 10 and the page
        // number plus one.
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
     * Builds the loyalty list and owner verification entries, plus the venue's details when
     * needVenue is true; the venue entry comes last.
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
     * Builds a plain JSON object, not a batch entry. It holds a fixed version, request_address
     * false, the radio type and the CDMA flag. Each cell adds an object with its cell id, area
     * code, country code and network code; each Wi-Fi entry adds only its BSSID, as mac_address.
     * Empty lists give empty arrays.
     */
    public static String netwrokDatatoJsonString(NetwrokData netwrokData, String radioType, int isChinaCdma) throws JSONException {
        JSONObject holder = new JSONObject();
        holder.put("version", "1.1.0");
        holder.put("request_address", false);
        holder.put("radio_type", radioType);
        holder.put("is_chinacdma", isChinaCdma);

        JSONArray cellTowers = new JSONArray();
        JSONArray wifiTowers = new JSONArray();

        // getCellInfoList and getWifiInfoList must not return null, because both loops read them
        // directly.
        for (NetwrokData.CellInfo obj : netwrokData.getCellInfoList()) {
            JSONObject cellObject = new JSONObject();
            cellObject.put("cell_id", obj.getCellId());
            cellObject.put("location_area_code", obj.getLocationAreaCode());
            cellObject.put("mobile_country_code", obj.getMobileCountryCode());
            cellObject.put("mobile_network_code", obj.getMobileNetworkCode());
            cellTowers.put(cellObject);
        }

        holder.put("cell_towers", cellTowers);

        // The key is named mac_address, but the value put in it is the access point's BSSID.
        for (NetwrokData.WifiInfo obj : netwrokData.getWifiInfoList()) {
            JSONObject wifiObject = new JSONObject();
            wifiObject.put("mac_address", obj.getBssid());
            wifiTowers.put(wifiObject);
        }

        holder.put("wifi_towers", wifiTowers);

        return holder.toString();
    }

    /**
     * Builds two entries in order: the post's details at the requested apiver, then the request
     * that marks notification nid as read.
     */
    public static String notificationViewStatusJsonArray(String postId, int apiver, String nid) throws JSONException {
        JSONArray array = new JSONArray();

        array.put(toStatusesShowJsonString(postId, apiver));
        array.put(toMarkNotificationReadJsonString(nid));

        return array.toString();
    }

    /**
     * Adds a barcode only when a barcode key exists and its img is non-empty; the stored URL is
     * img with "?style=1" appended. When the key exists, its value must be an object or
     * getJSONObject throws.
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
     * Builds two entries: credential verification with the app's version code, then a friend list
     * request.
     */
    public static String signInJsonString(int versionCode) throws JSONException {
        JSONArray array = new JSONArray();

        array.put(toVerifyCredentialsJsonArrayString(versionCode));
        // With an empty uid and sort and a zero page, the friend list request carries only count 0
        // and apiver.
        array.put(toFriendListJsonArray("", 0, 0, "20121213", ""));

        return array.toString();
    }

    /**
     * Builds the badge, surprise and mayor list for this venue and user, and adds the venue's
     * details after it when needVenue is true.
     */
    public static String specialOfferGalleryJsonArray(String venueId, String uid, boolean needVenue) throws JSONException {
        JSONArray array = new JSONArray();

        array.put(toBadgesListJsonString(venueId, 0, uid, 1, "badge,surprise,mayor"));

        if (needVenue) {
            array.put(toVenueShowJsonArray(venueId));
        }

        return array.toString();
    }

    /**
     * Reads the mobile binding state from is_bound and the bound number, which is null when
     * absent.
     */
    public static AccountBindInfo toAccountBindInfo(String jsonString) throws JSONException{
        AccountBindInfo accountBindInfo = new AccountBindInfo();
        JSONObject accountBindInfoJson = new JSONObject(jsonString);
        accountBindInfo.setBound(getBoolean(accountBindInfoJson, "is_bound"));
        accountBindInfo.setNumber(getString(accountBindInfoJson, "number"));
        return accountBindInfo;
    }

    /**
     * Builds the /users/mobile entry; it sends no parameters.
     */
    private static JSONArray toAccountBindInfoJsonArray() throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        arrayChild.put("/users/mobile");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Each of the four settings is true only when its value is exactly 1. A missing key leaves the
     * model's default untouched. A present but non-numeric value throws, because the library
     * getInt is used here, not the lenient helper.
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

    /**
     * Builds the privacy settings request for one user id.
     */
    private static JSONArray toAccountPrivacyJsonArray(String userId) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        holder.put("id", userId);

        arrayChild.put("/account/privacy");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Builds an event for a post attached to a parent event. The parent's user and location are
     * copied in when non-null; this method reads no user or location key of its own from the
     * attached post.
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
        // like_type defaults to 0 when missing, and LikeType.changeToLikeType decides what 0 maps
        // to.
        event.setLike_type(LikeType.changeToLikeType(getInt(eventJson, "like_type")));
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

        // Privacy comes from is_private when present, and otherwise from the numeric privacy
        // field; see dealWithPrivacy.
        dealWithPrivacy(eventJson, event);

        event.setCreatedOn(getString(eventJson, "created_on"));
        event.setMark(getString(eventJson, "mark"));
        // to_user is stored as the event's target user; a peer read further down replaces it.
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
        // Only the icon's id and its text (stored through setText_CN) are read; other icon fields
        // are left empty.
        if (!TextUtils.isEmpty(getString(eventJson, "activity_icon"))) {
            JSONObject jsonObjAIcon = new JSONObject(getString(eventJson, "activity_icon"));
            ActivityIcon aItem = new ActivityIcon();
            aItem.setId(getString(jsonObjAIcon, "id"));
            aItem.setText_CN(getString(jsonObjAIcon, "text"));
            event.setaItem(aItem);
        }

        // Keeps only the first and the last comment. Each kept comment must have a user object, or
        // getJSONObject throws. Example: ten comments keep indices 0 and 9; a single comment keeps
        // only index 0.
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

        // Every user in with_users is parsed in the newer user format; an empty array leaves the
        // with-users list unset.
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

        // Checked after to_user, so when both are present the peer wins as the event's target
        // user.
        if (!TextUtils.isEmpty(getString(eventJson, "peer"))) {
            event.setToUser(toUserApiverV4(getString(eventJson, "peer")));
        }

        return event;
    }

    /**
     * is_private wins when that key exists; otherwise the numeric privacy is stored, and the event
     * is private exactly when it equals 1. Example: {"privacy":2} stores privacy 2 and private
     * false; {"is_private":true,"privacy":1} sets only private true and leaves privacy unset.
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

    /**
     * Reads a followed user. The id is read as an int, so a non-numeric id becomes 0; avatar is
     * stored as avatar_url.
     */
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

    /**
     * The input must be a JSON array; each element is re-parsed by toAttentionFriend.
     */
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
     * items is parsed without a presence test, so the object must carry an items array.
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
     * The text "null" gives an empty item instead of a parse failure; it is what array.getString
     * returns for a JSON null element.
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

    /**
     * Copies the badge fields one by one; missing ints become 0 and missing flags false. The
     * barcode is added last, through setBarCode.
     */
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
     * Null or empty text gives an empty list, so callers can pass a possibly missing getString
     * value directly.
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
     * guid, user_id, type_id and types are added only when set; apiver and show_code 0 are always
     * sent. Example: (null, 0, "5", 3, "badge,surprise,mayor") gives
     * {"user_id":"5","apiver":"3","types":"badge,surprise,mayor","show_code":0}.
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
        // show_code is always 0 here; no caller in this class can change it.
        holder.put("show_code", 0);

        arrayChild.put("/badges/list");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Reads has_more and the badge list; an absent items key gives an empty list through
     * toBadgeList.
     */
    public static BadgesListSerial toBadgesListSerial(String jsonString) throws JSONException{
        BadgesListSerial bls = new BadgesListSerial();

        JSONObject blsJson = new JSONObject(jsonString);
        bls.setHasMore(getBoolean(blsJson, "has_more"));
        bls.setBadgeList(toBadgeList(getString(blsJson, "items")));

        return bls;
    }

    /**
     * Builds the /badges/show entry for one badge id of one user.
     */
    private static JSONArray toBadgesShowJsonArray(String userId, String id) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        holder.put("user_id", userId);
        holder.put("id", id);

        arrayChild.put("/badges/show");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * The summary's own id is passed down as the parent id of its children, so every leaf knows
     * which group it belongs to.
     */
    public static BadgesSummary toBadgesSummary(String jsonString) throws JSONException{
        BadgesSummary bs = new BadgesSummary();
        JSONObject bsJson = new JSONObject(jsonString);
        int id = getInt(bsJson, "id");
        bs.setId(id);
        bs.setName(getString(bsJson, "name"));
        bs.setBscList(toBadgesSummaryChildrenList(getString(bsJson, "children"),id));

        return bs;
    }

    /**
     * Parses a top-level array of badge groups, each through toBadgesSummary.
     */
    public static ArrayList<BadgesSummary> toBadgesSummaryList(String jsonString) throws JSONException{
        ArrayList<BadgesSummary> userBadgeList = new ArrayList<BadgesSummary>();

        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            userBadgeList.add(toBadgesSummary(array.getString(i)));
        }
        return userBadgeList;
    }

    /**
     * Fills only a leaf, meaning a node with no non-empty children. A node with children comes
     * back as an empty instance; toBadgesSummaryChildrenList avoids that by sending such nodes to
     * toBadgesSummary instead.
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
     * Flattens the badge tree into its leaves. A child with its own children is parsed as a
     * BadgesSummary, which recurses, and its leaves are added in its place; a leaf is added with
     * the given id as its parent. Example: parent 1 with children [leaf A, group 2 holding B and
     * C] gives [A (parent 1), B (parent 2), C (parent 2)].
     */
    public static ArrayList<BadgesSummaryChildren> toBadgesSummaryChildrenList(String jsonString,int id) throws JSONException{
        ArrayList<BadgesSummaryChildren> userBadgeList = new ArrayList<BadgesSummaryChildren>();
       if(!TextUtils.isEmpty(jsonString)){
           JSONArray array = new JSONArray(jsonString);
           for (int i = 0; i < array.length(); i++) {
               // Each element is parsed twice, once here to look at children and again inside the
               // chosen branch.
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
     * Copies the version code, the token and four flag integers into the parameters as given, with
     * no validation or defaults.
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

    /**
     * Builds the /calendar/has_events entry; it sends no parameters.
     */
    private static JSONArray toCalendarHasEventsJsonArray() throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();

        arrayChild.put("/calendar/has_events");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Reads a category name and its optional children, each with an id and a name. A present
     * children value must be an array, because it is read with getJSONArray.
     */
    public static Category toCategory(String jsonString) throws JSONException {
        final Category category = new Category();
        final JSONObject categoryJson = new JSONObject(jsonString);

        category.setName(getString(categoryJson, "name"));

        final List<Category.Child> childsList = new ArrayList<Category.Child>();
        if (!TextUtils.isEmpty(getString(categoryJson, "children"))) {
            final JSONArray array = categoryJson.getJSONArray("children");
            for (int i = 0; i < array.length(); i++) {
                final Category.Child child = new Category.Child();
                final JSONObject childJson = new JSONObject(array.getString(i));

                child.setId(getString(childJson, "id"));
                child.setName(getString(childJson, "name"));

                childsList.add(child);
            }
        }
        category.setChildren(childsList);
        return category;
    }

    /**
     * The input must be a top-level array of category objects.
     */
    public static ArrayList<Category> toCategoryList(String jsonString) throws JSONException {
        final ArrayList<Category> categoryList = new ArrayList<Category>();
        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            categoryList.add(toCategory(array.getString(i)));
        }

        return categoryList;
    }

    /**
     * Builds the categories/show entry with no parameters; venueAddJsonArray uses it.
     */
    private static JSONArray toCategoryShowJsonString() {
        final JSONArray arrayChild = new JSONArray();
        final JSONObject holder = new JSONObject();

        arrayChild.put("categories/show");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Builds the city list entry with no parameters; userInfoEditJsonString uses it.
     */
    private static JSONArray toCityListJsonArray() throws JSONException {
        final JSONArray arrayChild = new JSONArray();
        final JSONObject holder = new JSONObject();

        arrayChild.put("/lbs/city_list");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Reads the older flat comment format, where user fields start with u_ and post fields with
     * p_. The ids are read as ints, so non-numeric ids become 0.
     */
    public static Comment toComment(String jsonString) throws JSONException {
        final Comment comment = new Comment();
        final JSONObject commentJson = new JSONObject(jsonString);

        comment.setUserId(getString(commentJson, "u_id"));
        comment.setUserName(getString(commentJson, "u_name"));
        comment.setUserNick(getString(commentJson, "u_nick"));
        comment.setUserAvatar(getString(commentJson, "u_avatar"));
        comment.setUserAvatarSmall(getString(commentJson, "u_avatar_small"));
        comment.setUserAvatarThumb(getString(commentJson, "u_avatar_thumb"));

        comment.setPostId(getInt(commentJson, "p_id"));
        comment.setPostParentPostId(getInt(commentJson, "p_parent_post_id"));
        comment.setPostBody(getString(commentJson, "p_body"));
        comment.setPostCreatedOn(getString(commentJson, "p_created_on"));
        comment.setPostClientType(getString(commentJson, "p_client_type"));

        return comment;
    }

    /**
     * Reads the newer comment format, with id, body and created_on at the top and a nested user.
     * avatar is read from the top-level object, not from inside user.
     */
    public static Comment toCommentV(String jsonString) throws JSONException {
        final Comment comment = new Comment();
        final JSONObject commentJson = new JSONObject(jsonString);

        comment.setPostId(getInt(commentJson, "id"));
        comment.setPostBody(getString(commentJson, "body"));
        comment.setPostCreatedOn(getString(commentJson, "created_on"));
        if (commentJson.has("user")) {
            comment.setUserId(getString(commentJson.getJSONObject("user"), "id"));
            comment.setUserName(getString(commentJson.getJSONObject("user"), "name"));
            comment.setUserNick(getString(commentJson.getJSONObject("user"), "nick"));
            comment.setUserAvatar(getString(commentJson, "avatar"));
        }

        return comment;
    }

    /**
     * Null text gives an empty list. Any other text must be a JSON array of old-format comments.
     */
    public static List<Comment> toCommentList(String jsonString) throws JSONException {
        List<Comment> commentList = new ArrayList<Comment>();
        if (jsonString != null) {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                commentList.add(toComment(array.getString(i)));
            }
        }
        return commentList;
    }

    /**
     * Returns the completeness value, or 0 when it is missing or non-numeric.
     */
    public static double toCompleteness(String json) throws JSONException {
        final JSONObject completenessJson = new JSONObject(json);
        return getDouble(completenessJson, "completeness");
    }

    /**
     * Reads a venue that offers coupons. text_coupons and surprises are set only when present, so
     * their lists may stay unset; categories is always set, empty when absent.
     */
    public static CouponVenue toCouponVenue(String jsonString) throws JSONException {
        final CouponVenue couponVenue = new CouponVenue();
        final JSONObject couponVenueJson = new JSONObject(jsonString);

        couponVenue.setAddr(getString(couponVenueJson, "addr"));
        couponVenue.setCity(getString(couponVenueJson, "city"));
        couponVenue.setGuid(getString(couponVenueJson, "guid"));
        couponVenue.setLat(getString(couponVenueJson, "lat"));
        couponVenue.setLon(getString(couponVenueJson, "lon"));
        couponVenue.setMayorId(getString(couponVenueJson, "mayor_id"));
        couponVenue.setName(getString(couponVenueJson, "name"));
        couponVenue.setTel(getString(couponVenueJson, "tel"));

        couponVenue.setCouponType(getString(couponVenueJson, "coupon_type"));

        final List<String> tcList = new ArrayList<String>();
        if (!TextUtils.isEmpty(getString(couponVenueJson, "text_coupons"))) {
            final JSONArray textCoupons = new JSONArray(getString(couponVenueJson, "text_coupons"));
            for (int i = 0; i < textCoupons.length(); i++) {
                tcList.add(textCoupons.getString(i));
            }
            couponVenue.setTextCoupons(tcList);
        }

        couponVenue.setMayorDescription(getString(couponVenueJson, "mayor_description"));
        couponVenue.setMayorInvitation(getString(couponVenueJson, "mayor_invitation"));

        final List<BadgeOrigin> badges = new ArrayList<BadgeOrigin>();
        if (!TextUtils.isEmpty(getString(couponVenueJson, "surprises"))) {
            final JSONArray surprisesArray = new JSONArray(getString(couponVenueJson, "surprises"));
            for (int i = 0; i < surprisesArray.length(); i++) {
                final JSONObject surpriseJson = new JSONObject(surprisesArray.getString(i));
                // Example: id "12" with coupon_type 3 is dropped, id "12_4" with coupon_type 3 is
                // kept, and id "12" with coupon_type 1 is kept.
                final int couponType = getInt(surpriseJson, "coupon_type");
                // ids without "_" are skipped when the coupon type is 3
                if (!getString(surpriseJson, "id").contains("_")) {
                    if (couponType != 3) {
                        badges.add(toBadge(surprisesArray.getString(i)));
                    }
                } else {
                    badges.add(toBadge(surprisesArray.getString(i)));
                }
            }
            couponVenue.setBadges(badges);
        }

        // An absent loyalties value, empty text or exactly "[]" leaves the loyalty card unset.
        // Otherwise toLoyaltyCard reads only the first element.
        if (!TextUtils.isEmpty(getString(couponVenueJson, "loyalties")) && !getString(couponVenueJson, "loyalties").equals("[]")) {
            final LoyaltyCard loyaltyCard = toLoyaltyCard(getString(couponVenueJson, "loyalties"));
            couponVenue.setLoyalty(loyaltyCard);
        }

        // Each category is handed to toVenueCategory as text.
        final List<VenueCategory> categories = new ArrayList<VenueCategory>();
        if (!TextUtils.isEmpty(getString(couponVenueJson, "categories"))) {
            final JSONArray array = new JSONArray(getString(couponVenueJson, "categories"));
            for (int i = 0; i < array.length(); i++) {
                categories.add(toVenueCategory(array.getString(i)));
            }
        }
        couponVenue.setCategories(categories);
        return couponVenue;
    }

    /**
     * Parses a top-level array of coupon venues.
     */
    public static List<CouponVenue> toCouponVenueList(String jsonString) throws JSONException {
        final List<CouponVenue> cvList = new ArrayList<CouponVenue>();
        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            cvList.add(toCouponVenue(array.getString(i)));
        }

        return cvList;
    }

    /**
     * coupon_venues is optional; without it the venue list stays unset while the count and
     * has_more are still read.
     */
    public static CouponVenueSet toCouponVenueSet(String jsonString) throws JSONException {
        final CouponVenueSet couponVenueSet = new CouponVenueSet();
        final JSONObject couponVenueSetJson = new JSONObject(jsonString);

        couponVenueSet.setCouponVenueCount(getInt(couponVenueSetJson, "coupon_venues_count"));
        couponVenueSet.setHasMore(getBoolean(couponVenueSetJson, "has_more"));
        if (!TextUtils.isEmpty(getString(couponVenueSetJson, "coupon_venues"))) {
            couponVenueSet.setCouponVenues(toCouponVenueList(getString(couponVenueSetJson, "coupon_venues")));
        }
        return couponVenueSet;
    }

    /**
     * Reads a friend's check-in with its required user and location. Photo fields are read only
     * when a photo is present; otherwise a blank Photo is stored.
     */
    public static FriendCheckin toDiscoverFriendCheckin(String jsonString) throws JSONException {
        final FriendCheckin friendCheckin = new FriendCheckin();
        final JSONObject friendCheckinJson = new JSONObject(jsonString);

        friendCheckin.setBody(getString(friendCheckinJson, "body"));
        friendCheckin.setUser(toUserApiverV4(getString(friendCheckinJson, "user")));
        friendCheckin.setCommentCount(getInt(friendCheckinJson, "comment_count"));
        friendCheckin.setInvalid(getInt(friendCheckinJson, "invalid"));
        friendCheckin.setPostId(getString(friendCheckinJson, "post_id"));
        friendCheckin.setCreatedOn(getString(friendCheckinJson, "created_on"));
        friendCheckin.setIsFavorite(getBoolean(friendCheckinJson, "is_favorite"));
        friendCheckin.setLikeCount(getInt(friendCheckinJson, "num_likes"));
        friendCheckin.setLike(getBoolean(friendCheckinJson, "is_like"));
        friendCheckin.setDisLike(getBoolean(friendCheckinJson, "is_dislike"));

        final Photo photo = new Photo();
        if (!TextUtils.isEmpty(getString(friendCheckinJson, "photo"))) {
            final JSONObject photoJson = new JSONObject(getString(friendCheckinJson, "photo"));

            photo.setUrl(getString(photoJson, "url"));
            photo.setColor(getString(photoJson, "color"));
            photo.setId(getString(photoJson, "id"));
        }

        friendCheckin.setPhoto(photo);

        final FriendCheckin.Location location = new FriendCheckin.Location();
        // location is required and must be an object, or getJSONObject throws.
        final JSONObject locationJson = friendCheckinJson.getJSONObject("location");
        location.setAddr(getString(locationJson, "addr"));
        location.setCity(getString(locationJson, "city"));
        location.setTel(getString(locationJson, "tel"));
        location.setName(getString(locationJson, "name"));
        location.setMayorId(getString(locationJson, "mayor_id"));
        location.setLat(getString(locationJson, "lat"));
        location.setLon(getString(locationJson, "lon"));
        // Prefers guid and falls back to id, so both the older and newer location formats fill the
        // same field.
        final String guid = getString(locationJson, "guid");
        if (!TextUtils.isEmpty(guid)) {
            location.setGuid(guid);
        } else {
            location.setGuid(getString(locationJson, "id"));
        }

        friendCheckin.setLocation(location);

        friendCheckin.setSyncNum(getInt(friendCheckinJson, "sync_num"));
        friendCheckin.setId(getString(friendCheckinJson, "id"));
        // type_of "C" marks the check-in private; see TypeOfToPrivate.
        friendCheckin.setPrivate(TypeOfToPrivate(getString(friendCheckinJson, "type_of")));

        return friendCheckin;
    }

    public static List<FriendCheckin> toDiscoverFriendCheckinList(String jsonString) throws JSONException {
        final List<FriendCheckin> friendCheckinList = new ArrayList<FriendCheckin>();
        final JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            friendCheckinList.add(toDiscoverFriendCheckin(array.getString(i)));
        }

        return friendCheckinList;
    }

    /**
     * Reads the discovery counters and the users behind recent friend check-ins.
     * friends_checkins_users is required and is parsed in the older user format.
     */
    public static DiscoverSummary toDiscoverSummary(String jsonString) throws JSONException {
        final DiscoverSummary ds = new DiscoverSummary();
        final JSONObject dsJson = new JSONObject(jsonString);
        // 心事特权感应点数目和可兑换感应点数目不从返回数据中读取，置为0

        ds.setCouponTipVenuesCount(0);
        ds.setCouponVenuesCount(getInt(dsJson, "coupon_venues_count"));
        ds.setCouponGrouponVenuesCount(0);
        ds.setFavoritesCount(getInt(dsJson, "favorites_count"));

        ds.setFriendsCheckinsCount(getInt(dsJson, "friends_checkins_count"));
        ds.setFriendsTipsCount(getInt(dsJson, "friends_tips_count"));
        ds.setGreatTipsCount(getInt(dsJson, "great_tips_count"));
        ds.setSchedulesCount(getInt(dsJson, "schedules_count"));

        final List<User> uList = new ArrayList<User>();
        final JSONArray array = dsJson.getJSONArray("friends_checkins_users");

        for (int i = 0; i < array.length(); i++) {
            uList.add(toUser(array.getString(i)));
        }
        ds.setFriendsCheckinsUsers(uList);

        return ds;
    }

    /**
     * Builds the /discover/summary entry. cellInfo must be non-null. Each network hint is sent
     * only when it carries a value: an accuracy above 0, a positive cell id or area code, a
     * non-empty country or network code, and a non-empty MAC. The coordinates and dist are always
     * sent as text.
     */
    @Deprecated
    private static JSONArray toDiscoverSummaryJsonArray(
                                                        double lat,
                                                        double lng,
                                                        int dist,
                                                        float accuracy,
                                                        NetwrokData.CellInfo cellInfo,
                                                        String mac)
                                                                   throws JSONException {

        final JSONArray arrayChild = new JSONArray();
        final JSONObject holder = new JSONObject();

        holder.put("lat", String.valueOf(lat));
        holder.put("lon", String.valueOf(lng));
        holder.put("dist", String.valueOf(dist));

        // A zero or negative accuracy is treated as unknown and is not sent.
        if (accuracy > 0) {
            holder.put("accu", String.valueOf(accuracy));
        }

        // Cell ids and area codes of 0 or less are treated as unknown and left out.
        if (cellInfo.getCellId() > 0) {
            holder.put("cid", String.valueOf(cellInfo.getCellId()));
        }

        if (!TextUtils.isEmpty(cellInfo.getMobileCountryCode())) {
            holder.put("mcc", cellInfo.getMobileCountryCode());
        }

        if (!TextUtils.isEmpty(cellInfo.getMobileNetworkCode())) {
            holder.put("mnc", cellInfo.getMobileNetworkCode());
        }

        if (cellInfo.getLocationAreaCode() > 0) {
            holder.put("lac", String.valueOf(cellInfo.getLocationAreaCode()));
        }

        if (!TextUtils.isEmpty(mac)) {
            holder.put("mac", mac);
        }

        arrayChild.put("/discover/summary");
        arrayChild.put(holder);

        return arrayChild;
    }

    /**
     * Reads a tip from discovery. location is required and user is parsed in the older format.
     * type_of "C" makes the tip private.
     */
    public static TipDiscover toDiscoverTip(String jsonString) throws JSONException {
        final TipDiscover tip = new TipDiscover();
        final JSONObject tipJson = new JSONObject(jsonString);

        tip.setBody(getString(tipJson, "body"));
        tip.setCommentCount(getInt(tipJson, "comment_count"));
        tip.setCreatedOn(getString(tipJson, "created_on"));
        tip.setIsFavorite(getBoolean(tipJson, "is_favorite"));
        tip.setGreat(getBoolean(tipJson, "is_great"));
        tip.setFavorites(getInt(tipJson, "favorites"));
        tip.setId(getString(tipJson, "id"));
        tip.setPostId(getString(tipJson, "post_id"));
        tip.setPrivate(TypeOfToPrivate(getString(tipJson, "type_of")));
        tip.setUser(toUser(getString(tipJson, "user")));
        // 支持tips赞、踩功能
        tip.setLike(getBoolean(tipJson, "is_like"));
        tip.setLikeCount(getInt(tipJson, "num_likes"));
        tip.setDisLike(getBoolean(tipJson, "is_dislike"));
        tip.setLink(getString(tipJson, "link"));

        final Photo photo = new Photo();
        if (!TextUtils.isEmpty(getString(tipJson, "photo"))) {
            final JSONObject photoJson = new JSONObject(getString(tipJson, "photo"));

            photo.setUrl(getString(photoJson, "url"));
            photo.setColor(getString(photoJson, "color"));
            photo.setId(getString(photoJson, "id"));
        }
        tip.setPhoto(photo);

        final TipDiscover.Location location = new TipDiscover.Location();
        // Reads the tip's location, with guid, coordinates and contact fields, all as text.
        final JSONObject locationJson = tipJson.getJSONObject("location");
        location.setAddr(getString(locationJson, "addr"));
        location.setCity(getString(locationJson, "city"));
        location.setTel(getString(locationJson, "tel"));
        location.setName(getString(locationJson, "name"));
        location.setMayorId(getString(locationJson, "mayor_id"));
        location.setLat(getString(locationJson, "lat"));
        location.setLon(getString(locationJson, "lon"));
        location.setGuid(getString(locationJson, "guid"));

        tip.setLocation(location);

        return tip;
    }

    /**
     * num_items is read as text and then parsed, which works for a JSON number because getString
     * renders 12 as "12". A missing num_items gives null here, which Integer.parseInt does not
     * accept.
     */
    public static int toVenueFavListCount(String jsonString) throws JSONException {
        final JSONObject teamJson = new JSONObject(jsonString);
        return Integer.parseInt(getString(teamJson, "num_items"));
    }

    /**
     * The input must be a JSON array of tips, each parsed by toDiscoverTip.
     */
    public static List<TipDiscover> toDiscoverTips(String jsonString) throws JSONException {
        final List<TipDiscover> tipsList = new ArrayList<TipDiscover>();
        final JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            tipsList.add(toDiscoverTip(array.getString(i)));
        }

        return tipsList;
    }

    /**
     * The details sit inside a required error object, whose type, message and code are read;
     * missing ints become 0.
     */
    public static ErrorMessage toErrorMessage(String jsonString) throws JSONException {
        final ErrorMessage errorMessage = new ErrorMessage();
        final JSONObject errorJson = new JSONObject(jsonString);
        final JSONObject errorCauseJson = errorJson.getJSONObject("error");

        errorMessage.setType(getInt(errorCauseJson, "type"));
        errorMessage.setMessage(getString(errorCauseJson, "message"));
        errorMessage.setCode(getInt(errorCauseJson, "code"));

        return errorMessage;
    }

    /**
     * Delegates with needMerge false, so attached posts are not parsed into nested events.
     */
    public static EventsList toEventsList(String jsonString) throws JSONException {
        return toEventsList(jsonString, false);
    }

    /**
     * Parses a timeline page, unwrapping a "body" wrapper when present. Unlike toEventsList, it
     * drops any item whose type is not in the list below, and it skips photo-tag events that have
     * no photo, so the result can be shorter than the input array. Attached posts are always
     * parsed here.
     */
    public static EventsList toEventsListNew(String jsonString) throws JSONException {
        EventsList aEventsList = new EventsList();
        JSONObject jsonObjectTemp = new JSONObject(jsonString);
        // Only the presence of a body key decides the unwrap, and that body must then be an
        // object.
        if (jsonObjectTemp.has("body")) {

            jsonObjectTemp = jsonObjectTemp.getJSONObject("body");

        }

        aEventsList.setHasMore(getBoolean(jsonObjectTemp, "has_more"));

        List<EventsList.Event> items = new ArrayList<EventsList.Event>();

        JSONArray iArray = jsonObjectTemp.getJSONArray("items");

        for (int i = 0; i < iArray.length(); i++) {

            EventsList.Event aEvent = new EventsList.Event();

            JSONObject internal = new JSONObject(iArray.getString(i));
            User auser = null;
            if (!TextUtils.isEmpty(getString(internal, "user"))) {

                auser = toUserApiverV4(getString(internal, "user"));

                aEvent.setUser(auser);

            }
            aEvent.setUser(auser);

            EventsList.Event.Location alocation = new EventsList.Event.Location();
            // Only the first category of the main location is kept, with its icon, id and name.
            if (!TextUtils.isEmpty(getString(internal, "location"))) {
                JSONObject locatoinJson = new JSONObject(getString(internal, "location"));

                alocation.setGuid(getString(locatoinJson, "id"));
                alocation.setName(getString(locatoinJson, "name"));

                List<StatusesListItemV2.Location.Category> categories = new ArrayList<StatusesListItemV2.Location.Category>();

                if (!TextUtils.isEmpty(getString(locatoinJson, "categories"))) {
                    JSONArray cateoJsonObject = new JSONArray(getString(locatoinJson, "categories"));

                    if (cateoJsonObject != null) {

                        if (cateoJsonObject.length() > 0) {
                            JSONObject cate1Json = cateoJsonObject.getJSONObject(0);

                            StatusesListItemV2.Location.Category category = new StatusesListItemV2.Location.Category();
                            category.setIcon(getString(cate1Json, "icon"));
                            category.setId(getString(cate1Json, "id"));
                            category.setName(getString(cate1Json, "name"));

                            categories.add(category);

                        }

                    }

                }

                alocation.setCategories(categories);

            }

            aEvent.setLocation(alocation);

            List<EventsList.Event.Location> locations = new ArrayList<EventsList.Event.Location>();
            // locations holds extra venues; each is read with city, flags, id as guid, and name.
            if (!TextUtils.isEmpty(getString(internal, "locations"))) {
                JSONArray locationsArray = new JSONArray(getString(internal, "locations"));

                if (locationsArray != null) {

                    for (int j = 0; j < locationsArray.length(); j++) {
                        EventsList.Event.Location loc = new EventsList.Event.Location();

                        JSONObject locJson = locationsArray.getJSONObject(j);

                        loc.setCity(getString(locJson, "city"));
                        loc.setHas_surprise(getBoolean(locJson, "has_surprise"));
                        loc.setAddr(getString(locJson, "addr"));
                        loc.setHas_event(getBoolean(locJson, "has_event"));
                        loc.setCan_follow(getBoolean(locJson, "can_follow"));
                        loc.setGuid(getString(locJson, "id"));

                        List<StatusesListItemV2.Location.Category> categories = new ArrayList<StatusesListItemV2.Location.Category>();

                        if (!TextUtils.isEmpty(getString(locJson, "categories"))) {

                            JSONObject cateoJsonObject = new JSONObject(getString(locJson, "categories"));

                            StatusesListItemV2.Location.Category category = new StatusesListItemV2.Location.Category();
                            category.setIcon(getString(cateoJsonObject, "icon"));
                            category.setId(getString(cateoJsonObject, "id"));
                            category.setName(getString(cateoJsonObject, "name"));

                            categories.add(category);
                        }
                        loc.setCategories(categories);
                        loc.setName(getString(locJson, "name"));

                        locations.add(loc);
                    }

                }

            }

            aEvent.setLocations(locations);

            VenueList aVenueList = new VenueList();

            // The venue list is always set, as a blank VenueList when missing.
            if (!TextUtils.isEmpty(getString(internal, "venuelist"))) {

                aVenueList = toVenueList(new JSONObject(getString(internal, "venuelist")));

            }
            aEvent.setVenuelist(aVenueList);

            aEvent.setBody(getString(internal, "body"));
            aEvent.setLike(getBoolean(internal, "is_like"));

            aEvent.setId(getString(internal, "id"));

            // The photo's owner and post id are read only when a photo is present.
            Photo aPhoto = new Photo();
            if (!TextUtils.isEmpty(getString(internal, "photo"))) {
                JSONObject photoJson = new JSONObject(getString(internal, "photo"));

                aPhoto.setUrl(getString(photoJson, "url"));
                aPhoto.setColor(getString(photoJson, "color"));
                aPhoto.setId(getString(photoJson, "id"));
                if (!TextUtils.isEmpty(getString(photoJson, "user"))) {
                    aEvent.setPhotoOwner(toUserApiverV4(getString(photoJson, "user")));
                }
                // When the photo carries a post_id, that becomes the event's id and the original
                // id moves to eventId. Example: event id "e9" with photo post_id "p3" ends with id
                // "p3" and eventId "e9".
                if (!TextUtils.isEmpty(getString(photoJson, "post_id"))) {
                    aEvent.setId(getString(photoJson, "post_id"));
                    aEvent.setEventId(getString(internal, "id"));
                }

            } else if (getString(internal, "type").equals(EventsType.PHOTO_TAG.getValueString())) {
                // a photo tag event without a photo is skipped
                continue;
            }
            aEvent.setPhoto(aPhoto);

            aEvent.setIs_post(getBoolean(internal, "is_post"));
            aEvent.setHas_comment(getBoolean(internal, "has_comment"));
            aEvent.setNumLikes(getInt(internal, "num_likes"));
            aEvent.setNumComments(getInt(internal, "num_comments"));
            aEvent.setFavorite(getBoolean(internal, "is_favorite"));
            String type = getString(internal, "type");
            if (EventsType.CHECKIN.getValueString().equals(type)
                    || EventsType.FOLLOW.getValueString().equals(type)
                    || EventsType.PHOTO.getValueString().equals(type)
                    || EventsType.PHOTO_TAG.getValueString().equals(type)
                    || EventsType.SCHEDULE.getValueString().equals(type)
                    || EventsType.SHOUT.getValueString().equals(type)
                    || EventsType.VENUE_FOLLOW.getValueString().equals(type)
                    || EventsType.VENUELIST_FAV.getValueString().equals(type)
                    || EventsType.VENUELIST_ITEM_FAV.getValueString().equals(type)) {
                // only events of these types are kept

                aEvent.setType(getString(internal, "type"));

                dealWithPrivacy(internal, aEvent);

                aEvent.setLike_type(LikeType.changeToLikeType(getInt(internal, "like_type")));

                String createOn = getString(internal, "created_on");
                aEvent.setCreatedOn(createOn);

                aEvent.setMark(getString(internal, "mark"));

                if (!TextUtils.isEmpty(getString(internal, "to_user"))) {
                    aEvent.setToUser(toUserApiverV4(getString(internal, "to_user")));
                }

                aEvent.setLink(getString(internal, "link"));

                // Attached posts reuse this event's user and location, through toAttachedPost.
                if (!TextUtils.isEmpty(getString(internal, "attached_posts"))) {

                    List<EventsList.Event> attachedPostList = new ArrayList<EventsList.Event>();

                    JSONArray array = internal.getJSONArray("attached_posts");
                    for (int k = 0; k < array.length(); k++) {
                        attachedPostList.add(toAttachedPost(array.getString(k), auser, alocation));
                    }

                    aEvent.setAttachedPosts(attachedPostList);

                }

                // Each tag is filed under the taldenix or the SNS slot by its target; see the same
                // rule in toAttachedPost.
                if (!TextUtils.isEmpty(getString(internal, "tagged_users"))) {

                    List<FaceRect> taggedUsersList = new ArrayList<FaceRect>();

                    JSONArray array = internal.getJSONArray("tagged_users");

                    for (int m = 0; m < array.length(); m++) {
                        FriendSearch tempData = new FriendSearch();

                        {
                            // A tag whose target is "taldenix" fills the Taldenix friend slot; any
                            // other or missing target is treated as an external SNS friend.
                            String target = getString(array.getJSONObject(m), "target");
                            if (!TextUtils.isEmpty(target) && "taldenix".equals(target) ) {
                                tempData.setTaldenixFriend(toFriendSearchSnsData(array.getString(m)));
                            } else {
                                tempData.setSnsFriend(toFriendSearchSnsData(array.getString(m)));
                            }
                        }

                        FaceRect faceData = new FaceRect();
                        faceData.setFriendSearch(tempData);

                        if (tempData != null) {
                            taggedUsersList.add(faceData);
                        }

                    }

                    aEvent.setTaggedUsers(taggedUsersList);
                }

                // attached_users is parsed in the newer user format; the list is set only when the
                // value is present.
                if (!TextUtils.isEmpty(getString(internal, "attached_users"))) {

                    List<User> attachedUserList = new ArrayList<User>();

                    JSONArray array = internal.getJSONArray("attached_users");
                    for (int k = 0; k < array.length(); k++) {
                        attachedUserList.add(toUserApiverV4(array.getString(k)));
                    }

                    aEvent.setAttachedUsers(attachedUserList);

                }
                // Only events that passed the type filter reach this add.
                items.add(aEvent);
            }

        }

        aEventsList.setItems(items);
        return aEventsList;
    }

    /**
     * Every item goes through toEvent, and none are dropped here. A photo-tag event without a
     * photo comes back only partly filled, because toEvent returns early for it.
     */
    public static EventsList toEventsList(String jsonString, boolean needMerge) throws JSONException {
        EventsList aEventsList = new EventsList();
        JSONObject jsonObjectTemp = new JSONObject(jsonString);
        if (jsonObjectTemp.has("body")) {

            jsonObjectTemp = jsonObjectTemp.getJSONObject("body");

        }

        aEventsList.setHasMore(getBoolean(jsonObjectTemp, "has_more"));

        List<EventsList.Event> items = new ArrayList<EventsList.Event>();

        JSONArray iArray = jsonObjectTemp.getJSONArray("items");

        for (int i = 0; i < iArray.length(); i++) {
            EventsList.Event aEvent;

            aEvent = toEvent(iArray.getString(i), needMerge);
            items.add(aEvent);

        }

        aEventsList.setItems(items);
        return aEventsList;
    }

    /**
     * Parses one event. A full response is unwrapped to its body when a headers key exists.
     * needMerge decides whether attached_posts become nested events; those share this event's user
     * and location.
     */
    public static EventsList.Event toEvent(String jsonStr, boolean needMerge) throws JSONException {
        EventsList.Event aEvent = new EventsList.Event();

        JSONObject internal = new JSONObject(jsonStr);

        // The test is for headers, but the value read is body, which must then be an object.
        if (internal.has("headers")) {
            internal = internal.getJSONObject("body");
        }
        // auser stays null when there is no user, and attached posts then get no user.
        User auser = null;
        if (!TextUtils.isEmpty(getString(internal, "user"))) {

            auser = toUserApiverV4(getString(internal, "user"));

            aEvent.setUser(auser);

        }

        EventsList.Event.Location alocation = new EventsList.Event.Location();
        if (!TextUtils.isEmpty(getString(internal, "location"))) {
            JSONObject locatoinJson = new JSONObject(getString(internal, "location"));

            alocation.setGuid(getString(locatoinJson, "id"));
            alocation.setName(getString(locatoinJson, "name"));

            if (locatoinJson.has("categories")) {

                JSONArray jsonArrCategories = locatoinJson.getJSONArray("categories");

                if (jsonArrCategories.length() > 0) {
                    List<StatusesListItemV2.Location.Category> cas = new ArrayList<StatusesListItemV2.Location.Category>();
                    StatusesListItemV2.Location.Category ca = new StatusesListItemV2.Location.Category();

                    // only the first category is used
                    ca.setIcon(getString(jsonArrCategories.getJSONObject(0), "icon"));
                    ca.setName(getString(jsonArrCategories.getJSONObject(0), "name"));
                    cas.add(ca);

                    alocation.setCategories(cas);
                }

            }

        }

        aEvent.setLocation(alocation);

        List<EventsList.Event.Location> locations = new ArrayList<EventsList.Event.Location>();
        // Unlike the single main location, each extra location keeps all of its categories in
        // order.
        if (!TextUtils.isEmpty(getString(internal, "locations"))) {
            JSONArray locationsArray = new JSONArray(getString(internal, "locations"));

            if (locationsArray != null) {

                for (int j = 0; j < locationsArray.length(); j++) {
                    EventsList.Event.Location loc = new EventsList.Event.Location();

                    JSONObject locJson = locationsArray.getJSONObject(j);

                    loc.setCity(getString(locJson, "city"));
                    loc.setHas_surprise(getBoolean(locJson, "has_surprise"));
                    loc.setAddr(getString(locJson, "addr"));
                    loc.setHas_event(getBoolean(locJson, "has_event"));
                    loc.setCan_follow(getBoolean(locJson, "can_follow"));
                    loc.setGuid(getString(locJson, "id"));

                    List<StatusesListItemV2.Location.Category> categories = new ArrayList<StatusesListItemV2.Location.Category>();

                    if (!TextUtils.isEmpty(getString(locJson, "categories"))) {

                        JSONArray cateArray = new JSONArray(getString(locJson, "categories"));

                        if (cateArray != null) {

                            for (int k = 0; k < cateArray.length(); k++) {
                                JSONObject cateJson = cateArray.getJSONObject(k);

                                StatusesListItemV2.Location.Category category = new StatusesListItemV2.Location.Category();
                                category.setIcon(getString(cateJson, "icon"));
                                category.setId(getString(cateJson, "id"));
                                category.setName(getString(cateJson, "name"));

                                categories.add(category);
                            }

                        }

                    }
                    loc.setCategories(categories);
                    loc.setName(getString(locJson, "name"));

                    locations.add(loc);
                }

            }

        }

        aEvent.setLocations(locations);

        // The venue list is always set, as a blank VenueList when absent.
        VenueList aVenueList = new VenueList();

        if (!TextUtils.isEmpty(getString(internal, "venuelist"))) {

            aVenueList = toVenueList(new JSONObject(getString(internal, "venuelist")));

        }
        aEvent.setVenuelist(aVenueList);

        aEvent.setIs_post(getBoolean(internal, "is_post"));
        aEvent.setHas_comment(getBoolean(internal, "has_comment"));
        aEvent.setFavorite(getBoolean(internal, "is_favorite"));
        aEvent.setBody(getString(internal, "body"));
        aEvent.setLike(getBoolean(internal, "is_like"));
        aEvent.setId(getString(internal, "id"));

        // The photo's owner and post id are handled here as in toEventsListNew, including the id
        // swap when post_id exists.
        Photo aPhoto = new Photo();
        if (!TextUtils.isEmpty(getString(internal, "photo"))) {
            JSONObject photoJson = new JSONObject(getString(internal, "photo"));
            aPhoto.setUrl(getString(photoJson, "url"));
            aPhoto.setColor(getString(photoJson, "color"));
            aPhoto.setId(getString(photoJson, "id"));
            if (!TextUtils.isEmpty(getString(photoJson, "user"))) {
                aEvent.setPhotoOwner(toUserApiverV4(getString(photoJson, "user")));
            }
            // Example: id "e9" with photo post_id "p3" leaves id "p3" and eventId "e9".
            if (!TextUtils.isEmpty(getString(photoJson, "post_id"))) {
                aEvent.setId(getString(photoJson, "post_id"));
                aEvent.setEventId(getString(internal, "id"));
            }

        } else if (EventsType.PHOTO_TAG.getValueString().equals(getString(internal, "type"))) {
            // This early return leaves the photo, counts, icon, comments, type, privacy, dates and
            // tags unset on the returned event.
            return aEvent;
        }
        aEvent.setPhoto(aPhoto);
        aEvent.setNumLikes(getInt(internal, "num_likes"));
        aEvent.setNumComments(getInt(internal, "num_comments"));

        // Only the icon's id and text are read.
        if (!TextUtils.isEmpty(getString(internal, "activity_icon"))) {
            JSONObject jsonObjAIcon = new JSONObject(getString(internal, "activity_icon"));
            ActivityIcon aItem = new ActivityIcon();
            aItem.setId(getString(jsonObjAIcon, "id"));
            aItem.setText_CN(getString(jsonObjAIcon, "text"));

            aEvent.setaItem(aItem);
        }

        // Unlike toAttachedPost, comments with an empty body are not kept. The first comment must
        // have a body for any to be kept, and the last is added only when it has one too. Example:
        // three comments with bodies keep indices 0 and 2.
        if (internal.has("comments")) {

            JSONArray jsonArrComments = internal.getJSONArray("comments");

            if (jsonArrComments.length() > 0
                    && !TextUtils.isEmpty(getString(jsonArrComments.getJSONObject(0), "body"))) {

                // keep the first and the last comment only
                List<Comment> comments = new ArrayList<Comment>();
                Comment co1 = new Comment();

                co1.setPostBody(getString(jsonArrComments.getJSONObject(0), "body"));
                co1.setUserNick(getString(jsonArrComments.getJSONObject(0).getJSONObject("user"), "nick"));

                comments.add(co1);

                if (jsonArrComments.length() > 1
                        && !TextUtils.isEmpty(getString(jsonArrComments.getJSONObject(jsonArrComments.length() - 1), "body"))) {
                    Comment co2 = new Comment();

                    co2.setPostBody(getString(jsonArrComments.getJSONObject(jsonArrComments.length() - 1), "body"));
                    co2.setUserNick(getString(jsonArrComments.getJSONObject(jsonArrComments.length() - 1).getJSONObject("user"), "nick"));

                    comments.add(co2);
                }

                aEvent.setComments(comments);

            }

        }

        // Each user in with_users is parsed in the newer format; an empty array leaves the list
        // unset.
        if (internal.has("with_users")) {
            JSONArray jsonArrWiths = internal.getJSONArray("with_users");

            if (jsonArrWiths.length() > 0) {

                List<User> withs = new ArrayList<User>();

                for (int j = 0; j < jsonArrWiths.length(); j++) {
                    withs.add(toUserApiverV4(jsonArrWiths.getString(j)));
                }

                aEvent.setWithUsers(withs);

            }

        }
        // The type is set after photo handling; a photo-tag event without a photo has already
        // returned before this point.
        aEvent.setType(getString(internal, "type"));

        dealWithPrivacy(internal, aEvent);

        aEvent.setLike_type(LikeType.changeToLikeType(getInt(internal, "like_type")));
        aEvent.setCreatedOn(getString(internal, "created_on"));
        aEvent.setMark(getString(internal, "mark"));
        // to_user sets the target user, and peer below replaces it when both exist.
        if (!TextUtils.isEmpty(getString(internal, "to_user"))) {
            aEvent.setToUser(toUserApiverV4(getString(internal, "to_user")));
        }
        // peer is checked last, so it wins over to_user.
        if (!TextUtils.isEmpty(getString(internal, "peer"))) {
            aEvent.setToUser(toUserApiverV4(getString(internal, "peer")));
        }
        aEvent.setLink(getString(internal, "link"));

        // Tags go to the taldenix or the SNS slot by their target, as in toEventsListNew.
        if (!TextUtils.isEmpty(getString(internal, "tagged_users"))) {

            List<FaceRect> taggedUsersList = new ArrayList<FaceRect>();

            JSONArray array = internal.getJSONArray("tagged_users");

            for (int i = 0; i < array.length(); i++) {
                FriendSearch tempData = new FriendSearch();

                {
                    String target = getString(array.getJSONObject(i), "target");
                    if (!TextUtils.isEmpty(target) && "taldenix".equals(target) ) {
                        tempData.setTaldenixFriend(toFriendSearchSnsData(array.getString(i)));
                    } else {
                        tempData.setSnsFriend(toFriendSearchSnsData(array.getString(i)));
                    }
                }

                FaceRect faceData = new FaceRect();
                faceData.setFriendSearch(tempData);

                if (tempData != null) {
                    taggedUsersList.add(faceData);
                }

            }

            aEvent.setTaggedUsers(taggedUsersList);
        }

        // attached_users is parsed in the newer format and set only when present.
        if (!TextUtils.isEmpty(getString(internal, "attached_users"))) {

            List<User> attachedUserList = new ArrayList<User>();

            JSONArray array = internal.getJSONArray("attached_users");
            for (int i = 0; i < array.length(); i++) {
                attachedUserList.add(toUserApiverV4(array.getString(i)));
            }

            aEvent.setAttachedUsers(attachedUserList);

        }

        // Attached posts are built only when needMerge is true; toEventsList(String) passes false.
        if (needMerge) {

            if (!TextUtils.isEmpty(getString(internal, "attached_posts"))) {

                List<EventsList.Event> attachedPostList = new ArrayList<EventsList.Event>();

                JSONArray array = internal.getJSONArray("attached_posts");
                for (int i = 0; i < array.length(); i++) {

                    attachedPostList.add(toAttachedPost(array.getString(i), auser, alocation));
                }

                aEvent.setAttachedPosts(attachedPostList);

            }

        }

        return aEvent;
    }

    /**
     * Reads a face-tag rectangle. rect holds x1, y1, x2, y2 taken from p1 and p2, narrowed from
     * double to float. Both points are required, and their x and y must be numbers. Example: p1
     * {x:0.1,y:0.2} and p2 {x:0.5,y:0.6} give rect [0.1,0.2,0.5,0.6].
     */
    public static FaceRect toFaceRect(String jsonString) throws JSONException {
        FaceRect faceRect = new FaceRect();
        JSONObject rectJsonObject = new JSONObject(jsonString);
        faceRect.setId(getString(rectJsonObject, "id"));
        faceRect.setRemovable(getBoolean(rectJsonObject, "removable"));
        // p1 is fetched as text and parsed again, so a missing p1 gives null here, which the
        // JSONObject constructor does not accept.
        JSONObject p1 = new JSONObject(getString(rectJsonObject, "p1"));
        faceRect.rect[0] = (float)p1.getDouble("x");
        faceRect.rect[1] = (float)p1.getDouble("y");
        JSONObject p2 = new JSONObject(getString(rectJsonObject, "p2"));
        faceRect.rect[2] = (float)p2.getDouble("x");
        faceRect.rect[3] = (float)p2.getDouble("y");
        // The tagged user is optional; without it the face rectangle has no FriendSearch.
        if (!TextUtils.isEmpty(getString(rectJsonObject, "user"))) {
            JSONObject user = new JSONObject(getString(rectJsonObject, "user"));
            if (user != null) {
                // "target" is required once a user is present. The "taldenix" target reads id,
                // avatar and nick. Any other target reads source_id and source_name and records
                // the target as the SNS type. Each of these fields is required and throws if
                // absent.
                String target = user.getString("target");
                if (target.equals("taldenix")) {
                    FriendSearch.SnsData taldenixSnsData = new FriendSearch.SnsData();
                    taldenixSnsData.setId(user.getString("id"));
                    taldenixSnsData.setAvatar(user.getString("avatar"));
                    taldenixSnsData.setName(user.getString("nick"));

                    FriendSearch aTaldeNixFriend = new FriendSearch();
                    aTaldeNixFriend.setTaldenixFriend(taldenixSnsData);
                    faceRect.setFriendSearch(aTaldeNixFriend);
                } else {
                    FriendSearch.SnsData snsData = new FriendSearch.SnsData();
                    snsData.setId(user.getString("source_id"));
                    snsData.setName(user.getString("source_name"));
                    snsData.setType(target);

                    FriendSearch otherSnsFriend = new FriendSearch();
                    otherSnsFriend.setSnsFriend(snsData);
                    faceRect.setFriendSearch(otherSnsFriend);
                }

            }
        }
        return faceRect;
    }

    /**
     * The items array is required; each element is parsed by toFaceRect.
     */
    public static List<FaceRect> toFaceRectList(String jsonString) throws JSONException {
        List<FaceRect> faceRectList = new ArrayList<FaceRect>();
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray array = jsonObject.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            faceRectList.add(toFaceRect(array.getString(i)));
        }

        return faceRectList;
    }

	/**
	 * Deprecated parser for the older check-in feedback. points and location are parsed without a
	 * presence test, so both are required. A present tip must contain post and location objects.
	 */
	@Deprecated
	public static FeedBack toFeedBack(String jsonString) throws JSONException {
		FeedBack feedBack = new FeedBack();
		JSONObject feedBackJson = new JSONObject(jsonString);

		feedBack.setId(getString(feedBackJson, "id"));
		feedBack.setUserId(getString(feedBackJson, "user_id"));
		feedBack.setBody(getString(feedBackJson, "body"));
		feedBack.setCreatedOn(getString(feedBackJson, "created_on"));
		feedBack.setState(getString(feedBackJson, "state"));
		// points is parsed by toFeedBackPointList and location by toLocation, which reads the guid
		// key.
		feedBack.setPoints(toFeedBackPointList(getString(feedBackJson, "points")));
		feedBack.setLocation(toLocation(getString(feedBackJson, "location")));
		feedBack.setTipMessage(getString(feedBackJson, "tip_message"));
		feedBack.setHasCoupon(getBoolean(feedBackJson, "has_coupon"));
		feedBack.setLastCheckinTime(getString(feedBackJson, "user_last_checkin_time"));
		feedBack.setBecomeMayor(getBoolean(feedBackJson, "become_mayor"));
		feedBack.setNeedsVerify(getBoolean(feedBackJson, "needs_verify"));
		feedBack.setLoyaltyText(getString(feedBackJson, "loyalty_text"));

		// parse tip
		if (!TextUtils.isEmpty(getString(feedBackJson, "tip"))) {
			FeedBackTipMessage feedBackTip = new FeedBackTipMessage();
			JSONObject feedBackTipJson = new JSONObject(getString(feedBackJson, "tip"));
			JSONObject tipPostJson = new JSONObject(getString(feedBackTipJson, "post"));
			feedBackTip.setBody(getString(tipPostJson, "body"));
			feedBackTip.setNumLike(getInt(tipPostJson, "num_likes"));
			feedBackTip.setLike(getBoolean(tipPostJson, "is_like"));
			// The tip message's postId and id are both taken from the outer tip's id; body and
			// like counts come from the nested post.
			feedBackTip.setPostId(getString(feedBackTipJson, "id"));
			feedBackTip.setCreatedOn(getString(feedBackTipJson, "created_on"));
			feedBackTip.setNumComment(getInt(feedBackTipJson, "num_comments"));
			feedBackTip.setFavourite(getBoolean(feedBackTipJson, "is_favourite"));
			feedBackTip.setId(getString(feedBackTipJson, "id"));
			JSONObject locationJson = new JSONObject(getString(feedBackTipJson, "location"));
			feedBackTip.setLocationName(getString(locationJson, "name"));
			feedBackTip.setLocationGuid(getString(locationJson, "guid"));

			feedBack.setFeedBackTipMessage(feedBackTip);
		}
		return feedBack;
	}

	/**
	 * Parses the newer check-in feedback, unwrapping body when present. Each reward is parsed once
	 * by toReward and added to rewards. By its type, the same object is then also set as the tip
	 * message or location ad, or added to badges or deals. Example: rewards [badge, deal, badge]
	 * give 3 rewards, 2 badges and 1 deal.
	 */
	public static FeedBack toFeedBackV2(String jsonString) throws JSONException {
		FeedBack feedBack = new FeedBack();
		JSONObject feedBackJson = new JSONObject(jsonString);
		// Only the presence of a body key triggers the unwrap; the body must then be an object.
		if (feedBackJson.has("body")) {
			feedBackJson = feedBackJson.getJSONObject("body");
		}
		ArrayList<Reward> rewardList = new ArrayList<Reward>();
		ArrayList<Badge> badgeList = new ArrayList<Badge>();
		ArrayList<Deals.Deal> dealList = new ArrayList<Deals.Deal>();
		ArrayList<Surprise> surpriseList = new ArrayList<Surprise>();

		feedBack.setCreatedOn(getString(feedBackJson, "created_on"));
		feedBack.setPostId(getString(feedBackJson, "post_id"));

		// parse rewards
		if (!TextUtils.isEmpty(getString(feedBackJson, "rewards"))) {
			// rewards is read as text and parsed again; a missing value leaves all three lists
			// empty but still set.
			JSONArray array = new JSONArray(getString(feedBackJson, "rewards"));
			for (int i = 0; i < array.length(); i++) {
				String rewardJsonStr = array.getString(i);
				Reward reward = toReward(rewardJsonStr);
				rewardList.add(reward);
				// The reward's JSON is parsed a second time only to read its type for routing.
				// toReward has already built the matching subclass for each of these four types,
				// so every cast below fits the object.
				JSONObject rewardObj = new JSONObject(rewardJsonStr);
				String typeStr = getString(rewardObj, "type");
				// A later tip or lad reward replaces an earlier one, because each sets a single
				// field.
				if ("tip".equals(typeStr)) {
					feedBack.setFeedBackTipMessage((FeedBackTipMessage) reward);
				} else if ("lad".equals(typeStr)) {
					feedBack.setLocationBasedAd((LocationBasedPopupAd) reward);
				} else if ("badge".equals(typeStr)) {
					badgeList.add((Badge) reward);
				} else if ("deal".equals(typeStr)) {
					dealList.add((Deals.Deal) reward);
				}
			}
		}
		// rewards, badges and deals are always set, empty when no reward was present.
		feedBack.setRewards(rewardList);
		feedBack.setBadges(badgeList);
		feedBack.setDeals(dealList);
		// points and location are read only when their keys exist, so they stay unset otherwise.
		if (feedBackJson.has("points")) {
			feedBack.setPoints(toFeedBackPointList(getString(feedBackJson, "points")));
		}

		if (feedBackJson.has("location")) {
			feedBack.setLocation(toLocationV2(getString(feedBackJson, "location")));
		}
		feedBack.setUserCheckinNum(getInt(feedBackJson, "user_checkin_num"));
		feedBack.setLastCheckinTime(getString(feedBackJson, "user_last_checkin_time"));
		feedBack.setBecomeMayor(getBoolean(feedBackJson, "become_mayor"));
		feedBack.setNeedsVerify(getBoolean(feedBackJson, "needs_verify"));
		feedBack.setLoyaltyText(getString(feedBackJson, "loyalty_text"));

		// When change_city is present, its first two elements are kept as a two-string array; it
		// must then have at least two elements.
		JSONArray jsonArray = feedBackJson.optJSONArray("change_city");
		if (jsonArray != null) {
			String[] cityChangeArray = new String[] { jsonArray.getString(0), jsonArray.getString(1) };
			feedBack.setChangeCity(cityChangeArray);
		}

		// Surprises are parsed by toSurprise, and the list is always set, empty when absent.
		if (!TextUtils.isEmpty(getString(feedBackJson, "surprises"))) {
			JSONArray array = new JSONArray(getString(feedBackJson, "surprises"));
			for (int i = 0; i < array.length(); i++) {
				String surpriseJsonStr = array.getString(i);
				Surprise surprise = toSurprise(surpriseJsonStr);
				surpriseList.add(surprise);
			}
		}
		feedBack.setSurprises(surpriseList);

		return feedBack;
	}

	/**
	 * Reads one points line: icon, points and message.
	 */
	public static FeedBack.Point toFeedBackPoint(String jsonString) throws JSONException {
		FeedBack.Point point = new FeedBack.Point();
		JSONObject pointJson = new JSONObject(jsonString);
		point.setIcon(getString(pointJson, "icon"));
		point.setPoints(getInt(pointJson, "points"));
		point.setMessage(getString(pointJson, "message"));
		return point;
	}

	/**
	 * The input must be a JSON array; each element is re-parsed by toFeedBackPoint.
	 */
	public static ArrayList<FeedBack.Point> toFeedBackPointList(String jsonString) throws JSONException {
		ArrayList<FeedBack.Point> pointList = new ArrayList<FeedBack.Point>();
		JSONArray array = new JSONArray(jsonString);

		for (int i = 0; i < array.length(); i++) {
			pointList.add(JsonUtil.toFeedBackPoint(array.getString(i)));
		}
		return pointList;
	}

	/**
	 * Builds the /friends/list request for the first page of ten friends.
	 */
	private static JSONArray toFriendListJsonArray(String uid, String sort) throws JSONException {
		// Unlike the five-argument overload, id and sort are always put here, and page, count and
		// apiver go in as numbers, not text.
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		holder.put("id", uid);
		holder.put("sort", sort);
		holder.put("page", 1);
		holder.put("count", 10);
		holder.put("apiver", 5);
		arrayChild.put("/friends/list");
		arrayChild.put(holder);
		return arrayChild;
	}

	/**
	 * Each parameter is optional: id and sort need non-empty text, page must be positive, count
	 * zero or more, and apiver non-empty. Example: ("", 0, 0, "x", "") gives
	 * {"count":0,"apiver":"x"}.
	 */
	private static JSONArray toFriendListJsonArray(String uid, int page, int count, String apiver, String sort)
			throws JSONException {
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		if (!TextUtils.isEmpty(uid)) {
			holder.put("id", uid);
		}
		if (!TextUtils.isEmpty(sort)) {
			holder.put("sort", sort);
		}
		// Page 0 is left out rather than sent, so the server's default page applies.
		if (page > 0) {
			holder.put("page", page);
		}
		if (count >= 0) {
			holder.put("count", count);
		}
		if (!TextUtils.isEmpty(apiver)) {
			holder.put("apiver", apiver);
		}
		arrayChild.put("/friends/list");
		arrayChild.put(holder);
		return arrayChild;
	}

	/**
	 * Reads the invitation count and the inviting users. invitations is required, and its users
	 * are parsed in the older format.
	 */
	public static FriendRequest toFriendRequest(String jsonString) throws JSONException {
		FriendRequest friendRequest = new FriendRequest();
		JSONObject json = new JSONObject(jsonString);
		friendRequest.setCount(getInt(json, "count"));
		friendRequest.setInvitations(toUserList(getString(json, "invitations")));
		return friendRequest;
	}

	/**
	 * Builds the request that counts the current user's friend invitations.
	 */
	public static JSONArray toFriendRequestNumJsonArray() throws JSONException {
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		arrayChild.put("/friends/count_invitations");
		arrayChild.put(holder);
		return arrayChild;
	}

	/**
	 * Builds the /friends/common request; page 0 leaves the page out.
	 */
	private static JSONArray toFriendsCommonJsonArray(String id, int page, int count) throws JSONException {
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		// id and count are always sent; count goes in as a number.
		holder.put("id", id);
		if (page != 0) {
			holder.put("page", page);
		}
		holder.put("count", count);
		arrayChild.put("/friends/common");
		arrayChild.put(holder);
		return arrayChild;
	}

	/**
	 * Takes an array of account records for one person and keeps at most one record of each kind.
	 * "taldenix" records fill the taldenix slot; the first record with any other target fills the
	 * SNS slot and ends the loop. Example: [SNS record A, taldenix record B] keeps only A, because
	 * the loop stops at A.
	 */
	public static FriendSearch toFriendSearch(String jsonString) throws JSONException {
		FriendSearch friendSearch = new FriendSearch();
		JSONObject friendJsonObject = null;
		JSONArray array = new JSONArray(jsonString);
		String target = null;
		FriendSearch.SnsData snsData = null;
		for (int i = 0; i < array.length(); i++) {
			friendJsonObject = new JSONObject(array.getString(i));
			target = getString(friendJsonObject, "target");
			// Throws if "target" is absent, unless getString returns a non-null value for missing
			// keys. A "taldenix" entry that comes later overwrites an earlier one.
			if (target.equals("taldenix")) {
				snsData = new FriendSearch.SnsData();
				snsData.setId(getString(friendJsonObject, "id"));
				snsData.setName(getString(friendJsonObject, "nick"));
				snsData.setAvatar(getString(friendJsonObject, "avatar"));
				friendSearch.setTaldenixFriend(snsData);
			} else {
				snsData = new FriendSearch.SnsData();
				snsData.setId(getString(friendJsonObject, "source_id"));
				snsData.setName(getString(friendJsonObject, "source_name"));
				snsData.setType(target);
				friendSearch.setSnsFriend(snsData);
				// Parsing stops at the first non-"taldenix" entry, so only one SNS friend is kept
				// and any entries after it are ignored.
				break;
			}
		}
		return friendSearch;
	}

	/**
	 * The reply's items array holds one inner array per person, each passed to toFriendSearch.
	 */
	public static List<FriendSearch> toFriendSearchList(String jsonString) throws JSONException {
		List<FriendSearch> friendSearchList = new ArrayList<FriendSearch>();
		JSONObject resposonObject = new JSONObject(jsonString);
		JSONArray array = resposonObject.getJSONArray("items");
		for (int i = 0; i < array.length(); i++) {
			friendSearchList.add(toFriendSearch(array.getString(i)));
		}
		return friendSearchList;
	}

	/**
	 * Reads id, nick, avatar and target of a tagged user into an SnsData.
	 */
	private static FriendSearch.SnsData toFriendSearchSnsData(String jsonString) throws JSONException {
		JSONObject snsDataJson = new JSONObject(jsonString);
		FriendSearch.SnsData snsData = null;
		// Returns null unless "target" equals "taldenix", ignoring case.
		if (!TextUtils.isEmpty(getString(snsDataJson, "target"))
				&& getString(snsDataJson, "target").equalsIgnoreCase("taldenix")) {
			snsData = new FriendSearch.SnsData();
			snsData.setAvatar(getString(snsDataJson, "avatar"));
			snsData.setId(getString(snsDataJson, "id"));
			snsData.setName(getString(snsDataJson, "nick"));
			snsData.setType(getString(snsDataJson, "target"));
		}
		return snsData;
	}

	/**
	 * Builds the /friends/invitations request for a single invitation.
	 */
	public static String toFriendsInvitionsJsonArrayString() throws JSONException {
		// Returns the entry as text rather than as an array, so a caller must parse it or pass it
		// on directly; it asks for one invitation at apiver 2.
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		holder.put("page", 1);
		holder.put("count", 1);
		holder.put("apiver", 2);
		arrayChild.put("/friends/invitations");
		arrayChild.put(holder);
		return arrayChild.toString();
	}

	/**
	 * Reads one friend event for the map. remark and location are required objects. The
	 * coordinates default to 0 when missing, which the list parser below uses to drop the entry.
	 */
	public static EventsTimeline toFriendsMapEventsTimeline(String jsonString) throws JSONException {

		EventsTimeline timeline = new EventsTimeline();
		EventsTimeline.Remark timelineRemark = new EventsTimeline.Remark();
		JSONObject timelineJson = new JSONObject(jsonString);
		// remark holds the user and post fields, in the u_ and p_ prefixed form.
		JSONObject remarkJson = timelineJson.getJSONObject("remark");
		timeline.setType(getString(timelineJson, "type"));
		timeline.setTypeName(getString(timelineJson, "type_name"));
		timeline.setCreateOn(getString(timelineJson, "created_on"));
		timeline.setPrivate(TypeOfToPrivate(getString(timelineJson, "type_of")));
		timeline.setId(getString(timelineJson, "id"));

		timelineRemark.setUserId(getString(remarkJson, "u_id"));
		timelineRemark.setUserName(getString(remarkJson, "u_name"));
		timelineRemark.setUserNick(getString(remarkJson, "u_nick"));
		timelineRemark.setUserAvatar(getString(remarkJson, "u_avatar"));
		timelineRemark.setUserAvatarSmall(getString(remarkJson, "u_avatar_small"));
		timelineRemark.setUserAvatarThumb(getString(remarkJson, "u_avatar_thumb"));

		timelineRemark.setPostId(getString(remarkJson, "p_id"));
		timelineRemark.setPostBody(getString(remarkJson, "p_body"));
		timelineRemark.setPostFavorite(getInt(remarkJson, "p_favorites"));
		timelineRemark.setPostIsFavorite(getBoolean(remarkJson, "p_is_favorite"));
		timelineRemark.setPostCommentCount(getInt(remarkJson, "p_comment_count"));

		JSONObject locationJson = timelineJson.getJSONObject("location");
		timelineRemark.setLocationGuid(getString(locationJson, "guid"));
		timelineRemark.setLocationName(getString(locationJson, "name"));
		timelineRemark.setLocationLat(getDouble(locationJson, "lat"));
		timelineRemark.setLocationLon(getDouble(locationJson, "lon"));

		// a non-null "friends" entry marks a group event
		if (timelineJson.has("friends") && !timelineJson.isNull("friends")) {
			timelineRemark.setIsGroup(true);
		} else {
			timelineRemark.setIsGroup(false);
		}
		timeline.setRemark(timelineRemark);
		return timeline;
	}

	/**
	 * Parses a top-level array of map events.
	 */
	public static List<EventsTimeline> toFriendsMapEventsTimelineList(String jsonString) throws JSONException {
		List<EventsTimeline> timelineList = new ArrayList<EventsTimeline>();
		JSONArray array = new JSONArray(jsonString);
		EventsTimeline timeline = null;
		for (int i = 0; i < array.length(); i++) {
			// A latitude or longitude of exactly 0, including one that was missing, drops the
			// entry. Example: lat 31.2 with lon 0 is skipped.
			timeline = JsonUtil.toFriendsMapEventsTimeline(array.getString(i));
			// 除去没有经纬度的好友签到信息
			if (timeline.getRemark().getLocationLat() == 0 || timeline.getRemark().getLocationLon() == 0) {
				continue;
			} else {
				timelineList.add(timeline);
			}
		}
		return timelineList;
	}

	/**
	 * Defaults the number of hottest locations to 5.
	 */
	private static JSONArray toHottestLocationJsonArray(double lat, double lon, int dist) throws JSONException {
		return toHottestLocationJsonArray(lat, lon, dist, 5);
	}

	/**
	 * Deprecated builder for hottest locations. The coordinates and dist are sent as text; count
	 * is sent as a number and only when positive.
	 */
	@Deprecated
	private static JSONArray toHottestLocationJsonArray(double lat, double lon, int dist, int count)
			throws JSONException {
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		holder.put("lat", String.valueOf(lat));
		holder.put("lon", String.valueOf(lon));
		holder.put("dist", String.valueOf(dist));
		// A count of 0 or less leaves the parameter out, so the server's default applies.
		if (count > 0) {
			holder.put("count", count);
		}
		arrayChild.put("/discover/hottest_locations");
		arrayChild.put(holder);
		return arrayChild;
	}

	/**
	 * The items array is required; each venue is read in the hottest location form.
	 */
	public static List<Venue> toHottestLocationList(String jsonString) throws JSONException {
		List<Venue> venueList = new ArrayList<Venue>();
		JSONObject resposonObject = new JSONObject(jsonString);
		JSONArray array = resposonObject.getJSONArray("items");
		for (int i = 0; i < array.length(); i++) {
			venueList.add(JsonUtil.toVenueForHottestLocation(array.getString(i)));
		}
		return venueList;
	}

	/**
	 * Reads two lookup tables, each an array of at least two-element arrays, of which only the
	 * first two strings are kept. The category types table feeds the bit decoding in
	 * toInterestPairValues; the id/key pairs table lists the fields to show and their labels.
	 */
	public static InterestList toInterestList(String jsonString) throws JSONException {
		InterestList interestList = new InterestList();
		JSONObject interestListJson = new JSONObject(jsonString);
		JSONArray array = null;

		// The table is fetched as text and parsed again, so a missing key gives null here, which
		// the JSONArray constructor does not accept.
		array = new JSONArray(getString(interestListJson, "INTERESTS_CATEGORIES_TYPES"));
		List<String[]> categoryTypes = new ArrayList<String[]>();
		for (int i = 0; i < array.length(); i++) {
			JSONArray arraySub = new JSONArray(array.getString(i));
			String[] strings = { arraySub.getString(0), arraySub.getString(1) };
			categoryTypes.add(strings);
		}
		interestList.setCategoryTypes(categoryTypes);

		// For each pair, [0] is the field key read from an interest object and [1] is its display
		// label.
		array = new JSONArray(getString(interestListJson, "INTERESTS_ID_KEY_PAIRS"));
		List<String[]> idKeyPairs = new ArrayList<String[]>();
		for (int i = 0; i < array.length(); i++) {
			JSONArray arraySub = new JSONArray(array.getString(i));
			String[] strings = { arraySub.getString(0), arraySub.getString(1) };
			idKeyPairs.add(strings);
		}
		interestList.setIdKeyPairs(idKeyPairs);
		return interestList;
	}

	/**
	 * Produces one [label, value] pair for each configured key that has a value. The key "i" is a
	 * bit mask: each set bit k adds categoryTypes[k][1] followed by a space. Example: i = 5
	 * (binary 101) with type labels x, y, z gives "x z ". An i of 0 and empty values for other
	 * keys produce no pair.
	 */
	public static InterestPairValues toInterestPairValues(InterestList interestList, String jsonString)
			throws JSONException {
		InterestPairValues interestPairValues = new InterestPairValues();
		JSONObject pairJsonObject = new JSONObject(jsonString);
		List<String[]> pairValues = new ArrayList<String[]>();
		List<String[]> idKeyPairs = interestList.getIdKeyPairs();
		List<String[]> categoryTypes = interestList.getCategoryTypes();

		/** 存储单个key的所有value */
		String[] pairValue;
		/** 存储i值得融合 */
		int value, mask = 1;
		String iValue;
		String[] categoryTypeStrings;
		for (String[] keyPair : idKeyPairs) {
			if (keyPair[0].equals("i")) {
				value = getInt(pairJsonObject, "i");
				if (value != 0) {
					iValue = "";
					int i = 0;
					// The loop shifts right until the value reaches 0. categoryTypes must have an
					// entry for the highest set bit, or get throws. A negative i skips the loop
					// and yields an empty string.
					while (value > 0) {
						// 如果二进制的最后一位为1，则要添加
						if ((value & mask) > 0) {
							// 二进制从低位到高位表示一个从小到大的取值组
							categoryTypeStrings = categoryTypes.get(i);
							iValue += (categoryTypeStrings[1] + " ");
						}
						value = value >> 1;
						i++;
					}
					pairValue = new String[] { keyPair[1], iValue };
					pairValues.add(pairValue);
				}
			} else {
				// Other keys are copied as text under their label when non-empty.
				String value0 = getString(pairJsonObject, keyPair[0]);
				if (!TextUtils.isEmpty(value0)) {
					pairValue = new String[] { keyPair[1], value0 };
					pairValues.add(pairValue);
				}
			}

		}
		interestPairValues.setPairValue(pairValues);
		return interestPairValues;
	}

	/**
	 * Uses the same bit decoding, but every configured key yields a pair, with an empty value when
	 * absent, and each raw value is also written into getInterest. Pairs carry the key as a third
	 * field; for "i" a fourth field holds the number as text. Example: i = 0 gives
	 * ["label","","i","0"] and puts 0 into getInterest.
	 */
	public static InterestPairValues toInterestPairValues(InterestList interestList, String jsonString,
			JSONObject getInterest) throws JSONException {
		InterestPairValues interestPairValues = new InterestPairValues();
		JSONObject pairJsonObject = new JSONObject(jsonString);
		List<String[]> pairValues = new ArrayList<String[]>();
		List<String[]> idKeyPairs = interestList.getIdKeyPairs();
		List<String[]> categoryTypes = interestList.getCategoryTypes();

		/** 存储单个key的所有value */
		String[] pairValue;
		/** 存储i值得融合 */
		int value, mask = 1;
		String iValue;
		String[] categoryTypeStrings;
		for (String[] keyPair : idKeyPairs) {
			if (keyPair[0].equals("i")) {
				value = getInt(pairJsonObject, "i");
				// The raw mask is stored before decoding, because the loop destroys value by
				// shifting it.
				getInterest.put("i", value);
				if (value != 0) {
					iValue = "";
					int i = 0;
					while (value > 0) {
						// 如果二进制的最后一位为1，则要添加
						if ((value & mask) > 0) {
							// 二进制从低位到高位表示一个从小到大的取值组
							categoryTypeStrings = categoryTypes.get(i);
							iValue += (categoryTypeStrings[1] + " ");
						}
						value = value >> 1;
						i++;
					}
					// The number is read again with getInt, since value is 0 by this point.
					pairValue = new String[] { keyPair[1], iValue, "i", String.valueOf(getInt(pairJsonObject, "i")) };
					pairValues.add(pairValue);
				} else {
					pairValue = new String[] { keyPair[1], "", "i", "0" };
					pairValues.add(pairValue);
				}
			} else {
				String value0 = getString(pairJsonObject, keyPair[0]);
				if (!TextUtils.isEmpty(value0)) {
					pairValue = new String[] { keyPair[1], value0, keyPair[0] };
					pairValues.add(pairValue);
					getInterest.put(keyPair[0], value0);
				} else {
					// Missing keys are written to getInterest as "", so the object ends up with
					// every configured key.
					pairValue = new String[] { keyPair[1], "", keyPair[0] };
					pairValues.add(pairValue);
					getInterest.put(keyPair[0], "");
				}
			}
		}
		interestPairValues.setPairValue(pairValues);
		return interestPairValues;
	}

	/**
	 * Reads the invitation count and the inviting users, with invitations required.
	 */
	public static FriendInvitation toInvitation(String jsonString) throws JSONException {
		FriendInvitation count = new FriendInvitation();
		JSONObject countJson = new JSONObject(jsonString);

		count.setCount(getInt(countJson, "count"));
		count.setInvitation(toUserInvitationList(getString(countJson, "invitations")));
		return count;
	}

	/**
	 * Reads the "content", "start", "end" and "m_url" fields of an affair.
	 */
	public static TaldenixAffair toTaldenixAffair(String jsonString) throws JSONException {
		TaldenixAffair ja = new TaldenixAffair();
		JSONObject jaJsonObject = new JSONObject(jsonString);

		ja.setContent(getString(jaJsonObject, "content"));
		ja.setEnd(getString(jaJsonObject, "end"));
		ja.setStart(getString(jaJsonObject, "start"));
		ja.setmUrl(getString(jaJsonObject, "m_url"));

		return ja;
	}

	public static List<TaldenixAffair> toTaldenixAffairsList(String jsonString) throws JSONException {
		List<TaldenixAffair> jaList = new ArrayList<TaldenixAffair>();
		JSONArray array = new JSONArray(jsonString);
		for (int i = 0; i < array.length(); i++) {
			jaList.add(JsonUtil.toTaldenixAffair(array.getString(i)));
		}
		return jaList;
	}

	/**
	 * Reads one daily item. A day of 0, including a missing day, returns right after pos is set,
	 * with every other field unset. Otherwise all fields are read and link must be present as an
	 * object.
	 */
	public static TaldenixToday toTaldenixToday(String jsonString) throws JSONException {
		TaldenixToday jt = new TaldenixToday();
		JSONObject jtJson = new JSONObject(jsonString);
		jt.setPos(getInt(jtJson, "pos"));
		// This check comes before the other fields, so a day-0 item is only a position marker.
		if (getInt(jtJson, "day") == 0) {
			return jt;
		}

		jt.set_id(getString(jtJson, "_id"));
		jt.setBadgePic(getString(jtJson, "badge_pic"));
		jt.setBadgeBig(getString(jtJson, "badge_big"));
		jt.setCity(getString(jtJson, "city"));
		jt.setCreatedOn(getString(jtJson, "created_on"));
		jt.setDay(getInt(jtJson, "day"));
		jt.setId(getString(jtJson, "id"));
		jt.setMonth(getInt(jtJson, "month"));
		jt.setText(getString(jtJson, "text"));
		jt.setTitle(getString(jtJson, "title"));
		jt.setYear(getInt(jtJson, "year"));
		jt.setCount(getInt(jtJson, "count"));
		jt.setTime(getString(jtJson, "time"));
		// link is required for real days; a missing link gives null text here, which the
		// JSONObject constructor does not accept.
		TaldenixToday.Link link = new TaldenixToday.Link();
		JSONObject linkJson = new JSONObject(getString(jtJson, "link"));
		link.setContent(getString(linkJson, "content"));
		link.setType(getString(linkJson, "type"));
		jt.setLink(link);
		return jt;
	}


	/**
	 * Turns a JSON array into a String array of the same length and order; non-string elements
	 * come back as their text form.
	 */
	public static String[] toTaldenixTodayCities(String jsonString) throws JSONException {
		JSONArray array = new JSONArray(jsonString);
		String[] jtList = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			jtList[i] = array.getString(i);
		}
		return jtList;
	}


	/**
	 * data is required; total and current default to 0.
	 */
	public static TaldenixTodayShow toTaldenixTodayShow(String jsonString) throws JSONException {
		TaldenixTodayShow taldenixTodayShow = new TaldenixTodayShow();
		JSONObject taldenixTodayShowJson = new JSONObject(jsonString);
		List<TaldenixToday> jtList = new ArrayList<TaldenixToday>();
		// "data" is read back as text and re-parsed as an array. Each element goes through
		// toTaldenixToday, so elements with day 0 come back as pos-only placeholders within the
		// list.
		JSONArray array = new JSONArray(getString(taldenixTodayShowJson, "data"));
		for (int i = 0; i < array.length(); i++) {
			jtList.add(toTaldenixToday(array.getString(i)));
		}
		taldenixTodayShow.setData(jtList);
		taldenixTodayShow.setTotal(getInt(taldenixTodayShowJson, "total"));
		taldenixTodayShow.setCurrent(getInt(taldenixTodayShowJson, "current"));
		return taldenixTodayShow;
	}


	/**
	 * Wraps each JSON array string of the list into one outer JSON array string.
	 */
	public static String toJsonArrayString(List<String> jsonStringList) throws JSONException {
		JSONArray array = new JSONArray();
		for (String jsonString : jsonStringList) {
			array.put(new JSONArray(jsonString));
		}
		return array.toString();
	}


	/**
	 * Builds a recent check-in event from a compact object. The four avatar URLs come from one
	 * base URL with the size suffixes 320, 120, 60 and 48. Example: base "a.jpg" gives
	 * "a.jpg?size=120" for avatar.
	 */
	public static EventsList.Event toLatestCheckin(String jsonString) throws JSONException {
		EventsList.Event event = new EventsList.Event();
		JSONObject eventJson = new JSONObject(jsonString);
		// User
		User user;
		if (!TextUtils.isEmpty(getString(eventJson, "user"))) {
			JSONObject userString = eventJson.getJSONObject("user");
			user = new User();
			user.setNick(getString(userString, "nick"));
			user.setId(getString(userString, "id"));
			// The user is set only when present; the value must then be an object, because
			// getJSONObject is used.
			user.setAvatarLarge(getString(userString, "avatar") + "?size=320");
			user.setAvatar(getString(userString, "avatar") + "?size=120");
			user.setAvatarSmall(getString(userString, "avatar") + "?size=60");
			user.setAvatarThumb(getString(userString, "avatar") + "?size=48");
			event.setUser(user);
		}
		// location
		EventsList.Event.Location location = new EventsList.Event.Location();
		// The location id is stored as the guid; the city is read here too, unlike in toEvent.
		if (!TextUtils.isEmpty(getString(eventJson, "location"))) {
			JSONObject locatoinJson = new JSONObject(getString(eventJson, "location"));
			location.setGuid(getString(locatoinJson, "id"));
			location.setName(getString(locatoinJson, "name"));
			location.setCity(getString(locatoinJson, "city"));
		}
		event.setLocation(location);
		// body
		event.setBody(getString(eventJson, "body"));
		// isLike
		event.setLike(getBoolean(eventJson, "is_like"));
		event.setId(getString(eventJson, "id"));
		// photo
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
		event.setType(getString(eventJson, "type"));
		// privacy
		dealWithPrivacy(eventJson, event);
		event.setCreatedOn(getString(eventJson, "created_on"));
		return event;
	}


	/**
	 * Builds the city list entry with no parameters; venueAddJsonArray uses it.
	 */
	private static JSONArray toLbsCityListJsonString() {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();

		arrayChild.put("lbs/city_list");
		arrayChild.put(holder);

		return arrayChild;
	}


	/**
	 * Reads the older format, taking the guid from the guid key.
	 */
	public static Location toLocation(String jsonString) throws JSONException {
		return toLocation(jsonString, false);
	}
	
	
	/**
	 * Reads the older format, taking the guid from the guid key.
	 */
	public static Location toLocationV2(String jsonString) throws JSONException {
		return toLocationV2(jsonString, false);
	}


	/**
	 * isNew picks the key for the guid: id in the newer format, guid in the older. Categories are
	 * optional and always set, empty when absent.
	 */
	public static Location toLocation(String jsonString, boolean isNew) throws JSONException {
		Location location = new Location();
		JSONObject locationJson = new JSONObject(jsonString);
		if (isNew) {
			location.setGuid(getString(locationJson, "id"));
		} else {
			location.setGuid(getString(locationJson, "guid"));
		}
		location.setName(getString(locationJson, "name"));
		location.setImage(getString(locationJson, "image"));
		location.setDescription(getString(locationJson, "description"));
		location.setAddr(getString(locationJson, "addr"));
		location.setTel(getString(locationJson, "tel"));
		location.setLatitude(getString(locationJson, "lat"));
		// The longitude key is long here, while toLocationFromZone reads lon.
		location.setLongitude(getString(locationJson, "long"));
		location.setCheckinNum(getInt(locationJson, "checkin_num"));
		location.setCheckinUsersNum(getInt(locationJson, "checkin_users_num"));
		location.setUserCheckinNum(getInt(locationJson, "user_checkin_num"));
		// categories
		List<VenueCategory> categories = new ArrayList<VenueCategory>();
		if (!TextUtils.isEmpty(getString(locationJson, "categories"))) {
			JSONArray array = new JSONArray(getString(locationJson, "categories"));
			for (int i = 0; i < array.length(); i++) {
				categories.add(JsonUtil.toVenueCategory(array.getString(i)));
			}
		}
		location.setCategories(categories);
		return location;
	}
	
	
	/**
	 * Same as toLocation but reads fewer fields: no image, description or user_checkin_num.
	 */
	public static Location toLocationV2(String jsonString, boolean isNew) throws JSONException {
		Location location = new Location();
		JSONObject locationJson = new JSONObject(jsonString);
		if (isNew) {
			location.setGuid(getString(locationJson, "id"));
		} else {
			location.setGuid(getString(locationJson, "guid"));
		}
		location.setName(getString(locationJson, "name"));
		location.setAddr(getString(locationJson, "addr"));
		location.setTel(getString(locationJson, "tel"));
		location.setLatitude(getString(locationJson, "lat"));
		location.setLongitude(getString(locationJson, "long"));
		location.setCheckinNum(getInt(locationJson, "checkin_num"));
		location.setCheckinUsersNum(getInt(locationJson, "checkin_users_num"));
		// categories
		List<VenueCategory> categories = new ArrayList<VenueCategory>();
		if (!TextUtils.isEmpty(getString(locationJson, "categories"))) {
			JSONArray array = new JSONArray(getString(locationJson, "categories"));
			for (int i = 0; i < array.length(); i++) {
				categories.add(JsonUtil.toVenueCategory(array.getString(i)));
			}
		}
		location.setCategories(categories);
		return location;
	}


	/**
	 * Exactly "[]" means no ad and returns null. Any other text must be an object, with a required
	 * link object whose type and value are read.
	 */
	public static LocationBasedPopupAdOrigin toLocationBasedPopupAd(String jsonString) throws JSONException {
		LocationBasedPopupAdOrigin popAd = null;
		if (jsonString.equals("[]")) {
			popAd = null;
		} else {
			popAd = new LocationBasedPopupAdOrigin();
			JSONObject locationBasedAdJson = new JSONObject(jsonString);
			popAd.setId(getString(locationBasedAdJson, "id"));
			popAd.setImg(getString(locationBasedAdJson, "img"));
			popAd.setMessage(getString(locationBasedAdJson, "message"));
			popAd.setName(getString(locationBasedAdJson, "name"));
			popAd.setSize(getString(locationBasedAdJson, "size"));
			popAd.setButtonText(getString(locationBasedAdJson, "button_text"));
			popAd.setGuid(getString(locationBasedAdJson, "guid"));
			// can_share defaults to true when the key is missing, unlike the other flags here,
			// which default to false.
			if (locationBasedAdJson.has("can_share")) {
				popAd.setCanShare(getBoolean(locationBasedAdJson, "can_share"));
			} else {
				popAd.setCanShare(true);
			}
			popAd.setNeedAnalytics(getBoolean(locationBasedAdJson, "needAnalytics"));
			// link is required; its text is parsed again to read type and value.
			JSONObject linkJson = new JSONObject(getString(locationBasedAdJson, "link"));
			popAd.setType(getString(linkJson, "type"));
			popAd.setValue(getString(linkJson, "value"));
		}
		return popAd;
	}


	/**
	 * "[]" returns null. Otherwise link must be an object, and size an array of at least two
	 * integers, stored as width and height.
	 */
	public static LocationBasedVenueAd toLocationBasedVenueAd(String jsonString) throws JSONException {
		LocationBasedVenueAd venueAd = null;
		if (jsonString.equals("[]")) {
			venueAd = null;
		} else {
			venueAd = new LocationBasedVenueAd();
			JSONObject jObject = new JSONObject(jsonString);
			venueAd.setId(getString(jObject, "id"));
			venueAd.setImg(getString(jObject, "img"));
			JSONObject linkObj = new JSONObject(getString(jObject, "link"));
			venueAd.setLinkType(getString(linkObj, "type"));
			venueAd.setLinkValue(getString(linkObj, "value"));
			int[] size = new int[2];
			// size is fetched as text and parsed again; its first two values become the ad's size
			// array.
			JSONArray sizeArray = new JSONArray(getString(jObject, "size"));
			size[0] = sizeArray.getInt(0);
			size[1] = sizeArray.getInt(1);
			venueAd.setSize(size);
			venueAd.setName(getString(jObject, "name"));
			venueAd.setNeedAnalytics(getBoolean(jObject, "needAnalytics"));
			venueAd.setMessage(getString(jObject, "message"));
		}
		return venueAd;
	}


	/**
	 * Returns null rather than an empty list for the texts {"items": []} and [], and for any array
	 * with no elements. Elements for which toLocationBasedVenueAd returns null, meaning "[]"
	 * elements, are skipped.
	 */
	public static ArrayList<LocationBasedVenueAd> toLocationBasedVenueAdList(String jsonString) throws JSONException {
		ArrayList<LocationBasedVenueAd> adList = new ArrayList<LocationBasedVenueAd>();

		// These comparisons need exact text; any other spelling of an empty list reaches the parse
		// and the length test below.
		if (jsonString.equals("{\"items\": []}") || jsonString.equals("[]")) {
			return null;
		}

		JSONArray arr = new JSONArray(jsonString);
		// A parsed array with no elements also gives null, so callers see the same result for
		// every empty form.
		if (arr.length() == 0) {
			adList = null;
		} else {
			for (int i = 0; i < arr.length(); i++) {
				LocationBasedVenueAd ad = toLocationBasedVenueAd(arr.getString(i));
				if (ad != null) {
					adList.add(ad);
				}
			}
		}

		return adList;
	}


	/**
	 * Reads a venue in the zone format: guid from guid, longitude from lon, and the hascoupon and
	 * coupon_type fields that the other location parsers skip.
	 */
	public static Location toLocationFromZone(String jsonString) throws JSONException {
		Location location = new Location();
		JSONObject locationJson = new JSONObject(jsonString);
		location.setGuid(getString(locationJson, "guid"));
		location.setName(getString(locationJson, "name"));
		location.setAddr(getString(locationJson, "addr"));
		location.setTel(getString(locationJson, "tel"));
		location.setLatitude(getString(locationJson, "lat"));
		location.setLongitude(getString(locationJson, "lon"));
		location.setCheckinNum(getInt(locationJson, "checkin_num"));
		location.setCheckinUsersNum(getInt(locationJson, "checkin_users_num"));
		location.setHasCoupon(getBoolean(locationJson, "hascoupon"));
		location.setCouponType(getString(locationJson, "coupon_type"));
		List<VenueCategory> categories = new ArrayList<VenueCategory>();
		if (!TextUtils.isEmpty(getString(locationJson, "categories"))) {
			JSONArray array = new JSONArray(getString(locationJson, "categories"));
			for (int i = 0; i < array.length(); i++) {
				categories.add(JsonUtil.toVenueCategory(array.getString(i)));
			}
		}
		location.setCategories(categories);
		return location;
	}


	/**
	 * Builds the merge entry; all four values are put as given, and a null one removes its key.
	 */
	private static JSONArray toLocationMergeJsonArray(String lat, String lon, String city, String q) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("lat", lat);
		holder.put("lon", lon);
		holder.put("city", city);
		holder.put("q", q);

		arrayChild.put("/locations/quick_save_merge_info");
		arrayChild.put(holder);

		return arrayChild;
	}


	/**
	 * wrong_map is sent as the text "true" or "false".
	 */
	private static JSONArray toLocationModifyJsonArray(String guid, String name, String addr, String tel, String city, boolean wrongMap) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("guid", guid);
		holder.put("name", name);
		holder.put("addr", addr);
		holder.put("tel", tel);
		holder.put("city", city);
		// The other fields are put as given; a null value removes its key rather than sending
		// null.
		holder.put("wrong_map", String.valueOf(wrongMap));

		arrayChild.put("/locations/submit_audition");
		arrayChild.put(holder);

		return arrayChild;
	}


	/**
	 * Reads latitude, longitude and accuracy from a required location object, as text. The library
	 * getString is used, so each of the three must exist.
	 */
	public static Map<String, String> toLocationResult(String jsonString) throws JSONException {
		Map<String, String> result = new HashMap<String, String>();
		JSONObject location = new JSONObject(jsonString).getJSONObject("location");
		result.put("latitude", location.getString("latitude"));
		result.put("longitude", location.getString("longitude"));
		result.put("accuracy", location.getString("accuracy"));
		return result;
	}


	/**
	 * Builds the save_type_info entry for one venue and type.
	 */
	private static JSONArray toLocationSaveTypeJsonArray(String guid, String type) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("guid", guid);
		holder.put("type", type);

		arrayChild.put("/locations/save_type_info");
		arrayChild.put(holder);

		return arrayChild;
	}


	/**
	 * Builds the /locations/counts entry for one venue guid.
	 */
	private static JSONArray toLocationsCountJsonArray(String venueId) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("guid", venueId);

		arrayChild.put("/locations/counts");
		arrayChild.put(holder);

		return arrayChild;
	}


	/**
	 * Asks for the first page of four photos at apiver 2; page, count and apiver are sent as
	 * numbers.
	 */
	private static JSONArray toLocationsPhotoJsonString(String venueId) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("guid", venueId);
		holder.put("page", 1);
		holder.put("count", 4);
		holder.put("apiver", 2);

		arrayChild.put("/locations/photos");
		arrayChild.put(holder);

		return arrayChild;
	}


	/**
	 * Builds the /locations/search entry. lat and lon are each sent only when nonzero, and the
	 * network hints follow the same rules as toDiscoverSummaryJsonArray. page and limit are always
	 * sent as text, and q and city only when non-empty. cellInfo must be non-null.
	 */
	private static JSONArray toLocationsSearchJsonArray(double lat, double lon, String q, String city,
	                                                    float accuracy, NetwrokData.CellInfo cellInfo, String mac, int page, int limit) throws JSONException {
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		// Unlike the discover builder, a zero latitude or longitude is left out, and each is
		// tested on its own.
		if (lat != 0.0) {
			holder.put("lat", String.valueOf(lat));
		}
		if (lon != 0.0) {
			holder.put("lon", String.valueOf(lon));
		}

		if (accuracy > 0.0F) {
			holder.put("accu", String.valueOf(accuracy));
		}

		// The cell hints follow the same rules as toDiscoverSummaryJsonArray: ids and codes are
		// sent only when they carry a value.
		if (cellInfo.getCellId() > 0) {
			holder.put("cid", String.valueOf(cellInfo.getCellId()));
		}

		if (!TextUtils.isEmpty(cellInfo.getMobileCountryCode())) {
			holder.put("mcc", cellInfo.getMobileCountryCode());
		}

		if (!TextUtils.isEmpty(cellInfo.getMobileNetworkCode())) {
			holder.put("mnc", cellInfo.getMobileNetworkCode());
		}

		if (cellInfo.getLocationAreaCode() > 0) {
			holder.put("lac", String.valueOf(cellInfo.getLocationAreaCode()));
		}

		if (!TextUtils.isEmpty(mac)) {
			holder.put("mac", mac);
		}

		holder.put("page", String.valueOf(page));
		holder.put("limit", String.valueOf(limit));

		if (!TextUtils.isEmpty(q)) {
			holder.put("q", q);
		}

		if (!TextUtils.isEmpty(city)) {
			holder.put("city", city);
		}

		// apiver is put as the number 3 here, not as text.
		holder.put("apiver", 3);

		arrayChild.put("/locations/search");
		arrayChild.put(holder);

		return arrayChild;
	}


	/**
	 * Only the first element of the array becomes the card; an empty array gives a blank card, not
	 * null.
	 */
	public static LoyaltyCard toLoyaltyCard(String jsonString) throws JSONException {
		LoyaltyCard loyaltyCard = new LoyaltyCard();
		JSONArray array = new JSONArray(jsonString);
		// Any further elements are ignored.
		if (array.length() > 0) {
			JSONObject loyaltyCardJson = new JSONObject(array.getString(0));
			loyaltyCard.setCouponNum(getInt(loyaltyCardJson, "coupon_num"));
			loyaltyCard.setDescription(getString(loyaltyCardJson, "description"));
			loyaltyCard.setId(getString(loyaltyCardJson, "id"));
			loyaltyCard.setName(getString(loyaltyCardJson, "name"));
			loyaltyCard.setNeedsVerify(getBoolean(loyaltyCardJson, "needs_verify"));
			loyaltyCard.setPoints(getInt(loyaltyCardJson, "points"));
			loyaltyCard.setTotalPoints(getInt(loyaltyCardJson, "total_points"));
			loyaltyCard.setType(getInt(loyaltyCardJson, "type"));
			loyaltyCard.setDescription2(getString(loyaltyCardJson, "description2"));
		}
		return loyaltyCard;
	}


	/**
	 * Builds the /loyalty/list entry for one venue guid.
	 */
	private static JSONArray toLoyaltyCardJsonString(String venueId) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("guid", venueId);

		arrayChild.put("/loyalty/list");
		arrayChild.put(holder);

		return arrayChild;
	}


	/**
	 * Exactly "[]" means no pending verification and leaves hasContent false. Otherwise time is
	 * stored as the remaining minutes and code as the verification code.
	 */
	public static LoyalVerification toLoyalVerification(String jsonString) throws JSONException {
		LoyalVerification loyalVerification = new LoyalVerification();
		if (!jsonString.equals("[]")) {
			JSONObject jsonObject = new JSONObject(jsonString);
			loyalVerification.setHasContent(true);
			loyalVerification.setRestMinite(getInt(jsonObject, "time"));
			loyalVerification.setVerificationCode(getString(jsonObject, "code"));
		}
		return loyalVerification;
	}


	/**
	 * mailType picks the reply format. Values below 3 expect an object with users and ticket_id.
	 * Values of 3 and above go to toUserSearchListFromSns, which reads its own users key.
	 */
	public static MailContact toMailContact(String jsonString, int mailType) throws JSONException {
		MailContact mailContact = new MailContact();
		// 联想好友
		if (mailType < 3) {
			JSONObject mailContactJson = new JSONObject(jsonString);
			mailContact.setUsers(toUserSearchList(getString(mailContactJson, "users")));
			mailContact.setTicketId(getInt(mailContactJson, "ticket_id"));
		}
		// 同步sns好友
		else {
			mailContact.setUsers(toUserSearchListFromSns(jsonString));
		}
		return mailContact;
	}

	/**
	 * Builds the /notifications/read entry for one notification id.
	 */
	private static JSONArray toMarkNotificationReadJsonString(String nid) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("id", nid);

		arrayChild.put("/notifications/read");
		arrayChild.put(holder);

		return arrayChild;
	}


	/**
	 * Reads a venue the user is mayor of, in the older location format: guid key, and longitude
	 * from long.
	 */
	public static Mayor toMayor(String jsonString) throws JSONException {
		Mayor mayor = new Mayor();
		JSONObject mayorJson = new JSONObject(jsonString);
		mayor.setGuid(getString(mayorJson, "guid"));
		mayor.setName(getString(mayorJson, "name"));
		mayor.setImage(getString(mayorJson, "image"));
		mayor.setDescription(getString(mayorJson, "description"));
		mayor.setAddr(getString(mayorJson, "addr"));
		mayor.setTel(getString(mayorJson, "tel"));
		mayor.setLatitude(getString(mayorJson, "lat"));
		mayor.setLongitude(getString(mayorJson, "long"));
		mayor.setCheckinNum(getInt(mayorJson, "checkin_num"));
		mayor.setCheckinUsersNum(getInt(mayorJson, "checkin_users_num"));
		mayor.setUserCheckinNum(getInt(mayorJson, "user_checkin_num"));
		// categories
		List<VenueCategory> categories = new ArrayList<VenueCategory>();
		if (!TextUtils.isEmpty(getString(mayorJson, "categories"))) {
			JSONArray array = new JSONArray(getString(mayorJson, "categories"));
			for (int i = 0; i < array.length(); i++) {
				categories.add(JsonUtil.toVenueCategory(array.getString(i)));
			}
		}
		mayor.setCategories(categories);

		return mayor;
	}


	/**
	 * The input must be a JSON array of mayor venues.
	 */
	public static List<Mayor> toMayorList(String jsonString) throws JSONException {
		List<Mayor> mayorList = new ArrayList<Mayor>();
		JSONArray array = new JSONArray(jsonString);
		for (int i = 0; i < array.length(); i++) {
			mayorList.add(toMayor(array.getString(i)));
		}
		return mayorList;
	}


	/**
	 * Reads one conversation summary; the peer is parsed in the older user format.
	 */
	public static MessageForList toMessageForList(String jsonString) throws JSONException {
		MessageForList message = new MessageForList();
		JSONObject messageJson = new JSONObject(jsonString);
		message.setBody(getString(messageJson, "body"));
		message.setCreatedOn(getString(messageJson, "created_on"));
		message.setId(getString(messageJson, "id"));
		// peer is required, because toUser parses it without a presence test.
		message.setPeer(JsonUtil.toUser(getString(messageJson, "peer")));
		message.setUnreadCount(getInt(messageJson, "unread_count"));
		return message;
	}


	/**
	 * Reads one message; is_read defaults to false.
	 */
	public static MessageForView toMessageForView(String jsonString) throws JSONException {
		MessageForView message = new MessageForView();
		JSONObject messageJson = new JSONObject(jsonString);
		message.setBody(getString(messageJson, "body"));
		message.setCreatedOn(getString(messageJson, "created_on"));
		message.setId(getString(messageJson, "id"));
		message.setRead(getBoolean(messageJson, "is_read"));
		message.setTypeOf(getString(messageJson, "type_of"));
		return message;
	}

	/**
	 * Get Messages list
	 *
	 * @param jsonString
	 *            json return from server
	 * @return Messages List
	 * @throws JSONException
	 */
	public static MessagesList toMessagesList(String jsonString)
			throws JSONException {
		// has_more, num_items and num_unread_messages default to false and 0. The messages array
		// is required.
		MessagesList messagesList = new MessagesList();
		JSONObject obj = new JSONObject(jsonString);
		messagesList.setHasMore(getBoolean(obj, "has_more"));
		messagesList.setNumItems(getInt(obj, "num_items"));
		messagesList.setNumUnreadMessages(getInt(obj, "num_unread_messages"));

		List<MessageForList> list = new ArrayList<MessageForList>();
		JSONArray arrayArrayObject = obj.getJSONArray("messages");
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			list.add(toMessageForList(arrayArrayObject.getString(i)));
		}
		messagesList.setMessages(list);

		return messagesList;
	}

	/**
	 * Get Messages List with Peer and MY info
	 *
	 * @param jsonString
	 *            json return from server
	 * @return Messages View
	 * @throws JSONException
	 */
	public static MessagesView toMessagesView(String jsonString)
			throws JSONException {
		// peer and userinfo are both parsed in the older user format. next_user_id and
		// prev_user_id default to 0.
		MessagesView messagesV = new MessagesView();
		JSONObject obj = new JSONObject(jsonString);
		messagesV.setHasMore(getBoolean(obj, "has_more"));
		// The neighbouring user ids are read as ints, so non-numeric ids become 0.
		messagesV.setNextUserId(getInt(obj, "next_user_id"));
		messagesV.setPeer(toUser(getString(obj, "peer")));
		messagesV.setPrevUserId(getInt(obj, "prev_user_id"));
		messagesV.setUserinfo(toUser(getString(obj, "userinfo")));
		List<MessageForView> list = new ArrayList<MessageForView>();
		JSONArray arrayArrayObject = obj.getJSONArray("messages");
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			list.add(toMessageForView(arrayArrayObject.getString(i)));
		}
		messagesV.setMessages(list);

		return messagesV;
	}

	/**
	 * Get Minisite
	 *
	 * @param jsonString
	 *            json return from server
	 * @return Minisite
	 * @throws JSONException
	 */
	public static Minisite toMinisite(String jsonString) throws JSONException {
		// The owner in user is required and is parsed in the older user format.
		Minisite minisite = new Minisite();
		JSONObject minisiteJson = new JSONObject(jsonString);

		minisite.setEvent(getString(minisiteJson, "event"));
		minisite.setId(getString(minisiteJson, "id"));
		minisite.setNumFollowers(getInt(minisiteJson, "num_followers"));
		minisite.setIntro(getString(minisiteJson, "intro"));
		minisite.setBannerSmall(getString(minisiteJson, "banner_small"));
		minisite.setBanner(getString(minisiteJson, "banner"));
		minisite.setDisplay(getInt(minisiteJson, "display"));
		minisite.setUser(toUser(getString(minisiteJson, "user")));

		return minisite;
	}

	/**
	 * Get Minisite list
	 *
	 * @param jsonString
	 *            json return from server
	 * @return minisite list
	 * @throws JSONException
	 */
	public static List<Minisite> toMinisiteList(String jsonString)
			throws JSONException {
		// The input must be a top-level array.
		List<Minisite> list = new ArrayList<Minisite>();
		JSONArray arrayArrayObject = new JSONArray(jsonString);
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			list.add(toMinisite(arrayArrayObject.getString(i)));
		}
		return list;
	}

	/**
	 * Parsing return result of multiapi
	 *
	 * @param jsonString
	 *            return from server
	 * @return JSONArray
	 * @throws JSONException
	 */
	public static JSONArray toMultiapiResultJsonArray(String jsonString)
			throws JSONException {
		// The batch reply must be an object holding a responses array, or getJSONArray throws.
		JSONObject result = new JSONObject(jsonString);
		return result.getJSONArray("responses");
	}

	/**
	 * Get nearby friend checkins
	 *
	 * @param jsonString
	 *            return from server
	 * @return nearby friend checkin list
	 * @throws JSONException
	 */
	public static List<FriendCheckin> toNearbyFriendCheckinList(
			String jsonString) throws JSONException {
		// Each element of the required items array is parsed as a discovery friend check-in, so
		// each needs a location.
		List<FriendCheckin> list = new ArrayList<FriendCheckin>();
		JSONObject result = new JSONObject(jsonString);
		JSONArray arrayArrayObject = result.getJSONArray("items");
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			list.add(toDiscoverFriendCheckin(arrayArrayObject.getString(i)));
		}

		return list;
	}

	@Deprecated
	private static JSONArray toNearbyInterestingJsonArray(double myLat,
			double myLng, int count) throws JSONException {

		// Deprecated builder: coordinates as text, count as a number.
		JSONArray requestSubJsonArray = new JSONArray();
		JSONObject param = new JSONObject();
		param.put("lat", String.valueOf(myLat));
		param.put("lon", String.valueOf(myLng));
		param.put("count", count);

		requestSubJsonArray.put("/photos/nearby");
		requestSubJsonArray.put(param);
		return requestSubJsonArray;
	}

	@Deprecated
	private static JSONArray toNearbyMinisitesJsonArray(double myLat,
			double myLng, int count) throws JSONException {
		// Deprecated builder: coordinates as text, count as a number.
		JSONArray requestSubJsonArray = new JSONArray();
		JSONObject param = new JSONObject();
		param.put("lat", String.valueOf(myLat));
		param.put("lon", String.valueOf(myLng));
		param.put("count", count);

		requestSubJsonArray.put("/ctpz/minisites");
		requestSubJsonArray.put(param);
		return requestSubJsonArray;
	}

	@Deprecated
	private static JSONArray toNearbyRecommendJsonArray(double myLat,
			double myLng) throws JSONException {
		// Deprecated builder; num_only and apiver are sent as text.
		JSONArray requestSubJsonArray = new JSONArray();
		JSONObject param = new JSONObject();
		param.put("lat", String.valueOf(myLat));
		param.put("lon", String.valueOf(myLng));
		param.put("num_only", "1");
		param.put("apiver", "2");

		requestSubJsonArray.put("/locations/nearby_recommend");
		requestSubJsonArray.put(param);
		return requestSubJsonArray;
	}

	/**
	 * Get newest timeline
	 *
	 * @param jsonString
	 *            json return from server
	 * @return newest timeline
	 * @throws JSONException
	 */
	public static NewestTimeline toNewestTimeline(String jsonString)
			throws JSONException {
		// Reads one post in the older timeline form. The user object is required, and its avatar
		// sizes come from separate keys rather than from suffixes.
		NewestTimeline newestTimeline = new NewestTimeline();
		User user = new User();
		JSONObject jsonObject = new JSONObject(jsonString);
		// user is read with getJSONObject before any other field, so a missing user throws before
		// anything is set.
		JSONObject userJsonObject = jsonObject.getJSONObject("user");

		newestTimeline.setId(getString(jsonObject, "id"));
		newestTimeline.setUserId(getString(jsonObject, "user_id"));
		newestTimeline.setBody(getString(jsonObject, "body"));
		newestTimeline.setNumComments(getInt(jsonObject, "num_comments"));
		newestTimeline
				.setParentPostId(getString(jsonObject, "parent_post_id"));
		newestTimeline.setCreatedOn(getString(jsonObject, "created_on"));
		newestTimeline.setClientType(getString(jsonObject, "client_type"));
		newestTimeline.setType(getString(jsonObject, "type"));
		newestTimeline.setTargetId(getString(jsonObject, "target_id"));

		// private if any of type_of, privacy or is_private says so
		boolean isPrivate = TypeOfToPrivate(getString(jsonObject, "type_of"))
				|| getInt(jsonObject, "privacy") == 1
				|| getBoolean(jsonObject, "is_private");
		newestTimeline.setPrivate(isPrivate);

		newestTimeline.setLike(getBoolean(jsonObject, "is_like"));
		Photo photo = new Photo();
		// Both an absent photo and the literal text "null" are treated as no photo.
		if (!TextUtils.isEmpty(getString(jsonObject, "photo"))
				&& !getString(jsonObject, "photo").equals("null")) {
			JSONObject photoJsonObject = new JSONObject(
					getString(jsonObject, "photo"));
			photo.setUrl(getString(photoJsonObject, "url"));
			photo.setColor(getString(photoJsonObject, "color"));
			photo.setId(getString(photoJsonObject, "id"));
		}
		newestTimeline.setPhoto(photo);
		newestTimeline.setNumLikes(getInt(jsonObject, "num_likes"));
		newestTimeline.setGuid(getString(jsonObject, "guid"));
		// like_type defaults to 0 and is mapped by LikeType.
		newestTimeline.setLike_type(LikeType.changeToLikeType(getInt(
				jsonObject, "like_type")));

		user.setId(getString(userJsonObject, "id"));
		user.setName(getString(userJsonObject, "name"));
		user.setNick(getString(userJsonObject, "nick"));
		user.setSex(getInt(userJsonObject, "sex"));
		user.setAvatar(getString(userJsonObject, "avatar"));
		user.setAvatarSmall(getString(userJsonObject, "avatar_small"));
		user.setAvatarThumb(getString(userJsonObject, "avatar_thumb"));

		newestTimeline.setUser(user);

		return newestTimeline;
	}

	/**
	 * Get notification
	 *
	 * @param jsonString
	 *            json return from server
	 * @return notification
	 * @throws JSONException
	 */
	public static NotificationNew toNotificaionNew(String jsonString)
			throws JSONException {
		// Reads one notification. data is a required array of text-and-link parts. from_user is
		// optional and becomes an empty user when missing.
		NotificationNew notificationNew = new NotificationNew();
		JSONObject jsonObject = new JSONObject(jsonString);
		notificationNew.setId(getString(jsonObject, "id"));
		notificationNew.setLink(toNotificationLink(getString(jsonObject,
				"link")));
		notificationNew.setCreatedOn(getString(jsonObject, "created_on"));
		notificationNew.setStatus(getInt(jsonObject, "status"));

		// Each data element is parsed by toNotificationData, in order.
		List<NotificationNew.Data> datas = new ArrayList<NotificationNew.Data>();
		JSONArray arrayArrayObject = jsonObject.getJSONArray("data");
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			NotificationNew.Data data = toNotificationData(arrayArrayObject
					.getString(i));
			datas.add(data);
		}
		notificationNew.setDatas(datas);

		// The sender is always set, so the user is never null even when from_user is absent.
		StatusesListItemV2.User user = new StatusesListItemV2.User();
		if (!TextUtils.isEmpty(getString(jsonObject, "from_user"))) {
			JSONObject userJsonObject = new JSONObject(getString(jsonObject,
					"from_user"));
			user.setNick(getString(userJsonObject, "nick"));
			user.setId(getString(userJsonObject, "id"));
			user.setAvatar(getString(userJsonObject, "avatar"));
		}
		notificationNew.setUser(user);

		return notificationNew;
	}

	/**
	 * Get Notification Data
	 *
	 * @param jsonString
	 *            json return from server
	 * @return Notification Data
	 * @throws JSONException
	 */
	public static NotificationNew.Data toNotificationData(String jsonString)
			throws JSONException {
		// Reads the text and link of one notification part; an absent link becomes an empty link.
		NotificationNew.Data notificationData = new NotificationNew.Data();
		JSONObject jsonObject = new JSONObject(jsonString);

		notificationData.setLink(toNotificationLink(getString(jsonObject,
				"link")));
		notificationData.setText(getString(jsonObject, "text"));

		return notificationData;
	}

	/**
	 * Notification count request params
	 *
	 * @param p1Types
	 *            any "," list params
	 * @return array for JSONArray
	 * @throws JSONException
	 */
	public static JSONArray toNotificationCountJsonArray(String p1Types)
			throws JSONException {
		// types is sent only when non-empty; with no types the request carries an empty object.
		JSONArray requestSubJsonArray = new JSONArray();
		JSONObject param = new JSONObject();
		if (!TextUtils.isEmpty(p1Types)) {
			param.put("types", p1Types);
		}
		requestSubJsonArray.put("/notifications/count");
		requestSubJsonArray.put(param);
		return requestSubJsonArray;
	}

	/**
	 * Get {@link NotificationNew.Link}
	 *
	 * @param jsonString
	 *            json string
	 * @return Link
	 * @throws JSONException
	 */
	public static NotificationNew.Link toNotificationLink(String jsonString)
			throws JSONException {
		// Null or empty text gives an empty link with null type and value.
		NotificationNew.Link link = new NotificationNew.Link();
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject jsonObject = new JSONObject(jsonString);

			link.setType(getString(jsonObject, "type"));
			link.setValue(getString(jsonObject, "value"));
		}

		return link;
	}

	/**
	 * Get notifications count
	 *
	 * @param jsonString
	 *            Json string
	 * @return No. of notifications
	 * @throws JSONException
	 */
	public static int toNotificationsCount(String jsonString)
			throws JSONException {
		// Returns num_items, or 0 when it is missing.
		JSONObject jsonObject = new JSONObject(jsonString);

		return getInt(jsonObject, "num_items");
	}

	/**
	 * Get newest notification
	 *
	 * @param jsonString
	 *            json return from server
	 * @return NotificationsNew
	 * @throws JSONException
	 */
	public static NotificationsNew toNotificationsNew(String jsonString)
			throws JSONException {
		// The items array is required; has_more defaults to false.
		NotificationsNew notificationNews = new NotificationsNew();
		JSONObject jsonObject = new JSONObject(jsonString);
		notificationNews.setHasMore(getBoolean(jsonObject, "has_more"));
		List<NotificationNew> items = new ArrayList<NotificationNew>();
		JSONArray jsonArray = jsonObject.getJSONArray("items");
		for (int i = 0; i < jsonArray.length(); i++) {
			NotificationNew notificationNew = toNotificaionNew(jsonArray
					.getString(i));
			items.add(notificationNew);
		}
		// num_unread uses optInt with -1 as the fallback, so -1 means "not given", unlike getInt's
		// 0.
		notificationNews.setNum_unread(jsonObject.optInt("num_unread", -1));
		notificationNews.setItems(items);

		return notificationNews;
	}

	/**
	 * Get no. of items
	 *
	 * @param jsonString
	 *            json return from server
	 * @return no. of items
	 * @throws JSONException
	 */
	public static int toNumberItems(String jsonString) throws JSONException {
		// Returns num_items, or 0 when it is missing.
		JSONObject obj = new JSONObject(jsonString);
		return getInt(obj, "num_items");
	}

	/**
	 * Owner verification request params
	 *
	 * @param guid
	 *            location guid
	 * @return array for JSONArray
	 * @throws JSONException
	 */
	private static JSONArray toOwnerVerificaionJsonString(String guid)
			throws JSONException {

		// Sends only the venue guid.
		JSONArray requestSubJsonArray = new JSONArray();
		JSONObject param = new JSONObject();
		param.put("guid", guid);
		requestSubJsonArray.put("/loyalty/verification");// method endpoint
		requestSubJsonArray.put(param);
		return requestSubJsonArray;
	}

	/**
	 * Get page info of a user
	 *
	 * @param jsonString
	 *            json return from server
	 * @return Pageinfo
	 * @throws JSONException
	 */
	public static PageInfo toPageInfo(String jsonString) throws JSONException {
		// id is read as an int, so a non-numeric id becomes 0.
		PageInfo pageInfo = new PageInfo();
		JSONObject pageInfoJsonObject = new JSONObject(jsonString);

		pageInfo.setBanner(getString(pageInfoJsonObject, "banner"));
		pageInfo.setId(getInt(pageInfoJsonObject, "id"));
		pageInfo.setIntro(getString(pageInfoJsonObject, "intro"));

		return pageInfo;
	}

	/**
	 * Get PointsRanking
	 *
	 * @param jsonString
	 *            json return from server
	 * @return PointsRanking
	 * @throws JSONException
	 */
	public static PointsRanking toPointsRanking(String jsonString)
			throws JSONException {
		// Reads one ranking row in the prefixed u_, pt_ and rk_ form. Points stay as text, and
		// both rankings are parsed by toPointsRankingRanking.
		PointsRanking pointsRanking = new PointsRanking();
		JSONObject jsonObject = new JSONObject(jsonString);

		pointsRanking.setUserId(getString(jsonObject, "u_id"));
		pointsRanking.setUserName(getString(jsonObject, "u_name"));
		pointsRanking.setUserNick(getString(jsonObject, "u_nick"));
		pointsRanking.setUserSex(getString(jsonObject, "u_sex"));
		pointsRanking.setUserCity(getString(jsonObject, "u_city"));
		pointsRanking.setUserAvatar(getString(jsonObject, "u_avatar"));
		pointsRanking.setUserAvatarSmall(getString(jsonObject,
				"u_avatar_small"));
		pointsRanking.setUserAvatarThumb(getString(jsonObject,
				"u_avatar_thumb"));
		pointsRanking.setPointsWeek(getString(jsonObject, "pt_week"));
		// A missing rk_week or rk_all becomes an empty Ranking, not null.
		pointsRanking.setRankingWeek(toPointsRankingRanking(getString(
				jsonObject, "rk_week")));
		pointsRanking.setPointsAll(getString(jsonObject, "pt_all"));
		pointsRanking.setRankingAll(toPointsRankingRanking(getString(
				jsonObject, "rk_all")));

		return pointsRanking;
	}

	/**
	 * Get PointsRanking list
	 *
	 * @param jsonString
	 *            json return from server
	 * @return PointsRanking list
	 * @throws JSONException
	 */
	public static List<PointsRanking> toPointsRankingList(String jsonString)
			throws JSONException {
		// The input must be a top-level array of ranking rows.
		List<PointsRanking> list = new ArrayList<PointsRanking>();
		JSONArray arrayArrayObject = new JSONArray(jsonString);
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			list.add(toPointsRanking(arrayArrayObject.getString(i)));
		}
		return list;
	}

	/**
	 * Get PointsRanking.Ranking
	 *
	 * @param jsonString
	 *            json return from server
	 * @return PointsRanking.Ranking
	 * @throws JSONException
	 */
	public static PointsRanking.Ranking toPointsRankingRanking(String jsonString)
			throws JSONException {
		// Null or empty text gives an empty Ranking; the three positions are kept as text.
		PointsRanking.Ranking ranking = new PointsRanking.Ranking();

		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject jsonObject = new JSONObject(jsonString);

			ranking.setRankingFriends(getString(jsonObject, "rk_friends"));
			ranking.setRankingCity(getString(jsonObject, "rk_city"));
			ranking.setRankingAll(getString(jsonObject, "rk_all"));
		}

		return ranking;
	}

	/**
	 * Get position get from location
	 *
	 * @param jsonString
	 *            json return from server
	 * @return position
	 * @throws JSONException
	 */
	public static Position toPositionByCoordinate(String jsonString)
			throws JSONException {
		// province goes to admin1 and city to admin2.
		Position position = new Position();
		JSONObject jsonObject = new JSONObject(jsonString);
		position.setAdmin1(getString(jsonObject, "province"));
		position.setAdmin2(getString(jsonObject, "city"));
		return position;
	}

	/**
	 * @param jsonString
	 *            json string of a push notification
	 * @return PushNotifcationData
	 * @throws JSONException
	 */
	public static PushNotifcationData toPushNotifcationData(String jsonString)
			throws JSONException {
		// Copies the five fields of a push payload as text; missing ones stay null.
		PushNotifcationData pushNotifcationData = new PushNotifcationData();
		JSONObject jsonObject = new JSONObject(jsonString);
		pushNotifcationData.setPid(getString(jsonObject, "pid"));
		pushNotifcationData.setSeq1(getString(jsonObject, "seq1"));
		pushNotifcationData.setSeq2(getString(jsonObject, "seq2"));
		pushNotifcationData.setText(getString(jsonObject, "text"));
		pushNotifcationData.setToken(getString(jsonObject, "token"));

		return pushNotifcationData;
	}

	/**
	 * Get RankingPoints
	 *
	 * @param jsonString
	 *            json return from server
	 * @return RankingPoints
	 * @throws JSONException
	 */
	public static RankingPoints toRankingPoints(String jsonString)
			throws JSONException {
		// Reads location_ratings and user_ratings, both required. env, service and taste use the
		// Exist helpers, so a missing or null rating reads as -1 and can be told apart from 0;
		// avg, price and people read 0 when missing.
		JSONObject jsonObject = new JSONObject(jsonString);
		RankingPoints rankingPoints = new RankingPoints();
		JSONObject location_ratings = jsonObject
				.getJSONObject("location_ratings");
		rankingPoints.setLocationAvgRating(getDouble(location_ratings, "avg"));
		// Location ratings keep fractions as doubles, while user ratings below are ints; a user
		// taste of 4.5 would be truncated to 4.
		rankingPoints.setLocationEnvRating(getExistDouble(location_ratings,
				"env"));
		rankingPoints.setLocationPriceRating(getDouble(location_ratings,
				"price"));
		rankingPoints.setLocationServiceRating(getExistDouble(location_ratings,
				"service"));
		rankingPoints.setLocationPeopleRating(getInt(location_ratings, "people"));
		rankingPoints.setLocationTasteRating(getExistDouble(location_ratings,
				"taste"));

		// user_ratings is required; avg and price default to 0, while env, service and taste
		// default to -1.
		JSONObject user_ratings = jsonObject.getJSONObject("user_ratings");
		rankingPoints.setUserAvgRating(getInt(user_ratings, "avg"));
		rankingPoints.setUserEnvRating(getExistInt(user_ratings, "env"));
		rankingPoints.setUserPriceRating(getInt(user_ratings, "price"));
		rankingPoints
				.setUserServiceRating(getExistInt(user_ratings, "service"));
		rankingPoints.setUserTasteRating(getExistInt(user_ratings, "taste"));

		return rankingPoints;
	}

	/**
	 * Recent notifications request params
	 *
	 * @return JSONArray string
	 * @throws JSONException
	 */
	public static String toRecentNotificaionJsonArrayStringApiVer2()
			throws JSONException {
		// Asks for the first page of ten notifications at apiver 2, with page, count and apiver as
		// numbers; the types come from NotificationNewType.toTypesForList.
		JSONArray array = new JSONArray();
		JSONObject param = new JSONObject();
		param.put("page", 1);
		param.put("count", 10);
		param.put("apiver", 2);
		// The types value is whatever toTypesForList returns, put as is.
		param.put("types", NotificationNewType.toTypesForList());
		array.put("/notifications/list");
		array.put(param);
		return array.toString();
	}

	/**
	 * Recent notifications request params
	 *
	 * @return JSONArray string
	 * @throws JSONException
	 */
	public static String toRecentNotificaionJsonArrayString(String page,
			String count, String types, String apiVer) throws JSONException {
		// All four values are put as given, as text; a null value removes its key, so passing null
		// leaves a parameter out.
		JSONArray array = new JSONArray();
		JSONObject param = new JSONObject();
		param.put("page", page);
		param.put("count", count);
		param.put("apiver", apiVer);
		param.put("types", types);
		array.put("/notifications/list");
		array.put(param);
		return array.toString();
	}

	// 单个推荐地点
	public static RecommendedVenue toRecommendedVenue(String jsonString)
			throws JSONException {
		// Copies city, c, b, name, img, id and guid as text.
		RecommendedVenue recommendedVenue = new RecommendedVenue();
		JSONObject jsonObject = new JSONObject(jsonString);
		recommendedVenue.setCity(getString(jsonObject, "city"));
		recommendedVenue.setC(getString(jsonObject, "c"));
		recommendedVenue.setB(getString(jsonObject, "b"));
		recommendedVenue.setName(getString(jsonObject, "name"));
		recommendedVenue.setImg(getString(jsonObject, "img"));
		recommendedVenue.setId(getString(jsonObject, "id"));
		recommendedVenue.setGuid(getString(jsonObject, "guid"));
		return recommendedVenue;
	}

	// 推荐Venues
	public static List<RecommendedVenue> toRecommendedVenueList(String jsonString)
			throws JSONException {

		// items is fetched as text and parsed again, so it must be present.
		List<RecommendedVenue> list = new ArrayList<RecommendedVenue>();
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray array = new JSONArray(getString(jsonObject, "items"));
		for (int i = 0; i < array.length(); i++)
			list.add(toRecommendedVenue(array.getString(i)));
		return list;
	}

	/**
	 * Get Region
	 *
	 * @param jsonString
	 *            json return from server
	 * @return Region
	 * @throws JSONException
	 */
	public static Region toRegion(String jsonString) throws JSONException {
		// Reads a region and its optional cities, each with an id and a name; cities is always
		// set, empty when absent.
		Region region = new Region();
		JSONObject regionJsonObject = new JSONObject(jsonString);

		region.setId(getString(regionJsonObject, "id"));
		region.setName(getString(regionJsonObject, "name"));

		List<Region.City> cityList = new ArrayList<Region.City>();
		// A present cities value must be an array, because getJSONArray reads it.
		if (!TextUtils.isEmpty(getString(regionJsonObject, "cities"))) {
			JSONArray arrayArrayObject = regionJsonObject
					.getJSONArray("cities");
			for (int i = 0; i < arrayArrayObject.length(); i++) {
				Region.City city = new Region.City();
				JSONObject cityJsonObject = new JSONObject(
						arrayArrayObject.getString(i));

				city.setId(getString(cityJsonObject, "id"));
				city.setName(getString(cityJsonObject, "name"));
				cityList.add(city);
			}
		}
		region.setCities(cityList);

		return region;
	}

	/**
	 * Get Regions list
	 *
	 * @param jsonString
	 *            json return from server
	 * @return Regions List
	 * @throws JSONException
	 */
	public static ArrayList<Region> toRegionList(String jsonString)
			throws JSONException {
		// The input must be a top-level array of regions.
		ArrayList<Region> regioList = new ArrayList<Region>();
		JSONArray arrayArrayObject = new JSONArray(jsonString);
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			regioList.add(toRegion(arrayArrayObject.getString(i)));
		}
		return regioList;
	}

	/**
	 * Get Schedule
	 *
	 * @param jsonString
	 *            json return from server
	 * @return Schedule
	 * @throws JSONException
	 */
	public static Schedule toSchedule(String jsonString) throws JSONException {
		// location and user are required: location is parsed in the older form (guid key) and user
		// in the older user format. type_of "C" makes the schedule private.
		Schedule schedule = new Schedule();
		JSONObject scheduleJsonObject = new JSONObject(jsonString);

		schedule.setBody(getString(scheduleJsonObject, "body"));
		schedule.setCommentCount(getInt(scheduleJsonObject, "comment_count"));
		schedule.setCreateOn(getString(scheduleJsonObject, "created_on"));
		schedule.setFavorite(getBoolean(scheduleJsonObject, "is_favorite"));
		schedule.setId(getString(scheduleJsonObject, "id"));
		schedule.setIsVisited(getInt(scheduleJsonObject, "is_visited"));
		// toLocation is called without a presence test, so location must exist.
		schedule.setLocation(toLocation(getString(scheduleJsonObject,
				"location")));
		schedule.setPostId(getString(scheduleJsonObject, "post_id"));
		schedule.setPrivate(TypeOfToPrivate(getString(scheduleJsonObject,
				"type_of")));
		schedule.setUser(toUser(getString(scheduleJsonObject, "user")));

		return schedule;
	}

	/**
	 * Get Schedule list
	 *
	 * @param jsonString
	 *            json return from server
	 * @return Schedule list
	 * @throws JSONException
	 */
	public static List<Schedule> toScheduleList(String jsonString)
			throws JSONException {
		// The input must be a top-level array of schedules.
		List<Schedule> sdList = new ArrayList<Schedule>();
		JSONArray arrayArrayObject = new JSONArray(jsonString);
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			sdList.add(toSchedule(arrayArrayObject.getString(i)));
		}
		return sdList;
	}

	/**
	 * Get statuses list
	 *
	 * @param jsonString
	 *            json return from server
	 * @return newest timeline list
	 * @throws JSONException
	 */
	public static StatusesList toStatusesListInParams(String jsonString)
			throws JSONException {
		// The items array is required; each element is parsed by toNewestTimeline.
		StatusesList statusesList = new StatusesList();
		JSONObject jsonObject = new JSONObject(jsonString);
		statusesList.setHasMore(getBoolean(jsonObject, "has_more"));
		statusesList.setNumItems(getInt(jsonObject, "num_items"));

		List<NewestTimeline> items = new ArrayList<NewestTimeline>();
		JSONArray arrayArrayObject = jsonObject.getJSONArray("items");
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			items.add(toNewestTimeline(arrayArrayObject.getString(i)));
		}
		statusesList.setItems(items);

		return statusesList;
	}

	/**
	 * Builds the apiver-1 statuses list entry. guid, scope and id go in only when non-empty; count
	 * and type are always put, and a null value removes its key. time is sent as text only when
	 * nonzero.
	 */
	private static JSONArray toStatusesListJsonArray(String guid, String count,
			String scope, String type, int time, String id)
			throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();

		if (!TextUtils.isEmpty(guid)) {
			holder.put("guid", guid);
		}
		// count is a String parameter, so callers pass values such as "6" or "10".
		holder.put("count", count);
		if (!TextUtils.isEmpty(scope)) {
			holder.put("scope", scope);
		}
		if (!TextUtils.isEmpty(id)) {
			holder.put("id", id);
		}
		// type is put even when empty; only null removes it.
		holder.put("type", type);
		if (time != 0) {
			holder.put("time", String.valueOf(time));
		}
		holder.put("apiver", "1");

		arrayChild.put("/statuses/list");
		arrayChild.put(holder);

		return arrayChild;
	}

	/**
	 * Builds the apiver-2 statuses list entry. guid, user_id, type, scope, sort and distinct go in
	 * only when non-empty; count is always put, and time is sent as text only when nonzero.
	 */
	private static JSONArray toStatusesListV2JsonArray(String guid,
			String uid, String count, String type, String scope, String sort,
			int time, String distinct) throws JSONException {
		final JSONArray arrayChild = new JSONArray();

		final JSONObject holder = new JSONObject();

		putValidParam(holder, "guid", guid);
		putValidParam(holder, "user_id", uid);
		// count is a String; "0" is still sent.
		holder.put("count", count);
		putValidParam(holder, "type", type);
		putValidParam(holder, "scope", scope);
		putValidParam(holder, "sort", sort);
		if (time != 0) {
			holder.put("time", String.valueOf(time));
		}
		putValidParam(holder, "distinct", distinct);
		holder.put("apiver", "2");

		arrayChild.put("/statuses/list");
		arrayChild.put(holder);

		return arrayChild;
	}

	/**
	 * Reads the users who liked a post. likes is required. Each element holds a user, in the older
	 * format, and a type, which is stored as that user's like type.
	 */
	public static UserFriends toStatusUserList(String jsonString)
			throws JSONException {
		UserFriends mUserFriends = new UserFriends();

		JSONObject statusesShowJson = new JSONObject(jsonString);

		boolean hasMore = getBoolean(statusesShowJson, "has_more");
		int itemsNum = getInt(statusesShowJson, "total");
		String mLikes = getString(statusesShowJson, "likes");
		List<User> userList = new ArrayList<User>();
		// likes is fetched as text and parsed again, so it must be present.
		JSONArray array = new JSONArray(mLikes);
		for (int i = 0; i < array.length(); i++) {
			String tempStr = array.getString(i);
			JSONObject mJSONObject = new JSONObject(tempStr);
			User mUser = toUser(getString(mJSONObject, "user"));
			// The like's own type, not the user's, is stored through setLikeType.
			mUser.setLikeType(getInt(mJSONObject, "type"));
			userList.add(mUser);
		}
		mUserFriends.setHasMore(hasMore);
		mUserFriends.setItemsNum(itemsNum);
		mUserFriends.setUsers(userList);
		return mUserFriends;
	}

	/**
	 * Reads a post in the flat format, with u_ user fields, l_ location fields and p_ post fields.
	 * private is always false in this format. comments go through toCommentList, and like_users
	 * are read only when present.
	 */
	public static StatusesShow toStatusesShow(String jsonString)
			throws JSONException {
		StatusesShow statusesShow = new StatusesShow();

		JSONObject statusesShowJson = new JSONObject(jsonString);

		statusesShow.setUserId(getString(statusesShowJson, "u_id"));
		statusesShow.setUserName(getString(statusesShowJson, "u_name"));
		statusesShow.setUserNick(getString(statusesShowJson, "u_nick"));
		statusesShow.setUserAvatar(getString(statusesShowJson, "u_avatar"));
		statusesShow.setUserAvatarSmall(getString(statusesShowJson,
				"u_avatar_small"));
		statusesShow.setUserAvatarThumb(getString(statusesShowJson,
				"u_avatar_thumb"));
		statusesShow.setLocationGuid(getString(statusesShowJson, "l_guid"));
		statusesShow.setLocationName(getString(statusesShowJson, "l_name"));

		statusesShow.setPostId(getString(statusesShowJson, "p_id"));
		statusesShow.setPostBody(getString(statusesShowJson, "p_body"));
		statusesShow.setCreatedOn(getString(statusesShowJson, "p_created_on"));

		statusesShow.setLink(getString(statusesShowJson, "link"));

		statusesShow.setIsFavorite(getBoolean(statusesShowJson,
				"p_is_favorite"));
		// This older format has no privacy field, so the post is always treated as public.
		statusesShow.setPrivate(false);
		statusesShow.setType(getString(statusesShowJson, "type"));
		statusesShow.setComments(toCommentList(getString(statusesShowJson,
				"comments")));

		Photo photo = new Photo();
		if (!TextUtils.isEmpty(getString(statusesShowJson, "photo"))) {
			JSONObject photoJson = new JSONObject(getString(statusesShowJson,
					"photo"));
			photo.setUrl(getString(photoJson, "url"));
			photo.setColor(getString(photoJson, "color"));
			photo.setId(getString(photoJson, "id"));
		}
		statusesShow.setPhoto(photo);

		statusesShow.setLike_type(LikeType.changeToLikeType(getInt(
				statusesShowJson, "like_type")));
		statusesShow.setLike(getBoolean(statusesShowJson, "is_like"));
		statusesShow.setDislike(getBoolean(statusesShowJson, "is_dislike"));
		// like_users must be an array when present and is parsed in the older user format.
		if (!TextUtils.isEmpty(getString(statusesShowJson, "like_users"))) {
			statusesShow
					.setLikeUsers(toUserList(getString(statusesShowJson,
							"like_users")));
		}
		statusesShow.setNumLikes(getInt(statusesShowJson, "num_likes"));
		statusesShow.setSource(toSource(getString(statusesShowJson,
				"source")));
		statusesShow.setNumComment(getInt(statusesShowJson, "num_comments"));

		return statusesShow;
	}

	/**
	 * Reads a post in the apiver-2 format, unwrapping body when headers exists. The user object is
	 * required, and its three avatar sizes are built from one base URL. location is optional.
	 */
	public static StatusesShow toStatusesShowApiver2(String jsonString)
			throws JSONException {
		StatusesShow statusesShow = new StatusesShow();

		JSONObject statusesShowJson = new JSONObject(jsonString);

		// The unwrap is triggered by headers but reads body, which must then be an object.
		if (statusesShowJson.has("headers")) {
			statusesShowJson = statusesShowJson.getJSONObject("body");
		}

		JSONObject userJson = statusesShowJson.getJSONObject("user");
		statusesShow.setUserId(getString(userJson, "id"));
		statusesShow.setUserName(getString(userJson, "name"));
		statusesShow.setUserNick(getString(userJson, "nick"));
		// Example: base "a.jpg" gives "a.jpg?size=120", "a.jpg?size=60" and "a.jpg?size=48".
		statusesShow.setUserAvatar(getString(userJson, "avatar") + "?size=120");
		statusesShow.setUserAvatarSmall(getString(userJson, "avatar") + "?size=60");
		statusesShow.setUserAvatarThumb(getString(userJson, "avatar") + "?size=48");

		// The location guid here comes from guid, while toStatusesShowApiver20121017 reads id.
		JSONObject locationJson = statusesShowJson
				.optJSONObject("location");
		if (locationJson != null) {
			statusesShow
					.setLocationGuid(getString(locationJson, "guid"));
			statusesShow.setLocationName(getString(locationJson,
					"name"));
		}

		statusesShow.setPostId(getString(statusesShowJson, "id"));
		statusesShow.setPostBody(getString(statusesShowJson, "body"));
		statusesShow.setCreatedOn(getString(statusesShowJson, "created_on"));

		statusesShow.setLink(getString(statusesShowJson, "link"));

		statusesShow.setIsFavorite(getBoolean(statusesShowJson,
				"is_favorite"));
		statusesShow.setPrivate(getBoolean(statusesShowJson, "is_private"));
		statusesShow.setType(getString(statusesShowJson, "type"));

		Photo photo = new Photo();
		if (!TextUtils.isEmpty(getString(statusesShowJson, "photo"))) {
			JSONObject photoJson = new JSONObject(getString(statusesShowJson,
					"photo"));
			photo.setUrl(getString(photoJson, "url"));
			photo.setColor(getString(photoJson, "color"));
			photo.setId(getString(photoJson, "id"));
		}
		statusesShow.setPhoto(photo);

		statusesShow.setLike(getBoolean(statusesShowJson, "is_like"));
		statusesShow.setNumLikes(getInt(statusesShowJson, "num_likes"));
		statusesShow.setSource(toSource(getString(statusesShowJson,
				"source")));

		return statusesShow;
	}

	/**
	 * Reads a post in the newer full format, unwrapping body when headers exists. user, location
	 * and venuelist are all optional. Extra venues are read with every category. The location's id
	 * is stored as its guid.
	 */
	public static StatusesShow toStatusesShowApiver20121017(String jsonString)
			throws JSONException {
		StatusesShow statusesShow = new StatusesShow();

		JSONObject statusesShowJson = new JSONObject(jsonString);

		if (statusesShowJson.has("headers")) {
			statusesShowJson = statusesShowJson.getJSONObject("body");
		}

		statusesShow.setPostBody(getString(statusesShowJson, "body"));

		statusesShow.setNumComment(getInt(statusesShowJson, "num_comments"));
		statusesShow.setComments(toCommentList(getString(statusesShowJson,
				"comments")));
		statusesShow.setSource(toSource(getString(statusesShowJson,
				"source")));
		statusesShow.setCreatedOn(getString(statusesShowJson, "created_on"));
		statusesShow.setNumLikes(getInt(statusesShowJson, "num_likes"));

		// The user is optional; without it the user fields and avatar sizes stay unset.
		JSONObject userJson = statusesShowJson.optJSONObject("user");
		if (userJson != null) {
			statusesShow.setUserId(getString(userJson, "id"));
			statusesShow.setUserNick(getString(userJson, "nick"));
			statusesShow.setUserAvatar(getString(userJson, "avatar") + "?size=120");
			statusesShow.setUserAvatarSmall(getString(userJson, "avatar") + "?size=60");
			statusesShow.setUserAvatarThumb(getString(userJson, "avatar") + "?size=48");
		}

		statusesShow.setComments(toCommentList(getString(statusesShowJson,
				"comments")));

		// Each extra location keeps all of its categories and takes its guid from id.
		List<EventsList.Event.Location> locations = new ArrayList<EventsList.Event.Location>();
		if (!TextUtils.isEmpty(getString(statusesShowJson, "locations"))) {
			JSONArray locationsArray = new JSONArray(
					getString(statusesShowJson, "locations"));
			if (locationsArray != null) {
				for (int i = 0; i < locationsArray.length(); ++i) {
					EventsList.Event.Location loc = new EventsList.Event.Location();
					JSONObject locJson = locationsArray.getJSONObject(i);
					loc.setCity(getString(locJson, "city"));
					loc.setHas_surprise(getBoolean(locJson, "has_surprise"));
					loc.setAddr(getString(locJson, "addr"));
					loc.setHas_event(getBoolean(locJson, "has_event"));
					loc.setCan_follow(getBoolean(locJson, "can_follow"));
					loc.setGuid(getString(locJson, "id"));

					List<StatusesListItemV2.Location.Category> categories = new ArrayList<StatusesListItemV2.Location.Category>();
					if (!TextUtils.isEmpty(getString(locJson, "categories"))) {
						JSONArray cateArray = new JSONArray(getString(locJson,
								"categories"));
						if (cateArray != null) {
							for (int j = 0; j < cateArray.length(); ++j) {
								JSONObject cateJson = cateArray.getJSONObject(j);
								StatusesListItemV2.Location.Category category = new StatusesListItemV2.Location.Category();
								category.setIcon(getString(cateJson, "icon"));
								category.setId(getString(cateJson, "id"));
								category.setName(getString(cateJson, "name"));
								categories.add(category);
							}
						}
					}
					loc.setCategories(categories);
					loc.setName(getString(locJson, "name"));

					locations.add(loc);
				}
			}
		}
		statusesShow.setLocations(locations);

		// The location guid comes from id here, unlike the guid key used by the apiver-2 parser.
		JSONObject locationJson = statusesShowJson.optJSONObject("location");
		if (locationJson != null) {
			statusesShow
					.setLocationGuid(getString(locationJson, "id"));
			statusesShow
			.setLocationName(getString(locationJson, "name"));
		}

		// The venue list is set only when present, through the JSONObject overload of toVenueList.
		JSONObject venuelistJson = statusesShowJson.optJSONObject("venuelist");
		if (venuelistJson != null) {
			statusesShow.setVenueList(toVenueList(venuelistJson));
		}

		statusesShow.setType(getString(statusesShowJson, "type"));

		statusesShow.setPostId(getString(statusesShowJson, "id"));

		statusesShow.setLink(getString(statusesShowJson, "link"));

		statusesShow.setIsFavorite(getBoolean(statusesShowJson,
				"is_favorite"));
		statusesShow.setPrivate(getBoolean(statusesShowJson, "is_private"));

		Photo photo = new Photo();
		if (!TextUtils.isEmpty(getString(statusesShowJson, "photo"))) {
			JSONObject photoJson = new JSONObject(getString(statusesShowJson,
					"photo"));
			photo.setUrl(getString(photoJson, "url"));
			photo.setColor(getString(photoJson, "color"));
			photo.setId(getString(photoJson, "id"));
		}
		statusesShow.setPhoto(photo);

		statusesShow.setLike(getBoolean(statusesShowJson, "is_like"));

		return statusesShow;
	}

	/**
	 * Builds the /statuses/show entry; apiver is sent as a number.
	 */
	private static JSONArray toStatusesShowJsonString(String postId, int apiver)
			throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();

		holder.put("id", postId);
		holder.put("apiver", apiver);

		arrayChild.put("/statuses/show");
		arrayChild.put(holder);

		return arrayChild;
	}

	/**
	 * Returns each element of the reply's responses array as text; object elements come back as
	 * JSON text, ready for the to* parsers.
	 */
	public static List<String> toStringArray(String jsonString)
			throws JSONException {
		List<String> result = new ArrayList<String>();

		JSONObject json = new JSONObject(jsonString);
		JSONArray array = json.getJSONArray("responses");
		for (int i = 0; i < array.length(); i++) {
			result.add(array.getString(i));
		}

		return result;
	}

	/**
	 * Each element of the input array is parsed in the newer full format and wrapped in a
	 * CommonEvent.
	 */
	public static ArrayList<CommonEvent> toCommonEventList(String jsonString)
			throws JSONException {
		JSONArray array = new JSONArray(jsonString);
		ArrayList<CommonEvent> eventList = new ArrayList<CommonEvent>();
		for (int i = 0; i < array.length(); i++) {
			CommonEvent event = new CommonEvent(toStatusesShowApiver20121017(array.getString(i)));
			eventList.add(event);
		}
		return eventList;
	}

	/**
	 * Reads one sync target, with its name, URL, icon and the can_set, is_set and is_expired
	 * flags; the flags default to false.
	 */
	public static SyncSetting toSyncSetting(String jsonString)
			throws JSONException {
		SyncSetting syncSetting = new SyncSetting();

		JSONObject syncSettingJson = new JSONObject(jsonString);

		syncSetting.setTarget(getString(syncSettingJson, "target"));
		syncSetting.setName(getString(syncSettingJson, "name"));
		syncSetting.setUrl(getString(syncSettingJson, "url"));
		syncSetting.setIcon(getString(syncSettingJson, "icon"));
		syncSetting.setCanSet(getBoolean(syncSettingJson, "can_set"));
		syncSetting.setIsSet(getBoolean(syncSettingJson, "is_set"));
		syncSetting.setExpired(getBoolean(syncSettingJson, "is_expired"));

		return syncSetting;
	}

	/**
	 * Builds the /syncs/setting entry with no parameters, which returns every setting.
	 */
	public static JSONArray toSyncSettingJsonArray() throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();

		arrayChild.put("/syncs/setting");
		arrayChild.put(holder);

		return arrayChild;
	}

	/**
	 * The input must be a top-level array of settings.
	 */
	public static List<SyncSetting> toSyncSettingList(String jsonString)
			throws JSONException {
		List<SyncSetting> syncSettingList = new ArrayList<SyncSetting>();
		JSONArray array = new JSONArray(jsonString);
		for (int i = 0; i < array.length(); i++) {
			syncSettingList.add(toSyncSetting(array.getString(i)));
		}
		return syncSettingList;
	}

	/**
	 * Returns null when photo is missing or empty. Otherwise photo_tag is parsed by toFaceRect,
	 * from_user and user by toUserApiverV4, and location, when present, by toLocation using the id
	 * key.
	 */
	public static TagRequest toTagRequest(String jsonString)
			throws JSONException {
		TagRequest tagRequest = new TagRequest();
		JSONObject tagRequestJson = new JSONObject(jsonString);
		// The new TagRequest is dropped in this branch, and null is returned instead.
		if (TextUtils.isEmpty(getString(tagRequestJson, "photo"))) {
			tagRequest = null;
		} else {
			tagRequest.setBody(getString(tagRequestJson, "body"));
			tagRequest.setCreated_on(getString(tagRequestJson, "created_on"));
			tagRequest.setFaceRect(toFaceRect(getString(tagRequestJson,
					"photo_tag")));
			tagRequest.setFromUser(toUserApiverV4(getString(tagRequestJson,
					"from_user")));
			tagRequest.setId(getString(tagRequestJson, "id"));
			tagRequest
					.setLike(getBoolean(tagRequestJson, "is_like"));
			// The location is optional and is parsed in the newer format, with the guid taken from
			// id.
			if (!TextUtils.isEmpty(getString(tagRequestJson, "location"))) {
				tagRequest.setLocation(toLocation(getString(tagRequestJson,
						"location"), true));
			}
			tagRequest.setNumComments(getInt(tagRequestJson, "num_comments"));
			tagRequest.setNumLikes(getInt(tagRequestJson, "num_likes"));
			Photo photo = new Photo();
			if (!TextUtils.isEmpty(getString(tagRequestJson, "photo"))) {
				JSONObject photoJson = new JSONObject(getString(tagRequestJson,
						"photo"));
				photo.setUrl(getString(photoJson, "url"));
				photo.setColor(getString(photoJson, "color"));
				photo.setId(getString(photoJson, "id"));
			}
			tagRequest.setPhoto(photo);
			tagRequest
					.setPrivate(getBoolean(tagRequestJson, "is_private"));
			tagRequest.setType(getString(tagRequestJson, "type"));
			tagRequest.setUser(toUserApiverV4(getString(tagRequestJson,
					"user")));
		}

		return tagRequest;
	}

	public static TargetPhoneNumber toTargetPhoneNumber(String jsonString)
			throws JSONException {
		// Reads a phone target's code and number as text.
		TargetPhoneNumber targetPhoneNumber = new TargetPhoneNumber();
		JSONObject targetPhoneNumberJson = new JSONObject(jsonString);
		targetPhoneNumber.setCode(getString(targetPhoneNumberJson, "code"));
		targetPhoneNumber.setNumber(getString(targetPhoneNumberJson,
				"number"));
		return targetPhoneNumber;
	}

	/**
	 * Asks for unread messages with count "0"; both values are sent as text.
	 */
	public static JSONArray toUnreadMessageJsonArray() throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("scope", "unread");
		holder.put("count", "0");
		arrayChild.put("/messages/list");
		arrayChild.put(holder);

		return arrayChild;
	}

	/**
	 * Asks for one unread message on page 1, with page and count as numbers; the entry is returned
	 * as text.
	 */
	public static String toUnreadPmNotificaionJsonArrayString()
			throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("page", 1);
		holder.put("count", 1);
		holder.put("scope", "unread");
		arrayChild.put("/messages/list");
		arrayChild.put(holder);
		return arrayChild.toString();
	}

	/**
	 * Returns the cover's url, or null when it is absent.
	 */
	public static String toUserCover(String jsonString) throws JSONException {
		JSONObject userCoverJson = new JSONObject(jsonString);
		String userCover = getString(userCoverJson, "url");
		return userCover;
	}

	/**
	 * Wraps one URL as {"url": …}, built from a single-entry map.
	 */
	public static String toUserCoverJsonString(String coverUrl) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", coverUrl);
		final JSONObject obj = new JSONObject(map);
		return obj.toString();
	}

	/**
	 * Reads the older user format, where avatar sizes come as separate keys. is_subscribe is
	 * preferred over is_subscribed. status is always reset to null. A present extra_info must
	 * contain an email object.
	 */
	public static User toUser(String jsonString) throws JSONException {
		User user = new User();
		JSONObject userJson = new JSONObject(jsonString);
		
		user.setIs_new(getBoolean(userJson, "is_new"));
		user.setId(getString(userJson, "id"));
		user.setName(getString(userJson, "name"));
		user.setNick(getString(userJson, "nick"));
		user.setSex(getInt(userJson, "sex"));
		user.setEmail(getString(userJson, "email"));
		user.setMobile(getString(userJson, "mobile"));
		user.setCity(getString(userJson, "city"));
		user.setBio(getString(userJson, "bio"));
		user.setAvatar(getString(userJson, "avatar"));
		user.setAvatarSmall(getString(userJson, "avatar_small"));
		user.setAvatarThumb(getString(userJson, "avatar_thumb"));
		user.setPoints(getInt(userJson, "points"));
		user.setFriendsNum(getInt(userJson, "friends_num"));
		user.setTravelNum(getInt(userJson, "travel_num"));
		user.setCheckinNum(getInt(userJson, "checkin_num"));
		user.setTipsNum(getInt(userJson, "tips_num"));
		user.setFavoriteTipsNum(getInt(userJson, "favorite_tips_num"));
		user.setIsFriend(getBoolean(userJson, "is_friend"));
		// When both keys exist, is_subscribe wins; when neither exists, the model's default is
		// kept.
		if (userJson.has("is_subscribe")) {
			user.setIsSubscribe(getBoolean(userJson, "is_subscribe"));
		} else if (userJson.has("is_subscribed")) {
			user.setIsSubscribe(getBoolean(userJson, "is_subscribed"));
		}
		user.setCreatedOn(getString(userJson, "created_on"));
		// status is cleared on every parse, so a reused User never keeps a stale status.
		user.setStatus(null);
		user.setBadges(toBadgeList(getString(userJson, "badges")));
		user.setCheckinTimes(getInt(userJson, "checkin_times"));
		user.setType(getInt(userJson, "type"));
		user.setPermanentName(getString(userJson, "permanent_name"));
		user.setIsFollowed(getBoolean(userJson, "is_followed"));
		user.setMayorNum(getInt(userJson, "mayor_num"));
		user.setBadgesNum(getInt(userJson, "badges_num"));
		user.setNickModifiedOn(getString(userJson, "nick_modified_on"));
		user.setBirthday(getString(userJson, "birthday"));
		user.setRelationship(getInt(userJson, "relationship"));
		user.setWebsite(getString(userJson, "website"));
		user.setHeInvited(getBoolean(userJson, "he_invited"));
		user.setiInvited(getBoolean(userJson, "i_invited"));
		user.setShowGuide(getBoolean(userJson, "show_guide"));
		
		// extra_info is optional, but once present its email object is required, read with
		// getJSONObject.
		String extraInfoString = getString(userJson, "extra_info");
		if(!TextUtils.isEmpty(extraInfoString)){
			JSONObject extraInfoJson = new JSONObject(extraInfoString);
			User.ExtraInfo extraInfo = new User.ExtraInfo(); 
			
			extraInfo.setCompany(getString(extraInfoJson, "company"));
			extraInfo.setHometown(getString(extraInfoJson, "hometown"));
			extraInfo.setMsn(getString(extraInfoJson, "msn"));
			extraInfo.setQq(getString(extraInfoJson, "qq"));
			extraInfo.setRealname(getString(extraInfoJson, "realname"));
			extraInfo.setSchool(getString(extraInfoJson, "school"));
			extraInfo.setVocation(getString(extraInfoJson, "vocation"));
			
			// is_actived is kept as an int, not a flag.
			JSONObject emailJson = extraInfoJson.getJSONObject("email");
			User.Email emailInfo = new User.Email();
			emailInfo.setAddress(getString(emailJson, "address"));
			emailInfo.setIsActived(getInt(emailJson, "is_actived"));
			extraInfo.setEmailInfo(emailInfo);
			
			user.setExtraInfo(extraInfo);
		}
		
		return user;
	}

    /**
     * Reads a friend page. The users are set only when items is non-empty, so a missing items
     * leaves them unset. Each user is parsed in the newer format.
     */
    public static UserFriends toUserFriendsNew(final String jsonUserFriendsString) throws JSONException {

        UserFriends userFriends = new UserFriends();

        JSONObject userFriendsJSON = new JSONObject(jsonUserFriendsString);

        userFriends.setHasMore(getBoolean(userFriendsJSON, "has_more"));
        userFriends.setItemsNum(getInt(userFriendsJSON, "num_items"));
        // A present items value must be an array, because getJSONArray reads it.
        if (!TextUtils.isEmpty(getString(userFriendsJSON, "items"))) {
            List<User> dataList = new ArrayList<User>();
            JSONArray array = userFriendsJSON.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                dataList.add(toUserApiverV4(array.getString(i)));
            }
            userFriends.setUsers(dataList);
        }
        return userFriends;
    }

    /**
     * Reads followed users: c_count gives the total and celebrities the list, parsed in the newer
     * format and set only when present.
     */
    public static UserFriends toFollowingFriends(final String jsonUserFriendsString) throws JSONException {

        UserFriends userFriends = new UserFriends();

        JSONObject userFriendsJSON = new JSONObject(jsonUserFriendsString);

        userFriends.setItemsNum(getInt(userFriendsJSON, "c_count"));
        if (!TextUtils.isEmpty(getString(userFriendsJSON, "celebrities"))) {
            List<User> dataList = new ArrayList<User>();
            JSONArray array = userFriendsJSON.getJSONArray("celebrities");
            for (int i = 0; i < array.length(); i++) {
                dataList.add(toUserApiverV4(array.getString(i)));
            }
            userFriends.setUsers(dataList);
        }
        return userFriends;

    }

    /**
     * Same as toUserFriendsNew but without a has_more check order; num_items and has_more are read
     * first, and items only when present.
     */
    public static UserFriends toFollowingFriendsV2(final String jsonUserFriendsString) throws JSONException {

        UserFriends userFriends = new UserFriends();

        JSONObject userFriendsJSON = new JSONObject(jsonUserFriendsString);

        userFriends.setItemsNum(getInt(userFriendsJSON, "num_items"));
        userFriends.setHasMore(getBoolean(userFriendsJSON, "has_more"));
        if (!TextUtils.isEmpty(getString(userFriendsJSON, "items"))) {
            List<User> dataList = new ArrayList<User>();
            JSONArray array = userFriendsJSON.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                dataList.add(toUserApiverV4(array.getString(i)));
            }
            userFriends.setUsers(dataList);
        }
        return userFriends;

    }

    /**
     * Delegates with fromNewApi false, so item locations take their guid from guid.
     */
    public static UserPhoto toUserPhoto(final String jsonUserFriendsString) throws JSONException {
        return toUserPhoto(jsonUserFriendsString,false);
    }

    /**
     * items is required. Each item is parsed by toUserPhotoItem, and fromNewApi decides the
     * location guid key.
     */
    public static UserPhoto toUserPhoto(final String jsonUserPhotoString, boolean fromNewApi) throws JSONException {

        UserPhoto userPhoto = new UserPhoto();

        JSONObject userPhotoJSON = new JSONObject(jsonUserPhotoString);

        userPhoto.setHasMore(getBoolean(userPhotoJSON, "has_more"));
        userPhoto.setNumItems(getInt(userPhotoJSON, "num_items"));
        List<UserPhoto.Item> itemList = new ArrayList<UserPhoto.Item>();
        // items is fetched as text and parsed again, so a missing items gives null here, which the
        // JSONArray constructor does not accept.
        JSONArray photoArray = new JSONArray(getString(userPhotoJSON, "items"));
        for (int i = 0; i < photoArray.length(); i++) {
            itemList.add(toUserPhotoItem(photoArray.getString(i),fromNewApi));
        }
        userPhoto.setItemList(itemList);

        return userPhoto;

    }

    /**
     * Reads one photo post. fromNewApi is passed to toLocation as isNew, choosing id or guid for
     * the location's guid. Tagged users are kept only when toFriendSearchSnsData returns non-null,
     * which requires the target "taldenix" in any letter case.
     */
    public static UserPhoto.Item toUserPhotoItem(final String jsonUserPhotoItemString, boolean fromNewApi)
            throws JSONException {

        UserPhoto.Item item = new UserPhoto.Item();

        JSONObject itemJSON = new JSONObject(jsonUserPhotoItemString);

        item.setBody(getString(itemJSON, "body"));
        item.setCreatedOn(getString(itemJSON, "created_on"));
        item.setId(getString(itemJSON, "id"));
        // The location is optional and is parsed only when present.
        if (!TextUtils.isEmpty(getString(itemJSON, "location"))) {
            item.setLocation(JsonUtil.toLocation(getString(itemJSON, "location"),fromNewApi));
        }
        item.setNumComments(getInt(itemJSON, "num_comments"));
        item.setParentCheckinId(getInt(itemJSON, "parent_checkin_id"));
        Photo photo = new Photo();
        if (!TextUtils.isEmpty(getString(itemJSON, "photo"))) {
            JSONObject photoJSON = new JSONObject(getString(itemJSON, "photo"));
            photo.setUrl(getString(photoJSON, "url"));
            photo.setColor(getString(photoJSON, "color"));
            photo.setId(getString(photoJSON, "id"));
        }
        item.setPhoto(photo);
        item.setPrivate(getBoolean(itemJSON, "is_private"));
        item.setType(getString(itemJSON, "type"));
        item.setUserId(getString(itemJSON, "user_id"));
        item.setLike(getBoolean(itemJSON, "is_like"));
        item.setLikeCount(getInt(itemJSON, "num_likes"));
        item.setLike_type(LikeType.changeToLikeType(getInt(itemJSON, "like_type")));
        if (!TextUtils.isEmpty(getString(itemJSON, "user"))) {
            item.setPhotoOwner(toUserApiverV4(getString(itemJSON, "user")));
        }
        // Entries for which toFriendSearchSnsData returns null are dropped, so the list can be
        // shorter than tagged_users.
        if (!TextUtils.isEmpty(getString(itemJSON, "tagged_users"))) {
            List<FriendSearch.SnsData> dataList = new ArrayList<FriendSearch.SnsData>();
            JSONArray array = itemJSON.getJSONArray("tagged_users");
            for (int i = 0; i < array.length(); i++) {
                FriendSearch.SnsData tempData = toFriendSearchSnsData(array.getString(i));
                if (tempData != null)
                    dataList.add(tempData);
            }
            item.setTaggedUsers(dataList);
        }
        return item;

    }

    /**
     * Reads the newer user format. One avatar base becomes four sized URLs, with the suffixes 320,
     * 120, 60 and 48; without an avatar all four become "", so these fields are never null. target
     * is stored as the source name.
     */
    public static User toUserApiverV4(final String jsonUserString) throws JSONException {

        User user = new User();

        JSONObject userJSON = new JSONObject(jsonUserString);
        user.setId(getString(userJSON, "id"));
        user.setName(getString(userJSON, "name"));
        user.setNick(getString(userJSON, "nick"));
        user.setSex(getInt(userJSON, "sex"));
        user.setEmail(getString(userJSON, "email"));
        user.setMobile(getString(userJSON, "mobile"));
        user.setCity(getString(userJSON, "city"));
        user.setBio(getString(userJSON, "bio"));
        user.setNum_checkin_dates(getInt(userJSON, "num_checkin_dates"));
        user.setLocation(getString(userJSON, "location"));

        // Example: avatar "a.jpg" gives "a.jpg?size=320" as large and "a.jpg?size=48" as the
        // thumbnail.
        if (!TextUtils.isEmpty(getString(userJSON, "avatar"))) {
            user.setAvatarLarge(getString(userJSON, "avatar") + "?size=" + 320);
            user.setAvatar(getString(userJSON, "avatar") + "?size=" + 120);
            user.setAvatarSmall(getString(userJSON, "avatar") + "?size=" + 60);
            user.setAvatarThumb(getString(userJSON, "avatar") + "?size=" + 48);
        } else {
            user.setAvatarLarge("");
            user.setAvatar("");
            user.setAvatarSmall("");
            user.setAvatarThumb("");
        }

        user.setPoints(getInt(userJSON, "points"));
        user.setFriendsNum(getInt(userJSON, "friends_num"));
        user.setTravelNum(getInt(userJSON, "travel_num"));
        user.setCheckinNum(getInt(userJSON, "checkin_num"));
        user.setTipsNum(getInt(userJSON, "tips_num"));
        user.setFavoriteTipsNum(getInt(userJSON, "favorite_tips_num"));
        user.setIsFriend(getBoolean(userJSON, "is_friend"));

        // is_subscribed is preferred and read as a boolean. The fallback is_subscribe is read as
        // an int, where exactly 1 means subscribed.
        if (userJSON.has("is_subscribed")) {
            user.setIsSubscribe(getBoolean(userJSON, "is_subscribed"));
        } else if (userJSON.has("is_subscribe")) {
            user.setIsSubscribe(getInt(userJSON, "is_subscribe") == 1 ? true : false);
        }

        user.setCreatedOn(getString(userJSON, "created_on"));

        user.setStatus(null);
        user.setBadges(toBadgeList(getString(userJSON, "badges")));
        user.setCheckinTimes(getInt(userJSON, "checkin_times"));
        user.setType(getInt(userJSON, "type"));
        user.setPermanentName(getString(userJSON, "permanent_name"));
        user.setIsFollowed(getBoolean(userJSON, "is_followed"));
        user.setMayorNum(getInt(userJSON, "mayor_num"));
        user.setBadgesNum(getInt(userJSON, "badges_num"));
        user.setNickModifiedOn(getString(userJSON, "nick_modified_on"));
        user.setBirthday(getString(userJSON, "birthday"));
        user.setRelationship(getInt(userJSON, "relationship"));
        user.setWebsite(getString(userJSON, "website"));
        user.setHeInvited(getBoolean(userJSON, "he_invited"));
        user.setiInvited(getBoolean(userJSON, "i_invited"));
        user.setNumCheckinPlaces(getInt(userJSON, "checkin_places"));
        user.setCompleteness(getDouble(userJSON, "completeness"));
        String extraInfoString = getString(userJSON, "extra_info");
        if (!TextUtils.isEmpty(extraInfoString)) {
            JSONObject extraInfoJSON = new JSONObject(extraInfoString);
            User.ExtraInfo extraInfo = new User.ExtraInfo();
            extraInfo.setCompany(getString(extraInfoJSON, "company"));
            extraInfo.setHometown(getString(extraInfoJSON, "hometown"));
            extraInfo.setMsn(getString(extraInfoJSON, "msn"));
            extraInfo.setQq(getString(extraInfoJSON, "qq"));
            extraInfo.setRealname(getString(extraInfoJSON, "realname"));
            extraInfo.setSchool(getString(extraInfoJSON, "school"));
            extraInfo.setVocation(getString(extraInfoJSON, "vocation"));
            JSONObject emailJSON = extraInfoJSON.getJSONObject("email");
            User.Email email = new User.Email();
            email.setAddress(getString(emailJSON, "address"));
            email.setIsActived(getInt(emailJSON, "is_actived"));
            extraInfo.setEmailInfo(email);
            user.setExtraInfo(extraInfo);
        }
        // target, when present, says which network the user record came from; null otherwise.
        user.setSourceName(getString(userJSON, "target"));
        return user;

    }

    /**
     * Reads a flat profile object. It uses the same avatar size suffixes as toUserApiverV4. Badges
     * are set only when present. The email activation flag comes from the top-level is_actived and
     * goes into a fresh ExtraInfo.
     */
    public static User toUserSelfApiver4(final String jsonUserString) throws JSONException {
        User user = new User();
        JSONObject userJSON = new JSONObject(jsonUserString);
        if (!TextUtils.isEmpty(getString(userJSON, "avatar"))) {
            user.setAvatarLarge(getString(userJSON, "avatar") + "?size=" + 320);
            user.setAvatar(getString(userJSON, "avatar") + "?size=" + 120);
            user.setAvatarSmall(getString(userJSON, "avatar") + "?size=" + 60);
            user.setAvatarThumb(getString(userJSON, "avatar") + "?size=" + 48);
        } else {
            user.setAvatarLarge("");
            user.setAvatar("");
            user.setAvatarSmall("");
            user.setAvatarThumb("");
        }
        // Unlike toUserApiverV4, the badge list is left unset when badges is absent.
        if (!TextUtils.isEmpty(getString(userJSON, "badges"))) {
            user.setBadges(toBadgeList(getString(userJSON, "badges")));
        }
        user.setBadgesNum(getInt(userJSON, "badges_num"));
        user.setBe_showed_together(getInt(userJSON, "be_showed_together"));
        user.setBio(getString(userJSON, "bio"));
        user.setBirthday(getString(userJSON, "birthday"));
        user.setCheckinNum(getInt(userJSON, "checkin_num"));
        user.setNumCheckinPlaces(getInt(userJSON, "checkin_places"));
        user.setCity(getString(userJSON, "city"));
        user.setCompleteness(getDouble(userJSON, "completeness"));
        user.setContrib(getInt(userJSON, "contrib"));
        user.setCreatedOn(getString(userJSON, "created_on"));
        user.setFavoriteTipsNum(getInt(userJSON, "favorite_tips_num"));
        user.setFlag(getInt(userJSON, "flag"));
        user.setFollowers_num(getInt(userJSON, "followers_num"));
        user.setFriendsNum(getInt(userJSON, "friends_num"));
        user.setGreat_tip_num(getInt(userJSON, "great_tips_num"));
        user.setId(getString(userJSON, "id"));
        // A new ExtraInfo is created every time, so any company, school and similar fields are
        // never filled here.
        User.Email email = new User.Email();
        User.ExtraInfo extraInfo = new User.ExtraInfo();
        email.setIsActived(getInt(userJSON, "is_actived"));
        extraInfo.setEmailInfo(email);
        user.setExtraInfo(extraInfo);
        user.setLastCheckinDate(getString(userJSON, "last_checkin_date"));
        // Both JSON null and the literal text "null" become "", so getLastIp never returns null.
        if("null".equals(getString(userJSON, "last_ip")) || TextUtils.isEmpty(getString(userJSON, "last_ip"))) {
            user.setLastIp("");
        } else {
            user.setLastIp(getString(userJSON, "last_ip"));
        }
        user.setLocation(getString(userJSON, "location"));
        user.setMayorNum(getInt(userJSON, "mayor_num"));
        user.setMobile(getString(userJSON, "mobile"));
        user.setModifiedOn(getString(userJSON, "modified_on"));
        user.setName(getString(userJSON, "name"));
        user.setNickModifiedOn(getString(userJSON, "nick_modified_on"));
        user.setNick(getString(userJSON, "nick"));
        user.setNum_checkin_dates(getInt(userJSON, "num_checkin_dates"));
        user.setPermanentName(getString(userJSON, "permanent_name"));
        user.setPoints(getInt(userJSON, "points"));
        user.setRelationship(getInt(userJSON, "relationship"));
        user.setSex(getInt(userJSON, "sex"));
        user.setEmail(getString(userJSON, "email"));
        user.setMobile(getString(userJSON, "mobile"));
        user.setTipsNum(getInt(userJSON, "tips_num"));
        user.setTravelNum(getInt(userJSON, "travel_num"));
        user.setType(getInt(userJSON, "type"));
        user.setWebsite(getString(userJSON, "website"));
        return user;
    }

    /**
     * Reads a friend page in the older user format; items is required.
     */
    public static UserFriends toUserFriends(final String jsonUserFriendsString) throws JSONException {

        UserFriends userFriends = new UserFriends();

        JSONObject userFriendsJSON = new JSONObject(jsonUserFriendsString);

        userFriends.setHasMore(getBoolean(userFriendsJSON, "has_more"));
        userFriends.setItemsNum(getInt(userFriendsJSON, "num_items"));
        userFriends.setUsers(toUserList(getString(userFriendsJSON, "items")));

        return userFriends;

    }

    /**
     * Reads one invitation, with the inviting user's id, name, nick, thumbnail and message.
     */
    public static UserInvitation toUserInvitation(final String jsonUserString) throws JSONException {

        UserInvitation user = new UserInvitation();

        JSONObject userJSON = new JSONObject(jsonUserString);

        user.setId(getString(userJSON, "id"));
        user.setName(getString(userJSON, "name"));
        user.setNick(getString(userJSON, "nick"));
        user.setAvatarThumb(getString(userJSON, "avatar_thumb"));
        user.setMessage(getString(userJSON, "message"));

        return user;

    }

    /**
     * The input must be a top-level array, parsed in the older user format.
     */
    public static List<User> toUserList(final String jsonUserArrayString) throws JSONException {

        List<User> userList = new ArrayList<User>();

        JSONArray userArray = new JSONArray(jsonUserArrayString);

        for (int i = 0; i < userArray.length(); i++) {
            userList.add(toUser(userArray.getString(i)));
        }

        return userList;

    }

    /**
     * Reads a page of mayorships: has_more, total, and the venues under locations, which is
     * required.
     */
    public static UserMayors toUserMayors(final String jsonUserMayorsString) throws JSONException {

        UserMayors userMayors = new UserMayors();

        JSONObject userMayorsJSON = new JSONObject(jsonUserMayorsString);

        userMayors.setHasMore(getBoolean(userMayorsJSON, "has_more"));
        userMayors.setTotal(getInt(userMayorsJSON, "total"));
        userMayors.setMayors(toMayorList(getString(userMayorsJSON, "locations")));

        return userMayors;

    }

    /**
     * Builds the batch command array for /users/photos.
     */
    private static JSONArray toUsersAlbumJsonArray(String userId, int currentPage, int pageSize) throws JSONException {
        // Page and count are sent as text.
        JSONArray arrayChild = new JSONArray();
        JSONObject hashObject = new JSONObject();
        hashObject.put("id", userId);
        hashObject.put("page", String.valueOf(currentPage));
        hashObject.put("count", String.valueOf(pageSize));
        arrayChild.put("/users/photos");
        arrayChild.put(hashObject);
        return arrayChild;
    }

    /**
     * Builds the batch command array for /users/counts.
     */
    private static JSONArray toUsersCountsJsonArray(String userId) throws JSONException {
        // Sends only the user id.
        JSONArray arrayChild = new JSONArray();
        JSONObject hashObject = new JSONObject();
        hashObject.put("id", userId);
        arrayChild.put("/users/counts");
        arrayChild.put(hashObject);
        return arrayChild;
    }

    /**
     * Builds the batch command array for the deals list.
     */
    private static JSONArray toUserDealCountsJsonArray(int currentPage,int pageSize) throws JSONException {
        // Page and count are sent as numbers; userSummaryJsonString passes 0 for both.
        JSONArray arrayChild = new JSONArray();
        JSONObject hashObject = new JSONObject();
        hashObject.put("page",currentPage);
        hashObject.put("count",pageSize);
        arrayChild.put("/deals/list_");
        arrayChild.put(hashObject);
        return arrayChild;
    }

    /**
     * Returns num_items as text, or "-" when the input or the value is empty or missing. Example:
     * {"num_items":4} gives "4", and {} gives "-".
     */
    public static String toUserDealCounts(final String jsonUserDealsString)  throws JSONException {
        String numberItems = null;

        if(!TextUtils.isEmpty(jsonUserDealsString)){
            JSONObject userDealsJSON = new JSONObject(jsonUserDealsString);
            numberItems = getString(userDealsJSON,"num_items");

        }
        // The fallback also covers a present but empty num_items.
        if(TextUtils.isEmpty(numberItems))
            numberItems = "-";
        return numberItems;
    }

    /**
     * apiver 2 reads the compact form: id, nick, city, and sized avatar URLs when an avatar
     * exists. Any other apiver reads the full flat form, where the avatar sizes come as separate
     * keys and sex and is_actived stay as text.
     */
    public static UserSearch toUserSearch(final String jsonUserString,int apiver) throws JSONException {

        UserSearch userSearch = new UserSearch();

        JSONObject userSearchJson = new JSONObject(jsonUserString);

        // Only the exact value 2 picks the compact form.
        if (apiver == 2) {
            userSearch.setId(getString(userSearchJson, "id"));
            userSearch.setNick(getString(userSearchJson, "nick"));
            userSearch.setCity(getString(userSearchJson, "city"));
            if (!TextUtils.isEmpty(getString(userSearchJson, "avatar"))) {
                userSearch.setAvatar(getString(userSearchJson, "avatar") + "?size=" + 120);
                userSearch.setAvatarSmall(getString(userSearchJson, "avatar") + "?size=" + 60);
                userSearch.setAvatarThumb(getString(userSearchJson, "avatar") + "?size=" + 48);
            }
        } else {
            userSearch.setId(getString(userSearchJson, "id"));
            userSearch.setBio(getString(userSearchJson, "bio"));
            userSearch.setName(getString(userSearchJson, "name"));
            userSearch.setNick(getString(userSearchJson, "nick"));
            userSearch.setAvatarSmall(getString(userSearchJson, "avatar_small"));
            userSearch.setMobile(getString(userSearchJson, "mobile"));
            userSearch.setSex(getString(userSearchJson, "sex"));
            userSearch.setCodeExpire(getString(userSearchJson, "code_expire"));
            userSearch.setEmail(getString(userSearchJson, "email"));
            userSearch.setCreatedOn(getString(userSearchJson, "created_on"));
            userSearch.setCity(getString(userSearchJson, "city"));
            userSearch.setLocation(getString(userSearchJson, "location"));
            userSearch.setModifiedOn(getString(userSearchJson, "modified_on"));
            userSearch.setAvatarThumb(getString(userSearchJson, "avatar_thumb"));
            userSearch.setType(getString(userSearchJson, "type"));
            userSearch.setIsActived(getString(userSearchJson, "is_actived"));
            userSearch.setAvatar(getString(userSearchJson, "avatar"));
            userSearch.setTarget(getString(userSearchJson, "target"));
            userSearch.setTargetName(getString(userSearchJson, "target_name"));
        }
        return userSearch;

    }

    /**
     * Reads one array of account records for a person into a single UserSearch.
     */
    public static UserSearch toUserSearchForFriendsSearch(final String jsonUserArrayString) throws JSONException {

        UserSearch userSearch = new UserSearch();
        JSONArray userSearchArray = new JSONArray(jsonUserArrayString);
        for (int i = 0; i < userSearchArray.length(); i++) {
            JSONObject friendJsonObject = new JSONObject(userSearchArray.getString(i));
            // Every entry whose target is "taldenix" overwrites the fields set by the one before,
            // so the last match wins. If no entry matches, an empty UserSearch is returned rather
            // than null.
            if (getString(friendJsonObject, "target").equals("taldenix")) {
                userSearch.setId(getString(friendJsonObject, "id"));
                userSearch.setNick(getString(friendJsonObject, "nick"));
                userSearch.setAvatarThumb(getString(friendJsonObject, "avatar"));
            }
        }
        return userSearch;

    }

    /**
     * Reads a user found on another network. name prefers nick and falls back to name. targetName
     * prefers target_name and falls back to source_name.
     */
    public static UserSearch toUserSearchFromSns(final String jsonUserString) throws JSONException {
        JSONObject userSinaJson = new JSONObject(jsonUserString);
        UserSearch us = new UserSearch();
        // 用户头像地址
        us.setId(getString(userSinaJson, "id"));
        us.setAvatar(getString(userSinaJson, "avatar"));
        us.setAvatarSmall(getString(userSinaJson, "avatar_small"));
        us.setAvatarThumb(getString(userSinaJson, "avatar_thumb"));
        // 微博昵称
        if (!TextUtils.isEmpty(getString(userSinaJson, "nick"))) {
            us.setName(getString(userSinaJson, "nick"));
        } else {
            us.setName(getString(userSinaJson, "name"));
        }
        us.setNick(getString(userSinaJson, "nick"));
        us.setTarget(getString(userSinaJson, "target"));
        // An empty target_name counts as missing, just like an absent one.
        if (TextUtils.isEmpty(getString(userSinaJson, "target_name"))) {
            us.setTargetName(getString(userSinaJson, "source_name"));
        } else {
            us.setTargetName(getString(userSinaJson, "target_name"));
        }
        return us;
    }

    /**
     * Parses each element in the full form, by passing apiver 1.
     */
    public static List<UserSearch> toUserSearchList(final String jsonUserArrayString) throws JSONException {

        List<UserSearch> userSearchList = new ArrayList<UserSearch>();

        JSONArray userSearchArray = new JSONArray(jsonUserArrayString);

        for (int i = 0; i < userSearchArray.length(); i++) {
            userSearchList.add(toUserSearch(userSearchArray.getString(i),1));
        }

        return userSearchList;

    }

    /**
     * Parses each element in the compact apiver 2 form.
     */
    public static List<UserSearch> toUserSearchList(final String jsonUserArrayString,int apiver) throws JSONException {

        List<UserSearch> userSearchList = new ArrayList<UserSearch>();

        JSONArray userSearchArray = new JSONArray(jsonUserArrayString);

        for (int i = 0; i < userSearchArray.length(); i++) {
            userSearchList.add(toUserSearch(userSearchArray.getString(i),2));
        }

        return userSearchList;

    }

    /**
     * Reads a page of recommended accounts into RecommendedKOL.Kol entries with avatar, bio, id,
     * the celeb and page flags, and nick. The list is set only when items is present.
     */
    public static RecommendedKOL toRecommendedKOL(final String jsonUserFriendsString) throws JSONException {

        RecommendedKOL recommendedKOL = new RecommendedKOL();

        JSONObject recommendedKOLJSON = new JSONObject(jsonUserFriendsString);

        recommendedKOL.setHasMore(getBoolean(recommendedKOLJSON, "has_more"));
        recommendedKOL.setNum_items(getInt(recommendedKOLJSON, "num_items"));

        if (!TextUtils.isEmpty(getString(recommendedKOLJSON, "items"))) {
            List<RecommendedKOL.Kol> dataList = new ArrayList<RecommendedKOL.Kol>();
            JSONArray array = recommendedKOLJSON.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                RecommendedKOL.Kol kol = new RecommendedKOL.Kol();
                kol.setAvatar(getString(obj, "avatar"));
                kol.setBio(getString(obj, "bio"));
                kol.setId(getString(obj, "id"));
                kol.setIs_celeb(getBoolean(obj, "is_celeb"));
                kol.setIs_page(getBoolean(obj, "is_page"));
                kol.setNick(getString(obj, "nick"));
                dataList.add(kol);
            }
            recommendedKOL.setKolList(dataList);
        }
        return recommendedKOL;

    }

    /**
     * The input must be a top-level array of invitations.
     */
    public static List<UserInvitation> toUserInvitationList(final String jsonUserArrayString) throws JSONException {

        List<UserInvitation> userList = new ArrayList<UserInvitation>();

        JSONArray userArray = new JSONArray(jsonUserArrayString);

        for (int i = 0; i < userArray.length(); i++) {
            userList.add(toUserInvitation(userArray.getString(i)));
        }

        return userList;

    }

	/**
	 * Each element of the required items array is itself an array of account records, handed to
	 * toUserSearchForFriendsSearch.
	 */
	public static List<UserSearch> toUserSearchListForFriendsSearch(
			String jsonString) throws JSONException {
		List<UserSearch> friendSearchList = new ArrayList<UserSearch>();
        JSONObject friendSearchJson = new JSONObject(jsonString);
        JSONArray array = friendSearchJson.getJSONArray("items");
        for (int i=0;i<array.length();i++) {
        	friendSearchList.add(toUserSearchForFriendsSearch(array.getString(i)));
        }
		return friendSearchList;
	}
	
	/**
	 * users is read with the library getString, so it must exist. Its text is then parsed as an
	 * array of network users.
	 */
	public static List<UserSearch> toUserSearchListFromSns(String jsonString) throws JSONException {
		List<UserSearch> userList = new ArrayList<UserSearch>();
        JSONObject userJsonObject = new JSONObject(jsonString);
        JSONArray array = new JSONArray(userJsonObject.getString("users"));
        for (int i = 0; i < array.length(); i++) {
            userList.add(toUserSearchFromSns(array.getString(i)));
        }
        return userList;
	}
	
	/**
	 * Reads a page of posts into two parallel lists: users in the older format, and the post
	 * items. Both lists share the same index for the same post.
	 */
	public static UserSet toUserSetFromStatuesList(String jsonString) throws JSONException {
		JSONObject statuesListJson = new JSONObject(jsonString);
        UserSet us = new UserSet();
        us.setNumItems(getInt(statuesListJson, "num_items"));
        us.setHasMore(getBoolean(statuesListJson, "has_more"));
        List<User> users = new ArrayList<User>();
        List<UserSet.Item> items = new ArrayList<UserSet.Item>();
        JSONArray array = statuesListJson.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
        	// Each element is parsed twice: once here to extract its user, and once inside
        	// toUserSetItem.
        	users.add(toUser(getString(new JSONObject(array.getString(i)), "user")));
        	items.add(toUserSetItem(array.getString(i)));
        }
        us.setListUsers(users);
        us.setListItems(items);
        return us;
	}
	
	/**
	 * Reads one post for a user set. user is required and parsed in the older format. like_type
	 * defaults to 0.
	 */
	public static UserSet.Item toUserSetItem(String jsonString) throws JSONException {
		JSONObject userSetItemJson = new JSONObject(jsonString);
        UserSet.Item item = new UserSet.Item();
        item.setBody(getString(userSetItemJson, "body"));
        item.setClientType(getString(userSetItemJson, "client_type"));
        item.setCreatedOn(getString(userSetItemJson, "created_on"));
        item.setId(getString(userSetItemJson, "id"));
        item.setLike(getBoolean(userSetItemJson, "is_like"));
        item.setNumComments(getInt(userSetItemJson, "num_comments"));
        item.setNumLike(getInt(userSetItemJson, "num_likes"));
        Photo photo = new Photo();
        if (!TextUtils.isEmpty(getString(userSetItemJson, "photo"))) {
        	JSONObject photoJson = new JSONObject(getString(userSetItemJson, "photo"));
            photo.setUrl(getString(photoJson, "url"));
            photo.setColor(getString(photoJson, "color"));
            photo.setId(getString(photoJson, "id"));
        }
        item.setPhoto(photo);
        item.setPrivate(getBoolean(userSetItemJson, "is_private"));
        item.setUser(toUser(getString(userSetItemJson, "user")));
        item.setLike_type(LikeType.changeToLikeType(getInt(userSetItemJson, "like_type")));
        return item;
	}
	
	/**
	 * apiver is always the fixed value. extra_info is added as text only when nonzero.
	 */
	private static JSONArray toUsersShowJsonArray(String userId, int apiVer, int extraInfo) throws JSONException {
		JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();
        holder.put("id", userId);
        // The fixed apiver is sent whatever apiVer the caller passes.
        holder.put("apiver", "20131108");
        if(extraInfo !=0)
        	holder.put("extra_info", String.valueOf(extraInfo));
        arrayChild.put("/users/show");
        arrayChild.put(holder);
        return arrayChild;
	}
	
	/**
	 * Reads one city's check-in totals: days, items and places, plus its pinyin text.
	 */
	public static UserCheckinCity toUserCheckinCity(String jsonString) throws JSONException {
		UserCheckinCity city = new UserCheckinCity();
        JSONObject json = new JSONObject(jsonString);
        city.setCity(getString(json, "city"));
        city.setNum_checkin_days(getInt(json, "num_checkin_days"));
        city.setNum_items(getInt(json, "num_items"));
        city.setPinyin(getString(json, "pinyin"));
        city.setNum_checkin_places(getInt(json, "num_checkin_places"));
        return city;
	}
	
	/**
	 * items is optional; the city list is always set, empty when absent.
	 */
	public static UserCheckinCitySet toUserCheckinCitySet(String jsonString) throws JSONException {
		UserCheckinCitySet citySet = new UserCheckinCitySet();
        List<UserCheckinCity> cityList = new ArrayList<UserCheckinCity>();
        JSONObject json = new JSONObject(jsonString);
        citySet.setNum_items(getInt(json, "num_items"));
        if (!TextUtils.isEmpty(getString(json, "items"))) {
        	JSONArray array = new JSONArray(getString(json, "items"));
            for (int i = 0; i < array.length(); i++) {
            	cityList.add(toUserCheckinCity(array.getString(i)));
            }
        }
        citySet.setCityList(cityList);
        return citySet;
	}
	
	/**
     * 个人设置-常用分享设置-判断是否有绑定新浪微博
     */
	public static boolean toHasSyncSina(String jsonString) throws JSONException {
		 // The first settings entry whose target is "sina" decides the result, through its is_set
		 // flag. Without such an entry the result is false. items is required.
		 boolean isSinaSync=false;
         JSONObject json = new JSONObject(jsonString);
         JSONArray list = json.getJSONArray("items");
         if(list!=null){
        	 for (int i = 0; i < list.length(); i++) {
        		 JSONObject sync = list.getJSONObject(i);
	            // The loop breaks at the first match, so later entries with the same target are
	            // ignored.
	            if("sina".equals(getString(sync, "target"))){
	            	 isSinaSync=getBoolean(sync, "is_set");break;
	            }
        	 }
         }   
         return isSinaSync;
	}
	
	/**
	 * Reads one post in the newer format. user is parsed by toUserApiverV4 and location by
	 * toLocation with isNew true, so the location guid comes from id. Both are required.
	 */
	public static UserStatuse toUserStatuse(String jsonString) throws JSONException {
		UserStatuse us = new UserStatuse();
		JSONObject timelineJson = new JSONObject(jsonString);
		us.setBody(getString(timelineJson, "body"));
		us.setUser(toUserApiverV4(getString(timelineJson, "user")));
		us.setLike(getBoolean(timelineJson, "is_like"));
		Photo photo = new Photo();
		if (!TextUtils.isEmpty(getString(timelineJson, "photo"))) {
        	JSONObject photoJson = new JSONObject(getString(timelineJson, "photo"));
        	photo.setUrl(getString(photoJson, "url"));
        	photo.setColor(getString(photoJson, "color"));
        	photo.setId(getString(photoJson, "id"));
        }
		us.setPhoto(photo);
		us.setSource(toSource(getString(timelineJson, "source")));
		us.setCreatedOn(getString(timelineJson, "created_on"));
		us.setNumLikes(getInt(timelineJson, "num_likes"));
		us.setLink(getString(timelineJson, "link"));
		// location is parsed without a presence test, so it must be present.
		us.setLocation(toLocation(getString(timelineJson, "location"), true));
		us.setNumComments(getInt(timelineJson, "num_comments"));
		us.setFavorite(getBoolean(timelineJson, "is_favorite"));
		us.setType(getString(timelineJson, "type"));
		us.setLike_type(LikeType.changeToLikeType(getInt(timelineJson, "like_type")));
		us.setId(getString(timelineJson, "id"));
		us.setPrivate(getBoolean(timelineJson, "is_private"));
        us.setGreat(getBoolean(timelineJson, "is_great"));
		return us;
	}
	
	/**
	 * items is optional; the list is always set, empty when absent.
	 */
	public static UserStatuseSet toUserStatusesList(String jsonString) throws JSONException {
		UserStatuseSet userStatuseSet = new UserStatuseSet();
        List<UserStatuse> tipList = new ArrayList<UserStatuse>();
        JSONObject json = new JSONObject(jsonString);
        userStatuseSet.setHasMore(getBoolean(json, "has_more"));
        userStatuseSet.setNumItems(getInt(json, "num_items"));
        if (!TextUtils.isEmpty(getString(json, "items"))) {
        	JSONArray array = new JSONArray(getString(json, "items"));
            for (int i = 0; i < array.length(); i++) {
            	tipList.add(toUserStatuse(array.getString(i)));
            }
        }
        userStatuseSet.setItems(tipList);
        return userStatuseSet;
	}
	
	/**
	 * Builds the /users/test_tabs entry with no parameters.
	 */
	private static JSONArray toUsersTestTabsJsonArray() throws JSONException {
		JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();
        arrayChild.put("/users/test_tabs");
        arrayChild.put(holder);
        return arrayChild;
	}
	
	/**
	 * Reads per-user counters and an optional last check-in. A present last check-in must carry a
	 * location object, read for its name and guid.
	 */
	public static UserSummary toUserSummary(String jsonString) throws JSONException {
		UserSummary userSummary = new UserSummary();
		JSONObject userSummaryJson = new JSONObject(jsonString);
		userSummary.setNumCheckins(getInt(userSummaryJson, "num_checkins"));
		userSummary.setNumFavorites(getInt(userSummaryJson, "num_favorites"));
		userSummary.setNumFriends(getInt(userSummaryJson, "num_friends"));
		userSummary.setNumPhotos(getInt(userSummaryJson, "num_photos"));
		userSummary.setNumSchedules(getInt(userSummaryJson, "num_schedules"));
		userSummary.setNumTips(getInt(userSummaryJson, "num_tips"));
		userSummary.setNumInvites(getInt(userSummaryJson, "num_invites"));
		userSummary.setNumMessages(getInt(userSummaryJson, "num_messages"));
		UserSummary.LastCheckin lastCheckin = new UserSummary.LastCheckin();
		// Without last_checkin, a blank LastCheckin is stored, never null.
		if (!TextUtils.isEmpty(getString(userSummaryJson, "last_checkin"))) {
			JSONObject lastCheckinJson = new JSONObject(getString(userSummaryJson, "last_checkin"));
			lastCheckin.setBody(getString(lastCheckinJson, "body"));
			lastCheckin.setCreatedOn(getString(lastCheckinJson, "created_on"));
			// The location's name is stored as gname.
			JSONObject locationJson = new JSONObject(getString(lastCheckinJson, "location"));
			lastCheckin.setGname(getString(locationJson, "name"));
			lastCheckin.setGuid(getString(locationJson, "guid"));
			lastCheckin.setId(getString(lastCheckinJson, "id"));
			lastCheckin.setNumComments(getInt(lastCheckinJson, "num_comments"));
			lastCheckin.setParentCheckinId(getString(lastCheckinJson, "parent_checkin_id"));
			Photo photo = new Photo();
	        if (!TextUtils.isEmpty(getString(lastCheckinJson, "photo"))) {
	        	JSONObject photoJson = new JSONObject(getString(lastCheckinJson, "photo"));
	        	photo.setUrl(getString(photoJson, "url"));
	        	photo.setColor(getString(photoJson, "color"));
	        	photo.setId(getString(photoJson, "id"));
	        }
	        lastCheckin.setPhoto(photo);
			lastCheckin.setPrivate(getBoolean(lastCheckinJson, "is_private"));
			lastCheckin.setType(getString(lastCheckinJson, "type"));
			lastCheckin.setUserId(getString(lastCheckinJson, "user_id"));
		}
		userSummary.setLastCheckin(lastCheckin);
		return userSummary;
	}
	
	/**
	 * Copies target, img, url, sid, id and name as text.
	 */
	public static UserSyncSns toUserSyncSns(String jsonString) throws JSONException {
		UserSyncSns userSyncSns = new UserSyncSns();
    	JSONObject userSyncSnsJson = new JSONObject(jsonString);
    	userSyncSns.setTarget(getString(userSyncSnsJson, "target"));
    	userSyncSns.setImg(getString(userSyncSnsJson, "img"));
    	userSyncSns.setUrl(getString(userSyncSnsJson, "url"));
    	userSyncSns.setSid(getString(userSyncSnsJson, "sid"));
    	userSyncSns.setId(getString(userSyncSnsJson, "id"));
    	userSyncSns.setName(getString(userSyncSnsJson, "name"));
    	return userSyncSns;
	}
	
	/**
	 * The input must be a top-level array.
	 */
	public static List<UserSyncSns> toUserSyncSnsList(String jsonString) throws JSONException {
		List<UserSyncSns> userSyncSnsList = new ArrayList<UserSyncSns>();
        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
        	userSyncSnsList.add(toUserSyncSns(array.getString(i)));
        }
        return userSyncSnsList;
	}
	
	/**
	 * Asks for four tag-related photos; count is sent as a number.
	 */
	private static JSONArray toUserTaggedRelatedJsonArray(String userId) throws JSONException {
		JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();
        holder.put("id", userId);
        holder.put("count", 4);
        arrayChild.put("/photos/tag_related");
        arrayChild.put(holder);
        return arrayChild;
	}
	
	/**
	 * Reads the verified flag, which defaults to false.
	 */
	public static UserVerified toUserVerified(String jsonString) throws JSONException {
		UserVerified userVerified = new UserVerified();
        JSONObject userVerifiedJson = new JSONObject(jsonString);
        userVerified.setVerified(getBoolean(userVerifiedJson, "verified"));
        return userVerified;
	}
	
	/**
	 * Reads full venue details. geo is optional, and the mayor is always set, as an empty User
	 * when absent. text_coupons is parsed without a presence test, so it must be present as an
	 * array.
	 */
	public static Venue toVenue(String jsonString) throws JSONException {
		Venue venue = new Venue();
        JSONObject venueJson = new JSONObject(jsonString);
        venue.setHasTaldenixEvent(getBoolean(venueJson, "has_event"));
        venue.setGuid(getString(venueJson, "guid"));
        venue.setName(getString(venueJson, "name"));
        venue.setAddr(getString(venueJson, "addr"));
        venue.setTel(getString(venueJson, "tel"));
        // geo keeps lat and lon as text; is_prc defaults to false.
        if (!TextUtils.isEmpty(getString(venueJson, "geo"))) {
        	Venue.Geo geo = new Venue.Geo();
            JSONObject geoJson = new JSONObject(getString(venueJson, "geo"));
            geo.setPrc(getBoolean(geoJson, "is_prc"));
            geo.setLat(getString(geoJson, "lat"));
            geo.setLon(getString(geoJson, "lon"));
            venue.setGeo(geo);
        }
        venue.setNfcLocation(getBoolean(venueJson, "is_nfc_location"));
        // The city value is stored through setType.
        venue.setType(getString(venueJson, "city"));
        venue.setHasCoupon(getBoolean(venueJson, "hascoupon"));
        venue.setHasJingxi(getBoolean(venueJson, "jingxi"));
        venue.setCouponType(getString(venueJson, "coupon_type"));
        venue.setShowRanking(getInt(venueJson, "show_ranking"));
        venue.setTypeOf(getString(venueJson, "type_of"));
        venue.setNfcKey(getString(venueJson, "nfc_key"));
        venue.setUserCheckinStatus(getInt(venueJson, "user_checkin_status"));
        venue.setUserLastCheckinTime(getString(venueJson, "user_last_checkin_time"));
        venue.setNearbyGuid(getString(venueJson, "nearby_guid"));
        venue.setNum_tips(getInt(venueJson, "tips_num"));
        // The mayor's avatar sizes come from separate keys, as in the older user format.
        User mayor = new User();
		if (!TextUtils.isEmpty(getString(venueJson, "mayor"))) {
			JSONObject mayorJson = new JSONObject(getString(venueJson, "mayor"));
			mayor.setId(getString(mayorJson, "id"));
			mayor.setAvatar(getString(mayorJson, "avatar"));
			mayor.setAvatarSmall(getString(mayorJson, "avatar_small"));
			mayor.setAvatarThumb(getString(mayorJson, "avatar_thumb"));
			mayor.setName(getString(mayorJson, "name"));
			mayor.setNick(getString(mayorJson, "nick"));
		}
		venue.setMayor(mayor);
		venue.setMayorDescription(getString(venueJson, "mayor_description"));
		venue.setMayorInvitation(getString(venueJson, "mayor_invitation"));
		venue.setWifi(getString(venueJson, "wifi"));
		venue.setMapUrl(getString(venueJson, "map_url"));
		venue.setLoyaltyText(getString(venueJson, "loyalty_text"));
		// text_coupons has no presence test here, unlike in toCouponVenue.
		JSONArray textCoupons = new JSONArray(getString(venueJson, "text_coupons"));
		List<String> tcList = new ArrayList<String>();
		for (int i = 0; i < textCoupons.length(); i++) {
			tcList.add(textCoupons.getString(i));
		}
		venue.setTextCoupons(tcList);
		List<VenueCategory> categories = new ArrayList<VenueCategory>();
        if (!TextUtils.isEmpty(getString(venueJson, "categories"))) {
    		JSONArray array = new JSONArray(getString(venueJson, "categories"));
            for (int i = 0; i < array.length(); i++) {
            	categories.add(toVenueCategory(array.getString(i)));
            }
        }
        venue.setCategories(categories);
        return venue;
	}
	
	/**
	 * Asks for venue ads for one guid, with type "venue" and a fixed apiver.
	 */
	private static JSONArray toVenueAdJsonString(String venueId) throws JSONException {
		JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();
        holder.put("guid", venueId);
        holder.put("type", "venue");
        holder.put("apiver", "20121106");
        arrayChild.put("/ads/show");
        arrayChild.put(holder);
        return arrayChild;
	}
	
	/**
	 * is_primary is read as an int, where 0 stands for a missing value.
	 */
	public static VenueCategory toVenueCategory(String jsonString) throws JSONException {
		VenueCategory category = new VenueCategory();
        JSONObject categoryJson = new JSONObject(jsonString);
        category.setIcon(getString(categoryJson, "icon"));
        category.setId(getString(categoryJson, "id"));
        category.setIsPrimary(getInt(categoryJson, "is_primary"));
        category.setName(getString(categoryJson, "name"));
        return category;
	}
	
	/**
	 * Reads a venue in the hottest locations form, with coordinates as text, the check-in counts
	 * and dist.
	 */
	public static Venue toVenueForHottestLocation(String jsonString) throws JSONException {
		Venue venue = new Venue();
		JSONObject venueJson = new JSONObject(jsonString);
	        venue.setGuid(getString(venueJson, "guid"));
	        venue.setHasTaldenixEvent(getBoolean(venueJson, "has_event"));
	    venue.setName(getString(venueJson, "name"));
	    venue.setAddr(getString(venueJson, "addr"));
	    venue.setTel(getString(venueJson, "tel"));
	    venue.setLatitude(getString(venueJson, "lat"));
	    venue.setLongitude(getString(venueJson, "lon"));
	    venue.setType(getString(venueJson, "city"));
	    venue.setTypeOf(getString(venueJson, "type_of"));
	    venue.setHasCoupon(getBoolean(venueJson, "hascoupon"));
	    venue.setMayorId(getString(venueJson, "mayor_id"));
	        List<VenueCategory> categories = new ArrayList<VenueCategory>();
	    if (!TextUtils.isEmpty(getString(venueJson, "categories"))) {
			JSONArray array = new JSONArray(getString(venueJson, "categories"));
		    for (int i = 0; i < array.length(); i++) {
		    	categories.add(toVenueCategory(array.getString(i)));
		    }
		}
	    venue.setCategories(categories);
	
	    venue.setDist(getString(venueJson, "dist"));
	    venue.setHasMySchedule(getBoolean(venueJson, "has_my_schedule"));
	    venue.setNumCheckinNow(getInt(venueJson, "num_checkins_now"));
	    venue.setNumMyCheckins(getInt(venueJson, "num_my_checkins"));
	    venue.setNumCheckinsWeek(getInt(venueJson, "num_checkins_week"));
	    return venue;
	}
	
	/**
	 * Reads a venue in the search form; its guid comes from id, and the promo and loyalty flags
	 * are read.
	 */
	public static Venue toVenueForSearch(String jsonString) throws JSONException {
		Venue venue = new Venue();
		JSONObject venueJson = new JSONObject(jsonString);
        venue.setHasJingxi(getBoolean(venueJson, "jingxi"));
        // The search form has no guid key; id is stored as the guid.
        venue.setGuid(getString(venueJson, "id"));
        venue.setHasTaldenixEvent(getBoolean(venueJson, "has_event"));
        venue.setHasPromo(getBoolean(venueJson, "has_promo"));
        venue.setHasLoyalty(getBoolean(venueJson, "has_loyalty"));
        venue.setName(getString(venueJson, "name"));
        venue.setAddr(getString(venueJson, "addr"));
        venue.setHasCoupon(getBoolean(venueJson, "hascoupon"));
        venue.setCouponType(getString(venueJson, "coupon_type"));
        List<VenueCategory> categories = new ArrayList<VenueCategory>();
        if (!TextUtils.isEmpty(getString(venueJson, "categories"))) {
    		JSONArray array = new JSONArray(getString(venueJson, "categories"));
            for (int i = 0; i < array.length(); i++) {
            	categories.add(toVenueCategory(array.getString(i)));
            }
        }
        venue.setCategories(categories);

        venue.setDist(getString(venueJson, "dist"));
        venue.setHasMySchedule(getBoolean(venueJson, "has_my_schedule"));
        venue.setNumCheckinNow(getInt(venueJson, "num_checkins_now"));
        venue.setNumMyCheckins(getInt(venueJson, "num_my_checkins"));
        venue.setNumCheckins(getInt(venueJson, "num_checkins"));
        venue.setNumCheckinUsers(getInt(venueJson, "num_checkin_users"));
        return venue;
	}
	
	/**
	 * Every element is read in the search form.
	 */
	public static List<Venue> toVenueList(String jsonString) throws JSONException {
		List<Venue> venueList = new ArrayList<Venue>();
        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
        	venueList.add(toVenueForSearch(array.getString(i)));
        }
        return venueList;
	}
	
	/**
	 * items is required. guid is passed into each item, because the photo items do not carry the
	 * venue.
	 */
	public static VenuePhoto toVenuePhoto(String jsonString, String guid) throws JSONException {
		VenuePhoto venuePhoto = new VenuePhoto();
        JSONObject venuePhotoJson = new JSONObject(jsonString);
        venuePhoto.setHasMore(getBoolean(venuePhotoJson, "has_more"));
        venuePhoto.setNumItems(getInt(venuePhotoJson, "num_items"));
        List<VenuePhoto.Item> itemList = new ArrayList<VenuePhoto.Item>();
        JSONArray array = new JSONArray(getString(venuePhotoJson, "items"));
        for (int i = 0; i < array.length(); i++) {
        	itemList.add(toVenuePhotoItem(array.getString(i), guid));
        }
        venuePhoto.setItemList(itemList);
        return venuePhoto;
	} 

	/**
	 * Reads one venue photo post. user is required and parsed in the newer format. Tagged users
	 * are kept only when their target is "taldenix".
	 */
	public static VenuePhoto.Item toVenuePhotoItem(String jsonString,String guid) throws JSONException {
		VenuePhoto.Item venuephotoItem = new VenuePhoto.Item();
		JSONObject venuephotoItemJson = new JSONObject(jsonString);
		venuephotoItem.setBody(getString(venuephotoItemJson, "body"));
		venuephotoItem.setCreatedOn(getString(venuephotoItemJson, "created_on"));
		venuephotoItem.setId(getString(venuephotoItemJson, "id"));
		venuephotoItem.setNumComments(getInt(venuephotoItemJson, "num_comments"));

		Photo venuePhoto = new Photo();
		if(!TextUtils.isEmpty(getString(venuephotoItemJson, "photo"))){
			JSONObject photoJso = new JSONObject(getString(venuephotoItemJson, "photo"));
			venuePhoto.setUrl(getString(photoJso, "url"));
			venuePhoto.setColor(getString(photoJso, "color"));
			venuePhoto.setId(getString(photoJso, "id"));
		}
		venuephotoItem.setPhoto(venuePhoto);

		venuephotoItem.setPrivate(getBoolean(venuephotoItemJson, "is_private"));
		venuephotoItem.setType(getString(venuephotoItemJson, "type"));
		venuephotoItem.setUser(toUserApiverV4(getString(venuephotoItemJson, "user")));
		// The venue guid comes from the caller, not from the JSON.
		venuephotoItem.setGuid(guid);

		venuephotoItem.setLike(getBoolean(venuephotoItemJson, "is_like"));
		venuephotoItem.setLikeCount(getInt(venuephotoItemJson, "num_likes"));
		venuephotoItem.setLike_type(LikeType.changeToLikeType(getInt(venuephotoItemJson, "like_type")));

		// Entries for which toFriendSearchSnsData returns null are skipped.
		if(!TextUtils.isEmpty(getString(venuephotoItemJson, "tagged_users"))){
			List<FriendSearch.SnsData> taggedUsersList = new ArrayList<FriendSearch.SnsData>();

			JSONArray array = venuephotoItemJson.getJSONArray("tagged_users");
			for (int i = 0; i < array.length(); i++) {
				FriendSearch.SnsData tempData = toFriendSearchSnsData(array.getString(i));
				if(tempData != null ){
					taggedUsersList.add(tempData);
				}
			}
			venuephotoItem.setTaggedUsers(taggedUsersList);
		}

		return venuephotoItem;
	}

	/**
	 * items is parsed by toVenueList(String), which uses the search form.
	 */
	public static VenueSet toVenueSet(String jsonString) throws JSONException {
		VenueSet venueSet = new VenueSet();
		JSONObject json = new JSONObject(jsonString);

		venueSet.setHasMore(getBoolean(json, "has_more"));
		venueSet.setVenueList(toVenueList(getString(json, "items")));
		return venueSet;
	}

	/**
	 * Asks for venue details for one guid at apiver "3", sent as text.
	 */
	private static JSONArray toVenueShowJsonArray(String venueid) throws JSONException {
		JSONArray _array = new JSONArray();
		JSONObject _obj = new JSONObject();
		
		
		_obj.put("guid", venueid);
		_obj.put("apiver", "3");
		
		_array.put("/locations/show");
		_array.put(_obj);
		
		return _array;
	}
	
	/**
	 * 获取地点统计信息
	 * 
	 * @param jsonString JSON字符串
	 * @return VenueSummary JSON对象
	 * @throws JSONException
	 */
	public static VenueSummary toVenueSummary(String jsonString) throws JSONException {
		// Missing counts become 0; the checkin users count comes from checkin_users_num.
		VenueSummary venueSummary = new VenueSummary();
		JSONObject venueSummaryJson = new JSONObject(jsonString);
		venueSummary.setNumCheckinUsers(getInt(venueSummaryJson, "checkin_users_num"));
		venueSummary.setNumCheckins(getInt(venueSummaryJson, "num_checkins"));
		venueSummary.setNumPhotos(getInt(venueSummaryJson, "num_photos"));
		venueSummary.setNumSchedules(getInt(venueSummaryJson, "num_schedules"));
		venueSummary.setNumTips(getInt(venueSummaryJson, "num_tips"));
		return venueSummary;
	}
	
	/**
	 * Reads a tip on a venue. user is required and read with getJSONObject; its avatar sizes come
	 * from separate keys. num_favorites becomes favorites and num_comments the comment count.
	 */
	public static VenueTip toVenueTip(String jsonString) throws JSONException {
		VenueTip venueTip = new VenueTip();
		User user = new User();
		JSONObject timelineJson = new JSONObject(jsonString);
		// user is read before anything else, so a missing user throws before any field is set.
		JSONObject userJson = timelineJson.getJSONObject("user");
		venueTip.setId(getString(timelineJson, "id"));
		venueTip.setBody(getString(timelineJson, "body"));
		venueTip.setFavorites(getInt(timelineJson, "num_favorites"));
		venueTip.setCreatedOn(getString(timelineJson, "created_on"));
		venueTip.setCommentCount(getInt(timelineJson, "num_comments"));
		venueTip.setClientType(getString(timelineJson, "client_type"));
		venueTip.setIsFavorite(getBoolean(timelineJson, "is_favorite"));
		venueTip.setGreat(getBoolean(timelineJson, "is_great"));
		venueTip.setLike(getBoolean(timelineJson, "is_like"));
		venueTip.setLikeCount(getInt(timelineJson, "num_likes"));
		venueTip.setLike_type(LikeType.changeToLikeType(getInt(timelineJson, "like_type")));
		venueTip.setLink(getString(timelineJson, "link"));
		
		Photo photo = new Photo();
		if(!TextUtils.isEmpty(getString(timelineJson, "photo"))){
			JSONObject photoJso = new JSONObject(getString(timelineJson, "photo"));
			photo.setUrl(getString(photoJso, "url"));
			photo.setColor(getString(photoJso, "color"));
			photo.setId(getString(photoJso, "id"));
		}
		
		venueTip.setPhoto(photo);
		user.setId(getString(userJson, "id"));
		user.setName(getString(userJson, "name"));
		user.setNick(getString(userJson, "nick"));
		user.setCity(getString(userJson, "city"));
		user.setAvatar(getString(userJson, "avatar"));
		user.setAvatarSmall(getString(userJson, "avatar_small"));
		user.setAvatarThumb(getString(userJson, "avatar_thumb"));
		venueTip.setUser(user);
		return venueTip;
	}

	
	/**
	 * Sends the version code as a number and show_guide as "1".
	 */
	public static  JSONArray toVerifyCredentialsJsonArrayString(int versionCode) throws JSONException {
		JSONArray _array = new JSONArray();
		JSONObject _obj = new JSONObject();

		_obj.put("ver", versionCode);
		_obj.put("show_guide", "1");
		_array.put("/account/verify_credentials");
		_array.put(_obj);

		return _array;
	}
	
	/**
	 * Builds two entries: the user's venue lists, then the user's schedule count (count 0, apiver
	 * 3).
	 */
	public static  String  toVenueListListJsonString(String user_id, int count, int page ,String ref) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		JSONArray arrayChildVenueListList = toVenueListListJsonArrayString(user_id,"","",count,page,ref);
		array.put(arrayChildVenueListList);
		
		JSONArray arrayChildStatusesListSchedule = toStatusesListScheduleArrayString(user_id,"");
		array.put(arrayChildStatusesListSchedule);
		
		
		return array.toString();
	}
	
	/**
	 * Builds two entries: the user's venue lists, then the lists the user has saved as favourites,
	 * with the same count and page.
	 */
	public static  String  toVenueListJsonString(String user_id, int count, int page ,String ref) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		JSONArray arrayChildVenueListList = toVenueListListJsonArrayString(user_id,"","",count,page,ref);
		array.put(arrayChildVenueListList);
		
		JSONArray arrayChildStatusesListSchedule = toVenueListFavListJsonArrayString(user_id,count,page);
		array.put(arrayChildStatusesListSchedule);
		
		
		return array.toString();
	}
	
	/**
	 * Builds three entries: venue lists for the user, filtered by guid and add_guid, then the
	 * user's schedule count, then the schedule count for add_guid alone.
	 */
	public static  String  toVenueListListJsonString(String user_id,String guid,String add_guid, int count, int page ,String ref) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		JSONArray arrayChildVenueListList = toVenueListListJsonArrayString(user_id,guid,add_guid,count,page,ref);
		array.put(arrayChildVenueListList);
		
		JSONArray arrayChildStatusesListSchedule = toStatusesListScheduleArrayString(user_id,"");
		array.put(arrayChildStatusesListSchedule);
		
		// This third entry adds add_guid as the guid filter, so its reply counts only schedules
		// for that venue.
		arrayChildStatusesListSchedule = toStatusesListScheduleArrayString(user_id,add_guid);
		array.put(arrayChildStatusesListSchedule);
		
		return array.toString();
	}
	
	/**
	 * Builds one entry for the user's favourite venue lists.
	 */
	public static  String  toVenueListFavListJsonString(String user_id, int count, int page) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		
		JSONArray arrayChildVenueListList = toVenueListFavListJsonArrayString(user_id,count,page);
		array.put(arrayChildVenueListList);
		
		
		return array.toString();
	}
	
	
	
	/**
	 * Builds one entry for the venue lists that contain this venue.
	 */
	public static  String  toVenueListGuidListJsonString(String guid, int count, int page ,String ref) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		JSONArray arrayChildVenueListList = toVenueListListJsonArrayString("",guid,"",count,page,ref);
		array.put(arrayChildVenueListList);
		
		
		
		return array.toString();
	}
	
	/**
	 * Builds one entry for recommended venue lists.
	 */
	public static  String  toVenueListRecommendedListJsonString(int count, int page) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		JSONArray arrayChildVenueListList = toVenueListRecommendedJsonArray(count,page);
		array.put(arrayChildVenueListList);
		
		
		
		return array.toString();
	}
	
	
	
	
	/**
	 * user_id, guid, add_guid and ref are sent only when non-empty, count when zero or more, and
	 * page when positive. Example: ("", "g1", "", 3, 1, "") gives
	 * {"guid":"g1","count":3,"page":1,"apiver":…}.
	 */
	public static  JSONArray toVenueListListJsonArrayString(String user_id, String guid,String add_guid, int count, int page ,String ref) throws JSONException {
		JSONArray _array = new JSONArray();
		JSONObject _obj = new JSONObject();

		if(!TextUtils.isEmpty(user_id)){
			_obj.put("user_id", user_id);
		}
		
		if(!TextUtils.isEmpty(guid)){
			_obj.put("guid", guid);
		}
		if(!TextUtils.isEmpty(add_guid)){
			_obj.put("add_guid", add_guid);
		}
		
		// count 0 is sent, while page 0 is left out.
		if(count>=0){
			_obj.put("count", count);
		}
		if(page>0){
			_obj.put("page", page);
		}
		if(!TextUtils.isEmpty(ref)){
			_obj.put("ref", ref);
		}
		_obj.put("apiver", "20121018");
		_array.put("/venuelist/list");
		_array.put(_obj);

		return _array;
	}
	
	
	/**
	 * count is sent when zero or more and page only when positive; apiver is fixed.
	 */
	public static  JSONArray toVenueListRecommendedJsonArray(int count, int page) throws JSONException {
		JSONArray _array = new JSONArray();
		JSONObject _obj = new JSONObject();
		
		if(count>=0){
			_obj.put("count", count);
		}
		if(page>0){
			_obj.put("page", page);
		}
		
		_obj.put("apiver", "20121018");
		
		_array.put("/recommend/venuelists");
		_array.put(_obj);

		return _array;
	}
	
	
	/**
	 * user_id is sent when non-empty, count when zero or more, and page only when positive.
	 */
	public static  JSONArray toVenueListFavListJsonArrayString(String user_id,  int count, int page) throws JSONException {
		JSONArray _array = new JSONArray();
		JSONObject _obj = new JSONObject();

		if(!TextUtils.isEmpty(user_id)){
			_obj.put("user_id", user_id);
		}
		
		if(count>=0){
			_obj.put("count", count);
		}
		if(page>0){
			_obj.put("page", page);
		}
		_obj.put("apiver", "20121008");
		_array.put("/venuelist/fav_list");
		_array.put(_obj);

		return _array;
	}
	
	
	/**
	 * count is always 0, and callers read only the num_items of the reply; see
	 * toScheduleNumFromStatusesList.
	 */
	public static  JSONArray toStatusesListScheduleArrayString(String user_id,String add_id) throws JSONException {
		JSONArray _array = new JSONArray();
		JSONObject _obj = new JSONObject();

		if(!TextUtils.isEmpty(user_id)){
			_obj.put("user_id", user_id);
		}
		if(!TextUtils.isEmpty(add_id)){
			_obj.put("guid", add_id);
		}
		_obj.put("apiver", 3);
		_obj.put("type","schedule");
		// type is fixed to "schedule"; apiver and count go in as numbers.
		_obj.put("count", 0);
		_array.put("/statuses/list");
		_array.put(_obj);

		return _array;
	}
	
	
	/**
	 * Returns num_items, or 0 when it is missing.
	 */
	public static int toScheduleNumFromStatusesList(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		return getInt(json, "num_items") ;
	}
	
	
	/**
	 * Only logs how many items there are; nothing is returned or stored.
	 */
	public static void toScheuduleGUID(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		JSONArray itemsArray = json.getJSONArray("items");
		
		logger.d("@ schedule item size : " + itemsArray.length());
	}
	
	/**
	 * The items array is required. Each element is read by the JSONObject overload of toVenueList,
	 * which never returns null, so every element is kept.
	 */
	public static VenueListItemsList toVenueListItemsList(String jsonString) throws JSONException {
		JSONObject listJson = new JSONObject(jsonString);
		
		VenueListItemsList list = new VenueListItemsList();
		list.setHas_more(getBoolean(listJson, "has_more"));
		list.setNum_items(getInt(listJson, "num_items"));
		List<VenueList> itemsList = new ArrayList<VenueList>();
		JSONArray itemsArray = listJson.getJSONArray("items");
		if(itemsArray!=null){
			for(int x=0; x<itemsArray.length(); x++){
				// getJSONObject throws when an element is not an object.
				VenueList listA = toVenueList(itemsArray.getJSONObject(x));
				if(listA!=null){
					itemsList.add(listA);
				}
				
			}
		}
		list.setItems(itemsList);
		
		
		return list;
	}
	
	/**
	 * Converts the recommended form into the plain list form. Venue lists are kept in order,
	 * has_more is set to false, and num_items counts every recommended entry, including any
	 * without a venue list.
	 */
	public static VenueListItemsList toVenuelistItemsListFromRecommendedString(String jsonString) throws JSONException {
		
		List<VenueListRecommendedItem> list = toVenueListRecommendedList(jsonString);
		
		VenueListItemsList result = new VenueListItemsList();
		
		if(list!=null){
			List<VenueList> result_list = new ArrayList<VenueList>();
			for(VenueListRecommendedItem item: list){
				if(item.getVenuelist()!=null)
					result_list.add(item.getVenuelist());
			}
			result.setItems(result_list);
			result.setHas_more(false);
			// num_items counts the recommended entries, not the venue lists added.
			result.setNum_items(list.size());
		}
		
		return result;
	}
	
	
	
	
	/**
	 * The items array is required; each element is parsed by toVenueListRecommendedItem.
	 */
	public static List<VenueListRecommendedItem> toVenueListRecommendedList(String jsonString) throws JSONException {
		JSONObject listJson = new JSONObject(jsonString);
		
		JSONArray itemsArray = listJson.getJSONArray("items");
		List<VenueListRecommendedItem> items = new ArrayList<VenueListRecommendedItem>();
		for(int x=0; x<itemsArray.length(); x++){
			items.add(toVenueListRecommendedItem(itemsArray.getString(x)));
		}
		return items;
	}
	
	
	
	
	
	
	
	
	/**
	 * Reads one recommended entry: body, city, created_on, the required venuelist object, and an
	 * optional photo that carries only its url.
	 */
	public static VenueListRecommendedItem toVenueListRecommendedItem(String jsonString) throws JSONException {
		JSONObject listJson = new JSONObject(jsonString);
		VenueListRecommendedItem list = new VenueListRecommendedItem();

		list.setBody(getString(listJson, "body"));
		list.setCity(getString(listJson, "city"));
		list.setCreated_on(getString(listJson, "created_on"));
		// venuelist is required, because getJSONObject is used.
		JSONObject venuelistObject = listJson.getJSONObject("venuelist");
		list.setVenuelist(toVenueList(venuelistObject));
		
		if(listJson.optJSONObject("photo")!=null){
			JSONObject photoObject = listJson.getJSONObject("photo");
			Photo photo = new Photo();
			photo.setUrl(getString(photoObject, "url"));
			list.setPhoto(photo);
		}
		
		return list;
	}
	
	
	
	/**
	 * A null object gives a blank VenueList. location_added becomes alreadyAdded. photo and user
	 * are always set, blank when absent.
	 */
	public static VenueList toVenueList(JSONObject listJson) throws JSONException {
		VenueList list = new VenueList();
		
		if(listJson!=null){
			list.setTitle(getString(listJson, "title"));
			list.setBody(getString(listJson, "body"));
			list.setCreated_on(getString(listJson, "created_on"));
			list.setFav_num(getInt(listJson, "fav_num"));
			list.setId(getString(listJson, "id"));
			list.setModified_on(getString(listJson, "modified_on"));
			list.setNum_items(getInt(listJson, "num_items"));
			// location_added defaults to false when missing.
			list.setAlreadyAdded(getBoolean(listJson,"location_added"));
			
			Photo photo = new Photo();
			if(!TextUtils.isEmpty(getString(listJson, "photo"))){
				JSONObject photoJson = new JSONObject(getString(listJson, "photo"));
				photo.setUrl(getString(photoJson, "url"));
				photo.setColor(getString(photoJson, "color"));
				photo.setId(getString(photoJson, "id"));
			}
			list.setPhoto(photo);
			
			StatusesListItemV2.User user = new StatusesListItemV2.User();
			if(!TextUtils.isEmpty(getString(listJson, "user"))){
				JSONObject userJson = new JSONObject(getString(listJson, "user"));
				user.setNick(getString(userJson, "nick"));
				user.setId(getString(userJson, "id"));
				user.setAvatar(getString(userJson, "avatar"));
			}
			list.setUser(user);
		}
		
		return list;
	}
	
	
	/**
	 * Deprecated. user is parsed without a presence test, so it must be present; id is read as an
	 * int.
	 */
	@Deprecated
	public static VenueSchedule toVeuneSchedule(String jsonString) throws JSONException {
		VenueSchedule venueSchedule = new VenueSchedule();
		JSONObject venueScheduleJson = new JSONObject(jsonString);
		JSONObject userJsonObject = new JSONObject(getString(venueScheduleJson,"user"));
		
		venueSchedule.setAvatar(getString(userJsonObject, "avatar"));
		venueSchedule.setAvatarSmall(getString(userJsonObject, "avatar_small"));
		venueSchedule.setAvatarThumb(getString(userJsonObject, "avatar_thumb"));
		venueSchedule.setCreatedOn(getString(venueScheduleJson, "created_on"));
		venueSchedule.setId(getInt(venueScheduleJson, "id"));
		venueSchedule.setUid(getString(userJsonObject, "id"));
		venueSchedule.setName(getString(userJsonObject, "name"));
		venueSchedule.setNick(getString(userJsonObject, "nick"));
		venueSchedule.setPostBody(getString(venueScheduleJson, "body"));
		venueSchedule.setType(getString(venueScheduleJson, "type"));
	
		
		return venueSchedule;
	}
	
	
	/**
	 * Deprecated. items is required; each element is parsed by toVeuneSchedule.
	 */
	@Deprecated
	public static List<VenueSchedule> toVeuneScheduleList(String jsonString) throws JSONException {
		List<VenueSchedule> scheduleList = new ArrayList<VenueSchedule>();
		JSONObject json = new JSONObject(jsonString);
		JSONArray array = new JSONArray(getString(json, "items"));
		for (int i = 0; i < array.length(); i++) {
			scheduleList.add(toVeuneSchedule(array.getString(i)));
		}
		return scheduleList;
	}
	
	
	
	/**
	 * 解析区域信息
	 * 
	 * @param jsonString JSON字符串
	 * @return Zone JSON对象
	 * @throws JSONException
	 */
	public static Zone toZone(String jsonString) throws JSONException {
		// categories and popular_locations are both parsed without a presence test, so both must
		// be arrays.
		Zone zone = new Zone();
		JSONObject zoneJson = new JSONObject(jsonString);
		
		zone.setAddr(getString(zoneJson, "addr"));
		zone.setCity(getString(zoneJson, "city"));
		zone.setId(getString(zoneJson, "id"));
		zone.setName(getString(zoneJson, "name"));
		
		List<Zone.Category> listZE = new ArrayList<Zone.Category>();
		// Each category is read by toZoneCategory.
		JSONArray array = new JSONArray(getString(zoneJson, "categories"));
		for (int i = 0; i < array.length(); i++) {
			listZE.add(toZoneCategory(array.getString(i)));
		}
		zone.setCategories(listZE);
		
		List<Zone.PopularLocation> listZP = new ArrayList<Zone.PopularLocation>();
		// Each popular location's nested location is read in the zone form.
		JSONArray array1 = new JSONArray(getString(zoneJson, "popular_locations"));
		for (int i = 0; i < array1.length(); i++) {
			listZP.add(toZonePopularLocation(array1.getString(i)));
		}
		zone.setPopularLocations(listZP);
		return zone;
	}

	/**
	 * 解析区域的地点分类
	 * 
	 * @param jsonString JSON字符串
	 * @return Zone.Category JSON对象
	 * @throws JSONException
	 */
	public static Zone.Category toZoneCategory(String jsonString) throws JSONException {
		// num_locations defaults to 0.
		Zone.Category zc = new Zone.Category();
		JSONObject zcJson = new JSONObject(jsonString);
		zc.setId(getString(zcJson, "id"));
		zc.setName(getString(zcJson, "name"));
		zc.setNum_locations(getInt(zcJson, "num_locations")); 
		return zc;
	}
	
	/**
	 * items is required; each location is read in the zone form.
	 */
	public static ZoneCategoryVenues toZoneCategoryVenues(String jsonString) throws JSONException {
		ZoneCategoryVenues zoneCV = new ZoneCategoryVenues();
		JSONObject zoneCVJson = new JSONObject(jsonString);
		zoneCV.setNumItems(getInt(zoneCVJson, "num_items"));
		
		List<Location> listZE = new ArrayList<Location>();
		JSONArray array = new JSONArray(getString(zoneCVJson, "items"));
		for (int i = 0; i < array.length(); i++) {
			listZE.add(toLocationFromZone(array.getString(i)));
		}
		zoneCV.setLocations(listZE);
		
		return zoneCV;
	}

	/**
	 * 解析区域的最受欢迎地点
	 * 
	 * @param jsonString JSON字符串
	 * @return PopularLocation JSON对象
	 * @throws JSONException
	 */
	public static Zone.PopularLocation toZonePopularLocation(String jsonString) throws JSONException {
		// location is required and read in the zone form; num_checkins defaults to 0.
		Zone.PopularLocation zc = new Zone.PopularLocation();
		JSONObject zcJson = new JSONObject(jsonString);
		zc.setNumCheckins(getInt(zcJson, "num_checkins"));
		zc.setLocation(toLocationFromZone(getString(zcJson, "location")));
		return zc;
	}
	
	
	


	/**
	 * Private only for the exact text "C". null, "" and any other code give false; for example,
	 * "c" gives false.
	 */
	private static boolean TypeOfToPrivate(String typeOf) {
		return !TextUtils.isEmpty(typeOf) && typeOf.equals("C") ? true : false;
	}
	
	
	/**
	 * Builds four entries in order: the user's profile with extra_info 1, the city list, the badge
	 * detail for badgeID, and the mobile binding state.
	 */
	public static  String  userInfoEditJsonString(String user_id,int source,String badgeID) throws JSONException {
		
		JSONArray array = new JSONArray();
		
		// extra_info 1 asks the profile request to include extra_info.
		JSONArray arrayChild = toUsersShowJsonArray(user_id,source,1);
		array.put(arrayChild);
		
		
		JSONArray arrayChildCityList = toCityListJsonArray();
		array.put(arrayChildCityList);
		
		
		
		JSONArray arrayChildBadgeDetail = toBadgesShowJsonArray(user_id,badgeID);
		array.put(arrayChildBadgeDetail);
		
		
		JSONArray arrayChildAccountBindInfo = toAccountBindInfoJsonArray();
		array.put(arrayChildAccountBindInfo);
		
		
		return array.toString();
	}
	
	
	
	/**
	 * Builds the profile batch used for newer accounts, in this order: profile; friend list (page
	 * 1, count 0); three schedules; three tips; badges at apiver 3; privacy; tag-related photos;
	 * common friends when requested; five venue lists; five favourite lists.
	 */
	public static String userSummaryNewbieJsonString(String user_id,
			int source, int num_photo_limit, int apiver,
			boolean showCommonFriends) throws JSONException {
		JSONArray array = new JSONArray();

		JSONArray arrayChildUserShow = toUsersShowJsonArray(user_id, source, apiver);
		array.put(arrayChildUserShow);

		// count 0 is sent, so the reply gives the friend total; page 1 is sent as a number.
		JSONArray arrayChildFriendsList = toFriendListJsonArray(user_id, 1, 0, "20121213", "");
		array.put(arrayChildFriendsList);
		

		// Null guid, sort and distinct are left out by putValidParam, and time 0 is left out too.
		JSONArray arrayChildStatusesListSchedule = toStatusesListV2JsonArray(null, user_id, "3", "schedule", "all", null, 0, null);
		array.put(arrayChildStatusesListSchedule);
		
		JSONArray arrayChildStatusesListTip = toStatusesListV2JsonArray(null, user_id, "3", "tip", "all", null, 0, null);
		array.put(arrayChildStatusesListTip);
		
		JSONArray arrayChildBadges = toBadgesListJsonString(null, 0, user_id, 3, "badge,surprise,mayor");
		array.put(arrayChildBadges);
		
		// 获取用户 "隐私和安全" 相关
		JSONArray arrayChildPrivacy = toAccountPrivacyJsonArray(user_id);
		array.put(arrayChildPrivacy);
		
		//判断是否需要tags我的信息、相关朋友、tips、照片
		JSONArray arrayChildUserTaggedRelated = toUserTaggedRelatedJsonArray(user_id);
		array.put(arrayChildUserTaggedRelated);
		
		//添加单独的共同朋友接口
		if(showCommonFriends){
			// Page 0 leaves the page out; count is 5.
			JSONArray arrayFriendsCommon = toFriendsCommonJsonArray(user_id, 0, 5);
			array.put(arrayFriendsCommon);
		}
		// Page 0 is left out, while count 5 is sent.
		JSONArray arrayChildVenueListList = toVenueListListJsonArrayString(user_id,"","",5,0,"");
		array.put(arrayChildVenueListList);
		
		JSONArray arrayChildStatusesListSchedule2 = toVenueListFavListJsonArrayString(user_id,5,0);
		array.put(arrayChildStatusesListSchedule2);
		
		return array.toString();
	}
	
	/**
	 * Builds the profile batch in this order: profile; counts; first page of num_photo_limit
	 * photos; privacy; three check-ins; tag-related photos; deal counts; common friends when
	 * requested; five venue lists; five favourite lists.
	 */
	public static String userSummaryJsonString(String user_id,int source, int num_photo_limit, int apiver, boolean showCommonFriends ) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		JSONArray arrayChildUserShow = toUsersShowJsonArray(user_id,source,apiver);
		array.put(arrayChildUserShow);
		
		JSONArray arrayChildUserCount = toUsersCountsJsonArray(user_id);
		array.put(arrayChildUserCount);
		
		// Page 1 and num_photo_limit are sent as text.
		JSONArray arrayChildAlbumUsers = toUsersAlbumJsonArray(user_id,1,num_photo_limit);
		array.put(arrayChildAlbumUsers);
		
		// 获取用户 "隐私和安全" 相关
		JSONArray arrayChildPrivacy = toAccountPrivacyJsonArray(user_id);
		array.put(arrayChildPrivacy);
		
		JSONArray arrayChildStatusesList = toStatusesListV2JsonArray(null,user_id,"3","checkin","all",null,0, null);
		array.put(arrayChildStatusesList);
		
		//判断是否需要tags我的信息、相关朋友、tips、照片
		JSONArray arrayChildUserTaggedRelated = toUserTaggedRelatedJsonArray(user_id);
		array.put(arrayChildUserTaggedRelated);
		
		//判断是否需要优惠券的个数
		JSONArray arrayChildDealCounts = toUserDealCountsJsonArray(0,0);
		// Both page and count go in as 0 numbers; see toUserDealCounts for reading the reply.
		array.put(arrayChildDealCounts);
		
		//添加单独的共同朋友接口
		if(showCommonFriends){
			JSONArray arrayFriendsCommon = toFriendsCommonJsonArray(user_id, 0, 5);
			array.put(arrayFriendsCommon);
		}
		JSONArray arrayChildVenueListList = toVenueListListJsonArrayString(user_id,"","",5,0,"");
		array.put(arrayChildVenueListList);
		
		JSONArray arrayChildStatusesListSchedule = toVenueListFavListJsonArrayString(user_id,5,0);
		array.put(arrayChildStatusesListSchedule);
		
		return array.toString();
	}

    // Venue
    public static String venueAddJsonArray() throws JSONException {
        // Builds two entries for adding a venue: the city list, then the category tree.
        JSONArray array = new JSONArray();
        array.put(toLbsCityListJsonString());
        array.put(toCategoryShowJsonString());
        return array.toString();
    }

    /**
     * Builds two entries: the edit request, then the venue type.
     */
    public static String venueModifyJsonString(String guid, String name, String addr, String tel, String city, boolean wrongMap,
            String type) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toLocationModifyJsonArray(guid, name, addr, tel, city, wrongMap));
        array.put(toLocationSaveTypeJsonArray(guid, type));
        return array.toString();
    }

    /**
     * Adds a third entry that sends lat, lon, city, and the name as the query q.
     */
    public static String venueModifyJsonString(String guid, String name, String addr, String tel, String city, boolean wrongMap,
            String type, String lat, String lon) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(toLocationModifyJsonArray(guid, name, addr, tel, city, wrongMap));
        array.put(toLocationSaveTypeJsonArray(guid, type));
        // The name is sent as q in the merge entry.
        array.put(toLocationMergeJsonArray(lat, lon, city, name));
        return array.toString();
    }

    // 用于生成获取最近10个用户，最近10个朋友，最近10个其他人列表
    public static String venueRecentJsonString(String guid, int showRanking) throws JSONException {
        // All three lists ask for 10 check-ins each, for friends, network friends and non-friends,
        // in that order.
        JSONArray array = new JSONArray();
        array.put(toStatusesListJsonArray(guid, "10", "friend", "checkin", 0, null));
        array.put(toStatusesListJsonArray(guid, "10", "sns_friend", "checkin", 0, null));
        array.put(toStatusesListJsonArray(guid, "10", "not_friend", "checkin", 0, null));
        // 添加排行榜
        if (showRanking == 1) {
            // Only the exact value 1 adds the ranking entry.
            array.put(doLocationsRankingJsonArray(guid));
        }
        return array.toString();
    }

    /**
     * The checked-in venue id is preferred over the current one for the badge and venue entries,
     * while the loyalty entries always use the current venue. needBadge is a Boolean and is
     * unboxed, so it must be non-null.
     */
    public static String venueSummaryAfterJsonArray(String venueIdCurrent, String uid, String venueIdChecked, Boolean needBadge,
            boolean needVenue, boolean needCard) throws JSONException {
        // 将subJason添加到JSONArray中
        JSONArray array = new JSONArray();
        // 自动徽章显示
        if (needBadge) {
            // An empty venueIdChecked falls back to venueIdCurrent.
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
            // The loyalty card entry comes before the owner verification entry, and both use the
            // current venue.
            array.put(toLoyaltyCardJsonString(venueIdCurrent));
            array.put(toOwnerVerificaionJsonString(venueIdCurrent));
        }

        return array.toString();
    }

    /**
     * Builds the venue page batch in a fixed order: counts; five recent check-ins; four photos;
     * owner verification; ads; two top tips sorted by score; five friend check-ins; recent
     * check-ins; three venue lists; placeholder; and the venue's details last, only when
     * updateVenue is true.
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
        // count "0" with time 7200 limits this list to the recent window; time is sent as text.
        array.put(toStatusesListV2JsonArray(venueId, null, "0", "checkin", "all", null, 7200, "user"));
        array.put(toVenueListListJsonArrayString("", venueId, "", 3, 1, ""));
        array.put(toGetPlaceHolder(venueId));
        if (updateVenue) {
            array.put(toVenueShowJsonArray(venueId));
        }
        return array.toString();

    }

    /**
     * Builds the placeholder entry for one guid, returned as Object so it fits JSONArray.put.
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
        // Empty or null input gives an empty list. Otherwise items is required, and each city's id
        // and name are read with the library getString, so both must exist.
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
                currentCity.setId(obj.getString("id"));
                currentCity.setName(obj.getString("name"));
                hotCities.add(currentCity);
            }
        }
        return hotCities;
    }

    /**
     * Builds the /lbs/hot_spots entry for one city id.
     */
    private static JSONArray toHotSpotsJsonArray(String city) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("city", city);
        arrayChild.put("/lbs/hot_spots");
        arrayChild.put(obj);
        return arrayChild;
    }

    /**
     * A null list gives null rather than "[]"; an empty list gives "[]". Each city adds one
     * hot-spots entry keyed by its id.
     */
    public static String hotspotsJsonString(List<Region.City> citiesList) throws JSONException {
        JSONArray array = new JSONArray();
        String result = null;
        // Callers must handle a null result when they pass no list.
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
        // Reads an uploaded photo's colour, token and url. size is optional; when present it must
        // be an array of at least two ints, written into the photo's size array.
        JSONObject json = new JSONObject(jsonString);
        PhotoUpload photo = new PhotoUpload();
        photo.setColor(getString(json, "color"));
        photo.setToken(getString(json, "token"));
        photo.setUrl(getString(json, "url"));
        if (!TextUtils.isEmpty(getString(json, "size"))) {
            JSONArray sizeArray = json.getJSONArray("size");
            photo.getSize()[0] = sizeArray.getInt(0);
            photo.getSize()[1] = sizeArray.getInt(1);
        }
        return photo;
    }

    /**
     * Returns the url, or null when it is missing.
     */
    public static String toPhotoUploadUrl(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        return getString(json, "url");
    }

    // sina
    public static SinaLoginBack toSinaLoginBack(String jsonString) throws JSONException {
        // Copies city, sync_id, name and avatar as text.
        JSONObject sinaJson = new JSONObject(jsonString);
        SinaLoginBack mSinaLoginBack = new SinaLoginBack();
        mSinaLoginBack.setCity(getString(sinaJson, "city"));
        mSinaLoginBack.setSync_id(getString(sinaJson, "sync_id"));
        mSinaLoginBack.setName(getString(sinaJson, "name"));
        mSinaLoginBack.setAvatar(getString(sinaJson, "avatar"));
        return mSinaLoginBack;
    }

    /**
     * Builds an Authorization from username and password; missing values are passed on as null.
     */
    public static Authorization toAuthorization(String jsonString) throws JSONException {
        JSONObject locationJson = new JSONObject(jsonString);
        String account = getString(locationJson, "username");
        String password = getString(locationJson, "password");
        Authorization mAuthorization = new Authorization(account, password);
        return mAuthorization;
    }

    /**
     * Sends the page size as text and the uid under the guid key.
     */
    private static JSONArray toSuggestedFriendsJsonArray(String uid, int pageSize) throws JSONException {
        JSONArray arrayChild = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("count", String.valueOf(pageSize));
        obj.put("guid", uid);
        arrayChild.put("/friends/suggest");
        arrayChild.put(obj);
        return arrayChild;
    }

    // 推荐好友
    public static SuggestedFriends toSuggestedFriends(String jsonString) throws JSONException {
        // items is required, and each element needs a user object, read for avatar, bio, city,
        // gender, id, flags and nick.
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
        // Deprecated. Each element needs a post object, which in turn needs source, user and photo
        // objects. The post is also parsed as a whole by toStatusesShowApiver20121017. Photo size
        // is optional.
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
        // A missing items value returns null instead of an empty result. Each element is itself
        // the post, and carries a required meta object, whose reason is stored, plus required
        // source, user and photo objects.
        JSONObject jsonObj = new JSONObject(jsonString);
        SuggestedFriendsV2 suggestedFriends = new SuggestedFriendsV2();
        List<SuggestedFriendsV2.Item> list = new ArrayList<SuggestedFriendsV2.Item>();
        SuggestedFriendsV2.Item item;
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
                // The element serves as both the post and the holder of meta, so both are read
                // from one object.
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
        // items is required. type_of letters map to statuses: A available, P pending, U used, E
        // expired, S success, D deleted. Any other letter leaves the status unset, but typeOf is
        // still stored. Example: "U" gives USED.
        JSONObject jsonObj = new JSONObject(jsonString);
        Deals deals = new Deals();
        List<Deals.Deal> dealsList = new ArrayList<Deals.Deal>();
        Deals.Deal deal;
        JSONArray dealsArray = jsonObj.getJSONArray("items");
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
                    // The image URL gets "?style=1&size=300" appended; size, when present, must
                    // hold two ints.
                    deal.setImg_url(getString(objImg, "url") + "?style=1&size=300");
                    JSONArray size = objImg.optJSONArray("size");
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
                // The mapping is checked in a fixed order, and only the exact uppercase letters
                // match.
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
        // A missing items value returns null. Each venue must carry a categories array, parsed
        // without a presence test. geo, when present, is passed to the Venue.Geo constructor.
        JSONObject jsonObj = new JSONObject(jsonString);
        DealVenues dealVenues = new DealVenues();
        List<DealVenues.DealVenue> dealVenueList = new ArrayList<DealVenues.DealVenue>();
        DealVenues.DealVenue dealVenue;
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
                    dealVenue.setGeo(new Venue.Geo(objGeo));
                }

                dealVenue.setId(getString(obj, "id"));

                // VenueCategory
                venueCategoryArray = new JSONArray(getString(obj, "categories"));
                // Each category object is passed straight to the VenueCategory constructor rather
                // than to toVenueCategory.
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
        // Deprecated. The image URL gets "?size=300" appended. version defaults to 0 and type_of
        // is stored as given.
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

	/**
	 * 将json对象的数据转换到奖励对象中
	 * 
	 * @param jsonString
	 * @return
	 * @throws JSONException
	 */
	public static Reward toReward(String jsonString) throws JSONException {
		// Picks the subclass by type: "deal", "badge", "lad" and "tip" each build their own class,
		// and any other type keeps a plain Reward. The common fields are then filled on whichever
		// object was made. Example: type "badge" returns a Badge whose id, title and image are
		// filled below.
		Reward reward = new Reward();
		JSONObject jsonObj = new JSONObject(jsonString);
		String type = getString(jsonObj, "type");

		// type must be present, because equals is called on it.
		if (type.equals("deal")) {// 优惠

			reward = new Deals.Deal();
			((Deal) reward).setStartDate(getString(jsonObj, "start_date"));
			((Deal) reward).setEndDate(getString(jsonObj, "end_date"));
			((Deal) reward).setNumLocations(getInt(jsonObj, "num_locations"));
			((Deal) reward).setUsingRule(getString(jsonObj, "using_rule"));
			String typeOf = getString(jsonObj, "type_of");
			((Deal) reward).setTypeOf(typeOf);

			if ("A".equals(typeOf)) {
				((Deal) reward).setStatus(DealStatus.AVAILABLE);
			} else if ("P".equals(typeOf)) {
				((Deal) reward).setStatus(DealStatus.PENDING);
			} else if ("U".equals(typeOf)) {
				((Deal) reward).setStatus(DealStatus.USED);
			} else if ("E".equals(typeOf)) {
				((Deal) reward).setStatus(DealStatus.EXPIRED);
			}  else if ("S".equals(typeOf)) {
				((Deal) reward).setStatus(DealStatus.SUCCESS);
			}  else if ("D".equals(typeOf)) {
				((Deal) reward).setStatus(DealStatus.DELETED);
			}

		} else if (type.equals("badge")) {// 徽章

			// num_use is stored both as the coupon count and as the number left to use; badgeType
			// is fixed at 0.
			reward = new Badge();
			((Badge) reward).setMessage(getString(jsonObj, "message"));
			((Badge) reward).setCouponNum(getInt(jsonObj, "num_use"));
			((Badge) reward).setIsGot(getBoolean(jsonObj, "is_got"));
			((Badge) reward).setBadgeType(0);

			((Badge) reward).setBrand(getBoolean(jsonObj, "is_brand"));
			((Badge) reward).setCanUse(getBoolean(jsonObj, "can_use"));
			((Badge) reward).setNumLeftToUse(getInt(jsonObj, "num_use"));
			((Badge) reward).setBrandId(getInt(jsonObj, "brand_id"));
			((Badge) reward).setBarCode(getString(jsonObj, "barcode"));
			((Badge) reward).setImgLarge(getString(jsonObj, "img_large"));
			((Badge) reward).setImgSmall(getString(jsonObj, "img_small"));

		} else if (type.equals("lad")) {// 地点相关的弹出投放

			// The popup ad takes its guid from id and its can_share from the reply, defaulting to
			// false.
			reward = new LocationBasedPopupAd();
			((LocationBasedPopupAd) reward).setCanShare(getBoolean(jsonObj, "can_share"));
			((LocationBasedPopupAd) reward).setGuid(getString(jsonObj, "id"));
			
		} else if (type.equals("tip")) { // 用户意见反馈
			
			// The tip's location and user are optional, and only read when present.
			reward = new FeedBackTipMessage();
			((FeedBackTipMessage) reward).setCreatedOn(getString(jsonObj, "created_on"));
			((FeedBackTipMessage) reward).setBody(getString(jsonObj, "body"));
			((FeedBackTipMessage) reward).setNumLike(getInt(jsonObj, "num_likes"));
			((FeedBackTipMessage) reward).setLike(getBoolean(jsonObj, "is_like"));
			((FeedBackTipMessage) reward).setPostId(getString(jsonObj, "id"));
			
			if (!TextUtils.isEmpty(getString(jsonObj, "location"))) {
				JSONObject locationObj = new JSONObject(getString(jsonObj, "location"));
				((FeedBackTipMessage) reward).setLocationGuid(getString(locationObj, "id"));
				((FeedBackTipMessage) reward).setLocationName(getString(locationObj, "name"));
			}
			
			((FeedBackTipMessage) reward).setNumComment(getInt(jsonObj, "num_comments"));
			((FeedBackTipMessage) reward).setHasComment(getBoolean(jsonObj, "has_comment"));
			
			if (!TextUtils.isEmpty(getString(jsonObj, "user"))) {
				JSONObject tipUserObj = new JSONObject(getString(jsonObj, "user"));
				((FeedBackTipMessage) reward).setTipUserId(getString(tipUserObj, "id"));
				((FeedBackTipMessage) reward).setTipUserAvatar(getString(tipUserObj, "avatar"));
				((FeedBackTipMessage) reward).setTipUserNick(getString(tipUserObj, "nick"));
			}

			((FeedBackTipMessage) reward).setFake(getBoolean(jsonObj, "is_fake"));
		
		}

		// These common fields are set on every subclass; id and type are set again for the typed
		// branches.
		reward.setId(getString(jsonObj, "id"));
		reward.setType(getString(jsonObj, "type"));
		reward.setTitle(getString(jsonObj, "title"));
		reward.setDescription(getString(jsonObj, "description"));

		JSONObject objImg = jsonObj.optJSONObject("img");
		if (objImg != null) {
			// img_url gets "?style=1&size=orig" appended, while img_url_orig keeps the bare URL.
			reward.setImg_url(getString(objImg, "url")+"?style=1&size=orig");
			reward.setImg_url_orig(getString(objImg, "url"));

			JSONArray size = objImg.optJSONArray("size");
			int[] result = new int[2];
			if (size != null) {
				result[0] = Integer.valueOf(size.getInt(0));
				result[1] = Integer.valueOf(size.getInt(1));
				reward.setImg_size(result);
			}

			reward.setImg_color(getString(objImg, "color"));
		}

		reward.setPopupType(getString(jsonObj, "popup_type"));
		reward.setUseAnalytic(getBoolean(jsonObj, "use_analytic"));

		JSONObject objLink = jsonObj.optJSONObject("link");
		if (objLink != null) {
			reward.setLink_text(getString(objLink, "text"));
			reward.setLink_value(getString(objLink, "value"));
			reward.setLink_type(getString(objLink, "type"));
		}

		reward.setVersion(getInt(jsonObj, "version"));

		return reward;
	}
	
	/**
	 * 根据type_of解析优惠的使用状态
	 * 
	 * @param jsonString
	 * @return
	 * @throws JSONException
	 */
	public static DealStatus toDealUseResult(String jsonString) throws JSONException {
		// Maps the type_of letter to a status, or to null for any other letter; type_of must be
		// present.
		DealStatus status = null;
		JSONObject jsonObj = new JSONObject(jsonString);

		String typeOf = getString(jsonObj, "type_of");

		if (typeOf.equals("A")) {
			status = DealStatus.AVAILABLE;
		} else if (typeOf.equals("P")) {
			status = DealStatus.PENDING;
		} else if (typeOf.equals("U")) {
			status = DealStatus.USED;
		} else if (typeOf.equals("E")) {
			status = DealStatus.EXPIRED;
		} else if (typeOf.equals("S")) {
			status = DealStatus.SUCCESS;
		} else if (typeOf.equals("D")) {
			status = DealStatus.DELETED;
		} else {
			status = null;
		}

		return status;
	}

	/**
	 * 将json对象转换到彩蛋surprise对象中
	 * 
	 * @param jsonString
	 * @return
	 * @throws JSONException
	 */
	public static Surprise toSurprise(String jsonString) throws JSONException {
		// Copies id, img, message, name, type and can_use; type defaults to 0 and can_use to
		// false.
		Surprise surprise = new Surprise();
		JSONObject jsonObj = new JSONObject(jsonString);
		surprise.setId(getString(jsonObj, "id"));
		surprise.setImg(getString(jsonObj, "img"));
		surprise.setMessage(getString(jsonObj, "message"));
		surprise.setName(getString(jsonObj, "name"));
		surprise.setType(getInt(jsonObj, "type"));
		surprise.setCanuse(getBoolean(jsonObj, "can_use"));

		return surprise;
	}


	/**
	 * 自动更新json解析
	 * 
	 * @param json
	 * @return
	 */
	public static CheckVersionResult getCheckVersionResult(String json, AppCheckVersion appCheckVersion) {
		// Never throws: a JSONException is printed, and the result filled so far is returned. The
		// match flag is computed only when version is a non-empty object, by comparing against an
		// AppCheckVersion built from it.
		CheckVersionResult result = new CheckVersionResult();
		try {
			JSONObject jObject = new JSONObject(json);
			result.setUid(JsonUtil.getString(jObject, "uid"));
			result.setNextTime(getInt(jObject, "nexttime"));
			result.setInterval(getInt(jObject, "interval"));
			result.setMax_time(getInt(jObject, "max_times"));
			logger.d("json update");
			if (jObject.has("version")) {
				logger.d("json update has version: ");
				JSONObject jsonObject = jObject.getJSONObject("version");
				logger.d("json update length "+jsonObject.length());
				result.setAction(JsonUtil.getString(jsonObject, "action"));
				result.setData(JsonUtil.getString(jsonObject, "data"));
				result.setApp_name(JsonUtil.getString(jsonObject, "app_name"));
				result.setImportance(JsonUtil.getString(jsonObject, "importance"));
				result.setTime_build(JsonUtil.getString(jsonObject, "time_build"));
				result.setDetail(JsonUtil.getString(jsonObject, "detail"));
				result.setVersionCode(JsonUtil.getString(jsonObject, "versionCode"));
				// An empty version object gives a match of false without building an
				// AppCheckVersion.
				if(jsonObject.length()>0){
					logger.d("match");
					result.setMacth(appCheckVersion.matches(new AppCheckVersion(jsonObject)));
				}else{
					result.setMacth(false);
				}
				   
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static EventsList showStarbucksList(String json) {
		// Never throws: any exception ends the loop and is printed, and the list is returned with
		// its items unset. Each element must be a JSON object, because of the cast. Only id,
		// created_on, user and location are read.
		EventsList eventsList = new EventsList();
		List<EventsList.Event> items = new ArrayList<EventsList.Event>();
		JSONArray array;
		try {
			array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// A non-object element makes the cast fail, which the catch handles by abandoning
				// the list.
				JSONObject evObject = (JSONObject) array.get(i);
				EventsList.Event event = new EventsList.Event();
				event.setId(getString(evObject, "id"));
				event.setCreatedOn(getString(evObject, "created_on"));

				if (!TextUtils.isEmpty(getString(evObject, "user"))) {
					User user = toUserApiverV4(getString(evObject, "user"));
					event.setUser(user);
				}

				Event.Location location = new Event.Location();
				if (!TextUtils.isEmpty(getString(evObject, "location"))) {
					JSONObject locatoinJson = new JSONObject(getString(evObject, "location"));
					location.setGuid(getString(locatoinJson, "id"));
					location.setName(getString(locatoinJson, "name"));
				}
				event.setLocation(location);
				items.add(event);
			}
			eventsList.setItems(items);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return eventsList;
	}

	/**
	 * 天气信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public static SunshineWeather toSunshineWeather(String jsonString, Calendar ca) {
		// Returns null when current_observation or display_location is missing. Any of the seven
		// required fields missing throws JSONException; that is printed, and an empty
		// SunshineWeather is returned, because the setters run only after all the reads.
		SunshineWeather weather = null;

		try {
			JSONObject rOjb = new JSONObject(jsonString);
			
			JSONObject current_observationObj = rOjb.optJSONObject("current_observation");
			if (current_observationObj == null) {
				return null;
			}

			JSONObject display_locationObj = current_observationObj.optJSONObject("display_location");
			if (display_locationObj == null) {
				return null;
			}

			weather = new SunshineWeather();
			// The library getString is used, so each of these seven fields must exist; it never
			// returns null, which makes the null checks below only guard empty text.
			String full = display_locationObj.getString("full");
			String city = display_locationObj.getString("city");
			String state = display_locationObj.getString("state");
			String countryId = display_locationObj.getString("country_iso3166");
			String currentTime = current_observationObj.getString("local_time_rfc822");
			String temp_c = current_observationObj.getString("temp_c");
			String UV = current_observationObj.getString("UV");

			if (full == null || full.equals("")) {
				full = "-";
			}
			weather.setFull(full);

			if (state == null || state.equals("")) {
				state = "-";
			}
			weather.setState(state);

			if (city == null || city.equals("")) {
				city = "-";
			}
			weather.setCity(city);

			if (currentTime == null || currentTime.equals("")) {
				currentTime = "-";
			} else {
				// Takes the clock from the tail of an RFC 822 time, whose last 14 characters are
				// "HH:MM:SS +ZZZZ". Example: "…14:35:10 +0800" gives "14:35". The text must be at
				// least 14 characters long.
				currentTime = currentTime.substring(currentTime.length() - 14, currentTime.length() - 9);
			}

			weather.setCurrentTime(currentTime);

			if (temp_c == null) {
				temp_c = "-";
			}

			weather.setTempC(temp_c);

			if (UV == null) {
				UV = "";
			}

			// 没有有效的UV值时用估算值代替
			if (UV.startsWith("-") || UV.startsWith("0")) {
				weather.setUVI(makeUV(UV, ca));
			} else {
				weather.setUVI(UV);
			}

			if (countryId == null || countryId.equals("")) {
				countryId = "";
			}

			weather.setCountryId(countryId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return weather;
	}

	/**
	 * Estimates a UV index. null gives "", and 19:00 to 05:59 gives "0". Otherwise the value
	 * depends on Calendar.MONTH, which is zero-based: 4 (May) gives 6–8, 5 (June) 7–10 and 6
	 * (July) 8–10, each picked at random; other months give "-".
	 */
	private static String makeUV(String uvStr, Calendar ca) {
		String uv = "";

		if (uvStr == null) {
			uv = "";
			return uv;
		}

		// Calendar.MONTH counts from 0, so the case labels 4, 5 and 6 are the fifth to seventh
		// months.
		int month = ca.get(Calendar.MONTH);
		int hour = ca.get(Calendar.HOUR_OF_DAY);
		// Hours 19 to 23 and 0 to 5 give "0"; hours 6 to 18 use the month table.
		if ((hour >= 19 && hour <= 23) || (hour >= 0 && hour <= 5)) {
			uv = "0";
		} else {
			switch (month) {
				case 4:
					// random*10 lies in [0,10); taking it modulo 3 and truncating gives 0, 1 or 2,
					// so the result is 6, 7 or 8. Example: random 0.47 gives 4.7 % 3 = 1.7, so 1 +
					// 6 = 7.
					uv = ((int) ((Math.random() * 10) % 3) + 6) + "";
					break;
				case 5:
					uv = ((int) ((Math.random() * 10) % 4) + 7) + "";
					break;
				case 6:
					uv = ((int) ((Math.random() * 10) % 3) + 8) + "";
					break;
				default:
					uv = "-";
			}
		}

		return uv;
	}

	/**
	 * 更新天气信息中的城市名称
	 * 
	 * @param jsonString
	 * @param weather
	 * @return
	 */
	public static SunshineWeather toChSunshineWeather(String jsonString, SunshineWeather weather) {
		// Replaces the city only when the reply has a city that is not the text "null" in any
		// case. A missing city throws, is printed, and returns the weather unchanged.
		try {

			JSONObject rOjb = new JSONObject(jsonString);

			// 假如city有值就更新信息
			String city = rOjb.getString("city");
			// The library getString never returns null here, so the null test only guards the text
			// "null".
			if (city != null && !city.toLowerCase().equals("null")) {
				weather.setCity(city);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return weather;
	}

	/**
	 * Returns post_id, or null when parsing fails or the key is missing; the error is printed, not
	 * thrown.
	 */
	public static String getPostIdStatusAdd(String jsonString) {
		String PostID = null;
		JSONObject rObject;
		try {
			rObject = new JSONObject(jsonString);
			PostID = rObject.getString("post_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return PostID;
	}
	
	/**
	 * items is required. has_more and num_items default to false and 0. Each friend's avatar,
	 * city, id, flags and nick are copied.
	 */
	public static TaldenixFriends toTaldenixFriends(String jsonString) throws JSONException {
		TaldenixFriends result = new TaldenixFriends();
		JSONObject jsonObj = new JSONObject(jsonString);
		List<TaldenixFriend> friendsList = new ArrayList<TaldenixFriend>();
		JSONArray friendsArray = jsonObj.getJSONArray("items");
		if (friendsArray == null) {
			result = null;
		} else {
			boolean hasMore = getBoolean(jsonObj, "has_more");
			int num_items = getInt(jsonObj, "num_items");
			result.setHasMore(hasMore);
			result.setItemsNum(num_items);
			for (int i = 0; i < friendsArray.length(); i++) {
				TaldenixFriend jpFriend = new TaldenixFriend();
				JSONObject obj = friendsArray.getJSONObject(i);
				jpFriend.setAvatar(getString(obj, "avatar"));
				jpFriend.setCity(getString(obj, "city"));
				jpFriend.setId(getString(obj, "id"));
				jpFriend.setIs_celeb(getBoolean(obj, "is_celeb"));
				jpFriend.setIs_follow(getBoolean(obj, "is_follow"));
				jpFriend.setIs_page(getBoolean(obj, "is_page"));
				jpFriend.setNick(getString(obj, "nick"));
				friendsList.add(jpFriend);
			}
			result.setTaldenixFriendList(friendsList);
		}
		return result;
	}

	/**
	 * items is required. Each entry's avatar, nick, source, source_id, source_name and user_id are
	 * copied as text.
	 */
	public static SNSFriends toSnsFriends(String jsonString) throws JSONException {
		SNSFriends result = new SNSFriends();
		JSONObject jsonObj = new JSONObject(jsonString);
		List<SNSFriend> snsList = new ArrayList<SNSFriend>();
		JSONArray snsArray = jsonObj.getJSONArray("items");
		if (snsArray == null) {
			result = null;
		} else {
			boolean hasMore = getBoolean(jsonObj, "has_more");
			int num_items = getInt(jsonObj, "num_items");
			result.setHasMore(hasMore);
			result.setItemsNum(num_items);
			for (int i = 0; i < snsArray.length(); i++) {
				SNSFriend snsFriend = new SNSFriend();
				JSONObject obj = snsArray.getJSONObject(i);
				snsFriend.setAvatar(getString(obj, "avatar"));
				snsFriend.setNick(getString(obj, "nick"));
				snsFriend.setSource(getString(obj, "source"));
				snsFriend.setSource_id(getString(obj, "source_id"));
				snsFriend.setSource_name(getString(obj, "source_name"));
				snsFriend.setUser_id(getString(obj, "user_id"));
				snsList.add(snsFriend);
			}
			result.setSNSFriendList(snsList);
		}
		return result;
	}
	
	/**
	 * Reads id, and short_url as the invitation URL.
	 */
	public static WechatInvitation toWechatInvitation(String jsonString) throws JSONException {
		WechatInvitation result = new WechatInvitation();
		JSONObject jsonObj = new JSONObject(jsonString);
		result.setId(getString(jsonObj, "id"));
		result.setInvitationUrl(getString(jsonObj, "short_url"));
		return result;
	}
	
	/**
	 * items is optional; without it the photo list stays unset. Each element must be an object
	 * with id, color and url.
	 */
	public static Album toAlbumList(String jsonString) throws JSONException {
		Album album = new Album();
		JSONObject jsonObj = new JSONObject(jsonString);
		album.setHas_more(getBoolean(jsonObj, "has_more"));
		album.setNum_items(getInt(jsonObj, "num_items"));
		String strItems = getString(jsonObj, "items");
		if(!TextUtils.isEmpty(strItems)){
			List<Photo> items = new ArrayList<Photo>();
			JSONArray array = new JSONArray(strItems);
			for(int i=0; i < array.length(); i++){
				items.add(toAlbumItem(array.getJSONObject(i)));
			}
			album.setPhotos(items);
		} 
		return album;
	}
	
	/**
	 * Reads only id, color and url from an album element.
	 */
	private static Photo toAlbumItem(JSONObject jsonObject) {
		Photo aItem = new Photo();
		aItem.setId(getString(jsonObject,"id"));
		aItem.setColor(getString(jsonObject,"color"));
		aItem.setUrl(getString(jsonObject, "url"));
		return aItem;
	}

	/**
	 * Reads status and version from header into an ApiStatus, then has_more, total and activities
	 * from body. Each activity takes its link from the android entry of its link object, and its
	 * image from img.android, with an optional size.
	 */
	public static Activities toActivities(String jsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonString);
		Activities activities = new Activities();
		List<Activity> activityList = new ArrayList<Activities.Activity>();

		//进行api状态获取
		com.taldenix.android.nativeapp.model.ApiStatus as = new com.taldenix.android.nativeapp.model.ApiStatus();

		JSONObject bodyObj = jsonObj.optJSONObject("body");
		JSONObject headerObj = jsonObj.optJSONObject("header");
		as.setApi_status(getInt(headerObj, "status"));
		as.setApi_version(getInt(headerObj, "version"));
		activities.setApiStatus(as);

		activities.setHasMore(getBoolean(bodyObj, "has_more"));
		activities.setTotal(getInt(bodyObj, "total"));
		// The activity list is set only when body holds an activities array; otherwise it stays
		// unset.
		if (bodyObj != null) {
			JSONArray arrayActivity = bodyObj.optJSONArray("activities");
			if(arrayActivity != null){
				for(int i = 0; i < arrayActivity.length(); i++){
					Activity act = new Activity();
					// A non-object element still adds an empty Activity, so positions stay aligned
					// with the input.
					JSONObject actObj = arrayActivity.optJSONObject(i);
					if(actObj != null){
						act.setId(getString(actObj,"id"));
						act.setName(getString(actObj,"name"));
						act.setStatus(getInt(actObj,"status"));
						act.setText(getString(actObj,"text"));
						act.setUser_count(getInt(actObj,"user_count"));
						
						// The android entry of link is used, so other platform entries are
						// ignored.
						JSONObject linkObj = actObj.optJSONObject("link");
						act.setLink(getString(linkObj,"android"));
						
						JSONObject imgObj = actObj.optJSONObject("img");
						if(imgObj != null){
							JSONObject androidImgObj = imgObj.optJSONObject("android");
							act.setImg_color(getString(androidImgObj,"color"));
							act.setImg_url(getString(androidImgObj, "url"));
							
							JSONArray size = androidImgObj.optJSONArray("size");
							int[] result = new int[2];
							if (size != null) {
								result[0] = Integer.valueOf(size.getInt(0));
								result[1] = Integer.valueOf(size.getInt(1));
								act.setImg_size(result);
							}
						}
						
						//活动用户
						JSONArray userArray = actObj.optJSONArray("users");
						List<ActivityUser> activityUserList = new ArrayList<Activities.ActivityUser>();
						if(userArray!=null){
							for(int j=0;j<userArray.length();j++){
								ActivityUser actUser = new ActivityUser();
								JSONObject actUserObj = userArray.optJSONObject(j);
								actUser.setAvatar(getString(actUserObj, "avatar"));
								actUser.setId(getString(actUserObj, "id"));
								actUser.setIs_celeb(getBoolean(actUserObj, "is_celeb"));
								actUser.setIs_page(getBoolean(actUserObj, "is_page"));
								actUser.setNick(getString(actUserObj, "nick"));
								activityUserList.add(actUser);
							}
						}
						act.setActivityUserList(activityUserList);
					}
					activityList.add(act);
				}
				activities.setActivityList(activityList);
			}
		}
		return activities;
	}

	/**
	 * Reads status and version from header and has_new from body into a fresh ACHasNew.
	 */
	public static ACHasNew getACHasNew(String jsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonString);
		ACHasNew result = null; 
		if (jsonObj != null) {
			result = new ACHasNew();
			com.taldenix.android.nativeapp.model.ApiStatus as = new com.taldenix.android.nativeapp.model.ApiStatus();
			//进行api状态获取

			JSONObject bodyObj = jsonObj.optJSONObject("body");
			JSONObject headerObj = jsonObj.optJSONObject("header");
			as.setApi_status(getInt(headerObj, "status"));
			as.setApi_version(getInt(headerObj, "version"));
			result.setApiStatus(as);
			result.setHasNew(getBoolean(bodyObj, "has_new"));
		}
		return result;
	}
	
	/**
	 * Copies name and url into a RedirectedUrl; missing values stay null.
	 */
	public static RedirectedUrl getRedirectedUrl(String jsonString) throws JSONException{
		JSONObject jsonObj = new JSONObject(jsonString);
		RedirectedUrl result = null;
		if (jsonObj != null) {
			result = new RedirectedUrl();
			result.setName(getString(jsonObj, "name"));
			result.setUrl(getString(jsonObj, "url"));
		}
		return result;
		
	}
	
	/**
	 * Builds two entries: the venue's details, then the shorten request for url.
	 */
	public static String WechatMultiString(String guid,String url) throws JSONException {
		
		JSONArray array = new JSONArray();
		array.put(toVenueShowJsonArray(guid));
		array.put(toEncryJsonArray(url));
		
		return array.toString();
	}

	/**
	 * Builds the shorten entry with url as its only parameter, returned as Object for
	 * JSONArray.put.
	 */
	private static Object toEncryJsonArray(String url) throws JSONException {
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		holder.put("url", url);
		arrayChild.put("jiepn/shorten");
		arrayChild.put(holder);
		return arrayChild;
	}

	/**
	 * Returns short_url, or null when it is missing.
	 */
	public static String toencodedPostid(String jsonString) throws JSONException {
		String result;
		JSONObject jsonObj = new JSONObject(jsonString);
		result = getString(jsonObj, "short_url");
		
		return result;
	}
	
	/**
	 * Returns body as text, or "" when body is missing or JSON null.
	 */
	public static String toPlaceHolder(String jsonString) throws JSONException {
		String re=getString(new JSONObject(jsonString), "body");
		if(re == null) re ="";
		return re;
	}
}
