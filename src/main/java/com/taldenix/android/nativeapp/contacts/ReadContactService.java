package com.taldenix.android.nativeapp.contacts;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;

/**
 * Reads the phone numbers and e-mail addresses of the device's contacts, stores them
 * comma-separated for the contacts upload (PrefUtil), with the time of reading, and then
 * broadcasts CONTACTS_FINISH_READING. The broadcast is sent even when reading fails, so a waiting
 * screen stops waiting.
 */
public class ReadContactService extends IntentService {
	private final Logger logger = Logger.getInstance(getClass());

	public ReadContactService() {
		super(ReadContactService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any failure, such as a query refused for lack of contacts permission, is only logged;
		// the stored values then stay as they were.
		try {
			String phones = readColumn(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					ContactsContract.CommonDataKinds.Phone.NUMBER);
			String emails = readColumn(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					ContactsContract.CommonDataKinds.Email.ADDRESS);
			logger.d("contacts read, phones: " + phones.length() + " chars, emails: " + emails.length() + " chars");
			PrefUtil.saveContactsPhones(this, phones);
			PrefUtil.saveContactsEmails(this, emails);
			// Written last, so the time is set only after both lists were saved.
			PrefUtil.saveContactsUpdateTimestamp(this, System.currentTimeMillis());
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
		}
		// Sent on success and on failure alike.
		sendBroadcast(new Intent("com.taldenix.android.intent.action.CONTACTS_FINISH_READING"));
	}

	/**
	 * The non-empty values of one column, joined with commas.
	 */
	private String readColumn(Uri uri, String column) {
		StringBuilder sb = new StringBuilder();
		// Only the one column is fetched; rows come in the provider's order and repeated values
		// are kept.
		Cursor cursor = getContentResolver().query(uri, new String[] { column }, null, null, null);
		// The provider may return null, and an empty string is then stored.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String value = cursor.getString(0);
					// Blank values are skipped so that no empty entries appear between commas.
					if (value != null && value.trim().length() > 0) {
						if (sb.length() > 0) {
							sb.append(',');
						}
						sb.append(value.trim());
					}
				}
			} finally {
				// Closed even when reading a row throws.
				cursor.close();
			}
		}
		return sb.toString();
	}
}
