/*
 * Serializable comment record that keeps its author's fields flat next to its post fields. getUser
 * rebuilds a User object from the flattened author fields on demand.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

public class Comment implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * A String, while the post ids below are ints.
	 */
	private String userId;
	private String userName;
	private String userNick;
	private String userAvatar;
	private String userAvatarSmall;
	private String userAvatarThumb;
	
	private int postId;
	/**
	 * Stored as given, and no relation to postId is checked.
	 */
	private int postParentPostId;
	private String postBody;
	/**
	 * Kept as a raw string, with no date parsing in this class.
	 */
	private String postCreatedOn;
	private String postClientType;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserNick() {
		return userNick;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	public String getUserAvatar() {
		return userAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	public String getUserAvatarSmall() {
		return userAvatarSmall;
	}
	public void setUserAvatarSmall(String userAvatarSmall) {
		this.userAvatarSmall = userAvatarSmall;
	}
	public String getUserAvatarThumb() {
		return userAvatarThumb;
	}
	public void setUserAvatarThumb(String userAvatarThumb) {
		this.userAvatarThumb = userAvatarThumb;
	}
	public int getPostId() {
		return postId;
	}
	public void setPostId(int postId) {
		this.postId = postId;
	}
	public int getPostParentPostId() {
		return postParentPostId;
	}
	public void setPostParentPostId(int postParentPostId) {
		this.postParentPostId = postParentPostId;
	}
	public String getPostBody() {
		return postBody;
	}
	public void setPostBody(String postBody) {
		this.postBody = postBody;
	}
	public String getPostCreatedOn() {
		return postCreatedOn;
	}
	public void setPostCreatedOn(String postCreatedOn) {
		this.postCreatedOn = postCreatedOn;
	}
	public String getPostClientType() {
		return postClientType;
	}
	public void setPostClientType(String postClientType) {
		this.postClientType = postClientType;
	}

	/**
	 * Builds a new User on every call from the six author fields, so edits to the returned User do
	 * not write back into this Comment. Post fields are not copied.
	 */
	public User getUser() {
		User user = new User();
		user.setId(this.getUserId());
		user.setAvatar(this.getUserAvatar());
		user.setAvatarSmall(this.getUserAvatarSmall());
		user.setAvatarThumb(this.getUserAvatarThumb());
		user.setName(this.getUserName());
		user.setNick(this.getUserNick());
		return user;
	}
}
