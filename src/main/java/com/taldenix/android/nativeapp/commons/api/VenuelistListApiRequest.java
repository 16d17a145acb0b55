/*
 * Requests venue lists from venuelist/list, filtered by whichever of user_id, guid, add_guid and
 * ref are non-empty, with optional paging, and parses the reply with the same JsonUtil method as
 * the favourites request.
 */
package com.taldenix.android.nativeapp.commons.api;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.VenueListItemsList;

import org.json.JSONException;

public class VenuelistListApiRequest extends BaseApiRequest<VenueListItemsList> {

	public VenuelistListApiRequest(String user_id, String guid, String add_guid, int count, int page, String ref) {
		if (!TextUtils.isEmpty(user_id)) {
			putParam("user_id", user_id);
		}
		if (!TextUtils.isEmpty(guid)) {
			putParam("guid", guid);
		}
		if (!TextUtils.isEmpty(add_guid)) {
			putParam("add_guid", add_guid);
		}
		// count is sent from 0 upward and page only from 1 upward, so count -1 with page 0 sends
		// neither and count 0 with page 1 sends both.
		if (count >= 0) {
			putParam("count", Integer.toString(count));
		}
		if (page > 0) {
			putParam("page", Integer.toString(page));
		}
		if (!TextUtils.isEmpty(ref)) {
			putParam("ref", ref);
		}
		// The fixed apiver here differs from the one the favourites request sends.
		putParam("apiver", "20121018");
	}

	@Override
	public String getPath() {
		return "venuelist/list";
	}

	@Override
	public VenueListItemsList parseJson(String jsonString) throws JSONException {
		return JsonUtil.toVenueListItemsList(jsonString);
	}
	
}
