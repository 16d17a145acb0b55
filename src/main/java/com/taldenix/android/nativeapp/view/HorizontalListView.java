package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its rows out side by side and scrolls sideways (the filter and sticker bars, the
 * venue ads). Rows that scroll out are reused. A tap on a row is reported both to the item click
 * listener and, as the newly selected row, to the item selected listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** Adapter positions of the rows just left of and just right of the shown rows. */
	private int leftViewIndex = -1;
	private int rightViewIndex = 0;
	/** Scroll position in pixels: the one laid out, and the one asked for. */
	private int currentX;
	private int nextX;
	/** The furthest scroll position, known once the last row has been laid out. */
	private int maxX = Integer.MAX_VALUE;
	/** Left edge of the first shown row, relative to the view. */
	private int displayOffset = 0;
	private Scroller scroller;
	private GestureDetector gesture;
	private Queue<View> removedViewQueue = new LinkedList<View>();
	private boolean dataChanged = false;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The rebuild waits for onLayout, where the old scroll position is kept across the new
			// data.
			dataChanged = true;
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller = new Scroller(getContext());
		gesture = new GestureDetector(getContext(), onGesture);
	}

	private void reset() {
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataObserver);
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the row at the position comes to the left edge, as far as the list reaches.
	 * Rows are taken to be as wide as the first shown one.
	 */
	@Override
	public void setSelection(int position) {
		if (getChildCount() == 0) {
			return;
		}
		// For example, with the first shown row 120 px wide, position 3 scrolls to x = 360;
		// onLayout then clamps that to maxX.
		scrollTo(position * getChildAt(0).getWidth());
	}

	private void scrollTo(int x) {
		scroller.startScroll(nextX, 0, x - nextX, 0);
		requestLayout();
	}

	private void addAndMeasureChild(final View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Rows without layout params get wrap-content width and the full height of the list.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// AT_MOST lets a row be narrower than the list but never wider or taller than it.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// Keep the scroll position, but build every row again from the new data.
			int oldCurrentX = currentX;
			initView();
			removeAllViewsInLayout();
			nextX = oldCurrentX;
			dataChanged = false;
		}
		// While a scroll or fling runs, the scroller's position replaces any nextX set by a drag.
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// nextX is kept within 0 to maxX, and reaching either end stops a fling. maxX stays
		// Integer.MAX_VALUE until the last row is laid out, so before that only the left end
		// limits scrolling.
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}

		// dx is how far every row moves in this pass; currentX 100 and nextX 130 give dx = -30, so
		// rows move 30 px left.
		int dx = currentX - nextX;
		// This order is required: rows are dropped by their old edges plus dx, the gaps are then
		// filled, and only then are all rows laid out from displayOffset.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;

		// While the scroller runs, another layout is requested on the next loop, which moves a
		// fling frame by frame.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				// maxX is set when the last adapter row is added: the scroll at which that row's
				// right edge meets the list's right edge. With currentX 200, the row ending at 900
				// and a 480 px list, maxX is 620; if every row fits, it is 0.
				maxX = Math.max(currentX + rightEdge - getWidth(), 0);
			}
			rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		// Filling stops at the first adapter row, where leftViewIndex becomes -1.
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			// Moving displayOffset left by each added row's width keeps the existing rows where
			// they were.
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			// Adding the dropped row's width to displayOffset keeps the remaining rows at the same
			// place on screen.
			displayOffset += child.getMeasuredWidth();
			// Dropped rows from either side go into one queue and are passed back to getView as
			// convertView.
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			// Stepping rightViewIndex back makes the next fillListRight request this position
			// again.
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Every event reaches both the children and the gesture detector, so rows can take taps
		// while the list still scrolls.
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener onGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling at once.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a rightward fling moves the scroll position back toward
			// 0; the fling is bounded to 0 to maxX.
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the old finger x minus the new one, so dragging left raises nextX;
			// onLayout clamps the result.
			nextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// e.getX() is relative to this view, the same frame as the children's left and
				// right edges.
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
					// Child i is adapter position leftViewIndex + 1 + i; with leftViewIndex 2, the
					// first shown child is position 3.
					int position = leftViewIndex + 1 + i;
					long id = adapter.getItemId(position);
					if (getOnItemClickListener() != null) {
						getOnItemClickListener().onItemClick(HorizontalListView.this, child, position, id);
					}
					if (getOnItemSelectedListener() != null) {
						getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, position, id);
					}
					break;
				}
			}
			return true;
		}
	};
}
