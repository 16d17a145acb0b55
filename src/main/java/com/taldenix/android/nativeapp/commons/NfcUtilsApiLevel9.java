/*
 * Reports NFC support as whether the platform returns a default NFC adapter for the given context.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;
import android.nfc.NfcAdapter;

public class NfcUtilsApiLevel9 extends NfcUtils {

    @Override
    public boolean supportNfc(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }
}
