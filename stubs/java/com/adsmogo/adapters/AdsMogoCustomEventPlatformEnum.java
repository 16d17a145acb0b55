/*
 * Stand-in for the AdsMogo ad SDK's list of custom ad platforms; the app adds none.
 */
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
}
