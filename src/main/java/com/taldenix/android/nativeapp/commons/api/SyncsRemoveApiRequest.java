/*
 * Asks syncs/remove to drop the sync for one target; nothing is parsed, so parseJson always
 * returns null.
 */
package com.taldenix.android.nativeapp.commons.api;

import org.json.JSONException;

public class SyncsRemoveApiRequest extends BaseApiRequest<Void> {
	public SyncsRemoveApiRequest(String target) {
		putParam("target", target);
	}
	
	@Override
	public String getPath() {
		return "syncs/remove";
	}

	@Override
	public Void parseJson(String jsonString) throws JSONException {
		return null;
	}
	
}
