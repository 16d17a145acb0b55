package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.model.Badge;
import com.taldenix.android.nativeapp.model.Deals;
import com.taldenix.android.nativeapp.model.EventsTimeline;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.FeedBackTipMessage;
import com.taldenix.android.nativeapp.model.FriendInvitation;
import com.taldenix.android.nativeapp.model.FriendRequest;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.model.InterestList;
import com.taldenix.android.nativeapp.model.InterestPairValues;
import com.taldenix.android.nativeapp.model.TaldenixAffair;
import com.taldenix.android.nativeapp.model.LocationBasedPopupAd;
import com.taldenix.android.nativeapp.model.Reward;
import com.taldenix.android.nativeapp.model.Surprise;
import com.taldenix.android.nativeapp.model.Venue;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	@Deprecated
	public static FeedBack toFeedBack(String jsonString) throws JSONException {
		FeedBack feedBack = new FeedBack();
		JSONObject feedBackJson = new JSONObject(jsonString);

		feedBack.setId(getString(feedBackJson, "id"));
		feedBack.setUserId(getString(feedBackJson, "user_id"));
		feedBack.setBody(getString(feedBackJson, "body"));
		feedBack.setCreatedOn(getString(feedBackJson, "created_on"));
		feedBack.setState(getString(feedBackJson, "state"));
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
			// postId and id both come from the tip's "id".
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

	public static FeedBack toFeedBackV2(String jsonString) throws JSONException {
		FeedBack feedBack = new FeedBack();
		JSONObject feedBackJson = new JSONObject(jsonString);
		// Responses may wrap the payload in a "body" object; when it is present, every later field
		// is read from inside it.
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
			JSONArray array = new JSONArray(getString(feedBackJson, "rewards"));
			for (int i = 0; i < array.length(); i++) {
				String rewardJsonStr = array.getString(i);
				Reward reward = toReward(rewardJsonStr);
				rewardList.add(reward);
				JSONObject rewardObj = new JSONObject(rewardJsonStr);
				String typeStr = getString(rewardObj, "type");
				if ("tip".equals(typeStr)) {
					// The casts assume that toReward returns the subclass matching "type"; an
					// unknown type stays only in the rewards list. A "tip" or "lad" that appears
					// twice replaces the earlier one.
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
		feedBack.setRewards(rewardList);
		feedBack.setBadges(badgeList);
		feedBack.setDeals(dealList);
		// Points and location stay unset when their keys are absent, rather than being parsed from
		// an empty value.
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

		JSONArray jsonArray = feedBackJson.optJSONArray("change_city");
		if (jsonArray != null) {
			// Only the first two entries are read; a "change_city" array with fewer than two
			// entries throws JSONException.
			String[] cityChangeArray = new String[] { jsonArray.getString(0), jsonArray.getString(1) };
			feedBack.setChangeCity(cityChangeArray);
		}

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

	public static FeedBack.Point toFeedBackPoint(String jsonString) throws JSONException {
		FeedBack.Point point = new FeedBack.Point();
		JSONObject pointJson = new JSONObject(jsonString);
		point.setIcon(getString(pointJson, "icon"));
		point.setPoints(getInt(pointJson, "points"));
		point.setMessage(getString(pointJson, "message"));
		return point;
	}

	/**
	 * A null or non-array string throws JSONException, while an empty array returns an empty list.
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
		// Each parameter is sent only when it carries a value: page must be positive, but count 0
		// is still sent, and a negative count leaves it out. Here apiver is sent as a string,
		// while the other overload sends it as a number.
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
		holder.put("id", id);
		if (page != 0) {
			holder.put("page", page);
		}
		holder.put("count", count);
		arrayChild.put("/friends/common");
		arrayChild.put(holder);
		return arrayChild;
	}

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

	public static List<FriendSearch> toFriendSearchList(String jsonString) throws JSONException {
		List<FriendSearch> friendSearchList = new ArrayList<FriendSearch>();
		JSONObject resposonObject = new JSONObject(jsonString);
		JSONArray array = resposonObject.getJSONArray("items");
		for (int i = 0; i < array.length(); i++) {
			friendSearchList.add(toFriendSearch(array.getString(i)));
		}
		return friendSearchList;
	}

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
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		holder.put("page", 1);
		holder.put("count", 1);
		holder.put("apiver", 2);
		arrayChild.put("/friends/invitations");
		arrayChild.put(holder);
		return arrayChild.toString();
	}

	public static EventsTimeline toFriendsMapEventsTimeline(String jsonString) throws JSONException {

		EventsTimeline timeline = new EventsTimeline();
		EventsTimeline.Remark timelineRemark = new EventsTimeline.Remark();
		JSONObject timelineJson = new JSONObject(jsonString);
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

	public static List<EventsTimeline> toFriendsMapEventsTimelineList(String jsonString) throws JSONException {
		List<EventsTimeline> timelineList = new ArrayList<EventsTimeline>();
		JSONArray array = new JSONArray(jsonString);
		EventsTimeline timeline = null;
		for (int i = 0; i < array.length(); i++) {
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

	private static JSONArray toHottestLocationJsonArray(double lat, double lon, int dist) throws JSONException {
		// Defaults to five results.
		return toHottestLocationJsonArray(lat, lon, dist, 5);
	}

	@Deprecated
	private static JSONArray toHottestLocationJsonArray(double lat, double lon, int dist, int count)
			throws JSONException {
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		// Coordinates and distance are sent as strings, but count is sent as a number, and only
		// when positive.
		holder.put("lat", String.valueOf(lat));
		holder.put("lon", String.valueOf(lon));
		holder.put("dist", String.valueOf(dist));
		if (count > 0) {
			holder.put("count", count);
		}
		arrayChild.put("/discover/hottest_locations");
		arrayChild.put(holder);
		return arrayChild;
	}

	public static List<Venue> toHottestLocationList(String jsonString) throws JSONException {
		List<Venue> venueList = new ArrayList<Venue>();
		JSONObject resposonObject = new JSONObject(jsonString);
		JSONArray array = resposonObject.getJSONArray("items");
		for (int i = 0; i < array.length(); i++) {
			venueList.add(JsonUtil.toVenueForHottestLocation(array.getString(i)));
		}
		return venueList;
	}

	public static InterestList toInterestList(String jsonString) throws JSONException {
		InterestList interestList = new InterestList();
		JSONObject interestListJson = new JSONObject(jsonString);
		JSONArray array = null;

		array = new JSONArray(getString(interestListJson, "INTERESTS_CATEGORIES_TYPES"));
		List<String[]> categoryTypes = new ArrayList<String[]>();
		for (int i = 0; i < array.length(); i++) {
			JSONArray arraySub = new JSONArray(array.getString(i));
			// Each category entry must be an array of at least two items; only the second one is
			// used as the label in the interest decoding.
			String[] strings = { arraySub.getString(0), arraySub.getString(1) };
			categoryTypes.add(strings);
		}
		interestList.setCategoryTypes(categoryTypes);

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
		// Only keys with a non-empty value, or a non-zero "i", produce an entry, so the result can
		// be shorter than idKeyPairs and loses its alignment with it.
		for (String[] keyPair : idKeyPairs) {
			if (keyPair[0].equals("i")) {
				value = getInt(pairJsonObject, "i");
				if (value != 0) {
					iValue = "";
					int i = 0;
					// Each pass tests the lowest bit of "i" and then shifts right, so bit n
					// selects categoryTypes entry n; for example i = 5 (binary 101) appends
					// entries 0 and 2, each followed by a space. A set bit past the end of
					// categoryTypes throws IndexOutOfBoundsException, and a negative "i" adds
					// nothing, because the loop only runs while value > 0.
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
				// The raw "i" is copied into getInterest before decoding, so the caller's object
				// gets the number even when it is 0.
				getInterest.put("i", value);
				if (value != 0) {
					iValue = "";
					int i = 0;
					// Same bit walk as the two-argument overload: i = 6 (binary 110) appends
					// categoryTypes entries 1 and 2. A set bit past the end of categoryTypes
					// throws, and a negative value produces an empty iValue.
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
					// These entries hold four slots (label, decoded text, key, raw value), while
					// the string entries below hold three, so readers of pairValue must check its
					// length.
					pairValue = new String[] { keyPair[1], iValue, "i", String.valueOf(getInt(pairJsonObject, "i")) };
					pairValues.add(pairValue);
				} else {
					// Unlike the two-argument overload, this one keeps an entry for every key even
					// when the value is empty or zero, so the result has one entry per id/key
					// pair.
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
					pairValue = new String[] { keyPair[1], "", keyPair[0] };
					pairValues.add(pairValue);
					getInterest.put(keyPair[0], "");
				}
			}
		}
		interestPairValues.setPairValue(pairValues);
		return interestPairValues;
	}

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

}
