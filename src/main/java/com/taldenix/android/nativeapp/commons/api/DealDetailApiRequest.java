/*
 * Fetches one deal by id from deals/show; the id key is sent even when the id is null or empty.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.Deals;

import org.json.JSONException;

public class DealDetailApiRequest extends BaseApiRequest<Deals.Deal> {

	public DealDetailApiRequest(String id) {
		putParam("id", id);
	}

	@Override
	public String getPath() {
		return "deals/show";
	}

	@Override
	public Deals.Deal parseJson(String jsonString) throws JSONException {
		// The parser returns a reward that is cast to Deals.Deal, so a reply parsed into any other
		// reward type would throw ClassCastException.
		return (Deals.Deal) JsonUtil.toReward(jsonString);
	}

}
