/*
 * Lets the user search for people and add one to the watch list. Typing non-blank text, tapping
 * the search button or pressing Enter runs UpdateUserListTask, which sends the trimmed text to the
 * API and lists only results whose getTaldenixFriend is non-null. Clearing the text shows recent
 * entries from RecentTagFriendDBUtil instead. UpdateAttentionFriendListTask runs on create and on
 * every resume and fills watchUserList and watch_mode; a tapped row whose id is already in
 * watchUserList only shows a toast, otherwise watchFriendTask sends the watch request, broadcasts
 * a friend-list refresh and finishes the activity. Each task is held in its own field, and a new
 * one starts only when ActivityUtil.checkTask returns false for the old one.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.FriendsWatchSearchListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.database.RecentTagFriendDBUtil;
import com.taldenix.android.nativeapp.model.AttentionFriend;
import com.taldenix.android.nativeapp.model.FriendSearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 按照条件筛选关注用户
 *
 */
public class AddAttentionFriendActivity extends Activity {
	
	private ListView userListView;
	private FriendsWatchSearchListAdapter userListAdapter;
	private View loadingView, noResultView, searchResultView;
	private EditText searchEdit;
	private Button searchButton;
	private TextView searchResultTextView;
	private RecentTagFriendDBUtil rtfDB;
	
	private final Logger logger = Logger.getInstance(getClass());
	/**
	 * Null until the first UpdateAttentionFriendListTask succeeds, and row clicks do nothing while
	 * it is null. The task clears it in onPreExecute and replaces it on its background thread.
	 */
	public List<AttentionFriend> watchUserList;
	/**
	 * Holds the "mode" value from the watch-list response; it is compared with "auto" only to
	 * choose a log message.
	 */
	public String watch_mode;
	
	private ExitReceiver signOutReceiver;
	
	/**
	 * Each task is kept in a field so that checkTask can decide whether a new one may start.
	 */
	private AsyncTask<?, ?, ?> watchFriendTask;
	private AsyncTask<Void, Void, List<FriendSearch>> updateUserListTask;
	private AsyncTask<?, ?, ?> updateAttentionFriendListTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text-cleared branch below makes its own local RecentTagFriendDBUtil, which hides
		// this field there.
		rtfDB = new RecentTagFriendDBUtil(getApplicationContext());
		
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		this.setContentView(R.layout.add_tag_friend);
		
		userListView = (ListView) this.findViewById(R.id.list_view_user);
		LayoutInflater inflater = LayoutInflater.from(this);
		
		noResultView = this.findViewById(R.id.layout_no_result);
		
		// The inflated loading layout becomes a non-selectable list footer, so the spinner sits
		// below the results; loadingView is the inner view that the tasks show and hide.
		View unfoundLayout = inflater.inflate(R.layout.loading, null);
		loadingView = unfoundLayout.findViewById(R.id.view_loading);
		
		//找人相关
		searchEdit = (EditText) findViewById(R.id.edit_search);
		searchButton = (Button)findViewById(R.id.button_search);
		searchResultView = findViewById(R.id.line_search_result);
		searchResultTextView = (TextView) findViewById(R.id.line_search_text);
		
		// On older platform versions a footer must be added before setAdapter, so this call stays
		// above the adapter line.
		userListView.addFooterView(unfoundLayout, null, false);
		((TextView) findViewById(R.id.text_no_result)).setText(getString(R.string.content_no_search_user_result));
		userListAdapter = new FriendsWatchSearchListAdapter(this);
		userListView.setAdapter(userListAdapter);
		
		//启用平滑滚动条
		userListView.setSmoothScrollbarEnabled(true);
		
		//被点击的好友作为关注用户添加
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				boolean bInWatchList = false;
				
				// The toast is built on every click but shown only when a duplicate is found.
				Toast duplicatedErrorToast = Toast.makeText(AddAttentionFriendActivity.this, getString(R.string.watch_friend_duplicate), Toast.LENGTH_SHORT);
				duplicatedErrorToast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
				
