/*
 * Shows a bar with two alternative rows inside one frame: a loading row with a text label, and a
 * short row with a single message. Each public method sets the visibility of the frame and of both
 * rows, so the last call decides what is shown. The retry listener is attached to the loading
 * label, not to the short message.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldenix.android.R;

public class LoadAndRetryBar extends LinearLayout {

    private Context mContext = null;
    private TextView loadingTile = null;
    private FrameLayout thisView;
    private LinearLayout layout;
    private LinearLayout shortLayout;
    private TextView shortText;

    public LoadAndRetryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public LoadAndRetryBar(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public void initView() {
        // Attaching to this makes the inflated frame a child of the bar, so the lookups below
        // search it.
        LayoutInflater.from(mContext).inflate(R.layout.loading_bar_layout, this, true);
        loadingTile = (TextView) findViewById(R.id.loading_textview);
        thisView = (FrameLayout) findViewById(R.id.loading_and_retry_bar);
        layout = (LinearLayout) findViewById(R.id.layout);
        shortLayout = (LinearLayout) findViewById(R.id.layout_short);
        shortText = (TextView) findViewById(R.id.loading_textview_short);
        loadingTile.setText(mContext.getString(R.string.message_loading));
    }

    /**
     * Switches to the short row and always shows the text_show_more string there, whatever msg
     * holds.
     */
    public void setErrorMsg(String msg) {
        thisView.setVisibility(VISIBLE);
        thisView.setEnabled(true);
        layout.setVisibility(View.GONE);
        shortLayout.setVisibility(View.VISIBLE);
        shortText.setText(mContext.getString(R.string.text_show_more));
    }

    /**
     * Hides the frame and both rows and disables the frame; showLoadingBar or showNoIndicatorBar
     * makes the frame visible again.
     */
    public void setNoMsg() {
        thisView.setVisibility(GONE);
        thisView.setEnabled(false);
        layout.setVisibility(View.GONE);
        shortText.setText("");
        shortLayout.setVisibility(View.GONE);
        thisView.invalidate();
    }

    public void showLoadingBar() {
        thisView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        shortLayout.setVisibility(View.GONE);
        // The label is reset here as well as in initView, so any text set on it in between is
        // replaced.
        loadingTile.setText(mContext.getString(R.string.message_loading));
    }

    public void showNoIndicatorBar(String info) {
        thisView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.GONE);
        shortLayout.setVisibility(View.VISIBLE);
        // info must be non-null, because it is trimmed here before being shown.
        shortText.setText(info.trim());
    }

    public void dismiss() {
        // Only the outer frame is hidden; the inner rows keep their states for the next time the
        // frame is shown.
        thisView.setVisibility(View.GONE);
    }

    public void setRetryButtonOnClickListener(OnClickListener clickListener) {
        // The listener goes on the loading label, so it only takes taps while the loading row is
        // visible.
        loadingTile.setOnClickListener(clickListener);
    }

}
