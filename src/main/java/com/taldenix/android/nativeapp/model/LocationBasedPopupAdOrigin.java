/*
 * Holds the raw values of a place-triggered popup as plain mutable fields with no checks; unlike
 * LocationBasedPopupAd it neither extends Reward nor implements Serializable.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 按地点弹出的投放
 */
public class LocationBasedPopupAdOrigin {

	private String id;
	private String img;
	private String message;
	private String name;
	/**
	 * size is kept as a String here, while LocationBasedVenueAd keeps its size as an int array.
	 */
	private String size;
	private String buttonText;
	private String guid;
	private boolean canShare;
	private boolean needAnalytics;
	/**
	 * type and value form a free-form string pair; this class puts no limit on which strings
	 * either one holds.
	 */
	private String type;
	private String value;

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}

	public void setNeedAnalytics(boolean needAnalytics) {
		this.needAnalytics = needAnalytics;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