				if (watchUserList != null){
					FriendSearch fs = (FriendSearch) userListAdapter.getItem(position);
					String theUID = fs.getTaldenixFriend().getId();
					
					if (watchUserList.size() > 0){
						Iterator<AttentionFriend> iterator = watchUserList.iterator();
						while (iterator.hasNext()){
							AttentionFriend user = iterator.next();
							// Ids are compared as strings ignoring case, with the numeric id
							// converted by String.valueOf: a tapped id "42" matches a watched user
							// whose id is 42.
							if (theUID.equalsIgnoreCase(String.valueOf(user.getId()))){
								bInWatchList = true;
								duplicatedErrorToast.show();
								break;
							}
						}
						
					} else bInWatchList = false;
					
					if (!bInWatchList) {
						logger.d("found new watch user!");
						
						// The string id is parsed to an int, and a non-numeric id would throw
						// NumberFormatException; action 1 asks the server to add the watch.
						watchFriend(Integer.parseInt(fs.getTaldenixFriend().getId()),1);  //默认即为添加
					}
					
				}
			}
		});
		
		//按条件筛选关注用户
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//hide soft input
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before searching so it does not cover the results.
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				
				doUpdateUserList();
			}
		});
		
		//回车键或确认键触发搜索
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The search fires only on ACTION_UP, so one key press starts one search. Both the
				// down and up events are consumed, which keeps the EditText's default Enter
				// handling from running.
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						
						//hide soft input	
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
						imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); 
						
						doUpdateUserList();
					}
					return true;
				}
				return false;
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change to non-blank text starts a search; doUpdateUserList cancels one
				// still running.
				if (!TextUtils.isEmpty(s.toString().trim())){
					noResultView.setVisibility(View.VISIBLE);
					userListView.setVisibility(View.VISIBLE);
					doUpdateUserList();
				} else {
					// cancel(false) does not interrupt a search already running, but a cancelled
					// AsyncTask skips onPostExecute, so its results never overwrite the recent
					// list.
					if (updateUserListTask != null) {
						updateUserListTask.cancel(false);
					}
					noResultView.setVisibility(View.GONE);
					userListView.setVisibility(View.GONE);
					searchResultView.setVisibility(View.GONE);
					
					List<FriendSearch> fsList = new ArrayList<FriendSearch>();
					RecentTagFriendDBUtil rtfDB = new RecentTagFriendDBUtil(getApplicationContext());
					// If the database fails to open, fsList stays empty and the list stays hidden.
					if (rtfDB.open()){
						
						fsList = rtfDB.getRecentTagFriends();
						rtfDB.close();
					}
					// Recent entries replace the adapter contents and the header text switches to
					// the recent-search label.
					if (fsList.size() > 0){
						userListView.setVisibility(View.VISIBLE);
						userListAdapter.clear();
						userListAdapter.addAll(fsList);
						userListAdapter.notifyDataSetChanged();
						searchResultView.setVisibility(View.VISIBLE);
						searchResultTextView.setText(R.string.text_recent_search_watch_friends);
					}
					loadingView.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Every result view starts hidden until text is typed or a task shows one.
		loadingView.setVisibility(View.GONE);
		searchResultView.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);
		userListView.setVisibility(View.GONE);
		
		//获取关注用户列表
		updateAttentionFriendList();
		if (watchUserList != null){
			logger.d("got user watch list!");
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		userListAdapter.removeObserver();
		unregisterReceiver(signOutReceiver);
	}
	
	private void doUpdateUserList() {
		// Only one search runs at a time: checkTask cancels a search still in flight, so the
		// new text starts a search of its own.
		if (!ActivityUtil.checkTask(updateUserListTask)) {
			// Only a truly empty field is skipped here. Text of only spaces from the button still
			// starts a search and reaches the API as "" after trimming.
			if (!TextUtils.isEmpty(searchEdit.getText().toString())){
				updateUserListTask = new UpdateUserListTask().execute();
			}
			
		}
	}

	private class UpdateUserListTask extends AsyncTask<Void, Void, List<FriendSearch>> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Earlier results are removed before the request, so an empty result needs only the
			// no-result view below.
			userListAdapter.clear();
			userListAdapter.notifyDataSetChanged();
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			searchResultView.setVisibility(View.GONE);
		}

		@Override
		protected List<FriendSearch> doInBackground(Void... objects) {
			List<FriendSearch> result = null;
			String q;
			
			// q is null when the field is empty, otherwise the trimmed text.
			if (TextUtils.isEmpty(searchEdit.getText().toString())){
				q = null;
			} else {
				q = searchEdit.getText().toString().trim();
			}
			
			try {
				searchEdit.getText().toString().trim();
				
				APIAgent agent = ActivityUtil.getAgent(AddAttentionFriendActivity.this);
				
				String r = agent.doWatchFriendsSearch(
						PrefUtil.getAuthorization(AddAttentionFriendActivity.this), PrefUtil.getUserId(AddAttentionFriendActivity.this), q);
				logger.d(r);
				// Any failure in the call or in parsing is caught; response then holds the error
				// and result stays null.
				result = JsonUtil.toFriendSearchList(r);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<FriendSearch> result) {
			// Every path through doInBackground sets response, so it is never null here.
			if (response.isSuccess()) {
				if (result.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					List<FriendSearch> taldenixUsers = new ArrayList<FriendSearch>();
					// 找出其中的捷品用户
					for (FriendSearch fs : result) {
						if (fs.getTaldenixFriend() != null) {
							taldenixUsers.add(fs);
						}
					}
					if (taldenixUsers.size() > 0) {
						// A title row is added before the matching items, and the recent-search
						// header is hidden.
						searchResultView.setVisibility(View.GONE);
						userListAdapter.addTitle(getString(R.string.taldenix_users));
						userListAdapter.addAll(taldenixUsers);
					}

					userListAdapter.notifyDataSetChanged();
				}
			} else {
				ActivityUtil.handleResponse(AddAttentionFriendActivity.this, response);
			}
			// The spinner is hidden on both success and failure.
			loadingView.setVisibility(View.GONE);
		}
	}
		
	@Override
	public void onResume(){
		super.onResume();
		// This also runs right after onCreate, so the watch list is requested again whenever
		// checkTask allows a new task.
		updateAttentionFriendList();
		if (watchUserList != null && watchUserList.size() > 0) {
			logger.d("got user watch list!");
			
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	public void watchFriend(int friendId, int watch_action) {
		if (!ActivityUtil.checkTask(watchFriendTask)) {
			watchFriendTask = new watchFriendTask().execute(friendId,watch_action);
		}
	}
	
	//关注好友
	private class watchFriendTask extends AsyncTask<Integer, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;

			APIAgent agent = ActivityUtil.getAgent(AddAttentionFriendActivity.this);
			try {
				// params[0] is the friend id and params[1] the action. The result echoes the
				// action as a string, for example 1 becomes "1", which is what shows the success
				// toast.
				String r = agent.watchFriends(
						PrefUtil.getAuthorization(AddAttentionFriendActivity.this), params[0], params[1]);
				logger.d("watch friend reuslt: " + r);
				
				result = String.valueOf(params[1]);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {				
				if (result.equalsIgnoreCase("1")){
					Toast.makeText(AddAttentionFriendActivity.this, getString(R.string.watch_friend_success), Toast.LENGTH_SHORT).show();
				}

				// After success the watch list is requested again, other screens are told through
				// a custom broadcast action to reload the friend list, and this screen closes.
				updateAttentionFriendList();
				AddAttentionFriendActivity.this.sendBroadcast(new Intent(
						"com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST"));
				finish();
							
			} else {
				ActivityUtil.handleResponse(AddAttentionFriendActivity.this, response);
			}
		}
	}
	
	
    //关注
    private void updateAttentionFriendList() {
    	if (!ActivityUtil.checkTask(updateAttentionFriendListTask)) {
    		updateAttentionFriendListTask = new UpdateAttentionFriendListTask().execute();
    	}
    }
    
    private class UpdateAttentionFriendListTask extends AsyncTask<Void, Void, String> {
    	private ResponseMessage response;
    	
    	@Override
    	protected void onPreExecute() {
    		loadingView.setVisibility(View.VISIBLE);
    		noResultView.setVisibility(View.GONE);
    		searchResultView.setVisibility(View.GONE);
    		
    		// The old list is emptied before the request, so until the reply arrives duplicate
    		// checks see no watched users.
    		if (watchUserList != null) watchUserList.clear();
    	}
    	
    	@Override
		protected String doInBackground(Void... v) {
			String result = null;
			
    		APIAgent agent = ActivityUtil.getAgent(AddAttentionFriendActivity.this);
			try {
				String r = agent.updateFriendWatchList(PrefUtil.getAuthorization(AddAttentionFriendActivity.this));
				logger.d("get watch list result: " + r);
				
				result = r;	
				// The reply is a JSON object; its "mode" field and its "items" field, which is
				// read as a string and parsed into AttentionFriend objects, are used.
				JSONObject json = new JSONObject(result);

				watch_mode = JsonUtil.getString(json, "mode");
				logger.d("return watch mode is:" + watch_mode);
				
				watchUserList = JsonUtil.toAttentionFriendList(JsonUtil.getString(json, "items"));
				
				logger.d("watch list count: " + watchUserList.size());
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
    		
    	}
   
    	@Override
    	protected void onPostExecute(String result) {
    		// On failure loadingView keeps its current state and ActivityUtil.handleResponse deals
    		// with the error.
    		if (response.isSuccess()) {
    			if (watchUserList.size() > 0){
    				// The mode affects only which message is logged.
    				if(watch_mode.equalsIgnoreCase("auto")){
    					logger.d("it's auto watch mode!");
    				}else {
    					logger.d("it's manual watch mode!");
    				}
    			}
    			loadingView.setVisibility(View.GONE);
    		}
    		else {
    			ActivityUtil.handleResponse(AddAttentionFriendActivity.this, response);
    		}
    		
    	}
    }
	
 
}
