package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.taldenix.android.R;

/**
 * A sliding drawer: a handle and a content view (the children named by the handle and content
 * attributes). A tap on the handle slides the content open or closed, away from the side given by
 * position, and tells the listener when it has opened or closed. The content starts closed.
 */
public class Panel extends LinearLayout {

	/**
	 * Values of the position attribute, BOTTOM being the default. Any other value lays the panel
	 * out horizontally with the handle first, as a right-side panel.
	 */
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;

	/**
	 * Length of one slide in milliseconds.
	 */
	private static final int DURATION = 750;

	public interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	private int position;
	private int handleId;
	private int contentId;
	private Interpolator interpolator;

	private View handle;
	private View content;
	private boolean isOpen;
	private boolean animating;
	private OnPanelListener panelListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		position = a.getInteger(R.styleable.Panel_position, BOTTOM);
		handleId = a.getResourceId(R.styleable.Panel_handle, 0);
		contentId = a.getResourceId(R.styleable.Panel_content, 0);
		a.recycle();
		// The slide runs along this orientation, so a top or bottom panel slides vertically and a
		// left one horizontally.
		setOrientation(position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	public void setInterpolator(Interpolator i) {
		interpolator = i;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both ids must name children of this panel, because the views are pulled out and added
		// back in order below.
		handle = findViewById(handleId);
		content = findViewById(contentId);
		// The content lies between the handle and the side the panel sits on.
		removeView(handle);
		removeView(content);
		if (position == TOP || position == LEFT) {
			addView(content);
			addView(handle);
		} else {
			addView(handle);
			addView(content);
		}
		// Starts closed, which matches isOpen being false.
		content.setVisibility(GONE);
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps during a slide are dropped, so a new slide never starts from a position the
				// last one has not reached.
				if (!animating) {
					setOpen(!isOpen);
				}
			}
		});
	}

	/**
	 * Slides the content open or closed; nothing happens when it is already so.
	 */
	private void setOpen(final boolean open) {
		if (open == isOpen) {
			return;
		}
		content.setVisibility(VISIBLE);
		// A content that was GONE has never been laid out and reads 0 here, so it is measured
		// below to learn how far to slide.
		int length = getOrientation() == VERTICAL ? content.getHeight() : content.getWidth();
		if (length == 0) {
			// The width is at most the panel's and the height is free, so the content takes its
			// natural height.
			content.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			length = getOrientation() == VERTICAL ? content.getMeasuredHeight() : content.getMeasuredWidth();
		}
		// The content comes from, and goes back to, the side the panel sits on.
		int sign = (position == TOP || position == LEFT) ? -1 : 1;
		// For example, a bottom panel with 200 px of content opens from +200 to 0, and a top panel
		// opens from -200 to 0.
		float hidden = sign * length;
		float fromX = 0, toX = 0, fromY = 0, toY = 0;
		if (getOrientation() == VERTICAL) {
			fromY = open ? hidden : 0;
			toY = open ? 0 : hidden;
		} else {
			fromX = open ? hidden : 0;
			toX = open ? 0 : hidden;
		}
		Animation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(DURATION);
		if (interpolator != null) {
			animation.setInterpolator(interpolator);
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				// isOpen changes only when the slide ends, so it always names the state the
				// content rests in.
				isOpen = open;
				if (!open) {
					// A closing content is hidden only after it has slid out, so it stays visible
					// while it moves.
					content.setVisibility(GONE);
				}
				if (panelListener != null) {
					if (open) {
						panelListener.onPanelOpened(Panel.this);
					} else {
						panelListener.onPanelClosed(Panel.this);
					}
				}
			}
		});
		// Set before the slide starts, so a tap from now until onAnimationEnd is ignored.
		animating = true;
		content.startAnimation(animation);
	}
}
