/*
 * Shows a venue's photos as a paged list loaded from the API five at a time, and lets the user
 * open a photo's comments or delete one. onCreate reads the venue id and venue from the intent,
 * builds the list with a footer holding a loading view and a show-more button, then starts the
 * first load. Loads are shared through the page, isSort and updateTimestamp fields: page 1 clears
 * the list, and higher pages append to it. Each new update or delete task starts only when
 * ActivityUtil.checkTask reports false for the stored task. Results from the comment screen either
 * patch one item in place or trigger a reload from page 1.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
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
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.VenueAlbumAdapter;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
import com.taldenix.android.nativeapp.action.RefreshVenuePhotosReceiver;
import com.taldenix.android.nativeapp.action.Refreshable;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenuePhoto;
import com.tendcloud.tenddata.TCAgent;

public class VenueAlbumActivity extends Activity implements EventTimeDeleter,
		CommonEventLongClickable, Refreshable {
	private final Logger logger = Logger.getInstance(getClass());

	private Venue venue;
	private String venueId;

	/**
	 * Read from preferences and sent with every photo request; refresh() reads it again so a
	 * changed sort order takes effect on the next reload.
	 */
	private boolean isSort;

	/**
	 * A single handle serves both the first-page reload and show-more, so the two kinds of load
	 * are guarded by the same checkTask call.
	 */
	private AsyncTask<Void, Void, VenuePhoto> updateVenuePhotoTask;
	private AsyncTask<String, Void, String> deleteVenuePhotoTask;
	private View loadingView;
	private Button showMoreButton;
	private View noResultView;

	/**
	 * One-based page number sent in the request. doUpdatePhoto sets it to 1, doMorePhoto
	 * increments it, and a failed load past page 1 steps it back.
	 */
	private int page;
	/**
	 * Time of the last successful load, or of onCreate before the first load. onResume checks it
	 * to decide whether the data is stale.
	 */
	private long updateTimestamp;

	/**
	 * Set on long press and read back through getLongclickCommonEvent by the dialog the parent
	 * activity shows.
	 */
	private CommonEvent longclickTimeline;

	public VenueAlbumAdapter albumListAdapter;

	private BroadcastReceiver refreshReceiver;
	private ListView albumListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.venue_album);
		
	    
		// Must be read before doUpdatePhoto at the end of onCreate, because doInBackground passes
		// it to the API.
		isSort = PrefUtil.getVenueAlbumSortState(this);
		
		// if user accept to refresh the controls in other Activity
		refreshReceiver = new RefreshVenuePhotosReceiver(this);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(refreshReceiver, ActivityUtil
				.getRefreshVenuePhotosIntentFilter());

		Intent intent = getIntent();
		venueId = intent.getStringExtra("guid");
		albumListView = (ListView) findViewById(R.id.list_view_album);
		venue = (Venue) intent.getSerializableExtra("venue");

		LayoutInflater inflater = LayoutInflater.from(this);
		noResultView = findViewById(R.id.layout_no_result);

		// init footer
		View footerView = inflater.inflate(R.layout.loading, null);
		loadingView = footerView.findViewById(R.id.view_loading);
		showMoreButton = (Button) footerView.findViewById(R.id.button_show_more);
		// Passing false as the last argument makes the footer unselectable. On older Android
		// versions, footers also have to be added before setAdapter.
		albumListView.addFooterView(footerView, null, false);

		// init empty text
		TextView noResultText = (TextView) findViewById(R.id.text_no_result);
		noResultText.setText(getString(R.string.content_no_user_photo));

		albumListAdapter = new VenueAlbumAdapter(this);

		albumListView.setAdapter(albumListAdapter);
		albumListView.setSmoothScrollbarEnabled(true);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so position indexes the adapter directly. The footer is
				// not selectable, so a click never reaches it here.
				VenuePhoto.Item timeline = (VenuePhoto.Item) albumListAdapter.getItem(position);

				 Intent intent = new Intent(VenueAlbumActivity.this, 
						 CommentActivity.class);
				 intent.putExtra("common_event", new CommonEvent(timeline, venue));
				 // This request code is the only one onActivityResult acts on, and the result is
				 // passed to doRefreshOnResult.
				 startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
				
			}

		});
		albumListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The event is stored so the parent's dialog can get it through
				// getLongclickCommonEvent. Returning true consumes the press, so the normal click
				// handling does not run.
				longclickTimeline = new CommonEvent(albumListAdapter.getItem(position), venue);
				// the hosting activity shows the timeline dialog
				getParent().showDialog(DialogId.OPTION);
                
				return true;
			}

		});
		showMoreButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doMorePhoto();
			}

		});

		noResultView.setVisibility(View.GONE);

		// Stamping the time before the first load keeps onResume, which runs right after onCreate,
		// from starting a second load.
		updateTimestamp = System.currentTimeMillis();
		// initiate update the photo from net wrok
		doUpdatePhoto();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		TCAgent.onResume(this); // TalkingData
		
		//如果不是第一次到达，且数据太旧，则刷新
	    if (ActivityUtil.checkDataExpired(updateTimestamp)) {
	        this.doUpdatePhoto();
	    }
	}
	
	@Override
	  protected void onPause() {
	    super.onPause();
	    
	    TCAgent.onPause(this);// TalkingData
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(refreshReceiver);
		// Paired with unregisterReceiver so the adapter detaches when the activity goes away.
		albumListAdapter.removeObserver();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
			case MenuItemId.REFRESH:
				// refresh the photo from net work
				doUpdatePhoto();
				break;
			default:
				flag = super.onMenuItemSelected(featureId, item);
		}

		return flag;
	}

	/**
	 * Looks up the returned pid among the loaded items and copies back the comment count, like
	 * state, like count and like type. For example, if pid "p2" is item 1, only that row changes
	 * and the list redraws. If pid is empty or no item matches, the whole list reloads from page
	 * 1.
	 */
	public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {
		boolean searchFlag = false;
		String pid = data.getStringExtra("pid");
		int commentcount = data.getIntExtra("commentcount", 0);
		int likecount = data.getIntExtra("like_count", 0);
		boolean isLike = data.getBooleanExtra("islike", false);
		// A missing like_type extra defaults to 0 before it is converted.
		LikeType mLikeType = LikeType.changeToLikeType(data.getIntExtra("like_type", 0));
		if (!TextUtils.isEmpty(pid)) {
			VenuePhoto.Item item;
			int i = 0;
			int count = albumListAdapter.getCount();
			for (i = 0; i < count; i++) {
				item = albumListAdapter.getItem(i);
				if (item.getId().equals(pid)) {
					item.setNumComments(commentcount);
					item.setLike(isLike);
					item.setLikeCount(likecount);
					item.setLike_type(mLikeType);
					albumListAdapter.notifyDataSetChanged();
					searchFlag = true;
					break;
				}
			}

			if (!searchFlag) {
				doUpdatePhoto();
			}

		} else {
			doUpdatePhoto();
		}

	}

	/**
	 * Resetting page to 1 makes onPreExecute clear the list, so this replaces the content rather
	 * than appending to it.
	 */
	private void doUpdatePhoto() {
		if (!ActivityUtil.checkTask(updateVenuePhotoTask)) {
			page = 1;
			updateVenuePhotoTask = new UpdateVenuePhotoTask().execute();
		}
	}

	/**
	 * For example, page goes from 2 to 3 here; if that request fails, onPostExecute sets it back
	 * to 2 so the next tap asks for page 3 again.
	 */
	private void doMorePhoto() {
		if (!ActivityUtil.checkTask(updateVenuePhotoTask)) {
			page++;
			updateVenuePhotoTask = new UpdateVenuePhotoTask().execute();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DialogId.LOADING:
				dialog = DialogFactory.createLoadingDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	private class UpdateVenuePhotoTask extends AsyncTask<Void, Void, VenuePhoto> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// The list is cleared only for the first page, so later pages append below the rows
			// already shown.
			if (page == 1) {
				albumListAdapter.clear();
				albumListAdapter.notifyDataSetChanged();

			}
			//show the loading image view
			loadingView.setVisibility(View.VISIBLE);
			//hide the empty view and the button of "Show more"
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected VenuePhoto doInBackground(Void... objects) {
			VenuePhoto venuePhoto = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(VenueAlbumActivity.this);
				// Requests the current page with a page size of 5 and the current sort flag.
				String json = agent.doPhotoLocation(PrefUtil.getAuthorization(VenueAlbumActivity.this), venueId, page, 
						5, isSort);
				logger.d(json);

				venuePhoto = JsonUtil.toVenuePhoto(json, venueId);

				// response is set in both the success and the error branch so onPostExecute can
				// always check it. On error, venuePhoto stays null.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return venuePhoto;
		}

		@Override
		protected void onPostExecute(VenuePhoto venuePhoto) {
			if (response.isSuccess()) {
				updateTimestamp = System.currentTimeMillis();

				// The empty view is shown only for an empty first page. An empty later page falls
				// into the else branch, appends nothing and sets the button from isHasMore.
				if (venuePhoto.getNumItems() == 0 && page == 1) {
					// show no result view
					noResultView.setVisibility(View.VISIBLE);
				} else {
					albumListAdapter.addAll(venuePhoto.getItemList());
					//set value for venue
					albumListAdapter.setVenue(venue);
					albumListAdapter.notifyDataSetChanged();

					if (!venuePhoto.isHasMore()) {
						showMoreButton.setVisibility(View.GONE);
					} else {
						showMoreButton.setVisibility(View.VISIBLE);
					}
				}

			} else {
				ActivityUtil.handleResponse(VenueAlbumActivity.this, response);
				// When a later page fails, the button comes back and page is rolled back so a
				// retry fetches the same page. When the first page fails, the list stays cleared.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}

			// The loading footer is hidden on both success and failure.
			loadingView.setVisibility(View.GONE);
		}
	}

	private class DeleteVenuePhotoTask extends AsyncTask<String, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// The loading dialog stays up for the whole delete and is removed at the end of
			// onPostExecute on either outcome.
			showDialog(DialogId.LOADING);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(String... args) {
			String json = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(VenueAlbumActivity.this);
				// args[0] is the guid passed in by doDeleteTimeline.
				json = agent.doStatusesDelete(PrefUtil.getAuthorization(VenueAlbumActivity.this), args[0]);
				logger.d(json);

				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (response.isSuccess()) {
				Toast.makeText(VenueAlbumActivity.this,
						getString(R.string.text_delete_successfully), Toast.LENGTH_SHORT).show();
				// Reloading from page 1 removes the deleted photo from the list, including any
				// rows loaded by show-more.
				doUpdatePhoto();
				//initiate to refresh the timeline in the RecentActivity
				ActivityUtil.doRefreshVenueRecent(VenueAlbumActivity.this);
			} else {
				ActivityUtil.handleResponse(VenueAlbumActivity.this, response);
			}

			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Starts a delete of the given guid unless checkTask reports the previous delete task.
	 */
	public void doDeleteTimeline(String guid) {
		if (!ActivityUtil.checkTask(deleteVenuePhotoTask)) {
			deleteVenuePhotoTask = new DeleteVenuePhotoTask().execute(guid);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);

			// return the comment
			if (resultCode == android.app.Activity.RESULT_OK) {
				switch (requestCode) {
					case RequestCodeId.COMMENT_NOREFRESH:
							doRefreshOnResult(requestCode, resultCode, data);
						break;
					default:
						break;
				}
			} else {
				albumListAdapter.notifyDataSetChanged();

			}
	 }

	public CommonEvent getLongclickCommonEvent() {
		return longclickTimeline;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed loading dialog before saving state keeps it from being restored
		// without a running task behind it.
		removeDialog(DialogId.LOADING);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Refreshable callback. It reads the sort preference again before reloading from page 1.
	 */
	public void refresh() {
		isSort= PrefUtil.getVenueAlbumSortState(this);
		doUpdatePhoto();
	}

}
