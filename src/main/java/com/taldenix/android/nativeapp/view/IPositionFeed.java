/*
 * Supplies a latitude and longitude as doubles from any position source.
 */
package com.taldenix.android.nativeapp.view;

public interface IPositionFeed {
    public double getLatitude();
    public double getLongitude();
}
