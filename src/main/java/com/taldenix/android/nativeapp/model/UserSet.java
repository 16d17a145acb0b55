/*
 * Carries one page of check-ins: the total count and hasMore flag as given, and two lists read in
 * step by index. Nothing here checks that the lists are non-null or of equal length, so code
 * reading both by index must guard that itself. Item also holds its own user, separate from
 * listUsers.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.constant.LikeType;

import java.io.Serializable;
import java.util.List;

/**
 * 一组签到及其用户，两个列表按下标一一对应
 */
public class UserSet implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored as given and not derived from either list's size.
	 */
	private int numItems;
	private boolean hasMore;
	private List<User> listUsers;
	private List<Item> listItems;

	public int getNumItems() {
		return numItems;
	}

	public void setNumItems(int numItems) {
		this.numItems = numItems;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public List<User> getListUsers() {
		return listUsers;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show through
	 * getListUsers.
	 */
	public void setListUsers(List<User> listUsers) {
		this.listUsers = listUsers;
	}

	public List<Item> getListItems() {
		return listItems;
	}

	public void setListItems(List<Item> listItems) {
		this.listItems = listItems;
	}

	/**
	 * 一次签到
	 */
	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		private String body;
		private String clientType;
		private String createdOn;
		private String id;
		/**
		 * The accessors are isLike and setLike, so bean-style tools see a property named like; the
		 * same holds for isPrivate, seen as private.
		 */
		private boolean isLike;
		private int numComments;
		private int numLike;
		private Photo photo;
		private boolean isPrivate;
		private User user;
		/**
		 * isLike, numLike, like_type and liking are separate fields that no setter keeps in step,
		 * so code toggling a like must update each one it relies on.
		 */
		private LikeType like_type;
		private boolean liking;

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public void setClientType(String clientType) {
			this.clientType = clientType;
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

		public boolean isLike() {
			return isLike;
		}

		public void setLike(boolean isLike) {
			this.isLike = isLike;
		}

		public int getNumComments() {
			return numComments;
		}

		public void setNumComments(int numComments) {
			this.numComments = numComments;
		}

		public int getNumLike() {
			return numLike;
		}

		public void setNumLike(int numLike) {
			this.numLike = numLike;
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

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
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
	}
}
