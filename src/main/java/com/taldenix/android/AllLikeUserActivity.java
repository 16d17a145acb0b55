/*
 * Lists the users who liked a post, starting from a UserFriends page passed in the intent and
 * loading more pages when asked. onCreate runs getIntentData, initView, initListener and
 * refreshViewData in that order: it reads the data, builds the footer and adapter, wires them,
 * then shows the first page with page set to 1. The footer's show-more button moves page forward
 * and starts UpdateLikeFriendsListTask, which fetches the next pageCount users and appends them to
 * the adapter. On failure the page counter steps back so the same page is asked for again. Tapping
 * a row opens UserSummaryOthersActivity for the User stored in that row's tag.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.UserListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;

/**
 * 我的Timeline浏览相应赞的用户列表
 */
public class AllLikeUserActivity extends Activity {

    private final Logger logger = Logger.getInstance(getClass());

    private ListView likeUserListView;
    /* 退出接收器 */
    private ExitReceiver signOutReceiver;

    /**
     * The first page of likers, handed over by the previous screen; it fills the list before any
     * request is made.
     */
    private UserFriends userFriends;

    /* 当前获取的页数 */
    private int page;

    /* 每页获取的条数 */
    private final int pageCount = 12;

    private UserListAdapter userListAdapter;

    private View loadingView;

    private Button showMoreButton;

    /**
     * Only one page request runs at a time, as far as ActivityUtil.checkTask allows.
     */
    private AsyncTask<Void, Void, UserFriends> updateLikeFriendsListTask;

    /**
     * Count shown in the header: it comes from the "user_num" extra (default 0) and is replaced by
     * each successful page's item count.
     */
    private int likeUserNum;

    private String someEventUserID;

    private String someEventPostID;

    /* 相赞的人数textview */
    private TextView like_user_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        setContentView(R.layout.all_like_user);

