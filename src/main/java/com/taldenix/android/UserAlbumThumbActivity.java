/*
 * Shows a user's photo album as a grid that is loaded from the server page by page, twenty items
 * at a time. A tap opens the photo's comments, and a long click offers comments, the photo's venue
 * and, on the signed-in account's own album, deletion. onCreate wires the grid, both click
 * handlers and the show-more button, then starts the first load; onResume reloads when
 * ActivityUtil.checkDataExpired accepts the last load time. doUpdatePhoto and doMorePhoto set the
 * shared page field that UpdateUserPhotoTask reads, and the task rolls it back when a later page
 * fails. A delete runs in DeleteUserPhotoTask behind a loading dialog and then reloads the grid
 * from page one.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import com.taldenix.android.adapter.UserAlbumGridAdapter;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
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
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserPhoto;
import com.taldenix.android.nativeapp.view.UnableScrollBadGridView;
import com.tendcloud.tenddata.TCAgent;

import java.util.Arrays;

/**
 * The activity hands itself to DialogFactory.createDeleteDialog, and the confirmed delete comes
 * back through doDeleteTimeline; getLongclickCommonEvent exposes the event captured by the last
 * long click.
 */
public class UserAlbumThumbActivity extends Activity implements
        EventTimeDeleter, CommonEventLongClickable {

    private final Logger logger = Logger.getInstance(getClass());

    private UnableScrollBadGridView userAlbumGridView;
    private UserAlbumGridAdapter userAlbumAdapter;
    private AsyncTask<Void, Void, UserPhoto> updateUserPhotoTask;
    private AsyncTask<String, Void, String> deleteUserPhotoTask;

    private View loadingView;
    private Button showMoreButton;

    /**
     * One-based page number: set to 1 for a full reload, raised by one for show more, and lowered
     * again when a later page fails.
     */
    private int page;
    private String userId;
    /**
     * Set at creation and after each successful load; onResume compares it with
     * ActivityUtil.checkDataExpired to decide on a reload.
     */
    private long updateTimestamp;
    private User user;
    /**
     * Replaced on every long click and read later by the option dialog's click listener, so it
     * always refers to the most recently long-clicked photo.
     */
    private CommonEvent longclickCommonEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.album_thumb);

        Intent intent = getIntent();
        userId = intent.getStringExtra("id");

        // When from_activity is "user_summary", this extra must be present, because the title line
        // below calls methods on it; it is also paired with every long-clicked item.
        user = (User) getIntent().getSerializableExtra("user");

        String from = intent.getStringExtra("from_activity");
        // The isEmpty check keeps equals from running on a missing extra; only this caller gets
        // the second title bar, filled with DataUtil.getAlternativeString applied to the nick and
        // the name.
        if (!TextUtils.isEmpty(from) && from.equals("user_summary")) {
            findViewById(R.id.layout_title_2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title_text))
                    .setText(DataUtil.getAlternativeString(user.getNick(),
                            user.getName()));
        }

        userAlbumGridView = (UnableScrollBadGridView) findViewById(R.id.grid_view_badges);

        View loadingLayout = findViewById(R.id.layout_loading);

        loadingView = loadingLayout.findViewById(R.id.view_loading);
        showMoreButton = (Button) loadingLayout
                .findViewById(R.id.button_show_more);

        userAlbumAdapter = new UserAlbumGridAdapter(this);
        userAlbumGridView.setAdapter(userAlbumAdapter);

        userAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The adapter's items are UserPhoto.Item objects, and each one's id becomes the
                // post_id for the comment screen.
                UserPhoto.Item timeline = (UserPhoto.Item) userAlbumAdapter.getItem(position);

                Intent intent = new Intent(UserAlbumThumbActivity.this,
                        CmmentNewActivity.class);
                intent.putExtra("post_id", timeline.getId());
                // doRefreshOnResult in this class only writes a log line.
                startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
            }
        });

        userAlbumGridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        // Pairs the pressed photo with the album owner so the option handlers can
                        // read the post id, venue guid and venue name from a single object.
                        longclickCommonEvent = new CommonEvent((UserPhoto.Item) userAlbumAdapter
                                .getItem(position), user);

                        // Inside the album tabs the dialog is shown on the parent activity. Opened
                        // on its own (from the profile), this screen offers the same options.
                        if (getParent() != null) {
                            // Returning here skips the local dialog; the parent then handles
                            // DialogId.OPTION itself.
                            getParent().showDialog(DialogId.OPTION);
                            return true;
                        }
                        String[] items = { getString(R.string.content_view_all_comments_count),
                                getString(R.string.content_view_venue), getString(R.string.text_delete) };
                        if (!ActivityUtil.checkAccountUserId(UserAlbumThumbActivity.this, userId)) {
                            // When checkAccountUserId returns false for this album's user, only
                            // the first two options remain, so the delete branch below is
                            // reachable only on the account's own album: there which can be 0, 1
                            // or 2, elsewhere only 0 or 1.
                            items = Arrays.copyOf(items, 2);
                        }
                        new AlertDialog.Builder(UserAlbumThumbActivity.this).setTitle(R.string.text_option)
                                .setItems(items, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            Intent intent = new Intent(UserAlbumThumbActivity.this, CmmentNewActivity.class);
                                            intent.putExtra("post_id", longclickCommonEvent.getPostId());
                                            startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
                                        } else if (which == 1) {
                                            Intent intent = new Intent(UserAlbumThumbActivity.this, VenueSummaryActivity.class);
                                            intent.putExtra("guid", longclickCommonEvent.getLocationGuid());
                                            intent.putExtra("venue_name", longclickCommonEvent.getLocationName());
                                            startActivity(intent);
                                        } else {
                                            // Reached only for index 2, the delete option, which
                                            // exists only when the list was left at three entries.
                                            DialogFactory.createDeleteDialog(UserAlbumThumbActivity.this,
                                                    longclickCommonEvent.getPostId(), UserAlbumThumbActivity.this).show();
                                        }
                                    }
                                }).show();
                        // Returning true consumes the long click, so no plain item click follows.
                        return true;
                    }
                });

        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMorePhoto();
            }
        });

        // Stamping the time before the first load means onResume, which runs right after onCreate,
        // checks a fresh value.
        updateTimestamp = System.currentTimeMillis();
        doUpdatePhoto();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        
        // Unlike the common-friends screen, the timestamp is not reset here; only a successful
        // load in UpdateUserPhotoTask updates it.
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
        if (!ActivityUtil.checkTask(updateUserPhotoTask)) {
            // Resetting to page 1 makes onPreExecute empty the adapter before the new results
            // arrive. The reset and the new task happen only when ActivityUtil.checkTask returns
            // false for the previous task; otherwise nothing changes.
            page = 1;
            updateUserPhotoTask = new UpdateUserPhotoTask().execute();
        }
    }

    private void doMorePhoto() {
        if (!ActivityUtil.checkTask(updateUserPhotoTask)) {
            // Incremented before execute because doInBackground reads page to choose which page to
            // request; a failure undoes this increment in onPostExecute.
            page++;
            updateUserPhotoTask = new UpdateUserPhotoTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter's observer when the screen is destroyed.
        userAlbumAdapter.removeObserver();
    }

    @Override
    public void doDeleteTimeline(String id) {
        // Receives the id of the post to delete; the delete task starts only when
        // ActivityUtil.checkTask returns false for the previous delete task.
        if (!ActivityUtil.checkTask(deleteUserPhotoTask)) {
            deleteUserPhotoTask = new DeleteUserPhotoTask().execute(id);
        }
    }

    @Override
    public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {
        // Only writes a log line; nothing is refreshed here.
        logger.e("---------------");
    }

    @Override
    public CommonEvent getLongclickCommonEvent() {
        return longclickCommonEvent;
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
    protected void onSaveInstanceState(Bundle outState) {
        // Dropping the managed loading dialog before saving state keeps it from being recreated
        // after a restore, when no task would be left to dismiss it.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

    private class UpdateUserPhotoTask extends AsyncTask<Void, Void, UserPhoto> {
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has finished.
         */
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Only a full reload clears the grid; later pages are appended.
            if (page == 1) {
                userAlbumAdapter.clear();
                userAlbumAdapter.notifyDataSetChanged();
            }
            // The spinner replaces the show-more button while a request is in flight, so the
            // button cannot start another page in the meantime.
            loadingView.setVisibility(View.VISIBLE);
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected UserPhoto doInBackground(Void... objects) {
            UserPhoto result = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(UserAlbumThumbActivity.this);
                // Requests the current page with a page size of twenty for the user whose album is
                // shown.
                String json = agent
                        .doPhotoUser(
                                PrefUtil.getAuthorization(UserAlbumThumbActivity.this),
                                userId, page, 20);
                logger.d(json);
                result = JsonUtil.toUserPhoto(json, true);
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

                userAlbumAdapter.addAll(result.getItemList());
                userAlbumAdapter.notifyDataSetChanged();

                // The button is offered only while the server reports more items.
                if (!result.isHasMore()) {
                    showMoreButton.setVisibility(View.GONE);
                } else {
                    showMoreButton.setVisibility(View.VISIBLE);
                }
            } else {
                ActivityUtil.handleResponse(UserAlbumThumbActivity.this,
                        response);

                // Example: if page 3 fails, page drops back to 2 and the button reappears, so the
                // next tap requests page 3 again. A failed first page leaves page at 1 and the
                // button hidden.
                if (page > 1) {
                    showMoreButton.setVisibility(View.VISIBLE);
                    page--;
                }
            }
            // Hidden on both success and failure.
            loadingView.setVisibility(View.GONE);
        }
    }

    private class DeleteUserPhotoTask extends AsyncTask<String, Void, String> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // The dialog is built in onCreateDialog through DialogFactory.createLoadingDialog.
            UserAlbumThumbActivity.this.showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(UserAlbumThumbActivity.this);
                // params[0] is the post id passed in by doDeleteTimeline.
                String json = agent.doStatusesDelete(PrefUtil
                        .getAuthorization(UserAlbumThumbActivity.this),
                        params[0]);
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
                Toast.makeText(
                        UserAlbumThumbActivity.this,
                        getString(R.string.text_delete_successfully),
                        Toast.LENGTH_SHORT).show();
                // Reloads from page 1 so the deleted photo disappears from the grid, then asks
                // ActivityUtil to refresh the recent venue data.
                doUpdatePhoto();

                ActivityUtil
                        .doRefreshVenueRecent(UserAlbumThumbActivity.this);
            } else {
                ActivityUtil.handleResponse(UserAlbumThumbActivity.this,
                        response);
            }

            // Removed after both outcomes so the loading dialog never stays on screen.
            UserAlbumThumbActivity.this
                    .removeDialog(DialogId.LOADING);
        }
    }

}
