package com.taldenix.android.nativeapp.action;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the activity it was made for. Screens register it with ActivityUtil.getExitIntentFilter(),
 * so signing out (LOGGED_OUT) or finishing the app (FINISH) closes every open screen.
 */
public class ExitReceiver extends BroadcastReceiver {
	private final Activity activity;

	public ExitReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Finishes on any broadcast it gets; the filter it was registered with decides which ones
		// reach it.
		activity.finish();
	}
}
