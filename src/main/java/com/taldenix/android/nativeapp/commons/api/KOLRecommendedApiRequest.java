/*
 * Pages through the users/list_kol endpoint and parses the reply into a RecommendedKOL object via
 * JsonUtil.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.RecommendedKOL;

import org.json.JSONException;

public class KOLRecommendedApiRequest extends BaseApiRequest<RecommendedKOL> {

	public KOLRecommendedApiRequest(int page, int count) {
		// Page is sent only above 0 and count only from 0 up, so page 0 with count -1 sends no
		// parameters at all.
		if(page>0)
			putParam("page", String.valueOf(page));
		if(count>=0)
			putParam("count", String.valueOf(count));
	}
	
	@Override
	public String getPath() {
		return "users/list_kol";
	}

	@Override
	public RecommendedKOL parseJson(String jsonString) throws JSONException {
		return JsonUtil.toRecommendedKOL(jsonString);
	}

}
