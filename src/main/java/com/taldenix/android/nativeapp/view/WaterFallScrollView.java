/*
 * Keeps a two-column waterfall in which only items near the viewport stay attached; items removed
 * as the user scrolls are moved into backup lists and later restored. list holds the attached
 * items in order, newList queues items never shown, foreList holds items removed while scrolling
 * down, and backList holds items removed while scrolling up. setup must precede scrolling, because
 * it finds the header and footer ObserverViews whose scroll-to-end callbacks call popAndAdd.
 * Headers grow by the height of each item removed above the viewport, and shrink again when that
 * item returns.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.taldenix.android.R;
import com.taldenix.android.WaterFallBaseActivity;
import com.taldenix.android.adapter.NewsAroundAdapter;
import com.taldenix.android.nativeapp.commons.Logger;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class WaterFallScrollView extends ScrollView {

	private Logger logger = Logger.getInstance(getClass());

	/**
	 * Attached items, ordered from top to bottom as they were added.
	 */
	private LinkedList<WaterFallElf> list = new LinkedList<WaterFallElf>();

	private LinkedList<WaterFallElf> foreList = new LinkedList<WaterFallElf>();
	private LinkedList<WaterFallElf> backList = new LinkedList<WaterFallElf>();
	private LinkedList<WaterFallElf> newList = new LinkedList<WaterFallElf>();

	private LinearLayout left;
	private LinearLayout right;

	private WaterFallBaseActivity activity;

	private ObserverView leftHeader;
	private ObserverView leftFooter;
	private ObserverView rightHeader;
	private ObserverView rightFooter;

	/**
	 * Footers are set to 1000 pixels while more items can follow, and to wrap content while new
	 * data is being requested.
	 */
	private LinearLayout.LayoutParams longLayout = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, 1000);
	private LinearLayout.LayoutParams shortLayout = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

	private NewsAroundAdapter adapter;

	/**
	 * Scroll offset at the last check; a new check needs a move of more than BUFFER_SIZE from it.
	 */
	private int lastT;
	private int lastScroll;

	public static final int BUFFER_SIZE = 500;

	public static final int FLAG_LEFT = 1;
	public static final int FLAG_RIGHT = 2;
	public static final int FLAG_UP = 3;
	public static final int FLAG_DOWN = 4;

	public WaterFallScrollView(Context context) {
		super(context);
	}

	public WaterFallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaterFallScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setup(WaterFallBaseActivity ac, NewsAroundAdapter adapter,
			LinearLayout left, LinearLayout right) {
		this.activity = ac;
		this.left = left;
		this.right = right;
		setSmoothScrollingEnabled(false);
		ObserverView.OnScrollToEndListener listener = new ObserverView.OnScrollToEndListener() {
			@Override
			public void onScrollToEnd(int viewFlag, int scrollFlag) {
				popAndAdd(viewFlag, scrollFlag);
			}
		};
		// The null checks let setup run again without rebinding or re-registering the observers.
		if (leftHeader == null) {
			leftHeader = (ObserverView) left.findViewById(R.id.view_leftheader);
			leftHeader.setup(FLAG_LEFT, FLAG_UP, listener);
		}
		if (rightHeader == null) {
			rightHeader = (ObserverView) right
					.findViewById(R.id.view_rightheader);
			rightHeader.setup(FLAG_RIGHT, FLAG_UP, listener);
		}
		if (leftFooter == null) {
			leftFooter = (ObserverView) left.findViewById(R.id.view_leftfooter);
			leftFooter.setup(FLAG_LEFT, FLAG_DOWN, listener);
		}
		if (rightFooter == null) {
			rightFooter = (ObserverView) right
					.findViewById(R.id.view_rightfooter);
			rightFooter.setup(FLAG_RIGHT, FLAG_DOWN, listener);
		}

		this.adapter = adapter;
	}

	public void clear() {
		list.clear();
		newList.clear();
		backList.clear();
		foreList.clear();
		// The reset baseline means a move of more than 500 pixels from offset 0 triggers the next
		// check.
		lastT = 0;
	}

	/**
	 * Picks the column whose footer is higher on screen, which is the shorter column; ties go
	 * left. With the left footer at y 900 and the right at 1200, the result is FLAG_LEFT.
	 */
	private int compareFooterPosition() {
		int[] leftLocation = new int[2];
		int[] rightLocation = new int[2];
		leftFooter.getLocationOnScreen(leftLocation);
		rightFooter.getLocationOnScreen(rightLocation);
		return leftLocation[1] <= rightLocation[1] ? FLAG_LEFT : FLAG_RIGHT;
	}

	private boolean checkAllElfInited() {
		for (WaterFallElf i : list) {
			if (!i.isHasInit()) {
				return false;
			}
		}
		return true;
	}

	public void popAndAdd() {
		WaterFallElf newView = popNewView();
		if (newView != null) {
			add(newView);
		}
	}

	/**
	 * Scrolling down restores from backList first. If backList is empty, a new item is appended,
	 * but only once every attached item has drawn. If no new item is queued, the footers are
	 * either hidden or data is requested. Scrolling up shows the footers and restores from
	 * foreList.
	 */
	public void popAndAdd(int viewFlag, int scrollFlag) {
		WaterFallElf oldView;
		if (scrollFlag == FLAG_DOWN) {
			if ((oldView = popBackView()) != null) {
				// 将背包那位retrack了
				addOld(oldView, scrollFlag);
				leftFooter.setLayoutParams(longLayout);
				rightFooter.setLayoutParams(longLayout);
			} else {
				if (checkAllElfInited()) {
					if ((oldView = popNewView()) != null) {
						add(oldView);
						leftFooter.setLayoutParams(longLayout);
						rightFooter.setLayoutParams(longLayout);
					} else {
						if (activity.isOver()) {
							// 没有更多了，做后续show
							leftFooter.setVisibility(View.GONE);
							rightFooter.setVisibility(View.GONE);
						} else {
							// 刷点新数据
							activity.doUpdateData();
							leftFooter.setLayoutParams(shortLayout);
							rightFooter.setLayoutParams(shortLayout);
						}
					}
				}
			}
		} else {// scroll up
			leftFooter.setVisibility(View.VISIBLE);
			rightFooter.setVisibility(View.VISIBLE);
			if ((oldView = popForeView()) != null) {
				addOld(oldView, scrollFlag);
			}
		}
	}

	/**
	 * Index 1 inserts the item after the column's first child, and getChildCount() - 1 inserts it
	 * before the last child. The flag stored by add sends the item back to its original column.
	 */
	public void addOld(WaterFallElf eif, int scrollFlag) {
		eif.setSv(this);
		if (eif.getFlag() == FLAG_RIGHT) {
			if (scrollFlag == FLAG_UP) {
				ViewGroup.LayoutParams lp = rightHeader.getLayoutParams();
				// Shrinking the header by the restored height offsets the growth added in
				// removeElf, so the rest of the content does not shift.
				lp.height -= eif.getHeight();
				right.addView(eif, 1);
				rightHeader.setLayoutParams(lp);
				list.addFirst(eif);
				logger.d("UP_RIGHT:" + eif.getHeight());
			} else {
				list.addLast(eif);
				logger.d("DOWN_RIGHT:" + eif.getHeight());
				right.addView(eif, right.getChildCount() - 1);
				rightFooter.invalidate();
			}
		} else {
			if (scrollFlag == FLAG_UP) {
				ViewGroup.LayoutParams lp = leftHeader.getLayoutParams();
				lp.height -= eif.getHeight();
				left.addView(eif, 1);
				leftHeader.setLayoutParams(lp);
				logger.d("UP_LEFT:" + eif.getHeight());
				list.addFirst(eif);
			} else {
				list.addLast(eif);
				left.addView(eif, left.getChildCount() - 1);
				leftFooter.invalidate();
			}
		}
	}

	public void add(WaterFallElf eif) {
		list.addLast(eif);
		eif.setSv(this);
		// add must only run after setup, because it reads the footers.
		int flag = compareFooterPosition();
		if (flag == FLAG_RIGHT) {
			eif.setFlag(FLAG_RIGHT);
			adapter.setWaterFallPadding(eif, FLAG_RIGHT);
			right.addView(eif, right.getChildCount() - 1);
		} else {
			eif.setFlag(FLAG_LEFT);
			adapter.setWaterFallPadding(eif, FLAG_LEFT);
			left.addView(eif, left.getChildCount() - 1);
		}
	}

	public void addNewView(WaterFallElf view) {
		newList.add(view);
	}

	/**
	 * Each pop returns null on an empty list instead of throwing. foreList pops from its end and
	 * backList from its start, so the most recently removed item comes back first.
	 */
	public WaterFallElf popNewView() {
		WaterFallElf result = null;
		try {
			result = newList.removeFirst();
		} catch (NoSuchElementException e) {
		}
		return result;
	}

	public WaterFallElf popForeView() {
		WaterFallElf result = null;
		try {
			result = foreList.removeLast();
		} catch (NoSuchElementException e) {
		}
		return result;
	}

	public WaterFallElf popBackView() {
		WaterFallElf result = null;
		try {
			result = backList.removeFirst();
		} catch (NoSuchElementException e) {
		}
		return result;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Example: with lastT 0 and t 520, the move counts as down, items are checked, and lastT
		// becomes 520. A later t of 300 differs by only 220 and is ignored.
		if (Math.abs(t - lastT) > WaterFallScrollView.BUFFER_SIZE) {
			if (t < lastT) {// scroll up
				logger.d("SCROLL UP");
				logger.d("foreList:" + foreList.size() + " list:" + list.size()
						+ " backlist:" + backList.size() + " newlist:"
						+ newList.size());
				lastScroll = FLAG_UP;
			} else {// scroll down
				logger.d("SCROLL DOWN");
				logger.d("foreList:" + foreList.size() + " list:" + list.size()
						+ " backlist:" + backList.size() + " newlist:"
						+ newList.size());
				lastScroll = FLAG_DOWN;
			}
			checkAll2();
			lastT = t;
		}
	}

	/**
	 * Items are walked in scroll order: top to bottom when scrolling down, bottom to top when
	 * scrolling up. Each resolveSelf call may remove the current item through the shared iterator.
	 */
	public void checkAll2() {
		if (lastScroll == FLAG_DOWN) {
			ListIterator<WaterFallElf> iterator = list.listIterator();
			while (iterator.hasNext()) {
				WaterFallElf iter = iterator.next();
				iter.resolveSelf(iterator, lastScroll);
			}
		} else {
			ListIterator<WaterFallElf> iterator = list.listIterator(list.size());
			while (iterator.hasPrevious()) {
				WaterFallElf iter = iterator.previous();
				iter.resolveSelf(iterator, lastScroll);
			}
		}
	}

	/**
	 * The list is chosen by lastScroll, so it must match the direction in which the item left the
	 * viewport.
	 */
	public void addToBackupList(WaterFallElf view) {
		if (lastScroll == FLAG_DOWN) {
			foreList.addLast(view);
		} else {
			backList.addFirst(view);
		}
	}

	public void removeElf(WaterFallElf elf) {
		if (elf.getFlag() == FLAG_LEFT) {
			// The header grows only for items removed while scrolling down, which are above the
			// viewport, so the content keeps its position.
			if (lastScroll == FLAG_DOWN) {
				ViewGroup.LayoutParams lp = leftHeader.getLayoutParams();
				lp.height += elf.getHeight();
				leftHeader.setLayoutParams(lp);
			}
			left.removeView(elf);
			leftFooter.invalidate();
		} else {
			if (lastScroll == FLAG_DOWN) {
				ViewGroup.LayoutParams lp = rightHeader.getLayoutParams();
				lp.height += elf.getHeight();
				rightHeader.setLayoutParams(lp);
			}
			right.removeView(elf);
			rightFooter.invalidate();
		}
		addToBackupList(elf);
	}

	public void notifyFooter() {
		leftFooter.invalidate();
		rightFooter.invalidate();
	}
}
