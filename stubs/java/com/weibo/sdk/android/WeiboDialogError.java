/*
 * Stand-in for the Sina Weibo SDK's sign-in page error.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
