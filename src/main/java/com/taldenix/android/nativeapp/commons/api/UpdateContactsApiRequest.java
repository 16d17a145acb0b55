/*
 * Calls friends/finder_contacts with no parameters of its own and parses the reply into
 * MailContact with the same second argument as SnsContactsApiRequest.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.MailContact;

import org.json.JSONException;

public class UpdateContactsApiRequest extends BaseApiRequest<MailContact> {

	@Override
	public String getPath() {
		return "friends/finder_contacts";
	}

	@Override
	public MailContact parseJson(String jsonString) throws JSONException {
		return JsonUtil.toMailContact(jsonString,3);
	}

}
