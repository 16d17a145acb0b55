/*
 * Configures the application's shared WindowManager.LayoutParams once on construction, then drags
 * the bubble by rewriting that object's x and y from the finger's offset since the last DOWN.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.TaldeNixApplication;

/**
 * The floating bubble shown over other apps. It sets up the application's window parameters for
 * a small overlay at the top left, follows the finger when dragged, and counts a touch that does
 * not move as a click.
 */
public class FloatWindowView extends ImageView {

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private float downRawX, downRawY;
    private int downX, downY;
    private boolean moved;
    private int touchSlop;

    public FloatWindowView(Context context) {
        super(context);
        setImageResource(R.drawable.icon);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The params object is changed in place, not copied here, so anything else holding it sees
        // these values.
        windowParams = ((TaldeNixApplication) context.getApplicationContext()).getWindowParams();
        // Adding a window of this type needs the SYSTEM_ALERT_WINDOW permission.
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // the drag arithmetic relies on.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Raw coordinates are screen-based and stay steady while the window moves under the
            // finger; view-relative ones would shift with each update.
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            downX = windowParams.x;
            downY = windowParams.y;
            moved = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = event.getRawX() - downRawX;
            float dy = event.getRawY() - downRawY;
            // With a touch slop of 16 px, a 10 px move is ignored, but at 20 px the window jumps
            // to downX + 20; once moved is set, every later move is followed.
            if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                moved = true;
                windowParams.x = downX + (int) dx;
                windowParams.y = downY + (int) dy;
                // The view must already be added to the window manager, since updateViewLayout
                // rejects a view it does not hold.
                windowManager.updateViewLayout(this, windowParams);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!moved) {
                performClick();
            }
            break;
        }
        // Consuming every event, DOWN included, keeps the later MOVE and UP events coming to this
        // view.
        return true;
    }
}
