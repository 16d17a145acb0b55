/*
 * Passes REFRESH_LOCATION broadcasts to the LocationRefresher given at construction, with the
 * latitude and longitude extras; a missing extra becomes 0.0, and other actions are ignored.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshLocationReceiver extends BroadcastReceiver {
    private final LocationRefresher locationRefresher;

    public RefreshLocationReceiver(final LocationRefresher locationRefresher) {
        this.locationRefresher = locationRefresher;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.taldenix.android.intent.action.REFRESH_LOCATION".equals(intent.getAction())) {
            locationRefresher.refreshLocation(
            		intent.getDoubleExtra("latitude", 0.0),
            		intent.getDoubleExtra("longitude", 0.0));
        }
    }
}
