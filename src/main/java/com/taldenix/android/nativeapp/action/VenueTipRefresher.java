/*
 * Single-method callback that asks an implementer to reload its venue tips.
 */
package com.taldenix.android.nativeapp.action;

public interface VenueTipRefresher {

  public void refreshVenueTip();
}
