package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.taldenix.android.PlaceActivity;

/**
 * The search box at the top of the lists. It is not typed into: a tap opens the screen's search
 * through its click listener. While search results are shown it carries a reset icon on the right;
 * a tap on that icon in the place list brings back the list from before the search.
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Not focusable, so no keyboard or cursor appears and a tap goes to the click listener
		// instead.
		setFocusable(false);
		setCursorVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right-hand drawable, in the order left, top, right, bottom.
		Drawable reset = getCompoundDrawables()[2];
		// The hit area is the icon's width measured in from the right padding.
		if (reset != null && event.getX() > getWidth() - getPaddingRight() - reset.getIntrinsicWidth()) {
			if (event.getAction() == MotionEvent.ACTION_UP && getContext() instanceof PlaceActivity) {
				((PlaceActivity) getContext()).recoverVenueList();
			}
			// Every touch on the icon is consumed, so it never also opens the search. Only the
			// lift triggers the reset.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
