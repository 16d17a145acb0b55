/*
 * Shows one user's photos as a paged list inside the album tab host. UpdateUserPhotoTask loads
 * five items per page and appends them to albumListAdapter. The shared page field drives the
 * paging: doUpdatePhoto resets it to 1, which makes the task clear the list first, doMorePhoto
 * increments it, and a failed later page steps it back. Tapping an item opens its comments, and
 * the result patches that item in place. Long-pressing stores a CommonEvent and asks the parent
 * activity for its option dialog, which can call back into doDeleteTimeline.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.UserAlbumAdapter;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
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
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserPhoto;
import com.tendcloud.tenddata.TCAgent;

public class UserAlbumActivity extends Activity implements EventTimeDeleter, CommonEventLongClickable {

	/**
	 * Public because the tab host reads this adapter to fetch a cached image when saving a photo.
	 */
	public UserAlbumAdapter			albumListAdapter;
	/**
	 * Kept so that doDeleteTimeline starts a delete only when ActivityUtil.checkTask returns false
	 * for the previous one.
	 */
	private AsyncTask<String, Void, String>	deleteUserPhotoTask;
	private AsyncTask<Void, Void, UserPhoto>	updateUserPhotoTask;

	private ListView		albumListView;
	private View			loadingView;
	private View			noResultView;
	private View			notFriendHistoryView;
	private Button			showMoreButton;
	private User			user;
	/**
	 * Set at creation and after each successful load; onResume passes it to
	 * ActivityUtil.checkDataExpired to decide whether to reload.
	 */
	private long			updateTimestamp;
	private String			userId;
	/**
	 * 1-based number of the last page requested.
	 */
	private int				page;
	/**
	 * Item last long-pressed, exposed through getLongclickCommonEvent.
	 */
	private CommonEvent		longclickTimeline;
	private final Logger	logger	= Logger.getInstance(this.getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_album);
		userId = getIntent().getStringExtra("id");
		albumListView = (ListView) findViewById(R.id.list_view_album);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		noResultView = findViewById(R.id.layout_no_result);
		notFriendHistoryView = findViewById(R.id.layout_not_friend_history);

		// list footer with loading indicator and show-more button
		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);
		// Footer is not selectable and is added before setAdapter below, which ListView requires
		// on older platform versions.
		albumListView.addFooterView(loadingLayout, null, false);

		user = (User) getIntent().getSerializableExtra("user");

		TextView noResupltTextView = (TextView) findViewById(R.id.text_no_result);
		noResupltTextView.setText(getString(R.string.content_no_user_photo));

		TextView notFriendHistoryTextView = (TextView) findViewById(R.id.text_not_friend_history);
		notFriendHistoryTextView.setText(R.string.content_not_friend_history);

		albumListAdapter = new UserAlbumAdapter(this);
		albumListView.setAdapter(albumListAdapter);
		albumListView.setSmoothScrollbarEnabled(true);

		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header views, so the click position indexes the adapter
				// directly.
				UserPhoto.Item timeline = albumListAdapter.getItem(position);
				Intent i = new Intent(UserAlbumActivity.this, CmmentNewActivity.class);
				i.putExtra("post_id", timeline.getId());
				// Handled in onActivityResult, which passes an OK result to doRefreshOnResult.
				startActivityForResult(i, RequestCodeId.COMMENT_NOREFRESH);
			}
		});
		albumListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The tab host's option dialog reads this event through getLongclickCommonEvent.
				longclickTimeline = new CommonEvent(albumListAdapter.getItem(position), user);
				// The option dialog belongs to the parent activity, so this activity only works as
				// a tab child where getParent() is set.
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

		// Stamped before the first load, so onResume measures expiry from creation.
		updateTimestamp = System.currentTimeMillis();
		notFriendHistoryView.setVisibility(View.GONE);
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
		boolean flag = false;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			flag = true;
			doUpdatePhoto();
			break;
		default:
			flag = super.onMenuItemSelected(featureId, item);
		}
		return flag;
	}

	@Override
	public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {
		// Reads the post's new comment and like state from the result. If pid matches a loaded
		// item, only that item is updated and redrawn; for example, pid "p7" matching the third
		// item updates just that item. An empty pid or no match falls through to a full reload
		// from page 1.
		String pid = data.getStringExtra("pid");
		int commentcount = data.getIntExtra("commentcount", 0);
		int likecount = data.getIntExtra("like_count", 0);
		boolean isLike = data.getBooleanExtra("islike", false);
		LikeType mLikeType = LikeType.changeToLikeType(data.getIntExtra("like_type", 0));
		UserPhoto.Item e;
		if (!TextUtils.isEmpty(pid)) {
			for (int i = 0; i < albumListAdapter.getCount(); i++) {
				e = albumListAdapter.getItem(i);
				if (e.getId().equals(pid)) {
					e.setNumComments(commentcount);
					e.setLikeCount(likecount);
					e.setLike(isLike);
					e.setLike_type(mLikeType);
					albumListAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
		doUpdatePhoto();
	}

	private void doUpdatePhoto() {
		// A new load starts only when ActivityUtil.checkTask returns false for the current task;
		// otherwise the call is ignored.
		if (!ActivityUtil.checkTask(updateUserPhotoTask)) {
			// Page 1 makes onPreExecute empty the list, so a refresh replaces items instead of
			// appending them.
			page = 1;
			updateUserPhotoTask = new UpdateUserPhotoTask().execute();
		}
	}

	private void doMorePhoto() {
		if (!ActivityUtil.checkTask(updateUserPhotoTask)) {
			// Advanced before the request; onPostExecute steps it back if this page fails.
			page++;
			updateUserPhotoTask = new UpdateUserPhotoTask().execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		albumListAdapter.removeObserver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			finish();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case RequestCodeId.COMMENT_NOREFRESH:
				doRefreshOnResult(requestCode, resultCode, data);
				break;
			}
		} else {
			// Any non-OK result only redraws the list.
			albumListAdapter.notifyDataSetChanged();
		}
	}

	public void doDeleteTimeline(String pid) {
		// Only ids[0] is used by the task.
		if (!ActivityUtil.checkTask(deleteUserPhotoTask)) {
			deleteUserPhotoTask = new DeleteUserPhotoTask().execute(pid);
		}
	}

	public CommonEvent getLongclickCommonEvent() {
		return longclickTimeline;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {
		// Dropping the managed loading dialog here keeps it from being recreated when the
		// activity's state is restored.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	};

	private class UpdateUserPhotoTask extends AsyncTask<Void, Void, UserPhoto> {

		private ResponseMessage	response;

		protected void onPreExecute() {
			// Only a first-page load clears the list; later pages keep the existing items and
			// append to them.
			if (page == 1) {
				albumListAdapter.clear();
				albumListAdapter.notifyDataSetChanged();
			}
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			notFriendHistoryView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected UserPhoto doInBackground(Void... params) {
			UserPhoto result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(UserAlbumActivity.this);
				// Requests page number page with a page size of 5.
				String json = agent.doPhotoUser(PrefUtil.getAuthorization(UserAlbumActivity.this), userId, page, 5);
				logger.d(json);
				result = JsonUtil.toUserPhoto(json, true);
				// response is set on both paths, and onPostExecute reads it on each outcome.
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
				// An empty first page shows the no-result view; an empty later page appends
				// nothing and lets isHasMore decide the button.
				if (result.getNumItems() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					albumListAdapter.addAll(result.getItemList());
					albumListAdapter.setUser(user);
					albumListAdapter.notifyDataSetChanged();
					if (!result.isHasMore()) {
						showMoreButton.setVisibility(View.GONE);
					} else {
						showMoreButton.setVisibility(View.VISIBLE);
					}

				}
			} else {
				// A bad-request response shows the not-friend view instead of an error. Other
				// failures go to handleResponse, and for later pages the button returns and page
				// is decremented. For example, if page 3 fails, page goes back to 2, so the next
				// tap asks for page 3 again.
				if (Response.HTTP_BAD_REQUEST.equals(response.getResponse())) {
					notFriendHistoryView.setVisibility(View.VISIBLE);
				} else {
					ActivityUtil.handleResponse(UserAlbumActivity.this, response);
					if (page > 1) {
						showMoreButton.setVisibility(View.VISIBLE);
						page--;
					}
				}
			}
			// Hidden whatever the outcome.
			loadingView.setVisibility(View.GONE);

		}
	}

	private class DeleteUserPhotoTask extends AsyncTask<String, Void, String> {

		private ResponseMessage	response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... ids) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(UserAlbumActivity.this);
				String json = agent.doStatusesDelete(PrefUtil.getAuthorization(UserAlbumActivity.this), ids[0]);
				logger.d(json);
				result = json;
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
				Toast.makeText(UserAlbumActivity.this, getString(R.string.text_delete_successfully), Toast.LENGTH_SHORT).show();
				// After a delete, reloads from page 1 and refreshes the recent-venue data.
				doUpdatePhoto();
				ActivityUtil.doRefreshVenueRecent(UserAlbumActivity.this);
			} else {
				ActivityUtil.handleResponse(UserAlbumActivity.this, response);
			}
			// Removed on success and failure alike.
			removeDialog(DialogId.LOADING);
		}
	}
}
