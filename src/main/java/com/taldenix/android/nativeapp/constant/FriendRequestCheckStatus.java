/*
 * Status codes for checking a friend request; declaration order differs from code order, with
 * NEWREQUEST mapped to 3.
 */
package com.taldenix.android.nativeapp.constant;

public enum FriendRequestCheckStatus {
	NEWREQUEST(3), ACCEPT(1), DECLINE(2);

	private final int value;
	
	private FriendRequestCheckStatus(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
