/*
 * Integer badge identifiers; the values are not consecutive, so compare against these constants.
 */
package com.taldenix.android.nativeapp.constant;

public final class BadgeId {
	public static final int TALDENIX = 1;
	public static final int CITY = 2;
	public static final int BRAND = 6;
}
