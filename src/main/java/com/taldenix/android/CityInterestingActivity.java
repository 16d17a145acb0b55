/*
 * Fills the WaterFallBaseActivity hooks: it supplies the news_around layout, calls
 * APIAgent.doCityPhoto with the location, lastId and limit passed in by the base class, and parses
 * the reply with JsonUtil.toDiscoverFriendCheckinList.
 */
package com.taldenix.android;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.FriendCheckin;

import java.util.List;

import org.json.JSONException;

public class CityInterestingActivity extends WaterFallBaseActivity {

	@Override
	protected int getContextView() {
		return R.layout.news_around;
	}

	@Override
	protected List<FriendCheckin> toFriendCheckinList(String jsonString)
			throws JSONException {
		return JsonUtil.toDiscoverFriendCheckinList(jsonString);
	}

	@Override
	protected String doAPI(Authorization oauth, double locLongitude,
			double locLatitude, String lastId, int limit) throws Exception {
		APIAgent api = ActivityUtil.getAgent(CityInterestingActivity.this);
		return api.doCityPhoto(oauth, locLongitude, locLatitude,
				lastId, limit);
	}

}
