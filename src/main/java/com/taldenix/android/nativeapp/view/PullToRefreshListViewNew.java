/*
 * A ListView with an optional pull-down refresh header and a load-more footer. The hasHeader and
 * hasFooter flags and any setHeadViewString call must come before initView, because initView
 * builds the header, arrow animations and footer from them. Dragging at the top changes the
 * header's top padding, and onScroll switches between the pull and release states from where the
 * header sits. Releasing in the release state shows the refreshing header and calls
 * OnRefreshListener until onRefreshComplete resets it. Footer taps, or reaching the last row when
 * auto-loading, call OnClickFootViewListener once until setFootViewAddMore allows another request.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.FeedActivityNew;
import com.taldenix.android.R;
import com.taldenix.android.ad.AdFunctions;

public class PullToRefreshListViewNew extends ListView implements AbsListView.OnScrollListener {
    /**
     * Values of mRefreshState; TAP_TO_REFRESH is the idle state set by initView and resetHeader,
     * and REFRESHING blocks header dragging and state changes until the header is reset.
     */
    private static final int TAP_TO_REFRESH = 1;
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    private OnRefreshListener mOnRefreshListener;
    private OnScrollListener mOnScrollListener;
    private TextView sortMessageAllTV;
    private int mCurrentScrollState;
    private int mRefreshState;
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;
    /**
     * Y of the previous touch event, used by applyHeaderPadding to turn each move into a padding
     * step.
     */
    private int mLastMotionY;
    /**
     * Current top padding of the header; MinPaddingHeight keeps it hidden, 0 shows it fully,
     * larger values stretch it past its height.
     */
    private int mCurrentPaddingTop;
    /**
     * When true, the next pull move re-anchors mLastMotionY first, so the drag step is not
     * measured from a stale position left over from list scrolling.
     */
    private boolean lastMotionReset = true;
    private boolean hasSetAdapter = false;
    private LoadAndRetryBar mFootView; 
    private boolean show_ad = false; 
    /**
     * Only when true is the downward padding capped at MaxPaddingHeight.
     */
    private boolean isHasMax = false;
    private int MaxPaddingHeight = 0;//设置下拉过程中，最大的高度
    private int MinPaddingHeight = 0;//默认的最小高度
    private int HeadHeight=0;//头部的高度
    private OnClickFootViewListener mFootViewListener;
    private boolean hasMoreData=true;
    private boolean hasHeader;
    private boolean hasFooter;
    /**
     * Gate so that one load-more request is sent at a time; cleared when a request fires and set
     * again by setFootViewAddMore.
     */
    private boolean isCanLoadMore=true;
    /**
     * When set, the footer shows a message, and in auto-loading mode more data is asked for only
     * by tapping the footer, not by scrolling.
     */
    private boolean isNeedRetry=false;
    private boolean isAutoLoading=false;
    private AdFunctions mogmoViewFunctions;
    private UpdateToolbar updateToobar;
    //设置选择自己定制的头布局的TextView文字ID
    private int[] headViewStrignId=null;
    //设置头布局
    private PullHeadView headView;
    //设置触摸事件拦截手势识别
    private GestureDetector mGesture=null;
    private Context context;
    
    public LoadAndRetryBar getmFootView() {
        return mFootView;
    }
    public void setmFootView(LoadAndRetryBar mFootView) {
        this.mFootView = mFootView;
    }
    public boolean isHasMoreData() {
        return hasMoreData;
    }
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }
    public boolean isHasHeader() {
        return hasHeader;
    }
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }
    public boolean isHasFooter() {
        return hasFooter;
    }
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }
    //设置自定义的头布局状态的TextView文字ID
    public void setHeadViewString(int pullLabelId,int releaseLabelId){
        if(pullLabelId>0&&releaseLabelId>0){
            headViewStrignId=new int[2];
            headViewStrignId[0]=pullLabelId;
            headViewStrignId[1]=releaseLabelId;
        }
    }
    public PullToRefreshListViewNew(Context context) {
        super(context);
        this.context=context;
    }

    public PullToRefreshListViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public PullToRefreshListViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }
    
    public void initView() {
        if(hasHeader) {
            // Both arrow animations rotate about the arrow's centre over 250 ms; fillAfter keeps
            // the final angle, so the arrow stays flipped after the animation ends.
            mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mFlipAnimation.setInterpolator(new LinearInterpolator());
            mFlipAnimation.setDuration(250);
            mFlipAnimation.setFillAfter(true);
            
            mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
            mReverseFlipAnimation.setDuration(250);
            mReverseFlipAnimation.setFillAfter(true);
            
            //设置自定义的头布局的TextView文字
            headView=new PullHeadView(context);
            if(headViewStrignId!=null){
                headView.customHeadView(headViewStrignId);
            }
            addHeaderView(headView);
            setHeaderDividersEnabled(false);
            setFooterDividersEnabled(false);
            mRefreshState = TAP_TO_REFRESH;
            // The header is measured before any layout so its height is known at once;
            // MinPaddingHeight is its negative, so a header 80 px tall gets padding -80, which
            // pushes it fully out of view.
            measureView(headView);
            HeadHeight=headView.getMeasuredHeight();
            MaxPaddingHeight=30;
            MinPaddingHeight=0-HeadHeight;
            resetHeaderPadding();
        }
        mGesture=new GestureDetector(context,new GestureListener());
        mFootView = new LoadAndRetryBar(context);  
        FrameLayout temp= (FrameLayout) mFootView.findViewById(R.id.loading_and_retry_bar);
        // Without auto-loading, the footer starts with an empty message and in retry mode, so it
        // waits for a tap.
        if(!isAutoLoading){
            mFootView.setErrorMsg("");
            isNeedRetry=true;
        }
        temp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without auto-loading any tap requests more; with auto-loading a tap works only
                // in retry mode. Either way the request closes isCanLoadMore.
                if(mFootViewListener!=null&&isCanLoadMore){
                    if(!isAutoLoading){
                        mFootViewListener.onClickFootView();
                        isCanLoadMore=false;
                    }else{
                        if(isNeedRetry){
                            mFootViewListener.onClickFootView();
                            isCanLoadMore=false;
                        }
                    }
                }
            }
        });
        if(hasFooter){
            addFooterView(mFootView);
       }
       
       // Ads are handled only when the view lives in a FeedActivityNew; onDestroy and
       // onConfigChanged check this flag.
       if (context instanceof FeedActivityNew) {
            show_ad = true;
       }
        
        // The view registers itself with the parent ListView because its own setOnScrollListener
        // only stores the listener for forwarding.
        super.setOnScrollListener(this);
    }
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void setOnClickFootViewListener(OnClickFootViewListener listener) {
        mFootViewListener = listener;
    }

    public void setSortNameText(String text) {
        sortMessageAllTV.setText(text);       
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(hasHeader){
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(updateToobar!=null){
                    updateToobar.onUpdateToolbarStateTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if(updateToobar!=null){
                    updateToobar.onUpdateToolbarStateTouchEvent(ev);
                }
                break;
            }
            
            case MotionEvent.ACTION_MOVE: {
                if(updateToobar!=null){
                    updateToobar.onUpdateToolbarStateTouchEvent(ev);
                }
                break;
               }
            }  
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(hasHeader){
        final int y = (int) event.getY();
        switch (event.getAction()) {
            // The start point of a possible pull is recorded here; moves that begin in list
            // scrolling are re-anchored through lastMotionReset instead.
            case MotionEvent.ACTION_DOWN: {
                mLastMotionY = y;
                if(updateToobar!=null){
                    updateToobar.onUpdateToolbarStateTouchEvent(event);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // On release at the top of the list, a refresh starts only if onScroll has already
                // set the release state and the header is fully shown. A fully shown header short
                // of that state is left as it is, and anything else is hidden again.
                if (getFirstVisiblePosition() == 0 && mRefreshState != REFRESHING) {
                    if ((headView.getBottom() >=HeadHeight || headView.getTop() >= 0)
                            && (mRefreshState == RELEASE_TO_REFRESH)) {
                        // 开始刷新
                        mRefreshState = REFRESHING;
                        prepareForRefresh();
                        onRefresh();
                    } else if(headView.getBottom() >= HeadHeight && headView.getTop()>0){
                        // 若到了最顶部,但是没到刷新距离，什么都不做
                    }else{
                        resetHeader();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 正在刷新时不滚动
                if (mRefreshState != REFRESHING) {
                    // Only while the header row is the first visible item does a drag change its
                    // padding; otherwise the header snaps back to hidden and the next pull must
                    // re-anchor.
                    if (getFirstVisiblePosition() == 0) {
                        applyHeaderPadding(event);
                    }else{
                        // 进入ListView滚动状态的时候禁用ProgressToRefresh的下拉
                        if (!isVerticalScrollBarEnabled()) {
                            setVerticalScrollBarEnabled(true);
                        }
                        // 自动回退
                        if (mCurrentPaddingTop != MinPaddingHeight) {
                            resetHeaderPadding();
                        }
                        lastMotionReset = true;
                    }
                }
                if(updateToobar!=null){
                    updateToobar.onUpdateToolbarStateTouchEvent(event);
                }
                break;
            }
        }
        }
        // Every event still goes to ListView so normal scrolling keeps working alongside the
        // header drag.
        return super.onTouchEvent(event);
    }
    /**
     * Adds the finger's vertical movement to the header padding. For example, with a header 80 px
     * tall at padding -80, a move from y=100 to y=140 gives a step of 40 and padding -40, so half
     * the header shows. Moving up below -80 is clamped to -80.
     */
    private void applyHeaderPadding(MotionEvent ev) {
        final int nowPos=(int)ev.getY();
        if (isVerticalFadingEdgeEnabled()) {
            setVerticalScrollBarEnabled(false);
        }
        if (lastMotionReset) {
            // 当从ListView滚动状态弹向PullToRefresh状态时,解决DOWN没有记录位置的问题
            mLastMotionY = nowPos;
            lastMotionReset = false;
        }
        //手指滑动的距离越大，paddingTop就越大
        int step = nowPos - mLastMotionY;
        mCurrentPaddingTop+=step;
        //该处判断对应下拉的头部的高度
        if (isHasMax&&mCurrentPaddingTop > 0 && mCurrentPaddingTop > MaxPaddingHeight) {
            mCurrentPaddingTop = MaxPaddingHeight;
        }
        if (mCurrentPaddingTop < 0 && mCurrentPaddingTop < MinPaddingHeight) {
            mCurrentPaddingTop = MinPaddingHeight;
        }
        headView.setPadding(headView.getPaddingLeft(), mCurrentPaddingTop,
                headView.getPaddingRight(), headView.getPaddingBottom());
        mLastMotionY = nowPos;
    }

    /**
     * Hides the header by restoring the minimum padding; also used by initView to start hidden.
     */
    private void resetHeaderPadding() {
        mCurrentPaddingTop = MinPaddingHeight;
        headView.setPadding(headView.getPaddingLeft(), mCurrentPaddingTop,
                headView.getPaddingRight(), headView.getPaddingBottom());
    }

    /**
     * Returns to the idle state and restores the arrow image that prepareForRefresh cleared.
     */
    private void resetHeader() {
        mRefreshState = TAP_TO_REFRESH;
        headView.getIvArrow().setImageResource(R.drawable.ic_pulltorefresh_arrow_new);
        headView.getIvArrow().clearAnimation();
        resetHeaderPadding();
    }

    /**
     * Measures a view that is not laid out yet. The width uses a parent spec of 0 (unspecified,
     * size 0), and the height is exact for a fixed positive height or else unspecified, so the
     * header reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p=child.getLayoutParams();
        if(p==null){
            p=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec=getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    //监控列表的状态
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The fast-scroll thumb is shown once the first visible row is past index 1, and hidden
        // near the top only when the list is idle or flinging, not while touch-scrolling.
        if(firstVisibleItem != 0&&firstVisibleItem != 1){
            //设置滚动冒条是否显示
            setFastScrollEnabled(true);
        }else{
            //列表停止或惯性滑动到顶部时隐藏快速滚动条
            if((mCurrentScrollState == SCROLL_STATE_FLING||mCurrentScrollState == SCROLL_STATE_IDLE) && (firstVisibleItem == 0||firstVisibleItem == 1)){
                setFastScrollEnabled(false);
            }
        }
        if (firstVisibleItem == 0) {
            // top view visible...  
            setVerticalScrollBarEnabled(false);
        } else {
            setVerticalScrollBarEnabled(true);
        }
        // now let's handle the state of header...
        if(hasHeader){
        // Header states change only while the finger scrolls (or on a fling for that one device
        // model), at the top, and not while refreshing. With HeadHeight 80, a bottom at 110 or
        // more with top at or below 0 means release, and a bottom under 90 means pull. Between
        // those values the state is left unchanged.
        if ((mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL||getProductType().equalsIgnoreCase("Motorola-XT500")&&mCurrentScrollState ==SCROLL_STATE_FLING) && mRefreshState != REFRESHING && firstVisibleItem == 0) {
            if ((headView.getBottom() >= HeadHeight+30&&headView.getTop()>=0)
                    && mRefreshState != RELEASE_TO_REFRESH) {
                headView.showReleaseState();
                headView.getIvArrow().clearAnimation();
                headView.getIvArrow().startAnimation(mFlipAnimation);
                mRefreshState = RELEASE_TO_REFRESH;
            } else if (headView.getBottom() < HeadHeight+10
                    && mRefreshState != PULL_TO_REFRESH) {
                headView.showPullState();
                    // 由松开刷新状态转变到下拉刷新状态
                if(mRefreshState!=TAP_TO_REFRESH){
                    headView.getIvArrow().clearAnimation();
                    headView.getIvArrow().startAnimation(mReverseFlipAnimation);
                }
                mRefreshState = PULL_TO_REFRESH;
            }
            }
         }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        if(isAutoLoading){
            // Rows left below the visible ones; for example 20 rows, first visible 12 and 8
            // visible give 0, so the last row is on screen and one request is sent.
            int mRemainItem = totalItemCount - firstVisibleItem - visibleItemCount;
            if (mRemainItem == 0 && totalItemCount != 0&&isCanLoadMore&&hasMoreData&&hasFooter&&!isNeedRetry) {
                mFootViewListener.onClickFootView();
                isCanLoadMore=false;
                isNeedRetry=false;
            }
        }
    }
    /**
     * Device model string, compared without regard to case in onScroll.
     */
    private String getProductType() {
        return Build.MODEL;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored for onScroll, which uses the scroll state to decide on header transitions and the
        // fast-scroll thumb.
        mCurrentScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
        if(updateToobar!=null){
            updateToobar.onUpdateToolbarState(scrollState);
        }
    }
    // actual refresh...
    private void prepareForRefresh() {
        // Padding 0 shows the whole header at its natural height while refreshing; the arrow image
        // is removed so only the refreshing state shows.
        mCurrentPaddingTop = 0;
        headView.getIvArrow().setImageDrawable(null);
        headView.getIvArrow().clearAnimation();
        headView.setPadding(headView.getPaddingLeft(), mCurrentPaddingTop,
                headView.getPaddingRight(), headView.getPaddingBottom());
        headView.showRefreshingState();
        mRefreshState=REFRESHING;
    }
    
    /**
     * Shows the refreshing header and scrolls to the top without calling the refresh listener, for
     * a refresh already started elsewhere.
     */
    public void setStateRefreshing(){
        if(hasHeader){
            mRefreshState=PullToRefreshListViewNew.REFRESHING;
            prepareForRefresh();
            setSelection(0);
        }
    }
    // 刷新事件接口
    public void onRefresh() {
        if (mOnRefreshListener != null&&hasHeader) {
            mOnRefreshListener.onRefresh();
        }
    }

  //刷新完毕后调用
    public void onRefreshComplete(boolean refreshSuccess) {
        if(hasHeader){
            if(refreshSuccess) headView.updateTimeLable();
            resetHeader();
            invalidateViews();
    
            setSelection(0);
        }
    }
    
    //刷新完毕后调用，type为0时回到顶部，否则定位到最后一项
    public void onRefreshComplete2(boolean refreshSuccess,int type) {
        if(hasHeader){
            if(refreshSuccess) headView.updateTimeLable();
            resetHeader();
            invalidateViews();
            if(type==0){
                setSelection(0);
            }else{
                // getCount includes header and footer views, so this targets the last row (usually
                // the footer), clamped to 0 for an empty list.
                setSelection(getCount()-1>0?getCount()-1:0);
            }
        }
    }
    
    //设置底部显示， 设置更多显示
    public void setFootViewAddMore(boolean hasMoreData, boolean isNeedNotify,String errorMsg) {              
        if(!isAutoLoading) isNeedNotify=true;
        isCanLoadMore=true;
        this.hasMoreData=hasMoreData;
        isNeedRetry=isNeedNotify;
        if(getFooterViewsCount()<=0){
            try{
                addFooterView(mFootView,null,false);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(isNeedNotify){
            mFootView.setErrorMsg(errorMsg);
        }
        // With no more data the footer shows its end state but stays attached.
        if(!hasMoreData){
            try{
                if (getFooterViewsCount() > 0) { 
                    mFootView.setNoMsg();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            if(getFooterViewsCount()<=0) addFooterView(mFootView,null,false);
        }
    }
    //设置正在加载更多中，缺点是在出错模式下被改变，又会回到 加载中模式
    public void setFootViewAdding() {
        mFootView.showLoadingBar();
    }
    
    @Override
    public void setSelection(int position) {
        if(hasHeader&&position>0){
            super.setSelection(position);
        }else{
            super.setSelection(0);
        }
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    // 忽略布局和绘制过程中的异常，避免崩溃
    @Override
    protected void layoutChildren() {
        // ListView throws IllegalStateException from layout when the adapter changed without
        // notification; that layout pass is skipped and logged.
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike setStateRefreshing, this also calls the refresh listener.
     */
    public void refresh(){
        mRefreshState = REFRESHING;
        prepareForRefresh();
        onRefresh();
    }
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        hasSetAdapter = true;
    }
    
    public interface OnRefreshListener {
        public void onRefresh();
    }
    
    public interface OnClickFootViewListener{
        public void onClickFootView();
    }
    
    public void onDestroy() {
        // ad sdk release
        if (show_ad && mogmoViewFunctions != null && mogmoViewFunctions.isReal()) {
            mogmoViewFunctions.onActivityDestroy();
        }
    }
    
    public void onConfigChanged() {
        // ad sdk onConfigChanged function
        if (show_ad && mogmoViewFunctions != null && mogmoViewFunctions.isReal()) {
            mogmoViewFunctions.onActivityConfigChanged();
        }
    }
    //设置滚动状态更新
	public void setUpdateToolbar(UpdateToolbar updateToobar) {
		this.updateToobar = updateToobar;
	}
	
	/**
	 * Callbacks fed with scroll state changes, raw touch events from both touch methods, and
	 * gesture scrolls from GestureListener.
	 */
	public interface UpdateToolbar{
		//该方法对滚动时候的相关处理
		public void onUpdateToolbarState(int scrollState);
		//触摸listView时候的处理
		public void onUpdateToolbarStateTouchEvent(MotionEvent event);
		//onScroll方法中的处理
		public void onUpdateToolbarStateScroll(MotionEvent e1,
                MotionEvent e2,
                float distanceX,
                float distanceY) ;
		//onFling方法中的处理
        public void onUpdateToolbarStateFling(MotionEvent e1,
                MotionEvent e2,
                float velocityX,
                float velocityY) ;
	}
	/**
	 * Used by mGesture, which initView builds; it forwards scroll gestures to the toolbar callback
	 * and otherwise keeps the default results.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onFling(MotionEvent event , MotionEvent event1 , float velocityX , float velocityY) {
            return super.onFling(event , event1 , velocityX , velocityY);
        }

        
        @Override
        public boolean onScroll(MotionEvent e1 , MotionEvent e2 , float distanceX , float distanceY) {
            //将滚动手势交给工具栏处理
            if(updateToobar!=null){
                updateToobar.onUpdateToolbarStateScroll(e1, e2, distanceX, distanceY);
            }
            return super.onScroll(e1 , e2 , distanceX , distanceY);
        }
        
    }
	
}
