/*
 * Shows a paged list of the tips a user has favorited, fetched from the server with
 * doFavoritesShow for the user id in the intent. onCreate builds the list with a non-selectable
 * footer that holds a loading indicator and a show-more button, then loads page 1. The shared page
 * field is reset to 1 by refresh, stale-data checks in onResume, the menu and unmatched comment
 * results, and it is advanced by show-more. The task rolls it back when a later page fails. Only
 * one UpdateTimelineTask is started at a time, as guarded by ActivityUtil.checkTask. A long press
 * stores the tip and opens an option dialog that leads to its comments or its venue, and that tip
 * survives recreation through the saved state.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenix.android.adapter.TipsAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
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
import com.taldenix.android.nativeapp.model.TipDiscover;
import com.taldenix.android.nativeapp.model.User;

import java.util.List;

/**
 * 个人主页--喜欢--tips列表
 */
@Deprecated
public class UserFavorTipActivity extends Activity {
    private final Logger logger = Logger.getInstance(getClass());

    private ListView tipListView;
    private TipsAdapter tipsListAdapter;
    private String userId;
    /**
     * The one running or last load. doUpdateTimeline and doMoreTimeline start a new one only when
     * checkTask returns false.
     */
    private AsyncTask<Void, Void, List<TipDiscover>> updateTimelineTask;

    private View noResultView;
    private View loadingView;
    /**
     * Tip picked by long press, read when an option in the option dialog is clicked. It is saved
     * and restored so a recreated option dialog still has a target.
     */
    private TipDiscover longclickTimeline;
    private Button showMoreButton;
    private TextView headerTitle;
    private TextView titleTextView;
    private User user;
    private RelativeLayout titleLayout;

    /**
     * Registered in onCreate with ActivityUtil.getExitIntentFilter and unregistered in onDestroy.
     * The two calls must stay paired.
     */
    private ExitReceiver signOutReceiver;

