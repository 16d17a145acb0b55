/*
 * Keeps two groups of ratings side by side: location ratings as doubles with an int count, and
 * user ratings as ints. Nothing here computes an average; locationAvgRating and userAvgRating are
 * stored exactly as set, so they can disagree with the per-category values when callers set them
 * separately.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 地点页面的点评信息和个人发完点评后的积分信息
 * 
 *
 */
public class RankingPoints implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 地点的评分
	 */
	private double locationEnvRating;
	/**
	 * The location category ratings are doubles, so fractional values such as 3.5 survive, while
	 * the matching user ratings below are ints.
	 */
	private double locationServiceRating;
	private double locationTasteRating;
	private double locationPriceRating;
	private double locationAvgRating;
	/**
	 * An int, unlike the double ratings beside it, so it holds only whole numbers; it defaults to
	 * 0 when never set.
	 */
	private int locationPeopleRating;

	/**
	 * 用户发完点评后的评分
	 */
	private int userEnvRating;
	/**
	 * userAvgRating is an int, so a fractional average must be rounded or truncated by the caller
	 * before it is stored; an average of 3.75, for example, cannot be kept as such.
	 */
	private int userServiceRating;
	private int userTasteRating;
	private int userPriceRating;
	private int userAvgRating;

	public double getLocationServiceRating() {
		return locationServiceRating;
	}

	public void setLocationServiceRating(double locationServiceRating) {
		this.locationServiceRating = locationServiceRating;
	}


	public int getLocationPeopleRating() {
		return locationPeopleRating;
	}

	public void setLocationPeopleRating(int locationPeopleRating) {
		this.locationPeopleRating = locationPeopleRating;
	}

	public double getLocationTasteRating() {
		return locationTasteRating;
	}

	public void setLocationTasteRating(double locationTasteRating) {
		this.locationTasteRating = locationTasteRating;
	}

	public double getLocationPriceRating() {
		return locationPriceRating;
	}

	public void setLocationPriceRating(double locationPriceRating) {
		this.locationPriceRating = locationPriceRating;
	}

	public double getLocationEnvRating() {
		return locationEnvRating;
	}

	public void setLocationEnvRating(double locationEnvRating) {
		this.locationEnvRating = locationEnvRating;
	}

	public double getLocationAvgRating() {
		return locationAvgRating;
	}

	public void setLocationAvgRating(double locationAvgRating) {
		this.locationAvgRating = locationAvgRating;
	}

	public int getUserTasteRating() {
		return userTasteRating;
	}

	public void setUserTasteRating(int userTasteRating) {
		this.userTasteRating = userTasteRating;
	}

	public int getUserPriceRating() {
		return userPriceRating;
	}

	public void setUserPriceRating(int userPriceRating) {
		this.userPriceRating = userPriceRating;
	}

	public int getUserAvgRating() {
		return userAvgRating;
	}

	public void setUserAvgRating(int userAvgRating) {
		this.userAvgRating = userAvgRating;
	}

	public int getUserServiceRating() {
		return userServiceRating;
	}

	public void setUserServiceRating(int userServiceRating) {
		this.userServiceRating = userServiceRating;
	}

	public int getUserEnvRating() {
		return userEnvRating;
	}

	public void setUserEnvRating(int userEnvRating) {
		this.userEnvRating = userEnvRating;
	}

}
