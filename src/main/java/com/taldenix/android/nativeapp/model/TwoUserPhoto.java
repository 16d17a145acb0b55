/*
 * Serializable holder for at most two UserPhoto.Item values plus a hasMore flag; each field is set
 * on its own, so item1 and item2 stay null and hasMore stays false until their setters run.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

public class TwoUserPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	private UserPhoto.Item item1;
	private UserPhoto.Item item2;
	private boolean hasMore;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public UserPhoto.Item getItem1() {
		return item1;
	}

	public void setItem1(UserPhoto.Item item1) {
		this.item1 = item1;
	}

	public UserPhoto.Item getItem2() {
		return item2;
	}

	public void setItem2(UserPhoto.Item item2) {
		this.item2 = item2;
	}

}
