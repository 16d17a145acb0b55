/*
 * Carries one page of a venue's photos: hasMore and numItems as given by the listing, and itemList
 * with one Item per photo. Each Item holds the photo, its author, text, type, comment and like
 * state, and the users tagged in it as FriendSearch.SnsData entries. Fields are set and read
 * independently; nothing here keeps counts or like fields in step.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.constant.LikeType;

import java.io.Serializable;
import java.util.List;

/**
 * 地点的照片分页列表
 */
public class VenuePhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean hasMore;
	/**
	 * Stored as given and not derived from itemList.size().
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

	/**
	 * Returns the stored list itself, so a caller appending a further page changes this object.
	 */
	public List<Item> getItemList() {
		return itemList;
	}

	public void setItemList(List<Item> itemList) {
		this.itemList = itemList;
	}

	/**
	 * 一张地点照片；guid是所属地点
	 */
	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		private String body;
		private String createdOn;
		private String id;
		private int numComments;
		private Photo photo;
		private boolean isPrivate;
		private String type;
		private User user;
		private String guid;
		/**
		 * isLike, likeCount, like_type and liking are separate fields; no setter updates the
		 * others. The accessors isLike/setLike and isPrivate/setPrivate appear to bean-style tools
		 * as properties like and private.
		 */
		private boolean isLike;
		private int likeCount;
		private LikeType like_type;
		private boolean liking;
		/**
		 * Stays null when never set, so callers iterating the tagged users must check for null
		 * first.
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

		public int getNumComments() {
			return numComments;
		}

		public void setNumComments(int numComments) {
			this.numComments = numComments;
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

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public String getGuid() {
			return guid;
		}

		public void setGuid(String guid) {
			this.guid = guid;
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

		public List<FriendSearch.SnsData> getTaggedUsers() {
			return taggedUsers;
		}

		public void setTaggedUsers(List<FriendSearch.SnsData> taggedUsers) {
			this.taggedUsers = taggedUsers;
		}
	}
}
