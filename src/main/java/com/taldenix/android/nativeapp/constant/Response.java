/*
 * Result codes for the response handler: 0 means success, HTTP statuses are kept as-is, and 800 to
 * 803 and 999 mark failures on the client side.
 */
package com.taldenix.android.nativeapp.constant;

/**
 * Response Handler状态码
 */
public enum Response {
	SUCCESS(0),
	HTTP_BAD_REQUEST(400),
	HTTP_UNAUTHORIZED(401),
	HTTP_FORBIDDEN(403),
	HTTP_NOT_FOUND(404),
	HTTP_INTERNAL_ERROR(500),
	
	UNKNOWN_HOST(800),
	SOCKET_TIMEOUT(801),
	JSON_ERROR(802),
	
	POSITION_NOT_LOCATED(803),
	UNKNOWN_ERROR(999);
	
	private int code;
	
	Response(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}
}
