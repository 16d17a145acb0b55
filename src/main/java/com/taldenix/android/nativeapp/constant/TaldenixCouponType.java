package com.taldenix.android.nativeapp.constant;

/**
 * The app's own coupon kinds, by the "type" value of a coupon badge, each with the name of its
 * icon drawable. A type matching none of these is a check-in coupon.
 */
public enum TaldenixCouponType {
	/**
	 * The value is the badge's "type" number. LOYAL1 to LOYAL3 share one icon, and icons are
	 * drawable names resolved at run time, so renaming a drawable is not caught when compiling.
	 */
	FIRST(1, "ic_jpcoupon_first"), GROUP(2, "ic_jpcoupon_group"), LOYAL1(3, "ic_jpcoupon_loyal"), LOYAL2(4,
			"ic_jpcoupon_loyal"), LOYAL3(5, "ic_jpcoupon_loyal"), MAYOR(6, "ic_jpcoupon_mayor");

	private int value;

	private String icon;

	TaldenixCouponType(int value, String icon) {
		this.value = value;
		this.icon = icon;
	}

	public int getValue() {
		return this.value;
	}

	public String getIcon() {
		return this.icon;
	}
}
