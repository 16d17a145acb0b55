/*
 * Supplies the nearby-photo feed to WaterFallBaseActivity: its layout, the JSON parser for the
 * responses, and the API call that fetches a page after last_id.
 */
package com.taldenix.android;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.FriendCheckin;

import java.util.List;

import org.json.JSONException;

public class NearByInterestingActivity extends WaterFallBaseActivity {
	
	@Override
	protected int getContextView() {
		return R.layout.news_nearby;
	}
	
	@Override
	protected List<FriendCheckin> toFriendCheckinList(String response)
			throws JSONException {
		return JsonUtil.toNearbyFriendCheckinList(response);
	}
	
	@Override
	protected String doAPI(Authorization auth, double lon, double lat,
			String last_id, int count) throws Exception {
		APIAgent agent = ActivityUtil.getAgent(this);
		// The final argument is passed to the API as a fixed value alongside the caller's paging
		// arguments.
		return agent.doNearbyPhoto(auth, lon, lat, last_id, count, 1000);
	}
	

}
