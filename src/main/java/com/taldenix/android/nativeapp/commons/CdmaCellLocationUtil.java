/*
 * Builds a cell record from the CDMA location reported by a TelephonyManager. It maps the base
 * station id to the cell id, the network id to the location area code and the system id to the
 * network code.
 */
package com.taldenix.android.nativeapp.commons;

import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.model.NetwrokData;

public class CdmaCellLocationUtil implements CellLocationUtil {
    public CdmaCellLocationUtil() {
    }

    @Override
    public NetwrokData.CellInfo getCellInfo(TelephonyManager tm) {
        NetwrokData.CellInfo ci = null;
        // The cast throws ClassCastException for a non-CDMA location; a null location or a base
        // station id of zero or below returns null.
        CdmaCellLocation cellLocation = (CdmaCellLocation) tm.getCellLocation();
        if (cellLocation != null && cellLocation.getBaseStationId() > 0) {
            ci = new NetwrokData.CellInfo();
            ci.setCellId(cellLocation.getBaseStationId());
            ci.setLocationAreaCode(cellLocation.getNetworkId());
            String networkOperator = tm.getNetworkOperator();
            // Takes the first three characters; for example, "310260" gives "310".
            if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 3) {
                ci.setMobileCountryCode(tm.getNetworkOperator().substring(0, 3));
            }
            ci.setMobileNetworkCode(String.valueOf(cellLocation.getSystemId()));
        }
        return ci;
    }
}
