/*
 * Parses photo metadata: url, color and id strings plus a two-element size array.
 */
package com.taldenix.android.explorer.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable {

    private static final long serialVersionUID = -1376402455077467545L;
    public String url;
    public String color;
    public int[] size = new int[2];
    public String id;

    public Photo(JSONObject jsonObject) throws JSONException {
        url = jsonObject.getString("url");
        color = jsonObject.getString("color");
        id = jsonObject.getString("id");
        // Only the first two entries of size are read; an array shorter than two throws
        // JSONException, and any extra entries are ignored.
        JSONArray arr = jsonObject.getJSONArray("size");
        size[0] = arr.getInt(0);
        size[1] = arr.getInt(1);
    }

}
