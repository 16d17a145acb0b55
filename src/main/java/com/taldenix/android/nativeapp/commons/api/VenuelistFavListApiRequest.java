/*
 * Fetches a user's favourite venue lists from venuelist/fav_list, with optional paging, and parses
 * the reply into a VenueListItemsList.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.VenueListItemsList;

import org.json.JSONException;

public class VenuelistFavListApiRequest extends BaseApiRequest<VenueListItemsList> {

	public VenuelistFavListApiRequest(String user_id, int count, int page) {
		if (!TextUtils.isEmpty(user_id)) {
			putParam("user_id", user_id);
		}
		// A count of 0 is still sent and only negative counts are dropped, while page must be at
		// least 1, so page 0 leaves that parameter out.
		if (count >= 0) {
			putParam("count", Integer.toString(count));
		}
		if (page > 0) {
			putParam("page", Integer.toString(page));
		}
		// This fixed apiver is added whatever the other arguments are.
		putParam("apiver", "20121008");
	}

	@Override
	public String getPath() {
		return "venuelist/fav_list";
	}

	@Override
	public VenueListItemsList parseJson(String jsonString) throws JSONException {
		return JsonUtil.toVenueListItemsList(jsonString);
	}

}
