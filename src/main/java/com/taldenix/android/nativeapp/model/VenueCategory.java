/*
 * A venue category that is either built empty and filled through setters or read straight from a
 * JSON object.
 */
package com.taldenix.android.nativeapp.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 地点分类
 */
public class VenueCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	private String icon;
	private String id;
	private int isPrimary;
	private String name;

	public VenueCategory() {
	}

	/**
	 * "icon", "id" and "name" are required; an absent "is_primary" reads as 0.
	 */
	public VenueCategory(JSONObject obj) throws JSONException {
		// Fields are read in order, so a missing name throws after icon and id are set, but the
		// half-built object never reaches the caller; optInt also gives 0 when is_primary is not
		// numeric, e.g. "yes".
		this.icon = obj.getString("icon");
		this.id = obj.getString("id");
		this.isPrimary = obj.optInt("is_primary");
		this.name = obj.getString("name");
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(int isPrimary) {
		this.isPrimary = isPrimary;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
