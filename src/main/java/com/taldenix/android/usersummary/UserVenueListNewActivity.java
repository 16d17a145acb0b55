/*
 * Shows venue lists for a user, or for a mode named in the launching Intent: a paged list of lists
 * the user created, a second paged list from the fav request, a want-to-go row with a count, and
 * an entry that opens a dialog to create a list. onCreate reads the Intent, gives each ListView
 * its own adapter and a footer holding a spinner and a show-more button, sets titles and click
 * handlers, then starts FetchUserVenueListTask, which loads the first page of every section in one
 * batch. Later pages come from FetchUserVenueListTask1 and FetchUserVenueListTask2, each driven by
 * its own button, page counter and has-more flag. CreateNewCollectionTask posts a new list and
 * then reloads the first section from page one. The TYPE enum passed as MODE_TYPE decides which
 * sections, requests and titles are used.
 */
package com.taldenix.android.usersummary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.BaseTaldenixActivity;
import com.taldenix.android.FeedActivityNew;
import com.taldenix.android.R;
import com.taldenix.android.RecommandVenueActivity;
import com.taldenix.android.VenueListScheduleShowActivity;
import com.taldenix.android.VenueListShowActivity;
import com.taldenix.android.adapter.VenueListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.StatusesListNumItemsApiRequest;
import com.taldenix.android.nativeapp.commons.api.VenuelistFavListApiRequest;
import com.taldenix.android.nativeapp.commons.api.VenuelistListApiRequest;
import com.taldenix.android.nativeapp.commons.api.VenuelistRecommendedApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.VenueList;
import com.taldenix.android.nativeapp.model.VenueListItemsList;

/**
 * Apart from logger, type, user, caller, page and page2, which doInBackground also reads or
 * resets, the fields below are used by lifecycle callbacks, click handlers and onPostExecute on
 * the UI thread.
 */
public class UserVenueListNewActivity extends BaseTaldenixActivity {

    private Logger logger = Logger.getInstance(this.getClass());

    /**
     * The viewed user from the "user" extra; onCreate requires it for USER and USER_FAV, but it
     * may be null for VENUE and RECOMMANDED, so uses in shared code sit behind a type check.
     */
    private User user;
    /**
     * Read from the from_left_nav extra; it shows the top-left nav button, lets onTopBarClick
     * toggle the menu and makes back on the owner's view open FeedActivityNew.
     */
    private boolean isFromLeftNav;
    /**
     * Backs personal_collection_lv, the lists the user created; pages are appended to it and it is
     * cleared only on a reset load.
     */
    private VenueListAdapter adapter;
    /**
     * Backs personal_collection_lv2, filled from the fav list request.
     */
    private VenueListAdapter adapter2;
    /**
     * Registered in onCreate before any early finish and unregistered in onDestroy.
     */
    private ExitReceiver signOutReceiver;
    private View topLeftView;
    private ImageView topLeftImage;
    private ImageView deviderBack;

    /**
     * The mode from the MODE_TYPE extra; a null value finishes the activity in onCreate.
     */
    private TYPE type;

    /**
     * Page size for the created-list and fav requests; the recommended request uses its own size
     * of 10 and page 1.
     */
    private static final int PAGE_COUNT = 5;
    private static final int FIRST_PAGE_COUNT = 5;
    /**
     * Next 1-based page to request for the first list; each successful load adds one, so after the
     * first load of 5 items it is 2 and show more asks for page 2.
     */
    private int page = 1;
    /**
     * Next page to request for the second list, advanced the same way by the combined load and by
     * FetchUserVenueListTask2.
     */
    private int page2 = 1;
    /**
     * The "caller" extra, passed unchanged into every VenuelistListApiRequest.
     */
    private String caller;

    /**
     * Footer of the first list: loadingView and showMoreButton inside it are switched by
     * changeFooterViewStatus.
     */
    private View footerView;
    private Button showMoreButton;
    private View loadingView;
    
    /**
     * The matching footer of the second list, switched by changeFooterViewStatus2.
     */
    private View footerView2;
    private Button showMoreButton2;
    private View loadingView2;

    /**
     * True until a load returns items for the first list; together with has_more it decides
     * whether the add entry is attached.
     */
    private boolean is_null = true;
    /**
     * Starts true and is then taken from the server's has_more flag, or forced false for
     * RECOMMANDED; fetchUserVenueList1 starts nothing while it is false.
     */
    private boolean has_more = true;
    /**
     * Same role as has_more for the second list, gating fetchUserVenueList2.
     */
    private boolean has_more2 = true;
    /**
     * Holds the refresh flag most recently passed to a fetch task; each fetch method assigns it
     * inside the execute argument.
     */
    private boolean do_refresh = true;

    private View want2GoView;
    private View favVenueView;
    /**
     * Not part of the content layout; isShowClick2AddView attaches it to the first list as a
     * footer.
     */
    private View click2AddView;       //click to add new venue list view
    /**
     * Divider inside click2AddView, hidden when the owner's first list comes back empty so the
     * entry sits directly under the empty text.
     */
    private View addViewDivider;

    /**
     * Count shown in the want-to-go row; the tasks set it to "..." while loading.
     */
    private TextView collection_count_tv;
    private TextView favvenue_count_tv;
    private TextView want2go_indicatorTv;
    private ImageView want2go_indicatorIv;
    private TextView favvenue_indicatorTv;
    private ImageView favvenue_indicatorIv;
    private TextView text_I_wanna_go;
    private TextView text_fav_venue;

