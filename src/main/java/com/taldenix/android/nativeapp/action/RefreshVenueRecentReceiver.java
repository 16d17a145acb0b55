/*
 * Calls refreshVenueRecent on the supplied VenueRecentRefresher for each REFRESH_VENUE_RECENT
 * broadcast. The action is compared on the constant side, so an intent without an action is simply
 * ignored.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshVenueRecentReceiver extends BroadcastReceiver {
    private final VenueRecentRefresher venueRecentRefresher;

    public RefreshVenueRecentReceiver(final VenueRecentRefresher venueRecentRefresher) {
        this.venueRecentRefresher = venueRecentRefresher;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.taldenix.android.intent.action.REFRESH_VENUE_RECENT".equals(intent.getAction())) {
        	venueRecentRefresher.refreshVenueRecent();
        }
    }
}
