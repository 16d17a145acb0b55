/*
 * Fetches a single status by id with a caller-given apiver and parses it into one EventsList.Event
 * via JsonUtil.toEvent.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.EventsList;

import org.json.JSONException;

public class StatusShowRequest extends BaseApiRequest<EventsList.Event> {
	
	public StatusShowRequest(String id, String apiver) {
		putValidParam("id", id);
		putValidParam("apiver", apiver);
	}

	@Override
	public String getPath() {
		return "statuses/show.json";
	}

	@Override
	public EventsList.Event parseJson(String jsonString) throws JSONException {
		// Passes true, the same flag UserTimelineRequest gives to toEventsList.
		return JsonUtil.toEvent(jsonString, true);
	}

}
