package com.taldenix.android.nativeapp.sticker;

import java.io.Serializable;

/**
 * One sticker's saved image, center, zoom multiplier and rotation. StickerController stores a list of
 * these in the instance-state Bundle.
 */
public class StickerSaveInstance implements Serializable {

	/**
	 * Changing the fields without changing this value breaks reading back data saved earlier.
	 */
	private static final long serialVersionUID = 1L;
	public int centerX;
	public int centerY;
	public float multiplier;
	public float degree;
	public String imgUrl;
	public int imgId;

	public StickerSaveInstance(int centerX, int centerY, float multiplier, float degree, String imgUrl, int imgId) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.multiplier = multiplier;
		this.degree = degree;
		this.imgUrl = imgUrl;
		this.imgId = imgId;
	}
}
