/*
 * Pairs a code string with a number string; both are stored as given, so validation and any
 * combined form are left to callers.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 短信验证的目标号码
 */
public class TargetPhoneNumber implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String number;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
