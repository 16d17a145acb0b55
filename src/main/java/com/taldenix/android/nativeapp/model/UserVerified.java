/*
 * Wraps one verified flag for a user; it reads false until setVerified(true) is called.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 用户是否已验证
 */
public class UserVerified implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean verified;

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}
}
