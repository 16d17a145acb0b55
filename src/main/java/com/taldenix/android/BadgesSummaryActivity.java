/*
 * Lists a user's badge groups. UpdateBadgesSummaryTask fetches the summary, and setBadgesList
 * flattens it into one title row per group, with a total count, followed by that group's child
 * rows. Tapping a row opens BadgesActivity for that group. A reload runs on the refresh menu item,
 * and in onResume when ActivityUtil.checkDataExpired reports that updateTimestamp is stale. A
 * managed loading dialog covers each load. When launched with "from_left_nav", the top-left button
 * toggles the sliding menu and back returns to FeedActivityNew.
 */
package com.taldenix.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.BadgesSummaryAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.model.BadgesSummary;
import com.taldenix.android.nativeapp.model.BadgesSummaryChildren;
import com.taldenix.android.nativeapp.model.User;

import java.util.List;

public class BadgesSummaryActivity extends BaseTaldenixActivity {
	/**
	 * Item id for the refresh menu entry and dialog id for the loading dialog; only
	 * onMenuItemSelected and onCreateDialog match on them.
	 */
	private static final int MENU_ITEM_REFRESH = 2001;
	private static final int DIALOG_LOADING = 1001;
	
	private final Logger logger = Logger.getInstance(getClass());
	
	private ListView badgesSummaryList;
	private TextView userBadgesHeaderText;
	private User user;
	private boolean isFromLeftNav;
	
	private BadgesSummaryAdapter badgesSummaryAdapter;
	
	/**
	 * Time of the last successful load, or of onCreate before one completes; onResume passes it to
	 * ActivityUtil.checkDataExpired.
	 */
	private long updateTimestamp;
	
	private AsyncTask<Void, Void, List<BadgesSummary>> updateBadgesSummaryTask;
	
	private ExitReceiver signOutReceiver;

	private View topLeftView;
	private ImageView topLeftImage;
	private ImageView deviderBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
		setContentView(R.layout.badges_summary);
		topLeftView = findViewById(R.id.left_layout);
		topLeftImage = (ImageView) findViewById(R.id.main_top_btn_left);
		deviderBack = (ImageView) findViewById(R.id.main_top_devider_left);
		userBadgesHeaderText = (TextView) findViewById(R.id.text_user_badges_header);
		badgesSummaryList = (ListView) findViewById(R.id.list_view_badges_summary);

		user = (User) getIntent().getSerializableExtra("user");
		isFromLeftNav = getIntent().getBooleanExtra("from_left_nav", false);
		// The top-left button and its divider are shown only in left-nav mode, and onTopBarClick
		// checks the same flag before toggling the menu.
		if(isFromLeftNav){
			topLeftView.setVisibility(View.VISIBLE);
			topLeftImage.setImageResource(R.drawable.img_top_left_nav);
			deviderBack.setVisibility(View.VISIBLE);
		}
		userBadgesHeaderText.setText(getString(R.string.text_whose_what, DataUtil.getAlternativeString(user.getNick(), user.getName()), getString(R.string.taldenix_badge)));
		
