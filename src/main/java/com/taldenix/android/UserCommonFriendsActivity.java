/*
 * Lists the users that the signed-in account has in common with the user named by the "id" extra,
 * loaded from the server one page at a time. A footer shows a spinner or a show-more button, and a
 * no-result view appears when the first page is empty. onCreate registers an ExitReceiver, builds
 * the list and its footer, then starts the first load; onResume reloads when
 * ActivityUtil.checkDataExpired accepts the stored timestamp. doUpdateUser and doMoreUser share
 * the page field with UpdateFriendsListTask, which fills the adapter and rolls page back after a
 * failed later page. Tapping a user opens the other-user summary, or the newbie summary for the
 * account's own entry.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.UserListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.tendcloud.tenddata.TCAgent;

public class UserCommonFriendsActivity extends Activity {
    private final Logger logger = Logger.getInstance(getClass());

    private UserListAdapter userListAdapter;
    private AsyncTask<Void, Void, UserFriends> updateFriendsListTask;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private ExitReceiver signOutReceiver;

    private ListView userListView;
    private View noResultView;
    private View loadingView;
    private Button showMoreButton;

    /**
     * One-based page number, reset to 1 for a full reload and raised for show more.
     */
    private int page;
    private String userId;
    private long updateTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver,
                    ActivityUtil.getExitIntentFilter());
        }

        setContentView(R.layout.user_friend);

        userId = getIntent().getStringExtra("id");

        // Hosted inside a parent activity, this screen hides its own title bar.
        if (getParent() != null) {
            findViewById(R.id.layout_title).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
        }

        userListView = (ListView) findViewById(R.id.list_view_user);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        noResultView = findViewById(R.id.layout_no_result);

        // The footer is inflated with no parent because ListView attaches it through addFooterView
        // below.
        View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
        loadingView = loadingLayout.findViewById(R.id.view_loading);

        showMoreButton = (Button) loadingLayout
                .findViewById(R.id.button_show_more);

        // Added before setAdapter, which older platform versions require; passing false keeps the
        // footer out of item selection, so the item listener never receives it.
        userListView.addFooterView(loadingLayout, null, false);

        String noResult = getString(R.string.content_no_user_friend_common);

        ((TextView) findViewById(R.id.text_no_result)).setText(noResult);

        userListAdapter = new UserListAdapter(this);
        userListView.setAdapter(userListAdapter);
        userListView.setSmoothScrollbarEnabled(true);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Each row view must carry its User as the tag; a row without one would fail here.
                User _user = (User) view.getTag();
                String _userId = _user.getId();

                // Tapping another user opens their summary in a new task, while the account's own
                // entry opens the newbie summary without that flag.
                if (!PrefUtil.getUserId(UserCommonFriendsActivity.this).equals(_userId)) {
                    Intent intent = new Intent(UserCommonFriendsActivity.this,
                            UserSummaryOthersActivity.class);
                    intent.putExtra("id", _userId);
                    intent.putExtra("user", _user);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserCommonFriendsActivity.this,
                            UserSummaryNewbieActivity.class);
                    intent.putExtra("id", _userId);
                    intent.putExtra("user", _user);

                    startActivity(intent);
                }
            }
        });

        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreUser();
            }
        });

        noResultView.setVisibility(View.GONE);

        updateTimestamp = System.currentTimeMillis();
        doUpdateUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        
        // The timestamp is updated before the reload starts, so another resume does not start a
        // second reload even if this one fails.
        if (ActivityUtil.checkDataExpired(updateTimestamp)) {
            updateTimestamp = System.currentTimeMillis();
            doUpdateUser();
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
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(signOutReceiver);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case MenuItemId.REFRESH:
            this.doUpdateUser();
            break;
        default:
            result = super.onMenuItemSelected(featureId, item);
            break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item is added only when the screen runs on its own; onMenuItemSelected
        // handles it by reloading from page 1.
        if (this.getParent() == null) {
            menu.add(0, MenuItemId.REFRESH, 0,
                    R.string.text_refresh).setIcon(
                    R.drawable.ic_menu_refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void doUpdateUser() {
        if (!ActivityUtil.checkTask(updateFriendsListTask)) {
            // Only when ActivityUtil.checkTask returns false for the previous task is page reset
            // and a new task started.
            page = 1;
            updateFriendsListTask = new UpdateFriendsListTask().execute();
        }
    }

    private void doMoreUser() {
        if (!ActivityUtil.checkTask(updateFriendsListTask)) {
            // Raised before execute because doInBackground reads page for the request; a failure
            // lowers it again.
            page++;
            updateFriendsListTask = new UpdateFriendsListTask().execute();
        }
    }

    private class UpdateFriendsListTask extends
            AsyncTask<Void, Void, UserFriends> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Only a full reload clears the list; later pages are appended to the existing users.
            if (page == 1) {
                userListAdapter.clear();
                userListAdapter.notifyDataSetChanged();
            }
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected UserFriends doInBackground(Void... objects) {
            UserFriends result = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(UserCommonFriendsActivity.this);
                String json = agent
                        .doFriendsCommon(
                                PrefUtil.getAuthorization(UserCommonFriendsActivity.this),
                                userId, page);
                logger.d(json);
                result = JsonUtil.toUserFriends(json);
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

                // The empty-state text appears only when the first page has no items; an empty
                // later page adds nothing and only updates the show-more button.
                if (result.getItemsNum() == 0 && page == 1) {
                    noResultView.setVisibility(View.VISIBLE);
                } else {
                    userListAdapter.addAll(result.getUsers());
                    userListAdapter.notifyDataSetChanged();

                    if (!result.isHasMore()) {
                        showMoreButton.setVisibility(View.GONE);
                    } else {
                        showMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ActivityUtil.handleResponse(UserCommonFriendsActivity.this,
                        response);

                // Example: if page 2 fails, page returns to 1 and the button is shown again, so
                // the next tap requests page 2 once more.
                if (page > 1) {
                    showMoreButton.setVisibility(View.VISIBLE);
                    page--;
                }
            }

            loadingView.setVisibility(View.GONE);
        }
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
        // Removing the managed loading dialog before saving state keeps it from being recreated
        // after a restore.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

}
