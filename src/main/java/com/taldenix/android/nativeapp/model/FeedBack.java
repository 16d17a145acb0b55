/*
 * Gathers a response's ids, body and state, earned points, the place, check-in figures, a mayor
 * flag, tip text and a tip object, a location-based ad, lists of rewards, badges, deals and
 * surprises, and a changeCity string array. Setters store their values as given, and list getters
 * return the stored references.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 签到、发贴之后服务器返回的反馈
 */
public class FeedBack implements Serializable {

	/**
	 * Serializing a FeedBack writes every non-null referenced object, including
	 * FeedBackTipMessage, LocationBasedPopupAd, Reward, Badge, Deal and Surprise instances. Each
	 * of them must be serializable at run time, or writeObject throws NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String body;
	private String createdOn;
	private String state;
	private String postId;
	/**
	 * Entries are of the nested Point type, each holding an icon, a point amount and a message,
	 * and the list is stored and returned by reference.
	 */
	private ArrayList<Point> points;
	/**
	 * Resolves to the package's serializable top-level Location, not the nested place types of
	 * EventsList.Event or FriendCheckin.
	 */
	private Location location;
	/**
	 * tipMessage is a plain string kept apart from feedBackTipMessage, so setting one leaves the
	 * other unchanged.
	 */
	private String tipMessage;
	private boolean hasCoupon;
	private String lastCheckinTime;
	private int userCheckinNum;
	private boolean becomeMayor;
	private boolean needsVerify;
	private String loyaltyText;
	private FeedBackTipMessage feedBackTipMessage;
	private LocationBasedPopupAd locationBasedAd;
	private ArrayList<Reward> rewards;
	private ArrayList<Badge> badges;
	/**
	 * Deals.Deal entries extend Reward, yet they sit in their own list and are not merged into
	 * rewards.
	 */
	private ArrayList<Deals.Deal> deals;
	private ArrayList<Surprise> surprises;
	/**
	 * Held by reference: getChangeCity returns the same array, so changes a caller makes to it
	 * show in this object.
	 */
	private String[] changeCity;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public ArrayList<Point> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<Point> points) {
		this.points = points;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setTipMessage(String tipMessage) {
		this.tipMessage = tipMessage;
	}

	public void setHasCoupon(boolean hasCoupon) {
		this.hasCoupon = hasCoupon;
	}

	public String getLastCheckinTime() {
		return lastCheckinTime;
	}

	public void setLastCheckinTime(String lastCheckinTime) {
		this.lastCheckinTime = lastCheckinTime;
	}

	public int getUserCheckinNum() {
		return userCheckinNum;
	}

	public void setUserCheckinNum(int userCheckinNum) {
		this.userCheckinNum = userCheckinNum;
	}

	public boolean isBecomeMayor() {
		return becomeMayor;
	}

	public void setBecomeMayor(boolean becomeMayor) {
		this.becomeMayor = becomeMayor;
	}

	public void setNeedsVerify(boolean needsVerify) {
		this.needsVerify = needsVerify;
	}

	public void setLoyaltyText(String loyaltyText) {
		this.loyaltyText = loyaltyText;
	}

	public FeedBackTipMessage getFeedBackTipMessage() {
		return feedBackTipMessage;
	}

	public void setFeedBackTipMessage(FeedBackTipMessage feedBackTipMessage) {
		this.feedBackTipMessage = feedBackTipMessage;
	}

	public LocationBasedPopupAd getLocationBasedAd() {
		return locationBasedAd;
	}

	public void setLocationBasedAd(LocationBasedPopupAd locationBasedAd) {
		this.locationBasedAd = locationBasedAd;
	}

	public ArrayList<Reward> getRewards() {
		return rewards;
	}

	public void setRewards(ArrayList<Reward> rewards) {
		this.rewards = rewards;
	}

	public ArrayList<Badge> getBadges() {
		return badges;
	}

	public void setBadges(ArrayList<Badge> badges) {
		this.badges = badges;
	}

	public void setDeals(ArrayList<Deals.Deal> deals) {
		this.deals = deals;
	}

	public void setSurprises(ArrayList<Surprise> surprises) {
		this.surprises = surprises;
	}

	public String[] getChangeCity() {
		return changeCity;
	}

	public void setChangeCity(String[] changeCity) {
		this.changeCity = changeCity;
	}

	/**
	 * Declared serializable on its own so that it can travel inside the points list when a
	 * FeedBack is serialized.
	 */
	public static class Point implements Serializable {

		private static final long serialVersionUID = 1L;
		private String icon;
		private int points;
		private String message;

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public int getPoints() {
			return points;
		}

		public void setPoints(int points) {
			this.points = points;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