		badgesSummaryAdapter = new BadgesSummaryAdapter(this);
		badgesSummaryList.setAdapter(badgesSummaryAdapter);
		badgesSummaryList.setSmoothScrollbarEnabled(true);
		badgesSummaryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the child group's id, count and name, plus the user, as the extras that
				// BadgesActivity reads in its onCreate.
				BadgesSummaryChildren bsc = (BadgesSummaryChildren) badgesSummaryAdapter.getItem(position);
				Intent intent = new Intent(BadgesSummaryActivity.this, BadgesActivity.class);
				intent.putExtra("badges_id", bsc.getId());
				intent.putExtra("user", user);
				intent.putExtra("badges_got", bsc.getNumBadgesGot());
				intent.putExtra("badges_name", bsc.getName());
				startActivity(intent);
			}
		});
		
		// Stamped before the first load so the onResume that follows onCreate has a time to
		// compare against.
		updateTimestamp = System.currentTimeMillis();
		
		doUpdateBadgesSummary();
		initSlidingMenu(this.getClass().getName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows that may have changed while another screen was in front, even when no
		// reload is due.
		badgesSummaryAdapter.notifyDataSetChanged();
		
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateBadgesSummary();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		badgesSummaryAdapter.removeObserver();
		unregisterReceiver(signOutReceiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		// this.menu is the sliding menu held by the base class, not the options menu parameter;
		// while it is showing no refresh item is added, and returning false suppresses the options
		// menu.
		if (!this.menu.isMenuShowing()) {
			menu.add(0, MENU_ITEM_REFRESH, 0, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
			result = super.onCreateOptionsMenu(menu);
		} else {
			result = false;
		}
		return result;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case MENU_ITEM_REFRESH:
			doUpdateBadgesSummary();
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	/**
	 * At most one summary load runs at a time; refresh requests made during a load are dropped.
	 */
	private void doUpdateBadgesSummary() {
		if (!ActivityUtil.checkTask(updateBadgesSummaryTask)) {
			updateBadgesSummaryTask = new UpdateBadgesSummaryTask().execute();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_LOADING:
			result = DialogFactory.createLoadingDialog(this);
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back first asks toggleShowingMenu(true) to close the sliding menu; only when that
			// returns false does the screen finish, after reopening the feed in left-nav mode. The
			// back key is reported as handled in both cases.
			if (!toggleShowingMenu(true)) {
				if(isFromLeftNav){
					Intent intent = new Intent(this, FeedActivityNew.class);
					startActivity(intent);
				}
				this.finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Rebuilds the list from scratch: each group adds a two-element title of heading and total,
	 * then its children. For example, children with 2, 0 and 3 badges give the total "5". The
	 * layout_header view is shown only when the adapter reports zero items.
	 */
	private void setBadgesList(List<BadgesSummary> result) {
		badgesSummaryAdapter.clear();
		badgesSummaryAdapter.notifyDataSetChanged();
		for(int i=0; i<result.size(); i++){
			BadgesSummary bs = (BadgesSummary) result.get(i);
			String [] s= {getString(R.string.text_whose_what, DataUtil.getAlternativeString(user.getNick(), user.getName()), bs.getName()), "0"};
			int got = 0;
			List<BadgesSummaryChildren> bscList = bs.getBscList();
			for(int j=0; j< bscList.size(); j++){
				got = got + ((BadgesSummaryChildren) bscList.get(j)).getNumBadgesGot();
			}
			s[1] = String.valueOf(got);
			badgesSummaryAdapter.addTitle(s);
			badgesSummaryAdapter.addAll(bscList);
		}
		View noBadgeLayout = findViewById(R.id.layout_header);
		if(badgesSummaryAdapter.getCount() == 0){
			noBadgeLayout.setVisibility(View.VISIBLE);
		}else{
			noBadgeLayout.setVisibility(View.GONE);
		}
		badgesSummaryAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The managed dialog is removed before the base class saves state, so the loading dialog
		// is not recreated after a configuration change.
		removeDialog(DIALOG_LOADING);
		super.onSaveInstanceState(outState);
	}
	
	public void onTopBarClick(View v) {
    	switch(v.getId()) {
    	case R.id.left_layout:
    		// The top-left button toggles the sliding menu only in left-nav mode while the button
    		// is visible.
    		if (isFromLeftNav && topLeftView.getVisibility() == View.VISIBLE) {
				toggleMenu();
			}
    		break;
    	default:
    		break;
    	}
    }
	
	private class UpdateBadgesSummaryTask extends AsyncTask<Void, Void, List<BadgesSummary>> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_LOADING);
			// Cleared and notified here. setBadgesList clears again and notifies on success.
			badgesSummaryAdapter.clear();
			badgesSummaryAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<BadgesSummary> doInBackground(Void... params) {
			List<BadgesSummary> result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(BadgesSummaryActivity.this);
				String json = agent.doBagdesSummary(PrefUtil.getAuthorization(BadgesSummaryActivity.this), user.getId());
				logger.d(json);
				result = JsonUtil.toBadgesSummaryList(json);
				// The success response is set only after the JSON has parsed; any exception leaves
				// a null result and an error response.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception ex) {
				response = ResponseMessage.getErrorResponseMessage(ex);
				logger.e(ex.getMessage(), ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<BadgesSummary> result) {
			if (response.isSuccess()) {
				// Only a successful load refreshes the timestamp, so after a failure a later
				// onResume can retry once the data counts as expired.
				updateTimestamp = System.currentTimeMillis();
				setBadgesList(result);
			} else {
				ActivityUtil.handleResponse(BadgesSummaryActivity.this, response);
			}
			// The dialog is removed on both paths, so a failed load also clears the spinner.
			removeDialog(DIALOG_LOADING);
		}
	}
}
