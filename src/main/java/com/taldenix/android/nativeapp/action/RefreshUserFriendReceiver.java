/*
 * Calls refreshFriendList on the supplied UserFriendRefresher for each REFRESH_USER_FRIEND_LIST
 * broadcast. Lacking a no-argument constructor, it must be registered from code, not a manifest.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshUserFriendReceiver extends BroadcastReceiver {
    private final UserFriendRefresher userFriendRefresher;

    public RefreshUserFriendReceiver(final UserFriendRefresher ufRefresher) {
        userFriendRefresher = ufRefresher;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST".equals(intent.getAction())) {
        	userFriendRefresher.refreshFriendList();
        }
    }    
}
