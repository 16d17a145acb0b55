package com.taldenix.android.adapter.feed;

import android.view.View;

import com.taldenix.android.R;

/**
 * The two looks of a feed row: each names its layout and keeps the one holder that binds rows of
 * that layout. EventsTimelineAdapter tags every row it returns with its state under R.id.flag, so
 * a recycled row is reused only by the same state.
 */
public enum FeedState {
    /**
     * One instance per state, made once when the enum loads; every row of that state is bound
     * through this shared holder.
     */
    SMALL(R.layout.list_item_feed_v1_small, new FeedSmallViewHolder()),
    BIG(R.layout.list_item_feed_v1_big, new FeedBigViewHolder());

    private final int layout;

    final ViewHolder holder;

    private FeedState(int layout, ViewHolder holder) {
        this.layout = layout;
        this.holder = holder;
    }

    public int getLayout() {
        return layout;
    }

    /**
     * True when the row was built for this state.
     */
    public boolean checkState(View convertView) {
        // A row with no tag, or another state's tag, gives false and has to be inflated afresh.
        return convertView.getTag(R.id.flag) == this;
    }
}
