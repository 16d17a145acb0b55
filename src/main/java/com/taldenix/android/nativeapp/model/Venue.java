/*
 * Serializable, mutable model of one venue shown on the review page: identity, address, phone,
 * coordinates kept as strings, checkin counters, coupon and loyalty flags, a mayor User and an
 * optional nested Geo. An instance is filled either field by field through the setters after the
 * no-argument constructor, or in bulk from a CouponVenue through the copying constructor, which
 * sets only a subset. Coordinates live both in latitude/longitude and inside geo, and no method
 * keeps the two in step.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评页面的model
 * 
 */
public class Venue implements Serializable {
	/**
	 * Fixed stream version id; altering it makes Venue objects serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String guid;
	private String name;
	private String description;
	/**
	 * 表示该mayor是否是粉丝的mayor
	 */
	private int showRanking;
	private String addr;
	private String tel;
	/**
	 * Coordinates are stored as text, so callers must parse them before any arithmetic; the
	 * copying constructor fills them from CouponVenue.getLat() and getLon().
	 */
	private String latitude;
	private String longitude;
	private String type;
	private int numMyCheckins;// 我已经在这里签到的次数
	private String mapUrl;
	private String wifi;
	/**
	 * When built from a CouponVenue this is a stub User whose only set value is the id, so no
	 * other User data can be expected here in that case.
	 */
	private User mayor;
	private boolean isNfcLocation = false;
	private String nfcKey;
	/**
	 * 如果有couponType为mayor或者friends，则使用mayorId,mayorDescription,mainvitation
	 */
	private String mayorId;
	private String mayorDescription;
	private String mayorInvitation;
	private String shorturl;
	private String photo;
	private boolean hasPromo;
	private boolean hasLoyalty;
	private String loyaltyText;// 有会员或者优惠时有
	private boolean hasJingxi;
	/**
	 * 每周签到人数
	 */
	private int numCheckinsWeek;
	private boolean hasMySchedule;// 我的收藏
	private String userLastCheckinTime;
	private int userCheckinStatus;// 本人在本点评签到情况,0表示放弃签到，1表示签到
	private List<VenueCategory> categories;
	private List<String> textCoupons;
	/**
	 * Distance kept as text; no unit or numeric form is derived from it in this class.
	 */
	private String dist;
	private int numCheckins;
	private int numCheckinUsers;
	private String couponType;
	/**
	 * Null until setGeo is called; neither constructor creates one.
	 */
	private Geo geo;
	private String typeOf;
	private String nearbyGuid;// 附近点评id, 用于统计
	/**
	 * 是否有活动
	 */
	private boolean hasTaldenixEvent;
	/**
	 * 当前在店人数
	 */
	private int numCheckinNow;
	/**
	 * 店评个数
	 */
	private int num_tips;

