package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that does not scroll by itself: it is always as tall as all its rows, so it can sit
 * inside a ScrollView with the rest of the screen.
 */
public class UnableScrollBadGridView extends GridView {

	public UnableScrollBadGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest height AT_MOST allows, so every row is measured and laid out.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// MeasureSpec keeps the mode in its top two bits, hence the size shifted right by 2 above.
		// The width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
