/*
 * Looks up placeholder text for a guid via temp/get_place_holder and returns the string that
 * JsonUtil.toPlaceHolder pulls out of the reply.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;

import org.json.JSONException;

public class GetPlaceHolderRequest extends BaseApiRequest<String> {

    public GetPlaceHolderRequest(String guid) {
        putValidParam("guid", guid);
    }

    @Override
    public String getPath() {
        return "temp/get_place_holder";
    }

    @Override
    public String parseJson(String jsonString) throws JSONException {
        return JsonUtil.toPlaceHolder(jsonString);
    }
}
