/*
 * Shows a paged list of the photos a user is tagged in, fetching five items per request on an
 * AsyncTask that calls the API agent and parses the JSON into the adapter. doUpdatePhoto restarts
 * at page 1, which makes onPreExecute clear the list; doMorePhoto, driven by the footer button,
 * asks for the next page; neither starts a task while ActivityUtil.checkTask returns true for the
 * current one. Tapping an item opens CommentActivity for a result, and doRefreshOnResult patches
 * the matching item or reloads. Long-pressing stores the item and asks the parent activity to show
 * the option dialog, which reads it back through getLongclickCommonEvent.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.UserAlbumAdapter;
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
import com.taldenix.android.nativeapp.model.UserPhoto.Item;
import com.tendcloud.tenddata.TCAgent;

public class UserTaggedAlbumActivity extends Activity implements CommonEventLongClickable {

    private final Logger logger = Logger.getInstance(getClass());

    private String userId;
    private User user;

    /**
     * Time of the last successful load, set in onCreate and after each successful fetch; onResume
     * reloads when ActivityUtil.checkDataExpired reports it stale.
     */
    private long updateTimestamp;
    /**
     * Public so the hosting tab activity can read cached image streams from it when saving a
     * photo.
     */
    public UserAlbumAdapter albumListAdapter;

    private ListView albumListView;
    private View loadingView;
    private View noResultView;
    private View notFriendHistoryView;
    private Button showMoreButton;

    /**
     * One-based page number sent to the API; the task reads it, and a failed "more" request rolls
     * it back.
     */
    private int page;
    /**
     * Handle to the running fetch, checked before a new one is started so loads do not overlap.
     */
    private AsyncTask<Void, Void, UserPhoto> updateUserPhotoTask;

    /**
     * Longclick Timeline
     */
    private CommonEvent longclickTimeline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_album);

        userId = getIntent().getStringExtra("id");
        albumListView = (ListView) findViewById(R.id.list_view_album);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        noResultView = findViewById(R.id.layout_no_result);
        notFriendHistoryView = findViewById(R.id.layout_not_friend_history);
        View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
        loadingView = loadingLayout.findViewById(R.id.view_loading);
        showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);
        // The footer carries the spinner and the show-more button; passing false makes it
        // unselectable, so item listeners only see adapter positions.
        albumListView.addFooterView(loadingLayout, null, false);
        user = (User) this.getIntent().getSerializableExtra("user");
        TextView noResultText = (TextView) this.findViewById(R.id.text_no_result);
        noResultText.setText(this.getString(R.string.content_no_user_photo));
        TextView notFriendHistoryText = (TextView) this.findViewById(R.id.text_not_friend_history);
        notFriendHistoryText.setText(R.string.content_not_friend_history);

        albumListAdapter = new UserAlbumAdapter(this);
        albumListView.setAdapter(albumListAdapter);
        albumListView.setSmoothScrollbarEnabled(true);
        albumListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header and an unselectable footer, the list position is the adapter
                // index.
                Item timeline = albumListAdapter.getItem(position);
                Intent intent = new Intent(UserTaggedAlbumActivity.this, CommentActivity.class);
                intent.putExtra("common_event", new CommonEvent(timeline, timeline.getPhotoOwner()));
                startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
            }
        });
        albumListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(
                    AdapterView<?> parent, View view, int position, long id) {
                longclickTimeline = new CommonEvent(albumListAdapter.getItem(position),
                        albumListAdapter.getItem(position).getPhotoOwner());
                // The dialog is built by the hosting activity, so this activity must run inside a
                // parent such as the tab activity.
                UserTaggedAlbumActivity.this.getParent().showDialog(DialogId.OPTION);
                // Returning true consumes the long press, so the list does not also deliver a
                // normal click.
                return true;
            }
        });

        showMoreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doMorePhoto();
            }
        });

        noResultView.setVisibility(View.GONE);
        // Starts the staleness clock at creation, so the first onResume does not reload right
        // after the initial fetch.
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
        boolean result;
        switch (item.getItemId()) {

            case MenuItemId.REFRESH:
                doUpdatePhoto();
                result = true;
                break;

            default:
                result = super.onMenuItemSelected(featureId, item);
        }
        return result;
    }

    /**
     * Applies the counts returned by CommentActivity to the loaded item whose id equals "pid",
     * then redraws without a network call. If "pid" is empty or matches no loaded item, it falls
     * back to reloading from page 1.
     */
    @Override
    public void doRefreshOnResult(int requestcode, int resultCode, Intent data) {
        String pid = data.getStringExtra("pid");
        int commentcount = data.getIntExtra("commentcount", 0);
        int likecount = data.getIntExtra("like_count", 0);
        boolean isLike = data.getBooleanExtra("islike", false);
        // A missing "like_type" defaults to 0 before LikeType.changeToLikeType converts it.
        int like_type = data.getIntExtra("like_type", 0);
        LikeType mLikeType = LikeType.changeToLikeType(like_type);
        if (!TextUtils.isEmpty(pid)) {
            for (int i = 0; i < albumListAdapter.getCount(); i++) {
                Item e = albumListAdapter.getItem(i);
                // Only the first matching item is updated; the method returns straight after.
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
        if (!ActivityUtil.checkTask(updateUserPhotoTask)) {
            // Page must be 1 before execute so onPreExecute clears the old items.
            page = 1;
            updateUserPhotoTask = new UpdateUserPhotoTask().execute();
        }
    }

    private void doMorePhoto() {
        if (!ActivityUtil.checkTask(updateUserPhotoTask)) {
            // Incremented before the request; on failure onPostExecute decrements it, so page 2
            // going to 3 and failing returns to 2 and the next tap asks for page 3 again.
            page++;
            updateUserPhotoTask = new UpdateUserPhotoTask().execute();
        }
    }

    private class UpdateUserPhotoTask extends AsyncTask<Void, Void, UserPhoto> {

        /**
         * Assigned in both branches of doInBackground and read in onPostExecute to choose between
         * the result and the error views.
         */
        private ResponseMessage response;

        /**
         * Runs on the UI thread before the fetch, hiding every status view and the show-more
         * button so only the spinner shows.
         */
        protected void onPreExecute() {
            if (page == 1) {
                albumListAdapter.clear();
                albumListAdapter.notifyDataSetChanged();
            }
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            notFriendHistoryView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
        }

        protected UserPhoto doInBackground(Void... objects) {
            UserPhoto result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(UserTaggedAlbumActivity.this);
                String json = agent.doTaggedPhotoUser(PrefUtil.getAuthorization(UserTaggedAlbumActivity.this),
                                                      userId, page, 5);
                logger.d(json);
                // On failure result stays null; onPostExecute only dereferences it when the
                // response is a success.
                result = JsonUtil.toUserPhoto(json, true);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        protected void onPostExecute(UserPhoto result) {
            if (response.isSuccess()) {
                updateTimestamp = System.currentTimeMillis();
                // Only an empty first page shows the no-result view; an empty later page adds
                // nothing and hasMore still decides the button.
                if (result.getNumItems() == 0 && page == 1) {
                    noResultView.setVisibility(View.VISIBLE);
                } else {
                    albumListAdapter.addAll(result.getItemList());
                    albumListAdapter.setUser(user);
                    albumListAdapter.notifyDataSetChanged();
                    if(!result.isHasMore()) {
                        showMoreButton.setVisibility(View.GONE);
                    } else {
                        showMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A bad-request response is shown as the not-friend view instead of a generic
                // error.
                if (Response.HTTP_BAD_REQUEST.equals(response.getResponse())) {
                    notFriendHistoryView.setVisibility(View.VISIBLE);
                } else {
                    ActivityUtil.handleResponse(UserTaggedAlbumActivity.this, response);
                    // For a failed "more" request, the button comes back and the page is restored;
                    // a failed first page leaves the list empty.
                    if (page > 1) {
                        showMoreButton.setVisibility(View.VISIBLE);
                        page--;
                    }
                }
            }
            // The spinner is hidden on every outcome.
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter's observer when the activity ends.
        albumListAdapter.removeObserver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back finishes this activity directly and returning true stops further handling of
            // the key.
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result only redraws the list; only COMMENT_NOREFRESH results are applied to
        // items.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCodeId.COMMENT_NOREFRESH) {
                doRefreshOnResult(requestCode, resultCode, data);
            }
        } else {
            albumListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public CommonEvent getLongclickCommonEvent() {
        return longclickTimeline;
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The loading dialog is removed first so it is not saved and restored with the instance
        // state.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }
}
