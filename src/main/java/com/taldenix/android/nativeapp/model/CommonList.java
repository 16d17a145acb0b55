/*
 * A generic paged list where hasMore and numItems describe paging and items is filled through
 * createNewItems and then addItem.
 */
package com.taldenix.android.nativeapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用分页列表
 *
 */
public class CommonList<T> {

	private boolean hasMore;
	private int numItems;
	private List<T> items;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getNumItems() {
		return numItems;
	}

	public void setNumItems(int numItems) {
		this.numItems = numItems;
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * Replaces any current list with an empty one and drops earlier items. It must run before
	 * addItem, because items starts out null.
	 */
	public void createNewItems() {
		items = new ArrayList<T>();
	}

	public void addItem(T item) {
		items.add(item);
	}
}
