package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.model.Category;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.model.Location;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.StatusesListItemV2;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.VenueList;
import com.taldenix.android.nativeapp.model.VenueListItemsList;
import com.taldenix.android.nativeapp.model.VenueListRecommendedItem;
import com.taldenix.android.nativeapp.model.VenuePhoto;
import com.taldenix.android.nativeapp.model.VenueSchedule;
import com.taldenix.android.nativeapp.model.VenueSet;
import com.taldenix.android.nativeapp.model.VenueSummary;
import com.taldenix.android.nativeapp.model.VenueTip;
import com.taldenix.android.nativeapp.model.Zone;
import com.taldenix.android.nativeapp.model.ZoneCategoryVenues;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the model objects from server JSON and the batched request bodies. Each request entry is
 * a two-element array of endpoint path and parameter object.
 */
public class JsonUtil {
	private static Logger logger = Logger.getInstance(JsonUtil.class); 

	/**
	 * The guid argument is not read from the JSON; it is stored on the item as given. Missing
	 * scalar fields are left to the getString, getInt and getBoolean helpers.
	 */
	public static VenuePhoto.Item toVenuePhotoItem(String jsonString,String guid) throws JSONException {
		VenuePhoto.Item venuephotoItem = new VenuePhoto.Item();
		JSONObject venuephotoItemJson = new JSONObject(jsonString);
		venuephotoItem.setBody(getString(venuephotoItemJson, "body"));
		venuephotoItem.setCreatedOn(getString(venuephotoItemJson, "created_on"));
		venuephotoItem.setId(getString(venuephotoItemJson, "id"));
		venuephotoItem.setNumComments(getInt(venuephotoItemJson, "num_comments"));

		Photo venuePhoto = new Photo();
		// The photo field is fetched as a string so it can double as a presence test. It is parsed
		// again only when non-empty, so an item without a photo still gets an empty Photo, never
		// null.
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
		venuephotoItem.setGuid(guid);

		venuephotoItem.setLike(getBoolean(venuephotoItemJson, "is_like"));
		venuephotoItem.setLikeCount(getInt(venuephotoItemJson, "num_likes"));
		venuephotoItem.setLike_type(LikeType.changeToLikeType(getInt(venuephotoItemJson, "like_type")));

		// The emptiness check reads the field as text, but the next line requires a real JSON
		// array. Any other non-empty value makes getJSONArray throw JSONException.
		if(!TextUtils.isEmpty(getString(venuephotoItemJson, "tagged_users"))){
			List<FriendSearch.SnsData> taggedUsersList = new ArrayList<FriendSearch.SnsData>();

			JSONArray array = venuephotoItemJson.getJSONArray("tagged_users");
			for (int i = 0; i < array.length(); i++) {
				FriendSearch.SnsData tempData = toFriendSearchSnsData(array.getString(i));
				// Entries that convert to null are dropped, so the tagged list can be shorter than
				// the JSON array. When the field is absent or empty, no tagged list is set at all.
				if(tempData != null ){
					taggedUsersList.add(tempData);
				}
			}
			venuephotoItem.setTaggedUsers(taggedUsersList);
		}

		return venuephotoItem;
	}

	public static VenueSet toVenueSet(String jsonString) throws JSONException {
		VenueSet venueSet = new VenueSet();
		JSONObject json = new JSONObject(jsonString);

		venueSet.setHasMore(getBoolean(json, "has_more"));
		venueSet.setVenueList(toVenueList(getString(json, "items")));
		return venueSet;
	}