    /**
     * First list, the user's created lists or the recommended ones; personal_collection_lv2 below
     * is the second list.
     */
    private ListView personal_collection_lv;
    private ListView personal_collection_lv2;
    
    /**
     * Empty-state text for the first list; its wording depends on whether the viewer owns the
     * lists.
     */
    private TextView noVenueListItemTv;
    private TextView noVenueListItemTv2;

    private TextView tv_title;
    private TextView tv_title2;
    /**
     * Container of the second section, hidden in every mode except USER.
     */
    private View fav_venue_list_layout;

    /**
     * Setup order matters: views and footers exist before adapters are set, and titles, handlers
     * and the first fetch run only after type and user pass their checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_list_new);

        // The receiver is registered before the Intent checks, so onDestroy finds one to
        // unregister even when onCreate finishes early.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        topLeftView = findViewById(R.id.left_layout);
        topLeftImage = (ImageView) findViewById(R.id.main_top_btn_left);
        deviderBack = (ImageView) findViewById(R.id.main_top_devider_left);

        want2GoView = findViewById(R.id.ll_want_go_collection);
        favVenueView = findViewById(R.id.fav_venue_cllection);
        fav_venue_list_layout = findViewById(R.id.fav_venue_list_layout);
        
        // Inflated with no parent because the view only gets a parent when added as a list footer.
        LayoutInflater vi = (LayoutInflater) LayoutInflater.from(getBaseContext());
        click2AddView = vi.inflate(R.layout.list_item_new_venuelist_input, null);
        addViewDivider = click2AddView.findViewById(R.id.divider);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        // Both rows reuse one row layout, so their inner ids are looked up inside each row view
        // rather than in the activity.
        want2go_indicatorTv = (TextView) want2GoView.findViewById(R.id.addition_status_indicator);
        want2go_indicatorIv = (ImageView) want2GoView.findViewById(R.id.indicator_iv);
        
        favvenue_indicatorTv = (TextView) favVenueView.findViewById(R.id.addition_status_indicator);
        favvenue_indicatorIv = (ImageView) favVenueView.findViewById(R.id.indicator_iv);
        
        // The want-to-go row shows its indicator icon; the recommended row shows neither the text
        // nor the icon indicator.
        want2go_indicatorTv.setVisibility(View.GONE);
        want2go_indicatorIv.setVisibility(View.VISIBLE);
        favvenue_indicatorTv.setVisibility(View.GONE);
        favvenue_indicatorIv.setVisibility(View.GONE);
        
        text_I_wanna_go = (TextView) want2GoView.findViewById(R.id.personal_fav_collection_tv);
        text_fav_venue = (TextView) favVenueView.findViewById(R.id.personal_fav_collection_tv);

        personal_collection_lv = (ListView) findViewById(R.id.personal_collection_lv);
        personal_collection_lv2 = (ListView) findViewById(R.id.personal_collection_lv2);
        noVenueListItemTv = (TextView) findViewById(R.id.noListItemTv);
        noVenueListItemTv2 = (TextView) findViewById(R.id.noListItemTv2);
        collection_count_tv = (TextView) want2GoView.findViewById(R.id.collection_count_tv);
        favvenue_count_tv = (TextView) favVenueView.findViewById(R.id.collection_count_tv);
        // Only the want-to-go row shows a count; the recommended row's count is hidden.
        favvenue_count_tv.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without an Intent there is no mode or user to load, so the activity closes.
        if (intent == null) {
            logger.e("cannot find intent");
            finish();
        } else {
            user = (User) intent.getSerializableExtra("user");
            caller = intent.getStringExtra("caller");
            isFromLeftNav = getIntent().getBooleanExtra("from_left_nav", false);
            
            if (isFromLeftNav) {
                topLeftView.setVisibility(View.VISIBLE);
                topLeftImage.setImageResource(R.drawable.img_top_left_nav);
                deviderBack.setVisibility(View.VISIBLE);
            }
            // USER and USER_FAV also need a user; VENUE and RECOMMANDED can run without one.
            type = (TYPE) intent.getSerializableExtra("MODE_TYPE");
            if (type == null) {
                logger.e("no type!");
                finish();
            } else if (user == null && ((type == TYPE.USER) || (type == TYPE.USER_FAV))) {
                logger.e("no user!");
                finish();
            } else {
                
                // Only USER shows the want-to-go row, the second section and the add entry; every
                // other mode hides them.
                if (type == TYPE.USER) {
                    want2GoView.setVisibility(View.VISIBLE);
                }
                else {
                    want2GoView.setVisibility(View.GONE);
                    click2AddView.setVisibility(View.GONE);
                    fav_venue_list_layout.setVisibility(View.GONE);
                    personal_collection_lv2.setVisibility(View.GONE);
                }
                
                noVenueListItemTv.setClickable(false);

                // Footers are added here, before setAdapter below, with isSelectable false so taps
                // on them are not list item clicks.
                footerView = (View) LayoutInflater.from(getBaseContext()).inflate(R.layout.loading,
                        null);
                personal_collection_lv.addFooterView(footerView, null, false);
                showMoreButton = (Button) footerView.findViewById(R.id.button_show_more);
                loadingView = footerView.findViewById(R.id.view_loading);
                
                footerView2 = (View) LayoutInflater.from(getBaseContext()).inflate(R.layout.loading,
                        null);
                personal_collection_lv2.addFooterView(footerView2, null, false);
                showMoreButton2 = (Button) footerView2.findViewById(R.id.button_show_more);
                loadingView2 = footerView2.findViewById(R.id.view_loading);
                
                // Only the first footer is collapsed here; the second one gets its state from the
                // first load's onPostExecute.
                changeFooterViewStatus(FooterStatus.GONE);

                // Both adapters use SHOW mode; the second one is filled only in USER mode.
                adapter = new VenueListAdapter(this, VenueListAdapter.MODE.SHOW);
                adapter2 = new VenueListAdapter(this, VenueListAdapter.MODE.SHOW);

                personal_collection_lv.setAdapter(adapter);
                personal_collection_lv2.setAdapter(adapter2);

                // Titles and handlers depend on type and user being set; the first load then fills
                // both sections.
                setupTitle();
                setupOnClickEvent();
                fetchUserVenueList();
                initSlidingMenu(this.getClass().getName());
                
            }
        }
    }

    /**
     * Shows the "add new venue list" footer for the account owner once the list is fully loaded or empty.
     */
    private void isShowClick2AddView() {
        // The footer is removed before it is added, so repeated calls after each page keep a
        // single copy; being added after the loading footer, it sits below it.
        if (type == TYPE.USER && ActivityUtil.checkAccountUserId(this, user.getId())) {
            if (!has_more || is_null) {
                personal_collection_lv.removeFooterView(click2AddView);
                personal_collection_lv.addFooterView(click2AddView, null, false);
                click2AddView.setVisibility(View.VISIBLE);
            }
        } else {
            // remove
            personal_collection_lv.removeFooterView(click2AddView);
            // Hiding as well as removing keeps the view blank if it is still attached anywhere.
            click2AddView.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 0 comes from the item clicks on both lists, which start VenueListShowActivity
     * for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	//修改收藏列表的标题
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            String newVenuelistName = data.getStringExtra("venuelist_name");
            String venuelistId = data.getStringExtra("venuelist_id");

            // Both extras must be non-empty; the new name is then applied to the matching entry in
            // the first adapter only.
            if (!TextUtils.isEmpty(newVenuelistName) && !TextUtils.isEmpty(venuelistId)
                    && adapter != null) {
                adapter.changeVenuelistName(venuelistId, newVenuelistName);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Detaches the first adapter's observer and unregisters the receiver registered in onCreate
     * before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (adapter != null)
            adapter.removeObserver();

        unregisterReceiver(signOutReceiver);
        super.onDestroy();
    }

    /**
     * For USER and USER_FAV the titles use the "me" string when the signed-in id from PrefUtil
     * equals the viewed user's id, otherwise the user's nick. VENUE and RECOMMANDED take their
     * title from TYPE.getTitleStr with no format arguments, which those two constants do not use,
     * and hide the second title.
     */
    private void setupTitle() {
        if (type == TYPE.USER || type == TYPE.USER_FAV) {
        	
        	// The second row's label is set to the recommended text for both user modes.
        	text_fav_venue.setText(R.string.text_venuelist_recommended);
        	
            if (PrefUtil.getUserId(this).equals(user.getId())) {
                tv_title.setText(this.getString(R.string.text_my_venue_list,
                        this.getString(R.string.text_me)));
                tv_title2.setText(this.getString(R.string.text_my_fav_venue_list,
                        this.getString(R.string.text_me)));
                text_I_wanna_go.setText(getString(R.string.text_wanna_go,
                        this.getString(R.string.text_me)));
            } else {
                tv_title.setText(this.getString(R.string.text_my_venue_list, user.getNick()));
                tv_title2.setText(this.getString(R.string.text_my_fav_venue_list, user.getNick()));
                text_I_wanna_go.setText(getString(R.string.text_wanna_go, (Object) user.getNick()));
            }
        }
        else if (type == TYPE.VENUE || type == TYPE.RECOMMANDED) {
            tv_title.setText(type.getTitleStr(this));
            tv_title2.setVisibility(View.GONE);
        }
    }

    /**
     * The show-more buttons each page only their own list; the want-to-go, recommended and
     * add-entry handlers are attached only in USER mode.
     */
    private void setupOnClickEvent() {

        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchUserVenueList1();
            }
        });
        
        showMoreButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchUserVenueList2();
            }
        });
        
        if (type == TYPE.USER) {
            want2GoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewed user's schedule lists, passing the same User object.
                    Intent intent = new Intent(UserVenueListNewActivity.this, VenueListScheduleShowActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            });
            
            favVenueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // Opens the recommended lists in RECOMMANDED mode; no user is passed.
                    Intent intent = new Intent(getBaseContext(), RecommandVenueActivity.class);
                    intent.putExtra("MODE_TYPE", TYPE.RECOMMANDED);
                    startActivity(intent);
                }
            });
            
            click2AddView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeClick2AddViewStatus(EditStatus.WAIT_FOR_INPUT);
                }
            });
        }

        personal_collection_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View listItemView, int position, long id) {

                // The row's VenueList comes from the view tag; a view with a null tag opens
                // nothing.
                VenueList item = (VenueList) listItemView.getTag();

                if (item != null) {

                    String venuelist_id = item.getId();
                    String venuelist_name = item.getTitle();

                    Intent intent = new Intent(UserVenueListNewActivity.this,
                            VenueListShowActivity.class);
                    intent.putExtra("venuelist_id", venuelist_id);
                    intent.putExtra("venuelist_name", venuelist_name);
                    intent.putExtra("caller", "user_venue_list");
                    // Request code 0 brings a renamed title back through onActivityResult.
                    startActivityForResult(intent, 0);
                }
            }
        });
        
        personal_collection_lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View listItemView, int position, long id) {

                // Same tag-based lookup and launch as the first list, with the same request code
                // and caller.
                VenueList item = (VenueList) listItemView.getTag();

                if (item != null) {

                    String venuelist_id = item.getId();
                    String venuelist_name = item.getTitle();

                    Intent intent = new Intent(UserVenueListNewActivity.this,
                            VenueListShowActivity.class);
                    intent.putExtra("venuelist_id", venuelist_id);
                    intent.putExtra("venuelist_name", venuelist_name);
                    intent.putExtra("caller", "user_venue_list");
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * GONE collapses the footer with a negative top padding equal to its height instead of
     * removing it, so the footer stays attached and the other states restore zero padding. Before
     * the first layout getHeight() is 0, so the call from onCreate only hides the spinner and the
     * button.
     */
    private void changeFooterViewStatus(FooterStatus status) {
        if (status == FooterStatus.GONE) {
            loadingView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
            footerView.setPadding(0, footerView.getHeight() * (-1), 0, 0);
        } else if (status == FooterStatus.LOADING) {
            footerView.setPadding(0, 0, 0, 0);
            loadingView.setVisibility(View.VISIBLE);
            showMoreButton.setVisibility(View.GONE);
        } else if (status == FooterStatus.WAIT_FOR_CLICK) {
            footerView.setPadding(0, 0, 0, 0);
            loadingView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Same three states as changeFooterViewStatus, applied to the second list's footer.
     */
    private void changeFooterViewStatus2(FooterStatus status) {
        if (status == FooterStatus.GONE) {
            loadingView2.setVisibility(View.GONE);
            showMoreButton2.setVisibility(View.GONE);
            footerView2.setPadding(0, footerView2.getHeight() * (-1), 0, 0);
        } else if (status == FooterStatus.LOADING) {
            footerView2.setPadding(0, 0, 0, 0);
            loadingView2.setVisibility(View.VISIBLE);
            showMoreButton2.setVisibility(View.GONE);
        } else if (status == FooterStatus.WAIT_FOR_CLICK) {
            footerView2.setPadding(0, 0, 0, 0);
            loadingView2.setVisibility(View.GONE);
            showMoreButton2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only WAIT_FOR_INPUT acts, building and showing a new dialog on each call; WAIT_FOR_CLICK,
     * passed after a create and on back, changes nothing here.
     */
    private void changeClick2AddViewStatus(EditStatus status) {

        if (status == EditStatus.WAIT_FOR_INPUT) {
            buildAddVenuelistDialog().show();
        }
    }

    /**
     * Back first closes an open sliding menu. On the owner's USER view it is always consumed: a
     * visible collection_name_input view is handed to changeClick2AddViewStatus, a left-nav launch
     * goes to FeedActivityNew and finishes, any other launch just finishes. Every other mode and
     * key falls back to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (toggleShowingMenu(true)) {
                ret = true;
            } else if (type == TYPE.USER && ActivityUtil.checkAccountUserId(this, user.getId())) {
                if (findViewById(R.id.collection_name_input) != null
                        && findViewById(R.id.collection_name_input).getVisibility() == View.VISIBLE) {
                    changeClick2AddViewStatus(EditStatus.WAIT_FOR_CLICK);
                    ret = true;
                } else if (isFromLeftNav) {
					Intent intent = new Intent(this, FeedActivityNew.class);
					startActivity(intent);
                    finish();
                    ret = true;
                } else {
                    finish();
                    ret = true;
                }
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Backs the showDialog and removeDialog calls made by the tasks; removeDialog discards the
     * instance, so each load builds a fresh dialog through DialogFactory.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Starts the combined first load unless ActivityUtil.checkTask reports the stored task. The
     * flag is false, so doInBackground keeps page and page2 at their starting 1 and onPostExecute
     * advances both to 2 without clearing the adapters.
     */
    private void fetchUserVenueList() {
        if (!ActivityUtil.checkTask(fetchUserVenueListTask)) {
            fetchUserVenueListTask = new FetchUserVenueListTask().execute(do_refresh = false);
        }
    }
    
    /**
     * Loads the next page of the first list; once the server reports no more pages, show more
     * starts nothing.
     */
    private void fetchUserVenueList1() {
        if (!ActivityUtil.checkTask(fetchUserVenueListTask1)
                && has_more) {
            fetchUserVenueListTask1 = new FetchUserVenueListTask1().execute(do_refresh = false);
        }
    }
    
    /**
     * Loads the next page of the second list, gated by has_more2 in the same way.
     */
    private void fetchUserVenueList2() {
        if (!ActivityUtil.checkTask(fetchUserVenueListTask2)
                && has_more2) {
            fetchUserVenueListTask2 = new FetchUserVenueListTask2().execute(do_refresh = false);
        }
    }

    /**
     * Reloads the first list from its start and ignores has_more. With true, the task resets page
     * to 1 for the request, clears the adapter and still adds one, so page 4 before a create
     * becomes 1 for the request and 2 afterwards.
     */
    private void refreshUserVenueList() {
        if (!ActivityUtil.checkTask(fetchUserVenueListTask1)) {
            fetchUserVenueListTask1 = new FetchUserVenueListTask1().execute(do_refresh = true);
        }
    }

    /**
     * Loads the first page of every section through one helper: for USER the created lists, the
     * schedule count and the fav lists; for RECOMMANDED one page of 10 recommended lists. Results
     * are kept in the fields below for onPostExecute.
     */
    private class FetchUserVenueListTask extends AsyncTask<Boolean, Void, Boolean> {  // 获取用户创建的收藏列表

        VenueListItemsList list;
        VenueListItemsList list2;
        ResponseMessage message;
        /**
         * Count from the schedule request, shown in the want-to-go row.
         */
        int userScheduleListNum;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
            // The count reads "..." until the result arrives or the load fails.
            collection_count_tv.setText(getString(R.string.text_collection_count, "..."));
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                // A refresh restarts both lists from page 1.
                if (params[0]) {
                    page = 1;
                    page2 = 1;
                }
                ApiAgentHelper helper = ActivityUtil.getAgentHelper(UserVenueListNewActivity.this
                        .getBaseContext());

                // Responses stay null for requests this mode does not send; list2 then stays null
                // and onPostExecute treats it as empty.
                ApiResponse<VenueListItemsList> itemListResponse = null;
                ApiResponse<VenueListItemsList> itemListResponse2 = null;
                ApiResponse<Integer> userScheduleListNumResponse = null;
                
                if (type == TYPE.USER) {
                	String userId = user.getId();
                	VenuelistListApiRequest request = new VenuelistListApiRequest(userId, "", "", PAGE_COUNT, page, caller);
                    itemListResponse = helper.requestApi(request);
                    
                    userScheduleListNumResponse = helper.requestApi(new StatusesListNumItemsApiRequest(user.getId(), "", "schedule"));
                    
                    String userId2 = user.getId();
                    VenuelistFavListApiRequest request2 = new VenuelistFavListApiRequest(userId2, PAGE_COUNT, page2);
                    itemListResponse2 = helper.requestApi(request2);

                } 
                else if (type == TYPE.RECOMMANDED) {
                    itemListResponse = helper.requestApi(new VenuelistRecommendedApiRequest(10, 1));
                }

                // Requests are registered on the helper first and their responses are read only
                // after this call.
                helper.call();
                if (type == TYPE.USER) {
                    userScheduleListNum = userScheduleListNumResponse.getResponse();
                    list2 = itemListResponse2.getResponse();
                }
                list = itemListResponse.getResponse();
                message = ResponseMessage.getSuccessResponseMessage();
                // Success returns the refresh flag for onPostExecute; failure returns true, but
                // then onPostExecute only reports the error and never reads the flag.
                return params[0];

            } catch (Exception e) {
                logger.e("error", e);
                message = ResponseMessage.getErrorResponseMessage(e);
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean resetAll) {
            removeDialog(DialogId.LOADING);

            want2GoView.setClickable(true);
            if (message.isSuccess()) {
                // A normal load advances both counters, e.g. 1 to 2 after the first load; a reset
                // only clears the first adapter before the new items are added.
                if (!resetAll) {
                    page++;
                    page2++;
                } 
                else
                    adapter.clear();

                // Only USER sent the schedule request, so other modes leave the count unchanged.
                if (type == TYPE.USER) {
                    collection_count_tv.setText(getString(R.string.text_collection_count,
                            userScheduleListNum));
                }

                // For the owner the empty list stays visible so the add entry can appear below the
                // empty text, with its divider hidden; other viewers see only the text.
                if (list.getItems().size() == 0) {
                    is_null = true;
                    if (type == TYPE.USER
                            && ActivityUtil.checkAccountUserId(UserVenueListNewActivity.this,
                                    user.getId())) {
                        noVenueListItemTv.setText(R.string.text_no_venuelist_yet);
                        
                        noVenueListItemTv.setVisibility(View.VISIBLE);
                        personal_collection_lv.setVisibility(View.VISIBLE);
                        addViewDivider.setVisibility(View.GONE);
                    } 
                    else {
                        noVenueListItemTv.setText(R.string.text_venuelist_no_venuelist);
                        noVenueListItemTv.setVisibility(View.VISIBLE);
                        personal_collection_lv.setVisibility(View.GONE);
                    }
                    changeFooterViewStatus(FooterStatus.GONE);
                } 
                else {
                    is_null = false;
                    
                    noVenueListItemTv.setVisibility(View.GONE);
                    addViewDivider.setVisibility(View.VISIBLE);
                    personal_collection_lv.setVisibility(View.VISIBLE);
                    
                    // The recommended request fetches a single page, so no show-more button is
                    // offered.
                    if (type == TYPE.RECOMMANDED) {
                        has_more = false;
                    } else {
                        has_more = list.isHas_more();
                    }
                    logger.e("============ has_more " + has_more);
                    if (has_more) {
                        changeFooterViewStatus(FooterStatus.WAIT_FOR_CLICK);
                    } else {
                        changeFooterViewStatus(FooterStatus.GONE);
                    }

                    // Items are appended, so earlier pages stay in the list until a reset clears
                    // it.
                    adapter.addAll(list.getItems());
                    adapter.notifyDataSetChanged();
                }
                
                // For RECOMMANDED the second section is hidden in onCreate, so only its footer is
                // collapsed here.
                if (list2 == null || list2.getItems().size() == 0) {
                    if (type == TYPE.USER && ActivityUtil.checkAccountUserId(UserVenueListNewActivity.this, user.getId())) {
                        noVenueListItemTv2.setText(R.string.text_venuelist_no_venuelist);
                        noVenueListItemTv2.setVisibility(View.VISIBLE);
                        personal_collection_lv2.setVisibility(View.GONE);
                    }
                    else if (type != TYPE.RECOMMANDED) {
                        noVenueListItemTv2.setText(R.string.text_venuelist_no_venuelist);
                        noVenueListItemTv2.setVisibility(View.VISIBLE);
                        personal_collection_lv2.setVisibility(View.GONE);
                    }
                    changeFooterViewStatus2(FooterStatus.GONE);
                }
                else {
                    noVenueListItemTv2.setVisibility(View.GONE);
                    personal_collection_lv2.setVisibility(View.VISIBLE);
                    
                    // The second list keeps its own has-more flag and footer, independent of the
                    // first.
                    has_more2 = list2.isHas_more();
                    logger.e("============ has_more2 " + has_more2);
                    if (has_more2) {
                        changeFooterViewStatus2(FooterStatus.WAIT_FOR_CLICK);
                    } else {
                        changeFooterViewStatus2(FooterStatus.GONE);
                    }
                    
                    adapter2.addAll(list2.getItems());
                    adapter2.notifyDataSetChanged();
                    
                }
                
                // Runs after is_null and has_more are updated, so the add entry reflects the page
                // just loaded.
                isShowClick2AddView();
            } 
            else {
                // On failure the page counters and adapters are left as they were, so the next
                // show more asks for the same page again.
                ActivityUtil.handleResponse(UserVenueListNewActivity.this, message);
            }
        }
    }
    
    /**
     * Fetches one page of the first list only, using PAGE_COUNT and the current page; it serves
     * both show more and the refresh after a create.
     */
    private class FetchUserVenueListTask1 extends AsyncTask<Boolean, Void, Boolean> {  // 获取用户创建的收藏列表

        VenueListItemsList list;
        ResponseMessage message;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                // A refresh asks for the first page again; onPostExecute then clears the adapter.
                if (params[0]) {
                    page = 1;
                }
                ApiAgentHelper helper = ActivityUtil.getAgentHelper(UserVenueListNewActivity.this
                        .getBaseContext());

                String userId = user.getId();
                VenuelistListApiRequest request = new VenuelistListApiRequest(userId, "", "", PAGE_COUNT, page, caller);
                ApiResponse<VenueListItemsList> itemListResponse = helper.requestApi(request);

                helper.call();
                list = itemListResponse.getResponse();
                message = ResponseMessage.getSuccessResponseMessage();
                // Logs the reported item count and the items of the page just loaded.
                logger.e("list  ==  " + list.getNum_items() + "    " + list.getItems());
                return params[0];

            } catch (Exception e) {
                logger.e("error", e);
                message = ResponseMessage.getErrorResponseMessage(e);
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean resetAll) {
            removeDialog(DialogId.LOADING);

            want2GoView.setClickable(true);
            if (message.isSuccess()) {
                // Both branches advance page: after a reset the request used page 1, so the next
                // one is 2; the reset branch also clears the adapter before the fresh page is
                // added.
                if (!resetAll) {
                    page++;
                } 
                else {
                    page++;
                    adapter.clear();
                }
                
                // Empty and non-empty pages are handled as in the combined load, including the
                // owner keeping the empty list visible.
                if (list.getItems().size() == 0) {
                    is_null = true;
                    if (type == TYPE.USER
                            && ActivityUtil.checkAccountUserId(UserVenueListNewActivity.this,
                                    user.getId())) {
                        noVenueListItemTv.setText(R.string.text_no_venuelist_yet);
                        
                        noVenueListItemTv.setVisibility(View.VISIBLE);
                        personal_collection_lv.setVisibility(View.VISIBLE);
                        addViewDivider.setVisibility(View.GONE);
                    } 
                    else {
                        noVenueListItemTv.setText(R.string.text_venuelist_no_venuelist);
                        noVenueListItemTv.setVisibility(View.VISIBLE);
                        personal_collection_lv.setVisibility(View.GONE);
                    }
                    changeFooterViewStatus(FooterStatus.GONE);
                } 
                else {
                    is_null = false;
                    
                    noVenueListItemTv.setVisibility(View.GONE);
                    addViewDivider.setVisibility(View.VISIBLE);
                    personal_collection_lv.setVisibility(View.VISIBLE);
                    
                    if (type == TYPE.RECOMMANDED) {
                        has_more = false;
                    } else {
                        has_more = list.isHas_more();
                    }
                    if (has_more) {
                        changeFooterViewStatus(FooterStatus.WAIT_FOR_CLICK);
                    } else {
                        changeFooterViewStatus(FooterStatus.GONE);
                    }

                    adapter.addAll(list.getItems());
                    adapter.notifyDataSetChanged();
                }
                
                isShowClick2AddView();
            } 
            else {
                ActivityUtil.handleResponse(UserVenueListNewActivity.this, message);
            }
            
        }
    }
    
    /**
     * Fetches one page of the second list only, with PAGE_COUNT and the current page2, when its
     * show-more button is pressed.
     */
    private class FetchUserVenueListTask2 extends AsyncTask<Boolean, Void, Boolean> {  // 获取用户喜欢的地点列表

        VenueListItemsList list2;
        ResponseMessage message;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
            // The want-to-go count shows "..." here too, and onPostExecute overwrites it in USER
            // mode.
            collection_count_tv.setText(getString(R.string.text_collection_count, "..."));
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                if (params[0]) {
                    // A reset asks for page 1 of the second list.
                    page2 = 1;
                }
                ApiAgentHelper helper = ActivityUtil.getAgentHelper(UserVenueListNewActivity.this
                        .getBaseContext());

                ApiResponse<VenueListItemsList> itemListResponse2 = null;
                
                String userId2 = user.getId();
                VenuelistFavListApiRequest request2 = new VenuelistFavListApiRequest(userId2, PAGE_COUNT, page2);
                itemListResponse2 = helper.requestApi(request2);
                helper.call();
                
                list2 = itemListResponse2.getResponse();
                message = ResponseMessage.getSuccessResponseMessage();
                return params[0];
                
            } catch (Exception e) {
                logger.e("error", e);
                message = ResponseMessage.getErrorResponseMessage(e);
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean resetAll) {
            removeDialog(DialogId.LOADING);

            want2GoView.setClickable(true);
            if (message.isSuccess()) {
                // Only a normal load advances page2; a reset clears adapter2 and leaves page2 at
                // 1.
                if (!resetAll) {
                    page2++;
                } 
                else {
                    adapter2.clear();
                }
                
                // In USER mode the want-to-go count is set to num_items from this response.
                if (type == TYPE.USER) {
        	            collection_count_tv.setText(getString(R.string.text_collection_count,
        	                    list2.getNum_items()));
        	    }

                // For the owner an empty page keeps the second list visible under the text; other
                // viewers see only the text.
                if (list2.getItems().size() == 0) {
                    if (type == TYPE.USER
                            && ActivityUtil.checkAccountUserId(UserVenueListNewActivity.this,
                                    user.getId())) {
                        noVenueListItemTv2.setText(R.string.text_no_venuelist_yet);
                        
                        noVenueListItemTv2.setVisibility(View.VISIBLE);
                        personal_collection_lv2.setVisibility(View.VISIBLE);
                    } 
                    else {
                        noVenueListItemTv2.setText(R.string.text_venuelist_no_venuelist);
                        noVenueListItemTv2.setVisibility(View.VISIBLE);
                        personal_collection_lv2.setVisibility(View.GONE);
                    }
                    changeFooterViewStatus2(FooterStatus.GONE);
                } 
                else {
                    noVenueListItemTv2.setVisibility(View.GONE);
                    personal_collection_lv2.setVisibility(View.VISIBLE);
                    
                    // The has-more flag of the latest page decides whether the second footer
                    // offers another page.
                    has_more2 = list2.isHas_more();
                    if (has_more2) {
                        changeFooterViewStatus2(FooterStatus.WAIT_FOR_CLICK);
                    } else {
                        changeFooterViewStatus2(FooterStatus.GONE);
                    }

                    adapter2.addAll(list2.getItems());
                    adapter2.notifyDataSetChanged();
                }
            } 
            else {
                // On failure page2 and adapter2 are unchanged, so the next press repeats the same
                // page.
                ActivityUtil.handleResponse(UserVenueListNewActivity.this, message);
            }
        }

    }

    /**
     * Only one create runs at a time; a second submit while ActivityUtil.checkTask reports the
     * stored task is dropped.
     */
    private void createNewCollection(String venueListName) {
        if (!ActivityUtil.checkTask(createNewCollectionTask)) {
            createNewCollectionTask = new CreateNewCollectionTask().execute(venueListName);
        }
    }

    /**
     * Sends the name with the stored authorization and an empty string as the third argument
     * through APIAgent.createVenueList; the returned string is only logged.
     */
    private class CreateNewCollectionTask extends AsyncTask<String, Void, ResponseMessage> { // 创建新的收藏列表

        ResponseMessage message;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected ResponseMessage doInBackground(String... params) {
            try {
                APIAgent agent = ActivityUtil.getAgent(UserVenueListNewActivity.this);
                String returnStr = agent.createVenueList(PrefUtil
                        .getAuthorization(UserVenueListNewActivity.this.getBaseContext()),
                        params[0],
                        "");
                logger.d("@ returnStr of createVenueList : " + returnStr);
                message = ResponseMessage.getSuccessResponseMessage();

            } catch (Exception e) {
                logger.e("error", e);
                message = ResponseMessage.getErrorResponseMessage(e);
            }
            // The message is both kept in the field and returned, and onPostExecute reads the
            // returned value.
            return message;
        }

        @Override
        protected void onPostExecute(ResponseMessage message) {
            removeDialog(DialogId.LOADING);
            // After a success the first list is rebuilt from page 1 by refreshUserVenueList, so
            // the new list shows up among the loaded pages.
            if (message.isSuccess()) {
                Toast.makeText(getBaseContext(),
                        getString(R.string.create_new_collection_success), Toast.LENGTH_SHORT)
                        .show();
                changeClick2AddViewStatus(EditStatus.WAIT_FOR_CLICK);
                refreshUserVenueList();
            } else {
                ActivityUtil.handleResponse(UserVenueListNewActivity.this, message);
            }
        }
    }

    /**
     * Uses the nickname field of user_info_edit_dialog as the name input. The confirm button, the
     * IME Done action and key code 66 or the D-pad centre all run the same check: a trimmed
     * non-empty name starts createNewCollection and dismisses the dialog, while a blank one shows
     * a toast.
     */
    private AlertDialog buildAddVenuelistDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        final View nameTextView = factory.inflate(R.layout.user_info_edit_dialog,
                null);
        ab.setView(nameTextView);
        final EditText nameEdit = (EditText) nameTextView.findViewById(R.id.edit_nick_name);
        nameEdit.setVisibility(View.VISIBLE);
        nameEdit.setHint(R.string.text_tip_collection_suchas);

        ab.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed, so input made only of spaces counts as empty and sends
                // nothing.
                if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    createNewCollection(nameEdit.getText().toString().trim());
                    dialog.dismiss();
                } else {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.text_venue_name_empty_error), Toast.LENGTH_SHORT)
                            .show();
                }
            }

        });
        ab.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        ab.setTitle(R.string.creat_new_collection);
        // The dialog is created before the editor and key listeners, so they can capture and
        // dismiss this same instance.
        final AlertDialog dialog = ab.create();
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the Done action is consumed; other IME actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                        createNewCollection(nameEdit.getText().toString().trim());
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getBaseContext(),
                                getString(R.string.text_venue_name_empty_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    result = true;
                }
                return result;
            }
        });

        nameEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only key-up submits, but both down and up are consumed, so the key-down does no
                // default work in the field.
                if (keyCode == 66 || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                            createNewCollection(nameEdit.getText().toString().trim());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getBaseContext(),
                                    getString(R.string.text_venue_name_empty_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    result = true;
                }
                return result;
            }

        });
        return dialog;
    }

    /**
     * Each field holds the last task of its kind, so ActivityUtil.checkTask can decide whether a
     * new one may start.
     */
    private AsyncTask<Boolean, Void, Boolean> fetchUserVenueListTask;    // 获取用户的收藏列表
    private AsyncTask<Boolean, Void, Boolean> fetchUserVenueListTask1;    // 获取用户的收藏列表
    private AsyncTask<Boolean, Void, Boolean> fetchUserVenueListTask2;    // 获取用户喜欢的地点列表
    private AsyncTask<String, Void, ResponseMessage> createNewCollectionTask;

    /**
     * States for a list footer: spinner shown, show-more button shown, or collapsed with both
     * hidden.
     */
    private enum FooterStatus {
        LOADING, WAIT_FOR_CLICK, GONE
    }

    /**
     * States of the add entry; changeClick2AddViewStatus acts only on WAIT_FOR_INPUT.
     */
    private enum EditStatus {
        WAIT_FOR_INPUT, WAIT_FOR_CLICK
    }

    /**
     * Sent between activities as the MODE_TYPE Serializable extra; each constant has a numeric
     * flag for fromFlag and its own title text.
     */
    public enum TYPE {
        USER(0x01) {
            // USER and USER_FAV format params[0] into their title, so callers must pass at least
            // one argument for these two.
            String getTitleStr(Context context, Object... params) {
                return context.getString(R.string.text_my_venue_list, params[0]);
            }
        },
        USER_FAV(0x02) {
            String getTitleStr(Context context, Object... params) {
                return context.getString(R.string.text_my_fav_venue_list, params[0]);
            }
        },
        /**
         * VENUE and RECOMMANDED ignore params, which is why setupTitle calls getTitleStr with no
         * arguments for them.
         */
        VENUE(0x03) {
            String getTitleStr(Context context, Object... params) {
                return context.getString(R.string.text_collected_venue_list);
            }
        },
        RECOMMANDED(0x04) {
            String getTitleStr(Context context, Object... params) {
                return context.getString(R.string.text_venuelist_recommended);
            }
        };

        /**
         * Flags run 0x01 to 0x04 in declaration order and are unique, so fromFlag finds at most
         * one match.
         */
        public final int flag;

        TYPE(int flag) {
            this.flag = flag;
        }

        /**
         * Scans the constants in order and returns the first with the flag: 0x02 gives USER_FAV,
         * while 0x05 or 0 gives null, which callers must handle.
         */
        public static TYPE fromFlag(int flag) {
            TYPE ret = null;
            for (TYPE element : TYPE.values()) {
                if (element.flag == flag) {
                    ret = element;
                    break;
                }
            }
            return ret;
        }

        /**
         * Each constant supplies its own title string from the context's resources.
         */
        abstract String getTitleStr(Context context, Object... params);
    }

    /**
     * Only the left_layout id is handled; it toggles the sliding menu only for a left-nav launch
     * while that view is visible, and every other id is ignored.
     */
    public void onTopBarClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                if (isFromLeftNav) {
                    if (topLeftView.getVisibility() == View.VISIBLE) 
                        toggleMenu();
                }
                break;
        }
    }
	
}
