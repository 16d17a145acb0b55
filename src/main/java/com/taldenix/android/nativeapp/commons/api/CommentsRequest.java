/*
 * Fetches the comments on one status, sending id and count only when they are non-empty and
 * parsing the reply into a list of Comment objects.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.Comment;

import java.util.List;

import org.json.JSONException;

public class CommentsRequest extends BaseApiRequest<List<Comment>> {
	
	public CommentsRequest(String id, String count) {
		putValidParam("id", id);
		putValidParam("count", count);
	}

	@Override
	public String getPath() {
		return "statuses/get_comments";
	}

	@Override
	public List<Comment> parseJson(String jsonString) throws JSONException {
		return JsonUtil.toCommentList(jsonString);
	}
	
}
