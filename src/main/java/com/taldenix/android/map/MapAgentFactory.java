package com.taldenix.android.map;

import android.app.Activity;

import com.taldenix.android.map.web.WebMapAgent;

/**
 * Hands the map screens their map agent. Only the web map is built into the app, so venues in
 * China and elsewhere both get a WebMapAgent.
 */
public class MapAgentFactory {

    public static MapAgent getMapAgent(Activity activity, boolean inCN) {
        // inCN is ignored; every call gives a new agent bound to the given activity.
        return new WebMapAgent(activity);
    }
}
