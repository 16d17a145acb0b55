/*
 * Stand-in for the SlidingMenu UI library: a small working replacement. A view that holds the
 * screen's content over a menu behind it; showing the menu slides the content right so the menu
 * shows on the left, and showing the content slides it back. The menu opens and closes only
 * through these calls: there is no drag gesture, so turning sliding off changes nothing.
 */
package slidingmenu.lib;

import android.content.Context;
import android.view.View;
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

	public SlidingMenu(Context context) {
		super(context);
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

	public void setSlidingEnabled(boolean enabled) {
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

	/**
	 * Private in this stub, unlike the SlidingMenu library, where showMenu is public; here the
	 * menu opens only through toggle.
	 */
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
