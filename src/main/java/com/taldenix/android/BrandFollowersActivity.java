/*
 * Shows a brand's intro and a paged list of its followers, loaded by an AsyncTask from the
 * followers API. doUpdateUser resets to page 1 and clears the adapter, while doMoreUser asks for
 * the next page and appends. Both share the page field and the single updateUserTask slot, and
 * each starts a task only when ActivityUtil.checkTask returns false for the stored one. onCreate,
 * onResume on expiry, the refresh menu item and the refreshUser callback all lead into
 * doUpdateUser, and a loading footer, a show-more button and a no-result header reflect each
 * task's outcome.
 */
package com.taldenix.android;

import android.app.Activity;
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
import com.taldenix.android.nativeapp.action.RefreshUserReceiver;
import com.taldenix.android.nativeapp.action.UserRefresher;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.User;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * 商家显示follower页面.
 * 
 */
public class BrandFollowersActivity extends Activity implements UserRefresher {
    private final Logger logger = Logger.getInstance(this.getClass());

    private RefreshUserReceiver refreshUserReceiver;
    
    private String userId;
    private String intro;

    private ListView userListView;
    private UserListAdapter userListAdapter;
    /**
     * Holds the last started load so checkTask can decide whether another may begin; a reload and
     * a show-more both store into this one slot.
     */
    private AsyncTask<Void, Void, List<User>> updateUserTask;

    private long updateTimestamp;

    private View loadingView;
    private Button showMoreButton;
    private View noResultView;
    private TextView introText;

