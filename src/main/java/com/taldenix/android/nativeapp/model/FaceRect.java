/*
 * Marks one face region on a photo, optionally links it to a FriendSearch, and carries a removable
 * flag.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 照片上的一个人脸框，rect 为 {x1, y1, x2, y2}，按图片宽高归一
 */
public class FaceRect implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Public and returned as-is by getRect, so writes through either path change this object. It
	 * starts out as four zeros.
	 */
	public float[] rect = new float[4];
	private String id;
	private boolean removable;
	private FriendSearch friendSearch;

	public float[] getRect() {
		return rect;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public FriendSearch getFriendSearch() {
		return friendSearch;
	}

	public void setFriendSearch(FriendSearch friendSearch) {
		this.friendSearch = friendSearch;
	}
}
