/*
 * Carries one ad shown on a venue page: an image, a link given as a linkType/linkValue pair, a
 * size, a name, a message and an analytics flag, all set and read through plain accessors that do
 * no validation.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 地点页上的投放
 */
public class LocationBasedVenueAd {

	private String id;
	private String img;
	private String linkType;
	private String linkValue;
	/**
	 * The array is stored and returned by reference, so a caller that changes its elements changes
	 * this ad as well; it stays null until setSize runs.
	 */
	private int[] size;
	private String name;
	private boolean needAnalytics;
	private String message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getLinkValue() {
		return linkValue;
	}

	public void setLinkValue(String linkValue) {
		this.linkValue = linkValue;
	}

	public int[] getSize() {
		return size;
	}

	public void setSize(int[] size) {
		this.size = size;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNeedAnalytics() {
		return needAnalytics;
	}

	public void setNeedAnalytics(boolean needAnalytics) {
		this.needAnalytics = needAnalytics;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
