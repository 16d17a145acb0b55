/*
 * Single-method callback; implementers reload their friend list when it is called.
 */
package com.taldenix.android.nativeapp.action;

/**
 * 刷新用户的朋友
 */
public interface UserFriendRefresher {

  public void refreshFriendList();
}
