/*
 * Describes one membership card with its texts, coupon count, verification flag and point
 * balances; it is Java-serializable under a fixed serialVersionUID, so changing field types can
 * break reading copies serialized earlier.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 会员卡
 */
public class LoyaltyCard implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * type is a plain int; this class defines no constants for it and accepts any value.
	 */
	private int type;
	private String description;
	private String description2;
	/**
	 * couponNum starts at 0 until setCouponNum runs.
	 */
	private int couponNum;
	private boolean needsVerify;
	/**
	 * points and totalPoints are independent fields; nothing here keeps points at or below
	 * totalPoints.
	 */
	private int points;
	private int totalPoints;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription2() {
		return description2;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public int getCouponNum() {
		return couponNum;
	}

	public void setCouponNum(int couponNum) {
		this.couponNum = couponNum;
	}

	public boolean isNeedsVerify() {
		return needsVerify;
	}

	public void setNeedsVerify(boolean needsVerify) {
		this.needsVerify = needsVerify;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}
}
