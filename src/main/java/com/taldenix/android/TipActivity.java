/*
 * Shows three tabbed lists of tips (friends, great, favorite). Each list has its own TipsAdapter,
 * page counter, show-more flag and last-load timestamp, while the shared type string names the
 * active tab and also serves as the request path. Tab buttons, the refresh menu item and onResume
 * call doUpdate, which resets the active tab's page to 1. The footer's show-more button calls
 * doUpdateMore, which advances it, and both start an UpdateTipDiscoverTask that clears or extends
 * the list, fetches JSON for the stored position and appends the parsed tips on the UI thread. A
 * distance-setting broadcast zeroes every timestamp and makes onResume switch back to the favorite
 * tab, and results from CommentActivity are patched into the matching row by post id instead of
 * reloading.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.TipsAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.TipDiscover;

import java.util.List;

/**
 * Long-click support comes through CommonEventLongClickable: a long press stores the tip as
 * longclickCommonEvent and asks the parent activity to show DialogId.OPTION, which reads the event
 * back through getLongclickCommonEvent.
 */
public class TipActivity extends Activity implements CommonEventLongClickable
{
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * The one load task shared by all tabs; doUpdate and doUpdateMore pass it to
     * ActivityUtil.checkTask and start a new task only when that call returns false.
     */
    private AsyncTask<Void, Void, List<TipDiscover>> updateTipDiscover;

    private ListView tipsListView;
    private Button btnFriend;
    private Button btnGreat;
    private Button btnFavorite;
    private View loadingView;

    private View noResultView;
    private TextView noResultTextView;
    private Button showMoreButton;

    /**
     * Per-tab show-more state: 1 when the last successful page came back full (20 rows on page 1,
     * 10 after) or a later page failed, 0 otherwise; tab switches read it to restore the shared
     * footer button without reloading.
     */
    private int flagShowMoreFriend = 0;
    private int flagShowMoreGreat = 0;
    private int flagShowMoreFavorite = 0;

    /**
     * Per-tab page counters start at 1; doUpdate resets the active one to 1, doUpdateMore
     * increments it, and a failed later page decrements it so the next tap asks for the same page
     * again.
     */
    private int pageFriend = 1;
    private int pageGreat = 1;
    private int pageFavorite = 1;

    /**
     * Per-tab time of the last successful load in milliseconds, passed to
     * ActivityUtil.checkDataExpired to choose between reloading and reusing the adapter; 0 means
     * never loaded or cleared by the distance broadcast.
     */
    private long updateTimestampFriend;
    private long updateTimestampGreat;
    private long updateTimestampFavorite;

    private TipsAdapter friendsTipsListAdapter;
    private TipsAdapter greatTipsListAdapter;
    private TipsAdapter favoriteTipsListAdapter;

    /**
     * Active tab, holding one of three request paths; it is compared with equals throughout, so it
     * must be set before the first doUpdate and must not be null.
     */
    private String type;
    /**
     * Written on the background thread at each load from the stored preference strings.
     */
    private double latitude;
    private double longitude;

    private CommonEvent longclickCommonEvent;
    private int tab;

    /**
     * Set by the distance-setting broadcast and cleared in onResume once the view has been
     * switched back to the favorite tab.
     */
    private boolean needRefreshAll = false;

    private BroadcastReceiver updateReceiver;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the two calls pair up over the
        // activity's life.
        if (updateReceiver == null)
        {
            updateReceiver = new BroadcastReceiver()
            {

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // A distance change makes every tab stale: the timestamps drop to 0 and
                    // needRefreshAll defers the view changes to onResume instead of touching the
                    // list while the broadcast is delivered.
                    if ("com.taldenix.android.intent.action.DISTANCE_SETTING".equals(intent.getAction()))
                    {
                        updateTimestampFriend = 0;
                        updateTimestampGreat = 0;
                        updateTimestampFavorite = 0;
                        needRefreshAll = true;
                    }
                }
            };

