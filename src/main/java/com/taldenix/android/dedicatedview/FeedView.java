/*
 * Builds the feed screen by inflating the feed layout into this RelativeLayout and wiring up its
 * parts: a pull-to-refresh timeline list with a tappable banner header and a load-more footer, an
 * unread-messages button, an empty-feed panel and a bottom toolbar of four posting buttons. The
 * host activity drives it. It must call setTimelineViewAdapter before any method that reads
 * timelineListAdapter. It then loads data through resetTimelineAdapter and updateTimelineAdapter,
 * and ends a refresh with notifyRefreshComplete. Touch, scroll and fling events from the list
 * reach ToolbarUpdater, which slides the bottom bar out or in by the direction and size of the
 * vertical movement. A touch listener on the outer layout collapses an expanded like button that
 * the adapter keeps in static fields.
 */
package com.taldenix.android.dedicatedview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldenix.android.AIconPolyActivity;
import com.taldenix.android.AddFriendFromMailNewActivity;
import com.taldenix.android.CmmentNewActivity;
import com.taldenix.android.MessagesActivity;
import com.taldenix.android.PlaceActivity;
import com.taldenix.android.R;
import com.taldenix.android.ShoutActivity;
import com.taldenix.android.VenueSummaryActivity;
import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.nativeapp.camera.FrontBackActivity;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.view.PullToRefreshListViewNew;
import com.taldenix.android.usersummary.UserSummaryUtil;

/**
 * Must be built with an Activity, because the click handlers call startActivity and
 * startActivityForResult on it and the item click listener casts getContext() to Activity.
 */
public class FeedView extends RelativeLayout {
	
	private View explore_guide;
    private View loadingLayout;
    private View loadingView;
    private View headloadingLayout;
    private View bottomBar;
    private LinearLayout full_linearlayout;
    public View feed_head;

    private EventsTimelineAdapter timelineListAdapter;

    /**
     * True while the bottom bar is visible. The touch, scroll and fling callbacks check it so that
     * an animation runs only when the state actually changes.
     */
    private boolean isToolbarShow = true;

	/**
	 * Y of the last ACTION_DOWN. It stays fixed for the whole gesture, so each ACTION_MOVE
	 * measures the total travel from the starting point rather than the step since the last move.
	 */
	private int touchY;

	private int lastY;

	/**
	 * Positive when the finger has moved up since the down event. For example, down at 300 and
	 * move at 285 gives 15, which is above 10, so a shown toolbar hides.
	 */
	private int distY;

	private ImageButton checkinButton;

	private ImageButton withButton;

	private ImageButton photoButton;

	private ImageButton shoutButton;
	
	private Animation mAnimOut;
	private Animation mAnimIn;

    public PullToRefreshListViewNew mPullToRefreshListView = null;

    Handler ATHandler = new Handler();
    
    private Button pmButton;
    private View no_feed_layout;
    private Button addFriendButton;
    
    private Activity activity;
    private TDFunctions tdFunctions;

	/**
	 * initialize runs before tdFunctions is assigned. This works because tdFunctions is only read
	 * inside click handlers, and those run after construction.
	 */
	public FeedView (Activity inActivity) {
        super(inActivity);
        activity = inActivity;
        initialize(inActivity);
        tdFunctions = ActivityUtil.getTDFunctions(inActivity);
    }

