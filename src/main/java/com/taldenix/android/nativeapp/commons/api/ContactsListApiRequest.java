/*
 * Requests a contact list for a mail account; username, password and target are sent only when
 * they are non-empty.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.MailContact;

import org.json.JSONException;

public class ContactsListApiRequest extends BaseApiRequest<MailContact> {

	/**
	 * Always overwritten by the constructor; the value is never sent but is passed to
	 * toMailContact so the parser knows the mail type.
	 */
	private int mailType = 2;

	public ContactsListApiRequest(String account, String password, String target, int mailType) {
		putValidParam("username", account);
		putValidParam("password", password);
		putValidParam("target", target);
		this.mailType = mailType;
	}

	@Override
	public String getPath() {
		return "contacts/list";
	}

	@Override
	public MailContact parseJson(String jsonString) throws JSONException {
		return JsonUtil.toMailContact(jsonString, mailType);
	}

}
