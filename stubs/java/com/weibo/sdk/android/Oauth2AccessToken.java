/*
 * Stand-in for the Sina Weibo SDK's access token: the token text and the time it expires.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private final String token;
	private long expiresTime;

	/**
	 * expiresIn is the token's lifetime in seconds, as the authorization bundle gives it; the
	 * token then expires that long after now. A missing or unreadable lifetime leaves 0.
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	public String getToken() {
		return token;
	}

	/** In milliseconds since 1970. */
	public long getExpiresTime() {
		return expiresTime;
	}
}
