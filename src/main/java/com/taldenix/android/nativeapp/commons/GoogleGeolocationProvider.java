/*
 * Gathers cell tower and Wi-Fi access point identifiers, posts them through the agent's
 * obtainGeoLocation, and delivers the returned fix to a LocationListener. update clears the old
 * data, registers the scan receiver if needed, and adds the serving cell, its neighbours and the
 * connected BSSID. It then starts a Wi-Fi scan: when the scan starts, WifiScanReceiver adds the
 * scanned access points and calls updateLocation; otherwise update calls updateLocation itself.
 * The listener must also be a LocationUpdater, because it is cast to one after each fix.
 * removeUpdates unregisters the receiver.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.model.NetwrokData;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class GoogleGeolocationProvider {
    private final Logger logger = Logger.getInstance(this.getClass());
    
    private Context context;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    /**
     * One receiver instance is reused for every registration.
     */
    private WifiScanReceiver wifiScanReceiver;
    private boolean registerWifi = false;
    
    /**
     * This is the request payload. It is cleared at the start of each update and filled by update
     * and by WifiScanReceiver.
     */
    private NetwrokData netwrokData;
    private LocationListener locationListener;
    
    /**
     * The BSSID of the connected access point; scan results equal to it are skipped so it is not
     * listed twice.
     */
    private String bssid;
    /**
     * The serving cell, which stays null when no cell location could be read.
     */
    private NetwrokData.CellInfo cellInfo;
    
    /**
     * Looks up the Wi-Fi and telephony services once; they are reused by every update.
     */
    GoogleGeolocationProvider(Context context, LocationListener locationListener) {
        this.context = context;
        
        this.locationListener = locationListener;
        
        this.wifiManager = (WifiManager) this.context
                .getSystemService(Context.WIFI_SERVICE);
        this.telephonyManager = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        this.wifiScanReceiver = new WifiScanReceiver();
        
        netwrokData = new NetwrokData();
    }
    
    /**
     * Without this reset, cells and access points from an earlier update would be sent again.
     */
    private void cleanNetworkInfo() {
        bssid = null;
        cellInfo = null;
        
        netwrokData.clear();
    }
    
    void update() {
        cleanNetworkInfo();
        
        // Registers the scan receiver only while it is not yet registered; the flag records the
        // registration so removeUpdates unregisters it once.
        if (!registerWifi) {
            context.registerReceiver(wifiScanReceiver, new IntentFilter(
                    WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            registerWifi = true;
        }

        // The helper is chosen by the type of the cell location: GSM always, CDMA only when the
        // parsed SDK level is above 4. Any other type, or an exception, which is logged, leaves
        // cellInfo null.
        if (this.telephonyManager != null) {
            try {
                CellLocationUtil cellLocationUtil = null;
                if (this.telephonyManager.getCellLocation() instanceof GsmCellLocation) {
                    cellLocationUtil = new GsmCellLocationUtil();
                } else if (this.telephonyManager.getCellLocation() instanceof CdmaCellLocation) {
                    if (Integer.parseInt(Build.VERSION.SDK) > 4) {
                        cellLocationUtil = new CdmaCellLocationUtil();
                    }
                }
                if (cellLocationUtil != null) {
                    cellInfo = cellLocationUtil.getCellInfo(telephonyManager);
                }
                
            } catch (Exception e) {
                logger.w(e.getMessage(), e);
            }

            // Neighbours are listed only when a serving cell was found, because their codes are
            // copied from it.
            if (cellInfo != null) {
                netwrokData.addCellInfo(cellInfo);
                
                List<NeighboringCellInfo> nCellInfoList = this.telephonyManager
                        .getNeighboringCellInfo();
                if (nCellInfoList != null) {
                    // neighbouring cells share the serving cell's area and operator codes
                    for (NeighboringCellInfo nCellInfo : nCellInfoList) {
                        int cid = nCellInfo.getCid();
                        // Example: with serving cid 1200 and neighbours 1200, 1305 and
                        // UNKNOWN_CID, only 1305 is added.
                        if (cid != NeighboringCellInfo.UNKNOWN_CID
                                && cid != cellInfo.getCellId()) {
                            NetwrokData.CellInfo _cellInfo = new NetwrokData.CellInfo();
                            _cellInfo.setCellId(cid);
                            _cellInfo.setLocationAreaCode(cellInfo
                                    .getLocationAreaCode());
                            _cellInfo.setMobileCountryCode(cellInfo
                                    .getMobileCountryCode());
                            _cellInfo.setMobileNetworkCode(cellInfo
                                    .getMobileNetworkCode());
                            netwrokData.addCellInfo(_cellInfo);
                        }
                    }
                }
            }
        }

        // This becomes true only when Wi-Fi is enabled and startScan accepts the scan; then the
        // lookup waits for the broadcast.
        boolean waitScanWifi = false;
        
        bssid = this.wifiManager.getConnectionInfo().getBSSID();
        // TextUtils.isEmpty covers both null and "", so no entry is added when nothing is
        // connected.
        if (!TextUtils.isEmpty(bssid)) {
            NetwrokData.WifiInfo wifiInfo = new NetwrokData.WifiInfo();
            wifiInfo.setBssid(bssid);
            netwrokData.addWifiInfo(wifiInfo);
        }

        if(this.wifiManager.isWifiEnabled()) {
            waitScanWifi = this.wifiManager.startScan();
        }
        
        // otherwise the location is requested once the scan results arrive
        if(!waitScanWifi)
            this.updateLocation();
     
    }
    
    /**
     * Sends nothing, and so calls the listener never, when both the cell list and the Wi-Fi list
     * are empty. Each call that sends starts its own thread.
     */
    private void updateLocation() {
        if (!netwrokData.isCellInfoEmpty() || !netwrokData.isWifiInfoEmpty()) {
            new Thread() {
                public void run() {
                    try {
                        // Stays empty for phone types other than GSM and CDMA.
                        String radioType = "";
                        if (TelephonyManager.PHONE_TYPE_GSM == telephonyManager.getPhoneType()) {
                            radioType = "gsm";
                        } else if (TelephonyManager.PHONE_TYPE_CDMA == telephonyManager.getPhoneType()) {
                            radioType = "cdma";
                        }
                        
                        // For operators whose code starts with 460, any network type other than
                        // GPRS, EDGE or UMTS sets this flag to 1.
                        int isChinaCdma = 0;
                        
                        String networkOperator = telephonyManager.getNetworkOperator();
                        if (!TextUtils.isEmpty(networkOperator) 
                                && networkOperator.length() >= 3 
                                && networkOperator.substring(0, 3).equals("460")) {
                            
                            int type = telephonyManager.getNetworkType();
                            if (type == TelephonyManager.NETWORK_TYPE_GPRS
                                    || type == TelephonyManager.NETWORK_TYPE_EDGE
                                    || type == TelephonyManager.NETWORK_TYPE_UMTS) {
                                
                                isChinaCdma = 0;
                                
                            } else {
                                isChinaCdma = 1;
                            }
                        } 
                        
                        String json = JsonUtil.netwrokDatatoJsonString(netwrokData, radioType, isChinaCdma);
                        logger.d("request >> " + json);
                        
                        APIAgent agent = ActivityUtil.getAgent(context);
                        String result = agent.obtainGeoLocation(json);
                        logger.d("response >> " + result);
                        
                        
                        
                        // Coordinates and accuracy are read from the latitude, longitude and
                        // accuracy keys. A missing or unparseable value throws, the listener is
                        // not called, and the catch below only logs.
                        Map<String, String> resultMap = JsonUtil.toLocationResult(result);
                        // The provider name is left empty.
                        Location location = new Location("");
                        location.setLatitude(Double.parseDouble(resultMap.get("latitude")));
                        location.setLongitude(Double.parseDouble(resultMap.get("longitude")));
                        location.setAccuracy(Float.parseFloat(resultMap.get("accuracy")));
                        
                        // Called on this worker thread, not the main thread.
                        locationListener.onLocationChanged(location);
                        ((LocationUpdater)locationListener).updateNetworkLocation();
                    
                    } catch (Exception e) {
                        logger.e(e.getMessage() , e);
                    }
                }
            }.start();
        }
    }
    
    /**
     * The flag is cleared before unregistering, so repeated calls after the first do nothing.
     */
    synchronized void removeUpdates()
    {
        if(registerWifi) {
            registerWifi = false;
            context.unregisterReceiver(wifiScanReceiver);
        }
    }

    /**
     * Holds the BSSID from the latest update; it is null before the first update and when nothing
     * is connected.
     */
    public String getBssid() {
        return bssid;
    }

    public NetwrokData.CellInfo getCellInfo() {
        return cellInfo;
    }
    
    /**
     * Every SCAN_RESULTS_AVAILABLE broadcast received while registered leads to a lookup,
     * including broadcasts from scans this class did not start.
     */
    class WifiScanReceiver extends BroadcastReceiver {
    
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GoogleGeolocationProvider.this.wifiManager != null
                    && wifiManager.getScanResults() != null
                    && netwrokData != null) {
                
                    for (ScanResult scanResult : wifiManager.getScanResults()) {
                        // When bssid is null, equals returns false, so every scanned access point
                        // is added.
                        if(!scanResult.BSSID.equals(bssid)) {
                            NetwrokData.WifiInfo wifiInfo = new NetwrokData.WifiInfo();
                            wifiInfo.setBssid(scanResult.BSSID);
                            netwrokData.addWifiInfo(wifiInfo);
                        }
                    }
            }
            // Runs even when the scan results are null, so the cell data and connected BSSID are
            // still sent.
            updateLocation();
        }
    }
}
