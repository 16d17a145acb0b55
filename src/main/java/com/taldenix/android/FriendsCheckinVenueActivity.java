/*
 * Lists the friends who have checked in at one venue, which arrives in the intent together with a
 * friend count for the header. UpdateCheckInFriendsTask loads pages of 10 friend check-in statuses
 * for the venue's guid in the background, parses the JSON into a UserSet and appends its items to
 * the adapter. The refresh item and the show-more button set the shared page field before starting
 * that task. Tapping a row opens CommentActivity; when it returns, doRefreshOnResult patches the
 * matching row's comment and like fields in place, or reloads from page 1 if no row matches.
 * updateTimestamp records the last successful load, and onResume reloads only when
 * ActivityUtil.checkDataExpired reports it stale.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.FriendsCheckinVenueAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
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
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserSet;
import com.taldenix.android.nativeapp.model.Venue;
import com.tendcloud.tenddata.TCAgent;

public class FriendsCheckinVenueActivity extends Activity {
    private final Logger logger = Logger.getInstance(getClass());
    private ListView friendsCheckinView;
    private FriendsCheckinVenueAdapter friendsCheckinAdapter;
    private View loadingView;
    private Button showMoreButton;
    private TextView title;
    private View noResultView;

    private ExitReceiver signOutReceiver;
    /**
     * Most recent load; a new one starts only when ActivityUtil.checkTask returns false for this
     * one.
     */
    private AsyncTask<Void, User, UserSet> updateCheckInFriendsTask;

    /**
     * Set at creation and after each successful load; onResume passes it to
     * ActivityUtil.checkDataExpired.
     */
    private long updateTimestamp;
    private Venue venue;
    /**
     * Friend count from the user_set_num extra, defaulting to 0, used only for the header text.
     */
    private int num;
    /**
     * 1-based page of the latest request; it starts at 0, but doUpdateCheckInFriends sets it to 1
     * before the first fetch.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        setContentView(R.layout.friends_checkin_venue);
        // The venue extra is required: doInBackground calls venue.getGuid() and each
        // CommentActivity launch carries it.
        venue = (Venue) getIntent().getSerializableExtra("venue");
        num = getIntent().getIntExtra("user_set_num", 0);
        friendsCheckinView = (ListView) findViewById(R.id.list_view_timeline);
        LayoutInflater mInflater = LayoutInflater.from(this);
        noResultView = findViewById(R.id.layout_no_result);
        View mLoadingLayoutView = mInflater.inflate(R.layout.loading, null);
        loadingView = mLoadingLayoutView.findViewById(R.id.view_loading);
        showMoreButton = (Button) mLoadingLayoutView.findViewById(R.id.button_show_more);
        // The footer is added before setAdapter, which older Android versions require; false keeps
        // the footer row unselectable.
        friendsCheckinView.addFooterView(mLoadingLayoutView, null, false);
        friendsCheckinAdapter = new FriendsCheckinVenueAdapter(this);
        friendsCheckinView.setAdapter(friendsCheckinAdapter);
        friendsCheckinView.setSmoothScrollbarEnabled(true);

        friendsCheckinView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getAdapter() returns the list's own adapter, which includes the footer, so
                // position is read against the same rows the list shows.
                UserSet.Item item = (UserSet.Item) friendsCheckinView.getAdapter().getItem(position);
                Intent intent = new Intent(FriendsCheckinVenueActivity.this, CommentActivity.class);
                // The row and venue travel together as a CommonEvent; onActivityResult uses the
                // COMMENT_NOREFRESH code to route the result to doRefreshOnResult.
                intent.putExtra("common_event", new CommonEvent(item, venue));
                startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
            }
        });

        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreCheckInFriends();
            }
        });

        title = (TextView) findViewById(R.id.friends_hascome_text);
        title.setText(getString(R.string.howmany_friends_come, num));
        noResultView.setVisibility(View.GONE);
        // Stamped before the first load so onResume, which runs right after onCreate, has a time
        // to compare against.
        updateTimestamp = System.currentTimeMillis();
        doUpdateCheckInFriends();
    }

    private void doUpdateCheckInFriends() {
        if (!ActivityUtil.checkTask(updateCheckInFriendsTask)) {
            page = 1;
            updateCheckInFriendsTask = new UpdateCheckInFriendsTask().execute();
        }
    }

    private void doMoreCheckInFriends() {
        if (!ActivityUtil.checkTask(updateCheckInFriendsTask)) {
            page += 1;
            updateCheckInFriendsTask = new UpdateCheckInFriendsTask().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        // Resuming reloads from page 1 only when the last successful load is reported expired, not
        // on every resume.
        if (ActivityUtil.checkDataExpired(updateTimestamp)) {
            doUpdateCheckInFriends();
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
        this.unregisterReceiver(signOutReceiver);
        friendsCheckinAdapter.removeObserver();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // refresh
            case MenuItemId.REFRESH:
                doUpdateCheckInFriends();
                break;
            default:
                ret = super.onMenuItemSelected(featureId, item);
                break;
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 2001, Menu.NONE, R.string.text_refresh).setIcon(
                R.drawable.ic_menu_refresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // loading dialog
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private class UpdateCheckInFriendsTask extends AsyncTask<Void, User, UserSet> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Only a page-1 load clears the list; the no-result view and show-more button are
            // hidden until the new page arrives.
            if (page == 1) {
                friendsCheckinAdapter.clear();
                friendsCheckinAdapter.notifyDataSetChanged();
            }
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected com.taldenix.android.nativeapp.model.UserSet doInBackground(Void... voids) {
            UserSet userSet = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(FriendsCheckinVenueActivity.this);
                // Requests one page of 10 friend check-in statuses for this venue's guid; the raw
                // JSON is logged, then parsed by JsonUtil into a UserSet.
                String timeline = agent.doStatusesList(PrefUtil.getAuthorization(FriendsCheckinVenueActivity.this),
                        venue.getGuid(), "checkin", "friend", page, 10, 0);
                logger.d(timeline);
                userSet = JsonUtil.toUserSetFromStatuesList(timeline);
                this.response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                this.response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return userSet;
        }

        @Override
        protected void onPostExecute(UserSet result) {
            if (response.isSuccess()) {
                // The timestamp moves only on success, so after a failed load onResume can retry
                // once the data counts as expired.
                updateTimestamp = System.currentTimeMillis();
                // An empty first page shows the no-result view; the hasMore check below runs for
                // both branches, so the button is also updated for an empty later page.
                if (result.getNumItems() == 0 && page == 1) {
                    noResultView.setVisibility(View.VISIBLE);
                    friendsCheckinAdapter.clear();
                    friendsCheckinAdapter.notifyDataSetChanged();
                } else {
                    // setVenue is repeated on every append with the same venue taken from the
                    // intent.
                    friendsCheckinAdapter.addAll(result.getListItems());
                    friendsCheckinAdapter.setVenue(venue);
                    friendsCheckinAdapter.notifyDataSetChanged();
                }
                if (result.isHasMore()) {
                    showMoreButton.setVisibility(View.VISIBLE);
                } else {
                    showMoreButton.setVisibility(View.GONE);
                }
            } else {
                ActivityUtil.handleResponse(FriendsCheckinVenueActivity.this, response);
                // A failed later page rolls page back and restores the button: if page 2 fails,
                // page returns to 1 and the next tap asks for page 2 again.
                if (page > 1) {
                    showMoreButton.setVisibility(View.VISIBLE);
                    page--;
                }
            }
            loadingView.setVisibility(View.GONE);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK return still redraws the list, but its result data is not read.
        if (resultCode != Activity.RESULT_OK) {
            friendsCheckinAdapter.notifyDataSetChanged();
            return;
        }

        switch (requestCode) {

            // returned from CommentActivity
            case RequestCodeId.COMMENT_NOREFRESH:

                doRefreshOnResult(requestCode, resultCode, data);
                break;
            default:

                break;
        }

    }

    public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {
        // Absent extras fall back to 0 or false; like_type is converted through
        // LikeType.changeToLikeType before being applied.
        String pid = data.getStringExtra("pid");
        int commentcount = data.getIntExtra("commentcount", 0);
        int likecount = data.getIntExtra("like_count", 0);
        boolean isLike = data.getBooleanExtra("islike", false);
        int mLikeTypeValue = data.getIntExtra("like_type", 0);
        LikeType mLikeType = LikeType.changeToLikeType(mLikeTypeValue);
        if (!TextUtils.isEmpty(pid)) {
            // Linear scan that stops at the first loaded item whose id equals pid, updates its
            // counts and like state in place, and skips the reload below.
            for (int i = 0; i < friendsCheckinAdapter.getCount(); i++) {
                UserSet.Item e = friendsCheckinAdapter.getItem(i);
                if (e.getId().equals(pid)) {
                    e.setNumComments(commentcount);
                    e.setNumLike(likecount);
                    e.setLike(isLike);
                    e.setLike_type(mLikeType);
                    friendsCheckinAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        // Reached when pid is empty or no loaded row has that id; falls back to a reload from page
        // 1, which is dropped if a load is already running.
        doUpdateCheckInFriends();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The managed loading dialog is removed before state is saved so it is not restored with
        // the activity.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

    /**
     * Public with a single View parameter, the signature Android needs for a click handler
     * declared in layout XML; it only closes the screen.
     */
    public void onTopBarClick(View view) {
        FriendsCheckinVenueActivity.this.finish();
    }
}
