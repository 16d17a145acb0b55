package com.taldenix.android.nativeapp.contacts;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.TargetPhoneNumber;

/**
 * Binds the phone number of the signed-in account: asks the server, for the SIM's network operator,
 * which number receives binding messages and with which code, and sends the code to that number by
 * SMS, so that the server learns the number the message came from.
 */
public class SendMessageService extends IntentService {
	private final Logger logger = Logger.getInstance(getClass());

	public SendMessageService() {
		super(SendMessageService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The MCC and MNC digits of the current network; this can be empty when there is no
		// network.
		String networkOperator = telephonyManager.getNetworkOperator();
		try {
			String json = ActivityUtil.getAgent(this).doGetTargetPhoneNumber(PrefUtil.getAuthorization(this),
					networkOperator);
			TargetPhoneNumber target = JsonUtil.toTargetPhoneNumber(json);
			// Without a number or a code there is nothing to send.
			if (!TextUtils.isEmpty(target.getNumber()) && !TextUtils.isEmpty(target.getCode())) {
				// No sent or delivery intents are passed, so whether the SMS went out is never
				// reported here.
				SmsManager.getDefault().sendTextMessage(target.getNumber(), null, target.getCode(), null, null);
				logger.d("binding message sent to " + target.getNumber());
			}
		} catch (Exception e) {
			// Failures are only logged; the caller is not told and nothing retries.
			logger.e(e.getMessage(), e);
		}
	}
}
