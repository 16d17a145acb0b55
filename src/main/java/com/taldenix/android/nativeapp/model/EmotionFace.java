/*
 * Serializable holder for one face entry: two int values, rawUri and imageUri, and a string,
 * uriString, each stored and read through plain accessors without any checks.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

public class EmotionFace implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	
	private int rawUri;
	
	private int imageUri;
	
	private String uriString;

	public int getRawUri() {
		return rawUri;
	}

	public void setRawUri(int rawUri) {
		this.rawUri = rawUri;
	}

	public int getImageUri() {
		return imageUri;
	}

	public void setImageUri(int imageUri) {
		this.imageUri = imageUri;
	}

	public String getUriString() {
		return uriString;
	}

	public void setUriString(String uriString) {
		this.uriString = uriString;
	}


}