	/**
	 * Returns a single batch entry, the path followed by parameters, for one venue lookup.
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
	 * getJSONObject throws when "user" is missing or not an object, so a tip without a user fails
	 * the whole parse rather than yielding a partial VenueTip.
	 */
	public static VenueTip toVenueTip(String jsonString) throws JSONException {
		VenueTip venueTip = new VenueTip();
		User user = new User();
		JSONObject timelineJson = new JSONObject(jsonString);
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
		// As with venue photos, an absent photo leaves an empty Photo on the tip rather than null.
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
	 * The show_guide flag is sent as the string "1", not a number.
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
	 * The order of entries in the outer array fixes their position in the batch. Here the venue
	 * list request comes first and the schedule status count second.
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
	 * Same first entry as toVenueListListJsonString, but the second entry is the user's favourite
	 * venue lists instead of the schedule count.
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
	 * Adds two schedule requests. The first carries only the user id; the second also carries
	 * add_guid as "guid", giving a third batch entry.
	 */
	public static  String  toVenueListListJsonString(String user_id,String guid,String add_guid, int count, int page ,String ref) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		JSONArray arrayChildVenueListList = toVenueListListJsonArrayString(user_id,guid,add_guid,count,page,ref);
		array.put(arrayChildVenueListList);
		
		JSONArray arrayChildStatusesListSchedule = toStatusesListScheduleArrayString(user_id,"");
		array.put(arrayChildStatusesListSchedule);
		
		arrayChildStatusesListSchedule = toStatusesListScheduleArrayString(user_id,add_guid);
		array.put(arrayChildStatusesListSchedule);
		
		return array.toString();
	}
	
