package com.taldenix.android.nativeapp.commons;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that is not shown again while the last one is still on screen, so repeated taps do
 * not stack toasts.
 */
public class SToast {

    /**
     * Shared by every caller and screen, so a toast from anywhere blocks the next one until it
     * ends.
     */
    private static long shownUntil;

    public static void ToastIfNotShowing(Context context, String text, int duration) {
        long now = System.currentTimeMillis();
        // A skipped toast is dropped, not queued for later.
        if (now < shownUntil) {
            return;
        }
        // the platform shows LENGTH_LONG for 3.5 s and LENGTH_SHORT for 2 s
        shownUntil = now + (duration == Toast.LENGTH_LONG ? 3500 : 2000);
        Toast.makeText(context, text, duration).show();
    }
}
