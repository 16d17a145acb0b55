/*
 * Shows one badge group for a user as a paged grid, using the user, group id, count and group name
 * passed in the intent. doUpdateBadgeList and doMoreBadgeList set the shared page field and start
 * UpdateBadgeListTask, which fetches that page from the API and appends it to the adapter. Page 1
 * clears the grid first, and a failed later page rolls the counter back so the next tap retries
 * it. Tapping a cell opens BadgeShowActivity for that badge. An exit receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.taldenix.android.adapter.BadgesAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.BadgeOrigin;
import com.taldenix.android.nativeapp.model.BadgesListSerial;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.view.UnableScrollBadGridView;
import com.tendcloud.tenddata.TCAgent;

public class BadgesActivity extends Activity {
	private final Logger logger = Logger.getInstance(getClass());
	
	private TextView userBadgesHeaderText;
	private UnableScrollBadGridView badgesGridView;
	private View loadingView;
	private Button showMoreButton;
	
	private User user;
	private int badgesId;
	private int badgesGot;
	private String badgesName;
	/**
	 * One-based index of the page last requested; the two do methods set it before starting the
	 * task, and the task reads it in onPreExecute, doInBackground and onPostExecute.
	 */
	private int page;
	
	private BadgesAdapter badgesAdapter;
	/**
	 * Keeps the latest load so ActivityUtil.checkTask can refuse to start another while this one
	 * is still in progress.
	 */
	private AsyncTask<Void, Void, BadgesListSerial> updateBadgeListTask;
	
	private BadgeOrigin badge;
	
	private ExitReceiver signOutReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
		
		setContentView(R.layout.badges);

		userBadgesHeaderText = (TextView) findViewById(R.id.text_user_badges_header);
		badgesGridView = (UnableScrollBadGridView) findViewById(R.id.grid_view_badges);
		View loadingLayout = findViewById(R.id.layout_loading);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);

		user = (User) getIntent().getSerializableExtra("user");
		badgesId = getIntent().getIntExtra("badges_id", 0);
		badgesGot = getIntent().getIntExtra("badges_got", 0);
		badgesName = getIntent().getStringExtra("badges_name");

		userBadgesHeaderText.setText(getString(R.string.content_user_badges_header, DataUtil.getAlternativeString(user.getNick(), user.getName()), badgesGot, badgesName));

		badgesAdapter = new BadgesAdapter(this);
		badgesGridView.setAdapter(badgesAdapter);
		badgesGridView.setSmoothScrollbarEnabled(true);
		badgesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The badge comes from the cell view's tag, not from the adapter position, so the
				// adapter must tag every cell it returns.
				badge = (BadgeOrigin) view.getTag();
				// Both branches start BadgeShowActivity with the same extras; only "isuserbadge"
				// differs, and it is true when the user has the badge.
				if(badge.getIsGot() == false){
					Intent intent = new Intent(BadgesActivity.this, BadgeShowActivity.class);
					intent.putExtra("isuserbadge", false);
					intent.putExtra("badge_id", badge.getId());
					intent.putExtra("uid", user.getId());
					intent.putExtra("source_name", Source.PROFILE);
					BadgesActivity.this.startActivityForResult(intent, 0);
				}
				else{
					Intent intent = new Intent(BadgesActivity.this, BadgeShowActivity.class);
					intent.putExtra("isuserbadge", true);
					intent.putExtra("badge_id", badge.getId());
					intent.putExtra("uid", user.getId());
					intent.putExtra("source_name", Source.PROFILE);
					BadgesActivity.this.startActivityForResult(intent, 0);
				}
				
			}
			
		});
		showMoreButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doMoreBadgeList();
			}
			
		});
		
		doUpdateBadgeList();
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
		super.onDestroy();
		// Detaches the adapter's observer and the exit receiver that onCreate registered.
		badgesAdapter.removeObserver();
		unregisterReceiver(signOutReceiver);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	/**
	 * Back finishes directly and sets no result for the caller.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Restarts from the first page; while a load is running the call is ignored and page is left
	 * as it is.
	 */
	private void doUpdateBadgeList() {
		if (!ActivityUtil.checkTask(updateBadgeListTask)) {
			page = 1;
			updateBadgeListTask = new UpdateBadgeListTask().execute();
		}
	}
	
	/**
	 * The counter is raised before the task runs so doInBackground asks for the next page: for
	 * example 2 becomes 3, and if that request fails onPostExecute sets it back to 2.
	 */
	private void doMoreBadgeList() {
		if (!ActivityUtil.checkTask(updateBadgeListTask)) {
			page = page + 1;
			updateBadgeListTask = new UpdateBadgeListTask().execute();
		}
	}
	
	private class UpdateBadgeListTask extends AsyncTask<Void, Void, BadgesListSerial> {
		private ResponseMessage response;
		
		@Override
		protected void onPreExecute() {
			// Only a first-page load clears the grid, so a refresh replaces the items while "show
			// more" appends to them.
			if(page == 1){
				badgesAdapter.clear();
				badgesAdapter.notifyDataSetChanged();
			}
			loadingView.setVisibility(View.VISIBLE);
			// The button stays hidden while the spinner shows; onPostExecute decides whether it
			// comes back.
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected BadgesListSerial doInBackground(Void... params) {
			BadgesListSerial result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(BadgesActivity.this);
				String json = agent.doBagdesList(PrefUtil.getAuthorization(BadgesActivity.this), "", badgesId, user.getId(), page, 2, "");
				logger.d(json);
				result = JsonUtil.toBadgesListSerial(json);
				// response is set to success only after parsing succeeds; any network or parse
				// exception gives an error response and a null result.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception ex) {
				response = ResponseMessage.getErrorResponseMessage(ex);
				logger.e(ex.getMessage(), ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(BadgesListSerial result) {
			if (response.isSuccess()) {
				badgesAdapter.addAll(result.getBadgeList());
				badgesAdapter.notifyDataSetChanged();
				
				// The server's has-more flag decides whether another page can be requested.
				if(result.isHasMore()){
					showMoreButton.setVisibility(View.VISIBLE);
				} else {
					showMoreButton.setVisibility(View.GONE);
				}
			} else {
				ActivityUtil.handleResponse(BadgesActivity.this, response);
				// After a failed later page the increment is undone and the button is shown again
				// for a retry; after a failed first page the button stays hidden.
				if (page > 1) {
					page = page - 1;
					showMoreButton.setVisibility(View.VISIBLE);
				}
			}
			loadingView.setVisibility(View.GONE);
		}
	}
}
