/*
 * Holds a request count and the inviting users, and the count is set separately from the list's
 * size.
 */
package com.taldenix.android.nativeapp.model;

import java.util.List;

/**
 * 好友请求
 */
public class FriendRequest {

	private int count;
	private List<User> invitations;

	public void setCount(int count) {
		this.count = count;
	}

	public void setInvitations(List<User> invitations) {
		this.invitations = invitations;
	}
}
