/*
 * Mutable holder that pairs one ResponseMessage with a list of SyncSetting entries; each setter
 * stores the reference it is given and the matching getter returns that same reference.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.commons.ResponseMessage;

import java.util.List;

public class SyncSettingList {
	private ResponseMessage message;
	List<SyncSetting> syncSettingList;
	public List<SyncSetting> getSyncSettingList() {
		return syncSettingList;
	}
	public void setSyncSettingList(List<SyncSetting> syncSettingList) {
		this.syncSettingList = syncSettingList;
	}
	public ResponseMessage getMessage() {
		return message;
	}
	public void setMessage(ResponseMessage message) {
		this.message = message;
	}

}
