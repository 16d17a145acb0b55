/*
 * Request for the activity center's check_new path with no parameters; JsonUtil turns the JSON
 * reply into an ACHasNew result.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.ACHasNew;

import org.json.JSONException;

public class ACCheckNewApiRequest extends
		com.taldenix.android.nativeapp.commons.api.BaseApiRequest<ACHasNew> {

	@Override
	public String getPath() {
		return "activity_center/check_new";
	}

	@Override
	public ACHasNew parseJson(String jsonString) throws JSONException {
		return JsonUtil.getACHasNew(jsonString);
	}

}
