package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The pager of the guide pages. It also reports a swipe that goes on past the first or the last
 * page, which the guides use to leave the guide.
 */
public class SplashGuideViewPager extends ViewPager {

	public interface OnSwipeOutListener {
		void onSwipeOutAtStart();

		void onSwipeOutAtEnd();
	}

	private OnSwipeOutListener onSwipeOutListener;
	private float downX;
	private int touchSlop;

	public SplashGuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @param listener null stops the reports
	 */
	public void setOnSwipeOutListener(OnSwipeOutListener listener) {
		onSwipeOutListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The touch-down point is kept so the whole swipe can be measured when the finger
			// lifts.
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// Without an adapter there is no page count to find the last page.
			if (onSwipeOutListener != null && getAdapter() != null) {
				// A positive dx is a drag to the right, past the first page. With a slop of 16 px,
				// a 20 px drag on page 0 reports.
				if (getCurrentItem() == 0 && dx > touchSlop) {
					onSwipeOutListener.onSwipeOutAtStart();
				} else if (getCurrentItem() == getAdapter().getCount() - 1 && dx < -touchSlop) {
					onSwipeOutListener.onSwipeOutAtEnd();
				}
			}
			break;
		}
		// Every event still reaches the pager, so normal paging is unaffected.
		return super.dispatchTouchEvent(ev);
	}
}
