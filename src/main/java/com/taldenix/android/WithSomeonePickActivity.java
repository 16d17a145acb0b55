/*
 * Lets the user choose up to ten friends to be "with". The friends come from three places: a
 * recent list stored in a local database, Taldenix friends fetched in pages, and SNS friends
 * fetched in pages for each enabled sync target. A keyword search adds a fourth way to pick.
 * onCreate builds the views and submits a sync-setting fetch to a single-thread executor; the
 * first SNS task later blocks on that Future to learn which targets to page through. Every click
 * handler shares one selection list, withFriendList, through addToWithFriendList and
 * removeFromWithFriendList, and the checked flag on each row object follows that list. Confirming
 * the choice rewrites the recent list in the database and then either starts WithActivity or
 * returns the selection as the activity result.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.taldenix.android.adapter.WithTaldenixFriendListAdapter;
import com.taldenix.android.adapter.WithSearchFriendListAdapter;
import com.taldenix.android.adapter.WithSnsFriendListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.api.TaldenixFriendApiRequest;
import com.taldenix.android.nativeapp.commons.api.SnsFriendApiRequest;
import com.taldenix.android.nativeapp.database.RecentWithFriendDBUtil;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.model.TaldenixFriends;
import com.taldenix.android.nativeapp.model.TaldenixFriends.TaldenixFriend;
import com.taldenix.android.nativeapp.model.RecentWithFriends;
import com.taldenix.android.nativeapp.model.RecentWithFriends.RecentWithFriend;
import com.taldenix.android.nativeapp.model.SNSFriends;
import com.taldenix.android.nativeapp.model.SNSFriends.SNSFriend;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.SyncSettingList;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WithSomeonePickActivity extends Activity implements OnClickListener {

    /**
     * Upper bound on the recent list that addToRecentFriendListFromSearch keeps and that
     * saveWithFriends2RecentDB writes back to the database.
     */
    private static final int MAX_RECENT_NUM = 10;
    /**
     * Upper bound on the selection; addToWithFriendList refuses an eleventh friend and shows a
     * toast instead.
     */
    private static final int MAX_WITH_NUM = 10;
    
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Next page to request from each source, counted from 1; the fetch tasks advance these only
     * after a successful response.
     */
    private int pageTaldenix = 1;
    private int pageSns = 1;

    /**
     * Page size sent with both the Taldenix and the SNS friend requests.
     */
    private static final int NUM_ONE_PAGE = 15;

    /**
     * Taldenix friends received so far, kept so the left list can be rebuilt after a search pick
     * without fetching again.
     */
    private List<TaldenixFriends.TaldenixFriend> cachedTaldenixFriendList;
    
    /**
     * Running task references; the doUpdate methods pass these to ActivityUtil.checkTask before
     * they create a new task.
     */
    private AsyncTask<Void, Void, TaldenixFriends> updateJPFriendsListTast;
    private AsyncTask<Void, Void, SNSFriends> updateSNSFriendsListTask;
    private AsyncTask<Void, Void, List<FriendSearch>> updateSearchFriendTask;

    /**
     * Target key of the sync setting currently being paged for SNS friends.
     */
    private String target;
    /**
     * Stays null until the first SNS task reads the Future; later runs reuse it. syncTargetNum
     * indexes into its list.
     */
    private SyncSettingList syncSettingList;
    private int syncTargetNum;

    private View buttonLayout;
    private View predictorLayout;
    private View leftPredictor;
    private View rightPredictor;
    private TextView recentFriendTextView;

    private Button taldenixFriendButton;
    private Button snsFriendButton;
    private ImageView clearBtn;

    private Button showMoreButtonTaldenix;
    private Button showMoreButtonSns;

    private EditText searchEdit;
    private Button searchButton;
    private Button searchAddFriendBtn;
    private Button taldenixAddFriendBtn;
    private Button snsAddFriendBtn;
    private ListView searchListView;
    private ListView taldenixUserListView;
    private ListView snsUserListView;

    private View searchFriendLayout;
    private View searchResultView;
    private View noResultView;
    private View noTaldenixFriendsView;
    private View noSnsFriendsView;
    private View loadingView;
    private View loadingViewTaldenix;
    private View loadingViewSns;
    
    private WithSearchFriendListAdapter searchUserListAdapter;
    private WithTaldenixFriendListAdapter taldenixFriendListAdapter;
    private WithSnsFriendListAdapter snsFriendListAdapter;

    private View topLeftView;
    private View topRightView;
    private TextView topMainTitle;
    
    /**
     * Makes sure the Taldenix title row is added only once, however many pages arrive.
     */
    private boolean showTaldenixFriendsTitle;
    private boolean showSnsFriendsTitle;
    private boolean showRecentFriendsTitle;

    /**
     * Current selection: no two entries are equal and it holds at most MAX_WITH_NUM entries; it is
     * sent onward when the user confirms.
     */
    private List<RecentWithFriend> withFriendList;
    /**
     * Recent friends loaded from the database, most recent first; items chosen from search are
     * inserted at the head.
     */
    private List<RecentWithFriend> recentFriendList;
    /**
     * Chooses what confirming does: start WithActivity when true, set the activity result when
     * false.
     */
    private boolean isFromDirectWith;
    private ViewFlipper viewFlipper;

    private View taldenixFriendView;
    private View snsFriendView;
    
    private RecentWithFriendDBUtil rwfDB;
    private String mixpanelSourceStr;
    private String withNextButtonSource;
    
    /**
     * Friends already chosen on the calling screen, passed in as a Serializable extra.
     */
    private RecentWithFriends fromStatusAddRWF;
    private ExitReceiver signOutReceiver;

    /**
     * One background thread, used only for the sync-setting fetch whose result the SNS task waits
     * on.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Future<SyncSettingList> future;

    private TDFunctions tdFunctions;
    private String tdSourceStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The receiver is registered once for each instance and unregistered in onDestroy.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        
        LayoutInflater inflater = LayoutInflater.from(this);
        setContentView(R.layout.with_someone_pick);
        
        //for mixpanel
        mixpanelSourceStr = getIntent().getStringExtra("source_name_new_v1");
        // Forwarded to WithActivity unchanged when the flow continues there.
        tdSourceStr = getIntent().getStringExtra("td_key_source");
        // Defaults to "Other" further below for the analytics event; the forwarded extra is read
        // from the Intent again.
        withNextButtonSource = getIntent().getStringExtra("source_with_next_button");

        // The settings fetch starts early on the executor, so it can overlap with layout setup and
        // the first Taldenix request.
        future = doUpdateSyncSetting();
        
        searchFriendLayout = findViewById(R.id.search_friend_layout);

        //初始化“显示更多”按钮和loading圈
        View loading = inflater.inflate(R.layout.with_loading, null);
        // Each list gets its own inflated footer, because an Android view can have only one
        // parent.
        loadingView = loading.findViewById(R.id.view_loading);
        
        View loadingTaldenix = inflater.inflate(R.layout.with_loading, null);
        loadingViewTaldenix = loadingTaldenix.findViewById(R.id.view_loading);
        showMoreButtonTaldenix = (Button) loadingTaldenix.findViewById(R.id.button_show_more);

        View loadingSns = inflater.inflate(R.layout.with_loading, null);
        loadingViewSns = loadingSns.findViewById(R.id.view_loading);
        showMoreButtonSns = (Button) loadingSns.findViewById(R.id.button_show_more);

        viewFlipper = (ViewFlipper) findViewById(R.id.with_someone_viewflipper);

        // 初始化左右页面   
        taldenixFriendView = inflater.inflate(R.layout.with_someone_pick_left, null);
        snsFriendView = inflater.inflate(R.layout.with_someone_pick_right, null);

        // 初始化listView
        searchListView = (ListView) findViewById(R.id.list_view_user);
        taldenixUserListView = (ListView) taldenixFriendView.findViewById(R.id.list_view_taldenix_user);
        snsUserListView = (ListView) snsFriendView.findViewById(R.id.list_view_sns_user);

        // 初始化TextView
        noResultView = findViewById(R.id.layout_no_result);
        noTaldenixFriendsView = taldenixFriendView.findViewById(R.id.no_taldenix_friends_result);
        noSnsFriendsView = snsFriendView.findViewById(R.id.no_sns_friends_result);
        
        // 初始化“邀请好友”button
        taldenixAddFriendBtn = (Button)taldenixFriendView.findViewById(R.id.btn_add_friend_taldenix);
        taldenixAddFriendBtn.setOnClickListener(this);
        snsAddFriendBtn = (Button)snsFriendView.findViewById(R.id.btn_add_friend_sns);
        snsAddFriendBtn.setOnClickListener(this);
        searchAddFriendBtn = (Button) findViewById(R.id.btn_add_friend_search);
        searchAddFriendBtn.setOnClickListener(this);

        //初始化搜索
        searchEdit = (EditText) findViewById(R.id.edit_search);

        searchButton = (Button) findViewById(R.id.button_search);
        searchButton.setOnClickListener(this);
        
        taldenixFriendButton = (Button) findViewById(R.id.taldenix_friends_button);
        snsFriendButton = (Button) findViewById(R.id.sns_friends_button);
        taldenixFriendButton.setOnClickListener(this);
        snsFriendButton.setOnClickListener(this);

        searchResultView = findViewById(R.id.line_search_result);
        recentFriendTextView = (TextView) findViewById(R.id.line_search_text);
        // Footers go on before setAdapter is called; passing false makes the footer row
        // unselectable.
        searchListView.addFooterView(loading, null, false);

        taldenixUserListView.addFooterView(loadingTaldenix, null, false);
        snsUserListView.addFooterView(loadingSns, null, false);

        buttonLayout = findViewById(R.id.target_button_layout);

        searchUserListAdapter = new WithSearchFriendListAdapter(this);
        taldenixFriendListAdapter = new WithTaldenixFriendListAdapter(this);
        snsFriendListAdapter = new WithSnsFriendListAdapter(this);
        
        searchListView.setAdapter(searchUserListAdapter);
        taldenixUserListView.setAdapter(taldenixFriendListAdapter);
        snsUserListView.setAdapter(snsFriendListAdapter);

        searchListView.setSmoothScrollbarEnabled(true);

        taldenixUserListView.setSmoothScrollbarEnabled(true);
        snsUserListView.setSmoothScrollbarEnabled(true);
        
        // A search pick is added to the selection, put at the head of the recent list, and the
        // left list is rebuilt in this order: recent friends, then cached Taldenix friends not
        // already recent.
        searchListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentView, View clickview, int clickposition, long arg3) {
                // clickposition is passed to the adapter as it is, so the adapter's rows, titles
                // included, must match list positions.
                FriendSearch fs = (FriendSearch) searchUserListAdapter.getItem(clickposition);
                RecentWithFriend rwf = friendSearch2RecentFriend(fs);
                // When the selection is full or already holds this friend, nothing is added, but
                // the search text is still cleared.
                if (addToWithFriendList(rwf)) {
                    rwf.setChecked(true);
                    addToRecentFriendListFromSearch(rwf);

                    //重新刷新下列表
                    taldenixFriendListAdapter.clear();
                    // The rebuild fills the list only while the recent list is non-empty; if it is
                    // empty, the left list is left cleared.
                    if (recentFriendList.size() > 0) {
                        taldenixFriendListAdapter.addTitle(getString(R.string.with_recent_friends));
                        taldenixFriendListAdapter.addAll(recentFriendList);
                        if(cachedTaldenixFriendList.size() > 0){
                            taldenixFriendListAdapter.addTitle(getString(R.string.with_taldenix_friends));
                            // makeUniqTaldenixFriendList filters the list it is given in place, so
                            // this also removes recent friends from cachedTaldenixFriendList.
                            taldenixFriendListAdapter.addAll(makeUniqTaldenixFriendList(cachedTaldenixFriendList));
                        }
                    }
                    taldenixFriendListAdapter.notifyDataSetChanged();
                }
                // An empty text fires the watcher's empty branch, which hides the search layout
                // and shows the tabs and flipper again.
                searchEdit.setText("");
            }
        });
        
        //设置最近联系的朋友和朋友列表的touch点击事件
        taldenixUserListView.setItemsCanFocus(false);
        taldenixUserListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        taldenixUserListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                // The row's tag decides the type. A TaldenixFriend is converted before the
                // selection is touched, a RecentWithFriend is used as it is, and rows with any
                // other tag are ignored.
                if (view.getTag() instanceof TaldenixFriend) {

                    TaldenixFriend jf = (TaldenixFriend) view.getTag();
                    if (!jf.isChecked()) {

                        // The checked flag changes only when the selection really changed, so a
                        // tap while the selection is full leaves the row unchecked.
                        if (addToWithFriendList(taldenixFriend2RecentFriend(jf))) {
                            jf.setChecked(true);
                            taldenixFriendListAdapter.notifyDataSetChanged();
                        }

                    } else {

                        // Removal matches by equals against a freshly converted copy, not against
                        // the stored instance.
                        if (removeFromWithFriendList(taldenixFriend2RecentFriend(jf))) {
                            jf.setChecked(false);
                            taldenixFriendListAdapter.notifyDataSetChanged();
                        }

                    }

                } else if (view.getTag() instanceof RecentWithFriend) {

                    RecentWithFriend rwf = (RecentWithFriend) view.getTag();
                    if (!rwf.isChecked()) {
                        if (addToWithFriendList(rwf)) {
                            rwf.setChecked(true);
                            taldenixFriendListAdapter.notifyDataSetChanged();
                        }

                    } else {

                        if (removeFromWithFriendList(rwf)) {
                            rwf.setChecked(false);
                            taldenixFriendListAdapter.notifyDataSetChanged();
                        }

                    }

                }
            }
        });
        
        snsUserListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                // SNS rows are converted with snsFriend2RecentFriend, so a friend with a Taldenix
                // user_id is selected as a Taldenix target.
                if (view.getTag() instanceof SNSFriend) {
                    SNSFriend sf = (SNSFriend) view.getTag();
                    
                    if (!sf.isChecked()) {
                        if (addToWithFriendList(snsFriend2RecentFriend(sf))) {
                            sf.setChecked(true);
                            snsFriendListAdapter.notifyDataSetChanged();
                        }

                    } else {

                        if (removeFromWithFriendList(snsFriend2RecentFriend(sf))) {
                            sf.setChecked(false);
                            snsFriendListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        
        showMoreButtonTaldenix.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // false keeps the page counter, so the page fetched next is the one after the last
                // successful page.
                doUpdateJPFriendsListTask(false);
            }
        });
        
        showMoreButtonSns.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doUpdateSNSFriendsListTask(false);
            }
        });

        //回车搜索监听
        searchEdit.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean flag = false;
                // The key is consumed on both of its actions so it is not passed on, but the
                // search and keyboard hiding run only when the action equals 1.
                if (keyCode == 66 || keyCode == 23) {

                    if (event.getAction() == 1) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        doUpdateUserList();
                    }
                    flag = true;
                }
                return flag;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that is whitespace only counts as empty. The search layout is not shown
                // here; UpdateSearchFriendTask.onPreExecute shows it when a search starts.
                if (TextUtils.isEmpty(s.toString().trim())) {

                    // predictorLayout and clearBtn are assigned later in onCreate, which still
                    // comes before any text change can fire this watcher.
                    buttonLayout.setVisibility(View.VISIBLE);
                    predictorLayout.setVisibility(View.VISIBLE);
                    viewFlipper.setVisibility(View.VISIBLE);

                    searchFriendLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    
                    // GONE is a static View constant, so reading it through clearBtn gives the
                    // same value as View.GONE.
                    clearBtn.setVisibility(clearBtn.GONE);

                } else {
                    buttonLayout.setVisibility(View.GONE);
                    predictorLayout.setVisibility(View.GONE);
                    viewFlipper.setVisibility(View.GONE);
                    clearBtn.setVisibility(clearBtn.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Initial state: the search area and its indicators are hidden until a search runs.
        loadingView.setVisibility(View.GONE);
        searchResultView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        searchFriendLayout.setVisibility(View.GONE);

        //读取recent with dates list;
        rwfDB = new RecentWithFriendDBUtil(this);
        withFriendList = new ArrayList<RecentWithFriend>();

        // Never null: an empty or failed read gives a fresh empty list.
        recentFriendList = initRecentFriendsList();
        cachedTaldenixFriendList = new ArrayList<TaldenixFriend>();
        
        isFromDirectWith = getIntent().getBooleanExtra("from_with_directly", false);
        
        fromStatusAddRWF = (RecentWithFriends) getIntent().getSerializableExtra("with_friends");

        //从StatusAdd页面带来的已选好友
        if (fromStatusAddRWF != null && fromStatusAddRWF.getRecentWithFriendList().size() > 0) {

            withFriendList.addAll(fromStatusAddRWF.getRecentWithFriendList());
            doUpdateRecentFriendListFromStatusAdd(fromStatusAddRWF);

        } else {
            doUpdateRecentFriendList();
        }
        
        // Both first pages are requested at once; the SNS task waits for the sync settings on its
        // background thread.
        doUpdateJPFriendsListTask(true);
        doUpdateSNSFriendsListTask(true);

        viewFlipper.addView(taldenixFriendView);
        viewFlipper.addView(snsFriendView);

        // Child 1 is the SNS page, which matches rightPredictor being made visible below.
        viewFlipper.setDisplayedChild(1); // current is the right, snsFriend view.
        
        topLeftView = findViewById(R.id.left_layout);
        topRightView = findViewById(R.id.main_top_btn_right);
        topMainTitle = (TextView) findViewById(R.id.main_top_title);
        topMainTitle.setText(getString(R.string.with_main_title));

        predictorLayout = findViewById(R.id.target_button_predictor);
        leftPredictor = findViewById(R.id.taldenix_friends_predictor);
        rightPredictor = findViewById(R.id.sns_friends_predictor);
        rightPredictor.setVisibility(View.VISIBLE);

        clearBtn = (ImageView) findViewById(R.id.clear_search_btn);
        clearBtn.setOnClickListener(this);

        tdFunctions = ActivityUtil.getTDFunctions(this);
        // The default is used only for the analytics event, not for the extra forwarded to
        // WithActivity.
        if(TextUtils.isEmpty(withNextButtonSource)){
            withNextButtonSource = "Other";
        }
        Map<String, Object> tdMap = new HashMap<String, Object>();
        // The user's friend count is sent as a range label; for example 37 friends gives "11-50".
        tdMap.put(getString(R.string.td_event_id_with_select_key_id), toFriendsNumString(PrefUtil.getUserFriendsNum(this)));
        tdFunctions.onEvent(this, R.string.td_event_id_with_select, 
                withNextButtonSource, tdMap);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Each adapter's observers are removed and the receiver registered in onCreate is
        // released.
        searchUserListAdapter.removeObserver();
        taldenixFriendListAdapter.removeObserver();
        snsFriendListAdapter.removeObserver();
        
        unregisterReceiver(signOutReceiver);
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back writes the recent list as it is, checked flags included; the current selection is
        // not merged in.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //save recent with dates to sqlite
            saveRecentFriends2DB();
        }

        return super.onKeyDown(keyCode, event);
    }
    
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_search:
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                doUpdateUserList();
                break;
                //加好友的跳转
            case R.id.btn_add_friend_search:
            case R.id.btn_add_friend_taldenix:
            case R.id.btn_add_friend_sns:
                // Every invite button leaves for the add-friend screen and finishes this one
                // without saving the recent list.
                Intent intent = new Intent();
                intent.setClass(this, AddFriendFromMailNewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.clear_search_btn:
                // Emptying the text also brings back the tab views through the text watcher.
                searchEdit.setText("");
                clearBtn.setVisibility(View.GONE);
                break;
            case R.id.taldenix_friends_button:
                // Child 0 is the Taldenix page; the predictors mark which tab is active.
                viewFlipper.setDisplayedChild(0);
                leftPredictor.setVisibility(View.VISIBLE);
                rightPredictor.setVisibility(View.INVISIBLE);
                break;
            case R.id.sns_friends_button:
                viewFlipper.setDisplayedChild(1);
                leftPredictor.setVisibility(View.INVISIBLE);
                rightPredictor.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    /**
     * 从好友列表中去掉已出现在最近联系人名单中的人
     * 
     * @param taldenixFriendList
     * @return
     */
    private List<TaldenixFriend> makeUniqTaldenixFriendList(List<TaldenixFriend> taldenixFriendList) {
        // result is the same list object as the argument, so the caller's list is changed. For
        // each recent friend the first equal entry is removed and the inner loop breaks, which
        // keeps the index valid. For example, recent [A] and list [B, A, C] leaves [B, C].
        List<TaldenixFriend> result = taldenixFriendList;
        for (int i = 0; i < recentFriendList.size(); i++) {
            RecentWithFriend rwf = recentFriendList.get(i);
            for (int j = 0; j < taldenixFriendList.size(); j++) {
                if (rwf.equals(taldenixFriend2RecentFriend(taldenixFriendList.get(j)))) {
                    result.remove(j);
                    break;
                }
            }
        }

        return result;
    }

    
    /**
     * 从SNS好友列表中去掉已出现在最近联系人名单中的人
     * 
     * @param snsFriendList
     * @return
     */
    private List<SNSFriend> makeUniqSnsFriendList(List<SNSFriend> snsFriendList) {
        
        // This filters the argument list in place, in the same way as makeUniqTaldenixFriendList.
        List<SNSFriend> result = snsFriendList;
        // Recent friend [A] with SNS list [A, D] leaves [D]; an SNS friend with a Taldenix user_id
        // matches a recent friend stored as a Taldenix target.
        for (int i = 0; i < recentFriendList.size(); i++) {
            RecentWithFriend rwf = recentFriendList.get(i);
            for (int j = 0; j < snsFriendList.size(); j++) {
                if (rwf.equals(snsFriend2RecentFriend(snsFriendList.get(j)))) {
                    result.remove(j);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 将最近联系的朋友加入列表
     */
    private void doUpdateRecentFriendList() {

        // The recent section appears only when there is at least one recent friend, and it sits
        // above the Taldenix section added later.
        if (recentFriendList.size() > 0) {
            taldenixFriendListAdapter.addTitle(getString(R.string.with_recent_friends));
            taldenixFriendListAdapter.addAll(recentFriendList);
        }
    }
    
    /**
     * 流程：
     *    1. 将StatusAdd页面选中的好友在最近联系的朋友列表中标为选中
     *    2. 显示最近联系的朋友列表
     */
    private void doUpdateRecentFriendListFromStatusAdd(RecentWithFriends rwfs) {
        //首先同步一下状态
        for (int i = 0; i < rwfs.getRecentWithFriendList().size(); i++) {
        	RecentWithFriend rwf = rwfs.getRecentWithFriendList().get(i);
        	for (int j = 0; j < recentFriendList.size(); j++) {
        		if (rwf.equals(recentFriendList.get(j))) {
        			recentFriendList.get(j).setChecked(true);
        		} 
        	}
        }

        doUpdateRecentFriendList();
    }

    /**
     * 搜索好友
     */
    private void doUpdateUserList() {

        // No search starts while checkTask reports the previous search task, or when the text is
        // empty; text made only of spaces passes this check.
        if (!ActivityUtil.checkTask(updateSearchFriendTask)) {
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                updateSearchFriendTask = new UpdateSearchFriendTask().execute((Void) null);
            }
        }
    }

    /**
     * @param refresh 是否从第一页重新加载
     */
    private void doUpdateJPFriendsListTask(boolean refresh) {
        // refresh restarts at page 1. Without it, the counter that the last successful response
        // advanced is used.
        if (!ActivityUtil.checkTask(updateJPFriendsListTast)) {
            if (refresh) {
                pageTaldenix = 1;
            }

            updateJPFriendsListTast = new UpdateJPFriendsListTask().execute((Void) null);
        }
    }
    
    /**
     * @param refresh 是否从第一个同步目标的第一页重新加载
     */
    private void doUpdateSNSFriendsListTask(boolean refresh) {
        // refresh restarts at the first sync target and its first page.
        if (!ActivityUtil.checkTask(updateSNSFriendsListTask)) {
            if (refresh) {
                syncTargetNum = 0;
                pageSns = 1;
            }

            updateSNSFriendsListTask = new UpdateSNSFriendsListTask().execute((Void) null);
        }
    }
    
    private Future<SyncSettingList> doUpdateSyncSetting() {
        
        // The callable fetches and parses the settings. Any exception is logged and stored as an
        // error message on the list instead of being thrown, and the list is then reduced to
        // enabled targets.
        Future<SyncSettingList> future = executor.submit(new Callable<SyncSettingList>() {

            @Override
            public SyncSettingList call() throws Exception {
                SyncSettingList syncSettingList = new SyncSettingList();
                try {
                    APIAgent agent = ActivityUtil.getAgent(WithSomeonePickActivity.this);
                    String json = agent.doSyncSetting(PrefUtil.getAuthorization(WithSomeonePickActivity.this), 0);
                    logger.d(json);
                    
                    syncSettingList.setSyncSettingList(JsonUtil.toSyncSettingList(json));
                    syncSettingList.setMessage(ResponseMessage.getSuccessResponseMessage());
                } catch (Exception e) {
                    logger.e("update syncsetting error in with page:", e);
                    syncSettingList.setMessage(ResponseMessage.getErrorResponseMessage(e));
                }
                
                // Only entries whose isSet flag is true are kept, so the SNS task pages only
                // through enabled targets.
                return toValidSyncSettingList(syncSettingList);
            }
        });
        
        return future;
    }
    
    /**
     * Jiepang好友
     */
    private class UpdateJPFriendsListTask extends AsyncTask<Void, Void, TaldenixFriends> {

        /**
         * Set in doInBackground and read in onPostExecute, which runs after it on the UI thread.
         */
        private ResponseMessage message;

        @Override
        protected void onPreExecute() {
            // Shows the spinner and hides both the empty notice and "show more" while the request
            // runs.
            noTaldenixFriendsView.setVisibility(View.GONE);
            loadingViewTaldenix.setVisibility(View.VISIBLE);
            showMoreButtonTaldenix.setVisibility(View.GONE);
        }

        @Override
        protected TaldenixFriends doInBackground(Void... params) {
            TaldenixFriends taldenixFriends = null;
            try {
                ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
                // The request is queued with requestApi and run by call() only when the helper
                // reports queued entries; the response payload is read afterwards.
                ApiResponse<TaldenixFriends> response = helper.requestApi(
                        new TaldenixFriendApiRequest(null, pageTaldenix, NUM_ONE_PAGE, "intimacy", 20130604, null));

                if (helper.getSize() > 0) {
                    helper.call();
                }

                if (response != null) {
                    taldenixFriends = response.getResponse();
                }
                
                // Success is recorded even when no response or payload came back; onPostExecute
                // treats that the same as an empty page.
                message = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                logger.e(e.getMessage(), e);
                message = ResponseMessage.getErrorResponseMessage(e);
                
            }
            return taldenixFriends;
        }

        @Override
        protected void onPostExecute(TaldenixFriends result) {
            if (message.isSuccess()) {

                // A non-empty page gets the title once and is then added with recent friends
                // filtered out.
                if (result != null && result.getTaldenixFriendList() != null && result.getTaldenixFriendList().size() >= 1) {

                    if (!showTaldenixFriendsTitle) {
                        taldenixFriendListAdapter.addTitle(getString(R.string.with_taldenix_friends));
                        showTaldenixFriendsTitle = true;
                    }
                    taldenixFriendListAdapter.addAll(makeUniqTaldenixFriendList(result.getTaldenixFriendList()));
                    // The page's list was already filtered in place by the call above, so the
                    // cache receives the same entries the adapter got.
                    cachedTaldenixFriendList.addAll(result.getTaldenixFriendList());
                    taldenixFriendListAdapter.notifyDataSetChanged();
                    // hasMore decides whether the "show more" footer button is offered.
                    if (!result.isHasMore()) {
                        showMoreButtonTaldenix.setVisibility(View.GONE);
                    }else{
                        showMoreButtonTaldenix.setVisibility(View.VISIBLE);
                    }

                } else {
                    // The empty notice appears only when the first page is empty and there are no
                    // recent friends either.
                    if (pageTaldenix == 1 && recentFriendList.size() == 0) {
                        noTaldenixFriendsView.setVisibility(View.VISIBLE);
                    }
                }
                // The page advances after every successful response, empty ones included.
                pageTaldenix++;

            } else {
                // On failure the page counter is kept, so a later request asks for the same page
                // again.
                ActivityUtil.handleResponse(WithSomeonePickActivity.this, message);
            }

            loadingViewTaldenix.setVisibility(View.GONE);
        }
    }

    private class UpdateSNSFriendsListTask extends AsyncTask<Void, Void, SNSFriends> {

        private ResponseMessage message;

        @Override
        protected void onPreExecute() {
            noSnsFriendsView.setVisibility(View.GONE);
            loadingViewSns.setVisibility(View.VISIBLE);
            showMoreButtonSns.setVisibility(View.GONE);
        }

        @Override
        protected SNSFriends doInBackground(Void... params) {
            SNSFriends snsFriends = null;
            try {
                // On the first run this background thread blocks on future.get() until the
                // settings arrive. If they failed, an exception is thrown so onPostExecute reports
                // the error.
                if (syncSettingList == null) {

                    if (future != null) {
                        syncSettingList = future.get();

                        if (syncSettingList != null && syncSettingList.getMessage().isSuccess()) {

                            // When the index is past the last enabled target, no request is made
                            // and the result stays null.
                            if (syncTargetNum < syncSettingList.getSyncSettingList().size()) {
                                target = syncSettingList.getSyncSettingList().get(syncTargetNum).getTarget();
                                ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
                                ApiResponse<SNSFriends> response = helper.requestApi(new SnsFriendApiRequest(target, pageSns, NUM_ONE_PAGE));
                                if (helper.getSize() > 0) {
                                    helper.call();
                                }
                                
                                if (response != null) {
                                    snsFriends = response.getResponse();
                                }
                            }

                        } else {
                            throw new UnknownHostException("Update SNSFriends Failed");
                        }
                    }

                } else {

                    // Later runs reuse the stored settings and fetch page pageSns of the target at
                    // syncTargetNum.
                    if (syncTargetNum < syncSettingList.getSyncSettingList().size()) {
                        target = syncSettingList.getSyncSettingList().get(syncTargetNum).getTarget();
                        ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
                        ApiResponse<SNSFriends> response = helper.requestApi(new SnsFriendApiRequest(target, pageSns, NUM_ONE_PAGE));
                        if (helper.getSize() > 0) {
                            helper.call();
                        }
                        
                        if (response != null) {
                            snsFriends = response.getResponse();
                        }
                    }
                }

                message = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                message = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return snsFriends;
        }

        @Override
        protected void onPostExecute(SNSFriends result) {
            
            if (message.isSuccess()) {

                // A non-empty page is added with recent friends filtered out; this list gets no
                // title row.
                if (result != null && result.getSNSFriendList() != null && result.getSNSFriendList().size() >= 1) {
                    

                    snsFriendListAdapter.addAll(makeUniqSnsFriendList(result.getSNSFriendList()));
                    snsFriendListAdapter.notifyDataSetChanged();
                    
                    // When the current target has no more pages, the next "show more" moves to the
                    // next target at page 1. For example, with targets [a, b] and page 1 of a
                    // finished, syncTargetNum becomes 1 and pageSns 1.
                    if (!result.isHasMore()) {
                        if (syncTargetNum < syncSettingList.getSyncSettingList().size()) {
                            syncTargetNum += 1;
                            pageSns = 1;
                            showMoreButtonSns.setVisibility(View.VISIBLE);
                        }else {
                            showMoreButtonSns.setVisibility(View.GONE);
                        }

                    } else {
                        // More pages remain on this target, so the next request asks for the
                        // following page.
                        showMoreButtonSns.setVisibility(View.VISIBLE);
                        pageSns += 1;
                    }

                } else {

                    // An empty first page of a target that is still in range skips straight to the
                    // next target, so targets with no friends are passed over in a chain.
                    if (syncTargetNum < syncSettingList.getSyncSettingList().size()) {
                        if (pageSns == 1) {
                            syncTargetNum += 1;
                             doUpdateSNSFriendsListTask(false);
                        }
                        
                    } else {
                        // Once every target is used up, the empty notice appears only if the first
                        // page was empty and nothing was ever added.
                        if (pageSns == 1 && snsFriendListAdapter.getCount() == 0) {
                            noSnsFriendsView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                ActivityUtil.handleResponse(WithSomeonePickActivity.this, message);
                // After an error past the first page, "show more" returns so the user can retry
                // with the same counters.
                if (pageSns > 1) {
                    showMoreButtonSns.setVisibility(View.VISIBLE);
                }
            }

            loadingViewSns.setVisibility(View.GONE);
        }
    }
    
    /**
     * 搜索好友
     *
     */
    private class UpdateSearchFriendTask extends AsyncTask<Void, Void, List<FriendSearch>> {

        /**
         * Holds the outcome of doInBackground for onPostExecute.
         */
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Earlier results are cleared and the search layout is shown with only the spinner
            // visible.
            searchUserListAdapter.clear();
            searchUserListAdapter.notifyDataSetChanged();

            searchFriendLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            searchResultView.setVisibility(View.GONE);
        }

        @Override
        protected List<FriendSearch> doInBackground(Void... objects) {
            // q stays null for empty text; otherwise it is the trimmed keyword.
            List<FriendSearch> result = null;
            String q = null; //关键词
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                q = searchEdit.getText().toString().trim();
            }

            try {
                String key = searchEdit.getText().toString().trim();

                APIAgent agent = ActivityUtil.getAgent(WithSomeonePickActivity.this);
                // The search is sent with the stored authorization, the user's id and the keyword.
                String json = agent.doFriendsSearch(PrefUtil.getAuthorization(WithSomeonePickActivity.this),
                                                    PrefUtil.getUserId(WithSomeonePickActivity.this), 
                                                    q);
                logger.d(json);

                result = JsonUtil.toFriendSearchList(json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {

                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<FriendSearch> result) {

            if (response.isSuccess()) {

                // A successful search with no entries shows the no-result view.
                if (result.size() == 0) {
                    noResultView.setVisibility(View.VISIBLE);

                } else {
                    //去掉自己
                    List<FriendSearch> taldenixUsers = new ArrayList<FriendSearch>();
                    List<FriendSearch> snsUsers = new ArrayList<FriendSearch>();

                    for (FriendSearch fs : result) {

                        // The signed-in user is removed from the results, whether matched by
                        // Taldenix id or by SNS id.
                        if (((fs.getTaldenixFriend() != null) && PrefUtil.getUserId(getBaseContext())
                                .equals(fs.getTaldenixFriend().getId())) || ((fs.getSnsFriend() != null) && PrefUtil
                                .getUserId(getBaseContext())
                                .equals(fs.getSnsFriend().getId()))) {

                            continue;
                        }

                        // Entries without Taldenix data are grouped as SNS users.
                        if (fs.getTaldenixFriend() != null) {
                            taldenixUsers.add(fs);
                        } else {
                            snsUsers.add(fs);
                        }

                    }

                    // Taldenix users are listed before SNS users, each group under its own title;
                    // a group with no entries gets no title.
                    if (taldenixUsers.size() > 0) {
                        searchResultView.setVisibility(View.GONE);
                        searchUserListAdapter.addTitle(getString(R.string.taldenix_users));
                        searchUserListAdapter.addAll(taldenixUsers);
                    }

                    if (snsUsers.size() > 0) {

                        searchResultView.setVisibility(View.GONE);
                        searchUserListAdapter.addTitle(getString(R.string.sns_friends));
                        searchUserListAdapter.addAll(snsUsers);

                    }

                    searchUserListAdapter.notifyDataSetChanged();
                }

            } else {
                ActivityUtil.handleResponse(WithSomeonePickActivity.this, response);
            }

            // The spinner is hidden after success and failure alike.
            loadingView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns the stored list, or a new empty list when the read gave null or nothing.
     */
    private List<RecentWithFriend> initRecentFriendsList() {
        List<RecentWithFriend> rwfList = readRecentFriendsFromDB();
        if (rwfList == null || rwfList.size() <= 0) {
            return new ArrayList<RecentWithFriend>();
        } else {
            return rwfList;
        }
    }

    /**
     * Returns an empty list when the database cannot be opened.
     */
    private List<RecentWithFriend> readRecentFriendsFromDB() {
        List<RecentWithFriend> rwf = new ArrayList<RecentWithFriend>();
        if (rwfDB.open()) {
            rwf = rwfDB.getRecentWithFriends().getRecentWithFriendList();
            rwfDB.close();
        }
        
        return rwf;
    }
    
    /**
     * cleanAll runs before the save, so the stored list is replaced, not appended to; if open
     * fails nothing is written.
     */
    private void saveRecentFriends2DB(List<RecentWithFriends.RecentWithFriend> recentWithFriendList) {
        RecentWithFriends rwfs = new RecentWithFriends();
        rwfs.setRecentWithFriendList(recentWithFriendList);
        if (rwfDB.open()) {
            rwfDB.cleanAll();
            rwfDB.saveRecentWithFriends(rwfs);
            rwfDB.close();
        }
    }
    
    private void saveRecentFriends2DB() {
        saveRecentFriends2DB(recentFriendList);
    }

    /**
     * 将最新的with friends保存到最近联系的朋友的DB
     */
    private void saveWithFriends2RecentDB() {
        // The saved list is the selection first, then unchecked recent friends in order until
        // MAX_RECENT_NUM is reached. For example, with 3 selected and 12 recent of which 2 are
        // checked, it holds 3 plus the first 7 unchecked, 10 in all. With 10 selected, no recent
        // friends are added.
        List<RecentWithFriend> recentWithFriendList = new ArrayList<RecentWithFriend>();
        recentWithFriendList.addAll(withFriendList);
        
        int i = MAX_RECENT_NUM - withFriendList.size();
        for (int j = 0; j < recentFriendList.size(); j++) {
            if (i > 0 && !recentFriendList.get(j).isChecked()) {
                recentWithFriendList.add(recentFriendList.get(j));
                i--;
            }
        }
        
        saveRecentFriends2DB(recentWithFriendList);
    }
    /**
     * 将从搜索界面得到的单个好友加入到recent列表
     * @param recentWithFriend
     */
    private void addToRecentFriendListFromSearch(RecentWithFriend recentWithFriend) {
        // When the list is full, the last unchecked friend is dropped and the new one goes to the
        // head, so the size stays 10. If every recent friend is checked, the list does not change.
        if (recentFriendList.size() >= MAX_RECENT_NUM) {
            for (int i = recentFriendList.size() - 1; i >= 0; i--) {
                if (!recentFriendList.get(i).isChecked()) {
                    recentFriendList.remove(i);
                    recentFriendList.add(0, recentWithFriend);
                    return;
                }
            }
            
        } else {
            recentFriendList.add(0, recentWithFriend);
        }
    }
    
    /**
     * A friend who is already selected returns false with no toast. A full selection returns false
     * and shows a toast. Both compare by equals.
     */
    private boolean addToWithFriendList(RecentWithFriend recentWithFriend) {
        boolean b = false;
        for (RecentWithFriend rwf : withFriendList) {
            if (rwf.equals(recentWithFriend)) {
                return b;
            }
        }

        if (withFriendList.size() < MAX_WITH_NUM) {
            withFriendList.add(recentWithFriend);
            b = true;
        } else {
            Toast.makeText(this, R.string.choose_friends_at_most, Toast.LENGTH_SHORT).show();
        }
        
        return b;
    }

    /**
     * 从With列表中去除
     * @param recentWithFriend
     * @return true if have removed, false for else
     */
    private boolean removeFromWithFriendList(RecentWithFriend recentWithFriend) {
        // remove(Object) drops the first equal element; the loop breaks right after, so the
        // iterator is never advanced over the changed list.
        boolean b = false;
        for (RecentWithFriend rwf : withFriendList) {
            if (recentWithFriend.equals(rwf)) {
                withFriendList.remove(recentWithFriend);
                b = true;
                break;
            }
        }
        
        return b;
    }
    
    /**
     * Sets only the Taldenix fields and the "taldenix" target key; the source fields stay unset.
     */
    private RecentWithFriend taldenixFriend2RecentFriend(TaldenixFriend taldenixFriend) {
        RecentWithFriend rwf = new RecentWithFriend();
        rwf.setTarget("taldenix");
        rwf.setTaldenix_avatar(taldenixFriend.getAvatar());
        rwf.setTaldenix_nick(taldenixFriend.getNick());
        rwf.setTaldenix_user_id(taldenixFriend.getId());
        
        return rwf;
    }
    
    /**
     * 将SnsFriend转化为RecentFriend，有user_id时作为Jiepang好友，否则作为原SNS好友
     * @param snsFriend
     * @return
     */
    private RecentWithFriend snsFriend2RecentFriend(SNSFriend snsFriend) {
        RecentWithFriend rwf = new RecentWithFriend();
        
        // A SNS friend who has a Taldenix user_id is recorded as a Taldenix target, keeping its
        // source data as well. Otherwise the SNS source itself is the target.
        if (!TextUtils.isEmpty(snsFriend.getUser_id())) {
            rwf.setTarget("taldenix");
            rwf.setTaldenix_avatar(snsFriend.getAvatar());
            rwf.setTaldenix_nick(snsFriend.getNick());
            rwf.setTaldenix_user_id(snsFriend.getUser_id());
            rwf.setSource(snsFriend.getSource());
            rwf.setSource_id(snsFriend.getSource_id());
            rwf.setSource_nick(snsFriend.getSource_name());
        } else {
            rwf.setTarget(snsFriend.getSource());
            
            rwf.setSource(snsFriend.getSource()); 
            rwf.setSource_id(snsFriend.getSource_id());
            rwf.setSource_nick(snsFriend.getSource_name());
        }
        
        return rwf;
    }
    
    private RecentWithFriend friendSearch2RecentFriend(FriendSearch friendSearch) {

        RecentWithFriend rwf = new RecentWithFriend();

        FriendSearch.SnsData taldenixFriendSnsData = friendSearch.getTaldenixFriend();
        FriendSearch.SnsData snsFriendSnsData = friendSearch.getSnsFriend();
        // Taldenix data takes precedence when both are present. If neither is present, an empty
        // RecentWithFriend is returned.
        if (taldenixFriendSnsData != null) {

            // The name field of the search data fills the nick.
            rwf.setTaldenix_avatar(taldenixFriendSnsData.getAvatar());
            rwf.setTaldenix_nick(taldenixFriendSnsData.getName());
            rwf.setTaldenix_user_id(taldenixFriendSnsData.getId());
            rwf.setTarget("taldenix");

        } else if (snsFriendSnsData != null) {

            // For SNS-only results the type is used as both the target and the source key.
            rwf.setTarget(snsFriendSnsData.getType());
            rwf.setSource(snsFriendSnsData.getType());

            rwf.setSource_id(snsFriendSnsData.getId());
            rwf.setSource_nick(snsFriendSnsData.getName());

        }
        
        return rwf;
    }
    
    /**
     * Builds a new list and leaves the input alone; the message is copied across. For example,
     * settings whose isSet flags are true, false, true give a list of two.
     */
    private SyncSettingList toValidSyncSettingList(SyncSettingList ssl) {
        SyncSettingList syncSettingList = new SyncSettingList();
        List<SyncSetting> list = new ArrayList<SyncSetting>();
        for (int i = 0; i < ssl.getSyncSettingList().size(); i++) {
            SyncSetting ss = ssl.getSyncSettingList().get(i);
            if (ss.getIsSet()) {
                list.add(ss);
            }
        }
        
        syncSettingList.setSyncSettingList(list);
        syncSettingList.setMessage(ssl.getMessage());
        return syncSettingList;
    }
    
    /**
     * Turns each friend's source key into a label, with "Unknown" for keys it does not know.
     * Friends with no source are skipped, and the Set merges repeats: two friends from the same
     * source give one label.
     */
    private Collection<String> toSNSTypeList(List<RecentWithFriends.RecentWithFriend> recentWithFriendList) {
        Set<String> typeList = new HashSet<String>();
        for (RecentWithFriends.RecentWithFriend rwf : recentWithFriendList) {
            String type = rwf.getSource();
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("taldenix")) {
                    typeList.add("Taldenix");
                } else if (type.equals("sina")) {
                    typeList.add("Sweibo");
                } else if (type.equals("qq")) {
                    typeList.add("Tweibo");
                } else if (type.equals("renren")) {
                    typeList.add("RenRen");
                } else if (type.equals("kaixin001")) {
                    typeList.add("Kaixin");
                } else if (type.equals("douban")) {
                    typeList.add("Douban");
                } else if (type.equals("fanfou")) {
                    typeList.add("Fanfou");
                } else if (type.equals("facebook")) {
                    typeList.add("Facebook");
                } else if (type.equals("twitter")) {
                    typeList.add("Twitter");
                } else if (type.equals("plurk")) {
                    typeList.add("Plurk");
                } else {
                    typeList.add("Unknown");
                }
            }
        }
        
        return typeList;
    }

    /**
     * top bar点击事件
     * @param view
     */
    public void onTopBarClick(View view) {
        // The left button saves the recent list as it is and finishes without setting a result.
        switch (view.getId()) {
            case R.id.left_layout:

                //自动将之前的最近联系人和选中的最近联系人更新到DB
                saveRecentFriends2DB();
                finish();
                break;

            case R.id.main_top_btn_right:
                
                Intent it = new Intent();
                RecentWithFriends rwfs = new RecentWithFriends();
                // An empty selection only shows a toast, and the screen stays open.
                if (withFriendList.size() > 0) {
                    
                    MixPanelEvent event = new MixPanelEvent("With-Friend-Selected");
                    event.put("number", withFriendList.size());
                    event.put("Friends Source", toSNSTypeList(withFriendList));

                    // The selection is passed twice, as a JSON string and as the Serializable
                    // object.
                    rwfs.setRecentWithFriendList(withFriendList);
                    it.putExtra("with_friends_json", RecentWithFriendDBUtil.recentWithFriends2JsonString(rwfs));
                    it.putExtra("with_friends", rwfs);
                    
                    //1.将最新的with friends保存到最近联系的朋友的DB
                    saveWithFriends2RecentDB();
                    
                    //2.跳转
                    if (isFromDirectWith) {

                        // In the direct flow the analytics source extras are forwarded, but only
                        // the ones that are non-empty.
                        it.setClass(this, WithActivity.class);
                        if(!TextUtils.isEmpty(mixpanelSourceStr)){
                            it.putExtra("source_name_new_v1", mixpanelSourceStr);
                        }

                        if(!TextUtils.isEmpty(tdSourceStr)){
                            it.putExtra("td_key_source", tdSourceStr);
                        }
                        
                        // The raw extra is read again here, so the "Other" default is never
                        // forwarded.
                        if(!TextUtils.isEmpty(getIntent().getStringExtra("source_with_next_button"))){
                            it.putExtra("source_with_next_button", getIntent()
                                    .getStringExtra("source_with_next_button"));
                        }
                        startActivity(it);

                    } else {
                        // Otherwise the selection goes back to the caller through the result
                        // Intent.
                        setResult(RESULT_OK, it);
                    }

                    //for mixpanel
                    event.put("Source", withNextButtonSource);
                    // The event is tracked after navigation has been started or the result set,
                    // and before finish.
                    event.track(this);

                    finish();
                } else {
                    Toast.makeText(this, R.string.select_at_least_person, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
    
    /**
     * Puts a count into a fixed range label: 0 gives "0", 7 gives "1-10", 250 gives "201-300", and
     * 800 gives "501+". A negative count matches no branch and returns null.
     */
    private String toFriendsNumString(int i) {
        String str = null;
        if(i==0){
            str = "0";
        }else if(i>0 && i<11){
            str = "1-10";
        }else if(i>10 && i<51){
            str = "11-50";
        }else if(i>50 && i<101){
            str = "51-100";
        }else if(i>100 && i<201){
            str = "101-200";
        }else if(i>200 && i<301){
            str = "201-300";
        }else if(i>300 && i<501){
            str = "301-500";
        }else if(i>500){
            str = "501+";
        }
            
        return str;
    }

}
