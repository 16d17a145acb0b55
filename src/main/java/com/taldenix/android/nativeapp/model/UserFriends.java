/*
 * Carries one page of users with a hasMore flag and an itemsNum count. The count is set apart from
 * the list and never checked against its size, and getUsers returns the stored list itself, so
 * changes made through it change this object.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户列表（好友、关注、赞过的人）分页
 */
public class UserFriends implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean hasMore;
	private int itemsNum;
	private List<User> users;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getItemsNum() {
		return itemsNum;
	}

	public void setItemsNum(int itemsNum) {
		this.itemsNum = itemsNum;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
