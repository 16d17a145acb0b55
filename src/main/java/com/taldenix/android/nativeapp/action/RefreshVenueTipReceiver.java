/*
 * Calls refreshVenueTip on the supplied VenueTipRefresher for each REFRESH_VENUE_TIP broadcast,
 * ignoring every other action and all extras the intent carries.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshVenueTipReceiver extends BroadcastReceiver {
    private final VenueTipRefresher venueTipRefresher;

    public RefreshVenueTipReceiver(final VenueTipRefresher venueTipRefresher) {
        this.venueTipRefresher = venueTipRefresher;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.taldenix.android.intent.action.REFRESH_VENUE_TIP".equals(intent.getAction())) {
        	venueTipRefresher.refreshVenueTip();
        }
    }
}
