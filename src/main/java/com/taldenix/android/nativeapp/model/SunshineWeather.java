/*
 * Carries, for one location, its place names, current time, temperature, UV index and country id,
 * all as strings. Each setter stores its value as given with no parsing, so formatting and units
 * are whatever the caller supplies.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 当前位置的天气：地名、温度和紫外线指数
 */
public class SunshineWeather implements Serializable {
	private static final long serialVersionUID = 1L;
	private String full;
	private String state;
	private String city;
	private String currentTime;
	/**
	 * tempC and uvi stay text; any numeric use must parse them and cope with null or non-numeric
	 * values first.
	 */
	private String tempC;
	private String uvi;
	private String countryId;

	public String getFull() {
		return full;
	}

	public void setFull(String full) {
		this.full = full;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getTempC() {
		return tempC;
	}

	public void setTempC(String tempC) {
		this.tempC = tempC;
	}

	public String getUVI() {
		return uvi;
	}

	public void setUVI(String uvi) {
		this.uvi = uvi;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}
}
