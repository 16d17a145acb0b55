/*
 * Holds the venues of one category in an area with their count; both fields can only be written
 * here, and numItems is not tied to the list's size.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 区域某分类下的地点
 */
public class ZoneCategoryVenues implements Serializable {
	private static final long serialVersionUID = 1L;
	private int numItems;
	private List<Location> locations;

	public void setNumItems(int numItems) {
		this.numItems = numItems;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}
}