        getIntentData();
        initView();
        initListener();
        refreshViewData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's observer is released before the exit receiver registered in onCreate is
        // unregistered.
        userListAdapter.removeObserver();
        unregisterReceiver(signOutReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    /**
     * <p>
     * 获取上一界面传入的intent
     * </p>
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // The "user_friends" extra is expected to be present, because getUsers is called on it
        // directly below.
        userFriends = (UserFriends) intent.getSerializableExtra("user_friends");
        // More than 12 users (a page of 12 plus the viewer's new like) show as the first page of
        // 12, and the rest comes with page 2 on.
        if (userFriends.getUsers() != null && userFriends.getUsers().size() > 12) {
            // Example: 13 incoming users keep the first 12 and set hasMore, so the show-more
            // button appears. subList is a view backed by the original list.
            userFriends.setUsers(userFriends.getUsers().subList(0, 12));
            userFriends.setHasMore(true);
        }
        // The like count arrives apart from the list, so the header can show a total larger than
        // the number of rows.
        likeUserNum = intent.getIntExtra("user_num", 0);
        someEventUserID = intent.getStringExtra("some_user_id");
        someEventPostID = intent.getStringExtra("some_user_post_id");
    }

    /**
     * <p>
     * 初始化视图
     * </p>
     */
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        like_user_num = (TextView) findViewById(R.id.like_user_num);
        likeUserListView = (ListView) findViewById(R.id.list_view_like_user);
        // The footer is inflated with no parent; it is attached by addFooterView, not selectable,
        // and holds both the spinner and the show-more button.
        View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
        loadingView = loadingLayout.findViewById(R.id.view_loading);
        showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);
        /* 添加listView的脚 */
        likeUserListView.addFooterView(loadingLayout, null, false);
        userListAdapter = new UserListAdapter(this);
    }

    /**
     * <p>
     * 初始化监听器
     * </p>
     */
    private void initListener() {
        // The adapter built in initView is attached here, so initView must run first.
        likeUserListView.setAdapter(userListAdapter);
        likeUserListView.setSmoothScrollbarEnabled(true);
        showMoreButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                doMoreUser();
            }

        });
        likeUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose tag is not a User, such as the footer, give null and are ignored.
                User _user = ((User) view.getTag());
                if (_user != null) {
                    String _userId = _user.getId();
                    // Both branches open the same screen. Only users other than the signed-in one
                    // get FLAG_ACTIVITY_NEW_TASK.
                    if (!PrefUtil.getUserId(AllLikeUserActivity.this).equals(_userId)) {
                        Intent intent = new Intent(AllLikeUserActivity.this,
                                UserSummaryOthersActivity.class);
                        intent.putExtra("id", _userId);
                        intent.putExtra("user", _user);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AllLikeUserActivity.this,
                                UserSummaryOthersActivity.class);
                        intent.putExtra("id", _userId);
                        intent.putExtra("user", _user);
                        startActivity(intent);
                    }
                }
            }

        });
    }

    /**
     * <p>
     * 刷新页面数据
     * </p>
     */
    private void refreshViewData() {
        like_user_num.setText(getString(R.string.text_like_user_friend_num, likeUserNum));
        if (userFriends != null) {
            // The passed-in list counts as page 1, so the first show-more request asks for page 2.
            page=1;
            loadingView.setVisibility(View.GONE);
            // With zero items nothing is added and the show-more button keeps its layout
            // visibility.
            if (userFriends.getItemsNum() != 0) {
                userListAdapter.addAll(userFriends.getUsers());
                userListAdapter.notifyDataSetChanged();
                if (userFriends.isHasMore()) {
                    showMoreButton.setVisibility(View.VISIBLE);
                } else {
                    showMoreButton.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * <p>
     * 请求更多
     * </p>
     */
    private void doMoreUser() {
        // page is only advanced when a new task is actually started, so a refused tap cannot skip
        // a page.
        if (!ActivityUtil.checkTask(updateLikeFriendsListTask)) {
            page++;
            updateLikeFriendsListTask = new UpdateLikeFriendsListTask().execute();
        }
    }

    public void onTopBarClick(View v) {
        finish();
    }

    private class UpdateLikeFriendsListTask extends AsyncTask<Void, Void, UserFriends> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // The button is hidden while loading so it cannot be tapped again mid-request.
            loadingView.setVisibility(View.VISIBLE);
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected UserFriends doInBackground(Void... objects) {
            UserFriends result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(AllLikeUserActivity.this);
                String likeJson =
                        agent.doGetLikesFinal(PrefUtil.getAuthorization(AllLikeUserActivity.this),
                                (someEventUserID + ""), (someEventPostID + ""), 1,
                                page, pageCount);
                logger.d("UpdateLikeFriendsListTask = " + likeJson);
                // A parse failure throws into the catch, so it is reported like a network error.
                result = JsonUtil.toStatusUserList(likeJson);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(UserFriends result) {
            if (response.isSuccess()) {
                // The header total is replaced by the count in this page's response.
                likeUserNum = result.getItemsNum();
                like_user_num.setText(getString(R.string.text_like_user_friend_num, likeUserNum));
                // Only an empty first page is skipped. Since page is at least 2 here, every
                // successful response is appended and sets the button's visibility.
                if (!(result.getItemsNum() == 0 && page == 1)) {
                    userListAdapter.addAll(result.getUsers());
                    userListAdapter.notifyDataSetChanged();
                    if (result.isHasMore()) {
                        showMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        showMoreButton.setVisibility(View.GONE);
                    }
                }
            } else {
                ActivityUtil.handleResponse(AllLikeUserActivity.this, response);
                if (page > 1) {
                    showMoreButton.setVisibility(View.VISIBLE);
                    // Example: if page 3 fails, page returns to 2 and the button shows again, so
                    // the next tap asks for page 3 once more.
                    page = page - 1;
                }
            }
            // The spinner is hidden on both outcomes.
            loadingView.setVisibility(View.GONE);
        }
    }

}
