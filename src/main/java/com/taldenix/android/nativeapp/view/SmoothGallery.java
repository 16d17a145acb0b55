/*
 * A Gallery that limits how fast a horizontal fling can move it, and clicks the selected item one
 * second after the finger lifts unless the user touches it again first. The pending click and the
 * isTouched flag are both driven from onTouchEvent.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SmoothGallery extends Gallery {

    public SmoothGallery(Context context) {
        super(context);
    }

    public SmoothGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmoothGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // limit the horizontal fling velocity
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Clamps horizontal velocity to the range -800 to 800; for example 2000 becomes 800 and
        // -1500 becomes -800, while vertical velocity passes through unchanged.
        if (velocityX > 800)
            return super.onFling(e1, e2, 800, velocityY);
        else if (velocityX < -800)
            return super.onFling(e1, e2, -800, velocityY);
        else
            return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Clicks whatever item is selected when it runs, not the item that was selected when it was
     * posted.
     */
    private Runnable mPerformClick = new Runnable() {
        @Override
        public void run() {
            performItemClick(getSelectedView(), getSelectedItemPosition(),
                    getSelectedItemId());
        }
    };

    private boolean isTouched = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and MOVE cancel any pending click; UP posts a new one for 1000 ms later; CANCEL
        // posts nothing.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            removeCallbacks(mPerformClick);
            setTouched(true);
            break;
        case MotionEvent.ACTION_CANCEL:
            setTouched(false);
            break;
        case MotionEvent.ACTION_UP:
            setTouched(false);
            postDelayed(mPerformClick, 1000);
            break;
        }
        return super.onTouchEvent(event);
    }

    public void setTouched(boolean isTouched) {
        this.isTouched = isTouched;
    }

    public boolean isTouched() {
        return isTouched;
    }
}
