/*
 * Holds a recommended venue's id, guid, name, image and city, plus two fields b and c, all as
 * plain strings.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 推荐地点
 */
public class RecommendedVenue {

	private String id;
	/**
	 * guid, not id, is the identifier readable from outside this class.
	 */
	private String guid;
	private String name;
	private String img;
	private String city;
	private String b;
	private String c;

	public void setId(String id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public void setC(String c) {
		this.c = c;
	}
}
