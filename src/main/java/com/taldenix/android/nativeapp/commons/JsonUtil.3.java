package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.model.BadgeOrigin;
import com.taldenix.android.nativeapp.model.Category;
import com.taldenix.android.nativeapp.model.Comment;
import com.taldenix.android.nativeapp.model.CouponVenue;
import com.taldenix.android.nativeapp.model.CouponVenueSet;
import com.taldenix.android.nativeapp.model.DiscoverSummary;
import com.taldenix.android.nativeapp.model.ErrorMessage;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FriendCheckin;
import com.taldenix.android.nativeapp.model.LoyaltyCard;
import com.taldenix.android.nativeapp.model.NetwrokData;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.TipDiscover;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.VenueCategory;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static Category toCategory(String jsonString) throws JSONException {
        final Category category = new Category();
        final JSONObject categoryJson = new JSONObject(jsonString);

        category.setName(getString(categoryJson, "name"));

        final List<Category.Child> childsList = new ArrayList<Category.Child>();
        // The children array is parsed only when its string form is non-empty; otherwise the
        // category gets an empty child list, never null.
        if (!TextUtils.isEmpty(getString(categoryJson, "children"))) {
            final JSONArray array = categoryJson.getJSONArray("children");
            for (int i = 0; i < array.length(); i++) {
                final Category.Child child = new Category.Child();
                // Each element is re-parsed from its string form, so every child must itself be a
                // JSON object.
                final JSONObject childJson = new JSONObject(array.getString(i));

                child.setId(getString(childJson, "id"));
                child.setName(getString(childJson, "name"));

                childsList.add(child);
            }
        }
        category.setChildren(childsList);
        return category;
    }

    public static ArrayList<Category> toCategoryList(String jsonString) throws JSONException {
        final ArrayList<Category> categoryList = new ArrayList<Category>();
        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            categoryList.add(toCategory(array.getString(i)));
        }

        return categoryList;
    }

    /**
     * Builds a two-element request entry: the method path followed by an empty parameter object.
     */
    private static JSONArray toCategoryShowJsonString() {
        final JSONArray arrayChild = new JSONArray();
        final JSONObject holder = new JSONObject();

        arrayChild.put("categories/show");
        arrayChild.put(holder);

        return arrayChild;
    }

    private static JSONArray toCityListJsonArray() throws JSONException {
        final JSONArray arrayChild = new JSONArray();
        final JSONObject holder = new JSONObject();

        // Same [path, params] shape as the categories request, with no parameters.
        arrayChild.put("/lbs/city_list");
        arrayChild.put(holder);

        return arrayChild;
    }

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

    public static Comment toCommentV(String jsonString) throws JSONException {
        final Comment comment = new Comment();
        final JSONObject commentJson = new JSONObject(jsonString);

        comment.setPostId(getInt(commentJson, "id"));
        comment.setPostBody(getString(commentJson, "body"));
        comment.setPostCreatedOn(getString(commentJson, "created_on"));
        // Without a "user" key the comment keeps only id, body and creation time.
        if (commentJson.has("user")) {
            comment.setUserId(getString(commentJson.getJSONObject("user"), "id"));
            comment.setUserName(getString(commentJson.getJSONObject("user"), "name"));
            comment.setUserNick(getString(commentJson.getJSONObject("user"), "nick"));
            // The avatar is read from the top-level object, not from "user", even though it is
            // only read when "user" is present.
            comment.setUserAvatar(getString(commentJson, "avatar"));
        }

        return comment;
    }

    public static List<Comment> toCommentList(String jsonString) throws JSONException {
        List<Comment> commentList = new ArrayList<Comment>();
        // A null input yields an empty list; any other string must be a JSON array or parsing
        // throws.
        if (jsonString != null) {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                commentList.add(toComment(array.getString(i)));
            }
        }
        return commentList;
    }

    public static double toCompleteness(String json) throws JSONException {
        final JSONObject completenessJson = new JSONObject(json);
        return getDouble(completenessJson, "completeness");
    }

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
            // Text coupons are set only when the field is non-empty; otherwise the venue's text
            // coupon list is left untouched rather than set to an empty list.
            couponVenue.setTextCoupons(tcList);
        }

        couponVenue.setMayorDescription(getString(couponVenueJson, "mayor_description"));
        couponVenue.setMayorInvitation(getString(couponVenueJson, "mayor_invitation"));

        final List<BadgeOrigin> badges = new ArrayList<BadgeOrigin>();
        if (!TextUtils.isEmpty(getString(couponVenueJson, "surprises"))) {
            final JSONArray surprisesArray = new JSONArray(getString(couponVenueJson, "surprises"));
            for (int i = 0; i < surprisesArray.length(); i++) {
                final JSONObject surpriseJson = new JSONObject(surprisesArray.getString(i));
                final int couponType = getInt(surpriseJson, "coupon_type");
                // ids without "_" are skipped when the coupon type is 3
                if (!getString(surpriseJson, "id").contains("_")) {
                    // When the id has no "_", a surprise is kept only if its coupon_type is not 3;
                    // an id containing "_" is always kept whatever its type.
                    if (couponType != 3) {
                        badges.add(toBadge(surprisesArray.getString(i)));
                    }
                } else {
                    badges.add(toBadge(surprisesArray.getString(i)));
                }
            }
            // Badges likewise are set only when "surprises" is present, even if every entry was
            // filtered out and the list ends up empty.
            couponVenue.setBadges(badges);
        }

        // A loyalties value of exactly "[]" is treated as absent, so the venue gets no loyalty
        // card instead of one parsed from an empty array.
        if (!TextUtils.isEmpty(getString(couponVenueJson, "loyalties")) && !getString(couponVenueJson, "loyalties").equals("[]")) {
            final LoyaltyCard loyaltyCard = toLoyaltyCard(getString(couponVenueJson, "loyalties"));
            couponVenue.setLoyalty(loyaltyCard);
        }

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

    public static List<CouponVenue> toCouponVenueList(String jsonString) throws JSONException {
        final List<CouponVenue> cvList = new ArrayList<CouponVenue>();
        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            cvList.add(toCouponVenue(array.getString(i)));
        }

        return cvList;
    }

    public static CouponVenueSet toCouponVenueSet(String jsonString) throws JSONException {
        final CouponVenueSet couponVenueSet = new CouponVenueSet();
        final JSONObject couponVenueSetJson = new JSONObject(jsonString);

        couponVenueSet.setCouponVenueCount(getInt(couponVenueSetJson, "coupon_venues_count"));
        couponVenueSet.setHasMore(getBoolean(couponVenueSetJson, "has_more"));
        // The venue list is set only when present, so an absent field leaves the set's venues as
        // the model's default.
        if (!TextUtils.isEmpty(getString(couponVenueSetJson, "coupon_venues"))) {
            couponVenueSet.setCouponVenues(toCouponVenueList(getString(couponVenueSetJson, "coupon_venues")));
        }
        return couponVenueSet;
    }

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

        // A Photo is always attached, empty when the payload has no "photo", so callers get an
        // object rather than null.
        final Photo photo = new Photo();
        if (!TextUtils.isEmpty(getString(friendCheckinJson, "photo"))) {
            final JSONObject photoJson = new JSONObject(getString(friendCheckinJson, "photo"));

            photo.setUrl(getString(photoJson, "url"));
            photo.setColor(getString(photoJson, "color"));
            photo.setId(getString(photoJson, "id"));
        }

        friendCheckin.setPhoto(photo);

        final FriendCheckin.Location location = new FriendCheckin.Location();
        // getJSONObject throws JSONException when "location" is missing, so a check-in without a
        // location fails the whole list parse.
        final JSONObject locationJson = friendCheckinJson.getJSONObject("location");
        location.setAddr(getString(locationJson, "addr"));
        location.setCity(getString(locationJson, "city"));
        location.setTel(getString(locationJson, "tel"));
        location.setName(getString(locationJson, "name"));
        location.setMayorId(getString(locationJson, "mayor_id"));
        location.setLat(getString(locationJson, "lat"));
        location.setLon(getString(locationJson, "lon"));
        final String guid = getString(locationJson, "guid");
        // An empty or missing guid falls back to the location's "id", so the guid is filled from
        // whichever field the payload carries.
        if (!TextUtils.isEmpty(guid)) {
            location.setGuid(guid);
        } else {
            location.setGuid(getString(locationJson, "id"));
        }

        friendCheckin.setLocation(location);

        friendCheckin.setSyncNum(getInt(friendCheckinJson, "sync_num"));
        friendCheckin.setId(getString(friendCheckinJson, "id"));
        // The "type_of" string is mapped to a private flag by TypeOfToPrivate.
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
        // "friends_checkins_users" is required; a summary lacking it throws instead of yielding an
        // empty user list.
        final JSONArray array = dsJson.getJSONArray("friends_checkins_users");

        for (int i = 0; i < array.length(); i++) {
            uList.add(toUser(array.getString(i)));
        }
        ds.setFriendsCheckinsUsers(uList);

        return ds;
    }

    /**
     * Builds a [path, params] request entry; all values are sent as strings and optional ones are
     * omitted when unset.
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

        // Accuracy, cell id and area code are sent only when positive, so zero or negative means
        // unknown and is left out.
        if (accuracy > 0) {
            holder.put("accu", String.valueOf(accuracy));
        }

        // cellInfo must not be null; it is dereferenced without a check.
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

        // Same rule as for check-ins: the tip always carries a Photo, possibly with no fields set.
        final Photo photo = new Photo();
        if (!TextUtils.isEmpty(getString(tipJson, "photo"))) {
            final JSONObject photoJson = new JSONObject(getString(tipJson, "photo"));

            photo.setUrl(getString(photoJson, "url"));
            photo.setColor(getString(photoJson, "color"));
            photo.setId(getString(photoJson, "id"));
        }
        tip.setPhoto(photo);

        final TipDiscover.Location location = new TipDiscover.Location();
        // As with check-ins, a tip without a "location" object throws and aborts toDiscoverTips.
        final JSONObject locationJson = tipJson.getJSONObject("location");
        location.setAddr(getString(locationJson, "addr"));
        location.setCity(getString(locationJson, "city"));
        location.setTel(getString(locationJson, "tel"));
        location.setName(getString(locationJson, "name"));
        location.setMayorId(getString(locationJson, "mayor_id"));
        location.setLat(getString(locationJson, "lat"));
        location.setLon(getString(locationJson, "lon"));
        // Unlike the check-in parser there is no fallback to "id" here; an absent guid stays as
        // getString returned it.
        location.setGuid(getString(locationJson, "guid"));

        tip.setLocation(location);

        return tip;
    }

    public static int toVenueFavListCount(String jsonString) throws JSONException {
        final JSONObject teamJson = new JSONObject(jsonString);
        // The count arrives as a string; a missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException, which is not a JSONException.
        return Integer.parseInt(getString(teamJson, "num_items"));
    }

    public static List<TipDiscover> toDiscoverTips(String jsonString) throws JSONException {
        final List<TipDiscover> tipsList = new ArrayList<TipDiscover>();
        final JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            tipsList.add(toDiscoverTip(array.getString(i)));
        }

        return tipsList;
    }

    public static ErrorMessage toErrorMessage(String jsonString) throws JSONException {
        final ErrorMessage errorMessage = new ErrorMessage();
        final JSONObject errorJson = new JSONObject(jsonString);
        // The payload must wrap the details in an "error" object; otherwise getJSONObject throws.
        final JSONObject errorCauseJson = errorJson.getJSONObject("error");

        errorMessage.setType(getInt(errorCauseJson, "type"));
        errorMessage.setMessage(getString(errorCauseJson, "message"));
        errorMessage.setCode(getInt(errorCauseJson, "code"));

        return errorMessage;
    }

    public static EventsList toEventsList(String jsonString) throws JSONException {
        // Delegates with the flag set to false.
        return toEventsList(jsonString, false);
    }
}
