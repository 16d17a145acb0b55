/*
 * Posts and cancels status bar notifications through the system NotificationManager, fetched anew
 * on each call; notifying with an id already shown replaces that notification, and cancel removes
 * it by the same id.
 */
package com.taldenix.android.nativeapp.commons;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts and cancels the app's status bar notifications by id.
 */
public class NotificationUtil {

    public static void notify(Context context, Notification notification, int id) {
        getManager(context).notify(id, notification);
    }

    public static void cancel(Context context, int id) {
        getManager(context).cancel(id);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
