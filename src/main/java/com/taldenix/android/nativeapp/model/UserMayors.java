/*
 * Carries one page of Mayor entries with a hasMore flag and a total. The total is set on its own
 * and nothing ties it to the number of entries on the page, so the two may differ.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户是地主的地点分页列表
 */
public class UserMayors implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean hasMore;
	private int total;
	private List<Mayor> mayors;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Mayor> getMayors() {
		return mayors;
	}

	public void setMayors(List<Mayor> mayors) {
		this.mayors = mayors;
	}
}
