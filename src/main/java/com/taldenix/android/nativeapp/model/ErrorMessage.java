/*
 * Holds an error's numeric type and code plus its message text, each stored as given by its
 * setter.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 接口返回的错误信息
 */
public class ErrorMessage {

	private int type;
	private String message;
	private int code;

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
