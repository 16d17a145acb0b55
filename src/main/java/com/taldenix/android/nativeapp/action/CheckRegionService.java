/*
 * Asks the server, through the API agent, for a region check on a latitude and longitude pair
 * taken from the start intent, and stores the boolean answer in preferences. Every extra on the
 * intent is logged first. If either coordinate is missing or empty, no request is made. A network
 * or JSON failure is logged and leaves the stored flag unchanged.
 */
package com.taldenix.android.nativeapp.action;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;

import org.json.JSONObject;

public class CheckRegionService extends IntentService {
    private final Logger logger = Logger.getInstance(getClass());

    public CheckRegionService() {
        super(CheckRegionService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getExtras()!=null) {
            Bundle bundle = intent.getExtras();
            for (String k : bundle.keySet()) {
                logger.d(k + " = " + bundle.get(k));
            }
        }
        
        String latitude = intent.getStringExtra("latitude");
        String longitude = intent.getStringExtra("longitude");

        // Both coordinates go to the server as the raw strings received, with no parsing or range
        // check.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            try {
                APIAgent agent = ActivityUtil.getAgent(this);
                String json = agent.doIsChinaMainland(latitude, longitude);
                logger.d(json);
                // The response must be a JSON object with a boolean "result". A missing key
                // throws, is caught below, and nothing is saved.
                boolean inCN = new JSONObject(json).getBoolean("result");
                PrefUtil.saveInCN(this, inCN);
            } catch (Exception e) {
                logger.e(e.getMessage(), e);
            }
        }
    }
}
