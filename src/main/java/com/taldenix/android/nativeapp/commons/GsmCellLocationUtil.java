/*
 * Reads the serving GSM cell into a NetwrokData.CellInfo, or returns null when there is no cell
 * location or its cid is not positive. The country and network codes come from the network
 * operator string.
 */
package com.taldenix.android.nativeapp.commons;

import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.model.NetwrokData;

public class GsmCellLocationUtil implements CellLocationUtil {

    @Override
    public NetwrokData.CellInfo getCellInfo(TelephonyManager telephonyManager) {

        NetwrokData.CellInfo cellInfo = null;
        GsmCellLocation gsmLocation = (GsmCellLocation) telephonyManager.getCellLocation();
        // A cid of zero or less, including the -1 that GsmCellLocation uses when the cid is
        // unknown, yields null.
        if (gsmLocation != null && gsmLocation.getCid() > 0) {
            cellInfo = new NetwrokData.CellInfo();
            cellInfo.setCellId(gsmLocation.getCid());
            cellInfo.setLocationAreaCode(gsmLocation.getLac());
            
            // operator string is MCC (3 digits) followed by MNC
            String networkOperator = telephonyManager.getNetworkOperator();
            // Codes are set only for strings of at least three characters. For example, "12345"
            // gives MCC "123" and MNC "45", while a three-character string gives an empty MNC.
            if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 3) {
                cellInfo.setMobileCountryCode(telephonyManager.getNetworkOperator()
                        .substring(0, 3));
                cellInfo.setMobileNetworkCode(telephonyManager.getNetworkOperator().substring(3));
            }
        } 
        return cellInfo;
    }
}
