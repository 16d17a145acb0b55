/*
 * Shows a venue's photos in a paged grid, loading pages of 20 from the API in a background task
 * and adding them to the adapter. onCreate wires a tap to open comments, a long press to an option
 * dialog, and a show-more button that asks for the next page. The page field is shared state:
 * doUpdatePhoto resets it to 1, which makes the task clear the grid first; doMorePhoto advances
 * it; a failed later page rolls it back. Deleting a photo runs a second task that then reloads
 * from page one, and refresh() reloads using the current sort preference.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.VenueAlbumGridAdapter;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
import com.taldenix.android.nativeapp.action.RefreshVenuePhotosReceiver;
import com.taldenix.android.nativeapp.action.Refreshable;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenuePhoto;
import com.taldenix.android.nativeapp.view.UnableScrollBadGridView;
import com.taldenix.android.usersummary.UserSummaryUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.Arrays;

/**
 * 显示地点的照片
 * 
 */
public class VenueAlbumThumbActivity extends Activity implements
		EventTimeDeleter, CommonEventLongClickable, Refreshable {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private BroadcastReceiver refreshReceiver;

	private final Logger logger = Logger.getInstance(getClass());

	private VenueAlbumGridAdapter albumListAdapter;

	private Venue venue;
	private String venueId;

	/**
	 * A new load starts only when ActivityUtil.checkTask returns false for this task, so a request
	 * is skipped while checkTask still reports the current one.
	 */
	private AsyncTask<Void, Void, VenuePhoto> updateVenuePhotoTask;
	private AsyncTask<String, Void, String> deleteVenuePhotoTask;

	private View loadingView;
	/**
	 * Set at creation and after each successful load; onResume reloads when
	 * ActivityUtil.checkDataExpired reports this time as stale.
	 */
	private long updateTimestamp;

	private Button showMoreButton;
	/**
	 * The 1-based page sent to the API. For example, on page 2 a show-more tap makes it 3; if that
	 * load fails it drops back to 2, so the next tap asks for page 3 again.
	 */
	private int page;
	private UnableScrollBadGridView albumListView;

	/**
	 * Sort flag read from preferences in onCreate and refresh() and passed to the API on every
	 * load.
	 */
	private boolean ifSort;
	/**
	 * The last long-pressed item, which getLongclickCommonEvent returns to a parent activity that
	 * shows the option dialog.
	 */
	private CommonEvent longclickTimeline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_thumb);

		// The receiver is built with this activity as its Refreshable and is registered before the
		// first load.
		refreshReceiver = new RefreshVenuePhotosReceiver(this);
		registerReceiver(refreshReceiver, ActivityUtil.getRefreshVenuePhotosIntentFilter());
		ifSort = PrefUtil.getVenueAlbumSortState(this);
		Intent intent = this.getIntent();

		venueId = intent.getStringExtra("guid");

		albumListView = (UnableScrollBadGridView) findViewById(R.id.grid_view_badges);
		venue = (Venue) intent.getSerializableExtra("venue");

		View loadingLayout = findViewById(R.id.layout_loading);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout
				.findViewById(R.id.button_show_more);

		String from = intent.getStringExtra("from_activity");
		// The title bar appears only when opened from the venue summary; venue must be non-null
		// then, since its name is read.
		if (!TextUtils.isEmpty(from) && from.equals("venue_summary")) {
			findViewById(R.id.layout_title_2).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.title_text)).setText(venue.getName());
		}

		albumListAdapter = new VenueAlbumGridAdapter(this);
		albumListView.setAdapter(albumListAdapter);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tapped item is wrapped with the venue into a CommonEvent for the comment
				// screen.
				VenuePhoto.Item timeline = (VenuePhoto.Item) albumListAdapter.getItem(position);
				Intent intent = new Intent(VenueAlbumThumbActivity.this,
						CommentActivity.class);
				intent.putExtra("common_event", new CommonEvent(timeline, venue));
				startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});
		
		albumListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longclickTimeline = new CommonEvent((VenuePhoto.Item) albumListAdapter.getItem(position), venue);
				// Inside the album tabs the dialog is shown by the parent activity, which reads the
				// pressed item back through getLongclickCommonEvent(); longclickTimeline must be set
				// first. Opened on its own (from the venue page), this screen offers the same options.
				if (getParent() != null) {
					getParent().showDialog(DialogId.OPTION);
					return true;
				}
				final CommonEvent event = longclickTimeline;
				// The order matches the click branches below (0 comments, 1 profile, 2 venue, 3
				// delete); delete is last so cutting the array to three drops only it.
				String[] optionItems = { getString(R.string.content_view_all_comments_count),
						getString(R.string.content_view_someone_profile, DataUtil.getAlternativeString(
								event.getUser().getNick(), event.getUser().getName())),
						getString(R.string.content_view_venue), getString(R.string.text_delete) };
				// For a photo whose user is not the signed-in account, only the first three
				// options remain, so the final else branch cannot be reached.
				if (!ActivityUtil.checkAccountUserId(VenueAlbumThumbActivity.this, event.getUser().getId())) {
					optionItems = Arrays.copyOf(optionItems, 3);
				}
				new AlertDialog.Builder(VenueAlbumThumbActivity.this).setTitle(R.string.text_option)
						.setItems(optionItems, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									Intent intent = new Intent(VenueAlbumThumbActivity.this, CommentActivity.class);
									intent.putExtra("common_event", event);
									startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
								} else if (which == 1) {
									UserSummaryUtil.jumpToUserSummaryPage(VenueAlbumThumbActivity.this,
											event.getUser().getId(), event.getUser(), null, false, 0, null);
								} else if (which == 2) {
									Intent intent = new Intent(VenueAlbumThumbActivity.this, VenueSummaryActivity.class);
									intent.putExtra("guid", event.getLocationGuid());
									intent.putExtra("venue", venue);
									startActivity(intent);
								} else {
									DialogFactory.createDeleteDialog(VenueAlbumThumbActivity.this, event.getPostId(),
											VenueAlbumThumbActivity.this).show();
								}
							}
						}).show();
				return true;
			}
		});

		showMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doMorePhoto();
			}
		});

		// The time is stamped before the first load so that onResume has a value to compare
		// against.
		updateTimestamp = System.currentTimeMillis();
		doUpdatePhoto();
	}

	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdatePhoto();
		}
	};

	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
		// The adapter's observer is released along with the receiver when the screen is destroyed.
		albumListAdapter.removeObserver();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdatePhoto();
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	private void doUpdatePhoto() {
		if (!ActivityUtil.checkTask(updateVenuePhotoTask)) {
			// page must be set before execute, because onPreExecute reads it to decide whether to
			// clear the grid.
			page = 1;
			updateVenuePhotoTask = new UpdateVenuePhotoTask().execute();
		}
	}

	private void doMorePhoto() {
		if (!ActivityUtil.checkTask(updateVenuePhotoTask)) {
			// The page advances before the task runs; onPostExecute undoes this on failure.
			page += 1;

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
			break;
		}
		return dialog;
	}

	@Override
	public void doDeleteTimeline(String guid) {
		if (!ActivityUtil.checkTask(deleteVenuePhotoTask)) {
			deleteVenuePhotoTask = new DeleteVenuePhotoTask().execute(guid);
		}
	}

	/**
	 * 更新地点照片 异步任务
	 * 
	 */
	private class UpdateVenuePhotoTask extends
			AsyncTask<Void, Void, VenuePhoto> {

		private ResponseMessage response;

		protected void onPreExecute() {
			// A first-page load clears the grid so that a refresh replaces the photos instead of
			// appending duplicates.
			if (page == 1) {
				albumListAdapter.clear();
				albumListAdapter.notifyDataSetChanged();
			}

			loadingView.setVisibility(View.VISIBLE);
			// The button is hidden while loading and shown again afterward only as hasMore or the
			// failure path allows.
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected VenuePhoto doInBackground(Void... objects) {
			VenuePhoto result = null;

			try {
				APIAgent agent = ActivityUtil.getAgent(VenueAlbumThumbActivity.this);
				String jsonStr = agent.doPhotoLocation(PrefUtil.getAuthorization(VenueAlbumThumbActivity.this),
						venueId, page, 20, ifSort);
				logger.d(jsonStr);
				result = JsonUtil.toVenuePhoto(jsonStr, venueId);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		protected void onPostExecute(VenuePhoto result) {
			if (response.isSuccess()) {
				updateTimestamp = System.currentTimeMillis();

				albumListAdapter.addAll(result.getItemList());
				albumListAdapter.notifyDataSetChanged();

				// hasMore decides whether another page can be requested.
				if (!result.isHasMore()) {
					showMoreButton.setVisibility(View.GONE);
				} else {
					showMoreButton.setVisibility(View.VISIBLE);
				}
			} else {
				ActivityUtil.handleResponse(VenueAlbumThumbActivity.this, response);
				// A failed later page restores the button and the previous page number; a failed
				// first page leaves the button hidden.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page -= 1;
				}
			}
			// The loading indicator is hidden whether the load succeeded or failed.
			loadingView.setVisibility(View.GONE);
		}
	}

	private class DeleteVenuePhotoTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;

		protected void onPreExecute() {
			// This blocking dialog is removed in onPostExecute on both outcomes.
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... eventIds) {
			String result = null;

			try {
				APIAgent agent = ActivityUtil.getAgent(VenueAlbumThumbActivity.this);
				String jsonStr = agent.doStatusesDelete(
						PrefUtil.getAuthorization(VenueAlbumThumbActivity.this), eventIds[0]);
				logger.d(jsonStr);
				result = jsonStr;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				Toast.makeText(VenueAlbumThumbActivity.this, getString(R.string.text_delete_successfully), 0).show();
				// Reloading from page one drops the deleted photo from the grid;
				// ActivityUtil.doRefreshVenueRecent is then called with this activity.
				doUpdatePhoto();
				ActivityUtil.doRefreshVenueRecent(VenueAlbumThumbActivity.this);
			} else {
				ActivityUtil.handleResponse(VenueAlbumThumbActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	@Override
	public CommonEvent getLongclickCommonEvent() {
		return longclickTimeline;
	}

	@Override
	public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed loading dialog before state is saved keeps Android from restoring
		// it after recreation, when no delete task would remain to close it.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void refresh() {
		// The sort preference is read again so a changed order takes effect on the reload.
		ifSort = PrefUtil.getVenueAlbumSortState(this);
		doUpdatePhoto();
	}
}
