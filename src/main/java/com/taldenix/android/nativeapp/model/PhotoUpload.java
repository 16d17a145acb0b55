/*
 * Holds a token, url and color, a two-slot size array and a ResponseMessage.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.commons.ResponseMessage;

/**
 * 预先上传的照片，带上传结果
 */
public class PhotoUpload {

	private String token;
	private String url;
	private String color;
	/**
	 * The array is created here with two zeroed slots and has no setter; getSize returns this same
	 * array, so callers fill it in place.
	 */
	private int[] size = new int[2];
	private ResponseMessage message;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int[] getSize() {
		return size;
	}

	public ResponseMessage getMessage() {
		return message;
	}

	public void setMessage(ResponseMessage message) {
		this.message = message;
	}
}
