/*
 * Serializable model of one venue list: id, title, body, an item count, the author as a
 * StatusesListItemV2.User, a favourite count, a Photo, creation and modification time strings, and
 * an alreadyAdded marker. Each accessor maps to exactly one field, with no derived values.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

public class VenueList implements Serializable {
	private static final long serialVersionUID = 2694739346412598633L;
	private String id;
	private String title;
	private String body;
	private int num_items;
	private StatusesListItemV2.User user;
	private int fav_num;
	/**
	 * The unqualified Photo resolves to this package's own Photo class, not the nested
	 * VenueListItem.Photo type.
	 */
	private Photo photo;
	private String created_on;
	private String modified_on;
	/**
	 * A Boolean wrapper, so it is null until set; assigning getAlreadyAdded() to a boolean before
	 * setAlreadyAdded runs throws NullPointerException on unboxing.
	 */
	private Boolean alreadyAdded;// 用于添加到手机端

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getNum_items() {
		return num_items;
	}

	public void setNum_items(int num_items) {
		this.num_items = num_items;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public int getFav_num() {
		return fav_num;
	}

	public void setFav_num(int fav_num) {
		this.fav_num = fav_num;
	}

	public String getCreated_on() {
		return created_on;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

	public String getModified_on() {
		return modified_on;
	}

	public void setModified_on(String modified_on) {
		this.modified_on = modified_on;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public StatusesListItemV2.User getUser() {
		return user;
	}

	public void setUser(StatusesListItemV2.User user) {
		this.user = user;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getAlreadyAdded() {
		return alreadyAdded;
	}

	public void setAlreadyAdded(Boolean alreadyAdded) {
		this.alreadyAdded = alreadyAdded;
	}

}
