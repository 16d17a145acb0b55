/*
 * Stand-in for the Sina Weibo SDK's error.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
