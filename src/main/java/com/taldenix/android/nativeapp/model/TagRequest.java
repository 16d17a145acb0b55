/*
 * Records one tag event: the user who tagged, the tagged user, the photo, the face rectangle on
 * it, plus location, counts, flags and free text. Every object reference starts null, so callers
 * of getFaceRect, getPhoto, getUser and getFromUser must handle null until the matching setter has
 * run.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 圈人请求：谁在谁的照片里圈了我
 */
public class TagRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	private String created_on;
	private FaceRect faceRect;
	private User fromUser;
	private String id;
	private boolean isLike;
	/**
	 * Location here is the same-package Location type, not the nested TipDiscover.Location, which
	 * shares the simple name.
	 */
	private Location location;
	private int numComments;
	private int numLikes;
	private Photo photo;
	private boolean isPrivate;
	private String type;
	private User user;

	public void setBody(String body) {
		this.body = body;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

	public FaceRect getFaceRect() {
		return faceRect;
	}

	public void setFaceRect(FaceRect faceRect) {
		this.faceRect = faceRect;
	}

	public User getFromUser() {
		return fromUser;
	}

	public void setFromUser(User fromUser) {
		this.fromUser = fromUser;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * setLike and setPrivate drop the "is" from their field names, so bean-style property names
	 * are "like" and "private".
	 */
	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setNumComments(int numComments) {
		this.numComments = numComments;
	}

	public void setNumLikes(int numLikes) {
		this.numLikes = numLikes;
	}

	public Photo getPhoto() {
		return photo;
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

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
