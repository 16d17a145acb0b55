/*
 * Holds one venue list as a serializable bean: title, body, author, photo, dates, favorite state,
 * a page of entries with has_more, and the viewer's visited share. The second constructor copies
 * an existing instance field by field but takes the entry list from its argument. The nested
 * percent keeps an int and a display string set independently, so they can disagree.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一个地点榜单及其条目
 */
public class VenueListItems implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	/**
	 * Stored as given, not taken from items.size(); the copy constructor keeps the old value even
	 * when the new list has another length, e.g. 20 stays 20 beside a 40-entry list.
	 */
	private int num_items;
	private String title;
	private boolean has_more;
	private Photo photo;
	private int fav_num;
	private String modified_on;
	private String created_on;
	/**
	 * Typed as StatusesListItemV2.User, not the model User that other classes here use.
	 */
	private StatusesListItemV2.User user;
	private List<VenueListItem> items;
	/**
	 * Independent of fav_num; setting is_fav does not change the count.
	 */
	private boolean is_fav;
	private String id;
	private WasTherePercent was_there_percent;

	public VenueListItems() {
	}

	/**
	 * A copy of venueListItems that holds the given items in place of its own.
	 */
	public VenueListItems(VenueListItems venueListItems, List<VenueListItem> items) {
		// The copy is shallow: photo, user and was_there_percent are the same objects as in the
		// source, so changes through one instance show in the other. A null source throws
		// NullPointerException here.
		this.body = venueListItems.body;
		this.num_items = venueListItems.num_items;
		this.title = venueListItems.title;
		this.has_more = venueListItems.has_more;
		this.photo = venueListItems.photo;
		this.fav_num = venueListItems.fav_num;
		this.modified_on = venueListItems.modified_on;
		this.created_on = venueListItems.created_on;
		this.user = venueListItems.user;
		// The list is kept as passed, not copied; null is accepted.
		this.items = items;
		this.is_fav = venueListItems.is_fav;
		this.id = venueListItems.id;
		this.was_there_percent = venueListItems.was_there_percent;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setNum_items(int num_items) {
		this.num_items = num_items;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isHas_more() {
		return has_more;
	}

	public void setHas_more(boolean has_more) {
		this.has_more = has_more;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public void setFav_num(int fav_num) {
		this.fav_num = fav_num;
	}

	public void setModified_on(String modified_on) {
		this.modified_on = modified_on;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

	public StatusesListItemV2.User getUser() {
		return user;
	}

	public void setUser(StatusesListItemV2.User user) {
		this.user = user;
	}

	public List<VenueListItem> getItems() {
		return items;
	}

	public void setItems(List<VenueListItem> items) {
		this.items = items;
	}

	public boolean isIs_fav() {
		return is_fav;
	}

	public void setIs_fav(boolean is_fav) {
		this.is_fav = is_fav;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public WasTherePercent getWas_there_percent() {
		return was_there_percent;
	}

	public void setWas_there_percent(WasTherePercent was_there_percent) {
		this.was_there_percent = was_there_percent;
	}

	/**
	 * 去过榜单中地点的比例
	 */
	public static class WasTherePercent implements Serializable {
		private static final long serialVersionUID = 1L;
		private int percent;
		private String percent_str;

		public int getPercent() {
			return percent;
		}

		public void setPercent(int percent) {
			this.percent = percent;
		}

		public String getPercent_str() {
			return percent_str;
		}

		public void setPercent_str(String percent_str) {
			this.percent_str = percent_str;
		}
	}
}
