/*
 * Holds one tip with its author, text, counts, favorite and like state, a photo and a place. The
 * place uses the nested Location declared below, which shadows the same-package Location inside
 * this class, so other code must write TipDiscover.Location to reach it. Like state is split over
 * isLike, likeCount, disLike and liking, each set on its own; no setter adjusts another, so
 * keeping likeCount in step with isLike falls to the caller.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 发现页的点评
 */
public class TipDiscover implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	private int commentCount;
	private String createdOn;
	/**
	 * The getter is isIsFavorite, so bean tools see a property named "isFavorite"; favorites is a
	 * separate count with no link to this flag.
	 */
	private boolean isFavorite;
	private boolean great;
	private int favorites;
	private String id;
	private String postId;
	private boolean isPrivate;
	private User user;
	private boolean isLike;
	private int likeCount;
	private boolean disLike;
	/**
	 * liking is a standalone flag; no other setter sets or clears it as a side effect.
	 */
	private boolean liking;
	private String link;
	private Photo photo;
	/**
	 * Resolves to the nested TipDiscover.Location, not the package-level Location used by
	 * TagRequest and UserPhoto.Item.
	 */
	private Location location;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public boolean isIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isGreat() {
		return great;
	}

	public void setGreat(boolean great) {
		this.great = great;
	}

	public void setFavorites(int favorites) {
		this.favorites = favorites;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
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

	public void setDisLike(boolean disLike) {
		this.disLike = disLike;
	}

	public boolean isLiking() {
		return liking;
	}

	public void setLiking(boolean liking) {
		this.liking = liking;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * 点评所在的地点
	 */
	public static class Location implements Serializable {
		private static final long serialVersionUID = 1L;
		private String addr;
		private String city;
		private String tel;
		private String name;
		private String mayorId;
		/**
		 * lat and lon are strings, not numbers, so any numeric use must parse them and handle null
		 * or malformed values first.
		 */
		private String lat;
		private String lon;
		private String guid;

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setMayorId(String mayorId) {
			this.mayorId = mayorId;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public void setLon(String lon) {
			this.lon = lon;
		}

		public String getGuid() {
			return guid;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}
	}
}
