/*
 * Serializable record for one city: its name, a pinyin string and three int counters for checkin
 * days, checkin places and items. Every accessor reads or writes exactly one field, and the
 * snake_case getter and setter names mirror the field names; unset counters read as 0 and unset
 * strings as null.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

public class UserCheckinCity implements Serializable {
	private static final long serialVersionUID = 1352908181368466L;
	private String city;
	private int num_checkin_days;
	private String pinyin;
	private int num_checkin_places;
	private int num_items;
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getNum_checkin_days() {
		return num_checkin_days;
	}
	public void setNum_checkin_days(int num_checkin_days) {
		this.num_checkin_days = num_checkin_days;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public int getNum_checkin_places() {
		return num_checkin_places;
	}
	public void setNum_checkin_places(int num_checkin_places) {
		this.num_checkin_places = num_checkin_places;
	}
	public int getNum_items() {
		return num_items;
	}
	public void setNum_items(int num_items) {
		this.num_items = num_items;
	}

	
}
