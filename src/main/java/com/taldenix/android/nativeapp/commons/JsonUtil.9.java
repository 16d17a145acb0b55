package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.RecommendedKOL;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.taldenix.android.nativeapp.model.UserInvitation;
import com.taldenix.android.nativeapp.model.UserMayors;
import com.taldenix.android.nativeapp.model.UserPhoto;
import com.taldenix.android.nativeapp.model.UserSearch;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static UserFriends toUserFriendsNew(final String jsonUserFriendsString) throws JSONException {

        UserFriends userFriends = new UserFriends();

        JSONObject userFriendsJSON = new JSONObject(jsonUserFriendsString);

        userFriends.setHasMore(getBoolean(userFriendsJSON, "has_more"));
        userFriends.setItemsNum(getInt(userFriendsJSON, "num_items"));
        // The users list is set only when "items" is non-empty. Otherwise UserFriends keeps its
        // default list.
        if (!TextUtils.isEmpty(getString(userFriendsJSON, "items"))) {
            List<User> dataList = new ArrayList<User>();
            // org.json's getJSONArray throws if "items" is present but is not an array. The
            // emptiness check above only skips the case where no items text is found at all.
            JSONArray array = userFriendsJSON.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                dataList.add(toUserApiverV4(array.getString(i)));
            }
            userFriends.setUsers(dataList);
        }
        return userFriends;
    }

    /**
     * The following list uses different keys from the other friend parsers: the count comes from
     * "c_count" and the users from "celebrities". No has_more flag is read.
     */
    public static UserFriends toFollowingFriends(final String jsonUserFriendsString) throws JSONException {

        UserFriends userFriends = new UserFriends();

        JSONObject userFriendsJSON = new JSONObject(jsonUserFriendsString);

        userFriends.setItemsNum(getInt(userFriendsJSON, "c_count"));
        // The users list stays unset when "celebrities" is empty, so callers may see no list
        // rather than an empty one.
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

    public static UserPhoto toUserPhoto(final String jsonUserFriendsString) throws JSONException {
        // The single-argument form always parses with fromNewApi set to false.
        return toUserPhoto(jsonUserFriendsString,false);
    }

    public static UserPhoto toUserPhoto(final String jsonUserPhotoString, boolean fromNewApi) throws JSONException {

        UserPhoto userPhoto = new UserPhoto();

        JSONObject userPhotoJSON = new JSONObject(jsonUserPhotoString);

        userPhoto.setHasMore(getBoolean(userPhotoJSON, "has_more"));
        userPhoto.setNumItems(getInt(userPhotoJSON, "num_items"));
        List<UserPhoto.Item> itemList = new ArrayList<UserPhoto.Item>();
        // Unlike the other list parsers, this one has no emptiness check before parsing "items".
        // The value must parse as a JSON array, or the whole call throws JSONException.
        JSONArray photoArray = new JSONArray(getString(userPhotoJSON, "items"));
        for (int i = 0; i < photoArray.length(); i++) {
            itemList.add(toUserPhotoItem(photoArray.getString(i),fromNewApi));
        }
        userPhoto.setItemList(itemList);

        return userPhoto;

    }

    public static UserPhoto.Item toUserPhotoItem(final String jsonUserPhotoItemString, boolean fromNewApi)
            throws JSONException {

        UserPhoto.Item item = new UserPhoto.Item();

        JSONObject itemJSON = new JSONObject(jsonUserPhotoItemString);

        item.setBody(getString(itemJSON, "body"));
        item.setCreatedOn(getString(itemJSON, "created_on"));
        item.setId(getString(itemJSON, "id"));
        // The location is parsed only when present, and the fromNewApi flag is passed through to
        // select the location layout.
        if (!TextUtils.isEmpty(getString(itemJSON, "location"))) {
            item.setLocation(JsonUtil.toLocation(getString(itemJSON, "location"),fromNewApi));
        }
        item.setNumComments(getInt(itemJSON, "num_comments"));
        item.setParentCheckinId(getInt(itemJSON, "parent_checkin_id"));
        Photo photo = new Photo();
        // A Photo is always attached to the item, even when "photo" is empty, so callers never get
        // a null photo from here. Its url, color and id are filled only when the photo object is
        // present.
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
        // The raw integer from the JSON is mapped through LikeType before it is stored.
        item.setLike_type(LikeType.changeToLikeType(getInt(itemJSON, "like_type")));
        if (!TextUtils.isEmpty(getString(itemJSON, "user"))) {
            item.setPhotoOwner(toUserApiverV4(getString(itemJSON, "user")));
        }
        if (!TextUtils.isEmpty(getString(itemJSON, "tagged_users"))) {
            List<FriendSearch.SnsData> dataList = new ArrayList<FriendSearch.SnsData>();
            JSONArray array = itemJSON.getJSONArray("tagged_users");
            for (int i = 0; i < array.length(); i++) {
                FriendSearch.SnsData tempData = toFriendSearchSnsData(array.getString(i));
                // Tagged users that convert to null are dropped, so the list can be shorter than
                // the JSON array.
                if (tempData != null)
                    dataList.add(tempData);
            }
            item.setTaggedUsers(dataList);
        }
        return item;

    }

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

        if (!TextUtils.isEmpty(getString(userJSON, "avatar"))) {
            // One base avatar URL is expanded into four sized variants by appending a size query.
            // For example, a base of "abc" gives "abc?size=320", "abc?size=120", "abc?size=60" and
            // "abc?size=48".
            user.setAvatarLarge(getString(userJSON, "avatar") + "?size=" + 320);
            user.setAvatar(getString(userJSON, "avatar") + "?size=" + 120);
            user.setAvatarSmall(getString(userJSON, "avatar") + "?size=" + 60);
            user.setAvatarThumb(getString(userJSON, "avatar") + "?size=" + 48);
        } else {
            // Without an avatar all four fields are set to "" rather than left unset. Callers can
            // therefore test for emptiness instead of null.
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

        // The boolean "is_subscribed" takes precedence when both keys exist. If neither key is
        // present, the subscription flag keeps whatever default User has.
        if (userJSON.has("is_subscribed")) {
            user.setIsSubscribe(getBoolean(userJSON, "is_subscribed"));
        } else if (userJSON.has("is_subscribe")) {
            // The older integer form counts only the value 1 as subscribed. Any other number, such
            // as 0 or 2, maps to false.
            user.setIsSubscribe(getInt(userJSON, "is_subscribe") == 1 ? true : false);
        }

        user.setCreatedOn(getString(userJSON, "created_on"));

        // Status is always cleared here and is not taken from the JSON.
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
        // The extra info block is built only when "extra_info" is non-empty; otherwise the user's
        // extra info stays unset.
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
            // org.json's getJSONObject throws JSONException when "email" is absent or is not an
            // object. A non-empty extra_info without an email object therefore fails the whole
            // user parse.
            JSONObject emailJSON = extraInfoJSON.getJSONObject("email");
            User.Email email = new User.Email();
            email.setAddress(getString(emailJSON, "address"));
            email.setIsActived(getInt(emailJSON, "is_actived"));
            extraInfo.setEmailInfo(email);
            user.setExtraInfo(extraInfo);
        }
        // The source name is taken from the "target" key.
        user.setSourceName(getString(userJSON, "target"));
        return user;

    }

    public static User toUserSelfApiver4(final String jsonUserString) throws JSONException {
        User user = new User();
        JSONObject userJSON = new JSONObject(jsonUserString);
        // This parser reads the current user's own profile layout. Badges are replaced only when
        // the "badges" text is non-empty.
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
        User.Email email = new User.Email();
        User.ExtraInfo extraInfo = new User.ExtraInfo();
        // In this self-profile layout "is_actived" is read from the top-level user object. The
        // other user parser reads it from the nested extra_info.email object instead.
        email.setIsActived(getInt(userJSON, "is_actived"));
        extraInfo.setEmailInfo(email);
        user.setExtraInfo(extraInfo);
        user.setLastCheckinDate(getString(userJSON, "last_checkin_date"));
        // A literal "null" string is treated like an empty value, so the last IP ends up as "" in
        // both cases rather than the text "null".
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

    public static UserFriends toUserFriends(final String jsonUserFriendsString) throws JSONException {

        UserFriends userFriends = new UserFriends();

        JSONObject userFriendsJSON = new JSONObject(jsonUserFriendsString);

        userFriends.setHasMore(getBoolean(userFriendsJSON, "has_more"));
        userFriends.setItemsNum(getInt(userFriendsJSON, "num_items"));
        // The users come from the "items" array through the generic user parser, not the V4 one.
        userFriends.setUsers(toUserList(getString(userFriendsJSON, "items")));

        return userFriends;

    }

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

    public static List<User> toUserList(final String jsonUserArrayString) throws JSONException {

        List<User> userList = new ArrayList<User>();

        JSONArray userArray = new JSONArray(jsonUserArrayString);

        for (int i = 0; i < userArray.length(); i++) {
            userList.add(toUser(userArray.getString(i)));
        }

        return userList;

    }

    public static UserMayors toUserMayors(final String jsonUserMayorsString) throws JSONException {

        UserMayors userMayors = new UserMayors();

        JSONObject userMayorsJSON = new JSONObject(jsonUserMayorsString);

        userMayors.setHasMore(getBoolean(userMayorsJSON, "has_more"));
        userMayors.setTotal(getInt(userMayorsJSON, "total"));
        // The mayor entries are read from the "locations" key, while the count comes from "total".
        userMayors.setMayors(toMayorList(getString(userMayorsJSON, "locations")));

        return userMayors;

    }

    /**
     * Builds the batch command array for /users/photos.
     */
    private static JSONArray toUsersAlbumJsonArray(String userId, int currentPage, int pageSize) throws JSONException {
        // Each batch command is a two-element array of the form [path, params]. The page and count
        // values are sent as strings here.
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
        // The batch command is the pair [path, params], with only the user id as a parameter.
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
        // Unlike the album command, page and count are put as JSON numbers here, not strings.
        JSONArray arrayChild = new JSONArray();
        JSONObject hashObject = new JSONObject();
        hashObject.put("page",currentPage);
        hashObject.put("count",pageSize);
        arrayChild.put("/deals/list_");
        arrayChild.put(hashObject);
        return arrayChild;
    }

    /**
     * A count string is returned for display. When the input or "num_items" is empty, the result
     * is the placeholder "-" and never null.
     */
    public static String toUserDealCounts(final String jsonUserDealsString)  throws JSONException {
        String numberItems = null;

        if(!TextUtils.isEmpty(jsonUserDealsString)){
            JSONObject userDealsJSON = new JSONObject(jsonUserDealsString);
            numberItems = getString(userDealsJSON,"num_items");

        }
        if(TextUtils.isEmpty(numberItems))
            numberItems = "-";
        return numberItems;
    }

    public static UserSearch toUserSearch(final String jsonUserString,int apiver) throws JSONException {

        UserSearch userSearch = new UserSearch();

        JSONObject userSearchJson = new JSONObject(jsonUserString);

        // An apiver of 2 selects the compact layout, with a single "avatar" base expanded into
        // sized URLs. Any other value falls into the flat layout, where each avatar size has its
        // own key.
        if (apiver == 2) {
            userSearch.setId(getString(userSearchJson, "id"));
            userSearch.setNick(getString(userSearchJson, "nick"));
            userSearch.setCity(getString(userSearchJson, "city"));
            // In the compact layout the avatar fields stay unset when there is no avatar. No large
            // size is produced in this layout.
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

    public static UserSearch toUserSearchForFriendsSearch(final String jsonUserArrayString) throws JSONException {

        UserSearch userSearch = new UserSearch();
        JSONArray userSearchArray = new JSONArray(jsonUserArrayString);
        // Each element is re-parsed from its string form, so every element must itself be a JSON
        // object.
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
        // The target name falls back to "source_name" when "target_name" is empty.
        if (TextUtils.isEmpty(getString(userSinaJson, "target_name"))) {
            us.setTargetName(getString(userSinaJson, "source_name"));
        } else {
            us.setTargetName(getString(userSinaJson, "target_name"));
        }
        return us;
    }

    public static List<UserSearch> toUserSearchList(final String jsonUserArrayString) throws JSONException {

        List<UserSearch> userSearchList = new ArrayList<UserSearch>();

        JSONArray userSearchArray = new JSONArray(jsonUserArrayString);

        for (int i = 0; i < userSearchArray.length(); i++) {
            // This overload always uses the flat layout, because any apiver other than 2 selects
            // it.
            userSearchList.add(toUserSearch(userSearchArray.getString(i),1));
        }

        return userSearchList;

    }

    public static List<UserSearch> toUserSearchList(final String jsonUserArrayString,int apiver) throws JSONException {

        List<UserSearch> userSearchList = new ArrayList<UserSearch>();

        JSONArray userSearchArray = new JSONArray(jsonUserArrayString);

        for (int i = 0; i < userSearchArray.length(); i++) {
            // This overload always parses with the compact layout (2), whatever apiver value is
            // passed in.
            userSearchList.add(toUserSearch(userSearchArray.getString(i),2));
        }

        return userSearchList;

    }

    public static RecommendedKOL toRecommendedKOL(final String jsonUserFriendsString) throws JSONException {

        RecommendedKOL recommendedKOL = new RecommendedKOL();

        JSONObject recommendedKOLJSON = new JSONObject(jsonUserFriendsString);

        recommendedKOL.setHasMore(getBoolean(recommendedKOLJSON, "has_more"));
        recommendedKOL.setNum_items(getInt(recommendedKOLJSON, "num_items"));

        // The KOL list stays unset when "items" is empty.
        if (!TextUtils.isEmpty(getString(recommendedKOLJSON, "items"))) {
            List<RecommendedKOL.Kol> dataList = new ArrayList<RecommendedKOL.Kol>();
            JSONArray array = recommendedKOLJSON.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                // org.json's getJSONObject throws if an element is not an object, so one malformed
                // entry fails the whole list.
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

    public static List<UserInvitation> toUserInvitationList(final String jsonUserArrayString) throws JSONException {

        List<UserInvitation> userList = new ArrayList<UserInvitation>();

        JSONArray userArray = new JSONArray(jsonUserArrayString);

        for (int i = 0; i < userArray.length(); i++) {
            userList.add(toUserInvitation(userArray.getString(i)));
        }

        return userList;

    }
}
