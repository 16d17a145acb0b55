/*
 * Parses a top-level explore response: a required message string, a required items array turned
 * into ExploreItem objects in array order, and a has_more flag that optBoolean turns into false
 * when absent.
 */
package com.taldenix.android.explorer.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstResponseItem implements Serializable {

    private static final long serialVersionUID = 1657881254791754990L;
    public String message;
    public List<ExploreItem> items = new LinkedList<ExploreItem>();
    public boolean has_more = false;

    public FirstResponseItem(JSONObject jsonObject) throws JSONException {

        message = jsonObject.getString("message");

        final JSONArray itemArray = jsonObject.getJSONArray("items");

        for (int i = 0; i < itemArray.length(); i++) {
            // One malformed element makes the constructor throw, so no partially filled response
            // is returned.
            ExploreItem item = new ExploreItem(itemArray.getJSONObject(i));
            items.add(item);
        }

        has_more = jsonObject.optBoolean("has_more");

    }
}
