/*
 * Shows one venue list, picked by the "venuelist_id" extra, as a ListView with three header views
 * and a footer. The header views carry the title, the author, the completion bar, the description,
 * and the collect and share buttons. Loading, paging, removing a venue, collecting or
 * uncollecting, and renaming each run in an AsyncTask that shows a loading indicator, calls the
 * APIAgent off the main thread, and applies the result on the UI thread. The fetch and removal
 * tasks pass their responses to onFetchSuccess, which fills the headers, appends venues to the
 * adapter and advances the page counter. Fields shared across these paths are the latest response
 * in items, page, isFav, isEditing and venuelist_name. A RemoteResourceManager observer redraws
 * the header images once their downloads are announced.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.VenueListShowAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.task.ShareToWechatTask;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.commons.WechatFunctions.WX_SCENE_TYPE;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.VenueListItem;
import com.taldenix.android.nativeapp.model.VenueListItems;
import com.taldenix.android.usersummary.UserSummaryUtil;
import com.mobclick.android.MobclickAgent;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONArray;

import java.util.Observable;
import java.util.Observer;

public class VenueListShowActivity extends Activity
{
    /**
     * Latest list response from a successful fetch or removal; stays null until the first one
     * succeeds, and collect, rename, share and map do nothing while it is null.
     */
    private VenueListItems items;
    private Logger logger = Logger.getInstance(getClass());
    private RemoteResourceManager manager;
    private Observer observer;
    private VenueListShowAdapter adapter;
    private Handler handler = new Handler();
    private String venuelist_id;

    private TextView tv_no_venue;
    private View iv_no_venue;
    private View header1;
    private View header2;
    private View header3;
    private View layout_no_venue;
    private ListView lv_venuelist;
    private RelativeLayout completenessLayout;
    private TextView topMainTitle;
    private TextView topRightView;

    private TextView tv_header1_venuelist_name;
    private TextView tv_header1_user_name;
    private TextView tv_header1_percentage;
    private ImageView iv_header1_venuelist_photo;
    private ImageView iv_header1_avatar;
    private Button btn_header1_edit;
    private EditText et_venuelist_name_edit;
    private TextView tv_header2_body;
    private View layout_header2;
    private Button btn_header2_collect;
    private Button btn_header2_share;
    private Button btn_fixed_header2_collect;
    private Button btn_fixed_header2_share;

    private Button showMoreBtn;

    /**
     * One-based number of the next page to request. On page 1 the blocking dialog is shown, on
     * later pages the footer spinner; it advances only after a successful paging fetch.
     */
    private int page = 1;
    /**
     * Page size for pages after the first; FIRST_SHOW_NUM is used only for page 1, and both are
     * 15.
     */
    private static final int SHOW_NUM = 15;
    private static final int FIRST_SHOW_NUM = 15;
    /**
     * Mirrors the server's is_fav flag from the last response and decides whether doFavTask starts
     * the remove or the set task.
     */
    private boolean isFav = false;
    /**
     * True while the title EditText replaces the title view; both the edit button and the Enter
     * key read it to choose between opening the editor and submitting.
     */
    private boolean isEditing = false;

    /**
     * Starts as the name passed in the intent, is overwritten by each response's title and by a
     * successful rename, and is what the editor is reset to on open and on back.
     */
    private String venuelist_name;

    private View footer;

    private BroadcastReceiver signOutReceiver;

    private WechatFunctions wechat;
    
    private String caller;

    /**
     * Last share task started; a new share starts only when ActivityUtil.checkTask returns false
     * for it.
     */
    private AsyncTask<Void, Void, Void> downloadWeixinTask;
    /**
     * Set in onResume and subtracted in onPause to get the time spent on this screen.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        wechat = WechatFunctions.newInstance(this);

        // Registered before the intent checks, so an early finish() still leaves a receiver for
        // onDestroy to unregister.
        if (signOutReceiver == null)
        {
            signOutReceiver = new ExitReceiver(this);
            this.registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        Intent intent = getIntent();
        // finish() does not return from onCreate; the else branch is what keeps the rest of setup
        // from running without an intent.
        if (intent == null) // 必须带参数打开此页面
        {
            logger.e("intent is null!");
            finish();
        }
        else
        {
			venuelist_id = intent.getStringExtra("venuelist_id");

			// An empty id also ends the screen, because the list request needs it.
			if (TextUtils.isEmpty(venuelist_id))
            {
                logger.e("id is null!");
                finish();
            }
            else
            {
                caller = intent.getStringExtra("caller");
                venuelist_name = intent.getStringExtra("venuelist_name");
                // The observer added here is removed in onDestroy; manager stays null when the
                // screen finishes early, which is why onDestroy checks it.
                manager = ((TaldeNixApplication)this.getApplication()).getRemoteResourceManager();
                observer = new RemoteResourceManagerObserver();
                manager.addObserver(observer);

                setContentView(R.layout.venuelist_show);

                layout_header2 = findViewById(R.id.layout_header2);
                // layout_header2 is a fixed copy of the collect/share bar outside the list, hidden
                // until the scroll listener shows it.
                layout_header2.setVisibility(View.GONE);

                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated with a null parent because ListView.addHeaderView attaches them; the
                // root's layout_ attributes are therefore not applied.
                header1 = inflater.inflate(R.layout.list_item_venuelist_header1, null);
                header2 = inflater.inflate(R.layout.list_item_venuelist_header2, null);
                header3 = inflater.inflate(R.layout.list_item_venuelist_header3, null);
                footer = inflater.inflate(R.layout.loading, null);

                // The footer's button loads the next page; fetchVenueListDetail ignores the tap
                // when there is nothing more or a fetch is running.
                showMoreBtn = (Button)footer.findViewById(R.id.button_show_more);
                showMoreBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        fetchVenueListDetail();
                    }

                });
                lv_venuelist = (ListView)findViewById(R.id.lv_venuelist);
                topRightView = (TextView)findViewById(R.id.main_top_btn_right);
                topMainTitle = (TextView)findViewById(R.id.main_top_title);
                // Switches the top-right button to wrap content so the longer map label fits.
                ViewGroup.LayoutParams params = topRightView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                topRightView.setLayoutParams(params);
                topRightView.setTextSize(14);
                topRightView.setText(getResources().getString(R.string.text_venue_map));
                // header1
                tv_header1_venuelist_name = (TextView)header1.findViewById(R.id.tv_venuelist_name_header1);
                // With no name in the intent, the title stays empty until the first response
                // supplies one.
                if (!TextUtils.isEmpty(venuelist_name))
                {
                    tv_header1_venuelist_name.setText(venuelist_name);
                    topMainTitle.setText(venuelist_name);
                }
                tv_header1_user_name = (TextView)header1.findViewById(R.id.tv_user_name);
                iv_header1_avatar = (ImageView)header1.findViewById(R.id.iv_user_avatar);
                tv_header1_percentage = (TextView)header1.findViewById(R.id.tv_venuelist_percentage);
                btn_header1_edit = (Button)header1.findViewById(R.id.btn_venuelist_name_edit);
                et_venuelist_name_edit = (EditText)header1.findViewById(R.id.et_venuelist_name_edit);
                // header2
                tv_header2_body = (TextView)header2.findViewById(R.id.tv_venuelist_body);
                // header3
                layout_no_venue = header3.findViewById(R.id.layout_no_venue);
                iv_no_venue = layout_no_venue.findViewById(R.id.iv_no_venue);
                tv_no_venue = (TextView)layout_no_venue.findViewById(R.id.tv_no_venue);
                // header3 holds the in-list collect/share buttons; the fixed bar holds a second
                // pair wired to the same actions, and setupCollectButton updates both.
                btn_header2_collect = (Button)header3.findViewById(R.id.btn_collect);
                btn_header2_share = (Button)header3.findViewById(R.id.btn_share);

                btn_fixed_header2_collect = (Button)layout_header2.findViewById(R.id.btn_collect);
                btn_fixed_header2_share = (Button)layout_header2.findViewById(R.id.btn_share);

                iv_header1_venuelist_photo = (ImageView)header1.findViewById(R.id.iv_venuelist_photo);
                completenessLayout = (RelativeLayout)header1.findViewById(R.id.completeness_layout);

                adapter = new VenueListShowAdapter(VenueListShowActivity.this,
                        VenueListShowAdapter.PAGE.VENUELIST_SHOW);
                // Headers and the footer are added before setAdapter, which older Android versions
                // require; passing false makes them non-selectable, so taps on them do not reach
                // the item click listener.
                lv_venuelist.addHeaderView(header1, null, false);
                lv_venuelist.addHeaderView(header2, null, false);
                lv_venuelist.addHeaderView(header3, null, false);
                lv_venuelist.addFooterView(footer, null, false);
                lv_venuelist.setDivider(null);
                lv_venuelist.setOnScrollListener(new AbsListView.OnScrollListener()
                {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount)
                    {
                        // Positions 0 to 2 are header1, header2 and header3; once index 2 or later
                        // is the first visible row, the title and description headers have
                        // scrolled away and the fixed bar is shown in their place. Example:
                        // firstVisibleItem 2 shows it, 1 hides it.
                        if (firstVisibleItem > 1)
                        {
                            layout_header2.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            layout_header2.setVisibility(View.GONE);
                        }
                    }

                });
                // No request is running yet, so both the footer spinner and the show-more button
                // start hidden.
                footer.findViewById(R.id.view_loading).setVisibility(View.GONE);
                showMoreBtn.setVisibility(View.GONE);
                lv_venuelist.setAdapter(adapter);

                lv_venuelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (adapter == null || adapter.getCount() == 0)
                        {
                            return;
                        }
                        // Click positions count the three header rows; example: position 3 becomes
                        // adapter index 0, and a header position gives a negative index that the
                        // next check rejects.
                        int i = position - lv_venuelist.getHeaderViewsCount();
                        if (i < 0 || i >= adapter.getCount())
                        {
                            return;
                        }
                        VenueListItem item = (VenueListItem)adapter.getItem(i);
                        // Rows without a location have no guid to open, so the tap is ignored.
                        if (item == null || item.getLocation() == null)
                        {
                            return;
                        }

                        Intent intent = new Intent(VenueListShowActivity.this, VenueSummaryActivity.class);
                        logger.d("guid=" + item.getLocation().getGuid() + " name=" + item.getLocation().getName());
                        intent.putExtra("source_name", Source.VENUE_LIST);
                        intent.putExtra("guid", item.getLocation().getGuid());
                        intent.putExtra("venue_name", item.getLocation().getName());
                        startActivity(intent);
                    }
                });
                // 编辑列表名称
                btn_header1_edit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The first tap swaps in the editor; later taps submit only a non-empty
                        // trimmed name, and an empty one leaves the editor open with nothing sent.
                        if (isEditing)// 输入模式/或更新模式
                        {
                            String newVenuelistName = et_venuelist_name_edit.getText().toString().trim();
                            if (!TextUtils.isEmpty(newVenuelistName))// 更新模式
                            {
                                imm.hideSoftInputFromWindow(et_venuelist_name_edit.getWindowToken(), 0);
                                // isEditing stays true here and is cleared only when
                                // EditVenuelistTitleTask succeeds, so on failure the editor
                                // remains for another try.
                                doEditVenuelistName(newVenuelistName);
                            }
                        }
                        else
                        { // 输入模式
                            tv_header1_venuelist_name.setVisibility(View.GONE);
                            et_venuelist_name_edit.setVisibility(View.VISIBLE);
                            // The editor is prefilled with the current name so the user edits
                            // rather than retypes it.
                            et_venuelist_name_edit.setText(venuelist_name);
                            et_venuelist_name_edit.requestFocus();
                            imm.showSoftInput(et_venuelist_name_edit, InputMethodManager.SHOW_IMPLICIT);
                            isEditing = true;
                        }
                    }
                });
                // 键盘响应
                et_venuelist_name_edit.setOnKeyListener(new View.OnKeyListener()
                {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event)
                    {
                        // Enter or D-pad centre submits like the edit button, and the key is
                        // consumed while editing; outside editing it falls through to return
                        // false.
                        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                        {// 确认键
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (isEditing)// 输入模式/或更新模式
                            {
                                String newVenuelistName = et_venuelist_name_edit.getText().toString();
                                if (!TextUtils.isEmpty(newVenuelistName))// 更新模式
                                {
                                    imm.hideSoftInputFromWindow(et_venuelist_name_edit.getWindowToken(),0);
                                    doEditVenuelistName(newVenuelistName);
                                }
                                return true;
                            }
                        }
                        else if (keyCode == KeyEvent.KEYCODE_BACK && isEditing)// 输入模式
                        {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et_venuelist_name_edit.getWindowToken(), 0);
                            et_venuelist_name_edit.setText(venuelist_name);
                            et_venuelist_name_edit.setVisibility(View.GONE);
                            tv_header1_venuelist_name.setVisibility(View.VISIBLE);
                            isEditing = false;
                            return true;
                        }
                        return false;
                    }
                });
                btn_header2_share.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        createShareVenuelistDialog();
                    }
                });

                btn_header2_collect.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        doFavTask();
                    }
                });
                btn_fixed_header2_share.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        createShareVenuelistDialog();
                    }
                });

                btn_fixed_header2_collect.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        doFavTask();
                    }
                });
                
				// When opened with a notification id, the result intent hands that id back to the
				// caller; a successful rename later replaces this result with the list id and new
				// name.
				String nid = this.getIntent().getStringExtra("id_notifications");
				if(TextUtils.isEmpty(nid))
				{
				    logger.d("result without intent");
				    this.setResult(RESULT_OK);
				}
				else
				{
				    logger.d("result with intent");
		            Intent resultIntent = new Intent();
		            resultIntent.putExtra("id_notifications", nid);
		            this.setResult(RESULT_OK,resultIntent);
				}
				
                // First request, for page 1, with the blocking loading dialog.
                fetchVenueListDetail();
            }
        }

    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
        // Analytics session resume, paired with onPause.
        TCAgent.onResume(this);
    	startTime = System.currentTimeMillis();
		// Moves focus onto the title view when the screen resumes.
		tv_header1_venuelist_name.requestFocus();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
        TCAgent.onPause(this);
    	 // Reports the stay time, computed from startTime set in onResume, as an analytics event.
    	 MobclickAgent.onEvent(this, getString(R.string.umeng_listener_venuelist_time),DataUtil.toUmengStayTimeString(System.currentTimeMillis()-startTime));
    }

    @Override
    protected void onDestroy()
    {
        // Both guards cover an early finish in onCreate, where the observer was never added.
        if (manager != null) manager.deleteObserver(observer);
        if (signOutReceiver != null) this.unregisterReceiver(signOutReceiver);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {

            // showDialog(DialogId.LOADING) ends up here; the tasks call removeDialog rather than
            // dismiss, so each showDialog builds a new loading dialog.
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Starts a page fetch only when nothing has loaded yet or the last response reported has_more,
     * and only when ActivityUtil.checkTask returns false for the stored task, so repeated taps on
     * show-more do not start a second one.
     */
    private void fetchVenueListDetail()
    {
        /**
         * items==null ： 未进行过下拉 items!=null： 已经下拉
         */
        if (items == null || items.isHas_more())// 还未下拉 , 或 还有更多
        {

            if (!ActivityUtil.checkTask(fetchVenueListDetailTask))
            {

                fetchVenueListDetailTask = new FetchVenueListDetailTask().execute();
            }

        }
    }

    /**
     * Last page-fetch task, kept so fetchVenueListDetail can check it before starting another.
     */
    private AsyncTask<Void, Void, Void> fetchVenueListDetailTask;

    /**
     * Loads page number page of the list and passes it to onFetchSuccess with ifAddPage set, so a
     * success moves page forward by one.
     */
    private class FetchVenueListDetailTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Shadows the activity's items; the response reaches the activity only through
         * onFetchSuccess on success.
         */
        private VenueListItems items;
        private ResponseMessage message;
        /**
         * Records which indicator onPreExecute showed, so onPostExecute and onCancelled hide that
         * same one.
         */
        private boolean ifShowDialog = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Hidden while loading, so the next page cannot be requested twice; onFetchSuccess
            // shows it again if has_more is set.
            showMoreBtn.setVisibility(View.GONE);
            if (page == 1)// 第一页，显示dialog
            {
                showDialog(DialogId.LOADING);
                ifShowDialog = true;
            }
            else
            {
                footer.findViewById(R.id.view_loading).setVisibility(View.VISIBLE);
                ifShowDialog = false;
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                APIAgent agent = ActivityUtil.getAgent(VenueListShowActivity.this);

                // Arguments are the auth header, the list id, three empty strings, the page
                // number, the page size for that page and the caller extra from the intent.
                String response = agent.doVenuelistShow(PrefUtil.getAuthorization(VenueListShowActivity.this),
                        venuelist_id, "", "", "", page,
                        (page == 1) ? FIRST_SHOW_NUM : SHOW_NUM, caller);
                logger.d("response---->>" + response);
                items = JsonUtil.toVenueListItems(response);
                message = ResponseMessage.getSuccessResponseMessage();
            }
            catch (Exception e)
            {
                logger.e("error", e);
                message = ResponseMessage.getErrorResponseMessage(e);
            }
            return null;
        }

        /**
         * Runs on the UI thread; message is set on both paths of doInBackground, so it is never
         * null here.
         */
        protected void onPostExecute(Void result)
        {

            if (message.isSuccess())
            {
                onFetchSuccess(items, true);
            }
            else
            {
                // Failures go to ActivityUtil.handleResponse, and page stays the same, so the next
                // show-more tap asks for the same page again.
                ActivityUtil.handleResponse(VenueListShowActivity.this, message);
            }
            if (ifShowDialog)
            {
                removeDialog(DialogId.LOADING);
            }
            else
            {
                footer.findViewById(R.id.view_loading).setVisibility(View.GONE);
            }
        };

        /**
         * Cancellation hides the indicator but leaves page and items as they were.
         */
        protected void onCancelled()
        {
            super.onCancelled();
            if (ifShowDialog)
            {
                removeDialog(DialogId.LOADING);
            }
            else
            {
                footer.findViewById(R.id.view_loading).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deletes one venue from the list by guid; a call made while an earlier removal is still
     * running is ignored, not queued.
     */
    public void removeVenuelistItem(String guid)
    {
        if (!ActivityUtil.checkTask(removeVenuelistItemTask))
        {
            removeVenuelistItemTask = new RemoveVenuelistItemTask(guid).execute();
        }
    }

    private AsyncTask<Void, Void, Void> removeVenuelistItemTask;

    /**
     * Removes one venue and re-reads the list in a single multi-call request, then drops the venue
     * locally and appends what the server returned.
     */
    private class RemoveVenuelistItemTask extends AsyncTask<Void, Void, Void>
    {

        private ResponseMessage message;
        private VenueListItems items;
        private String guid;

        public RemoveVenuelistItemTask(String guid)
        {
            this.guid = guid;
        }

        @Override
        protected void onPreExecute()
        {
            // Every outcome of the task ends with removeDialog in onPostExecute.
            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                APIAgent agent = ActivityUtil.getAgent(VenueListShowActivity.this);
                // Removal and re-reading the list are sent as one multi-call request. The current
                // adapter count goes along as the page, with one venue a page, so the refreshed
                // detail brings only the next venue not yet shown.
                String response = agent.doMultiapi(PrefUtil.getAuthorization(getBaseContext()),
                        JsonUtil.toRemoveVenueListItemJsonStringForShow(venuelist_id, guid, adapter.getCount()));
                // The multi-call response is an array of per-call results, and index 1 holds the
                // list detail string.
                JSONArray jsonArray = JsonUtil.toMultiapiResultJsonArray(response);
                // 第二个结果为删除后的列表详情
                items = JsonUtil.toVenueListItems(jsonArray.getString(1));
                message = ResponseMessage.getSuccessResponseMessage();
            }
            catch (Exception e)
            {
                logger.e("exception", e);
                message = ResponseMessage.getErrorResponseMessage(e);
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (message.isSuccess())
            {
                // The venue leaves the adapter before onFetchSuccess appends the returned venues,
                // and ifAddPage is false so page does not move; the headers, collect state and
                // percentage are also refreshed from this response.
                adapter.removeVenue(guid);
                adapter.notifyDataSetChanged();
                onFetchSuccess(items, false);
            }
            else
            {
                ActivityUtil.handleResponse(VenueListShowActivity.this, message);
            }
            removeDialog(DialogId.LOADING);
        }

    }

    /**
     * 取消收藏
     * 
     */
    private class RemoveVenueListFavTask extends AsyncTask<Void, Void, Void>
    {

        private ResponseMessage message;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                APIAgent agent = ActivityUtil.getAgent(VenueListShowActivity.this);
                agent.removeVenueListAsFav(PrefUtil.getAuthorization(VenueListShowActivity.this), venuelist_id);
                message = ResponseMessage.getSuccessResponseMessage();
            }
            catch (Exception e)
            {
                logger.e("error:", e);
                message = ResponseMessage.getErrorResponseMessage(e);
            }
            return null;
        }

        protected void onPostExecute(Void result)
        {
            if (message.isSuccess())
            {
                // isFav changes only after the server call succeeds, so a failed request leaves
                // the button and the next doFavTask choice as before.
                isFav = false;
                setupCollectButton(false);
            }
            else
            {
                ActivityUtil.handleResponse(VenueListShowActivity.this, message);
            }
            removeDialog(DialogId.LOADING);
        };

        protected void onCancelled()
        {
            super.onCancelled();
            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * One field holds both the set and the remove task, so the two directions cannot run at the
     * same time.
     */
    private AsyncTask<Void, Void, Void> favTask;

    /**
     * Requires a loaded response, so isFav reflects the server, before toggling the collected
     * state in the direction isFav implies.
     */
    private void doFavTask()
    {
        if (items != null && !ActivityUtil.checkTask(favTask))
        {
            if (isFav)
            {
                favTask = new RemoveVenueListFavTask().execute();
                // 用户点击取消收藏
			}
            else
            {
                favTask = new SetVenueListFavTask().execute();
                // 用户点击收藏
			}
        }
    }

    /**
     * 收藏
     * 
     */
    private class SetVenueListFavTask extends AsyncTask<Void, Void, Void>
    {

        private ResponseMessage message;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                APIAgent agent = ActivityUtil.getAgent(VenueListShowActivity.this);
                agent.addVenueListAsFav(PrefUtil.getAuthorization(VenueListShowActivity.this),venuelist_id);
                message = ResponseMessage.getSuccessResponseMessage();
            }
            catch (Exception e)
            {
                logger.e("error:", e);
                message = ResponseMessage.getErrorResponseMessage(e);
            }
            return null;
        }

        protected void onPostExecute(Void result)
        {
            if (message.isSuccess())
            {
                isFav = true;
                setupCollectButton(true);
            }
            else
            {
                ActivityUtil.handleResponse(VenueListShowActivity.this, message);
            }
            removeDialog(DialogId.LOADING);
        };

        protected void onCancelled()
        {
            super.onCancelled();
            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Last rename task, checked so a second submit while one runs is ignored.
     */
    private AsyncTask<Void, Void, Void> editVenuelistNameTask;

    /**
     * Renames only after the list has loaded, because EditVenuelistTitleTask writes the new title
     * into items on success.
     */
    private void doEditVenuelistName(String newVenuelistName)
    {
        if (items != null && !ActivityUtil.checkTask(editVenuelistNameTask))
        {
            editVenuelistNameTask = new EditVenuelistTitleTask(newVenuelistName).execute();
        }
    }

    /**
     * 设置收藏按钮
     * 
     * @param isFav
     *            是否被收藏
     */
    private void setupCollectButton(boolean isFav)
    {
        if (isFav)
        {
            btn_header2_collect.setText(getString(R.string.text_already_bookmarked));
            btn_header2_collect.setBackgroundResource(R.drawable.btn_venuelist_liked);

            btn_fixed_header2_collect.setText(getString(R.string.text_already_bookmarked));
            btn_fixed_header2_collect.setBackgroundResource(R.drawable.btn_venuelist_liked);

        }
        else
        {
            btn_header2_collect.setText(getString(R.string.text_bookmark_it));
            btn_header2_collect.setBackgroundResource(R.drawable.btn_venuelist_like_selector);

            btn_fixed_header2_collect.setText(getString(R.string.text_bookmark_it));
            btn_fixed_header2_collect.setBackgroundResource(R.drawable.btn_venuelist_like_selector);
            btn_fixed_header2_collect.setText(getString(R.string.text_bookmark_it));
            btn_fixed_header2_collect.setBackgroundResource(R.drawable.btn_venuelist_like_selector);
        }
    }

    /**
     * 设置完成度进度条
     * 
     */
    private void setCompleteness(double completeness)
    {
        completenessLayout.removeViewAt(0);

        int width = completenessLayout.getWidth();
        ImageView completenessPB = new ImageView(this);
        logger.d("width:" + width);
        int blueWidth = 0;
        if (completeness < 1)
        {
            blueWidth = (int)(width * completeness);
        }
        else
        {
            blueWidth = width;
        }
        logger.d("bluewidth:" + blueWidth);
        android.view.ViewGroup.LayoutParams para = new android.view.ViewGroup.LayoutParams(blueWidth,
                completenessLayout.getHeight());
        completenessPB.setLayoutParams(para);
        completenessPB.setScaleType(ImageView.ScaleType.FIT_XY);
        if (completeness >= 1.0)
        {
            completenessPB.setImageResource(R.drawable.img_pb_blue_full_venuelist);
        }
        else
        {
            completenessPB.setImageResource(R.drawable.img_pb_blue_venuelist);
        }
        completenessLayout.addView(completenessPB, 0);
    }

    /**
     * Expects "visited/total", for example "3/10", and fills the percentage text with total 10 and
     * count 3 in that order. "5/0" shows the no-venue text instead. Empty text, no slash, a part
     * count other than two, or non-numeric parts leave the text unchanged, the last case after
     * logging.
     */
    private void parsePercent_strAndSet(String percent_str)
    {
        if (!TextUtils.isEmpty(percent_str) && percent_str.contains("/"))
        {
            String[] s1 = percent_str.split("/");
            if (s1 != null && s1.length == 2)
            {
                try
                {
                    int been_there_count = Integer.parseInt(s1[0]);
                    int total = Integer.parseInt(s1[1]);
                    if (total == 0)
                    {
                        tv_header1_percentage.setText(getString(R.string.text_no_venue));
                    }
                    else
                    {
                        tv_header1_percentage.setText(getString(R.string.text_venuelist_been_there_percent, total,
                                been_there_count));
                    }

                }
                catch (NumberFormatException e)
                {
                    logger.e("parse error", e);
                }
            }
        }
    }

    /**
     * Sends the new title; on success it updates venuelist_name, items and both title views,
     * closes the editor and sets the activity result.
     */
    private class EditVenuelistTitleTask extends AsyncTask<Void, Void, Void>
    {

        private ResponseMessage message;
        private String titleStr;

        public EditVenuelistTitleTask(String titleStr)
        {
            this.titleStr = titleStr;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                APIAgent agent = ActivityUtil.getAgent(VenueListShowActivity.this);
                // The last argument is passed as null, so only the title is sent with this call.
                agent.editVenueList(PrefUtil.getAuthorization(VenueListShowActivity.this), venuelist_id, titleStr,
                        null);
                message = ResponseMessage.getSuccessResponseMessage();
            }
            catch (Exception e)
            {
                logger.e("error:", e);
                message = ResponseMessage.getErrorResponseMessage(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (message.isSuccess())
            {
                tv_header1_venuelist_name.setVisibility(View.VISIBLE);
                et_venuelist_name_edit.setVisibility(View.GONE);
                // venuelist_name is updated so a later back-press in the editor and the share
                // screen use the new name.
                venuelist_name = titleStr;

                items.setTitle(titleStr);

                tv_header1_venuelist_name.setText(titleStr);
                topMainTitle.setText(titleStr);

                tv_header1_venuelist_name.requestFocus();
                // 修改后把结果返回上一级
                Intent intent = new Intent();
                intent.putExtra("venuelist_id", venuelist_id);
                intent.putExtra("venuelist_name", titleStr);
                // Replaces the result set in onCreate, so any notification id put there is no
                // longer returned.
                setResult(RESULT_OK, intent);

                // Cleared only on success; after a failure the editor stays open with the typed
                // text.
                isEditing = false;
            }
            else
            {
                ActivityUtil.handleResponse(VenueListShowActivity.this, message);
            }
            removeDialog(DialogId.LOADING);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Applies one response, from a page fetch or from a removal, to the screen. Null is ignored.
     * The stored items is replaced, the headers and collect state are refreshed, the response's
     * venues are appended to the adapter, and page advances only when ifAddPage is true.
     */
    private void onFetchSuccess(VenueListItems items, boolean ifAddPage)
    {
        if (items != null)
        {

            // Button first, then the field, so both copies of the collect button and isFav agree
            // with the server.
            setupCollectButton(items.isIs_fav());
            isFav = items.isIs_fav();

            this.items = items;

            if (items.getUser() != null && !TextUtils.isEmpty(items.getUser().getId()))
            {
                // Passes the author's id to the adapter whenever the response carries one.
                adapter.setUser_id(items.getUser().getId());
            }

            topMainTitle.setText(items.getTitle());

            // header1
            tv_header1_venuelist_name.setText(items.getTitle());
            venuelist_name = items.getTitle();
            if (items.getUser() != null)
            {
                tv_header1_user_name.setText(getString(R.string.text_created_by, items.getUser().getNick()));
                // The author can rename but not collect their own list, so the edit button shows
                // and both collect buttons are disabled; anyone else sees the reverse.
                if (PrefUtil.getUserId(this).equals(items.getUser().getId())) // 作者本人,可修改，不可收藏
                {
                    btn_header1_edit.setVisibility(View.VISIBLE);
                    btn_fixed_header2_collect.setEnabled(false);
                    btn_header2_collect.setEnabled(false);
                }
                else
                {
                    btn_header1_edit.setVisibility(View.GONE);
                    btn_fixed_header2_collect.setEnabled(true);
                    btn_header2_collect.setEnabled(true);
                }
            }
            if (items.getWas_there_percent() != null)
            {
                parsePercent_strAndSet(items.getWas_there_percent().getPercent_str());
                // The server percent is 0 to 100 and setCompleteness expects a fraction; for
                // example 45 becomes 0.45.
                setCompleteness(items.getWas_there_percent().getPercent() / 100.0);
            }

            // header2
            if (TextUtils.isEmpty(items.getBody()))
            {
                tv_header2_body.setVisibility(View.GONE);
            }
            else
            {
                tv_header2_body.setVisibility(View.VISIBLE);
                tv_header2_body.setText(items.getBody());
            }

            // header1
            if (items.getPhoto() != null)
            {
                // The image comes from RemoteResourceManager's cache; when it is not there yet,
                // the observer redraws the view once the URL is announced.
                ViewUtil.setCacheImage(manager, iv_header1_venuelist_photo, items.getPhoto().getUrl(),
                        R.drawable.bg_venuelist_photo, true);
            }
            // avatar
            if (items.getUser() != null)
            {
                ViewUtil.setCacheImage(manager, iv_header1_avatar, items.getUser().getAvatar(),
                        R.drawable.img_default_avatar, true);

                // The click listeners are set again on each response and capture this response's
                // author id.
                iv_header1_avatar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        UserSummaryUtil.jumpToUserSummaryPage(VenueListShowActivity.this, items.getUser().getId(), null,
                                null, false, 0, null);

                    }
                });

                tv_header1_user_name.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        UserSummaryUtil.jumpToUserSummaryPage(VenueListShowActivity.this, items.getUser().getId(), null,
                                null, false, 0, null);
                    }
                });
            }

            // body

            adapter.addAll(items.getItems());
            // The adapter only grows here, so each fetched page is appended after the earlier
            // ones.
            adapter.notifyDataSetChanged();

            // 无地点提示
            if (page == 1 && adapter.getCount() < 1)
            {
                layout_no_venue.setVisibility(View.VISIBLE);
                if (!ActivityUtil.checkAccountUserId(this, items.getUser().getId()))
                {
                    iv_no_venue.setVisibility(View.GONE);
                    tv_no_venue.setText(getString(R.string.text_venuelist_no_venue));
                }
            }
            else
            {
                layout_no_venue.setVisibility(View.GONE);
            }
            // Advanced only after a successful paging fetch, so the next show-more tap asks for
            // the following page.
            if (ifAddPage) page++;
            // has_more from this response decides both the button and whether fetchVenueListDetail
            // will request again.
            if (items.isHas_more())
            {
                showMoreBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                showMoreBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a three-item share chooser; the which index maps to the array built below, so their
     * orders must match.
     */
    public void createShareVenuelistDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(ResourcesUtil.getString(this, "share"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0: // 分享到微信好友
                    {
                        doShareToWeixin(WX_SCENE_TYPE.SESSION);
                        break;
                    }

                    case 1:
                    {
                        // Sharing to the group timeline goes ahead only when the installed app
                        // supports it; otherwise a toast explains why.
                        if (wechat.isSupportTimeline())
                        {
                            doShareToWeixin(WX_SCENE_TYPE.TIMELINE);
                        }
                        else
                        {
                            Toast.makeText(getBaseContext(), R.string.text_weixin_group_not_support, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    break;
                    case 2:// 分享到sns
                    {
                        // The share screen gets the current id and name, which include any rename
                        // made on this screen.
                        Intent intent = new Intent(getBaseContext(), VenueListShareActivity.class);
                        intent.putExtra("venuelist_id", venuelist_id);
                        intent.putExtra("venuelist_name", venuelist_name);
                        startActivity(intent);
                        break;
                    }
                }
            }
        };
        builder.setItems(new String[]{
                getString(R.string.text_share_to_weixin_friend), getString(R.string.text_share_to_weixin_group),
                getString(R.string.text_share_to_sns)}, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts a ShareToWechatTask for the chosen scene only when the app is installed, a list is
     * loaded and no earlier share task is running. The list photo is sent when it has a non-empty
     * URL, otherwise null. An analytics event named for the scene is tracked with the list id.
     */
    private void doShareToWeixin(WX_SCENE_TYPE type)
    {
        if (wechat.isInstalled())
        {
            if (!ActivityUtil.checkTask(downloadWeixinTask) && items != null)
            {
                String uri = null;
                if(items.getPhoto()!=null && !TextUtils.isEmpty(items.getPhoto().getUrl()))
                {
                    uri = items.getPhoto().getUrl();
                }
                downloadWeixinTask = new ShareToWechatTask(this,wechat, type, "http://venues.example/m/venuelist?id=" + items.getId(), uri, items.getTitle(), items.getBody()).execute();
                MixPanelEvent event;
                if (type == WX_SCENE_TYPE.SESSION)
                {
                    event = new MixPanelEvent("Shared Venuelist to Weixin");
                }
                else
                {
                    event = new MixPanelEvent("Shared Venuelist to Weixin Circle");
                }
                event.put("Venuelist ID", items.getId());
                event.track(getBaseContext());
            }
        }
        else
        {
            Toast.makeText(this, R.string.text_no_weixin, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * RemoteResourceManager notifies with the URL of a finished download; matching URLs redraw the
     * header photo or avatar.
     */
    private class RemoteResourceManagerObserver implements Observer
    {

        @Override
        public void update(Observable observable, final Object data)
        {
            // update may arrive off the UI thread; the handler, created with the activity on the
            // main thread, moves the view work back onto it.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // instanceof already excludes null, so the later null test never changes the
                    // outcome.
                    if (items != null && data instanceof String && data != null)
                    {
                        // The photo URL is compared first, so when the photo and the avatar share
                        // a URL only the photo is redrawn.
                        if (items.getPhoto() != null && !TextUtils.isEmpty(items.getPhoto().getUrl())
                                && data.equals(items.getPhoto().getUrl()))
                        {
                            ViewUtil.setCacheImage(manager, iv_header1_venuelist_photo, items.getPhoto().getUrl(),
                                    R.drawable.loading, true);
                        }

                        else if (items.getUser() != null && !TextUtils.isEmpty(items.getUser().getAvatar())
                                && data.equals(items.getUser().getAvatar()))
                        {
                            ViewUtil.setCacheImage(manager, iv_header1_avatar, items.getUser().getAvatar(),
                                    R.drawable.img_default_avatar, true);
                        }
                    }
                }
            });
        }

    }

    /**
     * 点击事件
     * 
     */

    public void onTopBarClick(View view)
    {
        switch (view.getId())
        {
            case R.id.main_top_btn_right: // 地图
            {
                // The map needs a loaded response; taps before the first success do nothing.
                if (items != null)
                {
                    Intent mapIntent = new Intent(this, VenueListMapActivity.class);
                    mapIntent.putExtra("show_pin_title", false);
                    // The map receives what adapter.getItems builds from the current response,
                    // along with flags that hide pin titles and the filter.
                    mapIntent.putExtra("venuelist_items", adapter.getItems(items));
                    mapIntent.putExtra("showfilter", false);
                    startActivity(mapIntent);
                }
                break;
            }
        }
    }

}
