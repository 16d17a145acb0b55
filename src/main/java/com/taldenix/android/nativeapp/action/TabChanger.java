/*
 * Callback that switches to the tab at a given index; TabChangeReceiver calls it.
 */
package com.taldenix.android.nativeapp.action;

public interface TabChanger {

  public void changeTab(int index);
}
