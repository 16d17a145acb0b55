/*
 * Builds the check-in request sent to statuses/add and parses the reply as a FeedBack through
 * toFeedBackV2.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.FeedBack;

import org.json.JSONException;

public class CheckInApiRequest extends BaseApiRequest<FeedBack> {

	public CheckInApiRequest(String guid, String checkInkey, String status, APIAgent.PRIVACY_SETTING privacy, String lat, String lon, String syncs, String token,
			String photoFilter) {
		// guid, a fixed apiver and privacy are always sent. privacy goes as its enum ordinal, so
		// its first constant sends "0", and a null privacy throws NullPointerException.
		putParam("guid", guid);
		putParam("apiver", String.valueOf(20130329));
		putParam("privacy", String.valueOf(privacy.ordinal()));

		// Each remaining argument is sent only when non-empty, and two keys differ from the
		// argument names: checkInkey goes as nfc_key and token as photo_token.
		if (!TextUtils.isEmpty(checkInkey)) {
			putParam("nfc_key", checkInkey);
		}

		if (!TextUtils.isEmpty(status)) {
			putParam("status", status);
		}

		if (!TextUtils.isEmpty(syncs)) {
			putParam("syncs", syncs);
		}

		if (!TextUtils.isEmpty(lat)) {
			putParam("lat", lat);
		}

		if (!TextUtils.isEmpty(lon)) {
			putParam("lon", lon);
		}

		if (!TextUtils.isEmpty(token)) {
			putParam("photo_token", token);
		}
		
		if (!TextUtils.isEmpty(photoFilter)) {
			putParam("photo_filter", photoFilter);
		}
	}

	@Override
	public String getPath() {
		return "statuses/add";
	}

	@Override
	public FeedBack parseJson(String jsonString) throws JSONException {
		return JsonUtil.toFeedBackV2(jsonString);
	}

}
