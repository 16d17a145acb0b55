/*
 * One API call: its path, its parameter map, and parsing of the JSON reply into T.
 */
package com.taldenix.android.nativeapp.commons;

import java.util.Map;

import org.json.JSONException;

public interface ApiRequest<T> {

    T parseJson(String json) throws JSONException;

    String getPath();

    Map<String, String> getParamMap();
}
