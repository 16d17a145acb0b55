/*
 * Queries friends/finder for one target with apiver fixed at 2 and converts the reply to
 * MailContact.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.MailContact;

import org.json.JSONException;

public class SnsContactsApiRequest extends BaseApiRequest<MailContact> {

	public SnsContactsApiRequest(String target) {
		putValidParam("target", target);
		putParam("apiver","2");
	}
	
	@Override
	public String getPath() {
		return "friends/finder";
	}

	@Override
	public MailContact parseJson(String jsonString) throws JSONException {
		// Passes 3 as the second argument, the same value UpdateContactsApiRequest uses when
		// parsing its reply.
		return JsonUtil.toMailContact(jsonString,3);
	}

}
