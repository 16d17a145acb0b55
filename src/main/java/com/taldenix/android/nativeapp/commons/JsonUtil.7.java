package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.NotificationNewType;
import com.taldenix.android.nativeapp.model.FriendCheckin;
import com.taldenix.android.nativeapp.model.MessageForList;
import com.taldenix.android.nativeapp.model.MessageForView;
import com.taldenix.android.nativeapp.model.MessagesList;
import com.taldenix.android.nativeapp.model.MessagesView;
import com.taldenix.android.nativeapp.model.Minisite;
import com.taldenix.android.nativeapp.model.NewestTimeline;
import com.taldenix.android.nativeapp.model.NotificationNew;
import com.taldenix.android.nativeapp.model.NotificationsNew;
import com.taldenix.android.nativeapp.model.PageInfo;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.PointsRanking;
import com.taldenix.android.nativeapp.model.Position;
import com.taldenix.android.nativeapp.model.PushNotifcationData;
import com.taldenix.android.nativeapp.model.RankingPoints;
import com.taldenix.android.nativeapp.model.RecommendedVenue;
import com.taldenix.android.nativeapp.model.Region;
import com.taldenix.android.nativeapp.model.Schedule;
import com.taldenix.android.nativeapp.model.StatusesList;
import com.taldenix.android.nativeapp.model.StatusesListItemV2;
import com.taldenix.android.nativeapp.model.User;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class with helper methods to convert json strings to models and to
 * build request params
 *
 */
public class JsonUtil {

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
		MessagesList messagesList = new MessagesList();
		JSONObject obj = new JSONObject(jsonString);
		messagesList.setHasMore(getBoolean(obj, "has_more"));
		messagesList.setNumItems(getInt(obj, "num_items"));
		messagesList.setNumUnreadMessages(getInt(obj, "num_unread_messages"));

		List<MessageForList> list = new ArrayList<MessageForList>();
		// getJSONArray throws JSONException when "messages" is missing or not an array, so the
		// whole list fails rather than coming back empty.
		JSONArray arrayArrayObject = obj.getJSONArray("messages");
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			// Each element is read back as its JSON text and parsed again by toMessageForList, so
			// every element must itself be an object or array text.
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
		MessagesView messagesV = new MessagesView();
		JSONObject obj = new JSONObject(jsonString);
		messagesV.setHasMore(getBoolean(obj, "has_more"));
		messagesV.setNextUserId(getInt(obj, "next_user_id"));
		messagesV.setPeer(toUser(getString(obj, "peer")));
		messagesV.setPrevUserId(getInt(obj, "prev_user_id"));
		messagesV.setUserinfo(toUser(getString(obj, "userinfo")));
		List<MessageForView> list = new ArrayList<MessageForView>();
		// As in toMessagesList, a missing "messages" array makes the whole view fail with
		// JSONException, even after peer and user info were read.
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
		Minisite minisite = new Minisite();
		JSONObject minisiteJson = new JSONObject(jsonString);

