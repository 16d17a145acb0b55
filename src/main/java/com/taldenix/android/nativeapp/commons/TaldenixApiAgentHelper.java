/*
 * Collects API requests and sends them together on call(). One queued request goes to the agent on
 * its own, and two or more go as one multiapi batch whose results are read back by position. Each
 * response object handed out by requestApi is filled in place, so callers keep it and read it
 * after call(). Both queues are emptied when call() ends, even when it fails.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues requests and sends them on call(): one request on its own path, several in one
 * internal/multiapi batch whose "responses" come back in request order. Each ApiResponse handed
 * out by requestApi holds its parsed result after call().
 */
public class TaldenixApiAgentHelper implements ApiAgentHelper {

    private final Context context;

    private final List<ApiRequest<?>> requests = new ArrayList<ApiRequest<?>>();

    /**
     * Kept in step with requests: response i parses the result of request i.
     */
    private final List<TaldenixApiResponse<?>> responses = new ArrayList<TaldenixApiResponse<?>>();

    public TaldenixApiAgentHelper(Context context) {
        this.context = context;
    }

    @Override
    public <T> ApiResponse<T> requestApi(ApiRequest<T> request) {
        TaldenixApiResponse<T> response = new TaldenixApiResponse<T>(request);
        requests.add(request);
        responses.add(response);
        return response;
    }

    @Override
    public void call() throws Exception {
        APIAgent agent = ActivityUtil.getAgent(context);
        try {
            // With nothing queued, neither branch runs and no request is sent.
            if (requests.size() == 1) {
                responses.get(0).parse(agent.doApiForApiRequest(
                        PrefUtil.getAuthorization(context), requests.get(0)));
            } else if (requests.size() > 1) {
                JSONArray results = JsonUtil.toMultiapiResultJsonArray(agent.doMultiapi(
                        PrefUtil.getAuthorization(context),
                        JsonUtil.toJSONStringForMultiapi(requests)));
                // Results are matched by index, so the array must have an entry for every request;
                // a short array makes getString throw a JSONException and leaves the later
                // responses unparsed.
                for (int i = 0; i < responses.size(); i++) {
                    responses.get(i).parse(results.getString(i));
                }
            }
        } finally {
            // Cleared in finally so a failed call leaves no stale requests for the next one;
            // responses already handed out keep whatever they parsed.
            requests.clear();
            responses.clear();
        }
    }

    @Override
    public int getSize() {
        return requests.size();
    }

    private static class TaldenixApiResponse<T> implements ApiResponse<T> {

        private final ApiRequest<T> request;

        private T response;

        private String json;

        TaldenixApiResponse(ApiRequest<T> request) {
            this.request = request;
        }

        void parse(String json) throws Exception {
            this.json = json;
            // json is stored before parsing, so if parseJson throws, getOriginalJsonString still
            // returns the raw text while getResponse stays null.
            this.response = request.parseJson(json);
        }

        @Override
        public T getResponse() {
            // null until call() has parsed this response.
            return response;
        }

        @Override
        public String getOriginalJsonString() {
            return json;
        }
    }
}
