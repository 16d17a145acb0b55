/*
 * Wraps a list of NotificationNew items with a hasMore flag and an unread count; the accessors
 * only store and return fields.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 新消息通知集合
 * 
 *
 */
public class NotificationsNew implements Serializable{

	private static final long serialVersionUID = 1L;
	private boolean hasMore;
	/**
	 * Starts at -1 rather than 0, so an instance whose count was never set can be told apart from
	 * one that reports zero unread.
	 */
	private int num_unread=-1;
	private List<NotificationNew> items;

	/**
	 * 消息列表
	 * @param items
	 */
	public void setItems(List<NotificationNew> items) {
		this.items = items;
	}

	/**
	 * 消息列表
	 * @return
	 */
	public List<NotificationNew> getItems() {
		return items;
	}

	/**
	 * 是否还有更多
	 * @param hasMore
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * 是否还有更多
	 * @return
	 */
	public boolean isHasMore() {
		return hasMore;
	}
	
	
	public int getNum_unread() {
	
		return num_unread;
	}

	
	public void setNum_unread(int num_unread) {
	
		this.num_unread = num_unread;
	}


}
