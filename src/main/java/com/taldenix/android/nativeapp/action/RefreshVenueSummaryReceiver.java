/*
 * Calls refreshVenue on the VenueSummaryRefresher given at construction when a
 * REFRESH_VENUE_SUMMARY broadcast arrives; other actions are ignored, and it needs registration
 * from code.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshVenueSummaryReceiver extends BroadcastReceiver {
    private final VenueSummaryRefresher venueSummaryRefresher;

    public RefreshVenueSummaryReceiver(final VenueSummaryRefresher venueSummaryRefresher) {
        this.venueSummaryRefresher = venueSummaryRefresher;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.taldenix.android.intent.action.REFRESH_VENUE_SUMMARY".equals(intent.getAction())) {
        	venueSummaryRefresher.refreshVenue();
        }
    }
}
