/*
 * Calls refreshUser on the UserRefresher given at construction whenever a REFRESH_USER broadcast
 * arrives; extras and broadcasts with other actions are ignored.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshUserReceiver extends BroadcastReceiver {
    private final UserRefresher userRefresher;

    public RefreshUserReceiver(final UserRefresher userRefresher) {
        this.userRefresher = userRefresher;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.taldenix.android.intent.action.REFRESH_USER".equals(intent.getAction())) {
            userRefresher.refreshUser();
        }
    }
}
