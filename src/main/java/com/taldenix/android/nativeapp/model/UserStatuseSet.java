/*
 * Serializable page of UserStatuse entries with a numItems count and a hasMore flag; all three are
 * set independently, so numItems is not derived from items.size() and items stays null until
 * setItems runs.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class UserStatuseSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private int numItems;
	private boolean hasMore;
	private List<UserStatuse> items;

	public List<UserStatuse> getItems() {
		return items;
	}

	public void setItems(List<UserStatuse> items) {
		this.items = items;
	}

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
}
