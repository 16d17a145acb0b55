/*
 * Serializable pair of a boolean flag and an ApiStatus. The accessors are plain, and the fields
 * default to false and null.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

public class ACHasNew implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean hasNew;
	private ApiStatus apiStatus;
	
	public boolean isHasNew() {
		return hasNew;
	}
	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
	public ApiStatus getApiStatus() {
		return apiStatus;
	}
	public void setApiStatus(ApiStatus apiStatus) {
		this.apiStatus = apiStatus;
	}
	
}
