/*
 * Single-method callback that asks an implementer to reload its user data.
 */
package com.taldenix.android.nativeapp.action;

public interface UserRefresher {

  public void refreshUser();
}
