/*
 * Describes one social network account linked to the user as six strings filled through setters:
 * target, img, url, sid, id and name. Only target and url can be read back through this class.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 用户绑定的SNS账号
 */
public class UserSyncSns implements Serializable {
	private static final long serialVersionUID = 1L;
	private String target;
	private String img;
	private String url;
	private String sid;
	private String id;
	private String name;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
