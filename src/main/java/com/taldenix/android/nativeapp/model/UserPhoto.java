/*
 * Carries one page of photo items with a hasMore flag and a numItems count set apart from the
 * list. Each Item joins a Photo with its post data: text, time, place, counts, privacy, owner,
 * tagged users and like state split over isLike, likeCount, like_type and liking, each set on its
 * own with no setter updating another. Serializing a page writes every Item and what it
 * references, so LikeType, Photo, Location, User and FriendSearch.SnsData must all be
 * serializable.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.constant.LikeType;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的照片分页列表
 */
public class UserPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean hasMore;
	/**
	 * Stored as given; setItemList does not recompute it from the list size.
	 */
	private int numItems;
	private List<Item> itemList;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getNumItems() {
		return numItems;
	}

	public void setNumItems(int numItems) {
		this.numItems = numItems;
	}

	public List<Item> getItemList() {
		return itemList;
	}

	public void setItemList(List<Item> itemList) {
		this.itemList = itemList;
	}

	/**
	 * 一张照片及其签到信息
	 */
	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		private String body;
		private String createdOn;
		private String id;
		/**
		 * Location here is the package-level type, not TipDiscover.Location, so the two are not
		 * assignable to each other.
		 */
		private Location location;
		private int numComments;
		/**
		 * parentCheckinId is an int while id is a String, so the two ids cannot be compared
		 * without converting one of them.
		 */
		private int parentCheckinId;
		private Photo photo;
		private boolean isPrivate;
		private String type;
		private String userId;
		private boolean isLike;
		private int likeCount;
		/**
		 * Holds a LikeType value that defaults to null, unlike User's int likeType, which defaults
		 * to 0.
		 */
		private LikeType like_type;
		private boolean liking;
		private User photoOwner;
		/**
		 * Tagged users are FriendSearch.SnsData entries, not User objects, and the list stays null
		 * until setTaggedUsers runs.
		 */
		private List<FriendSearch.SnsData> taggedUsers;

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public String getCreatedOn() {
			return createdOn;
		}

		public void setCreatedOn(String createdOn) {
			this.createdOn = createdOn;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public Location getLocation() {
			return location;
		}

		public void setLocation(Location location) {
			this.location = location;
		}

		public int getNumComments() {
			return numComments;
		}

		public void setNumComments(int numComments) {
			this.numComments = numComments;
		}

		public void setParentCheckinId(int parentCheckinId) {
			this.parentCheckinId = parentCheckinId;
		}

		public Photo getPhoto() {
			return photo;
		}

		public void setPhoto(Photo photo) {
			this.photo = photo;
		}

		public boolean isPrivate() {
			return isPrivate;
		}

		public void setPrivate(boolean isPrivate) {
			this.isPrivate = isPrivate;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public boolean isLike() {
			return isLike;
		}

		public void setLike(boolean isLike) {
			this.isLike = isLike;
		}

		public int getLikeCount() {
			return likeCount;
		}

		public void setLikeCount(int likeCount) {
			this.likeCount = likeCount;
		}

		public LikeType getLike_type() {
			return like_type;
		}

		public void setLike_type(LikeType like_type) {
			this.like_type = like_type;
		}

		public boolean isLiking() {
			return liking;
		}

		public void setLiking(boolean liking) {
			this.liking = liking;
		}

		public User getPhotoOwner() {
			return photoOwner;
		}

		public void setPhotoOwner(User photoOwner) {
			this.photoOwner = photoOwner;
		}

		public List<FriendSearch.SnsData> getTaggedUsers() {
			return taggedUsers;
		}

		public void setTaggedUsers(List<FriendSearch.SnsData> taggedUsers) {
			this.taggedUsers = taggedUsers;
		}
	}
}
