/*
 * Runs one position fix: update marks the run in preferences and asks the GPS and network
 * providers, where enabled, and the geolocation lookup for fixes, with this object as the
 * listener. The first fix that reaches onLocationChanged ends the run through unregister, which
 * removes every listener and clears the running flag, before the position is saved and broadcast.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Gets one position fix from the GPS and network providers and from the cell/Wi-Fi geolocation
 * lookup, whichever answers first: it stores the position and broadcasts REFRESH_LOCATION with
 * the latitude and longitude, then stops listening.
 */
@SuppressWarnings("MissingPermission")
public class LocationUpdater implements LocationListener {

    private final Context context;

    private final LocationManager locationManager;

    private final GoogleGeolocationProvider geolocationProvider;

    public LocationUpdater(Context context) {
        // The application context is kept because the listener outlives the caller and must not
        // hold an activity.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context
                .getSystemService(Context.LOCATION_SERVICE);
        // The lookup is given this object so it can report back through its methods.
        this.geolocationProvider = new GoogleGeolocationProvider(this.context, this);
    }

    public static boolean hasAvailableProvider(Context context) {
        // True when Wi-Fi is on, even if both location providers are off.
        return isGPSEnabled(context) || isNetworkEnabled(context) || isWIFIEnabled(context);
    }

    public static boolean isGPSEnabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isWIFIEnabled(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE)).isWifiEnabled();
    }

    private static boolean isNetworkEnabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void update() {
        // Called before any request, so the run is marked before a fix can arrive and call
        // unregister.
        PrefUtil.setRunningAndResetData(context);
        if (isGPSEnabled(context)) {
            // A minimum time and distance of zero asks for fixes as soon as the provider has one;
            // callbacks arrive on the main looper whatever thread calls update.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this,
                    Looper.getMainLooper());
        }
        if (isNetworkEnabled(context)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this,
                    Looper.getMainLooper());
        }
        geolocationProvider.update();
    }

    /**
     * Called by the geolocation lookup after its fix: keeps the Wi-Fi and cell it was made from.
     */
    public void updateNetworkLocation() {
        // Each value is saved only when the lookup has one, so a missing Wi-Fi or cell value does
        // not overwrite what was stored.
        if (geolocationProvider.getBssid() != null) {
            PrefUtil.saveCoordinateWifiMac(context, geolocationProvider.getBssid());
        }
        if (geolocationProvider.getCellInfo() != null) {
            PrefUtil.saveCoordinateCellInfo(context, geolocationProvider.getCellInfo());
        }
    }

    /**
     * Stops listening; the run ends here, so a later update may start another.
     */
    public void unregister() {
        locationManager.removeUpdates(this);
        geolocationProvider.removeUpdates();
        // Only this method clears the flag, so a run that never gets a fix stays marked as running
        // until unregister is called.
        PrefUtil.saveUpdatePositionRunning(context, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unregistering first makes the first fix win: the other sources stop before the position
        // is stored.
        unregister();
        PrefUtil.saveCoordinate(context, String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()));
        // The accuracy is in metres, as Location reports it.
        PrefUtil.saveCoordinateAccuracy(context, location.getAccuracy());
        // Receivers get the latitude and longitude as double extras.
        context.sendBroadcast(new Intent(
                "com.taldenix.android.intent.action.REFRESH_LOCATION")
                .putExtra("latitude", location.getLatitude())
                .putExtra("longitude", location.getLongitude()));
    }

    /**
     * Provider state changes are ignored; a provider that is switched off simply gives no fix.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