    /**
     * Time of the last successful load, or of creation, passed to ActivityUtil.checkDataExpired in
     * onResume.
     */
    private long updateTimestamp;
    /**
     * One-based page number sent to the server. It is kept across tasks so show-more can ask for
     * the next page.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            longclickTimeline = (TipDiscover) savedInstanceState.getSerializable("longclick_tip");
        }

        // BroadcastReceiver
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            // Registered before setContentView, so the receiver exists even if layout inflation
            // fails.
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        setContentView(R.layout.user_favortip);

        headerTitle = (TextView) findViewById(R.id.header_title);
        titleTextView = (TextView) findViewById(R.id.title_text);

        // Extract information from Intent
        userId = getIntent().getStringExtra("id");
        user = (User) getIntent().getSerializableExtra("user");

        // The count comes from the "favorite_tip_num" intent extra and defaults to 0 when absent.
        // It is not recounted from loaded data.
        headerTitle.setText(getString(R.string.text_user_favor_tip_num,
                getIntent().getIntExtra("favorite_tip_num", 0)));

        // The "user" extra must be present because it is dereferenced here.
        titleTextView.setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));
        tipListView = (ListView) findViewById(R.id.list_view_timeline);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        // if this activity is in tabGroup,hide the title
        if (getParent() != null) {
            titleLayout.setVisibility(View.GONE);

            // if not in tabGroup,do this
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
        noResultView = findViewById(R.id.layout_no_result);

        View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
        loadingView = loadingLayout.findViewById(R.id.view_loading);
        showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);
        // Added with isSelectable false, so taps on the footer do not reach onItemClick.
        tipListView.addFooterView((loadingLayout), null, false);

        String noResultStr = getString(R.string.content_no_favorite_tip);
        ((TextView) findViewById(R.id.text_no_result)).setText(noResultStr);
        tipsListAdapter = new TipsAdapter(this);

        tipListView.setAdapter(tipsListAdapter);
        tipListView.setSmoothScrollbarEnabled(true);
        tipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int aPostion, long aId) {
                // No header views are added, so list positions match adapter positions both here
                // and in the long-click handler.
                TipDiscover timeline = (TipDiscover) tipListView.getAdapter().getItem(aPostion);
                Intent intent = new Intent(UserFavorTipActivity.this, CommentActivity.class);
                intent.putExtra("common_event", new CommonEvent(timeline));
                // The comment screen's result comes back through onActivityResult with this
                // request code.
                startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
            }
        });

        tipListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longclickTimeline = (TipDiscover) tipsListAdapter.getItem(position);
                // The OPTION dialog is built by onCreateDialog and reads longclickTimeline when an
                // item is chosen.
                showDialog(DialogId.OPTION);
                // Returns true, so a normal click does not also fire after the long press.
                return true;
            }
        });

        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreTimeline();
            }
        });

        noResultView.setVisibility(View.GONE);
        // Set before the first load so the onResume that follows onCreate compares against the
        // current time.
        updateTimestamp = System.currentTimeMillis();
        doUpdateTimeline();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data is reloaded from page 1 only when checkDataExpired reports the last timestamp
        // as stale.
        if (ActivityUtil.checkDataExpired(updateTimestamp)) {
            doUpdateTimeline();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(signOutReceiver);
        // Adapter cleanup goes with the receiver cleanup at the end of the activity's life.
        tipsListAdapter.removeObserver();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case MenuItemId.REFRESH:
                doUpdateTimeline();
                result = true;
                break;

            default:
                result = super.onMenuItemSelected(featureId, item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(
                R.drawable.ic_menu_refresh);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Patches one row in place from the comment screen's result extras. Example: pid "42" matching
     * a loaded tip copies the comment count, like count, like flag and favorite flag onto it and
     * redraws. An empty pid, or an id not found among loaded tips, falls through to a full reload.
     * data must not be null.
     */
    public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {
        String pid = data.getStringExtra("pid");
        int commentcount = data.getIntExtra("commentcount", 0);
        int likecount = data.getIntExtra("like_count", 0);
        boolean islike = data.getBooleanExtra("islike", false);
        boolean isfavorite = data.getBooleanExtra("isfavorite", false);
        if (!TextUtils.isEmpty(pid)) {
            for (int i = 0; i < tipsListAdapter.getCount(); i++) {
                TipDiscover tipMessage = tipsListAdapter.getItem(i);
                if (tipMessage.getId().equals(pid)) {
                    tipMessage.setCommentCount(commentcount);
                    tipMessage.setIsFavorite(isfavorite);
                    tipMessage.setLikeCount(likecount);
                    tipMessage.setLike(islike);
                    tipsListAdapter.notifyDataSetChanged();
                    // Only the first tip with a matching id is updated.
                    return;
                }
            }
        }

        doUpdateTimeline();

    }

    // ================= Updating Data From Server ================= //

    private void doUpdateTimeline() {
        // The page reset happens inside the guard, so a refresh asked for while a load runs is
        // dropped and page keeps its value.
        if (!ActivityUtil.checkTask(updateTimelineTask)) {
            page = 1;
            updateTimelineTask = new UpdateTimelineTask().execute();
        }
    }

    private void doMoreTimeline() {
        if (!ActivityUtil.checkTask(updateTimelineTask)) {
            // Advanced before the request, and decremented again in onPostExecute if this page
            // fails.
            page++;
            updateTimelineTask = new UpdateTimelineTask().execute();
        }
    }

