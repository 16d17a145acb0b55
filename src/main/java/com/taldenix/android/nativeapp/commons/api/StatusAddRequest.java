/*
 * Builds the statuses/add post for a new status, whose required field depends on its type, and
 * parses the server's reply into FeedBack through JsonUtil.toFeedBackV2.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.model.FeedBack;

import org.json.JSONException;

public class StatusAddRequest extends BaseApiRequest<FeedBack> {

	private final Logger logger = Logger.getInstance(getClass());
	
	public StatusAddRequest(String type, String status, String guid, String usersJson, String photoFilter, String lat, String lon, 
			String photoToken, 
			String syncs, APIAgent.PRIVACY_SETTING privacy, String aiID,String nfc_key) throws JSONException {
		// Each listed type needs its own field: checkin needs guid, photo a photo token, shout
		// status text, with the users JSON. If that field is null the constructor returns with no
		// parameters set; any other type string passes through.
		if(("checkin".equals(type) && guid == null) 
				|| ("photo".equals(type) && photoToken == null)
				|| ("shout".equals(type) && status == null)
				|| ("with".equals(type) && usersJson == null))
			return;
		putValidParam("type", type);
		putValidParam("apiver", String.valueOf(20130515));
		putValidParam("status", status);
		putValidParam("guid",guid);
		putValidParam("photo_token", photoToken);
		putValidParam("photo_filter", photoFilter);
		putValidParam("syncs",syncs);
		putValidParam("lat", lat);
		putValidParam("lon", lon);
		putValidParam("syncs", syncs);
		putValidParam("activity_icon_id", aiID);
		putValidParam("nfc_key", nfc_key);
		// The enum's position, not its name, is sent, so reordering PRIVACY_SETTING changes the
		// value sent; a null privacy throws NullPointerException here.
		putValidParam("privacy",String.valueOf(privacy.ordinal()));
		putValidParam("with_users", usersJson);
	}

	@Override
	public String getPath() {
		return "statuses/add.json";
	}

	@Override
	public FeedBack parseJson(String jsonString) throws JSONException {
		logger.d("jjjjjjjjjj"+jsonString);
		return JsonUtil.toFeedBackV2(jsonString);
	}

}
