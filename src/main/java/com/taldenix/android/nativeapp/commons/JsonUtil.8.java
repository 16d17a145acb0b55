package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.StatusesListItemV2;
import com.taldenix.android.nativeapp.model.StatusesShow;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.TagRequest;
import com.taldenix.android.nativeapp.model.TargetPhoneNumber;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Builds one batched request entry in the form ["/statuses/list", params]. Empty guid, scope
	 * and id are left out, and a time of 0 means no "time" key. The time is sent as a string, e.g.
	 * 1350000000 becomes "1350000000".
	 */
	private static JSONArray toStatusesListJsonArray(String guid, String count,
			String scope, String type, int time, String id)
			throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();

		if (!TextUtils.isEmpty(guid)) {
			holder.put("guid", guid);
		}
		holder.put("count", count);
		if (!TextUtils.isEmpty(scope)) {
			holder.put("scope", scope);
		}
		if (!TextUtils.isEmpty(id)) {
			holder.put("id", id);
		}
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
	 * Same entry shape as the apiver 1 builder, but optional parameters go through putValidParam
	 * and "user_id", "sort" and "distinct" can also be sent. A time of 0 still omits "time".
	 */
	private static JSONArray toStatusesListV2JsonArray(String guid,
			String uid, String count, String type, String scope, String sort,
			int time, String distinct) throws JSONException {
		final JSONArray arrayChild = new JSONArray();

		final JSONObject holder = new JSONObject();

		putValidParam(holder, "guid", guid);
		putValidParam(holder, "user_id", uid);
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
	 * Parses a likes page into UserFriends. Every element of "likes" must itself be a JSON object
	 * carrying a "user" object and a "type", otherwise JSONException is thrown.
	 */
	public static UserFriends toStatusUserList(String jsonString)
			throws JSONException {
		UserFriends mUserFriends = new UserFriends();

		JSONObject statusesShowJson = new JSONObject(jsonString);

		boolean hasMore = getBoolean(statusesShowJson, "has_more");
		int itemsNum = getInt(statusesShowJson, "total");
		String mLikes = getString(statusesShowJson, "likes");
		List<User> userList = new ArrayList<User>();
		// The "likes" value is read as a string and parsed again, so an absent or empty value
		// would make this constructor throw.
		JSONArray array = new JSONArray(mLikes);
		for (int i = 0; i < array.length(); i++) {
			String tempStr = array.getString(i);
			JSONObject mJSONObject = new JSONObject(tempStr);
			User mUser = toUser(getString(mJSONObject, "user"));
			mUser.setLikeType(getInt(mJSONObject, "type"));
			userList.add(mUser);
		}
		mUserFriends.setHasMore(hasMore);
		mUserFriends.setItemsNum(itemsNum);
		mUserFriends.setUsers(userList);
		return mUserFriends;
	}

	/**
	 * Parses the apiver 1 flat status format, where fields carry u_, l_ and p_ prefixes. Private
	 * is always false because this format has no such field.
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
		statusesShow.setPrivate(false);
		statusesShow.setType(getString(statusesShowJson, "type"));
		statusesShow.setComments(toCommentList(getString(statusesShowJson,
				"comments")));

		// A Photo is always set, even when "photo" is missing, so callers get an empty Photo
		// rather than null.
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
		// When "like_users" is empty the like users are not set, so the StatusesShow keeps its
		// default value.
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

	public static StatusesShow toStatusesShowApiver2(String jsonString)
			throws JSONException {
		StatusesShow statusesShow = new StatusesShow();

		JSONObject statusesShowJson = new JSONObject(jsonString);

		// A response wrapped in a "headers"/"body" envelope is unwrapped so the same field reads
		// work for both the wrapped and the bare form; getJSONObject throws if "headers" is
		// present without an object "body".
		if (statusesShowJson.has("headers")) {
			statusesShowJson = statusesShowJson.getJSONObject("body");
		}

		// Unlike the other status parsers, a missing "user" object here throws JSONException
		// rather than leaving the user fields unset.
		JSONObject userJson = statusesShowJson.getJSONObject("user");
		statusesShow.setUserId(getString(userJson, "id"));
		statusesShow.setUserName(getString(userJson, "name"));
		statusesShow.setUserNick(getString(userJson, "nick"));
		// All three avatar sizes come from the single "avatar" field with a size query appended,
		// e.g. "a.jpg" gives "a.jpg?size=120", "a.jpg?size=60" and "a.jpg?size=48".
		statusesShow.setUserAvatar(getString(userJson, "avatar") + "?size=120");
		statusesShow.setUserAvatarSmall(getString(userJson, "avatar") + "?size=60");
		statusesShow.setUserAvatarThumb(getString(userJson, "avatar") + "?size=48");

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

		// A Photo is always set, empty when the payload has no "photo".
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

	public static StatusesShow toStatusesShowApiver20121017(String jsonString)
			throws JSONException {
		StatusesShow statusesShow = new StatusesShow();

		JSONObject statusesShowJson = new JSONObject(jsonString);

		// A response wrapped in a "headers"/"body" envelope is unwrapped first, so the same field
		// reads apply to both the wrapped and the bare payload.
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

		JSONObject userJson = statusesShowJson.optJSONObject("user");
		if (userJson != null) {
			statusesShow.setUserId(getString(userJson, "id"));
			statusesShow.setUserNick(getString(userJson, "nick"));
			// The three avatar sizes derive from one "avatar" URL plus a size query: 120, 60 and
			// 48.
			statusesShow.setUserAvatar(getString(userJson, "avatar") + "?size=120");
			statusesShow.setUserAvatarSmall(getString(userJson, "avatar") + "?size=60");
			statusesShow.setUserAvatarThumb(getString(userJson, "avatar") + "?size=48");
		}

		// This sets the comment list a second time from the same "comments" field, replacing the
		// list set above.
		statusesShow.setComments(toCommentList(getString(statusesShowJson,
				"comments")));

		// Locations is always set, as an empty list when "locations" is missing or empty.
		List<EventsList.Event.Location> locations = new ArrayList<EventsList.Event.Location>();
		if (!TextUtils.isEmpty(getString(statusesShowJson, "locations"))) {
			JSONArray locationsArray = new JSONArray(
					getString(statusesShowJson, "locations"));
			// This null check never fails, since the constructor either returns an array or
			// throws.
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
					// Each location gets a category list, empty when "categories" is absent.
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

		JSONObject locationJson = statusesShowJson.optJSONObject("location");
		if (locationJson != null) {
			// This version reads the location key from "id", while the apiver 2 parser reads it
			// from "guid".
			statusesShow
					.setLocationGuid(getString(locationJson, "id"));
			statusesShow
			.setLocationName(getString(locationJson, "name"));
		}

		// The venue list is set only when "venuelist" is a JSON object; otherwise it stays at its
		// default.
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
	 * Request entry for "/statuses/show". Here apiver is put as a number, while the list builders
	 * send it as a string.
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
	 * Splits a batch response into the raw string of each entry in "responses", in the same order
	 * as the requests. Throws if "responses" is missing.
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
	 * Each array element is parsed with the 20121017 status format and wrapped in a CommonEvent. A
	 * malformed element aborts the whole list.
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
	 * The "/syncs/setting" entry carries an empty parameter object, which still keeps the
	 * two-element entry shape.
	 */
	public static JSONArray toSyncSettingJsonArray() throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();

		arrayChild.put("/syncs/setting");
		arrayChild.put(holder);

		return arrayChild;
	}

	public static List<SyncSetting> toSyncSettingList(String jsonString)
			throws JSONException {
		List<SyncSetting> syncSettingList = new ArrayList<SyncSetting>();
		JSONArray array = new JSONArray(jsonString);
		for (int i = 0; i < array.length(); i++) {
			syncSettingList.add(toSyncSetting(array.getString(i)));
		}
		return syncSettingList;
	}

	public static TagRequest toTagRequest(String jsonString)
			throws JSONException {
		TagRequest tagRequest = new TagRequest();
		JSONObject tagRequestJson = new JSONObject(jsonString);
		// A payload without a "photo" value makes this method return null instead of a TagRequest,
		// so callers must check for null.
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
			if (!TextUtils.isEmpty(getString(tagRequestJson, "location"))) {
				tagRequest.setLocation(toLocation(getString(tagRequestJson,
						"location"), true));
			}
			tagRequest.setNumComments(getInt(tagRequestJson, "num_comments"));
			tagRequest.setNumLikes(getInt(tagRequestJson, "num_likes"));
			Photo photo = new Photo();
			// Always true here, because the branch is reached only when "photo" is non-empty.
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
		TargetPhoneNumber targetPhoneNumber = new TargetPhoneNumber();
		JSONObject targetPhoneNumberJson = new JSONObject(jsonString);
		targetPhoneNumber.setCode(getString(targetPhoneNumberJson, "code"));
		targetPhoneNumber.setNumber(getString(targetPhoneNumberJson,
				"number"));
		return targetPhoneNumber;
	}

	/**
	 * A count of "0" is sent as a string here, unlike the numeric page and count in the
	 * notification request below.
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
	 * Asks for only the first unread message, with page 1 and count 1, and returns the serialized
	 * entry rather than the array.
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

	public static String toUserCover(String jsonString) throws JSONException {
		JSONObject userCoverJson = new JSONObject(jsonString);
		String userCover = getString(userCoverJson, "url");
		return userCover;
	}

	/**
	 * Wraps the cover URL as {"url": ...}. A null URL is passed straight to the map, so how it is
	 * serialized depends on the JSONObject map constructor.
	 */
	public static String toUserCoverJsonString(String coverUrl) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", coverUrl);
		final JSONObject obj = new JSONObject(map);
		return obj.toString();
	}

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
		// The subscription flag is accepted under either key, with "is_subscribe" taking
		// precedence; if neither is present the User keeps its default.
		if (userJson.has("is_subscribe")) {
			user.setIsSubscribe(getBoolean(userJson, "is_subscribe"));
		} else if (userJson.has("is_subscribed")) {
			user.setIsSubscribe(getBoolean(userJson, "is_subscribed"));
		}
		user.setCreatedOn(getString(userJson, "created_on"));
		// The status is always left null; this parser never reads a status field from the payload.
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
		
		// The extra info block is parsed only when "extra_info" is non-empty; otherwise the User
		// keeps its default extra info.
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
			
			// Once "extra_info" is present, its "email" object is required, and getJSONObject
			// throws JSONException if it is missing.
			JSONObject emailJson = extraInfoJson.getJSONObject("email");
			User.Email emailInfo = new User.Email();
			emailInfo.setAddress(getString(emailJson, "address"));
			emailInfo.setIsActived(getInt(emailJson, "is_actived"));
			extraInfo.setEmailInfo(emailInfo);
			
			user.setExtraInfo(extraInfo);
		}
		
		return user;
	}
}
