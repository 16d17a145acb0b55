/*
 * Asks recommend/venuelists for recommended venue lists, paged by count and page, and converts the
 * reply with JsonUtil's recommended-list parser instead of the general venue-list parser.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.VenueListItemsList;

import org.json.JSONException;

public class VenuelistRecommendedApiRequest extends BaseApiRequest<VenueListItemsList> {
	public VenuelistRecommendedApiRequest(int count, int page) {
		// A negative count or a page below 1 leaves that parameter out, but apiver is always
		// added.
		if (count >= 0) {
			putParam("count", Integer.toString(count));
		}
		if (page > 0) {
			putParam("page", Integer.toString(page));
		}
		putParam("apiver", "20121018");
	}
	
	@Override
	public String getPath() {
		return "recommend/venuelists";
	}
	
	@Override
	public VenueListItemsList parseJson(String jsonString) throws JSONException {
		return JsonUtil.toVenuelistItemsListFromRecommendedString(jsonString);
	}
}
