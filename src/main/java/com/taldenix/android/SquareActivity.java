/*
 * Shows a three-page discovery screen filled from one combined server request, built from the
 * stored coordinates and the search distance picked in the spinner. A refresh either reuses the
 * stored coordinates or first asks for a new location, whose result comes back through
 * refreshLocation. Both paths end in doUpdateSquare, which runs UpdateSquareTask. The task swaps
 * the loading view for the content view, reads the five results by position and hands them to the
 * pages. On success it stamps updateTimestamp, which onResume uses to skip reloads while data is
 * fresh. The spinner, onActivityResult and the preferences share the distance, which is always
 * 500, 1000 or 2000 wherever this class writes it.
 */
package com.taldenix.android;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.fragment.CampaignFragment;
import com.taldenix.android.fragment.DiscoverFragment;
import com.taldenix.android.fragment.MinisiteGridFragment;
import com.taldenix.android.nativeapp.action.LocationRefresher;
import com.taldenix.android.nativeapp.action.RefreshLocationReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFragmentUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;
import com.taldenix.android.nativeapp.model.DiscoverSummary;
import com.taldenix.android.nativeapp.model.FriendCheckin;
import com.taldenix.android.nativeapp.model.Minisite;
import com.taldenix.android.nativeapp.view.PageIndicatorNew;

import java.util.List;

import org.json.JSONArray;

/**
 * 
 * 发现界面
 *
 */
@Deprecated
public class SquareActivity extends FragmentActivity implements LocationRefresher{
	
	private final Logger logger = Logger.getInstance(getClass());
	
	private TextView textDistance;
	private Spinner spinnerDistance;		//Spinner 是一个搜索距离滚动条
	private View loadingView, showView;     //正在加载界面，正常内容界面
	private TextView loadingText;
	private LocationUpdater locationUpdater;
	
	/** 最后一次成功操作的Timestamp, 测试是否过期 */
	private long updateTimestamp;
	
	/**
	 * Last UpdateSquareTask started; doUpdateSquare checks it before starting another one.
	 */
	private AsyncTask<Void, Void, Void> updateSquareTask;
	
	/**
	 * Coordinates of the last load, set from preferences by doInBackground and by the non-forced
	 * refresh path; refreshLocation compares against them to tell whether the position moved.
	 */
	private double latitude, longitude;
	
	private DiscoverFragment discoverFragment;
	private CampaignFragment campaignFragment;
	private MinisiteGridFragment nearbyMinisetFragment;
	/**
	 * Fixed page order is 0 discover, 1 campaign, 2 nearby minisites; the pager adapter serves
	 * exactly these instances, so the task's setData calls reach the pages on screen.
	 */
	private Fragment[] fragmentArray;
	
	private ViewPager viewPager;
	private PageIndicatorNew pageIndicatior;
	
	//监听用户坐标更新的广播
	private RefreshLocationReceiver refreshLocationReceiver;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Undone in onDestroy; the receiver gets this activity as its LocationRefresher, so new
        // coordinates arrive through refreshLocation.
        if (refreshLocationReceiver == null){
        	refreshLocationReceiver = new RefreshLocationReceiver(this);
        	registerReceiver(refreshLocationReceiver, ActivityUtil.getRefreshLocationIntentFilter());
        }
        
        setContentView(R.layout.square);
        
        discoverFragment = new DiscoverFragment();
        campaignFragment = new CampaignFragment ();
        nearbyMinisetFragment = new MinisiteGridFragment ();
        
        fragmentArray = new Fragment[] {
        	discoverFragment, campaignFragment, nearbyMinisetFragment
        };
        
