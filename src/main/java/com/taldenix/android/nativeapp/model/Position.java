/*
 * Holds the administrative names for a coordinate as plain strings and can pass through Java
 * serialization under a fixed serialVersionUID.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 坐标所在的省（admin1）与城市（admin2）
 */
public class Position implements Serializable {

	private static final long serialVersionUID = 1L;
	private String admin1;
	private String admin2;
	private String country;

	public String getAdmin1() {
		return admin1;
	}

	public void setAdmin1(String admin1) {
		this.admin1 = admin1;
	}

	public String getAdmin2() {
		return admin2;
	}

	public void setAdmin2(String admin2) {
		this.admin2 = admin2;
	}

	public String getCountry() {
		return country;
	}
}
