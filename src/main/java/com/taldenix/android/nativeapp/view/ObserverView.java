/*
 * A LinearLayout that reports every draw pass to a listener, passing back the two int flags stored
 * by setup. Both constructors call setWillNotDraw(false), so onDraw runs even without a
 * background.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ObserverView extends LinearLayout {
	private int horFlag;
	private int verFlag;
	private OnScrollToEndListener listener;
	/**
	 * Stores the flags and listener read by the next onDraw; nothing is drawn or reported here.
	 */
	public void setup(int horFlag, int verFlag, OnScrollToEndListener listener) {
		this.horFlag = horFlag;
		this.verFlag = verFlag;
		this.listener = listener;
	}

	public ObserverView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public ObserverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Until setup supplies a listener, this keeps polling by scheduling another draw every 100
		// ms.
		super.onDraw(canvas);
		// without a listener, redraw later until one is set
		if (listener!=null) listener.onScrollToEnd(horFlag, verFlag);
		else
			postInvalidateDelayed(100);
	}

	public static interface OnScrollToEndListener {
		public void onScrollToEnd(int horFlag, int verFlag);
	}
}
