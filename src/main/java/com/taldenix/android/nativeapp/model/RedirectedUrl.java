/*
 * Pairs a name with a url, both plain strings with no validation.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 跳转地址
 */
public class RedirectedUrl {

	private String name;
	private String url;

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
