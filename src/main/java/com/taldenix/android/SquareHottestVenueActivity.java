/*
 * Lists the hottest venues near the stored coordinates within the stored search distance.
 * UpdateHottestVenuesTask loads them and VenueAdapter shows them. onResume reloads when
 * ActivityUtil reports the data as expired, and the refresh menu item reloads at once. Each load
 * clears the list and shows a loading footer; on success it stamps updateTimestamp. Tapping a row
 * opens VenueSummaryActivity for that venue.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.VenueAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;
import com.taldenix.android.nativeapp.model.Venue;

import java.util.List;

@Deprecated
public class SquareHottestVenueActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());
	
	private TextView headerText;
	private ListView venueListView;
	private VenueAdapter venueListAdapter;
	private TextView noResultTextView;
	private View noResultView, loadingView;

	/** 最后一次成功操作的Timestamp, 测试是否过期 */
	private long updateTimestamp;
	
	private AsyncTask<Void, Void, List<Venue>> updateHottestVenuesTask;
	
	private double latitude, longitude; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.square_list_template);
        
    	headerText = (TextView) findViewById(R.id.text_header);
    	venueListView = (ListView) findViewById(R.id.list_view);
    	
    	// The regex \\n matches line breaks in the string resource, so a multi-line label shows on
    	// one header line.
    	headerText.setText(getString(R.string.text_square_hottest_venues).replaceAll("\\n", " "));
    	
    	LayoutInflater inflater = LayoutInflater.from(this);
    	
    	noResultView = findViewById(R.id.layout_no_result);
    	noResultTextView = (TextView) noResultView.findViewById(R.id.text_no_result);
    	noResultTextView.setText(this.getString(R.string.content_no_venue));
    	
    	// The loading indicator lives in a list footer, added before setAdapter and marked not
    	// selectable so it cannot be clicked as a row.
    	View footerView = inflater.inflate(R.layout.loading, null);
    	loadingView = footerView.findViewById(R.id.view_loading);
    	venueListView.addFooterView(footerView, null, false);
    	
    	venueListAdapter = new VenueAdapter(this);
    	
    	venueListView.setAdapter(venueListAdapter);
    	venueListView.setSmoothScrollbarEnabled(true);
    	venueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Only rows tagged with a Venue open details; any other row is ignored.
				if (view.getTag() instanceof Venue){
					Venue v = (Venue)view.getTag();
					Intent intent = new Intent(SquareHottestVenueActivity.this, VenueSummaryActivity.class);
	    			intent.putExtra("guid", v.getGuid());
	    			// Both the guid and the whole Venue are passed to the detail screen.
	    			intent.putExtra("venue", v);
	    			startActivityForResult(intent, 0);
				}
			}
    		
    	});
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// updateTimestamp stays 0 until a load succeeds and is not moved on resume, so expiry
    	// counts from the last successful load.
    	if (ActivityUtil.checkDataExpired(updateTimestamp)){
    		doUpdate();
    	}
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
    
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handle = false;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdate();
    		handle = true;
			break;
		default:
			handle = super.onMenuItemSelected(featureId, item);
		}
		return handle;
	}
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuItem refreshItem = menu.add(Menu.NONE, 2001, Menu.NONE, R.string.text_refresh);
		refreshItem.setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
    }
    
    private void doUpdate(){
    	// A new task starts only when ActivityUtil.checkTask returns false for the previous one.
    	if (!ActivityUtil.checkTask(updateHottestVenuesTask)){
    		updateHottestVenuesTask = new UpdateHottestVenuesTask().execute();
    	}
    }
    
    private class UpdateHottestVenuesTask extends AsyncTask<Void, Void, List<Venue>>{
    	private ResponseMessage response;
    	@Override
    	protected void onPreExecute(){
    		venueListView.setVisibility(View.VISIBLE);
    		loadingView.setVisibility(View.VISIBLE);
    		noResultView.setVisibility(View.GONE);
    		// Old rows are cleared before loading, so after a failure the list stays empty and the
    		// no-result view stays hidden.
    		venueListAdapter.clear();
    		venueListAdapter.notifyDataSetChanged();
    	}
		@Override
		protected List<Venue> doInBackground(Void... params) {
			List<Venue> hottestVenueList = null;
			try {
				// Coordinates are checked for emptiness before parsing; empty values throw
				// PositionNotLocatedException, which the catch turns into an error response like
				// any network or parse failure.
				if (TextUtils.isEmpty(PrefUtil.getLatitude(SquareHottestVenueActivity.this)) ||
						TextUtils.isEmpty(PrefUtil.getLongitude(SquareHottestVenueActivity.this))){
					throw new PositionNotLocatedException(null);
				}
				latitude = Double.parseDouble(PrefUtil.getLatitude(SquareHottestVenueActivity.this));
	    		longitude = Double.parseDouble(PrefUtil.getLongitude(SquareHottestVenueActivity.this));
				
				APIAgent agent = ActivityUtil.getAgent(SquareHottestVenueActivity.this);
				String json = agent.doDiscoverHottestLocations(PrefUtil.getAuthorization(SquareHottestVenueActivity.this), 
						latitude, longitude, PrefUtil.getDistance(SquareHottestVenueActivity.this));
				logger.d(json);
				hottestVenueList = JsonUtil.toHottestLocationList(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e){
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			// Null on failure; onPostExecute reads result only when response is a success.
			return hottestVenueList;
		}
		@Override
		protected void onPostExecute(List<Venue> result) {
			if (response.isSuccess()){
				venueListAdapter.addAll(result);
				venueListAdapter.notifyDataSetChanged();
				updateTimestamp = System.currentTimeMillis();
				
				// The no-result view appears only for a successful empty list, not after an error.
				if (result.size() == 0){
					noResultView.setVisibility(View.VISIBLE);
	    		}
			} else {
				// Errors go to ActivityUtil.handleResponse, and updateTimestamp keeps its old
				// value.
				ActivityUtil.handleResponse(SquareHottestVenueActivity.this, response);
			}
			// The loading footer is hidden on both paths.
			loadingView.setVisibility(View.GONE);
		}
    }
}
