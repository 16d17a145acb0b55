/*
 * Shows a brand page: a banner, a header with the brand name, a follow button and, once loaded,
 * two tabs hosting UserTipActivity and BrandFollowersActivity. UpdatePageInfoTask fetches the
 * brand user and its page info in one background pass; on success showUserInfoAndTab fills the
 * header and, on the first success, replaces a placeholder tab with the real ones, later calling
 * ActivityUtil.doRefreshUser instead. ModifyFriendshipTask sends a follow invite behind a loading
 * dialog and hides the button on success. As an Observer of the shared RemoteResourceManager, the
 * activity redraws the banner when a notification for that image arrives.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TabsUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.PageInfo;
import com.taldenix.android.nativeapp.model.User;
import com.tendcloud.tenddata.TCAgent;

import java.util.Observable;
import java.util.Observer;

/**
 * 商家页：包含了tip和“更多信息”的tab.
 * 
 */
public class BrandMinisiteActivity extends TabActivity implements Observer {
    private final Logger logger = Logger.getInstance(this.getClass());

    private RemoteResourceManager remoteResourceManager;
    private ExitReceiver signOutReceiver;

    /**
     * Tag of the placeholder tab; while it is the current tab, the real tabs have not been built
     * yet.
     */
    private final String TAB_TAG_DUMMY = "dummy";

    /**
     * Set after a successful follow so later redraws keep the follow button hidden even if the
     * loaded user still reports not followed.
     */
    private boolean hasSendFollow;

    private TabHost tabHost;
    private ImageView bannerImage;
    private Button followButton;
    private TextView headerText;
    private View loadingView;

    /**
     * pageInfo is set on a successful load and user during the background fetch; update and
     * updateBrandInfo read both.
     */
    private PageInfo pageInfo;
    private User user;

    /**
     * One slot per kind of task; each is restarted only when checkTask returns false for the
     * stored one.
     */
    private AsyncTask<Void, Void, PageInfo> updatePageInfoTask;
    private AsyncTask<Void, Void, String> modifyFriendshipTask;

    /**
     * Set first in onCreate and then on each successful load; a failed load leaves it unchanged so
     * a later resume tries again once checkDataExpired reports it stale.
     */
    private long updateTimestamp;

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        remoteResourceManager = ((TaldeNixApplication) this.getApplication()).getRemoteResourceManager();
        // Subscribes to image notifications; onDestroy removes the observer again.
        remoteResourceManager.addObserver(BrandMinisiteActivity.this);

        // Note: This sets up the content for the activity's root view.
        this.setContentView(R.layout.brand_minisite);

        // 获取TabHost实例.
        tabHost = this.getTabHost();

        bannerImage = (ImageView) findViewById(R.id.banner_image);
        followButton = (Button) findViewById(R.id.button_follow);
        headerText = (TextView) findViewById(R.id.text_header);
        loadingView = findViewById(R.id.view_loading);

        Intent intent = this.getIntent();
        userId = intent.getStringExtra("id");

