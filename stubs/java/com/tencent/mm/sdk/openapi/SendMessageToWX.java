/*
 * Stand-in for the WeChat SDK's "send a message to WeChat" request.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;
		/** 0 for a chat, 1 for the timeline. */
		public int scene;
	}
}
