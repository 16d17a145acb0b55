package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * A bound flag and its number. The number may be null when nothing is bound.
 */
public class AccountBindInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean isBound;
	private String number;
	/**
	 * @param isBound the isBound to set
	 */
	public void setBound(boolean isBound) {
		this.isBound = isBound;
	}
	/**
	 * @return the isBound
	 */
	public boolean isBound() {
		return isBound;
	}
	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}
	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}
}
