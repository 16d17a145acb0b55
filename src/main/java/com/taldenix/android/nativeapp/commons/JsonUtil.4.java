package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.Comment;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.StatusesListItemV2;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.VenueList;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Parses a page of events and keeps only items whose type is in the fixed list below.
     * Photo-tag items without a photo are dropped rather than returned half-filled. A payload
     * wrapped in "body" is unwrapped first, so both wrapped and bare responses are accepted.
     */
    public static EventsList toEventsListNew(String jsonString) throws JSONException {
        EventsList aEventsList = new EventsList();
        JSONObject jsonObjectTemp = new JSONObject(jsonString);
        if (jsonObjectTemp.has("body")) {

            jsonObjectTemp = jsonObjectTemp.getJSONObject("body");

        }

        aEventsList.setHasMore(getBoolean(jsonObjectTemp, "has_more"));

        List<EventsList.Event> items = new ArrayList<EventsList.Event>();

        // "items" is required; a response without it throws JSONException and no partial list is
        // returned.
        JSONArray iArray = jsonObjectTemp.getJSONArray("items");

        for (int i = 0; i < iArray.length(); i++) {

            EventsList.Event aEvent = new EventsList.Event();

            // Each item is re-parsed from its string form, so a non-object element fails the whole
            // page.
            JSONObject internal = new JSONObject(iArray.getString(i));
            User auser = null;
            // The user is parsed only when the field yields a non-empty string. The same parsed
            // user is later handed to every attached post as its owner.
            if (!TextUtils.isEmpty(getString(internal, "user"))) {

                auser = toUserApiverV4(getString(internal, "user"));

                aEvent.setUser(auser);

            }
            aEvent.setUser(auser);

            // The location object is always set, even when the item has none, so readers get an
            // empty Location rather than null.
            EventsList.Event.Location alocation = new EventsList.Event.Location();
            if (!TextUtils.isEmpty(getString(internal, "location"))) {
                JSONObject locatoinJson = new JSONObject(getString(internal, "location"));

                alocation.setGuid(getString(locatoinJson, "id"));
                alocation.setName(getString(locatoinJson, "name"));

                List<StatusesListItemV2.Location.Category> categories = new ArrayList<StatusesListItemV2.Location.Category>();

                // Here the single location's "categories" is read as an array, and only its first
                // entry is kept.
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

                        // In this method a location inside "locations" carries "categories" as one
                        // object, not an array. toEvent reads the same field as an array, so the
                        // two parsers expect different shapes.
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

            // When "venuelist" is missing or empty, an empty VenueList is set instead of null.
            if (!TextUtils.isEmpty(getString(internal, "venuelist"))) {

                aVenueList = toVenueList(new JSONObject(getString(internal, "venuelist")));

            }
            aEvent.setVenuelist(aVenueList);

            aEvent.setBody(getString(internal, "body"));
            aEvent.setLike(getBoolean(internal, "is_like"));

            aEvent.setId(getString(internal, "id"));

            Photo aPhoto = new Photo();
            if (!TextUtils.isEmpty(getString(internal, "photo"))) {
                JSONObject photoJson = new JSONObject(getString(internal, "photo"));

                aPhoto.setUrl(getString(photoJson, "url"));
                aPhoto.setColor(getString(photoJson, "color"));
                aPhoto.setId(getString(photoJson, "id"));
                if (!TextUtils.isEmpty(getString(photoJson, "user"))) {
                    aEvent.setPhotoOwner(toUserApiverV4(getString(photoJson, "user")));
                }
                // For photo events the post id takes over as the event id. The item's own id moves
                // to eventId, so callers get both.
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
            // Items of any other type are parsed but never added to the result, so "has_more" may
            // be true on a page that comes back short or empty.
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

                // Privacy handling reads the raw item, so it must run while "internal" is still in
                // scope.
                dealWithPrivacy(internal, aEvent);

                aEvent.setLike_type(LikeType.changeToLikeType(getInt(internal, "like_type")));

                String createOn = getString(internal, "created_on");
                aEvent.setCreatedOn(createOn);

                aEvent.setMark(getString(internal, "mark"));

                if (!TextUtils.isEmpty(getString(internal, "to_user"))) {
                    aEvent.setToUser(toUserApiverV4(getString(internal, "to_user")));
                }

                aEvent.setLink(getString(internal, "link"));

                // Attached posts inherit this item's user and location, which must already be
                // parsed at this point.
                if (!TextUtils.isEmpty(getString(internal, "attached_posts"))) {

                    List<EventsList.Event> attachedPostList = new ArrayList<EventsList.Event>();

                    JSONArray array = internal.getJSONArray("attached_posts");
                    for (int k = 0; k < array.length(); k++) {
                        attachedPostList.add(toAttachedPost(array.getString(k), auser, alocation));
                    }

                    aEvent.setAttachedPosts(attachedPostList);

                }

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

                if (!TextUtils.isEmpty(getString(internal, "attached_users"))) {

                    List<User> attachedUserList = new ArrayList<User>();

                    JSONArray array = internal.getJSONArray("attached_users");
                    for (int k = 0; k < array.length(); k++) {
                        // "attached_users" must hold user objects; each element is passed on as a
                        // JSON string.
                        attachedUserList.add(toUserApiverV4(array.getString(k)));
                    }

                    aEvent.setAttachedUsers(attachedUserList);

                }
                items.add(aEvent);
            }

        }

        aEventsList.setItems(items);
        return aEventsList;
    }

    /**
     * Same page layout as toEventsListNew, but every item is kept whatever its type. Parsing is
     * delegated to toEvent.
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

            // needMerge is passed through so each event decides whether to read its attached
            // posts.
            aEvent = toEvent(iArray.getString(i), needMerge);
            items.add(aEvent);

        }

        aEventsList.setItems(items);
        return aEventsList;
    }

    /**
     * Parses one event. Accepts either a bare event or a response whose "headers" marks a wrapper;
     * the event itself is then read from "body".
     */
    public static EventsList.Event toEvent(String jsonStr, boolean needMerge) throws JSONException {
        EventsList.Event aEvent = new EventsList.Event();

        JSONObject internal = new JSONObject(jsonStr);

        if (internal.has("headers")) {
            internal = internal.getJSONObject("body");
        }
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

            // "categories" must be an array here. Only the first entry's icon and name are copied,
            // and no id. With an empty array the location keeps no category list.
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

                    // Within "locations", each entry's "categories" is an array and every category
                    // is kept, unlike the single-location case above.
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

        Photo aPhoto = new Photo();
        if (!TextUtils.isEmpty(getString(internal, "photo"))) {
            JSONObject photoJson = new JSONObject(getString(internal, "photo"));
            aPhoto.setUrl(getString(photoJson, "url"));
            aPhoto.setColor(getString(photoJson, "color"));
            aPhoto.setId(getString(photoJson, "id"));
            if (!TextUtils.isEmpty(getString(photoJson, "user"))) {
                aEvent.setPhotoOwner(toUserApiverV4(getString(photoJson, "user")));
            }
            // When the photo carries a post_id, that id becomes the event id and the original id
            // is kept as eventId.
            if (!TextUtils.isEmpty(getString(photoJson, "post_id"))) {
                aEvent.setId(getString(photoJson, "post_id"));
                aEvent.setEventId(getString(internal, "id"));
            }

        } else if (EventsType.PHOTO_TAG.getValueString().equals(getString(internal, "type"))) {
            // A photo-tag event without a photo returns early. It carries only the fields set so
            // far: no type, photo, counts, privacy or users. The caller still adds it to the list.
            return aEvent;
        }
        aEvent.setPhoto(aPhoto);
        aEvent.setNumLikes(getInt(internal, "num_likes"));
        aEvent.setNumComments(getInt(internal, "num_comments"));

        if (!TextUtils.isEmpty(getString(internal, "activity_icon"))) {
            JSONObject jsonObjAIcon = new JSONObject(getString(internal, "activity_icon"));
            ActivityIcon aItem = new ActivityIcon();
            aItem.setId(getString(jsonObjAIcon, "id"));
            aItem.setText_CN(getString(jsonObjAIcon, "text"));

            aEvent.setaItem(aItem);
        }

        // A present but empty "comments" array, or a first comment with an empty body, leaves the
        // comment list unset.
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

        if (internal.has("with_users")) {
            JSONArray jsonArrWiths = internal.getJSONArray("with_users");

            // An empty "with_users" array leaves the with-users list unset rather than empty.
            if (jsonArrWiths.length() > 0) {

                List<User> withs = new ArrayList<User>();

                for (int j = 0; j < jsonArrWiths.length(); j++) {
                    withs.add(toUserApiverV4(jsonArrWiths.getString(j)));
                }

                aEvent.setWithUsers(withs);

            }

        }
        // Type is set after the photo check, so early-returned events have no type.
        aEvent.setType(getString(internal, "type"));

        dealWithPrivacy(internal, aEvent);

        aEvent.setLike_type(LikeType.changeToLikeType(getInt(internal, "like_type")));
        aEvent.setCreatedOn(getString(internal, "created_on"));
        aEvent.setMark(getString(internal, "mark"));
        if (!TextUtils.isEmpty(getString(internal, "to_user"))) {
            aEvent.setToUser(toUserApiverV4(getString(internal, "to_user")));
        }
        // "peer" is read after "to_user", so when both are present the peer overwrites the target
        // user.
        if (!TextUtils.isEmpty(getString(internal, "peer"))) {
            aEvent.setToUser(toUserApiverV4(getString(internal, "peer")));
        }
        aEvent.setLink(getString(internal, "link"));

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

        if (!TextUtils.isEmpty(getString(internal, "attached_users"))) {

            List<User> attachedUserList = new ArrayList<User>();

            JSONArray array = internal.getJSONArray("attached_users");
            for (int i = 0; i < array.length(); i++) {
                attachedUserList.add(toUserApiverV4(array.getString(i)));
            }

            aEvent.setAttachedUsers(attachedUserList);

        }

        // Attached posts are parsed only when merging is requested; otherwise they are ignored,
        // even when present.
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
     * Builds a face rectangle from two corner points. The rect is stored as {x1, y1, x2, y2}; for
     * example p1 (0.1, 0.2) and p2 (0.4, 0.6) give {0.1, 0.2, 0.4, 0.6}. Values come as doubles
     * and are narrowed to float.
     */
    public static FaceRect toFaceRect(String jsonString) throws JSONException {
        FaceRect faceRect = new FaceRect();
        JSONObject rectJsonObject = new JSONObject(jsonString);
        faceRect.setId(getString(rectJsonObject, "id"));
        faceRect.setRemovable(getBoolean(rectJsonObject, "removable"));
        // "p1" and "p2" with numeric "x" and "y" are required; a missing point or coordinate
        // throws JSONException.
        JSONObject p1 = new JSONObject(getString(rectJsonObject, "p1"));
        faceRect.rect[0] = (float)p1.getDouble("x");
        faceRect.rect[1] = (float)p1.getDouble("y");
        JSONObject p2 = new JSONObject(getString(rectJsonObject, "p2"));
        faceRect.rect[2] = (float)p2.getDouble("x");
        faceRect.rect[3] = (float)p2.getDouble("y");
        // Without a user the rectangle has no friend attached.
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
     * Reads "items" directly from the top-level object, with no "body" unwrapping. One malformed
     * rectangle fails the whole list.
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

}
