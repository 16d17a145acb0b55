package com.taldenix.android.nativeapp.commons;

import android.util.Log;

/**
 * Writes to the Android log under the simple name of the class it was made for.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getInstance(Class<?> clazz) {
        // An anonymous class has an empty simple name, so its tag is "".
        return new Logger(clazz.getSimpleName());
    }

    // Log refuses a null message, and callers often pass e.getMessage().
    public void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void d(String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public void i(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void w(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void w(String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void e(String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