            registerReceiver(updateReceiver, ActivityUtil.getDistanceSettingFilter());
        }

        setContentView(R.layout.tip);
        tipsListView = (ListView) findViewById(R.id.list_view_tips_discover);
        btnFriend = (Button) findViewById(R.id.tips_friends_discover_btn);
        btnGreat = (Button) findViewById(R.id.tips_great_discover_btn);
        btnFavorite = (Button) findViewById(R.id.tips_favorite_discover_btn);

        LayoutInflater mInflater = LayoutInflater.from(this);
        noResultView = findViewById(R.id.layout_no_result);
        noResultTextView = (TextView) noResultView.findViewById(R.id.text_no_result);
        // The footer holds both the loading indicator and the show-more button; it is inflated
        // without a parent and added as a non-selectable footer before any setAdapter call, which
        // older ListView versions require.
        View view = mInflater.inflate(R.layout.loading, null);
        loadingView = view.findViewById(R.id.view_loading);
        showMoreButton = (Button) view.findViewById(R.id.button_show_more);

        tipsListView.addFooterView(view, null, false);

        // Each tab keeps its own adapter, so switching tabs swaps adapters and keeps already
        // loaded rows and paging intact.
        friendsTipsListAdapter = new TipsAdapter(this);
        greatTipsListAdapter = new TipsAdapter(this);
        favoriteTipsListAdapter = new TipsAdapter(this);

        tipsListView.setSmoothScrollbarEnabled(true);

        // Friends button is shown only when the stored friends count is above 0 and the great
        // button only when the great count is above 0; e.g. friends 0 and great 3 hides friends
        // and shows great. The favorite button is never hidden here. onResume repeats this after a
        // distance change.
        if (PrefUtil.getDiscoverFriendsTipsCount(this) > 0)
        {
            btnFriend.setVisibility(View.VISIBLE);
            if (PrefUtil.getDiscoverGreatTipsCount(this) == 0)
                btnGreat.setVisibility(View.GONE);
            else
                btnGreat.setVisibility(View.VISIBLE);
        }
        else
        {
            if (PrefUtil.getDiscoverGreatTipsCount(this) > 0)
            {
                btnFriend.setVisibility(View.GONE);
                btnGreat.setVisibility(View.VISIBLE);
            }
            else
            {
                btnGreat.setVisibility(View.GONE);
                btnFriend.setVisibility(View.GONE);
            }
        }

        // Value 1 opens friends, 2 opens great, and any other value, including the default 0 when
        // the extra is absent, opens favorite. The chosen tab's timestamp is set to now before the
        // doUpdate at the end of this method, so onResume's expiry check sees a fresh value rather
        // than 0.
        tab = getIntent().getIntExtra("tab_sub_index", 0);

        if (tab == 1)
        {
            tipsListView.setAdapter(friendsTipsListAdapter);
            btnFriend.requestFocus();
            btnFriend.requestFocusFromTouch();
            type = "discover/friends_tips.json";
            setButtonFocus(1);
            updateTimestampFriend = System.currentTimeMillis();
        }
        else if (tab == 2)
        {
            tipsListView.setAdapter(greatTipsListAdapter);
            btnGreat.requestFocus();
            btnGreat.requestFocusFromTouch();
            updateTimestampGreat = System.currentTimeMillis();
            type = "discover/great_tips.json";
            setButtonFocus(2);
        }
        else
        {
            tipsListView.setAdapter(favoriteTipsListAdapter);
            btnFavorite.requestFocus();
            btnFavorite.requestFocusFromTouch();
            updateTimestampFavorite = System.currentTimeMillis();
            type = "discover/favorite_tips.json";
            setButtonFocus(3);
        }

        tipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter is read from the list rather than captured, so the row comes from
                // whichever tab is showing; the footer was added as non-selectable and so is not a
                // clickable row.
                TipDiscover tip = (TipDiscover) tipsListView.getAdapter().getItem(position);

                Intent addNewTipIntent = new Intent(TipActivity.this, CommentActivity.class);
                addNewTipIntent.putExtra("common_event", new CommonEvent(tip));
                // COMMENT_NOREFRESH routes an OK result to doRefreshOnResult, which patches this
                // tip in place instead of reloading the tab.
                startActivityForResult(addNewTipIntent, RequestCodeId.COMMENT_NOREFRESH);
            }
        });

        tipsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
            {
                TipDiscover tipDiscover = (TipDiscover) tipsListView.getAdapter().getItem(pos);
                longclickCommonEvent = new CommonEvent(tipDiscover);

                // The option dialog belongs to the parent activity, which gets the event back
                // through getLongclickCommonEvent; returning true consumes the long press so no
                // plain click follows.
                getParent().showDialog(DialogId.OPTION);

                return true;
            }
        });

        btnFriend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.requestFocusFromTouch();
                v.requestFocus();

                // Tapping the tab that is already active does nothing. Otherwise the tab reloads
                // from page 1 when ActivityUtil.checkDataExpired reports its timestamp stale, or
                // shows its kept rows and restores the empty view and show-more button from the
                // adapter count and saved flag.
                if (!type.equals("discover/friends_tips.json"))
                {
                    type = "discover/friends_tips.json";
                    setButtonFocus(1);
                    if (ActivityUtil.checkDataExpired(updateTimestampFriend))
                    {
                        tipsListView.setAdapter(friendsTipsListAdapter);
                        doUpdate();
                    }
                    else
                    {
                        tipsListView.setAdapter(friendsTipsListAdapter);
                        if (friendsTipsListAdapter.getCount() != 0)
                        {
                            noResultView.setVisibility(View.GONE);
                        }
                        if (friendsTipsListAdapter.getCount() == 0)
                        {
                            noResultView.setVisibility(View.VISIBLE);
                        }
                        // The footer button is shared by all tabs, so its visibility is recomputed
                        // from this tab's flag on every switch.
                        if (flagShowMoreFriend == 0)
                            showMoreButton.setVisibility(View.GONE);
                        else
                            showMoreButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        btnGreat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.requestFocusFromTouch();
                v.requestFocus();

                // Same switch as the friends tab; here the empty view also gets the nearby-tips
                // text, because the view is shared and may still carry another tab's message.
                if (!type.equals("discover/great_tips.json"))
                {
                    type = "discover/great_tips.json";
                    setButtonFocus(2);
                    if (ActivityUtil.checkDataExpired(updateTimestampGreat))
                    {
                        tipsListView.setAdapter(greatTipsListAdapter);
                        doUpdate();
                    }
                    else
                    {
                        tipsListView.setAdapter(greatTipsListAdapter);
                        if (greatTipsListAdapter.getCount() != 0)
                        {
                            noResultView.setVisibility(View.GONE);
                        }
                        if (greatTipsListAdapter.getCount() == 0)
                        {
                            noResultView.setVisibility(View.VISIBLE);
                            noResultTextView.setText(R.string.content_no_tipsnearby);
                        }
                        if (flagShowMoreGreat == 0)
                            showMoreButton.setVisibility(View.GONE);
                        else
                            showMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.requestFocusFromTouch();
                v.requestFocus();

                // Same switch again, with the favorite message for an empty list.
                if (!type.equals("discover/favorite_tips.json"))
                {
                    type = "discover/favorite_tips.json";
                    setButtonFocus(3);
                    if (ActivityUtil.checkDataExpired(updateTimestampFavorite))
                    {
                        tipsListView.setAdapter(favoriteTipsListAdapter);
                        doUpdate();
                    }
                    else
                    {
                        tipsListView.setAdapter(favoriteTipsListAdapter);
                        if (favoriteTipsListAdapter.getCount() != 0)
                        {
                            noResultView.setVisibility(View.GONE);
                        }
                        if (favoriteTipsListAdapter.getCount() == 0)
                        {
                            noResultView.setVisibility(View.VISIBLE);
                            noResultTextView.setText(R.string.content_no_tipfavorite);
                        }
                        if (flagShowMoreFavorite == 0)
                            showMoreButton.setVisibility(View.GONE);
                        else
                            showMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Loads the next page of whichever tab is active.
        showMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doUpdateMore();
            }
        });

        // Kept hidden until a load finishes with no rows on its first page.
        noResultView.setVisibility(View.GONE);
        doUpdate();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // After a distance change the view returns to the favorite tab and rebuilds button
        // visibility as at creation; the expiry check below then sees timestamp 0 for that tab.
        if (needRefreshAll)
        {
            if (PrefUtil.getDiscoverFriendsTipsCount(this) > 0)
            {
                btnFriend.setVisibility(View.VISIBLE);
                if (PrefUtil.getDiscoverGreatTipsCount(this) == 0)
                    btnGreat.setVisibility(View.GONE);
                else
                    btnGreat.setVisibility(View.VISIBLE);
            }
            else
            {
                if (PrefUtil.getDiscoverGreatTipsCount(this) > 0)
                {
                    btnFriend.setVisibility(View.GONE);
                    btnGreat.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnGreat.setVisibility(View.GONE);
                    btnFriend.setVisibility(View.GONE);
                }
            }

            tipsListView.setAdapter(favoriteTipsListAdapter);
            btnFavorite.requestFocus();
            btnFavorite.requestFocusFromTouch();
            type = "discover/favorite_tips.json";
            setButtonFocus(3);

            needRefreshAll = false;
        }

        // Reloads the active tab when its data has expired, e.g. on return from another screen.
        if (type.equals("discover/friends_tips.json"))
        {
            if (ActivityUtil.checkDataExpired(updateTimestampFriend))
                doUpdate();
        }
        else if (type.equals("discover/great_tips.json"))
        {
            if (ActivityUtil.checkDataExpired(updateTimestampGreat))
                doUpdate();
        }
        else if (type.equals("discover/favorite_tips.json"))
        {
            if (ActivityUtil.checkDataExpired(updateTimestampFavorite))
                doUpdate();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; removeObserver is called on all three adapters
        // whether or not they were ever shown.
        unregisterReceiver(updateReceiver);
        favoriteTipsListAdapter.removeObserver();
        greatTipsListAdapter.removeObserver();
        friendsTipsListAdapter.removeObserver();
    }

    /**
     * Highlights one tab: 1 friends, 2 great, 3 favorite. The selected button gets the focus
     * background and white text, the others the default background and opaque grey 0xff959595
     * text; other values change nothing.
     */
    private void setButtonFocus(int f)
    {
        switch (f)
        {
            case 1:
                btnFriend.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_black_tab_bottom_onfocus));
                btnFriend.setTextColor(Color.WHITE);
                btnGreat.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_black_tab_bottom_default));
                btnGreat.setTextColor(0xff959595);
                btnFavorite.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_black_tab_bottom_default));
                btnFavorite.setTextColor(0xff959595);

                break;

            case 2:
                btnFriend.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_black_tab_bottom_default));
                btnFriend.setTextColor(0xff959595);
                btnGreat.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_black_tab_bottom_onfocus));
                btnGreat.setTextColor(Color.WHITE);
                btnFavorite.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_black_tab_bottom_default));
                btnFavorite.setTextColor(0xff959595);

                break;

            case 3:
                btnFriend.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_black_tab_bottom_default));
                btnFriend.setTextColor(0xff959595);
                btnGreat.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_black_tab_bottom_default));
                btnGreat.setTextColor(0xff959595);
                btnFavorite.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_black_tab_bottom_onfocus));
                btnFavorite.setTextColor(Color.WHITE);

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            // Forces a reload of the active tab from page 1 regardless of its timestamp.
            case MenuItemId.REFRESH:
                doUpdate();
                break;

            // The distance setting is handled by the parent activity.
            case MenuItemId.SET_DISTANCE:
                getParent().onMenuItemSelected(featureId, item);
                break;

            default:
                result = super.onMenuItemSelected(featureId, item);
                break;
        }

        return result;
    }

    /**
     * Reload entry point: only the active tab's page is reset to 1, and only inside the checkTask
     * guard, so a refused call leaves paging unchanged; the task then clears that tab's rows in
     * onPreExecute.
     */
    void doUpdate()
    {
        if (!ActivityUtil.checkTask(updateTipDiscover))
        {
            if (type.equals("discover/friends_tips.json"))
                pageFriend = 1;
            else if (type.equals("discover/great_tips.json"))
                pageGreat = 1;
            else if (type.equals("discover/favorite_tips.json"))
                pageFavorite = 1;

            updateTipDiscover = new UpdateTipDiscoverTask().execute();
        }
    }

    /**
     * Runs one load for the tab captured in its type field: onPreExecute shows the loading footer
     * and clears rows for page 1, doInBackground fetches and parses, and onPostExecute appends
     * rows and sets show-more state, or reports the error and rolls back a later page.
     */
    private class UpdateTipDiscoverTask extends AsyncTask<Void, Void, List<TipDiscover>>
    {
        /**
         * Written in doInBackground before it returns and read in onPostExecute, which AsyncTask
         * runs afterwards on the UI thread.
         */
        private ResponseMessage response;
        // The tab this load belongs to, taken when the task is created so a later tab switch does
        // not redirect its results.
        private final String type = TipActivity.this.type;

        @Override
        protected void onPreExecute()
        {
            tipsListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);

            // Rows are kept when the page is above 1 so the new page appends; resetting the flag
            // hides show-more for this tab until the load finishes, even if the user switches away
            // and back meanwhile.
            if (type.equals("discover/friends_tips.json"))
            {
                if (pageFriend == 1)
                {
                    friendsTipsListAdapter.clear();
                    friendsTipsListAdapter.notifyDataSetChanged();
                }
                flagShowMoreFriend = 0;
            }
            else if (type.equals("discover/great_tips.json"))
            {
                if (pageGreat == 1)
                {
                    greatTipsListAdapter.clear();
                    greatTipsListAdapter.notifyDataSetChanged();
                }
                flagShowMoreGreat = 0;
            }
            else if (type.equals("discover/favorite_tips.json"))
            {
                if (pageFavorite == 1)
                {
                    favoriteTipsListAdapter.clear();
                    favoriteTipsListAdapter.notifyDataSetChanged();
                }
                flagShowMoreFavorite = 0;
            }
        }

        @Override
        protected List<TipDiscover> doInBackground(Void... params)
        {
            List<TipDiscover> tips = null;

            try
            {
                APIAgent agent = ActivityUtil.getAgent(TipActivity.this);
                String postsDiscoverJson = "";

                // A missing stored position fails the whole load through the catch below, so
                // onPostExecute takes the error path.
                if (TextUtils.isEmpty(PrefUtil.getLatitude(TipActivity.this))
                        || TextUtils.isEmpty(PrefUtil.getLongitude(TipActivity.this)))
                {
                    throw new PositionNotLocatedException(null);
                }
                else
                {
                    // Both values are parsed on every run, so a position stored since the last
                    // load is used; a non-numeric value throws and also takes the error path.
                    latitude = Double.parseDouble(PrefUtil.getLatitude(TipActivity.this));
                    longitude = Double.parseDouble(PrefUtil.getLongitude(TipActivity.this));
                }

                // Paging arithmetic: counter 1 requests page 1 with 20 rows, which covers two
                // 10-row pages, so any later counter n requests page n+1 with 10 rows. E.g. after
                // one show-more tap the counter is 2 and the request is page 3, rows 21 to 30.
                if (type.equals("discover/friends_tips.json"))
                {
                    postsDiscoverJson = agent.doDiscoverTips(PrefUtil.getAuthorization(TipActivity.this),
                            latitude, longitude, PrefUtil.getDistance(TipActivity.this),
                            pageFriend == 1 ? pageFriend : pageFriend + 1, pageFriend == 1 ? 20 : 10,
                            "discover/friends_tips.json");
                    logger.d(postsDiscoverJson);
                }
                else if (type.equals("discover/great_tips.json"))
                {
                    postsDiscoverJson = agent.doDiscoverTips(PrefUtil.getAuthorization(TipActivity.this),
                            latitude, longitude, PrefUtil.getDistance(TipActivity.this),
                            pageGreat == 1 ? pageGreat : pageGreat + 1, pageGreat == 1 ? 20 : 10,
                            "discover/great_tips.json");
                    logger.d(postsDiscoverJson);
                }
                else if (type.equals("discover/favorite_tips.json"))
                {
                    postsDiscoverJson = agent.doDiscoverTips(PrefUtil.getAuthorization(TipActivity.this),
                            latitude, longitude, PrefUtil.getDistance(TipActivity.this),
                            pageFavorite == 1 ? pageFavorite : pageFavorite + 1, pageFavorite == 1 ? 20
                                    : 10, "discover/favorite_tips.json");
                    logger.d(postsDiscoverJson);
                }

                // Parsing runs off the UI thread; any exception from the request or the parse
                // becomes an error response and tips stays null.
                tips = JsonUtil.toDiscoverTips(postsDiscoverJson);
                response = ResponseMessage.getSuccessResponseMessage();
            }
            catch (Exception e)
            {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            // Null on failure; onPostExecute reads result only on the success path.
            return tips;
        }

        @Override
        protected void onPostExecute(List<TipDiscover> result)
        {
            if (response.isSuccess())
            {
                if (type.equals("discover/friends_tips.json"))
                {
                    // addAll runs before the empty check, so an empty page adds nothing but still
                    // refreshes the timestamp.
                    friendsTipsListAdapter.addAll(result);
                    friendsTipsListAdapter.notifyDataSetChanged();
                    updateTimestampFriend = System.currentTimeMillis();
                    // An empty first page shows the empty view. Otherwise a page shorter than
                    // requested ends paging: 14 rows on page 1 hides show-more and sets the flag
                    // to 0, while exactly 20 shows it and sets 1. An empty later page falls into
                    // the short branch.
                    if (result.size() == 0 && pageFriend == 1)
                    {
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if (result.size() < (pageFriend == 1 ? 20 : 10))
                        {
                            showMoreButton.setVisibility(View.GONE);
                            flagShowMoreFriend = 0;
                        }
                        else
                        {
                            showMoreButton.setVisibility(View.VISIBLE);
                            flagShowMoreFriend = 1;
                        }
                    }
                }
                else if (type.equals("discover/great_tips.json"))
                {
                    greatTipsListAdapter.addAll(result);
                    greatTipsListAdapter.notifyDataSetChanged();
                    updateTimestampGreat = System.currentTimeMillis();
                    // Same rules as the friends branch, with the nearby-tips text in the empty
                    // view.
                    if (result.size() == 0 && pageGreat == 1)
                    {
                        noResultView.setVisibility(View.VISIBLE);
                        noResultTextView.setText(R.string.content_no_tipsnearby);
                    }
                    else
                    {
                        if (result.size() < (pageGreat == 1 ? 20 : 10))
                        {
                            showMoreButton.setVisibility(View.GONE);
                            flagShowMoreGreat = 0;
                        }
                        else
                        {
                            showMoreButton.setVisibility(View.VISIBLE);
                            flagShowMoreGreat = 1;
                        }
                    }
                }
                else if (type.equals("discover/favorite_tips.json"))
                {
                    favoriteTipsListAdapter.addAll(result);
                    favoriteTipsListAdapter.notifyDataSetChanged();
                    updateTimestampFavorite = System.currentTimeMillis();
                    // Same rules again, with the favorite text in the empty view.
                    if (result.size() == 0 && pageFavorite == 1)
                    {
                        noResultView.setVisibility(View.VISIBLE);
                        noResultTextView.setText(R.string.content_no_tipfavorite);
                    }
                    else
                    {
                        if (result.size() < (pageFavorite == 1 ? 20 : 10))
                        {
                            showMoreButton.setVisibility(View.GONE);
                            flagShowMoreFavorite = 0;
                        }
                        else
                        {
                            showMoreButton.setVisibility(View.VISIBLE);
                            flagShowMoreFavorite = 1;
                        }
                    }
                }

            }
            else
            {
                // For a later page the failure undoes the doUpdateMore increment and shows
                // show-more again so a retry asks for the same page; a failed first page leaves
                // the list empty and the button hidden.
                ActivityUtil.handleResponse(TipActivity.this, response);
                if (type.equals("discover/friends_tips.json"))
                {
                    if (pageFriend > 1)
                    {
                        flagShowMoreFriend = 1;
                        showMoreButton.setVisibility(View.VISIBLE);
                        pageFriend--;
                    }
                }
                else if (type.equals("discover/great_tips.json"))
                {
                    if (pageGreat > 1)
                    {
                        flagShowMoreGreat = 1;
                        showMoreButton.setVisibility(View.VISIBLE);
                        pageGreat--;
                    }
                }
                else if (type.equals("discover/favorite_tips.json"))
                {
                    if (pageFavorite > 1)
                    {
                        flagShowMoreFavorite = 1;
                        showMoreButton.setVisibility(View.VISIBLE);
                        pageFavorite--;
                    }
                }
            }

            // The loading indicator is hidden on both the success and the error path.
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Advances the active tab's page inside the checkTask guard; onPreExecute then keeps existing
     * rows because the page is above 1.
     */
    private void doUpdateMore()
    {
        if (!ActivityUtil.checkTask(updateTipDiscover))
        {
            if (type.equals("discover/friends_tips.json"))
                pageFriend++;
            else if (type.equals("discover/great_tips.json"))
                pageGreat++;
            else if (type.equals("discover/favorite_tips.json"))
                pageFavorite++;

            updateTipDiscover = new UpdateTipDiscoverTask().execute();
        }
    }

    /**
     * Applies the comment count, like count and flags returned by CommentActivity to the first row
     * in the active adapter whose post id matches; an empty or missing pid only redraws, and no
     * match changes nothing.
     */
    @Override
    public void doRefreshOnResult(int requestCode, int resultCode, Intent data)
    {
        TipsAdapter ta = null;
        if (type.equals("discover/friends_tips.json"))
        {
            ta = friendsTipsListAdapter;
        }
        else if (type.equals("discover/great_tips.json"))
        {
            ta = greatTipsListAdapter;
        }
        else if (type.equals("discover/favorite_tips.json"))
        {
            ta = favoriteTipsListAdapter;
        }

        // Missing extras fall back to 0 and false.
        String pid = data.getStringExtra("pid");
        int commentcount = data.getIntExtra("commentcount", 0);
        int likecount = data.getIntExtra("like_count", 0);
        boolean isLike = data.getBooleanExtra("islike", false);
        boolean isFavorite = data.getBooleanExtra("isfavorite", false);

        if (!TextUtils.isEmpty(pid))
        {
            for (int i = 0; i < ta.getCount(); i++)
            {
                TipDiscover td = ta.getItem(i);
                if (td.getPostId().equals(pid))
                {
                    td.setCommentCount(commentcount);
                    td.setIsFavorite(isFavorite);
                    td.setLike(isLike);
                    td.setLikeCount(likecount);
                    ta.notifyDataSetChanged();
                    break;
                }
            }
        }
        else
        {
            ta.notifyDataSetChanged();
        }

    }

    /**
     * Read by the parent activity's option dialog after a long click; null until the first long
     * press.
     */
    @Override
    public CommonEvent getLongclickCommonEvent()
    {
        return this.longclickCommonEvent;
    }

    /**
     * Only LOADING is built here; other ids go to the default implementation.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // OK results with COMMENT_NOREFRESH patch one row and OK results with other codes do
        // nothing; any non-OK result, such as a cancel, still redraws the active tab's list.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case RequestCodeId.COMMENT_NOREFRESH:
                    this.doRefreshOnResult(requestCode, resultCode, data);
                    break;

                default:
                    break;
            }
        }
        else
        {
            TipsAdapter ta = null;
            if (type.equals("discover/friends_tips.json"))
            {
                ta = friendsTipsListAdapter;
            }
            else if (type.equals("discover/great_tips.json"))
            {
                ta = greatTipsListAdapter;
            }
            else if (type.equals("discover/favorite_tips.json"))
            {
                ta = favoriteTipsListAdapter;
            }

            ta.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The loading dialog is removed before state is saved so it is not recreated along with
        // the activity.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

}
