/*
 * Single-method callback that asks an implementer to reload its recent venue entries.
 */
package com.taldenix.android.nativeapp.action;

public interface VenueRecentRefresher {

  public void refreshVenueRecent();
}
