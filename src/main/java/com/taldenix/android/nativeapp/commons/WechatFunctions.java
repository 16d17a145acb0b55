/*
 * Wraps the WeChat SDK for sharing a web page link. The private constructor creates an IWXAPI
 * client with the app key from resources and registers the app. share packs the title,
 * description, URL and an optional thumbnail into a SendMessageToWX request. WX_SCENE_TYPE picks
 * the destination and tells callers whether it is available; for the timeline it asks
 * isSupportTimeline, which compares the installed client's reported API level with a fixed
 * threshold.
 */
package com.taldenix.android.nativeapp.commons;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.taldenix.android.R;
import com.taldenix.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WechatFunctions {
	private static Logger logger = Logger.getInstance(WechatFunctions.class);
	private IWXAPI api;
	public WXEntryActivity activity;

	public static WechatFunctions newInstance(Activity activity) {
		return new WechatFunctions(activity);
	}

	/**
	 * 是否安装了微信
	 */
	public boolean isInstalled() {
		return this.api.isWXAppInstalled();
	}

	/**
	 * 判断是否支持微信时间线功能。
	 */
	public boolean isSupportTimeline() {
		return this.api.getWXAppSupportAPI() >= 0x21020001;
	}

	/**
	 * 微信分享
	 * 
	 * @param type
	 * @param title
	 * @param description
	 * @param url
	 * @param thumbNail
	 */
	public void share(WX_SCENE_TYPE type, String title, String description,
			String url, Bitmap thumbNail) {

		WXMediaMessage msg = new WXMediaMessage();

		WXWebpageObject wxImg = new WXWebpageObject(url);

		msg.mediaObject = wxImg;

		// The title is cut to its first 170 characters and the description to 340; null or shorter
		// values pass through unchanged.
		msg.title = (!TextUtils.isEmpty(title) && title.length() > 170) ? title
				.substring(0, 170) : title;
		msg.description = (!TextUtils.isEmpty(description) && description
				.length() > 340) ? description.substring(0, 340) : description;

		// A recycled bitmap is skipped, so the message is then sent without a thumbnail.
		if (thumbNail != null && !thumbNail.isRecycled()) {
			msg.thumbData = ImageEffectUtil.bmpToByteArray(thumbNail, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "img" followed by the current epoch millisecond count.
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = type.sceneType;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * A failed registration is only logged, so the instance is still returned and later calls go
	 * to the unregistered client.
	 */
	private WechatFunctions(Activity activity) {
		String weixin_key = activity.getString(R.string.weixin_key);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		this.api = WXAPIFactory.createWXAPI(activity, weixin_key, true);
		// 将该app注册到微信
		if (!api.registerApp(weixin_key)) {
			logger.e("weixin register failed!");
		}
	}

	/**
	 * Each constant carries the value sent as req.scene: 0 for chat and 1 for the moments feed.
	 * SESSION always reports support, and TIMELINE defers to isSupportTimeline.
	 */
	public static enum WX_SCENE_TYPE {
		/**
		 * 微信聊天界面，比如会话或者好友列表
		 */
		SESSION(0) {
			@Override
			public boolean isSupport(WechatFunctions wechat) {
				return true;
			}
		},

		/**
		 * 微信朋友圈
		 */
		TIMELINE(1) {
			@Override
			public boolean isSupport(WechatFunctions wechat) {
				return wechat.isSupportTimeline();
			}
		};
		
		final int sceneType;

		WX_SCENE_TYPE(int value) {
			this.sceneType = value;
		}

		public abstract boolean isSupport(WechatFunctions wechat);

		
	}

}
