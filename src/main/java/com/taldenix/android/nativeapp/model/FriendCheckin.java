/*
 * A friend's check-in record holding ids, author, body, time, photo, place, comment and like
 * counts, like and dislike flags, favorite and privacy flags, and two int fields named invalid and
 * syncNum. A nested Location keeps the place details as strings. Unlike EventsList.Event, this
 * class does not implement Serializable.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 附近好友的签到
 */
public class FriendCheckin {

	private String id;
	private String postId;
	private User user;
	private String body;
	private String createdOn;
	private Photo photo;
	/**
	 * Inside this class Location means the nested FriendCheckin.Location, which shadows the
	 * package's top-level Location, so values of the two types cannot be assigned to each other.
	 */
	private Location location;
	private int commentCount;
	private int likeCount;
	/**
	 * like, liking and disLike are stored independently, and no setter keeps them consistent with
	 * each other or with likeCount.
	 */
	private boolean like;
	private boolean liking;
	private boolean disLike;
	private boolean isFavorite;
	/**
	 * Read by isPrivate and written by setPrivate, so the setter drops the field's "is" prefix.
	 */
	private boolean isPrivate;
	/**
	 * invalid and syncNum are plain ints stored as given, with no range check.
	 */
	private int invalid;
	private int syncNum;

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

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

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

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public boolean isLiking() {
		return liking;
	}

	public void setLiking(boolean liking) {
		this.liking = liking;
	}

	public void setDisLike(boolean disLike) {
		this.disLike = disLike;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void setInvalid(int invalid) {
		this.invalid = invalid;
	}

	public void setSyncNum(int syncNum) {
		this.syncNum = syncNum;
	}

	public static class Location {

		private String guid;
		private String name;
		private String addr;
		private String city;
		private String tel;
		private String mayorId;
		/**
		 * Coordinates are strings here, as in CouponVenue, so callers that parse them must handle
		 * null or malformed text.
		 */
		private String lat;
		private String lon;

		public String getGuid() {
			return guid;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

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

		public void setMayorId(String mayorId) {
			this.mayorId = mayorId;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public void setLon(String lon) {
			this.lon = lon;
		}
	}
}
