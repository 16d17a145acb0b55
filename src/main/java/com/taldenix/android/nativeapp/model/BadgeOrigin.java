/*
 * A serializable badge record holding identity and display text, coupon details, whether it was
 * obtained, points, a bar code and a used-up flag. Every setter stores its value unchecked.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 徽章
 */
public class BadgeOrigin implements Serializable {

	/**
	 * Pinning the serial version keeps Java from recomputing it when fields change, so streams
	 * stay readable after compatible edits such as adding a field.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String description;
	private String message;
	private String img;
	private int category;
	/**
	 * couponType and couponNum are plain ints with no range check, so any value, including zero or
	 * a negative number, is stored as given.
	 */
	private int couponType;
	private int couponNum;
	/**
	 * Read through getIsGot and written through setIsGot rather than the usual isX form.
	 */
	private boolean isGot;
	private int typeId;
	private int type;
	private boolean needsVerify;
	private int points;
	private int totalPoints;
	/**
	 * Written through setBrand, so that accessor name drops the field's "is" prefix.
	 */
	private boolean isBrand;
	private String barCode;
	private boolean usedUp;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public int getCouponNum() {
		return couponNum;
	}

	public void setCouponNum(int couponNum) {
		this.couponNum = couponNum;
	}

	public boolean getIsGot() {
		return isGot;
	}

	public void setIsGot(boolean isGot) {
		this.isGot = isGot;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setNeedsVerify(boolean needsVerify) {
		this.needsVerify = needsVerify;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	public void setBrand(boolean isBrand) {
		this.isBrand = isBrand;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public boolean isUsedUp() {
		return usedUp;
	}

	public void setUsedUp(boolean usedUp) {
		this.usedUp = usedUp;
	}
}
