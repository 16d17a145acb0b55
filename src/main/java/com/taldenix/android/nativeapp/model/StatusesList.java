/*
 * Holds a list of NewestTimeline items with an item count and a hasMore flag; numItems is stored
 * separately rather than derived from the list's size, so the two can differ.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐
 * 
 *
 */
public class StatusesList implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean hasMore;
	private int numItems;
	private List<NewestTimeline> items;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public List<NewestTimeline> getItems() {
		return items;
	}

	public void setItems(List<NewestTimeline> items) {
		this.items = items;
	}

	public int getNumItems() {
		return numItems;
	}

	public void setNumItems(int numItems) {
		this.numItems = numItems;
	}

}
