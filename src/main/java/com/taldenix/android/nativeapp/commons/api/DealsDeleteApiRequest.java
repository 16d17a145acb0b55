/*
 * Asks the deals delete endpoint to remove one deal by id; the reply body is ignored and parsing
 * always yields null.
 */
package com.taldenix.android.nativeapp.commons.api;

import org.json.JSONException;

public class DealsDeleteApiRequest extends BaseApiRequest<Void> {

    public DealsDeleteApiRequest(String id) {
        putParam("id", String.valueOf(id));
    }

    @Override
    public String getPath() {
        return "deals/delete";
    }

    @Override
    public Void parseJson(String jsonString) throws JSONException {
        return null;
    }

}
