/*
 * Calls refresh on the Refreshable given at construction when a REFRESH_VENUE_PHOTOS broadcast
 * arrives; every other action is ignored, and no extras are read.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshVenuePhotosReceiver extends BroadcastReceiver {
    private final Refreshable refreshable;

    public RefreshVenuePhotosReceiver(final Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.taldenix.android.intent.action.REFRESH_VENUE_PHOTOS".equals(intent.getAction())) {
            refreshable.refresh();
        }
    }
}