    private void initialize(Context inActivity) {

        LayoutInflater layoutInflater = LayoutInflater.from(inActivity);

        // Passing this as the root attaches the layout's children to this view, so the
        // findViewById calls below can find them.
        layoutInflater.inflate(R.layout.feed, this);
        feed_head = findViewById(R.id.feed_head);
        mPullToRefreshListView = (PullToRefreshListViewNew) findViewById(R.id.list_view_timeline);

        // Inflated with no parent so it can be added as a list header. A tap opens
        // AIconPolyActivity in PUBLIC mode with fixed extras, then logs a banner event.
        explore_guide = layoutInflater.inflate(R.layout.new_explore_header, null);
        explore_guide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AIconPolyActivity.class);
				intent.putExtra("activity_id", "018");
				intent.putExtra("source", "discovery");
				intent.putExtra("show_type", AIconPolyActivity.TYPE.PUBLIC.toString());
				activity.startActivity(intent);	
				tdFunctions.onEvent(inActivity,
						R.string.td_event_id_banner_on_topfeed_click,
						R.string.td_event_label_banner_of_discover);
			}
		});
        // The header is attached here, before the host supplies an adapter through
        // setTimelineViewAdapter.
        mPullToRefreshListView.addHeaderView(explore_guide);
        mPullToRefreshListView.setHasHeader(true);
        mPullToRefreshListView.setHasFooter(true);
        mPullToRefreshListView.initView();

        full_linearlayout = (LinearLayout) findViewById(R.id.full_linearlayout);
        full_linearlayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The expanded like button and its text view are static fields on the adapter
				// class. This check runs only while one is expanded and visible.
				if (EventsTimelineAdapter.all_like_button != null && EventsTimelineAdapter.likeTextView != null && EventsTimelineAdapter.all_like_button.getVisibility() == View.VISIBLE) {
					int[] location = new int[2];
					EventsTimelineAdapter.all_like_button.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					int w = EventsTimelineAdapter.all_like_button.getWidth();
					int h = EventsTimelineAdapter.all_like_button.getHeight();
					
					float eventX = event.getX();
					float eventY = event.getRawY();
					// A touch outside the expanded like button collapses it back to the text view
					if (!(eventX > x && eventX < (x + w) && eventY > y && eventY < (y + h))) {
						EventsTimelineAdapter.likeTextView.setClickable(true);
						EventsTimelineAdapter.likeTextView.setVisibility(View.VISIBLE);
						EventsTimelineAdapter.all_like_button.setVisibility(View.GONE);
						EventsTimelineAdapter.all_like_button.setClickable(false);
						// Nulling the static references ends the expanded state, so later touches
						// skip the hit test until the fields are set again.
						EventsTimelineAdapter.likeTextView = null;
						EventsTimelineAdapter.all_like_button = null;
						// Returning true consumes the touch, so the tap that collapses the button
						// does nothing else. Touches inside the button fall through and return
						// false.
						return true;
					}
				}
				return false;
			}
		});

        // Inflated detached, and only its inner view_loading is kept. setLoadingLayoutVisibility
        // and setFeedView toggle that inner view.
        loadingLayout = layoutInflater.inflate(R.layout.loading, null);
        loadingView = loadingLayout.findViewById(R.id.view_loading);
        headloadingLayout = findViewById(R.id.layout_loading_small);
        pmButton = (Button) findViewById(R.id.unread_msg_bottom);

        mPullToRefreshListView.setSmoothScrollbarEnabled(true);

        setTimelineViewItemClickListener();
        
        setPmButtonClickListener();
        
        no_feed_layout = findViewById(R.id.no_feed_layout);
        addFriendButton = (Button) no_feed_layout.findViewById(R.id.button_feed_add_friend);
        addFriendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AddFriendFromMailNewActivity.class);
				activity.startActivity(intent);
			}
		});
        
        bottomBar = findViewById(R.id.bottom_bar);
        checkinButton = (ImageButton) findViewById(R.id.toolbar_checkin_button);
        
        withButton = (ImageButton) findViewById(R.id.toolbar_with_button);
        
        photoButton = (ImageButton) findViewById(R.id.toolbar_photo_button);
        
        shoutButton = (ImageButton) findViewById(R.id.toolbar_shout_button);
        
        setBottomBarClickListener();
        
        mPullToRefreshListView.setUpdateToolbar(new ToolbarUpdater());
        
        // Loaded once and reused on every toggle by hideToolbar and showToolbar.
        mAnimOut = AnimationUtils.loadAnimation(activity, R.anim.toolbar_out);
        mAnimIn = AnimationUtils.loadAnimation(activity, R.anim.toolbar_in);

    }
    
    private void setCheckInHeadViewClickListener() {

    }

    
    /**
     * Uses three separate thresholds: 10 pixels of travel since the down event, 6 per scroll step
     * and 10 for fling velocity. Each branch hides only a shown bar and shows only a hidden one.
     */
    private class ToolbarUpdater implements PullToRefreshListViewNew.UpdateToolbar
    {
    
	 	@Override
	 	public void onUpdateToolbarState(int scrollState) {
	 		
	 		switch (scrollState) {
	 	
	 			default :
	 				break;
	 		}
	 	}
	    
	    @Override
		public void onUpdateToolbarStateTouchEvent(MotionEvent e) {
	    	switch(e.getAction())
	    	{
				case MotionEvent.ACTION_DOWN:
				{
					touchY = (int) e.getY();
					lastY = touchY;
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					distY = touchY - (int) e.getY();
					if(distY > 10)
					{
						if(isToolbarShow)
							hideToolbar();
					}
					else if(distY < -10)
					{
						if(!isToolbarShow)
							showToolbar();
					}
					break;
				}default:
					break;
			}
	    }
	
		@Override
		public void onUpdateToolbarStateScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Values from -6 to 6 leave the bar unchanged. For example, 8 hides a shown bar and -8
			// shows a hidden one.
			if(distanceY > 6)
				{
					if(isToolbarShow)
						hideToolbar();
				}
			else if(distanceY < -6)
				{
					if(!isToolbarShow)
						showToolbar();
				}
		}
	
		@Override
		public void onUpdateToolbarStateFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A velocity of magnitude 10 or less is ignored. A positive sign hides the bar and a
			// negative sign shows it.
			if(velocityY > 10)
			{
				if(isToolbarShow)
					hideToolbar();
			}
			else if(velocityY < -10)
			{
				if(!isToolbarShow)
					showToolbar();
			}
		}
    }
    
    public void refreshTimeline() {
    	mPullToRefreshListView.refresh();
    }

    /**
     * The posted runnable runs on a later pass of the UI loop, so refresh() below starts first.
     * The runnable then redraws the adapter and scrolls to the top. timelineListAdapter must
     * already be set.
     */
    public void refreshTimelineTab() {
    	mPullToRefreshListView.post(new Runnable() {
			
			@Override
			public void run() {
				timelineListAdapter.notifyDataSetChanged();
				mPullToRefreshListView.setSelection(0);
			}
		});
    	mPullToRefreshListView.refresh();
    }
    
    public void resetViewDefaultState() {
        setLoadingLayoutVisibility(View.GONE);
    }
    
    public void setPMButton(int visibility, String num) {
    	pmButton.setVisibility(visibility);
    	pmButton.setText(num);
    }
    
    /**
     * A num of 0 or 1 hides the loading view, and anything larger, such as 2, shows it. Either way
     * the empty-feed panel is hidden.
     */
    public void setFeedView(int num) {
    	if(num <= 1){
    		resetViewDefaultState();
    	}else {
    		loadingView.setVisibility(View.VISIBLE);
    	}
    	no_feed_layout.setVisibility(View.GONE);
    }
    
    /**
     * Swaps the list for the empty-feed panel, clears the adapter and rereads the big-view flag
     * from preferences. Nothing here shows the list again; setTimelineListViewVisibility does
     * that.
     */
    public void setTimelineEmpty(){
    	no_feed_layout.setVisibility(View.VISIBLE);
    	mPullToRefreshListView.setVisibility(View.GONE);
    	timelineListAdapter.clear();
    	timelineListAdapter.setBigViewFlag(PrefUtil.getFeedBigViewFlag(activity));
    	timelineListAdapter.notifyDataSetChanged();
    }

    public void setMoreButtonVisibility(int v) {
    }

    public void setLoadingLayoutVisibility(int v) {
        loadingView.setVisibility(v);
    }

    public void resetTimelineList() {
    	mPullToRefreshListView.onRefreshComplete(false);
    
    }
    
    /**
     * Clears the adapter without notifyDataSetChanged. updateTimelineAdapter always notifies, so
     * the list is redrawn on its next call.
     */
    public void resetTimelineAdapter() {
    	setLoadingLayoutVisibility(View.GONE);
        timelineListAdapter.clear();
        timelineListAdapter.setBigViewFlag(PrefUtil.getFeedBigViewFlag(activity));
    }

    /**
     * A null list still triggers the notify, so an adapter cleared by resetTimelineAdapter is
     * redrawn empty.
     */
    public void updateTimelineAdapter(EventsList list) {
        if (list != null)
        	timelineListAdapter.addAll(list.getItems());
    	timelineListAdapter.notifyDataSetChanged();
    
    }

	/**
	 * Hides the loading view and ends the list's refresh state with the same
	 * onRefreshComplete(false) call that resetTimelineList makes.
	 */
	public void notifyRefreshComplete(String lastUpdateDateStr) {
        setLoadingLayoutVisibility(View.GONE);
        mPullToRefreshListView.onRefreshComplete(false);
    
    }

    /**
     * Sets the list's adapter and keeps the same instance. refreshTimelineTab, setTimelineEmpty,
     * resetTimelineAdapter and updateTimelineAdapter all dereference it, so call this first.
     */
    public void setTimelineViewAdapter(EventsTimelineAdapter adapter) {
    	mPullToRefreshListView.setAdapter(adapter);
        this.timelineListAdapter = adapter;
    }
    
    private void setTimelineViewItemClickListener(){
    	mPullToRefreshListView.setOnItemClickListener(
    		new AdapterView.OnItemClickListener() { 
                @Override 
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           				// Rows without a tag are ignored. A tagged row carries its
           				// EventsList.Event, and the type string picks the target: follow opens the
           				// followed user's summary, venue follow opens the venue page, and any type
           				// other than friendship opens the comment screen.
           				if(view.getTag() != null ){	
    	                       final EventsList.Event timeline = (EventsList.Event) view.getTag();
    	               	     String type = timeline.getType();
    	               	
    	               	     if (type.equals(EventsType.FRIENDSHIP.getValueString())) {
    	               	        
    	               	     } else if (type.equals(EventsType.FOLLOW.getValueString())) {
    	               	        UserSummaryUtil.jumpToUserSummaryPage((Activity)getContext(), timeline.getToUser().getId(),null,null,false,0,null);
    	               	     } else if (type.equals(EventsType.VENUE_FOLLOW.getValueString())) {
    	               	    	 // 关注地点，获取地点guid，进入地点页面
    	               	    	Intent intent = new Intent(getContext(), VenueSummaryActivity.class);
    	               	    	intent.putExtra("guid", timeline.getLocation().getGuid());
    	               	    	intent.putExtra("venue_name", timeline.getLocation().getName());
    	               	    	getContext().startActivity(intent);
    	               	     } else {
    	               	    	Intent intent = new Intent(getContext(), CmmentNewActivity.class);
    	               	    	intent.putExtra("common_event", timeline);
    	               	    	// The request code returns to the host activity's onActivityResult
    	               	    	// when the comment screen finishes.
    	               	    	activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
    	               	     }
           				}
           			}
           		}
           	);
    }
    

    
    public interface OnTimelineElementClickListener {
        void onClick();
    }

    public void setShowMoreButtonClickListener(final OnTimelineElementClickListener listener) {
        mPullToRefreshListView.setOnClickFootViewListener(new PullToRefreshListViewNew.OnClickFootViewListener() {
            @Override
            public void onClickFootView() {
                listener.onClick();
            }
        });
    }
    public void setFootViewAddMore(boolean hasMoreData,boolean isNeedRetry,String errorMsg){
    	if(mPullToRefreshListView != null)
    		mPullToRefreshListView.setFootViewAddMore(hasMoreData, isNeedRetry, errorMsg);
    }
    public void setFootViewAdding(){
    	if(mPullToRefreshListView != null)
    		mPullToRefreshListView.setFootViewAdding();
    }
    private void setPmButtonClickListener(){
    	pmButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

                // READ_MESSAGE comes back through the host activity's onActivityResult when the
                // messages screen closes.
                activity.startActivityForResult(new Intent(getContext(), MessagesActivity.class),RequestCodeId.READ_MESSAGE);
			}
    	});
    	
    }
    
    public void setTimelineListViewVisibility(int visibility){
    	mPullToRefreshListView.setVisibility(visibility);
    }

    public interface TimelineRefreshListener{
    	public void onRefresh();
    }
	public void setTimelineListAdapterRefreshListener(final TimelineRefreshListener listener) {


    	mPullToRefreshListView.setOnRefreshListener(new PullToRefreshListViewNew.OnRefreshListener(){

			
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
    		
    	});
	}
    
    /**
     * Returning false leaves every long press unconsumed, so the list's default long-press
     * handling still runs.
     */
    public void setTimelineItemLongClickListener(){
    	
    	mPullToRefreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		private EventsList.Event longclickTimeline ;
    		@Override
    		public boolean onItemLongClick(AdapterView<?> parentView, View clickedView, int position, long id) {
    			return false;
    		}
		});
    }
    
    private void setBottomBarClickListener(){
    	 	
		// Writes the check-in source, clears the photo source and marks a check-in in preferences
		// before launching. FLAG_ACTIVITY_CLEAR_TOP brings back an existing PlaceActivity in the
		// task by removing the activities above it.
		checkinButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				tdFunctions.onEvent(activity,R.string.td_button_click,R.string.td_toolbar_checkin_click);
				MixPanelEvent mpe = new MixPanelEvent("Click-FeedButton-CheckIn");
				mpe.track(activity);
				Intent it = new Intent(activity, PlaceActivity.class);
				it.putExtra("is_from_home", true);
				it.putExtra("source_name_new_v1", "Post-FeedButton-CheckIn");
				it.putExtra("source_with_next_button", "Checkin-via-feed");
            	PrefUtil.setTDcheckinSource(activity, activity.getString(R.string.td_checkin_via_feed));
            	PrefUtil.setTDphotoSource(activity, "");
            	PrefUtil.setIsCheckIn(activity, true);
            	it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	activity.startActivity(it);
			}
		});
		
		withButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tdFunctions.onEvent(activity,R.string.td_button_click,R.string.td_toolbar_frontback_click);
				MixPanelEvent mpe = new MixPanelEvent("Click-FeedButton-Frontback");
				mpe.track(activity);
				PrefUtil.setTDphotoSource(activity, activity.getString(R.string.td_frontback_via_feed));
            	PrefUtil.setTDcheckinSource(activity, "");
            	// Checks that external storage is mounted, then checks camera capability, and
            	// shows a toast for whichever fails. The source preferences above are written even
            	// when neither check passes.
            	if(ActivityUtil.isSDCARDMounted()){
        			if(ActivityUtil.capableWithFBCamera()) {
                		Intent it = new Intent(activity, FrontBackActivity.class);
                		activity.startActivity(it);		
        			} else {
        				Toast.makeText(activity, activity.getString(R.string.fb_camera_incompatible), Toast.LENGTH_SHORT).show();
        			}
        		}else{
        			Toast.makeText(activity, activity.getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
        		}
			}
		});
		
		photoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tdFunctions.onEvent(activity,R.string.td_button_click,R.string.td_toolbar_photo_click);
				MixPanelEvent mpe = new MixPanelEvent("Click-FeedButton-Photo");
				mpe.track(activity);
				// Unlike the camera button, the source preferences are written only when storage
				// is mounted, after the picker or dialog has been started.
				if (ActivityUtil.isSDCARDMounted()) {
					ActivityUtil.pickImageOrShowDialog(activity);
					PrefUtil.setTDphotoSource(activity, activity.getString(R.string.td_photo_via_feed));
	            	PrefUtil.setTDcheckinSource(activity, "");
				} else {
					Toast.makeText(activity, activity.getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		shoutButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tdFunctions.onEvent(activity,R.string.td_button_click,R.string.td_toolbar_shout_click);
				
				MixPanelEvent mpe = new MixPanelEvent("Click-FeedButton-Shout");
				mpe.track(activity);

				// Leaves the stored check-in and photo sources untouched. The shout source travels
				// only as intent extras.
				Intent it = new Intent(activity, ShoutActivity.class);
				it.putExtra("from_with_directly", true);
				it.putExtra("source_name_new_v1", "Post-FeedButton-Shout");
				it.putExtra("source_with_next_button", "shout-via-feed");
 			    it.putExtra("td_key_source",activity.getString(R.string.td_shout_via_feed));
				activity.startActivity(it);
			}
		});
    }
    
    /**
     * Forwards the host's destroy to the list.
     */
    public void onDestory(){
    	mPullToRefreshListView.onDestroy();
    }

	public void onConfigChanged() {
		mPullToRefreshListView.onConfigChanged();
		
	}
	

	/**
	 * Gesture callbacks call this only when isToolbarShow is true. A direct call while the bar is
	 * already hidden replays the slide-out animation.
	 */
	public void hideToolbar() {
		
		bottomBar.startAnimation(mAnimOut);
		bottomBar.setVisibility(View.GONE);
		isToolbarShow = false;
	}

	/**
	 * Mirrors hideToolbar: plays the slide-in animation, makes the bar visible and records it as
	 * shown.
	 */
	public void showToolbar() {

		bottomBar.startAnimation(mAnimIn);
		bottomBar.setVisibility(View.VISIBLE);
		isToolbarShow = true;
	}

}
