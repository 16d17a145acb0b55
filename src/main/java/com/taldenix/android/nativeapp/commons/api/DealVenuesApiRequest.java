/*
 * Lists the venues for a deal, with optional position and paging parameters, and parses the reply
 * into DealVenues.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.DealVenues;

import org.json.JSONException;

public class DealVenuesApiRequest extends BaseApiRequest<DealVenues> {

	public DealVenuesApiRequest(String id, String lat, String lon, int page, int count) {

		// page is sent only when it is positive and count when it is zero or more; id, lat and lon
		// are each left out when null or empty.
		if (page > 0) {
			putParam("page", String.valueOf(page));
		}

		if (count >= 0) {
			putParam("count", String.valueOf(count));
		}

		if (!TextUtils.isEmpty(id)) {
			putParam("id", id);
		}

		if (!TextUtils.isEmpty(lat)) {
			putParam("lat", lat);
		}

		if (!TextUtils.isEmpty(lon)) {
			putParam("lon", lon);
		}

	}

	@Override
	public String getPath() {
		return "deals/locations";
	}

	@Override
	public DealVenues parseJson(String jsonString) throws JSONException {
		return JsonUtil.toDealVenues(jsonString);
	}

}
