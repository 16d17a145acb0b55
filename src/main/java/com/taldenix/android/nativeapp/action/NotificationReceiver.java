/*
 * Routes app and system broadcasts to the notification services and the floating window service.
 * Boot and setting changes start or stop NotificationKeepService by stored preferences, and a
 * check request starts NotificationCheckService. Logout stops the keep service and clears stored
 * ids and unread flags. A connectivity change restarts the keep service with a rebind or stops it,
 * and when connected while signed in it also launches an offline-used-deals update.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.taldenix.android.nativeapp.action.task.UpdateOfflineUsedDealsTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;

public class NotificationReceiver extends BroadcastReceiver {
    private final Logger logger = Logger.getInstance(getClass());
    /**
     * Last update task launched; a new one starts only when ActivityUtil.checkTask returns false
     * for it.
     */
    private AsyncTask<String, Void, Void> updateOfflineUsedDealsTask;

    public NotificationReceiver() {
	}

	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	logger.d("Receive action = " + action);

    	if (action != null) {
	        if (action.equals("android.intent.action.BOOT_COMPLETED")
	                || action.equals("com.taldenix.android.intent.action.NOTIFICATION_SETTING")) {
	            // Unread flags are cleared first, even when no one is signed in.
	            resetNotificationUnreadState(context);
	        	if (PrefUtil.getAuthorization(context) != null) {
	        		if (PrefUtil.isNotificationIsOn(context)) {
			        	// need_rebind comes from the setting broadcast; a boot intent carries
			        	// none, so it defaults to false.
			        	NotificationKeepService.actionStart(context, intent.getBooleanExtra("need_rebind", false));
			        } else {
			        	NotificationKeepService.actionStop(context);
			        }
	        	}
	        } else if (action.equals("com.taldenix.android.intent.action.FLOATINGWINDOW_SETTING")) {
	        	// The floating window runs only while signed in and that preference is set; every
	        	// other case stops it.
	        	if (PrefUtil.getAuthorization(context) != null && PrefUtil.isQiPaoStartClose(context)) {
	        		FloatingWindowService.actionStart(context);
	        	} else {
	        		FloatingWindowService.actionStop(context);
	        	}
	        } else if (action.equals("com.taldenix.android.intent.action.NOTIFICATION_CHECK")) {
	        	if (PrefUtil.getAuthorization(context) != null
	        			&& PrefUtil.isNotificationIsOn(context)) {
	        		context.startService(new Intent(context, NotificationCheckService.class));
	        	}
	        } else if (action.equals("com.taldenix.android.intent.action.LOGGED_OUT")) {
	        	NotificationKeepService.actionStop(context);
	        	resetNotificationLastestId(context);
	        	resetNotificationUnreadState(context);
	        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	        	// A missing network extra counts as disconnected.
	        	NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	        	boolean connected = (ni != null) && ni.isConnected();
	        	logger.d("Connecting changed: connected=" + connected);
	        	if (connected && PrefUtil.getAuthorization(context) != null
	        			&& PrefUtil.isNotificationIsOn(context)) {
	        		// Each reconnect forces a rebind so the push token is sent again.
	        		NotificationKeepService.actionStart(context, true);
	        	} else {
	        		NotificationKeepService.actionStop(context);
	        	}
	        	
	        	if (connected && PrefUtil.getAuthorization(context) != null) {
					updateOfflineUsedDeals(context);
	        	}
	        }
    	}
    }

	private void resetNotificationLastestId(Context context) {
		// Empty strings replace the stored latest ids for private messages, replies and requests.
		PrefUtil.saveNotificationUnreadPmLastestId(context, "");
		PrefUtil.saveNotificationReplyLastestId(context, "");
		PrefUtil.saveNotificationRequestLastestId(context, "");
	}
	
	private void resetNotificationUnreadState(Context context) {
		PrefUtil.saveNotificationUnreadPmExistState(context, false);
		PrefUtil.saveNotificationReplyExistState(context, false);
		PrefUtil.saveNotificationRequestExistState(context, false);
	}
	
	private void updateOfflineUsedDeals(final Context context) {
		if (!ActivityUtil.checkTask(updateOfflineUsedDealsTask)) {
			updateOfflineUsedDealsTask = new UpdateOfflineUsedDealsTask(context).execute();
		}
	}

}
