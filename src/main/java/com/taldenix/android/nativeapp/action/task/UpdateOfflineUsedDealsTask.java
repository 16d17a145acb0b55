/*
 * Replays deal uses that were recorded while offline. Deal ids are read from a JSON array in
 * preferences into a linked list. Each id is sent as a DealUseApiRequest and then removed,
 * together with its cached deal JSON. Whatever is left gets written back: by the catch block on
 * failure, or by onPostExecute on success, which then writes an empty array.
 */
package com.taldenix.android.nativeapp.action.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.DealUseApiRequest;
import com.taldenix.android.nativeapp.model.Deals;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class UpdateOfflineUsedDealsTask extends AsyncTask<String, Void, Void> {

	private final Logger logger = Logger.getInstance(this.getClass());
	private ResponseMessage message;

	/**
	 * Shared between doInBackground and onPostExecute, which saves it after a successful run.
	 */
	private LinkedList<String> offlineUsedDealsList; // offline Used Deals
	private Context context;

	public UpdateOfflineUsedDealsTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(String... params) {

		try {

			offlineUsedDealsList = readOfflineUsedDeals();
			if (offlineUsedDealsList.size() > 0) {
				// The iterator is recreated on each pass because removal goes through the list,
				// not the iterator. Each pass therefore processes the current head.
				for (Iterator<String> iterator = offlineUsedDealsList.iterator(); iterator.hasNext(); iterator = offlineUsedDealsList.iterator()) {

					String dealId = iterator.next();

					ApiAgentHelper helper = ActivityUtil.getAgentHelper(context);
					// requestApi only queues the request, and call() runs the queue when it is
					// non-empty. ret may be null.
					ApiResponse<Deals.DealStatus> ret = helper.requestApi(new DealUseApiRequest(dealId));
					if (helper.getSize() > 0) {
						helper.call();
					}

					Deals.DealStatus status = null;
					if (ret != null) {
						status = ret.getResponse();
					}

					// The head is removed only after its request returns. For example, with [c, b,
					// a], if b throws then c is gone and the catch saves [b, a] for the next run.
					offlineUsedDealsList.remove();
					String dealsJson = PrefUtil.getDealJson(context, dealId);
					if (!TextUtils.isEmpty(dealsJson)) {
						PrefUtil.removeDealJson(context, dealId);
					}
				}
			}

			message = ResponseMessage.getSuccessResponseMessage();

		} catch (Exception e) {
			saveOfflineUsedDeals(offlineUsedDealsList);
			logger.e(e.getMessage(), e);
			message = ResponseMessage.getErrorResponseMessage(e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// message is always set by one of the two branches in doInBackground.
		if (message.isSuccess()) {
			saveOfflineUsedDeals(offlineUsedDealsList);
			logger.d("offline deal use successfully!");
		}
	}

	/**
	 * read Deals offlineUsed from SP
	 */
	private LinkedList<String> readOfflineUsedDeals() {
		LinkedList<String> offlineUsed = new LinkedList<String>();

		String offlineUsedDealsJson = PrefUtil.getDealsUseJson(context);
		if (!TextUtils.isEmpty(offlineUsedDealsJson)) {
			try {
				JSONArray array = new JSONArray(offlineUsedDealsJson);
				if (array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						offlineUsed.push(array.get(i).toString());
					}
				}
			} catch (JSONException e) {
				logger.e(e.getMessage(), e);
			}
		}
		return offlineUsed;

	}

	/**
	 * An empty list is stored as "[]", which the next read turns back into an empty list.
	 */
	private void saveOfflineUsedDeals(LinkedList<String> list) {
		JSONArray array = new JSONArray(list);
		PrefUtil.saveDealsUseJson(context, array.toString());
	}
}
