/*
 * Parses a "more" entry: a required message and a params object. Params copies each key of that
 * object, as a string, into a map, and toAPIParams returns that map.
 */
package com.taldenix.android.explorer.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class More implements Serializable {

    private static final long serialVersionUID = 8639891210309104741L;
    String message;
    Params params;

    public String getMessage() {
        return message;
    }

    public Params getParams() {
        return params;
    }

    public More(JSONObject jsonObject) throws JSONException {
        message = jsonObject.getString("message");
        params = new Params(jsonObject.getJSONObject("params"));
    }

    public static class Params implements Serializable {

        private static final long serialVersionUID = -3314176530900250367L;

        String scope;
        Double lon;
        Double lat;
        Integer dist;

        HashMap<String, String> innerParams = new HashMap<String, String>();

        public Params(JSONObject jsonObject) throws JSONException {
            // Every key of the params object is copied with getString in iterator order; an empty
            // object leaves the map empty.
            final Iterator<String> itr = jsonObject.keys();
            while (itr.hasNext()) {
                final String key = itr.next();
                innerParams.put(key, jsonObject.getString(key));
            }
        }

        /**
         * Returns the internal map itself, not a copy, so edits by the caller change this Params.
         */
        public HashMap<String, String> toAPIParams() {
            return innerParams;
        }

    }
}
