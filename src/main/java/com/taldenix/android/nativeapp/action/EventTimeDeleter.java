/*
 * Callback for removing a timeline entry identified by a string.
 */
package com.taldenix.android.nativeapp.action;

public interface EventTimeDeleter {
    public void doDeleteTimeline(String timeline);
}
