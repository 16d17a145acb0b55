/*
 * Shows friends' check-ins near the user's stored location, loaded in the background and reloaded
 * on a refresh menu item or when onResume finds the last load time expired. onCreate builds the
 * list with a loading footer and starts the first load, and a distance-setting broadcast zeroes
 * the load time so the next onResume check sees 0. The activity runs inside a parent activity:
 * long clicks and the distance menu item are handed to getParent(), which reads the pressed item
 * back through getLongclickCommonEvent. Results from the comment screen patch the matching row in
 * place instead of reloading.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldenix.android.adapter.FriendsNearbyAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.FriendCheckin;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class FriendsNearbyActivity extends Activity implements CommonEventLongClickable{
	
	private final Logger logger = Logger.getInstance(getClass());
	
	private FriendsNearbyAdapter friendsNearbyListAdapter;
	
	/**
	 * Item last long-pressed, kept so the parent's option dialog can fetch it through
	 * getLongclickCommonEvent; null until the first long click.
	 */
	private CommonEvent longclickCommonEvent;
	
	private ListView friendsNearbyListView;
	
	private View noResultView;
	
	private View loadingView;
	
	/**
	 * Last load started; doUpdateFriendsNearby hands it to ActivityUtil.checkTask before starting
	 * another.
	 */
	private AsyncTask<Void, Void, List<FriendCheckin>> updateFriendsNearbyTask;

	private BroadcastReceiver updateReceiver;
	
	/**
	 * Written on the background thread in doInBackground from the stored preference strings.
	 */
	private double latitude;
	
	private double longitude;
	
	/**
	 * Time in milliseconds of the last load; set in onCreate and after each successful load,
	 * zeroed by the distance broadcast, and checked in onResume.
	 */
	private long updateTimestamp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册广播接收器
		if (updateReceiver == null) {
			updateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Only the distance-setting action matters here; zeroing the time means the
					// next onResume passes 0 to checkDataExpired instead of the last load time.
					if ("com.taldenix.android.intent.action.DISTANCE_SETTING".equals(intent.getAction())) {
						updateTimestamp = 0;
					}
				}
			};
			// Registered once per instance thanks to the null check, and unregistered in
			// onDestroy.
			registerReceiver(updateReceiver, ActivityUtil.getDistanceSettingFilter());
		}
		
        setContentView(R.layout.friends_nearby);
        friendsNearbyListView = (ListView) findViewById(R.id.list_view_friends_nearby);
        final LayoutInflater mInflater = LayoutInflater.from(this);
        noResultView = findViewById(R.id.layout_no_result);
        // The loading layout becomes a non-selectable footer, so loadingView scrolls under the
        // rows and the load task toggles it; older Android versions require addFooterView before
        // setAdapter, as done here.
        View view = mInflater.inflate(R.layout.loading, null);
        loadingView = view.findViewById(R.id.view_loading);
        friendsNearbyListView.addFooterView(view, null, false);
        friendsNearbyListAdapter = new FriendsNearbyAdapter(this);

        //绑定数据到adapter中
        friendsNearbyListView.setAdapter(friendsNearbyListAdapter);
        friendsNearbyListView.setSmoothScrollbarEnabled(true);
        friendsNearbyListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The footer was added as not selectable, so clicks reaching here index real
					// adapter rows; the result returns to onActivityResult under
					// COMMENT_NOREFRESH.
					FriendCheckin friendCheckin = (FriendCheckin)friendsNearbyListAdapter.getItem(position);
					Intent intent;
					intent= new Intent(FriendsNearbyActivity.this, CommentActivity.class);
					intent.putExtra("common_event", new CommonEvent(friendCheckin));
					startActivityForResult(intent,RequestCodeId.COMMENT_NOREFRESH);
				}
			});
        
        friendsNearbyListView.setOnItemLongClickListener(new ListView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				longclickCommonEvent = new CommonEvent((FriendCheckin)friendsNearbyListAdapter.getItem(position));
				
				// The dialog is shown by the parent group, which reads longclickCommonEvent back
				// through getLongclickCommonEvent. That is why the field is set before the call.
				getParent().showDialog(DialogId.OPTION);
				return true;
			}
        	
        });
        noResultView.setVisibility(View.GONE);
        // Stamped before the first load so the onResume that follows onCreate compares against a
        // current time rather than 0.
        updateTimestamp = System.currentTimeMillis();
        
        doUpdateFriendsNearby();
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        if(ActivityUtil.checkDataExpired(updateTimestamp))
        	doUpdateFriendsNearby();
    }

    @Override  
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Refresh reloads here, set-distance is forwarded to the parent, and other items fall to
    	// default handling whose return value becomes the result.
    	boolean b = true;
        switch (item.getItemId()) {
        	case MenuItemId.REFRESH:
        		doUpdateFriendsNearby();
        		break;
        	case MenuItemId.SET_DISTANCE:
        		getParent().onMenuItemSelected(featureId, item);
        		break;
        	default:
        		b = super.onMenuItemSelected(featureId, item);
        }
        return b;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 // An OK result for COMMENT_NOREFRESH patches the edited row; any non-OK result only
    	 // redraws the current rows.
    	 if (resultCode == RESULT_OK) {
             switch (requestCode) {
                 case RequestCodeId.COMMENT_NOREFRESH:
         	 		doRefreshOnResult(requestCode,resultCode,data);
                     break;
             }
    	 }else{
    		 friendsNearbyListAdapter.notifyDataSetChanged();
    	 }
    }
    void doUpdateFriendsNearby() {
		// A new load starts only when ActivityUtil.checkTask returns false for the stored task.
		if (!ActivityUtil.checkTask(updateFriendsNearbyTask)) {
			updateFriendsNearbyTask = new UpdateFriendsNearbyTask().execute();
		}
	}
    

    @Override  
    protected void onDestroy() {  
        super.onDestroy();
        // Releases what onCreate set up: the distance receiver and the adapter's observer.
        unregisterReceiver(updateReceiver);
        friendsNearbyListAdapter.removeObserver();
    }
    
    /**
     * onPreExecute empties the list and shows the footer on the UI thread, doInBackground reads
     * the location, calls the API and parses, and onPostExecute fills the list, shows the empty
     * view, or hands the error to ActivityUtil.handleResponse. The response field is written in
     * the background and read afterwards.
     */
    private class UpdateFriendsNearbyTask extends AsyncTask<Void, Void, List<FriendCheckin>> {
    	
    	private ResponseMessage response;
    	
		@Override
		protected void onPreExecute() {
			friendsNearbyListAdapter.clear();
			friendsNearbyListAdapter.notifyDataSetChanged();
			
			friendsNearbyListView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
		}
		
		@Override
		protected List<FriendCheckin> doInBackground(Void... objects) {
			List<FriendCheckin> result = null;
			try {
				// 获取位置信息
				if (TextUtils.isEmpty(PrefUtil.getLatitude(FriendsNearbyActivity.this)) || TextUtils.isEmpty(PrefUtil.getLongitude(FriendsNearbyActivity.this)))
					throw new PositionNotLocatedException(null);
				
				latitude = Double.parseDouble(PrefUtil.getLatitude(FriendsNearbyActivity.this));
				longitude = Double.parseDouble(PrefUtil.getLongitude(FriendsNearbyActivity.this));
				
				APIAgent agent = ActivityUtil.getAgent(FriendsNearbyActivity.this);
				// The search radius comes from PrefUtil.getDistance, the setting whose broadcast
				// zeroes updateTimestamp.
				String json = agent.doDiscoverFriendsCheckins(PrefUtil.getAuthorization(FriendsNearbyActivity.this), latitude, longitude, PrefUtil.getDistance(FriendsNearbyActivity.this));
				logger.d(json);
				result = JsonUtil.toDiscoverFriendCheckinList(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			// Stays null on any failure; onPostExecute reads it only when response reports
			// success.
			return result;
		}
		
		@Override
		protected void onPostExecute(List<FriendCheckin> result) {
			if (response.isSuccess()) {
				// Only a successful load moves the time forward, so after a failure the old time
				// is kept.
				updateTimestamp = System.currentTimeMillis();
				// An empty result shows noResultView; the rows were already cleared in
				// onPreExecute.
				if (result.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					friendsNearbyListAdapter.addAll(result);
					friendsNearbyListAdapter.notifyDataSetChanged();
				}
			} else
				ActivityUtil.handleResponse(FriendsNearbyActivity.this, response);
			// The footer is hidden on both the success and error paths.
			loadingView.setVisibility(View.GONE);
		}

	}


	@Override
	public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {
		// Extras sent back by the comment screen; absent counts default to 0 and absent flags to
		// false.
		String pid = data.getStringExtra("pid");
		int commentcount = data.getIntExtra("commentcount", 0);
		boolean isFavorite = data.getBooleanExtra("isfavorite", false);
		int likecount = data.getIntExtra("like_count", 0);
		boolean isLike = data.getBooleanExtra("islike", false);
		if(!TextUtils.isEmpty(pid)){
			FriendCheckin fc;
			// Linear scan by post id that stops at the first match; if no row matches, nothing
			// changes and nothing is redrawn, while an empty pid only redraws.
			for (int i = 0; i < friendsNearbyListAdapter.getCount(); i++) {
				fc = friendsNearbyListAdapter.getItem(i);
				if(fc.getPostId().equals(pid)){
					fc.setCommentCount(commentcount);
					fc.setIsFavorite(isFavorite);
					fc.setLike(isLike);
					fc.setLikeCount(likecount);
					friendsNearbyListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}else{
			friendsNearbyListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public CommonEvent getLongclickCommonEvent() {
		return longclickCommonEvent;
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed loading dialog before saving keeps it out of the saved dialog
		// state, so it is not recreated on restore.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}
}
