/*
 * Holds a venue's guid, name, image, description, contact details, coordinates, three check-in
 * counters and its category list as plain values with no validation.
 */
package com.taldenix.android.nativeapp.model;

import java.util.List;

/**
 * 用户当地主的地点
 */
public class Mayor {

	private String guid;
	private String name;
	private String image;
	private String description;
	private String addr;
	private String tel;
	/**
	 * Latitude and longitude are kept as strings, so any numeric use needs parsing by the caller,
	 * and a malformed value is not caught here.
	 */
	private String latitude;
	private String longitude;
	/**
	 * checkinNum, checkinUsersNum and userCheckinNum are three separate counters; no relation
	 * between them is enforced.
	 */
	private int checkinNum;
	private int checkinUsersNum;
	private int userCheckinNum;
	/**
	 * The category list is stored by reference and stays null until setCategories runs.
	 */
	private List<VenueCategory> categories;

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

	public void setImage(String image) {
		this.image = image;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setCheckinNum(int checkinNum) {
		this.checkinNum = checkinNum;
	}

	public void setCheckinUsersNum(int checkinUsersNum) {
		this.checkinUsersNum = checkinUsersNum;
	}

	public void setUserCheckinNum(int userCheckinNum) {
		this.userCheckinNum = userCheckinNum;
	}

	public List<VenueCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<VenueCategory> categories) {
		this.categories = categories;
	}
}
