/*
 * Holds a reason's message and type, both required strings; a missing key throws JSONException
 * from the constructor.
 */
package com.taldenix.android.explorer.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Reason implements Serializable {

    private static final long serialVersionUID = -3746584538162732113L;
    String message;
    String type;

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public Reason(JSONObject jsonObject) throws JSONException {
        message = jsonObject.getString("message");
        type = jsonObject.getString("type");
    }
}