    private class UpdateTimelineTask extends
            AsyncTask<Void, Void, List<TipDiscover>> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // A first-page load clears the rows before fetching, so refresh replaces the list
            // rather than appending to it.
            if (page == 1) {
                tipsListAdapter.clear();
                tipsListAdapter.notifyDataSetChanged();
            }
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            // The button is hidden during the load and shown again only by onPostExecute.
            showMoreButton.setVisibility(View.GONE);
        }

        @Override
        protected List<TipDiscover> doInBackground(Void... params) {
            List<TipDiscover> result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(UserFavorTipActivity.this);
                String resultStr = agent.doFavoritesShow(
                        PrefUtil.getAuthorization(UserFavorTipActivity.this), userId, page);
                logger.d(resultStr);
                // A parse failure is caught like a network failure, leaving result null and
                // response an error.
                result = JsonUtil.toDiscoverTips(resultStr);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<TipDiscover> result) {
            if (response.isSuccess()) {
                updateTimestamp = System.currentTimeMillis();
                // An empty first page shows the no-result view. An empty later page adds nothing,
                // and because 0 is less than 10 it hides the button.
                if (result.size() == 0 && page == 1) {
                    noResultView.setVisibility(View.VISIBLE);
                } else {
                    tipsListAdapter.addAll(result);
                    tipsListAdapter.notifyDataSetChanged();
                    // Ten items is treated as a full page. Example: 10 items show the button and 7
                    // hide it. If a last page holds exactly 10, the next press returns 0 items and
                    // the button is hidden then.
                    if (result.size() < 10) {
                        showMoreButton.setVisibility(View.GONE);
                    } else {
                        showMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ActivityUtil.handleResponse(UserFavorTipActivity.this, response);
                // Rolls back a failed later page so the next press asks for it again. Example:
                // page 3 fails, page becomes 2, and the next press requests 3 once more.
                if (page > 1) {
                    showMoreButton.setVisibility(View.VISIBLE);
                    page--;
                }
            }
            // The loading indicator is hidden on every outcome.
            loadingView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back finishes the activity directly and reports the key as handled, so the default
            // back handling does not run.
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DialogId.QUIT:
                dialog = DialogFactory.createQuitDialog(this);
                break;
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            case DialogId.OPTION:
                String[] items;
                if (ActivityUtil.checkAccountUserId(this, userId)) {

                    items = new String[] {
                            getString(R.string.content_view_all_comments_count),
                            getString(R.string.content_view_venue)
                    };

                } else {
                    items = new String[] {
                            getString(R.string.content_view_all_comments_count),
                            getString(R.string.content_view_venue)
                    };
                }
                // Item index 0 opens the comments and index 1 opens the venue, matching the order
                // of the items array.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.text_option)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (0 == which) {
                                    Intent intent = new Intent(UserFavorTipActivity.this, CommentActivity.class);
                                    intent.putExtra("common_event", new CommonEvent(
                                            longclickTimeline));
                                    startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
                                } else if (1 == which) {
                                    Intent intent = new Intent(UserFavorTipActivity.this, VenueSummaryActivity.class);
                                    // The long-pressed tip must have a location, since its guid,
                                    // name and address are read without a check.
                                    intent.putExtra("guid", longclickTimeline.getLocation()
                                            .getGuid());
                                    intent.putExtra("venue_name", longclickTimeline.getLocation()
                                            .getName());
                                    intent.putExtra("venue_address", longclickTimeline.getLocation()
                                            .getAddr());
                                    startActivity(intent);
                                }
                                // Removing the managed dialog makes the next showDialog call
                                // onCreateDialog again instead of reusing this instance.
                                removeDialog(DialogId.OPTION);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DialogId.OPTION);
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only RESULT_OK from the comment screen patches or reloads data. Any other result just
        // redraws rows from the current adapter data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCodeId.COMMENT_NOREFRESH) {
                doRefreshOnResult(requestCode, resultCode, data);
            }
        } else {
            tipsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A managed dialog would otherwise be saved and restored after recreation with no task
        // left to close it. The long-pressed tip is kept for a restored option dialog.
        removeDialog(DialogId.LOADING);
        // The saved tip is read back in onCreate under the same key.
        outState.putSerializable("longclick_tip", longclickTimeline);
        super.onSaveInstanceState(outState);
    }
}
