/*
 * A serializable venue record holding address, coordinates as strings, contact data, coupon fields
 * and mayor text, with nested badges, a loyalty card and categories. Every field is set and read
 * directly, with no conversion.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 有优惠的地点
 */
public class CouponVenue implements Serializable {

	private static final long serialVersionUID = 1L;
	private String addr;
	private String city;
	private String guid;
	/**
	 * Latitude and longitude are kept as strings, so callers that parse them into numbers must
	 * handle null or non-numeric text.
	 */
	private String lat;
	private String lon;
	private String mayorId;
	private String name;
	private String tel;
	/**
	 * couponType is a String here, while BadgeOrigin keeps its couponType as an int, so the two
	 * cannot be compared directly.
	 */
	private String couponType;
	/**
	 * Stored and returned by reference, and null until setTextCoupons runs.
	 */
	private List<String> textCoupons;
	private String mayorDescription;
	private String mayorInvitation;
	/**
	 * Java serialization also writes the nested badges, loyalty and categories objects. Each
	 * element type must therefore be serializable at run time, or writing throws
	 * NotSerializableException.
	 */
	private List<BadgeOrigin> badges;
	private LoyaltyCard loyalty;
	private List<VenueCategory> categories;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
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

	public String getMayorId() {
		return mayorId;
	}

	public void setMayorId(String mayorId) {
		this.mayorId = mayorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public List<String> getTextCoupons() {
		return textCoupons;
	}

	public void setTextCoupons(List<String> textCoupons) {
		this.textCoupons = textCoupons;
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

	public List<BadgeOrigin> getBadges() {
		return badges;
	}

	public void setBadges(List<BadgeOrigin> badges) {
		this.badges = badges;
	}

	public LoyaltyCard getLoyalty() {
		return loyalty;
	}

	public void setLoyalty(LoyaltyCard loyalty) {
		this.loyalty = loyalty;
	}

	public List<VenueCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<VenueCategory> categories) {
		this.categories = categories;
	}
}
