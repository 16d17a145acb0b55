/*
 * Serializable friend record with an id, a nick, an avatar URL and two flags, exposed only through
 * plain accessors.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

public class AttentionFriend implements Serializable {
	/**
	 * Fixed version id. Changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1844543582560567504L;

	private boolean is_celeb;

	private String nick;

	private int id;

	private boolean is_page;

	private String avatar_url;

	public boolean isIs_celeb() {
		return is_celeb;
	}

	public void setIs_celeb(boolean is_celeb) {
		this.is_celeb = is_celeb;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isIs_page() {
		return is_page;
	}

	public void setIs_page(boolean is_page) {
		this.is_page = is_page;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
}
