/*
 * Like kinds and their integer codes; declaration order differs from code order, since XIAO is 3
 * and XIN is 2.
 */
package com.taldenix.android.nativeapp.constant;

public enum LikeType {

	CANCEL(0),
	ZAN(1),
	XIAO(3),
	XIN(2),
	JIONG(4);

	private int likeType = 1;

	private LikeType(int likeType) {
		this.likeType = likeType;
	}

	public int getLikeType() {
		return this.likeType;
	}

	/**
	 * A code that matches no constant falls back to ZAN, so 7 yields ZAN and the method never
	 * returns null.
	 */
	public static LikeType changeToLikeType(int valueStringInt) {
		LikeType mLikeType = ZAN;
		for (LikeType _LikeType : LikeType.values()) {
			if (_LikeType.likeType == valueStringInt) {
				mLikeType = _LikeType;
				break;
			}
		}
		return mLikeType;
	}

}
