/*
 * Describes one sync target with identifier, display strings and three flags. Because the fields
 * have package access, code in the same package can write them directly and skip the setters, so
 * setters cannot be relied on to keep the fields consistent.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 一个SNS同步目标的设置。字段包内可见，SnsFriendsInfo直接读写
 */
public class SyncSetting implements Serializable {
	private static final long serialVersionUID = 1L;
	String target;
	String name;
	String url;
	String icon;
	boolean canSet;
	boolean isSet;
	boolean isExpired;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setCanSet(boolean canSet) {
		this.canSet = canSet;
	}

	public boolean getIsSet() {
		return isSet;
	}

	public void setIsSet(boolean isSet) {
		this.isSet = isSet;
	}

	/**
	 * isExpired pairs with setExpired, giving the bean property "expired", while getIsSet and
	 * setIsSet give the property "isSet".
	 */
	public boolean isExpired() {
		return isExpired;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}
}
