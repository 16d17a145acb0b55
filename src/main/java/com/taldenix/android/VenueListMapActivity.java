/*
 * Shows a list of venues on a map through a MapAgent, starting from the venue list, city list,
 * current city, user and flags passed in the launching Intent. onCreate registers an exit receiver
 * that onDestroy unregisters, and each lifecycle callback is forwarded to the map agent. A change
 * to the city filter starts a background task that reloads venues, redraws the map and updates the
 * completeness display. The back key and the top-right button both end the activity, returning the
 * map agent's current list and the current city only when that list is non-empty.
 */
package com.taldenix.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldenix.android.map.DummyMapActivity;
import com.taldenix.android.map.MapAgent;
import com.taldenix.android.map.MapAgentFactory;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.VenuelistCityFilterFunctions;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Region;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.VenueListItems;
import com.taldenix.android.nativeapp.view.IPositionFeed;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;

public class VenueListMapActivity extends DummyMapActivity implements IPositionFeed, VenuelistCityFilterFunctions.OnFilterChangedListener{
	private Logger logger = Logger.getInstance(getClass());
	private MapAgent mapAgent;
	/**
	 * Page size sent to both venue API calls in the fetch task.
	 */
	private static final int SHOW_NUM = 15;
	private static final int FIRST_SHOW_NUM = 15;
	/**
	 * Reset to 1 on every reload; only the schedule call reads it.
	 */
	private int page = 1;
	private ArrayList<Region.City> citys; 
	private TextView topRightView;
	/**
	 * Chooses both the filter bar's visibility and which analytics event onResume sends.
	 */
	private boolean isShowFilter;
	private User user;
	private VenuelistCityFilterFunctions functions;
	private View layout_filter;
	private Region.City currentCity;
	private VenueListItems venueListItems;
	private ExitReceiver signOutReceiver;
	/**
	 * Kept so fetchVenueListDetail can pass it to ActivityUtil.checkTask before starting another
	 * fetch.
	 */
	private AsyncTask<Void, Void, Void> fetchVenueListDetailTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The null check keeps the receiver from being registered twice on this instance;
		// onDestroy unregisters it.
		if (null == signOutReceiver) {
			signOutReceiver = new ExitReceiver(this);
			this.registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		
		mapAgent = MapAgentFactory.getMapAgent(this, false);
		mapAgent.setLayout(MapAgent.LAYOUT.VENUELIST);
		mapAgent.onActivityCreate();
		// getExtras() must not be null here, or this line throws; a missing key gives false.
		boolean isShowTitle = getIntent().getExtras().getBoolean("show_pin_title");
		mapAgent.setShowPinTitle(isShowTitle);
		// Unchecked cast of a serialized extra; null when the caller passed no cities.
		citys = (ArrayList<Region.City>) getIntent().getExtras().get("citys");
		venueListItems =(VenueListItems) getIntent().getSerializableExtra("venuelist_items");
		isShowFilter = getIntent().getBooleanExtra("showfilter", false);//schedule true others false
		user = (User) getIntent().getSerializableExtra("user");
		currentCity = (Region.City) getIntent().getSerializableExtra("current_citys");

		functions = VenuelistCityFilterFunctions.from(this, this);
		// An empty or missing list is only logged, so the filter keeps whatever cities it had; if
		// getCities() is still null at fetch time, the task takes the multi-API path that loads
		// cities too.
		if(citys!=null&&!citys.isEmpty()){
			functions.setCities(citys);
		}else{
			logger.w("citys="+citys);
		}
		
		topRightView = (TextView) this.findViewById(R.id.main_top_btn_right);
		ViewGroup.LayoutParams params = topRightView.getLayoutParams();
		params.width =ViewGroup.LayoutParams.WRAP_CONTENT;
		topRightView.setLayoutParams(params);
		topRightView.setTextSize(14);
		topRightView.setText(getResources().getString(R.string.text_explore_list));

		layout_filter = findViewById(R.id.layout_filter);
		if(isShowFilter){
			layout_filter.setVisibility(View.VISIBLE);
		}else{
			layout_filter.setVisibility(View.GONE);
		}
		
		if (venueListItems != null) {
			mapAgent.setVenueListItems(venueListItems);
			functions.onApiCallSucceeded();
			// The Handler is built on the main thread, so the runnable runs there 500 ms later and
			// reads currentCity and venueListItems as they are at that moment.
			Handler mHandler = new Handler();
			Runnable delayUpdate = new Runnable() {
	            @Override
	            public void run() {
	            	functions.setCurrentCityOnButton(currentCity);
	            	functions.setCompleteness(VenueListMapActivity.this, venueListItems.getWas_there_percent());
	            }
	        };
			mHandler.postDelayed(delayUpdate, 500);
		}else{
			logger.e("venueListItems="+venueListItems);
		}
		
		// Runs even when no venue list came in, using the coordinates stored in preferences.
		mapAgent.showVenueListOnMap(Double.valueOf(PrefUtil.getLatitude(this)), Double.valueOf(PrefUtil.getLongitude(this)), 500, null, null);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isShowFilter){
			MobclickAgent.onEvent(this, getString(R.string.umeng_listener_venuelist_schedule_map));
		}else{
			MobclickAgent.onEvent(this, getString(R.string.umeng_listener_venuelist_map));
		}
		mapAgent.onActivityOnResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapAgent.onActivityOnPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapAgent.onActivityOnDestroy();
		