        tabHost.getTabWidget().setVisibility(View.VISIBLE);
        // The placeholder gives TabHost a current tab and view, which UpdatePageInfoTask hides and
        // shows before any real tab exists; its tag is how showUserInfoAndTab detects the first
        // load.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(TAB_TAG_DUMMY).setIndicator("").setContent(R.id.layout_dummy);
        tabHost.addTab(tabSpec);
        tabHost.getTabWidget().setVisibility(View.GONE);
        updateTimestamp = System.currentTimeMillis();
        doUpdateBrand();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);

        // Unlike onCreate, the timestamp is not reset here; UpdatePageInfoTask updates it only on
        // success.
        if (ActivityUtil.checkDataExpired(updateTimestamp)) {
            doUpdateBrand();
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
        remoteResourceManager.deleteObserver(this);
        unregisterReceiver(signOutReceiver);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a RESULT_OK reply to request code 4001 is passed on, and only when the active tab's
        // activity implements CommonEventLongClickable.
        if (Activity.RESULT_OK == resultCode && 4001 == requestCode
                && this.getCurrentActivity() instanceof CommonEventLongClickable) {
            ((CommonEventLongClickable) this.getCurrentActivity()).doRefreshOnResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        // Shown by ModifyFriendshipTask and removed in its onPostExecute and in
        // onSaveInstanceState.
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
    public void update(final Observable observable, final Object data) {
        // The check and image update are posted with runOnUiThread because they touch views,
        // whichever thread sent the notification.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reacts only when the notification data equals the current banner and the user
                // has loaded; other resources from the shared manager are ignored.
                if (pageInfo != null && data.equals(pageInfo.getBanner())) {
                    if (user != null) {
                        updateBannerImage();
                    }
                }
            }
        });
    }

    private void updateBannerImage() {
        // Loads the banner through the cache, with img_default_banner shown until it is available;
        // the display size is only logged.
        ViewUtil.setCacheImage(remoteResourceManager, bannerImage, pageInfo.getBanner(),
                R.drawable.img_default_banner, true);
        Display display = this.getWindowManager().getDefaultDisplay();
        logger.d("display width: " + display.getWidth());
        logger.d("display height: " + display.getHeight());
    }

    private class UpdatePageInfoTask extends AsyncTask<Void, Void, PageInfo> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Hides the tabs and current view during the load; on the first load the current view
            // is the placeholder.
            tabHost.getTabWidget().setVisibility(View.GONE);
            tabHost.getCurrentView().setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected PageInfo doInBackground(final Void... objects) {
            PageInfo result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(BrandMinisiteActivity.this);

                // The brand is fetched as a user first, then its page; an exception in either
                // skips the rest and yields an error response with a null result. user is assigned
                // here, before the page call.
                String userResultString = agent.doUsersShow(PrefUtil.getAuthorization(BrandMinisiteActivity.this), userId, 3, 0);
                logger.d("userID : " + userId);
                logger.d(userResultString);
                user = JsonUtil.toUser(userResultString);

                String pageResultString = agent.doPageGet(PrefUtil.getAuthorization(BrandMinisiteActivity.this), userId);

                logger.d("brandID : " + userId);
                logger.d(pageResultString);

                result = JsonUtil.toPageInfo(pageResultString);

                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(PageInfo result) {
            if (response.isSuccess()) {
                // Only a success refreshes the timestamp that onResume checks.
                updateTimestamp = System.currentTimeMillis();

                pageInfo = result;

                showUserInfoAndTab();
            } else {
                ActivityUtil.handleResponse(BrandMinisiteActivity.this, response);
                // On failure the real tabs, if already built, are shown again; on the first load
                // the placeholder stays hidden, leaving only the banner and header area.
                if (!tabHost.getCurrentTabTag().equals(TAB_TAG_DUMMY)) {
                    tabHost.getTabWidget().setVisibility(View.VISIBLE);
                    tabHost.getCurrentView().setVisibility(View.VISIBLE);
                }
            }

            loadingView.setVisibility(View.GONE);
        }
    }

    private void doUpdateBrand() {
        if (!ActivityUtil.checkTask(updatePageInfoTask)) {
            updatePageInfoTask = new UpdatePageInfoTask().execute();
        }
    }

    private void showUserInfoAndTab() {
        Resources res = getResources();

        updateBrandInfo();

        tabHost.getTabWidget().setVisibility(View.VISIBLE);
        tabHost.getCurrentView().setVisibility(View.VISIBLE);
        // First success: the placeholder is cleared and the tip tab then the more-info tab are
        // added, tagged by their localized titles. Later successes keep the tabs and call
        // ActivityUtil.doRefreshUser.
        if (tabHost.getCurrentTabTag().equals(TAB_TAG_DUMMY)) {
            tabHost.clearAllTabs();

            TabHost.TabSpec tabSpec;
            Intent intent;
            intent = new Intent().setClass(this, UserTipActivity.class);
            intent.putExtra("id", userId);
            intent.putExtra("user", user);
            tabSpec = tabHost.newTabSpec(res.getString(R.string.text_tip)).setContent(intent);
            setCustomizedTabIndicator(tabSpec, tabHost.getTabWidget(), res.getString(R.string.text_tip));            
            tabHost.addTab(tabSpec);
            intent = new Intent().setClass(this, BrandFollowersActivity.class);
            intent.putExtra("id", userId);
            // The page intro travels as "brand_intro", which BrandFollowersActivity shows in its
            // list header.
            intent.putExtra("brand_intro", pageInfo.getIntro());            
            tabSpec = tabHost.newTabSpec(res.getString(R.string.text_more_info)).setContent(intent);
            setCustomizedTabIndicator(tabSpec, tabHost.getTabWidget(), res.getString(R.string.text_more_info));        
            tabHost.addTab(tabSpec);
            
        } else {
            ActivityUtil.doRefreshUser(this);
        }
    }

    private void updateBrandInfo() {

        updateBannerImage();
        headerText.setText(getString(R.string.text_brand_tip_site, user.getName()));
        // The button is hidden when a follow was already sent or user.isIsFollowed() is true; the
        // click listener is set only while hasSendFollow is false.
        if (hasSendFollow) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            if (user.isIsFollowed()) {
                followButton.setVisibility(View.GONE);
            }
            followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doModifyFriendship();
                }
                
            });
        }
    }

    private void setCustomizedTabIndicator(TabHost.TabSpec spec, ViewGroup root, String title) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflates against the tab widget for layout params without attaching; TabsUtil then
        // installs the view as the indicator.
        View tabView = inflater.inflate(R.layout.tab_indicator_view, root, false);
        tabView.findViewById(R.id.tab_cust).setBackgroundResource(R.drawable.tab_sub);
        TextView titleView = (TextView)tabView.findViewById(R.id.title);
        titleView.setText(title);
        TabsUtil.setTabIndicator(spec, title, null, tabView);
    }

    private class ModifyFriendshipTask extends AsyncTask<Void, Void, String> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(final Void... params) {
            String result = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(BrandMinisiteActivity.this);
                // The follow is sent as a friend invite to the brand with an empty message.
                result = agent.doFriendsInvite(PrefUtil.getAuthorization(BrandMinisiteActivity.this), String.valueOf(userId), "");

                logger.d(result);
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
                // Marking the follow as sent and redrawing the brand info hides the button; the
                // banner is set again as part of that redraw.
                hasSendFollow = true;
                Toast.makeText(BrandMinisiteActivity.this, 
                        BrandMinisiteActivity.this.getString(R.string.text_friends_follow_successfully), 
                        Toast.LENGTH_SHORT).show();
                updateBrandInfo();
            } else {
                ActivityUtil.handleResponse(BrandMinisiteActivity.this, response);
            }

            // The dialog is removed on both outcomes.
            removeDialog(DialogId.LOADING);
        }
    }

    private void doModifyFriendship() {
        // Repeated taps while checkTask reports the stored task start no second request.
        if (!ActivityUtil.checkTask(modifyFriendshipTask)) {
            modifyFriendshipTask = new ModifyFriendshipTask().execute();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case MenuItemId.REFRESH:
            doUpdateBrand();
            break;
        // These also serve the add-friend and friend-request items that BrandFollowersActivity
        // forwards here through getParent.
        case MenuItemId.ADD_FRIEND:
            this.startActivity(new Intent(this, AddFriendFromMailNewActivity.class));
            break;
        case MenuItemId.FRIEND_REQUEST:
            this.startActivity(new Intent(this, FriendRequestActivity.class));
            break;
        default:
            result = super.onMenuItemSelected(featureId, item);
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Removing the managed loading dialog before saving keeps it from being recreated with the
        // restored state.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

}