    /**
     * One-based page being requested: 1 means a fresh load that clears the list, and the value is
     * stepped back after a failed later page.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy; the receiver is handed this activity as
        // its UserRefresher.
        if (refreshUserReceiver == null) {
            refreshUserReceiver = new RefreshUserReceiver(this);
            registerReceiver(refreshUserReceiver, ActivityUtil.getRefreshUserIntentFilter());
        }

        setContentView(R.layout.brand_followers);

        // 获取将要显示商家页面的进入传递参数.
        Intent intent = getIntent();
        // "id" is the brand user whose followers are listed; "brand_intro" only fills the header
        // text.
        userId = intent.getStringExtra("id");
        intro = intent.getStringExtra("brand_intro");

        userListView = (ListView) this.findViewById(R.id.list_view_user);

        LayoutInflater inflater = LayoutInflater.from(this);
        View introHeaderView = inflater.inflate(R.layout.brand_followers_header, null);
        noResultView = introHeaderView.findViewById(R.id.layout_no_result);
        introText = (TextView)introHeaderView.findViewById(R.id.text_brand_intro);
        introText.setText(intro);
        
        View footerView = inflater.inflate(R.layout.loading, null);
        


        loadingView = footerView.findViewById(R.id.view_loading);
        showMoreButton = (Button) footerView.findViewById(R.id.button_show_more);
        
        // Header and footer are added as not selectable, so item clicks reach the listener only
        // for follower rows, which is what lets the User tag cast below hold.
        userListView.addHeaderView(introHeaderView, null, false);
        userListView.addFooterView(footerView, null, false);

        TextView noResultMsg = (TextView) this.findViewById(R.id.text_no_result);
        noResultMsg.setText(this.getString(R.string.content_no_followers));

        userListAdapter = new UserListAdapter(this);
        userListView.setAdapter(userListAdapter);
        userListView.setSmoothScrollbarEnabled(true);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on each follower row view carrying its User as the tag.
                User user = (User) view.getTag();
                String userId = user.getId();
                Intent intent;
                // Tapping the signed-in user's own entry opens UserSummaryNewbieActivity; anyone
                // else opens UserSummaryOthersActivity with FLAG_ACTIVITY_NEW_TASK, both given the
                // id and the User.
                if (!PrefUtil.getUserId(BrandFollowersActivity.this).equals(userId)) {
                    intent = new Intent(BrandFollowersActivity.this, UserSummaryOthersActivity.class);
                    intent.putExtra("id", userId);
                    intent.putExtra("user", user);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BrandFollowersActivity.this.startActivity(intent);
                } else {
                    intent = new Intent(BrandFollowersActivity.this, UserSummaryNewbieActivity.class);
                    intent.putExtra("id", userId);
                    intent.putExtra("user", user);
                    BrandFollowersActivity.this.startActivity(intent);
                }
            }
        });

        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreUser();
            }
        });
        
        // The empty-state view starts hidden and is shown only when page 1 comes back empty.
        noResultView.setVisibility(View.GONE);
        
        // onResume measures expiry from here, and then from each reload it starts.
        updateTimestamp = System.currentTimeMillis();
        doUpdateUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);

        // Re-fetches from page 1 when checkDataExpired reports the last load as stale.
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
        // Detaches the adapter's observer and the receiver registered in onCreate so neither
        // outlives the activity.
        userListAdapter.removeObserver();
        unregisterReceiver(refreshUserReceiver);
    }

    @Override
    public void refreshUser() {
        doUpdateUser();
    }

    private class UpdateTimelineTask extends AsyncTask<Void, Void, List<User>> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Only a fresh load empties the adapter; show-more keeps existing rows. Hiding
            // show-more here keeps a second tap from requesting another page mid-load.
            if (page == 1) {
                userListAdapter.clear();
                userListAdapter.notifyDataSetChanged();
            }
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);            
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected List<User> doInBackground(final Void... objects) {
            List<User> result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(BrandFollowersActivity.this);
                String resultString = agent.doFollowersList(PrefUtil.getAuthorization(BrandFollowersActivity.this), userId, page);

                logger.d(resultString);
                result = JsonUtil.toUserList(resultString);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<User> result) {
            if (response.isSuccess()) {
                // An empty first page shows the no-result view; an empty later page appends
                // nothing and hides show-more.
                if (result.size() == 0 && page == 1) {                    
                    noResultView.setVisibility(View.VISIBLE);
                } else {
                    userListAdapter.addAll(result);
                    userListAdapter.notifyDataSetChanged();

                    // a full page of 10 means more followers may follow
                    if (result.size() < 10) {
                        // For example, 7 rows on page 2 hide the button until the next reload,
                        // while exactly 10 keep it even if the following page turns out empty.
                        showMoreButton.setVisibility(View.GONE);
                    } else {
                        showMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ActivityUtil.handleResponse(BrandFollowersActivity.this, response);

                // A failed later page rolls page back and re-shows show-more, so the next tap asks
                // for the same page: page 3 fails, page returns to 2, and the next tap requests 3
                // again. A failed first page leaves show-more hidden.
                if (page > 1) {
                    showMoreButton.setVisibility(View.VISIBLE);
                    page--;
                }
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    private void doUpdateUser() {
        // page is reset only when a task actually starts, so a refused reload leaves a running
        // show-more request's page untouched.
        if (!ActivityUtil.checkTask(updateUserTask)) {
            page = 1;
            updateUserTask = new UpdateTimelineTask().execute();
        }
    }

    private void doMoreUser() {
        if (!ActivityUtil.checkTask(updateUserTask)) {
            // Incremented only when a new task starts; a tap refused by checkTask does not skip a
            // page.
            page++;
            updateUserTask = new UpdateTimelineTask().execute();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case MenuItemId.REFRESH:
            doUpdateUser();
            break;
        // Add-friend and friend-request are handed to the parent activity, so this screen relies
        // on being embedded, as in the tab BrandMinisiteActivity creates.
        case MenuItemId.ADD_FRIEND:
            this.getParent().onMenuItemSelected(featureId, item);
            break;
        case MenuItemId.FRIEND_REQUEST:
            this.getParent().onMenuItemSelected(featureId, item);
            break;
        default:
            result = super.onMenuItemSelected(featureId, item);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the refresh entry, which onMenuItemSelected turns into a page-1 reload.
        menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
        return super.onCreateOptionsMenu(menu);
    }

}
