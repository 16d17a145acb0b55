/*
 * Holds the inviting user's id, names, thumbnail avatar string and the invitation message, each
 * stored as given and null until its setter runs.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 邀请我的用户及邀请附言
 */
public class UserInvitation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String nick;
	private String avatarThumb;
	private String message;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
