/*
 * Holds one recent entry from a venue timeline: author, text, comment and like counts, photo,
 * privacy and like state, plus parentPostId, targetId and guid strings; it is serializable under a
 * fixed serialVersionUID.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.constant.LikeType;
import java.io.Serializable;

/**
 * 地点最近的签到与贴文
 */
public class NewestTimeline implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * userId and user are set separately; nothing here keeps the two in agreement.
	 */
	private String userId;
	private User user;
	private String body;
	private int numComments;
	private String parentPostId;
	private String createdOn;
	private String clientType;
	private String type;
	private String targetId;
	private String guid;
	/**
	 * The field is named isPrivate but its accessors are isPrivate() and setPrivate(), so
	 * JavaBeans introspection derives a property named private from them.
	 */
	private boolean isPrivate;
	/**
	 * like and liking are two independent flags with their own accessors; setting one never
	 * changes the other, and neither updates numLikes.
	 */
	private boolean like;
	private boolean liking;
	/**
	 * like_type holds a LikeType value and stays null until set.
	 */
	private LikeType like_type;
	private Photo photo;
	private int numLikes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public int getNumComments() {
		return numComments;
	}

	public void setNumComments(int numComments) {
		this.numComments = numComments;
	}

	public void setParentPostId(String parentPostId) {
		this.parentPostId = parentPostId;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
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

	public LikeType getLike_type() {
		return like_type;
	}

	public void setLike_type(LikeType like_type) {
		this.like_type = like_type;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public int getNumLikes() {
		return numLikes;
	}

	public void setNumLikes(int numLikes) {
		this.numLikes = numLikes;
	}
}
