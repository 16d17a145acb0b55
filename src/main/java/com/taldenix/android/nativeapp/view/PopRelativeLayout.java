package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root layout of the check-in screen, over which its popups are shown; it lays out its
 * children as a RelativeLayout does.
 */
public class PopRelativeLayout extends RelativeLayout {

	/**
	 * Only the inflation constructor exists, so the view can only be built from a layout.
	 */
	public PopRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
