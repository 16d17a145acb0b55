/*
 * A RelativeLayout that, each time its size changes, asks its hosting activity to scroll to a
 * position if that activity is one of the two comment activities. Other activities are ignored.
 */
package com.taldenix.android.nativeapp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taldenix.android.CmmentNewActivity;
import com.taldenix.android.CommentActivity;

public class StoryAutoScrollRelativeLayout extends RelativeLayout {
    private Activity activity;

    public StoryAutoScrollRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // The context is cast to Activity, so inflating this view with any other context throws
        // ClassCastException.
        activity = (Activity) context;
    }

    public StoryAutoScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
    }

    public StoryAutoScrollRelativeLayout(Context context) {
        super(context);
        activity = (Activity) context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after the size change is applied, so the activity scrolls using the new dimensions.
        if(activity instanceof CommentActivity) {
            ((CommentActivity) activity).scrollToPosition();
        } else if (activity instanceof CmmentNewActivity) {
            ((CmmentNewActivity) activity).scrollToPosition();
        }
    }
}
