/*
 * Pairs a recommended venue list with its text, city, creation date and photo. Only venuelist can
 * be read back through this class; the other fields can only be written.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 推荐的地点榜单
 */
public class VenueListRecommendedItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	private String city;
	private String created_on;
	private VenueList venuelist;
	private Photo photo;

	public void setBody(String body) {
		this.body = body;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

	public VenueList getVenuelist() {
		return venuelist;
	}

	public void setVenuelist(VenueList venuelist) {
		this.venuelist = venuelist;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}
}
