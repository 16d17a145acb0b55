/*
 * Shows posts for one activity icon in two tabs that share one pull-to-refresh list: a friends
 * feed and a public photo album. onCreate reads the tab, icon id and source from the intent,
 * builds the list header with the tab buttons and both adapters, then starts the first load for
 * the chosen tab. Each tab keeps its own AsyncTask, page counter, since_id cursor and has-more
 * flag. doUpdate* starts again at page 1, and doMore* moves to the next page. Each task's
 * onPostExecute clears the adapter only on page 1, appends the new items and moves the cursor to
 * the last item's id. Friends load more when a touch scroll begins at the end of the list; public
 * loads more through a button in its footer.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.taldenix.android.adapter.AlbumAdapter;
import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.nativeapp.commons.ActivityIconUtil;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.api.AIconFriendsRequest;
import com.taldenix.android.nativeapp.commons.api.AIconPublicRequest;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.Album;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.view.PullToRefreshListViewNew;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class AIconPolyActivity extends Activity{
	
	/**
	 * Selects the tab. The value is parsed with valueOf from the "show_type" extra and from saved
	 * state, so the text must match a constant name exactly or an IllegalArgumentException is
	 * thrown.
	 */
	public enum TYPE{FRIENDS,PUBLIC};
	
	private final Logger logger = Logger.getInstance(getClass());
	private View lst_header_view;
	private PullToRefreshListViewNew poly_listView;
	private AlbumAdapter publicAlbumadapter;
	private EventsTimelineAdapter friendsAlbumadapter;
	
	private String activity_id;
	private String from;
	private TextView title;
	
	private TextView btn_public;
	private View btn_public_parent;
	
	private TextView btn_friends;
	private View btn_friends_parent;
	private View header3;
	/**
	 * Only one task per tab is kept, so a new load can check whether the previous one for that tab
	 * is still active.
	 */
	private AsyncTask<Void, Void, EventsList>updateAIconFriendsTask;
	private AsyncTask<Void, Void, Album> updateAIconPublicTask;
	
	/**
	 * Paging cursors: the id of the last item received, sent with the next request. A
	 * pull-to-refresh resets them to "". They are still null on the first load from onCreate.
	 */
	private String public_since_id;
	private String friends_since_id;
	private TDFunctions tdFunctions;

	private Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * Page counters. 0 means the tab has not loaded yet, and a tab switch loads only then.
	 * doUpdate* sets 1, doMore* increments, and a failed later page rolls back by one.
	 */
	private int public_page=0;
	private int friends_page=0;
	/**
	 * The friends footer is a loading row that is present while a friends request runs. The public
	 * footer holds the show-more button.
	 */
	private View friends_foot_view;
	private View public_foot_view;
	private Button button_show_more_new;
	
	private boolean public_has_more=false;
	private boolean friends_has_more=false;
	
	/**
	 * Written by onScroll and read by onScrollStateChanged to decide whether the friends tab has
	 * reached its end.
	 */
	private int lastVisiable;
	private int visibleCount;
	private int totalCount;
	
	private TYPE type=TYPE.FRIENDS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!TextUtils.isEmpty(getIntent().getStringExtra("show_type"))){
			type=TYPE.valueOf(getIntent().getStringExtra("show_type"));
		}else {
			type=TYPE.FRIENDS;
		}
		tdFunctions = ActivityUtil.getTDFunctions(this);
		activity_id = getIntent().getStringExtra("activity_id");
		from=getIntent().getStringExtra("source");
		if (TextUtils.isEmpty(from)) {
			from="other";
		}
		setContentView(R.layout.aicon_poly);
		// Both footers are inflated with no parent because they are attached to and detached from
		// the list at run time.
		friends_foot_view=LayoutInflater.from(this).inflate(R.layout.loading, null);
		public_foot_view=LayoutInflater.from(this).inflate(R.layout.loading_new, null);
		button_show_more_new=(Button) public_foot_view.findViewById(R.id.button_show_more_new);
		button_show_more_new.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doMoreAIconPublic();
			}
		});
		
		lst_header_view=LayoutInflater.from(this).inflate(R.layout.aicon_poly_header, null);
		// Row inside the list header that tells the user there are no posts. A page-1 result with
		// no items shows it, and any tab switch hides it.
		header3=lst_header_view.findViewById(R.id.header3);//显示没有帖子
		
		poly_listView = (PullToRefreshListViewNew) findViewById(R.id.aicon_poly_list);
		poly_listView.setVisibility(View.VISIBLE);
		poly_listView.setSmoothScrollbarEnabled(true);
		poly_listView.setHasHeader(true);
		poly_listView.setHasFooter(false);
		poly_listView.setHeadViewString(R.string.pull_to_refresh_pull_message_label,R.string.pull_to_refresh_release_message_label);
		poly_listView.initView();
		poly_listView.addHeaderView(lst_header_view);
		// Pull-to-refresh clears the current tab's page and cursor so the request starts from the
		// top. doUpdate* then sets the page to 1, which makes onPostExecute clear the adapter.
		poly_listView.setOnRefreshListener(new PullToRefreshListViewNew.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(TYPE.FRIENDS.equals(type)){
					friends_page=0;
					friends_since_id="";
					doUpdateAIconFriends();
				}else{
					public_page=0;
					public_since_id="";
					doUpdateAIconPublic();
				}
				poly_listView.setSelection(0);
			}
		});
		
		title = (TextView) findViewById(R.id.layout_header).findViewById(R.id.main_top_title);
		// The title comes from the icon map only when activity_id has an entry there. Otherwise
		// the layout's title text stays.
		if (ActivityIconUtil.getInstance(this).getAIconMap().get(activity_id)!=null) {
			title.setText(((ActivityIcon) ActivityIconUtil.getInstance(this).getAIconMap().get(activity_id)).getText_CN());
		}
		publicAlbumadapter=new AlbumAdapter(this,activity_id);
		
		friendsAlbumadapter = new EventsTimelineAdapter(this);
		friendsAlbumadapter.setBigViewFlag(PrefUtil.getFeedBigViewFlag(this));
		
		poly_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Friends load the next page when a touch scroll begins with the end of the list
				// in view. Example: with 20 adapter items and 21 rows in total, first visible 12
				// and 9 visible give lastVisiable 21 ≥ 20 and 9 < 21, so a load starts if the
				// server reported more and the tab is friends.
				if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					if(lastVisiable>= friendsAlbumadapter.getCount() && visibleCount< totalCount && friends_has_more && TYPE.FRIENDS.equals(type)){
						// A footer present means the spinner row of a running friends request, so
						// no second load is started.
						if(poly_listView.getFooterViewsCount()==0){//没有加载中footer时加载更多
							doMoreAIconFriends();
						}
					}else if(lastVisiable>= publicAlbumadapter.getCount() && TYPE.PUBLIC.equals(type)){
						
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// One past the last visible position. Header rows are counted, so the value can
				// exceed the adapter count.
				lastVisiable = firstVisibleItem + visibleItemCount;
				visibleCount = visibleItemCount;
				totalCount = totalItemCount;
			}
		});
		
		btn_public=(TextView)lst_header_view.findViewById(R.id.btn_right);
		btn_public_parent=lst_header_view.findViewById(R.id.btn_right_parent);
		btn_public.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lst_public, 0, 0, 0);
		btn_public_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				header3.setVisibility(View.GONE);
				// The show-more footer is shown again only if the last public response said more
				// items exist.
				if(public_has_more){//添加加载更多
					poly_listView.addFooterView(public_foot_view);
				}
				MixPanelEvent mixpanel_event = new MixPanelEvent("ActivityIcon_ViewAll_Click");
				mixpanel_event.put("ICON ID", activity_id);
				mixpanel_event.track(AIconPolyActivity.this);
				
				type=TYPE.PUBLIC;
				AIconPolyActivity.this.btn_public.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lst_public_s, 0, 0, 0);
				AIconPolyActivity.this.btn_friends.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lst_friends, 0, 0, 0);
				AIconPolyActivity.this.btn_public_parent.setBackgroundResource(R.drawable.poly_right_back_s);
				AIconPolyActivity.this.btn_friends_parent.setBackgroundResource(R.drawable.poly_left_back);
				poly_listView.setAdapter(publicAlbumadapter);
				poly_listView.setDivider(null);
				// Only the friends spinner is removed here. The public footer that may have been
				// added just above stays.
				if(poly_listView.getFooterViewsCount()>0){//删除加载更多footer
					poly_listView.removeFooterView(friends_foot_view);
				}
				poly_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if(view.getTag() != null){
							Intent intent = new Intent(AIconPolyActivity.this, CmmentNewActivity.class);
                            intent.putExtra("common_event", (EventsList.Event) view.getTag());
                            startActivity(intent);
						}
					}
				});
				// The active tab's button is made unclickable, so tapping the current tab does
				// nothing.
				btn_public_parent.setClickable(false);
				btn_friends_parent.setClickable(true);
				
				// A public load runs only on the first visit. Later visits reuse what the adapter
				// already holds until a refresh.
				if(public_page==0){
					doUpdateAIconPublic();
				}
				poly_listView.setOnItemClickListener(null);
			}
		});
		btn_friends=(TextView)lst_header_view.findViewById(R.id.btn_left);
		btn_friends.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lst_friends_s, 0, 0, 0);
		btn_friends_parent=lst_header_view.findViewById(R.id.btn_left_parent);
		btn_friends_parent.setClickable(false);
		btn_friends_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				header3.setVisibility(View.GONE);//隐藏没有贴发表提示
				type=TYPE.FRIENDS;
				
				btn_public.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lst_public, 0, 0, 0);
				btn_friends.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lst_friends_s, 0, 0, 0);
				btn_friends_parent.setBackgroundResource(R.drawable.poly_left_back_s);
				btn_public_parent.setBackgroundResource(R.drawable.poly_right_back);
				poly_listView.setDivider(getResources().getDrawable(R.drawable.feed_story_devider));
				poly_listView.setAdapter(friendsAlbumadapter);
					// Both removal calls target the public footer, so the show-more button does
					// not appear under the friends feed.
					if(poly_listView.getFooterViewsCount()>0){//删除加载更多footer
						poly_listView.removeFooterView(public_foot_view);
					}
					poly_listView.removeFooterView(public_foot_view);//删除加载更多footer
				btn_friends_parent.setClickable(false);
				btn_public_parent.setClickable(true);
				// Same rule as the public tab: the feed is fetched only if this tab has never
				// loaded.
				if(friends_page==0){
					doUpdateAIconFriends();
				}
				poly_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						// Only positions above 1 open the comment screen, so taps on the header
						// rows at the top are ignored.
						if(position>1){//跳过报头的点击
							Intent intent = new Intent(AIconPolyActivity.this, CmmentNewActivity.class);
	                        intent.putExtra("common_event", (EventsList.Event) view.getTag());
	                        startActivity(intent);
						}
					}
				});
			}
		});
		// Initial click handling until a tab button is pressed: any tapped row opens the comment
		// screen with its tag cast to EventsList.Event.
		poly_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(AIconPolyActivity.this, CmmentNewActivity.class);
                intent.putExtra("common_event", (EventsList.Event) view.getTag());
                startActivity(intent);
			}
		});
		// Applies the tab chosen from the intent: it sets the adapter, starts the first load and
		// highlights the matching button.
		if(type.equals(TYPE.FRIENDS)){
			poly_listView.setAdapter(friendsAlbumadapter);
			doUpdateAIconFriends();//第一时间加载数据
			btn_public.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lst_public, 0, 0, 0);
			btn_friends.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lst_friends_s, 0, 0, 0);
			btn_friends_parent.setBackgroundResource(R.drawable.poly_left_back_s);
			btn_public_parent.setBackgroundResource(R.drawable.poly_right_back);
		}else{
			poly_listView.setAdapter(publicAlbumadapter);
			doUpdateAIconPublic();
			AIconPolyActivity.this.btn_public.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lst_public_s, 0, 0, 0);
			AIconPolyActivity.this.btn_friends.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lst_friends, 0, 0, 0);
			AIconPolyActivity.this.btn_public_parent.setBackgroundResource(R.drawable.poly_right_back_s);
			AIconPolyActivity.this.btn_friends_parent.setBackgroundResource(R.drawable.poly_left_back);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	private void doUpdateAIconPublic(){
		// Returns early when ActivityUtil.checkTask is true for the stored task, so overlapping
		// requests for this tab are not started.
		if(ActivityUtil.checkTask(updateAIconPublicTask)){
			return ;
		}
		// Page 1 makes onPostExecute replace the adapter contents instead of appending to them.
		public_page=1;
		updateAIconPublicTask = new UpdateAIconPublicTask();
		updateAIconPublicTask.execute();
		makeTdPublic();
	}
	private void doUpdateAIconFriends(){
		if(ActivityUtil.checkTask(updateAIconFriendsTask)){
			return ;
		}
		friends_page=1;
		updateAIconFriendsTask = new UpdateAIconFriendsTask();
		updateAIconFriendsTask.execute();
		makeTdFrinds();
	}
	/**
	 * Reuses the shared params map. Both keys are overwritten on each call, so the event carries
	 * the current icon id and tab.
	 */
	private void makeTdFrinds() {
		params.put("Icon Name", activity_id);
		params.put("tab", "Friends");
		tdFunctions.onEvent(AIconPolyActivity.this,getString(R.string.td_event_id_activityicon_view), from ,params);
	}
	private void makeTdPublic() {
		params.put("Icon Name", activity_id);
		params.put("tab", "Public");
		tdFunctions.onEvent(AIconPolyActivity.this,getString(R.string.td_event_id_activityicon_view), from ,params);
	}
	private void doMoreAIconPublic() {
		if(ActivityUtil.checkTask(updateAIconPublicTask)){
			return ;
		}
		// The page is advanced before the request. If the request fails, onPostExecute decrements
		// it so the same page is asked for again.
		public_page++;
		updateAIconPublicTask = new UpdateAIconPublicTask();
		updateAIconPublicTask.execute();
	}
	private void doMoreAIconFriends() {
		if(ActivityUtil.checkTask(updateAIconFriendsTask)){
			return ;
		}
		friends_page++;
		updateAIconFriendsTask = new UpdateAIconFriendsTask();
		updateAIconFriendsTask.execute();
	}
	
	public void onTopBarClick(View v) {
		this.finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh)
                    .setIcon(R.drawable.ic_menu_refresh);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()){
        case MenuItemId.REFRESH:
            // Starts the list's own refresh, which leads to the onRefresh handler set in onCreate.
            poly_listView.refresh();
            return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches both adapters from whatever they observe before the screen goes away.
		friendsAlbumadapter.removeObserver();
		publicAlbumadapter.removeObserver();
		System.gc();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("activity_id", activity_id);
		outState.putString("from", from);
		outState.putString("type",type.toString());
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		activity_id = savedInstanceState.getString("activity_id");
		from=savedInstanceState.getString("from");
		// Without a saved tab this falls back to PUBLIC, while onCreate falls back to FRIENDS. The
		// restore runs after onCreate has already chosen the adapter.
		String tmp=savedInstanceState.getString("type");
		if(!TextUtils.isEmpty(tmp)){
			type=TYPE.valueOf(tmp);
		}else{
			type=TYPE.PUBLIC;
		}
	}
	/**
	 * Loads one page of the friends feed. It adds the spinner footer before the request and
	 * removes it after, on both success and failure.
	 */
	class UpdateAIconFriendsTask extends AsyncTask<Void, Void, EventsList>{
		private ResponseMessage response;
		@Override
		protected void onPreExecute() {
			poly_listView.addFooterView(friends_foot_view);
		}
		
		@Override
		protected EventsList doInBackground(Void... params) {
			EventsList result = null;
			try {
				ApiAgentHelper agentHelper = ActivityUtil.getAgentHelper(AIconPolyActivity.this);
				// Passes friends_since_id as the paging cursor, so each request continues after
				// the last item already shown.
				AIconFriendsRequest request = new AIconFriendsRequest(activity_id, "", friends_since_id, "", "");
				ApiResponse<EventsList> responseEventsList = agentHelper.requestApi(request);
				// Calls call() only when the helper holds at least one queued request.
				if (agentHelper.getSize() > 0) {
					agentHelper.call();
				}
				result = responseEventsList.getResponse();
				// Written on the background thread and read later by the scroll listener on the UI
				// thread.
				friends_has_more=result.isHasMore();
				response = ResponseMessage.getSuccessResponseMessage();
			}catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(EventsList result) {
			super.onPostExecute(result);
			// response is set in both the try branch and the catch branch, so this check always
			// has a value to test.
			if(response.isSuccess()){
				if(friends_page==1){
					friendsAlbumadapter.clear();
					poly_listView.onRefreshComplete(false);
					//是否显示无贴文本
					if (result.getItems().size()==0) {
						header3.setVisibility(View.VISIBLE);
						TextView no_feed_tip=(TextView)header3.findViewById(R.id.no_feed_tip);
						no_feed_tip.setText(R.string.poly_no_newsfeed_yet);
					}else{
						header3.setVisibility(View.GONE);
					}
				}
				
				friendsAlbumadapter.addAll(result.getItems());
				friendsAlbumadapter.notifyDataSetChanged();
				if(result.getItems().size()>0){
					// Moves the cursor to the last item of this page. For items with ids a, b, c,
					// the next request sends c.
					friends_since_id=((EventsList.Event) result.getItems().get(result.getItems().size()-1)).getId();
				}
			}else {
				// A failed later page undoes the increment from doMore. A failed first page only
				// stops the refresh animation. In both cases the error goes to
				// ActivityUtil.handleResponse.
				if(friends_page>1){
					friends_page--;
				}else{
					poly_listView.onRefreshComplete(false);
				}
				ActivityUtil.handleResponse(AIconPolyActivity.this, response);
			}
			
			poly_listView.removeFooterView(friends_foot_view);
		}
	}
	/**
	 * Loads one page of public photos into the album adapter. The show-more button is hidden while
	 * the request runs and shown again when it ends.
	 */
	class UpdateAIconPublicTask extends AsyncTask<Void, Void, Album>{
		private ResponseMessage response;
		@Override
		protected void onPreExecute() {
			friends_foot_view.setPadding(0, 0, 0, 0);
			// Hiding the button prevents a second tap from starting another load during this
			// request.
			button_show_more_new.setVisibility(View.GONE);
		}
		@Override
		protected Album doInBackground(Void... params) {
			Album result = null;
			try {
				ApiAgentHelper agentHelper = ActivityUtil.getAgentHelper(AIconPolyActivity.this);
				// Passes public_since_id as the paging cursor for the public album.
				AIconPublicRequest request = new AIconPublicRequest(activity_id, "", public_since_id, "", "18");
				ApiResponse<Album> responseAlbum = agentHelper.requestApi(request);
				if (agentHelper.getSize() > 0) {
					agentHelper.call();
				}
				result = responseAlbum.getResponse();
				public_has_more=result.isHas_more();
				response = ResponseMessage.getSuccessResponseMessage();
			}catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(Album result) {
			super.onPostExecute(result);
			if(response.isSuccess()){
				if(public_page==1){
					publicAlbumadapter.clear();
					poly_listView.onRefreshComplete(false);
					//是否显示无贴文本
					if (result.getPhotos().size()==0) {
						header3.setVisibility(View.VISIBLE);
						TextView no_feed_tip=(TextView)header3.findViewById(R.id.no_feed_tip);
						no_feed_tip.setText(R.string.poly_no_newsfeed_yet);
					}else{
						header3.setVisibility(View.GONE);
					}
					// The footer is removed and then added so that it appears exactly once at the
					// end of the list.
					if(public_has_more){//添加加载更多
						poly_listView.removeFooterView(public_foot_view);
						poly_listView.addFooterView(public_foot_view);
					}
				}
				
				publicAlbumadapter.addAll(result.getPhotos());
				publicAlbumadapter.notifyDataSetChanged();
				if(result.getPhotos().size()>0){
					public_since_id=((Photo) result.getPhotos().get(result.getPhotos().size()-1)).getId();
				}
				// Drops the show-more footer when the server reports no more items, or once a load
				// of page 34 or later succeeds, which ends paging through the button.
				if(!public_has_more || public_page>33){
					poly_listView.removeFooterView(public_foot_view);
				}
			}else {
				if(public_page>1){
					public_page--;
				}else{
					poly_listView.onRefreshComplete(false);
				}
				ActivityUtil.handleResponse(AIconPolyActivity.this, response);
			}
			button_show_more_new.setVisibility(View.VISIBLE);
		}
	}
}
