/*
 * Shows the details of one deal, whose id arrives in the "deal_id" intent extra, and lets the user
 * redeem it. On create, a connectivity check picks one of two loading tasks: the online one
 * fetches the deal JSON through the API agent and caches it in preferences, while the offline one
 * reads that cached JSON back and checks a locally stored list of deal ids redeemed offline. Both
 * tasks hand the deal to showDeal, which fills the views and picks the button or warning from the
 * deal status. Redeeming follows the same split: online it calls the deal-use API, offline it
 * appends the id to the stored list. Image updates come from the shared RemoteResourceManager
 * through the Observer callback.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.api.DealUseApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Deals;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class DealActivity extends Activity implements Observer {

	private final Logger logger = Logger.getInstance(getClass());

	private Button confirmButton;
	
	private View chainStoresLayout;
	
	private TextView dealName;

	private TextView dealDuration;

	private TextView dealBrief;

	private TextView dealStores;

	private TextView dealDetail;
	
	private TextView dealTitleText;
	
	private View dealUselessView;
	
	private TextView dealWarnText;
	
	private String dealId;

	private AsyncTask<String, Void, Deals.Deal> updateDealDetailAsyncTask;

	private AsyncTask<String, Void, Deals.Deal> updateDealDetailOfflineTask;

	private AsyncTask<String, Void, Deals.DealStatus> dealUseAsyncTask;

	private AsyncTask<String, Void, Deals.DealStatus> dealUseOfflineTask;

	private TextView dealSuccessText;

	private ImageView dealImage;

	private RemoteResourceManager remoteResourceManager;
	
	private String dealImgUri;

	private ExitReceiver signOutReceiver;

	private ReceiverExecuter executor;
	
	/**
	 * Shared by both offline tasks and reassigned on their background threads from preferences
	 * each time, so it only holds what was last read or written.
	 */
	private LinkedList<String> offlineUsedDealsList;
	
	/**
	 * Set only by a successful online redeem and returned to the caller when Back is pressed; an
	 * offline redeem leaves it false.
	 */
	private boolean dealHasBeenUsed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Released in onDestroy, like the receiver and observer registered below, so each
		// registration here has a matching removal there.
		executor = new ReceiverExecuter(this, this,
				ReceiverExecuter.getDefaultMonitor());

		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}

		TaldeNixApplication taldenix = (TaldeNixApplication) getApplication();
		remoteResourceManager = taldenix.getRemoteResourceManager();
		// Registered before any image is requested so that a download finishing later still
		// reaches update().
		remoteResourceManager.addObserver(this);
		setContentView(R.layout.deal);

		dealImage = (ImageView) findViewById(R.id.deal_img);
		setDealImageView(dealImage, this);
		dealName = (TextView) findViewById(R.id.deal_name_text);
		dealDuration = (TextView) findViewById(R.id.deal_duration_text);
		dealBrief = (TextView) findViewById(R.id.deal_brief_text);
		dealStores = (TextView) findViewById(R.id.deal_stores_text);
		dealDetail = (TextView) findViewById(R.id.deal_detail_text);
		dealTitleText = (TextView) findViewById(R.id.deal_title_text);
		dealUselessView = findViewById(R.id.deal_useless_layout);
		dealWarnText = (TextView) findViewById(R.id.deal_warn_text);
		dealSuccessText = (TextView) findViewById(R.id.deal_use_success_text);
		chainStoresLayout = findViewById(R.id.deal_chainstore_layout);
		
		confirmButton = (Button) findViewById(R.id.deal_confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDealUseDialog();
			}
		});

		dealId = getIntent().getStringExtra("deal_id");
		// With an empty or missing id no task starts, so the views keep their layout defaults and
		// nothing is cached.
		if (!TextUtils.isEmpty(dealId)) {
			if (!isInternetAvailable()) {
				doUpdateDealDetailOffline();
			} else {
				doUpdateDealDetail();
			}
		}
		
		MixPanelEvent event = new MixPanelEvent("NewCoupons-Page");

		event.put("Coupon ID", dealId);

		event.track(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
		executor.release();
		remoteResourceManager.deleteObserver(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		// The tasks open this with showDialog and close it with removeDialog, which discards the
		// instance so the next showDialog builds a fresh one here.
		case DialogId.LOADING:
			dlg = DialogFactory.createLoadingDialog(this);
			break;
		default:
			dlg = super.onCreateDialog(id);
		}
		return dlg;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the result always carries the redeem flag; only the online
		// SUCCESS path ever sets it to true.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_OK,new Intent().putExtra("deal_has_been_used", dealHasBeenUsed));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isInternetAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means no active network, which counts as offline; a network still
		// connecting counts as available.
		return info != null && info.isConnectedOrConnecting();
	}
	
	private void saveDealToLocal(String dealId, String dealJson){
		PrefUtil.saveDealJson(this, dealId, dealJson);
	}
	
	private Deals.Deal readDealFromLocal(String dealId) throws JSONException{
		String dealCacheJson = PrefUtil.getDealJson(this, dealId);
		// The cached string is the raw JSON saved after a successful online load, so this fails
		// when the deal was never opened online.
		return (Deals.Deal) JsonUtil.toReward(dealCacheJson);
	}
	
	private LinkedList<String> readOfflineUsedDeals(){
		LinkedList<String> list = new LinkedList<String>();
		String offlineUsedDealsJson = PrefUtil.getDealsUseJson(this);
		if(!TextUtils.isEmpty(offlineUsedDealsJson)){
			try {
				// The stored value is a JSON array of deal ids; a malformed value is logged and
				// treated as an empty list.
				JSONArray array = new JSONArray(offlineUsedDealsJson);
				if(array.length() != 0){
					for (int i=0; i<array.length(); i++) {
						// push inserts at the head, so the list comes out in reverse array order;
						// the membership check in the offline loader does not depend on order.
						list.push(array.get(i).toString());
					}
				}
			} catch (JSONException e) {
				logger.e(e.getMessage(),e);
			}
		}
		return list;
	}
	
	private void saveOfflineUsedDeals(LinkedList<String> list){
		// Overwrites the whole stored array, so callers must pass the full list read back first,
		// not just the new id.
		JSONArray array = new JSONArray(list);
		PrefUtil.saveDealsUseJson(this, array.toString());
	}
	
	private void showDeal(final Deals.Deal deal, boolean hasUsedOffline) {
		chainStoresLayout.setVisibility(View.VISIBLE);
		chainStoresLayout.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// A deal with zero locations keeps the row visible but the tap does nothing.
				if(deal.getNumLocations() > 0){
					Intent intent = new Intent(DealActivity.this,DealVenueListActivity.class);
					intent.putExtra("deal_id", dealId);
					startActivity(intent);
				}
			}
			
		});
		
		dealImage.setVisibility(View.VISIBLE);
		dealImgUri = deal.getImg_url();
		updateDealImage();

		dealName.setText(deal.getTitle());
		dealTitleText.setText(deal.getTitle());
		dealDuration.setText(toDealDuration(deal.getStartDate(), deal
				.getEndDate()));
		dealBrief.setText(deal.getDescription());
		dealStores.setText(getString(R.string.deals_chain_stores, String
				.valueOf(deal.getNumLocations())));
		dealDetail.setText(deal.getUsingRule());
		// The loading tasks hide the confirm button before this runs, so it reappears only for an
		// AVAILABLE deal not already redeemed offline; every other status leaves it hidden.
		if (deal.getStatus().equals(Deals.DealStatus.AVAILABLE)) {
			if (!hasUsedOffline) {
				confirmButton.setVisibility(View.VISIBLE);
			} else {
				confirmButton.setVisibility(View.GONE);
				dealSuccessText.setVisibility(View.VISIBLE);
				dealSuccessText.setText(R.string.deal_warn_success);
			}
		}else if(deal.getStatus().equals(Deals.DealStatus.PENDING)){
			dealUselessView.setVisibility(View.VISIBLE);
			// The pending text is filled with the rounded-up day count, or "-" when the start date
			// cannot be parsed.
			dealWarnText.setText(getString(R.string.deal_warn_pending,toDealPendingDays(deal.getStartDate())));
		}else if(deal.getStatus().equals(Deals.DealStatus.EXPIRED)){
			dealUselessView.setVisibility(View.VISIBLE);
			dealWarnText.setText(getString(R.string.deal_warn_expired));
		}else if(deal.getStatus().equals(Deals.DealStatus.USED)){
			dealUselessView.setVisibility(View.VISIBLE);
			dealWarnText.setText(R.string.deal_warn_used);
		}else if(deal.getStatus().equals(Deals.DealStatus.SUCCESS)){
			confirmButton.setVisibility(View.GONE);
			dealSuccessText.setVisibility(View.VISIBLE);
			dealSuccessText.setText(R.string.deal_warn_success);
		}
	}

	private String toDealDuration(String startDate, String endDate) {
		String dealDuration = "";
		try {
			// Both dates are parsed as UTC, but Calendar.getInstance uses the default zone, so the
			// fields below are the local-time view of those instants.
			SimpleDateFormat sDF_UTC = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			sDF_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date sDate_UTC = sDF_UTC.parse(startDate);
			Date eDate_UTC = sDF_UTC.parse(endDate);

			Calendar sC = Calendar.getInstance();
			Calendar eC = Calendar.getInstance();
			sC.setTime(sDate_UTC);
			eC.setTime(eDate_UTC);
			// Within one year the short format omits the end year; months are zero-based in
			// Calendar, hence the +1, so index 2 prints as 3.
			if (sC.get(Calendar.YEAR) == eC.get(Calendar.YEAR)) {
				dealDuration = getString(R.string.deal_duration_text, "" + sC
						.get(Calendar.YEAR), "" + (sC.get(Calendar.MONTH) + 1),
						"" + sC.get(Calendar.DAY_OF_MONTH), ""
								+ (eC.get(Calendar.MONTH) + 1), ""
								+ eC.get(Calendar.DAY_OF_MONTH));
			} else {
				dealDuration = getString(R.string.deal_duration_text_whole, ""
						+ sC.get(Calendar.YEAR),
						"" + (sC.get(Calendar.MONTH) + 1),
						"" + sC.get(Calendar.DAY_OF_MONTH), ""
								+ eC.get(Calendar.YEAR),
						"" + (eC.get(Calendar.MONTH) + 1), ""
								+ eC.get(Calendar.DAY_OF_MONTH));
			}
		} catch (ParseException e) {
			logger.e(e.getMessage(), e);
		}
		// On a parse failure the text stays empty rather than partly filled.
		return dealDuration;
	}
	
	private String toDealPendingDays(String startDate) {
		try {
			SimpleDateFormat sDF = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			sDF.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date sDate = sDF.parse(startDate);
			// Math.abs makes a start date already past give a positive count as well.
			long pending = Math.abs(sDate.getTime() - System.currentTimeMillis());
			// round partial days up
			if(pending%86400000L==0){
				pending = pending/86400000L;
			} else {
				// Example: 129600000 ms (1.5 days) divides to 1 with a remainder, so 2 is shown;
				// exactly 172800000 ms gives 2.
				pending = pending/86400000L + 1;
			}
			return String.valueOf(pending);
		} catch (ParseException e) {
			logger.e(e.getMessage(), e);
		}
		return "-";
	}

	// Fit the image to the screen width minus padding, keeping a 584:340 ratio
	private void setDealImageView(ImageView imageView, Context context) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// Padding is subtracted once per side; for 1080 px wide and 16 px padding the width is
		// 1048.
		lp.width = ViewUtil.getDisplayMetrics(context).widthPixels
				- getResources().getDimensionPixelSize(
						R.dimen.normal_padding_length)
				* 2;
		// Integer arithmetic truncates: 1048 * 340 / 584 gives 610, not 610.4.
		lp.height = lp.width * 340 / 584;
		imageView.setLayoutParams(lp);
	}

	private void updateDealImage() {
		// The cached image is used when present; the default drawable shows until the manager
		// notifies update() with this URI.
		ViewUtil.setCacheImage(remoteResourceManager, dealImage, dealImgUri,
				R.drawable.img_deal_default_large, true);
	}

	private void doUpdateDealDetail() {
		// Starts a new task only when checkTask reports false for the current one, so repeated
		// calls cannot launch a second concurrent load.
		if (!ActivityUtil.checkTask(updateDealDetailAsyncTask)) {
			updateDealDetailAsyncTask = new UpdateDealDetailAsyncTask()
					.execute(dealId);
		}
	}

	private void doUpdateDealDetailOffline() {
		if (!ActivityUtil.checkTask(updateDealDetailOfflineTask)) {
			updateDealDetailOfflineTask = new UpdateDealDetailOfflineTask()
					.execute(dealId);
		}
	}

	private void doDealUseOffline(){
		if (!ActivityUtil.checkTask(dealUseOfflineTask)) {
			dealUseOfflineTask = new DealUseOfflineTask()
					.execute(dealId);
		}
	}
	
	private void doDealUse() {
		if (!ActivityUtil.checkTask(dealUseAsyncTask)) {
			dealUseAsyncTask = new DealUseAsyncTask().execute(dealId);
		}
	}

	private void showDealUseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.deals_use_confirm)
  			   .setMessage(R.string.deal_use_dialog_msg)
               .setPositiveButton(R.string.deals_use_confirm, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                       // Connectivity is checked again at confirm time, so a deal loaded online
                       // can still be redeemed offline if the network dropped meanwhile.
                       if(isInternetAvailable()){
                    	   doDealUse();
                       }else{
                    	   doDealUseOffline();
                       }
                   }
               })
               .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                   }
               });
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	private class UpdateDealDetailAsyncTask extends
			AsyncTask<String, Void, Deals.Deal> {

		private ResponseMessage message;

		@Override
		protected void onPreExecute() {
			// Hidden until the result arrives so the user cannot redeem a deal whose status is not
			// yet known.
			confirmButton.setVisibility(View.GONE);
			chainStoresLayout.setVisibility(View.GONE);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Deals.Deal doInBackground(String... params) {
			Deals.Deal reward = null;

			try {
				APIAgent agent = ActivityUtil
						.getAgent(getBaseContext());

				String rewardJson = agent.doUpdateDealDetail(PrefUtil
						.getAuthorization(getBaseContext()), params[0]);

				logger.d(rewardJson);

				reward = (Deals.Deal) JsonUtil.toReward(rewardJson);
				
				// The raw JSON is cached only after it parsed, which feeds readDealFromLocal for
				// later offline visits.
				saveDealToLocal(params[0], rewardJson);

				// message is assigned on the background thread and read in onPostExecute;
				// AsyncTask makes the write visible there.
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
				message = ResponseMessage.getErrorResponseMessage(e);
			}

			return reward;
		}

		@Override
		protected void onPostExecute(Deals.Deal result) {
			if (message.isSuccess()) {
				showDeal(result, false);
			} else {
				// On failure reward is null and showDeal is skipped, so the button and store row
				// stay hidden.
				ActivityUtil.handleResponse(DealActivity.this, message);
			}

			DealActivity.this.removeDialog(DialogId.LOADING);

		}
	}

	private class UpdateDealDetailOfflineTask extends
			AsyncTask<String, Void, Deals.Deal> {

		private ResponseMessage message;

		private boolean hasUsedOffline;
		
		@Override
		protected void onPreExecute() {
			confirmButton.setVisibility(View.GONE);
			chainStoresLayout.setVisibility(View.GONE);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Deals.Deal doInBackground(String... params) {
			Deals.Deal reward = null;

			try {
				String deal_id = params[0];
				reward = readDealFromLocal(deal_id);
				offlineUsedDealsList = readOfflineUsedDeals();
				// hasUsedOffline stays false unless this deal id appears in the stored list.
				if(offlineUsedDealsList.size() > 0){
					for(String id : offlineUsedDealsList){
						if(deal_id.equals(id)){
							hasUsedOffline = true;
							break;
						}
					}
				}
				
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
				// Any failure, such as no cached deal, is reported as an UnknownHostException
				// rather than its real cause.
				message = ResponseMessage.getErrorResponseMessage(new UnknownHostException());
			}

			return reward;
		}

		@Override
		protected void onPostExecute(Deals.Deal result) {
			if (message.isSuccess()) {
				showDeal(result, hasUsedOffline);
			} else {
				// Without cached data the screen is closed, and the error is still handed to
				// handleResponse using this activity as context.
				DealActivity.this.finish();
				ActivityUtil.handleResponse(DealActivity.this, message);
			}

			DealActivity.this.removeDialog(DialogId.LOADING);

		}
	}

	private class DealUseAsyncTask extends
			AsyncTask<String, Void, Deals.DealStatus> {

		private ResponseMessage message;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Deals.DealStatus doInBackground(String... params) {
			Deals.DealStatus status = null;

			try {
				ApiAgentHelper helper = ActivityUtil
						.getAgentHelper(getBaseContext());

				// The request is registered first and the helper is only called when it holds
				// pending requests; the response object is read after that call.
				ApiResponse<Deals.DealStatus> response = helper
						.requestApi(new DealUseApiRequest(params[0]));

				if (helper.getSize() > 0) {
					helper.call();
				}

				// A null response leaves the status null although the message still reports
				// success.
				if (null != response) {
					status = response.getResponse();
				}

				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
				message = ResponseMessage.getErrorResponseMessage(e);
			}

			return status;

		}

		@Override
		protected void onPostExecute(Deals.DealStatus result) {
			if (message.isSuccess()) {
				// Only SUCCESS changes the screen; any other returned status just closes the
				// loading dialog.
				switch (result) {
				case SUCCESS:
					confirmButton.setVisibility(View.GONE);
					dealSuccessText.setVisibility(View.VISIBLE);
					dealSuccessText.setText(R.string.deal_warn_success);
					// Recorded so the Back handler can report the redeem to the calling screen.
					dealHasBeenUsed = true;
					MixPanelEvent event = new MixPanelEvent("NewCoupons-Redeemed");

					event.put("Coupon ID", dealId);

					event.track(DealActivity.this);
					break;
				}
			} else {
				ActivityUtil.handleResponse(DealActivity.this, message);
			}

			DealActivity.this.removeDialog(DialogId.LOADING);
		}
	}
	
	private class DealUseOfflineTask extends
			AsyncTask<String, Void, Deals.DealStatus> {

		private ResponseMessage message;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Deals.DealStatus doInBackground(String... params) {
			Deals.DealStatus status = null;

			try {
				String deal_id = params[0];
				// The list is re-read from preferences before the push, so ids stored by earlier
				// visits are kept; the same id is not checked for and may be stored twice.
				offlineUsedDealsList = readOfflineUsedDeals();
				offlineUsedDealsList.push(deal_id);
				saveOfflineUsedDeals(offlineUsedDealsList);
				// Success is reported locally without any server call; the stored id is what later
				// marks the deal as redeemed when shown offline.
				status = Deals.DealStatus.SUCCESS;
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
				message = ResponseMessage.getErrorResponseMessage(e);
			}

			return status;

		}

		@Override
		protected void onPostExecute(Deals.DealStatus result) {
			if (message.isSuccess()) {
				switch (result) {
				// Unlike the online path, dealHasBeenUsed is not set and no tracking event is
				// sent.
				case SUCCESS:
					confirmButton.setVisibility(View.GONE);
					dealSuccessText.setVisibility(View.VISIBLE);
					dealSuccessText.setText(R.string.deal_warn_success);
					break;
				}
			} else {
				ActivityUtil.handleResponse(DealActivity.this, message);
			}

			DealActivity.this.removeDialog(DialogId.LOADING);
		}
	}
	
	@Override
	public void update(Observable observable, final Object data) {
		// Observer callbacks can arrive on the thread that notified, so the view work is moved to
		// the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Notifications for other URIs are ignored, and so are any that arrive before
				// dealImgUri is set.
				if (data.equals(dealImgUri)) {
					updateDealImage();
				}
			}
		});
	}
}
