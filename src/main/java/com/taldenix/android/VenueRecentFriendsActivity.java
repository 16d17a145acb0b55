/*
 * Lists friends' check-in statuses at one venue, ten per request. The caller supplies the first
 * page as an intent extra, and it is shown at once. Later pages, menu refreshes and reloads after
 * the cached data expire all go through UpdateCheckInUsersTask, which reads the shared page
 * counter. A refresh resets page to 1 and clears the adapter, while "show more" increments it; a
 * failed later page is rolled back. Returning from a comment screen patches the matching row's
 * counts in place, or reloads when no row matches.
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
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.NewestTimeline;
import com.taldenix.android.nativeapp.model.StatusesList;
import com.taldenix.android.nativeapp.model.Venue;
import com.tendcloud.tenddata.TCAgent;

public class VenueRecentFriendsActivity extends Activity {

    // 请求的页码
    private int page;

    // 加载中
    private View loadingView;

    private ListView userListView;

    private Button showMoreButton;

    private View noResultView;

    /**
     * Holds the rows and is given the venue so rows can use it; onDestroy calls removeObserver on
     * it.
     */
    private UserListVenueAdapter userListAdapter;

    private Venue venue;

    // 地点id
    private String venueId;

    // 更新时间戳
    private long updateTimestamp;

    private final Logger logger = Logger.getInstance(getClass());

    /**
     * One task reference serves both refresh and paging, so the checkTask guard keeps a refresh
     * and a "show more" from running at the same time.
     */
    private AsyncTask<Void, Void, StatusesList> updateCheckInUsersTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedules);

        userListView = (ListView) findViewById(R.id.list_view_schedules);

        LayoutInflater inflater = LayoutInflater.from(this);

        // 无结果视图不是Footer
        noResultView = findViewById(R.id.layout_no_result);

        // 添加Footer
        View footView = inflater.inflate(R.layout.loading, null);
        loadingView = footView.findViewById(R.id.view_loading);
        showMoreButton = (Button) footView.findViewById(R.id.button_show_more);
        // The footer with the loading indicator and the show-more button is added as
        // non-selectable below all rows, so item positions still match adapter positions.
        userListView.addFooterView(footView, null, false);

        venueId = getIntent().getStringExtra("guid");
        venue = (Venue) getIntent().getSerializableExtra("venue");

        userListAdapter = new UserListVenueAdapter(this);
        userListAdapter.setVenue(venue);
        userListView.setAdapter(userListAdapter);
        userListView.setSmoothScrollbarEnabled(true);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are checked by their tag, so clicks on rows that do not hold a
                // NewestTimeline do nothing.
                if (view.getTag() instanceof NewestTimeline) {
                    NewestTimeline newestTimeline = (NewestTimeline) userListAdapter.getItem(position);// 得到用List的位置查找相应的对象
                    Intent intent = new Intent(VenueRecentFriendsActivity.this, CommentActivity.class);
                    intent.putExtra("common_event", new CommonEvent(newestTimeline, venue));
                    // COMMENT_NOREFRESH is matched in onActivityResult, which updates the clicked
                    // row in place instead of reloading.
                    startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);// 启动详细页面
                }
            }
        });
        showMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doMoreCheckInUsers();
            }
        });

        noResultView.setVisibility(View.GONE);
        page = 1;
        // The first page is shown without a request; page was set to 1 just above, so setupList
        // treats it as the first page.
        StatusesList statusesList = (StatusesList) getIntent().getSerializableExtra("venue_recent_friend");
        setupList(statusesList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);

        // 检查缓存是否过期
        if (ActivityUtil.checkDataExpired(updateTimestamp)) {
            // updateTimestamp is set whenever setupList runs, so this reloads page 1 only after
            // the data have aged past what ActivityUtil.checkDataExpired allows.
            doUpdateCheckInUsers();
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
        userListAdapter.removeObserver();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case MenuItemId.REFRESH:
                // 重新加载
                doUpdateCheckInUsers();
                // Uses the same guarded reset to page 1 as the expired-cache reload.
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
        }
        return result;
    }

    private void doUpdateCheckInUsers() {
        if (!ActivityUtil.checkTask(updateCheckInUsersTask)) {
            // page is reset only when a task is actually started, so a refused refresh does not
            // disturb paging.
            page = 1;
            updateCheckInUsersTask = new UpdateCheckInUsersTask().execute();
        }
    }

    private void doMoreCheckInUsers() {
        if (!ActivityUtil.checkTask(updateCheckInUsersTask)) {
            // Incremented before starting, so the task requests the next page;
            // UpdateCheckInUsersTask rolls it back if that request fails.
            page++;
            updateCheckInUsersTask = new UpdateCheckInUsersTask().execute();
        }
    }

    private void setupList(StatusesList statusesList) {
        loadingView.setVisibility(View.GONE);
        // Records when data were last shown; onResume tests this value for expiry.
        updateTimestamp = System.currentTimeMillis();

        // The empty view appears only for an empty first page; an empty later page appends
        // nothing, and only the show-more button follows hasMore.
        if (page == 1 && statusesList.getNumItems() == 0) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            userListAdapter.addAll(statusesList.getItems());
            userListAdapter.notifyDataSetChanged();

            if (statusesList.isHasMore()) {
                showMoreButton.setVisibility(View.VISIBLE);
            } else {
                showMoreButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 更新数据：评论数，喜欢数
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCodeId.COMMENT_NOREFRESH:
                    String pid = data.getStringExtra("pid");
                    int commentcount = data.getIntExtra("commentcount", 0);
                    int likecount = data.getIntExtra("like_count", 0);
                    boolean islike = data.getBooleanExtra("islike", false);
                    LikeType mLikeType = LikeType.changeToLikeType(data.getIntExtra("like_type", 0));
                    if (!TextUtils.isEmpty(pid)) {
                        for (int i = 0; i < userListAdapter.getCount(); i++) {
                            if (userListAdapter.getItem(i) instanceof NewestTimeline) {
                                NewestTimeline eview = ((NewestTimeline) userListAdapter.getItem(i));
                                // Stops at the first row whose id matches, updates its comment
                                // count, like count, like state and like type, and returns without
                                // reloading.
                                if (eview.getId().equals(pid)) {
                                    eview.setNumComments(commentcount);
                                    eview.setNumLikes(likecount);
                                    eview.setLike(islike);
                                    eview.setLike_type(mLikeType);
                                    userListAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when pid is empty or no row matches; the whole list is then reloaded
                    // from page 1.
                    doUpdateCheckInUsers();
                    break;
            }
        } else {
            // 否则只刷新列表显示
            userListAdapter.notifyDataSetChanged();
        }
    }

    private class UpdateCheckInUsersTask extends AsyncTask<Void, Void, StatusesList> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
         */
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // 清理列表，重新加载数据
            if (page == 1) {
                // A refresh empties the list before loading, so page 1 replaces the rows rather
                // than appending to them.
                userListAdapter.clear();
                userListAdapter.notifyDataSetChanged();
            }
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            // Hidden while loading; setupList or the failure branch decides whether it comes back.
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected StatusesList doInBackground(Void... arg0) {
            StatusesList statusesList = null;
            try {
                APIAgent apiAgent = ActivityUtil.getAgent(VenueRecentFriendsActivity.this);
                // Requests friend check-ins for this venue, ten per page, for the current value of
                // page.
                String result = apiAgent.doStatusesList(PrefUtil.getAuthorization(VenueRecentFriendsActivity.this), venueId, "checkin", "friend",
                        page, 10, 0);
                statusesList = JsonUtil.toStatusesListInParams(result);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return statusesList;
        }

        @Override
        protected void onPostExecute(StatusesList statusesList) {
            if (response.isSuccess()) {
                setupList(statusesList);
            } else {
                ActivityUtil.handleResponse(VenueRecentFriendsActivity.this, response);
                // A failed later page is undone by decrementing page and showing the button again,
                // so the same page can be retried; a failed first page leaves the list empty.
                if (page > 1) {
                    page--;
                    showMoreButton.setVisibility(View.VISIBLE);
                }
            }

            // Runs after both branches; on success setupList has already hidden it.
            loadingView.setVisibility(View.GONE);
        }
    }
}
