/*
 * Horizontal scroll view that lets its first child be dragged past either end and slides it back
 * on release. touchEvent records the finger x on down. On each move, while the view sits at scroll
 * 0 or at its maximum, the first move saves the child's normal bounds and later moves shift the
 * child by the finger's travel. On up, a saved rect triggers animation(), which restores those
 * bounds and clears the rect for the next drag. Normal scrolling still runs because onTouchEvent
 * always defers to super afterwards.
 */
package com.taldenix.android.privacy;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class HorizontalScrollReboundView extends HorizontalScrollView {
    private WindowManager wManager;
    private View innerView;
    private float x;
    private Rect normal = new Rect();
    /**
     * Shared by every instance and set from the display width at construction; 100 is kept only if
     * the display reports no positive width.
     */
    private static int screenWidth = 100;
    private static final long ANIMATION_DURATION = 200;

    public HorizontalScrollReboundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalScrollReboundView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wManager.getDefaultDisplay().getWidth();
        if (width > 0)
            screenWidth = width;
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0)
            innerView = getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (innerView == null)
            return super.onTouchEvent(ev);
        else {
            touchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

    public void touchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = ev.getX();
                break;

            case MotionEvent.ACTION_UP:
                if (isNeedAnimation()) {
                    animation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float preX = x;

                x = ev.getX();
                // Positive when the finger moves left: going from x 100 to 90 gives deltaX 10, so
                // the child moves 10 px left.
                int deltaX = (int) (preX - x);

                if (isNeedMove()) {
                    if (normal.isEmpty()) {
                        // 保存初始正常位置
                        normal.set(innerView.getLeft(), innerView.getTop(), innerView.getRight(),
                                innerView.getBottom());
                        return;
                    }
                    int xx = innerView.getLeft() - (int) deltaX;
                    // Stop following the finger once the view is pulled more than a third of the screen
                    if (!(Math.abs(xx) > screenWidth / 3.0)) {
                        innerView.layout(xx, innerView.getTop(), innerView.getRight() - deltaX,
                                innerView.getBottom());
                    }
                }
                break;

            default:
                break;
        }
    }

    public void animation() {
        TranslateAnimation animation = new TranslateAnimation(innerView.getLeft(), normal.left,
                0.0f, 0.0f);
        animation.setDuration(ANIMATION_DURATION);
        innerView.startAnimation(animation);
        innerView.layout(normal.left, normal.top, normal.right, normal.bottom);
        normal.setEmpty();
    }

    /**
     * 是否需要开启动画
     */
    public boolean isNeedAnimation() {
        return !normal.isEmpty();
    }

    /**
     * 是否需要移动布局：只有滚动到左端或右端时才移动子View
     */
    public boolean isNeedMove() {
        int offset = innerView.getMeasuredWidth() - getWidth();
        int scrollX = getScrollX();
        return scrollX == 0 || scrollX == offset;
    }
}
