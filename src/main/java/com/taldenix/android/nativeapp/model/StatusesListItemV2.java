/*
 * Holds one check-in or review entry with its body, type, counts, flags, Source and slimmed-down
 * user, photo and location. Inside this class the nested User, Photo and Location shadow the
 * package types of the same names, so the user, photo and location fields use the nested versions.
 * Every nested type implements Serializable.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 地点页的签到/点评条目，带精简的用户、照片和地点
 */
public class StatusesListItemV2 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	private String type;
	private String id;
	private int numComments;
	/**
	 * isPost, isGreat and isPrivate are independent flags; nothing here derives one from another
	 * or from type.
	 */
	private boolean isPost;
	private String parentId;
	/**
	 * createdOn is kept as a raw string; no date parsing happens here.
	 */
	private String createdOn;
	private boolean isGreat;
	/**
	 * numLikes and numComments are stored counts, not computed from any list held here.
	 */
	private int numLikes;
	private boolean isPrivate;
	private Source source;
	private User user;
	private Photo photo;
	private Location location;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNumComments(int numComments) {
		this.numComments = numComments;
	}

	public void setIsPost(boolean isPost) {
		this.isPost = isPost;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * getIsGreat and setIsGreat pair up under JavaBeans as a property named isGreat.
	 */
	public boolean getIsGreat() {
		return isGreat;
	}

	public void setIsGreat(boolean isGreat) {
		this.isGreat = isGreat;
	}

	public void setNumLikes(int numLikes) {
		this.numLikes = numLikes;
	}

	public void setIsPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * 精简的用户：id、昵称和头像
	 */
	public static class User implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * NotificationNew refers to this nested User directly as StatusesListItemV2.User.
		 */
		private String nick;
		private String id;
		private String avatar;

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}

	/**
	 * 精简的照片：只有地址
	 */
	public static class Photo implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * This nested Photo is a distinct type from the package-level Photo, so one cannot be
		 * assigned to the other.
		 */
		private String url;

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * 精简的地点
	 */
	public static class Location implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * hasSurprise, hasEvent and canFollow are independent flags, assigned only through their
		 * setters.
		 */
		private boolean hasSurprise;
		private String name;
		private boolean hasEvent;
		private boolean canFollow;
		private String id;

		public void setHasSurprise(boolean hasSurprise) {
			this.hasSurprise = hasSurprise;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setHasEvent(boolean hasEvent) {
			this.hasEvent = hasEvent;
		}

		public void setCanFollow(boolean canFollow) {
			this.canFollow = canFollow;
		}

		public void setId(String id) {
			this.id = id;
		}

		/**
		 * 地点分类
		 */
		public static class Category implements Serializable {
			/**
			 * Category is a static nested type of Location, so code elsewhere refers to it as
			 * StatusesListItemV2.Location.Category.
			 */
			private static final long serialVersionUID = 1L;
			private String icon;
			private String id;
			private String name;

			public String getIcon() {
				return icon;
			}

			public void setIcon(String icon) {
				this.icon = icon;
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
		}
	}
}