        textDistance = (TextView) findViewById(R.id.textview_at_distance);
    	spinnerDistance = (Spinner) findViewById(R.id.spinner_distance);
    	loadingView = findViewById(R.id.view_loading);
    	showView = findViewById(R.id.view_show);
		loadingText = (TextView)loadingView.findViewById(R.id.loading_text);
		pageIndicatior = (PageIndicatorNew)findViewById(R.id.page_indicator);
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		viewPager.setAdapter(new SquareFragmentAdapter(getSupportFragmentManager ()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator in step with the page shown in the pager.
				pageIndicatior.setActive(position);
			}
			
		});
    	
    	//设置搜索的maxDistance值
        textDistance.setText(getString(R.string.text_at_distance));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.discover_distance, R.layout.visible_textview_for_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDistance.setAdapter(adapter);
        // Maps the stored distance to a spinner row: 500 to 0, 1000 to 1 and 2000 to 2; any other
        // stored value falls back to row 0.
        int index = 0;
        switch(PrefUtil.getDistance(this)){
        case 500:
        	index = 0;
        	break;
        case 1000:
        	index = 1;
        	break;
        case 2000:
        	index = 2;
        	break;
        }
        spinnerDistance.setSelection(index);
        spinnerDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The row of the currently stored distance is worked out before the new one is
				// saved, so the check below can tell a real change from the callback Spinner also
				// delivers for the selection made in onCreate.
				int index = 0;
		        switch(PrefUtil.getDistance(SquareActivity.this)){
		        case 500:
		        	index = 0;
		        	break;
		        case 1000:
		        	index = 1;
		        	break;
		        case 2000:
		        	index = 2;
		        	break;
		        }
		        if (position == 0){
		        	PrefUtil.saveDistance(SquareActivity.this, 500);
		        } else
		        if (position == 1){
		        	PrefUtil.saveDistance(SquareActivity.this, 1000);
		        } else
		        if (position == 2){
		        	PrefUtil.saveDistance(SquareActivity.this, 2000);
		        }
				// Example: a stored 1000 gives index 1; picking row 2 saves 2000, and since 1 != 2
				// a toast naming 2000 metres appears and a non-forced refresh runs. Picking row 1
				// again saves 1000 and does nothing more.
				if (index != position){
		        	Toast.makeText(SquareActivity.this, 
		        			getString(R.string.text_set_distance_toast) + PrefUtil.getDistance(SquareActivity.this) +
		        			getString(R.string.text_meter), 
		        			Toast.LENGTH_SHORT).show();
		        	doUpdateLocationOrSquareByCurrentCoordinateState(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
        
        // Both panels stay hidden until a refresh or a load shows one of them.
        loadingView.setVisibility(View.GONE);
        showView.setVisibility(View.GONE);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// updateTimestamp is 0 until a load succeeds; while data is still fresh the stamp is moved
    	// to now, so each resume inside the window extends it.
    	if (ActivityUtil.checkDataExpired(updateTimestamp)){
    		doUpdateLocationOrSquareByCurrentCoordinateState(false);
    	} else {
    		updateTimestamp = System.currentTimeMillis();
    	}
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Stops pending location updates before unregistering the receiver registered in onCreate.
    	if (locationUpdater != null){
    		locationUpdater.unregister();
    		locationUpdater = null;
    	}
    	unregisterReceiver(refreshLocationReceiver);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handle = false;
    	switch (keyCode) {
    	// Back does not finish this screen; it starts FeedActivityNew and consumes the key.
    	case KeyEvent.KEYCODE_BACK:
    		Intent intent = new Intent(this, FeedActivityNew.class);
    		startActivity(intent);
    		handle = true;
    		break;
    	default:
    		handle = super.onKeyDown(keyCode, event);
    		break;
    	}
		return handle;
	}
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuItem refreshItem = menu.add(Menu.NONE, 2001, Menu.NONE, R.string.text_refresh);
		refreshItem.setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	boolean handle = false;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			// Refresh forces a new location fix even when the stored coordinates are still valid.
			doUpdateLocationOrSquareByCurrentCoordinateState(true);
    		handle = true;
			break;
		case MenuItemId.PREF:
			// Preference and notification items are passed on to the parent activity that hosts
			// this one.
			this.getParent().onMenuItemSelected(featureId, item);
            handle = true;
            break;
		case MenuItemId.NOTIFICATION:
			this.getParent().onMenuItemSelected(featureId, item);
            handle = true;
            break;
		default:
			handle = super.onMenuItemSelected(featureId, item);
		}
		return handle;
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK is handled whatever the requestCode. If the spinner shows a different row
		// from the stored distance, the preference is rewritten from that row and the spinner is
		// moved to it. The resulting onItemSelected then finds both rows equal, so only the
		// doUpdateSquare call here reloads.
		if (resultCode == RESULT_OK) {
			int index = 0;
	        switch(PrefUtil.getDistance(this)){
	        case 500:
	        	index = 0;
	        	break;
	        case 1000:
	        	index = 1;
	        	break;
	        case 2000:
	        	index = 2;
	        	break;
	        }
			if (spinnerDistance.getSelectedItemPosition() != index){
				if (index == 0){
					PrefUtil.saveDistance(SquareActivity.this, 500);
				} else
				if (index == 1){
					PrefUtil.saveDistance(SquareActivity.this, 1000);
				} else
				if (index == 2){
					PrefUtil.saveDistance(SquareActivity.this, 2000);
				}
				spinnerDistance.setSelection(index);
				doUpdateSquare();
			}
    	}
	}

    @Override
	public void refreshLocation(double latitude, double longitude) {
    	logger.d("refreshLocation (" + latitude + "," + longitude + ")");
    	// Both coordinates at 0.0 mean no fix was obtained. The warning appears only if stored
    	// coordinates are non-zero and this screen is in front: as a child when it is the group's
    	// current activity, otherwise when it has window focus.
    	if (latitude == 0.0 && longitude == 0.0){
    		double la = Double.parseDouble(PrefUtil.getLatitude(this));
    		double lo = Double.parseDouble(PrefUtil.getLongitude(this));
    		if (la!=0.0 && lo!=0.0){
    			if (isChild() && this == ((ActivityGroup)getParent()).getCurrentActivity()){
    				DialogFragmentUtil.showWarnDialog(this, getString(R.string.error_position_not_located));
    			} else
    			if (!isChild() && hasWindowFocus()){
	    			DialogFragmentUtil.showWarnDialog(this, getString(R.string.error_position_not_located));
	    		}
    		}
    	} else
    	if (latitude != this.latitude || longitude != this.longitude){
    		Toast toast = Toast.makeText(this, getString(R.string.message_position_located), Toast.LENGTH_LONG);
    		toast.show();
    	}
    	// The square reloads in every case; doInBackground reads the coordinates from preferences,
    	// not from these arguments.
    	doUpdateSquare();
	}
    
    /**
     * With force false and a valid stored coordinate state, loads at once with the stored
     * coordinates. Otherwise a new fix is requested when a provider exists. Either the updater is
     * kept for onDestroy, or, if updateLocation returns null, the square loads with what is
     * stored. With no provider, only the dialog to enable location appears and nothing reloads.
     */
    private void doUpdateLocationOrSquareByCurrentCoordinateState(boolean force){
    	if(PrefUtil.checkCoordinateState(this) && !force){
    		//如果坐标未过期，更新discover数据
    		latitude = Double.parseDouble(PrefUtil.getLatitude(this));
    		longitude = Double.parseDouble(PrefUtil.getLongitude(this));
    		doUpdateSquare();
    	} else {
    		//如果坐标过期或者强制更新坐标，更新用户坐标
	        //检查是否有比较好的坐标提供器
	    	if (LocationUpdater.hasAvailableProvider(this)){
	    		//发送更新坐标请求
	    		loadingView.setVisibility(View.VISIBLE);
	    		setLoadingView();
	    		showView.setVisibility(View.GONE);
	    		loadingText.setText(R.string.message_locating);
	    		LocationUpdater lu = ActivityUtil.updateLocation(this, false);
		    	if (lu != null){
		    		locationUpdater = lu;
		    	} else {
		    		doUpdateSquare();
		    	}
	    	} else {
	    		//弹出选择开启坐标服务框
	    		DialogFragmentUtil.showSettingLocationDialog(this);
	    	}
    	}
    }
    
    private void doUpdateSquare(){
    	// A new task starts only when ActivityUtil.checkTask returns false for the previous one.
    	if (!ActivityUtil.checkTask(updateSquareTask)){
    		updateSquareTask = new UpdateSquareTask().execute();
    	}
    }
    
    /**
     * The provider panel starts hidden and is shown as soon as one provider is off, with hints
     * only for the disabled ones. Example: GPS on and WiFi off shows the panel with only the WiFi
     * hint; both on keeps it hidden.
     */
    private void setLoadingView(){
    	loadingView.setVisibility(View.VISIBLE);
    	View ll = loadingView.findViewById(R.id.ll_open_locationprovider);
    	ll.setVisibility(View.GONE);
    	TextView gps = (TextView)ll.findViewById(R.id.tv_open_gps);
    	if(LocationUpdater.isGPSEnabled(this)){
    		gps.setVisibility(View.GONE);
    	}else{
    		ll.setVisibility(View.VISIBLE);
    		gps.setVisibility(View.VISIBLE);
    	}
    	TextView wifi = (TextView)ll.findViewById(R.id.tv_open_wifi);
    	if(LocationUpdater.isWIFIEnabled(this)){
    		wifi.setVisibility(View.GONE);
    	}else{
    		ll.setVisibility(View.VISIBLE);
    		wifi.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * doInBackground keeps its results in fields that onPostExecute reads on the UI thread;
     * response is always set, either to success or to the caught error.
     */
    private class UpdateSquareTask extends AsyncTask<Void, Void, Void> {
    	
    	private ResponseMessage response;
    	
    	private DiscoverSummary discoverSummary;
    	private int nearbyRecommendCount;
    	private int hottestLocationsCount;
		private List<FriendCheckin> nearbyInterestingList;
		private List<Minisite> nearbyMinisetList;
		
		@Override
		protected void onPreExecute() {
			loadingText.setText(R.string.message_loading);
			loadingView.setVisibility(View.VISIBLE);
			setLoadingView();
			showView.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				latitude = Double.parseDouble(PrefUtil.getLatitude(SquareActivity.this));
	    		longitude = Double.parseDouble(PrefUtil.getLongitude(SquareActivity.this));
				// Stored 0,0 counts as no position; the exception is caught below and becomes the
				// error response, and onPostExecute gives POSITION_NOT_LOCATED its own toast.
				if (latitude == 0.0 && longitude == 0.0){
					throw new PositionNotLocatedException(null);
				}
				APIAgent agent = ActivityUtil.getAgent(SquareActivity.this);
				// One batched request carries all the sub-queries, with the stored distance, the
				// literals 4 and 10, and the stored accuracy, cell and WiFi details.
				String multiapi = JsonUtil.discoverSquareJsonString(latitude, longitude, 
						PrefUtil.getDistance(SquareActivity.this), 
						4, 
						10,
						PrefUtil.getCoordinateAccuracy(SquareActivity.this),
						PrefUtil.getCoordinateCellInfo(SquareActivity.this),
						PrefUtil.getCoordinateWifiMac(SquareActivity.this));
				multiapi =agent.doMultiapi(PrefUtil.getAuthorization(SquareActivity.this), multiapi);
				logger.d(multiapi);
				// Results are read by position, so their order must match the request: 0 summary,
				// 1 and 2 item counts, 3 friend check-ins, 4 minisites. Any network or parse
				// failure lands in the catch.
				JSONArray result = JsonUtil.toMultiapiResultJsonArray(multiapi);
				discoverSummary = JsonUtil.toDiscoverSummary(result.getString(0));
				nearbyRecommendCount =  JsonUtil.toNumberItems(result.getString(1));
				hottestLocationsCount =  JsonUtil.toNumberItems(result.getString(2));
				nearbyInterestingList = JsonUtil.toNearbyFriendCheckinList(result.getString(3));
				nearbyMinisetList = JsonUtil.toMinisiteList(result.getString(4));
				
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e){
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Only success refreshes the pages and the timestamp; on failure the fragments keep
			// their earlier data.
			if (response.isSuccess()){
				//set data 
				discoverFragment.setData(discoverSummary, nearbyInterestingList, 
						nearbyRecommendCount, hottestLocationsCount);
				// The campaign page reloads on its own and gets nothing from this request.
				campaignFragment.reload ();
				nearbyMinisetFragment.setData(nearbyMinisetList);
				
				updateTimestamp = System.currentTimeMillis();
			} else if (Response.POSITION_NOT_LOCATED.equals(response.getResponse())){
				Toast toast = Toast.makeText(SquareActivity.this, getString(R.string.error_position_not_located_first), Toast.LENGTH_LONG);
	    		toast.show();
			} else {
				ActivityUtil.handleResponse(SquareActivity.this, response);
			}
			// In every case the loading view gives way to the content view.
			loadingView.setVisibility(View.GONE);
			showView.setVisibility(View.VISIBLE);
		}
		
    }
    
    private class SquareFragmentAdapter extends FragmentStatePagerAdapter{

		public SquareFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragmentArray.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentArray[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			// After recreation the pager hands back the restored page; it is swapped for the
			// instance built in onCreate, which is the one that gets the loaded data.
			if (f != fragmentArray[position]) {
				// destroyItem drops the restored page from the adapter's saved state, so the
				// second instantiateItem call goes through getItem and returns the array entry.
				destroyItem(container, position, f);
				f = (Fragment) super.instantiateItem(container, position);
			}
			return f;
		}
    }
}
