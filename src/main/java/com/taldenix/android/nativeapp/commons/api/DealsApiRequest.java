/*
 * Builds the paged request for the deals list endpoint and turns its JSON reply into a Deals
 * object through JsonUtil.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.Deals;

import org.json.JSONException;

public class DealsApiRequest extends BaseApiRequest<Deals> {

    public DealsApiRequest(int page, int count) {
        // Page is sent only when positive, so 0 or a negative page sends no page parameter.
        if (page > 0)
            putParam("page", String.valueOf(page));
        // Count 0 is still sent; only a negative count is left out.
        if (count >= 0)
            putParam("count", String.valueOf(count));
    }

    @Override
    public String getPath() {
        return "deals/list_";
    }

    @Override
    public Deals parseJson(String jsonString) throws JSONException {
        return JsonUtil.toDeals(jsonString);
    }

}
