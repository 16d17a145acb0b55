/*
 * Shows the list of friends the signed-in account watches, fetched from the server through
 * APIAgent, and lets the user add or remove a watched friend and switch between "auto" and manual
 * watch modes. Three AsyncTask types do the network work; UpdateAttentionFriendListTask reloads
 * the mode and list, and the add/remove and mode-toggle tasks both end by starting that reload.
 * watch_mode and watchUserList are shared between the tasks and the UI handlers, and are written
 * on the background thread. A refresh-list broadcast, handled by the annotated method, and the
 * refresh menu item also trigger the same reload.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.WatchUserListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.RExecuterAttr;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.action.UserFriendRefresher;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.AttentionFriend;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.view.SearchEditText;

import java.util.List;

import org.json.JSONObject;

public class AttentionFriendListActivity extends Activity implements UserFriendRefresher {
	
	/**
	 * Taken from the "id" intent extra and compared with the signed-in account to decide selfId.
	 */
	private String userId;
	private User user;
	private ListView userListView;
	/**
	 * Set from the long-pressed row's tag just before the edit dialog is shown, and read back
	 * through getLongCilckUser.
	 */
	private User longCilckUser;
	private View searchHeader, headerLayout, loadingView, noResultView;
	private TextView headerTitle;
	private Button showMoreButton;
	private WatchUserListAdapter watchUserListAdapter;
	/**
	 * selfId is true when the list belongs to the signed-in account; only then is long-press
	 * editing enabled and the self-specific empty-list text chosen.
	 */
	private boolean selfId, exist;
	/**
	 * The last started task of each kind is kept so the start methods can ask
	 * ActivityUtil.checkTask before launching another.
	 */
	private AsyncTask<Integer, Void, int[]> watchFriendTask;
	private AsyncTask<Void, Void, String> updateAttentionFriendListTask;
	private AsyncTask<Integer, Void, String> toggleWatchModeTask;
	/**
	 * Full list from the last successful load; the adapter may hold only its first part until
	 * "show more" is pressed.
	 */
	private List<AttentionFriend> watchUserList;
	/**
	 * Set in onCreate and after every load attempt; onResume reloads once
	 * ActivityUtil.checkDataExpired reports it stale.
	 */
	private long updateTimestamp;
	private ReceiverExecuter refreshFriendExecuter;
	private ExitReceiver signOutReceiver;
	private SearchEditText searchEdit;
	/**
	 * Mode string read from the server's "mode" field, compared case-insensitively with "auto"; it
	 * stays null until a load or toggle sets it.
	 */
	private String watch_mode;
	/**
	 * remove_uid and add_uid are filled by their setters and consumed by deleteWatchFriend and
	 * addWatchFriend.
	 */
	private int remove_uid;
	private int add_uid;
	
	private String watchedUserId;

    private final Logger logger = Logger.getInstance(getClass());

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy, pairing the two calls over the activity's
		// life.
		if(signOutReceiver == null){
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		
		// Released in onDestroy; onRefreshFriendList carries the action it handles in its
		// RExecuterAttr annotation.
		this.refreshFriendExecuter = new ReceiverExecuter(this, this);
		
		setContentView(R.layout.user_watchlist_layout);
		
		// When embedded in a parent activity, this layout's own title bar is hidden.
		if(getParent() != null) {
            findViewById(R.id.layout_title).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
        }
		
		// Acts only while in auto mode: requests manual mode (toggle 0) and at once shows the
		// title and search box, hiding the tip buttons.
		findViewById(R.id.manual_watch_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watch_mode.equalsIgnoreCase("auto")) {
                    toggleModeOfWatchList(0);
                    findViewById(R.id.watch_friend_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.tip_button_llout).setVisibility(View.GONE);
                    searchEdit.setVisibility(View.VISIBLE);
                    userListView.invalidate();
                }
            }
        });
		
		Intent intent = getIntent();
		userId = intent.getStringExtra("id");
		user = (User) intent.getSerializableExtra("user");
		if (user != null) {
			((TextView) findViewById(R.id.title_text)).setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));
		}
		userListView = (ListView) findViewById(R.id.list_view_user);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		headerLayout = layoutInflater.inflate(R.layout.list_item_title, null);
		headerTitle = (TextView) headerLayout.findViewById(R.id.title);
		// Until the first load finishes, the header count comes from the "user_num" extra,
		// defaulting to 0.
		headerTitle.setText(getString(R.string.text_watch_user_friend_num, getIntent().getIntExtra("user_num", 0)));
		headerTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		noResultView = findViewById(R.id.layout_no_result);
		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);
		searchHeader = layoutInflater.inflate(R.layout.list_item_searchblock, null);
		searchEdit = (SearchEditText) searchHeader.findViewById(R.id.edit_search);
		searchEdit.setHint(R.string.text_search_watch_user_hint);
		// Tapping the search box does not filter this list; it opens the screen for adding a
		// watched friend.
		searchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    startActivity(new Intent(AttentionFriendListActivity.this, AddAttentionFriendActivity.class));
			}
		});
		
		searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
		searchEdit.setVisibility(View.GONE);
		headerLayout.setVisibility(View.VISIBLE);
		searchHeader.setVisibility(View.VISIBLE);
		// Two headers, search block first and title second, then a footer holding the loading
		// indicator and "show more" button, which is added as not selectable.
		userListView.addHeaderView(searchHeader);
		userListView.addHeaderView(headerLayout);
		userListView.addFooterView(loadingLayout, null, false);
		selfId = ActivityUtil.checkAccountUserId(this, userId);
		String noResult = getString(selfId ? R.string.content_no_self_friend : R.string.content_no_user_friend);
		((TextView) findViewById(R.id.text_no_result)).setText(noResult);
		watchUserListAdapter = new WatchUserListAdapter(this);
		userListView.setAdapter(watchUserListAdapter);
		userListView.setSmoothScrollbarEnabled(true);
		// Rows are resolved from the view tag rather than the position, so the two header rows
		// need no offset and views whose tag is null are ignored. The account's own entry opens
		// UserSummaryNewbieActivity; anyone else opens UserSummaryOthersActivity in a new task.
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AttentionFriend _user = (AttentionFriend) view.getTag();
                if (_user != null) {
                    String _userId = String.valueOf(_user.getId());
                    if (!PrefUtil.getUserId(AttentionFriendListActivity.this).equals(_userId)) {
                        Intent intent = new Intent(AttentionFriendListActivity.this, UserSummaryOthersActivity.class);
                        intent.putExtra("id", _userId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AttentionFriendListActivity.this, UserSummaryNewbieActivity.class);
                        intent.putExtra("id", _userId);
                        startActivity(intent);
                    }
                }
				
			}
		});
		// Long-press editing exists only on the account's own list; returning false leaves the
		// long press unconsumed.
		if (selfId) {
			userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					longCilckUser = (User) view.getTag();
					showDialog(DialogId.USER_FRIEND_EDIT);
					return false;
				}
			});
		}
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreWatchUser();
			}
		});
		noResultView.setVisibility(View.GONE);
		updateTimestamp = System.currentTimeMillis();
		// watchUserList is null on a fresh instance, so the first load starts here.
		if(watchUserList == null) {
            updateAttentionFriendList();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			updateAttentionFriendList();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		watchUserListAdapter.removeObserver();
		unregisterReceiver(this.signOutReceiver);
		this.refreshFriendExecuter.release();
	}
	
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // PREF and NOTIFICATION are passed to the parent activity; REFRESH reloads the list here.
        switch (item.getItemId()) {
            case MenuItemId.REFRESH:
                updateAttentionFriendList();
                return true;
            case MenuItemId.PREF:
                getParent().onMenuItemSelected(featureId, item);
                return true;
            case MenuItemId.NOTIFICATION:
                getParent().onMenuItemSelected(featureId, item);
                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item is added only when running standalone, not when embedded in a parent.
        if(getParent() == null){
            menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Uses add_uid from setAdd_uid; the reload started here runs alongside the add request, and
	 * the add task reloads again on success.
	 */
	public void addWatchFriend() {
	    watchFriend(add_uid, 1);
	    updateAttentionFriendList();
	}

    /**
     * Uses remove_uid from setRemove_uid; the reload happens in watchFriendTask.onPostExecute
     * after a successful removal.
     */
    public void deleteWatchFriend() {
        watchFriend(remove_uid, -1);
    }
	
	/**
	 * support is 1 to watch and -1 to remove; nothing is started while checkTask reports the
	 * previous watchFriendTask.
	 */
	public void watchFriend(int uid, int support){
		if(!ActivityUtil.checkTask(watchFriendTask)){
			watchFriendTask = new watchFriendTask().execute(uid, support);
		}
	}
	
	public void updateAttentionFriendList() {
	    if (!ActivityUtil.checkTask(updateAttentionFriendListTask)) {
            updateAttentionFriendListTask = new UpdateAttentionFriendListTask().execute();
        }
	}
	
	private void toggleModeOfWatchList(int toggle) {
	    if (!ActivityUtil.checkTask(toggleWatchModeTask)) {
	        toggleWatchModeTask = new ToggleWatchModeTask().execute(toggle);
	    }
	}

	private class watchFriendTask extends AsyncTask<Integer, Void, int[]> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
		}

		@Override
		protected int[] doInBackground(Integer... params) {
			// holds the friend id and the requested status (1 watch, -1 remove)
			int[] result = new int[2];
			APIAgent agent = ActivityUtil.getAgent(AttentionFriendListActivity.this);
			try {
				String json = agent.watchFriends(PrefUtil.getAuthorization(AttentionFriendListActivity.this), params[0],
						params[1]);
				logger.d("watch friend reuslt: " + json);
				result[0] = params[0];
				result[1] = params[1];
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(int[] result) {
			// The toast matches the requested status; any other status value shows no toast but
			// still reloads.
			if (response.isSuccess()) {
				if (result[1] == 1) {
					Toast.makeText(AttentionFriendListActivity.this, getString(R.string.watch_friend_success),
							Toast.LENGTH_SHORT).show();
				}
				if (result[1] == -1) {
					Toast.makeText(AttentionFriendListActivity.this, getString(R.string.delete_watch_friend_success),
							Toast.LENGTH_SHORT).show();
				}
				updateAttentionFriendList();
			} else {
				ActivityUtil.handleResponse(AttentionFriendListActivity.this, response);
			}
			loadingView.setVisibility(View.GONE);
			noResultView.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the whole list: onPreExecute empties the adapter and the old list on the UI thread,
	 * then the background step fetches the mode and items together.
	 */
	private class UpdateAttentionFriendListTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
		    loadingView.setVisibility(View.VISIBLE);
		    noResultView.setVisibility(View.GONE);
		    showMoreButton.setVisibility(View.GONE);
			watchUserListAdapter.clear();
			watchUserListAdapter.notifyDataSetChanged();
			if (watchUserList != null) {
				// Clears the previous list object in place; doInBackground then assigns a new list
				// reference.
				watchUserList.clear();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			APIAgent agent = ActivityUtil.getAgent(AttentionFriendListActivity.this);
			try {
				result = agent.updateFriendWatchList(PrefUtil.getAuthorization(AttentionFriendListActivity.this));
				JSONObject jsonObj = new JSONObject(result);
				// This runs on the background thread, so watch_mode and watchUserList change
				// before onPostExecute; the manual-watch button that reads watch_mode shows only
				// after a successful load has set it.
				watch_mode = JsonUtil.getString(jsonObj, "mode");
				logger.d("return watch mode is:" + watch_mode);
				// The "items" value is read as a string and parsed into AttentionFriend objects.
				watchUserList = JsonUtil.toAttentionFriendList(JsonUtil.getString(jsonObj, "items"));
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
			// The header now shows the loaded count instead of the intent's "user_num" value.
			if (response.isSuccess()) {
				headerTitle.setText(getString(R.string.text_watch_user_friend_num,
						watchUserList.size()));
				if (watchUserList.size() > 0) {
				    // long lists show only the first part until "show more" is pressed
				    if (watchUserList.size() > 20) {
                        watchUserListAdapter.addAll(watchUserList.subList(0, 19));
                        showMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        watchUserListAdapter.addAll(watchUserList);
                        showMoreButton.setVisibility(View.GONE);
                    }
					// Auto mode shows the instructions and tip buttons and sets the adapter mode
					// to false; the tip block and search box are swapped only if the tip block is
					// currently GONE. Any other mode hides the tips, shows the search box and sets
					// the adapter mode to true.
					if(watch_mode.equalsIgnoreCase("auto")){
					    findViewById(R.id.watch_friend_instruct).setVisibility(View.VISIBLE);
					    if (findViewById(R.id.tip_button_llout).getVisibility() == View.GONE) {
					        findViewById(R.id.tip_button_llout).setVisibility(View.VISIBLE);
					        searchEdit.setVisibility(View.GONE);
					        userListView.invalidate();
					    }
						watchUserListAdapter.notifyDataSetChanged();
						watchUserListAdapter.setMode(false);
					}else{
						findViewById(R.id.watch_friend_title).setVisibility(View.VISIBLE);
						findViewById(R.id.tip_button_llout).setVisibility(View.GONE);
						findViewById(R.id.watch_friend_instruct).invalidate();
						searchEdit.setVisibility(View.VISIBLE);
						userListView.invalidate();
						watchUserListAdapter.notifyDataSetChanged();
						watchUserListAdapter.setMode(true);
					}
				}
				// For an empty list the headers and search box are forced visible so the user can
				// still add a friend, and a toast reports that none are watched.
				if(watchUserList.size() == 0){
					searchEdit.setVisibility(View.VISIBLE);
					headerLayout.setVisibility(View.VISIBLE);
					searchHeader.setVisibility(View.VISIBLE);
					watchUserListAdapter.clear();
					watchUserListAdapter.notifyDataSetChanged();
					userListView.invalidate();
					Toast.makeText(AttentionFriendListActivity.this, getString(R.string.no_watched_friend),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				ActivityUtil.handleResponse(AttentionFriendListActivity.this, response);
			}
			// Updated whether or not the load succeeded, so onResume will not retry a failed load
			// until the data counts as expired again.
			updateTimestamp = System.currentTimeMillis();
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The Integer parameter selects the mode: 1 for auto, 0 for manual. On success a full reload
	 * follows, which reads the mode back from the server.
	 */
	private class ToggleWatchModeTask extends AsyncTask<Integer, Void, String> {
		private ResponseMessage response;
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    loadingView.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(Integer... params) {
		    String result = null;
		    APIAgent agent = ActivityUtil.getAgent(AttentionFriendListActivity.this);
		    try {
                result = agent.toggleWatchMode(PrefUtil.getAuthorization(AttentionFriendListActivity.this), params[0]);
                logger.d("toggle watch mode result: " + result);
                // watch_mode is set locally only when the response body is empty; the reload that
                // follows sets it from the server either way.
                if("".equals(result) && params[0] == 1)
                    watch_mode = "auto";
                else if("".equals(result) && params[0] == 0)
                    watch_mode = "manual";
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
		        logger.d("toggle result :" + "it seems work!" +  result);
		        updateAttentionFriendList();
		    } else {
		        logger.e("toggle watch mode FAILED!!!");
		        ActivityUtil.handleResponse(AttentionFriendListActivity.this, response);
		    }
		    loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs only when no reload is in progress and a list has been loaded; it swaps the partial
	 * adapter contents for the full list and hides the button.
	 */
	private void showMoreWatchUser() {
		if (!ActivityUtil.checkTask(updateAttentionFriendListTask) && watchUserList != null) {
			watchUserListAdapter.clear();
			watchUserListAdapter.addAll(watchUserList);
			watchUserListAdapter.notifyDataSetChanged();
			showMoreButton.setVisibility(View.GONE);
		}
	}

	public User getLongCilckUser() {
		return longCilckUser;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When embedded, returning false lets the parent handle Back; standalone, the activity
		// finishes and the key is reported as handled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (getParent() != null) {
                return false;
            } else {
                finish();
            }
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is removed before state is saved.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

    /**
     * @return the watchUserList
     */
    public List<AttentionFriend> getWatchUserList() {
        return watchUserList;
    }

    /**
     * @param watchUserList the watchUserList to set
     */
    public void setWatchUserList(List<AttentionFriend> watchUserList) {
        this.watchUserList = watchUserList;
    }

    /**
     * @param remove_uid the remove_uid to set
     */
    public void setRemove_uid(int remove_uid) {
        this.remove_uid = remove_uid;
    }

    /**
     * @param add_uid the add_uid to set
     */
    public void setAdd_uid(int add_uid) {
        this.add_uid = add_uid;
    }

    /**
     * Invoked for the REFRESH_USER_FRIEND_LIST broadcast and leads to a full reload through
     * refreshFriendList.
     */
    @RExecuterAttr(handleAction="com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST")
    public void onRefreshFriendList(Context context, Intent intent) {
        logger.d("### receive update friend list cmd ###");
        refreshFriendList();
    }

    @Override
    public void refreshFriendList() {
        updateAttentionFriendList();
    }

}
