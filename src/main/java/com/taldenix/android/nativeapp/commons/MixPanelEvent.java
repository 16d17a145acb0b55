/*
 * Collects the properties of one analytics event in a JSONObject and hands the whole event to the
 * MixPanelFunctions from ActivityUtil when it is tracked.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * One analytics event: its name and its properties, sent through the application's
 * MixPanelFunctions.
 */
public class MixPanelEvent {

    final String eventName;

    final JSONObject json = new JSONObject();

    public MixPanelEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * A Collection is stored as a JSONArray, so it is sent as a JSON list; a JSONException, such
     * as one for a null key or a NaN number, is rethrown unchecked.
     */
    public void put(String key, Object value) {
        try {
            json.put(key, value instanceof Collection ? new JSONArray((Collection<?>) value)
                    : value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void track(Context context) {
        ActivityUtil.getMixPanel(context).track(this, context);
    }

    public void track(Context context, boolean force) {
        ActivityUtil.getMixPanel(context).track(this, context, force);
    }
}
