/*
 * Stand-in for the WeChat SDK's request base.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** The app's own id for the request, given back in the response. */
	public String transaction;
}
