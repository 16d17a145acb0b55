/*
 * Shows a screen of recommended venue lists. onCreate hides the sections this screen does not use,
 * binds a VenueListAdapter in SHOW mode to the first list view and starts a background fetch.
 * FetchUserVenueListTask shows the loading dialog, calls the recommended venue list API off the UI
 * thread, then either fills the adapter or passes the error to ActivityUtil, and removes the
 * dialog in both cases. Tapping a row opens VenueListShowActivity for that list, and an
 * ExitReceiver is registered in onCreate and unregistered in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.VenueListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.VenuelistRecommendedApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.VenueList;
import com.taldenix.android.nativeapp.model.VenueListItemsList;

import java.util.Observable;
import java.util.Observer;

public class RecommandVenueActivity extends Activity implements Observer {
   
	private View want2GoView;
	private View click2AddView;
	private View fav_venue_list_layout;
	
	private TextView tv_title,tv_title2;
	
	private ListView personal_collection_lv2;
	private ListView personal_collection_lv;
	private VenueListAdapter adapter;
	
	private ExitReceiver signOutReceiver;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommand_list);
        
        // The receiver is created once here and unregistered in onDestroy, so the two calls stay
        // paired for the activity's lifetime.
        if (signOutReceiver == null) {
        	signOutReceiver = new ExitReceiver(this);
        	registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }        
        want2GoView = findViewById(R.id.ll_want_go_collection);
        // Inflated with no parent and then hidden, so this view is never attached to the layout.
        click2AddView = LayoutInflater.from(getBaseContext()).inflate(R.layout.list_item_new_venuelist_input, null);
        fav_venue_list_layout = findViewById(R.id.fav_venue_list_layout);
        
        personal_collection_lv = (ListView) findViewById(R.id.personal_collection_lv);
        personal_collection_lv2 = (ListView) findViewById(R.id.personal_collection_lv2);
        
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title2 = (TextView)findViewById(R.id.tv_title2);
        // Only personal_collection_lv stays visible; the want-to-go section, the favourite list
        // layout and the second list are all hidden on this screen.
        want2GoView.setVisibility(View.GONE);
        click2AddView.setVisibility(View.GONE);
        fav_venue_list_layout.setVisibility(View.GONE);
        personal_collection_lv2.setVisibility(View.GONE);
        
        adapter = new VenueListAdapter(this,VenueListAdapter.MODE.SHOW);
        personal_collection_lv.setAdapter(adapter);
        setupTitle();
        setupOnClickEvent();
        fetchUserVenueList();
    }

    private void fetchUserVenueList(){
    	// A new task is started only when ActivityUtil.checkTask returns false for the stored
    	// task, and the new task replaces the stored reference.
    	if(!ActivityUtil.checkTask(fetchUserVenueListTask))
    		fetchUserVenueListTask = new FetchUserVenueListTask().execute();
    }
    
    private void setupOnClickEvent() {
    	//点击启动VenueListShow
    	personal_collection_lv.setOnItemClickListener(new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View listItemView, int position,
    				long id) {
    			// The row's tag is read as its VenueList; rows with no tag do nothing on click.
    			VenueList item = (VenueList) listItemView.getTag();
    			if(item!=null){
    				String venuelist_id = item.getId();
    				String venuelist_name = item.getTitle();
    				Intent intent = new Intent(RecommandVenueActivity.this,VenueListShowActivity.class);
    				intent.putExtra("venuelist_id", venuelist_id);
    				intent.putExtra("venuelist_name", venuelist_name);
    				// The caller extra is the fixed string "user_venue_list", so
    				// VenueListShowActivity receives the same value as from the user's own lists.
    				intent.putExtra("caller", "user_venue_list");
    				startActivityForResult(intent, 0);
    			}
    		}
    		
    	});
    	
	}

	private void setupTitle(){
    	tv_title.setText(getString(R.string.text_venuelist_recommended));
    	// Only one title is used here, so the second title view is hidden.
    	tv_title2.setVisibility(View.GONE);
    }
	
	@Override
    protected void onDestroy() {
		if (adapter != null) {
			// The adapter observer is detached before the receiver is unregistered and the
			// activity is torn down.
			adapter.removeObserver();
		}
    	unregisterReceiver(signOutReceiver);//Unregister
    	super.onDestroy();
    }
    
    public void onTopBarClick(View v) {
    	finish();
    }
	

	/**
	 * The Boolean result is always true; success or failure is carried in message, which
	 * doInBackground sets and onPostExecute reads on the UI thread.
	 */
	private class FetchUserVenueListTask extends AsyncTask<Boolean, Void, Boolean> {

		ResponseMessage message;
		VenueListItemsList list;
		
		@Override
		protected void onPreExecute() {
			// The loading dialog is created through onCreateDialog with DialogId.LOADING and
			// removed again at the end of onPostExecute.
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				ApiResponse<VenueListItemsList> apiResponse = helper.requestApi(new VenuelistRecommendedApiRequest(10, 1));
	    		// The request is registered with requestApi first and run by call(); the response
	    		// is read only after call() returns.
	    		helper.call();
	    		list = apiResponse.getResponse();
	    		message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes an error message, so onPostExecute takes the error branch
				// and list stays null.
				message = ResponseMessage.getErrorResponseMessage(e);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if (message.isSuccess()) {
				
				adapter.clear();
				// An empty result hides the list view itself instead of showing an empty list; the
				// adapter has already been cleared.
				if (list.getItems().size() == 0) {
					personal_collection_lv.setVisibility(View.GONE);
				}else {
					adapter.addAll(list.getItems());
				}
				
			} else {
				ActivityUtil.handleResponse(RecommandVenueActivity.this, message);
			}
			
			// Runs after both branches, so the loading dialog is dismissed whether the fetch
			// succeeded or failed.
			removeDialog(DialogId.LOADING);
		}
	}
	/**
	 * Holds the running fetch task so fetchUserVenueList can check it before starting another.
	 */
	private AsyncTask<Boolean, Void, Boolean> fetchUserVenueListTask;
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DialogId.LOADING:
            dialog = DialogFactory.createLoadingDialog(this);
            break;
        default:
            // Dialog ids other than LOADING are left to the default Activity handling.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
	@Override
	public void update(Observable observable, Object data) {
		
	}
}