	/**
	 * Leaves every field at its default (null, 0 or false, with isNfcLocation explicitly false) so
	 * the object can be populated through the setters.
	 */
	public Venue() {
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public int getNumMyCheckins() {
		return numMyCheckins;
	}

	public void setNumMyCheckins(int numMyCheckins) {
		this.numMyCheckins = numMyCheckins;
	}

	public int getNumCheckinNow() {
		return numCheckinNow;
	}

	public void setNumCheckinNow(int numCheckinNow) {
		this.numCheckinNow = numCheckinNow;
	}

	public boolean isHasMySchedule() {
		return hasMySchedule;
	}

	public void setHasMySchedule(boolean hasMySchedule) {
		this.hasMySchedule = hasMySchedule;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getShorturl() {
		return shorturl;
	}

	public void setShorturl(String shorturl) {
		this.shorturl = shorturl;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Declared among the accessors but still an ordinary instance field defaulting to false; the
	 * CouponVenue constructor does not set it.
	 */
	private boolean hasCoupon;

	public boolean isHasCoupon() {
		return hasCoupon;
	}

	public void setHasCoupon(boolean hasCoupon) {
		this.hasCoupon = hasCoupon;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getNfcKey() {
		return nfcKey;
	}

	public void setNfcKey(String nfcKey) {
		this.nfcKey = nfcKey;
	}

	public int getShowRanking() {
		return showRanking;
	}

	public void setShowRanking(int showRanking) {
		this.showRanking = showRanking;
	}

	public String getMayorId() {
		return mayorId;
	}

	public void setMayorId(String mayorId) {
		this.mayorId = mayorId;
	}

	public String getMayorDescription() {
		return mayorDescription;
	}

	public void setMayorDescription(String mayorDescription) {
		this.mayorDescription = mayorDescription;
	}

	public String getMayorInvitation() {
		return mayorInvitation;
	}

	public void setMayorInvitation(String mayorInvitation) {
		this.mayorInvitation = mayorInvitation;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public void setMayor(User mayor) {
		this.mayor = mayor;
	}

	public User getMayor() {
		return mayor;
	}

	public void setCategories(List<VenueCategory> categories) {
		this.categories = categories;

	}

	public List<VenueCategory> getCategories() {
		return categories;
	}

	public void setTextCoupons(List<String> textCoupons) {
		this.textCoupons = textCoupons;

	}

	public List<String> getTextCoupons() {
		return textCoupons;
	}

	public void setTypeOf(String typeOf) {
		this.typeOf = typeOf;
	}

	public String getTypeOf() {
		return typeOf;
	}

	public void setUserCheckinStatus(int userCheckinStatus) {
		this.userCheckinStatus = userCheckinStatus;
	}

	public int getUserCheckinStatus() {
		return userCheckinStatus;
	}

	public void setUserLastCheckinTime(String userLastCheckinTime) {
		this.userLastCheckinTime = userLastCheckinTime;
	}

	public String getUserLastCheckinTime() {
		return userLastCheckinTime;
	}

	public void setNearbyGuid(String nearbyGuid) {
		this.nearbyGuid = nearbyGuid;
	}

	public String getNearbyGuid() {
		return nearbyGuid;
	}

	public void setHasTaldenixEvent(boolean hasTaldenixEvent) {
		this.hasTaldenixEvent = hasTaldenixEvent;
	}

	public boolean isHasTaldenixEvent() {
		return hasTaldenixEvent;
	}

	/**
	 * Copies tel, mayor id, coordinates, name, guid, address, coupon type, mayor description and
	 * invitation, and the text coupon list from the clicked venue; every other field keeps its
	 * default, e.g. numCheckins stays 0 and geo stays null. A null clickedVenue throws
	 * NullPointerException on the first call.
	 */
	public Venue(CouponVenue clickedVenue) {
		this.tel = clickedVenue.getTel();
		this.mayorId = clickedVenue.getMayorId();
		this.longitude = clickedVenue.getLon();
		this.latitude = clickedVenue.getLat();
		this.name = clickedVenue.getName();
		this.guid = clickedVenue.getGuid();
		this.addr = clickedVenue.getAddr();
		this.couponType = clickedVenue.getCouponType();
		this.mayorDescription = clickedVenue.getMayorDescription();
		this.mayorInvitation = clickedVenue.getMayorInvitation();
		// Stores whatever list getTextCoupons() returns without copying it here, so if that is a
		// shared list object, changes to it show through this Venue too.
		this.textCoupons = clickedVenue.getTextCoupons();
		// Builds a minimal mayor so getMayor() is non-null after this constructor, carrying the
		// same id as mayorId; the User is created even when getMayorId() returned null, in which
		// case its id is null.
		User mayor = new User();
		mayor.setId(clickedVenue.getMayorId());
		this.mayor = mayor;
	}

	public boolean isHasPromo() {
		return hasPromo;
	}

	public void setHasPromo(boolean hasPromo) {
		this.hasPromo = hasPromo;
	}

	public void setNum_tips(int num_tips) {
		this.num_tips = num_tips;
	}

	public int getNum_tips() {
		return num_tips;
	}

	public void setNumCheckinsWeek(int numCheckinsWeek) {
		this.numCheckinsWeek = numCheckinsWeek;
	}

	public int getNumCheckinsWeek() {
		return numCheckinsWeek;
	}

	public void setGeo(Geo geo) {
		this.geo = geo;
	}

	public Geo getGeo() {
		return geo;
	}

	public void setNfcLocation(boolean isNfcLocation) {
		this.isNfcLocation = isNfcLocation;
	}

	public boolean isNfcLocation() {
		return isNfcLocation;
	}

	public void setLoyaltyText(String loyaltyText) {
		this.loyaltyText = loyaltyText;
	}

	public String getLoyaltyText() {
		return loyaltyText;
	}

	public void setHasLoyalty(boolean hasLoyalty) {
		this.hasLoyalty = hasLoyalty;
	}

	public boolean isHasLoyalty() {
		return hasLoyalty;
	}

	public void setHasJingxi(boolean hasJingxi) {
		this.hasJingxi = hasJingxi;
	}

	public boolean isHasJingxi() {
		return hasJingxi;
	}

	public int getNumCheckins() {
		return numCheckins;
	}

	public void setNumCheckins(int numCheckins) {
		this.numCheckins = numCheckins;
	}

	public int getNumCheckinUsers() {
		return numCheckinUsers;
	}

	public void setNumCheckinUsers(int numCheckinUsers) {
		this.numCheckinUsers = numCheckinUsers;
	}

	/**
	 * Serializable coordinate holder whose lat and lon are strings, unlike the double-based Geo
	 * nested in VenueListItem.Location.
	 */
	public static class Geo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String lat;
		private String lon;
		private boolean isPrc;

		/**
		 * Reads lat and lon as doubles and is_prc as a boolean; a missing key or a value that
		 * cannot be read as that type raises JSONException, so the caller never receives a partly
		 * built Geo.
		 */
		public Geo(JSONObject obj) throws JSONException {
			// Concatenation uses Double's text form, e.g. 39.9 becomes "39.9", an integral 40
			// becomes "40.0" and 0.0001 becomes "1.0E-4", so consumers should parse the string
			// rather than assume plain decimal digits.
			this.lat = "" + obj.getDouble("lat");
			this.lon = "" + obj.getDouble("lon");
			this.isPrc = obj.getBoolean("is_prc");
		}

		/**
		 * Leaves lat and lon null and isPrc false so the values can be filled through the setters.
		 */
		public Geo() {
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getLon() {
			return lon;
		}

		public void setLon(String lon) {
			this.lon = lon;
		}

		public void setPrc(boolean isPrc) {
			this.isPrc = isPrc;
		}

		public boolean isPrc() {
			return isPrc;
		}
	}

}
