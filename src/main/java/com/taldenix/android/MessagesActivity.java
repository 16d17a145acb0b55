/*
 * Shows the signed-in user's private-message conversations, ten per request, inside an activity
 * that has a sliding side menu from its base class. onCreate builds the list with a loading/"show
 * more" footer and starts the first load. onResume reloads from page 1 when
 * ActivityUtil.checkDataExpired judges updateTimestamp stale. UpdateMessagesTask shares page and
 * updateTimestamp with the activity: it fetches on a worker thread, then appends results, clears
 * the stored unread flag and cancels a notification. Tapping a conversation opens
 * MessagesViewActivity for a result, and onActivityResult then removes that conversation or zeroes
 * its unread count.
 */
package com.taldenix.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.MessageListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.NotificationUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.MessageForList;
import com.taldenix.android.nativeapp.model.MessagesList;

public class MessagesActivity extends BaseTaldenixActivity{

	private final Logger logger = Logger.getInstance(getClass());

	private ExitReceiver signOutReceiver;

	private ListView messagesListView;
	private View loadingView;
	private ImageView topLeftImage;
	private TextView topMainTitle;
	private View noResultView;
	private Button showMoreButton;

	private MessageListAdapter messagesListAdapter;

	private AsyncTask<Void, Void, MessagesList> updateMessagesTask;