		// Balances the registerReceiver call made in onCreate.
		unregisterReceiver(signOutReceiver);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DialogId.WARNING:
			dialog = DialogFactory.createWarningAlertDialog(this);
			break;
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			// The loading dialog can be dismissed by the user while the fetch keeps running.
			dialog.setCancelable(true);
			break;
		case DialogId.MAP_WARNING:
			dialog = DialogFactory.createMapWarningAlertDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void setResultOkAndFinish() {
		
		
		// With a null or empty list no result is set, so the caller receives the default canceled
		// result.
		if(mapAgent != null && mapAgent.getVenueListItems() != null && mapAgent.getVenueListItems().getItems()!= null && mapAgent.getVenueListItems().getItems().size() > 0){
			Intent intent = new Intent();
			intent.putExtra("venuelist_items", mapAgent.getVenueListItems());
			intent.putExtra("current_citys",  currentCity);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is consumed here so the list can be handed back before finishing.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			setResultOkAndFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public double getLatitude() {
		return Double.valueOf(PrefUtil.getLatitude(this));
	}

	@Override
	public double getLongitude() {
		return Double.valueOf(PrefUtil.getLongitude(this));
	}

	@Override
	public void onFilterChanged() {
		fetchVenueListDetail(true);
	}
	
	private void fetchVenueListDetail(boolean reload){
		// A fetch starts when forced, when there are no items yet, or when the server reported
		// more; in every case only if checkTask on the previous task allows it. For example,
		// onFilterChanged passes true, so page becomes 1 and a fetch runs unless checkTask blocks
		// it.
		if((reload || mapAgent.getVenueListItems() == null || mapAgent.getVenueListItems().isHas_more()) && !ActivityUtil.checkTask(fetchVenueListDetailTask)){
			if(reload){
				page = 1;
			}
			fetchVenueListDetailTask = new FetchVenueListDetailTask().execute();
		}
	}
	
	private class FetchVenueListDetailTask extends AsyncTask<Void, Void, Void> {
		private VenueListItems items;
		private ResponseMessage message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				APIAgent agent = ActivityUtil.getAgent(VenueListMapActivity.this);
				String response = "";
				// Without known cities, one multi-API request fetches the first page of venues
				// (result index 0) and the city list (index 1) together, and the filter stores
				// those cities for later calls.
				if(functions.getCities() == null ){
					
					response = agent.doMultiapi(
							PrefUtil.getAuthorization(VenueListMapActivity.this),JsonUtil.toVenuelistScheduleJsonString(
									user.getId(), "", functions.getCityParamForApi(), "",
									"", 0, 1,
									SHOW_NUM));
					JSONArray multiapiResult = JsonUtil.toMultiapiResultJsonArray(response);
					items = JsonUtil.toVenueListItems(multiapiResult.get(0).toString());
					functions.setCities(JsonUtil.toCityList(multiapiResult.get(1).toString()));
				}else{
					// Both branches of the page conditional yield page itself.
					response = agent.doVenuelistSchedule(PrefUtil.getAuthorization(VenueListMapActivity.this), user.getId(), "", functions.getCityParamForApi(), "",
							"", 0, page==1? page : page, SHOW_NUM);
					items = JsonUtil.toVenueListItems(response);
				}
				logger.d("response---->>"+response);
				// Any exception from the request or the parsing becomes an error message instead
				// of reaching the UI thread.
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e("error", e);
				message = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// message is assigned on both the success and the error path, so it is never null
			// here.
			if (message.isSuccess()) {
				if (items != null) {
					functions.onApiCallSucceeded();
					mapAgent.setVenueListItems(items);
					mapAgent.showVenueListOnMap(Double.valueOf(PrefUtil.getLatitude(VenueListMapActivity.this)), Double.valueOf(PrefUtil.getLongitude(VenueListMapActivity.this)), 500, null, null);
					// The completeness is updated only when the response carries a percentage.
					if(items.getWas_there_percent()!=null){
						functions.setCompleteness(VenueListMapActivity.this, items.getWas_there_percent());
					}
				} else {
					logger.d("VenueListItems is null");
				}
			} else {
				ActivityUtil.handleResponse(VenueListMapActivity.this, message);
			}
			// Removed on success, on error and on a null list alike.
			removeDialog(DialogId.LOADING);
		}

		/**
		 * A cancelled task skips onPostExecute, so the loading dialog is removed here instead.
		 */
		protected void onCancelled() {
			super.onCancelled();
			removeDialog(DialogId.LOADING);
		}
	}
	
	/**
	 * Only the top-right button is handled; it returns the result the same way the back key does.
	 */
	public void onTopBarClick(View v){
		switch(v.getId()){
			case R.id.main_top_btn_right:
				setResultOkAndFinish();
				break;
			default:
				break;
		}
	}
}
