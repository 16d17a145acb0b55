package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;

import com.taldenix.android.autoupdate.AppCheckVersion;
import com.taldenix.android.autoupdate.CheckVersionResult;
import com.taldenix.android.nativeapp.model.ACHasNew;
import com.taldenix.android.nativeapp.model.Activities;
import com.taldenix.android.nativeapp.model.Activities.Activity;
import com.taldenix.android.nativeapp.model.Activities.ActivityUser;
import com.taldenix.android.nativeapp.model.Album;
import com.taldenix.android.nativeapp.model.Badge;
import com.taldenix.android.nativeapp.model.Deals;
import com.taldenix.android.nativeapp.model.Deals.Deal;
import com.taldenix.android.nativeapp.model.Deals.DealStatus;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.EventsList.Event;
import com.taldenix.android.nativeapp.model.FeedBackTipMessage;
import com.taldenix.android.nativeapp.model.TaldenixFriends;
import com.taldenix.android.nativeapp.model.TaldenixFriends.TaldenixFriend;
import com.taldenix.android.nativeapp.model.LocationBasedPopupAd;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.RedirectedUrl;
import com.taldenix.android.nativeapp.model.Reward;
import com.taldenix.android.nativeapp.model.SNSFriends;
import com.taldenix.android.nativeapp.model.SNSFriends.SNSFriend;
import com.taldenix.android.nativeapp.model.SunshineWeather;
import com.taldenix.android.nativeapp.model.Surprise;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.WechatInvitation;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	private static Logger logger = Logger.getInstance(JsonUtil.class);

	/**
	 * 将json对象的数据转换到奖励对象中
	 * 
	 * @param jsonString
	 * @return
	 * @throws JSONException
	 */
	public static Reward toReward(String jsonString) throws JSONException {
		Reward reward = new Reward();
		JSONObject jsonObj = new JSONObject(jsonString);
		String type = getString(jsonObj, "type");

		// type comes from getString, so if it can return null for a missing key, this call throws
		// NullPointerException. An unknown type keeps the plain Reward.
		if (type.equals("deal")) {// 优惠

			reward = new Deals.Deal();
			((Deal) reward).setStartDate(getString(jsonObj, "start_date"));
			((Deal) reward).setEndDate(getString(jsonObj, "end_date"));
			((Deal) reward).setNumLocations(getInt(jsonObj, "num_locations"));
			((Deal) reward).setUsingRule(getString(jsonObj, "using_rule"));
			String typeOf = getString(jsonObj, "type_of");
			((Deal) reward).setTypeOf(typeOf);

			// A type_of value outside A, P, U, E, S and D leaves the deal status unset rather than
			// failing.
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

			reward = new LocationBasedPopupAd();
			((LocationBasedPopupAd) reward).setCanShare(getBoolean(jsonObj, "can_share"));
			((LocationBasedPopupAd) reward).setGuid(getString(jsonObj, "id"));
			
		} else if (type.equals("tip")) { // 用户意见反馈
			
			reward = new FeedBackTipMessage();
			((FeedBackTipMessage) reward).setCreatedOn(getString(jsonObj, "created_on"));
			((FeedBackTipMessage) reward).setBody(getString(jsonObj, "body"));
			((FeedBackTipMessage) reward).setNumLike(getInt(jsonObj, "num_likes"));
			((FeedBackTipMessage) reward).setLike(getBoolean(jsonObj, "is_like"));
			((FeedBackTipMessage) reward).setPostId(getString(jsonObj, "id"));
			
			// location and user are read back as strings and parsed again, so each must hold an
			// object's JSON text; a non-empty value that is not an object throws JSONException to
			// the caller.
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

		// These common fields are set after the type branch because that branch may replace the
		// object with a subclass; setting them earlier would lose them on deals, badges, ads and
		// tips.
		reward.setId(getString(jsonObj, "id"));
		reward.setType(getString(jsonObj, "type"));
		reward.setTitle(getString(jsonObj, "title"));
		reward.setDescription(getString(jsonObj, "description"));

		JSONObject objImg = jsonObj.optJSONObject("img");
		if (objImg != null) {
			// The display URL adds the original-size style query, while the original URL is kept
			// unchanged next to it.
			reward.setImg_url(getString(objImg, "url")+"?style=1&size=orig");
			reward.setImg_url_orig(getString(objImg, "url"));

			JSONArray size = objImg.optJSONArray("size");
			int[] result = new int[2];
			// When size is present it must hold at least two integers; a shorter array throws
			// JSONException. When size is absent the image size stays unset instead of being {0,
			// 0}.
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
		// Unlike toReward, an unknown type_of gives null here, so callers must check for it.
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
		CheckVersionResult result = new CheckVersionResult();
		// Any JSONException is printed and swallowed, so callers get a partly filled result
		// instead of an exception; the match flag is only set when a version object exists.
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
				// An empty version object counts as no match without building an AppCheckVersion
				// from it.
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
		EventsList eventsList = new EventsList();
		List<EventsList.Event> items = new ArrayList<EventsList.Event>();
		JSONArray array;
		try {
			array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// The cast assumes every array element is an object; any failure is caught below,
				// and items is then never set, so a list that fails partway holds no events at
				// all.
				JSONObject evObject = (JSONObject) array.get(i);
				EventsList.Event event = new EventsList.Event();
				event.setId(getString(evObject, "id"));
				event.setCreatedOn(getString(evObject, "created_on"));

				if (!TextUtils.isEmpty(getString(evObject, "user"))) {
					User user = toUserApiverV4(getString(evObject, "user"));
					event.setUser(user);
				}

				// A location object is always attached, though its fields stay unset when the
				// input has none.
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
		SunshineWeather weather = null;

		// Null is returned when current_observation or display_location is missing, or when a
		// required key throws before the object is built. A failure after construction returns a
		// partly filled object.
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
			// getString throws when a key is absent, so each of these keys is required even though
			// empty values fall back to "-" below.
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
				// The observation time is taken by position from the end of an RFC 822 string: for
				// "Tue, 05 Jun 2012 14:30:05 +0800" (length 31) the slice 17..22 gives "14:30",
				// the hours and minutes. A value shorter than 14 characters throws
				// StringIndexOutOfBoundsException, which is not caught here.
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

	private static String makeUV(String uvStr, Calendar ca) {
		String uv = "";

		// A null reading yields an empty string before the calendar is read, so a null calendar is
		// harmless only on this path.
		if (uvStr == null) {
			uv = "";
			return uv;
		}

		int month = ca.get(Calendar.MONTH);
		int hour = ca.get(Calendar.HOUR_OF_DAY);
		// From 19:00 to 05:59 the estimate is always "0", whatever the month.
		if ((hour >= 19 && hour <= 23) || (hour >= 0 && hour <= 5)) {
			uv = "0";
		} else {
			// Calendar.MONTH is zero-based, so cases 4, 5 and 6 are May, June and July; in every
			// other month the daytime estimate is "-".
			switch (month) {
				case 4:
					// (random*10) % 3 truncates to 0..2, so May yields "6" to "8"; June's % 4
					// gives "7" to "10" and July's gives "8" to "10".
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
		try {

			JSONObject rOjb = new JSONObject(jsonString);

			// 假如city有值就更新信息
			String city = rOjb.getString("city");
			// org.json may report a JSON null as the text "null", so that text is rejected along
			// with a real null; a missing city key throws and leaves the weather unchanged.
			if (city != null && !city.toLowerCase().equals("null")) {
				weather.setCity(city);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return weather;
	}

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
	
	public static TaldenixFriends toTaldenixFriends(String jsonString) throws JSONException {
		TaldenixFriends result = new TaldenixFriends();
		JSONObject jsonObj = new JSONObject(jsonString);
		List<TaldenixFriend> friendsList = new ArrayList<TaldenixFriend>();
		// getJSONArray throws when items is missing, so the null branch below is never reached
		// through it and the caller sees JSONException instead of a null result.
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

	public static SNSFriends toSnsFriends(String jsonString) throws JSONException {
		SNSFriends result = new SNSFriends();
		JSONObject jsonObj = new JSONObject(jsonString);
		List<SNSFriend> snsList = new ArrayList<SNSFriend>();
		// The same rule as for friends holds: a missing items array throws rather than giving
		// null.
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
	
	public static WechatInvitation toWechatInvitation(String jsonString) throws JSONException {
		WechatInvitation result = new WechatInvitation();
		JSONObject jsonObj = new JSONObject(jsonString);
		result.setId(getString(jsonObj, "id"));
		result.setInvitationUrl(getString(jsonObj, "short_url"));
		return result;
	}
	
	public static Album toAlbumList(String jsonString) throws JSONException {
		Album album = new Album();
		JSONObject jsonObj = new JSONObject(jsonString);
		album.setHas_more(getBoolean(jsonObj, "has_more"));
		album.setNum_items(getInt(jsonObj, "num_items"));
		String strItems = getString(jsonObj, "items");
		// items is read as text and parsed again as an array; when it is absent or empty the photo
		// list is left unset rather than empty.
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
	
	private static Photo toAlbumItem(JSONObject jsonObject) {
		Photo aItem = new Photo();
		aItem.setId(getString(jsonObject,"id"));
		aItem.setColor(getString(jsonObject,"color"));
		aItem.setUrl(getString(jsonObject, "url"));
		return aItem;
	}

	public static Activities toActivities(String jsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonString);
		Activities activities = new Activities();
		List<Activity> activityList = new ArrayList<Activities.Activity>();

		//进行api状态获取
		com.taldenix.android.nativeapp.model.ApiStatus as = new com.taldenix.android.nativeapp.model.ApiStatus();

		JSONObject bodyObj = jsonObj.optJSONObject("body");
		JSONObject headerObj = jsonObj.optJSONObject("header");
		// header and body may be null here; getInt and getBoolean are given the null object
		// directly, so these calls depend on how those helpers handle null.
		as.setApi_status(getInt(headerObj, "status"));
		as.setApi_version(getInt(headerObj, "version"));
		activities.setApiStatus(as);

		activities.setHasMore(getBoolean(bodyObj, "has_more"));
		activities.setTotal(getInt(bodyObj, "total"));
		if (bodyObj != null) {
			JSONArray arrayActivity = bodyObj.optJSONArray("activities");
			if(arrayActivity != null){
				for(int i = 0; i < arrayActivity.length(); i++){
					Activity act = new Activity();
					// A non-object entry still adds an empty Activity, so list positions match the
					// input array.
					JSONObject actObj = arrayActivity.optJSONObject(i);
					if(actObj != null){
						act.setId(getString(actObj,"id"));
						act.setName(getString(actObj,"name"));
						act.setStatus(getInt(actObj,"status"));
						act.setText(getString(actObj,"text"));
						act.setUser_count(getInt(actObj,"user_count"));
						
						JSONObject linkObj = actObj.optJSONObject("link");
						// The link is taken even when linkObj is null, and getString then receives
						// the null object.
						act.setLink(getString(linkObj,"android"));
						
						JSONObject imgObj = actObj.optJSONObject("img");
						if(imgObj != null){
							JSONObject androidImgObj = imgObj.optJSONObject("android");
							act.setImg_color(getString(androidImgObj,"color"));
							act.setImg_url(getString(androidImgObj, "url"));
							
							// When img exists but has no android entry, androidImgObj is null and
							// this call throws NullPointerException.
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
					// The list is only attached when the activities array is present, so a body
					// without it leaves the list unset.
					activityList.add(act);
				}
				activities.setActivityList(activityList);
			}
		}
		return activities;
	}

	public static ACHasNew getACHasNew(String jsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonString);
		ACHasNew result = null; 
		// A constructor result is never null, so this check always passes and a result is always
		// returned; bad input throws instead.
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
	 * The output is a two-element JSON array: the venue entry for guid first, then the shorten
	 * request for url; the order is part of what the receiver reads.
	 */
	public static String WechatMultiString(String guid,String url) throws JSONException {
		
		JSONArray array = new JSONArray();
		array.put(toVenueShowJsonArray(guid));
		array.put(toEncryJsonArray(url));
		
		return array.toString();
	}

	private static Object toEncryJsonArray(String url) throws JSONException {
		JSONArray arrayChild = new JSONArray();
		JSONObject holder = new JSONObject();
		holder.put("url", url);
		// Each request is a pair of endpoint name and parameter object, in that order.
		arrayChild.put("jiepn/shorten");
		arrayChild.put(holder);
		return arrayChild;
	}

	public static String toencodedPostid(String jsonString) throws JSONException {
		String result;
		JSONObject jsonObj = new JSONObject(jsonString);
		result = getString(jsonObj, "short_url");
		
		return result;
	}
	
	public static String toPlaceHolder(String jsonString) throws JSONException {
		String re=getString(new JSONObject(jsonString), "body");
		// A missing body becomes an empty string, so callers never see null from this method.
		if(re == null) re ="";
		return re;
	}
	
}
