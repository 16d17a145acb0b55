/*
 * Keeps city, sync_id, name and avatar as plain strings in a class serializable under a fixed
 * serialVersionUID.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 新浪微博登录返回的账号信息
 */
public class SinaLoginBack implements Serializable {
	private static final long serialVersionUID = 1L;
	private String city;
	/**
	 * sync_id keeps its underscore name in both the field and its accessors.
	 */
	private String sync_id;
	private String name;
	private String avatar;

	public void setCity(String city) {
		this.city = city;
	}

	public String getSync_id() {
		return sync_id;
	}

	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