	public static  String  toVenueListFavListJsonString(String user_id, int count, int page) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		
		JSONArray arrayChildVenueListList = toVenueListFavListJsonArrayString(user_id,count,page);
		array.put(arrayChildVenueListList);
		
		
		return array.toString();
	}
	
	
	
	/**
	 * An empty user id and add_guid are omitted by the builder, so only guid filters this request.
	 */
	public static  String  toVenueListGuidListJsonString(String guid, int count, int page ,String ref) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		JSONArray arrayChildVenueListList = toVenueListListJsonArrayString("",guid,"",count,page,ref);
		array.put(arrayChildVenueListList);
		
		
		
		return array.toString();
	}
	
	public static  String  toVenueListRecommendedListJsonString(int count, int page) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		JSONArray arrayChildVenueListList = toVenueListRecommendedJsonArray(count,page);
		array.put(arrayChildVenueListList);
		
		
		
		return array.toString();
	}
	
	
	
	
	/**
	 * Empty strings are left out of the parameters instead of being sent blank. A count of 0 is
	 * still sent, but page is only sent when positive, so page 0 means the server default.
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
		
		if(count>=0){
			_obj.put("count", count);
		}
		if(page>0){
			_obj.put("page", page);
		}
		if(!TextUtils.isEmpty(ref)){
			_obj.put("ref", ref);
		}
		// The apiver for this endpoint is a fixed date-like string, different from the one used
		// for fav_list below.
		_obj.put("apiver", "20121018");
		_array.put("/venuelist/list");
		_array.put(_obj);

		return _array;
	}
	
	
	/**
	 * Same inclusion rules as the venue list builder: count is sent when it is zero or more, and
	 * page only when above zero.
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
		// This endpoint uses its own apiver value. It differs from the venuelist/list value, so
		// the two must not be unified blindly.
		_obj.put("apiver", "20121008");
		_array.put("/venuelist/fav_list");
		_array.put(_obj);

		return _array;
	}
	
	
	/**
	 * The add_id argument is sent under the key "guid". Count is fixed at 0, and the reply's
	 * num_items is what toScheduleNumFromStatusesList reads back.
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
		_obj.put("count", 0);
		_array.put("/statuses/list");
		_array.put(_obj);

		return _array;
	}
	
	
	/**
	 * Returns only the total from num_items. Any items in the reply are ignored.
	 */
	public static int toScheduleNumFromStatusesList(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		return getInt(json, "num_items") ;
	}
	
	
	/**
	 * Only logs the number of items; nothing is returned or stored. getJSONArray throws if "items"
	 * is missing.
	 */
	public static void toScheuduleGUID(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		JSONArray itemsArray = json.getJSONArray("items");
		
		logger.d("@ schedule item size : " + itemsArray.length());
	}
	
	public static VenueListItemsList toVenueListItemsList(String jsonString) throws JSONException {
		JSONObject listJson = new JSONObject(jsonString);
		
		VenueListItemsList list = new VenueListItemsList();
		// has_more and num_items are copied from the reply as sent, not recomputed from the parsed
		// items.
		list.setHas_more(getBoolean(listJson, "has_more"));
		list.setNum_items(getInt(listJson, "num_items"));
		List<VenueList> itemsList = new ArrayList<VenueList>();
		JSONArray itemsArray = listJson.getJSONArray("items");
		if(itemsArray!=null){
			for(int x=0; x<itemsArray.length(); x++){
				// toVenueList never returns null for a non-null object. Each element must itself
				// be a JSON object, or getJSONObject throws.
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
	 * Flattens recommended entries into a plain venue list. Entries without a venuelist are
	 * skipped, yet num_items counts every entry. For example, three entries with one missing
	 * venuelist give num_items 3 but only 2 items. has_more is always false.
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
			result.setNum_items(list.size());
		}
		
		return result;
	}
	
	
	
	
	public static List<VenueListRecommendedItem> toVenueListRecommendedList(String jsonString) throws JSONException {
		JSONObject listJson = new JSONObject(jsonString);
		
		JSONArray itemsArray = listJson.getJSONArray("items");
		List<VenueListRecommendedItem> items = new ArrayList<VenueListRecommendedItem>();
		for(int x=0; x<itemsArray.length(); x++){
			// Each element is re-serialised to a string and parsed again by
			// toVenueListRecommendedItem.
			items.add(toVenueListRecommendedItem(itemsArray.getString(x)));
		}
		return items;
	}
	
	
	
	
	
	
	
	
	public static VenueListRecommendedItem toVenueListRecommendedItem(String jsonString) throws JSONException {
		JSONObject listJson = new JSONObject(jsonString);
		VenueListRecommendedItem list = new VenueListRecommendedItem();

		list.setBody(getString(listJson, "body"));
		list.setCity(getString(listJson, "city"));
		list.setCreated_on(getString(listJson, "created_on"));
		// getJSONObject throws when "venuelist" is missing, so one bad entry fails the whole
		// recommended list.
		JSONObject venuelistObject = listJson.getJSONObject("venuelist");
		list.setVenuelist(toVenueList(venuelistObject));
		
		// Unlike the other parsers, a recommended item gets a Photo only when "photo" is an
		// object. Otherwise its photo stays unset, and only the url is copied.
		if(listJson.optJSONObject("photo")!=null){
			JSONObject photoObject = listJson.getJSONObject("photo");
			Photo photo = new Photo();
			photo.setUrl(getString(photoObject, "url"));
			list.setPhoto(photo);
		}
		
		return list;
	}
	
	
	
	/**
	 * A null argument yields an empty VenueList rather than null. Photo and user are always set,
	 * empty when absent from the JSON.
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
	
	
	@Deprecated
	public static VenueSchedule toVeuneSchedule(String jsonString) throws JSONException {
		VenueSchedule venueSchedule = new VenueSchedule();
		JSONObject venueScheduleJson = new JSONObject(jsonString);
		// Parsing the user text throws JSONException when the "user" field is missing or not an
		// object.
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
	
	
	@Deprecated
	public static List<VenueSchedule> toVeuneScheduleList(String jsonString) throws JSONException {
		List<VenueSchedule> scheduleList = new ArrayList<VenueSchedule>();
		JSONObject json = new JSONObject(jsonString);
		// "items" is read as text and re-parsed, so a missing or non-array value throws.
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
		Zone zone = new Zone();
		JSONObject zoneJson = new JSONObject(jsonString);
		
		zone.setAddr(getString(zoneJson, "addr"));
		zone.setCity(getString(zoneJson, "city"));
		zone.setId(getString(zoneJson, "id"));
		zone.setName(getString(zoneJson, "name"));
		
		List<Zone.Category> listZE = new ArrayList<Zone.Category>();
		// Both categories and popular_locations must be present as arrays, or the whole zone parse
		// throws.
		JSONArray array = new JSONArray(getString(zoneJson, "categories"));
		for (int i = 0; i < array.length(); i++) {
			listZE.add(toZoneCategory(array.getString(i)));
		}
		zone.setCategories(listZE);
		
		List<Zone.PopularLocation> listZP = new ArrayList<Zone.PopularLocation>();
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
		Zone.Category zc = new Zone.Category();
		JSONObject zcJson = new JSONObject(jsonString);
		zc.setId(getString(zcJson, "id"));
		zc.setName(getString(zcJson, "name"));
		zc.setNum_locations(getInt(zcJson, "num_locations")); 
		return zc;
	}
	
	public static ZoneCategoryVenues toZoneCategoryVenues(String jsonString) throws JSONException {
		ZoneCategoryVenues zoneCV = new ZoneCategoryVenues();
		JSONObject zoneCVJson = new JSONObject(jsonString);
		zoneCV.setNumItems(getInt(zoneCVJson, "num_items"));
		
		List<Location> listZE = new ArrayList<Location>();
		// numItems comes from the reply's num_items and may differ from the number of parsed
		// locations.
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
		Zone.PopularLocation zc = new Zone.PopularLocation();
		JSONObject zcJson = new JSONObject(jsonString);
		zc.setNumCheckins(getInt(zcJson, "num_checkins"));
		zc.setLocation(toLocationFromZone(getString(zcJson, "location")));
		return zc;
	}
	
	
	


	/**
	 * True only for the exact value "C". Null, an empty string and any other value give false.
	 */
	private static boolean TypeOfToPrivate(String typeOf) {
		return !TextUtils.isEmpty(typeOf) && typeOf.equals("C") ? true : false;
	}
	
	
	/**
	 * The badge request is always sent, even if badgeID is empty, and its position is third in the
	 * batch.
	 */
	public static  String  userInfoEditJsonString(String user_id,int source,String badgeID) throws JSONException {
		
		JSONArray array = new JSONArray();
		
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
	
	
	
	public static String userSummaryNewbieJsonString(String user_id,
			int source, int num_photo_limit, int apiver,
			boolean showCommonFriends) throws JSONException {
		JSONArray array = new JSONArray();

		JSONArray arrayChildUserShow = toUsersShowJsonArray(user_id, source, apiver);
		array.put(arrayChildUserShow);

		// The friend list request uses its own fixed apiver string, separate from the apiver
		// parameter passed in.
		JSONArray arrayChildFriendsList = toFriendListJsonArray(user_id, 1, 0, "20121213", "");
		array.put(arrayChildFriendsList);
		

		// Schedule and tip status requests are identical apart from the type. Passing nulls and a
		// count of 0 leaves those options to the builder.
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
			JSONArray arrayFriendsCommon = toFriendsCommonJsonArray(user_id, 0, 5);
			array.put(arrayFriendsCommon);
		}
		// Asks for five venue lists with no page, since page 0 is omitted by the builder.
		JSONArray arrayChildVenueListList = toVenueListListJsonArrayString(user_id,"","",5,0,"");
		array.put(arrayChildVenueListList);
		
		JSONArray arrayChildStatusesListSchedule2 = toVenueListFavListJsonArrayString(user_id,5,0);
		array.put(arrayChildStatusesListSchedule2);
		
		return array.toString();
	}
	
	/**
	 * Unlike the newbie summary, this adds counts, an album request limited by num_photo_limit,
	 * checkin statuses and deal counts. Entry order therefore differs between the two methods.
	 */
	public static String userSummaryJsonString(String user_id,int source, int num_photo_limit, int apiver, boolean showCommonFriends ) throws JSONException {
		
		JSONArray array = new JSONArray();		
		
		JSONArray arrayChildUserShow = toUsersShowJsonArray(user_id,source,apiver);
		array.put(arrayChildUserShow);
		
		JSONArray arrayChildUserCount = toUsersCountsJsonArray(user_id);
		array.put(arrayChildUserCount);
		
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
	
}
