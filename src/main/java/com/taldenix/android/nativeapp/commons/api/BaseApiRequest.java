/*
 * Holds the query parameters shared by every request subclass; subclasses fill the map from their
 * constructors and supply their own path and parser.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseApiRequest<T> implements ApiRequest<T> {
	private Map<String, String> paramsMap = new HashMap<String, String>();

	/**
	 * Stores the value as given, null or empty included; a repeated key replaces the earlier
	 * value.
	 */
	protected final void putParam(String key, String value) {
		paramsMap.put(key, value);
	}

	/**
	 * Skips null and empty values, so the key stays absent instead of being sent empty.
	 */
	protected final void putValidParam(String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			paramsMap.put(key, value);
		}
	}

	/**
	 * Returns the map itself, not a copy.
	 */
	@Override
	public final Map<String, String> getParamMap() {
		return paramsMap;
	}

}
