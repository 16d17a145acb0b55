/*
 * Shows a paged list of venues where the user passed in the "user" intent extra holds mayorship,
 * with a footer that holds a loading spinner and a "show more" button. onCreate builds the list
 * and footer, then starts the first page load; each later button tap asks for the next page.
 * UpdateMayorsTask fetches and parses the page on a worker thread and, back on the UI thread,
 * appends the mayors, sets the button's visibility from the has-more flag and puts the total in
 * the header. The activity and the task share the page field, and page 1 means the list is cleared
 * first.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.MayorsAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Mayor;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserMayors;
import com.tendcloud.tenddata.TCAgent;

public class MayorsActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());

	private ExitReceiver signOutReceiver;

	private ListView mayorsListView;
	private View loadingView;
	private Button showMoreButton;
	private TextView userMayorsHeaderText;

	private MayorsAdapter mayorsAdapter;

	
	private String userId;
	private String displayName;
	
	private int page;
	
	private AsyncTask<Void, Void, UserMayors> updateMayorsTask;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered once here and unregistered in onDestroy, so the two calls
		// must stay paired.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.mayors);
		
		userMayorsHeaderText = (TextView) findViewById(R.id.text_user_mayors_header);

		mayorsListView = (ListView)findViewById(R.id.list_view_mayors);
		
		View loadingLayout = LayoutInflater.from(this).inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button)loadingLayout.findViewById(R.id.button_show_more);
		// The footer is not selectable, so taps on the spinner or button area never reach the item
		// click listener.
		mayorsListView.addFooterView(loadingLayout, null, false);
		
		// The activity needs a Serializable "user" extra; without it user is null and the next
		// line throws.
		User user = (User)getIntent().getSerializableExtra("user");
		userId = user.getId();
		displayName = DataUtil.getAlternativeString(user.getNick(), user.getName());
		// The header shows a total of 0 until the first successful response replaces it with the
		// server's total.
		userMayorsHeaderText.setText(getString(R.string.content_user_mayors_header, displayName, 0));

		mayorsAdapter = new MayorsAdapter(this);

		mayorsListView.setAdapter(mayorsAdapter);
		mayorsListView.setSmoothScrollbarEnabled(true);

		mayorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Mayor mayor = (Mayor)mayorsAdapter.getItem(position);
				// Entries with an empty venue name are listed but do not open a venue summary.
				if (!TextUtils.isEmpty(mayor.getName())) {
					Intent intent = new Intent(MayorsActivity.this, VenueSummaryActivity.class);
					intent.putExtra("guid", mayor.getGuid());
					intent.putExtra("venue_name", mayor.getName());
					intent.putExtra("venue_address", mayor.getAddr());
					startActivity(intent);
				}

			}
		});
		
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreMayors();
			}
		});

		doUpdateMayors();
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
		unregisterReceiver(signOutReceiver);
		mayorsAdapter.removeObserver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always finishes the activity and reports the event as handled.
		boolean ret = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void doUpdateMayors() {
		// A new request starts only when ActivityUtil.checkTask returns false for the current
		// task, so taps during a load are ignored.
		if (!ActivityUtil.checkTask(updateMayorsTask)) {
			// Resetting to page 1 makes onPreExecute clear the old entries before the reload.
			page = 1;
			updateMayorsTask = new UpdateMayorsTask().execute();
		}
	}

	private void doMoreMayors() {
		if (!ActivityUtil.checkTask(updateMayorsTask)) {
			// The page is advanced before the request; a failed request here steps it back.
			page++;
			updateMayorsTask = new UpdateMayorsTask().execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed loading dialog before the state is saved keeps it from being
		// restored with the activity.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	// -------------------------------------------------- inner class

	private class UpdateMayorsTask extends AsyncTask<Void, Void, UserMayors> {

		/**
		 * Written on the worker thread in doInBackground and read on the UI thread in
		 * onPostExecute, which AsyncTask runs afterwards.
		 */
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			if (page == 1) {
				mayorsAdapter.clear();
				mayorsAdapter.notifyDataSetChanged();
			}
			loadingView.setVisibility(View.VISIBLE);
			// The button stays hidden while a request runs and reappears only from onPostExecute.
			showMoreButton.setVisibility(View.GONE);
		}

		protected UserMayors doInBackground(Void... objects) {
			UserMayors result = null;
				try {
					APIAgent agent = ActivityUtil.getAgent(MayorsActivity.this);
					String json = agent.doUsersMayors(userId, page);
					logger.d(json);
					result = JsonUtil.toUserMayors(json);
					// Success is recorded only after parsing finishes; any exception from the call
					// or the parse leaves result null and records an error instead.
					response = ResponseMessage.getSuccessResponseMessage();
				} catch (Exception e) {
					response = ResponseMessage.getErrorResponseMessage(e);
					logger.e(e.getMessage(), e);
				}
			return result;
		}

		@Override
		protected void onPostExecute(UserMayors result) {
			if (response.isSuccess()) {
				mayorsAdapter.addAll(result.getMayors());
				mayorsAdapter.notifyDataSetChanged();
				
				if (!result.isHasMore()) {
					showMoreButton.setVisibility(View.GONE);
				} else {
					showMoreButton.setVisibility(View.VISIBLE);
				}
				
				userMayorsHeaderText.setText(getString(R.string.content_user_mayors_header, displayName, result.getTotal()));
				
			} else {
				ActivityUtil.handleResponse(MayorsActivity.this, response);
				// Only later pages are rolled back. For example, if page 3 fails, page returns to
				// 2 and the button shows again, so the next tap asks for page 3 again.
				if (page > 1) {
					page--;
					showMoreButton.setVisibility(View.VISIBLE);
				}
			}
			// The spinner is hidden on both success and failure.
			loadingView.setVisibility(View.GONE);
		}
	}
}
