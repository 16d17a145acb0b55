/*
 * Reports the release of the back key to a registered listener and passes every other key event
 * through normal LinearLayout dispatch.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class FloatView extends LinearLayout {
    private onBackKeyListener backKeyListener;

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyListener(onBackKeyListener listerner) {
        backKeyListener = listerner;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean r = true;
        int key = event.getKeyCode();
        // Only the back key's ACTION_UP is handled here; its ACTION_DOWN still goes to super, and
        // the ACTION_UP returns true even when no listener is set, so it is always consumed.
        if (event.getAction() == KeyEvent.ACTION_UP && key == KeyEvent.KEYCODE_BACK) {
            if (backKeyListener != null) {
                backKeyListener.pressBackKey();
            }
        } else {
            r = super.dispatchKeyEvent(event);
        }
        return r;
    }

    /**
     * Declared protected, so it can be implemented only within this package, such as by
     * FloatWindowShowView, or by subclasses.
     */
    protected interface onBackKeyListener {
        public void pressBackKey();
    }

}
