/*
 * Immutable pair of a progress value and an image URL, both fixed at construction with no setters.
 */
package com.taldenix.android.nativeapp.model;

public class DataPhotoProgress {

	private int progress;
	private String imageUrl;

	public DataPhotoProgress(int progress, String imageUrl) {
		this.progress = progress;
		this.imageUrl = imageUrl;
	}

	public int getProgress() {
		return progress;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
