/*
 * Broadcast receiver constructed with the friends tab activity, which it does not keep, and which
 * takes no action on any broadcast.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldenix.android.FriendsTabRadioButtonActivity;

public class FriendsTopIconChangeReceiver extends BroadcastReceiver {

    public FriendsTopIconChangeReceiver(FriendsTabRadioButtonActivity superClass) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
