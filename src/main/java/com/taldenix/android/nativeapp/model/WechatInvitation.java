/*
 * Holds a WeChat invitation as an id, which can only be written here, and an invitation URL that
 * can be read back.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 微信邀请
 */
public class WechatInvitation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String invitationUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getInvitationUrl() {
		return invitationUrl;
	}

	public void setInvitationUrl(String invitationUrl) {
		this.invitationUrl = invitationUrl;
	}
}
