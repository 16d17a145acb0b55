/*
 * String keys for the kinds of location-based ad: post, user, web and location.
 */
package com.taldenix.android.nativeapp.constant;

public final class LocationBasedAdType {
	public static final String POST = "post";
	public static final String USER = "user";
	public static final String WEB = "web";
	public static final String LOCATION = "location";
}
