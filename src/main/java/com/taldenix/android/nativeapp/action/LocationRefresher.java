/*
 * Callback that delivers a new latitude and longitude pair to an implementer.
 */
package com.taldenix.android.nativeapp.action;

public interface LocationRefresher {
    public void refreshLocation(double latitude, double longitude);
}
