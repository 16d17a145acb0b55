/*
 * Strategy that reads the current cell details from a TelephonyManager.
 */
package com.taldenix.android.nativeapp.commons;

import android.telephony.TelephonyManager;

import com.taldenix.android.nativeapp.model.NetwrokData;

public interface CellLocationUtil {
    NetwrokData.CellInfo getCellInfo(TelephonyManager tm);
}
