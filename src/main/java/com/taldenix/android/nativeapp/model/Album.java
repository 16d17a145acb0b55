/*
 * Pages photos with a has_more flag, a num_items count and the photos list, which is stored and
 * returned by reference and is null until setPhotos runs.
 */
package com.taldenix.android.nativeapp.model;

import java.util.List;

/**
 * 活动图标的公共相册
 */
public class Album {

	private boolean has_more;
	private int num_items;
	private List<Photo> photos;

	public boolean isHas_more() {
		return has_more;
	}

	public void setHas_more(boolean has_more) {
		this.has_more = has_more;
	}

	public void setNum_items(int num_items) {
		this.num_items = num_items;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
}
