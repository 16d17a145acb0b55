/*
 * List of ActivityIcon plus an item count and an update time. num_items is stored on its own and
 * is not derived from icons.size().
 */
package com.taldenix.android.nativeapp.model;

import java.util.List;

public class ActivityIcons {
	
	private List<ActivityIcon> icons;
	private int num_items;
	private long update_time;
	public List<ActivityIcon> getIcons() {
		return icons;
	}
	public void setIcons(List<ActivityIcon> icons) {
		this.icons = icons;
	}
	public int getNum_items() {
		return num_items;
	}
	public void setNum_items(int num_items) {
		this.num_items = num_items;
	}
	public long getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
	
}
