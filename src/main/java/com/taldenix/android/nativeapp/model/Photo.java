/*
 * Describes a photo by id, url and color plus a progress int and a required flag, serializable
 * under a fixed serialVersionUID.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 照片
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String url;
	private String color;
	/**
	 * progress is a plain int; this class puts no bounds on it.
	 */
	private int progress;
	private boolean required;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