	private int page;
	/**
	 * Set when the activity is created and after each successful load; onResume compares against
	 * it to decide on a reload.
	 */
	private long updateTimestamp;
	/**
	 * Taken from the "from_left_nav" extra; it changes the top-left icon, the back behaviour and
	 * the top-left button behaviour.
	 */
	private boolean isFromLeftNav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.messages_list);
		topLeftImage = (ImageView)findViewById(R.id.main_top_btn_left);
		topMainTitle = (TextView)findViewById(R.id.main_top_title);
		topMainTitle.setText(getResources().getString(R.string.text_private_message));
		
		messagesListView = (ListView)findViewById(R.id.messages_list);
		noResultView = findViewById(R.id.no_message);
		
		View loadingLayout = LayoutInflater.from(this).inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button)loadingLayout.findViewById(R.id.button_show_more);

		messagesListAdapter = new MessageListAdapter(this);

		// Not selectable, so taps on the footer never reach the item click listener.
		messagesListView.addFooterView(loadingLayout, null, false);
		messagesListView.setAdapter(messagesListAdapter);
		messagesListView.setSmoothScrollbarEnabled(true);
		
		isFromLeftNav = getIntent().getBooleanExtra("from_left_nav", false);
		if(isFromLeftNav){
			topLeftImage.setImageResource(R.drawable.img_top_left_nav);
		}

		messagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MessageForList messageForView = (MessageForList)messagesListAdapter.getItem(position);
				Intent intent = new Intent(MessagesActivity.this, MessagesViewActivity.class);
				intent.putExtra("uid", messageForView.getPeer().getId());
				intent.putExtra("user", messageForView.getPeer());
				// The conversation's peer id and user go to the viewer, and its outcome comes back
				// through onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreMessages();
			}
		});
		
		// Stamped before the first load, so the check in onResume right after onCreate measures
		// staleness from this moment.
		updateTimestamp = System.currentTimeMillis();

		doUpdateMessages();

		initSlidingMenu(this.getClass().getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stale list is reloaded from page 1; doUpdateMessages ignores the call while a load is
		// already running.
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateMessages();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	private void doUpdateMessages() {
		if (!ActivityUtil.checkTask(updateMessagesTask)) {
			page = 1;
			updateMessagesTask = new UpdateMessagesTask().execute();
		}
	}

	private void doMoreMessages() {
		if (!ActivityUtil.checkTask(updateMessagesTask)) {
			page++;
			updateMessagesTask = new UpdateMessagesTask().execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
		messagesListAdapter.removeObserver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The screen is left only when toggleShowingMenu(true) returns false; either way the
			// key is reported as handled.
			if(!toggleShowingMenu(true)){
				// When opened from the side menu, the feed screen is started before this one
				// finishes.
				if(isFromLeftNav){
					Intent intent = new Intent(MessagesActivity.this, FeedActivityNew.class);
					startActivity(intent);
				}
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = false;
		// this.menu is the base class's sliding menu, not the options menu parameter. While it is
		// showing, returning false suppresses the options menu.
		if(!this.menu.isMenuShowing()){
			menu.add(Menu.NONE, 2001, Menu.NONE, R.string.text_refresh)
					.setIcon(R.drawable.ic_menu_refresh);
			ret = super.onCreateOptionsMenu(menu);
		}
		return ret;
	}	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			// Refresh restarts at page 1, so the list is cleared and loaded again.
			doUpdateMessages();
			ret = true;
			break;
		default:
			ret = super.onMenuItemSelected(featureId, item);
			break;
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is read without a null check, so a viewer that returns RESULT_OK must also send an
		// Intent.
		if (resultCode == RESULT_OK) {

			String id = data.getStringExtra("uid");
			boolean isDeleted = data.getBooleanExtra("is_deleted", false);

			if (isDeleted) {
				// 如果对话信息已经删除，则删除列表中对应的消息
				if (!TextUtils.isEmpty(id)) {
					// Each conversation's peer id is compared with the returned "uid".
					for(int i = 0; i < messagesListAdapter.getCount(); i++) {
						if (id.equals(messagesListAdapter.getItem(i).getPeer().getId())) {
							messagesListAdapter.remove(i);
							messagesListAdapter.notifyDataSetChanged();
						}
					}
				}
			} else {
				// 如果查看了消息，则将未读数设置为0
				if (!TextUtils.isEmpty(id)) {
					for(int i = 0; i < messagesListAdapter.getCount(); i++) {
						if (id.equals(messagesListAdapter.getItem(i).getPeer().getId())) {
							messagesListAdapter.getItem(i).setUnreadCount(0);
							messagesListAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			// The OK result is passed on to whatever started this screen, but only after the
			// viewer itself returned OK.
			setResult(RESULT_OK);
		}
	}
	
	public void onTopBarClick(View v) {
		switch (v.getId()) {
		// Only the left top-bar area is handled. From the side menu it toggles the menu; otherwise
		// it acts like the back key.
		case R.id.left_layout:
			if(isFromLeftNav){
				toggleMenu();
			} else {
				if(!toggleShowingMenu(true)){
					if(isFromLeftNav){
						Intent intent = new Intent(MessagesActivity.this, FeedActivityNew.class);
						startActivity(intent);
					}
					finish();
				}
			}			
			break;
		default:
			break;			
		}
	}
	
	
	public class UpdateMessagesTask extends AsyncTask<Void, Void, MessagesList> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Page 1 means a fresh load, so the old conversations are cleared first.
			if (page == 1) {
				messagesListAdapter.clear();
				messagesListAdapter.notifyDataSetChanged();
			}

			messagesListView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			// The empty-state view is hidden during every load and shown again only if page 1
			// comes back empty.
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected MessagesList doInBackground(Void... params) {
			MessagesList result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(MessagesActivity.this);
				// Each request sends the stored authorization and a page size of 10.
				String json = agent.doMessagesList(PrefUtil.getAuthorization(MessagesActivity.this), page, 10);
				logger.d(json);
				result = JsonUtil.toMessagesList(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(MessagesList result) {
			if (response.isSuccess()) {
				// Only a successful load refreshes the timestamp, so after a failure the next
				// onResume can still treat the data as stale.
				updateTimestamp = System.currentTimeMillis();
				PrefUtil.saveNotificationUnreadPmExistState(MessagesActivity.this, false);
				
				// Only an empty first page shows the empty view. An empty later page adds nothing
				// and just sets the button from the has-more flag.
				if (result.getMessages().size() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					messagesListAdapter.addAll(result.getMessages());
					messagesListAdapter.notifyDataSetChanged();
					if (!result.isHasMore()) {
						showMoreButton.setVisibility(View.GONE);
					} else {
						showMoreButton.setVisibility(View.VISIBLE);
					}
				}
				// This runs after every successful load, including one that returns no
				// conversations.
				NotificationUtil.cancel(MessagesActivity.this, 1004);
			} else {
				ActivityUtil.handleResponse(MessagesActivity.this, response);
				// For example, if page 2 fails, page goes back to 1 and the button reappears, so
				// the next tap asks for page 2 again.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}
			loadingView.setVisibility(View.GONE);
		}
	}

}
