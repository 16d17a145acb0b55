package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.TaldenixToday;
import com.taldenix.android.nativeapp.model.TaldenixTodayShow;
import com.taldenix.android.nativeapp.model.Location;
import com.taldenix.android.nativeapp.model.LocationBasedPopupAdOrigin;
import com.taldenix.android.nativeapp.model.LocationBasedVenueAd;
import com.taldenix.android.nativeapp.model.LoyalVerification;
import com.taldenix.android.nativeapp.model.LoyaltyCard;
import com.taldenix.android.nativeapp.model.MailContact;
import com.taldenix.android.nativeapp.model.Mayor;
import com.taldenix.android.nativeapp.model.MessageForList;
import com.taldenix.android.nativeapp.model.MessageForView;
import com.taldenix.android.nativeapp.model.NetwrokData;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.VenueCategory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static TaldenixToday toTaldenixToday(String jsonString) throws JSONException {
		TaldenixToday jt = new TaldenixToday();
		JSONObject jtJson = new JSONObject(jsonString);
		jt.setPos(getInt(jtJson, "pos"));
		// A "day" of 0 ends parsing early, so the result carries only "pos" and every other field
		// keeps its default. Callers can't tell a placeholder from a real entry except by these
		// empty fields.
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
		// The link is built only for a full entry, so a placeholder entry has no link set at all.
		TaldenixToday.Link link = new TaldenixToday.Link();
		// The "link" value is parsed again as a JSON object. If it is not object text, the
		// JSONException escapes and the whole entry fails, even though the earlier fields are
		// already set.
		JSONObject linkJson = new JSONObject(getString(jtJson, "link"));
		link.setContent(getString(linkJson, "content"));
		link.setType(getString(linkJson, "type"));
		jt.setLink(link);
		return jt;
	}


	public static String[] toTaldenixTodayCities(String jsonString) throws JSONException {
		JSONArray array = new JSONArray(jsonString);
		// The array is sized from the parsed length, so an empty JSON array gives a zero-length
		// array, not null.
		String[] jtList = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			jtList[i] = array.getString(i);
		}
		return jtList;
	}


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
		// Every element must itself be JSON array text. Object text or malformed text throws, and
		// nothing partial is returned.
		JSONArray array = new JSONArray();
		for (String jsonString : jsonStringList) {
			array.put(new JSONArray(jsonString));
		}
		return array.toString();
	}


	public static EventsList.Event toLatestCheckin(String jsonString) throws JSONException {
		EventsList.Event event = new EventsList.Event();
		JSONObject eventJson = new JSONObject(jsonString);
		// User
		User user;
		// The user is set only when "user" is non-empty. Without it the event's user stays
		// whatever the constructor left, unlike location and photo, which are always set.
		if (!TextUtils.isEmpty(getString(eventJson, "user"))) {
			JSONObject userString = eventJson.getJSONObject("user");
			user = new User();
			user.setNick(getString(userString, "nick"));
			user.setId(getString(userString, "id"));
			// One "avatar" base URL is turned into four sizes through a query suffix. For example,
			// "a.jpg" gives "a.jpg?size=320", then 120, 60 and 48 for the large, normal, small and
			// thumb fields.
			user.setAvatarLarge(getString(userString, "avatar") + "?size=320");
			user.setAvatar(getString(userString, "avatar") + "?size=120");
			user.setAvatarSmall(getString(userString, "avatar") + "?size=60");
			user.setAvatarThumb(getString(userString, "avatar") + "?size=48");
			event.setUser(user);
		}
		// location
		EventsList.Event.Location location = new EventsList.Event.Location();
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
	 * Each request builder returns a two-element array of the form [path, params object]. Here the
	 * params object is empty.
	 */
	private static JSONArray toLbsCityListJsonString() {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();

		arrayChild.put("lbs/city_list");
		arrayChild.put(holder);

		return arrayChild;
	}


	public static Location toLocation(String jsonString) throws JSONException {
		return toLocation(jsonString, false);
	}
	
	
	public static Location toLocationV2(String jsonString) throws JSONException {
		return toLocationV2(jsonString, false);
	}


	public static Location toLocation(String jsonString, boolean isNew) throws JSONException {
		Location location = new Location();
		JSONObject locationJson = new JSONObject(jsonString);
		// The id key depends on the payload shape. isNew reads "id"; otherwise "guid" is read.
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
	 * The V2 form reads fewer fields: image, description and user_checkin_num are not set here.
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


	public static LocationBasedPopupAdOrigin toLocationBasedPopupAd(String jsonString) throws JSONException {
		LocationBasedPopupAdOrigin popAd = null;
		// Only the exact text "[]" means no ad and returns null. Whitespace inside the brackets or
		// any other array form goes to the JSONObject constructor and throws.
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
			// A missing "can_share" defaults to true. A present value is read through getBoolean
			// as given.
			if (locationBasedAdJson.has("can_share")) {
				popAd.setCanShare(getBoolean(locationBasedAdJson, "can_share"));
			} else {
				popAd.setCanShare(true);
			}
			popAd.setNeedAnalytics(getBoolean(locationBasedAdJson, "needAnalytics"));
			// "link" must be JSON object text carrying "type" and "value"; otherwise the
			// JSONException escapes.
			JSONObject linkJson = new JSONObject(getString(locationBasedAdJson, "link"));
			popAd.setType(getString(linkJson, "type"));
			popAd.setValue(getString(linkJson, "value"));
		}
		return popAd;
	}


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
			// "size" must be array text with at least two integers, width then height. A shorter
			// array makes getInt throw.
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


	public static ArrayList<LocationBasedVenueAd> toLocationBasedVenueAdList(String jsonString) throws JSONException {
		ArrayList<LocationBasedVenueAd> adList = new ArrayList<LocationBasedVenueAd>();

		// Two exact empty forms return null at once. Any other object text, including
		// "{\"items\":[]}" without the space, reaches the JSONArray constructor and throws.
		if (jsonString.equals("{\"items\": []}") || jsonString.equals("[]")) {
			return null;
		}

		JSONArray arr = new JSONArray(jsonString);
		// A parsed array of length 0 (for example "[ ]") also yields null. Callers get null for
		// empty input and a list only when the array has elements.
		if (arr.length() == 0) {
			adList = null;
		} else {
			for (int i = 0; i < arr.length(); i++) {
				LocationBasedVenueAd ad = toLocationBasedVenueAd(arr.getString(i));
				// Elements that are exactly "[]" map to null and are dropped, so the list can be
				// shorter than the array or even empty.
				if (ad != null) {
					adList.add(ad);
				}
			}
		}

		return adList;
	}


	public static Location toLocationFromZone(String jsonString) throws JSONException {
		Location location = new Location();
		JSONObject locationJson = new JSONObject(jsonString);
		location.setGuid(getString(locationJson, "guid"));
		location.setName(getString(locationJson, "name"));
		location.setAddr(getString(locationJson, "addr"));
		location.setTel(getString(locationJson, "tel"));
		location.setLatitude(getString(locationJson, "lat"));
		// Zone payloads use "lon" for longitude, while toLocation and toMayor read "long".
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


	private static JSONArray toLocationModifyJsonArray(String guid, String name, String addr, String tel, String city, boolean wrongMap) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("guid", guid);
		holder.put("name", name);
		holder.put("addr", addr);
		holder.put("tel", tel);
		holder.put("city", city);
		// wrong_map is sent as the text "true" or "false", not as a JSON boolean.
		holder.put("wrong_map", String.valueOf(wrongMap));

		arrayChild.put("/locations/submit_audition");
		arrayChild.put(holder);

		return arrayChild;
	}


	public static Map<String, String> toLocationResult(String jsonString) throws JSONException {
		Map<String, String> result = new HashMap<String, String>();
		// These reads use org.json's own getters, which throw JSONException when "location" or any
		// of the three keys is missing. All values are returned as strings.
		JSONObject location = new JSONObject(jsonString).getJSONObject("location");
		result.put("latitude", location.getString("latitude"));
		result.put("longitude", location.getString("longitude"));
		result.put("accuracy", location.getString("accuracy"));
		return result;
	}


	private static JSONArray toLocationSaveTypeJsonArray(String guid, String type) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("guid", guid);
		holder.put("type", type);

		arrayChild.put("/locations/save_type_info");
		arrayChild.put(holder);

		return arrayChild;
	}


	private static JSONArray toLocationsCountJsonArray(String venueId) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("guid", venueId);

		arrayChild.put("/locations/counts");
		arrayChild.put(holder);

		return arrayChild;
	}


	private static JSONArray toLocationsPhotoJsonString(String venueId) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("guid", venueId);
		// The photo request asks for page 1 with 4 photos, and sends apiver as the number 2 rather
		// than as text.
		holder.put("page", 1);
		holder.put("count", 4);
		holder.put("apiver", 2);

		arrayChild.put("/locations/photos");
		arrayChild.put(holder);

		return arrayChild;
	}


	private static JSONArray toLocationsSearchJsonArray(double lat, double lon, String q, String city,
	                                                    float accuracy, NetwrokData.CellInfo cellInfo, String mac, int page, int limit) throws JSONException {
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		// A coordinate of exactly 0.0 is treated as unknown and omitted, so a real position on the
		// equator or the prime meridian is never sent.
		if (lat != 0.0) {
			holder.put("lat", String.valueOf(lat));
		}
		if (lon != 0.0) {
			holder.put("lon", String.valueOf(lon));
		}

		// Accuracy is sent only when it is positive, and cell id and area code only when they are
		// above zero. Zero and negative values mean not available.
		if (accuracy > 0.0F) {
			holder.put("accu", String.valueOf(accuracy));
		}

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

		// Page and limit are always sent, as text. apiver is sent as the number 3.
		holder.put("page", String.valueOf(page));
		holder.put("limit", String.valueOf(limit));

		if (!TextUtils.isEmpty(q)) {
			holder.put("q", q);
		}

		if (!TextUtils.isEmpty(city)) {
			holder.put("city", city);
		}

		holder.put("apiver", 3);

		arrayChild.put("/locations/search");
		arrayChild.put(holder);

		return arrayChild;
	}


	public static LoyaltyCard toLoyaltyCard(String jsonString) throws JSONException {
		LoyaltyCard loyaltyCard = new LoyaltyCard();
		JSONArray array = new JSONArray(jsonString);
		// Only the first element of the array is used. An empty array returns a card with every
		// field at its default.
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


	private static JSONArray toLoyaltyCardJsonString(String venueId) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("guid", venueId);

		arrayChild.put("/loyalty/list");
		arrayChild.put(holder);

		return arrayChild;
	}


	public static LoyalVerification toLoyalVerification(String jsonString) throws JSONException {
		LoyalVerification loyalVerification = new LoyalVerification();
		// hasContent is set only for payloads other than the exact text "[]". The "time" value
		// becomes the remaining minutes.
		if (!jsonString.equals("[]")) {
			JSONObject jsonObject = new JSONObject(jsonString);
			loyalVerification.setHasContent(true);
			loyalVerification.setRestMinite(getInt(jsonObject, "time"));
			loyalVerification.setVerificationCode(getString(jsonObject, "code"));
		}
		return loyalVerification;
	}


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

	private static JSONArray toMarkNotificationReadJsonString(String nid) throws JSONException {
		JSONArray arrayChild = new JSONArray();

		JSONObject holder = new JSONObject();
		holder.put("id", nid);

		arrayChild.put("/notifications/read");
		arrayChild.put(holder);

		return arrayChild;
	}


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
	 * Each element is parsed independently. One malformed mayor entry aborts the whole list with a
	 * JSONException.
	 */
	public static List<Mayor> toMayorList(String jsonString) throws JSONException {
		List<Mayor> mayorList = new ArrayList<Mayor>();
		JSONArray array = new JSONArray(jsonString);
		for (int i = 0; i < array.length(); i++) {
			mayorList.add(toMayor(array.getString(i)));
		}
		return mayorList;
	}


	public static MessageForList toMessageForList(String jsonString) throws JSONException {
		MessageForList message = new MessageForList();
		JSONObject messageJson = new JSONObject(jsonString);
		message.setBody(getString(messageJson, "body"));
		message.setCreatedOn(getString(messageJson, "created_on"));
		message.setId(getString(messageJson, "id"));
		// "peer" is re-read as text and parsed as a full user object, so a missing peer depends on
		// what toUser does with that text.
		message.setPeer(JsonUtil.toUser(getString(messageJson, "peer")));
		message.setUnreadCount(getInt(messageJson, "unread_count"));
		return message;
	}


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

}
