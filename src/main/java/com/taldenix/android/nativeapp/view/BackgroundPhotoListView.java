/*
 * Adds a header photo to a list; dragging down while the list is at its top stretches the photo,
 * releasing snaps it back, and a release after the photo reached full height calls the refresh
 * listener. init must run before any touch event, since onTouchEvent reads the header view and its
 * layout params. The state field and last_event carry a drag across successive move events.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.taldenix.android.R;

public class BackgroundPhotoListView extends ListView {
	
	enum PULLING_STATE{
		NORMAL{
			@Override
			boolean onTouch(MotionEvent ev,BackgroundPhotoListView lv) {
				return false;
			}
		},OVERPULLING{
			@Override
			boolean onTouch(MotionEvent ev,BackgroundPhotoListView lv) {
				return false;
			}},ANIMATING{
				@Override
				boolean onTouch(MotionEvent ev,BackgroundPhotoListView lv) {
					return false;
				}			
			};
		abstract boolean onTouch(MotionEvent ev,BackgroundPhotoListView lv);
	}
	private PULLING_STATE state = PULLING_STATE.NORMAL;
	private TimelineRefreshListener timelineRefreshListener;
	/**
	 * Y of the previous move in pixels; 0 means no anchor yet, so the next move becomes the anchor
	 * with a delta of 0.
	 */
	private int last_event;
	private static final double PERCENT = 0.5;
	private int MAX_HEIGHT = 0;
	private int MIN_HEIGHT = 0;
	private ViewGroup.LayoutParams params;
	private ImageView headerPhoto;
	private int defaultPadding;
	
	public interface TimelineRefreshListener{
		public void onRefresh();
	}
	
	public BackgroundPhotoListView(Context context) {
		super(context);
	}
	
	public BackgroundPhotoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BackgroundPhotoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(Context context,View view,int resId) {
		headerPhoto = (ImageView) view.findViewById(resId);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		MAX_HEIGHT = metrics.widthPixels;
		// On a 1080-pixel-wide screen the padding is 270, so the photo rests at 540 pixels tall
		// and can be dragged up to 1080.
		defaultPadding = (int)(metrics.widthPixels*PERCENT/2);
		MIN_HEIGHT = metrics.widthPixels - defaultPadding*2;
		params = headerPhoto.getLayoutParams();
		params.height = MIN_HEIGHT;
		params.width = metrics.widthPixels;
		headerPhoto.setLayoutParams(params);
		headerPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headerPhoto.setImageResource(R.drawable.default_cover);
		addHeaderView(view);
	}
	
	public void setTimelineListAdapterRefreshListener(TimelineRefreshListener listener){
		timelineRefreshListener = listener;
	}
	
	public void onRefresh(){
		timelineRefreshListener.onRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = false;
		if(ev.getAction() == MotionEvent.ACTION_MOVE){
			// Resizing applies only while the list shows its first item with the header flush at
			// the top, or while an over-pull is already in progress.
			if(getFirstVisiblePosition() ==0 && (headerPhoto.getTop()==0  
				|| state == PULLING_STATE.OVERPULLING)){
				int current_event = (int) ev.getY();
				if(last_event ==0) last_event = (int)current_event;
				int delta = current_event - last_event;
				// Dragging up before any over-pull lets the list scroll normally and drops the
				// anchor; during an over-pull it shrinks the photo and the event is consumed.
				if(delta <0){
					if(state == PULLING_STATE.NORMAL){
						last_event = 0;
						return super.onTouchEvent(ev);
					}else{
						flag = true;
					}
				}

				state = PULLING_STATE.OVERPULLING;
				
				params.height += delta;
				// Clamps to the allowed range, and falling below the minimum ends the over-pull: a
				// height of 560 with a delta of -30 becomes 540 and state returns to NORMAL.
				if(params.height > MAX_HEIGHT){
					params.height = MAX_HEIGHT;
				}else if(params.height < MIN_HEIGHT){
					params.height = MIN_HEIGHT;
					state = PULLING_STATE.NORMAL;
				}else if (params.height == MIN_HEIGHT){
					
				}
				headerPhoto.setLayoutParams(params);
				last_event = current_event;
				
			} 
		}else if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(getFirstVisiblePosition() ==0 && (headerPhoto.getTop()==0)){
				int current_event = (int) ev.getY();
				last_event = current_event;
			}
		}else if(ev.getAction() == MotionEvent.ACTION_UP){
			// Refresh fires only if the laid-out height actually reached the maximum during the
			// drag.
			if(headerPhoto.getHeight() == MAX_HEIGHT){
				onRefresh();
			}
			invalidate();
			if(getFirstVisiblePosition() ==0 && (headerPhoto.getTop()==0)){
				last_event = 0;
				params.height = MIN_HEIGHT;
				headerPhoto.setLayoutParams(params);
			}
			last_event = 0;
		}
		// When flag is set the list's own handling is skipped, so the list does not scroll while
		// the photo shrinks.
		return flag || super.onTouchEvent(ev);
	}
}
