/*
 * Draws a horizontal row of count copies of one dot drawable, centred in the padded area, and
 * gives the dot at index active the selected drawable state. The setters for count, active,
 * drawable and spacing request layout and redraw, but during construction the initializing flag
 * turns those requests into no-ops. onMeasure and onDraw use the same width: count times (dot
 * width plus spacing), minus one spacing. Only active is saved and restored with instance state.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.taldenix.android.R;

/**
 * 封装重复的小圆点  
 */
public class PageIndicatorNew extends View {

	/** Active无效 */
	public static final int NO_ACTIVE_DOT = -1;

	private static final int MIN_COUNT = 1;

	/**
	 * Static, so all instances share these scratch rects, and each onDraw overwrites them.
	 */
	private static Rect _inRect = new Rect();
	private static Rect _outRect = new Rect();

	private int count;
	private int active;
	/**
	 * The view's drawable state merged with the selected state, applied only to the active dot.
	 */
	private int[] extraState;
	private int spacing;
	private Drawable dotDrawable;
	private boolean initializing;

	public PageIndicatorNew(Context context) {
		this(context, null);
	}

	public PageIndicatorNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicatorNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPageIndicator(); // 初始化
		// Set after initPageIndicator but before the setters, so their requestLayout and
		// invalidate calls do nothing until construction ends.
		initializing = true; // 初始化标记
		this.setCount(3);// 3个小圆点
		// Runs after setCount(3) because setActive checks against count; at count 1, index 0 would
		// still pass, but any index above 0 would not.
		this.setActive(0);// 被选中的
		this.setDotDrawable(context.getResources().getDrawable(R.drawable.img_dot));
		this.setSpacing(10);
		initializing = false; // 关闭初始化标记
	}

	private void initPageIndicator() {
		this.count = MIN_COUNT; // 1个小点
		this.active = 0;// 0号被选中
		this.spacing = 0;// 中间的间隔为0
		// Reserves one extra slot in the state array for the merged selected state.
		this.extraState = onCreateDrawableState(1);
		mergeDrawableStates(extraState, SELECTED_STATE_SET);
	}

	/**
	 * 当前可见小圆点的个数
	 */
	public int getcount() {
		return this.count;
	}

	/**
	 * 可见的控制小点上限
	 * 
	 * @param count
	 *            - the desired count
	 */
	public void setCount(int count) {
		// For example, setCount(0) becomes 1, and setting the current count again does nothing.
		if (count < MIN_COUNT) {
			count = MIN_COUNT;
		}
		if (this.count != count) {
			this.count = count;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * 获取对应的页码index 
	 * @return Active: [0, count-1]
	 *         {@value #NO_ACTIVE_DOT}
	 */
	public int getActive() {
		return this.active;
	}

	/**
	 * @param active: [0, count-1]
	 *              {@value #NO_ACTIVE_DOT}
	 */
	public void setActive(int active) {
		// With count 3, setActive(2) keeps 2, while 3 or -1 become NO_ACTIVE_DOT, so no dot gets
		// the selected state.
		if (active >= 0 && active <= count - 1) {
			this.active = active;
		} else {
			this.active = NO_ACTIVE_DOT;
		}
		invalidate();
	}

	
	public Drawable getDotDrawable() {
		return dotDrawable;
	}

	public void setDotDrawable(Drawable dotDrawable) {
		if (this.dotDrawable != dotDrawable) {
			if (this.dotDrawable != null) {
				this.dotDrawable.setCallback(null);
			}
			this.dotDrawable = dotDrawable;
			if (this.dotDrawable != null)
			{
				// A drawable without an intrinsic size is stored, but no bounds, callback or
				// layout request follow.
				if(dotDrawable.getIntrinsicHeight()==-1||dotDrawable.getIntrinsicWidth()==-1)return;
				this.dotDrawable.setBounds(0, 0, dotDrawable.getIntrinsicWidth(),
						dotDrawable.getIntrinsicHeight());
				this.dotDrawable.setCallback(this);
				if (this.dotDrawable.isStateful()) {
					this.dotDrawable.setState(getDrawableState());
				}
			}
			requestLayout();
			invalidate();
		}
	}

	public int getSpacing() {
		return this.spacing;
	}

	/**
	 * @param spacing
	 *            - spacing between each dot 
	 *            in pixels.
	 */
	public void setSpacing(int spacing) {
		if (this.spacing != spacing) {
			this.spacing = spacing;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Both overrides drop requests while initializing is true.
	 */
	@Override
	public void requestLayout() {
		if (!initializing) {
			super.requestLayout();
		}
	}

	@Override
	public void invalidate() {
		if (!initializing) {
			super.invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Lets the dot drawable invalidate this view through its callback.
		return super.verifyDrawable(who) || (who == dotDrawable);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (SELECTED_STATE_SET != null && SELECTED_STATE_SET.length > 0) {
			int extraSize = SELECTED_STATE_SET.length;
			// Rebuilds extraState from the view's new state so the active dot follows state
			// changes such as pressed or enabled.
			extraState = onCreateDrawableState(extraSize);
			mergeDrawableStates(extraState, SELECTED_STATE_SET);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable dotDrawable = this.dotDrawable;
		int w = 0;
		int h = 0;
		if (dotDrawable != null) {
			// For example, an 8px dot with spacing 10 and count 3 gives 3 × 18 − 10 = 44, before
			// padding is added.
			w = (count * (dotDrawable.getIntrinsicWidth() + spacing) - spacing);
			h = dotDrawable.getIntrinsicHeight();
		}
		w += (getPaddingRight() + getPaddingLeft());
		h += (getPaddingBottom() + getPaddingTop());
		// resolveSize limits the wanted size to what the measure spec allows.
		int resolveSizeAndState = resolveSize(w, widthMeasureSpec);
		int resolveSizeAndState2 = resolveSize(h, heightMeasureSpec);
		setMeasuredDimension(resolveSizeAndState, resolveSizeAndState2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable dotDrawable = this.dotDrawable;
		if (dotDrawable != null && count > 0) {
			int h = dotDrawable.getIntrinsicHeight();
			// Math.max keeps the width from going below zero.
			int w = Math.max(0, count
					* (dotDrawable.getIntrinsicWidth() + spacing) - spacing);
			int right = getPaddingRight();
			int left = getPaddingLeft();
			int top = getPaddingTop();
			int bottom = getPaddingBottom();
			_inRect.set(left, top, getWidth() - right, getHeight() - bottom);
			// Places the w-by-h row at the centre of the padded area and writes its position into
			// _outRect.
			Gravity.apply(Gravity.CENTER, w, h, _inRect, _outRect);
			canvas.save();
			canvas.translate(_outRect.left, _outRect.top);
			for (int i = 0; i < count; i++) {
				if (dotDrawable.isStateful()) {
					int[] state = getDrawableState();
					if (i == active) {
						state = extraState;
					}
					// The callback is removed around setState so that invalidation from the state
					// change does not reach this view while it is drawing.
					dotDrawable.setCallback(null);
					dotDrawable.setState(state);
					dotDrawable.setCallback(this);
				}
				dotDrawable.draw(canvas);
				// Moves the origin right by one dot plus spacing for the next dot.
				canvas.translate(spacing + dotDrawable.getIntrinsicWidth(), 0);
			}
			canvas.restore();
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.active = this.active;
		return savedState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state was produced by onSaveInstanceState above.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// Assigned directly rather than through setActive, so no range check or invalidate happens
		// here.
		this.active = savedState.active;
	}

	static class SavedState extends BaseSavedState {

		private int active;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			this.active = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The write order must match the read order in the Parcel constructor.
			out.writeInt(this.active);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
