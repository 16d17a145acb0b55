/*
 * Shows the users who recently checked in at one venue, split into two tabs with separate
 * adapters: type 1 loads the "sns_friend" list and type 2 the "not_friend" list. Both lists start
 * from serializable intent extras, and later pages come from UpdateCheckInUsersTask, which asks
 * APIAgent for ten items per page. The type field picks the visible tab and routes setupList. Each
 * tab keeps its own page number, show-more flag and last-load timestamp, because the footer's
 * loading view and show-more button, and the no-result view, are shared. A tab that
 * ActivityUtil.checkDataExpired reports as expired is reloaded from page 1 on tab switch or
 * resume.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taldenix.android.adapter.UserListVenueAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.NewestTimeline;
import com.taldenix.android.nativeapp.model.StatusesList;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.usersummary.UserSummaryUtil;
import com.tendcloud.tenddata.TCAgent;

public class VenueRecentStrangersActivity extends Activity {
	
	private final Logger logger = Logger.getInstance(this.getClass());

	private ListView userListView;

	private Button showMoreButton;

	private View bottomLayout;

	private View noResultView;

	private View loadingView;

	private Button btnSnsFriend;

	private Button btnNotFriend;

	/**
	 * Holds the last started load for either tab; doUpdateCheckInUsers and doMoreCheckInUsers pass
	 * it to ActivityUtil.checkTask and start a new task only when that returns false.
	 */
	private AsyncTask<Void, Void, StatusesList> updateCheckInUsersTask;

	private String venueId;

	private UserListVenueAdapter snsFriendAdapter;

	private UserListVenueAdapter notFriendAdapter;

	private Venue venue;

	/**
	 * Time of each tab's last completed load in System.currentTimeMillis units;
	 * ActivityUtil.checkDataExpired decides from it whether switching to or resuming that tab
	 * reloads it.
	 */
	private long updateTimestampSnsFriend;

	private long updateTimestampNotFriend;

	/**
	 * 1 while the sns_friend tab is shown, 2 for the not_friend tab; setupList and onPreExecute
	 * read it to pick which adapter, page and flag to touch.
	 */
	private int type;

	/**
	 * 1 when that tab's last page reported more items, else 0; kept per tab because the single
	 * show-more button is re-shown from it when switching tabs.
	 */
	private int flagShowMoreSnsFriend = 0;

	private int flagShowMoreNotFriend = 0;

	/**
	 * Last page requested per tab, starting at 1; at page 1 the adapter is cleared before loading
	 * and an empty result shows the no-result view.
	 */
	private int pageSnsFriend = 1;

	private int pageNotFriend = 1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_recent_stranger);
		userListView = (ListView)findViewById(R.id.list_view_tips_discover);
		btnSnsFriend = (Button)findViewById(R.id.sns_friend_button);
		btnNotFriend = (Button)findViewById(R.id.not_friend_button);
		bottomLayout = findViewById(R.id.layout_bottom);

		LayoutInflater layoutInflater =  LayoutInflater.from(this);

		noResultView = findViewById(R.id.layout_no_result);
		// The loading view and show-more button live in one inflated footer, added with
		// isSelectable false so tapping it does not reach the item listener, and added before any
		// adapter is set.
		View layout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = layout.findViewById(R.id.view_loading);
		showMoreButton = (Button)layout.findViewById(R.id.button_show_more);
		userListView.addFooterView(layout, null, false);

		venueId = getIntent().getStringExtra("guid");
		venue = (Venue) getIntent().getSerializableExtra("venue");
		snsFriendAdapter = new UserListVenueAdapter(this);
		notFriendAdapter = new UserListVenueAdapter(this);
		
		snsFriendAdapter.setVenue(venue);
		notFriendAdapter.setVenue(venue);
		snsFriendAdapter.setNeedDetail(false);
		notFriendAdapter.setNeedDetail(false);
		
		userListView.setSmoothScrollbarEnabled(true);

		StatusesList recSFL = (StatusesList) getIntent().getSerializableExtra("venue_recent_sns_friend");
		StatusesList recNFL = (StatusesList) getIntent().getSerializableExtra("venue_recent_not_friend");

		//if one list is null,just display another list.
		if(recSFL==null || recNFL==null){
			bottomLayout.setVisibility(View.GONE);
		}

		// Intent lists count as freshly loaded, so the onResume that follows creation does not
		// refetch them unless checkDataExpired already says so.
		updateTimestampSnsFriend = System.currentTimeMillis();
		updateTimestampNotFriend = System.currentTimeMillis();

		//show SnsFriendlist firstly
		if(recSFL!=null){
			userListView.setAdapter(snsFriendAdapter);
			// type must be set before setupList, which uses it to choose the adapter.
			type = 1;
			setButtonFocus(1);
			setupList(recSFL);

			if(recNFL!=null){
				// The hidden tab is filled now, but its no-result view is only set when the user
				// switches to it, and its page stays 1.
				notFriendAdapter.addAll(recNFL.getItems());
				notFriendAdapter.notifyDataSetChanged();

				if(recNFL.isHasMore()){
					flagShowMoreNotFriend = 1;
				}
				else{
					flagShowMoreNotFriend = 0;
				}

			}

		}//if only not friendlist exists
		else{
			userListView.setAdapter(notFriendAdapter);
			type = 2;
			setButtonFocus(2);
			setupList(recNFL);
		}

		//set item click listener
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String _userId = "";
				User _user = null;
				// Only rows tagged with a NewestTimeline open a profile; any other tag leaves the
				// id empty and the click does nothing.
				if(view.getTag() instanceof NewestTimeline) {
					NewestTimeline _newestTimeline = (NewestTimeline)view.getTag();
					_user = _newestTimeline.getUser();
					_userId = _newestTimeline.getUser().getId();
				}
				if(!TextUtils.isEmpty(_userId)){
					UserSummaryUtil.jumpToUserSummaryPage(VenueRecentStrangersActivity.this, _userId,_user, null, false,0,null);
				}
			}

		});

		//show more listener
		showMoreButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doMoreCheckInUsers();
			}

		});

		//click sns_friend tab button
		btnSnsFriend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(type != 1)
				{
					type = 1;
					setButtonFocus(1);

					// An expired tab is reloaded from page 1, which clears its adapter; otherwise
					// the cached rows are shown and the shared views are restored from this tab's
					// count and flag.
					if((ActivityUtil.checkDataExpired(updateTimestampSnsFriend)))
					{
						userListView.setAdapter(snsFriendAdapter);
						doUpdateCheckInUsers();
					}
					else{

						userListView.setAdapter(snsFriendAdapter);
						if(snsFriendAdapter.getCount()!=0){
							noResultView.setVisibility(View.GONE);
						}
						else{
							noResultView.setVisibility(View.VISIBLE);
						}
						if(flagShowMoreSnsFriend==0){
							showMoreButton.setVisibility(View.GONE);
						}
						else{
							showMoreButton.setVisibility(View.VISIBLE);
						}			

					}

				}
			}

		});//end btnSnsFriend click

		//click not_friend button
		btnNotFriend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(type != 2)
				{
					type = 2;
					setButtonFocus(2);

					// Mirrors the sns_friend handler with the not_friend adapter, timestamp and
					// flag.
					if((ActivityUtil.checkDataExpired(updateTimestampNotFriend)))
					{
						userListView.setAdapter(notFriendAdapter);
						doUpdateCheckInUsers();
					}
					else{

						userListView.setAdapter(notFriendAdapter);
						if(notFriendAdapter.getCount()!=0){
							noResultView.setVisibility(View.GONE);
						}
						else{
							noResultView.setVisibility(View.VISIBLE);
						}

						if(flagShowMoreNotFriend==0){
							showMoreButton.setVisibility(View.GONE);
						}
						else{
							showMoreButton.setVisibility(View.VISIBLE);
						}									

					}

				}
			}

		});//end btnNotFriend click

	}


	@Override
	protected void onResume() {
		super.onResume();

		TCAgent.onResume(this);

		// Checks only the visible tab; the hidden one is checked when the user switches to it.
		if(type == 1) {
			if((ActivityUtil.checkDataExpired(updateTimestampSnsFriend))) {
				doUpdateCheckInUsers();
			}
		} else if(type == 2) {
			if((ActivityUtil.checkDataExpired(updateTimestampNotFriend))) {
				doUpdateCheckInUsers();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both adapters are released, not only the shown one.
		snsFriendAdapter.removeObserver();
		notFriendAdapter.removeObserver();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		switch(item.getItemId()) {
		// Refresh reloads only the current tab, starting again at page 1.
		case MenuItemId.REFRESH:
			doUpdateCheckInUsers();
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	private void doUpdateCheckInUsers() {
		// The page is reset before execute so onPreExecute sees page 1 and clears the adapter,
		// making the reload replace rows instead of appending them.
		if(!(ActivityUtil.checkTask(updateCheckInUsersTask))) {
			if(type == 1)
			{
				pageSnsFriend = 1;
			}
			else if(type == 2)
			{
				pageNotFriend = 1;
			}

			updateCheckInUsersTask = new UpdateCheckInUsersTask().execute(new Void[0]);
		}
	}

	private void doMoreCheckInUsers() {
		if(!(ActivityUtil.checkTask(updateCheckInUsersTask))) {
			if(type == 1)
			{
				// The page is raised before the task starts, and onPostExecute lowers it again on
				// failure, so a failed page 2 leaves the counter at 1 and the next tap asks for
				// page 2 again.
				pageSnsFriend += 1;		
			}
			else if(type == 2)
			{
				pageNotFriend += 1;
			}

			updateCheckInUsersTask = new UpdateCheckInUsersTask().execute(new Void[0]);
		}		
	}

	/**
	 * Appends one loaded page to the adapter chosen by type and stamps that tab's load time. An
	 * empty page-1 result shows the no-result view and leaves the show-more button hidden as
	 * onPreExecute set it; otherwise hasMore sets both the button and the tab's flag. Example:
	 * page 2 with 0 items and hasMore false hides the button and sets the flag to 0 without
	 * showing no-result.
	 */
	private void setupList(StatusesList list) {
		loadingView.setVisibility(View.GONE);

		if(type==1){
			snsFriendAdapter.addAll(list.getItems());
			snsFriendAdapter.notifyDataSetChanged();

			updateTimestampSnsFriend = System.currentTimeMillis();

			if(list.getNumItems() == 0 && pageSnsFriend == 1) {
				noResultView.setVisibility(View.VISIBLE);
			} else {
				if(list.isHasMore()) {
					showMoreButton.setVisibility(View.VISIBLE);
					flagShowMoreSnsFriend = 1;
				} else {
					showMoreButton.setVisibility(View.GONE);
					flagShowMoreSnsFriend = 0;
				}
			}
		}
		else if(type==2){
			notFriendAdapter.addAll(list.getItems());
			notFriendAdapter.notifyDataSetChanged();

			updateTimestampNotFriend = System.currentTimeMillis();

			if(list.getNumItems() == 0 && pageNotFriend == 1) {
				noResultView.setVisibility(View.VISIBLE);
			} else {
				if(list.isHasMore()) {
					showMoreButton.setVisibility(View.VISIBLE);
					flagShowMoreNotFriend = 1;
				} else {
					showMoreButton.setVisibility(View.GONE);
					flagShowMoreNotFriend = 0;
				}
			}
		}

	}

	/**
	 * Highlights tab 1 or 2 by swapping background drawables; text colors are opaque ARGB, white
	 * for the chosen tab and grey for the other, and any other index changes nothing.
	 */
	private void setButtonFocus(int index){
		switch(index){
		case 1:
			btnSnsFriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_black_tab_bottom_onfocus));
			btnSnsFriend.setTextColor(0xffffffff);
			btnNotFriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_black_tab_bottom_default));
			btnNotFriend.setTextColor(0xff959595);
			break;
		case 2:
			btnSnsFriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_black_tab_bottom_default));
			btnSnsFriend.setTextColor(0xff959595);
			btnNotFriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_black_tab_bottom_onfocus));
			btnNotFriend.setTextColor(0xffffffff);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Works on the visible tab's adapter only.
		UserListVenueAdapter adapter = null;
		if(type==1)
			adapter = snsFriendAdapter;
		if(type==2)
			adapter = notFriendAdapter;

		switch (resultCode) {
		case RESULT_OK:

			// Copies the comment count, like count and like state returned for post pid onto the
			// matching row and redraws; the loop returns at the first row whose id matches, so the
			// full refresh below runs only when pid is empty or matches no row.
			if(requestCode == RequestCodeId.COMMENT_NOREFRESH) {
				String pid 		= data.getStringExtra("pid");
				int commentcount= data.getIntExtra("commentcount", 0);
				int likecount 	= data.getIntExtra("like_count", 0);
				boolean isLike 	= data.getBooleanExtra("islike", false);

				if(!TextUtils.isEmpty(pid)) {
					for(int i = 0; i < adapter.getCount(); i++)
					{
						if(adapter.getItem(i) instanceof NewestTimeline) {

							NewestTimeline e = (NewestTimeline)(adapter.getItem(i));

							if(e.getId().equals(pid)) {
								e.setNumComments(commentcount);
								e.setNumLikes(likecount);
								e.setLike(isLike);

								adapter.notifyDataSetChanged();
								return;
							}
						}
					}

				}
				// 如果查不到，刷新整个列表
				doUpdateCheckInUsers();
			}

			break;
		// Any result code other than RESULT_OK just redraws the visible list.
		default:
			adapter.notifyDataSetChanged();
		}		

	}

	/**
	 * Loads one page for the tab that was visible when the task was created. onPreExecute and
	 * onPostExecute run on the main thread and touch the shared views; doInBackground only calls
	 * the API and records the outcome in response for onPostExecute.
	 */
	private class UpdateCheckInUsersTask extends AsyncTask<Void, Void, StatusesList> {

		private ResponseMessage response;

		/**
		 * Captured at construction because the user may switch tabs while the request runs, so
		 * type may differ by the time onPostExecute runs.
		 */
		private final int taskType = type;

		@Override
		protected void onPreExecute() {

			// type still equals taskType here, since onPreExecute runs during execute() on the
			// main thread.
			if(type==1)
			{
				if(pageSnsFriend == 1) {
					snsFriendAdapter.clear();
					snsFriendAdapter.notifyDataSetChanged();
				}				
				// The flag drops to 0 while loading, so switching away and back mid-load keeps the
				// show-more button hidden for this tab.
				flagShowMoreSnsFriend = 0;
			}
			else if(type==2)
			{
				if(pageNotFriend == 1) {
					notFriendAdapter.clear();
					notFriendAdapter.notifyDataSetChanged();
				}
				flagShowMoreNotFriend = 0;
			}

			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected StatusesList doInBackground(Void... args) {

			StatusesList result = null;
			try {

				APIAgent agent = ActivityUtil.getAgent(VenueRecentStrangersActivity.this);
				if(taskType==1){
					// Asks for the venue's check-in statuses filtered by friend relation, ten per
					// page at the tab's current page.
					result = JsonUtil.toStatusesListInParams(
							agent.doStatusesList(PrefUtil.getAuthorization(VenueRecentStrangersActivity.this),
									venueId,"checkin","sns_friend",pageSnsFriend,10, 0));
				}
				else if(taskType==2){
					result = JsonUtil.toStatusesListInParams(
							agent.doStatusesList(PrefUtil.getAuthorization(VenueRecentStrangersActivity.this),
									venueId,"checkin","not_friend", pageNotFriend, 10, 0));

				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch(Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(StatusesList result) {
			if(response.isSuccess()) {
				// setupList reads type to choose its adapter, so type is set to taskType for the
				// call and then restored. If the user switched tabs meanwhile, setupList has just
				// set the shared no-result view and show-more button for the hidden tab, so they
				// are reset from the shown tab's count and flag.
				int shownType = type;
				type = taskType;
				setupList(result);
				type = shownType;
				if(taskType != shownType) {
					UserListVenueAdapter shown = (shownType == 1) ? snsFriendAdapter : notFriendAdapter;
					int shownFlag = (shownType == 1) ? flagShowMoreSnsFriend : flagShowMoreNotFriend;
					noResultView.setVisibility(shown.getCount() == 0 ? View.VISIBLE : View.GONE);
					showMoreButton.setVisibility(shownFlag == 1 ? View.VISIBLE : View.GONE);
				}
			} else {
				// On failure a later page is rolled back: the page number drops by one and the
				// flag returns to 1 so the same page can be retried, with the button shown only if
				// that tab is visible. A failed page-1 load restores nothing, leaving the already
				// cleared adapter empty.
				ActivityUtil.handleResponse(VenueRecentStrangersActivity.this, response);
				if(taskType==1){
					if(pageSnsFriend > 1) {
						flagShowMoreSnsFriend = 1;
						if(type == taskType) showMoreButton.setVisibility(View.VISIBLE);
						pageSnsFriend -= 1;
					}
				}
				else if(taskType==2)
				{
					if(pageNotFriend > 1) {
						flagShowMoreNotFriend = 1;
						if(type == taskType) showMoreButton.setVisibility(View.VISIBLE);
						pageNotFriend -= 1;
					}
				}
			}
			// Hidden on both outcomes so a failed request does not leave the loading view shown.
			loadingView.setVisibility(View.GONE);
		}
	}

}
