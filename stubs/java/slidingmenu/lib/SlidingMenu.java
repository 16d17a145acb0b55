/*
 * Stand-in for the SlidingMenu UI library: a small working replacement. A view that holds the
 * screen's content over a menu behind it; showing the menu slides the content right so the menu
 * shows on the left, and showing the content slides it back. A sideways drag from the left edge
 * opens the menu and one on the content closes it, unless sliding is turned off.
 */
package slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenedListener {
		void onOpened();
	}

	/** The menu takes this share of the width; the rest shows the edge of the content. */
	private static final float MENU_SHARE = 0.8f;

	private View menu;
	private View content;
	private boolean menuShowing;
	private OnOpenedListener onOpenedListener;
	private boolean slidingEnabled = true;
	private final int touchSlop;
	/** Width of the left edge from which a drag opens the menu. */
	private final int edgeWidth;
	private boolean tracking;
	private float downX;
	private float downY;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public void setMenu(View view) {
		menu = view;
		menu.setVisibility(INVISIBLE);
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		content = view;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	/** Whether a sideways drag may open and close the menu; toggle and the show calls work either way. */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		menuShowing = false;
		slideContentTo(0, animate);
		menu.setVisibility(INVISIBLE);
	}

	private void showMenu() {
		menuShowing = true;
		menu.setVisibility(VISIBLE);
		slideContentTo(menuWidth(getWidth()), true);
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	private void slideContentTo(float x, boolean animate) {
		content.animate().cancel();
		if (animate && isShown()) {
			content.animate().translationX(x).setDuration(250);
		} else {
			content.setTranslationX(x);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slidingEnabled && slides(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slidingEnabled && (slides(ev) || tracking);
	}

	/**
	 * Follows a touch that starts at the left edge while the content shows, or on the content
	 * while the menu shows: once it moves sideways towards the other state, more than up or down,
	 * the menu switches and true is returned.
	 */
	private boolean slides(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			tracking = menuShowing ? downX >= content.getTranslationX() : downX < edgeWidth;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (tracking && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& (dx > 0) != menuShowing) {
				tracking = false;
				toggle();
				return true;
			}
			return false;
		default:
			tracking = false;
			return false;
		}
	}

	private static int menuWidth(int width) {
		return (int) (width * MENU_SHARE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		menu.measure(MeasureSpec.makeMeasureSpec(menuWidth(getMeasuredWidth()), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			slideContentTo(menuWidth(w), false);
		}
	}
}
