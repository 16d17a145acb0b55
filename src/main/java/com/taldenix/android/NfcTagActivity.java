/*
 * Handles an NFC tag intent and opens the venue linked to that tag. Without a stored
 * authorization, it redirects to sign-in and finishes. For any MIME type other than the explore
 * type, it reads the tag ID from the intent extras as uppercase hex. Tag2VenueTask then resolves
 * that ID to a venue through APIAgent and starts VenueSummaryActivity, and the activity finishes
 * whatever the result. With the explore type, none of this runs and the activity stays open.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.model.Venue;

public class NfcTagActivity extends Activity {
	private final Logger logger = Logger.getInstance(getClass());
	private String tagId;
	private AsyncTask<Void, Void, Venue> tag2Venue;
	private static final String MIME_EXPLORE = "jpnew/explore";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_tag);

		// The sign-in redirect hides this window and uses flags that keep sign-in out of history
		// and recents, then closes this activity.
		if (PrefUtil.getAuthorization(NfcTagActivity.this) == null) {
			setVisible(false);
			Toast.makeText(this, getString(R.string.message_login_and_try_again), Toast.LENGTH_LONG).show();
			Intent gotoSignNew = new Intent(this, SignNewActivity.class);
			gotoSignNew.setAction(Intent.ACTION_MAIN);
			gotoSignNew.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(gotoSignNew);
			finish();
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				String type = intent.getType();
				logger.d("type=" + type);
				if (!MIME_EXPLORE.equals(type)) {
					checkTag();
					// tagId stays null when the extras hold no NfcAdapter.EXTRA_ID entry; in that
					// case the user is told the tag is unknown.
					if (tagId != null) {
						doTag2Venue();
					} else {
						Toast.makeText(this, getString(R.string.message_unknown_tag), Toast.LENGTH_LONG)
								.show();
						finish();
					}
				}
			}
		}
	}

	/**
	 * Scans every extra. Only the ID entry sets tagId; the tag, the NDEF messages and all other
	 * keys are only logged.
	 */
	private void checkTag() {
		Intent intent = getIntent();
		logger.d("action=" + intent.getAction());
		Bundle bundle = intent.getExtras();
		for (String key : bundle.keySet()) {
			if (NfcAdapter.EXTRA_ID.equals(key)) {
				byte[] tag = bundle.getByteArray(NfcAdapter.EXTRA_ID);
				StringBuffer buffer = new StringBuffer();
				// Each byte becomes two uppercase hex digits, and masking handles negative bytes:
				// the byte 0x3C gives "3C", and -1 gives 0xf & (-1 >> 4) = 15 and -1 & 0xf = 15,
				// so "FF".
				for (byte b : tag) {
					buffer.append(""
							+ "0123456789ABCDEF".charAt(0xf & (b >> 4))
							+ "0123456789ABCDEF".charAt(b & 0xf));
				}
				tagId = buffer.toString();
				logger.d(key + "=" + tagId);
			} else if (NfcAdapter.EXTRA_TAG.equals(key)) {
				Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				logger.d(key + "=" + String.valueOf(t));
				for (String tech : t.getTechList()){
					logger.d("tech>>" + tech);
				}
			} else if (NfcAdapter.EXTRA_NDEF_MESSAGES.equals(key)) {
				Parcelable[] rawMsgs = intent
						.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				if(rawMsgs != null){
					for(int i=0;i<rawMsgs.length;i++){
						logger.d(key + "=" + new String(((NdefMessage) rawMsgs[i]).toByteArray()));
					}
				} else {
					logger.d(key + "=null");
				}
			} else {
				logger.d(key + "=" + String.valueOf(bundle.getSerializable(key)));
			}
		}
	}

	private class Tag2VenueTask extends AsyncTask<Void, Void, Venue> {
		private ResponseMessage response;

		@Override
		protected Venue doInBackground(Void... params) {
			// Stays null on any failure; onPostExecute reads it only when the response is a
			// success.
			Venue venue = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(NfcTagActivity.this);
				String response = agent.doLocationShowByTagId(
						PrefUtil.getAuthorization(NfcTagActivity.this), tagId);
				logger.d(response);
				venue = JsonUtil.toVenue(response);
				this.response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				this.response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return venue;
		}

		@Override
		protected void onPostExecute(Venue result) {
			// The venue object and its guid are both passed on, and NEW_TASK|CLEAR_TOP lets the
			// summary start from this tag-launched context.
			if (this.response.isSuccess()) {
				Intent gotoMinisiteShow = new Intent(NfcTagActivity.this,VenueSummaryActivity.class);
				gotoMinisiteShow.putExtra("guid", result.getGuid());
				gotoMinisiteShow.putExtra("venue", result);
				gotoMinisiteShow
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(gotoMinisiteShow);
			} else {
				ActivityUtil.handleResponse(NfcTagActivity.this, this.response);
			}
			// Closes the activity on success and on failure alike, so it never lingers after the
			// lookup.
			finish();
		}

	}

	private void doTag2Venue() {
		// ActivityUtil.checkTask decides whether a new lookup starts while the previous task
		// object is still held.
		if (!ActivityUtil.checkTask(tag2Venue)) {
			tag2Venue = new Tag2VenueTask().execute();
		}
	}
}
