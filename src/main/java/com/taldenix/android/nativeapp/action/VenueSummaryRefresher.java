/*
 * Single-method callback that asks an implementer to reload its venue data.
 */
package com.taldenix.android.nativeapp.action;

public interface VenueSummaryRefresher {

  public void refreshVenue();
  
}
