/*
 * Keeps one user found by a search or in a linked social network's contacts, filled field by field
 * through setters, many of which are the only access to their field. getUser is how the profile
 * part leaves this class: it copies id, name, nick, bio, city, mobile and the three avatar URLs
 * into a new User, while sex, email, dates, location, type, activation, target and targetName stay
 * here.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 搜索或SNS通讯录找到的用户
 */
public class UserSearch implements Serializable {
	/**
	 * Fixed at 1 so serialized instances still load after edits that keep the fields compatible;
	 * changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String bio;
	private String name;
	private String nick;
	private String avatar;
	private String avatarSmall;
	private String avatarThumb;
	private String mobile;
	private String sex;
	private String codeExpire;
	private String email;
	private String createdOn;
	private String city;
	private String location;
	private String modifiedOn;
	private String type;
	private String isActived;
	private String target;
	private String targetName;
	/**
	 * Per-result flag kept beside the user data; getUser does not carry it into the User.
	 */
	private boolean pressed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBio(String bio) {
		this.bio = bio;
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

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setCodeExpire(String codeExpire) {
		this.codeExpire = codeExpire;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIsActived(String isActived) {
		this.isActived = isActived;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	/**
	 * The user of this search result, built from the user fields kept here.
	 */
	public User getUser() {
		// A fresh User is built on each call, so edits to it never reach this result and two calls
		// give two separate objects; fields never set here pass on as null.
		User user = new User();
		user.setId(id);
		user.setName(name);
		user.setNick(nick);
		user.setBio(bio);
		user.setCity(city);
		user.setMobile(mobile);
		user.setAvatar(avatar);
		user.setAvatarSmall(avatarSmall);
		user.setAvatarThumb(avatarThumb);
		return user;
	}
}
