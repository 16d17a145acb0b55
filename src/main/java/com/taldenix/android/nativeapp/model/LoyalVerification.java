/*
 * Holds a verification code, its remaining time and a content flag as a plain serializable bean;
 * each getter returns exactly what its setter stored, with no checks or derived values.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 抠关
 * 
 *
 */
public class LoyalVerification implements Serializable {

	private static final long serialVersionUID = 1L;
	private String verificationCode;
	private int restMinite;
	/**
	 * Stays false until setHasContent(true) is called, so a new instance reports no content even
	 * after a code is set.
	 */
	private boolean hasContent = false;
	/**
	 * 抠关码
	 * @param verificationCode
	 */
	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
	/**
	 * 抠关码
	 * @return
	 */
	public String getVerificationCode() {
		return verificationCode;
	}
	/**
	 * 剩余时间
	 * @param restMinite
	 */
	public void setRestMinite(int restMinite) {
		this.restMinite = restMinite;
	}
	
	/**
	 * 剩余时间
	 * @return
	 */
	public int getRestMinite() {
		return restMinite;
	}
	
	/**
	 * 是否有内容
	 * @param hasContent
	 */
	public void setHasContent(boolean hasContent) {
		this.hasContent = hasContent;
	}
	/**
	 * 是否有内容
	 * @return
	 */
	public boolean isHasContent() {
		return hasContent;
	}
}
