/*
 * Extends Reward with a share flag and a guid, and stays Java-serializable under a fixed
 * serialVersionUID so stored copies keep reading back.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 签到后按地点弹出的投放
 */
public class LocationBasedPopupAd extends Reward implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean canShare;
	private String guid;

	public boolean isCanShare() {
		return canShare;
	}

	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
