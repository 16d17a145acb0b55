package com.taldenix.android.nativeapp.commons;

import android.content.Context;

/**
 * NFC checks kept apart from the platform classes, which exist only from API level 9.
 */
public abstract class NfcUtils {

    /**
     * Whether the device has NFC; the API level 9 subclass answers by looking for an adapter.
     */
    public abstract boolean supportNfc(Context context);
}
