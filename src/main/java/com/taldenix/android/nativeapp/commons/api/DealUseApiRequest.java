/*
 * Marks a deal as used through deals/use and parses the resulting DealStatus.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.Deals;

import org.json.JSONException;

public class DealUseApiRequest extends BaseApiRequest<Deals.DealStatus> {

	public DealUseApiRequest(String id) {
		// String.valueOf turns a null id into the text "null", so the id key is always present.
		putParam("id", String.valueOf(id));
	}

	@Override
	public String getPath() {
		return "deals/use";
	}

	@Override
	public Deals.DealStatus parseJson(String jsonString) throws JSONException {
		return JsonUtil.toDealUseResult(jsonString);
	}

}