		minisite.setEvent(getString(minisiteJson, "event"));
		minisite.setId(getString(minisiteJson, "id"));
		minisite.setNumFollowers(getInt(minisiteJson, "num_followers"));
		minisite.setIntro(getString(minisiteJson, "intro"));
		minisite.setBannerSmall(getString(minisiteJson, "banner_small"));
		minisite.setBanner(getString(minisiteJson, "banner"));
		minisite.setDisplay(getInt(minisiteJson, "display"));
		// The nested user is passed to toUser as raw JSON text.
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
		List<Minisite> list = new ArrayList<Minisite>();
		// The input must be a top-level JSON array, not an object that wraps one.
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
		JSONObject result = new JSONObject(jsonString);
		// Only the "responses" array is returned; a reply without it throws JSONException.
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
		List<FriendCheckin> list = new ArrayList<FriendCheckin>();
		JSONObject result = new JSONObject(jsonString);
		// Nearby friend checkins sit under "items"; each element is parsed by
		// toDiscoverFriendCheckin.
		JSONArray arrayArrayObject = result.getJSONArray("items");
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			list.add(toDiscoverFriendCheckin(arrayArrayObject.getString(i)));
		}

		return list;
	}

	@Deprecated
	private static JSONArray toNearbyInterestingJsonArray(double myLat,
			double myLng, int count) throws JSONException {

		JSONArray requestSubJsonArray = new JSONArray();
		JSONObject param = new JSONObject();
		// Coordinates are sent as strings; String.valueOf on a double gives text such as "31.2" or
		// "1.0E-4".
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
		JSONArray requestSubJsonArray = new JSONArray();
		JSONObject param = new JSONObject();
		param.put("lat", String.valueOf(myLat));
		param.put("lon", String.valueOf(myLng));
		// num_only and apiver are sent as the strings "1" and "2", not as numbers.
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
		NewestTimeline newestTimeline = new NewestTimeline();
		// The user is filled from the nested "user" object below rather than through toUser, and
		// only the id, name, nick, sex and avatar fields are copied.
		User user = new User();
		JSONObject jsonObject = new JSONObject(jsonString);
		// The "user" object is required: getJSONObject throws JSONException before any other field
		// is read when it is absent or not an object.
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
		// The photo field is parsed only when it is non-empty and not the literal text "null", so
		// a missing or null photo still leaves an empty Photo on the timeline rather than a null
		// reference.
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
		// The numeric like_type is turned into a LikeType by LikeType.changeToLikeType.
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
		NotificationNew notificationNew = new NotificationNew();
		JSONObject jsonObject = new JSONObject(jsonString);
		notificationNew.setId(getString(jsonObject, "id"));
		notificationNew.setLink(toNotificationLink(getString(jsonObject,
				"link")));
		notificationNew.setCreatedOn(getString(jsonObject, "created_on"));
		notificationNew.setStatus(getInt(jsonObject, "status"));

		List<NotificationNew.Data> datas = new ArrayList<NotificationNew.Data>();
		// A missing "data" array throws JSONException, so every notification must carry one, even
		// if it is empty.
		JSONArray arrayArrayObject = jsonObject.getJSONArray("data");
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			NotificationNew.Data data = toNotificationData(arrayArrayObject
					.getString(i));
			datas.add(data);
		}
		notificationNew.setDatas(datas);

		// An empty user is always set, so callers get a non-null user even when "from_user" is
		// missing or empty.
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
		JSONArray requestSubJsonArray = new JSONArray();
		JSONObject param = new JSONObject();
		// "types" is left out of the request when it is null or empty, so the server sees no type
		// filter.
		if (!TextUtils.isEmpty(p1Types)) {
			param.put("types", p1Types);
		}
		// A request entry is a two-element array: the endpoint path first, then its parameter
		// object; this order must be kept.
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
		NotificationNew.Link link = new NotificationNew.Link();
		// An empty or null link string yields a Link with no type or value instead of a parse
		// error.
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
		NotificationsNew notificationNews = new NotificationsNew();
		JSONObject jsonObject = new JSONObject(jsonString);
		notificationNews.setHasMore(getBoolean(jsonObject, "has_more"));
		List<NotificationNew> items = new ArrayList<NotificationNew>();
		JSONArray jsonArray = jsonObject.getJSONArray("items");
		// Each notification goes through toNotificaionNew, so one bad item makes the whole page
		// throw JSONException.
		for (int i = 0; i < jsonArray.length(); i++) {
			NotificationNew notificationNew = toNotificaionNew(jsonArray
					.getString(i));
			items.add(notificationNew);
		}
		// optInt falls back to -1 when "num_unread" is absent or not a number, which lets callers
		// tell "not sent" apart from a real zero count.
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

		JSONArray requestSubJsonArray = new JSONArray();
		JSONObject param = new JSONObject();
		// The guid is put as given; org.json drops a key put with a null value, so a null guid
		// sends no "guid" at all.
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
		List<PointsRanking> list = new ArrayList<PointsRanking>();
		// The input must be a top-level JSON array of ranking objects.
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
		PointsRanking.Ranking ranking = new PointsRanking.Ranking();

		// An empty or null ranking string yields an empty Ranking, so a user without weekly or
		// overall ranks still parses.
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
		Position position = new Position();
		JSONObject jsonObject = new JSONObject(jsonString);
		// Province fills admin1 and city fills admin2.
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
		JSONObject jsonObject = new JSONObject(jsonString);
		RankingPoints rankingPoints = new RankingPoints();
		// Both "location_ratings" and "user_ratings" are required objects; when either is missing,
		// getJSONObject throws JSONException.
		JSONObject location_ratings = jsonObject
				.getJSONObject("location_ratings");
		rankingPoints.setLocationAvgRating(getDouble(location_ratings, "avg"));
		// Env, service and taste ratings use the getExist variants while avg and price do not, so
		// these three fields can be read in a different way from the others.
		rankingPoints.setLocationEnvRating(getExistDouble(location_ratings,
				"env"));
		rankingPoints.setLocationPriceRating(getDouble(location_ratings,
				"price"));
		rankingPoints.setLocationServiceRating(getExistDouble(location_ratings,
				"service"));
		rankingPoints.setLocationPeopleRating(getInt(location_ratings, "people"));
		rankingPoints.setLocationTasteRating(getExistDouble(location_ratings,
				"taste"));

		JSONObject user_ratings = jsonObject.getJSONObject("user_ratings");
		// User ratings are read as ints while most location ratings are read as doubles.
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
		JSONArray array = new JSONArray();
		JSONObject param = new JSONObject();
		// Fixed request: the first page of ten items, api version 2, limited to the types
		// NotificationNewType lists.
		param.put("page", 1);
		param.put("count", 10);
		param.put("apiver", 2);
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
		JSONArray array = new JSONArray();
		JSONObject param = new JSONObject();
		// All values here are passed through as strings, unlike the fixed version above, which
		// sends numbers for page, count and apiver.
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

		List<RecommendedVenue> list = new ArrayList<RecommendedVenue>();
		JSONObject jsonObject = new JSONObject(jsonString);
		// "items" is read as text and parsed again, so an absent or non-array value makes the
		// JSONArray constructor throw JSONException.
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
		Region region = new Region();
		JSONObject regionJsonObject = new JSONObject(jsonString);

		region.setId(getString(regionJsonObject, "id"));
		region.setName(getString(regionJsonObject, "name"));

		List<Region.City> cityList = new ArrayList<Region.City>();
		// "cities" is read only when its text is non-empty; when it is absent the region gets an
		// empty city list instead of failing.
		if (!TextUtils.isEmpty(getString(regionJsonObject, "cities"))) {
			// getJSONArray still throws JSONException if "cities" is present but is not an array.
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
		ArrayList<Region> regioList = new ArrayList<Region>();
		// The input must be a top-level JSON array; each element is parsed by toRegion.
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
		Schedule schedule = new Schedule();
		JSONObject scheduleJsonObject = new JSONObject(jsonString);

		schedule.setBody(getString(scheduleJsonObject, "body"));
		schedule.setCommentCount(getInt(scheduleJsonObject, "comment_count"));
		schedule.setCreateOn(getString(scheduleJsonObject, "created_on"));
		schedule.setFavorite(getBoolean(scheduleJsonObject, "is_favorite"));
		schedule.setId(getString(scheduleJsonObject, "id"));
		schedule.setIsVisited(getInt(scheduleJsonObject, "is_visited"));
		schedule.setLocation(toLocation(getString(scheduleJsonObject,
				"location")));
		schedule.setPostId(getString(scheduleJsonObject, "post_id"));
		// Privacy for a schedule comes from type_of alone, unlike timelines, which also check
		// privacy and is_private.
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
		List<Schedule> sdList = new ArrayList<Schedule>();
		// The input must be a top-level JSON array; each element is parsed by toSchedule.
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
		StatusesList statusesList = new StatusesList();
		JSONObject jsonObject = new JSONObject(jsonString);
		statusesList.setHasMore(getBoolean(jsonObject, "has_more"));
		statusesList.setNumItems(getInt(jsonObject, "num_items"));

		List<NewestTimeline> items = new ArrayList<NewestTimeline>();
		// A missing "items" array throws JSONException; each item is parsed as a NewestTimeline,
		// including its required "user" object.
		JSONArray arrayArrayObject = jsonObject.getJSONArray("items");
		for (int i = 0; i < arrayArrayObject.length(); i++) {
			items.add(toNewestTimeline(arrayArrayObject.getString(i)));
		}
		statusesList.setItems(items);

		return statusesList;
	}

}
