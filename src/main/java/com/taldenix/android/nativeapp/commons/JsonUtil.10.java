package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserCheckinCity;
import com.taldenix.android.nativeapp.model.UserCheckinCitySet;
import com.taldenix.android.nativeapp.model.UserSearch;
import com.taldenix.android.nativeapp.model.UserSet;
import com.taldenix.android.nativeapp.model.UserStatuse;
import com.taldenix.android.nativeapp.model.UserStatuseSet;
import com.taldenix.android.nativeapp.model.UserSummary;
import com.taldenix.android.nativeapp.model.UserSyncSns;
import com.taldenix.android.nativeapp.model.UserVerified;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.nativeapp.model.VenuePhoto;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static List<UserSearch> toUserSearchListForFriendsSearch(
			String jsonString) throws JSONException {
		List<UserSearch> friendSearchList = new ArrayList<UserSearch>();
        JSONObject friendSearchJson = new JSONObject(jsonString);
        // getJSONArray throws when "items" is absent, so an empty result must still arrive as
        // "items": [].
        JSONArray array = friendSearchJson.getJSONArray("items");
        for (int i=0;i<array.length();i++) {
        	friendSearchList.add(toUserSearchForFriendsSearch(array.getString(i)));
        }
		return friendSearchList;
	}
	
	public static List<UserSearch> toUserSearchListFromSns(String jsonString) throws JSONException {
		List<UserSearch> userList = new ArrayList<UserSearch>();
        JSONObject userJsonObject = new JSONObject(jsonString);
        // "users" is read back as a string and parsed again as an array. It must therefore be
        // present and hold array text, or the call throws.
        JSONArray array = new JSONArray(userJsonObject.getString("users"));
        for (int i = 0; i < array.length(); i++) {
            userList.add(toUserSearchFromSns(array.getString(i)));
        }
        return userList;
	}
	
	public static UserSet toUserSetFromStatuesList(String jsonString) throws JSONException {
		JSONObject statuesListJson = new JSONObject(jsonString);
        UserSet us = new UserSet();
        us.setNumItems(getInt(statuesListJson, "num_items"));
        us.setHasMore(getBoolean(statuesListJson, "has_more"));
        List<User> users = new ArrayList<User>();
        List<UserSet.Item> items = new ArrayList<UserSet.Item>();
        JSONArray array = statuesListJson.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
        	// Keep users and items growing together. If a later element throws, the exception
        	// escapes and no partially filled UserSet is returned.
        	users.add(toUser(getString(new JSONObject(array.getString(i)), "user")));
        	items.add(toUserSetItem(array.getString(i)));
        }
        us.setListUsers(users);
        us.setListItems(items);
        return us;
	}
	
	public static UserSet.Item toUserSetItem(String jsonString) throws JSONException {
		JSONObject userSetItemJson = new JSONObject(jsonString);
        UserSet.Item item = new UserSet.Item();
        item.setBody(getString(userSetItemJson, "body"));
        item.setClientType(getString(userSetItemJson, "client_type"));
        item.setCreatedOn(getString(userSetItemJson, "created_on"));
        // Both lists are filled inside one loop from the same element, so users.get(i) and
        // items.get(i) always describe the same entry. Each element is parsed twice, once here for
        // "user" and once in toUserSetItem.
        item.setId(getString(userSetItemJson, "id"));
        item.setLike(getBoolean(userSetItemJson, "is_like"));
        item.setNumComments(getInt(userSetItemJson, "num_comments"));
        item.setNumLike(getInt(userSetItemJson, "num_likes"));
        // The photo is always a non-null object. If "photo" is empty, url, color and id are simply
        // never set.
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
	
	private static JSONArray toUsersShowJsonArray(String userId, int apiVer, int extraInfo) throws JSONException {
		JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();
        // Builds one request entry shaped as [path, params], here ["/users/show", {...}]. The
        // "apiver" value is fixed in the params and does not come from the apiVer argument.
        holder.put("id", userId);
        holder.put("apiver", "20131108");
        // An extraInfo of 0 leaves the key out entirely. Any other value is sent as a string, so 3
        // becomes "3".
        if(extraInfo !=0)
        	holder.put("extra_info", String.valueOf(extraInfo));
        arrayChild.put("/users/show");
        arrayChild.put(holder);
        return arrayChild;
	}
	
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
	
	public static UserCheckinCitySet toUserCheckinCitySet(String jsonString) throws JSONException {
		UserCheckinCitySet citySet = new UserCheckinCitySet();
        List<UserCheckinCity> cityList = new ArrayList<UserCheckinCity>();
        JSONObject json = new JSONObject(jsonString);
        citySet.setNum_items(getInt(json, "num_items"));
        // A missing or empty "items" gives an empty city list rather than an exception, while
        // "num_items" is taken as is and may not equal the list size.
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
		 // Returns false when no entry has target "sina". Only the first "sina" entry counts,
		 // because the loop breaks on the first match whatever its "is_set" value is.
		 boolean isSinaSync=false;
         JSONObject json = new JSONObject(jsonString);
         // getJSONArray throws JSONException when "items" is missing or is not an array, so the
         // whole check fails with an exception instead of returning false.
         JSONArray list = json.getJSONArray("items");
         if(list!=null){
        	 for (int i = 0; i < list.length(); i++) {
        		 JSONObject sync = list.getJSONObject(i);
	            if("sina".equals(getString(sync, "target"))){
	            	 isSinaSync=getBoolean(sync, "is_set");break;
	            }
        	 }
         }   
         return isSinaSync;
	}
	
	public static UserStatuse toUserStatuse(String jsonString) throws JSONException {
		UserStatuse us = new UserStatuse();
		JSONObject timelineJson = new JSONObject(jsonString);
		us.setBody(getString(timelineJson, "body"));
		// Statuses are built with the toUserApiverV4 user parser, not toUser as in toUserSetItem,
		// so the two user parsers must each match their own payloads.
		us.setUser(toUserApiverV4(getString(timelineJson, "user")));
		us.setLike(getBoolean(timelineJson, "is_like"));
		// Same rule as in toUserSetItem: a Photo is attached even when the status has none.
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
		// The location parser is called with true here, and nowhere else in this class.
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
	
	public static UserStatuseSet toUserStatusesList(String jsonString) throws JSONException {
		UserStatuseSet userStatuseSet = new UserStatuseSet();
        List<UserStatuse> tipList = new ArrayList<UserStatuse>();
        JSONObject json = new JSONObject(jsonString);
        userStatuseSet.setHasMore(getBoolean(json, "has_more"));
        userStatuseSet.setNumItems(getInt(json, "num_items"));
        // A missing or empty "items" leaves the status list empty. has_more and num_items are read
        // independently of it.
        if (!TextUtils.isEmpty(getString(json, "items"))) {
        	JSONArray array = new JSONArray(getString(json, "items"));
            for (int i = 0; i < array.length(); i++) {
            	tipList.add(toUserStatuse(array.getString(i)));
            }
        }
        userStatuseSet.setItems(tipList);
        return userStatuseSet;
	}
	
	private static JSONArray toUsersTestTabsJsonArray() throws JSONException {
		JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();
        // The params object stays empty, but it is still appended so the entry keeps the same
        // two-element [path, params] shape as the other requests.
        arrayChild.put("/users/test_tabs");
        arrayChild.put(holder);
        return arrayChild;
	}
	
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
		// lastCheckin and its photo are always attached. When "last_checkin" is empty, an unfilled
		// LastCheckin is set rather than null.
		UserSummary.LastCheckin lastCheckin = new UserSummary.LastCheckin();
		if (!TextUtils.isEmpty(getString(userSummaryJson, "last_checkin"))) {
			JSONObject lastCheckinJson = new JSONObject(getString(userSummaryJson, "last_checkin"));
			lastCheckin.setBody(getString(lastCheckinJson, "body"));
			lastCheckin.setCreatedOn(getString(lastCheckinJson, "created_on"));
			// Inside a non-empty "last_checkin", "location" is parsed without a guard. A last
			// checkin with no location throws, and the whole summary fails with it.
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
	
	public static List<UserSyncSns> toUserSyncSnsList(String jsonString) throws JSONException {
		List<UserSyncSns> userSyncSnsList = new ArrayList<UserSyncSns>();
        // The input is a bare JSON array, not an object wrapping one. Each element is turned back
        // into a string and parsed separately.
        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
        	userSyncSnsList.add(toUserSyncSns(array.getString(i)));
        }
        return userSyncSnsList;
	}
	
	private static JSONArray toUserTaggedRelatedJsonArray(String userId) throws JSONException {
		JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();
        holder.put("id", userId);
        // The count sent for tag-related photos is always 4.
        holder.put("count", 4);
        arrayChild.put("/photos/tag_related");
        arrayChild.put(holder);
        return arrayChild;
	}
	
	public static UserVerified toUserVerified(String jsonString) throws JSONException {
		UserVerified userVerified = new UserVerified();
        JSONObject userVerifiedJson = new JSONObject(jsonString);
        userVerified.setVerified(getBoolean(userVerifiedJson, "verified"));
        return userVerified;
	}
	
	public static Venue toVenue(String jsonString) throws JSONException {
		Venue venue = new Venue();
        JSONObject venueJson = new JSONObject(jsonString);
        venue.setHasTaldenixEvent(getBoolean(venueJson, "has_event"));
        venue.setGuid(getString(venueJson, "guid"));
        venue.setName(getString(venueJson, "name"));
        venue.setAddr(getString(venueJson, "addr"));
        venue.setTel(getString(venueJson, "tel"));
        // Geo is set only when "geo" is present; otherwise setGeo is never called and the venue
        // keeps whatever geo it was constructed with.
        if (!TextUtils.isEmpty(getString(venueJson, "geo"))) {
        	Venue.Geo geo = new Venue.Geo();
            JSONObject geoJson = new JSONObject(getString(venueJson, "geo"));
            geo.setPrc(getBoolean(geoJson, "is_prc"));
            geo.setLat(getString(geoJson, "lat"));
            geo.setLon(getString(geoJson, "lon"));
            venue.setGeo(geo);
        }
        venue.setNfcLocation(getBoolean(venueJson, "is_nfc_location"));
        // The type is read from the "city" key, and the keys on the left side of these lines do
        // not always match the setter names. Check the key, not the setter, when the payload
        // changes.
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
        // The mayor is always a non-null User. When "mayor" is empty it is just a blank object, so
        // callers cannot test for null to detect a missing mayor.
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
		// Unlike "categories" below, "text_coupons" is parsed with no emptiness check. It must
		// hold an array string such as "[]", because an empty or absent value makes new JSONArray
		// throw, and the whole venue parse fails.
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
	
	private static JSONArray toVenueAdJsonString(String venueId) throws JSONException {
		JSONArray arrayChild = new JSONArray();
        JSONObject holder = new JSONObject();
        // The venue is identified under "guid", with the type fixed to "venue" and its own fixed
        // "apiver".
        holder.put("guid", venueId);
        holder.put("type", "venue");
        holder.put("apiver", "20121106");
        arrayChild.put("/ads/show");
        arrayChild.put(holder);
        return arrayChild;
	}
	
	public static VenueCategory toVenueCategory(String jsonString) throws JSONException {
		VenueCategory category = new VenueCategory();
        JSONObject categoryJson = new JSONObject(jsonString);
        category.setIcon(getString(categoryJson, "icon"));
        category.setId(getString(categoryJson, "id"));
        // "is_primary" is kept as an int, not converted to a boolean.
        category.setIsPrimary(getInt(categoryJson, "is_primary"));
        category.setName(getString(categoryJson, "name"));
        return category;
	}
	
	public static Venue toVenueForHottestLocation(String jsonString) throws JSONException {
		Venue venue = new Venue();
		JSONObject venueJson = new JSONObject(jsonString);
	        // This variant reads coordinates as flat "lat"/"lon" strings on the venue itself
	        // instead of a nested "geo" object, and the mayor only as "mayor_id".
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
	
	public static Venue toVenueForSearch(String jsonString) throws JSONException {
		Venue venue = new Venue();
		JSONObject venueJson = new JSONObject(jsonString);
        venue.setHasJingxi(getBoolean(venueJson, "jingxi"));
        // Search results carry the venue id under "id", not "guid" as in toVenue, and it is stored
        // as the guid.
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
	
	public static List<Venue> toVenueList(String jsonString) throws JSONException {
		List<Venue> venueList = new ArrayList<Venue>();
        // Expects a bare top-level array, and every element is parsed with the search-result
        // mapping.
        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
        	venueList.add(toVenueForSearch(array.getString(i)));
        }
        return venueList;
	}
	
	/**
	 * The guid is not read from the JSON; the caller supplies it for all the photo items.
	 */
	public static VenuePhoto toVenuePhoto(String jsonString, String guid) throws JSONException {
		VenuePhoto venuePhoto = new VenuePhoto();
        JSONObject venuePhotoJson = new JSONObject(jsonString);
        venuePhoto.setHasMore(getBoolean(venuePhotoJson, "has_more"));
        venuePhoto.setNumItems(getInt(venuePhotoJson, "num_items"));
        List<VenuePhoto.Item> itemList = new ArrayList<VenuePhoto.Item>();
        // "items" is parsed unguarded, so it must be present. The guid argument is passed through
        // unchanged to every item, because the items themselves are parsed with it.
        JSONArray array = new JSONArray(getString(venuePhotoJson, "items"));
        for (int i = 0; i < array.length(); i++) {
        	itemList.add(toVenuePhotoItem(array.getString(i), guid));
        }
        venuePhoto.setItemList(itemList);
        return venuePhoto;
	}
}
