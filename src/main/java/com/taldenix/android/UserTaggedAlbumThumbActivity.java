/*
 * Shows a paged grid of photos in which a given user is tagged, fetched 20 per page from the API
 * by UpdateUserPhotoTask. onCreate reads the user id and User from the launching Intent, sets the
 * title, wires the grid's click, long-click and show-more handlers, then loads page 1. The shared
 * page field is set by doUpdatePhoto (reset to 1) or doMorePhoto (incremented) just before each
 * task starts, and the task's onPostExecute steps it back when a later page fails. updateTimestamp
 * records the last successful load so onResume can reload stale data, and longclickCommonEvent
 * holds the last long-pressed photo for getLongclickCommonEvent.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.taldenix.android.adapter.UserAlbumGridAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserPhoto;
import com.taldenix.android.nativeapp.view.UnableScrollBadGridView;
import com.tendcloud.tenddata.TCAgent;

public class UserTaggedAlbumThumbActivity extends Activity implements CommonEventLongClickable {

	private final Logger logger = Logger.getInstance(getClass());

	private String userId;
	private User user;
	private UnableScrollBadGridView userAlbumGridView;
	private UserAlbumGridAdapter userAlbumAdapter;
	private View loadingView;
	private Button showMoreButton;
	private TextView title;
	/**
	 * One-based number of the page being requested; changed only on the UI thread, before a task
	 * starts or in its onPostExecute.
	 */
	private int page;
	private CommonEvent longclickCommonEvent;
	/**
	 * Time in milliseconds of the last successful load; onResume passes it to
	 * ActivityUtil.checkDataExpired to decide on a reload.
	 */
	private long updateTimestamp;
	/**
	 * The one photo-loading task; every new start is gated on ActivityUtil.checkTask returning
	 * false for it, so page is only changed alongside a task start.
	 */
	private AsyncTask<Void, Void, UserPhoto> updateUserPhotoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.album_thumb);

		userId = getIntent().getStringExtra("id");
		user = (User) getIntent().getSerializableExtra("user");
		userAlbumGridView = (UnableScrollBadGridView) findViewById(R.id.grid_view_badges);
		View loadingLayout = findViewById(R.id.layout_loading);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);

		userAlbumAdapter = new UserAlbumGridAdapter(UserTaggedAlbumThumbActivity.this);
		userAlbumGridView.setAdapter(userAlbumAdapter);
		findViewById(R.id.layout_title_2).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_text);

		// The account owner viewing their own profile gets a first-person title; otherwise the
		// title depends on whether user.getSex() returns 2, so user must be present in the Intent
		// for other users.
		if (ActivityUtil.checkAccountUserId(UserTaggedAlbumThumbActivity.this, userId)) {
			title.setText("出现我的照片");
		} else if (user.getSex() == 2) {
			title.setText("出现她的照片");
		} else {
			title.setText("出现他的照片");
		}

		userAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				UserPhoto.Item timeline = (UserPhoto.Item) userAlbumAdapter.getItem(position);
				Intent intent = new Intent(UserTaggedAlbumThumbActivity.this, CommentActivity.class);
				intent.putExtra("common_event", new CommonEvent(timeline, timeline.getPhotoOwner()));
				startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});

		userAlbumGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Kept in a field rather than a local so a parent activity can read it through
				// getLongclickCommonEvent, and the fallback dialog's listener can still use it
				// when an option is picked later.
				longclickCommonEvent = new CommonEvent((UserPhoto.Item) userAlbumAdapter.getItem(position), ((UserPhoto.Item) userAlbumAdapter
						.getItem(position)).getPhotoOwner());
				// Inside the album tabs the long-press dialog is shown by the parent activity.
				// Opened on its own (from the profile), this screen offers the same options.
				if (getParent() != null) {
					getParent().showDialog(DialogId.OPTION);
					return true;
				}
				new AlertDialog.Builder(UserTaggedAlbumThumbActivity.this).setTitle(R.string.text_option)
						.setItems(new String[] { getString(R.string.content_view_all_comments_count),
								getString(R.string.content_view_venue) }, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Index 0 is the comments entry and any other index is the venue
								// entry, matching the two-item array above.
								if (which == 0) {
									Intent intent = new Intent(UserTaggedAlbumThumbActivity.this, CommentActivity.class);
									intent.putExtra("common_event", longclickCommonEvent);
									startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
								} else {
									Intent intent = new Intent(UserTaggedAlbumThumbActivity.this, VenueSummaryActivity.class);
									intent.putExtra("guid", longclickCommonEvent.getLocationGuid());
									intent.putExtra("venue_name", longclickCommonEvent.getLocationName());
									startActivity(intent);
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

		// Stamped before the first load so the onResume that follows onCreate sees a fresh
		// timestamp.
		updateTimestamp = System.currentTimeMillis();
		doUpdatePhoto();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdatePhoto();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdatePhoto();
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	private void doUpdatePhoto() {
		// A refresh always restarts at page 1, and onPreExecute clears the grid because page is 1.
		if (!ActivityUtil.checkTask(updateUserPhotoTask)) {
			page = 1;
			updateUserPhotoTask = new UpdateUserPhotoTask().execute();
		}
	}

	private void doMorePhoto() {
		if (!ActivityUtil.checkTask(updateUserPhotoTask)) {
			// Incremented only when a task really starts; if this page fails, onPostExecute
			// decrements it, e.g. page 3 failing returns page to 2 so the next tap asks for 3
			// again.
			page++;
			updateUserPhotoTask = new UpdateUserPhotoTask().execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		userAlbumAdapter.removeObserver();
	}

	@Override
	public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public CommonEvent getLongclickCommonEvent() {
		return longclickCommonEvent;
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
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the loading dialog before state is saved keeps it from being recreated on
		// restore.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	private class UpdateUserPhotoTask extends AsyncTask<Void, Void, UserPhoto> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Only a fresh load clears the grid; later pages are appended to the items already
			// shown.
			if (page == 1) {
				userAlbumAdapter.clear();
				userAlbumAdapter.notifyDataSetChanged();
			}
			// The spinner replaces the show-more button while a request is running, so the button
			// cannot start a second page meanwhile.
			loadingView.setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected UserPhoto doInBackground(Void... objects) {
			UserPhoto result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(UserTaggedAlbumThumbActivity.this);
				String json = agent.doTaggedPhotoUser(PrefUtil.getAuthorization(UserTaggedAlbumThumbActivity.this), userId, page,
						20);
				logger.d(json);
				result = JsonUtil.toUserPhoto(json, true);
				// response is set on both paths and decides the branch in onPostExecute; on
				// failure result stays null and is never read there.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserPhoto result) {
			if (response.isSuccess()) {
				updateTimestamp = System.currentTimeMillis();
				// New items are appended; for page 1 the list was emptied in onPreExecute, so this
				// yields just the first page.
				userAlbumAdapter.addAll(result.getItemList());
				userAlbumAdapter.notifyDataSetChanged();
				if (!result.isHasMore()) {
					showMoreButton.setVisibility(View.GONE);
				} else {
					showMoreButton.setVisibility(View.VISIBLE);
				}
			} else {
				ActivityUtil.handleResponse(UserTaggedAlbumThumbActivity.this, response);
				// A failed later page restores the button and steps page back so the same page is
				// retried; a failed first load leaves the button hidden.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}
			loadingView.setVisibility(View.GONE);
		}
	}
}
