/*
 * Holds the counters for a user's profile page and the latest check-in as serializable beans
 * filled through setters. Of all counters only numPhotos can be read back through this class; the
 * others and lastCheckin, like every field of the nested LastCheckin, can only be written.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 用户主页的各项计数和最近一次签到
 */
public class UserSummary implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Unset counters stay at 0, so a count never received reads the same as a real zero.
	 */
	private int numCheckins;
	private int numFavorites;
	private int numFriends;
	private int numPhotos;
	private int numSchedules;
	private int numTips;
	private int numInvites;
	private int numMessages;
	/**
	 * Stays null until setLastCheckin is called; nothing here builds it.
	 */
	private LastCheckin lastCheckin;

	public void setNumCheckins(int numCheckins) {
		this.numCheckins = numCheckins;
	}

	public void setNumFavorites(int numFavorites) {
		this.numFavorites = numFavorites;
	}

	public void setNumFriends(int numFriends) {
		this.numFriends = numFriends;
	}

	public int getNumPhotos() {
		return numPhotos;
	}

	public void setNumPhotos(int numPhotos) {
		this.numPhotos = numPhotos;
	}

	public void setNumSchedules(int numSchedules) {
		this.numSchedules = numSchedules;
	}

	public void setNumTips(int numTips) {
		this.numTips = numTips;
	}

	public void setNumInvites(int numInvites) {
		this.numInvites = numInvites;
	}

	public void setNumMessages(int numMessages) {
		this.numMessages = numMessages;
	}

	public void setLastCheckin(LastCheckin lastCheckin) {
		this.lastCheckin = lastCheckin;
	}

	/**
	 * 最近一次签到
	 */
	public static class LastCheckin implements Serializable {
		/**
		 * The latest check-in keeps its author as the userId string, not a User object, and its
		 * parent check-in as an id string.
		 */
		private static final long serialVersionUID = 1L;
		private String body;
		private String createdOn;
		private String gname;
		private String guid;
		private String id;
		private int numComments;
		private String parentCheckinId;
		private Photo photo;
		/**
		 * Private flag of the check-in, false until setPrivate(true).
		 */
		private boolean isPrivate;
		private String type;
		private String userId;

		public void setBody(String body) {
			this.body = body;
		}

		public void setCreatedOn(String createdOn) {
			this.createdOn = createdOn;
		}

		public void setGname(String gname) {
			this.gname = gname;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setNumComments(int numComments) {
			this.numComments = numComments;
		}

		public void setParentCheckinId(String parentCheckinId) {
			this.parentCheckinId = parentCheckinId;
		}

		public void setPhoto(Photo photo) {
			this.photo = photo;
		}

		public void setPrivate(boolean isPrivate) {
			this.isPrivate = isPrivate;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
