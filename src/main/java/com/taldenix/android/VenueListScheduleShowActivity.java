/*
 * Shows another user's venue list for the schedule page as a paged list, and lets entries be
 * opened or removed. onCreate reads a serialized User from the intent, builds the list with a
 * footer holding a "show more" button, and starts the first fetch. fetchVenueListDetail starts
 * FetchVenueListDetailTask, whose result goes through onFetchSuccess; that method fills the
 * adapter and advances the shared page counter. RemoveVenuelistItemTask deletes one entry and
 * feeds the returned list back through the same onFetchSuccess without advancing the page. The
 * city filter helper calls onFilterChanged to reload from page one, and the top-right button opens
 * a map of the loaded items.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.VenueListShowAdapter;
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
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.VenueListItem;
import com.taldenix.android.nativeapp.model.VenueListItems;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONArray;

public class VenueListScheduleShowActivity extends Activity implements
		VenuelistCityFilterFunctions.OnFilterChangedListener {

	/**
	 * Row count asked for on page 1; later pages use SHOW_NUM, and both are 15.
	 */
	private static final int	FIRST_SHOW_NUM	= 15;
	private static final int	SHOW_NUM		= 15;

	private Logger				logger			= Logger
														.getInstance(getClass());

	/**
	 * Registered in onCreate before the intent checks, so an activity that finishes early still
	 * unregisters it in onDestroy.
	 */
	private BroadcastReceiver	signOutReceiver;
	/**
	 * Kept so a new fetch starts only when ActivityUtil.checkTask returns false for the previous
	 * one.
	 */
	private AsyncTask<Void, Void, Void>	fetchVenueListDetailTask;
	private AsyncTask<Void, Void, Void>	removeVenuelistItemTask;

	private TextView			topRightView;
	private TextView			topMainTitle;

	private ListView			lv_venuelist;
	private VenueListShowAdapter			adapter;

	private VenuelistCityFilterFunctions	functions;

	private View				layout_filter;

	private View				layout_filter_no_venue;
	private TextView			tv_filter_no_venue;
	private View				iv_filter_no_venue;

	/**
	 * 1-based number of the page to request next. A refresh resets it to 1, and each successful
	 * fetch increments it, so after the first load it is 2.
	 */
	private int					page			= 1;
	/**
	 * Last response received; its has_more flag stops further non-refresh fetches, and the map
	 * button needs it to be non-null.
	 */
	private VenueListItems				items;
	private User				user;

	private View				footer;
	private Button				showMoreBtn;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}

		Intent intent = getIntent();

		// Every request below uses the user's id, so without an intent or user the activity closes
		// before any layout is set.
		if (intent == null) {
			logger.e("intent is null!");
			finish();
			return;
		}

		user = (User) intent.getSerializableExtra("user");
		if (user == null) {
			logger.e("user is null!");
			finish();
			return;
		}

		setContentView(R.layout.venuelist_show);

		layout_filter_no_venue = findViewById(R.id.layout_filter_no_venue);
		tv_filter_no_venue = (TextView) layout_filter_no_venue
				.findViewById(R.id.tv_no_venue);
		iv_filter_no_venue = layout_filter_no_venue
				.findViewById(R.id.iv_no_venue);

		View layout_header2 = findViewById(R.id.layout_header2);
		layout_header2.setVisibility(View.GONE);

		// This activity is passed as the listener, so city filter changes come back through
		// onFilterChanged.
		functions = VenuelistCityFilterFunctions.from(this, this);

		footer = LayoutInflater.from(this).inflate(R.layout.loading, null);
		showMoreBtn = (Button) footer.findViewById(R.id.button_show_more);
		// Loads the next page without resetting the page counter.
		showMoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchVenueListDetail(false);
			}

		});

		topRightView = (TextView) findViewById(R.id.main_top_btn_right);
		topMainTitle = (TextView) findViewById(R.id.main_top_title);
		// WRAP_CONTENT lets the wider map label fit in the top bar button.
		ViewGroup.LayoutParams params = topRightView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		topRightView.setLayoutParams(params);
		topRightView.setTextSize(14);
		topRightView.setText(getResources().getString(
				R.string.text_venue_map));

		lv_venuelist = (ListView) findViewById(R.id.lv_venuelist);
		layout_filter = findViewById(R.id.layout_filter);
		layout_filter.setVisibility(View.VISIBLE);

		topMainTitle.setText(getString(R.string.text_wanna_go, user.getNick()));
		
		adapter = new VenueListShowAdapter(this,VenueListShowAdapter.PAGE.VENUELIST_SCHEDULE);
		// The footer is added before setAdapter, which older ListView versions require, and it is
		// not selectable so taps on it are not treated as items.
		lv_venuelist.addFooterView(footer, null, false);
		lv_venuelist.setDivider(null);
		// Both the spinner and the button stay hidden until a fetch decides which one to show.
		footer.findViewById(R.id.view_loading).setVisibility(View.GONE);
		showMoreBtn.setVisibility(View.GONE);
		
		lv_venuelist.setAdapter(adapter);
		lv_venuelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position is checked against the adapter count before the header count is
				// subtracted. With 15 rows and no headers, the footer sits at position 15 and is
				// rejected by the bound check.
				if (adapter == null || adapter.getCount() == 0) {
					return;
				}
				if (position < 0 || position >= adapter.getCount()) {
					return;
				}

				VenueListItem item = (VenueListItem) adapter.getItem(position
						- lv_venuelist.getHeaderViewsCount());

				if (item == null || item.getLocation() == null) {
					return;
				}

				Intent intent = new Intent(VenueListScheduleShowActivity.this,
						VenueSummaryActivity.class);
				logger.d("guid=" + item.getLocation().getGuid() + " name="
						+ item.getLocation().getName());
				intent.putExtra("source_name", Source.VENUE_LIST);
				intent.putExtra("guid", item.getLocation().getGuid());
				intent.putExtra("venue_name", item.getLocation().getName());
				startActivity(intent);
			}

		});
		
		// On this first call page is 1 and items is null, so the has_more guard passes and page 1
		// is requested.
		fetchVenueListDetail(false);


	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {

		if (signOutReceiver != null) {
			unregisterReceiver(signOutReceiver);
		}

		super.onDestroy();
	}

	/**
	 * Both tasks show LOADING with showDialog and drop it with removeDialog, so a new dialog is
	 * built from DialogFactory each time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
			case DialogId.LOADING:
				dialog = DialogFactory.createLoadingDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * With refresh false, the method stops once the last response reported no more items. For
	 * example, after a page-2 response with has_more false, "show more" does nothing. A refresh
	 * resets page to 1 and ignores that flag.
	 */
	private void fetchVenueListDetail(boolean refresh) {

		if ((!refresh) && items != null && (!items.isHas_more())) {
			return;
		}

		if (ActivityUtil.checkTask(fetchVenueListDetailTask)) {
			return;
		}

		if (refresh) {
			page = 1;
		}

		fetchVenueListDetailTask = new FetchVenueListDetailTask()
				.execute(new Void[0]);
	}
	
	/**
	 * A removal starts only when checkTask returns false for the previous removal task; in any
	 * other case the request is dropped, not queued.
	 */
	public void removeVenuelistItem(String gud){
		if(!ActivityUtil.checkTask(removeVenuelistItemTask)){
			removeVenuelistItemTask = new RemoveVenuelistItemTask(gud).execute(new Void[0]);
		}
		
	}

	/**
	 * When no rows are left, the currently selected city is removed from the filter by its API
	 * parameter value.
	 */
	private void checkFilter() {

		if (adapter == null) {
			return;
		}

		if (adapter.getCount() != 0) {
			return;
		}

		String currentCity = functions.getCityParamForApi();

		functions.removeCityByName(currentCity);
	}

	/**
	 * A null response skips all view updates, but page is still incremented when calculatePage is
	 * true. On page 1 the adapter is cleared and the empty view hidden before the new rows are
	 * added.
	 */
	public void onFetchSuccess(VenueListItems items, boolean calculatePage) {

		if(items != null){
		
		if (page == 1) {
			adapter.clear();
			layout_filter_no_venue.setVisibility(View.GONE);
			
			functions.onApiCallSucceeded();
		}
		
		// Removal results also replace this field, so the has_more check and the map use the
		// latest response.
		this.items = items;
		
		if (items.getItems() != null) {
			if(items.getItems().size() > 0){
				adapter.addAll(items.getItems());
			}else{
				// An empty first page shows the empty view. When the account check on the list
				// owner's id fails, the image is hidden and the text is switched to the no-venue
				// message.
				if(page == 1){
					layout_filter_no_venue.setVisibility(View.VISIBLE);
					
					if (!ActivityUtil.checkAccountUserId(this, items.getUser().getId())) {
						iv_filter_no_venue.setVisibility(View.GONE);
						tv_filter_no_venue.setText(getString(R.string.text_venuelist_no_venue));
					}
				}
			}
			
			if(items.getWas_there_percent() != null){
			
			functions.setCompleteness(this, items.getWas_there_percent());
			}
		
			adapter.notifyDataSetChanged();
		}
		
		if (items.isHas_more()) {
			showMoreBtn.setVisibility(View.VISIBLE);
		} else {
			showMoreBtn.setVisibility(View.GONE);
		}
		}
	
		// Removal passes false, so the page counter is not moved by the refreshed list it returns.
		if(calculatePage){
			page++;
		}
	}

	private class FetchVenueListDetailTask extends
			AsyncTask<Void, Void, Void> {

		private ResponseMessage	message;
		private VenueListItems items;
		/**
		 * Records which indicator onPreExecute showed. By the time onPostExecute runs,
		 * onFetchSuccess has already incremented page, so page can no longer tell which indicator
		 * to hide.
		 */
		private boolean ifShowDialog = false;

		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showMoreBtn.setVisibility(View.GONE);
			if (page == 1) {
				showDialog(DialogId.LOADING);
				ifShowDialog = true;
			} else {
				footer.findViewById(R.id.view_loading).setVisibility(
						View.VISIBLE);
				ifShowDialog = false;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				APIAgent agent = ActivityUtil
						.getAgent(VenueListScheduleShowActivity.this);
				String json = null;
				// While the city list is still unknown, one batch call returns the first page at
				// index 0 and the city list at index 1. This path always asks for page 1 with
				// FIRST_SHOW_NUM rows.
				if (functions.getCities() == null) {
					// first load also fetches the city list in the same batch call
					json = agent
							.doMultiapi(
									PrefUtil.getAuthorization(VenueListScheduleShowActivity.this),
									JsonUtil.toVenuelistScheduleJsonString(
											user.getId(),
											"",
											functions.getCityParamForApi(),
											"",
											"", 0, 1,
											FIRST_SHOW_NUM));
					
					JSONArray array = JsonUtil.toMultiapiResultJsonArray(json);
					
					items = JsonUtil.toVenueListItems(array.get(0).toString());
					
					functions.setCities(JsonUtil.toCityList(array.get(1).toString()));
					
				} else {
					// Once the cities are known, the current page is requested, using
					// FIRST_SHOW_NUM rows for page 1 and SHOW_NUM rows after that.
					json = agent.doVenuelistSchedule(
							PrefUtil.getAuthorization(VenueListScheduleShowActivity.this),
							user.getId(), "",
							functions.getCityParamForApi(),
							"", "", 0, page, page == 1 ? FIRST_SHOW_NUM : SHOW_NUM);

					items = JsonUtil.toVenueListItems(json);
				}

				logger.d("response---->>" + json);
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e("error", e);
				message = ResponseMessage.getErrorResponseMessage(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// On failure, page and the adapter stay as they were. The show-more button also stays
			// hidden, because only onFetchSuccess shows it again.
			if (message.isSuccess()) {
				onFetchSuccess(items, true);
			} else {
				ActivityUtil.handleResponse(VenueListScheduleShowActivity.this,
						message);
			}

			if (ifShowDialog) {
				removeDialog(DialogId.LOADING);
			}else{
				footer.findViewById(R.id.view_loading).setVisibility(
						View.GONE);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (ifShowDialog) {
				removeDialog(DialogId.LOADING);
			}else{
				footer.findViewById(R.id.view_loading).setVisibility(
						View.GONE);
			}
		}

	}

	/**
	 * Sends the removal and a list reload in one batch call; index 1 of the result holds the new
	 * list data.
	 */
	private class RemoveVenuelistItemTask extends AsyncTask<Void, Void, Void>{
		
		private ResponseMessage message;
		private String guid;
		private VenueListItems items;
		
		public RemoveVenuelistItemTask(String guid){
			this.guid = guid;
		}

		@Override
		protected void onPreExecute() {

			showDialog(DialogId.LOADING);
		
		}
			
		@Override
		protected Void doInBackground(Void... params) {

			try {
				APIAgent agent = ActivityUtil
						.getAgent(VenueListScheduleShowActivity.this);
				
				// Sends the signed-in user's id, the current city, the guid and the number of rows
				// loaded so far.
				String json = agent
						.doMultiapi(
								PrefUtil.getAuthorization(getBaseContext()),
								JsonUtil.toRemoveVenueListItemJsonStringForSchedule(
										PrefUtil.getUserId(getBaseContext()),
										functions.getCityParamForApi(),
										guid,
										adapter.getCount()));
				
				JSONArray array = JsonUtil.toMultiapiResultJsonArray(json);
				logger.d("result" + array.getString(1));
				items = JsonUtil.toVenueListItems(array.getString(1));
				message = ResponseMessage.getSuccessResponseMessage();

			}  catch (Exception e) {
				logger.e("exception",e);
				message = ResponseMessage.getErrorResponseMessage(e);
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {

			// The row is removed locally first, so checkFilter sees the count after the removal
			// before the returned list is applied.
			if (message.isSuccess()) {
				adapter.removeVenue(guid);
				adapter.notifyDataSetChanged();		
				checkFilter();
				onFetchSuccess(items,false);
				
			} else {
				ActivityUtil.handleResponse(VenueListScheduleShowActivity.this,
						message);
			}
			
			// The loading dialog is removed on both success and failure.
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * A filter change reloads from page 1, so a successful result replaces the rows instead of
	 * appending to them.
	 */
	@Override
	public void onFilterChanged() {
		fetchVenueListDetail(true);

	}

	/**
	 * Only the right-hand button is handled. It does nothing until a fetch or removal has
	 * succeeded and set items; it passes the loaded rows, the user, the city list and the current
	 * city to the map.
	 */
	public void onTopBarClick(View v) {

		switch (v.getId()) {

			case R.id.main_top_btn_right:
				if (items != null) {
					Intent intent = new Intent(this, VenueListMapActivity.class);
					intent.putExtra("venuelist_items", adapter.getItems(items));
					intent.putExtra("user", user);
					intent.putExtra("showfilter", true);

					intent.putExtra("citys", functions.getCities());
					intent.putExtra("current_citys",
							functions.getCurrentCity());
					intent.putExtra("show_pin_title",true);
					startActivity(intent);
				}
				break;
		}
	}

}
