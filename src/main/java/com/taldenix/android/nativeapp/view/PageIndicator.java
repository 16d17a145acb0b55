package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row of page dots under the guide and discovery pagers; the same view as PageIndicatorNew.
 */
public class PageIndicator extends PageIndicatorNew {

	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
