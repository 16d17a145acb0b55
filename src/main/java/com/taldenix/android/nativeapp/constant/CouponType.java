package com.taldenix.android.nativeapp.constant;

/**
 * Values of a venue's "coupon_type" that change how its surprise is shown. A venue whose type
 * matches none of these shows the generic surprise.
 */
public enum CouponType {
	/**
	 * The value is the exact "coupon_type" string this constant matches.
	 */
	SONY("sony");

	private String value;

	CouponType(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
