/*
 * Holds one planned visit: body, comment count, creation time, favorite and privacy flags, a
 * visited marker, the venue, a post id and the user, serializable under a fixed serialVersionUID.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 计划去的地点
 */
public class Schedule implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	private int commentCount;
	private String createOn;
	private boolean favorite;
	private String id;
	/**
	 * isVisited is an int, not a boolean; this class defines no allowed values for it.
	 */
	private int isVisited;
	/**
	 * Location here resolves to the package-level Location type, not the nested
	 * StatusesListItemV2.Location.
	 */
	private Location location;
	private String postId;
	private boolean isPrivate;
	private User user;

	public void setBody(String body) {
		this.body = body;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setCreateOn(String createOn) {
		this.createOn = createOn;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsVisited(int isVisited) {
		this.isVisited = isVisited;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
