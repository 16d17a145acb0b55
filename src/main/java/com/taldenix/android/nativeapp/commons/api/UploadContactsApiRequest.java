/*
 * Uploads phone numbers and emails, each given as one string, to users/add_contacts and returns
 * the reply body unparsed.
 */
package com.taldenix.android.nativeapp.commons.api;

import org.json.JSONException;

public class UploadContactsApiRequest extends BaseApiRequest<String> {

	public UploadContactsApiRequest(String tels,String emails) {
		putValidParam("tels", tels);
		putValidParam("emails", emails);
	}
	
	@Override
	public String getPath() {
		return "users/add_contacts";
	}

	@Override
	public String parseJson(String jsonString) throws JSONException {
		return jsonString;
	}

}
