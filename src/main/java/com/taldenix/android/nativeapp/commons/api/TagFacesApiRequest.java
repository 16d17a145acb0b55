/*
 * Adds face tags to a photo through photos/tags_add, passing the tags string and sync flag as
 * given; the reply is ignored.
 */
package com.taldenix.android.nativeapp.commons.api;

import org.json.JSONException;

public class TagFacesApiRequest extends BaseApiRequest<Void> {

	public TagFacesApiRequest(String photo_id, String frsString,int sync_sns) {
		putParam("id", photo_id);
		putParam("tags", frsString);
		putParam("sync_sns", String.valueOf(sync_sns));
	}
	
	
	@Override
	public String getPath() {
		return "photos/tags_add";
	}

	@Override
	public Void parseJson(String jsonString) throws JSONException {
		return null;
	}

}
