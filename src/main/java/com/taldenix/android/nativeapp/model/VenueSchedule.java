/*
 * Records a user's plan to visit a venue: the post text, type and time together with the user's
 * id, names and avatars, all filled through setters. getUser rebuilds a User from these, taking
 * the user id from uid rather than from the int id field.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 计划去某地点的用户
 */
public class VenueSchedule implements Serializable {
	private static final long serialVersionUID = 1L;
	private String avatar;
	private String avatarSmall;
	private String avatarThumb;
	private String createdOn;
	/**
	 * An int, unlike the string ids elsewhere in these models, and it can only be written through
	 * this class.
	 */
	private int id;
	private String uid;
	private String name;
	private String nick;
	private String postBody;
	private String type;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setPostBody(String postBody) {
		this.postBody = postBody;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The planning user, built from the user fields kept here.
	 */
	public User getUser() {
		// A new User on each call; bio, city and mobile are not set here, so the result carries
		// only the id, names and avatars.
		User user = new User();
		user.setId(uid);
		user.setName(name);
		user.setNick(nick);
		user.setAvatar(avatar);
		user.setAvatarSmall(avatarSmall);
		user.setAvatarThumb(avatarThumb);
		return user;
	}
}
